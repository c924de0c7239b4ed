package com.ralnoro.sxle.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

/** The model side of the map tree's drags, moves and deletes on a map read from a file. */
public class MapTreeTransferTest {

    private static Map load(String path) throws Exception {
        ModelBundle b = new ModelBundle();
        assertEquals(0, MapModelBuilder.readMap(new XMLFile(path), b));
        return (Map) b.getMapTreeModel().getRoot();
    }

    @Test
    public void outputAndNamespacesOfALoadedMapHaveTheMapAsParent() throws Exception {
        Map m = load("src/test/resources/samples/library.map");
        assertSame(m, m.getOutput().getParent());
        assertSame(m, m.getNamespaces().getParent());
    }

    @Test
    public void aColumnWithFormatsSurvivesTheSameJvmTransfer() throws Exception {
        Map m = load("src/test/resources/samples/library.map");
        Column price = (Column) m.getTable(0).getChildNamed("PRICE");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(new SXLETransferable(price).getTransferData(SXLETransferable.columnFlavor));
        Column copy = (Column) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(price.getFormat().getName(), copy.getFormat().getName());
        assertEquals("BOOK", copy.getParent().getName());
    }

    @Test
    public void aNamespaceOffersNoMoleculeFlavour() {
        SXLETransferable t = new SXLETransferable(new Namespace("x", "urn:x"));
        assertFalse(t.isDataFlavorSupported(SXLETransferable.moleculeFlavor));
        assertEquals(0, t.getTransferDataFlavors().length);
    }
}
