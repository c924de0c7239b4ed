/*
 * Lets the user pick a display font and shows a live sample in it. The constructor lists every
 * installed font face, sorted with a locale collator. Beside the faces it places an editable size
 * box and bold and italic check boxes, above a scrolled text area holding an XML sample. Each
 * control's action copies its widget into a pending field and calls preview(), which builds a Font
 * from face, style and size. loadPreferences fills those fields, and preview() and savePreferences
 * read them, so it must run first.
 */
package com.ralnoro.sxle.atlas;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.text.Collator;
import java.util.Collections;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class PanelPreferencesFont extends GriddedPanel {

  /**
   * Sizes offered in the size box; the box is editable, so loadPreferences can also show a stored
   * size outside this list.
   */
  Integer sizes[] = {
      new Integer(6), new Integer(8), new Integer(9), new Integer(10), new Integer(11),
      new Integer(12), new Integer(14), new Integer(16), new Integer(20), new Integer(24),
      new Integer(32) };

  protected static ResourceBundle res = ResourceBundle
      .getBundle("com.ralnoro.sxle.atlas.Resources");

  protected JTextArea m_preview;
  protected JComboBox m_cbFace;
  protected JComboBox m_cbSize;

  protected JCheckBox m_ckBold;
  protected JCheckBox m_ckItalic;
  protected JScrollPane m_scroll;

  protected String m_face;
  protected int m_style;
  protected int m_size;
  protected boolean m_isItalic;
  protected boolean m_isBold;

  protected Font m_font;

  public PanelPreferencesFont() {
    super();

    // One fixed size is used as minimum, maximum, current and preferred size of the preview pane,
    // so the layout neither stretches nor shrinks it.
    Dimension rbgSize = new Dimension(300, 240);

    Font[] allFonts = GraphicsEnvironment.getLocalGraphicsEnvironment()
      .getAllFonts();
    Vector fontNames = new Vector();
    for (int f = 0; f < allFonts.length; f++) {
      fontNames.add(f, allFonts[f].getFontName());
    }
    // SECONDARY strength treats names differing only in letter case as equal, e.g. "arial" and
    // "Arial", while keeping accent differences. Canonical decomposition makes precomposed and
    // combining accents compare alike.
    Collator myCollator = Collator.getInstance(getDefaultLocale());
    myCollator.setDecomposition(Collator.CANONICAL_DECOMPOSITION);
    myCollator.setStrength(Collator.SECONDARY);
    Collections.sort(fontNames, myCollator);

    // Each ITEM names a glyph and holds that character in quotes, so the preview shows how the
    // chosen face renders several scripts.
    String SAMPLE = 
      "<?xml version=\"1.0\" encoding=\"UTF-16\" ?>\n" +
      "<SAMPLE>\n" +
      "  <ITEM glyph=\"Capital X\">\"\u0058\"</ITEM>\n" +
      "  <ITEM glyph=\"Copyright\">\"\u00A9\"</ITEM>\n" +
      "  <ITEM glyph=\"Euro\">\"\u20AC\"</ITEM>\n" +
      "  <ITEM glyph=\"Scruple\">\"\u2108\"</ITEM>\n" +
      "  <ITEM glyph=\"Integral\">\"\u222B\"</ITEM>\n" +
      "  <ITEM glyph=\"Yin Yang\">\"\u262F\"</ITEM>\n" +
      "  <ITEM glyph=\"Greek Capital Letter Omega\">\"\u03A9\"</ITEM>\n" +
      "  <ITEM glyph=\"Cyrillic Small Letter Zhe\">\"\u0436\"</ITEM>\n" +
      "  <ITEM glyph=\"Katakana Letter Po\">\"\u30DD\"</ITEM>\n" +
      "  <ITEM glyph=\"CJK Unified Ideographs\">\"\u5730\u56fe\u96c6\"</ITEM>\n" +
      "</SAMPLE>";

    m_preview = new JTextArea(SAMPLE);
    m_scroll = new JScrollPane(m_preview);

    m_scroll.setMinimumSize(rbgSize);
    m_scroll.setMaximumSize(rbgSize);
    m_scroll.setSize(rbgSize);
    m_scroll.setPreferredSize(rbgSize);

    m_cbFace = new JComboBox(fontNames);
    m_cbFace.addActionListener(onFace);
    m_cbSize = new JComboBox(sizes);
    m_cbSize.setEditable(true);
    m_cbSize.setAlignmentX(Component.RIGHT_ALIGNMENT);
    m_cbSize.addActionListener(onSize);
    m_ckBold = new JCheckBox(onBold);
    m_ckItalic = new JCheckBox(onItalic);

    addComponent(m_cbFace, 1, 1);
    addComponent(m_cbSize, 1, 2);

    addComponent(m_ckBold, 1, 3);
    addComponent(m_ckItalic, 1, 4);

    addFilledComponent(m_scroll, 2, 1, 4, 1, GridBagConstraints.HORIZONTAL);
  }

  /**
   * Style is stored as one int of Font flags and split into the two check box flags; e.g. a stored
   * 3 (BOLD 1 plus ITALIC 2) sets both.
   */
  public void loadPreferences() {
    m_face = XMLAtlasContext.readPref("font", "face", "Arial Unicode MS");
    m_style = XMLAtlasContext.readPrefInt("font", "style", Font.PLAIN);
    m_size = XMLAtlasContext.readPrefInt("font", "size", 12);
    m_isBold = (m_style & Font.BOLD) != 0;
    m_isItalic = (m_style & Font.ITALIC) != 0;
    
    m_font = XMLAtlasContext.getUnicodeFont();
    // Check box setSelected fires no action, so the final preview() is what brings m_style and the
    // sample in line with the loaded flags.
    m_cbFace.setSelectedItem(m_face);

    m_cbSize.setSelectedItem(new Integer(m_size));

    m_ckBold.setSelected(m_isBold);
    m_ckItalic.setSelected(m_isItalic);

    preview();
  }

  /**
   * m_style here is the value last rebuilt by preview(). The font is reloaded after writing, and
   * the main frame is updated after that.
   */
  public void savePreferences() {
    XMLAtlasContext.writePref("font", "face", m_face);
    XMLAtlasContext.writePrefInt("font", "style", m_style);
    XMLAtlasContext.writePrefInt("font", "size", m_size);
    XMLAtlasContext.loadFont();
    XMLAtlasContext.getMainFrame().updateFont();
  }

  private SaneAction onBold = new SaneAction("LabelBold.txt", null) {
    public void predicate() {
      m_isBold = m_ckBold.isSelected();
      preview();
    }
  };

  private SaneAction onItalic = new SaneAction("LabelItalic.txt", null) {
    public void predicate() {
      m_isItalic = m_ckItalic.isSelected();
      preview();
    }
  };

  private SaneAction onFace = new SaneAction(null, null) {
    public void predicate() {
      m_face = (String) m_cbFace.getSelectedItem();
      preview();
    }
  };

  private SaneAction onSize = new SaneAction(null, null) {
    public void predicate() {
      m_size = ((Integer) m_cbSize.getSelectedItem()).intValue();
      preview();
    }
  };

  /**
   * Builds m_style on top of PLAIN (0): bold alone gives 1, italic alone 2, both 3. Only the
   * sample changes; stored preferences change on savePreferences.
   */
  protected void preview() {
    m_style = Font.PLAIN;
    m_style += m_isBold ? Font.BOLD : 0;
    m_style += m_isItalic ? Font.ITALIC : 0;
    Font testFont = new Font(m_face, m_style, m_size);
    m_preview.setFont(testFont);
    m_preview.repaint();
  }

}
