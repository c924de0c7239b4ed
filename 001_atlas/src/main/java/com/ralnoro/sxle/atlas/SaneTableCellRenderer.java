package com.ralnoro.sxle.atlas;

import java.awt.Color;
import java.awt.Component;
import java.text.DecimalFormat;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

/**
 * CellRenderer used to automatically render right-justified digits in 
 * output table cells.
 * 
 *
 */
public class SaneTableCellRenderer extends JLabel implements TableCellRenderer
{
    /** background color for the highlighted row or column */
    protected final Color bandColor = new Color(223, 255, 239);

    /** used to format digit-based values */
    protected DecimalFormat formatter = new DecimalFormat("#,##0.##");

    /** current highlighted column */
    public int m_highlightCol = -1;

    /** current highlighted row */
    public int m_highlightRow = -1;

    /**
     * Two pixels on every side keep text off the cell edges; the focused cell gets borFocus
     * instead.
     */
    protected final EmptyBorder m_spacer = new EmptyBorder(2, 2, 2, 2);

    /**
     * Colors are read once, when the renderer is built, so a later look-and-feel change is not
     * picked up.
     */
    protected Color colBG = UIManager.getColor("Table.background");

    protected Color colFG = UIManager.getColor("Table.foreground");

    protected Color colFocBG = UIManager.getColor("Table.focusCellBackground");

    protected Color colFocFG = UIManager.getColor("Table.focusCellForeground");

    protected Color colSelBG = UIManager.getColor("Table.selectionBackground");

    protected Color colSelFG = UIManager.getColor("Table.selectionForeground");

    protected Border borFocus = UIManager.getBorder("Table.focusCellHighlightBorder");

    /** ctor - opaque */
    public SaneTableCellRenderer()
    {
        super();
        setOpaque(true);
    }

    /** conveniently used to specify column to highlight */
    public void setHighlightColumn(int col)
    {
        m_highlightCol = col;
    }

    /** conveniently used to specify row to highlight */
    public void setHighlightRow(int row)
    {
        m_highlightRow = row;
    }

    /** automatically called by JTable instance */
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column)
    {
        // One renderer paints every cell, so text, icon, border and colors are reset on each call;
        // otherwise the previous cell's values would carry over.
        setFont(XMLAtlasContext.getUnicodeFont());
        setText(null);
        setIcon(null);

        setBorder(m_spacer);

        setForeground(colFG);
        setBackground(colBG);

        // seek alternate formatting for int, float, double & long (i.e. digits)
        if (value instanceof Float || value instanceof Integer || value instanceof Double
                || value instanceof Long)
        {
            setHorizontalAlignment(SwingConstants.RIGHT);
            // The pattern "#,##0.##" gives 1234.5 as "1,234.5", 7 as "7" and 0.126 as "0.13".
            setText(formatter.format(value));
        }
        else // punt, and call toString (i.e. left align anything else)
        {
            setHorizontalAlignment(SwingConstants.LEFT);
            // A null value leaves the cell empty, since the text was cleared above.
            if (value != null) setText(value.toString());
        }

        // highlighted column or row
        if (column == m_highlightCol || row == m_highlightRow)
            setBackground(bandColor);
        // Later steps win: banding first, then selection, then focus. A highlight index of -1
        // matches no cell, so nothing is banded by default.
        if (isSelected)
        {
            setForeground(colSelFG);
            setBackground(colSelBG);
        }
        if (hasFocus)
        {
            setForeground(colSelFG);
            setBackground(colSelBG);
            setBorder(borFocus);
        }
        return this;
    }
}
