package com.ralnoro.sxle.atlas;

import java.awt.Dimension;
import java.util.ResourceBundle;

import javax.swing.JTextArea;

/**
 * Provides a singularly abstracted component for
 * the application's "sandbox" area, which is the
 * display workspace for entering the XML input
 * to the parser, as well as displaying the parser's
 * output (result) in XML, HTML, or TXT formats.
 * 
 */
@SuppressWarnings({ "serial" })
public class SaneTextPane extends JTextArea
{
    /** i18n Resource Bundle */
    static ResourceBundle res = ResourceBundle.getBundle("com.ralnoro.sxle.atlas.Resources");

    /** default ctor */
    public SaneTextPane()
    {
        super();
        setFont(XMLAtlasContext.getUnicodeFont());
        setLineWrap(false);
    }
    
    // Rereads the shared Unicode font; otherwise it is only read in the constructor.
    public void updateFont()
    {
        setFont(XMLAtlasContext.getUnicodeFont());
        repaint();
    }
    
    /**
     * Override that keeps the width above the parent's width
     * (twice the parent's width if not wider) and keeps the given height.
     */
    public void setSize(Dimension d)
    {
        // The pane must already have a parent; before it is added, getParent() is null and this
        // throws.
        int parentWidth = getParent().getSize().width;
        int newWidth = d.width;
        // With a parent 400 wide, a requested 300 (or 400) becomes 800, while 500 stays 500.
        if (newWidth <= parentWidth) newWidth = parentWidth * 2;

        super.setSize(new Dimension(newWidth, d.height));
    }

    public void setText(String txt)
    {
        super.setText(txt);
    }
}
