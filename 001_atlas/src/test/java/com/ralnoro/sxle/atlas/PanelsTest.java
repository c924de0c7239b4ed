/*
 * Drives property panels, panes and dialogs of a shown main window and checks what they change in
 * the current map and in the files they write. setUp records every uncaught throwable through a
 * default handler, switches schema validation off and builds the frame on the event thread.
 * tearDown disposes the frame and fails if anything was recorded. edt runs work on the event
 * thread and then drains queued events, while showing and named find dialogs and their components
 * from the test thread. select sets the property tab before the map item, and each test takes the
 * panel from m_panels at that same index.
 */
package com.ralnoro.sxle.atlas;

import static org.junit.Assert.*;

import com.ralnoro.sxle.map.Column;
import com.ralnoro.sxle.map.Datatype;
import com.ralnoro.sxle.map.Logger;
import com.ralnoro.sxle.map.Map;
import com.ralnoro.sxle.map.Namespace;
import com.ralnoro.sxle.map.NamespaceList;
import com.ralnoro.sxle.map.Polymer;
import com.ralnoro.sxle.map.SXLEContext;
import com.ralnoro.sxle.map.Table;
import com.ralnoro.sxle.map.ValidationIssue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Element;

/** Property panels, panes and dialogs driven in the main window. */
public class PanelsTest {
    static final String SAMPLES = "../002_map/src/test/resources/samples/";
    /**
     * Synchronized because the handler can add from any thread while tearDown reads it on the test
     * thread.
     */
    static final List<Throwable> crashes = java.util.Collections.synchronizedList(new ArrayList<Throwable>());
    AtlasMainFrame frame;

    @Before
    public void setUp() throws Exception {
        crashes.clear();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        // Schema validation starts off, which schemaCheckCanBeSwitchedOn relies on to find the
        // checkbox unselected.
        XMLAtlasContext.updateValidateSchema(false);
        Logger.init();
        edt(() -> { frame = new AtlasMainFrame(true); frame.setVisible(true); });
    }

    @After
    public void tearDown() throws Exception {
        edt(() -> frame.dispose());
        assertEquals("uncaught: " + crashes, 0, crashes.size());
    }

    /** Runs r on the event thread, then lets the actions it queued run too. */
    static void edt(Runnable r) throws Exception {
        // If r throws, invokeAndWait wraps it in an InvocationTargetException, which fails the
        // test.
        SwingUtilities.invokeAndWait(r);
        // Five empty round trips, so actions that queue more work with invokeLater, up to five
        // levels deep, have run before the caller goes on.
        for (int i = 0; i < 5; i++)
            SwingUtilities.invokeAndWait(() -> { });
    }

    static <T extends Window> T showing(Class<T> c) throws Exception {
        return showing(c, null);
    }

    /** Waits for a shown window of class c, holding a component of class content when given. */
    static <T extends Window> T showing(Class<T> c, Class<?> content) throws Exception {
        // Polls up to 200 times, 25 ms apart, about 5 seconds. The content check casts to JDialog
        // and looks only at the first component of the content pane.
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows())
                if (w.isShowing() && c.isInstance(w) && (content == null
                        || content.isInstance(((JDialog) w).getContentPane().getComponent(0))))
                    return c.cast(w);
            Thread.sleep(25);
        }
        throw new AssertionError("no " + c.getSimpleName() + " shown");
    }

    void open(String map, String xml) throws Exception {
        edt(() -> {
            // XML is opened before the map when both are given.
            if (xml != null) frame.openXML(new File(SAMPLES + xml));
            if (map != null) frame.openMap(new File(SAMPLES + map));
        });
    }

    void select(Object item, int tab) throws Exception {
        edt(() -> {
            // The property tab is chosen before the item is selected. Tab 2 is namespaces, 3
            // output, 4 format and 7 conditional as used below.
            frame.m_propTabs.setSelectedIndex(tab);
            frame.selectMapItem((com.ralnoro.sxle.map.Atom) item);
        });
    }

    Column column(String table, String name) {
        // Returns null when no table has that name, and a ClassCastException follows if the named
        // child is not a Column.
        for (Table t : frame.getCurrentMap().getTables())
            if (t.getName().equals(table)) return (Column) t.getChildNamed(name);
        return null;
    }

    @Test
    public void formatPanelShowsBaseOfEachDateTimeDatatype() throws Exception {
        open(null, "edge/anydt.xml");
        // The map is cleaned and rebuilt from the anydt.xml data root, and table 1 is expected to
        // hold columns of datatypes 11, 12 and 13.
        edt(() -> { frame.getCurrentMap().clean(); frame.autoMapXMLBranch(frame.getDataRoot()); });
        Table t = frame.getCurrentMap().getTable(1);
        List<Integer> seen = new ArrayList<Integer>();
        for (int i = 0; i < t.getColumns().size(); i++)
            seen.add(t.getColumn(i).getDatatype());
        assertTrue(seen.toString(), seen.containsAll(java.util.Arrays.asList(11, 12, 13)));
        PanelFormat pf = (PanelFormat) frame.m_panels[4];
        // Indexed by datatype minus 4, so datatype 11 reads base[7] "date", 12 reads base[8]
        // "datetime" and 13 reads base[9] "time".
        String[] base = {"date", "datetime", "time", "date", "date", "datetime", "time", "date", "datetime", "time"};
        // The first column of datatype 11 is selected and then given each datatype in the range,
        // with the panel refreshed after each change.
        Column c = t.getColumn(seen.indexOf(11));
        select(c, 4);
        for (int dt = Datatype.kDT_8601DATE; dt <= Datatype.kDT_SASANYDTTME; dt++) {
            c.setDatatype(dt);
            edt(() -> pf.refresh());
            assertEquals(Datatype.DATATYPE[dt], base[dt - 4], pf.m_cbDatatype.getSelectedItem());
        }
    }

    @Test
    public void newFormatIsAppliedAndClosedDialogAddsNothing() throws Exception {
        open("library.map", null);
        Column c = column("BOOK", "PRICE");
        select(c, 4);
        PanelFormat pf = (PanelFormat) frame.m_panels[4];
        pf.onNewFormat.actionPerformed(null);
        DlgNewFormat dlg = showing(DlgNewFormat.class);
        // OK with name MYFMT and width 9 must set both the column's format and its informat.
        edt(() -> { dlg.m_txtName.setText("MYFMT"); dlg.m_txtWidth.setText("9"); dlg.m_btnOK.doClick(); });
        assertEquals("MYFMT", c.getFormat().getName());
        assertEquals(9, c.getFormat().getLength());
        assertEquals("MYFMT", c.getInformat().getName());
        int n = pf.m_cbFormat.getItemCount();
        pf.onNewFormat.actionPerformed(null);
        JDialog again = showing(DlgNewFormat.class);
        // Closing the second dialog through the window close event must add no entry to the format
        // list.
        edt(() -> again.dispatchEvent(new WindowEvent(again, WindowEvent.WINDOW_CLOSING)));
        assertEquals(n, pf.m_cbFormat.getItemCount());
    }

    @Test
    public void duplicateNamespaceAndPrefixWithoutURI() throws Exception {
        open("library.map", null);
        NamespaceList nsl = frame.getCurrentMap().getNamespaces();
        select(nsl, 2);
        PanelNamespaces pn = (PanelNamespaces) frame.m_panels[2];
        for (int i = 0; i < 2; i++) {
            pn.onAddNS.actionPerformed(null);
            DlgNamespace dlg = showing(DlgNamespace.class);
            // The same prefix and URI are added twice, and the namespace node is expanded after
            // each add. The list and the panel must each end with a single entry.
            edt(() -> { dlg.m_txtPrefix.setText("p"); dlg.m_txtURI.setText("urn:p"); dlg.m_btnOK.doClick(); });
            edt(() -> frame.m_mapView.expandPath(frame.m_mapView.find(nsl)));
        }
        assertEquals(1, nsl.size());
        assertEquals(1, pn.m_lbNS.getModel().getSize());

        pn.onAddNS.actionPerformed(null);
        DlgNamespace dlg = showing(DlgNamespace.class);
        // A prefix with no URI: OK is expected to show a message box and keep the dialog open, and
        // Cancel then adds nothing.
        edt(() -> { dlg.m_txtPrefix.setText("q"); dlg.m_btnOK.doClick(); });
        JDialog msg = showing(JDialog.class, JOptionPane.class);
        edt(() -> msg.dispose());
        assertTrue(dlg.isShowing());
        edt(() -> dlg.m_btnCancel.doClick());
        assertEquals(1, nsl.size());
    }

    @Test
    public void widthEditAndOutputChangeMarkTheMapDirty() throws Exception {
        open("library.map", null);
        Map m = frame.getCurrentMap();
        select(column("BOOK", "PRICE"), 4);
        PanelFormat pf = (PanelFormat) frame.m_panels[4];
        assertFalse(m.isDirty());
        // The value is set and the panel's update is called directly, which must write width 12
        // into the format and mark the map changed.
        edt(() -> { pf.m_txtFormatWidth.setValue(12); pf.updateObj(pf.m_txtFormatWidth); });
        assertEquals(12, column("BOOK", "PRICE").getFormat().getLength());
        assertTrue(m.isDirty());

        // Cleaned again so only the output change below can make the map dirty.
        edt(() -> m.clean());
        select(m.getOutput(), 3);
        PanelOutputProperties po = (PanelOutputProperties) frame.m_panels[3];
        edt(() -> po.m_cbTable.setSelectedItem("AUTHOR"));
        assertEquals("AUTHOR", m.getOutput().getTable());
        assertTrue(m.isDirty());
    }

    @Test
    public void positionIsNotOfferedOnAttributeColumnAndClearsTheAttribute() throws Exception {
        open("library.map", null);
        PanelConditional pc = (PanelConditional) frame.m_panels[7];
        select(column("BOOK", "ID"), 7);
        // Ticking the condition on ID, the column with an attribute path, must leave the position
        // choice disabled.
        edt(() -> pc.m_ckHasCondition.doClick());
        assertTrue(column("BOOK", "ID").hasCondition());
        assertFalse(pc.m_rbPosition.isEnabled());

        Column c = column("BOOK", "EN_TITLE");
        select(c, 7);
        // EN_TITLE is loaded with a condition on attribute lang. Choosing position must make it
        // positional and clear both the attribute and the value.
        assertEquals("lang", c.getCondAttribute());
        edt(() -> pc.m_rbPosition.doClick());
        assertEquals(Column.kC_POSITIONAL, c.getCondType());
        assertNull(c.getCondAttribute());
        assertNull(c.getCondValue());
    }

    @Test
    public void systemInformationIsSaved() throws Exception {
        File out = File.createTempFile("info", ".xml");
        // The temporary file is deleted right away, so the chooser is given a path that does not
        // exist yet and the later read proves Save As wrote it.
        out.delete();
        InfoBox[] box = new InfoBox[1];
        edt(() -> { box[0] = new InfoBox(new JDialog(frame)); box[0].m_btnSaveAs.doClick(); });
        // Waits for the save dialog whose content is a JFileChooser, then approves the chosen file
        // on the event thread.
        JDialog dlg = showing(JDialog.class, JFileChooser.class);
        JFileChooser jfc = (JFileChooser) dlg.getContentPane().getComponent(0);
        edt(() -> { jfc.setSelectedFile(out); jfc.approveSelection(); });
        String xml = new String(Files.readAllBytes(out.toPath()), "UTF-8");
        assertTrue(xml, xml.contains("OS patch level"));
        out.delete();
    }

    @Test
    public void genericExportKeepsColumnOrder() throws Exception {
        open("library.map", "library.xml");
        Table t = frame.getCurrentMap().getTable(0);
        edt(() -> frame.m_srcTabs.setSelectedComponent(frame.m_dataPane));
        select(t, 0);
        File out = File.createTempFile("book", ".xml");
        // Exports the selected BOOK table to XML and reads the child element names of the first
        // BOOK element in document order.
        frame.m_dataPane.saveXML(out, 0);
        Element row = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(out)
            .getDocumentElement().getElementsByTagName("BOOK").item(0);
        List<String> names = new ArrayList<String>();
        for (org.w3c.dom.Node n = row.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element) names.add(n.getNodeName());
        assertEquals("[BOOK_ORDINAL, LIBNAME, ID, LANG, TITLE, EN_TITLE, PRICE, PUBLISHED, SECOND_AUTHOR]",
            names.toString());
        out.delete();
    }

    @Test
    public void schemaCheckCanBeSwitchedOn() throws Exception {
        open("library.map", null);
        edt(() -> frame.openXSD(new File(SAMPLES + "library.xsd")));
        ValidationPane vp = frame.m_validationPane;
        assertTrue(vp.m_cbSchema.isEnabled());
        assertFalse(vp.m_cbSchema.isSelected());
        // Switching the check on is expected to report PUBLISHED as differing from the schema's
        // data type.
        edt(() -> vp.m_cbSchema.doClick());
        List<String> issues = new ArrayList<String>();
        for (ValidationIssue vi : vp.getIssueList())
            issues.add(vi.getDescription());
        assertTrue(issues.toString(), issues.contains(
            "The data type of column PUBLISHED in table BOOK differs from the XML schema."));
    }

    @Test
    public void removingANamespaceMarksTheMapDirty() throws Exception {
        open("library.map", null);
        NamespaceList nsl = frame.getCurrentMap().getNamespaces();
        // The namespace is added and the map cleaned, so only the deletion can mark it changed.
        nsl.add(new Namespace("p", "urn:p"));
        edt(() -> frame.getCurrentMap().clean());
        select(nsl, 2);
        PanelNamespaces pn = (PanelNamespaces) frame.m_panels[2];
        edt(() -> { pn.m_lbNS.setSelectedIndex(0); pn.onDelNS.actionPerformed(null); });
        assertEquals(0, nsl.size());
        assertTrue(frame.getCurrentMap().isDirty());
    }

    /** The component of the given class within c that has the given accessible name. */
    static <T> T named(Container c, Class<T> type, String name) {
        // Depth first in component order: each component is checked before its children, the first
        // match wins, and null means none was found.
        for (Component k : c.getComponents()) {
            if (type.isInstance(k) && name.equals(k.getAccessibleContext().getAccessibleName()))
                return type.cast(k);
            T found = (k instanceof Container) ? named((Container) k, type, name) : null;
            if (found != null)
                return found;
        }
        return null;
    }

    @Test
    public void sampleSizeReachesTheCodeAndTheStatusAfterOK() throws Exception {
        open("library.map", null);
        int before = SXLEContext.sampleLimit();
        Icon clean = frame.m_statusBar.m_dirty.getIcon();
        // Queued with invokeLater instead of run through edt, so the test thread is not held until
        // the action returns and can go on to find the dialog.
        SwingUtilities.invokeLater(() -> frame.onOptions.actionPerformed(null));
        PreferencesDialog dlg = showing(PreferencesDialog.class);
        edt(() -> {
            // The sample size field is found by its label text from the resource bundle and set to
            // 5 before OK.
            named(dlg, JTextField.class, AtlasMainFrame.res.getString("LabelOptionSampleSize.txt")).setText("5");
            named(dlg, AbstractButton.class, "OK").doClick();
        });
        String code = frame.m_sasPanel.m_sasCode.getText();
        // The limits are restored before the asserts, so a failing assert does not leave the
        // sample size of 5 in place for later tests.
        SXLEContext.setSampleLimit(before);
        Polymer.setLimit(before);
        // The generated code must limit input to 5 observations, and the status bar's dirty icon
        // must differ from the clean one.
        assertTrue(code, code.contains("(obs=5)"));
        assertNotSame(clean, frame.m_statusBar.m_dirty.getIcon());
    }
}
