/*
 * Shows a modal, fixed-size dialog that loads a plain-text legal notice from the class path into a
 * read-only, centred text pane above an OK button. The constructor builds the components in init,
 * pack sizes the dialog, and center then places it using that packed size. The onOK action's
 * predicate disposes the dialog. The title, accessible names, fallback message and charset name
 * all come from the shared resource bundle.
 */
package com.ralnoro.sxle.atlas;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class LegalNoticeBox extends JDialog
{
  private static ResourceBundle res = 
    ResourceBundle.getBundle("com.ralnoro.sxle.atlas.Resources");
    
  private static String EOL = System.getProperty("line.separator");
  
  private JButton m_btnOK;
  
  public LegalNoticeBox(JDialog parent) throws HeadlessException
  {
    super(parent, true);
    setTitle(res.getString("AboutLegalNotices.txt"));
    setResizable(false);
    
    init();
    pack();
    center();
  }
  
  private void init()
  {
    Container cp = getContentPane();
    
    Insets margin = new Insets(5, 5, 5, 5);
    GridBagLayout gbl = new GridBagLayout();
    // Template constraints are cell (1,1), zero weights, fill BOTH, 5-pixel margins and 3-pixel
    // padding; each component clones them and overrides only what differs.
    GridBagConstraints stockGBC =
      new GridBagConstraints(
        1, 1, 1, 1, 0.0, 0.0,
        GridBagConstraints.CENTER,
        GridBagConstraints.BOTH,
        margin,
        3, 3);
    gbl.setConstraints(cp, stockGBC);
    cp.setLayout(gbl);
    
    // onOK is an instance field initialised before the constructor body runs, so it is already set
    // when init uses it.
    m_btnOK = new JButton(onOK);
    m_btnOK.getAccessibleContext().setAccessibleName(res.getString("ButtonOK.txt"));
    m_btnOK.setPreferredSize(new Dimension(80, 24));
    
    JTextPane tp = new JTextPane();
    tp.getAccessibleContext().setAccessibleName(res.getString("AboutLegalNotices.txt"));
    tp.setEditable(false);
    SimpleAttributeSet set = new SimpleAttributeSet();
    StyleConstants.setAlignment(set, StyleConstants.ALIGN_CENTER);
    StyleConstants.setFontFamily(set, "SansSerif");
    tp.setParagraphAttributes(set, true);
    
    ClassLoader mycl = getClass().getClassLoader();
    // A missing resource yields null, and the bundle's NoFile message is shown instead.
    InputStream notice = mycl.getResourceAsStream("res/LegalNotices.txt");
    String txt = "";
    if ( notice == null )
    {
    	txt = res.getString("NoFile.txt");
    }
    else
    {
    	// The charset name is read from the resource bundle, so an unknown name makes
    	// Charset.forName throw and the dialog is not built.
    	InputStreamReader noticeReader = 
    		new InputStreamReader(notice, Charset.forName(res.getString("AboutLegalFileCharset.txt")));
    	BufferedReader reader = new BufferedReader(noticeReader);
      String line = "";
      // Appends each line plus the platform separator until readLine returns null at end of
      // stream; an empty file leaves the text empty.
      do
      {
        try
        {
        	line = reader.readLine();
        }
        catch (IOException ioe)
        {
        	ioe.printStackTrace();
        }
        if ( line!=null )
        	txt += line + EOL;
      } while (line!=null );
      try
      {
      	reader.close();
      }
      catch (IOException ioe)
      {
      	ioe.printStackTrace();
      }
    }
    tp.setText(txt);
    // Resets the caret so the pane opens showing the start of the notice.
    tp.setCaretPosition(0);

    JScrollPane stp = new JScrollPane(tp, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    GridBagConstraints stpGBC = (GridBagConstraints) stockGBC.clone();
    stp.setBorder(BorderFactory.createLoweredBevelBorder());
    gbl.addLayoutComponent(stp, stpGBC);
    cp.add(stp, stpGBC);
    
    GridBagConstraints okGBC = (GridBagConstraints) stockGBC.clone();
    okGBC.gridy = 2;
    // Row 2 below the text; fill NONE keeps the button at its 80x24 preferred size.
    okGBC.fill = GridBagConstraints.NONE;
    gbl.addLayoutComponent(m_btnOK, okGBC);
    cp.add(m_btnOK, okGBC);
  }
  
  /**
   * For usable bounds of 1920x1040 and a 400x300 dialog, x = 960-200 = 760 and y = 520-150 = 370.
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
        LegalNoticeBox.this.dispose();
      }
    };
}
