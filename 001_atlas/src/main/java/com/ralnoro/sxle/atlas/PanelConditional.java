/*
 * Edits the condition settings of a map Column: whether it has a condition, whether that condition
 * is attribute/value or positional, and the attribute, value and position entries. setColumn
 * copies a column into the widgets, and updateColumn writes a change back for whichever component
 * is passed to it. Three SaneActions bound to the check box and radio buttons change the column
 * and also decide whether their own control is enabled. After each change, enableComponents
 * recomputes the enabled state of every field and label from the column. The map, table,
 * namespace-list and output hooks leave the widgets untouched.
 */
package com.ralnoro.sxle.atlas;

import com.ralnoro.sxle.map.SXLETransferable;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

/**
* PanelConditional is a viewer and editor for the Column.hasCondition, Column.condType, Column.condAttribute,
* Column.condValue and Column.condPosition attributes.
*/
@SuppressWarnings("serial")
public class PanelConditional extends MapGriddedPanel
{
   protected static ResourceBundle res = ResourceBundle.getBundle("com.ralnoro.sxle.atlas.Resources");

   protected JCheckBox m_ckHasCondition;
   protected JRadioButton m_rbAttrVal;
   protected JRadioButton m_rbPosition;
   protected DropTargetTextField m_tAttr;
   protected DropTargetTextField m_tVal;
   protected SaneTextField m_tPos;
   protected JLabel m_lAttr;
   protected JLabel m_lVal;
   protected JLabel m_lPos;
   /**
    * Clearing this group is the only way to show neither condition type, because
    * setSelected(false) on the selected button of a group is ignored.
    */
   protected ButtonGroup m_bgType;

   /**
   * Creates a PanelConditional instance.
   *
   * @param index the Panel number
   */
   public PanelConditional(int index)
   {
      super(index);

      // The SaneAction field initializers below run after super and before this body, so the
      // actions already exist when the buttons are built from them.
      m_ckHasCondition = new JCheckBox(onCheckHasCondition);
      addComponent(m_ckHasCondition, 1, 1);

      m_rbAttrVal = new JRadioButton(onSelectAttrVal);
      m_rbAttrVal.getAccessibleContext().setAccessibleName(res.getString("LabelAttrValue.txt"));
      addComponent(m_rbAttrVal, 2, 1);
      m_lAttr = new JLabel(res.getString("LabelAttribute.txt"));
      addComponent(m_lAttr, 2, 2);
      m_tAttr = new DropTargetTextField(24);
      m_tAttr.getAccessibleContext().setAccessibleName(res.getString("LabelAttribute.txt"));
      // The attribute field is tied to the attribute flavor, and the value field below to the
      // value flavor.
      m_tAttr.setDataFlavor(SXLETransferable.attrFlavor);
      m_tAttr.setMinimumSize(new Dimension(50, 20));
      // The panel listens for keys and focus on each text field; updateColumn compares the
      // component it receives against these fields to choose the column property to write.
      m_tAttr.addKeyListener(this);
      m_tAttr.addFocusListener(this);
      addComponent(m_tAttr, 2, 3);

      m_lVal = new JLabel(res.getString("LabelValue.txt"));
      addComponent(m_lVal, 2, 4);
      m_tVal = new DropTargetTextField(40);
      m_tVal.getAccessibleContext().setAccessibleName(res.getString("LabelValue.txt"));
      m_tVal.setDataFlavor(SXLETransferable.valueFlavor);
      m_tVal.setMinimumSize(new Dimension(50, 20));
      m_tVal.addKeyListener(this);
      m_tVal.addFocusListener(this);
      addFilledComponent(m_tVal, 2, 5);

      m_rbPosition = new JRadioButton(onSelectPosition);
      m_rbPosition.getAccessibleContext().setAccessibleName(res.getString("LabelPositional.txt"));
      addComponent(m_rbPosition, 3, 1);
      m_lPos = new JLabel(res.getString("LabelPosition.txt"));
      addComponent(m_lPos, 3, 2);
      m_tPos = new SaneTextField(5);
      m_tPos.getAccessibleContext().setAccessibleName(res.getString("LabelPosition.txt"));
      m_tPos.setMinimumSize(new Dimension(50, 20));
      m_tPos.setNumeric(true);
      m_tPos.addKeyListener(this);
      m_tPos.addFocusListener(this);
      addComponent(m_tPos, 3, 3);

      // bogus to absorb space
      JPanel bogus = new JPanel();
      // The 450-pixel minimum and preferred width of the spacer keep the grid from collapsing when
      // the panel is narrow.
      bogus.setMinimumSize(new Dimension(450, 1));
      bogus.setPreferredSize(new Dimension(450, 1));
      addFilledComponent(bogus, 4, 1, 5, 1, GridBagConstraints.BOTH);

      m_bgType = new ButtonGroup();
      m_bgType.add(m_rbAttrVal);
      m_bgType.add(m_rbPosition);
   }

   /**
    * Enabled only while the current object is a Column whose hasCondition is true.
    */
   protected SaneAction onSelectAttrVal = new SaneAction("LabelAttrValue.txt", null)
   {
      public boolean isEnabled()
      {
         boolean isColumn = m_curObj instanceof com.ralnoro.sxle.map.Column;
         boolean isOrdColumn = isColumn && ( (com.ralnoro.sxle.map.Column)m_curObj ).isOrdinal();
         boolean isCondColumn = isColumn && ( (com.ralnoro.sxle.map.Column)m_curObj ).hasCondition();
         boolean isNormColumn = isColumn && !isOrdColumn && !isCondColumn;

         boolean hasCond = isColumn && ( (com.ralnoro.sxle.map.Column)m_curObj ).hasCondition();
         return hasCond;

      }

      public void predicate()
      {
         com.ralnoro.sxle.map.Column col = (com.ralnoro.sxle.map.Column)m_curObj;
         col.setCondType( com.ralnoro.sxle.map.Column.kC_ATTRIB_VALUE );
         // Only the displayed position is blanked; the position stored on the column keeps its
         // value.
         m_tPos.setText("");
         enableComponents();
      }

   };

   /**
    * Enabled for a Column with a condition that is not an attribute column, which matches how
    * enableComponents treats the positional radio button.
    */
   protected SaneAction onSelectPosition = new SaneAction("LabelPositional.txt", null)
   {
      public boolean isEnabled()
      {
         boolean isColumn = m_curObj instanceof com.ralnoro.sxle.map.Column;
         boolean isOrdColumn = isColumn && ( (com.ralnoro.sxle.map.Column)m_curObj ).isOrdinal();
         boolean isCondColumn = isColumn && ( (com.ralnoro.sxle.map.Column)m_curObj ).hasCondition();
         boolean isNormColumn = isColumn && !isOrdColumn && !isCondColumn;
         boolean isAttrColumn = isColumn && ( (com.ralnoro.sxle.map.Column)m_curObj ).isAttribute();

         boolean hasCond = isColumn && ( (com.ralnoro.sxle.map.Column)m_curObj ).hasCondition();
         return hasCond && !isAttrColumn;

      }

      public void predicate()
      {
         com.ralnoro.sxle.map.Column col = (com.ralnoro.sxle.map.Column)m_curObj;
         col.setCondType( com.ralnoro.sxle.map.Column.kC_POSITIONAL );
         m_tAttr.setText("");
         m_tVal.setText("");
         // Passing the radio button matches the positional branch of updateColumn, which nulls the
         // column's attribute and value.
         updateObj( m_rbPosition );
         enableComponents();
      }
   };

   protected void setMap(com.ralnoro.sxle.map.Map map)
   {

   }

   protected void setTable(com.ralnoro.sxle.map.Table table)
   {

   }

   protected void setNamespaceList(com.ralnoro.sxle.map.NamespaceList namespaceList)
   {
   }

   /**
    * Clearing the group first matters: if the stored type matches neither constant, both radio
    * buttons end up unselected instead of keeping the previous choice.
    */
   protected void setColumn(com.ralnoro.sxle.map.Column column)
   {
      m_ckHasCondition.setSelected(column.hasCondition());
      m_bgType.clearSelection();
      m_rbAttrVal.setSelected( column.getCondType() == com.ralnoro.sxle.map.Column.kC_ATTRIB_VALUE );
      m_rbPosition.setSelected( column.getCondType() == com.ralnoro.sxle.map.Column.kC_POSITIONAL );
      m_tAttr.setText(column.getCondAttribute());
      m_tVal.setText(column.getCondValue());

      // A position of zero or below is shown as a blank field instead of "0"; for example, 3 shows
      // "3" and 0 shows "".
      if ( column.getCondPosition() > 0 )
         m_tPos.setValue(column.getCondPosition());
      else
         m_tPos.setText("");
   }

   protected void updateNamespaceList(Component comp)
   {
      if ( inInitMode() )
         return;

   }

   protected void updateMap(Component comp)
   {
      if ( inInitMode() )
         return;
   }

   protected void updateTable(Component comp)
   {
      if ( inInitMode() )
         return;
   }

   /**
    * Returning early in init mode stops the blanking done inside clear() from being written back
    * to the column.
    */
   protected void updateColumn(Component comp)
   {
      if ( inInitMode() )
         return;

      com.ralnoro.sxle.map.Column col = (com.ralnoro.sxle.map.Column)m_curObj;
      if ( comp == m_ckHasCondition )
      {
         boolean hasCond = m_ckHasCondition.isSelected();
         col.setHasCondition( hasCond );
         // Turning a condition on while the type is still 0 defaults it to attribute/value, which
         // matches the radio button that onCheckHasCondition then selects.
         if ( hasCond && col.getCondType() == 0 )
            col.setCondType( com.ralnoro.sxle.map.Column.kC_ATTRIB_VALUE );
      }

      if ( comp == m_rbAttrVal && m_rbAttrVal.isSelected() )
         col.setCondType( com.ralnoro.sxle.map.Column.kC_ATTRIB_VALUE );

      if ( comp == m_rbPosition && m_rbPosition.isSelected() )
      {
         // positional conditions carry no attribute or value
         col.setCondAttribute( null );
         col.setCondValue( null );
         col.setCondType( com.ralnoro.sxle.map.Column.kC_POSITIONAL );
      }

      if ( comp == m_tAttr )
         col.setCondAttribute(m_tAttr.getText());

      if ( comp == m_tVal )
         col.setCondValue(m_tVal.getText());

      if ( comp == m_tPos )
         col.setCondPosition(m_tPos.toInt(1));

      // Recomputed after every edit; for example, switching to positional disables the attribute
      // and value fields and enables the position field.
      enableComponents();

   }

   /**
   * Clears (nullifies) assigned values.
   */
   protected void clear()
   {
      enterInitMode();
      m_ckHasCondition.setSelected(false);
      m_bgType.clearSelection();
      m_tAttr.setText("");
      m_tVal.setText("");
      m_tPos.setText("");
      exitInitMode();
   }

   /**
   * Enables components
   */
   protected void enableComponents()
   {
      // Without a condition, every field, label and radio button is disabled, whatever object is
      // current. With a positional condition on a non-attribute column, the position field and
      // both radio buttons are enabled, and the attribute and value fields are disabled.
      boolean isMap = m_curObj instanceof com.ralnoro.sxle.map.Map;
      boolean isTable = m_curObj instanceof com.ralnoro.sxle.map.Table;
      boolean isColumn = m_curObj instanceof com.ralnoro.sxle.map.Column;
      boolean isValid = isMap || isTable || isColumn;
      boolean isOrdColumn = isColumn && ( (com.ralnoro.sxle.map.Column)m_curObj ).isOrdinal();
      boolean isCondColumn = isColumn && ( (com.ralnoro.sxle.map.Column)m_curObj ).hasCondition();
      boolean isNormColumn = isColumn && !isOrdColumn && !isCondColumn;
      boolean isAttrColumn = isColumn && ( (com.ralnoro.sxle.map.Column)m_curObj ).isAttribute();

      boolean hasCond = isColumn && ( (com.ralnoro.sxle.map.Column)m_curObj ).hasCondition();
      boolean isPos = hasCond && ( (com.ralnoro.sxle.map.Column)m_curObj ).getCondType() == com.ralnoro.sxle.map.Column.kC_POSITIONAL;
      m_tAttr.setEnabled(hasCond && !isPos);
      m_tVal.setEnabled(hasCond && !isPos);
      // Attribute columns never get the position field or the positional radio button, which
      // matches onSelectPosition.isEnabled.
      m_tPos.setEnabled(hasCond && isPos && !isAttrColumn);

      m_lAttr.setEnabled(hasCond && !isPos);
      m_lVal.setEnabled(hasCond && !isPos);
      m_lPos.setEnabled(hasCond && isPos);

      m_rbAttrVal.setEnabled(hasCond);
      m_rbPosition.setEnabled(hasCond && !isAttrColumn);

   }

   /**
    * Enabled for a Column that either has a condition or is not ordinal, so an ordinal column
    * without a condition cannot gain one here.
    */
   protected SaneAction onCheckHasCondition = new SaneAction("LabelConditionMnem.txt", null)
   {

      public boolean isEnabled()
      {
         boolean isColumn = m_curObj instanceof com.ralnoro.sxle.map.Column;
         boolean isOrdColumn = isColumn && ( (com.ralnoro.sxle.map.Column)m_curObj ).isOrdinal();
         boolean isCondColumn = isColumn && ( (com.ralnoro.sxle.map.Column)m_curObj ).hasCondition();
         boolean isNormColumn = isColumn && !isOrdColumn && !isCondColumn;

         return isNormColumn || isCondColumn;

      }

      public void predicate()
      {
         if ( inInitMode() )
            return;

         if ( m_curObj instanceof com.ralnoro.sxle.map.Column )
         {
            // The column is written first so that hasCondition and the defaulted type are set
            // before the radio button is selected. setSelected fires no action event, so
            // onSelectAttrVal does not run.
            updateObj(m_ckHasCondition);

            if ( m_ckHasCondition.isSelected() )
               m_rbAttrVal.setSelected(true); // set default of attr/val
            else
               clear();

         }
         enableComponents();

      }

   };

   /**
    * True only for a Column that does not use unsupported syntax; any other current object gives
    * false.
    */
   protected boolean checkEnabled()
   {
      if ( m_curObj instanceof com.ralnoro.sxle.map.Column )
      {
         com.ralnoro.sxle.map.Column column = (com.ralnoro.sxle.map.Column)m_curObj;
         return !column.getUsesNonSupportedSyntax();
      }
      return false;

   }

   protected void detachListeners()
   {
      m_ckHasCondition.removeActionListener(onCheckHasCondition);
      m_rbAttrVal.removeActionListener(onSelectAttrVal);
      m_rbPosition.removeActionListener(onSelectPosition);
   }

   // re-attaches the actions later on the event queue
   protected void attachListeners()
   {
      // setAction also adds the action as a listener and reapplies its text and enabled state. It
      // runs after the events already queued ahead of it.
      SwingUtilities.invokeLater(
         new Runnable()
         {
            public void run()
            {
               m_ckHasCondition.setAction(onCheckHasCondition);
               m_rbAttrVal.setAction(onSelectAttrVal);
               m_rbPosition.setAction(onSelectPosition);
            }
         });
   }

   /**
    * Output objects leave this panel unchanged.
    */
   protected void setOutput(com.ralnoro.sxle.map.Output output)
   {

   }

   protected void updateOutput(Component comp)
   {

   }

}
