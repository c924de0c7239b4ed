package com.ralnoro.sxle.map;

import java.util.Collections;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

/**
 * A default sorting table model.
 * 
 * 
 */
public class DefaultSortTableModel extends DefaultTableModel implements
    SortTableModel {

	private static final long serialVersionUID = -2125658035072439599L;
	/**
	 * The model sorts by column 0, ascending, until told otherwise.
	 */
	protected int m_curSortCol = 0;
	protected boolean m_curSortAsc = true;

	/**
	 * Constructor.
	 */
	public DefaultSortTableModel() {
		super();
	}

	/**
	 * Constructs the model with data and column names.
	 * 
	 * 
	 * @param data
	 *          data
	 * @param names
	 *          names
	 */
	public DefaultSortTableModel(Vector<?> data, Vector<?> names) {
		super(data, names);
	}

	/**
	 * Is the column sortable
	 * 
	 * 
	 * @param col
	 *          column index
	 * @return true if sortable, false otherwise.
	 */
	@Override
	public boolean isSortable(int col) {
		return true;
	}

	/**
	 * Sorts the specified column.
	 * 
	 * 
	 * @param col
	 *          column to sort
	 * @param ascending
	 *          true for ascending, false for descending.
	 */
	@Override
	public void sortColumn(int col, boolean ascending) {
		// The settings are stored even for an out-of-range column, so a later sort() uses them.
		// Only a valid column sorts now.
		m_curSortCol = col;
		m_curSortAsc = ascending;
		if (col >= 0 && col < getColumnCount()) {
			sort();
		}

	}

	/**
	 * Redoes the table sort using the existing internal parameters.
	 */
	@Override
	public void sort() {
		// This reorders the model's own row vector in place.
		Collections.sort(getDataVector(), new ColumnComparator(m_curSortCol,
		    m_curSortAsc));
		// The in-place sort sends no table events, so listeners must be told that the data
		// changed.
		update();
	}

	/**
	 * Gets the sorted column index.
	 * 
	 * 
	 * @return sorted column index
	 */
	@Override
	public int getSortedColumnIndex() {
		return m_curSortCol;
	}

	/**
	 * Sets the sorted column index.
	 * 
	 * 
	 * @param col
	 *          index
	 */
	@Override
	public void setSortedColumnIndex(int col) {
		// This does not re-sort; call sort() to apply it.
		m_curSortCol = col;
	}

	/**
	 * Gets the sorted column direction.
	 * 
	 * 
	 * @return true if sorted ascending, false if not (descending).
	 */
	@Override
	public boolean getSortedColumnDirection() {
		return m_curSortAsc;
	}

	/**
	 * Sets the sorted column direction.
	 * 
	 * 
	 * @param asc
	 *          true for ascending, false for descending
	 */
	@Override
	public void setSortedColumnDirection(boolean asc) {
		// This does not re-sort; call sort() to apply it.
		m_curSortAsc = asc;
	}

	/**
	 * Updates the table so that its changes are effective.
	 */
	@Override
	public void update() {
		fireTableDataChanged();
	}

}
