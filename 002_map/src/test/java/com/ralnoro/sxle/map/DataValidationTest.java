/*
 * Checks narrower behaviour of the engine and map model: a position condition inside a
 * double-slash path, contents sorting, validation of ordinal and branch paths, name fallbacks, log
 * sorting, copy constructors, and the independence of auto-mapped formats and paths. Maps come
 * from sample files through map() or from auto-mapping an XML sample through auto(). Each test
 * loads its own, so edits made in one test never reach another.
 */
package com.ralnoro.sxle.map;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** Extraction rules, contents sorting, map validation rules, the log order and copies. */
public class DataValidationTest {
    @BeforeClass
    public static void initLog() {
        Logger.init();
    }

    private static Map map(String name) throws Exception {
        return Samples.map(Samples.path(name));
    }

    /**
     * Auto-maps from the XML metadata root, like the other auto-mapping tests, with the third
     * argument null.
     */
    private static Map auto(ModelBundle b) {
        Map m = new Map();
        m.autoMake((Polymer) b.getXMLMetaTreeModel().getRoot(), b, null);
        return m;
    }

    @Test
    public void positionConditionOnDoubleSlash() throws Exception {
        ModelBundle b = Samples.xml("library.xml");
        // Builds table 0 of the edge map against the data tree root, then compares column 1 (rel)
        // with column 2 (abs) row by row; both must match, and Bob must be among them.
        MapTableModel t = new Engine().buildTableModel(map("edge/engine_edge.map"), b,
            (Molecule) b.getXMLTreeModel().getRoot(), 0, null, null);
        List<Object> rel = new ArrayList<Object>(), abs = new ArrayList<Object>();
        for (int r = 0; r < t.getRowCount(); r++) {
            rel.add(t.getValueAt(r, 1));
            abs.add(t.getValueAt(r, 2));
        }
        assertTrue(abs.contains("Bob"));
        assertEquals(abs, rel);
    }

    @Test
    public void contentsSortByEveryColumn() throws Exception {
        DefaultSortTableModel m = new Engine().buildContentsModel(map("library.map"), 0);
        // Every column must report sortable, and sorting it descending and then ascending must not
        // throw.
        for (int c = 0; c < m.getColumnCount(); c++) {
            assertTrue(m.isSortable(c));
            m.sortColumn(c, false);
            m.sortColumn(c, true);
        }
        // Column 2 of the contents model holds lengths as Integer; after an ascending sort they
        // must equal a sorted copy of themselves.
        m.sortColumn(2, true);
        List<Integer> lens = new ArrayList<Integer>();
        for (int r = 0; r < m.getRowCount(); r++)
            lens.add((Integer) m.getValueAt(r, 2));
        List<Integer> sorted = new ArrayList<Integer>(lens);
        Collections.sort(sorted);
        assertEquals(sorted, lens);
    }

    @Test
    public void ordinalAttributePathFailsValidation() throws Exception {
        Map m = map("library.map");
        assertTrue(m.validate(new ArrayList<ValidationIssue>()));
        // An increment path that ends in an attribute turns the valid sample into an invalid map.
        m.getTable(1).getColumn(0).setIncrementXPath("/library/book/@id");
        assertFalse(m.validate(new ArrayList<ValidationIssue>()));
    }

    @Test
    public void branchTestUsesPathSteps() throws Exception {
        Map m = map("library.map");
        Column title = m.getTable(0).getColumn(4), price = m.getTable(0).getColumn(6);
        // Both paths share text with /library/book but not its steps: bookshelf begins with book,
        // and boo is a prefix of it. Each column must still draw a warning, so the check compares
        // whole steps.
        title.setXPath("/library/bookshelf/title");
        price.setXPath("/library/boo");
        ArrayList<ValidationIssue> issues = new ArrayList<ValidationIssue>();
        m.validate(issues);
        List<Object> warned = new ArrayList<Object>();
        for (ValidationIssue i : issues)
            if (i.getSeverity() == ValidationIssue.kSEV_WARN)
                warned.add(i.getMapItem());
        assertTrue(warned.contains(title));
        assertTrue(warned.contains(price));
    }

    @Test
    public void blankOrDotOnlyNamesFallBack() throws Exception {
        // The column in the blank-format sample falls back to the name ID, and sasify turns a lone
        // space into _NAME.
        assertEquals("ID", map("edge/fmtblank.map").getTable(0).getColumn(0).getName());
        assertEquals("_NAME", SASName.sasify(" "));
    }

    @Test
    public void logSortsAscending() {
        List<LogItem> log = new ArrayList<LogItem>(Arrays.asList(
            new LogItem("c", 3), new LogItem("a", 1), new LogItem("b", 2)));
        LogItemComparator comp = new LogItemComparator();
        // true selects ascending order, so severities 1, 2 and 3 put a first and c last.
        comp.setMode(LogItemComparator.BY_SEVERITY, true);
        Collections.sort(log, comp);
        assertEquals("a", log.get(0).getDescription());
        assertEquals("c", log.get(2).getDescription());
    }

    @Test
    public void copiedColumnAndTable() throws Exception {
        Column ord = map("library.map").getTable(1).getColumn(1);
        ord.setDecrementXPath("/library/book/author");
        // The copy gets its own decrement path object with the same value, and it has no children.
        Column copy = new Column(ord);
        assertFalse(copy.hasChildren());
        assertNotSame(ord.getDecrementXPath(), copy.getDecrementXPath());
        assertEquals("/library/book/author", copy.getDecrementXPath().getValue());

        Map ns = auto(Samples.xml("edge/ns.xml"));
        // Every table in the namespace map copies with the same column count. addColumnAt returns
        // the new count, one above the original.
        for (Table t : ns.getTables()) {
            Table tc = new Table(t);
            assertEquals(t.getColumnCount(), tc.getColumnCount());
            Column last = t.getColumn(t.getColumnCount() - 1);
            assertEquals(t.getColumnCount() + 1, tc.addColumnAt(new Column(last), 0));
        }

        Table book = map("library.map").getTable(1);
        // Cutting book down to its first two columns before copying shows that the copy takes the
        // current column list.
        book.setColumns(new ArrayList<Atom>(book.getColumns().subList(0, 2)));
        assertEquals(2, new Table(book).getColumnCount());
    }

    @Test
    public void autoMappedColumnsOwnTheirFormatsAndPaths() throws Exception {
        Map m = auto(Samples.xml("library.xml"));
        // Column 3 of table 1 is auto-typed as an ISO 8601 date.
        Column date = m.getTable(1).getColumn(3);
        assertEquals(Datatype.kDT_8601DATE, date.getDatatype());
        int stock = Format.STOCKFORMATS[Format.kF_IS8601DA].getLength();
        // Widening this column's format must leave the stock format's length as it was, so each
        // column owns its format.
        date.getFormat().setLength(stock + 5);
        assertEquals(stock, Format.STOCKFORMATS[Format.kF_IS8601DA].getLength());

        Column parentOrd = m.getTable(2).getColumn(0);
        String inc = parentOrd.getIncrementXPath().getValue();
        // Moving table 0 must not change the parent ordinal path already given to table 2's first
        // column.
        m.getTable(0).setXPath("/elsewhere");
        assertEquals(inc, parentOrd.getIncrementXPath().getValue());
    }
}
