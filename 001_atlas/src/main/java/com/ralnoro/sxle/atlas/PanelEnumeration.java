/*
 * Swing panel for editing a column's list of allowed values and its default value. The panel shows
 * the current column's values in a list, with a text field and add/remove buttons beside it, and
 * an editable combo box below for the default. setColumn, and each add or remove action, rebuilds
 * the list and the combo box from the Column. The combo box's action sends changes through
 * updateObj, and updateColumn writes the chosen default back to the column. Init mode is shared
 * state: while it is on, rebuilds of the widgets do not write their own contents back into the
 * column.
 */
package com.ralnoro.sxle.atlas;

import com.ralnoro.sxle.map.Column;
import com.ralnoro.sxle.map.Map;
import com.ralnoro.sxle.map.NamespaceList;
import com.ralnoro.sxle.map.Output;
import com.ralnoro.sxle.map.Table;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Panel that manages column properties &mdash;
 * enumerations and default values.
 **/
@SuppressWarnings("serial")
public class PanelEnumeration extends MapGriddedPanel implements ListSelectionListener {
    /**
     * Loaded once and shared by every instance; a missing key makes getString throw
     * MissingResourceException.
     */
    static ResourceBundle res = ResourceBundle.getBundle("com.ralnoro.sxle.atlas.Resources"); 

    JComboBox<String> m_cbDefaultVal;
    JLabel           m_lDefault;
    JScrollPane      m_scrEnum;
    JButton          m_btnAddEnum;
    JButton          m_btnDelEnum;
    JList<String>      m_lbEnum;
    SaneTextField    m_tValue;

    PanelEnumeration m_me;

    public PanelEnumeration(int index)
    {
        super(index);
        m_me = this;

        JPanel gbvt = new JPanel();
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.anchor    = GridBagConstraints.WEST;
        constraints.insets    = new Insets(3,3,3,3);
        gbl.setConstraints(gbvt, constraints);
        gbvt.setBorder(new TitledBorder(res.getString("LabelEnumValues.txt")));

        m_lbEnum  = new JList<String>();
        m_lbEnum.getAccessibleContext().setAccessibleName(res.getString("LabelEnumValues.txt"));
        m_lbEnum.setFocusable(true);
        m_lbEnum.addFocusListener(this);
        m_lbEnum.addListSelectionListener(this);
        m_scrEnum = new JScrollPane(m_lbEnum);
        // The list sits at column 1 and spans rows 1 and 2, and its weights of 2 and 3 give it the
        // spare space; the text field spans columns 2 and 3 of row 1, so the add (2,2) and remove
        // (3,2) buttons sit under it.
        gbl.addLayoutComponent(
              m_scrEnum,
              new GridBagConstraints(
                1,1,1,2,2,3,GridBagConstraints.NORTHWEST,
                GridBagConstraints.BOTH,new Insets(3,3,3,3),3,3));
        gbvt.add(m_scrEnum);

        m_tValue = new SaneTextField(20);
        m_tValue.getAccessibleContext().setAccessibleName(res.getString("LabelEnumeration.txt"));
        m_tValue.addFocusListener(this);
        m_tValue.addKeyListener(this);
        m_tValue.setMinimumSize(new Dimension(135,20));
        gbl.addLayoutComponent(
              m_tValue,
              new GridBagConstraints(
                2,1,2,1,0,0,GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE,new Insets(3,3,3,3),3,3));
        gbvt.add(m_tValue);

        m_btnAddEnum = new JButton(onAddEnum);
        m_btnAddEnum.getAccessibleContext().setAccessibleName(onAddEnum.getName());
        gbl.addLayoutComponent(
              m_btnAddEnum,
              new GridBagConstraints(
                2,2,1,1,0,0,GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE,new Insets(3,3,3,3),3,3));
        gbvt.add(m_btnAddEnum);

        m_btnDelEnum = new JButton(onDelEnum);
        m_btnDelEnum.getAccessibleContext().setAccessibleName(onDelEnum.getName());
        gbl.addLayoutComponent(
              m_btnDelEnum,
              new GridBagConstraints(
                3,2,1,1,0,0,GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE,new Insets(3,3,3,3),3,3));
        gbvt.add(m_btnDelEnum);

        // Constraints were registered straight on gbl while the panel still had its default
        // layout, so the grid placement only takes effect once gbl is installed here.
        gbvt.setLayout(gbl);
        gbvt.doLayout();

        addFilledComponent(gbvt,2,1,2,1,GridBagConstraints.BOTH);

        m_lDefault = new JLabel(res.getString("LabelDefaultValue.txt"));
        addComponent(m_lDefault,3,1);

        m_cbDefaultVal = new JComboBox<String>();
        m_cbDefaultVal.getAccessibleContext().setAccessibleName(res.getString("LabelDefaultValue.txt"));
        m_cbDefaultVal.setAction(onChooseDefault);
        m_cbDefaultVal.setEditable(true);
        addComponent(m_cbDefaultVal,3,2);

        // If no object is current yet, every instanceof check fails and all controls start
        // disabled.
        enableComponents();
    }


    /**
     * From MapGriddedPanel
     **/
    protected void enableComponents()
    {
        boolean isMap          = (m_curObj instanceof Map);
        boolean isTable        = (m_curObj instanceof Table);
        boolean isColumn       = (m_curObj instanceof Column);
        boolean isValid        = isMap || isTable || isColumn;
        boolean isOrdColumn    = isColumn && ((Column)m_curObj).isOrdinal();
        boolean isCondColumn   = isColumn && ((Column)m_curObj).hasCondition();
        // Only this flag is used below: enum editing is open for any column that is not ordinal.
        boolean isNormColumn   = isColumn && !(isOrdColumn);

        m_lbEnum.setBackground(stateColor(isNormColumn));
        m_scrEnum.setEnabled(isNormColumn);
        m_lDefault.setEnabled(isNormColumn);
        m_tValue.setEnabled(isNormColumn);
        // Add needs non-empty text, so this is re-evaluated as the field changes (see
        // updateColumn).
        m_btnAddEnum.setEnabled(
          isNormColumn && m_tValue.getText() != null && m_tValue.getText().length() > 0);
        // Remove needs a list selection; valueChanged re-runs this whenever the selection moves.
        m_btnDelEnum.setEnabled(
          isNormColumn && m_lbEnum.getSelectedIndex() >= 0);
    }
    

    /**
     * From MapGriddedPanel
     **/
    protected void setMap(Map m)
    {
    }


    /**
     * From MapGriddedPanel
     **/
    protected void setTable(Table t)
    {
    }


    /**
     * From MapGriddedPanel
     **/
    protected void setColumn(Column c)
    {
        m_lbEnum.removeAll();
        if( c.hasEnumeration() ) {
            // The list holds a copied Vector snapshot, so every change to the column's values must
            // be followed by a fresh setListData.
            m_lbEnum.setListData(new Vector<String>(c.getEnumValues()));
        }
        else {
            m_lbEnum.setModel(new DefaultListModel<String>());
        }
        // The combo box is rebuilt from the same column so its choices match the list.
        resetDefaultList(c);
    }


    /**
     * From MapGriddedPanel
     **/
    protected void updateMap(Component comp)
    {
        if( inInitMode() ) {
            return;
        }

        Map map = (Map) m_curObj;
    }


    /**
     * From MapGriddedPanel
     **/
    protected void updateTable(Component comp)
    {
        if( inInitMode() ) {
            return;
        }

        Table table = (Table) m_curObj;
    }


    /**
     * From MapGriddedPanel
     **/
    protected void setNamespaceList(NamespaceList nsl)
    {
    }


    /**
     * From MapGriddedPanel
     **/
    protected void updateNamespaceList(Component comp)
    {
    }


    /**
     * From MapGriddedPanel
     **/
    protected void setOutput(Output o) 
    {
    }


    /**
     * From MapGriddedPanel
     **/
    protected void updateOutput(Component comp)
    {
    }


    /**
     * From MapGriddedPanel
     **/
    protected void updateColumn(Component comp)
    {
        if( inInitMode() ) {
            return;
        }

        Column column = (Column) m_curObj;

        if( comp == m_lbEnum ) {
        }

        if( comp == m_tValue ) {
            enableComponents();
        }

        if( comp == m_cbDefaultVal ) {
            // Index 0 is always the "None" entry added by resetDefaultList, and it clears the
            // default. A value typed into the editable box and not in the list gives index -1, so
            // it is stored as the default too.
            if( m_cbDefaultVal.getSelectedIndex() == 0 ) {
                column.setDefault(null);
            } else {
                column.setDefault((String)m_cbDefaultVal.getSelectedItem());
            }
        }
    }


    /**
     * From MapGriddedPanel
     **/
    protected void clear()
    { 
        // Init mode keeps the emptying of the widgets from being written back to the object.
        enterInitMode();
        m_lbEnum.setModel(new DefaultListModel<String>());
        m_tValue.setText("");
        exitInitMode();
    }


    /**
     * Adds the entered value to the column's enumeration.
     **/
    public SaneAction onAddEnum = new SaneAction("ButtonAdd.txt", null)
    {
        public void predicate()
        {
            if( inInitMode() ) {
                return;
            }

            if( m_curObj instanceof Column ) {
                String val = m_tValue.getText();
                // Empty input is ignored, matching the rule that disables the add button.
                if( val != null && val.length() > 0 ) {
                    Column c = (Column)m_curObj;
                    c.addEnumValue(val);
                    m_lbEnum.setListData(new Vector<String>(c.getEnumValues()));
                    // resetDefaultList runs in init mode, so repopulating the combo box does not
                    // fire a default write on its own.
                    resetDefaultList(c);
                }
            }

            // Pushes the combo box's current selection to the object after the rebuild.
            updateObj(m_cbDefaultVal);
        }
    };

    
    /**
     * Removes the selected value from the column's enumeration.
     **/
    public SaneAction onDelEnum = new SaneAction("ButtonRemove.txt", null)
    {
        public void predicate()
        {
            if( inInitMode() ) {
                return;
            }

            if( m_curObj instanceof Column ) {
                String val = m_lbEnum.getSelectedValue();
                if( val != null && val.length() > 0 ) {
                    Column c = (Column)m_curObj;
                    c.delEnumValue(val);
                    // A column with no values left gets an empty model rather than a copied list.
                    if( c.hasEnumeration() ) {
                        m_lbEnum.setListData(new Vector<String>(c.getEnumValues()));
                    } else {
                        m_lbEnum.setModel(new DefaultListModel<String>());
                    }
                    // If the removed value was the default, it stays on offer as an extra item.
                    // For example, values [A, B] with default B, after removing B, give combo
                    // items None, A, B with B still selected, provided getEnumValues still returns
                    // a list.
                    resetDefaultList(c);
                }
            }

            updateObj(m_cbDefaultVal);
        }
    };

    
    /**
     * Stores the chosen default value of the column.
     **/
    public SaneAction onChooseDefault = new SaneAction(null, null)
    {
        /**
         * From SaneAction: Get enabled/disabled state
         **/
        public boolean isEnabled()
        {
            // The combo box's enabled state comes from this action rather than from
            // enableComponents, and it uses the same non-ordinal rule.
            boolean isColumn       = m_curObj instanceof Column;
            boolean isOrdColumn    = isColumn && ((Column)m_curObj).isOrdinal();
            boolean isNormColumn   = isColumn && !(isOrdColumn);
            m_cbDefaultVal.setBackground(stateColor(isNormColumn));
            // The editable box's editor is a separate component, so its background is set as well.
            m_cbDefaultVal.getEditor().getEditorComponent().setBackground(stateColor(isNormColumn));
            return isNormColumn;
        }
        

        /**
         * From SaneAction: store the default and refresh the list
         **/
        public void predicate()
        {
            if( inInitMode() ) {
                return;
            }

            // The default is written first, then the list is refreshed from the column.
            updateObj(m_cbDefaultVal);

            if( m_curObj instanceof Column ) {
                Column c = (Column)m_curObj;
                if( c.hasEnumeration() ) {
                    m_lbEnum.setListData(new Vector<String>(c.getEnumValues()));
                } else {
                    m_lbEnum.setModel(new DefaultListModel<String>());
                }
            }
        }
    };


    /**
     * Populate the combo box
     **/
    protected void resetDefaultList(Column c)
    {
        // Every combo box change below would otherwise fire onChooseDefault; the predicate returns
        // early in init mode.
        enterInitMode();

        m_cbDefaultVal.removeAllItems();
        m_cbDefaultVal.addItem(res.getString("None.txt"));

        if( c.hasEnumeration() ) {
            for( int i= 0; i < c.getEnumValues().size(); i++ ) {
                m_cbDefaultVal.addItem(c.getEnumValues().get(i));
            }
        }
        
        if( c.hasDefault() ) {
            String def = c.getDefault();
            // A default that is not among the allowed values is appended after them. For example,
            // values [A, B] with default C give the items None, A, B, C with C selected.
            if( c.getEnumValues() != null && ! c.getEnumValues().contains(def) ) {
                m_cbDefaultVal.addItem(def);
            }
            m_cbDefaultVal.setSelectedItem(def);
        } else {
            // No default selects the "None" entry.
            m_cbDefaultVal.setSelectedIndex(0);
        }
        
        exitInitMode();
    }


    /**
     * Handle ListSelectEvents
     **/
    public void valueChanged(ListSelectionEvent e)
    {
        enableComponents();
    }


    /**
     * Enabled only for columns that use no unsupported syntax.
     **/
    protected boolean checkEnabled()
    {
        // Returns false for any map, table or other non-column object, and for a column flagged as
        // using unsupported syntax.
        if( m_curObj instanceof Column ) {
            Column c = (Column) m_curObj;
            return ! c.getUsesNonSupportedSyntax();
        } else {
            return false;
        }
    }


    /**
     * Stop listening to the default value combo box.
     **/
    protected void detachListeners()
    {
        // Takes out the action that setAction installed, so combo box changes no longer write
        // defaults until attachListeners runs.
        m_cbDefaultVal.removeActionListener(onChooseDefault);
    }

    
    /**
     * Reactivate the listeners; used in combination with detachListeners
     **/
    protected void attachListeners()
    {
        // The action is put back through setAction, as the constructor does, which also re-applies
        // its enabled state. invokeLater runs this later on the event dispatch thread, after
        // events already waiting there.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                m_cbDefaultVal.setAction(onChooseDefault);
            }
        });
    }
}
