/*
 * Tests the proxy's two file-level calls against bundled samples. autoMap writes a map file, which
 * is read back through Samples to check its name, its table order and one table's columns.
 * validate is judged by its return code and by the last log item it adds.
 */
package com.ralnoro.sxle.map;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The API for callers without a window; new MapperProxy() puts this JVM in local mode. */
public class MapperProxyTest {
    /**
     * Each test gets an empty directory that JUnit removes afterwards, so maps that tests write
     * stay out of the source tree.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final MapperProxy proxy = new MapperProxy();

    @Test
    public void autoMapWritesAMapOfTheXML() throws Exception {
        File dest = new File(tmp.getRoot(), "auto.map");
        assertEquals(0, proxy.autoMap(Samples.path("library.xml"), dest.getPath()));
        Map map = Samples.map(dest.getPath());
        assertEquals("AUTO_GEN", map.getName());
        assertEquals(Arrays.asList("library", "info", "book", "title", "author"), Samples.tableNames(map));
        assertEquals(Arrays.asList("book_ORDINAL", "author_ORDINAL", "author"), Samples.columnNames(map.getTable(4)));
    }

    @Test
    public void validatePassesWellFormedXMLAndFailsAMissingFile() throws Exception {
        assertEquals(0, proxy.validate(Samples.path("library.xml")));
        // Index numLogItems() - 1 reads the newest entry, so each call's status must be the last
        // item logged.
        assertEquals("Status: PASS", proxy.logItemDescription(proxy.numLogItems() - 1));
        assertEquals(-1, proxy.validate(new File(tmp.getRoot(), "missing.xml").getPath()));
        assertEquals("Status: FAIL", proxy.logItemDescription(proxy.numLogItems() - 1));
    }
}
