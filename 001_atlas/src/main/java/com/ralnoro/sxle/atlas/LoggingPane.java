/*
 * Shows the shared Logger's entries in a sortable four-column table, with Save and Clear buttons
 * above it. populate copies Logger.getLog() into m_issues and calls issuesModel.update, which
 * resets the row count and fires a data-changed event. The pane registers itself as a Logger
 * change listener, so each log change re-runs populate. Sorting reorders m_issues in place, so a
 * row index in the model, the renderer and the selection all refer to the current order of that
 * list. Double-clicking a row opens a property dialog for the LogItem that the model returns for
 * column -1.
 */
package com.ralnoro.sxle.atlas;

import com.ralnoro.sxle.map.DefaultSortTableModel;
import com.ralnoro.sxle.map.LogItem;
import com.ralnoro.sxle.map.LogItemComparator;
import com.ralnoro.sxle.map.Logger;
import com.ralnoro.sxle.map.SortTableModel;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.ResourceBundle;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class LoggingPane
    extends GriddedPanel
    implements
        ListSelectionListener,
        ChangeListener
{
    protected static ResourceBundle res = ResourceBundle.getBundle("com.ralnoro.sxle.atlas.Resources");
    
    /**
     * Display-order copy of the log that the table model reads rows from; populate refills it from
     * the Logger, and sort() reorders only this list, not the Logger's own list object.
     */
    protected java.util.ArrayList<LogItem> m_issues = new java.util.ArrayList<LogItem>(10);

    /**
     * Picks a centred icon from the cell value's type: Integer cells from the severity column map
     * to the warning, info or error icon, and Boolean cells from the details column map to the
     * details or blank icon. Any other value becomes left-aligned text.
     */
    class IssueTableCellRenderer
            extends SaneTableCellRenderer
    {
        private SaneIcon m_iconErr = new SaneIcon("IconError.image");
        private SaneIcon m_iconWarn = new SaneIcon("IconWarning.image");
        private SaneIcon m_iconInfo = new SaneIcon("IconInfo.image");
        private SaneIcon m_iconBlank = new SaneIcon("IconNull.image");
        private SaneIcon m_iconDetail = new SaneIcon("IconDetails.image");

        public Component getTableCellRendererComponent(JTable table,
                                                       Object value, boolean isSelected, boolean hasFocus, int row,
                                                       int column)
        {
            super.getTableCellRendererComponent(table, value, isSelected,
                    hasFocus, row, column);
            // Clears any text the superclass call set, so icon cells show only the icon; text is
            // put back below only for non-icon values.
            setText(null);
            if (value instanceof Integer)
            {
                setHorizontalAlignment(SwingConstants.CENTER);
                int sev = ((Integer) value).intValue();
                // any severity other than warning or information shows as an error
                switch (sev)
                {
                    case LogItem.kSEV_WARN:
                        setIcon(m_iconWarn);
                        break;
                    
                    case LogItem.kSEV_INFO:
                        setIcon(m_iconInfo);
                        break;
                    
                    default:
                        setIcon(m_iconErr);
                }
            }
            else if (value instanceof Boolean)
            {
                setHorizontalAlignment(SwingConstants.CENTER);
                boolean val = ((Boolean) value).booleanValue();
                if (val)
                    setIcon(m_iconDetail);
                else
                    setIcon(m_iconBlank);
            }
            else
            {
                setHorizontalAlignment(SwingConstants.LEFT);
                // A null value leaves the cell blank because its text was already cleared; other
                // values get one leading space as padding.
                if (value != null)
                    setText(" " + value.toString());
            }
            return this;
        }
    }

    protected SortableTable m_issueTable;

    /**
     * The row count is cached in rows and changes only in update(), so the table sees changes to
     * m_issues only after update() has run.
     */
    private SortTableModel issuesModel = new DefaultSortTableModel()
    {
        int rows = 0;

        public int getColumnCount()
        {
            return 4;
        }

        // Columns 0 and 1 hold icons and have blank headers; any index outside 0..3 returns null.
        public String getColumnName(int col)
        {
            switch (col)
            {
                case 0:
                    return "";
                case 1:
                    return "";
                case 2:
                    return res.getString("LabelDescription.txt");
                case 3:
                    return res.getString("LabelTimestamp.txt");
            }
            return null;
        }

        public int getRowCount()
        {
            return rows;
        }

        // Maps the current sort column and direction (m_curSortCol and m_curSortAsc from the base
        // model) to a comparator mode, sorts m_issues in place, then calls update() so the table
        // redraws in the new order.
        public void sort()
        {
            LogItemComparator comp = new LogItemComparator();
            // A column outside 0..3 leaves the comparator's default mode.
            switch (m_curSortCol)
            {
                case 0:
                    comp.setMode(LogItemComparator.BY_SEVERITY, m_curSortAsc);
                    break;
                case 1:
                    comp.setMode(LogItemComparator.BY_DETAIL, m_curSortAsc);
                    break;
                case 2:
                    comp.setMode(LogItemComparator.BY_DESCRIPTION, m_curSortAsc);
                    break;
                case 3:
                    comp.setMode(LogItemComparator.BY_TIMESTAMP, m_curSortAsc);
                    break;
            }
            Collections.sort(m_issues, comp);
            update();
        }

        // Column -1 is not a visible column: it returns the LogItem itself, which the double-click
        // handler uses to reach a row's entry. Columns 0 and 1 return a boxed Integer and Boolean
        // so the renderer chooses icons. row must be below m_issues.size(), or ArrayList.get
        // throws.
        public Object getValueAt(int row, int col)
        {
            LogItem item = m_issues.get(row);
            switch (col)
            {
                case -1:
                    return item;
                case 0:
                    return new Integer(item.getSeverity());
                case 1:
                    return new Boolean(item.hasDetails());
                case 2:
                    return item.getDescription();
                case 3:
                    return item.getTimestamp().toString();
            }
            return null;
        }

        // Must follow every change to m_issues; it syncs rows and notifies the model's listeners
        // in a single step.
        public void update()
        {
            rows = m_issues.size();
            fireTableDataChanged();
        }

        public boolean isSortable(int col)
        {
            return true;
        }

        public boolean isCellEditable(int row, int col)
        {
            return false;
        }

    };

    /**
     * init must run first so that populate has a model and table to notify.
     */
    public LoggingPane()
    {
        init();
        populate();
    }

    private void init()
    {
        Insets margin = new Insets(5, 5, 5, 5);
        GridBagLayout gbl = new GridBagLayout();
        // Template constraints that each child clones: grid cell (1,1), no weight, west anchor, no
        // fill, 5-pixel insets and 3-pixel internal padding.
        GridBagConstraints stockGBC = new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, margin, 3, 3);
        gbl.setConstraints(this, stockGBC);
        setLayout(gbl);

        JPanel pButtons = new JPanel();
        pButtons.setLayout(new BoxLayout(pButtons, BoxLayout.X_AXIS));
        MenuText mt = new MenuText("ButtonSave.txt");
        // The buttons take their label and behaviour from the onSave and onClear actions. Those
        // field initializers run before the constructor body, so both actions already exist when
        // init runs.
        m_btnSave = new JButton(onSave);
        m_btnSave.getAccessibleContext().setAccessibleName(mt.getText());
        mt = new MenuText("ButtonClear.txt");
        m_btnClear = new JButton(onClear);
        m_btnClear.getAccessibleContext().setAccessibleName(mt.getText());
        pButtons.add(m_btnSave);
        pButtons.add(m_btnClear);
        pButtons.validate();
        // The buttons sit at column 3 of row 1, anchored east, so they line up with the right edge
        // of the table, which spans columns 1 to 3 below them.
        GridBagConstraints buttonGBC = (GridBagConstraints) stockGBC.clone();
        buttonGBC.gridx = 3;
        buttonGBC.anchor = GridBagConstraints.EAST;
        gbl.addLayoutComponent(pButtons, buttonGBC);
        add(pButtons, buttonGBC);
        
        m_issueTable = new SortableTable(issuesModel);
        m_issueTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        m_issueTable.setRowSelectionAllowed(true);
        m_issueTable.setColumnSelectionAllowed(false);
        m_issueTable.setMinRowSize(20); // min row size is 20
        issuesModel.addTableModelListener(m_issueTable);
        // Columns 0 and 1 are pinned at 24 pixels to fit their icons, and the timestamp column is
        // held between 180 and 240 pixels, so the description column takes the rest of the width.
        m_issueTable.getColumnModel().getColumn(0).setMinWidth(24);
        m_issueTable.getColumnModel().getColumn(0).setMaxWidth(24);
        m_issueTable.getColumnModel().getColumn(1).setMinWidth(24);
        m_issueTable.getColumnModel().getColumn(1).setMaxWidth(24);
        m_issueTable.getColumnModel().getColumn(3).setMinWidth(180);
        m_issueTable.getColumnModel().getColumn(3).setMaxWidth(240);
        m_issueTable.setRowHeight(24);
        m_issueTable.getSelectionModel().addListSelectionListener(this);
        m_issueTable.addMouseListener(new java.awt.event.MouseListener()
        {

            public void mouseReleased(MouseEvent e)
            {
            }

            public void mousePressed(MouseEvent e)
            {
            }

            public void mouseExited(MouseEvent e)
            {
            }

            public void mouseEntered(MouseEvent e)
            {
            }

            // Only a double-click on an actual row opens the dialog; rowAtPoint returns -1 for a
            // point below the last row, which the bounds check rejects.
            public void mouseClicked(MouseEvent e)
            {
                int row = m_issueTable.rowAtPoint(e.getPoint());
                if (row >= 0 && row < Logger.getLog().size() && e.getClickCount() == 2)
                {
                    LogItem litem =
                            (LogItem) m_issueTable.getModel().getValueAt(row, -1);
                    LogItemPropertyDialog lipd = new LogItemPropertyDialog(litem);
                    lipd.setVisible(true);
                }
            }

        });
        // Registered for Object, so every column whose class has no more specific renderer uses
        // this one.
        m_issueTable.setDefaultRenderer(Object.class, new IssueTableCellRenderer());
        JScrollPane scrIssues = new JScrollPane(m_issueTable, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        GridBagConstraints dataGBC = (GridBagConstraints) stockGBC.clone();
        dataGBC.gridx = 1;
        dataGBC.gridy = 2;
        dataGBC.gridwidth = 3;
        // The table spans columns 1 to 3 on row 2 and gets all extra space in both directions, so
        // resizing the pane grows only the table.
        dataGBC.fill = GridBagConstraints.BOTH;
        dataGBC.weighty = 1;
        dataGBC.weightx = 1;
        gbl.addLayoutComponent(scrIssues, dataGBC);
        add(scrIssues, dataGBC);

        // From here on, each Logger change calls stateChanged, which rebuilds the whole list.
        Logger.addChangeListener(this);

        // do updateFont last!
        updateFont();
    }

    protected JButton m_btnSave;
    protected JButton m_btnClear;
    /**
     * Refills m_issues in the Logger's own order, which drops any earlier sort, then calls
     * update() so the table picks up the new row count.
     */
    public void populate()
    {
        java.util.ArrayList<LogItem> issues = Logger.getLog();
        m_issues.clear();
        for (int i = 0; i < issues.size(); i++)
        {
            m_issues.add(i, issues.get(i));
        }
        issuesModel.update();
    }

    /**
     * Shows the wait cursor, then offers an XML-only save dialog that opens in the last log
     * directory with a default file name. It records the chosen directory for next time and saves
     * through Logger.save. Cancelling restores the cursor and returns without saving, and a failed
     * save is reported through the main frame. The loop repeats only if the chooser is approved
     * with no file selected.
     */
    public SaneAction onSave = new SaneAction("ButtonSave.txt", null)
    {

        public void predicate()
        {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            String dir = XMLAtlasContext.logDir();

            File f = null;
            while (f == null)
            {
                JFileChooser jfc = new JFileChooser();
                jfc.setAcceptAllFileFilterUsed(false);
                jfc.setMultiSelectionEnabled(false);
                if (dir != null)
                    jfc.setCurrentDirectory(new File(dir));
                File cwd = jfc.getCurrentDirectory();
                jfc.addChoosableFileFilter(new ExtensionFileFilter("XML", res.getString("FileTypeXMLFilter.txt")));
                // With the accept-all filter turned off, the XML filter just added is the first
                // choosable filter, so this selects it.
                jfc.setFileFilter(jfc.getChoosableFileFilters()[0]);
                jfc.setDialogTitle(res.getString("LogSaveAs.txt"));
                jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
                jfc.setDialogType(JFileChooser.SAVE_DIALOG);
                f = new File(cwd, "XMLMapperLog1.xml");
                jfc.setSelectedFile(f);
                if (jfc.showSaveDialog(XMLAtlasContext.getMainFrame()) != JFileChooser.APPROVE_OPTION)
                {
                    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    return;
                }
                f = jfc.getSelectedFile();
                dir = f.getParent();
                XMLAtlasContext.updateLogDir(dir);
            }
            // Save the log with the user specified name.
            try
            {
                Logger.save(f);
            }
            catch (Exception e)
            {
                XMLAtlasContext.getMainFrame().showError(e, res.getString("MsgFileCantSaveLog.txt"));
            }
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }

    };

    /**
     * Resets the Logger, logs one info entry noting the clear, refreshes the main frame's status,
     * then repopulates the table.
     */
    public SaneAction onClear = new SaneAction("ButtonClear.txt", null)
    {

        public void predicate()
        {
            Logger.init();
            Logger.logVerbose(res.getString("LogCleared.txt"), LogItem.kSEV_INFO);
            XMLAtlasContext.getMainFrame().updateStatus();
            populate();
        }

    };

    public void valueChanged(ListSelectionEvent e)
    {
        ListSelectionModel m = (ListSelectionModel) e.getSource();
        // Acts only on a settled, non-empty selection; in single-selection mode the minimum index
        // is the selected row of m_issues.
        if (!e.getValueIsAdjusting() && !m.isSelectionEmpty())
        {
            LogItem item = m_issues.get(m.getMinSelectionIndex());
        }
    }

	/**
	 * Each Logger change rebuilds the table, so the whole log is copied again on every change.
	 */
	public void stateChanged(ChangeEvent e)
	{
        populate();
	}

    /**
     * init calls this only after m_issueTable has been created, since the table is null before
     * that.
     */
    public void updateFont()
    {
        m_issueTable.updateFont();
    }
}
