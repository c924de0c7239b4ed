package com.ralnoro.sxle.map;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.ResourceBundle;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * MapModelBuilder creates objects in an object model from
 * an XML text file which contains map information.
 *
 */
public class MapModelBuilder {

    static ResourceBundle res = ResourceBundle.getBundle("com.ralnoro.sxle.map.Resources");

    /**
     * Private constructor.
     */
    private MapModelBuilder() {
    }

    /**
     * Parses the specified XML file and stores its tree models, encoding
     * and namespaces in the bundle. If the parser reports a status above 1,
     * the bundle is cleared and only the status is stored.
     *
     * @param file the file from which the method produces an object model.
     * @param bundle the ModelBundle that receives the models.
     * @return the parser status.
     */
    public static int readXML(XMLFile file, ModelBundle bundle) {
        ExtendedSAXParser parser = new ExtendedSAXParser();

        String encoding = "";

        parser.parse(file);
        int status = parser.getStatus();
        // The encoding is read before the status check but stored only when the models are stored.
        encoding = parser.getEncoding();

        // Statuses 0 and 1 both store the models; anything above 1 clears the bundle and returns
        // before the trees are read.
        if (status != 0 && status > 1) {
            bundle.clear();
            bundle.setStatus(status);
            return status;
        }

        XMLTreeModel xmlTreeM = new XMLTreeModel(parser.getRoot());
        XMLMetaTreeModel metaTreeM = new XMLMetaTreeModel(parser.getMetaRoot());
        bundle.setXMLTreeModel(xmlTreeM);
        bundle.setXMLMetaTreeModel(metaTreeM);
        bundle.setXMLEncoding(encoding);
        bundle.setNamespaces(parser.getNamespaces());
        return status; // 0 or 1
    }

    /**
     * Reads the specified XML schema text file and produces an object model
     * Returns a model tree in an XSDTreeModel object in the ModelBundle
     *
     * @param file the file from which the method produces an object model.
     * @param bundle the ModelBundle object that will contain the returned
     *                model object..
     * @return status code.
     */
    public static int readXSD(XMLFile file, ModelBundle bundle) {
        XSDParser parser = new XSDParser();
        XSDTreeModel model = parser.parse(file);
        // Cleared after parsing, on success and failure alike; on success this method sets no
        // status.
        bundle.clear();
        // check for errors
        if (model == null) {
            bundle.setStatus(ModelBundle.S_FAIL);
            return ModelBundle.S_FAIL;
        }

        // no errors
        bundle.setXSDTreeModel(model);
        bundle.setNamespaces(parser.getNamespaces());
        return 0;
    }

    /**
     * Reads a specified map file and creates a Map Object from
     * it. The MapParserVS class is used to process the map information.
     *
     * @param file XMLFile containing map information
     * @param bundle  ModelBundle that will contain the returned model.
     * @return status code - 0 for successful completion
     */
    public static int readMap(XMLFile file, ModelBundle bundle) {
        bundle.clear();
        MapParserVS parser = new MapParserVS();

        // Exceptions set status S_FAIL and are logged but not rethrown, so the map check below
        // still runs.
        try {
            parser.parse(file);
        } catch (IOException ex) {
            bundle.setStatus(ModelBundle.S_FAIL);
            String uri = file.toURI().toASCIIString();
            ArrayList<Tuple> details = new ArrayList<Tuple>();
            details.add(new Tuple("File", uri));
            details.add(new Tuple("Exception class", ex.getClass().getName()));
            details.add(new Tuple("Message", ex.getLocalizedMessage()));
            String msg = MessageFormat.format(res.getString("MsgErrBadMap.txt"), new String[]{uri});
            Logger.log(msg, details, LogItem.kSEV_ERR);
        } catch (SAXException e) {
            bundle.setStatus(ModelBundle.S_FAIL);
            String uri = file.toURI().toASCIIString();
            ArrayList<Tuple> details = new ArrayList<Tuple>();
            details.add(new Tuple("Exception class", e.getClass().getName()));
            details.add(new Tuple("Message", e.getLocalizedMessage()));
            if (e instanceof SAXParseException) {
                SAXParseException spe = (SAXParseException) e;
                details.add(new Tuple("ID", spe.getPublicId()));
                details.add(new Tuple("Line", Integer.toString(spe.getLineNumber())));
                details.add(new Tuple("Column", Integer.toString(spe.getColumnNumber())));
            }
            String msg = MessageFormat.format(res.getString("MsgErrBadMap.txt"), new String[]{uri});
            Logger.log(msg, details, LogItem.kSEV_ERR);
        }


        // A missing map sets status S_ERR, replacing S_FAIL from a failed parse; if the parser
        // holds a map even after an exception, it is stored and S_FAIL is kept.
        if (parser.getMap() == null) {
            bundle.setStatus(ModelBundle.S_ERR);
        } else {
            // Whatever version the parser set is replaced by kCurrentVer, so a loaded map is
            // always written back as 2.1.
            parser.getMap().setVersion(Map.kCurrentVer);
            bundle.setMapTreeModel(new MapTreeModel(parser.getMap()));
        }
        return bundle.getStatus();
    }

    public static int readOMR(ModelBundle bundle) {
        // always reports failure
        bundle.clear();
        bundle.setStatus(ModelBundle.S_FAIL);
        return ModelBundle.S_FAIL;
    }
    ////////////////////////////////////

    private static Cartographer cart21 = new Cartographer_2_1();

    /**
     * Calls the appropriate Cartographer to generate the map text.
     */
    public static String genMapText(Map map, boolean validate) {

        // Only 2.1 has a cartographer, one shared instance for all calls; every other version ID
        // gives null.
        switch (map.getVersionID()) {
            case Map.kMV_2_1:
                return cart21.buildMap(map, validate);

            case Map.kMV_1_9:
            case Map.kMV_1_2:
            case Map.kMV_1_1:
            case Map.kMV_1_0:
            default:
                // not supported! - fall through
        }
        return null;
    }

    /**
     * Calls the appropriate Cartographer to create the map text, and write it to
     * the default map file.
     * @throws IOException if the map cannot be written
     */
    public static int writeMap(String dest, Map map) throws IOException {
        try {
        // Other versions write nothing and still return 0.
        switch (map.getVersionID()) {
            case Map.kMV_2_1:
                cart21.saveMap(map, true, dest);
                break;
            case Map.kMV_1_9:
            case Map.kMV_1_2:
            case Map.kMV_1_1:
            case Map.kMV_1_0:
            default:
            // not supported! - silently fail

        }
        } catch (IOException ioex) {
            // Rethrown unchanged, so callers see the cartographer's IOException.
            throw ioex;
        }
        return 0;
    }

    public static int writeOMR(Map map) {
        // always succeeds
        return 0;
    }
}
