/*
 * Drives the main window through its own methods and actions and checks the files, trees, text
 * panes, tables and enabled states that result. Each test starts from a stand-alone frame that
 * setUp builds and shows, and tearDown disposes whatever frame is current at the end. Sample files
 * are read from the map module's test resources. Work that touches the frame goes through edt,
 * which waits for the job and rethrows its checked exception on the test thread. An empty edt job
 * lets events queued by earlier steps run before the asserts, and modal questions are answered
 * from the test thread by polling for the dialog.
 */
package com.ralnoro.sxle.atlas;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.ralnoro.sxle.map.Atom;
import com.ralnoro.sxle.map.Column;
import com.ralnoro.sxle.map.Isomer;
import com.ralnoro.sxle.map.Logger;
import com.ralnoro.sxle.map.Map;
import com.ralnoro.sxle.map.MapModelBuilder;
import com.ralnoro.sxle.map.MapTreeModel;
import com.ralnoro.sxle.map.ModelBundle;
import com.ralnoro.sxle.map.Schema;
import com.ralnoro.sxle.map.Table;
import com.ralnoro.sxle.map.ValidationIssue;
import com.ralnoro.sxle.map.XMLFile;

/** The main window's jobs, driven through the frame as main builds it (under Xvfb). */
public class AtlasMainFrameTest {
    /**
     * Relative path, so the tests must run with this module's directory as the working directory.
     */
    static final File SAMPLES = new File("../002_map/src/test/resources/samples");

    AtlasMainFrame frame;

    interface Job { void run() throws Exception; }

    /** runs a job on the event dispatch thread and waits for it */
    static void edt(final Job job) throws Exception {
        // The lambda cannot throw a checked exception, so it keeps it here to rethrow after
        // invokeAndWait returns. An unchecked exception is not caught and reaches invokeAndWait,
        // which wraps it in an InvocationTargetException.
        final Exception[] err = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try { job.run(); } catch (Exception e) { err[0] = e; }
        });
        if (err[0] != null)
            throw err[0];
    }

    AtlasMainFrame build(final boolean standAlone) throws Exception {
        // One-element holder, because the lambda can only assign into an effectively final
        // variable.
        final AtlasMainFrame[] f = new AtlasMainFrame[1];
        // standAlone decides whether the menus carry Exit or Return and Cancel, as
        // embeddedModeReturnsOrCancels checks.
        edt(() -> { f[0] = new AtlasMainFrame(standAlone); f[0].setVisible(true); });
        return f[0];
    }

    @Before
    public void setUp() throws Exception {
        // Logger is initialised before any frame is built.
        Logger.init();
        frame = build(true);
    }

    @After
    public void tearDown() throws Exception {
        edt(() -> frame.dispose());
    }

    static File sample(String name) {
        return new File(SAMPLES, name);
    }

    static ArrayList<String> tableNames(Map m) {
        ArrayList<String> names = new ArrayList<String>();
        for (Table t : m.getTables())
            names.add(t.getName());
        return names;
    }

    @Test
    public void openAndCloseXML() throws Exception {
        edt(() -> frame.openXML(sample("library.xml")));
        assertNotNull(frame.m_xmlSrcFile);
        assertEquals("library", frame.getDataRoot().getName());
        assertSame(frame.m_xmlView.getModel().getRoot(), frame.getDataRoot());
        assertTrue(frame.m_xmlText.getText().contains("<library"));
        // Both actions are enabled only while an XML file is open, and the same pair is checked
        // again as disabled after closeXML.
        assertTrue(frame.onFileCloseXML.isEnabled() && frame.onAutoMap.isEnabled());
        edt(() -> frame.closeXML());
        assertNull(frame.m_xmlSrcFile);
        assertEquals("", frame.m_xmlText.getText());
        assertFalse(frame.onFileCloseXML.isEnabled() || frame.onAutoMap.isEnabled());
    }

    @Test
    public void failedXMLOpenKeepsThePreviousXML() throws Exception {
        // broken.xml is opened in the same job right after library.xml, and the asserts expect the
        // failed open to leave library.xml as the source and data root.
        edt(() -> { frame.openXML(sample("library.xml")); frame.openXML(sample("edge/broken.xml")); });
        edt(() -> {
            frame.openMap(sample("library.map"));
            // Table 1 is AUTHOR in library.map. Selecting it and switching to the data tab makes
            // the data pane read AUTHOR rows from the XML that was kept.
            frame.selectMapItem(frame.getCurrentMap().getTable(1));
            frame.m_srcTabs.setSelectedComponent(frame.m_dataPane);
        });
        // Empty job that runs after any events the tab switch queued, so the data pane has been
        // filled before it is read.
        edt(() -> { });
        assertEquals("library.xml", frame.m_xmlSrcFile.getName());
        assertEquals("library", frame.getDataRoot().getName());
        // AUTHOR yields 6 rows from library.xml, the same count contentsAndDataOfSelectedTable
        // expects.
        assertEquals(6, frame.m_dataPane.getModel().getRowCount());
    }

    @Test
    public void openAndCloseSchema() throws Exception {
        edt(() -> frame.openXSD(sample("library.xsd")));
        assertTrue(frame.getSchemaRoot() instanceof Schema);
        assertSame(frame.m_xsdView.getModel().getRoot(), frame.getSchemaRoot());
        assertTrue(frame.m_xsdText.getText().contains("schema"));
        assertTrue(frame.onAutoMapXSD.isEnabled());
        edt(() -> frame.closeXSD());
        assertNull(frame.m_xsdSrcFile);
        assertFalse(frame.onFileCloseXSD.isEnabled() || frame.onAutoMapXSD.isEnabled());
    }

    @Test
    public void openSaveAndCloseMap() throws Exception {
        // Works on a temporary copy so that saving never changes the shared sample.
        final File copy = File.createTempFile("library", ".map");
        Files.copy(sample("library.map").toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        edt(() -> frame.openMap(copy));
        Map map = frame.getCurrentMap();
        assertEquals("LIBMAP", map.getName());
        assertEquals("[BOOK, AUTHOR]", tableNames(map).toString());
        assertFalse(map.isDirty());
        assertSame(map, frame.m_mapView.getModel().getRoot());
        assertTrue(frame.m_mapText.getText().contains("<SXLEMAP"));
        assertTrue(frame.m_sasPanel.m_sasCode.getText().contains("BOOK"));

        // Renaming table 1 from AUTHOR to WRITER changes the map. saveMap(false) must then report
        // success and leave the map clean.
        map.getTable(1).setName("WRITER");
        edt(() -> assertTrue(frame.saveMap(false)));
        assertFalse(map.isDirty());
        ModelBundle bundle = new ModelBundle();
        // Reads the saved file back with the model builder, which is expected to return 0, to
        // prove the rename reached the file.
        assertEquals(0, MapModelBuilder.readMap(new XMLFile(copy), bundle));
        assertEquals("[BOOK, WRITER]", tableNames(bundle.getMap()).toString());

        // The map is clean after the save, so closing through the action's predicate is expected
        // to empty the map and disable Save.
        edt(() -> frame.onFileCloseMap.predicate());
        assertEquals(0, frame.getCurrentMap().getTableCount());
        assertFalse(frame.onFileSaveMap.isEnabled());
        copy.delete();
    }

    @Test
    public void autoMapFromXMLAndFromSchema() throws Exception {
        // Auto-mapping the XML names the map AUTO_GEN and yields one table per element name listed
        // in the assert, starting with the root library.
        edt(() -> { frame.openXML(sample("library.xml")); frame.onAutoMap.predicate(); });
        assertEquals("AUTO_GEN", frame.getCurrentMap().getName());
        assertEquals("[library, info, book, title, author]", tableNames(frame.getCurrentMap()).toString());
        assertTrue(frame.m_mapText.getText().contains("AUTO_GEN"));

        edt(() -> {
            frame.getCurrentMap().clean();
            frame.openXSD(sample("library.xsd"));
            ArrayList<Atom> roots = ((Schema) frame.getSchemaRoot()).getFilteredChildren();
            // Auto-maps from the first filtered child of the schema root.
            frame.autoMapSchema((Isomer) roots.get(0));
        });
        ArrayList<String> names = tableNames(frame.getCurrentMap());
        assertEquals("library", names.get(0));
        assertTrue(names.contains("book"));
        assertTrue(frame.m_sasPanel.m_sasCode.getText().contains("book"));
    }

    @Test
    public void recursiveSchemaExpandsAllAndAutoMaps() throws Exception {
        edt(() -> frame.openXSD(sample("edge/rec.xsd")));
        // rec.xsd is recursive. Expanding all on part must finish and leave its path expanded
        // before the auto-map.
        Isomer part = (Isomer) frame.getSchemaRoot().getChildNamed("part");
        TreePath path = new TreePath(new Object[] {frame.getSchemaRoot(), part});
        edt(() -> { frame.m_xsdView.setSelectionPath(path); frame.m_xsdView.onExpand.predicate(); });
        assertTrue(frame.m_xsdView.isExpanded(path));
        edt(() -> frame.autoMapSchema(part));
        assertEquals("[part]", tableNames(frame.getCurrentMap()).toString());
        // The recursive schema gives a single table part whose label column reads /part/label.
        assertEquals("/part/label", ((Column) frame.getCurrentMap().getTable(0).getChildNamed("label")).getXPath().getValue());
    }

    @Test
    public void contentsAndDataOfSelectedTable() throws Exception {
        edt(() -> {
            frame.openXML(sample("library.xml"));
            frame.openMap(sample("library.map"));
            frame.selectMapItem(frame.getCurrentMap().getTable(1));
            frame.m_srcTabs.setSelectedComponent(frame.m_contentsPane);
        });
        // The tabs are switched in separate jobs, with an empty job after them, so each pane's
        // queued refresh runs before the asserts.
        edt(() -> frame.m_srcTabs.setSelectedComponent(frame.m_dataPane));
        edt(() -> { });
        // The contents pane lists AUTHOR's columns, and its data row 4, column 2 holds "Eve".
        assertEquals("[BOOK_ORDINAL, AUTHOR_SEQ, AUTHOR]", contentsNames().toString());
        assertEquals(6, frame.m_dataPane.getModel().getRowCount());
        assertEquals("Eve", frame.m_dataPane.getModel().getValueAt(4, 2));
    }

    /**
     * Column 0 of each contents row, in row order.
     */
    ArrayList<Object> contentsNames() {
        ArrayList<Object> names = new ArrayList<Object>();
        for (int r = 0; r < frame.m_contentsPane.getModel().getRowCount(); r++)
            names.add(frame.m_contentsPane.getModel().getValueAt(r, 0));
        return names;
    }

    @Test
    public void mapEditRevalidates() throws Exception {
        edt(() -> frame.openMap(sample("library.map")));
        assertFalse(hasError());
        edt(() -> {
            Map map = frame.getCurrentMap();
            // Renaming table 1 to BOOK gives the same name as table 0. The change event on the map
            // root is expected to raise an error in the validation pane and enable Save.
            map.getTable(1).setName("BOOK");
            ((MapTreeModel) frame.m_mapView.getModel()).fireTreeNodesChanged(
                new TreeModelEvent(this, new TreePath(map)));
        });
        assertTrue(hasError());
        assertTrue(frame.onFileSaveMap.isEnabled());
    }

    /**
     * True when any listed issue has error severity, and false for an empty list.
     */
    boolean hasError() {
        for (ValidationIssue vi : frame.m_validationPane.getIssueList())
            if (vi.getSeverity() == ValidationIssue.kSEV_ERR)
                return true;
        return false;
    }

    @Test
    public void menuAndToolBarFollowTheActions() throws Exception {
        // Before any XML is open, the menu item is disabled. After the open it is enabled, so the
        // item follows its action's state.
        assertFalse(item(frame.onAutoMap).isEnabled());
        edt(() -> frame.openXML(sample("library.xml")));
        assertTrue(item(frame.onAutoMap).isEnabled());
        AbstractButton button = null;
        // Finds the tool bar button bound to the schema auto-map action. It stays disabled because
        // no schema is open.
        for (Component c : frame.m_toolBar.getComponents())
            if (c instanceof AbstractButton && ((AbstractButton) c).getAction() == frame.onAutoMapXSD)
                button = (AbstractButton) c;
        assertNotNull(button);
        assertFalse(button.isEnabled());
    }

    /**
     * Searches only the direct items of each top-level menu for one bound to the action, and
     * returns null when none matches. JMenu.getItem returns null for a separator, hence the null
     * check. Items inside submenus are not searched.
     */
    AbstractButton item(SaneAction a) {
        for (int m = 0; m < frame.m_menuBar.getMenuCount(); m++) {
            JMenu menu = frame.m_menuBar.getMenu(m);
            for (int i = 0; i < menu.getItemCount(); i++)
                if (menu.getItem(i) != null && menu.getItem(i).getAction() == a)
                    return menu.getItem(i);
        }
        return null;
    }

    @Test
    public void closingAChangedMapAsks() throws Exception {
        // The map is renamed after loading, so closing it is expected to ask about the unsaved
        // change.
        edt(() -> { frame.openMap(sample("library.map")); frame.getCurrentMap().setName("CHANGED"); });
        // Called on the test thread, not through edt; answer then waits for the question to
        // appear.
        frame.onFileCloseMap.actionPerformed(null);
        // Cancel keeps the map. The later No closes it without saving, leaving no tables.
        answer("Cancel");
        assertEquals("CHANGED", frame.getCurrentMap().getName());
        frame.onFileCloseMap.actionPerformed(null);
        answer("No");
        assertEquals(0, frame.getCurrentMap().getTableCount());
    }

    /** waits for the modal question and presses the button with the given text */
    static void answer(final String button) throws Exception {
        // Polls up to 100 times, 100 ms apart, about 10 seconds in all, and presses the button on
        // the first showing JDialog it finds.
        for (int n = 0; n < 100; n++) {
            Thread.sleep(100);
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing()) {
                    final AbstractButton b = PanelsTest.named((Container) w, AbstractButton.class, button);
                    edt(() -> b.doClick());
                    // Lets the work queued by the button press run before the caller asserts.
                    edt(() -> { });
                    return;
                }
        }
        fail("no question was asked");
    }

    @Test
    public void embeddedModeReturnsOrCancels() throws Exception {
        // The stand-alone frame offers Exit and no Return. The embedded frame built next is the
        // other way round.
        assertNotNull(item(frame.onExit));
        assertNull(item(frame.onReturn));
        edt(() -> frame.dispose());
        frame = build(false);
        assertNull(item(frame.onExit));
        assertNotNull(item(frame.onCancel));
        // Both autosave settings are set to "never" before the map is edited and returned.
        XMLAtlasContext.updateAutoSaveMap("never");
        XMLAtlasContext.updateAutoSaveSas("never");
        edt(() -> {
            frame.openMap(sample("library.map"));
            frame.getCurrentMap().setName("EDITED");
            frame.onReturn.predicate();
        });
        // Return is expected to dispose the window while the current map keeps the unsaved edit.
        assertFalse(frame.isDisplayable());
        assertEquals("EDITED", frame.getCurrentMap().getName());
    }
}
