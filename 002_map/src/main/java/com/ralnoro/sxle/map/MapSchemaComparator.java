package com.ralnoro.sxle.map;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.ResourceBundle;

/**
 * The MapSchemaComparator class provides set of static methods used to 
 * compare a map against a schema.
 * 
 */
public class MapSchemaComparator {
  static ResourceBundle res = java.util.ResourceBundle.getBundle("com.ralnoro.sxle.map.Resources");
  
  /**
   * Static state shared by every call and every thread. validate() clears and refills it whenever
   * the root passed in is not the same object as m_prevRoot.
   */
  private static ArrayList<String> m_paths=null;
  private static Isomer m_prevRoot=null;
  private static HashMap<String, Molecule> m_nodes=null;
  
  /** 
   * Compare a map against a meta tree model to determine 
   * if the structural definition of the map is valid for the 
   * map tree model.  This method first examines the map to 
   * determine if it is non-null and has at least one child.
   * Then it extracts the valid paths from the meta tree model
   * and confirms that map's schema has synchronized
   * structurally with the meta tree model. The test extracts the
   * XPath value from each table and each column to see if it 
   * can be found in the set of valid paths. 
   * 
   *  If something in the model isn't found in the paths, 
   *  a validation issue is added to the list.
   *  @param map the map to test
   *  @param root the root in the meta tree model against which
   *  the map is being compared
   * @param issues an array list of validation issues being populated
   * in the validation process.
   */
  public static void validate(Map map, Isomer root, ArrayList<ValidationIssue> issues) {
    // A null map or a map with no children produces no issues at all.
    if (map==null || map.getChildCount()<1 ) return;
    // A recursive schema gets one sync issue, and no path comparison is made for it.
    if (root instanceof Schema && ((Schema)root).isRecursive()) {
        String msg = MessageFormat.format(res.getString("MsgWarnRecursiveSchemaMSC.txt"), root.getName());          
        ValidationIssue vi = new ValidationIssue(ValidationIssue.kSEV_SYNC,msg,root);
        issues.add(vi);
        return;
    }
    if (m_paths==null) m_paths = new ArrayList<String>();
    if (m_nodes==null) m_nodes = new HashMap<String,Molecule>();
    try {
      // This compares object identity, not equals(), so an equal but distinct root still causes a
      // full rescan.
      if ( root != m_prevRoot) {    // flush everything if given a new root
          m_nodes.clear();
          m_paths.clear();
          getValidPaths(root, null);
       }
       compareMap( map, issues);
       return;    
    } catch (StackOverflowError e) {
      return;
    }
  }
  
 /**
 * Extract the set of all valid paths from the meta tree model into
 * m_paths and m_nodes. This information is used by the validate()
 * method to check each path specified in the map. Each path is built from the walk, since the
 * children that XSDParser shares from a global element still have that element as their parent.
 * @param iso the node whose subtree is scanned
 * @param pxp the path of iso's parent on the walk, null for the root of the walk
 */
  private static void getValidPaths(Molecule iso, String pxp) {
    String xp = (pxp == null) ? iso.getXPathName() : iso.getXPathName(pxp);
    if (xp != null) {
      if (xp.length() > 0) {
        // A path seen before stops the descent into this node's subtree, so m_nodes keeps the
        // first node found for each path. A node with an empty XPath is not recorded, but its
        // children are still scanned.
        if (m_paths.contains(xp)) {
          return;
        }
        m_paths.add(xp);
        m_nodes.put(xp, iso);
      }
    }
      
    for (int c=0; c < iso.getChildCount(); c++) {
      Object child = iso.getChildren().get(c);
      if ( child instanceof Molecule ) {
        getValidPaths((Molecule)child, xp);
      }
    }  
  }    
  
  
  private static void compareMap( Map map, ArrayList<ValidationIssue> issues) {
      for (int t=0; t < map.getTableCount(); t++ ) {
          Table tab = map.getTable(t);
          // check XPath of the table
          if (validPath(tab.getXPath(), m_paths) == false) {
              String msg = MessageFormat.format(res.getString("VMsgSchemaTablePathNoSynch.txt"),tab.getName());          
              ValidationIssue vi = new ValidationIssue(ValidationIssue.kSEV_SYNC,msg,tab);
              issues.add(vi);
          }
          // check all columns that are not ordinal
          for ( int c=0; c < tab.getColumnCount(); c++ ) {
              Column col = tab.getColumn(c);
              // Ordinal columns get no path, datatype or length check.
              if (col.isOrdinal()) continue;
              XPath xpc = col.getXPath();
              if (validPath(col.getXPath(), m_paths) == false) {
                  String msg = MessageFormat.format(res.getString("VMsgSchemaColumnPathNoSynch.txt"),col.getName());          
                  ValidationIssue vi = new ValidationIssue(ValidationIssue.kSEV_SYNC,msg,col);
                  issues.add(vi);
              } else {
                  String path = xpc.getValue();
                  // validPath() accepts an empty or missing XPath, so such a column has no schema
                  // node to compare against.
                  if (path==null || path.length()==0) continue;
                  Isomer node = null;
                  // Every path in m_paths was put into m_nodes together with its node, so a path
                  // that passed validPath() finds its node here.
                  node = (Isomer) m_nodes.get(path); 
                  // A node datatype or length of 0 is not checked. The datatype check comes first,
                  // so a column gets at most one of these two issues.
                  if (node.getDatatype() != col.getDatatype() && 
                      node.getDatatype() != Datatype.kDT_UNKNOWN) {
                      String msg = MessageFormat.format(res.getString("VMsgSchemaDatatypeMismatch.txt"),
                              col.getName(), tab.getName());          
                      ValidationIssue vi = new ValidationIssue(ValidationIssue.kSEV_SYNC,msg,col);
                      issues.add(vi);
                  } else if ( node.getLength() != col.getLength() && 
                          node.getLength() != 0) {
                      String msg = MessageFormat.format(res.getString("VMsgSchemaLengthMismatch.txt"),
                              col.getName(), tab.getName());          
                      ValidationIssue vi = new ValidationIssue(ValidationIssue.kSEV_SYNC,msg,col);
                      issues.add(vi);
                  }                                           
              }
          }
      }
      return;
  }
  
  private static boolean validPath(XPath path, ArrayList<String> paths ) {
    // A missing or empty XPath counts as valid.
    if (path==null || path.getValue()==null || path.getValue().length()<1 ) return true;
    String xpv = path.getValue();
    for ( int i=0; i<paths.size(); i++ ) {
      String p = paths.get(i);
      // Paths must match exactly, character for character. The list is searched in order.
      if ( xpv.compareTo(p) == 0 ) return true;
    }
    return false;
  }
    
}
