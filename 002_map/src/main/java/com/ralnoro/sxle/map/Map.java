package com.ralnoro.sxle.map;

import java.io.Serializable;
import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.ResourceBundle;

/**
 * The Map class processes the map specification in memory.
 */
public class Map extends Atom implements Serializable {

    /**
     * Allows double byte language resources to be used.
     */
    static ResourceBundle res = ResourceBundle.getBundle("com.ralnoro.sxle.map.Resources");

    //Validation Type 
    //validation types - External schema is used for validation
    public static final int kVT_NONE = 0;           //none
    public static final int kVT_XSD = 1;            //XSD
    public static final int kVT_DTD = 2;            //DTD

    //engine versions
    public static final int kMV_1_0 = 0;
    public static final int kMV_1_1 = 1;
    public static final int kMV_1_2 = 2;
    public static final int kMV_1_9 = 3;

    public static final int kMV_2_1 = 4;
    public static final int kBadVer = -1;
    public static final int kMinVer = kMV_1_0;
    public static final int kMaxVer = kMV_2_1;
    public static final int kCurrentVer = kMaxVer;

    /**
     * Indexed by the kMV_ constants, so entry order must match them: kMV_1_9 is 3 and VERSIONS[3]
     * is "1.9". kMaxVer must name the last entry.
     */
    public static final String[] VERSIONS = {"1.0", "1.1", "1.2", "1.9", "2.1"};
    public static final String[] EMITVERSIONS = {"2.1"};

    private int m_validationType = kVT_NONE;       // default
    public static final int kMMQuasiNormalized = 0;
    public static final int kMMFlattened = 1;
    public static final int kMMPooled = 2;
    public static final int kMMShredded = 3;
    public static final int kMMDefault = kMMQuasiNormalized;
    private int m_version = kMV_2_1;               // default
    /**
     * Transient, so after default deserialization this is null until setEncoding is called again.
     */
    private transient Charset m_encoding = null;

    private NamespaceList m_namespaces = null;
    private Output m_output = null;

    /**
     * Creates a new Map object with
     * defaults for the current version and
     * encoding settings.
     */
    public Map() {

        setVersion(SXLEContext.version());  // engine default version

        // Any lower value, kBadVer included, is raised to kMaxVer, so the 2.1 block below always
        // runs.
        if (getVersionID() < kMV_2_1) {
            setVersion(kMaxVer);            // 2.1 is our minimum
        }

        if (getVersionID() >= kMV_1_9) {
            m_output = new Output();
        }

        //create namespace element by default
        if (getVersionID() >= kMV_2_1) {
            // The Output and NamespaceList children are added here, ahead of any tables added
            // later.
            m_output = new Output();
            addChild(m_output);
            m_namespaces = new NamespaceList();
            addChild(m_namespaces);
        }

        String enc = SXLEContext.encoding();
        Charset cs = null;
        if (enc == null) {
            cs = XMLFile.getDefaultEncoding();   // engine default encoding
        } else {
            // Charset.forName throws for an illegal or unsupported name, so a bad engine encoding
            // makes the constructor fail instead of falling back.
            cs = Charset.forName(enc);
        }
        setEncoding(cs);
    }

    /**
     * Get the File Encoding Name.
     */
    public Charset getEncoding() {
        return m_encoding;
    }

    /**
     * Set the File Encoding Name.
     * @param enc
     *            Name of Encoding Type.
     */
    public void setEncoding(String enc) {
        Charset cs = null;
        try {
            cs = Charset.forName(enc);
        } catch (IllegalArgumentException e) {
            // a null, illegal or unsupported name falls back below
        }
        if (cs == null) {
            cs = XMLFile.getDefaultEncoding();   // engine default encoding
        }
        setEncoding(cs);
    }

    /**
     * Set the File Encoding Name.
     * @param cs
     *            Name of Encoding Type.
     */
    public void setEncoding(Charset cs) {
        // A null charset keeps the current encoding but still marks the map dirty.
        if (cs != null) {
            m_encoding = cs;
        }
        m_dirty = true;
    }

    /**
     * Get the Version number.
     */
    public int getVersionID() {
        return m_version;
    }

    /**
     * Get the Version.
     */
    public String getVersion() {
        // m_version must lie within kMinVer..kMaxVer; kBadVer (-1) indexes outside VERSIONS and
        // throws.
        return VERSIONS[m_version];
    }

    /**
     * Set the Version with a string.
     * @param vername
     *            Version Number.
     */
    public void setVersion(String vername) {
        m_version = kBadVer;
        m_dirty = true;

        // A null name yields kMinVer (1.0), not the current version.
        if (vername == null) {
            // null string constructs default version
            m_version = kMinVer;
            return;
        }

        // Matched against VERSIONS ignoring case; a name with no match leaves kBadVer, which
        // validate reports.
        m_version = lookupVersion(vername);
    }

    /**
     * Returns the VERSIONS index of vername, e.g. "2.1" gives 4 (kMV_2_1), or kBadVer when nothing
     * matches. vername must not be null.
     */
    public static int lookupVersion(String vername) {
        for (int v = 0; v < Map.VERSIONS.length; v++) {
            if (vername.equalsIgnoreCase(Map.VERSIONS[v])) {
                return v;
            }
        }
        return kBadVer;
    }

    /**
     * Set the Version with a number.
     * @param version
     *            Version Number.
     */
    public void setVersion(int version) {
        // No range check here; an out-of-range number is caught only by validate and makes
        // getVersion throw.
        m_dirty = true;
        m_version = version;
    }

    /**
     * Sets an indicator that the XML file used to define the map should be
     * used to validate input XML data files.
     * Values can be:
     * <ul>
     * <li>kVT_NONE - skip validation (default)
     * <li>kVT_XSD - use the XML file referred to as XSD
     * <li>kVT_DTD - use the XML file referred to as DTD
     * </ul>
     * @param val
     *            New validation type
     */
    public void setValidation(int val) {
        // Any int is stored; only the kVT_ constants are described.
        m_validationType = val;
        m_dirty = true;
    }

    /**
     * Returns the validation type
     * @see #setValidation(int)
     * @return the current validation setting
     */
    public int getValidation() {
        return m_validationType;
    }

    /**
     * Adds a new table definition to the map
     * @param tab
     *            An atom of type table to be added
     */
    public void addTable(Table tab) {
        // Appended after existing children, so getTables returns tables in the order they were
        // added.
        m_children.add(tab);
        tab.setParent(this);
        m_dirty = true;
    }

    /**
     * Removes all table information from the map object. Does not operate in
     * a recursive fashion.
     */
    public void clearMap() {
        // The Output and NamespaceList children stay.
        m_children.removeAll(getTables());
    }

    /**
     * Returns a list of tables
     * @return ArrayList containing the tables making up the map
     */
    public ArrayList<Table> getTables() {
        // Builds a new list on each call, keeping child order and skipping non-Table children.
        // With children [Output, NamespaceList, T1, T2], index 0 gives T1.
        ArrayList<Table> tabs = new ArrayList<Table>();
        for (int i = 0; i < m_children.size(); i++)
            if (m_children.get(i) instanceof Table) {
                tabs.add((Table) m_children.get(i));
            }
        return tabs;
    }

    /**
     * Returns a single table indicated by index.
     * @param t
     *            Table Index
     * @return The Table indicated by the index
     */
    public Table getTable(int t) {
        if (getTables() == null) {
            return null;
        }
        // Returns null once t reaches the table count; t must not be negative.
        if ((t + 1) > getTables().size()) {
            return null;
        }

        return getTables().get(t);
    }

    /**
     * Number of tables assigned to the current Map Object.
     * @return Number of Tables
     */
    public int getTableCount() {
        if (getTables() == null) {
            return 0;
        }
        return getTables().size();
    }

    public void debugDump() {
    }

    private void debugDump(Atom atom, int nestLevel) {
    }

    /**
     * Appends every issue found and one final summary entry, and returns true only if no check
     * failed.
     */
    public boolean validate(ArrayList<ValidationIssue> issues) {
        boolean isOK = true;

        // 1. validate name
        if (!SASName.isValid(getName())) {
            isOK = false;
            String msg = MessageFormat.format(res.getString("VMsgMapNameInvalid.txt"), new String[]{getName()});
            issues.add(new ValidationIssue(ValidationIssue.kSEV_ERR, msg, this));
        }
        if (SASName.isReserved(getName())) {
            isOK = false;
            String msg = MessageFormat.format(res.getString("VMsgMapNameReserved.txt"), new String[]{getName()});
            issues.add(new ValidationIssue(ValidationIssue.kSEV_ERR, msg, this));
        }
        // The names SXLEMAP and XMLMAP, in any case, fail validation with a warning.
        if (getName() != null && (getName().compareToIgnoreCase("SXLEMAP") == 0 || getName().compareToIgnoreCase("XMLMAP") == 0)) {
            isOK = false;
            String msg = MessageFormat.format(res.getString("VMsgMapNameDefault.txt"), new String[]{getName()});
            issues.add(new ValidationIssue(ValidationIssue.kSEV_WARN, msg, this));
        }

        // 2. validate version
        if (m_version < kMinVer || m_version > kMaxVer) {
            isOK = false;
            String msg = res.getString("VMsgMapVersionInvalid.txt");
            issues.add(new ValidationIssue(ValidationIssue.kSEV_ERR, msg, this));
        } else if (m_version < kMaxVer) {
            String msg = MessageFormat.format(res.getString("VMsgMapVersionOld.txt"), new String[]{Map.VERSIONS[m_version]});
            issues.add(new ValidationIssue(ValidationIssue.kSEV_INFO, msg, this));
        }

        // 3. validate - has at least one table
        ArrayList<Table> tabs = getTables();
        if (tabs == null || tabs.size() == 0) {
            isOK = false;
            // whoops - no tables
            String msg = res.getString("VMsgMapEmpty.txt");
            issues.add(new ValidationIssue(ValidationIssue.kSEV_ERR, msg, this));
        } else { // validate tables
            // 4. for each table, message each dup
            for (int t = 0; t < getTables().size(); t++) {
                String tabName = tabs.get(t).getName();
                // collect dupes
                for (int t2 = t + 1; t2 < tabs.size(); t2++) {
                    String tab2Name = tabs.get(t2).getName();
                    if (tabName.compareToIgnoreCase(tab2Name) == 0) {
                        isOK = false;
                        String msg = MessageFormat.format(res.getString("VMsgMapDupTable.txt"), new String[]{tabName});
                        issues.add(new ValidationIssue(ValidationIssue.kSEV_ERR, msg, tabs.get(t)));
                    }
                }
                // The &= form still calls each table's validate after an earlier failure, so all
                // issues are collected.
                isOK &= tabs.get(t).validate(issues);
            }
        }

        // 5. return status
        if (isOK) {
            // The summary entry has no source atom and is always the last one added.
            issues.add(new ValidationIssue(ValidationIssue.kSEV_INFO, res.getString("VMsgSuccess.txt"), null));
        } else {
            issues.add(new ValidationIssue(ValidationIssue.kSEV_INFO, res.getString("VMsgError.txt"), null));
        }
        return isOK;
    }

    boolean m_makeOrds = true;
    boolean _prefixAttrName = false;

    /**
     * The context flags are read before the walk because makerIso uses them for every node.
     */
    public void autoMake(Isomer realRoot, ModelBundle bundle, ArrayList<ValidationIssue> issues) {
        _prefixAttrName = SXLEContext.prefixAttributeNames();
        m_makeOrds = SXLEContext.genOrdinals();
        this.setName("AUTO_GEN");
        setNamespaces(bundle.getNamespaces());

        // Starts with no parent and an empty path, so the root node's path is "/" plus its name.
        makerIso(realRoot, issues, null, "");

        // Without ordinals, tables that received no columns are dropped. The loop runs backwards
        // so a removal does not shift children still to be visited.
        if (!m_makeOrds) {
            for (int c = m_children.size() - 1; c >= 0; c--) {
                if (m_children.get(c) instanceof Table) {
                    Table child = (Table) m_children.get(c);
                    if (0 == child.getColumnCount()) {
                        m_children.remove(child);
                    }
                }
            }
        }
    }

    /**
     * Samples the current model to help construct the map for the XML document.
     * @param root the root of the left hand pane
     * @param bundle ModelBundle containing namespaces information
     */
    public void autoMake(Polymer root, ModelBundle bundle, ArrayList<ValidationIssue> issues) {
        _prefixAttrName = SXLEContext.prefixAttributeNames();
        m_makeOrds = SXLEContext.genOrdinals();
        setName("AUTO_GEN");
        setNamespaces(bundle.getNamespaces());

        maker(root, issues, null);

        if (!m_makeOrds) {
            for (int c = m_children.size() - 1; c >= 0; c--) {
                Object o = m_children.get(c);
                if (o instanceof Table) {
                    Table child = (Table) o;
                    if (0 == child.getColumnCount()) {
                        m_children.remove(child);
                    }
                }
            }
        }
    }

    /**
     * Walks the tree depth first and adds each table before its children's tables.
     */
    private void maker(Polymer node, ArrayList<ValidationIssue> issues, Table parent) {
        //For each child within the node traverse into the Maker Method
        if (node.getType() == Molecule.kET_AttrGroup) {
            for (int c = 0; c < node.m_children.size(); c++) {
                Object child = node.m_children.get(c);
                if (child instanceof Polymer) {
                    maker((Polymer) child, issues, parent);
                }
            }
        }


        // Only element and attribute nodes produce a table or column.
        if (node.getType() != Molecule.kET_Element && node.getType() != Molecule.kET_Attribute) {
            return;
        }

        Table current = new Table();
        String tname = node.getName();
        tname = SASName.sasify(tname);

        // Only non-root names are made unique across the map; the root keeps its sasified name.
        if (parent != null) {
            tname = SASName.uniquify(tname, this);
        }

        String ptname = prependNamespace(tname, node.getNamespace());
        current.setName(ptname);
        current.setDescription(node.getName());
        current.setXPath(node.getXPathName());

        // A node becomes a table if it has children or attributes, may repeat, or is the root; any
        // other node becomes a column of its parent.
        boolean isTable = node.hasChildren() || node.hasAttributes() || node.getMaxCardinality() > 1 || parent == null;
        if (isTable) {
            addTable(current);

            // The parent ordinal column comes first and counts on the parent's XPath; the table's
            // own ordinal counts on its own XPath. Both precede any child columns.
            if (m_makeOrds == true) {
                if (parent != null) {
                    Column c = new Column();
                    c.setOrdinal();
                    c.setName(parent.getName() + "_ORDINAL");
                    // The raw name is set first so getName can feed sasify and uniquify; this call
                    // replaces it.
                    c.setName(SASName.uniquify(SASName.sasify(c.getName()), current));
                    c.setIncrementXPath(new XPath(parent.getXPath()));
                    current.addColumn(c);
                }

                Column k = new Column();
                k.setOrdinal();
                k.setName(tname + "_ORDINAL");
                k.setName(SASName.uniquify(SASName.sasify(k.getName()), current));
                k.setIncrementXPath(node.getXPathName());
                current.addColumn(k);
            }

            // Children are walked only after this table is added, so their uniquify calls against
            // the map already see it.
            for (int c = 0; c < node.m_children.size(); c++) {
                Object child = node.m_children.get(c);
                if (child instanceof Polymer) {
                    maker((Polymer) child, issues, current);
                }
            }
        }

        // A table node with data also gets its own value column; a non-table node always gets one,
        // holding its data or, without data, the string datatype with length 0.
        if (node.hasData() || !isTable) {
            Column c = new Column();
            c.setDescription(node.getDescription());
            c.setXPath(node.getXPathName());
            c.setPolymer(node);

            if (node.hasData()) {
                c.setTypeAndDatatype(node.getDatatype());
                c.setLength(node.getLength());
            } else {
                c.setTypeAndDatatype(Datatype.kDT_STRING);
                c.setLength(0);
            }

            if (node.getType() == Molecule.kET_Attribute) {
                // With prefixing on, the parent table name goes first: parent ITEM and name ID
                // give sasify("ITEM_ID").
                if (_prefixAttrName) {
                    String parName = parent.getName();
                    tname = SASName.sasify(parName + "_" + tname);
                }
                tname = prependNamespace(tname, node.getNamespace());
                c.setName(SASName.uniquify(tname, parent));
                parent.addColumn(c);

            } else if (isTable) {
                tname = prependNamespace(tname, node.getNamespace());
                c.setName(SASName.uniquify(tname, current));
                current.addColumn(c);
            } else {
                // parent is never null here, because a node without a parent is always made a
                // table.
                tname = prependNamespace(tname, node.getNamespace());
                c.setName(SASName.uniquify(tname, parent));
                parent.addColumn(c);
            }
        }
    }

    /**
     * Same walk as maker, but each XPath is built from pxpath instead of asked of the node, and
     * document nodes are accepted too.
     */
    private void makerIso(Isomer node, ArrayList<ValidationIssue> issues, Table parent, String pxpath) {
        //For each child within the node traverse into the Maker Method
        if (node.getType() == Molecule.kET_AttrGroup) {
            for (int c = 0; c < node.m_children.size(); c++) {
                Object child = node.m_children.get(c);
                if (child instanceof Isomer) {
                    makerIso((Isomer) child, issues, parent, pxpath);
                }
            }
        }

        if (node.getType() != Molecule.kET_Document
                && node.getType() != Molecule.kET_Element
                && node.getType() != Molecule.kET_Attribute) {
            return;
        }

        // Parent path, '/', '@' for an attribute, the namespace index in braces if any, then the
        // name: "/ROOT" with index 2 and attribute name "id" gives "/ROOT/@{2}id".
        String xpath = pxpath + '/';
        if (node.getType() == Molecule.kET_Attribute) {
            xpath += '@';
        }
        if (node.hasNamespace()) {
            xpath += "{" + node.getNamespace().getIndex() + "}";
        }
        xpath += node.getName();

        Table current = new Table();
        String tname = node.getName();
        // The namespace prefix is applied before sasify, and every name, the root's included, is
        // made unique across the map.
        tname = prependNamespace(tname, node.getNamespace());

        tname = SASName.sasify(tname);
        tname = SASName.uniquify(tname, this);

        current.setName(tname);
        current.setDescription(node.getName());
        current.setXPath(xpath);

        // Unlike maker, repetition and being the root do not make a table here.
        boolean isTable = node.hasChildren() || node.hasAttributes();
        if (isTable) {
            addTable(current);

            if (m_makeOrds == true) {
                if (parent != null) {
                    Column c = new Column();
                    c.setOrdinal();
                    c.setName(parent.getName() + "_ORDINAL");
                    c.setDescription(parent.getName() + "_ORDINAL");
                    c.setName(SASName.uniquify(SASName.sasify(c.getName()), current));
                    // The parent ordinal counts on pxpath, which is the parent table's path.
                    c.setIncrementXPath(pxpath);
                    current.addColumn(c);
                }

                Column k = new Column();
                k.setOrdinal();
                k.setName(tname + "_ORDINAL");
                k.setDescription(tname + "_ORDINAL");
                k.setName(SASName.uniquify(SASName.sasify(k.getName()), current));
                k.setIncrementXPath(xpath);
                current.addColumn(k);
            }

            // An element with an ancestor of the same name is recursive and is not walked again.
            for (int c = 0; c < node.m_children.size(); c++) {
                Object child = node.m_children.get(c);
                if (child instanceof Isomer && !((Isomer) child).isRecursive()) {
                    makerIso((Isomer) child, issues, current, xpath);
                }
            }
        }

        if (node.hasSample() || !isTable) {
            Column c = new Column();
            c.setDescription(node.getName());
            c.setXPath(xpath);

            // An unknown datatype is treated like no data and becomes string, but length and enum
            // values are still copied.
            if (node.hasData() && node.getDatatype() != Datatype.kDT_UNKNOWN) {
                c.setTypeAndDatatype(node.getDatatype());
                c.setLength(node.getLength());
                c.setEnumValues(node.getEnum());
            } else {
                c.setTypeAndDatatype(Datatype.kDT_STRING);
                c.setLength(node.getLength());
                c.setEnumValues(node.getEnum());
            }

            // tname already carries the namespace prefix here
            if (node.getType() == Molecule.kET_Attribute) {
                if (_prefixAttrName) {
                    String parName = parent.getName();
                    tname = SASName.sasify(parName + "_" + tname);
                }
                prependNamespace(tname, node.getNamespace());
                c.setName(SASName.uniquify(tname, parent));
                parent.addColumn(c);
            } else if (isTable) {
                prependNamespace(tname, node.getNamespace());
                c.setName(SASName.uniquify(tname, current));
                current.addColumn(c);
            } else if (parent != null) {
                prependNamespace(tname, node.getNamespace());
                c.setName(SASName.uniquify(tname, parent));
                parent.addColumn(c);
            }
        }
    }

    /**
     * Sums over tables only; getTable rebuilds the table list on each call, so cost grows with
     * tables times children.
     */
    public int getColumnCount() {
        int cols = 0;
        for (int t = 0; t < getTableCount(); t++) {
            cols += getTable(t).getColumnCount();
        }
        return cols;
    }

    public void setNamespaces(NamespaceList namespaces) {
        // The new list replaces the child found by the LabelNamespaces resource text, in the same
        // position; with no such child only the field changes.
        m_namespaces = new NamespaceList(namespaces);

        Atom nsl = getChildNamed(res.getString("LabelNamespaces.txt"));
        if (nsl != null) {
            int nsli = getChildren().indexOf(nsl);
            getChildren().set(nsli, m_namespaces);
            m_namespaces.setParent(this);
        }
    }

    public NamespaceList getNamespaces() {
        return m_namespaces;
    }

    public void setOutput(Output output) {
        // As in setNamespaces, the child found by the LabelOutput text is replaced in place,
        // otherwise only the field changes.
        m_output = output;
        Atom outp = getChildNamed(res.getString("LabelOutput.txt"));
        if (outp != null) {
            int outpi = getChildren().indexOf(outp);
            getChildren().set(outpi, m_output);
            m_output.setParent(this);
        }
    }

    public Output getOutput() {
        return m_output;
    }

    public void extractNamespaces(Atom atom) {
        Atom cur = atom;
        // Walks from atom up to the top parent; every atom with a namespace adds an entry, with no
        // duplicate check here. m_namespaces must already be set.
        while (cur != null) {
            if (cur.getNamespace() != null) {
                m_namespaces.add(new Namespace(cur.m_namespace));
            }
            cur = cur.m_parent;
        }
    }

    public String prependNamespace(String sasName, Namespace ns) {
        boolean prependNSName = SXLEContext.prefixNSNames();

        // Prefixes only when the context flag is on and both the namespace and its prefix exist:
        // prefix "ns1" and name ITEM give sasify("ns1_ITEM"). The argument string is not changed.
        if (prependNSName && ns != null) {
            String nsName = ns.getPrefix();
            if (nsName != null) {
                sasName = SASName.sasify(nsName + "_" + sasName);
            }
        }
        return sasName;
    }
}
