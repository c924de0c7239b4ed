package com.ralnoro.sxle.map;

import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * An Atom that describes the output elements in a Map or View.
 * The Output uses a composition of an element and attribute.
 */
public class Output
  extends Atom
{

  /***************************
   * Class Implementation
   ***************************/

  /** Resource bundle */
  static ResourceBundle res = ResourceBundle.getBundle("com.ralnoro.sxle.map.Resources");

  /** The name of the SAS data table. */
  private String m_tab = null;

  /** A list of attribute/value pairs. */
  private ArrayList<AVPair> m_lAVP = null;

  /** Serial version UID */
  private static final long serialVersionUID = -5372143310969781617L;






  /*****************************
   * Constructors & Methods
   *****************************/

  //------------------------------------------------------------
  /** Creates a default Output.
   */
  public Output() {
    // An Output keeps attribute/value pairs in its own list instead of child Atoms.
    m_children = null;
    m_lAVP = new ArrayList<AVPair>();
    setName(res.getString("LabelOutput.txt"));
  } //Output()




  //------------------------------------------------------------
  /** Creates a DefaultSortTableModel for the attribute/value pairs.
   * @return A DefaultSortTableModel for the attribute/value pairs.
   */
  public DefaultSortTableModel getAVPModel() {

    // Builds a new model on each call from the pairs as they stand. Rows keep insertion order,
    // with names in the first column and values in the second. Pairs added later don't appear in a
    // model already returned.
    DefaultSortTableModel dstm = new DefaultSortTableModel();

    // Support for Attribute pairs
    Vector<String> names = new Vector<String>();
    Vector<String> values = new Vector<String>();

    for(int i=0; i<getAVPairCount(); i++) {
      AVPair avp = getAVPair(i);
      names.add(avp.getAttribute());
      values.add(avp.getValue());
    }

    // Setup the table model
    dstm.addColumn("Name", names);
    dstm.addColumn("Value", values);

    return dstm;

  } //getAVPModel()




  //------------------------------------------------------------
  /** Returns the name of the table.
   * @return The name of the SAS data table.
   */
  public String getTable() {
    return m_tab;
  } //getTable()




  //------------------------------------------------------------
  /** Sets the name of the table.
   * @param t The name of the SAS data table.
   */
  public void setTable(String t) {
    m_tab = t;
    m_dirty = true;
  } //setTable(String)




  //------------------------------------------------------------
  /** Add attribute/value pair to the element.
   */
  public void addAVPair(AVPair avp) {
    m_lAVP.add(avp);
    m_dirty = true;
  } //addAVPair(AVPair)




  //------------------------------------------------------------
  /** Get an attribute/value pair from the element.
   * @param index The index of the attribute/value pair to return.
   * @return The attribute/value pair.
   */
  public AVPair getAVPair(int index) {
    return m_lAVP.get(index);
  } //getAVPair(int)




  //------------------------------------------------------------
  /** Get the number of attribute/value pair for this element.
   * @return The number of attribute/value pairs.
   */
  public int getAVPairCount() {
    return m_lAVP.size();
  } //getAVPairCount()




  //------------------------------------------------------------
  /** Provide a String representation.
   * @return Table name or "None" if no output table is defined.
   */
  public String toString() {
    // An empty table name counts as no table, the same as null.
    if(m_tab==null || m_tab.length()<1)
      return res.getString("None.txt");
    return m_tab;
  } //toString()




  //------------------------------------------------------------
  /** Removes all attribute/value pairs from the element.
   */
  public void removeAVPairs() {
    m_lAVP.clear();
    m_dirty = true;
  } //removeAVPairs()





} //class Output
