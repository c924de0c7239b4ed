/*
 * Exercises automatic map building from an XML metadata tree and from a schema element, the
 * namespace list that auto-mapping fills, map validation with its comparisons against data and
 * schema, and saving the log as XML. Each test loads its samples through Samples and builds its
 * own Map, so the tests share no map state. The static Logger is the one thing they share, and it
 * is set up once before any test runs. The temporary folder rule gives the log-saving test a fresh
 * file that JUnit deletes afterwards.
 */
package com.ralnoro.sxle.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Auto-mapping XML data and schemas, validating maps, and saving the log. */
public class AutoMapValidationTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Runs once before all tests so the static Logger is ready before saveWritesEventsAndDetails
     * logs an event and saves it.
     */
    @BeforeClass
    public static void initLog() {
        Logger.init();
    }

    @Test
    public void autoMakeFromXMLMakesATablePerElementWithChildrenOrRepeats() throws Exception {
        ModelBundle xml = Samples.xml("library.xml");
        Map map = new Map();
        // The root of the XML metadata tree is the node mapped from, and the third argument is
        // left null.
        map.autoMake((Polymer) xml.getXMLMetaTreeModel().getRoot(), xml, null);
        // The expected order is the sample document walked parent before children, with one table
        // per element that has children or repeats.
        assertEquals(Arrays.asList("library", "info", "book", "title", "author"), Samples.tableNames(map));
        Table book = map.getTable(2);
        assertEquals("/library/book", book.getXPath().getValue());
        // The first two columns are the ordinals of the parent table and of this table, named
        // element_ORDINAL. Attributes become element_attribute, so book's @id gives book_id, and
        // leaf children keep their own names.
        assertEquals(Arrays.asList("library_ORDINAL", "book_ORDINAL", "book_id", "book_lang", "price", "published"),
                Samples.columnNames(book));
        assertEquals("/library/book/@id", book.getColumn(2).getXPath().getValue());
        // Table 4 is author; its column 2 comes after its two ordinals and holds the element's own
        // text, so its path equals the table path.
        assertEquals("/library/book/author", map.getTable(4).getColumn(2).getXPath().getValue());
    }

    @Test
    public void autoMakeFromASchemaElementMakesTablesWithSchemaFacets() throws Exception {
        ModelBundle xsd = Samples.xsd("library.xsd");
        // The first filtered child of the schema root is the library element declaration used as
        // the start node.
        Isomer library = (Isomer) ((Schema) xsd.getXSDTreeModel().getRoot()).getFilteredChildren().get(0);
        Map map = new Map();
        map.autoMake(library, xsd, null);
        // Unlike the data case, author gets no table here and shows up as a column of book,
        // checked with containsAll because column order is not asserted.
        assertEquals(Arrays.asList("library", "info", "book", "title"), Samples.tableNames(map));
        Table book = map.getTable(2);
        assertEquals("/library/book", book.getXPath().getValue());
        assertTrue(Samples.columnNames(book).containsAll(
                Arrays.asList("library_ORDINAL", "book_ORDINAL", "book_id", "book_lang", "price", "published", "author")));
        Column lang = book.getColumn(Samples.columnNames(book).indexOf("book_lang"));
        assertEquals("/library/book/@lang", lang.getXPath().getValue());
        // The lang attribute's enumeration carries over to the column in the schema's order, and
        // author's length of 20 also reaches the column.
        assertEquals(Arrays.asList("en", "fr", "de"), lang.getEnumValues());
        assertEquals(20, book.getColumn(Samples.columnNames(book).indexOf("author")).getLength());
    }

    /**
     * Returns the namespace list of a freshly auto-made map, so each namespace test starts from
     * its own list.
     */
    private static NamespaceList autoMadeNamespaces() throws Exception {
        ModelBundle xml = Samples.xml("edge/ns.xml");
        Map map = new Map();
        map.autoMake((Polymer) xml.getXMLMetaTreeModel().getRoot(), xml, null);
        return map.getNamespaces();
    }

    @Test
    public void namespaceLabelsReplaceURIsAnywhereInAPath() throws Exception {
        NamespaceList nsl = autoMadeNamespaces();
        // Each braced URI becomes its one-based label in every step of the path, not just the
        // first: urn:one is {1} and urn:two is {2}.
        assertEquals("{1}item/{2}code", nsl.compressPath("{urn:one}item/{urn:two}code"));
        assertEquals("{urn:one}item/{urn:two}code", nsl.expandPath("{1}item/{2}code"));

        // After clearing and adding only urn:two, that URI is now label 1, so labels follow
        // position in the list, not the URI.
        nsl.clear();
        nsl.add(new Namespace("q", "urn:two"));
        assertEquals("/{1}a", nsl.compressPath("/{urn:two}a"));
        assertEquals("/{urn:two}a", nsl.expandPath("/{1}a"));
    }

    @Test
    public void namespaceListKeepsTheListContract() throws Exception {
        NamespaceList nsl = autoMadeNamespaces();
        // subList takes half-open bounds as java.util.List does, so (1, 3) yields elements 1 and
        // 2.
        assertEquals(Arrays.asList(nsl.get(1), nsl.get(2)), nsl.subList(1, 3));
        assertEquals(nsl.size(), nsl.subList(0, nsl.size()).size());

        Iterator<Namespace> it = nsl.iterator();
        Namespace first = it.next();
        // Removal through the iterator must change the list itself.
        it.remove();
        assertFalse(nsl.contains(first));
    }

    @Test
    public void validateAcceptsTheSampleMapAndRejectsDuplicateTables() throws Exception {
        Map map = Samples.map(Samples.path("library.map"));
        ArrayList<ValidationIssue> issues = new ArrayList<ValidationIssue>();
        // A valid map still yields issues, and the last one is informational.
        assertTrue(map.validate(issues));
        assertEquals(ValidationIssue.kSEV_INFO, issues.get(issues.size() - 1).getSeverity());

        // Renaming table 1 to BOOK duplicates table 0's name; validation then fails with an error
        // listed first that points at table 0.
        map.getTable(1).setName("BOOK");
        issues.clear();
        assertFalse(map.validate(issues));
        assertEquals(ValidationIssue.kSEV_ERR, issues.get(0).getSeverity());
        assertSame(map.getTable(0), issues.get(0).getMapItem());
    }

    @Test
    public void dataComparatorReportsMapPathsMissingFromTheData() throws Exception {
        ModelBundle xml = Samples.xml("library.xml");
        Polymer root = (Polymer) xml.getXMLMetaTreeModel().getRoot();
        Map map = Samples.map(Samples.path("library.map"));
        ArrayList<ValidationIssue> issues = new ArrayList<ValidationIssue>();
        // The unchanged sample map matches the sample data, so nothing is added.
        MapDataComparator.validate(map, root, issues);
        assertEquals(0, issues.size());

        // The data has no editor under book. The list is not cleared, so a count of one shows this
        // path raises the only issue, a sync issue on table 1.
        map.getTable(1).setXPath("/library/book/editor");
        MapDataComparator.validate(map, root, issues);
        assertEquals(1, issues.size());
        assertSame(map.getTable(1), issues.get(0).getMapItem());
        assertEquals(ValidationIssue.kSEV_SYNC, issues.get(0).getSeverity());
    }

    @Test
    public void schemaComparatorReportsADatatypeDifference() throws Exception {
        ModelBundle xsd = Samples.xsd("library.xsd");
        Map map = Samples.map(Samples.path("library.map"));
        ArrayList<ValidationIssue> issues = new ArrayList<ValidationIssue>();
        // Exactly one column differs from the schema, PUBLISHED, and it gives a single sync issue.
        MapSchemaComparator.validate(map, (Isomer) xsd.getXSDTreeModel().getRoot(), issues);
        assertEquals(1, issues.size());
        assertEquals("PUBLISHED", issues.get(0).getMapItem().getName());
        assertEquals(ValidationIssue.kSEV_SYNC, issues.get(0).getSeverity());
    }

    @Test
    public void saveWritesEventsAndDetails() throws Exception {
        ArrayList<Tuple> details = new ArrayList<Tuple>();
        details.add(new Tuple("File", "library.xml"));
        // The warning severity is saved as the word Warning, and each Tuple detail as an Item and
        // Value pair.
        Logger.log("Checked the sample", details, LogItem.kSEV_WARN);
        File out = tmp.newFile("log.xml");
        Logger.save(out);
        // The file is read back as UTF-8 and checked by substring, so element order and whitespace
        // in the saved log don't matter.
        String text = new String(Files.readAllBytes(out.toPath()), Charset.forName("UTF-8"));
        assertTrue(text.contains("<XMLMapperLog>"));
        assertTrue(text.contains("<Description>Checked the sample</Description>"));
        assertTrue(text.contains("<Severity>Warning</Severity>"));
        assertTrue(text.contains("<Item>File</Item>"));
        assertTrue(text.contains("<Value>library.xml</Value>"));
    }
}
