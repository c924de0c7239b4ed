/*
 * Edits two exit preferences, one for the XML map and one for the SAS code, each stored as one of
 * the strings always, prompt or never. Each choice is a group of three radio buttons whose actions
 * copy their string into m_optMap or m_optSAS. loadPreferences reads both settings from
 * XMLAtlasContext into those fields and selects the matching buttons, and savePreferences writes
 * the fields back. Both fields hold prompt until loadPreferences runs.
 */
package com.ralnoro.sxle.atlas;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class PanelPreferencesExit extends GriddedPanel
{
  protected static ResourceBundle res 
    = ResourceBundle.getBundle("com.ralnoro.sxle.atlas.Resources");

  /**
   * The stored values of each setting; they also end the radio buttons' accessible names, for
   * example the map label followed by "_always".
   */
  protected static String m_sAlways = "always";
  protected static String m_sPrompt = "prompt";
  protected static String m_sNever  = "never";

  /**
   * The current choice for each group, changed by the radio actions and saved as it is.
   */
  protected String m_optMap = m_sPrompt;
  protected String m_optSAS = m_sPrompt;

  protected JRadioButton m_rMapA = null;
  protected JRadioButton m_rMapP = null;
  protected JRadioButton m_rMapN = null;

  protected JRadioButton m_rSASA = null;
  protected JRadioButton m_rSASP = null;
  protected JRadioButton m_rSASN = null;

  protected ButtonGroup  m_bgSAS;
  protected ButtonGroup  m_bgMap;

  public PanelPreferencesExit()
  {
    Dimension rbgSize = new Dimension(150,120);

    JPanel pMap = new JPanel();
    pMap.setPreferredSize(rbgSize);
    pMap.setLayout(new BoxLayout(pMap, BoxLayout.Y_AXIS));
    pMap.setBorder(
      BorderFactory.createTitledBorder(res.getString("LabelXMLMap.txt")));

    m_rMapA = new JRadioButton(onChoseMapAlways);
    m_rMapA.getAccessibleContext().setAccessibleName(
      res.getString("LabelXMLMap.txt") + "_" + m_sAlways);
    m_rMapP = new JRadioButton(onChoseMapPrompt);
    m_rMapP.getAccessibleContext().setAccessibleName(
      res.getString("LabelXMLMap.txt") + "_" + m_sPrompt);
    m_rMapN = new JRadioButton(onChoseMapNever);
    m_rMapN.getAccessibleContext().setAccessibleName(
      res.getString("LabelXMLMap.txt") + "_" + m_sNever);
    // A ButtonGroup keeps at most one of its three buttons selected.
    m_bgMap = new ButtonGroup();
    m_bgMap.add(m_rMapA);
    m_bgMap.add(m_rMapP);
    m_bgMap.add(m_rMapN);
    pMap.add(m_rMapA);
    pMap.add(m_rMapP);
    pMap.add(m_rMapN);
    addComponent(pMap, 1, 1);

    JPanel pSAS = new JPanel();
    pSAS.setPreferredSize(rbgSize);
    pSAS.setBorder(
      BorderFactory.createTitledBorder(res.getString("LabelSASCode.txt")));
    pSAS.setLayout(new BoxLayout(pSAS, BoxLayout.Y_AXIS));

    m_rSASA = new JRadioButton(onChoseSASAlways);
    m_rSASA.getAccessibleContext().setAccessibleName(
      res.getString("LabelSASCode.txt") + "_" + m_sAlways);
    m_rSASP = new JRadioButton(onChoseSASPrompt);
    m_rSASP.getAccessibleContext().setAccessibleName(
      res.getString("LabelSASCode.txt") + "_" + m_sPrompt);
    m_rSASN = new JRadioButton(onChoseSASNever);
    m_rSASN.getAccessibleContext().setAccessibleName(
      res.getString("LabelSASCode.txt") + "_" + m_sNever);
    m_bgSAS = new ButtonGroup();
    m_bgSAS.add(m_rSASA);
    m_bgSAS.add(m_rSASP);
    m_bgSAS.add(m_rSASN);
    pSAS.add(m_rSASA);
    pSAS.add(m_rSASP);
    pSAS.add(m_rSASN);
    addComponent(pSAS, 1, 2);

    JPanel spacer = new JPanel();
    addFilledComponent(spacer, 2, 1, 2, 1, GridBagConstraints.BOTH);


  }

  /**
   * A missing setting counts as prompt. Matching is exact and case-sensitive, so a stored value
   * such as "Always" selects no button, while the field keeps that value and savePreferences
   * writes it back unchanged. setSelected does not fire the buttons' actions, so the fields are
   * assigned directly here.
   */
  public void loadPreferences()
  {
    m_optMap = XMLAtlasContext.autoSaveMap();

    if (m_optMap == null)
    {
      m_optMap = m_sPrompt;
    }
    if (m_optMap.compareTo(m_sAlways)==0)
      m_rMapA.setSelected(true);
    if (m_optMap.compareTo(m_sPrompt)==0)
      m_rMapP.setSelected(true);
    if (m_optMap.compareTo(m_sNever)==0)
      m_rMapN.setSelected(true);

    m_optSAS = XMLAtlasContext.autoSaveSas();

    if (m_optSAS == null)
    {
      m_optSAS = m_sPrompt;
    }
    if (m_optSAS.compareTo(m_sAlways)==0)
      m_rSASA.setSelected(true);
    if (m_optSAS.compareTo(m_sPrompt)==0)
      m_rSASP.setSelected(true);
    if (m_optSAS.compareTo(m_sNever)==0)
      m_rSASN.setSelected(true);
  }

  /**
   * Writes whatever each field holds, including a loaded value that matched no button; nothing is
   * checked here.
   */
  public void savePreferences()
  {
    XMLAtlasContext.updateAutoSaveMap(m_optMap);
    XMLAtlasContext.updateAutoSaveSas(m_optSAS);
  }

  /**
   * Each action only records its string, and nothing is stored until savePreferences runs. The SAS
   * group uses separate resource keys for its labels.
   */
  public SaneAction onChoseMapAlways = new SaneAction("LabelAlways.txt", null)
  {
    public void predicate() { m_optMap = m_sAlways; }
  };
  public SaneAction onChoseMapPrompt = new SaneAction("LabelPrompt.txt", null)
  {
    public void predicate() { m_optMap = m_sPrompt; }
  };
  public SaneAction onChoseMapNever = new SaneAction("LabelNever.txt", null)
  {
    public void predicate() { m_optMap = m_sNever; }
  };

  public SaneAction onChoseSASAlways = new SaneAction("LabelAlways2.txt", null)
  {
    public void predicate() { m_optSAS = m_sAlways; }
  };
  public SaneAction onChoseSASPrompt = new SaneAction("LabelPrompt2.txt", null)
  {
    public void predicate() { m_optSAS = m_sPrompt; }
  };
  public SaneAction onChoseSASNever = new SaneAction("LabelNever2.txt", null)
  {
    public void predicate() { m_optSAS = m_sNever; }
  };

}
