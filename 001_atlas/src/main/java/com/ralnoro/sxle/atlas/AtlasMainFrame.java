/*
 * Builds and runs the Atlas window, which loads an XML data file, a schema and a map, shows each
 * in trees and read-only source tabs, and writes the map and the code generated from it. Menu and
 * tool-bar actions call the open, close, save and auto-map jobs, and each job that changes what
 * the map depends on ends in mapChanged, which regenerates the map text and code and refreshes
 * validation and the sample panes. The current map is held in m_map as the root of the map tree's
 * model; outside the constructor only setMap swaps it, moving the model listener so edits inside
 * the tree also reach mapChanged. Selecting a map-tree item hands it to every property panel and
 * to the sample panes. Replacing or leaving a changed map goes through askSaveMap or saveOnExit,
 * either of which can cancel the step.
 */
package com.ralnoro.sxle.atlas;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URI;
import java.nio.CharBuffer;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

import com.ralnoro.sxle.map.Atom;
import com.ralnoro.sxle.map.Column;
import com.ralnoro.sxle.map.DefaultSortTableModel;
import com.ralnoro.sxle.map.Engine;
import com.ralnoro.sxle.map.Isomer;
import com.ralnoro.sxle.map.Logger;
import com.ralnoro.sxle.map.Map;
import com.ralnoro.sxle.map.MapModelBuilder;
import com.ralnoro.sxle.map.MapTreeModel;
import com.ralnoro.sxle.map.ModelBundle;
import com.ralnoro.sxle.map.Molecule;
import com.ralnoro.sxle.map.Namespace;
import com.ralnoro.sxle.map.Polymer;
import com.ralnoro.sxle.map.SASCodeGenerator;
import com.ralnoro.sxle.map.Schema;
import com.ralnoro.sxle.map.Table;
import com.ralnoro.sxle.map.ValidationIssue;
import com.ralnoro.sxle.map.XMLFile;
import com.ralnoro.sxle.map.XMLMetaTreeModel;
import com.ralnoro.sxle.map.XSDTreeModel;

/**
 * The main window of the Atlas: the XML, schema and map trees, the map property tabs and the
 * source tabs, with the menu, tool and status bars. It runs standalone (Exit ends the program)
 * or embedded in a host program (Return closes the window after the save-on-exit rules, Cancel
 * without them; either way the host then reads the map through getCurrentMap()).
 */
public class AtlasMainFrame extends JFrame
{
    /** Resource bundle reference used to externalize all displayed resources */
    static ResourceBundle res = ResourceBundle.getBundle("com.ralnoro.sxle.atlas.Resources");

    /** Source tab indices; the status bar selects 6 and 7 */
    static final int kTabXML = 0, kTabXSD = 1, kTabLog = 7;

    /** The loaded XML data and schema files, null when none is loaded */
    XMLFile m_xmlSrcFile = null;
    XMLFile m_xsdSrcFile = null;

    /** The current map, always the root of m_mapView's model */
    Map m_map;
    /**
     * The map tree; its model root is m_map, and its selection feeds m_mapItem, the property
     * panels and the sample panes.
     */
    MapTree m_mapView;
    ValidationPane m_validationPane;

    /** The bundles of the loaded XML and schema, replaced by each open that succeeds */
    private ModelBundle m_xmlBundle = new ModelBundle();
    private ModelBundle m_xsdBundle = new ModelBundle();

    /**
     * Fixed at construction; decides whether closing the window runs the Exit rules or a plain
     * Cancel.
     */
    private final boolean m_standAlone;
    /** file of the current map and of the generated code, null until opened or saved */
    private String m_mapFile = null;
    /**
     * Path the generated code was last saved to; a plain Save writes there again without asking.
     */
    private String m_sasFile = null;
    /** the generated code as last saved */
    private String m_sasSaved = null;
    /** the selected map-tree item */
    private Object m_mapItem = null;

    XMLTree m_xmlView;
    XSDTree m_xsdView;
    /**
     * m_treeTabs holds the XML tree at 0 and the schema tree at 1; m_srcTabs holds, in order, XML
     * source, schema source, map text, code, contents, data, validation and log, which is why
     * kTabLog is 7.
     */
    JTabbedPane m_treeTabs, m_propTabs, m_srcTabs;
    /**
     * Entry i is also tab i of m_propTabs; the tab listener and windowOpened index this array with
     * the selected tab index.
     */
    MapGriddedPanel[] m_panels;
    SaneTextPane m_xmlText, m_xsdText, m_mapText;
    SASCodePanel m_sasPanel;
    ContentsPane m_contentsPane;
    DataPane m_dataPane;
    LoggingPane m_logPane;
    AtlasMenuBar m_menuBar;
    AtlasToolBar m_toolBar;
    AtlasStatusBar m_statusBar;

    /** Any change of the map refreshes the views that show it */
    private TreeModelListener m_mapListener = new TreeModelListener()
    {
        // Every kind of model event, whether an edit, an insert, a removal or a restructuring,
        // regenerates all the views derived from the map.
        public void treeNodesChanged(TreeModelEvent e) { mapChanged(); }
        public void treeNodesInserted(TreeModelEvent e) { mapChanged(); }
        public void treeNodesRemoved(TreeModelEvent e) { mapChanged(); }
        public void treeStructureChanged(TreeModelEvent e) { mapChanged(); }
    };

    //======== actions ========================================================

    SaneAction onFileOpenXML = new SaneAction("MenuFileOpenXML.txt", "IconOpenXML.image")
    {
        protected void predicate()
        {
            // A null result means the chooser was cancelled, and nothing changes.
            File f = chooseFile(XMLAtlasContext.xmlDir(), "XML", false);
            if (f != null)
            {
                // The chosen directory is remembered so the next chooser starts there; the XML and
                // schema choosers share xmlDir.
                XMLAtlasContext.updateXmlDir(f.getParent());
                openXML(f);
            }
        }
    };

    SaneAction onFileCloseXML = new SaneAction("MenuFileCloseXML.txt", null)
    {
        // Enabled only while a file is loaded, which closeXML relies on since it closes
        // m_xmlSrcFile without a null check.
        public boolean isEnabled() { return m_xmlSrcFile != null; }
        protected void predicate() { closeXML(); }
    };

    SaneAction onFileOpenXSD = new SaneAction("MenuFileOpenXSD.txt", "IconOpenXSD.image")
    {
        protected void predicate()
        {
            File f = chooseFile(XMLAtlasContext.xmlDir(), "XSD", false);
            if (f != null)
            {
                XMLAtlasContext.updateXmlDir(f.getParent());
                openXSD(f);
            }
        }
    };

    SaneAction onFileCloseXSD = new SaneAction("MenuFileCloseXSD.txt", null)
    {
        public boolean isEnabled() { return m_xsdSrcFile != null; }
        protected void predicate() { closeXSD(); }
    };

    SaneAction onFileOpenMap = new SaneAction("MenuFileOpenMap.txt", "IconOpenMap.image")
    {
        protected void predicate()
        {
            // The save prompt comes before the chooser, so cancelling it leaves the current map
            // and its file untouched.
            if (!askSaveMap())
                return;
            File f = chooseFile(XMLAtlasContext.mapDir(), "MAP", false);
            if (f != null)
            {
                XMLAtlasContext.updateMapDir(f.getParent());
                openMap(f);
            }
        }
    };

    SaneAction onFileSaveMap = new SaneAction("MenuFileSaveMap.txt", "IconSaveMap.image")
    {
        // Saving needs at least one table in the map.
        public boolean isEnabled() { return m_map.getTableCount() > 0; }
        protected void predicate() { saveMap(false); }
    };

    SaneAction onFileSaveMapAs = new SaneAction("MenuFileSaveMapAs.txt", null)
    {
        public boolean isEnabled() { return m_map.getTableCount() > 0; }
        protected void predicate() { saveMap(true); }
    };

    SaneAction onFileCloseMap = new SaneAction("MenuFileCloseMap.txt", null)
    {
        // Allowed for a map with tables or one opened from a file; after the save prompt it is
        // replaced by a fresh clean map with no file, so the next Save asks for a path.
        public boolean isEnabled() { return m_map.getTableCount() > 0 || m_mapFile != null; }
        protected void predicate()
        {
            if (askSaveMap())
                setMap(newMapModel(), null);
        }
    };

    SaneAction onFileSaveSAS = new SaneAction("MenuFileSaveSAS.txt", "IconSaveSAS.image")
    {
        public boolean isEnabled() { return m_map.getTableCount() > 0; }
        protected void predicate() { saveSAS(false); }
    };

    SaneAction onFileSaveSASAs = new SaneAction("MenuFileSaveSASAs.txt", null)
    {
        public boolean isEnabled() { return m_map.getTableCount() > 0; }
        protected void predicate() { saveSAS(true); }
    };

    SaneAction onExit = new SaneAction("MenuFileExit.txt", null)
    {
        protected void predicate()
        {
            // saveOnExit returns false when the user cancels a save prompt or a save fails, and
            // then the program keeps running.
            if (saveOnExit())
            {
                dispose();
                System.exit(0);
            }
        }
    };

    SaneAction onReturn = new SaneAction("MenuFileReturn.txt", null)
    {
        protected void predicate()
        {
            // the host keeps running and takes the map through getCurrentMap()
            if (saveOnExit())
                dispose();
        }
    };

    SaneAction onCancel = new SaneAction("MenuFileCancel.txt", null)
    {
        // Closes without the save-on-exit rules; the map, changed or not, stays readable through
        // getCurrentMap().
        protected void predicate() { dispose(); }
    };

    SaneAction onAutoMap = new SaneAction("MenuToolsAutoMap.txt", "IconAutoMap.image")
    {
        public boolean isEnabled() { return m_xmlSrcFile != null; }
        // Needs a loaded XML file and starts from the root of its tree; autoMapXMLBranch itself
        // asks about saving the current map first.
        protected void predicate() { autoMapXMLBranch(getDataRoot()); }
    };

    SaneAction onAutoMapXSD = new SaneAction("MenuToolsAutoMapXSD.txt", "IconAutoMapXSD.image")
    {
        public boolean isEnabled() { return m_xsdSrcFile != null; }
        protected void predicate()
        {
            // The picker lists the schema root's filtered children; its m_root is read after
            // setVisible returns, and null means no element was picked.
            DlgPickRoot dlg = new DlgPickRoot(AtlasMainFrame.this,
                ((Schema) getSchemaRoot()).getFilteredChildren());
            dlg.setVisible(true);
            if (dlg.m_root != null)
                autoMapSchema((Isomer) dlg.m_root);
        }
    };

    SaneAction onOptions = new SaneAction("MenuToolsOptions.txt", null)
    {
        protected void predicate() { new PreferencesDialog().setVisible(true); }
    };

    SaneAction onHelp = new SaneAction("MenuHelpHelp.txt", null)
    {
        protected void predicate()
        {
            JDialog dlg = new JDialog(AtlasMainFrame.this, getName());
            JEditorPane page = new JEditorPane();
            page.setEditable(false);
            try
            {
                // The page is found through the class loader on the class path; a read failure
                // shows an error and no dialog is opened.
                page.setPage(getClass().getClassLoader().getResource("res/AtlasHelp.html"));
            }
            catch (IOException e)
            {
                showError(e, res.getString("MsgNoHelp.txt"));
                return;
            }
            dlg.getContentPane().add(new JScrollPane(page));
            dlg.setSize(520, 480);
            dlg.setLocationRelativeTo(AtlasMainFrame.this);
            dlg.setVisible(true);
        }
    };

    SaneAction onWebUpdate = new SaneAction("MenuHelpWebUpdate.txt", null)
    {
        protected void predicate()
        {
            String url = res.getString("WebUpdateURL.txt");
            try
            {
                // Browsing is tried only when the platform supports it; the return skips the
                // message box, while lack of support or any exception falls through to it, so the
                // user always gets the address.
                if (Desktop.isDesktopSupported()
                    && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
                {
                    Desktop.getDesktop().browse(new URI(url));
                    return;
                }
            }
            catch (Exception e)
            {
                // no browser: the address is shown below
            }
            JOptionPane.showMessageDialog(AtlasMainFrame.this, url, getName(),
                JOptionPane.INFORMATION_MESSAGE);
        }
    };

    SaneAction onAbout = new SaneAction("MenuHelpAbout.txt", null)
    {
        protected void predicate() { new AboutBox(AtlasMainFrame.this).setVisible(true); }
    };

    //======== construction ===================================================

    /**
     * Builds the window; standAlone is false when a host program embeds the Atlas.
     * Logger.init() must have run.
     */
    public AtlasMainFrame(boolean standAlone)
    {
        // Registers this frame with XMLAtlasContext before anything else is built.
        super(res.getString("AtlasFullTitle.txt"));
        m_standAlone = standAlone;
        XMLAtlasContext.setMainFrame(this);
        setIconImage(new SaneIcon("IconApp.image").getImage());

        // The save and close actions' enabled checks dereference m_map, so it is set here, before
        // the menu and tool bars that hold those actions are built.
        MapTreeModel mtm = newMapModel();
        m_map = (Map) mtm.getRoot();
        m_mapView = new MapTree();
        m_mapView.setModel(mtm);

        m_menuBar = new AtlasMenuBar(this);
        m_menuBar.init();
        setJMenuBar(m_menuBar);
        m_toolBar = new AtlasToolBar(this);
        m_toolBar.init();
        m_validationPane = new ValidationPane();
        m_statusBar = new AtlasStatusBar();

        m_xmlView = new XMLTree();
        m_xmlView.setModel(new XMLMetaTreeModel());
        m_xsdView = new XSDTree();
        m_xsdView.setModel(new XSDTreeModel());
        m_treeTabs = new JTabbedPane();
        m_treeTabs.addTab(res.getString("TabXML.txt"), new JScrollPane(m_xmlView));
        m_treeTabs.addTab(res.getString("TabXSD.txt"), new JScrollPane(m_xsdView));

        // each panel sits directly in the tabbed pane, at the index it is given
        m_propTabs = new JTabbedPane();
        // Each panel is given its own tab index, and the titles below are in the same order, so
        // propTitles[i] labels m_panels[i].
        m_panels = new MapGriddedPanel[] {new PanelProperties(0), new PanelMapSettings(1),
            new PanelNamespaces(2), new PanelOutputProperties(3), new PanelFormat(4),
            new PanelEnumeration(5), new PanelOrdinal(6), new PanelConditional(7)};
        String[] propTitles = {"TabProperties.txt", "TabMapSettings.txt", "TabNamespaces.txt",
            "TabOutput.txt", "TabFormat.txt", "TabEnumeration.txt", "TabOrdinal.txt",
            "TabConditional.txt"};
        for (int i = 0; i < m_panels.length; i++)
            m_propTabs.addTab(res.getString(propTitles[i]), m_panels[i]);
        m_propTabs.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                // A negative index means no tab is selected, and nothing is refreshed.
                if (m_propTabs.getSelectedIndex() >= 0)
                    m_panels[m_propTabs.getSelectedIndex()].refresh();
            }
        });

        m_xmlText = new SaneTextPane();
        m_xsdText = new SaneTextPane();
        m_mapText = new SaneTextPane();
        m_xmlText.setEditable(false);
        m_xsdText.setEditable(false);
        m_mapText.setEditable(false);
        m_sasPanel = new SASCodePanel();
        m_contentsPane = new ContentsPane(this);
        m_dataPane = new DataPane();
        m_logPane = new LoggingPane();
        m_srcTabs = new JTabbedPane();
        m_srcTabs.addTab(res.getString("TabXMLSource.txt"), new JScrollPane(m_xmlText));
        m_srcTabs.addTab(res.getString("TabXSDSource.txt"), new JScrollPane(m_xsdText));
        m_srcTabs.addTab(res.getString("TabMap.txt"), new JScrollPane(m_mapText));
        m_srcTabs.addTab(res.getString("TabCode.txt"), m_sasPanel);
        m_srcTabs.addTab(res.getString("TabContents.txt"), m_contentsPane);
        m_srcTabs.addTab(res.getString("TabData.txt"), m_dataPane);
        m_srcTabs.addTab(res.getString("TabValidation.txt"), m_validationPane);
        m_srcTabs.addTab(res.getString("TabLog.txt"), m_logPane);

        JSplitPane mapSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
            new JScrollPane(m_mapView), m_propTabs);
        JSplitPane topSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, m_treeTabs, mapSplit);
        JSplitPane mainSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT, topSplit, m_srcTabs);
        // Divider positions in pixels from the left edge and from the top.
        topSplit.setDividerLocation(260);
        mapSplit.setDividerLocation(260);
        mainSplit.setDividerLocation(380);
        getContentPane().add(m_toolBar, BorderLayout.NORTH);
        getContentPane().add(mainSplit, BorderLayout.CENTER);
        getContentPane().add(m_statusBar, BorderLayout.SOUTH);

        m_mapView.addTreeSelectionListener(new TreeSelectionListener()
        {
            public void valueChanged(TreeSelectionEvent e) { mapSelectionChanged(); }
        });
        Logger.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent e) { updateStatus(); }
        });
        // The frame never closes on its own: the window listener below decides, running onExit
        // with its save-on-exit rules when standalone and onCancel when embedded.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter()
        {
            // a hidden panel is not filled, so the shown one is filled once the window is open
            public void windowOpened(WindowEvent e)
            {
                m_panels[m_propTabs.getSelectedIndex()].refresh();
            }

            public void windowClosing(WindowEvent e)
            {
                (m_standAlone ? onExit : onCancel).actionPerformed(null);
            }
        });

        // Attaches m_mapListener to the initial model and fills all map-derived views; since mtm
        // is already the tree's model, the listener is first removed from it and then added once.
        setMap(mtm, null);
        setSize(new Dimension(1024, 768));
        setLocationRelativeTo(null);
    }

    /** Starts the Atlas standalone. */
    public static void main(String[] args)
    {
        try
        {
            // A failure to set the system look and feel is only printed, and the default one is
            // kept.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Logger.init() runs before the frame is built, as the constructor requires.
        Logger.init();
        final SimpleExceptionHandler handler = new SimpleExceptionHandler();
        // Every uncaught exception, on any thread, goes to one SimpleExceptionHandler; whatever it
        // rethrows is caught and printed so the program goes on.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
        {
            public void uncaughtException(Thread t, Throwable e)
            {
                try
                {
                    handler.handle(e);
                }
                catch (Throwable rethrown)
                {
                    // debug mode only: the user chose to go on
                    rethrown.printStackTrace();
                }
            }
        });
        // The frame is built and shown on the Swing event thread, and the splash is created only
        // after the frame is visible.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                AtlasMainFrame amf = new AtlasMainFrame(true);
                amf.setVisible(true);
                new Splash(amf, 2000);
            }
        });
    }

    //======== members the other parts use ====================================

    public boolean isStandAlone()
    {
        return m_standAlone;
    }

    public Map getCurrentMap()
    {
        return m_map;
    }

    public Polymer getDataRoot()
    {
        // With no XML loaded this reads the empty bundle made by the field initializer or by
        // closeXML.
        return (Polymer) m_xmlBundle.getXMLMetaTreeModel().getRoot();
    }

    public Isomer getSchemaRoot()
    {
        return (Isomer) m_xsdBundle.getXSDTreeModel().getRoot();
    }

    /** Refreshes the status bar and the enabled states of the menu and tool-bar actions */
    public void updateStatus()
    {
        m_statusBar.update();
        m_menuBar.updateActions();
        m_toolBar.updateActions();
    }

    public void selectMapItem(Atom item)
    {
        // Selecting the found path fires the map tree's selection listener, so the panels and
        // samples follow; scrolling then brings the item into view.
        TreePath tp = m_mapView.find(item);
        m_mapView.setSelectionPath(tp);
        m_mapView.scrollPathToVisible(tp);
    }

    public void showError(Exception e, String msg)
    {
        // The caller's message comes first, with the exception's localized message on the next
        // line.
        JOptionPane.showMessageDialog(this, msg + "\n" + e.getLocalizedMessage(),
            res.getString("ErrTrapTitle.txt"), JOptionPane.ERROR_MESSAGE);
    }

    public void genSASCode()
    {
        // The XML path is passed only when a file is loaded, and the map path is null until the
        // map is opened or saved; the remaining four arguments are code-generation preferences
        // read at each call.
        String code = new SASCodeGenerator().generate(m_map,
            (m_xmlSrcFile == null) ? null : m_xmlSrcFile.getAbsolutePath(), m_mapFile,
            XMLAtlasContext.genSasCatalog(), XMLAtlasContext.genSasContents(),
            XMLAtlasContext.genSasPrint(), XMLAtlasContext.genSasWork());
        m_sasPanel.setSASCode(code);
    }

    public void genMap()
    {
        m_mapText.setText(MapModelBuilder.genMapText(m_map, true));
        // The caret goes back to 0 so the text shows from its top after each regeneration.
        m_mapText.setCaretPosition(0);
    }

    public void refreshXSDTree()
    {
        XSDTreeModel xtm = (XSDTreeModel) m_xsdView.getModel();
        // A structure change from the root makes the tree reread the whole schema model.
        xtm.fireTreeStructureChanged(new TreeModelEvent(this, new TreePath(xtm.getRoot())));
    }

    public void updateFont()
    {
        m_xmlView.updateFont();
        m_xsdView.updateFont();
        m_mapView.updateFont();
        m_validationPane.updateFont();
        m_logPane.updateFont();
        m_sasPanel.updateFont();
        m_xmlText.updateFont();
        m_xsdText.updateFont();
        m_mapText.updateFont();
        repaint();
    }

    /** Replaces the current map with one auto-mapped from the given XML element on. */
    public void autoMapXMLBranch(Polymer branch)
    {
        // Nothing happens if the user cancels the save prompt; otherwise the new map has no file,
        // so the next Save asks for one.
        if (!askSaveMap())
            return;
        Map map = new Map();
        map.autoMake(branch, m_xmlBundle, new ArrayList<ValidationIssue>());
        setMap(new MapTreeModel(map), null);
    }

    public Object getMapItem()
    {
        return m_mapItem;
    }

    /** Shows the contents and the data of the table of the given map item */
    public void updateSamples(Object item)
    {
        // Example: a Column whose parent is the second table gives t as that table, ti 1 and ci
        // the column's position in it; a Table gives ti its own index; null or any other item
        // gives t null and ci -1.
        Table t = (item instanceof Column) ? (Table) ((Column) item).getParent()
            : (item instanceof Table) ? (Table) item : null;
        int ti = m_map.getTables().indexOf(t);
        int ci = (t == null) ? -1 : t.getColumns().indexOf(item);
        Engine engine = new Engine();
        // A negative ti shows an empty contents model; ci marks the row of the selected column, -1
        // when there is none.
        m_contentsPane.setModel((ti < 0) ? new DefaultSortTableModel()
            : engine.buildContentsModel(m_map, ti));
        m_contentsPane.setHighlightRow(ci);
        // The data pane gets a null model when no XML is loaded; otherwise table ti is filled from
        // the loaded XML tree, with the file's name and directory.
        m_dataPane.setModel((m_xmlSrcFile == null) ? null : engine.buildTableModel(m_map,
            m_xmlBundle, (Molecule) m_xmlBundle.getXMLTreeModel().getRoot(), ti,
            m_xmlSrcFile.getName(), m_xmlSrcFile.getParent()));
        m_dataPane.setHighlightColumn(ci);
    }

    public void setActiveSourceTab(int index)
    {
        m_srcTabs.setSelectedIndex(index);
    }

    //======== jobs behind the actions ========================================

    /** Reads an XML data file into the XML tree and the XML source tab */
    void openXML(File file)
    {
        // openFile has already shown any error, so a null result just stops here.
        XMLFile f = openFile(file);
        if (f == null)
            return;
        ModelBundle bundle = new ModelBundle();
        int rc = MapModelBuilder.readXML(f, bundle);
        // A result of 0 or 1 is accepted; anything above 1 closes the new file and shows the log,
        // leaving any previously loaded XML in place.
        if (rc > 1)
        {
            f.close();
            setActiveSourceTab(kTabLog);
            return;
        }
        // The previous file is closed only now, after the new one has been read successfully.
        if (m_xmlSrcFile != null)
            m_xmlSrcFile.close();
        m_xmlSrcFile = f;
        m_xmlBundle = bundle;
        m_xmlView.setModel(bundle.getXMLMetaTreeModel());
        m_xmlText.setText(contentsOf(f));
        m_xmlText.setCaretPosition(0);
        m_treeTabs.setSelectedIndex(0);
        setActiveSourceTab(kTabXML);
        // The map views are refreshed because the generated code names the XML file and the data
        // pane reads its bundle.
        mapChanged();
    }

    void closeXML()
    {
        m_xmlSrcFile.close();
        m_xmlSrcFile = null;
        // An empty bundle and tree model replace the loaded ones, rather than null, so getDataRoot
        // and the tree still have a model to read.
        m_xmlBundle = new ModelBundle();
        m_xmlView.setModel(new XMLMetaTreeModel());
        m_xmlText.setText("");
        mapChanged();
    }

    /** Reads a schema into the schema tree and the schema source tab */
    void openXSD(File file)
    {
        XMLFile f = openFile(file);
        if (f == null)
            return;
        ModelBundle bundle = new ModelBundle();
        // Unlike openXML, any nonzero result rejects the schema.
        if (MapModelBuilder.readXSD(f, bundle) != 0)
        {
            f.close();
            setActiveSourceTab(kTabLog);
            return;
        }
        if (m_xsdSrcFile != null)
            m_xsdSrcFile.close();
        m_xsdSrcFile = f;
        m_xsdBundle = bundle;
        m_xsdView.setModel(bundle.getXSDTreeModel());
        m_xsdText.setText(contentsOf(f));
        m_xsdText.setCaretPosition(0);
        m_treeTabs.setSelectedIndex(1);
        setActiveSourceTab(kTabXSD);
        mapChanged();
    }

    void closeXSD()
    {
        m_xsdSrcFile.close();
        m_xsdSrcFile = null;
        m_xsdBundle = new ModelBundle();
        m_xsdView.setModel(new XSDTreeModel());
        m_xsdText.setText("");
        mapChanged();
    }

    /** Reads a map file; it replaces the current map */
    void openMap(File file)
    {
        XMLFile f = openFile(file);
        if (f == null)
            return;
        ModelBundle bundle = new ModelBundle();
        int rc = MapModelBuilder.readMap(f, bundle);
        // The map file is closed right after reading, while XML and schema files stay open until
        // they are replaced or closed.
        f.close();
        if (rc != 0)
        {
            setActiveSourceTab(kTabLog);
            return;
        }
        // reading upgrades the map's version, which is no change of the user's
        bundle.getMap().clean();
        // Passing the path makes later plain Saves write back to this file without asking.
        setMap(bundle.getMapTreeModel(), file.getPath());
    }

    /** Replaces the current map auto-mapped from the given schema element. */
    void autoMapSchema(Isomer root)
    {
        if (!askSaveMap())
            return;
        Map map = new Map();
        map.autoMake(root, m_xsdBundle, new ArrayList<ValidationIssue>());
        setMap(new MapTreeModel(map), null);
    }

    /** Saves the map; asks for a file when there is none yet or for Save As. */
    boolean saveMap(boolean saveAs)
    {
        String path = m_mapFile;
        // Example: the first Save of a new map finds m_mapFile null and asks; a later Save reuses
        // that path; Save As always asks.
        if (saveAs || path == null)
        {
            File f = chooseFile(XMLAtlasContext.mapDir(), "MAP", true);
            if (f == null)
                return false;
            XMLAtlasContext.updateMapDir(f.getParent());
            path = f.getPath();
        }
        try
        {
            MapModelBuilder.writeMap(path, m_map);
        }
        catch (IOException e)
        {
            showError(e, res.getString("MsgFileCantSaveMap.txt"));
            return false;
        }
        // The file name and clean state change only after a successful write, so a failed Save As
        // keeps the previous file name and the map stays dirty.
        m_mapFile = path;
        m_map.clean();
        // The views are refreshed because the generated code includes the map's path.
        mapChanged();
        return true;
    }

    /** Saves the generated code; asks for a file when there is none yet or for Save As. */
    boolean saveSAS(boolean saveAs)
    {
        String path = m_sasFile;
        if (saveAs || path == null)
        {
            File f = chooseFile(XMLAtlasContext.sasDir(), "SAS", true);
            if (f == null)
                return false;
            XMLAtlasContext.updateSasDir(f.getParent());
            path = f.getPath();
        }
        // The code panel's current text is what gets written, as UTF-8, and it is kept in
        // m_sasSaved for the comparison in saveOnExit.
        String code = m_sasPanel.m_sasCode.getText();
        try
        {
            Writer w = new OutputStreamWriter(new FileOutputStream(path), "UTF-8");
            w.write(code);
            w.close();
        }
        catch (IOException e)
        {
            showError(e, res.getString("MsgFileCantSaveSAS.txt"));
            return false;
        }
        m_sasFile = path;
        m_sasSaved = code;
        return true;
    }

    //======== helpers ========================================================

    /** Shows a new map model in the map tree and refreshes everything that depends on the map */
    private void setMap(MapTreeModel mtm, String mapFile)
    {
        // The listener leaves the old model before joining the new one, so events from a replaced
        // map no longer refresh the views.
        m_mapView.getModel().removeTreeModelListener(m_mapListener);
        mtm.addTreeModelListener(m_mapListener);
        m_map = (Map) mtm.getRoot();
        m_mapFile = mapFile;
        m_mapView.setModel(mtm);
        // Selecting row 0, the map root, fires the selection listener when the selection changes,
        // which passes the new map to the panels.
        m_mapView.setSelectionRow(0);
        mapChanged();
    }

    /** A model of a new, empty map, with nothing to save yet */
    private MapTreeModel newMapModel()
    {
        MapTreeModel mtm = new MapTreeModel();
        ((Map) mtm.getRoot()).clean();
        return mtm;
    }

    /** Refreshes the map text, the generated code, the validation, the samples and the status */
    private void mapChanged()
    {
        genMap();
        genSASCode();
        m_validationPane.populate();
        updateSamples(m_mapItem);
    }

    /** Hands the map-tree selection to the property panels and the sample panes */
    private void mapSelectionChanged()
    {
        TreePath tp = m_mapView.getSelectionPath();
        // m_mapItem is null when nothing is selected.
        m_mapItem = (tp == null) ? null : tp.getLastPathComponent();
        // a namespace is edited through its list, and the list's path is the one the panel needs
        if (m_mapItem instanceof Namespace)
            tp = tp.getParentPath();
        MapTreeModel mtm = (MapTreeModel) m_mapView.getModel();
        // Every panel receives the selection, whether its tab is shown or not.
        for (int i = 0; i < m_panels.length; i++)
            m_panels[i].setObject(m_mapItem, mtm, new TreeModelEvent(m_mapView, tp));
        updateSamples(m_mapItem);
        updateStatus();
    }

    /**
     * Asks whether to save a changed map before it is replaced.
     * @return false when the user cancels
     */
    private boolean askSaveMap()
    {
        // An unchanged map needs no prompt.
        if (!m_map.isDirty())
            return true;
        int rc = JOptionPane.showConfirmDialog(this, res.getString("MsgSaveMapChanges.txt"),
            getTitle(), JOptionPane.YES_NO_CANCEL_OPTION);
        // Yes saves and returns that result, false when the chooser is cancelled or the write
        // fails; No returns true and drops the changes; Cancel or closing the dialog returns
        // false.
        if (rc == JOptionPane.YES_OPTION)
            return saveMap(false);
        return rc == JOptionPane.NO_OPTION;
    }

    /**
     * Applies the save-on-exit preferences to the map and the generated code.
     * @return false when the user cancels
     */
    private boolean saveOnExit()
    {
        String opt = XMLAtlasContext.autoSaveMap();
        // Example with a dirty map: "never" skips saving it, "always" saves without a prompt but
        // asks for a file if it has none, and any other value asks through askSaveMap; a false
        // from either path cancels the exit.
        if (m_map.isDirty() && !"never".equals(opt)
            && !("always".equals(opt) ? saveMap(false) : askSaveMap()))
            return false;
        opt = XMLAtlasContext.autoSaveSas();
        // The code step is skipped for a map with no tables, for "never", or when the panel text
        // equals the last saved text; m_sasSaved starts null, so code never saved always counts as
        // changed.
        if (m_map.getTableCount() == 0 || "never".equals(opt)
            || m_sasPanel.m_sasCode.getText().equals(m_sasSaved))
            return true;
        if ("always".equals(opt))
            return saveSAS(false);
        // Any other preference asks, with the same Yes, No and Cancel results as askSaveMap.
        int rc = JOptionPane.showConfirmDialog(this, res.getString("MsgSaveSASChanges.txt"),
            getTitle(), JOptionPane.YES_NO_CANCEL_OPTION);
        if (rc == JOptionPane.YES_OPTION)
            return saveSAS(false);
        return rc == JOptionPane.NO_OPTION;
    }

    /** Asks for a file to open or save, starting in dir, showing files with the extension ext */
    private File chooseFile(String dir, String ext, boolean save)
    {
        // The wait cursor covers building the chooser and is reset after the dialog returns.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        JFileChooser jfc = new JFileChooser();
        jfc.setAcceptAllFileFilterUsed(false);
        jfc.setMultiSelectionEnabled(false);
        if (dir != null)
            jfc.setCurrentDirectory(new File(dir));
        // Only directories and files with the extension are listed, under a description looked up
        // by key; for example "MAP" reads FileTypeMAPFilter.txt. The chosen name is not given an
        // extension.
        jfc.addChoosableFileFilter(new ExtensionFileFilter(ext,
            res.getString("FileType" + ext + "Filter.txt")));
        jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        int rc = save ? jfc.showSaveDialog(this) : jfc.showOpenDialog(this);
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        // Cancelling or closing the chooser returns null.
        return (rc == JFileChooser.APPROVE_OPTION) ? jfc.getSelectedFile() : null;
    }

    private XMLFile openFile(File file)
    {
        try
        {
            // An IOException is shown to the user and turned into null, which openXML, openXSD and
            // openMap each treat as no file.
            return new XMLFile(file);
        }
        catch (IOException e)
        {
            showError(e, res.getString("MsgFileCantOpen.txt"));
            return null;
        }
    }

    /** The text of a file in its own encoding, or nothing when it cannot be decoded */
    private String contentsOf(XMLFile f)
    {
        try
        {
            // A null buffer and a read failure both give empty text, so the source tab is simply
            // blank.
            CharBuffer cb = f.getContents();
            return (cb == null) ? "" : cb.toString();
        }
        catch (IOException e)
        {
            return "";
        }
    }
}
