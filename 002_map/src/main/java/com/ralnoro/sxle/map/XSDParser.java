/*
 * Builds a tree of Isomer nodes under a Schema root from an XML Schema file, and returns it
 * wrapped in an XSDTreeModel. parse resets the per-run state and preparses the file with Xerces,
 * with this object as the error handler, so warnings and errors are logged against m_file. It then
 * registers each namespace under a generated prefix and turns every global element declaration
 * into a node. addSchemaChild descends through content particles and addSchemaAttrs adds
 * attributes. propagateNodes then copies each top-level element's children onto nested nodes that
 * match it. Failures are logged and give null, and nodes found recursive are tallied in
 * m_recurseTags and reported as one info log.
 */
package com.ralnoro.sxle.map;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.ResourceBundle;

import javax.xml.XMLConstants;

import org.apache.xerces.impl.xs.XSAttributeDecl;
import org.apache.xerces.impl.xs.XSAttributeGroupDecl;
import org.apache.xerces.impl.xs.XSAttributeUseImpl;
import org.apache.xerces.impl.xs.XSComplexTypeDecl;
import org.apache.xerces.impl.xs.XSModelGroupImpl;
import org.apache.xerces.parsers.XMLGrammarPreparser;
import org.apache.xerces.xni.grammars.Grammar;
import org.apache.xerces.xni.grammars.XSGrammar;
import org.apache.xerces.xni.parser.XMLErrorHandler;
import org.apache.xerces.xni.parser.XMLInputSource;
import org.apache.xerces.xni.parser.XMLParseException;
import org.apache.xerces.xs.StringList;
import org.apache.xerces.xs.XSConstants;
import org.apache.xerces.xs.XSElementDeclaration;
import org.apache.xerces.xs.XSModel;
import org.apache.xerces.xs.XSNamedMap;
import org.apache.xerces.xs.XSNamespaceItem;
import org.apache.xerces.xs.XSNamespaceItemList;
import org.apache.xerces.xs.XSObject;
import org.apache.xerces.xs.XSObjectList;
import org.apache.xerces.xs.XSParticle;
import org.apache.xerces.xs.XSSimpleTypeDefinition;
import org.apache.xerces.xs.XSTerm;
import org.apache.xerces.xs.XSTypeDefinition;

public class XSDParser implements XMLErrorHandler {
	/**
	 * Maps an element name to the one Counter shared by every node with that name; static, so it
	 * is shared by all instances, and each parse replaces it.
	 */
	private static HashMap<String, Counter> m_refCount;
	static ResourceBundle res = ResourceBundle.getBundle("com.ralnoro.sxle.map.Resources");
	private File m_file;

	public XSDParser() {
	}

	private Schema m_root = null;
	private NamespaceList m_namespaces = new NamespaceList();
	/**
	 * Raised once per namespace item, so generated prefixes run p1, p2, and so on within one
	 * parse.
	 */
	int m_prefixCount = 0;
	/**
	 * Each Tuple holds a recursive element name and, as a decimal string, how many times recursion
	 * was met at that name.
	 */
	private ArrayList<Tuple> m_recurseTags = new ArrayList<Tuple>();

	/**
	 * Parse an XML schema to create an XSDTreeModel for JTree.
	 * 
	 * @param schemaFile
	 *            schema file to parse
	 * @return XSDTreeModel, or null on error
	 */
	public XSDTreeModel parse(File schemaFile) {
		m_file = schemaFile;
		// count() needs this map, so it must exist before any element is walked.
		m_refCount = new HashMap<String, Counter>();
		m_prefixCount = 0;
		m_namespaces = new NamespaceList();
		m_recurseTags = new ArrayList<Tuple>();
		//
		// Get schema, w/ recursive nodes indicated
		//
		m_root = new Schema();
		XSDTreeModel xsdTreeM = new XSDTreeModel(m_root);
		String uri = schemaFile.toURI().toASCIIString();
		XMLInputSource xis = new XMLInputSource(null, uri, null);

		m_root.setName(schemaFile.getName());
		m_root.setType(Molecule.kET_Document);

		// ------------------------------------
		// Call xerces to prep/catch simple stuff, then parse and walk the model
		// ------------------------------------
		XMLGrammarPreparser xgpp = new XMLGrammarPreparser();
		xgpp.registerPreparser(XMLConstants.W3C_XML_SCHEMA_NS_URI, null);
		// Xerces reports problems through warning, error and fatalError below, which read m_file,
		// set just above.
		xgpp.setErrorHandler(this);
		// Outside the high validation level, a schema carrying a DOCTYPE declaration is refused by
		// Xerces rather than processed.
		if (SXLEContext.validationLevel() != ExtendedSAXParser.kVL_HIGH) {
			xgpp.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		}

		try {
			Grammar g = xgpp.preparseGrammar(XMLConstants.W3C_XML_SCHEMA_NS_URI, xis);
			if (g == null) {
				String msg = MessageFormat.format(res.getString("MsgErrBadSchema.txt"),
				    uri);
				Logger.log(new LogItem(msg, null, LogItem.kSEV_ERR));
				return null;
			}

			XSModel xsm = ((XSGrammar) g).toXSModel();
			XSNamespaceItemList nsil = xsm.getNamespaceItems();
			if (nsil != null) {
				for (int n = 0; n < nsil.getLength(); n++) {
					// Every namespace item consumes a prefix number, even one with a null
					// namespace that is not added. For example, items [null, "urn:a"] give "urn:a"
					// the prefix p2.
					tryAddNamespace(nsil.item(n));
				}
			}
			// Only global declarations are listed here; local elements are reached later by
			// walking particles.
			XSNamedMap xnm = xsm.getComponents(XSConstants.ELEMENT_DECLARATION);

			for (int i = 0; i < xnm.getLength(); i++) {
				XSObject o = xnm.item(i);
				if (o instanceof XSElementDeclaration) {
					XSElementDeclaration xsed = (XSElementDeclaration) o;
					Isomer child = new Isomer();
					child.setName(xsed.getName());
					count(child);
					child.setParent(m_root);
					child.setType(Molecule.kET_Element);
					String ns = xsed.getNamespace();
					if (ns != null) {
						child.setNamespace(m_namespaces.lookupNamespace(ns));
					}
					XSTypeDefinition xstd = xsed.getTypeDefinition();
					XSComplexTypeDecl xctd = null;
					// Both helpers need a simple type, so for a complex type they give 0 and null.
					child.setLength(getLengthFacet(xstd));
					child.setEnum(getEnumFacet(xstd));
					if (xstd instanceof XSComplexTypeDecl) {
						xctd = (XSComplexTypeDecl) xstd;
						// Simple content: the element holds text of that simple type.
						XSSimpleTypeDefinition xsst = xctd.getSimpleType();
						if (xsst != null) {
							// An anonymous simple type has no name, so the name of its base type
							// is stored instead.
							child.setXSDDatatype(xsst.getName() == null ? xsst.getBaseType().getName() : xsst.getName());
						}
						XSAttributeGroupDecl xsagd = xctd.getAttrGrp();
						if (xsagd != null) {
							addSchemaAttrs(child, xsagd);
						}
						XSParticle xsp = xctd.getParticle();
						addSchemaChild(child, xsp);
					}
					else {
						String typeName = xstd.getName();
						if (typeName == null) {
							typeName = xstd.getBaseType().getName();
						}
						child.setXSDDatatype(typeName); // string, etc
					}
					// The node that tryAddChild returns replaces the local reference, but nothing
					// further uses it in this loop.
					child = m_root.tryAddChild(child);
				}
			}

			// grow the tree
			propagateNodes(m_root);
		}
		catch (IOException exception) {
			ArrayList<Tuple> details = new ArrayList<Tuple>();
			details.add(new Tuple(res.getString("MsgExClass.txt"), exception.getClass().getName()));
			details.add(new Tuple(res.getString("MsgExMsg.txt"), exception.getLocalizedMessage()));
			String msg = MessageFormat.format(res.getString("MsgErrParseXSDErr.txt"),
			    uri);
			Logger.log(new LogItem(msg, details, LogItem.kSEV_ERR));
			return null;
		}
		catch (XMLParseException exception) {
			ArrayList<Tuple> details = saxExceptionDetail(exception);
			String msg = MessageFormat.format(res.getString("MsgErrParseXSDErr.txt"),
			    uri);
			Logger.log(new LogItem(msg, details, LogItem.kSEV_ERR));
			return null;
		}
		catch (OutOfMemoryError exception) {
			ArrayList<Tuple> details = new ArrayList<Tuple>();
			details.add(new Tuple(res.getString("MsgExClass.txt"), exception.getClass().getName()));
			details.add(new Tuple(res.getString("MsgExMsg.txt"), exception.getLocalizedMessage()));
			String msg = MessageFormat.format(res.getString("MsgErrParseXSDErr.txt"),
			    uri);
			Logger.log(new LogItem(msg, details, LogItem.kSEV_ERR));
			return null;
		}

		xsdTreeM.debugDump();

		// Set only by addSchemaChild when it meets a node flagged recursive.
		if (m_root.isRecursive()) {
			String msg = MessageFormat.format(res.getString("MsgInfoSchemaRecursive.txt"),
			    uri);
			ArrayList<Tuple> details = new ArrayList<Tuple>();
			for (int i = 0; i < m_recurseTags.size(); i++) {
				int val = Integer.parseInt(m_recurseTags.get(i).getValue());
				String msg2;

				// A name met more than once gets the plural message with its count; for example, a
				// value of "3" formats the plural text with 3.
				if (val > 1) {
					msg2 = MessageFormat.format(res.getString("MsgRecursivePluralItem.txt"), val);
				}
				else {
					msg2 = res.getString("MsgRecursiveItem.txt");
				}
				details.add(new Tuple(m_recurseTags.get(i).getAttribute(), msg2));
			}
			Logger.log(new LogItem(msg, details, LogItem.kSEV_INFO));
		}
		return xsdTreeM;
	}

	/**
	 * Get details from a parse exception
	 * 
	 * @param ex
	 * @return ArrayList<Tuple>
	 */
	private ArrayList<Tuple> saxExceptionDetail(XMLParseException ex) {
		// Collects five labelled details: exception class, public id, message, and line and column
		// as decimal strings.
		ArrayList<Tuple> details = new ArrayList<Tuple>();
		details.add(new Tuple(res.getString("MsgExClass.txt"), ex.getClass().getName()));
		details.add(new Tuple(res.getString("MsgExID.txt"), ex.getPublicId()));
		details.add(new Tuple(res.getString("MsgExMsg.txt"), ex.getLocalizedMessage()));
		details.add(new Tuple(res.getString("MsgExLine.txt"), Integer.toString(ex.getLineNumber())));
		details.add(new Tuple(res.getString("MsgExColumn.txt"), Integer.toString(ex.getColumnNumber())));
		return details;
	}

	/**
	 * Give nodes matching a top-level element that element's children, to give layered structure to the tree.
	 * 
	 * @param root
	 */
	private void propagateNodes(Schema root) {
		// Each top-level element is walked against the full list of top-level elements.
		for (int n = 0; n < root.getChildCount(); n++) {
			Isomer node = (Isomer) root.getChildren().get(n);
			propHelper(node, root);
		}
	}

	/**
	 * Post-order walk: descendants are handled before node, so their children are set before node
	 * may take a base's child list. The inner loop does not stop at a match, so if several
	 * top-level nodes match, the last one's children win.
	 */
	private void propHelper(Isomer node, Schema root) {
		// Process under so descendents of moved children move
		for (int c = 0; c < node.getChildCount(); c++) {
			Isomer child = (Isomer) node.getChildren().get(c);
			propHelper(child, root);
		}

		for (int b = 0; b < root.getChildCount(); b++) {
			Isomer base = (Isomer) root.getChildren().get(b);
			if (node.matches(base)) {
				node.setChildren(base.getChildren());
			}
		}
	}

	/**
	 * Return the larger of the length and maxLength facets.
	 * 
	 * @param xstd
	 *            XSTypeDefinition to interrogate
	 * @return int length, or 0 if none.
	 */
	private int getLengthFacet(XSTypeDefinition xstd) {
		// Example: with no length facet and a maxLength of "20", this gives max(0, 20) = 20. A
		// type that is not simple, or null, gives 0.
		int len = 0;
		if (xstd == null || !(xstd instanceof XSSimpleTypeDefinition)) {
			return len;
		}
		XSSimpleTypeDefinition xsstd = (XSSimpleTypeDefinition) xstd;
		String lenS = xsstd.getLexicalFacetValue(XSSimpleTypeDefinition.FACET_LENGTH);
		String lenMaxS = xsstd.getLexicalFacetValue(XSSimpleTypeDefinition.FACET_MAXLENGTH);
		int length = (lenS == null) ? (0) : Integer.parseInt(lenS);
		int maxlength = (lenMaxS == null) ? (0) : Integer.parseInt(lenMaxS);
		len = Math.max(length, maxlength);
		return len;
	}

	/**
	 * Return any enumeration list
	 * 
	 * @param xstd
	 *            XSTypeDefinition to interrogate
	 * @return Arraylist, or null if none.
	 */
	private ArrayList<String> getEnumFacet(XSTypeDefinition xstd) {
		// Returns null rather than an empty list when the type has no enumeration, so callers can
		// tell "no list" from null alone.
		ArrayList<String> enumList = null;
		if (xstd == null || !(xstd instanceof XSSimpleTypeDefinition)) {
			return enumList;
		}
		XSSimpleTypeDefinition xsstd = (XSSimpleTypeDefinition) xstd;
		StringList vals = xsstd.getLexicalEnumeration();
		if (vals != null && vals.getLength() > 0) {
			enumList = new ArrayList<String>();
			for (int v = 0; v < vals.getLength(); v++) {
				enumList.add(vals.item(v));
			}
		}
		return enumList;
	}

	private long howMany = 0;

	/**
	 * Add schema children, recursively traversing all branches.
	 * 
	 * @param node
	 *            parent node
	 * @param part
	 *            schema item under parent
	 */
	private void addSchemaChild(Isomer node, XSParticle part) {
		// A recursive node is recorded and not expanded further.
		if (node.isRecursive()) {
			boolean found = false;
			// Linear search by exact name; the count lives as a string in the Tuple and is parsed,
			// raised and written back. For example, a second hit on "item" turns "1" into "2".
			for (int i = 0; i < m_recurseTags.size(); i++) {
				Tuple t = m_recurseTags.get(i);
				String nn = t.getAttribute();
				if (nn.compareTo(node.getName()) == 0) {
					int val = Integer.parseInt(t.getValue()) + 1;
					t.setValue(Integer.toString(val));
					found = true;
					break;
				}
			}
			if (!found) {
				Tuple tup = new Tuple(node.getName(), "1");
				m_recurseTags.add(tup);
			}
			// Marks the whole schema so parse emits the recursion report.
			m_root.setRecursive(true);
			return;
		}

		// A null particle, such as a complex type with no content model, adds no children.
		if (part != null) {
			XSTerm term = part.getTerm();
			if (term != null) {
				if (term instanceof XSElementDeclaration) {
					XSElementDeclaration xsed = (XSElementDeclaration) term;
					Isomer child = new Isomer();
					child.setName(term.getName());
					child.setParent(node);
					String ns = xsed.getNamespace();
					if (ns != null) {
						child.setNamespace(m_namespaces.lookupNamespace(ns));
					}
					// count needs a non-null name, which setName has just supplied from the
					// declaration.
					count(child);
					child.setType(Molecule.kET_Element);
					XSTypeDefinition xstd = xsed.getTypeDefinition();
					// Complex types recurse for attributes and content; only simple types get
					// length and enumeration facets on nested elements.
					if (xstd instanceof XSComplexTypeDecl) {
						XSComplexTypeDecl xsctd = (XSComplexTypeDecl) xstd;
						XSSimpleTypeDefinition xsst = xsctd.getSimpleType();
						if (xsst != null) {
							child.setXSDDatatype(xsst.getName() == null ? xsst.getBaseType().getName() : xsst.getName());
						}
						XSAttributeGroupDecl xsagd = xsctd.getAttrGrp();
						if (xsagd != null) {
							addSchemaAttrs(child, xsagd);
						}
						XSParticle xsp = xsctd.getParticle();
						addSchemaChild(child, xsp);
					}
					else {
						String typeName = xstd.getName();
						if (typeName == null) {
							typeName = xstd.getBaseType().getName();
						}
						child.setXSDDatatype(typeName); // string, etc
						child.setLength(getLengthFacet(xstd));
						child.setEnum(getEnumFacet(xstd));
					}
					child = node.tryAddChild(child);
				}

				// Sequence, choice and all groups get no node of their own: their particles are
				// added straight to node, so nested groups flatten into one child list. Any other
				// term kind adds nothing.
				if (term instanceof XSModelGroupImpl) {
					XSModelGroupImpl xsmgi = (XSModelGroupImpl) term;
					for (int p = 0; p < xsmgi.fParticleCount; p++) {
						addSchemaChild(node, xsmgi.fParticles[p]);
					}
				}
			}
		}
	}

	/**
	 * Add a group of Schema attributes to a parent node.
	 * 
	 * @param node
	 *            parent to attach attributes to
	 * @param xsagd
	 *            XSAttributeGroupDecl
	 */
	private void addSchemaAttrs(Isomer node, XSAttributeGroupDecl xsagd) {
		// A single "Attributes" node is made only when at least one attribute use exists, and each
		// attribute goes under the node that tryAddChild returns.
		XSObjectList xsolAttrs = xsagd.getAttributeUses();
		Isomer group = null;
		if (xsolAttrs != null) {
			int len = xsolAttrs.getLength();
			if (len > 0) {
				group = new Isomer();
				group.setType(Molecule.kET_AttrGroup);
				group.setName("Attributes"); // todo: string resource
				group = node.tryAddChild(group);
			}

			for (int a = 0; a < len; a++) {
				XSObject xso = xsolAttrs.item(a);
				// Only XSAttributeUseImpl entries are handled; other list items are skipped.
				if (xso != null && xso instanceof XSAttributeUseImpl) {
					XSAttributeUseImpl xsaui = (XSAttributeUseImpl) xso;
					XSAttributeDecl xsad = (XSAttributeDecl) xsaui.getAttrDeclaration();

					if (xsad != null) {
						XSTypeDefinition xstd = xsad.getTypeDefinition();

						Isomer attr = new Isomer();
						attr.setType(Molecule.kET_Attribute);
						attr.setName(xsad.getName());
						// As for elements, an anonymous attribute type is named by its base type.
						attr.setXSDDatatype(xstd.getName() == null ? xstd.getBaseType().getName() : xstd.getName());
						attr.setLength(getLengthFacet(xstd));
						attr.setEnum(getEnumFacet(xstd));
						String ns = xsad.getNamespace();
						if (ns != null) {
							attr.setNamespace(m_namespaces.lookupNamespace(ns));
						}
						assert group != null;
						attr = group.tryAddChild(attr);
					}
				}
			}
		}
	}

	/**
	 * Increment reference count for item "iso".
	 * 
	 * @param iso
	 */
	private void count(Isomer iso) {
		// The first node with a name gets Counter(1); later ones raise that same Counter, and
		// every node holds the shared object. For example, three elements named "id" all see 3.
		// The namespace is not part of the key.
		String key = iso.getName();
		assert key != null;
		Counter val = null;
		if (m_refCount.containsKey(key)) {
			val = m_refCount.get(key);
			val.increment();
		}
		else {
			val = new Counter(1);
			m_refCount.put(key, val);
		}
		iso.setCounter(val);
	}

	// --------------------------------------------------
	// ----- XMLErrorHandler interface methods
	// --------------------------------------------------

	/**
	 * Log a warning reported while parsing the schema.
	 * 
	 * @param domain
	 *            error domain
	 * @param key
	 *            error key, like cvc-complex-type.3.2.2
	 * @param exception
	 *            other info about what was being parsed, when the problem occurred
	 */
	public void warning(String domain, String key, XMLParseException exception) {
		ArrayList<Tuple> details = saxExceptionDetail(exception);
		// The location in the message is the schema file given to parse, not the position inside
		// it, which is carried in the details.
		String uri = m_file.toURI().toASCIIString();
		String msg = MessageFormat.format(res.getString("MsgErrParseXSDErr.txt"),
		    uri);
		Logger.log(new LogItem(msg, details, LogItem.kSEV_WARN));
	}

	/**
	 * Log an error reported while parsing the schema.
	 * 
	 * @param domain
	 *            error domain
	 * @param key
	 *            error key, like cvc-complex-type.3.2.2
	 * @param exception
	 *            other info about what was being parsed, when the problem occurred
	 */
	public void error(String domain, String key, XMLParseException exception) {
		// Logs at error severity; fatalError below does the same and does not throw.
		ArrayList<Tuple> details = saxExceptionDetail(exception);
		String uri = m_file.toURI().toASCIIString();
		String msg = MessageFormat.format(res.getString("MsgErrParseXSDErr.txt"),
		    uri);
		Logger.log(new LogItem(msg, details, LogItem.kSEV_ERR));
	}

	/**
	 * Log a fatal error reported while parsing the schema.
	 * 
	 * @param domain
	 *            error domain
	 * @param key
	 *            error key, like cvc-complex-type.3.2.2
	 * @param exception
	 *            other info about what was being parsed, when the problem occurred
	 */
	public void fatalError(String domain, String key, XMLParseException exception) {
		ArrayList<Tuple> details = saxExceptionDetail(exception);
		String uri = m_file.toURI().toASCIIString();
		String msg = MessageFormat.format(res.getString("MsgErrParseXSDErr.txt"),
		    uri);
		Logger.log(new LogItem(msg, details, LogItem.kSEV_ERR));
	}

	public NamespaceList getNamespaces() {
		return m_namespaces;
	}

	private void tryAddNamespace(XSNamespaceItem xsni) {
		if (xsni != null) {
			String sn = xsni.getSchemaNamespace();

			// The counter is raised before the null check, so a skipped item still uses up a
			// number.
			String prefix = "p" + String.format("%d", ++m_prefixCount);
			if (sn != null) {
				m_namespaces.add(new Namespace(prefix, sn));
			}
		}
	}
}
