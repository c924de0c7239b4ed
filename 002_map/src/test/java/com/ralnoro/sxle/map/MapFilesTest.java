package com.ralnoro.sxle.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Reading XML data, schemas and maps, and writing maps. */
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
        assertEquals(0, MapModelBuilder.readXML(new XMLFile(Samples.path("library.xml")), bundle));
        assertEquals("UTF-8", bundle.getXMLEncoding());
        Polymer meta = (Polymer) bundle.getXMLMetaTreeModel().getRoot();
        assertEquals("/library", meta.getXPathName());
        assertEquals("info", meta.getChildren().get(0).getName());
        assertEquals("book", meta.getChildren().get(1).getName());
        assertTrue(((Polymer) meta.getChildren().get(1)).getMaxCardinality() > 1);
    }

    @Test
    public void readXSDBuildsSchemaTree() throws Exception {
        ModelBundle bundle = new ModelBundle();
        assertEquals(0, MapModelBuilder.readXSD(new XMLFile(Samples.path("library.xsd")), bundle));
        Schema root = (Schema) bundle.getXSDTreeModel().getRoot();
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
        assertEquals(Arrays.asList("BOOK_ORDINAL", "LIBNAME", "ID", "LANG", "TITLE", "EN_TITLE", "PRICE",
                "PUBLISHED", "SECOND_AUTHOR"), Samples.columnNames(map.getTable(0)));
        assertEquals("/library/book/author", map.getTable(1).getXPath().getValue());
        assertEquals(Arrays.asList("BOOK_ORDINAL", "AUTHOR_SEQ", "AUTHOR"), Samples.columnNames(map.getTable(1)));
    }

    @Test
    public void writtenMapsReadBackWithTheSameTablesAndColumns() throws Exception {
        Map map = Samples.map(Samples.path("library.map"));
        File saved = tmp.newFile("saved.map");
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
                    assertEquals(String.valueOf(a.getColumn(c).getXPath()), String.valueOf(b.getColumn(c).getXPath()));
                }
            }
        }
    }
}
