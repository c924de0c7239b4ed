/*
 * Builds a modal dialog that reports product, Java and system details. A tree of category names
 * sits on the left and a sortable table on the right. Selecting a tree node calls valueChanged,
 * which matches the node text against bundle strings and swaps in one of several table models.
 * Most models are built lazily once and cached in fields; the memory model is rebuilt on every
 * request, and the packages model is rebuilt when more packages have loaded. saveInfoFile walks
 * every model through appendModelToDOM and writes one XML document to a file the user picks.
 */
package com.ralnoro.sxle.atlas;

import com.ralnoro.sxle.map.DefaultSortTableModel;
import com.ralnoro.sxle.map.SortTableModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.Rectangle;
import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.xerces.impl.Version;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
 * Modal dialog that shows product, Java and system information. A tree 
 * lists the categories; the selected category is shown in a sortable 
 * table. All categories can be saved together as an XML file.
 *  
 */
public class InfoBox
extends
    JDialog
implements
    TreeSelectionListener
{
    /**
     * Shared bundle whose strings both label the tree nodes and are matched against node text in
     * valueChanged, so the two must resolve to the same keys.
     */
    protected static ResourceBundle res = ResourceBundle.getBundle("com.ralnoro.sxle.atlas.Resources");
    protected JButton m_btnOK;
    protected JButton m_btnSaveAs;
    protected JTree   m_item;
    /**
     * Table on the right whose model is replaced on every tree selection; it starts with
     * emptyModel.
     */
    protected SortableTable m_data;

/**
 * @throws HeadlessException - if the java.awt.GraphicsEnvironment.isHeadless() 
 * method returns true. 
 * 
 */
public InfoBox( JDialog parent )
throws HeadlessException 
{
    // Modal to the parent dialog. The field initializers for onOK, onSaveAs and emptyModel have
    // already run at this point, so init can use them.
    super( parent, true );
    setTitle( res.getString( "InfoSystemInformation.txt" ) );
    setResizable( true );
    // init must run before pack, because pack sizes the dialog from the components init adds.
    init();
    pack();
    // center reads getSize, so it only gives a correct position after pack has set the size.
    center();
}

private void init()
{
    Container cp = getContentPane();
    Insets margin = new Insets(5, 5, 5, 5);
    GridBagLayout gbl = new GridBagLayout();
    // Base constraints cloned for every cell: column 1, row 1, centered, no fill, 5-pixel insets
    // and 3 pixels of internal padding. Each clone then overrides only the fields it needs.
    GridBagConstraints stockGBC = new GridBagConstraints
    (
        1,
        1,
        1,
        1,
        0.0,
        0.0,
        GridBagConstraints.CENTER,
        GridBagConstraints.NONE,
        margin,
        3,
        3
    );
    gbl.setConstraints(cp, stockGBC);
    cp.setLayout(gbl);
    // BUTTONS 
    Dimension btnSize = new Dimension(120, 24);
    m_btnOK = new JButton(onOK);
    m_btnOK.getAccessibleContext().setAccessibleName(res.getString("ButtonOK.txt"));
    m_btnOK.setPreferredSize(btnSize);
    MenuText mt = new MenuText("ButtonSaveAs.txt");
    m_btnSaveAs = new JButton(onSaveAs);
    m_btnSaveAs.getAccessibleContext().setAccessibleName(mt.getText());
    m_btnSaveAs.setMnemonic(mt.getMnemonic());
    m_btnSaveAs.setDisplayedMnemonicIndex(mt.getMnemonicIndex());
    m_btnSaveAs.setPreferredSize(btnSize);
    JPanel buttonBar = new JPanel();
    buttonBar.add(m_btnSaveAs);
    buttonBar.add(m_btnOK);
    GridBagConstraints btnGBC = (GridBagConstraints)stockGBC.clone();
    // Buttons sit in row 2 and span both columns below the tree and the table.
    btnGBC.gridy = 2;
    btnGBC.gridwidth = 2;
    gbl.addLayoutComponent(m_btnOK, btnGBC);
    cp.add(buttonBar,btnGBC);
    // TREE
    DefaultMutableTreeNode
    root = new DefaultMutableTreeNode(res.getString( "InfoInformation.txt" ));
    DefaultMutableTreeNode
    pbranch = new DefaultMutableTreeNode(res.getString("InfoProduct.txt"));
    root.add(pbranch);
    // The product branch and its only leaf carry the same text, so valueChanged shows the product
    // table for either node.
    pbranch.add(new DefaultMutableTreeNode(res.getString("InfoProduct.txt")));
    DefaultMutableTreeNode
    jbranch = new DefaultMutableTreeNode(res.getString("InfoJava.txt"));
    root.add(jbranch);
    jbranch.add(new DefaultMutableTreeNode(res.getString("InfoPackages.txt")));
    jbranch.add(new DefaultMutableTreeNode(res.getString("InfoProperties.txt")));
    jbranch.add(new DefaultMutableTreeNode(res.getString("InfoSecurity.txt")));
    DefaultMutableTreeNode
    sbranch = new DefaultMutableTreeNode(res.getString("InfoSystem.txt"));
    root.add(sbranch);
    sbranch.add(new DefaultMutableTreeNode(res.getString("InfoDisplay.txt")));
    sbranch.add(new DefaultMutableTreeNode(res.getString("InfoFonts.txt")));
    sbranch.add(new DefaultMutableTreeNode(res.getString("InfoMemory.txt")));
    sbranch.add(new DefaultMutableTreeNode(res.getString("InfoScreens.txt")));
    // build, expand and select something as a default behavior.
    m_item = new JTree(root);
    m_item.getAccessibleContext().setAccessibleName(res.getString("InfoInformation.txt"));
    // Row 0 is selected before the listener is registered, so no selection event fires here and
    // the table shows emptyModel until the user picks a node.
    m_item.setSelectionRow(0);
    m_item.addTreeSelectionListener(this);
    // expand all rows
    for ( int r = 0; r < m_item.getRowCount(); r++ ) {
        m_item.expandRow(r);
    }
    
    JScrollPane scrItem = new JScrollPane(m_item,
                               JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                               JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    GridBagConstraints itemGBC = (GridBagConstraints)stockGBC.clone(); 
    // The tree stretches only vertically; all spare width goes to the data table in column 2.
    itemGBC.fill = GridBagConstraints.VERTICAL;
    itemGBC.weighty = 1.0f;
    gbl.addLayoutComponent(scrItem,itemGBC);
    cp.add(scrItem,itemGBC);
    // DATA
    m_data = new SortableTable(emptyModel);
    // Every column is declared as Object, so this renderer handles all cells, including the Long
    // and Integer columns.
    m_data.setDefaultRenderer( Object.class, new GreenBarTableCellRenderer());
    JScrollPane scrData = new JScrollPane(m_data,
                               JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                               JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    GridBagConstraints dataGBC = (GridBagConstraints)stockGBC.clone(); 
    dataGBC.gridx = 2;
    dataGBC.fill = GridBagConstraints.BOTH;
    dataGBC.weighty = 1.0f;
    dataGBC.weightx = 1.0f;
    gbl.addLayoutComponent(scrData,dataGBC);
    cp.add(scrData,dataGBC);
}

/**
 * Draws each cell as an opaque label with alternating bands of two rows, and formats numeric
 * values.
 */
class GreenBarTableCellRenderer extends JLabel implements TableCellRenderer
{
    private final EmptyBorder m_spacer = new EmptyBorder( 2, 2, 2, 2 );
    private final Color bandColor = new Color( 223, 255, 239 );
    /**
     * Rows 0 and 1 are white, rows 2 and 3 use bandColor, rows 4 and 5 are white again, and so on,
     * because row % 4 < 2 picks white.
     */
    private int bandHeight = 2; // rows per band
    /**
     * Adds grouping separators and at most two decimals: 1234567L gives "1,234,567" and 3.14159
     * gives "3.14".
     */
    private DecimalFormat formatter = new DecimalFormat("#,##0.##");

public GreenBarTableCellRenderer()
{
    setOpaque(true);
    setBorder(m_spacer);
}

public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column )
{
    // Font, text and alignment are all reset on each call, because this one label instance is
    // reused for every cell.
    setFont(XMLAtlasContext.getUnicodeFont());
    setText("");
    setBackground(row % (2*bandHeight) < bandHeight ? Color.white : bandColor);
    // numbers are formatted and right aligned, everything else left aligned
    if( value instanceof Float || value instanceof Integer || value instanceof Double || value instanceof Long) {
        setHorizontalAlignment(JLabel.RIGHT);
        setText( formatter.format(value) );
    }
    else {
        setHorizontalAlignment(JLabel.LEFT);
        // A null value leaves the cell blank, because the text was cleared above.
        if(null!=value)setText(value.toString());
    }
    return this;
}
}
// DATA MODELS

SortTableModel emptyModel = new DefaultSortTableModel()
{
    // Placeholder model with a single prompt column and no rows, so the table shows only a header
    // asking for a category. It is used for branch nodes and for any text that no category
    // matches.
    public int getColumnCount() {return 1;};
    public String getColumnName(int col) {return res.getString("InfoSelectCategory.txt");}
    public int getRowCount() {return 0;};
    public Object getValueAt(int row, int col) {return null;};
    public boolean isSortable(int col) {return false;};
};

SortTableModel m_productModel = null;

private SortTableModel getProductModel()
{
    // Built on the first request and then reused, so the values reflect the moment of first use.
    if( null == m_productModel )
    m_productModel = new DefaultSortTableModel()
    {
        private Vector<String> item;
        private Vector<String> value;
        
        {
            // fill must run before addColumn, because the vectors are null until fill creates
            // them.
            fill();
            addColumn(res.getString("InfoItem.txt"),item);
            addColumn(res.getString("InfoValue.txt"),value);
        }
        private void fill()
        {
            item = new Vector<String>();
            value = new Vector<String>();
            
            int idx = 0;
            String ver = XMLAtlasContext.getVersion();
            // An absent or empty version string is replaced with the bundle's unknown text.
            if ( null == ver || ver.length() < 1 )
                ver =  res.getString( "AboutUnknown.txt" );
            // Labels and values are added at the same running index, so the pair for each row
            // stays aligned.
            item.add(idx,"Application");
            value.add(idx++,res.getString( "AtlasFullTitle.txt" ));
            item.add(idx,"Application version");
            value.add(idx++,ver);
            item.add(idx,"OS");
            // The system property keys are taken from the bundle; a property that is not set
            // is shown as not available.
            value.add(idx++,System.getProperty(res.getString("Prop_os_name.txt"),res.getString("InfoNA.txt")));
            item.add(idx,"OS version");
            value.add(idx++,System.getProperty(res.getString("Prop_os_version.txt"),res.getString("InfoNA.txt")));
            item.add(idx,"OS patch level");
            value.add(idx++,System.getProperty(res.getString("Prop_sun_os_patch_level.txt"),res.getString("InfoNA.txt")));
            item.add(idx,"JRE");
            value.add(idx++,System.getProperty(res.getString("Prop_java_runtime_name.txt"),res.getString("InfoNA.txt")));
            item.add(idx,"JVM");
            value.add(idx++,System.getProperty(res.getString("Prop_java_vm_name.txt"),res.getString("InfoNA.txt")));
            item.add(idx,"JVM Vendor");
            value.add(idx++,System.getProperty(res.getString("Prop_java_vm_vendor.txt"),res.getString("InfoNA.txt")));
            item.add(idx,"JVM Version");
            value.add(idx++,System.getProperty(res.getString("Prop_java_vm_version.txt"),res.getString("InfoNA.txt")));
            item.add(idx, "XML Parser Version");
            value.add(idx++, Version.getVersion());
        }
        public boolean isSortable( int col ){return true;}
    };
    return m_productModel;
}

SortTableModel m_sysPropsModel = null;

/**
 * Lists every system property present when the model is first built; later changes to the
 * properties are not picked up, because the model is cached.
 */
private SortTableModel getSysPropsModel()
{
    if ( null == m_sysPropsModel )
    m_sysPropsModel = new DefaultSortTableModel()
    {
        private Vector<String> keys;
        private Vector<String> vals;
        
        {
            fetch();
            addColumn(res.getString("InfoProperty.txt"),keys);
            addColumn(res.getString("InfoValue.txt"),vals);
        }

        private void fetch()
        {
            keys = new Vector<String>();
            vals = new Vector<String>();
            Properties p = System.getProperties();
            int item = 0;
            for ( Enumeration<?> e = p.keys() ; e.hasMoreElements() ;) 
            {
                Object name = e.nextElement();
                keys.add(name.toString());
                String val;
                try
                {
                    // A property can still be refused one at a time even though the whole set was
                    // enumerated. The catch records the bundle's access-denied text so the row is
                    // kept.
                    val = System.getProperty((String)name);
                }
                catch ( SecurityException ex )
                {
                    val = res.getString( "InfoAccessDenied.txt" );
                }
                // Keys and values grow together, so row n of each column belongs to the same
                // property.
                vals.add(item,val);
                item++;
            }
        }
    };
    return m_sysPropsModel;
}

SortTableModel m_packagesModel = null;

private SortTableModel getPackagesModel()
{
    // Rebuilt when more packages are loaded now than the cached model has rows, so packages loaded
    // since the last view appear in the table. Otherwise the cached model is reused.
    if ( null == m_packagesModel || Package.getPackages().length > m_packagesModel.getRowCount() )
    {
        m_packagesModel = new DefaultSortTableModel()
        {
            private Vector<String> names;
            private Vector<String> titles;
            private Vector<String> vendors;
            private Vector<String> versions;
            
            {
                fetch();
                addColumn(res.getString("InfoPackage.txt"),names);
                addColumn(res.getString("InfoTitle.txt"),titles);
                addColumn(res.getString("InfoVendor.txt"),vendors);
                addColumn(res.getString("InfoVersion.txt"),versions);
            }
    
            private void fetch()
            {
                Package[] packs = Package.getPackages();
                names = new Vector<String>();
                titles = new Vector<String>();
                vendors = new Vector<String>();
                versions = new Vector<String>();
                for ( int row = 0; row < packs.length; row++ )
                {
                    String name = packs[row].getName();
                    String title= packs[row].getImplementationTitle();
                    String vendor = packs[row].getImplementationVendor();
                    String version = packs[row].getImplementationVersion();
                    // Package metadata is often missing, so each null field becomes the bundle's
                    // not-available text to keep every cell non-null.
                    if ( null == name )
                        name = res.getString( "InfoNA.txt" );
                    if ( null == title )
                        title = res.getString( "InfoNA.txt" );
                    if ( null == vendor )
                        vendor = res.getString( "InfoNA.txt" );
                    if ( null == version )
                        version = res.getString( "InfoNA.txt" );
                    names.add(row,name);
                    titles.add(row,title );
                    vendors.add(row,vendor);
                    versions.add(row,version);
                }
            }
        };
    }
    return m_packagesModel;
}

SortTableModel m_securityModel = null;

/**
 * Reports the active security manager and then the result of a series of permission checks. Each
 * check is shown as granted unless the call throws SecurityException.
 */
protected SortTableModel getSecurityModel()
{
    if ( null == m_securityModel )
    {
        m_securityModel = new DefaultSortTableModel()
        {
            private Vector<String> items;
            private Vector<String> statuses;
            
            {
                fetch();
                addColumn(res.getString("InfoItem.txt"),items);
                addColumn(res.getString("InfoStatus.txt"),statuses);
            }
            private void fetch()
            {
                items = new Vector<String>();
                statuses = new Vector<String>();
                int item = 0;
                String granted = res.getString( "InfoGranted.txt" );
                String access = granted;
                String noaccess = res.getString( "InfoAccessDenied.txt" );
                SecurityManager sm = System.getSecurityManager();
                items.add(0,res.getString("InfoSecurityManager.txt"));
                // With no security manager installed, the table has a single row and fetch returns
                // before any checks.
                if ( null == sm )
                {
                    statuses.add(0, res.getString("InfoNA.txt") );
                    return;
                }
                statuses.add(0, sm.getClass().getName() );
                try
                {
                    sm.checkAwtEventQueueAccess();
                }
                catch ( SecurityException se )
                {
                    access = noaccess;
                }
                items.add(item,res.getString("InfoSMAwtEventQueueAccess.txt"));
                statuses.add(item++,access);
                // access is reset to granted before each check, so a denial from one check never
                // carries into the next row.
                access = granted;
                try
                {
                    sm.checkCreateClassLoader();
                }
                catch ( SecurityException se )
                {
                    access = noaccess;
                }
                items.add(item,res.getString("InfoSMCreateClassLoader.txt"));
                statuses.add(item++,access);
                access = granted;
                try
                {
                    sm.checkPrintJobAccess();
                }
                catch ( SecurityException se )
                {
                    access = noaccess;
                }
                items.add(item,res.getString("InfoSMPrintJobAccess.txt"));
                statuses.add(item++,access);
                access = granted;
                try
                {
                    sm.checkPropertiesAccess();
                }
                catch ( SecurityException se )
                {
                    access = noaccess;
                }
                items.add(item,res.getString("InfoSMPropertiesAccess.txt"));
                statuses.add(item++,access);
                access = granted;
                try
                {
                    sm.checkSetFactory();
                }
                catch ( SecurityException se )
                {
                    access = noaccess;
                }
                items.add(item,res.getString("InfoSMSetFactory.txt"));
                statuses.add(item++,access);
                access = granted;
                try
                {
                    sm.checkSystemClipboardAccess();
                }
                catch ( SecurityException se )
                {
                    access = noaccess;
                }
                items.add(item,res.getString("InfoSMSystemClipboardAccess.txt"));
                statuses.add(item++,access);
            }
        };
    }
    return m_securityModel;
}

SortTableModel m_displayModel = null;

private SortTableModel getDisplayModel()
{
    // Cached one-time snapshot of the default screen, the maximum window size and the screen
    // count. Sorting is disabled so the rows keep their fixed order.
    if ( null == m_displayModel )
    m_displayModel = new DefaultSortTableModel()
    {
        private Vector<String> item;
        private Vector<String> value;
        
        {
            fill();
            addColumn(res.getString("InfoItem.txt"),item);
            addColumn(res.getString("InfoValue.txt"),value);
        }
        private void fill()
        {
            item = new Vector<String>();
            value = new Vector<String>();
            int idx = 0;
            GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
            item.add(idx, res.getString("InfoDefScrDevice.txt"));
            value.add(idx++, ge.getDefaultScreenDevice().getIDstring());
            item.add(idx,res.getString("InfoMaxWindowBounds.txt"));
            // Written as width x height, for example 1920x1040.
            String bound = String.valueOf(ge.getMaximumWindowBounds().width);
            bound += "x"+String.valueOf(ge.getMaximumWindowBounds().height);
            value.add(idx++,bound);
            GraphicsDevice sd[] = ge.getScreenDevices();
            item.add(idx,res.getString("InfoNumScreens.txt"));
            value.add(idx++,Integer.toString(sd.length));
        }
        public boolean isSortable( int col ) {return false;}
    };
    return m_displayModel;
}

SortTableModel m_screensModel = null;

private SortTableModel getScreensModel()
{
    // One row per screen device, built on first use and cached. A monitor change after that does
    // not appear until the dialog is rebuilt.
    if( null == m_screensModel )
    m_screensModel = new DefaultSortTableModel()
    {
        private Vector<String> id;
        private Vector<String> scrRes;
        private Vector<String> colors;
        private Vector<Long> mem;
        private Vector<String> refresh;
        
        {
            fill();
            addColumn(res.getString("InfoID.txt"),id);
            addColumn(res.getString("InfoResolution.txt"),scrRes);
            addColumn(res.getString("InfoColorDepth.txt"),colors);
            addColumn(res.getString("InfoRefreshRate.txt"),refresh);
            addColumn(res.getString("InfoMemory.txt"),mem);
        }
        private void fill()
        {
            id = new Vector<String>();
            scrRes = new Vector<String>();
            colors = new Vector<String>();
            refresh = new Vector<String>();
            mem = new Vector<Long>();
            GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
            GraphicsDevice sd[] = ge.getScreenDevices();
            for ( int s = 0; s < sd.length; s++ ) {
                id.add(s,sd[s].getIDstring());
                String bound = String.valueOf(sd[s].getDisplayMode().getWidth());
                bound += "x"+String.valueOf(sd[s].getDisplayMode().getHeight());
                scrRes.add(s,bound);
                colors.add(s, String.valueOf(sd[s].getDisplayMode().getBitDepth())+res.getString("InfoBPP.txt"));
                int rr = sd[s].getDisplayMode().getRefreshRate();
                // A refresh rate of 0 means the display mode does not report one, so the bundle's
                // not-available text is shown instead.
                if ( rr == 0 )
                    refresh.add(s,res.getString("InfoNA.txt"));
                else
                    refresh.add(s, String.valueOf(rr)+res.getString("InfoHz.txt"));
                // Kept as a Long so the renderer right-aligns it and adds grouping separators.
                mem.add(s,new Long(sd[s].getAvailableAcceleratedMemory()));
            }
        }
    };
    return m_screensModel;
}

SortTableModel m_fontsModel = null;

/**
 * One row per installed font with its face name, family and glyph count. The list is read once and
 * cached.
 */
private SortTableModel getFontsModel()
{
    if( null == m_fontsModel )
    m_fontsModel = new DefaultSortTableModel()
    {
        private Vector<String> names;
        private Vector<String> families;
        private Vector<Integer> glyphs;
        
        {
            fill();
            addColumn(res.getString("InfoFont.txt"),names);
            addColumn(res.getString("InfoFamily.txt"),families);
            addColumn(res.getString("InfoGlyphs.txt"),glyphs);
        }
        private void fill()
        {
            names = new Vector<String>();
            families = new Vector<String>();
            glyphs = new Vector<Integer>();
            Font[] fonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();
            for ( int f = 0; f < fonts.length; f++ ) {
                names.add(f,fonts[f].getFontName());
                families.add(f,fonts[f].getFamily());
                glyphs.add(f,new Integer(fonts[f].getNumGlyphs()));
            }
        }
    };
    return m_fontsModel;
}

/**
 * Not cached: each call builds a new model, so every selection and every save reads the current
 * runtime figures.
 */
SortTableModel getMemoryModel() 
{
    return new DefaultSortTableModel()
    {
        private Vector<String> item;
        private Vector<Long> value;
        {
            fill();
            addColumn(res.getString("InfoItem.txt"),item);
            addColumn(res.getString("InfoValue.txt"),value);
        }
        private void fill()
        {
            item = new Vector<String>();
            value = new Vector<Long>();
            Runtime rt = Runtime.getRuntime();
            item.add(0,res.getString("InfoProcessors.txt"));
            item.add(1,res.getString("InfoFreeMemory.txt"));
            item.add(2,res.getString("InfoMaxMemory.txt"));
            item.add(3,res.getString("InfoTotalMemory.txt"));
            // Processor count and the three byte totals are all stored as Long so they share one
            // column type and are rendered as formatted numbers.
            value.add(0,new Long(rt.availableProcessors()));
            value.add(1,new Long(rt.freeMemory()));
            value.add(2,new Long(rt.maxMemory()));
            value.add(3,new Long(rt.totalMemory()));
        }
        public boolean isSortable( int col ) {return false;}
    };
}

/**
 * 
 * center the InfoBox based on the current width/height and zero-origin.
 * 
 */
private void center()
{
    Dimension s = getSize();
    Rectangle r = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
    // Uses only the width and height of the usable screen area, so the origin is assumed to be
    // 0,0. For example, a 1920x1040 area and a 600x400 dialog give x = 660 and y = 320.
    int x = (r.width/2) - (s.width/2);
    int y = (r.height/2) - (s.height/2);
    setBounds(x,y,s.width,s.height);
}

/**
 * 
 * save the model in XML format
 * 
 */
protected void saveInfoFile()
{
    File f = null;
    String dir = XMLAtlasContext.infoDir();
    JFileChooser jfc;
    // Loops until a file is chosen. Cancelling the chooser leaves through the early return
    // instead.
    while ( null == f )
    {
        jfc = new JFileChooser();
        jfc.setAcceptAllFileFilterUsed( false );
        jfc.setMultiSelectionEnabled( false );
        // Starts in the directory remembered from the last save, if there is one.
        if ( null != dir )
            jfc.setCurrentDirectory( new File( dir  ) );
        File cwd = jfc.getCurrentDirectory();
        jfc.addChoosableFileFilter( new ExtensionFileFilter( "XML", res.getString("FileTypeXMLFilter.txt") ));
        jfc.setFileFilter( jfc.getChoosableFileFilters()[0] );
        jfc.setDialogTitle( res.getString("InfoSaveAs.txt") );
        jfc.setFileSelectionMode( JFileChooser.FILES_ONLY );
        jfc.setDialogType( JFileChooser.SAVE_DIALOG );
        // Suggests a default file name in the chooser's starting directory.
        f = new File( cwd, "SASJInfo.xml" );
        jfc.setSelectedFile( f );
        if ( JFileChooser.APPROVE_OPTION != jfc.showSaveDialog( this ) )
        {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            return;
        }
        f = jfc.getSelectedFile();
        // The chosen file's parent directory is stored so the next save opens there.
        dir = f.getParent();
        XMLAtlasContext.updateInfoDir( dir );
    }
    // The wait cursor stays on through DOM building and writing. Every exit path after this point
    // restores the default cursor.
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    // create a DOM 
    DocumentBuilderFactory xdbf = DocumentBuilderFactory.newInstance();
    DocumentBuilder xdb = null;
    Document doc = null;
    try
    {
        xdb = xdbf.newDocumentBuilder();
        doc = xdb.newDocument();
    }
    catch ( Exception e )
    {
        e.printStackTrace();
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        return;
    }
    // The document has one root element. Each model then adds one child element per table row,
    // named after its category.
    Element root = doc.createElement("SASJavaInfo");
    doc.appendChild(root);
    appendModelToDOM(root,getProductModel(),res.getString("InfoProduct.txt"),doc);
    appendModelToDOM(root,getSysPropsModel(),res.getString("InfoProperties.txt"),doc);
    appendModelToDOM(root,getPackagesModel(),res.getString("InfoPackages.txt"),doc);
    appendModelToDOM(root,getSecurityModel(),res.getString("InfoSecurity.txt"),doc);
    appendModelToDOM(root,getDisplayModel(),res.getString("InfoDisplay.txt"),doc);
    appendModelToDOM(root,getFontsModel(),res.getString("InfoFonts.txt"),doc);
    // getMemoryModel builds a fresh model here, so the file records memory figures from the moment
    // of saving.
    appendModelToDOM(root,getMemoryModel(),res.getString("InfoMemory.txt"),doc);
    appendModelToDOM(root,getScreensModel(),res.getString("InfoScreens.txt"),doc);
    // write the DOM to the chosen file
    try
    {
        TransformerFactory xtf = TransformerFactory.newInstance();
        Transformer xt = xtf.newTransformer();
        xt.setOutputProperty(OutputKeys.ENCODING, "UTF-8"); 
        xt.setOutputProperty(OutputKeys.INDENT, "yes");
        // try-with-resources closes the stream even when transform throws; the outer catch then
        // prints the error and execution falls through to restore the cursor.
        try ( FileOutputStream fos = new FileOutputStream(f) )
        {
            xt.transform(new DOMSource(doc), new StreamResult(fos));
        }
    }
    catch ( Exception e )
    {
        e.printStackTrace();
    }
    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    return;
}

/**
 *
 * append the model data to the DOM.
 * 
 * @param parent the root Element.
 * @param model to write.
 * @param name the identifier for model (XML element).
 * @param doc the Document.
 * 
 */
private void appendModelToDOM( Element parent, SortTableModel model, String name, Document doc )
{
    for ( int r = 0; r < model.getRowCount(); r++ ) {
        Element table = doc.createElement(name);
        parent.appendChild(table);
        for ( int c = 0; c < model.getColumnCount(); c++ ) {
            // Column headers become element names; spaces are replaced with underscores, so a
            // header such as "Color Depth" becomes Color_Depth.
            String ename = model.getColumnName(c).replace(' ','_');
            Element col = doc.createElement(ename);
            table.appendChild(col);
            // Each cell value is written with toString, so numeric values appear unformatted,
            // without the grouping the table renderer adds.
            Text data = doc.createTextNode(model.getValueAt(r,c).toString());
            col.appendChild(data);
        }
    }
}

/**
 * Field initializer, so this action exists before the constructor calls init to build the OK
 * button.
 */
private SaneAction onOK = new SaneAction("ButtonOK.txt",null) {
    public void predicate() { 
        // Disposes the dialog; the cached models are not reused after disposal.
        InfoBox.this.dispose();
    }
};

private SaneAction onSaveAs = new SaneAction("ButtonSaveAs.txt",null) { 
    public void predicate() { 
       // Runs the save on the calling thread, so the dialog stays unresponsive until the file is
       // written.
       InfoBox.this.saveInfoFile();
   }
};

/**
 * Implementation of TreeSelectionListener to catch selection events and update 
 * details accordingly.
 * 
 */
public void valueChanged( TreeSelectionEvent e )
{
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    // Only the last path component's text matters; it is compared case-insensitively with the
    // bundle's category strings.
    TreePath p = e.getPath(); // hierarchy
    String item = p.getLastPathComponent().toString();
    SortTableModel model = null;
    if ( item.equalsIgnoreCase(res.getString("InfoProduct.txt")) ) model = getProductModel();
    if ( item.equalsIgnoreCase(res.getString("InfoPackages.txt")) ) model = getPackagesModel();
    else if ( item.equalsIgnoreCase(res.getString("InfoProperties.txt")) ) model = getSysPropsModel();
    else if ( item.equalsIgnoreCase(res.getString("InfoSecurity.txt")) ) model = getSecurityModel();
    else if ( item.equalsIgnoreCase(res.getString("InfoDisplay.txt")) ) model = getDisplayModel();
    else if ( item.equalsIgnoreCase(res.getString("InfoFonts.txt")) ) model = getFontsModel();
    else if ( item.equalsIgnoreCase(res.getString("InfoMemory.txt")) ) model = getMemoryModel();
    else if ( item.equalsIgnoreCase(res.getString("InfoScreens.txt")) ) model = getScreensModel();
    // Root and branch nodes such as the Java and System groups match no category, so the table
    // falls back to the placeholder model.
    if ( null == model ) model = emptyModel;
    m_data.setModel(model);
    // Sorting runs on every selection, so a model shown for the first time is also ordered.
    model.sort(); // in case never previously
    // force initial col size settings, sets dirty and repaint
    m_data.doLayout(); // don't just depend on the table size to be predetermined by containers
    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
}

/**
 * Shows or hides this InfoBox.
 * 
 */
public void setVisible( boolean show )
{
    // Called before the superclass call, so the table's update runs on each show and each hide.
    m_data.updateFont();
    super.setVisible( show );
}
}
