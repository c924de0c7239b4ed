/*
 * Edits processing defaults: default version, default encoding, sample size, a duplicate-samples
 * option and a three-way validation level. loadPreferences copies stored values from SXLEContext
 * into the widgets and pending fields. The check box and radio actions only update pending fields,
 * while encoding, version and sample size are read straight from their widgets on save.
 * savePreferences stores everything, pushes the new encoding into the current map, and regenerates
 * the map, its code and the status bar.
 */
package com.ralnoro.sxle.atlas;

import com.ralnoro.sxle.map.Map;
import com.ralnoro.sxle.map.Polymer;
import com.ralnoro.sxle.map.SXLEContext;
import com.ralnoro.sxle.map.XMLFile;

import java.awt.GridBagConstraints;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class PanelPreferencesProcessing extends GriddedPanel {

  private static ResourceBundle res = ResourceBundle.getBundle("com.ralnoro.sxle.atlas.Resources");

  private JLabel m_lSampleSize;
  private SaneTextField m_tSampleSize;
  private JLabel m_lDefaultEnc;
  private JComboBox m_cbDefaultEnc;
  private JLabel m_lDefaultSXLEVersion;
  private JComboBox m_cbDefaultSXLEVersion;
  
  protected JCheckBox m_ckDupes;
  protected boolean m_dupes;

  protected JRadioButton m_rVLHigh = null;
  protected JRadioButton m_rVLMin = null;
  protected JRadioButton m_rVLNone = null;
  protected ButtonGroup m_bgValLevel;
  
  /**
   * Codes for the validation level, compared with SXLEContext.validationLevel() on load and
   * written back unchanged on save.
   */
  final static int kVL_HIGH = 10;
  final static int kVL_MINIMAL = 1;
  final static int kVL_NONE = 2;
  protected int m_ValLevel = kVL_MINIMAL;
  

  public PanelPreferencesProcessing() {

    m_lDefaultSXLEVersion = new JLabel(res.getString("LabelOptionDefaultVersion.txt"));
    addComponent(m_lDefaultSXLEVersion, 1, 1);
    m_cbDefaultSXLEVersion = new JComboBox(Map.EMITVERSIONS);
    m_cbDefaultSXLEVersion.getAccessibleContext().setAccessibleName(res.getString("LabelOptionDefaultVersion.txt"));
    addComponent(m_cbDefaultSXLEVersion, 1, 2);

    m_lDefaultEnc = new JLabel(res.getString("LabelOptionDefaultEncoding.txt"));
    addComponent(m_lDefaultEnc, 2, 1);
    m_cbDefaultEnc = new JComboBox(XMLFile.getEncodings());
    m_cbDefaultEnc.getAccessibleContext().setAccessibleName(res.getString("LabelOptionDefaultEncoding.txt"));
    addComponent(m_cbDefaultEnc, 2, 2);

    m_lSampleSize = new JLabel(res.getString("LabelOptionSampleSize.txt"));
    addComponent(m_lSampleSize, 3, 1);
    m_tSampleSize = new SaneTextField(4);
    m_tSampleSize.getAccessibleContext().setAccessibleName(res.getString("LabelOptionSampleSize.txt"));
    m_tSampleSize.setNumeric(true);
    addComponent(m_tSampleSize, 3, 2);

    m_ckDupes = new JCheckBox(onCheckDupes);
    m_ckDupes.getAccessibleContext().setAccessibleName(res.getString("LabelOptionDuplicateSamples.txt"));
    addComponent(m_ckDupes, 4, 1);
    
    // The three radio buttons share one ButtonGroup, so one level is selected at a time. Each
    // accessible name is the button's resource label plus "_" plus the MenuText text for the same
    // key.
    JPanel pValLevel = new JPanel();
    pValLevel.setLayout(new BoxLayout(pValLevel, BoxLayout.X_AXIS));
    pValLevel.setBorder(BorderFactory.createTitledBorder(res.getString("LabelVL.txt")));

    m_rVLHigh = new JRadioButton(onVLHigh);
    MenuText mt = new MenuText("LabelVLHigh.txt");
    m_rVLHigh.getAccessibleContext().setAccessibleName(res.getString("LabelVLHigh.txt")+"_"+mt.getText());
    m_rVLMin = new JRadioButton(onVLMin);
    mt = new MenuText("LabelVLMin.txt");
    m_rVLMin.getAccessibleContext().setAccessibleName(res.getString("LabelVLMin.txt")+"_"+mt.getText());
    m_rVLNone = new JRadioButton(onVLNone);
    mt = new MenuText("LabelVLNone.txt");
    m_rVLNone.getAccessibleContext().setAccessibleName(res.getString("LabelVLNone.txt")+"_"+mt.getText());
    m_bgValLevel = new ButtonGroup();
    m_bgValLevel.add(m_rVLHigh);
    m_bgValLevel.add(m_rVLMin);
    m_bgValLevel.add(m_rVLNone);
    pValLevel.add(m_rVLHigh);
    pValLevel.add(m_rVLMin);
    pValLevel.add(m_rVLNone);
    addComponent(pValLevel, 5, 1);

    {
      // Empty panels added with fill take up spare grid space around the controls.
      JPanel bogus = new JPanel();
      addFilledComponent(bogus, 3, 3, 1, 1, GridBagConstraints.HORIZONTAL);
    }
    {
      JPanel bogus2 = new JPanel();
      addFilledComponent(bogus2, 5,1,1,3, GridBagConstraints.VERTICAL);
    }    
  }

  public void loadPreferences() {
    int samples = SXLEContext.sampleLimit();
    m_tSampleSize.setValue(samples);
    String enc = SXLEContext.encoding();
    m_cbDefaultEnc.setSelectedItem(enc);
    String ver = SXLEContext.version();
    // A stored version ranking below 2.1 in Map's order is shown as 2.1; only the widget changes
    // until the user saves.
    if (Map.lookupVersion(ver) < Map.kMV_2_1) {
      ver = Map.VERSIONS[Map.kMV_2_1]; // force a default no older than 2.1
    }
    m_cbDefaultSXLEVersion.setSelectedItem(ver);

    // m_dupes must follow the check box, because savePreferences reads the field rather than the
    // widget.
    m_dupes = SXLEContext.duplicateSamples();
    m_ckDupes.setSelected(m_dupes);
    
    m_ValLevel = SXLEContext.validationLevel();
    m_rVLHigh.setSelected(m_ValLevel == kVL_HIGH);
    m_rVLMin.setSelected(m_ValLevel == kVL_MINIMAL);
    m_rVLNone.setSelected(m_ValLevel == kVL_NONE);
    
  }

  /**
   * The sample limit and the encoding are set before genMap, so the regenerated map uses them. Any
   * exception is printed and skips the remaining steps. For example, a failure in genMap leaves
   * the version, duplicate and validation settings unsaved.
   */
  public void savePreferences() {
    int samples = m_tSampleSize.toInt(10);

    try {
      SXLEContext.setSampleLimit(samples);
      Polymer.setLimit(samples);
      String enc = (String) m_cbDefaultEnc.getSelectedItem();
      // With no selected encoding, UTF-8 is used.
      if (enc == null) {
        enc = "UTF-8";
      }
      SXLEContext.setEncoding(enc);
    
      // push the encoding to the current map and regenerate it

      XMLAtlasContext.getMainFrame().m_map.setEncoding(enc);
      // Regenerates after the encoding is set, so the map is rebuilt with the new encoding; the
      // code takes the new sample size, and the status bar shows the map changed.
      XMLAtlasContext.getMainFrame().genMap();
      XMLAtlasContext.getMainFrame().genSASCode();
      XMLAtlasContext.getMainFrame().updateStatus();
    
      String ver = (String) m_cbDefaultSXLEVersion.getSelectedItem();
      // With no selected version, the literal "1.2" is stored.
      if (ver == null) {
        ver = "1.2";
      }
      SXLEContext.setVersion(ver);
    
      // The duplicate setting goes both to the stored context and to Polymer, matching how the
      // sample limit is handled above.
      SXLEContext.setDuplicateSamples(m_dupes);
      SXLEContext.setValidationLevel(m_ValLevel);
      Polymer.setAllowDuplicateSamples(m_dupes);
    } catch(Exception e) {
      e.printStackTrace();
    }
  }

  private SaneAction onCheckDupes = new SaneAction("LabelOptionDuplicateSamples.txt", null) {
    public void predicate() {
      m_dupes = m_ckDupes.isSelected();
    }
  };
  
  /**
   * Choosing High asks for confirmation first. When this runs, the group has already moved the
   * selection to High. On No, the button of the previous level is reselected. If the previous
   * level was already High, there is nothing to restore and m_ValLevel stays as it was.
   */
  public SaneAction onVLHigh = new SaneAction("LabelVLHigh.txt", null) {
    public void predicate() {
      int opt = JOptionPane.showConfirmDialog(XMLAtlasContext.getMainFrame(),
          res.getString("MsgWarnHighValidation.XXE.txt"),
          res.getString("LabelWarnHighValidation.txt"), 
          JOptionPane.YES_NO_OPTION, 
          JOptionPane.WARNING_MESSAGE);
      if (opt == JOptionPane.YES_OPTION) {
        m_ValLevel = kVL_HIGH;
      } else {
        if (m_ValLevel == kVL_MINIMAL) {
          m_rVLMin.setSelected(true);
        } else if (m_ValLevel == kVL_NONE){ 
          m_rVLNone.setSelected(true);
        }
        // else do nothing!
      }
    }
  };
  
  public SaneAction onVLMin = new SaneAction("LabelVLMin.txt", null) {
    public void predicate() {
      m_ValLevel = kVL_MINIMAL;
    }
  }; 
  
  public SaneAction onVLNone = new SaneAction("LabelVLNone.txt", null) {
    public void predicate() {
      m_ValLevel = kVL_NONE;
    }
  };  
   
}
