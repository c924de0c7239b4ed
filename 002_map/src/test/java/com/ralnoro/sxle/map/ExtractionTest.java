/*
 * Runs the engine and the code generator over the sample library map, which is loaded once into a
 * static field that the tests only read. buildTableModel turns the XML data tree into the rows of
 * one table, and buildContentsModel lists a table's columns by name, type and length.
 * SASCodeGenerator writes a program that reads the data file through the map file. rows flattens
 * any TableModel into strings, so a whole table compares in one assertion.
 */
package com.ralnoro.sxle.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.TableModel;

import org.junit.BeforeClass;
import org.junit.Test;

/** Extracting table data with a map, describing table contents and generating code. */
public class ExtractionTest {
    private static Map map;

    @BeforeClass
    public static void load() throws Exception {
        Logger.init();
        map = Samples.map(Samples.path("library.map"));
    }

    /**
     * Each cell goes through String.valueOf, so a null cell becomes the text null and numbers keep
     * their displayed form.
     */
    private static List<List<String>> rows(TableModel model) {
        List<List<String>> rows = new ArrayList<List<String>>();
        for (int r = 0; r < model.getRowCount(); r++) {
            List<String> row = new ArrayList<String>();
            for (int c = 0; c < model.getColumnCount(); c++) {
                row.add(String.valueOf(model.getValueAt(r, c)));
            }
            rows.add(row);
        }
        return rows;
    }

    @Test
    public void buildTableModelExtractsTheRowsOfEachTable() throws Exception {
        ModelBundle xml = Samples.xml("library.xml");
        Molecule root = (Molecule) xml.getXMLTreeModel().getRoot();

        // Table index 0 selects BOOK, extracted from the data tree root.
        MapTableModel book = new Engine().buildTableModel(map, xml, root, 0, "library.xml", "/data");
        assertEquals("BOOK", book.getName());
        assertEquals("SECOND_AUTHOR", book.getColumnName(8));
        // Values a book lacks, such as EN_TITLE and SECOND_AUTHOR for b2, come out as empty
        // strings, and the book ordinal counts 1 to 3 in document order.
        assertEquals(Arrays.asList(
                Arrays.asList("1", "City Library", "b1", "en", "Alpha", "Alpha", "12.50", "2004-03-31", "Bob"),
                Arrays.asList("2", "City Library", "b2", "fr", "Beta", "", "7", "2010-11-02", ""),
                Arrays.asList("3", "City Library", "b3", "xx", "Gamma", "Gamma", "20", "1999-01-15", "Eve")),
                rows(book));

        MapTableModel author = new Engine().buildTableModel(map, xml, root, 1, "library.xml", "/data");
        // Each AUTHOR row carries its book's ordinal and a sequence that restarts at 1 for each
        // book, so book 3 has authors 1 to 3.
        assertEquals(Arrays.asList(
                Arrays.asList("1", "1", "Ann"), Arrays.asList("1", "2", "Bob"), Arrays.asList("2", "1", "Cid"),
                Arrays.asList("3", "1", "Dee"), Arrays.asList("3", "2", "Eve"), Arrays.asList("3", "3", "Fay")),
                rows(author));
    }

    @Test
    public void buildContentsModelListsTheColumnsOfATable() {
        List<List<String>> author = rows(new Engine().buildContentsModel(map, 1));
        // Each contents row begins with name, type and length; both ordinals are numeric with
        // length 8.
        assertEquals(Arrays.asList("BOOK_ORDINAL", "numeric", "8"), author.get(0).subList(0, 3));
        assertEquals(Arrays.asList("AUTHOR_SEQ", "numeric", "8"), author.get(1).subList(0, 3));
        assertEquals(Arrays.asList("AUTHOR", "character", "20"), author.get(2).subList(0, 3));
        assertEquals(3, author.size());
        // Row 7 is PUBLISHED, a numeric column whose fourth and fifth entries both name IS8601DA.
        List<String> published = rows(new Engine().buildContentsModel(map, 0)).get(7);
        assertEquals(Arrays.asList("PUBLISHED", "numeric", "8", "IS8601DA", "IS8601DA"), published.subList(0, 5));
    }

    @Test
    public void generateWritesCodeForEveryTable() {
        // With all four flags true, the program must name the data file and the map file, assign
        // the library and list its datasets, and hold a contents, print and data step for each
        // table.
        String code = new SASCodeGenerator().generate(map, "/data/library.xml", "/data/library.map",
                true, true, true, true);
        assertTrue(code.contains("filename  library '/data/library.xml';"));
        assertTrue(code.contains("filename  SXLEMAP '/data/library.map';"));
        assertTrue(code.contains("libname   library xmlv2 xmlmap=SXLEMAP access=READONLY;"));
        assertTrue(code.contains("proc datasets lib=library; run;"));
        for (String table : new String[] {"BOOK", "AUTHOR"}) {
            assertTrue(code.contains("proc contents data=library." + table + " varnum; run;"));
            assertTrue(code.contains("proc print data=library." + table));
            assertTrue(code.contains("DATA " + table + "; SET library." + table + "; run;"));
        }
    }
}
