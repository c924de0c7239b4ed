package com.ralnoro.sxle.map;

import javax.swing.tree.TreePath;

/**
 * Support basic TreeModel for metaView.
 */
public class XMLMetaTreeModel extends XMLTreeModel {

    //
    // Control parameters
    //------------------------------------------------------------------------------------------//

    /** Should we show the Samples as part of the tree structure, or as a simple count? */
    private static boolean m_showSamples = true;

    //------------------------------------------------------------------------------------------//
    //
    // Constructors/finalizers
    //

    /**
     * Null constructor.  Make up a meaningless Polymer, so the tree will draw.
     */
    public XMLMetaTreeModel() {
        // The superclass constructor runs first and sets a Molecule root, which is replaced here.
        // The root must be a Polymer because the methods below cast to Polymer.
        Polymer p = new Polymer();
        p.setName(res.getString("NoData.txt"));
        m_root = p;
        return;
    }

    /**
     * Constructor with supplied root Polymer
     * @param p
     */
    public XMLMetaTreeModel(Polymer p) {
        super();
        m_root = p;
    }

    //------------------------------------------------------------------------------------------//
    //
    // Methods
    //

    public void debugDump() {
    }

    private void debugDump(Polymer p, int nestLevel) {
    }

    /**
     * @param parent item to be queried
     * @param index of child desired
     * @return the indexed child
     */
    public Object getChild(Object parent, int index) {
        // Samples are always leaves.
        if (parent instanceof Sample)
                return(null);
        Polymer p = (Polymer) parent;
        Object c = null;
        /* Order is Samples then children */
        if (m_showSamples) {
            // Samples come first, then child Polymers. With 2 samples, index 2 returns the first
            // child Polymer.
            if (index < p.getSamples().size()) // if index out of range, OK to fall through here
                return(p.getSamples().get(index));
            // otherwise, adjust...
            int i = index - p.getSamples().size();
            // This index is not bounds-checked, so the caller must keep it below getChildCount().
            c = ((Polymer) p.getChildren().get(i));
        }
        else {
            if (index < p.getChildren().size())
                c = ((Polymer) p.getChildren().get(index));
            else
                c = null; // logical, if non-sensical
        }
        return(c);
    }

    /**
     * @param parent the item to count children of
     * @return count of children of parent
     */
    public int getChildCount(Object parent) {
        if (parent instanceof Sample)
            return(0);
        // This count must follow the same samples-then-children rule as getChild(), or the tree
        // will ask for indexes that do not exist.
        Polymer p = (Polymer) parent;
        int size = p.getChildren().size();
        if (m_showSamples)
            size += p.getSamples().size();
        return(size);
    }

    /** @return true if it is a leaf (a Polymer without children or
     *  Samples), else false */
    public boolean isLeaf(Object node) {
        if (node instanceof Sample)
            return(true);
        Polymer p = (Polymer) node;
        // A null node is treated as a leaf.
        if (p == null)
            return(true);
        int size = p.getChildren().size();
        if (m_showSamples)
            size += p.getSamples().size();
        return (size == 0);
    }

    public void valueForPathChanged(TreePath path, Object newValue) {
        /* ignore */
    }

    /** @return the index of child desired */
    public int getIndexOfChild(Object parent, Object child) {
        int index = -1;
        Polymer p = (Polymer) parent;
        index = p.getSamples().indexOf(child);
        // The child position is offset by the sample count to match getChild(). With 3 samples,
        // the first child Polymer is reported at 3.
        if (m_showSamples && index < 0) {
            index = p.getChildren().indexOf(child);
            if (index >= 0)
                index += p.getSamples().size();
        }
        return(index);
    }

// End of XMLMetaTreeModel class

}
