/*
 * Wraps one model object, or a list of them, for AWT clipboard and drag transfers, picking the
 * offered flavors from the object's runtime class and, for a Molecule, from its getType() code.
 * getTransferDataFlavors and isDataFlavorSupported walk similar instanceof chains, and
 * getTransferData then converts the held object to the requested flavor. Flavors with no special
 * case, such as list, column, table, molecule and atom, return the held object itself.
 * lostOwnership drops the reference, after which nothing is offered.
 */
package com.ralnoro.sxle.map;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

/**
 * Central location for clipboard-related functionality.
 * 
 *
 */
public class SXLETransferable implements
						 			Transferable, 
						 			ClipboardOwner 
{
    static ResourceBundle res = ResourceBundle.getBundle("com.ralnoro.sxle.map.Resources");
    /**
     * Each flavor carries a representation class plus a presentable name; the four String-backed
     * flavors below differ only in that name, and getTransferData tells them apart by ==, so
     * callers must pass these static instances.
     */
    public static final DataFlavor listFlavor = new DataFlavor(new ArrayList<Object>().getClass(), "SXLE.List");
    public static final DataFlavor polymerFlavor = new DataFlavor(new Polymer().getClass(), "SXLE.Polymer");
    public static final DataFlavor moleculeFlavor = new DataFlavor(new Molecule().getClass(), "SXLE.Molecule");
	public static final DataFlavor atomFlavor = new DataFlavor(new Atom().getClass(), "SXLE.Atom");
	public static final DataFlavor xPathFlavor = new DataFlavor(new XPath().getClass(), "SXLE.XPath");
	public static final DataFlavor nameFlavor = new DataFlavor(new String().getClass(), "SXLE.Name");
	public static final DataFlavor valueFlavor = new DataFlavor(new String().getClass(), "SXLE.Value");
	public static final DataFlavor attrFlavor = new DataFlavor(new String().getClass(), "SXLE.Attribute");
	public static final DataFlavor attrGroupFlavor = new DataFlavor(new String().getClass(), "SXLE.AttributeGroup");
	public static final DataFlavor columnFlavor = new DataFlavor(new Column().getClass(), "SXLE.Column");
	public static final DataFlavor tableFlavor = new DataFlavor(new Table().getClass(), "SXLE.Table");
	/**
	 * These arrays are public and getTransferDataFlavors returns them directly, so every instance
	 * shares one array and callers must not write into the result.
	 */
	public static final DataFlavor[] flavors = {polymerFlavor, moleculeFlavor, atomFlavor, xPathFlavor, nameFlavor, valueFlavor, DataFlavor.stringFlavor};
	public static final DataFlavor[] attrFlavors = {listFlavor, polymerFlavor, moleculeFlavor, atomFlavor, xPathFlavor, nameFlavor, valueFlavor, attrFlavor, DataFlavor.stringFlavor};
	public static final DataFlavor[] attrGroupFlavors = {moleculeFlavor, atomFlavor, attrGroupFlavor, DataFlavor.stringFlavor};
	public static final DataFlavor[] simpleFlavors = {nameFlavor, valueFlavor, DataFlavor.stringFlavor};
	public static final DataFlavor[] sampleFlavors = {valueFlavor, DataFlavor.stringFlavor};
	public static final DataFlavor[] mapFlavors = {columnFlavor, tableFlavor};
	public static final DataFlavor[] multiFlavors = {listFlavor};
	
	/**
	 * Fixed-size list views over the arrays above, used only for the contains checks in
	 * isDataFlavorSupported.
	 */
	private static final List<DataFlavor> flavorList = Arrays.asList(flavors);
	private static final List<DataFlavor> sampleFlavorList = Arrays.asList(sampleFlavors);
	private static final List<DataFlavor> attrFlavorList = Arrays.asList(attrFlavors);
	private static final List<DataFlavor> attrGroupFlavorList = Arrays.asList(attrGroupFlavors);
	private static final List<DataFlavor> multiFlavorList = Arrays.asList(multiFlavors);
	private static final List<DataFlavor> mapFlavorList = Arrays.asList(mapFlavors);

	/**
	 * The object being transferred; lostOwnership sets it to null, after which every instanceof
	 * test fails, no flavor is supported and an empty array is offered.
	 */
	Object m_obj;
	
	public SXLETransferable(Object obj)
	{
		m_obj = obj;
	}
	
	/**
	 * Chosen at compile time when the argument's static type is an ArrayList; it stores the list
	 * exactly as the Object constructor would.
	 */
	public SXLETransferable(ArrayList<?> list)
	{
		m_obj = list;
	}

	/* (non-Javadoc)
	 * @see java.awt.datatransfer.Transferable#getTransferDataFlavors()
	 */
	@Override
	public synchronized DataFlavor[] getTransferDataFlavors() {
		// Order matters. Only a Molecule is offered the general flavors; an Atom of any other
		// kind, such as a Namespace, falls through to none.
		if (m_obj instanceof Map || m_obj instanceof NamespaceList || m_obj instanceof Output)
			return new DataFlavor[0];
		if (m_obj instanceof Column)
			return new DataFlavor[] { columnFlavor };
		if (m_obj instanceof Table)
			return new DataFlavor[] {tableFlavor};
		// Attribute molecules get the general flavors plus listFlavor and attrFlavor, the latter
		// yielding an AVPair of name and value.
		if (m_obj instanceof Molecule && ((Molecule) m_obj).getType() == Molecule.kET_Attribute)
			return attrFlavors;
		if (m_obj instanceof Molecule && (((Molecule) m_obj).getType() == Molecule.kET_AttrGroup || ((Molecule) m_obj).getType() == Molecule.kET_XMLDecl))
			return attrGroupFlavors;
		if (m_obj instanceof Molecule && (((Molecule) m_obj).getType() == Molecule.kET_Comment 
											|| ((Molecule) m_obj).getType() == Molecule.kET_Document
											|| ((Molecule) m_obj).getType() == Molecule.kET_DocTypeDef 
											|| ((Molecule) m_obj).getType() == Molecule.kET_ProcessingInstruction))
			return simpleFlavors;
		if (m_obj instanceof Sample)
			return sampleFlavors;
		if (m_obj instanceof Molecule)
			return flavors;
		// A list of any content is offered only listFlavor, and getTransferData then hands back
		// the list itself.
		if (m_obj instanceof ArrayList<?>)
			return multiFlavors;
		return new DataFlavor[0];
	}

	/* (non-Javadoc)
	 * @see java.awt.datatransfer.Transferable#isDataFlavorSupported(java.awt.datatransfer.DataFlavor)
	 */
	@Override
	public boolean isDataFlavorSupported(DataFlavor df) {
		// Column and Table compare the flavor by ==, while the other branches use List.contains,
		// which relies on DataFlavor.equals.
		boolean isOK = false;
		if (m_obj instanceof Column)
			isOK = df == columnFlavor;
		else if (m_obj instanceof Table)
			isOK = df == tableFlavor;
		else if (m_obj instanceof Molecule && ((Molecule) m_obj).getType() == Molecule.kET_Attribute)
			isOK = attrFlavorList.contains(df);
		else if (m_obj instanceof Molecule && (((Molecule) m_obj).getType() == Molecule.kET_AttrGroup || ((Molecule) m_obj).getType() == Molecule.kET_XMLDecl))
			isOK = attrGroupFlavorList.contains(df);
		else if (m_obj instanceof Sample)
			isOK = sampleFlavorList.contains(df);
		else if (m_obj instanceof Molecule)
			isOK = flavorList.contains(df);
		else if (m_obj instanceof ArrayList)
			isOK = multiFlavorList.contains(df);
		return isOK;
	}

	/* (non-Javadoc)
	 * @see java.awt.datatransfer.ClipboardOwner#lostOwnership(java.awt.datatransfer.Clipboard, java.awt.datatransfer.Transferable)
	 */
	@Override
	public void lostOwnership(Clipboard c, Transferable t) {
		// Called when another owner replaces this content on the clipboard; dropping the reference
		// lets the wrapped object be collected.
		m_obj = null;
	}

	/* (non-Javadoc)
	 * @see java.awt.datatransfer.Transferable#getTransferData(java.awt.datatransfer.DataFlavor)
	 */
	@Override
	public synchronized Object getTransferData(DataFlavor df) {
		// Text form: simple-kind molecules, XMLDecl included, give toString(), any other Atom
		// gives its name, and everything else gives toString().
		if (df == DataFlavor.stringFlavor) {
			if (m_obj instanceof Molecule && (((Molecule) m_obj).getType() == Molecule.kET_Comment
						|| ((Molecule) m_obj).getType() == Molecule.kET_Document 
						|| ((Molecule) m_obj).getType() == Molecule.kET_XMLDecl
						|| ((Molecule) m_obj).getType() == Molecule.kET_DocTypeDef
						|| ((Molecule) m_obj).getType() == Molecule.kET_ProcessingInstruction))
				return m_obj.toString();
			if (m_obj instanceof Atom)
				return ((Atom) m_obj).getName();
			// A Sample reaches this line, and its toString() returns the stored value, so text and
			// value flavors agree.
			return m_obj.toString();
		} else if (df == xPathFlavor)
			return ((Atom) m_obj).getXPathName();
		else if (df == nameFlavor)
			return ((Atom) m_obj).getName();
		else if (df == attrFlavor)
			return new AVPair(((Molecule) m_obj).getName(), ((Molecule) m_obj).getValue());
		else if (df == valueFlavor) {
			// Sample is tested first; a Molecule then gives its own value.
			if (m_obj instanceof Sample)
				return ((Sample) m_obj).getValue();
			if (m_obj instanceof Molecule)
				return ((Molecule) m_obj).getValue();
			// Anything that is neither a Sample nor a Molecule has no value form.
			return null;
		} return m_obj;
	}
		
}
