/*
 * Loads samples through the same MapModelBuilder readers the application uses, filling a fresh
 * ModelBundle per call. It also flattens a map's tables or a table's columns into name lists, in
 * stored order, for list equality checks.
 */
package com.ralnoro.sxle.map;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Loads the sample files the way the window does and lists names for assertions. */
final class Samples {
    private Samples() {
    }

    static String path(String name) throws Exception {
        // Samples resolve as classpath resources under /samples and go through a URI, so escaped
        // characters become a plain path; an unknown name makes getResource return null and this
        // throws.
        return new File(Samples.class.getResource("/samples/" + name).toURI()).getPath();
    }

    static ModelBundle xml(String name) throws Exception {
        ModelBundle bundle = new ModelBundle();
        MapModelBuilder.readXML(new XMLFile(path(name)), bundle);
        return bundle;
    }

    static ModelBundle xsd(String name) throws Exception {
        ModelBundle bundle = new ModelBundle();
        MapModelBuilder.readXSD(new XMLFile(path(name)), bundle);
        return bundle;
    }

    /**
     * Takes a real path rather than a sample name, so it can read maps written to a temporary
     * folder.
     */
    static Map map(String path) throws Exception {
        ModelBundle bundle = new ModelBundle();
        MapModelBuilder.readMap(new XMLFile(path), bundle);
        return bundle.getMap();
    }

    static List<String> tableNames(Map map) {
        List<String> names = new ArrayList<String>();
        for (Table t : map.getTables()) {
            names.add(t.getName());
        }
        return names;
    }

    static List<String> columnNames(Table table) {
        List<String> names = new ArrayList<String>();
        for (int c = 0; c < table.getColumnCount(); c++) {
            names.add(table.getColumn(c).getName());
        }
        return names;
    }
}
