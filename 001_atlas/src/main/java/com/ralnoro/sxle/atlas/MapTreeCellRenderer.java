/*
 * Draws map-tree nodes with an icon for their type and, during drag and drop, an insertion line
 * above or below the target node. getTreeCellRendererComponent copies the drop state from the
 * DNDTree (target node, before or after, internal drag) into fields that paintComponent reads when
 * this same renderer is painted for that row. A column gets a composite icon made of a role icon
 * and a datatype icon.
 */
package com.ralnoro.sxle.atlas;

import com.ralnoro.sxle.map.AVPair;
import com.ralnoro.sxle.map.Column;
import com.ralnoro.sxle.map.Map;
import com.ralnoro.sxle.map.Namespace;
import com.ralnoro.sxle.map.NamespaceList;
import com.ralnoro.sxle.map.Output;
import com.ralnoro.sxle.map.Table;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;

public class MapTreeCellRenderer
        extends DefaultTreeCellRenderer
{
    static ResourceBundle res = ResourceBundle.getBundle("com.ralnoro.sxle.atlas.Resources");
    private SaneIcon m_iconAttribute = new SaneIcon("IconAttribute.image");
    private SaneIcon m_iconOutput = new SaneIcon("IconOutput.image");
    private SaneIcon m_iconNamespace = new SaneIcon("IconNamespace.image");
    private SaneIcon m_iconNamespaces = new SaneIcon("IconNamespaces.image");
    private SaneIcon m_iconMap = new SaneIcon("IconMap.image");
    private SaneIcon m_iconTable = new SaneIcon("IconTable.image");
    private SaneIcon m_iconColumn = new SaneIcon("IconColumn.image");
    private SaneIcon m_iconColumnOrd = new SaneIcon("IconColumnOrd.image");
    private SaneIcon m_iconColumnCond = new SaneIcon("IconColumnCond.image");
    private SaneIcon m_iconColumnFile = new SaneIcon("IconColumnFile.image");
    private SaneIcon m_iconColumnPath = new SaneIcon("IconColumnPath.image");

    SaneIcon ico_qm = new SaneIcon("IconQuestionMark.image");
    SaneIcon ico_str = new SaneIcon("IconDTString.image");
    SaneIcon ico_num = new SaneIcon("IconDTNumeric.image");
    SaneIcon ico_dat = new SaneIcon("IconDTDate.image");
    SaneIcon ico_dt = new SaneIcon("IconDTDateTime.image");
    SaneIcon ico_tim = new SaneIcon("IconDTTime.image");
    SaneIcon ico_sda = new SaneIcon("IconDTSASDate.image");
    SaneIcon ico_sdt = new SaneIcon("IconDTSASDateTime.image");
    SaneIcon ico_stm = new SaneIcon("IconDTSASTime.image");
    
    // indexed by Column.getDatatype()
    private SaneIcon[] m_iconDatatypes = {
        ico_qm,
        ico_str,
        ico_num,
        ico_num,
        ico_dat,
        ico_dt,
        ico_tim,
        ico_sda,
        ico_sda,
        ico_sdt,
        ico_stm,
        ico_sda,
        ico_sdt,
        ico_stm,
    };
    
    /**
     * Per-row drop state that getTreeCellRendererComponent writes and paintComponent reads; one
     * renderer instance serves every row, so the values hold only for the row just prepared.
     */
    boolean isTargetNode = false;
    boolean isMovingColOrTab = false;
    boolean isMolOnCol = false;
    boolean isBefore = true;
    boolean isInternal = false;

    public Component getTreeCellRendererComponent(JTree tree, Object value,
                                                  boolean sel, boolean expanded, boolean leaf,
                                                  int row, boolean focus)
    {
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf,
                row, focus);
        setFont(XMLAtlasContext.getUnicodeFont());
        // The tree must be a DNDTree, or these casts throw.
        isTargetNode = value == ((DNDTree) tree).m_dropTargetNode;
        isBefore = ((DNDTree) tree).m_before;
        isMovingColOrTab = false;
        isInternal = ((DNDTree) tree).isInternal();
        isMolOnCol = false;
        // set icons
        if (value instanceof AVPair)
        {
            // The type checks are separate ifs, so for a value of several types the last match
            // sets the icon.
            setIcon(m_iconAttribute);
        }
        if (value instanceof Output)
        {
            setIcon(m_iconOutput);
        }
        if (value instanceof Namespace)
        {
            setIcon(m_iconNamespace);
        }
        if (value instanceof NamespaceList)
        {
            setIcon(m_iconNamespaces);
        }
        if (value instanceof Map)
        {
            setIcon(m_iconMap);
        }
        if (value instanceof Table)
        {
            setIcon(m_iconTable);
            isMovingColOrTab = true;
        }
        if (value instanceof Column)
        {
            setIcon(makeColumnIcon((Column) value));
            isMovingColOrTab = true;
            // A column shows the drop line for any drag from outside the tree, while a table shows
            // it only for a drag inside the tree.
            isMolOnCol = !isInternal;
        }
        return this;
    }

    public void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        // The line is drawn only on the drop target, and only when the node type accepts the
        // current kind of drag.
        if (isTargetNode &&
            (isMolOnCol || (isMovingColOrTab && isInternal)))
        {
            g.setColor(UIManager.getColor("Tree.hash"));
            if (isBefore)
            {
                g.drawLine(0, 0, getSize().width, 0);
            } else
            {
                // The last pixel row is height - 1, so the line for dropping after the node stays
                // inside the cell.
                int y = getSize().height - 1;
                g.drawLine(0, y, getSize().width, y);
            }
        }
    }

    /**
     * Builds a new 36x16 image filled with the renderer background, with the role icon at x=0 and
     * the datatype icon at x=20. The role order is ordinal, then filename, file path and
     * condition, else the plain column icon. A datatype outside 0..13 throws
     * ArrayIndexOutOfBoundsException.
     */
    ImageIcon makeColumnIcon(Column c)
    {
        BufferedImage im =
                new BufferedImage(36, 16,
                        BufferedImage.TYPE_3BYTE_BGR);
        Graphics g = im.getGraphics();
        g.setColor(getBackground());
        g.fillRect(0, 0, 36, 16);
        SaneIcon left = m_iconColumn;
        if (c.isOrdinal())
        {
            left = m_iconColumnOrd;
        } else if (c.isFilename())
        {
            left = m_iconColumnFile;
        } else if (c.isFilePath())
        {
            left = m_iconColumnPath;
        } else if (c.hasCondition())
        {
            left = m_iconColumnCond;
        }
        SaneIcon right =
                m_iconDatatypes[c.getDatatype()];
        left.paintIcon(null, g, 0, 0);
        right.paintIcon(null, g, 20, 0);
        return new ImageIcon(im);
    }
}
