package com.ralnoro.sxle.map;

import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Support basic TreeModel for mapping XML Molecules to a tree.
 */
public class XMLTreeModel implements TreeModel {
    /** Resources */
    static ResourceBundle res =
        ResourceBundle.getBundle("com.ralnoro.sxle.map.Resources");
    //
    // Private fields
    //------------------------------------------------------------------------------------------//
    private Vector<TreeModelListener> treeModelListeners = new Vector<TreeModelListener>();
    
    /**
     * This is package-private so that subclasses can set their own root. Any assigned root must be
     * a Molecule.
     */
    Molecule m_root;
    //
    // Constructors/finalizers
    //------------------------------------------------------------------------------------------//
    /**
     * Null constructor.  Make up a meaningless Molecule, so the tree will draw.
     */
    public XMLTreeModel() {
        // This placeholder root gives a tree view something to draw before data is supplied.
        Molecule m = new Molecule();
        m.setName(res.getString("NoData.txt"));
        m_root = m;
        return;
    }
    /**
     * Constructor with supplied root Molecule
     * @param m
     */
    public XMLTreeModel(Molecule m) {
        super();
        m_root = m;
    }
    //
    // Methods
    //------------------------------------------------------------------------------------------//
    public Object getRoot() {
        return m_root;
    }
    public void debugDump() {
    }

    private void debugDump(Molecule m, int nestLevel) {
    }
    /*
     * @param parent item to be queried
     * @param index of child desired
     * @return the indexed child
     */
    public Object getChild(Object parent, int index) {
        Molecule m = (Molecule) parent;
        // The index is not bounds-checked here and must be below getChildCount(parent).
        Molecule c = (Molecule) m.getChildren().get(index);
        return(c);
    }
    /*
     * @param parent the item to count children of
     * @return count of children of parent
     */
    public int getChildCount(Object parent) {
        Molecule m = (Molecule) parent;
        return(m.getChildren().size());
    }
    /*
     * @return true if it is a leaf (a Molecule without children), else false */
    public boolean isLeaf(Object node) {
        Molecule m = (Molecule) node;
        return(m.getChildren().size() == 0);
    }
    /**
     * Edits from the tree are ignored, so the model only changes through its Molecules.
     */
    public void valueForPathChanged(TreePath path, Object newValue) {
    }
    /** @return the index of child desired */
    public int getIndexOfChild(Object parent, Object child) {
        Molecule m = (Molecule) parent;
        // The result is -1 when child is not under parent, as TreeModel expects.
        return(m.getChildren().indexOf(child));
    }
    public void removeTreeModelListener(TreeModelListener tml) {
        treeModelListeners.removeElement(tml);
    }
    public void addTreeModelListener(TreeModelListener tml) {
        // Vector is synchronized and allows duplicates. removeElement drops only the first
        // matching entry.
        treeModelListeners.addElement(tml);
    }
// End of XMLTreeModel class
}
