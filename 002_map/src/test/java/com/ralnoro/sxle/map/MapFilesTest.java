/*
 * Covers reading XML data, schemas and maps through MapModelBuilder and writing maps back, holding
 * to the rule that a written map reads back with the same names and paths. Each reader fills a
 * fresh ModelBundle and returns a status, and 0 is expected for good input. writeMap takes a
 * destination path, while genMapText returns the text. Edge samples test version-specific
 * handling, which is logged through the shared Logger and looked up in Logger.getLog.
 */
package com.ralnoro.sxle.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Reading XML data, schemas and maps, and writing maps: what is written is what is read back. */
public class MapFilesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void initLog() {
        Logger.init();
    }

    @Test
    public void readXMLBuildsDataAndMetaTrees() throws Exception {
        ModelBundle bundle = new ModelBundle();
        // readXML returns 0 for the sample and records UTF-8 as its encoding.
        assertEquals(0, MapModelBuilder.readXML(new XMLFile(Samples.path("library.xml")), bundle));
        assertEquals("UTF-8", bundle.getXMLEncoding());
        Polymer meta = (Polymer) bundle.getXMLMetaTreeModel().getRoot();
        assertEquals("/library", meta.getXPathName());
        assertEquals("info", meta.getChildren().get(0).getName());
        assertEquals("book", meta.getChildren().get(1).getName());
        // book repeats in the data, so its maximum cardinality is above one.
        assertTrue(((Polymer) meta.getChildren().get(1)).getMaxCardinality() > 1);
    }

    @Test
    public void aParserReadsAGoodFileAfterABrokenOne() throws Exception {
        ExtendedSAXParser parser = new ExtendedSAXParser();
        // The broken file leaves status 3. Parsing a good file with the same parser must bring the
        // status back to 0 and give a new root, so nothing from the failed run carries over.
        parser.parse(new XMLFile(Samples.path("edge/broken.xml")));
        assertEquals(3, parser.getStatus());
        parser.parse(new XMLFile(Samples.path("library.xml")));
        assertEquals(0, parser.getStatus());
        assertEquals("library", parser.getRoot().getChildNamed("library").getName());
    }

    @Test
    public void undeclaredPrefixIsReportedNotThrown() throws Exception {
        File xml = tmp.newFile("undeclared.xml");
        // The document is XML 1.1, which lets a child undeclare prefix p with an empty value;
        // readXML must return status 2 and not let an exception escape.
        Files.write(xml.toPath(), "<?xml version=\"1.1\"?><r xmlns:p=\"urn:a\"><c xmlns:p=\"\"/></r>".getBytes("UTF-8"));
        assertEquals(2, MapModelBuilder.readXML(new XMLFile(xml.getPath()), new ModelBundle()));
    }

    @Test
    public void readXSDBuildsSchemaTree() throws Exception {
        ModelBundle bundle = new ModelBundle();
        assertEquals(0, MapModelBuilder.readXSD(new XMLFile(Samples.path("library.xsd")), bundle));
        Schema root = (Schema) bundle.getXSDTreeModel().getRoot();
        // The schema root's first child is the library element declaration.
        Isomer library = (Isomer) root.getChildren().get(0);
        assertEquals("/library", library.getXPathName());
        assertEquals("info", library.getChildren().get(0).getName());
        assertEquals("book", library.getChildren().get(1).getName());
    }

    @Test
    public void readMapBuildsTablesAndColumns() throws Exception {
        ModelBundle bundle = new ModelBundle();
        assertEquals(0, MapModelBuilder.readMap(new XMLFile(Samples.path("library.map")), bundle));
        Map map = bundle.getMap();
        assertEquals("LIBMAP", map.getName());
        assertEquals(Arrays.asList("BOOK", "AUTHOR"), Samples.tableNames(map));
        // Column order follows the map file.
        assertEquals(Arrays.asList("BOOK_ORDINAL", "LIBNAME", "ID", "LANG", "TITLE", "EN_TITLE", "PRICE",
                "PUBLISHED", "SECOND_AUTHOR"), Samples.columnNames(map.getTable(0)));
        assertEquals("/library/book/author", map.getTable(1).getXPath().getValue());
        assertEquals(Arrays.asList("BOOK_ORDINAL", "AUTHOR_SEQ", "AUTHOR"), Samples.columnNames(map.getTable(1)));
    }

    @Test
    public void writtenMapsReadBackWithTheSameTablesAndColumns() throws Exception {
        Map map = Samples.map(Samples.path("library.map"));
        File saved = tmp.newFile("saved.map");
        // One copy is saved by writeMap and the other is written by hand from genMapText with
        // false; both must read back alike.
        assertEquals(0, MapModelBuilder.writeMap(saved.getPath(), map));
        File shown = tmp.newFile("shown.map");
        Files.write(shown.toPath(), MapModelBuilder.genMapText(map, false).getBytes(Charset.forName("UTF-8")));

        for (File f : new File[] {saved, shown}) {
            Map copy = Samples.map(f.getPath());
            assertEquals(map.getName(), copy.getName());
            assertEquals(Samples.tableNames(map), Samples.tableNames(copy));
            for (int t = 0; t < map.getTableCount(); t++) {
                Table a = map.getTable(t);
                Table b = copy.getTable(t);
                assertEquals(a.getXPath().getValue(), b.getXPath().getValue());
                assertEquals(Samples.columnNames(a), Samples.columnNames(b));
                for (int c = 0; c < a.getColumnCount(); c++) {
                    // Paths go through String.valueOf, so a column with no path compares as the
                    // text null on both sides.
                    assertEquals(String.valueOf(a.getColumn(c).getXPath()), String.valueOf(b.getColumn(c).getXPath()));
                }
            }
        }
    }

    /**
     * Reads a map into a fresh bundle and fails the test unless the status is 0.
     */
    private static Map read(String path) throws Exception {
        ModelBundle bundle = new ModelBundle();
        assertEquals(0, MapModelBuilder.readMap(new XMLFile(path), bundle));
        return bundle.getMap();
    }

    /**
     * The state the notsupp sample must keep: the non-supported-syntax flag on the first column,
     * an output table named T, and a single attribute-value pair with value me.
     */
    private static void assertFlagAndOutput(Map map) {
        assertTrue(map.getTable(0).getColumn(0).getUsesNonSupportedSyntax());
        assertEquals("T", map.getOutput().getTable());
        assertEquals(1, map.getOutput().getAVPairCount());
        assertEquals("me", map.getOutput().getAVPair(0).getValue());
    }

    @Test
    public void roundTripKeepsNotSupportedFlagAndOutput() throws Exception {
        // The property is set only for this test and cleared in finally, so later tests run
        // without it even when an assertion fails.
        System.setProperty("sas.xmlatlas.undoc.MyNameIsMudd", "true");
        try {
            Map map = read(Samples.path("edge/notsupp.map"));
            assertFlagAndOutput(map);
            String dest = tmp.newFile("notsupp.map").getPath();
            MapModelBuilder.writeMap(dest, map);
            // Reading the written file must give back the same flag and output.
            assertFlagAndOutput(read(dest));
        } finally {
            System.clearProperty("sas.xmlatlas.undoc.MyNameIsMudd");
        }
    }

    /**
     * Saves a tableless map whose output holds café, then reads the raw bytes as ISO-8859-1 so
     * that each byte becomes one character.
     */
    private String save(String name, String encoding) throws Exception {
        Map map = new Map();
        map.setEncoding(Charset.forName(encoding));
        map.getOutput().setTable("T");
        map.getOutput().addAVPair(new AVPair("owner", "caf\u00e9"));
        String dest = tmp.newFile(name).getPath();
        MapModelBuilder.writeMap(dest, map);
        return new String(Files.readAllBytes(new File(dest).toPath()), "ISO-8859-1");
    }

    @Test
    public void eachSaveUsesItsMapsEncoding() throws Exception {
        String utf = save("utf.map", "UTF-8");
        assertTrue(utf.contains("encoding=\"UTF-8\""));
        // In UTF-8, é is the two bytes C3 A9, read back as Ã©. In ISO-8859-1 it is the single byte
        // E9, so the text appears unchanged.
        assertTrue(utf.contains("caf\u00c3\u00a9"));
        String iso = save("iso.map", "ISO-8859-1");
        assertTrue(iso.contains("encoding=\"ISO-8859-1\""));
        assertTrue(iso.contains("caf\u00e9\""));
        assertFalse(iso.contains("caf\u00c3\u00a9"));
    }

    @Test
    public void formatWithWidthAndDotKeepsItsColumn() throws Exception {
        Map map = read(Samples.path("edge/fmtdot.map"));
        // A format written with a width and a dot still yields the format name DATE, and the
        // column is kept.
        assertEquals("DATE", map.getTable(0).getColumn(0).getFormat().getName());
    }

    @Test
    public void classAttributeBeforeVersion19IsLoggedAsClass() throws Exception {
        // Reading the older sample logs a class attribute message whose second detail value is
        // class.
        read(Samples.path("edge/v11.map"));
        boolean found = false;
        for (LogItem item : Logger.getLog()) {
            if (item.getDescription().contains("class attribute")) {
                assertEquals("class", item.getDetails().get(1).getValue());
                found = true;
            }
        }
        assertTrue(found);
    }

    @Test
    public void tableEndPathInAColumnIsSkippedAndReported() throws Exception {
        Map map = read(Samples.path("edge/v10end.map"));
        // The column holding the end path is dropped, leaving only TITLE, and an out-of-sequence
        // message is logged.
        assertEquals(Arrays.asList("TITLE"), Samples.columnNames(map.getTable(0)));
        boolean found = false;
        for (LogItem item : Logger.getLog()) {
            found |= item.getDescription().contains("TABLE_END_XPATH is out of sequence");
        }
        assertTrue(found);
    }

    @Test
    public void invalidLengthIsMarkedByOneComment() throws Exception {
        Map map = new Map();
        Table table = new Table();
        table.setName("T");
        table.setXPath("/library/book");
        Column column = new Column();
        column.setName("TITLE");
        column.setXPath(new XPath("/library/book/title"));
        table.addColumn(column);
        map.addTable(table);
        // A column whose length was never set gets this marker in the generated text, and every
        // Cartographer version must write the same marker.
        String comment = "<!-- ### LENGTH was invalid, using default ### -->";
        assertTrue(MapModelBuilder.genMapText(map, false).contains(comment));
        for (Cartographer c : new Cartographer[] {new Cartographer_1_0(), new Cartographer_1_1(),
                new Cartographer_1_2(), new Cartographer_1_9()}) {
            assertTrue(c.buildMap(map, false).contains(comment));
        }
    }

    @Test
    public void clearedMapKeepsOutputAndTakesNewTables() throws Exception {
        Map map = read(Samples.path("library.map"));
        // clearMap removes every table but keeps the output as a child, and tables can still be
        // added afterwards.
        map.clearMap();
        assertEquals(0, map.getTableCount());
        Table table = new Table();
        table.setName("T");
        map.addTable(table);
        assertEquals(Arrays.asList("T"), Samples.tableNames(map));
        assertTrue(map.getChildren().contains(map.getOutput()));
    }

    @Test
    public void unknownEncodingNameFallsBackToTheDefault() {
        Map map = new Map();
        map.setEncoding("ISO-8859-1");
        // An unknown name does not keep the earlier ISO-8859-1; it resets the encoding to
        // XMLFile's default.
        map.setEncoding("no-such-encoding");
        assertEquals(XMLFile.getDefaultEncoding(), map.getEncoding());
    }

    @Test(expected = IOException.class)
    public void failedWriteIsNotASave() throws Exception {
        // On Linux, writes to /dev/full fail with a no-space error, so writeMap must throw
        // IOException rather than report success.
        MapModelBuilder.writeMap("/dev/full", read(Samples.path("library.map")));
    }
}
