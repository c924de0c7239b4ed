/*
 * Builds the main window's menu bar from Action objects owned by the main frame and keeps each
 * item's enabled state in step with its action. The constructor only stores the frame; init must
 * then be called once to create the File, optional View, Tools and Help menus. Their contents
 * depend on the context's debug and auto-map flags and on whether the frame runs standalone or
 * embedded. Afterwards, updateActions copies each action's enabled flag onto its menu item.
 */
package com.ralnoro.sxle.atlas;

import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * The menu bar for the Atlas
 * 
 * 
 */
public class AtlasMenuBar extends JMenuBar {

  /** Locale sensitive resource bundle */
  static ResourceBundle res = ResourceBundle.getBundle("com.ralnoro.sxle.atlas.Resources");

  /** Reference to the main Atlas frame */
  final AtlasMainFrame m_parent;

  /**
   * Constructor for the menu bar
   * 
   * @param parent AtlasMainFrame reference
   */
  public AtlasMenuBar(AtlasMainFrame parent) {
    m_parent = parent;
  }

  /** Update the menu item states from Actions */
  private void refreshMenu() {
    // Walks every top-level menu and every slot in it; getItem yields null for separators, and
    // items created without an Action, such as the debug View entries, are skipped, so only
    // action-backed items change state.
    for (int tlm = 0; tlm < getMenuCount(); tlm++) {
      JMenu slm = getMenu(tlm);
      for (int id = 0; id < slm.getItemCount(); id++) {
        JMenuItem item = slm.getItem(id);
        if (item != null) {
          Action a = item.getAction();
          if (a != null) {
            item.setEnabled(a.isEnabled());
          }
        }
      }
    }
  }

  /** Add a SaneAction as a menu item */
  private void addMenuItem(JMenu parent, SaneAction act) {
    // Besides the item built from the action, the accessible name is set from the action's NAME,
    // and the accelerator, the mnemonic and the custom MnemonicIndex value are applied only when
    // the action defines them.
    JMenuItem item = new JMenuItem(act);
    item.getAccessibleContext().setAccessibleName((String)act.getValue(Action.NAME));
    parent.add(item);
    KeyStroke ks = (KeyStroke)act.getValue(Action.ACCELERATOR_KEY);
    if (ks != null) {
      item.setAccelerator(ks);
    }
    Integer mi = (Integer)act.getValue(Action.MNEMONIC_KEY);
    if (mi != null) {
      item.setMnemonic(mi.intValue());
    }
    Integer idx = (Integer)act.getValue("MnemonicIndex");
    if (idx != null) {
      item.setDisplayedMnemonicIndex(idx);
    }
  }

  /** Initialize the menu bar */
  public void init() {
    // Menus
    MenuText mt = new MenuText("MenuFile.txt");
    // Each top-level menu takes its label, mnemonic and displayed mnemonic index from a MenuText
    // built on a bundle key.
    JMenu mFile = new JMenu(mt.getText());
    mFile.setMnemonic(mt.getMnemonic());
    mFile.setDisplayedMnemonicIndex(mt.getMnemonicIndex());
    mt = new MenuText("MenuView.txt");
    JMenu mView = new JMenu(mt.getText());
    mView.setMnemonic(mt.getMnemonic());
    mView.setDisplayedMnemonicIndex(mt.getMnemonicIndex());
    mt = new MenuText("MenuTools.txt");
    JMenu mTools = new JMenu(mt.getText());
    mTools.setMnemonic(mt.getMnemonic());
    mTools.setDisplayedMnemonicIndex(mt.getMnemonicIndex());
    mt = new MenuText("MenuHelp.txt");
    JMenu mHelp = new JMenu(mt.getText());
    mHelp.setMnemonic(mt.getMnemonic());
    mHelp.setDisplayedMnemonicIndex(mt.getMnemonicIndex());

    // Add some menus
    add(mFile);
    // View menu is internal metrics testing for debug build
    if (XMLAtlasContext.debugEnabled) add(mView);
    // The order of the add calls fixes the left-to-right order of the menus; the View menu is
    // always built but only shown in debug builds.
    add(mTools);
    add(mHelp);

    // File menu items
    addMenuItem(mFile, m_parent.onFileOpenXML);
    addMenuItem(mFile, m_parent.onFileCloseXML);
    mFile.addSeparator();
    addMenuItem(mFile, m_parent.onFileOpenXSD);
    addMenuItem(mFile, m_parent.onFileCloseXSD);
    mFile.addSeparator();
    addMenuItem(mFile, m_parent.onFileOpenMap);
    addMenuItem(mFile, m_parent.onFileSaveMap);
    addMenuItem(mFile, m_parent.onFileSaveMapAs);
    addMenuItem(mFile, m_parent.onFileCloseMap);
    mFile.addSeparator();
    addMenuItem(mFile, m_parent.onFileSaveSAS);
    addMenuItem(mFile, m_parent.onFileSaveSASAs);
    mFile.addSeparator();
    // The end has two variations, depending on standalone or embedded use
    // Standalone
    if (m_parent.isStandAlone()) {
      // A standalone frame ends the File menu with Exit; an embedded one instead offers Return and
      // Cancel.
      addMenuItem(mFile, m_parent.onExit);
    }
    // Embedded
    else {
      addMenuItem(mFile, m_parent.onReturn);
      addMenuItem(mFile, m_parent.onCancel);
    }

    // View menu for debug builds only
    if (XMLAtlasContext.debugEnabled) {
      // The debug View entries resize the main frame to fixed sizes and call validate so its
      // layout is recomputed; they are wired with addActionListener, so refreshMenu leaves them
      // always enabled.
      mView.addSeparator();
      JMenuItem mViewS = new JMenuItem("800x600");
      SaneAction alS = new SaneAction() {
        public void predicate() {
          m_parent.setSize(800, 600);
          m_parent.validate();
        }
      };
      mViewS.addActionListener(alS);
      mView.add(mViewS);
      JMenuItem mViewL = new JMenuItem("1024x768");
      SaneAction alL = new SaneAction() {
        public void predicate() {
          m_parent.setSize(1024, 768);
          m_parent.validate();
        }
      };
      mViewL.addActionListener(alL);
      mView.add(mViewL);
      JMenuItem mViewXL = new JMenuItem("1280x1024");
      SaneAction alXL = new SaneAction() {
        public void predicate() {
          m_parent.setSize(1280, 1024);
          m_parent.validate();
        }
      };
      mViewXL.addActionListener(alXL);
      mView.add(mViewXL);
      JMenuItem mViewXXL = new JMenuItem("1600x1200");
      SaneAction alXXL = new SaneAction() {
        public void predicate() {
          m_parent.setSize(1600, 1200);
          m_parent.validate();
        }
      };
      mViewXXL.addActionListener(alXXL);
      mView.add(mViewXXL);
    }

    // Automap
    if (XMLAtlasContext.autoMapEnabled) {
      // Both auto-map items and their separator are added only when auto-mapping is enabled, so
      // Options never follows a stray separator.
      addMenuItem(mTools, m_parent.onAutoMap);
      addMenuItem(mTools, m_parent.onAutoMapXSD);
      mTools.addSeparator();
    }

    // Options Menu Item (All Builds)
    addMenuItem(mTools, m_parent.onOptions);

    // Crash Me Please Code for debug builds
    if (XMLAtlasContext.debugEnabled) {
      // Debug-only item that dereferences a null String to raise a NullPointerException on demand,
      // for exercising the crash handling path.
      JMenuItem mCrashMe = new JMenuItem("Force Exception");
      SaneAction alCrashMe = new SaneAction() {
        @edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "NP_ALWAYS_NULL", justification = "For debugging the crash handler.")
        public void predicate() {
          String foo = null;
          foo.length();
        }
      };
      mCrashMe.addActionListener(alCrashMe);
      mTools.add(mCrashMe);
    }

    // Menu Help
    addMenuItem(mHelp, m_parent.onHelp);
    addMenuItem(mHelp, m_parent.onWebUpdate);
    addMenuItem(mHelp, m_parent.onAbout);
  }

  /** Update the enabled states of the menu items */
  public void updateActions() {
    // Delegates to refreshMenu, which resynchronizes every action-backed item with its action's
    // enabled flag.
    refreshMenu();
  }
}
