package com.ralnoro.sxle.map;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.ResourceBundle;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Provides functionality to build and persist output a mapping document.
 * 
 * @see Map
 */
public abstract class Cartographer {

	protected static ResourceBundle res = ResourceBundle.getBundle("com.ralnoro.sxle.map.Resources");

	protected Document m_doc;

	protected Element m_root = null;

	protected Element m_currentTable = null;

	protected Element m_currentColumn = null;

	protected Map m_map;

	// local static constants
	protected static final String kCOMMENT = " ############################################################ ";

	protected static final char LF = '\n'; // note: not any kind of a quote mark

	protected static final String EOL = Character.toString(LF); // note: not any kind of a quote mark

	/**
	 * Only null and "" fail; a whitespace-only string passes.
	 */
	protected boolean strOK(String s) {
		if (s == null) {
			return false;
		} else {
			return s.length() > 0;
		}
	}

	protected boolean xpOK(XPath x) {
		if (x == null) {
			return false;
		} else {
			return strOK(x.getValue());
		}
	}

	/**
	 * Remove all prefixes from an XPath string.
	 * <p>
	 * The SAS Map format does not support namespace prefixes in XPaths.
	 * </p>
	 * 
	 * @param xp
	 *            XPath string
	 * @return Same XPath with namespace prefixes removed
	 */
	@Deprecated
	protected String stripNS(String xp) {
		String temp = xp;
		// warning: inefficient; fix this when performance matters

		int cp = temp.indexOf(':');
		int beg = 0;
		// Each pass removes one prefix, from the last '/' before the colon up to the colon.
		// Example: "/a:b/c:d" becomes "/b/c:d", then "/b/d".
		while (cp >= 0) {
			// go to the last foreslash before the colon
			int sp = temp.indexOf('/', beg);
			while ((sp >= 0) && (sp < cp)) {
				// beg stops at foreslash
				beg = sp;
				sp = temp.indexOf('/', beg + 1);
			}
			// cut out the prefix between the foreslash and the colon
			temp = temp.substring(0, beg + 1) + temp.substring(cp + 1);

			cp = temp.indexOf(':');
		}

		return temp;
	}

	/**
	 * Create XML Document object.
	 */
	protected void createDoc() throws ParserConfigurationException {
		DocumentBuilderFactory xdbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder xdb = xdbf.newDocumentBuilder();
		m_doc = xdb.newDocument();
	}

	/**
	 * The sections are appended in a fixed order: header, output, namespaces, tables, trailer.
	 * Subclasses fill in everything except the header and trailer.
	 */
	protected void createMap(Map map, boolean validate) {
		m_map = map;

		// create XML doc object
		try {
			// If the document cannot be created, nothing is written and m_doc keeps its previous
			// value.
			createDoc();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			return;
		}

		// write out all sections of the map
		writeMapHeader(validate);

		writeMapOutput(map.getOutput());

		writeMapNamespaces(m_map.getNamespaces());

		for (int t = 0; t < map.getTables().size(); t++) {
			writeMapTable(map.getTable(t));
		}

		writeMapTrailer();
	}

	/**
	 * Call createMap on the particular map type, and persist the result.
	 * 
	 * @param map
	 *            the Map object that will be serialized
	 * @param dest
	 *            the file system path to save the mapping file to
	 * @param validate
	 *            true to include validation report into the saved map; false otherwise.
	 */
	public void saveMap(Map map, boolean validate, String dest) throws IOException {
		try {
			createMap(map, validate);
			persist(dest);

		} catch (IOException ioex) {
			throw ioex;
		}
	}

	/**
	 * Call createMap on the particular map type, and get the XML text result.
	 * 
	 * @param map
	 *            the Map object that will be written to the string
	 * @param validate
	 *            true to include validation report into the saved map; false otherwise.
	 */
	public String buildMap(Map map, boolean validate) {
		createMap(map, validate);
		return getDocString();
	}

	/**
	 * These static fields are shared by every instance and subclass. The transformer is built once
	 * and reused by both getDocString and persist.
	 */
	private static TransformerFactory xtf = null;

	private static ClassLoader mycl = null;

	private static InputStream stylesheet = null;

	private static Transformer xt = null;

	/**
	 * Returns an XML string from a map document that has been defined in memory previously
	 * @return the string representation of 'this' map. 
	 */
	protected String getDocString() {
		StringWriter sw = new StringWriter();

		try {
			// getStylesheet sets stylesheet, so this branch runs only on the first build in either
			// path.
			if (stylesheet == null) {
				xtf = TransformerFactory.newInstance();
				// setup transformer
				xt = xtf.newTransformer(getStylesheet());
				xt.setOutputProperty(OutputKeys.INDENT, "yes");
			}
			// The encoding is reset on every call because each map can carry its own encoding.
			xt.setOutputProperty(OutputKeys.ENCODING, m_map.getEncoding().displayName());
			xt.transform(new DOMSource(m_doc), new StreamResult(sw));

		} catch (TransformerException te) {
			// On a transform failure the caller receives null instead of an exception.
			return null;
		}

		return sw.toString();
	}

	/**
	 * The resource is loaded once through the class loader, and the same stream is handed out on
	 * every later call.
	 */
	protected StreamSource getStylesheet() {
		if (stylesheet == null) {
			mycl = getClass().getClassLoader();
			stylesheet = mycl.getResourceAsStream("res/XMLPrettyPrintMap.xsl");
		}
		return new StreamSource(stylesheet);
	}

	protected void persist(String dest) throws IOException {
		// Transform and I/O errors reach the caller as an IOException, and the file is closed
		// after them too.
		try (FileOutputStream fos = new FileOutputStream(new File(dest))) {
			if (stylesheet == null) {
				xtf = TransformerFactory.newInstance();
				// setup transformer
				xt = xtf.newTransformer(getStylesheet());
				xt.setOutputProperty(OutputKeys.INDENT, "yes");
			}
			xt.setOutputProperty(OutputKeys.ENCODING, m_map.getEncoding().displayName());
			xt.transform(new DOMSource(m_doc), new StreamResult(fos));

		} catch (FileNotFoundException fnfe) {
			throw fnfe;
		} catch (TransformerException te) {
			throw new IOException(te);
		} catch (IOException ioe) {
			throw ioe;
		}
	}

	protected void writeBlankLine(Node node) {
		node.appendChild(m_doc.createTextNode(EOL));
	}

	protected void writeMapHeader(boolean validate) {
		Date d = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat();
		// Local time with no zone, in the pattern yyyy-MM-dd'T'HH:mm:ss.
		sdf.applyPattern("yyyy-MM-dd'T'HH:mm:ss");
		String today = sdf.format(d);

		// write comments header
		m_doc.appendChild(m_doc.createComment(kCOMMENT));
		m_doc.appendChild(m_doc.createComment(" " + today + " "));
		m_doc.appendChild(m_doc.createComment(" SAS XML Libname Engine Map "));
		m_doc.appendChild(m_doc.createComment(" Generated by XML Mapper, " + SXLEContext.getVersion() + " "));
		if (SXLEContext.validationLevel() == ExtendedSAXParser.kVL_NONE) {
			m_doc.appendChild(m_doc.createComment(" WARNING: Generated with XML validation disabled "));
		}

		if (validate) {
			m_doc.appendChild(m_doc.createComment(kCOMMENT));
			m_doc.appendChild(m_doc.createComment(" ###  Validation report                                   ### "));
			m_doc.appendChild(m_doc.createComment(kCOMMENT));

			ArrayList<ValidationIssue> issues = new ArrayList<ValidationIssue>(10);
			// validate fills the list. Each issue becomes its own comment, in list order.
			m_map.validate(issues);
			for (int i = 0; i < issues.size(); i++) {
				m_doc.appendChild(m_doc.createComment(" " + issues.get(i).getDescription() + " "));
			}
		}
		m_doc.appendChild(m_doc.createComment(kCOMMENT));

		// DOCTYPE is written only for DTD validation on version 1.1. Schema attributes are added
		// only for XSD validation.
		if (m_map.getValidation() == Map.kVT_DTD && m_map.getVersionID() == Map.kMV_1_1) {
			m_doc.appendChild(m_doc.createProcessingInstruction("DOCTYPE",
					"SXLEMAP PUBLIC \"http://www.ralnoro.com/xml/dtd/sxle11.dtd\""));
		}

		// doc root
		m_root = m_doc.createElement("SXLEMAP");		
		m_doc.appendChild(m_root);

		setMapAttributes();

		if (m_map.getValidation() == Map.kVT_XSD) {
			setMapValidation();
		}

		writeBlankLine(m_root);
	}

	protected void writeMapTrailer() {
		// nothing to do here
	}

	protected abstract void writeMapTable(Table table);

	protected abstract void writeMapColumn(Column column);

	protected abstract void writeMapOutput(Output out);

	protected abstract void setMapAttributes();

	protected abstract void setMapValidation();

	protected abstract void writeMapNamespaces(NamespaceList namespaces);

}
