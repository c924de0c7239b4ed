package com.ralnoro.sxle.atlas;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * Text field with optional numeric value handling.
 * 
 */
@SuppressWarnings({ "serial" })
public class SaneTextField extends JTextField
{
    // Off by default: both getters return null and setValue(int) does nothing until
    // setNumeric(true) is called.
    boolean m_isNumeric = false;

    /** ctor */
    public SaneTextField()
    {
        super();
    }

    /** ctor - drag n drop disabled by default */
    public SaneTextField(int columns)
    {
        super(columns);
        this.setDragEnabled(false);
    }

    /** returns boolean value indicating if the field is numeric */
    public boolean isNumeric()
    {
        return m_isNumeric;
    }

    /** marks the field as numeric; numeric fields are right-aligned */
    public void setNumeric(boolean isNum)
    {
        m_isNumeric = isNum;

        // setNumeric(false) leaves the alignment as it was.
        if (isNum) setHorizontalAlignment(SwingConstants.RIGHT);
    }

    /** 
     * Returns the int value of the textfield, or the given default value
     * if the field is not numeric or the text can not be parsed.
     */
    public int toInt(int defVal)
    {
        Integer i = getIntegerValue();
        // The default covers both a non-numeric field and unparsable text such as "", "12a" or "
        // 5".
        return null == i ? defVal : i.intValue();
    }

    /** returns Integer object equivalent of the textfield's text; 
     *  null is returned if no value present or not valid number. 
     */
    public Integer getIntegerValue()
    {
        if (!m_isNumeric) return null;
        Integer result = null;
        String s = this.getText();
        if (s == null) return null;
        try
        {
            // Accepts an optional sign but no grouping or spaces, so "1,000" gives null; values
            // outside the int range, e.g. "2147483648", also give null.
            result = Integer.valueOf(s);
        }
        catch (Exception e)
        {
            result = null;
        }
        return result;
    }

    /** sets an int (numeric fields only) */
    public void setValue(int val)
    {
        if (!m_isNumeric) return;
        setText(Integer.toString(val));
    }

    /** returns double equivalent of the textfield's content or specified default value if not numeric. */
    public double toDouble(double defVal)
    {
        Double d = getDoubleValue();
        return null == d ? defVal : d.doubleValue();
    }

    /** returns Double object equivalent of the textfield's text; 
     *  null is returned if no value present or not valid number. 
     */
    public Double getDoubleValue()
    {
        if (!m_isNumeric) return null;
        Double result = null;
        String s = this.getText();
        if (s == null) return null;
        try
        {
            // Double.valueOf trims whitespace and accepts forms like "1e3", "NaN" and "Infinity",
            // so these come back as values.
            result = Double.valueOf(s);
        }
        catch (Exception e)
        {
            result = null;
        }
        return result;
    }

    /** sets a double */
    public void setValue(double val)
    {
        // No numeric check here: any field takes the text. 5 is written as "5.0".
        setText(Double.toString(val));
    }

    /** 
     * Sets all sizings (useful for grids) 
     */
    public void setAllSizes(Dimension d)
    {
        // Setting all four sizes stops layout managers from growing or shrinking the field.
        setSize(d);
        setMinimumSize(d);
        setMaximumSize(d);
        setPreferredSize(d);
    }

    /**
     * Override of setEnabled() which also sets the matching background color.
     */
    public void setEnabled(boolean b)
    {
        // The background follows the enabled state, using the look-and-feel's TextField colors.
        Color c = UIManager.getColor(b ? "TextField.background" : "TextField.inactiveBackground");
        setBackground(c);
        super.setEnabled(b);
    }
}
