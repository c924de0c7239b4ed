/*
 * Exercises drag and drop, moves and deletes on the map tree of a main window by calling the
 * tree's drop-target handlers, key listeners and actions directly, with no mouse or real drag
 * session. setUp builds a stand-alone frame that is never shown. openLibraryMap loads the library
 * sample map and expands BOOK so its columns have row bounds. drag feeds the tree a serialized
 * copy of the item, as transfer produces, and reports whether the tree accepted both the drag and
 * the drop. path and above turn a map atom into its tree path and into a point on its row.
 */
package com.ralnoro.sxle.atlas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ralnoro.sxle.map.Atom;
import com.ralnoro.sxle.map.Column;
import com.ralnoro.sxle.map.Isomer;
import com.ralnoro.sxle.map.Logger;
import com.ralnoro.sxle.map.Map;
import com.ralnoro.sxle.map.Molecule;
import com.ralnoro.sxle.map.Namespace;
import com.ralnoro.sxle.map.SXLETransferable;
import com.ralnoro.sxle.map.Table;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.Before;
import org.junit.Test;

/** Drags, drops, moves and deletes on the map tree of the real window, made with the handlers' own calls. */
public class MapTreeTest {
    static final String SAMPLES = "../002_map/src/test/resources/samples/";

    AtlasMainFrame frame;
    MapTree tree;
    /**
     * Set by the overridden accept and reject calls of the events that drag builds.
     */
    boolean accepted;

    @Before
    public void setUp() {
        Logger.init();
        frame = new AtlasMainFrame(true);
        tree = frame.m_mapView;
    }

    void openLibraryMap() {
        frame.openMap(new File(SAMPLES + "library.map"));
        // BOOK is expanded so that its columns have row bounds for above and for getPathBounds.
        tree.expandRow(tree.getRowForPath(path(table("BOOK"))));
    }

    Map map() {
        return frame.getCurrentMap();
    }

    Table table(String name) {
        return (Table) map().getChildNamed(name);
    }

    TreePath path(Atom a) {
        // Walks up the parents and adds each child on the way back down, so column ID of BOOK
        // gives [map, BOOK, ID].
        return a.getParent() == null ? new TreePath(a) : path(a.getParent()).pathByAddingChild(a);
    }

    List<String> names(Atom parent) {
        List<String> l = new ArrayList<String>();
        for (Atom a : parent.getChildren())
            l.add(a.getName());
        return l;
    }

    /** The transfer of a drag within one program, which hands over a serialized copy. */
    static Transferable transfer(Object o) {
        // getTransferData writes the object out and reads it back, so the drop receives an equal
        // copy rather than the dragged instance, and code that compares by identity would not find
        // it.
        final SXLETransferable t = new SXLETransferable(o);
        return new Transferable() {
            public DataFlavor[] getTransferDataFlavors() { return t.getTransferDataFlavors(); }
            public boolean isDataFlavorSupported(DataFlavor f) { return t.isDataFlavorSupported(f); }
            public Object getTransferData(DataFlavor f) throws IOException, UnsupportedFlavorException {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                new ObjectOutputStream(bytes).writeObject(t.getTransferData(f));
                try {
                    return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
                } catch (ClassNotFoundException e) {
                    throw new IOException(e);
                }
            }
        };
    }

    /** A point in the upper half of the row of the given node, where the marker shows "above". */
    Point above(Atom a) {
        Rectangle r = tree.getPathBounds(path(a));
        // One pixel below the row's top and 5 pixels in from its left edge, so the point lies
        // inside the upper half of the row. The path must be visible, or getPathBounds gives null.
        return new Point(r.x + 5, r.y + 1);
    }

    /** dragEnter, dragOver and drop at the point, as the drop target calls them; false when refused. */
    boolean drag(Object item, Point p) {
        final Transferable t = transfer(item);
        accepted = false;
        // The event methods that normally talk to a native drag session are overridden: the
        // transferable and flavors come from t, and accept or reject only records the decision.
        DropTargetDragEvent over = new DropTargetDragEvent(tree.getDropTarget().getDropTargetContext(), p,
                DnDConstants.ACTION_MOVE, DnDConstants.ACTION_COPY_OR_MOVE) {
            public Transferable getTransferable() { return t; }
            public DataFlavor[] getCurrentDataFlavors() { return t.getTransferDataFlavors(); }
            public boolean isDataFlavorSupported(DataFlavor f) { return t.isDataFlavorSupported(f); }
            public void acceptDrag(int op) { accepted = true; }
            public void rejectDrag() { accepted = false; }
        };
        // dragEnter, then dragOver, in the order the drop target delivers them. drop is reached
        // only if the tree accepted during dragOver.
        tree.dragEnter(over);
        tree.dragOver(over);
        if (!accepted)
            return false;
        tree.drop(new DropTargetDropEvent(tree.getDropTarget().getDropTargetContext(), p,
                DnDConstants.ACTION_MOVE, DnDConstants.ACTION_COPY_OR_MOVE) {
            public Transferable getTransferable() { return t; }
            // acceptDrop leaves accepted as it was, so true means the drag was accepted and the
            // drop was not rejected.
            public void acceptDrop(int op) { }
            public void dropComplete(boolean ok) { }
            public void rejectDrop() { accepted = false; }
        });
        return accepted;
    }

    /**
     * Selects the node the way a popup menu would, requires the action to be enabled, runs it,
     * then waits for an empty runnable so any events it queued have run.
     */
    void popUp(SaneAction action, Atom on) throws Exception {
        tree.setSelectionPath(path(on));
        assertTrue(action.isEnabled());
        action.actionPerformed(null);
        SwingUtilities.invokeAndWait(new Runnable() { public void run() { } });
    }

    @Test
    public void attributeGroupDroppedOnColumnGivesOneColumnPerAttributeAtTheMarker() {
        openLibraryMap();
        frame.openXML(new File(SAMPLES + "library.xml"));
        Molecule book = (Molecule) frame.getDataRoot().getChildNamed("book");
        Table t = table("BOOK");
        // With p as PRICE's index, the two attribute columns are expected at p and p + 1 and PRICE
        // at p + 2, instead of a column named after the group.
        int price = names(t).indexOf("PRICE");

        assertTrue(drag(book.getChildNamed("Attributes"), above(t.getChildNamed("PRICE"))));
        assertEquals(price + 2, names(t).indexOf("PRICE"));
        assertEquals("/library/book/@id", ((Column) t.getChildren().get(price)).getXPath().getValue());
        assertEquals("/library/book/@lang", ((Column) t.getChildren().get(price + 1)).getXPath().getValue());
        assertFalse(names(t).contains("Attributes"));
    }

    @Test
    public void reorderOnMapWithFormatsLandsWhereTheMarkerSays() {
        openLibraryMap();
        Table t = table("BOOK");
        tree.setSelectionPath(path(t.getChildNamed("ID")));

        // ID starts at index 2 and PRICE at 6. Removing ID moves PRICE to 5, and inserting above
        // it puts ID at 5 and PRICE at 6, which is the order expected.
        assertTrue(drag(t.getChildNamed("ID"), above(t.getChildNamed("PRICE"))));
        assertEquals("[BOOK_ORDINAL, LIBNAME, LANG, TITLE, EN_TITLE, ID, PRICE, PUBLISHED, SECOND_AUTHOR]",
                names(t).toString());
    }

    @Test
    public void moveToTopPutsTheTableFirstAmongTables() throws Exception {
        openLibraryMap();
        popUp(tree.onMoveFirst, table("AUTHOR"));
        // Output and namespace list stay as children 0 and 1 of the map. Moving to the top puts
        // AUTHOR first among the tables only.
        assertSame(map().getOutput(), map().getChildren().get(0));
        assertSame(map().getNamespaces(), map().getChildren().get(1));
        assertEquals("AUTHOR", map().getTable(0).getName());
    }

    @Test
    public void moveMarksTheMapDirty() throws Exception {
        openLibraryMap();
        assertFalse(map().isDirty());
        // Moving a column down must mark the loaded map changed.
        popUp(tree.onMoveDown, table("BOOK").getChildNamed("ID"));
        assertTrue(map().isDirty());
    }

    @Test
    public void deleteKeyOnOutputOfALoadedMapKeepsIt() {
        openLibraryMap();
        // Row 0 is the map and row 1 its output node. The delete key press goes straight to each
        // key listener of the tree.
        tree.setSelectionRow(1);
        for (KeyListener kl : tree.getKeyListeners())
            kl.keyPressed(new KeyEvent(tree, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED));
        assertSame(map().getOutput(), map().getChildren().get(0));
    }

    @Test
    public void tableDroppedOnOutputOfALoadedMapBecomesItsTable() {
        openLibraryMap();
        tree.setSelectionPath(path(table("AUTHOR")));
        // Drops on the upper part of the output row, the second row in the tree, and expects the
        // output to name AUTHOR as its table.
        Rectangle output = tree.getRowBounds(1);
        assertTrue(drag(table("AUTHOR"), new Point(output.x + 5, output.y + 1)));
        assertEquals("AUTHOR", map().getOutput().getTable());
    }

    @Test
    public void namespaceDragIsRefused() {
        openLibraryMap();
        Namespace ns = new Namespace("x", "urn:x");
        map().getNamespaces().add(ns);
        int columns = table("BOOK").getChildCount();
        // The drag is expected to be refused before any drop, and BOOK's column count must stay
        // the same.
        assertFalse(drag(ns, above(table("BOOK"))));
        assertEquals(columns, table("BOOK").getChildCount());
    }

    @Test
    public void schemaItemOfASharedDefinitionKeepsItsTreePath() throws Exception {
        frame.openXSD(new File(SAMPLES + "edge/samplechild.xsd"));
        Isomer doc = (Isomer) frame.getSchemaRoot().getChildNamed("doc");
        Atom note = doc.getChildNamed("note");
        Atom line = note.getChildNamed("line");
        // the user starts a drag on doc/note/line in the schema tree
        Transferable[] started = new Transferable[1];
        // Replaces the schema tree's drag source so that the gesture only records the transferable
        // the tree builds from the selection instead of starting a real drag.
        frame.m_xsdView.m_dragSource = new DragSource() {
            public void startDrag(DragGestureEvent e, Cursor c, Transferable t, DragSourceListener l) {
                started[0] = t;
            }
        };
        // The selection goes through doc and note to line, and the drop is expected to keep that
        // path in the new table's XPath.
        frame.m_xsdView.setSelectionPath(new TreePath(new Object[] {frame.getSchemaRoot(), doc, note, line}));
        frame.m_xsdView.dragGestureRecognized(null);

        // Drops the recorded atom above the map root, which is expected to add it as table 0.
        assertTrue(drag(started[0].getTransferData(SXLETransferable.atomFlavor), above(map())));
        assertEquals("/doc/note/line", map().getTable(0).getXPath().getValue());
    }
}
