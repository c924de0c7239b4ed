/*
 * Renders cells of a MapTableModel table: alignment comes from the Column that the model reports
 * for the cell's column index, and null or empty-string cells get a fixed light-grey background.
 */
package com.ralnoro.sxle.atlas;

import com.ralnoro.sxle.map.Column;
import com.ralnoro.sxle.map.MapTableModel;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;

/**
 * Right-aligns numeric columns and shades empty cells.
 */
public class MapTableCellRenderer
        extends SaneTableCellRenderer
{
    public Component getTableCellRendererComponent(JTable table,
                                                   Object value, boolean isSelected, boolean hasFocus, int row,
                                                   int column)
    {
        super.getTableCellRendererComponent(table, value, isSelected,
                hasFocus, row, column);
        assert (table.getModel() instanceof MapTableModel);
        MapTableModel mtm = (MapTableModel) table.getModel();
        // The view column index is passed straight to the model, so this holds only while the view
        // and model column orders match.
        Column col = mtm.getColumn(column);
        // numeric columns are right-aligned
        if (col.getType() == Column.kT_NUMERIC)
            setHorizontalAlignment(SwingConstants.RIGHT);
        else
            setHorizontalAlignment(SwingConstants.LEFT);
        // Non-empty cells keep the background set by the superclass call, while empty ones always
        // get grey.
        if (value == null || ((value instanceof String)
                && ((String) value).length() < 1))
        {
            java.awt.Color lightGray = new java.awt.Color(0xef, 0xef, 0xef);
            setBackground(lightGray);
        }
        return this;
    }

}
