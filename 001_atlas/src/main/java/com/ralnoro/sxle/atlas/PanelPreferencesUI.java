/*
 * Edits interface options: five check boxes and a three-way radio choice for the
 * name-to-description copy mode. Each control's action only copies its state into a pending field.
 * loadPreferences fills the fields and widgets from SXLEContext and XMLAtlasContext, and
 * savePreferences writes the fields back in one pass. Hiding XSD floaters is the only option that
 * also triggers a refresh of the main frame's XSD tree, and only when its value changed since
 * loading.
 */
package com.ralnoro.sxle.atlas;

import com.ralnoro.sxle.map.SXLEContext;

import java.awt.GridBagConstraints;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class PanelPreferencesUI extends GriddedPanel {

  protected static ResourceBundle res = ResourceBundle
      .getBundle("com.ralnoro.sxle.atlas.Resources");

  protected boolean m_verbose = false;
  protected boolean m_trackWDSingle = false;
  protected JCheckBox m_ckVerbose = null;
  protected JCheckBox m_ckWDTracking = null;
  protected JCheckBox m_ckHideXSDFloaters;
  protected JCheckBox m_ckPrefixAttrNames;
  protected JCheckBox m_ckPrefixNSNames;
  /**
   * Holds the value seen at load time, so savePreferences can tell whether the hide option was
   * changed.
   */
  protected boolean  m_initHideFloaters;
  protected boolean  m_prefixAttrNames;
  protected boolean  m_prefixNSNames;
  protected boolean  m_hideXSDFloaters;
  
  /**
   * Mode codes set by the radio actions: 0 for the Never button, 1 for Always, 2 for the
   * LabelN2DMod button.
   */
  protected int m_N2D = 0;
  protected JRadioButton m_rN2DN = null;
  protected JRadioButton m_rN2DA = null;
  protected JRadioButton m_rN2DM = null;
  protected ButtonGroup m_bgN2D;
  
  public PanelPreferencesUI() {
    super();

    m_ckVerbose = new JCheckBox(onCheckVerbose);
    m_ckVerbose.getAccessibleContext().setAccessibleName(res.getString("LabelOptionVerbose.txt"));
    addComponent(m_ckVerbose, 1, 1);

    m_ckWDTracking = new JCheckBox(onCheckWDTrackSingle);
    m_ckWDTracking.getAccessibleContext().setAccessibleName(res.getString("LabelOptionWDTrackSingle.txt"));
    addComponent(m_ckWDTracking, 2, 1);

    m_ckHideXSDFloaters = new JCheckBox(onHideXSDFloaters);
    m_ckHideXSDFloaters.getAccessibleContext().setAccessibleName(res.getString("LabelHideXSDFloaters.txt"));
    addComponent(m_ckHideXSDFloaters, 3, 1);

    m_ckPrefixAttrNames = new JCheckBox(onPrefixAttrNames);
    m_ckPrefixAttrNames.getAccessibleContext().setAccessibleName(res.getString("LabelPrefixAttrNames.txt"));
    addComponent(m_ckPrefixAttrNames, 4, 1);

    m_ckPrefixNSNames = new JCheckBox(onPrefixNSNames);
    m_ckPrefixNSNames.getAccessibleContext().setAccessibleName(res.getString("LabelPrefixNSNames.txt"));
    addComponent(m_ckPrefixNSNames, 5, 1);

    // The radio buttons' accessible names join the group label, "_" and the button's MenuText
    // text, so each choice carries its group's name.
    JPanel pN2D = new JPanel();
    pN2D.setLayout(new BoxLayout(pN2D, BoxLayout.X_AXIS));
    pN2D.setBorder(BorderFactory.createTitledBorder(res.getString("LabelN2D.txt")));
    m_rN2DN = new JRadioButton(onN2DNever);
    MenuText mt = new MenuText("LabelNever.txt");
    m_rN2DN.getAccessibleContext().setAccessibleName(res.getString("LabelN2D.txt")+"_"+mt.getText());
    m_rN2DA = new JRadioButton(onN2DAlways);
    mt = new MenuText("LabelAlways.txt");
    m_rN2DA.getAccessibleContext().setAccessibleName(res.getString("LabelN2D.txt")+"_"+mt.getText());
    m_rN2DM = new JRadioButton(onN2DMod);
    mt = new MenuText("LabelN2DMod.txt");
    m_rN2DM.getAccessibleContext().setAccessibleName(res.getString("LabelN2D.txt")+"_"+mt.getText());
    m_bgN2D = new ButtonGroup();
    m_bgN2D.add(m_rN2DN);
    m_bgN2D.add(m_rN2DA);
    m_bgN2D.add(m_rN2DM);
    pN2D.add(m_rN2DN);
    pN2D.add(m_rN2DA);
    pN2D.add(m_rN2DM);
    addComponent(pN2D, 6, 1);

    {
      // Empty panel filled both ways below the last row, taking up the panel's spare space.
      JPanel bogus = new JPanel();
      addFilledComponent(bogus, 7, 1, 1, 1, GridBagConstraints.BOTH);
    } 
  }

  public void loadPreferences() {
    m_verbose = SXLEContext.verboseLogging();
    m_ckVerbose.setSelected(m_verbose);

    m_trackWDSingle = XMLAtlasContext.useSingleWorkDir();
    m_ckWDTracking.setSelected(m_trackWDSingle);
    
    // Both fields get the loaded value: m_hideXSDFloaters then follows the check box, while
    // m_initHideFloaters keeps the starting point.
    m_initHideFloaters = m_hideXSDFloaters = SXLEContext.filterSchema();
    m_ckHideXSDFloaters.setSelected(m_hideXSDFloaters);
    
    m_prefixAttrNames = SXLEContext.prefixAttributeNames();
    m_ckPrefixAttrNames.setSelected(m_prefixAttrNames);
    
    m_prefixNSNames = SXLEContext.prefixNSNames();
    m_ckPrefixNSNames.setSelected(m_prefixNSNames);
    
    m_N2D = XMLAtlasContext.copyNameToDescMode();
    // Each button matches one code; e.g. a stored 1 selects only the Always button.
    m_rN2DN.setSelected(m_N2D == 0);
    m_rN2DA.setSelected(m_N2D == 1);
    m_rN2DM.setSelected(m_N2D == 2);
  }

  /**
   * Settings are written in order. An exception from any step is printed and the later ones are
   * skipped; e.g. a failing refreshXSDTree leaves both prefix settings and the mode unsaved.
   */
  public void savePreferences() {
    try {
      SXLEContext.setVerboseLogging(m_verbose);

      XMLAtlasContext.updateUseSingleWorkDir(m_trackWDSingle);
      
      SXLEContext.updateFilterSchema(m_hideXSDFloaters);
      // The refresh comes after the new filter setting is stored, and is skipped when the box ends
      // where it was loaded.
      if (m_initHideFloaters != m_hideXSDFloaters) {
        XMLAtlasContext.getMainFrame().refreshXSDTree();
      }

      SXLEContext.updatePrefixAttributeNames(m_prefixAttrNames);
      
      SXLEContext.updatePrefixNSNames(m_prefixNSNames);
      
      XMLAtlasContext.updateCopyNameToDescMode(m_N2D);
      
    } catch(Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * These actions only record widget state; nothing is stored until savePreferences runs.
   */
  private SaneAction onCheckVerbose = new SaneAction("LabelOptionVerbose.txt", null) {
    public void predicate() {
      m_verbose = m_ckVerbose.isSelected();
    }
  };

  private SaneAction onCheckWDTrackSingle = new SaneAction("LabelOptionWDTrackSingle.txt", null) {
    public void predicate() {
      m_trackWDSingle = m_ckWDTracking.isSelected();
    }
  };
  
  private SaneAction onHideXSDFloaters = new SaneAction("LabelHideXSDFloaters.txt", null) {
    public void predicate() {
      m_hideXSDFloaters = m_ckHideXSDFloaters.isSelected();
    }
  };
  
  private SaneAction onPrefixAttrNames = new SaneAction("LabelPrefixAttrNames.txt", null) {
    public void predicate() {
      m_prefixAttrNames = m_ckPrefixAttrNames.isSelected();
    }
  };

  private SaneAction onPrefixNSNames = new SaneAction("LabelPrefixNSNames.txt", null) {
    public void predicate() {
      m_prefixNSNames = m_ckPrefixNSNames.isSelected();
    }
  };
  
  /**
   * Selecting a mode button changes only m_N2D; updateCopyNameToDescMode receives it on save.
   */
  public SaneAction onN2DMod = new SaneAction("LabelN2DMod.txt", null) {
    public void predicate() {
      m_N2D = 2;
    }
  }; 

  public SaneAction onN2DAlways = new SaneAction("LabelAlways.txt", null) {
    public void predicate() {
      m_N2D = 1;
    }
  }; 

  public SaneAction onN2DNever = new SaneAction("LabelNever.txt", null) {
    public void predicate() {
      m_N2D = 0;
    }
  }; 
  
}
