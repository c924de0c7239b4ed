/*
 * Shows a modal dialog, owned by the main frame, describing one log item: a severity icon, its
 * timestamp, a scrollable description and a two-column table of attribute/value tuples. The table
 * reads straight from the item through detailsModel, whose row count is fixed by update, called in
 * the constructor before init builds the table. init lays out a grid with the icon and labels in
 * column 1 and the content in column 2, then pack and center size and place the dialog. OK
 * disposes it.
 */
package com.ralnoro.sxle.atlas;

import com.ralnoro.sxle.map.DefaultSortTableModel;
import com.ralnoro.sxle.map.LogItem;
import com.ralnoro.sxle.map.SortTableModel;
import com.ralnoro.sxle.map.Tuple;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextPane;

public class LogItemPropertyDialog extends JDialog
{
  protected static ResourceBundle res =
    ResourceBundle.getBundle("com.ralnoro.sxle.atlas.Resources");
    
  protected static String EOL = System.getProperty("line.separator");  
  
  protected JButton m_btnOK;
  
  /**
   * The item shown; set once in the constructor and read by both the table model and init.
   */
  protected LogItem m_item;
  
  protected SortableTable m_detailTable;
  
  public LogItemPropertyDialog(LogItem item) throws HeadlessException
  {
    super(XMLAtlasContext.getMainFrame(), true);
    m_item = item;
    
    setTitle(res.getString("LogItemPropTitle.txt"));
    setResizable(false);
    
    detailsModel.update();
    
    init();
    pack();
    center();
  }
  
  /**
   * Table model backed directly by m_item's detail list: row i shows the i-th tuple's attribute in
   * column 0 and its value in column 1.
   */
  private SortTableModel detailsModel = new DefaultSortTableModel()
  {
    // Cached row count; it stays 0 until update runs, so changes to the item's details show only
    // after update is called again.
    int rows = 0;
    
    public int getColumnCount()
    {
      return 2;
    }
    
    public String getColumnName(int col)
    {
      switch (col)
      {
        case 0:  return res.getString("LogItemTupleItem.txt");
        case 1:  return res.getString("LogItemTupleValue.txt");
        default: return null;
      }
    }
    
    public int getRowCount()
    {
      return rows;
    }
    
    public Object getValueAt(int row, int col)
    {
      // A null tuple shows as a row with both cells empty.
      Tuple t = m_item.getDetails().get(row);
      if ( t == null )
        return null;
      else
      {
        switch (col)
        {
          case 0: return t.getAttribute();
          case 1: return t.getValue();
          default: return null;
        }
      }
    }
    
    // Sorting and editing are disabled, so rows keep the detail list's order and cannot be
    // changed.
    public boolean isSortable(int col)
    {
      return false;
    }
    
    public boolean isCellEditable(int row, int col)
    {
      return false;
    }
    
    // Uses 0 rows when the item reports no details, so getDetails is then never consulted, and
    // notifies listeners so the view reloads.
    public void update()
    {
      rows = m_item.hasDetails() ? m_item.getDetails().size() : 0;
      fireTableDataChanged();
    }
  };
  
  private void init()
  {
    Container cp = getContentPane();
    
    Insets margin = new Insets(5, 5, 5, 5);
    GridBagLayout gbl = new GridBagLayout();
    // Template constraints are cell (1,1), zero weights, no fill, NORTHEAST anchor, 5-pixel
    // margins and 3-pixel padding. The icon and labels keep this anchor so they sit flush against
    // column 2, whose components switch to NORTHWEST.
    GridBagConstraints stockGBC =
      new GridBagConstraints(
        1, 1, 1, 1, 0.0, 0.0,
        GridBagConstraints.NORTHEAST,
        GridBagConstraints.NONE,
        margin,
        3, 3);
    gbl.setConstraints(cp, stockGBC);
    cp.setLayout(gbl);
    
    m_btnOK = new JButton(onOK);
    m_btnOK.getAccessibleContext().setAccessibleName(res.getString("ButtonOK.txt"));
    m_btnOK.setPreferredSize(new Dimension(80, 24));
    
    String iconRes = null;
    // any severity other than error or warning is informational
    switch (m_item.getSeverity())
    {
      case LogItem.kSEV_ERR: 
        iconRes = "IconError.image"; 
        break;
      case LogItem.kSEV_WARN:
        iconRes = "IconWarning.image"; 
        break;
      default:
        iconRes = "IconInfo.image";
    }
    JLabel iconLabel = new JLabel(new SaneIcon(iconRes));
    iconLabel.setSize(16, 16);
    
    JTextPane descText = new JTextPane();
    descText.getAccessibleContext().setAccessibleName(res.getString("LabelDescription.txt"));
    descText.setEditable(false);
    descText.setText(m_item.getDescription());
    
    JScrollPane scrDesc = new JScrollPane(descText, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    // With fill NONE, pack sizes the dialog from these fixed preferred sizes, so both scroll panes
    // are 500 pixels wide.
    scrDesc.setPreferredSize(new Dimension(500, 50));    
    
    m_detailTable = new SortableTable(detailsModel);
    m_detailTable.getAccessibleContext().setAccessibleName(res.getString("LabelDetail.txt"));
    // Auto-resize is off, so columns are not squeezed to the viewport width and the horizontal
    // scroll bar appears when they are wider than it.
    m_detailTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    m_detailTable.setColumnSelectionAllowed(true);
    m_detailTable.sizeToData();
    
    JScrollPane scrDtl = new JScrollPane(m_detailTable, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    scrDtl.setPreferredSize(new Dimension(500, 200));
    
    JLabel descLabel = new JLabel(res.getString("LabelDescription.txt"));    
    JLabel detailLabel = new JLabel(res.getString("LabelDetail.txt"));    
    // The timestamp appears as its toString form, so its format depends on the timestamp's type.
    JLabel timeLabel = new JLabel(m_item.getTimestamp().toString());    
    
    GridBagConstraints iconGBC = (GridBagConstraints) stockGBC.clone();
    gbl.addLayoutComponent(iconLabel, iconGBC);
    cp.add(iconLabel, iconGBC);
    
    GridBagConstraints tsGBC = (GridBagConstraints) stockGBC.clone();
    tsGBC.gridx = 2;
    tsGBC.anchor = GridBagConstraints.NORTHWEST;
    gbl.addLayoutComponent(timeLabel, tsGBC);
    cp.add(timeLabel, tsGBC);
    
    GridBagConstraints descLblGBC = (GridBagConstraints) stockGBC.clone();
    descLblGBC.gridy = 2;
    gbl.addLayoutComponent(descLabel, descLblGBC);
    cp.add(descLabel, descLblGBC);
    
    GridBagConstraints descGBC = (GridBagConstraints) stockGBC.clone();
    descGBC.gridx = 2;
    descGBC.gridy = 2;
    descGBC.anchor = GridBagConstraints.NORTHWEST;
    gbl.addLayoutComponent(scrDesc, descGBC);
    cp.add(scrDesc, descGBC);
    
    GridBagConstraints dtlLblGBC = (GridBagConstraints) stockGBC.clone();
    dtlLblGBC.gridy = 3;
    gbl.addLayoutComponent(detailLabel, dtlLblGBC);
    cp.add(detailLabel, dtlLblGBC);
    
    GridBagConstraints detailGBC = (GridBagConstraints) stockGBC.clone();
    detailGBC.gridx = 2;
    detailGBC.gridy = 3;
    detailGBC.anchor = GridBagConstraints.NORTHWEST;
    gbl.addLayoutComponent(scrDtl, detailGBC);
    cp.add(scrDtl, detailGBC);
    
    // OK spans both columns in row 4 and is centred under the content.
    GridBagConstraints okGBC = (GridBagConstraints) stockGBC.clone();
    okGBC.gridy = 4;
    okGBC.gridwidth = 2;
    okGBC.anchor = GridBagConstraints.CENTER;
    gbl.addLayoutComponent(m_btnOK, okGBC);
    cp.add(m_btnOK, okGBC);
  }
  
  /**
   * For usable bounds of 1280x800 and a 600x400 dialog, x = 640-300 = 340 and y = 400-200 = 200;
   * the dialog's size is read here, so this must run after pack.
   */
  private void center()
  {
    Dimension s = getSize();
    Rectangle r = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
    int x = r.width/2-s.width/2;
    int y = r.height/2-s.height/2;
    setBounds(x, y, s.width, s.height);
  }
  
  private SaneAction onOK =
    new SaneAction("ButtonOK.txt", null) {
      public void predicate()
      {
        LogItemPropertyDialog.this.dispose();
      }
    };
    
  /**
   * Calls updateFont on the table on every call, including when hiding, before the standard
   * show/hide runs.
   */
  public void setVisible(boolean show)
  {
    m_detailTable.updateFont();
    super.setVisible(show);
  }
}
