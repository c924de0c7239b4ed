package com.ralnoro.sxle.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Map files: what is written must be what is read back. */
public class MapFileTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void setUp() {
        Logger.init();
    }

    private static String sample(String name) throws Exception {
        return new File(MapFileTest.class.getResource("/samples/" + name).toURI()).getPath();
    }

    private static Map read(String path) throws Exception {
        ModelBundle bundle = new ModelBundle();
        assertEquals(0, MapModelBuilder.readMap(new XMLFile(path), bundle));
        return bundle.getMap();
    }

    private static void assertFlagAndOutput(Map map) {
        assertTrue(map.getTable(0).getColumn(0).getUsesNonSupportedSyntax());
        assertEquals("T", map.getOutput().getTable());
        assertEquals(1, map.getOutput().getAVPairCount());
        assertEquals("me", map.getOutput().getAVPair(0).getValue());
    }

    @Test
    public void roundTripKeepsNotSupportedFlagAndOutput() throws Exception {
        System.setProperty("sas.xmlatlas.undoc.MyNameIsMudd", "true");
        try {
            Map map = read(sample("edge/notsupp.map"));
            assertFlagAndOutput(map);
            String dest = tmp.newFile("notsupp.map").getPath();
            MapModelBuilder.writeMap(dest, map);
            assertFlagAndOutput(read(dest));
        } finally {
            System.clearProperty("sas.xmlatlas.undoc.MyNameIsMudd");
        }
    }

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
        assertTrue(utf.contains("caf\u00c3\u00a9"));
        String iso = save("iso.map", "ISO-8859-1");
        assertTrue(iso.contains("encoding=\"ISO-8859-1\""));
        assertTrue(iso.contains("caf\u00e9\""));
        assertFalse(iso.contains("caf\u00c3\u00a9"));
    }

    @Test
    public void formatWithWidthAndDotKeepsItsColumn() throws Exception {
        Map map = read(sample("edge/fmtdot.map"));
        assertEquals("DATE", map.getTable(0).getColumn(0).getFormat().getName());
    }

    @Test
    public void classAttributeBeforeVersion19IsLoggedAsClass() throws Exception {
        read(sample("edge/v11.map"));
        boolean found = false;
        for (LogItem item : Logger.getLog()) {
            if (item.getDescription().contains("class attribute")) {
                assertEquals("class", item.getDetails().get(1).getValue());
                found = true;
            }
        }
        assertTrue(found);
    }
}
