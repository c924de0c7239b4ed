/*
 * Edits the selected Output object: a combo box picks the target table by name from the current
 * map's tables, and an attribute/value table edits attribute pairs and accepts drops of them.
 * setOutput fills the combo box, installs the Output's own DefaultTableModel in the table and
 * registers this panel as that model's listener. From then on, each change to the model runs
 * tableChanged, which calls updateOutput to rebuild the Output's pair list from the rows. Combo
 * selections reach the Output through onChooseTable and updateObj, and the add and remove buttons
 * change the model and then call updateObj. Nothing is written while init mode is on; clear uses
 * that mode while it swaps in a shared empty model.
 */
package com.ralnoro.sxle.atlas;

import com.ralnoro.sxle.map.AVPair;
import com.ralnoro.sxle.map.Column;
import com.ralnoro.sxle.map.Map;
import com.ralnoro.sxle.map.Molecule;
import com.ralnoro.sxle.map.NamespaceList;
import com.ralnoro.sxle.map.Output;
import com.ralnoro.sxle.map.SXLETransferable;
import com.ralnoro.sxle.map.Table;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.KeyEvent;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

public class PanelOutputProperties extends MapGriddedPanel implements TableModelListener
{
  protected static ResourceBundle res 
    = ResourceBundle.getBundle("com.ralnoro.sxle.atlas.Resources");

  protected JLabel          m_lAttrs;
  protected JLabel          m_lTable;
  protected AVPTable        m_tabAttrs;
  protected JComboBox<String> m_cbTable;
  protected PanelOutputProperties m_me;


  protected JButton m_newRow;
  protected JButton m_delRow;

  /**
   * Shared by every instance; clear installs it so the table no longer edits the previous Output's
   * model.
   */
  private static DefaultTableModel k_emptyTM = new DefaultTableModel();


  /**
   * JTable that also accepts drag and drop of a single attribute pair (attrFlavor) or an attribute
   * group (attrGroupFlavor); the drag checks record which flavor matched in m_fetchFlavor, and
   * drop reads the data in that flavor.
   */
  private class AVPTable extends JTable implements DropTargetListener
  {
    /**
     * Set by testDTDE during dragEnter and dragOver and read by drop; it stays null until a
     * supported flavor has been seen.
     */
    protected DataFlavor m_fetchFlavor = null;
    protected DataFlavor m_flavor      = SXLETransferable.attrFlavor;
    protected DataFlavor m_flavor2     = SXLETransferable.attrGroupFlavor;
    protected DropTarget m_dropTarget = null;

    /**
     * A null model lets JTable create its own default model; the outer panel passes null and later
     * installs each Output's model with setModel.
     */
    public AVPTable(DefaultTableModel tm)
    {
      super(tm);

      setDefaultRenderer(Object.class, new SaneTableCellRenderer());
      setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
      setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      setCellSelectionEnabled(true);
      setAutoscrolls(true);
      getSelectionModel().addListSelectionListener(this);

      /*
        add all the drop listeners to this component and every child component
      */
      m_dropTarget = new DropTarget(this, this);
      // Each child component present at construction gets a drop target that reports to this same
      // listener, so drops over a child are handled like drops on the table.
      Component[] comps = getComponents();
      for (int c = 0; c < comps.length; c++)
      {
        Component comp = comps[c];
        comp.setDropTarget(new DropTarget(comp, this));
      }
      setDropTarget(m_dropTarget);
    }

    /**
     * Every cell is editable, so both the attribute and the value can be typed in directly.
     */
    public boolean isCellEditable(int r, int c)
    {
      return true;
    }
    public void dragEnter(DropTargetDragEvent dtde) 
    { 
      testDTDE(dtde);
    }
    public void dragExit(DropTargetEvent dte)
    {
    }
    public void dragOver(DropTargetDragEvent dtde)
    {
      testDTDE(dtde);
    }
    /**
     * A disabled table (no Output selected) ignores drops. Any exception while reading or adding
     * the data is caught and reported with dropComplete(false).
     */
    public void drop(DropTargetDropEvent dtde)
    {
      if (!isEnabled())
        return;

      Transferable transferable = dtde.getTransferable();

      try
      {
        dtde.acceptDrop(dtde.getDropAction());
        Object data = transferable.getTransferData(m_fetchFlavor);
        DefaultTableModel dtm = (DefaultTableModel) getModel();

        // Flavors are matched by human presentable name, the same test testDTDE uses. A single
        // AVPair becomes one row: attribute "id" with value "7" appends the row ("id","7"). Each
        // addRow fires tableChanged, so the Output is rewritten as the rows arrive.
        if ( 
          m_fetchFlavor.getHumanPresentableName().equals(
            SXLETransferable.attrFlavor.getHumanPresentableName()))
        {
          AVPair p = (AVPair) data;
          Object[] row = { p.getAttribute(), p.getValue() };
          dtm.addRow(row);
          // Removing blank rows also clears the placeholder row that setOutput adds to an empty
          // model.
          removeEmptyRows();
        }
          
        if ( 
          m_fetchFlavor.getHumanPresentableName().equals(
            SXLETransferable.attrGroupFlavor.getHumanPresentableName()))
        {
          // Each child molecule of the group becomes one row of its name and value, in child
          // order; a group with no children adds nothing.
          Molecule m = (Molecule) data;
          for (int a = 0; a < m.getChildCount(); a++)
          {
            Molecule am = (Molecule) m.getChildren().get(a);
            Object[] row = { am.getName(), am.getValue() };
            dtm.addRow(row);
          }
          removeEmptyRows();
        }
        dtde.dropComplete(true);
      }
      catch (Exception e)
      {
        dtde.dropComplete(false);
      }

      // Runs after both success and failure: the table processes a synthetic End key release and
      // then requests focus.
      Date d = new Date();

      // Send a synthetic End key release to the table
      processKeyEvent(new KeyEvent( this, KeyEvent.KEY_RELEASED, d.getTime(), 
        0, KeyEvent.VK_END, KeyEvent.CHAR_UNDEFINED));

      requestFocus(true);

    }
    public void dropActionChanged(DropTargetDragEvent dtde)
    {
    }
    /**
     * Walks the offered flavors in order and accepts the drag on the first one whose presentable
     * name equals that of either supported flavor, remembering which one in m_fetchFlavor. The
     * reset inside the loop lets a flavor that matches neither keep the search going. If none
     * match, or the table is disabled, the drag is rejected.
     */
    private void testDTDE(DropTargetDragEvent dtde)
    {
      if (!isEnabled())
      {
        dtde.rejectDrag();
        return;
      }

      DataFlavor[] flavors = dtde.getCurrentDataFlavors();
      String lookingFor = m_flavor.getHumanPresentableName();
      String lookingFor2 = m_flavor2.getHumanPresentableName();

      if (flavors != null && lookingFor != null)
      {
        for (int f = 0; f < flavors.length; f++)
        {
          String found = flavors[f].getHumanPresentableName();
          m_fetchFlavor = null;
          if (lookingFor.equals(found))
            m_fetchFlavor = m_flavor;
          if (lookingFor2.equals(found))
            m_fetchFlavor = m_flavor2;
          if (m_fetchFlavor != null)
          {
            dtde.acceptDrag(dtde.getDropAction());
            return;
          }
        }
      }
      dtde.rejectDrag();
    }
    /**
     * Walks from the last row to the first, so removing a row does not shift the rows still to be
     * checked. A row is removed only when both cells are null or empty; for example, rows
     * ("a","1"), ("",""), (null,"x") keep rows 0 and 2.
     */
    public void removeEmptyRows()
    {
      DefaultTableModel tm = (DefaultTableModel) getModel();
      for (int r = tm.getRowCount()-1 ; r >= 0; r--)
      {
        String attribute = (String) tm.getValueAt(r, 0);
        String value     = (String) tm.getValueAt(r, 1);
        if ((attribute == null || attribute.length()<1) && (value == null || value.length()<1))
          tm.removeRow(r);
      }
    }
  }

  public PanelOutputProperties(int index)
  {
    super(index);
    m_me = this;
    Dimension dimLong  = new Dimension(250, 20);
    Dimension dimLabel = new Dimension(130, 20);

    m_lTable = new JLabel(res.getString("LabelOutTable.txt"));
    addComponent(m_lTable, 1, 1);
    m_cbTable  = new JComboBox<String>();
    m_cbTable.getAccessibleContext().setAccessibleName(res.getString("LabelOutTable.txt"));

    m_cbTable.setPreferredSize(dimLong);
    addComponent(m_cbTable, 1, 2);

    // The class itself implements only TableModelListener, so the focus and key listener roles
    // used here come from MapGriddedPanel.
    m_cbTable.addFocusListener(this);
    m_cbTable.addActionListener(onChooseTable);
    m_cbTable.addKeyListener(this);

    m_lAttrs = new JLabel(res.getString("LabelHeaderAttributes.txt"));
    m_lAttrs.setPreferredSize(dimLabel);
    addComponent(m_lAttrs, 2, 1);
    m_tabAttrs  = new AVPTable(null);
    JScrollPane scrData = new JScrollPane(m_tabAttrs, 
        ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, 
        ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    scrData.setMinimumSize(new Dimension(450,1));
    scrData.setPreferredSize(new Dimension(450,1));
    addFilledComponent(scrData, 2, 2, 4, 4, GridBagConstraints.BOTH);

    m_tabAttrs.addFocusListener(this);
    m_tabAttrs.addKeyListener(this);

    m_newRow = new JButton(onNewRow);
    addComponent(m_newRow, 3, 1);
    m_delRow = new JButton(onDeleteRow);
    addComponent(m_delRow, 4, 1);

    enableComponents();
  }

  /**
   * Rebuilds the combo box from the tables of the main frame's current map, in map order; a map
   * with no tables leaves it empty.
   */
  private void initTableList()
  {
    Map m = XMLAtlasContext.getMainFrame().getCurrentMap();

    m_cbTable.removeAllItems();

    for (int t = 0; t < m.getTableCount(); t++)
    {
      Table tab = m.getTable(t);
      m_cbTable.addItem(tab.getName().intern());
    }
  }

  /**
   * All four editors are enabled only while the current object is an Output.
   */
  protected void enableComponents()
  {
    m_cbTable.setEnabled(m_curObj instanceof Output);
    m_tabAttrs.setEnabled(m_curObj instanceof Output);
    m_newRow.setEnabled(m_curObj instanceof Output);
    m_delRow.setEnabled(m_curObj instanceof Output);
  }
  
  /**
   * This panel edits only Output objects, so map, table and column selections leave it unchanged.
   */
  protected void setMap(Map m) { /* do nothing */ }

  protected void setTable(Table t) { /* do nothing */ }

  protected void setColumn(Column c) { /* do nothing */ }

  /**
   * Order matters: the combo list must be rebuilt before the Output's table name can be selected.
   * Because the listener is attached before the blank row is added, that addRow also fires
   * tableChanged, and updateOutput skips the row since both of its cells are empty.
   */
  protected void setOutput(Output o)
  {
    initTableList();

    if (o.getTable()!=null)
      m_cbTable.setSelectedItem(o.getTable().intern());
    else
      m_cbTable.setSelectedIndex(-1);

    DefaultTableModel tm = o.getAVPModel();
    tm.addTableModelListener(this);
    // An empty model gets one blank row to edit.
    if (tm.getRowCount() == 0)
      {
        Object[] row = {"",""};
        tm.addRow(row);
      }
    m_tabAttrs.setModel(tm);
  }

  /**
   * Writes one editor's state back to the current Output, chosen by which component changed;
   * nothing is written in init mode. For the table, the Output's pairs are cleared and rebuilt
   * from every row with a non-empty attribute or value, the inverse of the removeEmptyRows test.
   * For example, rows ("a",""), ("",""), ("","b") give the pairs (a, empty) and (empty, b).
   */
  protected void updateOutput(Component comp)
  {
    Output out = (Output) m_curObj;

    if (inInitMode())
      return;
      
    if (comp==m_cbTable)
      out.setTable((String)m_cbTable.getSelectedItem());

    if (comp==m_tabAttrs)
    {
      out.removeAVPairs();
      DefaultTableModel tm = (DefaultTableModel) m_tabAttrs.getModel();
      for (int r = 0; r < tm.getRowCount(); r++)
      {
        String attribute = (String) tm.getValueAt(r, 0);
        String value     = (String) tm.getValueAt(r, 1);
        if ((attribute != null && attribute.length()>=1) || (value != null && value.length()>=1))
          out.addAVPair(new AVPair(attribute, value));
      }
    }
  }

  protected void updateMap(Component comp) { /* do nothing */ }

  protected void updateTable(Component comp) { /* do nothing */ }

  protected void updateColumn(Component comp) { /* do nothing */ }

  /**
   * Init mode suppresses updates while the selection is cleared and the shared empty model is
   * installed, so neither change reaches an Output; onChooseTable returns early for the same
   * reason.
   */
  protected void clear() 
  {
    enterInitMode();
    m_cbTable.setSelectedIndex(-1);
    m_tabAttrs.setModel(k_emptyTM); 
    exitInitMode();
  }

  /**
   * Enabled only for an Output; outside init mode, a combo selection goes through updateObj with
   * the combo box as the changed component.
   */
  public SaneAction onChooseTable = 
    new SaneAction()
    {
      public boolean isEnabled()
      {
        boolean isOutput = m_curObj instanceof Output;
        return isOutput;
      }
      public void predicate()
      {
        if (inInitMode()) 
          return;
        updateObj(m_cbTable);
      }
    };

  protected boolean checkEnabled()
  {
    return m_curObj instanceof Output;
  }
  protected void detachListeners()
  {
    m_cbTable.removeActionListener(onChooseTable);
  }
  /**
   * setAction is deferred with invokeLater, so it runs on the event dispatch thread after the
   * events already queued.
   */
  protected void attachListeners()
  {
    SwingUtilities.invokeLater(
      new Runnable()
      {
        public void run()
        {
          m_cbTable.setAction(onChooseTable);
        }
      });
  }
  /**
   * Appends a blank row when an Output is current, then pushes the table to the Output; the blank
   * row itself is not stored, because updateOutput skips empty rows.
   */
  public SaneAction onNewRow = 
    new SaneAction("ButtonAdd.txt", null)
    {
      public void predicate()
      { 
        if (inInitMode()) 
          return;
        if (m_curObj instanceof Output) 
        {
          DefaultTableModel dtm = (DefaultTableModel) m_tabAttrs.getModel();
          Object[] row = { "", "" };
          dtm.addRow(row);
        }
        updateObj(m_tabAttrs); 
      }
    };
  /**
   * Enabled only while a table row is selected; removes that row and rewrites the Output's pairs.
   */
  public SaneAction onDeleteRow = 
    new SaneAction("ButtonRemove.txt", null)
    {
      public boolean isEnabled()
      {
        int i = m_tabAttrs.getSelectedRow();
        return i >=0;
      }
      public void predicate()
      { 
        if (inInitMode()) 
          return;
        if (m_curObj instanceof Output) 
        {
          DefaultTableModel dtm = (DefaultTableModel) m_tabAttrs.getModel();
          int i = m_tabAttrs.getSelectedRow();
          if (i >= 0)
            dtm.removeRow(i);
        }
        updateObj(m_tabAttrs); 
      }
    };

  /**
   * Every insert, delete or cell edit in a model this panel listens to rewrites the Output's full
   * pair list.
   */
  public void tableChanged(TableModelEvent e)
  {
    updateOutput(m_tabAttrs);
  }

  /**
   * This panel does not edit namespace lists.
   */
  protected void setNamespaceList(NamespaceList nsl)
  {
  }
  
  protected void updateNamespaceList(Component comp)
  {
  }
}
