package com.ralnoro.sxle.map;

import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/** The MapTableModel is a table model used by the SXLMapper to display
 * two dimensional objects in an tabular form. This table model
 * is intended for use in a read-only mode and is not updatable.
 * 
 * As such the setValueAt method raises an exception.
 */
public class MapTableModel implements SortTableModel {
  /**
   * The resource bundle of format strings
   */
  protected static ResourceBundle res = java
  .util.ResourceBundle.getBundle("com.ralnoro.sxle.map.Resources");
  
  /** The set of registered event listeners */
  private Vector<TableModelListener> m_tableModelListeners = new Vector<TableModelListener>();
  /** The data being displayed in the table. */
  ArrayList<?> m_rowset = null;
  /** The column objects assigned to the table */
  ArrayList<?> m_cols = null;
  /** The name of the model.  Used as the title of the widget */
  private String m_name = res.getString("NoData.txt");

  /** The constructor for the table model.  
   */
  public MapTableModel() {
    // An empty model shows no rows or columns. Its title comes from the "NoData.txt" resource.
    m_rowset = new ArrayList<Object>();
    m_cols = new ArrayList<Object>();
  }

  /** The constructor for the table model.  
   * @param rowset an ArrayList<?> of ArrayList<?>
   * @param cols and ArrayList<?> of Column objects
   * @param name the name of the table model
   */
  public MapTableModel(ArrayList<?> rowset, ArrayList<?> cols, String name) {
    // The caller's lists are stored as given, not copied. Later changes to them appear once
    // update() is called.
    m_rowset = rowset;
    m_cols = cols;
    setName( name );
  } 
  
  /** update() causes any listeners to be notified of a data change */
  public void update() {
    for (int l=0; l < m_tableModelListeners.size(); l++) {
      // JTable treats HEADER_ROW as a structure change and rebuilds its columns as well as its
      // rows.
      TableModelEvent event = new TableModelEvent(this,TableModelEvent.HEADER_ROW);
      m_tableModelListeners.get(l).tableChanged(event);
    }
  }

  /* These methods always need to be implemented. */
  public int getRowCount() { 
    // A null rowset counts as zero rows.
    if ( m_rowset == null ) return 0;
    return m_rowset.size();
  }
  
  public int getColumnCount() { 
    return m_cols.size();
  }
  
  public String getColumnName(int columnIndex) {
    assert ( columnIndex >= 0 && columnIndex < getColumnCount() );
    Object o = m_cols.get(columnIndex);
    if ( o instanceof Column ) {
      return ((Column)o).getName();
    }
    // Column headers that are not Column objects use their toString() text.
    return o.toString();
  }

  /**
   * Every column reports String.class, whatever its cells hold. Renderers therefore treat all
   * cells as text.
   */
  public Class<?> getColumnClass(int columnIndex) { 
    return String.class;
  }
  
  public boolean isCellEditable(int rowIndex, int columnIndex) {
    return false;
  }
  
  public Object getValueAt(int rowIndex, int columnIndex) {
    // These asserts run only when assertions are enabled. Otherwise a bad index fails in
    // ArrayList.get.
    assert ( rowIndex >= 0 && rowIndex < getRowCount() );
    assert ( columnIndex >= 0 && columnIndex < getColumnCount() );
    // Each row must be an ArrayList whose positions line up with m_cols.
    ArrayList<?> row = (ArrayList<?>)m_rowset.get(rowIndex);
    return row.get(columnIndex);
  }
  
  public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
    throw new UnsupportedOperationException( 
        "Method setValueAt() not implemented - MapTableModel is read only." ); 
  }

  /** setName sets the name of this table model.  The name is used
   * to set the title of anything holding the model.
   * @param name the table model's new name.
   */
  public void setName( String name ) {
    m_name = name;
  }
  
  /** getName gets the name of the table model.  The name is used
   * to set the title string.
   * @return table model's name.
   */
  public String getName() { return m_name; }
  
  public void addTableModelListener(TableModelListener tml) {
    m_tableModelListeners.add(tml);
  }
  
  public void removeTableModelListener(TableModelListener tml) {
    m_tableModelListeners.remove(tml);
  }

  /**
   * This model never sorts. The sort methods below do nothing.
   */
  public boolean isSortable(int col) {
    return false;
  }
  public void sortColumn(int col, boolean ascending) {
  }
  public void sort() {
  }
  public int getSortedColumnIndex() {
    return -1;
  }
  public void setSortedColumnIndex(int col) {
  }
  public boolean getSortedColumnDirection() {
    return false;
  }
  public void setSortedColumnDirection(boolean asc) {
  }
  public Column getColumn(int index) {
    if ( index >= 0 && index < m_cols.size() )
      return (Column)m_cols.get(index);
    // An out-of-range index falls back to column 0. With no columns, this get throws
    // IndexOutOfBoundsException.
    return (Column)m_cols.get(0);
  }
}
