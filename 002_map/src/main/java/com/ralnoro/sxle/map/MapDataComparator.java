package com.ralnoro.sxle.map;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.ResourceBundle;

/**
 * Compares a map to data for synchronization. Assumes use as a static object
 * or test version assumes fresh objects (could be made non-static
 * by changing static methods and members into instance methods and
 * members)
 */
public class MapDataComparator {

    /**
     * Allows double byte language resources to be used.
     */
    static ResourceBundle res = ResourceBundle.getBundle("com.ralnoro.sxle.map.Resources");
    /**
     * Static and shared by all calls, so calls must not overlap.
     */
    private static ArrayList<String> m_paths = null;
    private static Polymer m_prevRoot = null;

    /**
     * Checks the paths of the tables and columns of a map against the
     * paths found in the data and adds an issue for each one not found.
     * @param map Value object from map parser
     * @param root Tree model root containing the data
     * @param issues list receiving the issues found within the map
     */
    public static void validate(Map map, Polymer root, ArrayList<ValidationIssue> issues) {
        // A null map or root adds no issues.
        if (map == null || root == null) {
            return;
        }

        if (m_paths == null) {
            m_paths = new ArrayList<String>();
        }

        // check to see if this root is the same
        if (root != m_prevRoot) {
            // The path list is rebuilt whenever root differs from m_prevRoot.
            m_paths.clear();
            getValidPaths(root);
        }

        // make sure the tables and columns in the map are valid paths
        compareMap(map, issues);
    }

    /**
     * Collects every non-empty XPath name in the tree, depth first, duplicates included.
     */
    private static void getValidPaths(Molecule root) {
        String xp = root.getXPathName();

        // add this path to the collection
        if (xp != null && xp.length() > 0) {
            m_paths.add(xp);
        }

        // recursively add paths
        for (int c = 0; c < root.getChildCount(); c++) {
            Object child = root.getChildren().get(c);
            if (child instanceof Molecule) {
                getValidPaths((Molecule) child);
            }
        }
    }

    /**
     * Adds a sync issue for each table, and each column, whose path is not among the data
     * paths.
     */
    private static void compareMap(Map map, ArrayList<ValidationIssue> issues) {
        for (int t = 0; t < map.getTableCount(); t++) {
            Table tab = map.getTable(t);
            if (!validPath(tab.getXPath(), m_paths)) {
                String msg = MessageFormat.format(res.getString("VMsgTablePathNoSynch.txt"), new String[]{tab.getName()});
                ValidationIssue vi = new ValidationIssue(ValidationIssue.kSEV_SYNC, msg, tab);
                issues.add(vi);
            }
            for (int c = 0; c < tab.getColumnCount(); c++) {
                Column col = tab.getColumn(c);
                if (!validPath(col.getXPath(), m_paths)) {
                    String msg = MessageFormat.format(res.getString("VMsgColumnPathNoSynch.txt"), new String[]{col.getName(), tab.getName()});
                    ValidationIssue vi = new ValidationIssue(ValidationIssue.kSEV_SYNC, msg, col);
                    issues.add(vi);
                }
            }
        }
    }

    /**
     * Matching is exact and case-sensitive; a null or empty path always counts as found.
     */
    private static boolean validPath(XPath path, ArrayList<String> paths) {
        if (path == null || path.getValue() == null || path.getValue().length() < 1) {
            return true;  // an empty path is ok
        }
        String xpv = path.getValue();
        for (int i = 0; i < paths.size(); i++) {
            String p = paths.get(i);
            if (xpv.compareTo(p) == 0) {
                return true;
            }
        }
        return false;
    }
}
