/*
 * Exposes the Schema and Isomer tree to a Swing JTree through the TreeModel interface. The root
 * Schema shows its filtered children. Any other Isomer shows its sample, if it has one, at index
 * 0, followed by its children. getChild, getChildCount and getIndexOfChild must keep this same
 * indexing. Listeners are held in a Vector and called in the order they were added, and edits
 * through the tree are ignored.
 */
package com.ralnoro.sxle.map;

import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

    /**
     * Tree model exposing a parsed schema to a JTree.
     */
public class XSDTreeModel implements TreeModel {
	static ResourceBundle res = ResourceBundle.getBundle("com.ralnoro.sxle.map.Resources");
    private Vector <TreeModelListener> m_treeModelListeners = 
    	new Vector <TreeModelListener>();
	Schema m_root;
	
	
	/**
	 * Without a parsed schema the root is an empty Schema whose name comes from the resource
	 * bundle.
	 */
	public XSDTreeModel() {
		Schema s = new Schema();
		s.setName(res.getString("SchemaDefaultName.txt"));
		m_root = s;
	}

	public XSDTreeModel(Schema root) {
		m_root = root;
	}

    @Override
	public Object getRoot() {
		return m_root;
	}

    @Override
	public Object getChild(Object parent, int index) {
		assert parent != null;
		assert index >= 0;
		
        // Return the nth child of parent.
    	if (parent instanceof Schema) {
    		return ((Schema) parent).getFilteredChildren().get(index);
    	}
    	else {
    		Isomer i = (Isomer) parent;
    		int n = i.getChildren().size();
    		// index may equal n because a sample shifts children up by one. For example, with a
    		// sample and 2 children, 0 is the sample, 1 is child 0 and 2 is child 1.
    		assert index <= n;
    		// The sample, if any, comes first.
    		if (i.hasSample()) {
    			if (index == 0) {
    				return i.getSample();
    			}
    			index--;
    		}
    		return i.getChildren().get(index);
    	}
	}

    @Override
	public int getChildCount(Object parent) {
		// Anything that is not an Isomer has no children.
		if (!(parent instanceof Isomer)) {
			return 0;
		}
		
		// Count is a little different depending on isomer type.
    	if (parent instanceof Schema) {
    		return ((Schema) parent).getFilteredChildCount();
    	}
    	else {
    		Isomer i = (Isomer) parent;
    		int n = i.getChildren().size();
    		if (i.hasSample()) {
    			n++;
    		}
    		return n;
    	}
	}

    @Override
	public boolean isLeaf(Object node) {
		// Test whether node is a leaf.
		if (node instanceof Sample) {
			return true;	// by definition
		}
		
		// Samples are leaves whatever their counts; other nodes are leaves when they have no
		// children and no sample.
		return getChildCount(node) <= 0;
	}

	/**
	 * Edits through the tree are not supported; does nothing.
	 */
    @Override
	public void valueForPathChanged(TreePath path, Object newValue) {
	}

    @Override
	public int getIndexOfChild(Object parent, Object child) {
		if (!(parent instanceof Isomer)) {
			return -1;
		}
		
    	if (parent instanceof Schema) {
    		return ((Schema) parent).getFilteredChildren().indexOf(child);
    	}

    	Isomer m = (Isomer) parent;
    	if (m.hasSample() && child instanceof Sample) {
    		return 0;
    	}
    	// A child that is not found stays -1 instead of being shifted by the sample slot.
    	int index = m.getChildren().indexOf(child);
    	// A sample takes slot 0, as in getChild.
    	return (m.hasSample() && index >= 0) ? index + 1 : index;
	}

	/*
	 * Use these methods to add and remove event
	 * listeners (e.g., the tree UI).
	 */
    @Override
	public void removeTreeModelListener(TreeModelListener tml) {
	    m_treeModelListeners.remove(tml);
	}
	
    @Override
	public void addTreeModelListener(TreeModelListener tml) {
		m_treeModelListeners.add(tml);
	}

	/*
	 * TreeModel event firing methods.
	 */
	public void fireTreeNodesChanged(TreeModelEvent e) {
		Enumeration<TreeModelListener>listeners = m_treeModelListeners.elements();
		
	    while (listeners.hasMoreElements()) {
	    	TreeModelListener listener = listeners.nextElement();
	    	listener.treeNodesChanged(e);
	    }
	  }

	public void fireTreeNodesInserted(TreeModelEvent e) {
		Enumeration<TreeModelListener>listeners = m_treeModelListeners.elements();
		
	    while (listeners.hasMoreElements()) {
	    	TreeModelListener listener = listeners.nextElement();
	    	listener.treeNodesInserted(e);
	    }
	}

	public void fireTreeNodesRemoved(TreeModelEvent e) {
			Enumeration<TreeModelListener>listeners = m_treeModelListeners.elements();
			
		    while (listeners.hasMoreElements()) {
		    	TreeModelListener listener = listeners.nextElement();
		    	listener.treeNodesRemoved(e);
		    }
	}
	
	public void fireTreeStructureChanged(TreeModelEvent e) {
		Enumeration<TreeModelListener>listeners = m_treeModelListeners.elements();
	
	    while (listeners.hasMoreElements()) {
	    	TreeModelListener listener = listeners.nextElement();
	    	listener.treeStructureChanged(e);
	    }
	}
	
	public void debugDump() {
	}
	
	private void debugDump(Isomer p, int nestLevel) {
	}
}
