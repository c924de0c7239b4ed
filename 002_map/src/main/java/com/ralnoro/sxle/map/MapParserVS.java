/*
 * Builds an in-memory Map from a map XML file, acting as its own SAX content and lexical handler
 * on top of the Xerces parser. The root element (SXLEMAP or XMLMAP) creates the Map, applies the
 * declared encoding and reads the version attribute, which picks one of five inner helpers that
 * handle the later start and end tags. The helpers share the parser's state: a context stack of
 * Map, Table and Column objects, an attribute stack popped at end tags, the text buffer m_val, and
 * ENUM, OUTPUT and NAMESPACES flags. Callers run parse(XMLFile), then read getMap() and
 * getStatus().
 */
package com.ralnoro.sxle.map;

import java.io.IOException;
import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.Stack;

import org.apache.xerces.parsers.SAXParser;
import org.apache.xerces.xni.Augmentations;
import org.apache.xerces.xni.XNIException;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.SAXParseException;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Parses a map (version select)
 *
 */
public class MapParserVS extends SAXParser implements ContentHandler, LexicalHandler {

	/** Reference to the Resources for this package */
	static ResourceBundle res = ResourceBundle.getBundle("com.ralnoro.sxle.map.Resources");

	/** Structured stack of live element objects */
	protected Stack<Atom> context = new Stack<Atom>();

	/** Stack of attributes for elements, popped again at element end */
	protected Stack<Attributes> attrStack = new Stack<Attributes>();

	/** Flag to call for emergency exit once device is confirmed to be bad */
	protected boolean bailOut = false;

	// status of the validation
	protected int m_status = 0;
	// version of the map, in its component parts
	protected int m_ver[] = { 0, 0, 0, 0 };

	// symbolic names for the version parts
	protected static final int V_MAJ = 0;
	protected static final int V_MIN = 1;
	protected static final int V_REV = 2;
	protected static final int V_BLD = 3;

	// placeholder for unnamed items
	protected final static String m_noName = "_UNNAMED";

	// version of the map
	/**
	 * Integer versions are 0=1.0 | 1=1.1 | 2=1.2 | 3=1.9 | 4=2.1, -1 when unknown
	 */
	protected int m_mapVer = Map.kBadVer;

	/**
	 * Flag to know if we're inside an ENUM element
	 */
	protected boolean m_inEnum = false;

	/**
	 * Flag to know if we're inside an OUTPUT element
	 */
	protected boolean m_inOutput = false;

	/**
	 * Flag to know if we're inside a NAMESPACES element
	 */
	protected boolean m_inNamespaces = false;

	// validation data
	protected long elements;
	protected long attributes;
	/**
	 * Sum of the length arguments passed to characters(), counted before the text is trimmed;
	 * startDocument sets it back to 0.
	 */
	protected long characters;
	/**
	 * Total length of ignorable whitespace; it is only accumulated and never added to m_val.
	 */
	protected long ignorableWhitespace;

	// Map state, if OK
	protected Map m_map;

	// Character buffer from SAX
	protected String m_val;

	// declared encoding
	protected String m_declEncName;

	// the map file being parsed
	protected String m_mapUri = null;

	// many of the behaviors are version specific, so we'll use helper(s)
	MapParserVSH m_helper = null;

	// ********************************************************
	// ********************************************************
	// ********************************************************

	public MapParserVS() {
		// The same object receives the content events, so startElement, endElement and the helpers
		// see each tag of the document.
		setContentHandler(this);
		try {
			// setLexicalHandler can throw the same SAX exceptions as setFeature, which is why it
			// sits inside the try; if it throws, neither feature below is set.
			setLexicalHandler(this);

			// Disallow DOCTYPE declarations unless the validation level is 10
			if (SXLEContext.validationLevel() != ExtendedSAXParser.kVL_HIGH) {
				// With DOCTYPE disallowed, a document that contains one stops with a fatal parse
				// error before its elements are handled.
				setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} else {
				// DOCTYPE is allowed here, so keep external entities out
				setFeature("http://xml.org/sax/features/external-general-entities", false);
				setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
		} catch (SAXNotRecognizedException e) {
			// Both catch blocks set bailOut, so a parser that could not be configured ignores the
			// events of any document it is later given; the exception itself is not logged.
			bailOut = true;
		} catch (SAXNotSupportedException e) {
			bailOut = true;
		}
	}

	// ********************************************************
	// ********************************************************
	// ********************************************************

	@Override
	public void startDocument() {
		// bailOut is not cleared here or anywhere else in this class, so once set it stays set for
		// every later parse on this instance.
		if (bailOut) {
			return;
		}

		// The parts are zeroed because parseVersion only writes the parts it finds; a version of
		// "1" leaves minor, revision and build at these zeros and reads as 1.0.
		m_ver[V_MAJ] = 0;
		m_ver[V_MIN] = 0;
		m_ver[V_REV] = 0;
		m_ver[V_BLD] = 0;
		elements = 0;
		attributes = 0;
		characters = 0;
		ignorableWhitespace = 0;
		// m_inOutput, m_inNamespaces, m_map, m_mapVer and m_mapUri are not reset here; m_map and
		// m_mapVer are replaced when the next root element is handled.
		m_inEnum = false;
		m_status = 0;
		// Cleared so that an encoding from a previous document cannot carry over; xmlDecl fills it
		// again when the new document declares an encoding.
		m_declEncName = null;
		m_helper = null;
		// Both stacks are emptied because the root check in startElement relies on an empty
		// context stack at the first element.
		context.clear();
		attrStack.clear();
	}


	// ********************************************************
	// ********************************************************
	// ********************************************************


	@Override
	public void endDocument() {
		if (bailOut) {
			return;
		}
		// For map versions 1.9 and later the map is given an empty Output when no OUTPUT element
		// set one. m_map is non-null here whenever bailOut is still false, since a bad root or a
		// bad version both set bailOut.
		if (m_map.getVersionID() >= Map.kMV_1_9) {
			if (m_map.getOutput() == null) {
				m_map.setOutput(new Output());
			}
		}
	}


	// ********************************************************
	// ********************************************************
	// ********************************************************


	@Override
	public void startElement(String uri, String lname, String qname, Attributes attrs) {
		if (bailOut) {
			return;
		}

		assert lname != null;

		// keep this for later use
		Attributes atts = attrs;

		// A null attribute set is replaced by an empty one so that the stack gets exactly one
		// entry per start tag, matching the single pop each helper makes at the end tag, and so
		// the version lookup below has an object to query; newMap still receives the original
		// argument.
		if (atts == null) {
			atts = new AttributesImpl();
		}

		attrStack.push(atts);

		// Every start tag is counted, including the root and tags the helpers ignore. m_val is
		// emptied just after, so at an end tag it holds only the text gathered since the most
		// recent start tag: for a leaf element, its own text.
		elements++;
		// Prep fresh character buffer
		m_val = "";

		// Tag names are compared upper-cased, so sxlemap, XmlMap and SXLEMAP all count as a root;
		// the original-case lname is what becomes the default map name.
		String name = lname.toUpperCase();
		if (name.equals("SXLEMAP") || name.equals("XMLMAP")) {
			// newMap runs before the version is known, which is why it reads only name and
			// description and applies no version rules.
			m_map = newMap(attrs);
			// if no name, use the root element name
			if (m_map.getName() == null || m_map.getName().length() < 1) {
				// Example: a root written as <SXLEMAP version="2.1"> with no name attribute yields
				// a map named SXLEMAP.
				m_map.setName(lname);
			}

			if (m_declEncName == null) {
				// default to UTF-8
				m_declEncName = "UTF-8";
			}

			// Charset.forName throws UnsupportedCharsetException or IllegalCharsetNameException
			// for a declared name the runtime does not accept, and this handler does not catch
			// either.
			m_map.setEncoding(Charset.forName(m_declEncName));

			// The map is pushed before parseVersion runs because parseVersion calls
			// m_map.setVersion; it stays at the bottom of the context stack until the helper sees
			// the root end tag.
			context.push(m_map);
			// get a good map version
			parseVersion(atts.getValue("version"));
			// The helper is chosen even when parseVersion has just set bailOut; in that case the
			// 1.0 helper is installed but never called, since every later callback returns first.
			setHelper();
		} else if (context.isEmpty()) {
			// If the root is not a valid MAP start we will halt immediately
			bailOut = true;
			// m_map is cleared so getMap returns null for a file whose root is not a map; the
			// message names the file through m_mapUri, which parse(XMLFile) sets.
			m_map = null;
			String msg = MessageFormat.format(res.getString("MsgErrBadMap.txt"), m_mapUri);
			Logger.log(msg, LogItem.kSEV_ERR);
		} else {
			// Any other tag inside the root goes to the version helper, which m_helper already
			// holds because the root start tag set it.
			m_helper.startElementVSH(uri, lname, qname, attrs);
		}
	}

	/**
	 * Choose the right helper for the version presented
	 */
	protected void setHelper() {
		// Example: version="1.2" gives kMV_1_2 and the 1.2 helper; a missing version attribute
		// gives kMV_1_0, and kBadVer, reached only after parseVersion has set bailOut, lands on
		// the 1.0 helper through default.
		switch (m_mapVer) {
			case Map.kMV_1_1:
				m_helper = new MapParserVSH_1_1(this);
				break;
			case Map.kMV_1_2:
				m_helper = new MapParserVSH_1_2(this);
				break;
			case Map.kMV_1_9:
				m_helper = new MapParserVSH_1_9(this);
				break;
			case Map.kMV_2_1:
				m_helper = new MapParserVSH_2_1(this);
				break;
			case Map.kMV_1_0:
				// no break : version 1.0 uses the default helper
			default:
				m_helper = new MapParserVSH_1_0(this); // default to lowest
				break;
		}
	}

	/**
	 * Get the current map environment setup.
	 *
	 * @param ver
	 */
	protected void parseVersion(String ver) {
		Integer i;
		int pos = 0;

		// A missing version attribute selects 1.0 but returns before m_map.setVersion, and m_ver
		// stays 0.0 from startDocument, so the 1.0 helper's VerLT(1, 0) and VerLE(1, 0) tests are
		// true for such a file.
		if (ver == null) {
			m_mapVer = Map.kMV_1_0; // pre-selected default
			return;
		}

		// split the dotted version into its parts; unparsable parts count as 0
		for (int idx = 0; idx < 4; idx++) {
			// Worked example for "1.9": idx 0 takes "1" and moves pos to 2; idx 1 finds no dot,
			// takes "9" and moves pos to 4; idx 2 stops because pos has passed the length. m_ver
			// becomes 1,9,0,0. At most four parts are read, so a fifth part is ignored.
			int pdot = ver.indexOf(".", pos);
			// An empty string stops at once and leaves every part 0, which mapVersion rejects; a
			// trailing dot, as in "2.", also stops here after the first part, giving 2.0.
			if (pos >= ver.length()) {
				break;
			}
			if (pdot < 0) {
				pdot = ver.length();
			}
			String vtemp = ver.substring(pos, pdot);
			try {
				// Any part Integer.valueOf rejects, such as "x", " 1" with a space, or the empty
				// part between two dots, is stored as 0: "2.x" reads as 2.0 and is rejected, while
				// "1.x" reads as 1.0 and is accepted.
				i = Integer.valueOf(vtemp);
			} catch (Exception e) {
				i = null;
			}
			m_ver[idx] = (i == null ? 0 : i.intValue());
			pos = pdot + 1;
		}

		// Compute version ID
		m_mapVer = mapVersion();

		// A version outside the known pairs stops the whole parse: the map is discarded and every
		// later event is ignored.
		if (m_mapVer == Map.kBadVer) {
			bailOut = true;
			m_map = null;
			String msg = MessageFormat.format(res.getString("VMsgMapVersionInvalidExp.txt"), ver);
			Logger.log(msg, LogItem.kSEV_ERR);
		} else {
			m_map.setVersion(m_mapVer);
		}
	}

	// mapVersion
	// **********
	/**
	 * Map version is only one of 5 possible (0-4), or -1 when unknown
	 * 
	 * @return Map version enumeration
	 */
	protected int mapVersion() {
		// Example: 1.9 gives kMV_1_9, while 2.0, 1.3 or 0.0 fall through to kBadVer. parseVersion
		// does not call this when the attribute is absent, so the 0.0 left by a missing version is
		// never rejected.
		if (m_ver[V_MAJ] == 1 && m_ver[V_MIN] == 0) {
			return Map.kMV_1_0;
		} else if (m_ver[V_MAJ] == 1 && m_ver[V_MIN] == 1) {
			return Map.kMV_1_1;
		} else if (m_ver[V_MAJ] == 1 && m_ver[V_MIN] == 2) {
			return Map.kMV_1_2;
		} else if (m_ver[V_MAJ] == 1 && m_ver[V_MIN] == 9) {
			return Map.kMV_1_9;
		} else if (m_ver[V_MAJ] == 2 && m_ver[V_MIN] == 1) {
			return Map.kMV_2_1;
		}
		return Map.kBadVer;
	}

	// Version Comparison Utils
	// ************************
	protected boolean VerEQ(int maj, int min) {
		// These comparisons look only at the major and minor parts stored by parseVersion,
		// ordering by major first: with version 2.1, VerGE(1, 9) is true because 2 > 1, and
		// VerLT(2, 5) is true because the minor 1 < 5.
		return (m_ver[V_MAJ] == maj && m_ver[V_MIN] == min);
	} // VerEQ

	protected boolean VerGE(int maj, int min) {
		if (m_ver[V_MAJ] > maj) {
			return true;
		}
		if (m_ver[V_MAJ] == maj) {
			return (m_ver[V_MIN] >= min);
		}
		return false;
	} // VerGE

	/**
	 * Among files that get past parseVersion, VerLE(1, 0) holds for 1.0 and for the 0.0 left by a
	 * missing version attribute.
	 */
	protected boolean VerLE(int maj, int min) {
		if (m_ver[V_MAJ] < maj) {
			return true;
		}
		if (m_ver[V_MAJ] == maj) {
			return (m_ver[V_MIN] <= min);
		}
		return false;
	} // VerLE

	protected boolean VerGT(int maj, int min) {
		if (m_ver[V_MAJ] > maj) {
			return true;
		}
		if (m_ver[V_MAJ] == maj) {
			return (m_ver[V_MIN] > min);
		}
		return false;
	} // VerGT

	/**
	 * VerLT(1, 0) needs a major of 0, which among accepted files happens only when the version
	 * attribute was absent.
	 */
	protected boolean VerLT(int maj, int min) {
		if (m_ver[V_MAJ] < maj) {
			return true;
		}
		if (m_ver[V_MAJ] == maj) {
			return (m_ver[V_MIN] < min);
		}
		return false;
	} // VerLT



	// ********************************************************
	// ********************************************************
	// ********************************************************



	@Override
	public void endElement(String uri, String lname, String qname) {
		if (bailOut) {
			return;
		}

		assert lname != null;

		// The helper pops the attribute stack and, for the closing tags it recognises as root,
		// table or column, the context stack; a tag the helper does not know is reported as a
		// warning and the parse goes on.
		m_helper.endElementVSH(uri, lname, qname);

		// We leave all nodes pushed onto the stack, to allow us
		// to examine parents. Table/Column ends will clear themselves.
	}



	// ********************************************************
	// ********************************************************
	// ********************************************************



	@Override
	public void characters(char[] ch, int start, int length) {
		if (bailOut) {
			return;
		}

		// SAX may split one text node into several calls, so each chunk is normalised on its own
		// and appended to m_val.
		String val = new String(ch, start, length);

		characters += length;

		// Worked example: a chunk "  abc\n" of length 7 has startWS and endWS both true, trims to
		// "abc" and is appended as " abc ".
		boolean startWS = false;

		if (length > 0) {
			startWS = Character.isWhitespace(val.charAt(0));
		}

		boolean endWS = false;

		// Operator precedence makes this length > 2 || (length > 1 && !startWS). A whitespace-only
		// chunk of one or two characters, such as "  ", therefore gets only the leading blank and
		// becomes " ", and a one-character chunk is never tested at its end.
		if (length > 2 || length > 1 && !startWS) {
			endWS = Character.isWhitespace(val.charAt(length - 1));
		}

		// collapse surrounding whitespace to a single blank on each side
		val = val.trim();

		if (startWS) {
			val = " " + val;
		}

		if (endWS) {
			val = val + " ";
		}

		// Because blanks are kept at chunk edges, m_val can begin or end with a single space;
		// LENGTH trims it, but most helper branches pass m_val on unchanged.
		m_val += val;
	}



	// ********************************************************
	// ********************************************************
	// ********************************************************



	@Override
	public void ignorableWhitespace(char[] ch, int start, int length) {
		if (bailOut) {
			return;
		}

		ignorableWhitespace += length;
	}



	// ********************************************************
	// ********************************************************
	// ********************************************************



	public void warning(SAXParseException ex) {
		if (bailOut) {
			return;
		}

		// Each handler overwrites m_status rather than raising it, and the helpers also write 1,
		// so the value reflects the last problem recorded: a warning after an error leaves 1.
		m_status = 1;

		ArrayList<Tuple> details = new ArrayList<Tuple>();

		// Each detail pairs a label from the resource bundle with a value from the exception;
		// getPublicId returns null when the input has no public identifier.
		details.add(new Tuple(res.getString("MsgExClass.txt"), ex.getClass().getName()));
		details.add(new Tuple(res.getString("MsgExID.txt"), ex.getPublicId()));
		details.add(new Tuple(res.getString("MsgExMsg.txt"), ex.getLocalizedMessage()));
		details.add(new Tuple(res.getString("MsgExLine.txt"), Integer.toString(ex.getLineNumber())));
		details.add(new Tuple(res.getString("MsgExColumn.txt"), Integer.toString(ex.getColumnNumber())));

		// All three parse handlers log at LogItem.kSEV_ERR; they differ only in the status value
		// written and the headline resource key.
		Logger.log(res.getString("MsgExXMLWarn.txt"), details, LogItem.kSEV_ERR);
	}



	// ********************************************************
	// ********************************************************
	// ********************************************************



	public void error(SAXParseException ex) {
		if (bailOut) {
			return;
		}

		m_status = 2;

		ArrayList<Tuple> details = new ArrayList<Tuple>();

		details.add(new Tuple(res.getString("MsgExClass.txt"), ex.getClass().getName()));
		details.add(new Tuple(res.getString("MsgExID.txt"), ex.getPublicId()));
		details.add(new Tuple(res.getString("MsgExMsg.txt"), ex.getLocalizedMessage()));
		details.add(new Tuple(res.getString("MsgExLine.txt"), Integer.toString(ex.getLineNumber())));
		details.add(new Tuple(res.getString("MsgExColumn.txt"), Integer.toString(ex.getColumnNumber())));

		Logger.log(res.getString("MsgExXMLErr.txt"), details, LogItem.kSEV_ERR);
	}



	// ********************************************************
	// ********************************************************
	// ********************************************************



	public void fatalError(SAXParseException ex) {
		if (bailOut) {
			return;
		}

		// Status 3 is the highest value written anywhere in this class.
		m_status = 3;

		ArrayList<Tuple> details = new ArrayList<Tuple>();

		details.add(new Tuple(res.getString("MsgExClass.txt"), ex.getClass().getName()));
		details.add(new Tuple(res.getString("MsgExID.txt"), ex.getPublicId()));
		details.add(new Tuple(res.getString("MsgExMsg.txt"), ex.getLocalizedMessage()));
		details.add(new Tuple(res.getString("MsgExLine.txt"), Integer.toString(ex.getLineNumber())));
		details.add(new Tuple(res.getString("MsgExColumn.txt"), Integer.toString(ex.getColumnNumber())));

		Logger.log(res.getString("MsgExXMLFatal.txt"), details, LogItem.kSEV_ERR);
	}



	// ********************************************************
	// ********************************************************
	// ********************************************************



	@Override
	public void comment(char[] ch, int start, int length) {
		// Comments are discarded and never reach m_val.
		if (bailOut) {
			return;
		}
	}



	// ********************************************************
	// ********************************************************
	// ********************************************************



	@Override
	public void endCDATA() {
		if (bailOut) {
			return;
		}
	}



	// ********************************************************
	// ********************************************************
	// ********************************************************



	@Override
	public void endDTD() {
		if (bailOut) {
			return;
		}
	}



	// ********************************************************
	// ********************************************************
	// ********************************************************



	@Override
	public void endEntity(String name) {
		if (bailOut) {
			return;
		}
	}



	// ********************************************************
	// ********************************************************
	// ********************************************************



	@Override
	public void startCDATA() {
		// CDATA boundaries carry no meaning here: the text inside a CDATA section still arrives
		// through characters() and is trimmed like any other text.
		if (bailOut) {
			return;
		}
	}



	// ********************************************************
	// ********************************************************
	// ********************************************************



	@Override
	public void startDTD(String name, String publicId, String systemId) {
		// DTD events are ignored, so a DOCTYPE admitted at the high validation level has no effect
		// on the map built.
		if (bailOut) {
			return;
		}
	}



	// ********************************************************
	// ********************************************************
	// ********************************************************



	@Override
	public void startEntity(String name) {
		// Entity boundaries are ignored; replacement text of internal entities reaches
		// characters() as ordinary text.
		if (bailOut) {
			return;
		}
	}



	// ********************************************************
	// ********************************************************
	// ********************************************************



	@Override
	public void endPrefixMapping(String prefix) {
		if (bailOut) {
			return;
		}
	}



	// ********************************************************
	// ********************************************************
	// ********************************************************



	@Override
	public void processingInstruction(String target, String data) {
		if (bailOut) {
			return;
		}
	}



	// ********************************************************
	// ********************************************************
	// ********************************************************


	@Override
	public void setDocumentLocator(Locator locator) {}



	// ********************************************************
	// ********************************************************
	// ********************************************************



	@Override
	public void skippedEntity(String name) {
		// An entity the parser skips, such as an external one left unread because the constructor
		// turned external entities off, leaves nothing in m_val.
		if (bailOut) {
			return;
		}
	}



	// ********************************************************
	// ********************************************************
	// ********************************************************


	@Override
	public void startPrefixMapping(String prefix, String uri) {}


	// ********************************************************
	// ********************************************************
	// ********************************************************



	/**
	 * We want to capture the encoding value as reported on the doc. This method
	 * is called by Xerces and is NOT part of SAX API
	 */
	public void xmlDecl(String version, String encoding, String standalone, Augmentations augs) throws XNIException {
		if (bailOut) {
			return;
		}

		// The XML declaration precedes the root start tag, so startElement reads this value;
		// encoding is null when the declaration has none, and startElement then uses UTF-8.
		m_declEncName = encoding;
	}



	// ********************************************************
	// ********************************************************
	// ********************************************************


	/**
	 * Debug hook; does nothing.
	 *
	 * @param uri
	 */
	public void debugDump(String uri) {}



	// ********************************************************
	// ********************************************************
	// ********************************************************



	/**
	 * Get the in-memory map form.
	 * 
	 * @return Map from file parsed
	 */
	public Map getMap() {
		// Null until a root element has been handled, and null after a bad root or an unknown
		// version.
		return m_map;
	}



	// ********************************************************
	// ********************************************************
	// ********************************************************



	public int getStatus() {
		// Returns the last value written: 0 from startDocument, 1 from warnings, dropped tables or
		// columns, bad lengths, renamed formats and unknown tags, 2 or 3 from the error handlers.
		// failContext logs without changing it.
		return m_status;
	}



	// ********************************************************
	// ********************************************************
	// ********************************************************



	/**
	 * Parses an XMLFile
	 * 
	 * @param file
	 *            the XMLFile to parse
	 * @throws SAXException
	 * @throws IOException
	 */
	public void parse(XMLFile file) throws SAXException, IOException {
		// m_mapUri is set before parsing starts so that the bad-root message in startElement can
		// name the file.
		String uri = file.toURI().toString();
		m_mapUri = uri;
		// super.parse runs the callbacks above synchronously; when it returns, getMap and
		// getStatus hold this file's result.
		super.parse(uri);
	}



	// ********************************************************
	// ********************************************************
	// *************** Inner Class Interface ******************
	// ********************************************************
	// ********************************************************

	/**
	 * Minimum interface for map parser helpers
	 *
	 */
	interface MapParserVSH {
		/**
		 * Injected element begin processor
		 * 
		 * @param uri
		 * @param lname
		 * @param qname
		 * @param attrs
		 */
		public void startElementVSH(String uri, String lname, String qname, Attributes attrs);

		/**
		 * Injected element end processor
		 * 
		 * @param uri
		 * @param lname
		 * @param qname
		 */
		public void endElementVSH(String uri, String lname, String qname);
	} // MapParserVSH definition

	// ********************************************************
	// ********************************************************
	// ****************** Inner Class MapParserVSH_2_1 **********
	// ********************************************************
	// ********************************************************

	/**
	 * Helper for map parser versioning
	 *
	 */
	class MapParserVSH_2_1 implements MapParserVSH {
		// Owning parser
		MapParserVS m_parent = null;

		/**
		 * Attach to the owning parser
		 * 
		 * @param parent
		 */
		public MapParserVSH_2_1(MapParserVS parent) {
			// setHelper passes this, so m_parent is the parser that owns this inner instance; the
			// methods below use the enclosing parser's fields and methods directly.
			m_parent = parent;
		}

		/**
		 * Only TABLE and COLUMN are built at the start tag, because their children need them on
		 * the context stack; ENUM, OUTPUT and NAMESPACES switch modes, PATH reads its attribute,
		 * and every other tag waits for its end tag, where m_val holds its text.
		 */
		@Override
		public void startElementVSH(String uri, String lname, String qname, Attributes attrs) {
			String name = lname;

			assert lname != null;

			name = name.toUpperCase();

			if (name.equals("TABLE")) {
				// newTable reads name and, from 1.9 on, description; a table without a name
				// attribute is called _UNNAMED so later drop messages still have a name to show.
				Table t = newTable(attrs);

				if (t.getName() == null) {
					t.setName(m_noName);
				}

				// The table joins the map at once, before its children are read; if it fails
				// validation at its end tag it is removed again.
				m_map.addTable(t);
				context.push(t);
			} else if (name.equals("COLUMN")) {
				// Columns are only valid directly under a table. The column object is created
				// before the check, but on failure it is neither added nor pushed, and its end tag
				// later reaches failContext again because the table, not a column, is on top.
				Column c = newColumn(attrs);
				Atom peeked = context.peek();
				if (!(peeked instanceof Table)) {
					failContext(name);
					return;
				}
				Table t = (Table)peeked; // table candidate
				t.addColumn(c);

				if (c.getName() == null) {
					c.setName(m_noName);
				}

				context.push(c);
			} else if (name.equals("ENUM")) {
				// we've entered an enumeration block of VALUEs
				m_inEnum = true;
				// ENUM returns without pushing anything, so VALUE children still see the column as
				// the context object and check m_inEnum instead.
				return;
			} else if (name.equals("OUTPUT")) {
				// Flag for using output
				m_inOutput = true;
				// Each OUTPUT start tag installs a fresh Output, so a second OUTPUT element
				// replaces the pairs and table reference gathered by the first.
				m_map.setOutput(new Output());
				return;
			} else if (name.equals("NAMESPACES")) {
				// Flag for using namespaces
				m_inNamespaces = true;
				return;
			} else if (name.equals("PATH")) {
				// We may need to encode xpath for output
				Atom peeked = context.peek();
				// A PATH outside a column is reported here and again at its end tag, because the
				// end handler checks the context the same way.
				if (!(peeked instanceof Column)) {
					failContext(name);
					return;
				}
				Column c = (Column)peeked; // column candidate
				// notSupported must be exactly "true", case-sensitive, to set the flag; any other
				// value clears it, and an absent attribute leaves the column's earlier setting.
				String val = attrs.getValue("notSupported");
				if (val != null) {
					boolean v = (val.compareTo("true") == 0);
					c.setUsesNonSupportedSyntax(v);
				}
			}
		} // startElement



		// ********************************************************
		// ********************************************************
		// ********************************************************



		@Override
		public void endElementVSH(String uri, String lname, String qname) {
			// The attribute set pushed at this tag's start is popped first, for every tag
			// including unknown ones, so the attribute stack stays in step with the element
			// nesting; popping only on some branches would hand later end tags the wrong
			// attributes.
			String name = lname.toUpperCase();
			Attributes atts = attrStack.pop(); // we know we pushed these
			// The top of the context stack decides where a value goes: t is set only when a table
			// is on top and c only when a column is; for the root end the map is on top and both
			// are null.
			Atom ctxObj = context.peek(); // extract context parent
			Table t = (ctxObj instanceof Table ? (Table) ctxObj : null);
			Column c = (ctxObj instanceof Column ? (Column) ctxObj : null);

			// Closing the root element
			if (name.equals("SXLEMAP")) {
				// Only SXLEMAP closes the map in this helper; popping it leaves the context stack
				// empty.
				context.pop(); // take content off stack
				return;
			}

			if (name.equals("TABLE")) {
				// Every TABLE start tag pushes a table unconditionally, so its end tag pops
				// unconditionally and the stack stays balanced.
				context.pop(); // take content off stack
				if (t == null) {
					failContext(name);
					return;
				}
				ArrayList<ValidationIssue> issues = new ArrayList<ValidationIssue>();
				t.validate(issues);
				// A table with any error-severity issue is removed from its parent map's children;
				// issuesHaveErr logs the first such issue and a drop warning naming the table
				// follows. Lesser issues are neither logged nor acted on.
				if (issuesHaveErr(issues)) {
					Map m = (Map) t.getParent();
					m.getChildren().remove(t);
					m_status = 1;
					String msg = MessageFormat.format(
							res.getString("MsgParseDropTable.txt"),
							t.getName());
					Logger.log(msg, null, LogItem.kSEV_WARN);
				}
				return;
			}
			if (name.equals("COLUMN")) {
				// Unlike TABLE, the pop comes after the null check: a COLUMN start that failed its
				// context check pushed nothing, so popping here would remove the table beneath it.
				if (c == null) {
					failContext(name);
					return;
				}
				ArrayList<ValidationIssue> issues = new ArrayList<ValidationIssue>();
				c.validate(issues);
				// A failing column is removed from its table's column list while it is still on
				// top of the stack; the pop below happens either way.
				if (issuesHaveErr(issues)) {
					Table tp = (Table) c.getParent();
					tp.getColumns().remove(c);
					m_status = 1;
					String msg = MessageFormat.format(
							res.getString("MsgParseDropColumn.txt"),
							c.getName(), tp.getName());
					Logger.log(msg, null, LogItem.kSEV_WARN);
				}
				context.pop(); // take content off stack
				return;
			}

			// TABLE-PATH, TABLE-DESCRIPTION and TABLE-END-PATH are children of TABLE and need the
			// table on top; their text may carry a single leading or trailing blank from
			// characters().
			if (name.equals("TABLE-PATH")) {
				if (t == null) {
					failContext(name);
					return;
				}
				t.setXPath(new XPath(m_val));
				return;
			}
			if (name.equals("TABLE-DESCRIPTION")) {
				if (t == null) {
					failContext(name);
					return;
				}
				t.setDescription(m_val);
				return;
			}
			if (name.equals("TABLE-END-PATH")) {
				if (t == null) {
					failContext(name);
					return;
				}
				XPath toxp = new XPath(m_val);
				t.setOptXPath(toxp);
				// beginend is read from the attributes of this same element, popped above.
				// Example: "end" or "END" gives kPO_END, while an absent or any other value leaves
				// kPO_BEGIN.
				String be = atts.getValue("beginend");
				// Default xpaths to beginning.
				toxp.setBeginEnd(XPath.kPO_BEGIN);
				if (be != null && be.compareToIgnoreCase("END") == 0) {
					toxp.setBeginEnd(XPath.kPO_END);
				}
				return;
			}

			// The column child elements from here on need the column on top of the context stack.
			if (name.equals("DESCRIPTION")) {
				if (c == null) {
					failContext(name);
					return;
				}
				c.setDescription(m_val);
				return;
			}

			if (name.equals("TYPE")) {
				if (c == null) {
					failContext(name);
					return;
				}
				c.setType(m_val);
				return;
			}

			if (name.equals("DATATYPE")) {
				if (c == null) {
					failContext(name);
					return;
				}
				// setDatatype also receives m_mapVer, the version ID chosen by parseVersion.
				c.setDatatype(m_val, m_mapVer);
				return;
			}

			if (name.equals("LENGTH")) {
				if (c == null) {
					failContext(name);
					return;
				}
				// Worked examples: "12" or " 12 " sets 12 with no warning; "abc" leaves i at 0,
				// skips setLength and warns; "0" sets 0 and still warns; "-5" sets -5 without a
				// warning.
				int i = 0;
				try {
					i = Integer.parseInt(m_val.trim());
					c.setLength(i);
				} catch (NumberFormatException ex) {
				}
				if (i == 0) {
					m_status = 1;
					ArrayList<Tuple> details = new ArrayList<Tuple>();

					details.add(new Tuple(res.getString("MsgParseElement.txt"), lname));
					details.add(new Tuple(res.getString("MsgParseData.txt"), m_val));
					String msg = MessageFormat.format(
							res.getString("MsgWarnBadLength.txt"),
							c.getName());
					Logger.log(msg, details, LogItem.kSEV_WARN);
				}
				return;
			}

			if (name.equals("PATH")) {
				if (c == null) {
					failContext(name);
					return;
				}
				// The notSupported flag read at this PATH's start tag decides between storing the
				// raw text and translating it.
				if (c.getUsesNonSupportedSyntax()) {
					c.setXPath(m_val); // no translation to internal form
				} else {
					c.parseXPath(m_val); // full translation
				}
				return;
			}

			if (name.equals("INCREMENT-PATH")) {
				if (c == null) {
					failContext(name);
					return;
				}
				// Increment, decrement and reset paths are built like TABLE-END-PATH, each taking
				// beginend from its own element's attributes.
				XPath cixp = new XPath(m_val);
				c.setIncrementXPath(cixp);
				String be = atts.getValue("beginend");
				// Default xpaths to beginning.
				cixp.setBeginEnd(XPath.kPO_BEGIN);
				if (be != null && be.compareToIgnoreCase("END") == 0) {
					cixp.setBeginEnd(XPath.kPO_END);
				}
				return;
			}
			if (name.equals("DECREMENT-PATH")) {
				if (c == null) {
					failContext(name);
					return;
				}
				XPath cdxp = new XPath(m_val);
				c.setDecrementXPath(cdxp);
				String be = atts.getValue("beginend");
				// Default xpaths to beginning.
				cdxp.setBeginEnd(XPath.kPO_BEGIN);
				if (be != null && be.compareToIgnoreCase("END") == 0) {
					cdxp.setBeginEnd(XPath.kPO_END);
				}
				return;
			}
			if (name.equals("RESET-PATH")) {
				if (c == null) {
					failContext(name);
					return;
				}
				XPath crxp = new XPath(m_val);
				c.setResetXPath(crxp);
				String be = atts.getValue("beginend");
				// Default xpaths to beginning.
				crxp.setBeginEnd(XPath.kPO_BEGIN);
				if (be != null && be.compareToIgnoreCase("END") == 0) {
					crxp.setBeginEnd(XPath.kPO_END);
				}
				return;
			}

			if (name.equals("FORMAT")) {
				if (c == null) {
					failContext(name);
					return;
				}
				// An empty FORMAT element is skipped, leaving any earlier format on the column;
				// m_val is never null here because every start tag sets it to an empty string.
				if (m_val != null && m_val.length() > 0) {
					// A name SASName rejects is replaced by its sasified form, with a warning and
					// status 1.
					String sname = fixupName(m_val, SASName.kFORMAT);

					Format f = new Format(sname);

					// width and ndec go through Integer.parseInt, which throws
					// NumberFormatException on non-numeric text; that exception is not caught in
					// this handler.
					String w = atts.getValue("width");
					if (w != null) {
						int width = Integer.parseInt(w);
						f.setLength(width);
					}
					String n = atts.getValue("ndec");
					if (n != null) {
						int ndec = Integer.parseInt(n);
						f.setNDec(ndec);
					}

					c.setFormat(f);
				}
				return;
			}

			if (name.equals("INFORMAT")) {
				if (c == null) {
					failContext(name);
					return;
				}
				// Unlike FORMAT, INFORMAT has no empty-text check, so an empty element still
				// reaches fixupName and sets an informat.
				String sname = fixupName(m_val, SASName.kFORMAT);
				Format f = new Format(sname);

				String w = atts.getValue("width");
				if (w != null) {
					int width = Integer.parseInt(w);
					f.setLength(width);
				}
				String n = atts.getValue("ndec");
				if (n != null) {
					int ndec = Integer.parseInt(n);
					f.setNDec(ndec);
				}

				c.setInformat(f);
				return;
			}

			if (name.equals("ENUM")) {
				// we're leaving an enumeration block of VALUEs
				m_inEnum = false;
				return;
			}

			// Enumeration value
			if (name.equals("VALUE")) {
				if (c == null) {
					failContext(name);
					return;
				}
				// A VALUE outside an ENUM block is accepted but stores nothing.
				if (m_inEnum) {
					// enumeration value
					c.addEnumValue(m_val);
				}
				return;
			}

			if (name.equals("DEFAULT")) {
				if (c == null) {
					failContext(name);
					return;
				}
				// Note that val is almost surely to NOT be a numeric
				// but should be validated if a numeric is expected, like maybe all/any of these:
				// NUMBER,INTEGER,REAL,DECIMAL,SMALLINT,BIGINT,TINYINT,++
				c.setDefault(m_val);
				return;
			}

			if (name.equals("OUTPUT")) {
				// No longer in output
				m_inOutput = false;
				return;
			}

			// Map-driven heading is accepted and ignored
			if (name.equals("HEADING")) {
				return;
			}

			if (name.equals("ATTRIBUTE")) {
				// ATTRIBUTE and TABLEREF take their data from attributes rather than text and
				// count only inside OUTPUT; outside it they are ignored without a message. The
				// Output used is the one created at the OUTPUT start tag.
				if (m_inOutput) {
					String attr = atts.getValue("name");
					String val = atts.getValue("value");
					Output o = m_map.getOutput();
					o.addAVPair(new AVPair(attr, val));
				}
				return;
			}

			if (name.equals("TABLEREF")) {
				if (m_inOutput) {
					String tab = atts.getValue("name");
					Output o = m_map.getOutput();
					o.setTable(tab);
				}
				return;
			}

			if (name.equals("NAMESPACES")) {
				// No longer in namespaces
				m_inNamespaces = false;
				return;
			}

			if (name.equals("NS")) {
				// NS is only accepted inside NAMESPACES; its prefix comes from the attribute and
				// its value from m_val.
				if (!m_inNamespaces) {
					failContext(name);
					return;
				}
				Namespace n = new Namespace(atts.getValue("prefix"), m_val);
				m_map.getNamespaces().add(n);
				return;
			}

			// We report and bail to a higher level
			m_status = 1;
			// Any end tag not matched above, including an XMLMAP root in this helper, is reported
			// as a warning with its name and text and sets status 1; parsing continues.
			ArrayList<Tuple> details = new ArrayList<Tuple>();

			details.add(new Tuple(res.getString("MsgParseElement.txt"), lname));
			details.add(new Tuple(res.getString("MsgParseData.txt"), m_val));
			Logger.log(res.getString("MsgParseBadEle.txt"), details, LogItem.kSEV_WARN);
		} // endElement
	}


	// ********************************************************
	// ********************************************************
	// ****************** Inner Class MapParserVSH_1_9 **********
	// ********************************************************
	// ********************************************************

	/**
	 * Helper for map parser versioning
	 *
	 */
	class MapParserVSH_1_9 implements MapParserVSH {
		// Owning parser
		MapParserVS m_parent = null;

		/**
		 * Attach to the owning parser
		 * 
		 * @param parent
		 */
		public MapParserVSH_1_9(MapParserVS parent) {
			m_parent = parent;
		}

		/**
		 * Same as the 2.1 helper, except that NAMESPACES and NS are not handled.
		 */
		@Override
		public void startElementVSH(String uri, String lname, String qname, Attributes attrs) {
			String name = lname;

			assert lname != null;

			name = name.toUpperCase();

			if (name.equals("TABLE")) {
				Table t = newTable(attrs);

				if (t.getName() == null) {
					t.setName(m_noName);
				}

				m_map.addTable(t);
				context.push(t);
			} else if (name.equals("COLUMN")) {
				Column c = newColumn(attrs);
				Atom peeked = context.peek();
				if (!(peeked instanceof Table)) {
					failContext(name);
					return;
				}
				Table t = (Table)peeked; // table candidate
				t.addColumn(c);

				if (c.getName() == null) {
					c.setName(m_noName);
				}

				context.push(c);
			} else if (name.equals("ENUM")) {
				// we've entered an enumeration block of VALUEs
				m_inEnum = true;
			} else if (name.equals("OUTPUT")) {
				// Flag for using output
				m_inOutput = true;
				// As in the 2.1 helper, each OUTPUT start replaces the map's Output, discarding
				// pairs gathered by an earlier OUTPUT element.
				m_map.setOutput(new Output());
			} else if (name.equals("HEADING")) {
				// handled at element end
			} else if (name.equals("ATTRIBUTE")) {
				// handled at element end
			} else if (name.equals("TABLEREF")) {
				// handled at element end
			} else if (name.equals("PATH")) {
				// We may need to encode xpath for output
				Atom peeked = context.peek();
				if (!(peeked instanceof Column)) {
					failContext(name);
					return;
				}
				Column c = (Column)peeked; // column candidate
				String val = attrs.getValue("notSupported");
				if (val != null) {
					boolean v = (val.compareTo("true") == 0);
					c.setUsesNonSupportedSyntax(v);
				}
			}
		} // startElement



		// ********************************************************
		// ********************************************************
		// ********************************************************



		@Override
		public void endElementVSH(String uri, String lname, String qname) {
			// End handling matches the 2.1 helper step for step, except that NAMESPACES and NS end
			// tags reach the unknown-element warning at the bottom.
			String name = lname.toUpperCase();
			Attributes atts = attrStack.pop(); // we know we pushed these
			Atom ctxObj = context.peek(); // extract context parent
			Table t = (ctxObj instanceof Table ? (Table) ctxObj : null);
			Column c = (ctxObj instanceof Column ? (Column) ctxObj : null);

			// Closing the root element
			if (name.equals("SXLEMAP")) {
				context.pop(); // take content off stack
				return;
			}

			if (name.equals("TABLE")) {
				context.pop(); // take content off stack
				if (t == null) {
					failContext(name);
					return;
				}
				ArrayList<ValidationIssue> issues = new ArrayList<ValidationIssue>();
				t.validate(issues);
				if (issuesHaveErr(issues)) {
					Map m = (Map) t.getParent();
					m.getChildren().remove(t);
					m_status = 1;
					String msg = MessageFormat.format(
							res.getString("MsgParseDropTable.txt"),
							t.getName());
					Logger.log(msg, null, LogItem.kSEV_WARN);
				}
				return;
			}
			// Same balanced-pop rule as in 2.1: TABLE always pops, while COLUMN pops only when a
			// column is on top.
			if (name.equals("COLUMN")) {
				if (c == null) {
					failContext(name);
					return;
				}
				ArrayList<ValidationIssue> issues = new ArrayList<ValidationIssue>();
				c.validate(issues);
				if (issuesHaveErr(issues)) {
					Table tp = (Table) c.getParent();
					tp.getColumns().remove(c);
					m_status = 1;
					String msg = MessageFormat.format(
							res.getString("MsgParseDropColumn.txt"),
							c.getName(), tp.getName());
					Logger.log(msg, null, LogItem.kSEV_WARN);
				}
				context.pop(); // take content off stack
				return;
			}

			if (name.equals("TABLE-PATH")) {
				if (t == null) {
					failContext(name);
					return;
				}
				t.setXPath(new XPath(m_val));
				return;
			}
			if (name.equals("TABLE-DESCRIPTION")) {
				if (t == null) {
					failContext(name);
					return;
				}
				t.setDescription(m_val);
				return;
			}
			if (name.equals("TABLE-END-PATH")) {
				if (t == null) {
					failContext(name);
					return;
				}
				XPath toxp = new XPath(m_val);
				t.setOptXPath(toxp);
				String be = atts.getValue("beginend");
				// Default xpaths to beginning.
				toxp.setBeginEnd(XPath.kPO_BEGIN);
				if (be != null && be.compareToIgnoreCase("END") == 0) {
					toxp.setBeginEnd(XPath.kPO_END);
				}
				return;
			}

			if (name.equals("DESCRIPTION")) {
				if (c == null) {
					failContext(name);
					return;
				}
				c.setDescription(m_val);
				return;
			}

			if (name.equals("TYPE")) {
				if (c == null) {
					failContext(name);
					return;
				}
				c.setType(m_val);
				return;
			}

			if (name.equals("DATATYPE")) {
				if (c == null) {
					failContext(name);
					return;
				}
				c.setDatatype(m_val, m_mapVer);
				return;
			}

			// Length text is trimmed and parsed as in 2.1; a result of 0, from "0" or from text
			// that does not parse, logs MsgWarnBadLength with the column name.
			if (name.equals("LENGTH")) {
				if (c == null) {
					failContext(name);
					return;
				}
				int i = 0;
				try {
					i = Integer.parseInt(m_val.trim());
					c.setLength(i);
				} catch (NumberFormatException ex) {
				}
				if (i == 0) {
					m_status = 1;
					ArrayList<Tuple> details = new ArrayList<Tuple>();

					details.add(new Tuple(res.getString("MsgParseElement.txt"), lname));
					details.add(new Tuple(res.getString("MsgParseData.txt"), m_val));
					String msg = MessageFormat.format(
							res.getString("MsgWarnBadLength.txt"),
							c.getName());
					Logger.log(msg, details, LogItem.kSEV_WARN);
				}
				return;
			}

			if (name.equals("PATH")) {
				if (c == null) {
					failContext(name);
					return;
				}
				// The raw-versus-translated choice depends on the notSupported attribute read at
				// this PATH's start tag.
				if (c.getUsesNonSupportedSyntax()) {
					c.setXPath(m_val); // no translation to internal form
				} else {
					c.parseXPath(m_val); // full translation
				}
				return;
			}

			if (name.equals("INCREMENT-PATH")) {
				if (c == null) {
					failContext(name);
					return;
				}
				XPath cixp = new XPath(m_val);
				c.setIncrementXPath(cixp);
				String be = atts.getValue("beginend");
				// Default xpaths to beginning.
				cixp.setBeginEnd(XPath.kPO_BEGIN);
				if (be != null && be.compareToIgnoreCase("END") == 0) {
					cixp.setBeginEnd(XPath.kPO_END);
				}
				return;
			}
			if (name.equals("DECREMENT-PATH")) {
				if (c == null) {
					failContext(name);
					return;
				}
				XPath cdxp = new XPath(m_val);
				c.setDecrementXPath(cdxp);
				String be = atts.getValue("beginend");
				// Default xpaths to beginning.
				cdxp.setBeginEnd(XPath.kPO_BEGIN);
				if (be != null && be.compareToIgnoreCase("END") == 0) {
					cdxp.setBeginEnd(XPath.kPO_END);
				}
				return;
			}
			if (name.equals("RESET-PATH")) {
				if (c == null) {
					failContext(name);
					return;
				}
				XPath crxp = new XPath(m_val);
				c.setResetXPath(crxp);
				String be = atts.getValue("beginend");
				// Default xpaths to beginning.
				crxp.setBeginEnd(XPath.kPO_BEGIN);
				if (be != null && be.compareToIgnoreCase("END") == 0) {
					crxp.setBeginEnd(XPath.kPO_END);
				}
				return;
			}

			if (name.equals("FORMAT")) {
				if (c == null) {
					failContext(name);
					return;
				}
				if (m_val != null && m_val.length() > 0) {
					String sname = fixupName(m_val, SASName.kFORMAT);

					Format f = new Format(sname);

					String w = atts.getValue("width");
					if (w != null) {
						int width = Integer.parseInt(w);
						f.setLength(width);
					}
					String n = atts.getValue("ndec");
					if (n != null) {
						int ndec = Integer.parseInt(n);
						f.setNDec(ndec);
					}

					c.setFormat(f);
				}
				return;
			}

			if (name.equals("INFORMAT")) {
				if (c == null) {
					failContext(name);
					return;
				}
				String sname = fixupName(m_val, SASName.kFORMAT);
				Format f = new Format(sname);

				String w = atts.getValue("width");
				if (w != null) {
					int width = Integer.parseInt(w);
					f.setLength(width);
				}
				String n = atts.getValue("ndec");
				if (n != null) {
					int ndec = Integer.parseInt(n);
					f.setNDec(ndec);
				}

				c.setInformat(f);
				return;
			}

			if (name.equals("ENUM")) {
				// we're leaving an enumeration block of VALUEs
				m_inEnum = false;
				return;
			}

			// Enumeration value
			if (name.equals("VALUE")) {
				if (c == null) {
					failContext(name);
					return;
				}
				if (m_inEnum) {
					// enumeration value
					c.addEnumValue(m_val);
				}
				return;
			}

			if (name.equals("DEFAULT")) {
				if (c == null) {
					failContext(name);
					return;
				}
				// Note that val is almost surely to NOT be a numeric
				// but should be validated if a numeric is expected, like maybe all/any of these:
				// NUMBER,INTEGER,REAL,DECIMAL,SMALLINT,BIGINT,TINYINT,++
				c.setDefault(m_val);
				return;
			}

			if (name.equals("OUTPUT")) {
				// No longer in output
				m_inOutput = false;
				return;
			}

			// Map-driven heading is accepted and ignored
			if (name.equals("HEADING")) {
				return;
			}

			// Output children count only while m_inOutput is set; startDocument does not reset
			// that flag, so it depends on the matching OUTPUT end tag.
			if (name.equals("ATTRIBUTE")) {
				if (m_inOutput) {
					String attr = atts.getValue("name");
					String val = atts.getValue("value");
					Output o = m_map.getOutput();
					o.addAVPair(new AVPair(attr, val));
				}
				return;
			}

			if (name.equals("TABLEREF")) {
				if (m_inOutput) {
					String tab = atts.getValue("name");
					Output o = m_map.getOutput();
					o.setTable(tab);
				}
				return;
			}

			// We report and bail to a higher level
			m_status = 1;
			// Unknown end tags, which here include NAMESPACES and NS, are logged as warnings and
			// parsing continues.
			ArrayList<Tuple> details = new ArrayList<Tuple>();

			details.add(new Tuple(res.getString("MsgParseElement.txt"), lname));
			details.add(new Tuple(res.getString("MsgParseData.txt"), m_val));
			Logger.log(res.getString("MsgParseBadEle.txt"), details, LogItem.kSEV_WARN);
		} // endElement
	}


	// ********************************************************
	// ********************************************************
	// ****************** Inner Class MapParserVSH_1_2 **********
	// ********************************************************
	// ********************************************************

	/**
	 * Helper for map parser versioning
	 *
	 */
	class MapParserVSH_1_2 implements MapParserVSH {
		// Owning parser
		MapParserVS m_parent = null;

		/**
		 * Attach to the owning parser
		 * 
		 * @param parent
		 */
		public MapParserVSH_1_2(MapParserVS parent) {
			m_parent = parent;
		}

		/**
		 * The 1.2 start handling builds only TABLE and COLUMN and sets the ENUM flag; PATH has no
		 * notSupported attribute here, and OUTPUT, HEADING, ATTRIBUTE, TABLEREF, NAMESPACES and NS
		 * are recognised at neither end.
		 */
		@Override
		public void startElementVSH(String uri, String lname, String qname, Attributes attrs) {
			String name = lname;

			assert lname != null;

			name = name.toUpperCase();

			if (name.equals("TABLE")) {
				Table t = newTable(attrs);

				if (t.getName() == null) {
					t.setName(m_noName);
				}

				m_map.addTable(t);
				context.push(t);
			} else if (name.equals("COLUMN")) {
				Column c = newColumn(attrs);
				Atom peeked = context.peek();
				if (!(peeked instanceof Table)) {
					failContext(name);
					return;
				}
				Table t = (Table)peeked; // table candidate
				t.addColumn(c);

				if (c.getName() == null) {
					c.setName(m_noName);
				}

				context.push(c);
			} else if (name.equals("ENUM")) {
				// we've entered an enumeration block of VALUEs
				m_inEnum = true;
			} // ignore the rest...not supported in this version
		} // startElement



		// ********************************************************
		// ********************************************************
		// ********************************************************



		@Override
		public void endElementVSH(String uri, String lname, String qname) {
			// End tags follow the same rules as the later helpers for TABLE, COLUMN and their
			// path, description, type, length, format and enum children.
			String name = lname.toUpperCase();
			Attributes atts = attrStack.pop(); // we know we pushed these
			Atom ctxObj = context.peek(); // extract context parent
			Table t = (ctxObj instanceof Table ? (Table) ctxObj : null);
			Column c = (ctxObj instanceof Column ? (Column) ctxObj : null);

			// Closing the root element
			if (name.equals("SXLEMAP")) {
				context.pop(); // take content off stack
				return;
			}

			if (name.equals("TABLE")) {
				context.pop(); // take content off stack
				if (t == null) {
					failContext(name);
					return;
				}
				ArrayList<ValidationIssue> issues = new ArrayList<ValidationIssue>();
				t.validate(issues);
				if (issuesHaveErr(issues)) {
					Map m = (Map) t.getParent();
					m.getChildren().remove(t);
					m_status = 1;
					String msg = MessageFormat.format(
							res.getString("MsgParseDropTable.txt"),
							t.getName());
					Logger.log(msg, null, LogItem.kSEV_WARN);
				}
				return;
			}
			if (name.equals("COLUMN")) {
				if (c == null) {
					failContext(name);
					return;
				}
				ArrayList<ValidationIssue> issues = new ArrayList<ValidationIssue>();
				c.validate(issues);
				if (issuesHaveErr(issues)) {
					Table tp = (Table) c.getParent();
					tp.getColumns().remove(c);
					m_status = 1;
					String msg = MessageFormat.format(
							res.getString("MsgParseDropColumn.txt"),
							c.getName(), tp.getName());
					Logger.log(msg, null, LogItem.kSEV_WARN);
				}
				context.pop(); // take content off stack
				return;
			}

			if (name.equals("TABLE-PATH")) {
				if (t == null) {
					failContext(name);
					return;
				}
				t.setXPath(new XPath(m_val));
				return;
			}
			if (name.equals("TABLE-DESCRIPTION")) {
				if (t == null) {
					failContext(name);
					return;
				}
				t.setDescription(m_val);
				return;
			}
			if (name.equals("TABLE-END-PATH")) {
				if (t == null) {
					failContext(name);
					return;
				}
				XPath toxp = new XPath(m_val);
				t.setOptXPath(toxp);
				String be = atts.getValue("beginend");
				// Default xpaths to beginning.
				toxp.setBeginEnd(XPath.kPO_BEGIN);
				if (be != null && be.compareToIgnoreCase("END") == 0) {
					toxp.setBeginEnd(XPath.kPO_END);
				}
				return;
			}

			if (name.equals("DESCRIPTION")) {
				if (c == null) {
					failContext(name);
					return;
				}
				c.setDescription(m_val);
				return;
			}

			if (name.equals("TYPE")) {
				if (c == null) {
					failContext(name);
					return;
				}
				c.setType(m_val);
				return;
			}

			if (name.equals("DATATYPE")) {
				if (c == null) {
					failContext(name);
					return;
				}
				c.setDatatype(m_val, m_mapVer);
				return;
			}

			if (name.equals("LENGTH")) {
				if (c == null) {
					failContext(name);
					return;
				}
				int i = 0;
				try {
					i = Integer.parseInt(m_val.trim());
					c.setLength(i);
				} catch (NumberFormatException ex) {
				}
				if (i == 0) {
					m_status = 1;
					ArrayList<Tuple> details = new ArrayList<Tuple>();

					details.add(new Tuple(res.getString("MsgParseElement.txt"), lname));
					details.add(new Tuple(res.getString("MsgParseData.txt"), m_val));
					String msg = MessageFormat.format(
							res.getString("MsgWarnBadLength.txt"),
							c.getName());
					Logger.log(msg, details, LogItem.kSEV_WARN);
				}
				return;
			}

			if (name.equals("PATH")) {
				if (c == null) {
					failContext(name);
					return;
				}
				// PATH is always translated with parseXPath, since 1.2 maps have no notSupported
				// flag.
				c.parseXPath(m_val); // full translation
				return;
			}

			if (name.equals("INCREMENT-PATH")) {
				if (c == null) {
					failContext(name);
					return;
				}
				XPath cixp = new XPath(m_val);
				c.setIncrementXPath(cixp);
				String be = atts.getValue("beginend");
				// Default xpaths to beginning.
				cixp.setBeginEnd(XPath.kPO_BEGIN);
				if (be != null && be.compareToIgnoreCase("END") == 0) {
					cixp.setBeginEnd(XPath.kPO_END);
				}
				return;
			}
			if (name.equals("DECREMENT-PATH")) {
				if (c == null) {
					failContext(name);
					return;
				}
				XPath cdxp = new XPath(m_val);
				c.setDecrementXPath(cdxp);
				String be = atts.getValue("beginend");
				// Default xpaths to beginning.
				cdxp.setBeginEnd(XPath.kPO_BEGIN);
				if (be != null && be.compareToIgnoreCase("END") == 0) {
					cdxp.setBeginEnd(XPath.kPO_END);
				}
				return;
			}
			if (name.equals("RESET-PATH")) {
				if (c == null) {
					failContext(name);
					return;
				}
				XPath crxp = new XPath(m_val);
				c.setResetXPath(crxp);
				String be = atts.getValue("beginend");
				// Default xpaths to beginning.
				crxp.setBeginEnd(XPath.kPO_BEGIN);
				if (be != null && be.compareToIgnoreCase("END") == 0) {
					crxp.setBeginEnd(XPath.kPO_END);
				}
				return;
			}

			if (name.equals("FORMAT")) {
				if (c == null) {
					failContext(name);
					return;
				}
				if (m_val != null && m_val.length() > 0) {
					String sname = fixupName(m_val, SASName.kFORMAT);

					Format f = new Format(sname);

					String w = atts.getValue("width");
					if (w != null) {
						int width = Integer.parseInt(w);
						f.setLength(width);
					}
					String n = atts.getValue("ndec");
					if (n != null) {
						int ndec = Integer.parseInt(n);
						f.setNDec(ndec);
					}

					c.setFormat(f);
				}
				return;
			}


			// INFORMAT, unlike FORMAT, is processed even when its text is empty.
			if (name.equals("INFORMAT")) {
				if (c == null) {
					failContext(name);
					return;
				}
				String sname = fixupName(m_val, SASName.kFORMAT);
				Format f = new Format(sname);

				String w = atts.getValue("width");
				if (w != null) {
					int width = Integer.parseInt(w);
					f.setLength(width);
				}
				String n = atts.getValue("ndec");
				if (n != null) {
					int ndec = Integer.parseInt(n);
					f.setNDec(ndec);
				}

				c.setInformat(f);
				return;
			}

			if (name.equals("ENUM")) {
				// we're leaving an enumeration block of VALUEs
				m_inEnum = false;
				return;
			}

			// Enumeration value
			if (name.equals("VALUE")) {
				if (c == null) {
					failContext(name);
					return;
				}
				if (m_inEnum) {
					// enumeration value
					c.addEnumValue(m_val);
				}
				return;
			}

			if (name.equals("DEFAULT")) {
				if (c == null) {
					failContext(name);
					return;
				}
				// Note that val is almost surely to NOT be a numeric
				// but should be validated if a numeric is expected, like maybe all/any of these:
				// NUMBER,INTEGER,REAL,DECIMAL,SMALLINT,BIGINT,TINYINT,++
				c.setDefault(m_val);
				return;
			}

			// We report and bail to a higher level
			m_status = 1;
			// Unknown end tags, which in 1.2 include OUTPUT and its children, produce a warning
			// and status 1 but do not stop the parse.
			ArrayList<Tuple> details = new ArrayList<Tuple>();

			details.add(new Tuple(res.getString("MsgParseElement.txt"), lname));
			details.add(new Tuple(res.getString("MsgParseData.txt"), m_val));
			Logger.log(res.getString("MsgParseBadEle.txt"), details, LogItem.kSEV_WARN);
		} // endElement
	}

	// ********************************************************
	// ********************************************************
	// ****************** Inner Class MapParserVSH_1_1 **********
	// ********************************************************
	// ********************************************************

	/**
	 * Helper for map parser versioning
	 *
	 */
	class MapParserVSH_1_1 implements MapParserVSH {
		// Owning parser
		MapParserVS m_parent = null;

		/**
		 * Attach to the owning parser
		 * 
		 * @param parent
		 */
		public MapParserVSH_1_1(MapParserVS parent) {
			m_parent = parent;
		}

		/**
		 * 1.1 maps use the same start-tag handling as 1.2.
		 */
		@Override
		public void startElementVSH(String uri, String lname, String qname, Attributes attrs) {
			String name = lname;

			assert lname != null;

			name = name.toUpperCase();

			if (name.equals("TABLE")) {
				Table t = newTable(attrs);

				if (t.getName() == null) {
					t.setName(m_noName);
				}

				m_map.addTable(t);
				context.push(t);
			} else if (name.equals("COLUMN")) {
				Column c = newColumn(attrs);
				Atom peeked = context.peek();
				if (!(peeked instanceof Table)) {
					failContext(name);
					return;
				}
				Table t = (Table)peeked; // table candidate
				t.addColumn(c);

				if (c.getName() == null) {
					c.setName(m_noName);
				}

				context.push(c);
			} else if (name.equals("ENUM")) {
				// we've entered an enumeration block of VALUEs
				m_inEnum = true;
			} // ignore the rest...not supported in this version
		} // startElement



		// ********************************************************
		// ********************************************************
		// ********************************************************



		@Override
		public void endElementVSH(String uri, String lname, String qname) {
			// The 1.1 end-tag set is the 1.2 set without DECREMENT-PATH, so a DECREMENT-PATH
			// element in a 1.1 map ends in the unknown-element warning.
			String name = lname.toUpperCase();
			Attributes atts = attrStack.pop(); // we know we pushed these
			Atom ctxObj = context.peek(); // extract context parent
			Table t = (ctxObj instanceof Table ? (Table) ctxObj : null);
			Column c = (ctxObj instanceof Column ? (Column) ctxObj : null);

			// Closing the root element
			if (name.equals("SXLEMAP")) {
				context.pop(); // take content off stack
				return;
			}

			if (name.equals("TABLE")) {
				context.pop(); // take content off stack
				if (t == null) {
					failContext(name);
					return;
				}
				ArrayList<ValidationIssue> issues = new ArrayList<ValidationIssue>();
				t.validate(issues);
				if (issuesHaveErr(issues)) {
					Map m = (Map) t.getParent();
					m.getChildren().remove(t);
					m_status = 1;
					String msg = MessageFormat.format(
							res.getString("MsgParseDropTable.txt"),
							t.getName());
					Logger.log(msg, null, LogItem.kSEV_WARN);
				}
				return;
			}
			if (name.equals("COLUMN")) {
				if (c == null) {
					failContext(name);
					return;
				}
				ArrayList<ValidationIssue> issues = new ArrayList<ValidationIssue>();
				c.validate(issues);
				if (issuesHaveErr(issues)) {
					Table tp = (Table) c.getParent();
					tp.getColumns().remove(c);
					m_status = 1;
					String msg = MessageFormat.format(
							res.getString("MsgParseDropColumn.txt"),
							c.getName(), tp.getName());
					Logger.log(msg, null, LogItem.kSEV_WARN);
				}
				context.pop(); // take content off stack
				return;
			}

			if (name.equals("TABLE-PATH")) {
				if (t == null) {
					failContext(name);
					return;
				}
				t.setXPath(new XPath(m_val));
				return;
			}
			if (name.equals("TABLE-DESCRIPTION")) {
				if (t == null) {
					failContext(name);
					return;
				}
				t.setDescription(m_val);
				return;
			}
			if (name.equals("TABLE-END-PATH")) {
				if (t == null) {
					failContext(name);
					return;
				}
				XPath toxp = new XPath(m_val);
				t.setOptXPath(toxp);
				String be = atts.getValue("beginend");
				// Default xpaths to beginning.
				toxp.setBeginEnd(XPath.kPO_BEGIN);
				if (be != null && be.compareToIgnoreCase("END") == 0) {
					toxp.setBeginEnd(XPath.kPO_END);
				}
				return;
			}

			if (name.equals("DESCRIPTION")) {
				if (c == null) {
					failContext(name);
					return;
				}
				c.setDescription(m_val);
				return;
			}

			if (name.equals("TYPE")) {
				if (c == null) {
					failContext(name);
					return;
				}
				c.setType(m_val);
				return;
			}

			if (name.equals("DATATYPE")) {
				if (c == null) {
					failContext(name);
					return;
				}
				c.setDatatype(m_val, m_mapVer);
				return;
			}

			if (name.equals("LENGTH")) {
				if (c == null) {
					failContext(name);
					return;
				}
				int i = 0;
				try {
					i = Integer.parseInt(m_val.trim());
					c.setLength(i);
				} catch (NumberFormatException ex) {
				}
				if (i == 0) {
					m_status = 1;
					ArrayList<Tuple> details = new ArrayList<Tuple>();

					details.add(new Tuple(res.getString("MsgParseElement.txt"), lname));
					details.add(new Tuple(res.getString("MsgParseData.txt"), m_val));
					String msg = MessageFormat.format(
							res.getString("MsgWarnBadLength.txt"),
							c.getName());
					Logger.log(msg, details, LogItem.kSEV_WARN);
				}
				return;
			}

			if (name.equals("PATH")) {
				if (c == null) {
					failContext(name);
					return;
				}
				// As in 1.2, PATH text is always translated by parseXPath.
				c.parseXPath(m_val); // full translation
				return;
			}

			if (name.equals("INCREMENT-PATH")) {
				if (c == null) {
					failContext(name);
					return;
				}
				XPath cixp = new XPath(m_val);
				c.setIncrementXPath(cixp);
				String be = atts.getValue("beginend");
				// Default xpaths to beginning.
				cixp.setBeginEnd(XPath.kPO_BEGIN);
				if (be != null && be.compareToIgnoreCase("END") == 0) {
					cixp.setBeginEnd(XPath.kPO_END);
				}
				return;
			}

			if (name.equals("RESET-PATH")) {
				if (c == null) {
					failContext(name);
					return;
				}
				XPath crxp = new XPath(m_val);
				c.setResetXPath(crxp);
				String be = atts.getValue("beginend");
				// Default xpaths to beginning.
				crxp.setBeginEnd(XPath.kPO_BEGIN);
				if (be != null && be.compareToIgnoreCase("END") == 0) {
					crxp.setBeginEnd(XPath.kPO_END);
				}
				return;
			}

			if (name.equals("FORMAT")) {
				if (c == null) {
					failContext(name);
					return;
				}
				// An empty FORMAT is skipped; width and ndec must be plain integers when present.
				if (m_val != null && m_val.length() > 0) {
					String sname = fixupName(m_val, SASName.kFORMAT);

					Format f = new Format(sname);

					String w = atts.getValue("width");
					if (w != null) {
						int width = Integer.parseInt(w);
						f.setLength(width);
					}
					String n = atts.getValue("ndec");
					if (n != null) {
						int ndec = Integer.parseInt(n);
						f.setNDec(ndec);
					}

					c.setFormat(f);
				}
				return;
			}


			if (name.equals("INFORMAT")) {
				if (c == null) {
					failContext(name);
					return;
				}
				String sname = fixupName(m_val, SASName.kFORMAT);
				Format f = new Format(sname);

				String w = atts.getValue("width");
				if (w != null) {
					int width = Integer.parseInt(w);
					f.setLength(width);
				}
				String n = atts.getValue("ndec");
				if (n != null) {
					int ndec = Integer.parseInt(n);
					f.setNDec(ndec);
				}

				c.setInformat(f);
				return;
			}

			if (name.equals("ENUM")) {
				// we're leaving an enumeration block of VALUEs
				m_inEnum = false;
				return;
			}

			// Enumeration value
			if (name.equals("VALUE")) {
				if (c == null) {
					failContext(name);
					return;
				}
				if (m_inEnum) {
					// enumeration value
					c.addEnumValue(m_val);
				}
				return;
			}

			if (name.equals("DEFAULT")) {
				if (c == null) {
					failContext(name);
					return;
				}
				// Note that val is almost surely to NOT be a numeric
				// but should be validated if a numeric is expected, like maybe all/any of these:
				// NUMBER,INTEGER,REAL,DECIMAL,SMALLINT,BIGINT,TINYINT,++
				c.setDefault(m_val);
				return;
			}

			// We report and bail to a higher level
			m_status = 1;
			// Reached for DECREMENT-PATH, OUTPUT and any other tag not matched above.
			ArrayList<Tuple> details = new ArrayList<Tuple>();

			details.add(new Tuple(res.getString("MsgParseElement.txt"), lname));
			details.add(new Tuple(res.getString("MsgParseData.txt"), m_val));
			Logger.log(res.getString("MsgParseBadEle.txt"), details, LogItem.kSEV_WARN);
		} // endElement
	} // MapParserVSH_1_1



	// ********************************************************
	// ********************************************************
	// ****************** Inner Class MapParserVSH_1_0 **********
	// ********************************************************
	// ********************************************************

	/**
	 * Helper for map parser versioning
	 *
	 */
	class MapParserVSH_1_0 implements MapParserVSH {
		// Owning parser
		MapParserVS m_parent = null;

		/**
		 * Attach to the owning parser
		 * 
		 * @param parent
		 */
		public MapParserVSH_1_0(MapParserVS parent) {
			m_parent = parent;
		}

		/**
		 * This helper also serves as the default in setHelper; its start handling for TABLE,
		 * COLUMN and ENUM matches the newer helpers, and the legacy child elements are all handled
		 * at their end tags.
		 */
		@Override
		public void startElementVSH(String uri, String lname, String qname, Attributes attrs) {
			String name = lname;

			assert lname != null;

			name = name.toUpperCase();

			if (name.equals("TABLE")) {
				Table t = newTable(attrs);

				if (t.getName() == null) {
					t.setName(m_noName);
				}

				m_map.addTable(t);
				context.push(t);
			} else if (name.equals("COLUMN")) {
				Column c = newColumn(attrs);
				Atom peeked = context.peek();
				if (!(peeked instanceof Table)) {
					failContext(name);
					return;
				}
				Table t = (Table)peeked; // table candidate
				t.addColumn(c);

				if (c.getName() == null) {
					c.setName(m_noName);
				}

				context.push(c);
			} else if (name.equals("ENUM")) {
				// we've entered an enumeration block of VALUEs
				m_inEnum = true;
			}

			// ignore the rest..."legacy" IDs
		} // startElement



		// ********************************************************
		// ********************************************************
		// ********************************************************



		@Override
		public void endElementVSH(String uri, String lname, String qname) {
			// This helper accepts the older element names and, through VerLT and VerLE, some forms
			// only for old versions. Here m_ver is either 1.0 or, when the version attribute was
			// missing, 0.0, so tests against (1, 0) separate those two cases.
			String name = lname.toUpperCase();
			Attributes atts = attrStack.pop(); // we know we pushed these
			Atom ctxObj = context.peek(); // extract context parent
			Table t = (ctxObj instanceof Table ? (Table) ctxObj : null);
			Column c = (ctxObj instanceof Column ? (Column) ctxObj : null);

			// Closing the root element
			if (name.equals("XMLMAP") || name.equals("SXLEMAP")) {
				// Either root name closes the map here, matching the two names startElement
				// accepts.
				context.pop(); // take content off stack
				return;
			}

			if (name.equals("TABLE")) {
				context.pop(); // take content off stack
				if (t == null) {
					failContext(name);
					return;
				}
				ArrayList<ValidationIssue> issues = new ArrayList<ValidationIssue>();
				t.validate(issues);
				if (issuesHaveErr(issues)) {
					Map m = (Map) t.getParent();
					m.getChildren().remove(t);
					m_status = 1;
					String msg = MessageFormat.format(
							res.getString("MsgParseDropTable.txt"),
							t.getName());
					Logger.log(msg, null, LogItem.kSEV_WARN);
				}
				return;
			}
			if (name.equals("COLUMN")) {
				if (c == null) {
					failContext(name);
					return;
				}
				ArrayList<ValidationIssue> issues = new ArrayList<ValidationIssue>();
				c.validate(issues);
				if (issuesHaveErr(issues)) {
					Table tp = (Table) c.getParent();
					tp.getColumns().remove(c);
					m_status = 1;
					String msg = MessageFormat.format(
							res.getString("MsgParseDropColumn.txt"),
							c.getName(), tp.getName());
					Logger.log(msg, null, LogItem.kSEV_WARN);
				}
				context.pop(); // take content off stack
				return;
			}

			// pre-1.0 table name forms
			if ((VerLT(1, 0) && (name.equals("TABLE_NAME")
					|| (name.equals("NAME") && t != null)))) {
				// Worked example: with no version attribute (0.0), NAME under a table sets the
				// table name, as does TABLE_NAME. With version 1.0, VerLT(1, 0) is false, so both
				// skip this branch; NAME under a table then fails the column test below too and
				// ends as an unknown-element warning.
				if (t == null) {
					failContext(name);
					return;
				}
				t.setName(m_val);
				return;
			}
			// TABLE_XPATH, TABLE_LABEL and TABLE_END_XPATH set the table path, description and end
			// path for every version this helper handles.
			if (name.equals("TABLE_XPATH")) {
				if (t == null) {
					failContext(name);
					return;
				}
				t.setXPath(new XPath(m_val));
				return;
			}
			if (name.equals("TABLE_LABEL")) {
				if (t == null) {
					failContext(name);
					return;
				}
				t.setDescription(m_val);
				return;
			}
			if (name.equals("TABLE_END_XPATH")) {
				if (t == null) {
					failContext(name);
					return;
				}
				XPath toxp = new XPath(m_val);
				t.setOptXPath(toxp);
				String be = atts.getValue("beginend");
				// Default xpaths to beginning.
				toxp.setBeginEnd(XPath.kPO_BEGIN);
				if (be != null && be.compareToIgnoreCase("END") == 0) {
					toxp.setBeginEnd(XPath.kPO_END);
				}
				return;
			}


			// older-schema column name forms
			if ((VerLE(1, 0) && (name.equals("COLUMN_NAME")
					|| (name.equals("NAME") && c != null)))) {
				// COLUMN_NAME, or NAME under a column, renames the column for 1.0 and versionless
				// maps, overriding any name attribute or _UNNAMED default set at the start tag.
				if (c == null) {
					failContext(name);
					return;
				}
				c.setName(m_val);
				return;
			}

			// LABEL and older-schema "COLUMN_LABEL" both map to the description
			if (name.equals("LABEL") || name.equals("DESCRIPTION")
					|| (VerLE(1, 0) && name.equals("COLUMN_LABEL"))) {
				// Only the COLUMN_LABEL form is version-gated; LABEL and DESCRIPTION are accepted
				// for every version this helper handles.
				if (c == null) {
					failContext(name);
					return;
				}
				c.setDescription(m_val);
				return;
			}

			if (name.equals("TYPE")
					|| (VerLE(1, 0) && name.equals("SASTYPE"))) {
				if (c == null) {
					failContext(name);
					return;
				}
				// special case where old form could break things
				if (VerLT(1, 0) && "NUM".equals(m_val)) {
					c.setType("numeric");
				} else {
					c.setType(m_val);
				}
				return;
			}

			// older-schema "XMLTYPE" maps to DATATYPE
			if (name.equals("DATATYPE")
					|| (VerLE(1, 0) && name.equals("XMLTYPE"))) {
				if (c == null) {
					failContext(name);
					return;
				}
				c.setDatatype(m_val, m_mapVer);
				return;
			}

			if (name.equals("LENGTH")) {
				if (c == null) {
					failContext(name);
					return;
				}
				int i = 0;
				try {
					i = Integer.parseInt(m_val.trim());
					c.setLength(i);
				} catch (NumberFormatException ex) {
				}
				if (i == 0) {
					m_status = 1;
					ArrayList<Tuple> details = new ArrayList<Tuple>();

					details.add(new Tuple(res.getString("MsgParseElement.txt"), lname));
					details.add(new Tuple(res.getString("MsgParseData.txt"), m_val));
					String msg = MessageFormat.format(
							res.getString("MsgWarnBadLength.txt"),
							c.getName());
					Logger.log(msg, details, LogItem.kSEV_WARN);
				}
				return;
			}

			// The 1.0 column path element is XPATH, always translated; this helper has no PATH,
			// INCREMENT-PATH, DECREMENT-PATH or RESET-PATH branch, so those tags end in the
			// warning below.
			if (name.equals("XPATH")) {
				if (c == null) {
					failContext(name);
					return;
				}
				c.parseXPath(m_val);
				return;
			}

			if (name.equals("FORMAT")) {
				if (c == null) {
					failContext(name);
					return;
				}
				// An empty FORMAT leaves the column's format unchanged; width and ndec must be
				// plain integers when present.
				if (m_val != null && m_val.length() > 0) {
					String sname = fixupName(m_val, SASName.kFORMAT);

					Format f = new Format(sname);

					String w = atts.getValue("width");
					if (w != null) {
						int width = Integer.parseInt(w);
						f.setLength(width);
					}
					String n = atts.getValue("ndec");
					if (n != null) {
						int ndec = Integer.parseInt(n);
						f.setNDec(ndec);
					}

					c.setFormat(f);
				}
				return;
			}

			if (name.equals("INFORMAT")) {
				if (c == null) {
					failContext(name);
					return;
				}
				String sname = fixupName(m_val, SASName.kFORMAT);
				Format f = new Format(sname);

				String w = atts.getValue("width");
				if (w != null) {
					int width = Integer.parseInt(w);
					f.setLength(width);
				}
				String n = atts.getValue("ndec");
				if (n != null) {
					int ndec = Integer.parseInt(n);
					f.setNDec(ndec);
				}

				c.setInformat(f);
				return;
			}

			if (name.equals("ENUM")) {
				// we're leaving an enumeration block of VALUEs
				m_inEnum = false;
				return;
			}

			// Enumeration value
			if (name.equals("VALUE")) {
				if (c == null) {
					failContext(name);
					return;
				}
				if (m_inEnum) {
					// enumeration value
					c.addEnumValue(m_val);
				}
				return;
			}

			if (name.equals("DEFAULT")) {
				if (c == null) {
					failContext(name);
					return;
				}
				// Note that val is almost surely to NOT be a numeric
				// but should be validated if a numeric is expected, like maybe all/any of these:
				// NUMBER,INTEGER,REAL,DECIMAL,SMALLINT,BIGINT,TINYINT,++
				c.setDefault(m_val);
				return;
			}

			// We report and bail to a higher level
			m_status = 1;
			// Unknown end tags, including newer names such as TABLE-PATH, produce a warning and
			// status 1, and the parse goes on.
			ArrayList<Tuple> details = new ArrayList<Tuple>();

			details.add(new Tuple(
					res.getString("MsgParseElement.txt"), lname));
			details.add(new Tuple(
					res.getString("MsgParseData.txt"), m_val));
			Logger.log(res.getString("MsgParseBadEle.txt"), details, LogItem.kSEV_WARN);
		} // endElement
	} // MapParserVSH_1_0



	// ********************************************************
	// ********************************************************
	// ********************************************************




	/**
	 * Create a table and set its name (and, from map version 1.9 on, its
	 * description) from the attributes
	 *
	 * @param attrs
	 * @return the processed table
	 */
	public Table newTable(Attributes attrs) {
		// Attribute local names are lower-cased, so NAME, Name and name all match; when such an
		// attribute appears in more than one case, the last one read wins.
		Table t = new Table();
		for (int idx = 0; idx < attrs.getLength(); idx++) {
			String name = attrs.getLocalName(idx).toLowerCase();
			if (name.equals("name")) {
				t.setName(attrs.getValue(idx));
			}
			if (name.equals("description")) {
				// Before 1.9 a description attribute is ignored without a warning; the comparison
				// relies on the version IDs rising with the version, as listed on m_mapVer.
				if (m_mapVer >= Map.kMV_1_9) {
					t.setDescription(attrs.getValue(idx));
				}
			}
		}
		return t;
	}



	// ********************************************************
	// ********************************************************
	// ********************************************************




	/**
	 * Create a column and set its name, class, ordinal and retention from the
	 * attributes
	 *
	 * @param attrs
	 * @return the processed column
	 */
	public Column newColumn(Attributes attrs) {
		// Attributes are scanned in document order and matched case-insensitively by local name;
		// unknown attribute names are ignored.
		Column c = new Column();

		for (int idx = 0; idx < attrs.getLength(); idx++) {
			String name = attrs.getLocalName(idx).toLowerCase();

			if (name.equals("name")) {
				c.setName(attrs.getValue(idx));
			}

			// class is a version 1.9 serialized attribute
			if (name.equals("class")) {
				// Before 1.9 a class attribute draws a warning and status 1, but the column is
				// still built.
				if (m_mapVer < Map.kMV_1_9) {
					// We can report and continue...we will NOT halt
					m_status = 1;
					ArrayList<Tuple> details = new ArrayList<Tuple>();
					details.add(new Tuple(res.getString("MsgParseElement.txt"), "COLUMN"));
					details.add(new Tuple(res.getString("MsgParseAttr.txt"), "class"));
					Logger.log(res.getString("MsgParseClassNotSupp.txt"), details, LogItem.kSEV_WARN);
				} else {
					String v = attrs.getValue(idx);
					// The various class roles are serialized as values
					if (v.equals("ORDINAL")) {
						c.setOrdinal();
					}
					if (v.equals("FILENAME")) {
						c.setFilename();
					}
					if (v.equals("FILEPATH")) {
						c.setFilePath();
					}
				}
			}

			// ordinal is a version 1.1 and 1.2 attribute, replaced by class in 1.9
			if (name.equals("ordinal")) {
				// Worked cases: in a 1.0 map ordinal draws an unsupported warning, in 1.9 or 2.1 a
				// warning that class replaced it, and only in 1.1 or 1.2 does ordinal="yes", in
				// any case, mark the column.
				if (m_mapVer <= Map.kMV_1_0) {
					// We can report and continue...we will NOT halt
					m_status = 1;
					ArrayList<Tuple> details = new ArrayList<Tuple>();
					details.add(new Tuple(res.getString("MsgParseElement.txt"), "COLUMN"));
					details.add(new Tuple(res.getString("MsgParseAttr.txt"), "ordinal"));
					Logger.log(res.getString("MsgParseOrdNotSupp.txt"), details, LogItem.kSEV_WARN);
				} else if (m_mapVer >= Map.kMV_1_9) {
					// We can report and continue...we will NOT halt
					m_status = 1;
					ArrayList<Tuple> details = new ArrayList<Tuple>();
					details.add(new Tuple(res.getString("MsgParseElement.txt"), "COLUMN"));
					details.add(new Tuple(res.getString("MsgParseAttr.txt"), "ordinal"));
					Logger.log(res.getString("MsgParseOrdNowClass.txt"), details, LogItem.kSEV_WARN);
				} else {
					String val = attrs.getValue(idx);
					if ((val != null) && (val.toUpperCase().equals("YES"))) {
						c.setOrdinal();
					}
				}
			}

			// retain="YES" in any case sets retention true, any other present value sets it false,
			// and an absent attribute leaves the column as constructed.
			if (name.equals("retain")) {
				String val = attrs.getValue(idx);
				if (val != null) {
					c.setRetention(val.toUpperCase().equals("YES"));
				}
			}
		}

		return c;
	}



	// ********************************************************
	// ********************************************************
	// ********************************************************



	/**
	 * Create a map and set its name and description from the attributes
	 *
	 * @param attrs
	 * @return the processed map
	 */
	public Map newMap(Attributes attrs) {
		// Only name and description are read, matched case-insensitively; the version attribute is
		// read separately by startElement.
		Map m = new Map();

		for (int idx = 0; idx < attrs.getLength(); idx++) {

			String name = attrs.getLocalName(idx).toLowerCase();

			if (name.equals("name")) {
				m.setName(attrs.getValue(idx));
			}

			if (name.equals("description")) {
				m.setDescription(attrs.getValue(idx));
			}
		}
		return m;
	}



	// ********************************************************
	// ********************************************************
	// ********************************************************




	/**
	 * Logs the first error-severity issue, if any
	 *
	 * @param al
	 * @return true if an error-severity issue was found
	 */
	protected boolean issuesHaveErr(ArrayList<ValidationIssue> al) {
		// Scans in list order and stops at the first error-severity issue, so at most one issue is
		// logged per validation; an empty list returns false and the item is kept.
		for (int issue = 0; issue < al.size(); issue++) {
			ValidationIssue item = al.get(issue);
			// Only errors count. Other severities neither drop the item nor get logged here.
			if (item.getSeverity() == ValidationIssue.kSEV_ERR) {
				Logger.log(item.getDescription(), item.getSeverity());
				return true;
			}
		}
		return false;
	}


	protected void failContext(String name) {
		// Logs a sequence error but changes neither m_status nor bailOut; the caller returns, so
		// the misplaced element is skipped and parsing continues.
		String msg = MessageFormat.format(
				res.getString("MsgParseBadSequence.txt"),
				name);
		Logger.log(new LogItem(msg, LogItem.kSEV_ERR));
	}



	// ********************************************************
	// ********************************************************
	// ********************************************************




	/**
	 * If necessary, fixup a name
	 *
	 * @param name
	 * 			name from map XML
	 * @param type
	 *			SASName name type
	 *
	 * @return the valid name
	 */
	protected String fixupName(String name, int type) {

		// FORMAT and INFORMAT both call this with SASName.kFORMAT. A valid name comes back
		// unchanged and silently; otherwise the sasified form is returned, status becomes 1 and a
		// warning records both names.
		if (SASName.isValid(name, type)) {
			return name;
		}

		// ALL WE CAN DO HERE IS USE SASIFY
		String sname = SASName.sasify(name, type);
		m_status = 1;
		String msg = MessageFormat.format(
				res.getString("VMsgNameTruncated.txt"),
				name, sname);

		Logger.log(msg, LogItem.kSEV_WARN);
		return sname;
	}



} // MapParserVS
