package com.ralnoro.sxle.map;

import javax.swing.table.TableModel;

/**
 * Interface for the table models that support sorting
 * 
 *
 */
public interface SortTableModel extends TableModel {
	
	/**
	 * Is the column at <code>colIndex</code> sortable?
	 * @param colIndex
	 */
    public boolean isSortable (int colIndex);

    /**
     * Sort the specified column in the specified direction
     * @param colIndex
     * @param ascending
     */
    public void sortColumn (int colIndex, boolean ascending);

    /**
     * Sort with the stored sort options
     */
    public void sort();
    
    /**
     * Get the index of the currently sorted column
     */
    public int getSortedColumnIndex();
    
    /**
     * Set the index of the column to sort on
     * @param val
     */
    public void setSortedColumnIndex(int val);
    
    /**
     * Get the current sorted direction
     */
    public boolean getSortedColumnDirection();
    
    /**
     * Set the direction of sort
     * @param val
     */
    public void setSortedColumnDirection(boolean val);
    
    /**
     * Update the status in the table model
     *
     */
    public void update();
}
