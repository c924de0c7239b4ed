/*
 * Parses one XML file with Xerces and acts as its own content, DTD, error, document, declaration
 * and lexical handler, so the parser's callbacks land in this object. The static validate sets the
 * file length and calls parse. During parsing, startDocument resets the counters, startElement,
 * characters and ignorableWhitespace add to them, and warning, error and fatalError log through
 * logException and clear xmlValid. Configuration and parse exceptions are logged instead of
 * thrown, and they clear the same flag. Only while xmlValid is still true does validate log the
 * logResults summary, and it returns 0 for PASS or -1 for FAIL.
 */
package com.ralnoro.sxle.map;

import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.ResourceBundle;

import org.apache.xerces.impl.Version;
import org.apache.xerces.parsers.SAXParser;
import org.apache.xerces.xni.Augmentations;
import org.apache.xerces.xni.XNIException;
import org.xml.sax.AttributeList;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.DTDHandler;
import org.xml.sax.DocumentHandler;
import org.xml.sax.ErrorHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.SAXParseException;
import org.xml.sax.ext.DeclHandler;
import org.xml.sax.ext.LexicalHandler;

/**
 * Go through and check the document format without getting any of the type
 * information.
 */
public class XMLQuickValidator extends SAXParser
                               implements
                               ContentHandler, LexicalHandler,
                               DeclHandler,  DTDHandler,
                               DocumentHandler, ErrorHandler {
    /**
     * Counters filled by the SAX callbacks; elements counts start tags and attributes counts
     * attributes across all of them.
     */
    private long elements;
    private long attributes;
    /**
     * Holds text content lengths plus the lengths of all non-null attribute values, so it is more
     * than the document's character data alone.
     */
    private long characters;
    /**
     * Counted separately and left out of the summary and the overhead ratio.
     */
    private long ignorableWhitespace;
    /**
     * File size in bytes, set only by validate before parsing; logResults divides by it.
     */
    private long len;
    /**
     * Starts true and is only ever set to false; nothing sets it back, so once an instance fails
     * it stays failed.
     */
    private boolean xmlValid = true;

    /** Resources */
    private static ResourceBundle res =
        ResourceBundle.getBundle("com.ralnoro.sxle.map.Resources");

    /**
     * Constructor
     */
    public XMLQuickValidator() {

        // Registering this object for every handler type routes all parse events and problems back
        // into the fields above.
        super();
        setContentHandler(this);
        setDTDHandler(this);
        setErrorHandler(this);
        setDocumentHandler(this);

        // These two handler setters can throw the SAXNotRecognized/SAXNotSupported exceptions
        // caught below, like the feature and property setters that follow.
        try {
            setDeclHandler(this);
            setLexicalHandler(this);
            // Introducing Xerces security countermeasures
            org.apache.xerces.util.SecurityManager sm = new org.apache.xerces.util.SecurityManager();
            // This one security manager object is set as the security-manager property in each
            // branch of the switch below.
            sm.setEntityExpansionLimit(0); // override
            // Restrict entity expansion and external entities
            switch (SXLEContext.validationLevel()) {
                // Minimal turns on DTD validation, schema validation, dynamic validation, full
                // schema checking and strict URI conformance, and logs only an info message.
                case ExtendedSAXParser.kVL_MINIMAL:
                    Logger.log(res.getString("MsgParseValLevelMin.txt"), LogItem.kSEV_INFO);
                    setFeature("http://xml.org/sax/features/validation", true);
                    setFeature("http://apache.org/xml/features/validation/schema", true);
                    setFeature("http://apache.org/xml/features/validation/dynamic", true);
                    setFeature("http://apache.org/xml/features/validation/schema-full-checking", true);
                    setFeature("http://apache.org/xml/features/standard-uri-conformant", true);
                    setFeature("http://xml.org/sax/features/external-parameter-entities" , false);
                    setFeature("http://xml.org/sax/features/external-general-entities" , false);
                    setProperty("http://apache.org/xml/properties/security-manager", sm);
                    break;
                // Turning validation off logs a warning only when SXLEContext.isLocal() is false.
                case ExtendedSAXParser.kVL_NONE:
                    if (!SXLEContext.isLocal()) {
                        ArrayList<Tuple> details = new ArrayList<Tuple>();
                        details.add(new Tuple(res.getString("MsgParseValLevelOffWarn.txt"), "http://xerces.apache.org/xerces2-j/features.html"));
                        Logger.log(res.getString("MsgParseValLevelOff.txt"), details, LogItem.kSEV_WARN);
                    }
                    setFeature("http://xml.org/sax/features/validation", false);
                    setFeature("http://apache.org/xml/features/validation/schema", false);
                    setFeature("http://apache.org/xml/features/validation/dynamic", false);
                    setFeature("http://apache.org/xml/features/validation/schema-full-checking", false);
                    setFeature("http://apache.org/xml/features/standard-uri-conformant", false);
                    setFeature("http://xml.org/sax/features/external-parameter-entities" , false);
                    setFeature("http://xml.org/sax/features/external-general-entities" , false);
                    // Only this branch also turns off loading of the DTD grammar and of external
                    // DTDs, which the other branches leave at the parser's defaults.
                    setFeature("http://apache.org/xml/features/nonvalidating/load-dtd-grammar" , false);
                    setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd" , false);
                    setProperty("http://apache.org/xml/properties/security-manager", sm);
                    break;
                // Any other level, including levels above minimal, logs a warning but sets the
                // same features as the minimal branch.
                default:
                    ArrayList<Tuple> details = new ArrayList<Tuple>();
                    details.add(new Tuple(res.getString("MsgParseValLevelHighWarn1.txt"),res.getString("MsgParseValLevelHighWarn2.txt")));
                    Logger.log(res.getString("MsgParseValLevelHigh.txt"), details, LogItem.kSEV_WARN);
                    setFeature("http://xml.org/sax/features/validation", true);
                    setFeature("http://apache.org/xml/features/validation/schema", true);
                    setFeature("http://apache.org/xml/features/validation/dynamic", true);
                    setFeature("http://apache.org/xml/features/validation/schema-full-checking", true);
                    setFeature("http://apache.org/xml/features/standard-uri-conformant", true);
                    setFeature("http://xml.org/sax/features/external-parameter-entities" , false);
                    setFeature("http://xml.org/sax/features/external-general-entities" , false);
                    setProperty("http://apache.org/xml/properties/security-manager", sm);
                    break;
            }
        }
        catch (SAXNotRecognizedException e) {
            // A failing setter jumps out of the switch, so every later feature and the security
            // manager stay unset; construction still completes, with the object already marked
            // invalid.
            Logger.log(new LogItem("Not recognized: " +
                                   e.getLocalizedMessage(), LogItem.kSEV_ERR));
            xmlValid = false;
        }
        catch (SAXNotSupportedException e) {
            Logger.log(new LogItem("Not supported: " +
                                   e.getLocalizedMessage(), LogItem.kSEV_ERR));
            this.xmlValid = false;
        }
    }

    /**
     * Loosen IOException so we can simply call SAXParser with a full URL.
     * @param src URI
     */
    public void parse(String src) {
        // Narrows the checked exceptions of the inherited parse so callers need no try block;
        // failures are logged and recorded in xmlValid only.
        try {
            super.parse(src);
        }
        catch (IOException e) {
            Logger.log(new LogItem("Parse IOException: " +
                                   e.getLocalizedMessage(), LogItem.kSEV_ERR));
            xmlValid = false;
       }
       catch (SAXException e) {
            Logger.log(new LogItem("Parse SAXException: " +
                                   e.getLocalizedMessage(), LogItem.kSEV_ERR));
            xmlValid = false;
        }
    }

    /**
     * Start document.
     */
    public void startDocument() {
        // Resets the counts for each document but leaves len and xmlValid alone, since validate
        // sets len before parsing.
        elements = 0;
        attributes = 0;
        characters = 0;
        ignorableWhitespace = 0;
    }

    /**
     * End document.
     */
    public void endDocument() {
    }

    /**
     * Start element.
     */
    public void startElement(String uri, String lname,
                             String qname, Attributes attrs) {
        // For example, a start tag with xsi:noNamespaceSchemaLocation="s.xsd" and id="7" adds 1
        // element, 2 attributes and 5 + 1 = 6 characters, and logs "XSD: s.xsd".
        ++elements;
        attributes += attrs.getLength();
        for (int i = 0; i < attrs.getLength(); i++) {
            if (attrs.getValue(i) != null) {
                characters += attrs.getValue(i).length();
                // The xsi match is a plain prefix test on the qualified name, and the log entry
                // uses error severity without changing xmlValid.
                if (attrs.getQName(i) != null &&
                    attrs.getQName(i).startsWith("xsi"))
                    Logger.log(new LogItem("XSD: " +
                                           attrs.getValue(i), LogItem.kSEV_ERR));
            }
        }
    }

    /**
     * End element.
     */
    public void endElement(String uri, String lname, String qname) {}

    /**
     * Characters.
     */
    public void characters(char ch[], int start, int length) {
        // The parser may deliver one text run in several chunks; adding each length keeps the
        // total correct.
        characters += length;
    }

    /**
     * Ignorable whitespace.
     */
    public void ignorableWhitespace(char ch[], int start, int length) {
        ignorableWhitespace += length;
    }

    /**
     * Log exception
     */
    public void logException(SAXParseException ex) {
        // Logs the exception class, message, public id when present, then the line and column the
        // parser reported.
        Logger.log(new LogItem("Exception class: " +
                               ex.getClass().getName(), LogItem.kSEV_ERR));
        Logger.log(new LogItem("Message: " +
                               ex.getLocalizedMessage(), LogItem.kSEV_ERR));
        if (ex.getPublicId() != null)
            Logger.log(new LogItem("ID: " +
                                   ex.getPublicId(), LogItem.kSEV_ERR));
        Logger.log(new LogItem("Location: line " +
                               Integer.toString(ex.getLineNumber()) +
                               ", column " +
                               Integer.toString(ex.getColumnNumber()), LogItem.kSEV_ERR));
    }

    /**
     * Warning.
     */
    public void warning(SAXParseException ex) {
        // Warnings also mark the file as failed, so a document that only draws warnings still ends
        // with Status FAIL.
        logException(ex);
        xmlValid = false;
    }

    /**
     * Error.
     */
    public void error(SAXParseException ex) {
        logException(ex);
        xmlValid = false;
    }

    /**
     * Fatal error.
     */
    public void fatalError(SAXParseException ex) {
        logException(ex);
        xmlValid = false;
    }

    // begin LexicalHandler interface

    /** Empty implementation */
    public void comment(char[] ch, int start, int length) {}
    /** Empty implementation */
    public void endCDATA() {}
    /** Empty implementation */
    public void endDTD() {}
    /** Empty implementation */
    public void endEntity(String name) {}
    /** Empty implementation */
    public void startCDATA() {}
    /** Log the DTD system id */
    public void startDTD(String name, String publicId, String systemId) {
        // Called only if setLexicalHandler succeeded in the constructor; systemId may be null and
        // is then logged as "null".
        Logger.log(new LogItem("DTD: " + systemId, LogItem.kSEV_INFO));
    }
    /** Empty implementation */
    public void startEntity(String name) {}

    // begin ContentHandler interface

    /** Empty implementation */
    public void endPrefixMapping(String prefix) {}
    /** Empty implementation */
    public void processingInstruction(String target, String data) {}
    /** Empty implementation */
    public void setDocumentLocator(Locator locator) {}
    /** Empty implementation */
    public void skippedEntity(String name) {}
    /** Empty implementation */
    public void startPrefixMapping(String prefix, String uri) {}

    /**
     * Pick up and log the XML declaration
     * @param version from production 24 of the XML 1.1 spec
     * @param encoding from production 80 of the XML 1.1 spec
     * @param standalone standalone document declaration
     * @param augs augmentations for the information item
     * @exception XNIException 
     */
    public void xmlDecl(String version, String encoding,
                         String standalone, Augmentations augs)
        throws XNIException {
            // Appends only the declaration parts that are present, e.g. "XMLDecl: version=1.0
            // encoding=UTF-8" when standalone is absent.
            String decl = "XMLDecl:";
            if (version != null)
                decl += " version=" + version;
            if (encoding != null)
                decl += " encoding=" + encoding;
            if (standalone != null)
                decl += " standalone=" + standalone;
            Logger.log(new LogItem(decl, LogItem.kSEV_INFO));
    }

    /**
     * log results
     */
    public void logResults() {
        // String concatenation turns the long counters into decimal text.
        String msg = "Validation summary: ";
        msg += elements;
        msg += " elements, ";
        msg += attributes;
        msg += " attributes, ";
        msg += characters;
        msg += " characters";
        // The percent formatter uses the default locale, so the overhead is rounded and printed in
        // that locale's style.
        NumberFormat nf = NumberFormat.getPercentInstance();
        Logger.log(new LogItem(msg, LogItem.kSEV_INFO));
        // The overhead is 1 - characters/len. For example, 600 characters in a 1000-byte file
        // prints 40%. characters counts chars and len counts bytes, so multi-byte encodings mix
        // units in this ratio.
        msg = "File size: " + len + " Overhead: " + nf.format(1.0 - ((double)characters/(double)len));
        Logger.log(new LogItem(msg, LogItem.kSEV_INFO));
    }

    // begin DTDHandler interface

    /** Empty implementation */
    public void notationDecl(String name, String publicID, String systemID) {}
    /** Empty implementation */
    public void unparsedEntityDecl(String name, String publicID,
                                    String systemID, String notationName)
    {}

    // end DTDHandler interface

    // begin DeclHandler interface

    /** Empty implementation */
    public void attributeDecl(String eName,
                              String aName,
                              String type,
                              String valueDefault,
                              String value) {}

    /** Empty implementation */
    public void elementDecl(String name, String model) {}

    /** Empty implementation */
    public void externalEntityDecl(String name, String publicId,
                                    String systemId) {}

    /** Empty implementation */
    public void internalEntityDecl(String name, String value) {}

    // end DeclHandler interface

    /**
     * Validate the named file.
     * @return 0 if the file is valid, else -1
     */
    public static int validate(String fname) {
        // A fresh instance per call gives fresh counters and a true xmlValid; the constructor may
        // already have set it false.
        XMLQuickValidator qv = new XMLQuickValidator();
        // Logs the Xerces version string before parsing so it appears in every validation log.
        Logger.log(new LogItem("Parser: " + Version.getVersion(), LogItem.kSEV_INFO));
        try {
            File f = new File(fname);
            // len must be set before parse, because logResults reads it after the parse returns.
            qv.len = f.length();
            // The file is passed as a URI string, so the String overload of parse is used and its
            // exceptions are already handled.
            qv.parse(f.toURI().toString());
        }
        catch (Exception e) {
            // Catches whatever the wrapper does not handle, such as runtime exceptions from the
            // callbacks, and marks the file failed.
            Logger.log(new LogItem("Exception: " + e.getMessage(), LogItem.kSEV_ERR));
            qv.xmlValid = false;
        }
        // The summary is logged only for a file that passed.
        if (qv.xmlValid)
            qv.logResults();
        Logger.log(new LogItem("Status: " +
                               ((qv.xmlValid)?"PASS":"FAIL"), LogItem.kSEV_INFO));
        // 0 for a passing file and -1 otherwise, matching the PASS or FAIL status just logged.
        return((qv.xmlValid)?0:-1);
    }

    /**
     * @see org.xml.sax.DocumentHandler#startElement(java.lang.String, org.xml.sax.AttributeList)
     * @param name
     * @param atts
     * @throws SAXException
     */
    public void startElement(String name, AttributeList atts)
        throws SAXException {
    }

    /** 
     * @see org.xml.sax.DocumentHandler#endElement(java.lang.String)
     * @param name
     * @throws SAXException
     */
    public void endElement(String name) throws SAXException {
    }
}
