package com.ralnoro.sxle.map;

import java.util.ArrayList;

/**
 * An Isomer representing a reference to a schema definition,
 * distinguishing schema references from row and column classes.
 * 
 *
 */
public class Schema extends Isomer {

    private static final long serialVersionUID = -7776848653853411705L;
	private boolean m_recursive = false;
	
	/**
	 * Set whether this schema reference is recursive.
	 * @param rec  the new recursive flag
	 */
	public void setRecursive(boolean rec)
	{
		m_recursive = rec;
	}
    
    /**
	 * {@inheritDoc}
     */
    @Override
    public boolean isRecursive() {
    	return m_recursive;
	}
    
    /**
     * Return the immediate children of this Schema, but
     * filtering out the floaters if need be.
     * @return the filtered child list
     */
    public ArrayList<Atom> getFilteredChildren()
    {
    	// The preference is read on every call, so a changed setting applies without rebuilding
    	// the schema.
    	boolean filter = SXLEContext.filterSchema();
    	if (filter)
    	{
    		ArrayList<Atom> al = new ArrayList<Atom>();
    		for (int c = 0; c < m_children.size(); c++)
    		{
    			Atom ob = m_children.get(c);
    			// When filtering, non-Isomer children are dropped. Isomers are kept only when they
    			// have no counter or a count of exactly 1.
    			if (ob instanceof Isomer)
    			{
    				Counter cnt = ((Isomer) ob).getCounter();
    				if (cnt == null || cnt.get() == 1)
    					al.add(ob);
    			}
    		}
    		return al;
    	}
    	
    	// Without filtering, the internal child list itself is returned rather than a copy.
    	return m_children;
    }
    
    /**
     * Are there any children left after filtering?
     * @return true if the filtered child list is not empty
     */
    public boolean hasFilteredChildren()
    {
    	return getFilteredChildCount() > 0;
    }
    
    /**
     * Number of children left after filtering.
     * @return the size of the filtered child list
     */
    public int getFilteredChildCount()
    {
    	// This rebuilds the filtered list on each call. hasFilteredChildren pays the same cost.
    	return getFilteredChildren().size();
    }
}
