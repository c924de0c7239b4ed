package com.ralnoro.sxle.atlas;

import com.ralnoro.sxle.map.Column;
import com.ralnoro.sxle.map.MapTableModel;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The panel registers itself as the listener for its table's row selection, keys and mouse, and
 * for its own component events, so all refreshes of the status bar run through updateStatus.
 */
public class DataPane extends GriddedPanel
        implements ListSelectionListener, ChangeListener, KeyListener, MouseListener, ComponentListener {

    // resources
    protected static ResourceBundle res = ResourceBundle.getBundle("com.ralnoro.sxle.atlas.Resources");
    // main buttons
    private JButton m_btnSave;

    // status panel
    private JPanel m_tableStatus; //row col info
    /**
     * These three labels are only written by updateStatus; they start empty until the panel is
     * showing and a model is set.
     */
    private JLabel m_lTable;
    private JLabel m_lRow;
    private JLabel m_lCol;

    // data table
    private SortableTable m_XMLTable;
    /**
     * This list sits in the scroll pane's row header view, so it scrolls vertically with the
     * table; setModel recomputes its cell width.
     */
    private JList m_jlRowHeader;

    /**
     * Field initializers such as m_rowHdrListModel, onSave and postUpdate run before this body, so
     * init can use them although some are declared further down.
     */
    public DataPane() {
        init();
    }

    // renders the row number headers
    protected class RowHeaderRenderer extends JLabel implements ListCellRenderer {
        /**
         * Copies the table header's border, colours and font so the row numbers look like the
         * column headers.
         */
        RowHeaderRenderer(JTable table) {
            JTableHeader header = table.getTableHeader();
            setOpaque(true);
            setBorder(UIManager.getBorder("TableHeader.cellBorder"));
            setHorizontalAlignment(RIGHT);
            setForeground(header.getForeground());
            setBackground(header.getBackground());
            setFont(header.getFont());
        }

        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            // Values come from RowHeaderListModel as 1-based number strings; the selection and
            // focus flags are ignored, so selected rows are not highlighted in the header.
            setText((value == null) ? "" : value.toString());
            return this;
        }
    }

    // list model for the row numbers
    protected class RowHeaderListModel extends AbstractListModel {
        /**
         * Only a count is stored; each label is computed on demand by getElementAt.
         */
        private int m_length = 0;

        public int getSize() {
            return m_length;
        }

        /**
         * Changing the size makes the JList re-query getSize and the elements; setSize(3) yields
         * the labels "1", "2" and "3".
         */
        public void setSize(int length) {
            m_length = length;
            fireContentsChanged(this, 0, length - 1);
        }

        public Object getElementAt(int index) {
            // Index 0 gives "1", so the labels match the 1-based row positions shown in the status
            // bar.
            return Integer.toString(index + 1);
        }
    }

    protected RowHeaderListModel m_rowHdrListModel = new RowHeaderListModel();

    // init the UI
    private void init() {
        // initialize layout
        Insets margin = new Insets(5, 5, 5, 5);

        // add in the various layout components
        GridBagLayout gbl = new GridBagLayout();
        // A template cloned for each child; every child starts at column 1, row 1, unstretched,
        // anchored west with 5-pixel margins and 3-pixel internal padding.
        GridBagConstraints stockGBC = new GridBagConstraints(1, 1, // x,y
                1, 1, // width, height
                0.0, 0.0, // weightx, weighty
                GridBagConstraints.WEST, // anchor
                GridBagConstraints.NONE,
                margin,
                3, 3);
        gbl.setConstraints(this, stockGBC);
        setLayout(gbl);

        // data TABLE
        m_XMLTable = new SortableTable(new MapTableModel());
        // setHighlightColumn casts the default Object renderer to SaneTableCellRenderer, so any
        // renderer installed here must be of that type or that call throws ClassCastException.
        m_XMLTable.setDefaultRenderer(Object.class, new MapTableCellRenderer());
        // With auto-resize off the columns keep the widths set by sizeToData, and the scroll pane
        // shows a horizontal scrollbar when they are wider than the view.
        m_XMLTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // Single selection plus cell selection means one row index and one column index describe
        // the selection, which is all updateStatus reports.
        m_XMLTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        m_XMLTable.setCellSelectionEnabled(true);
        m_XMLTable.setAutoscrolls(true);

        // This listens only to the row selection model; a move that changes the column alone
        // reaches updateStatus through the key and mouse handlers below.
        m_XMLTable.getSelectionModel().addListSelectionListener(this);

        m_XMLTable.addKeyListener(this);
        m_XMLTable.addMouseListener(this);

        // STATUS text
        GridBagConstraints statGBC = (GridBagConstraints) stockGBC.clone();
        // The status panel takes row 1, column 1, to the left of the disclaimer and the optional
        // save button.
        statGBC.gridx = 1;
        m_tableStatus = new JPanel();
        m_tableStatus.setBorder(BorderFactory.createEtchedBorder());
        m_lTable = new JLabel("");
        m_lRow = new JLabel("");
        m_lCol = new JLabel("");
        m_tableStatus.add(m_lTable);
        m_tableStatus.add(m_lRow);
        m_tableStatus.add(m_lCol);
        add(m_tableStatus, statGBC);

        // table disclaimer
        JLabel disclaimer = new JLabel(res.getString("LabelTableViewWarn.txt"),
                new SaneIcon("IconWarning.image"),
                SwingConstants.LEFT);
        GridBagConstraints disclaimGBC = (GridBagConstraints) stockGBC.clone();
        disclaimGBC.gridx = 2;
        gbl.addLayoutComponent(disclaimer, disclaimGBC);
        add(disclaimer, disclaimGBC);

        // save button
        if (XMLAtlasContext.debugEnabled) {
            GridBagConstraints saveGBC = (GridBagConstraints) stockGBC.clone();
            MenuText mt = new MenuText("ButtonSave.txt");
            saveGBC.anchor = GridBagConstraints.EAST;
            saveGBC.gridx = 3;
            // onSave is already set here because field initializers run before the constructor
            // body calls init.
            m_btnSave = new JButton(onSave);
            m_btnSave.getAccessibleContext().setAccessibleName(mt.getText());
            gbl.addLayoutComponent(m_btnSave, saveGBC);
            add(m_btnSave, saveGBC);
        }

        // DATA TABLE ROW HEADER
        JScrollPane scroll = new JScrollPane(m_XMLTable,
                ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        m_jlRowHeader = new JList(m_rowHdrListModel);
        // A starting width only; setModel replaces it with one sized to the row count.
        m_jlRowHeader.setFixedCellWidth(50); // row header width

        // The header cell height is read once from the table's row height, so each number lines up
        // with its row.
        m_jlRowHeader.setFixedCellHeight(m_XMLTable.getRowHeight());
        RowHeaderRenderer rhr = new RowHeaderRenderer(m_XMLTable);
        m_jlRowHeader.setCellRenderer(rhr);
        m_jlRowHeader.setBackground(rhr.getBackground());
        scroll.setRowHeaderView(m_jlRowHeader);

        // The scroll pane fills row 2 across all three columns and, with both weights 1.0, takes
        // all extra space when the panel grows.
        GridBagConstraints dataGBC = (GridBagConstraints) stockGBC.clone();
        dataGBC.gridx = 1;
        dataGBC.gridy = 2;
        dataGBC.gridwidth = 3;
        dataGBC.fill = GridBagConstraints.BOTH;
        dataGBC.weighty = 1.0;
        dataGBC.weightx = 1.0;
        gbl.addLayoutComponent(scroll, dataGBC);
        add(scroll, dataGBC);

        // Showing the panel triggers componentShown, which refreshes the main frame's samples.
        addComponentListener(this);
    }

    /**
     * Array order defines the export type used by onSave: index 5 writes CSV and 0 to 4 pick the
     * XML layouts in saveXML's switch (0 generic, 1 ROWSET, 2 dataroot, 3 dataroot with schema, 4
     * spreadsheet workbook). Reordering these entries changes which writer runs.
     */
    static ExtensionFileFilter[] filters = {
            new ExtensionFileFilter("XML", "SAS Generic XML (*.xml)"),
            new ExtensionFileFilter("XML", "Oracle compatable XML (*.xml)"),
            new ExtensionFileFilter("XML", "Microsoft Access compatable XML (*.xml)"),
            new ExtensionFileFilter("XML", "Microsoft Access compatable XML, with schema (*.xml)"),
            new ExtensionFileFilter("XML", "Microsoft Excel compatable XML (*.xml)"),
            new ExtensionFileFilter("CSV", "Comma separated values (*.csv)")
    };

    public SaneAction onSave = new SaneAction("ButtonSave.txt", null) {
        public void predicate() {
            // The wait cursor is reset both on cancel and after the save attempt.
            DataPane.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            String dir = XMLAtlasContext.dataDir();
            File f = null;
            // The index of the filter to preselect; 0 on the first pass and, after a choice, the
            // index of the filter that was chosen.
            int type = 0;

            // loop until we get a file name or the user cancels
            while (f == null) {
                JFileChooser jfc = new JFileChooser();
                jfc.setAcceptAllFileFilterUsed(false);
                jfc.setMultiSelectionEnabled(false);
                // Starts in the last used data directory; a null value leaves the chooser's own
                // default.
                if (dir != null) // default to the last used data directory
                    jfc.setCurrentDirectory(new File(dir));
                File cwd = jfc.getCurrentDirectory();

                for (int filt = 0; filt < filters.length; filt++)
                    jfc.addChoosableFileFilter(filters[filt]);

                jfc.setFileFilter(filters[type]);              // default to the SAS generic XML file filter
                jfc.setDialogTitle(res.getString("TableSaveAs.txt"));
                jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);

                jfc.setDialogType(JFileChooser.SAVE_DIALOG);    // get a save file dialog
                // The suggested name is the table name plus ".xml" in the chooser's directory, so
                // a table named CARS suggests CARS.xml whatever filter is later chosen.
                f = new File(cwd, getModel().getName() + ".xml");  // default the filename to the table name with extension .xml
                jfc.setSelectedFile(f);                         // set the initial file to that

                // Cancel or a dialog error ends the action without writing anything.
                if (jfc.showSaveDialog(XMLAtlasContext.getMainFrame()) != JFileChooser.APPROVE_OPTION) {
                    DataPane.this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    return;
                }

                f = jfc.getSelectedFile();
                // The chosen file's parent is stored so the next save starts in the same
                // directory.
                dir = f.getParent();
                XMLAtlasContext.updateDataDir(dir);

                f = jfc.getSelectedFile();

                // Compares filters by identity to turn the selected filter back into its array
                // index; if none matches, type keeps its previous value.
                for (int filt = 0; filt < filters.length; filt++)
                    if (filters[filt] == jfc.getFileFilter()) {
                        type = filt;
                        break;
                    }
            }

            // Any failure while writing is shown by the main frame's error dialog instead of being
            // thrown from the action.
            try {
                if (type == 5)
                    saveCSV(f);
                else
                    saveXML(f, type);
            } catch (Exception e) {
                XMLAtlasContext.getMainFrame().showError(e,
                        res.getString("MsgFileCantSaveTable.txt"));
            }
            DataPane.this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    };

    /**
     * Before sizing the header, the row count is clamped to at least 1 so the log stays defined.
     * The width is 20 plus 5 per whole decimal digit beyond the first: 1 row gives 20, 50 rows
     * give 25, 500 rows give 30.
     */
    public void setModel(MapTableModel mtm) {
        // does nothing unless showing
        if (!isShowing())
            return;
        if (mtm != null) {
            m_jlRowHeader.setFixedCellWidth(20 + ((int) (Math.log(Math.max(mtm.getRowCount(), 1))
                    / Math.log(10.0)))
                    * 5);
            m_rowHdrListModel.setSize(mtm.getRowCount());
        } else {
            // A null model is replaced by an empty one, so the table never holds null and the
            // MapTableModel casts elsewhere still work.
            mtm = new MapTableModel();          // get an empty one
            m_rowHdrListModel.setSize(0);
        }
        if (m_XMLTable != null) {
            m_XMLTable.setModel(mtm);
            // Selecting the first cell makes the status read row 1 and column 1 instead of 0 right
            // after a model is loaded.
            m_XMLTable.sizeToData();
            if (m_XMLTable.getRowCount() > 0)
                m_XMLTable.setRowSelectionInterval(0, 0);
            if (m_XMLTable.getColumnCount() > 0)
                m_XMLTable.setColumnSelectionInterval(0, 0);
        }
        updateStatus();
    }

    /**
     * Rebuilds the three status labels from the current selection and model size. With no
     * selection, getSelected* returns -1, so the shown position is 0.
     */
    protected void updateStatus() {
        // does nothing unless showing
        if (!isShowing())
            return;
        MapTableModel mtm = (MapTableModel) m_XMLTable.getModel();
        String sc = Integer.toString(m_XMLTable.getSelectedColumn() + 1);
        String sr = Integer.toString(m_XMLTable.getSelectedRow() + 1);
        String rc = Integer.toString(mtm.getRowCount());
        String cc = Integer.toString(mtm.getColumnCount());

        // The cast to Object[] passes the array's elements as the format arguments rather than the
        // array as a single argument.
        String tn = MessageFormat.format(res.getString("LabelTableName.txt"), (Object[]) new String[]{mtm.getName()});
        String rm = MessageFormat.format(res.getString("LabelRowPos.txt"), (Object[]) new String[]{sr, rc});
        String cm = MessageFormat.format(res.getString("LabelColPos.txt"), (Object[]) new String[]{sc, cc});

        // An empty table shows only the table name; the row and column messages are blanked.
        if ((m_XMLTable.getRowCount() == 0) ||
                (m_XMLTable.getColumnCount() == 0))
            cm = rm = "";

        m_lTable.setText(tn);
        m_lRow.setText(rm);
        m_lCol.setText(cm);
    }

    /**
     * Unlike the setters, this works whether or not the panel is showing.
     */
    public MapTableModel getModel() {
        return (MapTableModel) m_XMLTable.getModel();
    }

    public void valueChanged(ListSelectionEvent e) {
        updateStatus();
    }

    /**
     * Only sets the column on the shared renderer; no repaint is requested here.
     */
    public void setHighlightColumn(int colIndex) {
        // does nothing unless showing
        if (!isShowing())
            return;
        ((SaneTableCellRenderer) m_XMLTable.getDefaultRenderer(Object.class)).setHighlightColumn(colIndex);
    }

    /**
     * Refreshes the status the same way as a selection change.
     */
    public void stateChanged(ChangeEvent e) {
        updateStatus();
    }

    /**
     * Writes a TABLE root with one element per row, named after the table in upper case, and one
     * child per column named after the column. Column names must be valid XML names, otherwise
     * createElement throws and onSave reports the error. A null value becomes an empty text node.
     */
    private void genericToDom(Document doc) {
        MapTableModel mtm = (MapTableModel) m_XMLTable.getModel();
        String tableName = mtm.getName();

        tableName = tableName.toUpperCase();
        Element table = doc.createElement("TABLE");

        doc.appendChild(table);
        for (int r = 0; r < mtm.getRowCount(); r++) {
            Element row = doc.createElement(tableName);
            table.appendChild(row);
            // Columns are written in column order.
            for (int c = 0; c < mtm.getColumnCount(); c++) {
                Element col = doc.createElement(mtm.getColumnName(c));
                row.appendChild(col);
                Object data = mtm.getValueAt(r, c);
                if (data == null)
                    col.appendChild(doc.createTextNode(""));
                else
                    col.appendChild(doc.createTextNode(mtm.getValueAt(r, c).toString()));
            }
        }
    }

    /**
     * Writes a dataroot root whose row elements keep the table name's case. A null or empty value
     * leaves its column element with no text node.
     */
    private void accessToDom(Document doc) {
        MapTableModel mtm = (MapTableModel) m_XMLTable.getModel();
        String tableName = mtm.getName();
        Element table = doc.createElement("dataroot");

        doc.appendChild(table);
        for (int r = 0; r < mtm.getRowCount(); r++) {
            Element row = doc.createElement(tableName);
            table.appendChild(row);
            for (int c = 0; c < mtm.getColumnCount(); c++) {
                Object data = mtm.getValueAt(r, c);
                String val = null;
                if (data != null)
                    val = data.toString();
                Element col = doc.createElement(mtm.getColumnName(c));
                row.appendChild(col);
                if ((val != null) && (val.length() != 0))
                    col.appendChild(doc.createTextNode(mtm.getValueAt(r, c).toString()));
            }
        }
    }

    /**
     * Puts an inline schema and the data under one root element. The schema lets dataroot hold any
     * number of row elements, each a sequence of optional column elements.
     */
    private void accessSchemaToDom(Document doc) {
        MapTableModel mtm = (MapTableModel) m_XMLTable.getModel();
        String tableName = mtm.getName();

        Element root = doc.createElement("root");
        doc.appendChild(root);
        // Namespace declarations are written as ordinary attributes, and prefixed names such as
        // xsd:schema are passed whole to createElement.
        root.setAttribute("xmlns:xsd", "http://www.w3.org/2000/10/XMLSchema");
        root.setAttribute("xmlns:od", "urn:schemas-microsoft-com:officedata");
        Element schema = doc.createElement("xsd:schema");
        root.appendChild(schema);

        Element ele = doc.createElement("xsd:element");
        ele.setAttribute("name", "dataroot");
        schema.appendChild(ele);

        Element ct = doc.createElement("xsd:complexType");
        ele.appendChild(ct);

        Element choice = doc.createElement("xsd:choice");
        choice.setAttribute("maxOccurs", "unbounded");
        ct.appendChild(choice);

        Element ele2 = doc.createElement("xsd:element");
        ele2.setAttribute("ref", tableName);
        choice.appendChild(ele2);

        // Now create the table
        Element table = doc.createElement("xsd:element");
        table.setAttribute("name", tableName);
        schema.appendChild(table);

        Element tabct = doc.createElement("xsd:complexType");
        table.appendChild(tabct);

        Element tabseq = doc.createElement("xsd:sequence");
        tabct.appendChild(tabseq);

        // create the columns
        for (int c = 0; c < mtm.getColumnCount(); c++) {
            String bt = "xsd:string";  // base type
            String jt = "text";         // jet type
            String sst = "nvarchar";     // sql server type

            Column col = mtm.getColumn(c);

            // Numeric columns map to integer and character columns to a string with maxLength. Any
            // other type stays a plain string with no length limit.
            if (col.getType() == Column.kT_NUMERIC) {
                bt = "xsd:integer";
                jt = "longinteger";
                sst = "int";
            }

            // do the column
            Element column = doc.createElement("xsd:element");
            column.setAttribute("name", col.getName());
            column.setAttribute("minOccurs", "0");
            column.setAttribute("od:jetType", jt);
            column.setAttribute("od:sqlSType", sst);
            tabseq.appendChild(column);

            Element colst = doc.createElement("xsd:simpleType");
            column.appendChild(colst);

            Element colres = doc.createElement("xsd:restriction");
            colres.setAttribute("base", bt);
            colst.appendChild(colres);

            // Only character columns get a maxLength, taken from the column length, so a length of
            // 20 writes value "20".
            if (col.getType() == Column.kT_CHARACTER) {
                Element maxl = doc.createElement("xsd:maxLength");
                maxl.setAttribute("value", Integer.toString(col.getLength()));
                colres.appendChild(maxl);
            }
        }

        // We've done the schema.  Now for the data

        Element data = doc.createElement("dataroot");
        data.setAttribute("xmlns:xsi", "http://www.w3.org/2000/10/XMLSchema-instance");
        root.appendChild(data);

        for (int r = 0; r < mtm.getRowCount(); r++) {
            Element row = doc.createElement(tableName);
            data.appendChild(row);
            for (int c = 0; c < mtm.getColumnCount(); c++) {
                Object item = mtm.getValueAt(r, c);
                String val = null;
                if (item != null)
                    val = item.toString();
                Element col = doc.createElement(mtm.getColumnName(c));
                row.appendChild(col);
                if ((val != null) && (val.length() != 0))
                    col.appendChild(doc.createTextNode(mtm.getValueAt(r, c).toString()));
            }
        }
    }

    /**
     * Builds a spreadsheet workbook with one worksheet named after the table. The worksheet has a
     * header row of column names followed by one row per table row, plus column width hints.
     */
    private void excelToDom(Document doc) {
        MapTableModel mtm = (MapTableModel) m_XMLTable.getModel();

        Element workbook = doc.createElement("Workbook");
        doc.appendChild(workbook);
        workbook.setAttribute("xmlns", "urn:schemas-microsoft-com:office:spreadsheet");
        workbook.setAttribute("xmlns:o", "urn:schemas-microsoft-com:office:office");
        workbook.setAttribute("xmlns:x", "urn:schemas-microsoft-com:office:excel");
        workbook.setAttribute("xmlns:ss", "urn:schemas-microsoft-com:office:spreadsheet");
        workbook.setAttribute("xmlns:html", "http://www.w3.org/TR/REC-html40");

        Element docProps = doc.createElement("DocumentProperties");
        docProps.setAttribute("xmlns", "urn:schemas-microsoft-com:office:office");
        workbook.appendChild(docProps);

        Element docSettings = doc.createElement("OfficeDocumentSettings");
        docSettings.setAttribute("xmlns", "urn:schemas-microsoft-com:office:office");
        workbook.appendChild(docSettings);

        Element excel = doc.createElement("ExcelWorkbook");
        excel.setAttribute("xmlns", "urn:schemas-microsoft-com:office:excel");
        workbook.appendChild(excel);

        Element styles = doc.createElement("Styles");
        workbook.appendChild(styles);

        Element worksheet = doc.createElement("Worksheet");
        worksheet.setAttribute("ss:Name", mtm.getName());
        workbook.appendChild(worksheet);

        Element sheetOpts = doc.createElement("WorksheetOptions");
        sheetOpts.setAttribute("xmlns", "urn:schemas-microsoft-com:office:excel");
        worksheet.appendChild(sheetOpts);

        // now we write the table
        Element table = doc.createElement("Table");
        // Ten data rows give an ExpandedRowCount of "11", counting the header row.
        table.setAttribute("ss:ExpandedColumnCount", Integer.toString(mtm.getColumnCount()));
        table.setAttribute("ss:ExpandedRowCount", Integer.toString(mtm.getRowCount() + 1));
        table.setAttribute("x:FullColumns", "1");
        table.setAttribute("x:FullRows", "1");
        worksheet.appendChild(table);

        // Numeric columns auto-fit. Other columns get a fixed width of ten times their length, so
        // a length of 8 writes Width "80.0" through Double.toString.
        for (int c = 0; c < mtm.getColumnCount(); c++) {
            Column col = mtm.getColumn(c);
            Element column = doc.createElement("Column");
            if (col.getType() == Column.kT_NUMERIC)
                column.setAttribute("ss:AutoFitWidth", "1");
            else {
                double width = col.getLength() * 10;
                column.setAttribute("ss:AutoFitWidth", "0");
                column.setAttribute("ss:Width", Double.toString(width));
            }
            table.appendChild(column);
        }

        // The first row holds the column names, the extra row counted in ss:ExpandedRowCount.
        Element names = doc.createElement("Row");
        table.appendChild(names);
        for (int c = 0; c < mtm.getColumnCount(); c++) {
            Element cell = doc.createElement("Cell");
            names.appendChild(cell);
            Element data = doc.createElement("Data");
            data.setAttribute("ss:Type", "String");
            cell.appendChild(data);
            data.appendChild(doc.createTextNode(mtm.getColumnName(c)));
        }

        for (int r = 0; r < mtm.getRowCount(); r++) {
            Element row = doc.createElement("Row");
            table.appendChild(row);

            for (int c = 0; c < mtm.getColumnCount(); c++) {
                Element cell = doc.createElement("Cell");
                row.appendChild(cell);

                Object datum = mtm.getValueAt(r, c);
                // Only Integer values are typed Number; every other class, including other numeric
                // types, is written as String.
                String type = "String";
                if (datum instanceof Integer)
                    type = "Number";
                Element data = doc.createElement("Data");
                data.setAttribute("ss:Type", type);
                cell.appendChild(data);

                String val = null;
                if (datum != null)
                    val = datum.toString();

                // A null value leaves the Data element empty.
                if (val != null)
                    data.appendChild(doc.createTextNode(val));
            }
        }
    }

    /**
     * Writes a ROWSET root with one ROW per table row and one child per column named after the
     * column. A null value leaves that element empty.
     */
    private void oracleToDom(Document doc) {
        MapTableModel mtm = (MapTableModel) m_XMLTable.getModel();
        Element rowset = doc.createElement("ROWSET");

        doc.appendChild(rowset);
        for (int r = 0; r < mtm.getRowCount(); r++) {
            Element row = doc.createElement("ROW");
            rowset.appendChild(row);
            for (int c = 0; c < mtm.getColumnCount(); c++) {
                Element col = doc.createElement(mtm.getColumnName(c));
                row.appendChild(col);

                Object item = mtm.getValueAt(r, c);
                String val = null;
                if (item != null)
                    val = item.toString();

                if (val != null)
                    col.appendChild(doc.createTextNode(val));
            }
        }
    }

    /**
     * Wraps the value in double quotes and doubles each quote inside, so he said "hi" becomes "he
     * said ""hi""". A null argument throws NullPointerException; saveCSV passes an empty string
     * instead.
     */
    public String quote(String val) {
        char quote = '"';
        String temp = "";

        temp += quote;
        for (int c = 0; c < val.length(); c++) {
            char ch = val.charAt(c);
            temp += ch;
            if (ch == quote)
                temp += quote;
        }
        temp += quote;

        return temp;
    }

    /**
     * Writes a header line of quoted column names, then one line per row. Integer values are
     * written bare and everything else goes through quote. The row 3, null, a"b is written as
     * 3,"","a""b". FileWriter uses the platform default charset.
     */
    public void saveCSV(File f) throws Exception {
        MapTableModel mtm = (MapTableModel) m_XMLTable.getModel();
        BufferedWriter bw = new BufferedWriter(new FileWriter(f));

        // write the column header names
        for (int c = 0; c < mtm.getColumnCount(); c++) {
            if (c != 0)
                bw.write(",");
            bw.write("\"" + mtm.getColumnName(c) + "\"");
        }
        bw.newLine();

        // write the rows
        for (int r = 0; r < mtm.getRowCount(); r++) {
            for (int c = 0; c < mtm.getColumnCount(); c++) {
                if (c != 0)
                    bw.write(",");
                Object data = mtm.getValueAt(r, c);
                String field = "";
                if (data != null)
                    field = data.toString();

                if (!(data instanceof Integer))
                    field = quote(field);

                bw.write(field);
            }
            bw.newLine();
        }

        bw.close();
    }

    /**
     * Builds an empty DOM, fills it according to type, and serializes it with an identity
     * Transformer as indented UTF-8. Type 0, or any value without a case, uses the generic layout.
     */
    public void saveXML(File f, int type) throws Exception {
        // Obtain a new document builder
        DocumentBuilderFactory xdbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder xdb = null;
        Document doc = null;

        xdb = xdbf.newDocumentBuilder();
        doc = xdb.newDocument();

        // Construct document from table map and write to XML file
        switch (type) {
            case 1:
                oracleToDom(doc);
                break;
            case 2:
                accessToDom(doc);
                break;
            case 3:
                accessSchemaToDom(doc);
                break;
            case 4:
                excelToDom(doc);
                break;
            case 0:
            default:
                genericToDom(doc);
                break;
        }

        // Transform the XML
        TransformerFactory xtf = TransformerFactory.newInstance();
        Transformer xt = xtf.newTransformer();
        xt.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        xt.setOutputProperty(OutputKeys.INDENT, "yes");

        // try-with-resources closes the stream even when the transform throws.
        try (FileOutputStream fos = new FileOutputStream(f)) {
            xt.transform(new DOMSource(doc), new StreamResult(fos));
        }
    }

    //implements MouseListener

    public void mouseReleased(MouseEvent e) {
        // Deferred with invokeLater so the status is read after the table has finished handling
        // the click and updated its selection.
        SwingUtilities.invokeLater(postUpdate);
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseClicked(MouseEvent e) {
    }

    //implements KeyListener

    public void keyReleased(KeyEvent e) {
        // Deferred like mouseReleased, so arrow-key moves are shown once the table has applied
        // them.
        SwingUtilities.invokeLater(postUpdate);
    }

    public void keyPressed(KeyEvent e) {
    }

    public void keyTyped(KeyEvent e) {
    }

    /**
     * One shared Runnable, posted to the event queue by the key and mouse handlers.
     */
    Runnable postUpdate = new Runnable() {
        public void run() {
            updateStatus();
        }
    };

    //implements ComponentListener
    public void componentShown(ComponentEvent ce) {
        // Each time the panel is shown, the main frame refreshes its samples for the current map
        // item.
        AtlasMainFrame amf = XMLAtlasContext.getMainFrame();
        amf.updateSamples(amf.getMapItem());
    }

    public void componentResized(ComponentEvent ce) {
    }

    public void componentMoved(ComponentEvent ce) {
    }

    public void componentHidden(ComponentEvent ce) {
    }

}// of class
