package com.ralnoro.sxle.map;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.Stack;
import java.util.Vector;

import org.apache.xerces.parsers.SAXParser;
import org.apache.xerces.xni.Augmentations;
import org.apache.xerces.xni.XNIException;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.DTDHandler;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.SAXParseException;
import org.xml.sax.ext.DeclHandler;
import org.xml.sax.ext.LexicalHandler;

/**
 * XML parser front-end for various SXLE services.
 * 
 * An extended SAXParser that loads an XML map (with supporting content) built
 * from a populated {@link XMLFile}.
 * 
 */
public class ExtendedSAXParser extends SAXParser implements ContentHandler,
    LexicalHandler, DeclHandler, DTDHandler, ErrorHandler
{
  /**
   * Indicator that validation is at its lowest setting.
   */
  public static final int kVL_MINIMAL = 1;

  /**
   * Indicator that validation is disabled.
   */
  public static final int kVL_NONE = 2;

  /**
   * Indicator that validation is at its highest setting.
   */
  public static final int kVL_HIGH = 10;

  /**
   * Indicates that the parse will only build a "root" {@link Polymer} and
   * {@link Molecule}, and skip full XML tree structure.
   */
  private boolean conserveMemMode = false;

  /**
   * The internationalization and messages resource.
   */
  private static ResourceBundle res = ResourceBundle
      .getBundle("com.ralnoro.sxle.map.Resources");

  /**
   * Handles the context of XML tree nodes (including composite hierarchy).
   */
  private Stack<Molecule> context = new Stack<Molecule>();

  /**
   * Handles the context of XML metadata "tree" nodes (including composite
   * hierarchy).
   */
  private Stack<Polymer> metaContext = new Stack<Polymer>();

  /**
   * Handles the context of namespaces, to keep track of them as the parse
   * encounters them.
   */
  private Stack<Namespace> nsContext = new Stack<Namespace>();
  private final Vector<Namespace> nsiContext = new Vector<Namespace>();

  /**
   * The collection of namespaces encountered for the parse.
   */
  private NamespaceList m_namespaces = new NamespaceList();

  /**
   * The root of the document.
   */
  private Molecule m_root;

  /**
   * The root of the metadata for the document.
   */
  private Polymer m_metaRoot;

  /**
   * The document's XML encoding, from its "xml" declaration.
   */
  private String m_encoding = "";

  /**
   * Flag that will indicate whether an entity was skipped during parsing as a
   * result of DTD not found, etc.
   */
  private boolean m_skippedEntity = false;

  /**
   * The summarized state of parser output.
   */
  private int m_status = 0;

  /**
   * A simple flag to bailout if a fatal error occurs. The parser won't keep
   * processing if this is true.
   */
  private boolean bailOut = false;

  /**
   * Set when the parser rejects a feature or property in the constructor. Each parse starts with
   * bailOut set to this value.
   */
  private boolean setupFailed = false;

  /**
   * The root of the document. Will be null until parsing commences.
   * 
   * @return an XML tree node; may be null
   */
  public Molecule getRoot()
  {
    // After parse(XMLFile) this is the placeholder root, and the document element is its child.
    return m_root;
  }

  /**
   * The root of the document's metadata. Will be null until parsing commences.
   * 
   * @return an XML tree node metadata holder; may be null
   */
  public Polymer getMetaRoot()
  {
    return m_metaRoot;
  }

  /**
   * Creates a parser instance that handles the parse events for the compiler.
   */
  public ExtendedSAXParser()
  {
    // The parser delivers its own events to this instance. The declaration and lexical handlers
    // are set later, inside the try, after the features.
    setContentHandler(this);
    setDTDHandler(this);
    setErrorHandler(this);

    try
    {
      org.apache.xerces.util.SecurityManager sm = new org.apache.xerces.util.SecurityManager();
      // set the entity expansion limit to zero
      sm.setEntityExpansionLimit(0);

      // Any level other than kVL_MINIMAL and kVL_NONE, not just kVL_HIGH, takes the default
      // branch.
      switch (SXLEContext.validationLevel())
      {
      case ExtendedSAXParser.kVL_MINIMAL:
        // Though "minimal", the word "full" remains in the feature/
        // property names due to upstream (Xerces) use of the term.
        Logger.log(res.getString("MsgParseValLevelMin.txt"), LogItem.kSEV_INFO);

        // Same validation features as the default branch; this level differs in its log message
        // and log level.
        setFeature("http://xml.org/sax/features/validation", true);
        setFeature("http://apache.org/xml/features/validation/schema", true);
        setFeature("http://apache.org/xml/features/validation/dynamic", true);
        setFeature(
            "http://apache.org/xml/features/validation/schema-full-checking",
            true);
        setFeature("http://apache.org/xml/features/standard-uri-conformant",
            true);
        setFeature(
            "http://xml.org/sax/features/external-parameter-entities", false);
        setFeature(
            "http://xml.org/sax/features/external-general-entities", false);

        setProperty(
            "http://apache.org/xml/properties/security-manager", sm);

        break;

      case ExtendedSAXParser.kVL_NONE:
        // The notice is logged only when not running locally.
        if (!SXLEContext.isLocal())
        {
          Logger.log(res.getString("MsgParseValLevelOff.txt"), LogItem.kSEV_INFO);
        }

        setFeature("http://xml.org/sax/features/validation", false);
        setFeature("http://apache.org/xml/features/validation/schema", false);
        setFeature("http://apache.org/xml/features/validation/dynamic", false);
        setFeature(
            "http://apache.org/xml/features/validation/schema-full-checking",
            false);
        setFeature("http://apache.org/xml/features/standard-uri-conformant",
            false);

        setFeature(
            "http://xml.org/sax/features/external-parameter-entities", false);
        setFeature(
            "http://xml.org/sax/features/external-general-entities", false);

        // With validation off and the external DTD not loaded, entities declared only there are
        // reported through skippedEntity. That leads to the skipped-entity warning after the
        // parse.
        setFeature(
            "http://apache.org/xml/features/nonvalidating/load-dtd-grammar",
            false);
        setFeature(
            "http://apache.org/xml/features/nonvalidating/load-external-dtd",
            false);

        setProperty(
            "http://apache.org/xml/properties/security-manager", sm);

        break;

      default:
        ArrayList<Tuple> details = new ArrayList<Tuple>();
        details.add(new Tuple(res.getString("MsgExMsg.txt"), res
            .getString("MsgParseValLevelHighWarn1.txt")));
        details.add(new Tuple(res.getString("MsgExMsg.txt"), res
            .getString("MsgParseValLevelHighWarn2.txt")));
        Logger.log(res.getString("MsgParseValLevelHigh.txt"), details, LogItem.kSEV_WARN);
        setFeature("http://xml.org/sax/features/validation", true);
        setFeature("http://apache.org/xml/features/validation/schema",
            true);
        setFeature("http://apache.org/xml/features/validation/dynamic",
            true);
        setFeature(
            "http://apache.org/xml/features/validation/schema-full-checking",
            true);
        setFeature("http://apache.org/xml/features/standard-uri-conformant",
            true);
        setFeature(
            "http://xml.org/sax/features/external-parameter-entities", false);
        setFeature(
            "http://xml.org/sax/features/external-general-entities", false);

        // The parser's own default limits, so documents that use entities still load.
        setProperty(
            "http://apache.org/xml/properties/security-manager",
            new org.apache.xerces.util.SecurityManager());
        break;
      }

      setDeclHandler(this);
      setLexicalHandler(this);
    }
    catch (SAXNotRecognizedException e)
    {
      // A feature or property the Xerces parser rejects leaves bailOut set, so every handler
      // returns at once. The calls to setDeclHandler and setLexicalHandler are skipped as well.
      bailOut = setupFailed = true;
    }
    catch (SAXNotSupportedException e)
    {
      bailOut = setupFailed = true;
    }
  }

  /**
   * Returns the encoding that was discovered for the last (or current) parse.
   * Will be empty prior to initiating a parse.
   * 
   * @return the encoding that was discovered for the document
   */
  public String getEncoding()
  {
    return m_encoding;
  }

  /**
   * Carries out the parse logic for the input file.
   * 
   * @param f
   *          the XML file to parse
   */
  public void parse(XMLFile f)
  {
    context.clear();
    // metaContext is kept in conserve mode. After a fully processed document it is empty anyway,
    // since every startElement push has a matching endElement pop.
    if (!conserveMemMode)
    {
      // clear the metadata context only if not instructed otherwise
      metaContext.clear();
    }

    // This placeholder stays as m_root for the whole parse, marked by its empty name and type 0.
    // The document element, the XML declaration and any DTD node are all added beneath it, because
    // the context stack is never empty when they arrive.
    m_root = new Molecule();
    m_root.setName("");
    m_root.setType(Molecule.kET_Document);
    context.push(m_root);

    m_skippedEntity = false;
    bailOut = setupFailed;
    m_encoding = "";

    String uri = "";
    String path = f.getAbsolutePath();
    try
    {
      // toASCIIString percent-encodes non-ASCII characters in the path, so the system id is a
      // plain ASCII URI.
      uri = f.toURI().toASCIIString();
      InputSource source = new InputSource(uri);
      source.setSystemId(uri);
      super.parse(source);

      if (m_skippedEntity)
      {
        Logger.log(res.getString("MsgParseSkippedEntity.txt"), LogItem.kSEV_WARN);
      }
    }
    catch (IOException ex)
    {
      m_status |= 2;
      ArrayList<Tuple> details = new ArrayList<Tuple>();
      details.add(new Tuple(res.getString("MsgExClass.txt"), ex.getClass()
          .getName()));
      details.add(new Tuple(res.getString("MsgExMsg.txt"), ex
          .getLocalizedMessage()));
      String msg = MessageFormat.format(res.getString("MsgErrParseErr.txt"),
          path);
      // The message names the file path, not the URI given to the parser.
      Logger.log(new LogItem(msg, details, LogItem.kSEV_ERR));
    }
    catch (SAXException ex)
    {
      m_status |= 2;
      ArrayList<Tuple> details = new ArrayList<Tuple>();
      details.add(new Tuple(res.getString("MsgExClass.txt"), ex.getClass()
          .getName()));
      String msg = MessageFormat.format(res.getString("MsgErrParseErr.txt"),
          path);
      Logger.log(new LogItem(msg, details, LogItem.kSEV_ERR));
    }
    catch (OutOfMemoryError ex)
    {
      // Reported like a fatal error: both status bits are set.
      m_status |= 3;
      ArrayList<Tuple> details = new ArrayList<Tuple>();
      details.add(new Tuple(res.getString("MsgExClass.txt"), ex.getClass()
          .getName()));
      String msg = MessageFormat.format(res.getString("MsgErrParseErr.txt"),
          path);
      Logger.log(new LogItem(msg, details, LogItem.kSEV_ERR));
    }
  }

  /**
   * Returns the status of the last parse performed with the instance. The
   * internal status is cleared at the start of each document. A status of
   * zero indicates success, while bitwise combinations of status flags
   * indicate the level of messaging encountered during the parse.
   * 
   * @return a non-zero value indicating some type of parser failure, or zero
   *         indicating success
   */
  public int getStatus()
  {
    return m_status;
  }

  /**
   * Handles the start of a document.
   */
  @Override
  public void startDocument()
  {
    if (bailOut)
    {
      return;
    }
    // Status and counters are reset per document, so getStatus() and the counters cover only the
    // latest document.
    m_status = 0;

    // reset and ready stats
    elements = 0;
    attributes = 0;
    characters = 0;
    ignorableWhitespace = 0;
  }

  /**
   * Handles the end of a document.
   */
  @Override
  public void endDocument()
  {
    // Cleared before the bailOut check, so implicit namespaces never carry over to the next
    // document, even after an aborted parse.
    nsiContext.clear();
    if (bailOut)
    {
      return;
    }
  }

  /**
   * Performs processing for starting an element (start-tag).
   */
  @Override
  public void startElement(String uri, String lname, String qname,
      Attributes attrs)
  {
    if (bailOut)
    {
      return;
    }

    // lname is Local Name; can be empty
    String eleName = lname;
    if ((eleName == null) || (eleName.length() < 1))
    {
      eleName = qname;
    }

    // .. but no matter which it can still be empty, so
    if ((eleName == null) || (eleName.length() < 1))
    {
      eleName = "Element";
    }

    elements++;

    Molecule mol = new Molecule();

    // lookup Namespace if a value URI was passed
    if (uri != null)
    {
      // the prefix, if any, is taken from the qname
      String pre = qname;
      // A null qname gives col 0 and a qname without ':' gives -1. Both fall to the empty prefix,
      // as does a qname starting with ':'.
      int col = (pre != null) ? pre.indexOf(':') : 0;
      if (col > 0)
      {
        // prefixed element name (xyz:name)
        pre = pre.substring(0, col);
      }
      else
      {
        // un-prefixed element name
        pre = "";
      }

      // Matches on URI only; the prefix is used only if a new implicit namespace must be created.
      // Example: "x:item" with uri "urn:a" gives pre "x".
      Namespace ns = findMRUMatchingNamespaceUri(pre, uri);
      if (ns != null)
      {
        mol.setNamespace(ns);
      }
    }

    mol.setName(eleName);

    Molecule molContext = null;
    // Reached only when no placeholder was pushed. parse(XMLFile) always pushes one, so there the
    // document element becomes a child instead.
    if (context.isEmpty())
    {
      // if the context is empty, then set `root`
      m_root = mol;
    }
    else
    {
      // the context is not empty, so set the currently-open `mol` as
      // a child of whatever element is currently at the top of the stack
      molContext = context.peek();
      // Even when children are not linked, mol is still pushed below, so character data and
      // end-tags pair with the right element.
      if (!conserveMemMode)
      {
        // for conservation of memory, only add children if instructed
        molContext.addChild(mol);
      }
    }

    // only add attributes if they exist
    if (attrs.getLength() > 0)
    {
      mol.addAttributes(attrs, this);
    }

    // push the `mol` onto the element context stack for processing
    context.push(mol);

    // handle metadata
    Polymer polyContext = null;
    Polymer p = null;
    if (metaContext.isEmpty())
    {
      // if the context is empty, then set `meta-root`
      p = new Polymer(mol);
      // Unlike m_root, the metadata root is the Polymer of the document element itself, since
      // parse(XMLFile) pushes nothing onto metaContext.
      m_metaRoot = p;
    }
    else
    {
      // the context is not empty, so let the metadata element currently at
      // the top of the stack provide the child for `mol`
      polyContext = metaContext.peek();
      p = polyContext.tryAddChild(mol);
    }
    // Metadata attributes are recorded even when attrs is empty, unlike mol above.
    p.addAttributes(attrs, this);
    attributes += attrs.getLength();
    // start accumulating cardinality min/max and unique-element samples
    p.setAccumulate(true);

    // push the metadata `p` onto metacontext for processing
    metaContext.push(p);
  }

  /**
   * Performs processing for ending an element (end-tag).
   */
  @Override
  public void endElement(String uri, String lname, String qname)
  {
    if (bailOut)
    {
      return;
    }

    // pop the currently-open element off the stack
    Molecule mc = context.pop();
    // stop accumulating cardinality min/max and unique-element samples
    mc.setAccumulate(false);

    // pop the currently-open meta element off the stack
    Polymer pc = metaContext.pop();
    // stop accumulating cardinality min/max and unique-element samples
    pc.setAccumulate(false);

    // track node values as samples at the meta level,
    // regardless of hierarchy
    pc.tryAddSample(mc.getValue());
  }

  /**
   * Process any characters/value for the element.
   */
  @Override
  public void characters(char[] ch, int start, int length)
  {
    if (bailOut)
    {
      return;
    }

    String val = new String(ch, start, length);
    characters += length;
    // collapse leading/trailing whitespace to a single space
    boolean startWS = false;
    if (length > 0)
    {
      startWS = Character.isWhitespace(val.charAt(0));
    }
    boolean endWS = false;
    // Trailing whitespace is only checked when it cannot be the same character already counted as
    // leading. So "a " gives "a " and " a " gives " a ", while " " (length 1) and " \n" (length 2,
    // leading whitespace) both become a single " ".
    if ((length > 2) || ((length > 1) && !startWS))
    {
      endWS = Character.isWhitespace(val.charAt(length - 1));
    }
    val = val.trim();
    if (startWS)
    {
      // start with a single space
      val = " " + val;
    }
    if (endWS)
    {
      // end with a single space
      val = val + " ";
    }
    // Never empty during parse(XMLFile), because the placeholder root stays at the bottom of the
    // stack.
    Molecule mc = context.peek();
    if (val.length() > 0)
    {
      mc.setValue(val);
    }
  }

  // total character count for the document (including white-space)
  private long characters;

  /**
   * Just keep track of whitespace for now
   */
  @Override
  public void ignorableWhitespace(char[] ch, int start, int length)
  {
    if (bailOut)
    {
      return;
    }
    ignorableWhitespace += length;
  }

  // total Whitespace for the document
  private long ignorableWhitespace;

  // total element count
  private long elements;

  // total attribute count (for all elements)
  private long attributes;

  /**
   * Builds a detailed list from information on the SAXParseException.
   * 
   * @return a detailed list from information on the SAXParseException
   */
  private ArrayList<Tuple> saxExceptionDetail(SAXParseException ex)
  {
    ArrayList<Tuple> details = new ArrayList<Tuple>();
    details.add(new Tuple(res.getString("MsgExClass.txt"), ex.getClass()
        .getName()));
    details.add(new Tuple(res.getString("MsgExID.txt"), ex.getPublicId()));
    details.add(new Tuple(res.getString("MsgExMsg.txt"), ex
        .getLocalizedMessage()));
    details.add(new Tuple(res.getString("MsgExLine.txt"), Integer
        .toString(ex.getLineNumber())));
    details.add(new Tuple(res.getString("MsgExColumn.txt"), Integer
        .toString(ex.getColumnNumber())));
    return details;
  }

  /**
   * Handles a warning.
   */
  @Override
  public void warning(SAXParseException ex)
  {
    if (bailOut)
    {
      return;
    }
    m_status |= 1;
    ArrayList<Tuple> details = saxExceptionDetail(ex);
    Logger.log(res.getString("MsgExXMLWarn.txt"), details, LogItem.kSEV_WARN);
  }

  /**
   * Handles an error.
   */
  @Override
  public void error(SAXParseException ex)
  {
    if (bailOut)
    {
      return;
    }
    m_status |= 2;
    ArrayList<Tuple> details = saxExceptionDetail(ex);
    Logger.log(res.getString("MsgExXMLErr.txt"), details, LogItem.kSEV_ERR);
    // Every later callback of this parse returns at once; the next parse clears bailOut.
    bailOut = true;
  }

  /**
   * Handles a fatal error.
   */
  @Override
  public void fatalError(SAXParseException ex)
  {
    if (bailOut)
    {
      return;
    }
    // Value 3 sets both the warning bit 1 and the error bit 2, so getStatus() reports 3 both for a
    // fatal error and for a warning followed by an error.
    m_status |= 3;
    ArrayList<Tuple> details = saxExceptionDetail(ex);
    Logger.log(res.getString("MsgExXMLFatal.txt"), details, LogItem.kSEV_ERR);
    bailOut = true;
  }

  /**
   * Processes a comment. Comments are turned into hierarchy items.
   * 
   * @param ch
   *          the character array
   * @param start
   *          the start
   * @param length
   *          the length
   */
  @Override
  public void comment(char[] ch, int start, int length)
  {
    if (bailOut)
    {
      return;
    }

    String val = new String(ch, start, length);

    // Comments become type 4 nodes, the same type as the DTD declaration nodes.
    Molecule m = new Molecule();
    m.setName("comment");
    m.setValue(val.trim());
    m.setType(Molecule.kET_Comment);

    Molecule mc = context.peek();
    if (!conserveMemMode)
    {
      mc.addChild(m);
    }
  }

  /**
   * The end of a CDATA section.
   */
  @Override
  public void endCDATA()
  {
    if (bailOut)
    {
      return;
    }
  }

  /**
   * The end of a DTD on the document for parser analysis.
   */
  @Override
  public void endDTD()
  {
    if (bailOut)
    {
      return;
    }
    // Pops the DTD node pushed in startDTD. Both methods skip under bailOut, so the push and pop
    // stay paired.
    context.pop();
  }

  /**
   * An ending entity.
   */
  @Override
  public void endEntity(String name)
  {
    if (bailOut)
    {
      return;
    }
  }

  /**
   * A starting CDATA section; ignored.
   */
  @Override
  public void startCDATA()
  {
    if (bailOut)
    {
      return;
    }
  }

  /**
   * A starting DTD on the document for parser analysis.
   */
  @Override
  public void startDTD(String name, String publicId, String systemId)
  {
    if (bailOut)
    {
      return;
    }
    Molecule m = new Molecule();
    m.setName("DTD");
    m.setValue(systemId);
    m.setType(Molecule.kET_DocTypeDef);

    Molecule mc = context.peek();
    if (!conserveMemMode)
    {
      mc.addChild(m);
    }
    // Pushed so that the declaration callbacks that follow attach beneath this node; endDTD pops
    // it.
    context.push(m);
  }

  /**
   * A starting entity.
   */
  @Override
  public void startEntity(String name)
  {
    if (bailOut)
    {
      return;
    }
  }

  /**
   * Notification that a namespace is no longer in scope.
   */
  @Override
  public void endPrefixMapping(String prefix)
  {
    if (bailOut)
    {
      return;
    }
    // Pops by count, not by prefix: each mapping pushed in startPrefixMapping is matched by one
    // end event.
    nsContext.pop();
  }

  /**
   * Processes a processing instruction.
   */
  @Override
  public void processingInstruction(String target, String data)
  {
    if (bailOut)
    {
      return;
    }
    Molecule m = new Molecule();
    m.setName(target);
    m.setValue(data.trim());
    m.setType(Molecule.kET_ProcessingInstruction);

    Molecule mc = context.peek();
    if (!conserveMemMode)
    {
      mc.addChild(m);
    }
  }

  /**
   * No op; the document locator is not used.
   */
  @Override
  public void setDocumentLocator(Locator locator)
  {
  }

  /**
   * The parser encountered an entity it skipped, for example DTD not found
   * which could indicate a problem.
   */
  @Override
  public void skippedEntity(String name)
  {
    if (bailOut)
    {
      return;
    }
    m_skippedEntity = true;
  }

  /**
   * Notification of a start namespace prefix mapping.
   */
  @Override
  public void startPrefixMapping(String prefix, String uri)
  {
    if (bailOut)
    {
      return;
    }

    try
    {
      Namespace ns = new Namespace(prefix, uri);
      m_namespaces.add(ns);
      nsContext.push(ns);
    }
    catch (IllegalArgumentException ex)
    {
      // An invalid mapping is logged as an error but does not set bailOut, so the parse continues.
      // An entry that matches no URI is pushed in its place, for its end event to pop.
      nsContext.push(new Namespace(null, null));
      m_status |= 2;
      ArrayList<Tuple> details = new ArrayList<Tuple>();
      details.add(new Tuple(res.getString("MsgExClass.txt"), ex.getClass()
          .getName()));
      details.add(new Tuple(res.getString("MsgExMsg.txt"), ex
          .getLocalizedMessage()));
      String msg = MessageFormat.format(res.getString("MsgErrParseErr.txt"),
          uri);
      Logger.log(new LogItem(msg, details, LogItem.kSEV_ERR));
    }
  }

  /**
   * A routine which is called when the parser has determined the xml declaration
   * of the source document; adds it to the tree.
   * 
   * @param version
   *          The XML version
   * @param encoding
   *          the character encoding
   * @param standalone
   *          the standalone value
   * @throws XNIException
   *           document processing exception
   */
  public void xmlDecl(String version, String encoding, String standalone,
      Augmentations augs) throws XNIException
  {
    if (bailOut)
    {
      return;
    }

    Molecule m = new Molecule();
    m.setType(Molecule.kET_XMLDecl);
    m.setName("XML");
    m.setDescription("XML Declaration element");
    if (version != null)
    {
      Molecule mv = new Molecule();
      mv.setName("version");
      mv.setValue(version);
      mv.setType(Molecule.kET_Attribute);
      if (!conserveMemMode)
      {
        m.addChild(mv);
      }
    }
    if (encoding != null)
    {
      Molecule me = new Molecule();
      me.setName("encoding");
      me.setValue(encoding);
      me.setType(Molecule.kET_Attribute);
      if (!conserveMemMode)
      {
        m.addChild(me);
      }
    }
    // Assigned even when null, so getEncoding() returns null rather than "" after a declaration
    // without an encoding.
    m_encoding = encoding;

    if (standalone != null)
    {
      Molecule ms = new Molecule();
      ms.setName("standalone");
      ms.setValue(standalone);
      ms.setType(Molecule.kET_Attribute);
      if (!conserveMemMode)
      {
        m.addChild(ms);
      }
    }

    Molecule mc = context.peek();
    if (!conserveMemMode)
    {
      mc.addChild(m);
    }
  }

  /**
   * Debug output of the document; currently does nothing.
   */
  public void debugDump(String uri)
  {
  }

  @Override
  public void notationDecl(String name, String publicID, String systemID)
  {
    Molecule m = new Molecule();
    m.setName(name);
    m.setValue(systemID);
    m.setType(Molecule.kET_XMLDecl);

    Molecule mc = context.peek();
    if (!conserveMemMode)
    {
      mc.addChild(m);
    }
  }

  @Override
  public void unparsedEntityDecl(String name, String publicID, String systemID,
      String notationName)
  {
    // unparsed entity declarations are ignored
  }

  @Override
  public void attributeDecl(String eName, String aName, String type,
      String valueDefault, String value)
  {
    Molecule m = new Molecule();
    m.setName(aName);
    // value holds the declared default and valueDefault the mode. For "<!ATTLIST a b CDATA
    // #REQUIRED>" value is null, so "#REQUIRED" is stored.
    if ((value != null) && (value.length() >= 1))
    {
      m.setValue(value);
    }
    else
    {
      m.setValue(valueDefault);
    }
    m.setType(Molecule.kET_Comment);

    Molecule mc = context.peek();
    if (!conserveMemMode)
    {
      mc.addChild(m);
    }
  }

  @Override
  public void elementDecl(String name, String model)
  {
    Molecule m = new Molecule();
    m.setName(name);
    m.setValue(model);
    m.setType(Molecule.kET_Comment);

    Molecule mc = context.peek();
    if (!conserveMemMode)
    {
      mc.addChild(m);
    }
  }

  @Override
  public void externalEntityDecl(String name, String publicId, String systemId)
  {
    Molecule m = new Molecule();
    m.setName(name);
    m.setValue(systemId);
    m.setType(Molecule.kET_Comment);

    Molecule mc = context.peek();
    if (!conserveMemMode)
    {
      mc.addChild(m);
    }
  }

  @Override
  public void internalEntityDecl(String name, String value)
  {
    Molecule m = new Molecule();
    m.setName(name);
    m.setValue(value);
    m.setType(Molecule.kET_Comment);

    Molecule mc = context.peek();
    if (!conserveMemMode)
    {
      mc.addChild(m);
    }
  }

  /**
   * Returns the list of {@link Namespace}s encountered during the parse.
   * 
   * @return the list of {@link Namespace}s encountered during the parse
   */
  public NamespaceList getNamespaces()
  {
    return m_namespaces;
  }

  /**
   * Maps the most recently used {@link Namespace} to its URI. If no mapped
   * namespace matches, an implicit namespace is looked up or created.
   * 
   * @param prefix
   *          the prefix used if an implicit namespace is created
   * @param uri
   *          the URI to look up; {@code null} yields {@code null}
   * @return the found namespace; may be {@code null} if the URI was
   *         {@code null} or empty
   */
  private Namespace findMRUMatchingNamespaceUri(String prefix, String uri)
  {
    if (uri == null)
    {
      return null;
    }

    // Searches from the top of the stack, so the innermost, most recently declared mapping of a
    // URI wins. The prefix is not compared here.
    for (int idx = (nsContext.size() - 1); 0 <= idx; idx--)
    {
      Namespace cns = nsContext.get(idx);
      if (uri.equals(cns.getURI()))
      {
        return cns;
      }
    }
    // if the SAX parser did not pass the 'start namespace' and 'end namespace'
    // events, then fall back to an implicit namespace for the URI
    return findImplicitMatchingNamespace(prefix, uri);
  }

  /**
   * Maps the most recently used {@link Namespace} to its URI and prefix match.
   * If no mapped namespace matches, an implicit namespace is looked up or
   * created.
   * 
   * @param prefix
   *          the prefix to look up; may be {@code null} for no prefix (the
   *          default namespace)
   * @param uri
   *          the URI to look up; {@code null} yields {@code null}
   * @return the found namespace; may be {@code null} if the URI was
   *         {@code null} or empty
   */
  public Namespace findMRUMatchingNamespace(String prefix, String uri)
  {
    if (uri == null)
    {
      return null;
    }

    for (int idx = (nsContext.size() - 1); 0 <= idx; idx--)
    {
      Namespace cns = nsContext.get(idx);
      boolean preOK = true;
      // A null prefix matches only entries whose prefix is null; an empty-string prefix matches
      // only an empty-string prefix.
      if (prefix == null)
      {
        preOK = (cns.getPrefix() == null);
      }
      else
      {
        preOK = prefix.equals(cns.getPrefix());
      }
      if (preOK && uri.equals(cns.getURI()))
      {
        return cns;
      }
    }
    // if the SAX parser did not pass the 'start namespace' and 'end namespace'
    // events, then fall back to an implicit namespace for the URI
    return findImplicitMatchingNamespace(prefix, uri);
  }

  /**
   * Uses a URI to discover namespaces not explicitly mapped with 'start..' and
   * 'end..' namespace events. Implicit namespaces are matched by URI only and
   * cached; a new one is created with the given prefix if none matches.
   * 
   * @param prefix
   *          may be {@code null} or empty
   * @param uri
   *          the URI to look up
   * @return the discovered or created Namespace; null if the passed URI was
   *         empty or null
   */
  private Namespace findImplicitMatchingNamespace(String prefix, String uri)
  {
    // SAX reports an element without a namespace with an empty URI, so such elements get no
    // Namespace and mol.setNamespace is not called.
    if ((uri == null) || (uri.trim().length() == 0))
    {
      return null;
    }
    for (Namespace cns : nsiContext)
    {
      if (uri.equals(cns.getURI()))
      {
        return cns;
      }
    }
    // cache a new namespace for future look-ups
    Namespace ns = new Namespace(prefix, uri);
    // Cached only for the current document: endDocument clears nsiContext, while m_namespaces
    // keeps the entry across parses.
    nsiContext.add(ns);
    m_namespaces.add(ns);
    return ns;
  }
}
