package com.ralnoro.sxle.atlas;

import com.ralnoro.sxle.map.LogItem;
import com.ralnoro.sxle.map.Logger;
import com.ralnoro.sxle.map.Map;
import com.ralnoro.sxle.map.ValidationIssue;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * The status bar
 * 
 *
 */
public class AtlasStatusBar extends GriddedPanel {

  /** Icons for the status bar */
  private SaneIcon m_iconSpace = new SaneIcon("IconVSpace.image");

  private SaneIcon m_iconEmpty = new SaneIcon("IconNull.image");

  private SaneIcon m_iconDirty = new SaneIcon("IconFileSave.image");

  private SaneIcon m_iconErr = new SaneIcon("IconError.image");

  private SaneIcon m_iconWarn = new SaneIcon("IconWarning.image");

  private SaneIcon m_iconInfo = new SaneIcon("IconInfo.image");

  private SaneIcon m_iconSync = new SaneIcon("IconSync.image");

  private SaneIcon m_iconErrDim = new SaneIcon("IconErrorDim.image");

  private SaneIcon m_iconWarnDim = new SaneIcon("IconWarningDim.image");

  private SaneIcon m_iconInfoDim = new SaneIcon("IconInfoDim.image");

  private SaneIcon m_iconSyncDim = new SaneIcon("IconSyncDim.image");

  private SaneIcon m_iconTable = new SaneIcon("IconTable.image");

  private SaneIcon m_iconColumn = new SaneIcon("IconColumn.image");

  /** Labels for the status bar */
  JLabel m_app;

  JLabel m_err;

  JLabel m_warn;

  JLabel m_info;

  JLabel m_sync;

  JLabel m_dirty;

  JLabel m_numTables;

  JLabel m_numColumns;

  JLabel m_sep;

  JLabel m_sep2;

  JLabel m_sp1;

  JLabel m_sp2;

  JLabel m_sp3;

  JLabel m_sp4;

  /**
   * Constructor for the status bar component
   */
  AtlasStatusBar() {
    // Insets
    super(new Insets(1, 1, 1, 1));
    
    // First time init
    init();
  }

  /*
   * Need to catch mouse clicks and switch to the specific tab in the source
   * pane for a quicker opening of message windows
   */
  private MouseListener mlVal = new MouseListener() {

    public void mouseReleased(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseClicked(MouseEvent e) {
      AtlasMainFrame amf = XMLAtlasContext.getMainFrame();
      // Validation messages tab
      amf.setActiveSourceTab(6);
    }

  };

  // Log mouse listener
  private MouseListener mlLog = new MouseListener() {

    public void mouseReleased(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseClicked(MouseEvent e) {
      AtlasMainFrame amf = XMLAtlasContext.getMainFrame();
      amf.setActiveSourceTab(AtlasMainFrame.kTabLog);
    }

  };

  /** First time init for the status bar panel */
  private void init() {
    // Left text label
    // Left align it so spaces show properly
    m_app = new JLabel(m_iconSpace);
    // The label starts with a spacer icon. m_app also takes the log listener, so clicking the
    // message text opens the log tab.
    m_app.setHorizontalAlignment(SwingConstants.LEFT);
    m_app.addMouseListener(mlLog);

    // Error icon
    m_err = new JLabel(m_iconErr);
    m_err.addMouseListener(mlVal);

    // Warning icon
    m_warn = new JLabel(m_iconWarn);
    m_warn.addMouseListener(mlVal);

    // Info icon
    m_info = new JLabel(m_iconInfo);
    m_info.addMouseListener(mlVal);

    // Sync icon
    m_sync = new JLabel(m_iconSync);
    m_sync.addMouseListener(mlVal);

    // Dirty icon
    m_dirty = new JLabel();

    // Tables and columns counters
    m_numTables = new JLabel(m_iconTable);
    m_numColumns = new JLabel(m_iconColumn);

    // Spacers
    m_sep = new JLabel("          ");
    m_sep2 = new JLabel("          ");

    // Icon text gaps
    m_err.setIconTextGap(6);
    m_warn.setIconTextGap(6);
    m_info.setIconTextGap(6);
    m_sync.setIconTextGap(6);
    m_numTables.setIconTextGap(6);
    m_numColumns.setIconTextGap(6);
    // The dirty label shows the dirty icon until the first update() sets it from the map.
    m_dirty.setIcon(m_iconDirty);
    // A zero gap, because this label has an icon but no text.
    m_dirty.setIconTextGap(0);

    // Add the labels
    int col = 0;
    // col is pre-incremented, so columns run 1 through 10. The order is error, warning, sync,
    // info, which differs from the field order.
    addFilledComponent(m_app, 1, ++col, GridBagConstraints.HORIZONTAL);
    addComponent(m_err, 1, ++col);
    addComponent(m_warn, 1, ++col);
    addComponent(m_sync, 1, ++col);
    addComponent(m_info, 1, ++col);
    addComponent(m_sep, 1, ++col);
    addComponent(m_numTables, 1, ++col);
    addComponent(m_numColumns, 1, ++col);
    addComponent(m_sep2, 1, ++col);
    addComponent(m_dirty, 1, ++col);

    // Set initial state
    validate();
  }

  /**
   * Update the status bar to reflect the current state of the main frame (e.g.,
   * counts, dirty state, etc.)
   */
  public void update() {
    // Reference main frame
    AtlasMainFrame amf = XMLAtlasContext.getMainFrame();

    // Check for log messages
    LogItem li = Logger.lastItem();
    // When there is no log item, the text is cleared so an old message does not linger.
    if (li != null) {
      m_app.setText(li.getDescription());
    }
    else {
      m_app.setText("");
    }

    // Extract the severity counts (error, warning, info, sync)
    int err = 0;
    int warn = 0;
    int info = 0;
    int sync = 0;
    // This requires the main frame and its validation pane to exist whenever update() runs.
    ArrayList<ValidationIssue> issues = amf.m_validationPane.getIssueList();
    for (int i = 0; i < issues.size(); i++) {
      ValidationIssue vi = issues.get(i);
      // Other severities are ignored and not counted.
      switch (vi.getSeverity()) {
        case ValidationIssue.kSEV_ERR:
          err++;
          break;
        case ValidationIssue.kSEV_WARN:
          warn++;
          break;
        case ValidationIssue.kSEV_INFO:
          info++;
          break;
        case ValidationIssue.kSEV_SYNC:
          sync++;
          break;
      }
    }

    // Update the validation error icon
    m_err.setIcon((err > 0) ? m_iconErr : m_iconErrDim);
    // The four trailing spaces pad each count away from the next icon.
    m_err.setText(Integer.toString(err) + "    ");

    // Update the validation warning icon
    m_warn.setIcon((warn > 0) ? m_iconWarn : m_iconWarnDim);
    m_warn.setText(Integer.toString(warn) + "    ");

    // Update the validation sync icon
    m_sync.setIcon((sync > 0) ? m_iconSync : m_iconSyncDim);
    m_sync.setText(Integer.toString(sync) + "    ");

    // Update the validation info icon
    m_info.setIcon((info > 0) ? m_iconInfo : m_iconInfoDim);
    m_info.setText(Integer.toString(info) + "    ");

    // Dirty icon
    Map m = XMLAtlasContext.getMainFrame().getCurrentMap();
    m_dirty.setIcon((m.isDirty()) ? m_iconDirty : m_iconEmpty);

    // Table and column counts
    m_numTables.setText(Integer.toString(m.getTableCount()) + "    ");
    m_numColumns.setText(Integer.toString(m.getColumnCount()) + "    ");
  }
}
