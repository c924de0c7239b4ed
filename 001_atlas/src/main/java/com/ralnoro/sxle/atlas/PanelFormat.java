/*
 * Swing panel that shows and edits a column's type, length, datatype, format and informat, with
 * the format and informat each carrying a width and a decimal count. The constructor lays the
 * widgets out on a grid, fills the format combos from Format.BASEFORMATS and
 * Format.STOCKINFORMATS, and sets which fields are enabled. setColumn copies a Column into the
 * widgets. Combo changes go through SaneAction handlers, and text and key edits go through this
 * panel as focus and key listener; these pass the changed widget to updateObj, and updateColumn
 * writes back only the field that matches the component it receives. Handlers and updateColumn do
 * nothing while init mode is on, so widgets can be filled in code without writing back into the
 * column.
 */
package com.ralnoro.sxle.atlas;

import com.ralnoro.sxle.map.Column;
import com.ralnoro.sxle.map.Datatype;
import com.ralnoro.sxle.map.Format;
import com.ralnoro.sxle.map.Map;
import com.ralnoro.sxle.map.NamespaceList;
import com.ralnoro.sxle.map.Output;
import com.ralnoro.sxle.map.Table;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * A panel for displaying/changing a Column's type, datatype, format and informat.
 * 
 */

public class PanelFormat extends MapGriddedPanel {

    /**
     * One bundle shared by every instance; getString throws MissingResourceException when a key is
     * absent, so each label key used below must exist in it.
     */
    protected static ResourceBundle res = ResourceBundle.getBundle("com.ralnoro.sxle.atlas.Resources");

    protected JLabel m_lFormat;
    protected JLabel m_lInformat;
    protected JLabel m_lName;
    protected JLabel m_lWidth;
    protected JLabel m_lNDec;
    protected JLabel m_lType;
    protected JLabel m_lDatatype;
    protected JLabel m_lLength;
    protected SaneTextField m_tLength;

    protected JComboBox m_cbType;
    protected JComboBox m_cbDatatype;
    protected JComboBox m_cbFormat;
    protected JComboBox m_cbInformat;

    protected JButton m_btnNewFmt;
    protected JButton m_btnClrFmt;
    protected SaneTextField m_txtFormatWidth;
    protected SaneTextField m_txtInformatWidth;

    protected SaneTextField m_txtFormatNDec;
    protected SaneTextField m_txtInformatNDec;

    protected PanelFormat m_me;

    /**
     * Constructs a new PanelFormat.
     * 
     * @param index
     *            index passed on to the parent panel.
     */
    public PanelFormat(int index) {
        super(index);
        m_me = this;
        // Labels are 50 wide, combos 80 and numeric fields and column headers 65, all 20 high.
        Dimension dimLabel = new Dimension(50, 20);
        Dimension dimLong = new Dimension(80, 20);
        Dimension dimShort = new Dimension(65, 20);

        // Grid coordinates start at 1, and each col++ moves the next widget one cell to the right.
        int row = 1;
        int col = 1;
        // Column Type:
        // ----------------------------------------------------
        m_lType = new JLabel(res.getString("LabelType.txt"));
        m_lType.setPreferredSize(dimLabel);
        addComponent(m_lType, row, col++);

        // Items come from Column.TYPE, so the selected index is used directly as the column's type
        // code by setColumn and updateColumn.
        m_cbType = new JComboBox(Column.TYPE);
        m_cbType.setPreferredSize(dimLong);
        m_cbType.addFocusListener(this);
        m_cbType.addActionListener(onChangeTypeCombo);
        m_cbType.addKeyListener(this);
        addFilledComponent(m_cbType, row, col++);
        m_cbType.getAccessibleContext().setAccessibleName(res.getString("LabelType.txt"));

        m_lLength = new JLabel(res.getString("LabelLength.txt"));
        m_lLength.setPreferredSize(dimLabel);
        addComponent(m_lLength, row, col++);

        m_tLength = new SaneTextField();
        m_tLength.setAllSizes(dimShort);
        m_tLength.setNumeric(true);
        m_tLength.addFocusListener(this);
        m_tLength.addKeyListener(this);
        addComponent(m_tLength, row, col++);
        m_tLength.getAccessibleContext().setAccessibleName(res.getString("LabelLength.txt"));

        // Column Datatype
        // ---------------------------------------------------
        row++;
        col = 1;
        m_lDatatype = new JLabel(res.getString("LabelDatatype.txt"));
        m_lDatatype.setPreferredSize(dimLabel);
        addComponent(m_lDatatype, row, col++);

        // The selected index here is the base datatype index: setColumn selects
        // datatypeToBase(datatype), and updateColumn and onChangeDatatypeCombo add 1 to get the
        // datatype code back.
        m_cbDatatype = new JComboBox(Datatype.BASEDATATYPE);
        m_cbDatatype.setPreferredSize(dimLong);
        m_cbDatatype.addFocusListener(this);
        m_cbDatatype.addActionListener(onChangeDatatypeCombo);
        m_cbDatatype.addKeyListener(this);
        addFilledComponent(m_cbDatatype, row, col++);
        m_cbDatatype.getAccessibleContext().setAccessibleName(res.getString("LabelDatatype.txt"));

        // Name Width NDec
        // ---------------------------------------------------
        row++;
        // Starting at column 2 puts the Name, Width and NDec headers over the combo, width and
        // decimals cells of the format and informat rows below.
        col = 2;
        m_lName = new JLabel(res.getString("LabelName.txt"));
        m_lName.setPreferredSize(dimShort);
        addComponent(m_lName, row, col++);

        m_lWidth = new JLabel(res.getString("LabelWidth.txt"));
        m_lWidth.setPreferredSize(dimShort);
        addComponent(m_lWidth, row, col++);

        m_lNDec = new JLabel(res.getString("LabelNDec.txt"));
        m_lNDec.setPreferredSize(dimShort);
        addComponent(m_lNDec, row, col++);

        // Column Formats:
        // ---------------------------------------------
        row++;
        col = 1;
        m_lFormat = new JLabel(res.getString("LabelFormat.txt"));
        m_lFormat.setPreferredSize(dimLabel);
        addComponent(m_lFormat, row, col++);

        // Built empty; fillFormatComboBoxes appends the names once the layout is done.
        m_cbFormat = new JComboBox();
        m_cbFormat.setPreferredSize(dimLong);
        m_cbFormat.addActionListener(onChangeFormatCombo);
        m_cbFormat.addKeyListener(this);
        addFilledComponent(m_cbFormat, row, col++);
        m_cbFormat.getAccessibleContext().setAccessibleName(res.getString("LabelFormat.txt"));

        m_txtFormatWidth = new SaneTextField();
        m_txtFormatWidth.setAllSizes(dimShort);
        m_txtFormatWidth.setNumeric(true);
        m_txtFormatWidth.addFocusListener(this);
        m_txtFormatWidth.addKeyListener(this);
        addComponent(m_txtFormatWidth, row, col++);
        m_txtFormatWidth.getAccessibleContext().setAccessibleName(
                res.getString("LabelFormat.txt") + " " + res.getString("LabelWidth.txt"));

        m_txtFormatNDec = new SaneTextField();
        m_txtFormatNDec.setAllSizes(dimShort);
        m_txtFormatNDec.setNumeric(true);
        m_txtFormatNDec.addFocusListener(this);
        addComponent(m_txtFormatNDec, row, col++);
        m_txtFormatNDec.addKeyListener(this);
        m_txtFormatNDec.getAccessibleContext().setAccessibleName(
                res.getString("LabelFormat.txt") + " " + res.getString("LabelNDec.txt"));
         
        // Informats:
        // ---------------------------------------------
        row++;
        col = 1;
        m_lInformat = new JLabel(res.getString("LabelInformat.txt"));
        m_lInformat.setPreferredSize(dimLabel);
        addComponent(m_lInformat, row, col++);

        m_cbInformat = new JComboBox();
        m_cbInformat.setPreferredSize(dimLong);
        m_cbInformat.addActionListener(onChangeInformatCombo);
        m_cbInformat.addKeyListener(this);
        addFilledComponent(m_cbInformat, row, col++);
        m_cbInformat.getAccessibleContext().setAccessibleName(res.getString("LabelInformat.txt"));

        m_txtInformatWidth = new SaneTextField();
        m_txtInformatWidth.setNumeric(true);
        m_txtInformatWidth.setAllSizes(dimShort);
        m_txtInformatWidth.addFocusListener(this);
        m_txtInformatWidth.addKeyListener(this);
        addComponent(m_txtInformatWidth, row, col++);
        m_txtInformatWidth.getAccessibleContext().setAccessibleName(
                res.getString("LabelInformat.txt") + " " + res.getString("LabelWidth.txt"));

        m_txtInformatNDec = new SaneTextField();
        m_txtInformatNDec.setNumeric(true);
        m_txtInformatNDec.setAllSizes(dimShort);
        m_txtInformatNDec.addFocusListener(this);
        m_txtInformatNDec.addKeyListener(this);
        addComponent(m_txtInformatNDec, row, col++);
        m_txtInformatNDec.getAccessibleContext().setAccessibleName(
                res.getString("LabelInformat.txt") + " " + res.getString("LabelNDec.txt"));

        // All four size setters get the same value so the layout neither stretches nor shrinks the
        // buttons.
        Dimension btnSize = new Dimension(100, 22);
        m_btnNewFmt = new JButton();
        m_btnNewFmt.setSize(btnSize);
        m_btnNewFmt.setPreferredSize(btnSize);
        m_btnNewFmt.setMinimumSize(btnSize);
        m_btnNewFmt.setMaximumSize(btnSize);
        // MenuText supplies the label text, mnemonic key and underlined index for the given
        // resource key.
        MenuText mt = new MenuText("ButtonNew.txt");
        m_btnNewFmt.setText(mt.getText());
        m_btnNewFmt.setMnemonic(mt.getMnemonic());
        m_btnNewFmt.setDisplayedMnemonicIndex(mt.getMnemonicIndex());
        // setAction also makes onNewFormat the button's listener, and the button's enabled state
        // follows the action.
        m_btnNewFmt.setAction(onNewFormat);
        // New sits in column 5 of the format row (row 4) and Clear in column 5 of the informat row
        // (row 5).
        addComponent(m_btnNewFmt, 4, 5);
        m_btnNewFmt.getAccessibleContext().setAccessibleName(mt.getText());

        m_btnClrFmt = new JButton();
        m_btnClrFmt.setSize(btnSize);
        m_btnClrFmt.setPreferredSize(btnSize);
        m_btnClrFmt.setMinimumSize(btnSize);
        m_btnClrFmt.setMaximumSize(btnSize);
        mt = new MenuText("ButtonClear.txt");
        m_btnClrFmt.setText(mt.getText());
        m_btnClrFmt.setMnemonic(mt.getMnemonic());
        m_btnClrFmt.setDisplayedMnemonicIndex(mt.getMnemonicIndex());
        m_btnClrFmt.setAction(onClearFormat);
        addComponent(m_btnClrFmt, 5, 5);
        m_btnClrFmt.getAccessibleContext().setAccessibleName(mt.getText());

        // Spacer row that keeps the panel's minimum width.
        JPanel bogus = new JPanel();
        bogus.setMinimumSize(new Dimension(450, 1));
        bogus.setPreferredSize(new Dimension(450, 1));
        // Spans five grid columns in row 6, below everything else.
        addFilledComponent(bogus, 6, 1, 5, 1, GridBagConstraints.VERTICAL);
        // enableComponents calls changeDatatypes, which reads the main frame's current map, so a
        // panel can only be built once a main frame with a current map exists.
        fillFormatComboBoxes();
        enableComponents();
    }

    /**
     * (Re)-enable the fields and buttons
     */
    protected void enableComponents() {
        changeDatatypes(); // will only change if necc

        // Width, decimals and the New and Clear buttons are enabled only for non-ordinal columns.
        // Length is enabled for character columns, ordinal or not.
        boolean isMap = m_curObj instanceof Map;
        // Map and Table count as valid objects but, not being columns, leave every field and
        // button disabled.
        boolean isTable = m_curObj instanceof Table;
        boolean isColumn = m_curObj instanceof Column;
        boolean isValid = isMap || isTable || isColumn;
        boolean isOrdColumn = isColumn && ((Column) m_curObj).isOrdinal();
        boolean isNormColumn = isColumn && !isOrdColumn;
        boolean isCharColumn = false;
        if (isColumn) {
            Column col = (Column) m_curObj;
            // Example: an ordinal character column enables only Length, a non-ordinal numeric
            // column enables the widths, decimals and both buttons but not Length.
            isCharColumn = col.getType() == Column.kT_CHARACTER;
        }

        m_txtFormatWidth.setEnabled(isNormColumn);
        m_txtInformatWidth.setEnabled(isNormColumn);
        m_txtFormatNDec.setEnabled(isNormColumn);
        m_txtInformatNDec.setEnabled(isNormColumn);
        m_tLength.setEnabled(isCharColumn);
        m_lLength.setEnabled(isCharColumn);
        m_btnNewFmt.setEnabled(isNormColumn);
        m_btnClrFmt.setEnabled(isNormColumn);
    }

    /**
     * Names are appended in array order, so combo index i is the base format or stock informat at
     * array index i, and formats added later go after them; a second call would list each name
     * twice.
     */
    protected void fillFormatComboBoxes() {
        for (int f = 0; f < Format.BASEFORMATS.length; f++) {
            m_cbFormat.addItem(Format.BASEFORMATS[f].getName());
        }

        for (int f = 0; f < Format.STOCKINFORMATS.length; f++) {
            m_cbInformat.addItem(Format.STOCKINFORMATS[f].getName());
        }
    }

    /**
     * Clear out all the fields of this panel
     */
    protected void clear() {
        // Init mode makes the combo handlers fired by the resets below return without touching the
        // column.
        enterInitMode();
        m_tLength.setText("0");
        // Index -1 leaves a combo with no selection.
        m_cbInformat.setSelectedIndex(-1);
        m_cbFormat.setSelectedIndex(-1);
        m_cbDatatype.setSelectedIndex(-1);
        m_cbType.setSelectedIndex(-1);

        m_txtFormatWidth.setValue(0);
        m_txtInformatWidth.setValue(0);
        m_txtFormatNDec.setValue(0);
        m_txtInformatNDec.setValue(0);
        exitInitMode();
    }

    // Override for what you don't want.
    protected void setMap(Map m) {
    }

    /**
     * No table fields live on this panel.
     */
    protected void setTable(Table t) {
    }

    protected void setNamespaceList(NamespaceList nsl) {
    }

    protected void updateNamespaceList(Component comp) {
    }

    /**
     * A null column returns at once and leaves the widgets holding their previous values.
     */
    protected void setColumn(Column c) {
        if (c == null) {
            return;
        }
        m_tLength.setText(Integer.toString(c.getLength()));
        m_cbType.setSelectedIndex(c.getType());
        m_cbDatatype.setSelectedIndex(Datatype.datatypeToBase(c.getDatatype()));

        Format f = c.getFormat();
        if (f != null) {
            // An unknown format is added to the custom formats
            // and to the combobox.
            if (!Format.isKnownFormat(f)) {
                // CUSTOMFORMATS is static and shared by all panels; adding the name to this combo
                // lets the setSelectedItem below find it.
                Format.CUSTOMFORMATS.add(f);
                m_cbFormat.addItem(f.getName());
            }

            m_cbFormat.setSelectedItem(f.getName());
            // A format width of 0 or less falls back to the column length, e.g. a format length of
            // 0 with a column length of 12 shows 12.
            if (f.getLength() > 0) {
                m_txtFormatWidth.setValue(f.getLength());
            } else {
                m_txtFormatWidth.setValue(c.getLength());
            }
            m_txtFormatNDec.setValue(f.getNDec());
        } else {
            // With no format the width and decimal fields keep whatever they held before.
            m_cbFormat.setSelectedIndex(-1);
        }

        // An unknown informat is added to the custom informats
        // and to the combobox.
        Format inf = c.getInformat();
        if (inf != null) {
            if (!Format.isKnownInformat(inf)) {
                Format.CUSTOMINFORMATS.add(inf);
                m_cbInformat.addItem(inf.getName());
            }

            m_cbInformat.setSelectedItem(inf.getName());
            // Same fallback as for the format: a non-positive informat length shows the column
            // length instead.
            if (inf.getLength() > 0) {
                m_txtInformatWidth.setValue(inf.getLength());
            } else {
                m_txtInformatWidth.setValue(c.getLength());
            }
            m_txtInformatNDec.setValue(inf.getNDec());
        } else {
            m_cbInformat.setSelectedIndex(-1);
        }
    }

    // Update the info object
    protected void updateMap(Component comp) { // none
        Map map = (Map) m_curObj;
    }

    /**
     * No table fields live on this panel.
     */
    protected void updateTable(Component comp) { // none
        Table table = (Table) m_curObj;

    }

    protected void updateColumn(Component comp) {
        // Runs only outside init mode and only for a Column; any other current object is ignored.
        if (!inInitMode() && m_curObj instanceof Column) {
            Column column = (Column) m_curObj;
            // All five numeric fields are read up front with 0 passed to toInt as the default,
            // though each value is used only when comp is its own field.
            int fw = m_txtFormatWidth.toInt(0);
            int fd = m_txtFormatNDec.toInt(0);
            int iw = m_txtInformatWidth.toInt(0);
            int id = m_txtInformatNDec.toInt(0);
            int len = m_tLength.toInt(0);

            if (comp == m_tLength) {
                column.setLength(len);
            }
            if (comp == m_cbType) {
                column.setType(m_cbType.getSelectedIndex());
            }
            if (comp == m_cbDatatype) {
                // Converts the combo index back to a datatype code: index 0 becomes datatype 1.
                column.setDatatype(m_cbDatatype.getSelectedIndex() + 1);
            }
            if (comp == m_cbFormat) {

            }
            if (comp == m_cbInformat) {

            }
            // if column has a format, set the values from the text fields
            if (column.getFormat() != null) {
                if (comp == m_txtFormatWidth) {
                    // The width is changed on the column's own Format object, which is then set on
                    // the column again.
                    column.getFormat().setLength(fw);
                    column.setFormat(column.getFormat());
                }
                if (comp == m_txtFormatNDec) {
                    column.getFormat().setNDec(fd);
                    column.setFormat(column.getFormat());
                }

            }

            // When the column has no informat, informat width and decimal edits are not stored.
            if (column.getInformat() != null) {
                if (comp == m_txtInformatWidth) {
                    column.getInformat().setLength(iw);
                    column.setInformat(column.getInformat());
                }

                if (comp == m_txtInformatNDec) {
                    column.getInformat().setNDec(id);
                    column.setInformat(column.getInformat());
                }
            }

        }
    }

    /**
     * Type handler, enabled only for non-ordinal columns.
     */
    SaneAction onChangeTypeCombo = new SaneAction() {
        public boolean isEnabled() {
            boolean isColumn = m_curObj instanceof Column;
            boolean isOrdColumn = isColumn && ((Column) m_curObj).isOrdinal();
            boolean isNormColumn = isColumn && !isOrdColumn;

            return (isNormColumn);
        }

        public void predicate() {
            if (!inInitMode() && m_curObj instanceof Column) {
                int i = m_cbType.getSelectedIndex();
                switch (i) {
                case Column.kT_CHARACTER:
                    // Character and numeric types force string and integer datatypes. Other type
                    // indexes leave the datatype selection alone.
                    m_cbDatatype.setSelectedIndex(Datatype.datatypeToBase(Datatype.kDT_STRING));
                    break;
                case Column.kT_NUMERIC:
                    m_cbDatatype.setSelectedIndex(Datatype.datatypeToBase(Datatype.kDT_INT));
                    break;
                }
                // Both combos are written because the type change may have moved the datatype
                // selection, and enableComponents runs last since the Length field's state depends
                // on the new type.
                updateObj(m_cbType);
                updateObj(m_cbDatatype);
                enableComponents();
            }
        }
    };

    /**
     * Datatype handler, enabled only for non-ordinal columns.
     */
    SaneAction onChangeDatatypeCombo = new SaneAction() {
        public boolean isEnabled() {
            boolean isColumn = m_curObj instanceof Column;
            boolean isOrdColumn = isColumn && ((Column) m_curObj).isOrdinal();
            boolean isNormColumn = isColumn && !isOrdColumn;

            return (isNormColumn);
        }

        public void predicate() {
            if (!inInitMode() && m_curObj instanceof Column) {
                // Adding 1 turns the combo index into a datatype code, matching updateColumn.
                int i = m_cbDatatype.getSelectedIndex() + 1;
                switch (i) {
                // The three ISO 8601 datatypes preselect fixed positions in the format and
                // informat lists, so these indexes hold only while BASEFORMATS and STOCKINFORMATS
                // keep their order; each selection also fires the format or informat handler.
                case Datatype.kDT_8601DATE:
                    m_cbFormat.setSelectedIndex(6);
                    m_cbInformat.setSelectedIndex(7);
                    break;
                case Datatype.kDT_8601DATETIME:
                    m_cbFormat.setSelectedIndex(7);
                    m_cbInformat.setSelectedIndex(8);
                    break;
                case Datatype.kDT_8601TIME:
                    m_cbFormat.setSelectedIndex(8);
                    m_cbInformat.setSelectedIndex(9);
                    break;
                }
                // Datatype, format and informat are each passed to updateObj so all three changes
                // reach the column.
                updateObj(m_cbDatatype);
                updateObj(m_cbFormat);
                updateObj(m_cbInformat);
            }
        }
    };

    // A new format is selected.
    // Set the appropriate Length and Ndec
    SaneAction onChangeFormatCombo = new SaneAction() {
        public boolean isEnabled() {
            boolean isColumn = m_curObj instanceof Column;
            boolean isOrdColumn = isColumn && ((Column) m_curObj).isOrdinal();
            boolean isNormColumn = isColumn && !isOrdColumn;

            return (isNormColumn);
        }

        // Fired by user choice and by selections made in code, such as the datatype presets and
        // onNewFormat.
        public void predicate() {
            if (!inInitMode() && m_curObj instanceof Column) {
                Column column = (Column) m_curObj;
                int i = m_cbFormat.getSelectedIndex();
                // An index of -1, as set by clear or onClearFormat, means nothing is chosen and
                // the column is left alone.
                if (i < 0) {
                    return;
                }
                String fmtName = (String) m_cbFormat.getSelectedItem();

                // Lookup is by name; when no known format matches, the column's format stays as it
                // was and only the combo itself is passed on.
                Format f = Format.getKnownFormat(fmtName);
                if (f != null) {
                    Format newf = new Format(f);
                    // The column receives a new Format built from the known one, which the width
                    // and decimal edits below then change.
                    column.setFormat(newf);
                    // Width falls back to the column length when the known format has none.
                    if (f.getLength() > 0) {
                        m_txtFormatWidth.setValue(newf.getLength());
                    } else {
                        m_txtFormatWidth.setValue(column.getLength());
                    }
                    // Pushing the width and decimals through updateObj stores them on the column's
                    // new format via updateColumn.
                    updateObj(m_txtFormatWidth);

                    m_txtFormatNDec.setValue(newf.getNDec());
                    updateObj(m_txtFormatNDec);
                }
                updateObj(m_cbFormat);
            }
        }
    };

    // A new informat is selected.
    // Set the appropriate Length and Ndec
    SaneAction onChangeInformatCombo = new SaneAction() {
        public boolean isEnabled() {
            boolean isColumn = m_curObj instanceof Column;
            boolean isOrdColumn = isColumn && ((Column) m_curObj).isOrdinal();
            boolean isNormColumn = isColumn && !isOrdColumn;

            return (isNormColumn);
        }

        public void predicate() {
            if (!inInitMode() && m_curObj instanceof Column) {
                Column column = (Column) m_curObj;
                int i = m_cbInformat.getSelectedIndex();
                if (i < 0) {
                    return;
                }
                String infmtName = (String) m_cbInformat.getSelectedItem();

                // Lookup is by name; when no known informat matches, the column's informat stays
                // as it was and only the combo itself is passed on.
                Format inf = Format.getKnownInformat(infmtName);
                if (inf != null) {
                    Format newinf = new Format(inf);
                    column.setInformat(newinf);
                    // Width falls back to the column length when the informat's length is not
                    // positive.
                    if (newinf.getLength() > 0) {
                        m_txtInformatWidth.setValue(newinf.getLength());
                    } else {
                        m_txtInformatWidth.setValue(column.getLength());
                    }
                    // Pushing the width and decimals through updateObj stores them on the column's
                    // new informat via updateColumn.
                    updateObj(m_txtInformatWidth);

                    m_txtInformatNDec.setValue(newinf.getNDec());
                    updateObj(m_txtInformatNDec);
                }
                updateObj(m_cbInformat);
            }
        }
    };


    /**
     * Clears both the format and informat; its isEnabled admits ordinal columns too, though
     * enableComponents keeps the Clear button disabled for them.
     */
    public SaneAction onClearFormat = new SaneAction("ButtonClear.txt", null) {

        public boolean isEnabled() {
            boolean isColumn = (m_curObj instanceof Column);
            return (isColumn);
        }

        public void predicate() {
            Column column = (Column) m_curObj;
            // The widgets are reset in init mode so the combo handlers don't build new formats
            // from the -1 selections.
            enterInitMode();
            m_cbInformat.setSelectedIndex(-1);
            m_cbFormat.setSelectedIndex(-1);
            m_txtFormatWidth.setValue(0);
            m_txtInformatWidth.setValue(0);
            m_txtFormatNDec.setValue(0);
            m_txtInformatNDec.setValue(0);
            exitInitMode();
            column.setFormat(null);
            column.setInformat(null);
            // A null component matches no field in updateColumn, so this call writes no widget
            // value back; the column was already changed directly above.
            updateObj(null);
            enableComponents();
        }
    };
    
    /**
     * One dialog shared by every PanelFormat instance.
     */
    static DlgNewFormat dlgFmt = new DlgNewFormat();
    public SaneAction onNewFormat = new SaneAction("ButtonNew.txt", null) {

        public boolean isEnabled() {
            boolean isColumn = (m_curObj instanceof Column);
            return (isColumn);
        }

        public void predicate() {
            // getFormat is read as soon as setVisible returns.
            dlgFmt.setVisible(true);
            Format f = dlgFmt.getFormat();
            // A null format or empty name adds nothing; otherwise the same Format can be added to
            // both the format and informat lists.
            if (f != null && f.getName() != null && f.getName().length() > 0) {
                if (dlgFmt.isFormat()) {
                    Format.CUSTOMFORMATS.add(f);
                    m_cbFormat.addItem(f.getName());
                    // Selecting the new name fires onChangeFormatCombo, which then looks the name
                    // up among the known formats.
                    m_cbFormat.setSelectedItem(f.getName());
                }
                if (dlgFmt.isInformat()) {
                    Format.CUSTOMINFORMATS.add(f);
                    m_cbInformat.addItem(f.getName());
                    m_cbInformat.setSelectedItem(f.getName());
                }
            }
        }
    };

    // Whether the old datatype list is currently loaded in this panel's combo.
    private boolean wasOld = false;

    /**
     * Switch the datatype list between the old and new sets when the map version requires it.
     */
    private void changeDatatypes() {
        // Outside init mode with a column loaded, the column's base datatype index is kept so it
        // can be selected again after a rebuild; otherwise -1 leaves the rebuilt list with no
        // selection.
        int index = -1;
        if (!inInitMode() && m_curObj instanceof Column) {
            Column column = (Column) m_curObj;
            index = Datatype.datatypeToBase(column.getDatatype());
        }

        boolean isOld = (XMLAtlasContext.getMainFrame().getCurrentMap()
                .getVersionID() < Map.kMV_1_2);
        // The datatype list is rebuilt only when the required set differs from the one recorded in
        // wasOld. The constructor loads BASEDATATYPE and wasOld starts false, so the first call
        // swaps only for a map older than 1.2.
        if (isOld != wasOld) { // need to swap
            String[] items = (isOld) ? Datatype.OLDBASEDATATYPE
                    : Datatype.BASEDATATYPE;
            m_cbDatatype.removeAllItems();

            for (int i = 0; i < items.length; i++) {
                m_cbDatatype.addItem(items[i]);
            }
            // Rebuilding empties the list, so the column's datatype is selected again; the same
            // index is used whichever list was loaded.
            m_cbDatatype.setSelectedIndex(index);
            wasOld = isOld;
        }
    }

    /**
     * The panel counts as enabled only when a Column is loaded.
     */
    protected boolean checkEnabled() { // overrides
        boolean isColumn = m_curObj instanceof Column;
        return isColumn;
    }

    /**
     * Removes the four combo handlers so selection changes made while they are off reach no
     * handler.
     */
    protected void detachListeners() {
        m_cbType.removeActionListener(onChangeTypeCombo);
        m_cbDatatype.removeActionListener(onChangeDatatypeCombo);
        m_cbFormat.removeActionListener(onChangeFormatCombo);
        m_cbInformat.removeActionListener(onChangeInformatCombo);
    }

    protected void attachListeners() {
        // Reattach later on the event dispatch thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // setAction installs each handler as the combo's listener again, after the events
                // already queued on the event dispatch thread have run.
                m_cbType.setAction(onChangeTypeCombo);
                m_cbDatatype.setAction(onChangeDatatypeCombo);
                m_cbFormat.setAction(onChangeFormatCombo);
                m_cbInformat.setAction(onChangeInformatCombo);
            }
        });
    }

    // Override for what you don't want.
    protected void setOutput(Output output) {
    }

    /**
     * No output fields live on this panel.
     */
    protected void updateOutput(Component comp) {
    }

}
