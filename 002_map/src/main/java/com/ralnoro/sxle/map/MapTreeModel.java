/*
 * Adapts a Map hierarchy to Swing's TreeModel so a JTree can display it. The root is a Map, each
 * node's children come from its Atom child list, and Column and AVPair nodes are always shown as
 * leaves. Listeners registered through addTreeModelListener are told of changes only when a caller
 * invokes one of the fire methods, and valueForPathChanged ignores edits made in the tree.
 */
package com.ralnoro.sxle.map;

import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class MapTreeModel implements TreeModel {
  static ResourceBundle res = java
      .util.ResourceBundle.getBundle("com.ralnoro.sxle.map.Resources");
  
  private Vector<TreeModelListener> m_treeModelListeners = new Vector<TreeModelListener>();
  Map m_root;
  
  /**
   * The no-argument form builds an empty Map named from the resource bundle, so the default tree
   * still has a titled root.
   */
  public MapTreeModel() {
    Map m = new Map();
    m.setName(res.getString("DefaultMapName.txt"));
    m_root = m;
    return;
  }
  
  public MapTreeModel(Map root) {
    m_root = root;
    return;
  }
  
  public Object getRoot() {
    return m_root;
  }
  
  /**
   * Method getChild.
   * @param Object parent
   */
  public Object getChild(Object parent, int index) {
    // The cast is unchecked, so parent must be an Atom. A parent with no children returns null
    // instead of an index error, but any other out-of-range index throws from the list.
    Atom m = (Atom) parent;
    if ( m.getChildCount() == 0 )
      return null;
    return m.getChildren().get(index);
  }
  
  /**
   * Method getChildCount.
   * @param Object parent
   */
  public int getChildCount(Object parent) {
    // Non-Atom nodes and a null child list both report zero children, so JTree never asks such
    // nodes for a child.
    if ( !(parent instanceof Atom) ) 
      return 0;
    Atom m = (Atom) parent;
    if ( m.getChildren() == null )
      return 0;
    return m.getChildren().size();
  }

  /**
   * Method isLeaf.
   * @param Object node
   */
  public boolean isLeaf(Object node) {
    int cc=0;
    if ( node instanceof Atom ) {
      Atom a = (Atom)node;
      cc = a.getChildCount();
    }
    // Column and AVPair are leaves even if they hold children. Any other node is a leaf only when
    // cc is 0: an Atom with 2 children can be expanded, while a non-Atom object keeps cc at 0 and
    // is a leaf.
    if ( cc == 0 || 
      node instanceof Column || 
      node instanceof AVPair )
      return true;
    else
      return false;
  }

  /**
   * Method valueForPathChanged.
   * @param TreePath path
   * @param Object newValue
   */
  public void valueForPathChanged(TreePath path, Object newValue) {
  }

  /**
   * Method getIndexOfChild.
   * @param Object parent
   * @param Object child
   */
  public int getIndexOfChild(Object parent, Object child) {
    // List.indexOf gives -1 when child is not in the parent's list. The parent must be an Atom
    // whose child list is not null.
    Atom m = (Atom) parent;
    return m.getChildren().indexOf(child);
  }

  /**
   * Method removeTreeModelListener.
   * @param TreeModelListener tml
   */
  public void removeTreeModelListener(TreeModelListener tml) {
    m_treeModelListeners.remove(tml);
  }

  /**
   * Method addTreeModelListener.
   * @param TreeModelListener tml
   */
  public void addTreeModelListener(TreeModelListener tml) {
    m_treeModelListeners.add(tml);
  }
  
  
  public void debugDump( ) {
    return;
  }
  
  private void debugDump( Atom a, int nestLevel ) {
    return;
  }
  
  public void fireTreeNodesChanged(TreeModelEvent e) {
    // Listeners are notified in the order they were registered.
    Enumeration<TreeModelListener> listeners = m_treeModelListeners.elements();
    while ( listeners.hasMoreElements() ) {
      TreeModelListener listener = listeners.nextElement();
      listener.treeNodesChanged(e);
    }
  }
  public void fireTreeNodesInserted(TreeModelEvent e) {
    Enumeration<TreeModelListener> listeners = m_treeModelListeners.elements();
    while ( listeners.hasMoreElements() ) {
      TreeModelListener listener = listeners.nextElement();
      listener.treeNodesInserted(e);
    }
  }
  public void fireTreeNodesRemoved(TreeModelEvent e) {
    Enumeration<TreeModelListener> listeners = m_treeModelListeners.elements();
    while ( listeners.hasMoreElements() ) {
      TreeModelListener listener = listeners.nextElement();
      listener.treeNodesRemoved(e);
    }
  }
  public void fireTreeStructureChanged(TreeModelEvent e) {
    Enumeration<TreeModelListener> listeners = m_treeModelListeners.elements();
    while ( listeners.hasMoreElements() ) {
      TreeModelListener listener = listeners.nextElement();
      listener.treeStructureChanged(e);
    }
  }
}
