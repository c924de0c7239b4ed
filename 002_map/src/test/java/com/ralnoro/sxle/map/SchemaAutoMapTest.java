/*
 * Follows schemas from loading to extraction. Sample schemas are read into a ModelBundle, and
 * Map.autoMake builds tables from one top-level element. The map is then checked against the
 * schema tree or run through Engine.buildTableModel over sample XML. Other tests cover parser
 * state across parses, the index contract of the tree models and byte order marks in XMLFile.
 */
package com.ralnoro.sxle.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.TreeModel;

import org.junit.BeforeClass;
import org.junit.Test;

/** Schemas: loading, the schema tree and auto-map from a schema. */
public class SchemaAutoMapTest {

    @BeforeClass
    public static void setUp() {
        Logger.init();
    }

    private static Map autoMap(String xsd, String element) throws Exception {
        ModelBundle bundle = Samples.xsd(xsd);
        Map map = new Map();
        // The element is looked up among the children of the schema tree's root.
        map.autoMake((Isomer) ((Isomer) bundle.getXSDTreeModel().getRoot()).getChildNamed(element), bundle, null);
        return map;
    }

    @Test
    public void mapMadeFromASchemaWithRefsPassesItsSchemaCheck() throws Exception {
        ModelBundle bundle = Samples.xsd("edge/refs.xsd");
        Isomer root = (Isomer) bundle.getXSDTreeModel().getRoot();
        Map map = new Map();
        map.autoMake((Isomer) root.getChildNamed("library"), bundle, null);
        ArrayList<ValidationIssue> issues = new ArrayList<ValidationIssue>();
        MapSchemaComparator.validate(map, root, issues);
        // Using issues.toString() as the message lists every issue if the freshly made map fails
        // its check.
        assertEquals(issues.toString(), 0, issues.size());

        Column name = (Column) map.getTable(tableIndex(map, "info")).getChildNamed("name");
        // Repointing the name column at the title path must yield exactly one issue, attached to
        // that same Column object.
        name.setXPath("/library/info/title");
        MapSchemaComparator.validate(map, root, issues);
        assertEquals(1, issues.size());
        assertSame(name, issues.get(0).getMapItem());
    }

    private static int tableIndex(Map map, String name) {
        for (int t = 0; t < map.getTableCount(); t++) {
            if (map.getTable(t).getName().equals(name)) return t;
        }
        // Throwing here makes a missing table fail the test instead of returning a bad index.
        throw new AssertionError("no table " + name);
    }

    /**
     * Reports namespaces as prefix=URI strings in the parser's order, so a reused parser can be
     * compared with a new one.
     */
    private static List<String> namespaces(XSDParser parser, String xsd) throws Exception {
        parser.parse(new File(Samples.path(xsd)));
        List<String> names = new ArrayList<String>();
        for (Namespace ns : parser.getNamespaces()) {
            names.add(ns.getPrefix() + "=" + ns.getURI());
        }
        return names;
    }

    @Test
    public void aSecondSchemaGetsOnlyItsOwnNamespaces() throws Exception {
        XSDParser parser = new XSDParser();
        namespaces(parser, "edge/nsq.xsd");
        // After nsq.xsd, the shared parser must report for nstwo.xsd the same list as a new
        // parser, so nothing from the first schema carries over.
        assertEquals(namespaces(new XSDParser(), "edge/nstwo.xsd"), namespaces(parser, "edge/nstwo.xsd"));
    }

    private static boolean hasOwnColumn(Table table) {
        for (int c = 0; c < table.getChildCount(); c++) {
            XPath path = table.getColumn(c).getXPath();
            // A column counts as the table's own when its XPath equals the table's XPath; columns
            // without an XPath are skipped.
            if (path != null && table.getXPath().getValue().equals(path.getValue())) return true;
        }
        return false;
    }

    private static MapTableModel extract(Map map, String xml, String table) throws Exception {
        ModelBundle data = Samples.xml(xml);
        // Rows are built from the whole document, starting at the root Molecule of the XML tree.
        return new Engine().buildTableModel(map, data, (Molecule) data.getXMLTreeModel().getRoot(),
                tableIndex(map, table), null, null);
    }

    @Test
    public void libraryTablesGetAColumnOfTheirOwnOnlyWhenTheyHoldText() throws Exception {
        Map map = autoMap("library.xsd", "library");
        for (String name : new String[] {"library", "info", "book"}) {
            assertFalse(name, hasOwnColumn(map.getTable(tableIndex(map, name))));
        }
        assertTrue(hasOwnColumn(map.getTable(tableIndex(map, "title"))));
        MapTableModel titles = extract(map, "library.xml", "title");
        assertEquals(3, titles.getRowCount());
        // The text column is last, so row 1, the second title, must read Beta.
        assertEquals("Beta", titles.getValueAt(1, titles.getColumnCount() - 1));
    }

    @Test
    public void namespacedAttributePathMatchesTheData() throws Exception {
        Map map = autoMap("edge/nsq.xsd", "root");
        Table item = map.getTable(tableIndex(map, "item"));
        // The expected path carries {1} on every step, the attribute step included, and the
        // extracted A and B show that it matches nsq.xml.
        assertEquals("/{1}root/{1}item/@{1}code", item.getColumn(2).getXPath().getValue());
        MapTableModel rows = extract(map, "edge/nsq.xml", "item");
        assertEquals("A", rows.getValueAt(0, 2));
        assertEquals("B", rows.getValueAt(1, 2));
    }

    @Test
    public void attributeWithAnonymousRestrictionKeepsItsBaseType() throws Exception {
        Map map = autoMap("edge/samplechild.xsd", "doc");
        Table doc = map.getTable(tableIndex(map, "doc"));
        assertEquals("doc_qty", doc.getColumn(1).getName());
        // The attribute's type is an anonymous restriction, but the column must still be numeric
        // from the base type.
        assertEquals(Column.kT_NUMERIC, doc.getColumn(1).getType());
    }

    private static void assertIndexContract(TreeModel model, Object parent, Object stranger) {
        for (int i = 0; i < model.getChildCount(parent); i++) {
            // Each child handed out must map back to its own index, and a node outside the
            // children must give -1, as the TreeModel contract requires.
            assertEquals(i, model.getIndexOfChild(parent, model.getChild(parent, i)));
        }
        assertEquals(-1, model.getIndexOfChild(parent, stranger));
    }

    @Test
    public void treeModelsIndexChildrenAsTheyHandThemOut() throws Exception {
        ModelBundle schema = Samples.xsd("edge/samplechild.xsd");
        Isomer doc = (Isomer) ((Isomer) schema.getXSDTreeModel().getRoot()).getChildNamed("doc");
        Isomer note = (Isomer) doc.getChildNamed("note");
        // Covers nodes holding samples: a schema node with hasSample() and a meta node with three
        // title samples, each tested against its own parent as the outsider.
        assertTrue(note.hasSample());
        assertIndexContract(schema.getXSDTreeModel(), note, doc);

        ModelBundle data = Samples.xml("library.xml");
        Polymer library = (Polymer) data.getXMLMetaTreeModel().getRoot();
        Polymer title = (Polymer) library.getChildNamed("book").getChildNamed("title");
        assertEquals(3, title.getSamples().size());
        assertIndexContract(data.getXMLMetaTreeModel(), title, library);
    }

    @Test
    public void utf8ByteOrderMarkIsRecognised() throws Exception {
        assertEquals("UTF-8", new XMLFile(Samples.path("edge/bom8.xml")).getEncoding());
    }

    @Test
    public void contentsStartAfterTheByteOrderMark() throws Exception {
        for (String name : new String[] {"edge/bom8.xml", "edge/bom16.xml"}) {
            // For both UTF-8 and UTF-16 files, the decoded text must begin with '<', so the byte
            // order mark never leaks in as a leading character.
            assertEquals(name, '<', new XMLFile(Samples.path(name)).getContents().charAt(0));
        }
    }
}
