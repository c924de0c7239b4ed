package com.ralnoro.sxle.atlas;

import com.ralnoro.sxle.map.Atom;
import com.ralnoro.sxle.map.Column;
import com.ralnoro.sxle.map.Datatype;
import com.ralnoro.sxle.map.Isomer;
import com.ralnoro.sxle.map.LogItem;
import com.ralnoro.sxle.map.Logger;
import com.ralnoro.sxle.map.Map;
import com.ralnoro.sxle.map.MapTreeModel;
import com.ralnoro.sxle.map.Molecule;
import com.ralnoro.sxle.map.Namespace;
import com.ralnoro.sxle.map.Output;
import com.ralnoro.sxle.map.Polymer;
import com.ralnoro.sxle.map.SASName;
import com.ralnoro.sxle.map.SXLEContext;
import com.ralnoro.sxle.map.SXLETransferable;
import com.ralnoro.sxle.map.Table;
import com.ralnoro.sxle.map.Tuple;
import com.ralnoro.sxle.map.XPath;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.event.TreeModelEvent;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class MapTree extends DNDTree {
	/** To allow anonymous inner classes to reference the tree.  */    
    protected MapTree m_me = this;
    
    /** handy method for getting EOL (just to make the code shorter)*/
    protected static final String EOL = System.getProperty("line.separator");

    //======== constructors =================================================
    
    /**
     * Default constructor.
     * Sets the cell renderer to <code>MapTreeCellRenderer</code> and
     * installs the popup-menu mouse listener and the delete-key listener.
     */
    public MapTree() { 
		// Note: can't call the ctor with model because cell height not
		// calculated unless we set the renderer FIRST, so have to use the
		// default parameterless ctor
        super(true, true);
        setCellRenderer(new MapTreeCellRenderer());
        MouseListener ml = new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // The exact comparison means only a plain right click opens the menu. With Shift
                // or Ctrl held the modifiers differ and nothing happens.
                if (e.getModifiers() == InputEvent.BUTTON3_MASK) {
                    int ct = m_me.getSelectionCount();
                    // With fewer than two nodes selected, the clicked row becomes the selection,
                    // so the menu acts on it; a larger selection is kept. A click off any row
                    // clears the selection, and then no menu is shown.
                    if (ct < 2) {
                        TreePath selPath = getPathForLocation(e.getX(), e.getY());
                        m_me.setSelectionPath(selPath);
                    }
                    ct = m_me.getSelectionCount();
                    if (ct > 0) {
                        MapTreeItemPopupMenu popper =
                            new MapTreeItemPopupMenu(m_me, ct);
                        popper.show(m_me, e.getX(), e.getY());
                    }
                }
            }
        };
        addMouseListener(ml);
        KeyListener kl = new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_DELETE) {
                    deleteSelectedItems();
                }
            }
        };
        addKeyListener(kl);
    }


    /**
     * Constructor that only takes a TreeModel.
     * Wraps the <code>DNDTree(TreeModel)</code> constructor and
     * passes it the treemodel. It also sets the cell renderer
     * to <code>MapTreeCellRenderer</code>.
     */
    public MapTree(TreeModel model)
    { 
        // This constructor installs no popup or delete-key listeners.
        super(model, false, true);
        setCellRenderer(new MapTreeCellRenderer());
    }


    //======== drop ==========================================================
    //	This is the main drop handler and it delegates to further specialized
    //	methods. Catch exceptions here so they don't cascade too far.
	/**
	 * Implements the DropTargetListener interface. Called by
	 * <code>DNDTree</code> On Drop, this method checks if the transferable 
	 * contains the supported SXLE Flavors. If it does it hands off 
	 * control to these methods.
	 *
	 * @param event the DropTargetDropEvent
	 */
	public void drop(DropTargetDropEvent event)
	{
		if( XMLAtlasContext.traceEnabled ) System.out.println("drop("+event.toString()+"):"+toString());
		try	{
			Transferable transferable = event.getTransferable();
			boolean rc = true;
			
			// This check is a separate if. When the column, molecule or list branch also runs, its
			// result replaces the table result in rc.
			if( transferable.isDataFlavorSupported(SXLETransferable.tableFlavor) ) {
					rc=dropTable(event, transferable); }
			if ( transferable.isDataFlavorSupported(SXLETransferable.columnFlavor) ) {
					rc=dropColumn(event, transferable); }
			else
			if( transferable.isDataFlavorSupported(SXLETransferable.moleculeFlavor) )
				rc=dropMolecule(event, transferable);
			else
			if( transferable.isDataFlavorSupported(SXLETransferable.listFlavor))
				rc=dropList(event, transferable);

			// When no flavor matches, rc stays true and the drop is still accepted.
			if(rc){	event.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE); event.dropComplete(true); }
			else   event.rejectDrop();
			
		}catch(java.io.IOException exception) { event.rejectDrop(); return;	}
		catch(UnsupportedFlavorException ufException ) { event.rejectDrop(); return; }
		finally { repaint(); m_dropTargetNode=null; }
	}


    //======== dropList ================================
    /**
     * Drops every Molecule of a transferred list onto the tree node at the drop location.
     *
     * @param event DropTargetDropEvent
     * @param transferable Transferable
     * @return boolean
     */
    private boolean dropList(DropTargetDropEvent event, Transferable transferable)
    			throws UnsupportedFlavorException, IOException
    	{	ArrayList list =(ArrayList)transferable.getTransferData(SXLETransferable.listFlavor);

    		for (int i = 0;i < list.size();i++ ) {
    			Object o = list.get(i);
				if(o!=null && o instanceof Molecule){
					Molecule dMol = (Molecule)o;
					if( XMLAtlasContext.traceEnabled ) System.out.println(" -> "+dMol.toString());
					int type = dMol.getType();
					if( XMLAtlasContext.traceEnabled ) System.out.println("dropListItem["+i+"]:"+dMol.toString());
					// comment and XML declaration molecules are not dropped onto the tree
					if(type == Molecule.kET_Comment || type == Molecule.kET_XMLDecl)
						continue;
		
					// The drop point is the same for every item, so all molecules go onto one
					// node.
					Point  dropPoint = event.getLocation();
					TreePath droppath = getClosestPathForLocation(dropPoint.x,dropPoint.y);
					Object dropOn = droppath.getLastPathComponent();
		
					// an attribute list dropped on a Table contributes only its child attributes
					if(dMol.getType() == Molecule.kET_AttrGroup && dropOn instanceof Table )
						putAttrList(droppath, dropOn, dMol);
					else
						putItem(droppath, dropOn, dMol);
    			}
    		}
    		// This returns true even when every item was skipped, so a list drop is always
    		// accepted.
    		return(true);
    	}


    //======== dropMolecule ================================
    /**
     * This is the main handler for dropping a molecule on the tree.
     * Comment molecules are rejected; otherwise the molecule is turned into
     * a table or column by putItem(), or into columns by putAttrList().
     * @param event the drop event
     * @param transferable the transferred data
     * @throws UnsupportedFlavorException
     * @throws IOException
     */
    private boolean dropMolecule(DropTargetDropEvent event, Transferable transferable)
    	throws UnsupportedFlavorException, IOException{

    	Molecule dMol = (Molecule) transferable.getTransferData(SXLETransferable.moleculeFlavor);
    	if( XMLAtlasContext.traceEnabled ) System.out.println(" -> "+dMol.toString());
    	int type = dMol.getType();
    	// A comment rejects the whole drop, while dropList only skips such items.
    	if(type == Molecule.kET_Comment)
    		return(false);

    	Point  dropPoint = event.getLocation();
    	TreePath droppath = getClosestPathForLocation(dropPoint.x,dropPoint.y);
    	Object dropOn = droppath.getLastPathComponent();

    	// A drop on a Column inserts beside it in the parent table, at the before/after position.
    	if( dropOn instanceof Column ) {
    		Column c = (Column) dropOn;
    		Table parent = (Table) c.getParent();
    		this.putColumnAt(c, droppath, parent, dMol);
    	} else
    	if(dMol.getType() == Molecule.kET_AttrGroup && dropOn instanceof Table )
    		this.putAttrList(droppath, dropOn, dMol);
    	else
    		this.putItem(droppath, dropOn, dMol);
    	return(true);
    }


    /**
     * putColumnAt.
     *
     * @param dropOn Column
     * @param droppath TreePath
     * @param parent Table
     * @param dMol Molecule
     */
    private void putColumnAt(Column dropOn, TreePath droppath, Table parent, Molecule dMol) {
    	MapTreeModel mtm = (MapTreeModel) getModel();

    	Table t=parent;
    	Map m = (Map) t.getParent();
    	Column c = new Column();
    	String sasName = SASName.sasify(dMol.getName());
    	int index = t.getChildren().indexOf(dropOn);

    	// m_before comes from the last dragOver, and a drop below the target's centre inserts
    	// after it. Example: a target at index 3 gives index 3 when above the centre and 4 when
    	// below.
    	if(! m_before ) index++;
    	// an attribute list contributes one column per attribute, in order from the drop position
    	if( dMol.getType() == Molecule.kET_AttrGroup && dMol.getChildren() != null )
    		for( int k=0; k < dMol.getChildCount(); k++ ) {
    			Molecule kid = (Molecule) dMol.getChildren().get(k);
    			addColumnToTable(droppath, mtm, kid, SASName.sasify(kid.getName()), t, m, new Column(), index+k);
    		}
    	else
    		addColumnToTable(droppath, mtm, dMol, sasName, t, m, c, index);
    	TreePath tabpath=droppath.getParentPath();
    	mtm.fireTreeStructureChanged(new TreeModelEvent(this, tabpath));
    	this.expandPath(tabpath);
    }

    /**
     * Append support for dropping Table objects on the tree.
     * @param event the drop event
     * @param transferable the transferred data
     * @throws UnsupportedFlavorException
     * @throws IOException
     * @return success flag
     */
    private boolean dropTable(DropTargetDropEvent event, Transferable transferable)
    	throws UnsupportedFlavorException, IOException {

    	Point  dropPoint = event.getLocation();
    	TreePath droppath = getClosestPathForLocation(dropPoint.x,dropPoint.y);
    	Object dropOn = droppath.getLastPathComponent();
    	Table dTab = (Table) transferable.getTransferData(SXLETransferable.tableFlavor);
    	Map map=null;

    	// The transferred table is a copy, so the map's own table is fetched by name before
    	// reordering. A table from a differently named parent is rejected.
    	if( hasSameParent(dropOn, dTab) ){
    		map = (Map) ((Atom)dropOn).getParent(); 
        	dTab=(Table)map.getChildNamed(dTab.getName());

    		if( dropOn instanceof Table ){
    			Table target=(Table)dropOn;
    			reorderTable(dTab, target, map);
    		} else
    		if( dropOn instanceof Output ){
    			Output out = (Output) dropOn;
    			out.setTable(dTab.getName());
    		} else return false;


    		if( XMLAtlasContext.traceEnabled ) System.out.println(" -> "+dTab.toString());
    		return true;
    	}
    	return false;
    }


    /**
     * Append support for dropping Column objects on the tree.
     * @param event the drop event
     * @param transferable the transferred data
     * @throws UnsupportedFlavorException
     * @throws IOException
     * @return success flag
     */
    private boolean dropColumn(DropTargetDropEvent event, Transferable transferable)
    		throws UnsupportedFlavorException, IOException {

    	Point  dropPoint = event.getLocation();
    	TreePath droppath = getClosestPathForLocation(dropPoint.x,dropPoint.y);
    	Object dropOn = droppath.getLastPathComponent();
    	Table t=null;

    	if( dropOn instanceof Column ) {
    		Column target = (Column) dropOn;
    		Column dCol = (Column) transferable.getTransferData(SXLETransferable.columnFlavor);
    		
    		if( hasSameParent(dropOn, dCol) ){
    			t = (Table)target.getParent();
    	    	// The table's own column is looked up by name, so reorderCol moves the real child
    	    	// and not the transferred copy.
    	    	dCol = (Column)t.getChildNamed(dCol.getName());
    			reorderCol(dCol, target, t); 
    		} else return false;

    		if( XMLAtlasContext.traceEnabled ) System.out.println(" -> "+dCol.toString());
    		return true;
    	}
    	return false;
    }


	/**
	 * Moves a Table to the position of another Table within the same Map.
	 *
	 * @param src the src object
	 * @param target the target object
	 * @param parent the Map in which the reorder takes place
	 */
	private void reorderTable( Table src, Table target, Map parent) {
		// dragOver selects the node under the cursor, so the selection's parent path is the
		// container being reordered. Without a selection nothing is moved.
		TreePath selPath = getSelectionPath();
		if( selPath == null ) return;

		MapTreeModel mtm = (MapTreeModel) this.getModel();

		int iSrc = mtm.getIndexOfChild(parent, src);
		int iTar = mtm.getIndexOfChild(parent, target);
		if( iSrc == iTar ) return;
		// the source goes on the side of the target that the marker shows
		if( iSrc < iTar && m_before ) iTar--;
		if( iSrc > iTar && !m_before ) iTar++;

		// The source ends at index iTar, and every item between them shifts one slot toward the
		// source's old position. Example: in [A, B, C, D], D dropped above B gives [A, D, B, C],
		// and A dropped below C gives [B, C, A, D].
		if( iSrc > iTar ){
			for(int i=iSrc; i > iTar; i--)
				parent.getChildren().set(i,parent.getChildren().get(i-1));
			parent.getChildren().set(iTar, src);
		}else{
			for(int i=iSrc; i < iTar; i++)
				parent.getChildren().set(i,parent.getChildren().get(i+1));
			parent.getChildren().set(iTar, src);
		}
		parent.setChildren(parent.getChildren()); // marks the map dirty

		TreePath pp = selPath.getParentPath();
		assert(pp != null);
		
		mtm.fireTreeStructureChanged(new TreeModelEvent(this, pp));
		expandPath(pp);
		setSelectionPath(selPath);
	}


	/**
	 * Append code for executing a reordering column drop.
	 *
	 * @param src the src object
	 * @param target the target object
	 * @param parent the Table in which the reorder takes place
	 */
	private void reorderCol(Column src, Column target, Table parent) {
		TreePath selPath = getSelectionPath();
		if( selPath == null ) return;

		MapTreeModel mtm = (MapTreeModel) this.getModel();

		int iSrc = mtm.getIndexOfChild(parent, src);
		int iTar = mtm.getIndexOfChild(parent, target);
		if( iSrc == iTar ) return;
		if( iSrc < iTar && m_before ) iTar--;
		if( iSrc > iTar && !m_before ) iTar++;

		// This is the same shift as in reorderTable: the column takes index iTar, and the
		// columns between move one slot toward where it came from.
		if( iSrc > iTar ){
			for(int i=iSrc; i > iTar; i--)
				parent.getChildren().set(i,parent.getChildren().get(i-1));
			parent.getChildren().set(iTar, src);
		}else{
			for(int i=iSrc; i < iTar; i++)
				parent.getChildren().set(i,parent.getChildren().get(i+1));
			parent.getChildren().set(iTar, src);
		}
		parent.setChildren(parent.getChildren()); // marks the map dirty

		TreePath pp = selPath.getParentPath();
		assert(pp != null);
		
		mtm.fireTreeStructureChanged(new TreeModelEvent(this, pp));
		expandPath(pp);
		setSelectionPath(selPath);
	}


	/**
	 * Protected method putAttrList.
	 * @param tp TreePath The TreePath in the JTree where the Item is dropped
	 * @param parent Object The parent of this item (either a Map or a Table)
	 * @param item Object The Molecule to Convert to tree nodes
	 */
	protected void putAttrList(TreePath tp, Object parent, Object item) {

		assert(item instanceof Molecule);
		Molecule m = (Molecule) item;
		// Molecules without children are handled by putItem directly
		if( m.getChildren() == null ) {
			putItem(tp, parent, item);
		}else {
			for(int c=0;c < m.getChildCount();c++)
				this.putItem(tp, parent, m.getChildren().get(c));
		}
	}


	/**
	 * Generate a description for a molecule drop, depending on the
	 * copy-name-to-description mode.
	 *
	 * @param item the Molecule to drop
	 * @param sasname String
	 * @return String a name suitable for placing in the Description field
	 */
	private String properDesc(Molecule item, String sasname) {
		String name = item.getName();
		// The never mode and unknown modes keep the molecule's description, and the always mode uses
		// the raw name. The on-change mode uses the raw name only when it differs from the SAS name,
		// and falls back to the description when either is null.
		switch(XMLAtlasContext.copyNameToDescMode()) {
			case XMLAtlasContext.kN2D_NEVER:
			default:
				return(item.getDescription());
			case XMLAtlasContext.kN2D_ALWAYS:
				return(name);
			case XMLAtlasContext.kN2D_ONMOD: //only when the name differs from the SAS name
				if( name == null || sasname == null ) return(item.getDescription());
				if( name.compareTo(sasname) == 0 ) return(item.getDescription());
				return(name);
		}
	}


	/**
	 * This is the main handler for putting a Molecule on the tree.
	 * Dropping on a Map creates a Table; dropping on a Table creates a Column.
	 *
	 * @param tp 			the tree path
	 * @param parent 	Object which is the physical object the tree node is over
	 * @param item 		Object the Molecule to put
	 */
	protected void putItem(TreePath tp, Object parent, Object item) {
		MapTreeModel mtm = (MapTreeModel) this.getModel();
		int index=0;
		Object ob=null;
		assert(item instanceof Molecule);
		Molecule dMol = (Molecule) item;

    	String sasName = SASName.sasify(dMol.getName());

    	if( parent instanceof Map ) {
    		Map m = (Map) parent;
    		// Table names are made unique in the map here. Column names are made unique later, in
    		// prepareColForInsert, after any prefixes are added.
    		sasName = SASName.uniquify(sasName, m);
    		Table t = new Table();
    		index = addTableToMap(tp, mtm, dMol, sasName, m, t);
    		ob = t;
    	}
    	if( parent instanceof Table ) {
    		Table t = (Table) parent;
    		Map m = (Map) t.getParent();
    		Column c = new Column();
    		index = addColumnToTable(tp, mtm, dMol, sasName, t, m, c, -1);
    		ob = c;
    	}
    	int[] indices = {index};
    	Object[] obs = {ob};
    	mtm.fireTreeNodesInserted(new TreeModelEvent(this, tp, indices, obs));
    	expandPath(tp);
    }


    /**
     * addColumnToTable.
     *
     * @param tp TreePath
     * @param mtm MapTreeModel
     * @param dMol Molecule
     * @param sasName String
     * @param t Table
     * @param m Map
     * @param c Column
     * @param dIndex The insertion index, or -1 for don't care
     * @return int
     */
    private int addColumnToTable(TreePath tp, MapTreeModel mtm, Molecule dMol, String sasName, Table t, Map m, Column c,
    		int dIndex)	{

    	int index = t.getChildCount();
    	prepareColForInsert(dMol, sasName, t, m, c);
    	// A dIndex below 0 or past the end appends and returns the old child count. Example: with
    	// 5 columns, dIndex 7 appends at 5 and dIndex 2 inserts at 2.
    	if( dIndex < 0 || dIndex > index ) t.addColumn(c); else { t.addColumnAt(c, dIndex); index=dIndex; }

    	TreePath nstp=getPathForRow(1);
    	// A structure change drops expansion and selection below the changed path, so the path is
    	// expanded again and tp is selected again.
    	mtm.fireTreeStructureChanged(new TreeModelEvent(this, nstp));
		expandPath(nstp);
		setSelectionPath(tp);
    	return(index);
    }


    /**
     * Various idiosyncratic detailed steps to transmogrify a Molecule into a Column.
     *
     * @param dMol Molecule
     * @param sasName String
     * @param t Table
     * @param m Map
     * @param c Column
     */
    private void prepareColForInsert(Molecule dMol, String sasName, Table t, Map m, Column c) {
	   	    	
    	boolean prefixAttrName = SXLEContext.prefixAttributeNames();
    	// Attribute molecules get their grandparent's name as a prefix when the option is on, and the
    	// namespace prefix then goes in front. Only the final name is made unique in the table.
    	// Example: grandparent "item", name "id" and prefix "x" give "x_item_id" before sasify.
    	if( prefixAttrName && dMol.getType() == Molecule.kET_Attribute )
    	{	String parName = dMol.getParent().getParent().getName();
    		sasName=SASName.sasify(parName+"_"+sasName);
    	}
    				
		boolean prependNSName = SXLEContext.prefixNSNames();
		Namespace ns=dMol.getNamespace();
		if( prependNSName && ns != null ){
			String nsName=ns.getPrefix();
			if( nsName != null ) {	
				sasName = SASName.sasify(nsName + "_" + sasName);
			}
		}
		sasName = SASName.uniquify(sasName, t);

    	c.setName(sasName);
    	c.setDescription(properDesc(dMol, sasName));
    	// for dropping on the tree, add the molecule's namespaces to the map
    	m.extractNamespaces(dMol);
    	// compress the expanded XPath using the map's namespaces
    	String oxp=dMol.getExpandedXPathName();
    	// This runs after extractNamespaces, so the molecule's own namespaces are already in the
    	// map when the path is compressed.
    	String nxp=m.getNamespaces().compressPath(oxp);
    	c.setXPath(new XPath(nxp));
    	c.setNamespace(dMol.getNamespace());

    	// A zero length becomes 32. Lengths above 32767 are cut to 32767, logged with table,
    	// column and length, and shown as a warning.
    	if( dMol.getLength() == 0 ) { c.setLength(Column.k_defaultLen);
    	} else {    		
    		int len = dMol.getLength();
    		if( len > 32767 ){
    			ArrayList<Tuple> details = new ArrayList<>();
    			details.add(new Tuple("Table",t.getName()));
        		details.add(new Tuple("Column",sasName));
        		details.add(new Tuple("Length",Integer.toString(len)));
        		Logger.logVerbose(res.getString("LMTruncate.txt"), details, LogItem.kSEV_WARN);
        		String msg = res.getString("LMTruncate.txt") + EOL + EOL + res.getString("MsgCheckLog.txt");
        		JOptionPane.showMessageDialog(XMLAtlasContext.getMainFrame(), msg, res.getString("ErrTrapTitle.txt"),JOptionPane.WARNING_MESSAGE);
        		len = 32767;
        	}    		
    		c.setLength(len);
    	}
    	int dt= 0;
    	// A Polymer keeps its own datatype, and an Isomer with enum values is forced to the string
    	// datatype. Any other molecule has its datatype guessed from its value.
    	if( dMol instanceof Polymer )
    		{   dt = ((Polymer)dMol).getDatatype();
    			c.setPolymer((Polymer)dMol);
    		}
    	else
    	if( dMol instanceof Isomer ){
    		Isomer iso= (Isomer) dMol;
			dt = iso.getDatatype();
    		if( iso.getEnum() != null ) {
    			c.setEnumValues(iso.getEnum());
    			dt=Datatype.kDT_STRING;
    		}
    	}else
    		dt = Datatype.bestMatch(dMol.getValue());
    	
    	// an unknown datatype falls back to the string datatype
    	if( dt == Datatype.kDT_UNKNOWN ) dt= Datatype.kDT_STRING;
    	c.setTypeAndDatatype(dt);

    	if(c.getXPath().toString() != null ){
    		String xp = t.getXPath().getValue();
			int pos = c.getXPath().getValue().indexOf(xp + "/");
			boolean identical= c.getXPath().getValue().compareTo(xp) == 0;
			
			// Retention is set when the column's XPath neither lies under nor equals the table's.
			// Example: with table "/a/b", columns "/a/c/d" and "/a/bc/d" are retained and a column
			// "/a/b/c" is not.
			if( pos != 0 && !identical ) c.setRetention(true);
    	}
    }


    /**
     * Add a (candidate) table to the Map:
	 * turn a Molecule into a Table putting the results at
	 * the last position
	 *
     * @param tp the tree path to select
     * @param mtm MapTreeModel
     * @param dMol Molecule
     * @param sasName String
     * @param m Map
     * @param t Table
     * @return int The index of the table in the parent map
     */
     private int addTableToMap(TreePath tp, MapTreeModel mtm, Molecule dMol, String sasName, Map m, Table t)
		{	t.setName(sasName);
			t.setDescription(properDesc(dMol, sasName));
			// for dropping on the tree, add the molecule's namespaces to the map
			m.extractNamespaces(dMol);
		
			TreePath nstp=getPathForRow(1);
	    	mtm.fireTreeStructureChanged(new TreeModelEvent(this, nstp));
			expandPath(nstp);
			setSelectionPath(tp);
			
			String oxp=dMol.getExpandedXPathName();
			String nxp=m.getNamespaces().compressPath(oxp);
			t.setXPath(new XPath(nxp));
			t.setNamespace(dMol.getNamespace());
			m.addTable(t);
			// The new table is reported at the map's last child position.
			return m.getChildCount() - 1;
		}

	/**
	 * putColumn adds a copy of a Column to the specified Table at the given path
	 *
	 * @param tp the tp
	 * @param parent the parent
	 * @param col the col
	 */
	protected void putColumn(TreePath tp, Table parent, Column col) {
		MapTreeModel mtm = (MapTreeModel) this.getModel();

		// The pasted column is a copy renamed to be unique in the target table, so the same clip
		// object can be pasted again.
		Column newCol = new Column(col);
		newCol.setName(SASName.uniquify(col.getName(),parent));

		parent.addColumn(newCol);
		// Retention is recomputed against the new parent's XPath, since the copy may land in a
		// different table.
		if( newCol.getXPath() != null && newCol.getXPath().toString() != null ){
			String xp = parent.getXPath().getValue();
			int pos = newCol.getXPath().getValue().indexOf(xp + "/");
			boolean identical= newCol.getXPath().getValue().compareTo(xp) == 0;
			if( pos != 0 && !identical ) newCol.setRetention(true);			
		}
		int index= parent.getChildCount()-1;
		int[] indices = {index};
		Object[] obs = {newCol};
		mtm.fireTreeNodesInserted(new TreeModelEvent(this, tp, indices,obs));
		expandPath(tp);
	}


	/**
	 * put Table drops/puts a Table on the selection in the MapTree
	 *
	 * @param tp the tp
	 * @param parent the parent
	 * @param tab the tab
	 */
	protected void putTable( TreePath tp, Map parent, Table tab ) {
        MapTreeModel mtm = (MapTreeModel) this.getModel();

        // The pasted table is a copy renamed to be unique in the map, so repeated pastes add
        // separate tables.
        Table newTab = new Table(tab);
		newTab.setName(SASName.uniquify(tab.getName(), parent));
		parent.addTable(newTab);
		int index= parent.getChildCount()-1;
        int[] indices = {index};
        Object[] obs = {newTab};
        mtm.fireTreeNodesInserted(new TreeModelEvent(this, tp, indices,obs));
        expandPath(tp);
	}

    //======== DropTargetListener methods =======================================
    // just over-ride those methods that behave differently

	/* (non-Javadoc)
	 * @see com.ralnoro.sxle.atlas.DNDTree#dragEnter(java.awt.dnd.DropTargetDragEvent)
	 */
	public void dragEnter(DropTargetDragEvent event)
	{
		m_dndTarg = this;
		m_userSelection = getSelectionPaths();
	    
	    // Any drag with at least one data flavor is accepted here. dragOver makes the decision for
	    // each node.
	    if( event != null && event.getCurrentDataFlavors().length > 0) {
	    	event.acceptDrag(event.getDropAction()); }
		else{
			m_dropTargetNode = null;
			event.rejectDrag(); }

		if( XMLAtlasContext.traceEnabled ) System.out.println("dragEnterMT("+event.toString()+"):"+toString());
	}

	TreePath oldTP=null;
	boolean oldB4=false;
	/**
	 * Tracks whether the drag is above or below the centre of the node under the cursor,
	 * repaints when that changes, and accepts or rejects the drag.
	 * @param event the drag event
	 */
	public void dragOver(DropTargetDragEvent event)  {
		m_dndTarg=this;
        
		Point  droppoint     = event.getLocation();
        TreePath droppath    = getClosestPathForLocation(droppoint.x,droppoint.y);
        Rectangle itemrect   = getPathBounds(droppath);
        // A cursor at or above the row's vertical centre means insert before. Example: a row at
        // y=40 with height 20 has its centre at 50, so y=50 gives before and y=51 gives after.
        // putColumnAt reads this flag at drop time.
        m_before=droppoint.y <= itemrect.getCenterY();
        if( XMLAtlasContext.traceEnabled ) System.out.println("  ("+droppoint.toString()+")"+(m_before ? "^" : "v")+" o="+itemrect.getCenterY());
        // Repaint only when the half or the row changes, so the before/after marker is redrawn
        // without repainting on every mouse move.
        if( m_before != oldB4 || oldTP != droppath ) {
        	oldB4 = m_before; oldTP = droppath;
        	this.repaint(); }

        
        // Only the four SXLE flavors can be dropped, and only while m_drop is set.
        boolean molSupp = event.isDataFlavorSupported(SXLETransferable.moleculeFlavor) ||
        		event.isDataFlavorSupported(SXLETransferable.listFlavor) ||
        		event.isDataFlavorSupported(SXLETransferable.columnFlavor) ||
        		event.isDataFlavorSupported(SXLETransferable.tableFlavor);

		if(m_drop && molSupp ) {
			// This selection is what reorderTable and reorderCol later use to find the path of the
			// container to refresh.
			setSelectionPath(droppath);
			Object item=droppath.getLastPathComponent();

			if( itemCanBeDroppedOn(item, event) ) {
				m_dropTargetNode=item;
				event.acceptDrag(event.getDropAction()); // copy, ask, modifiers
				if( XMLAtlasContext.traceEnabled ) {
					System.out.println(" -> ACCEPT");
				}
				return;
			}
		}
		m_dropTargetNode=null;
		if( XMLAtlasContext.traceEnabled ) System.out.println(" -> REJECT");

		event.rejectDrag();
	}

	/**
	 * Deletes selected items from the tree.
	 */
	protected void deleteSelectedItems() {
		if( getSelectionCount() == 1 ) {
			TreePath selPath = getSelectionPath();
			if ( selPath == null )
				return;
			deleteOneItem(selPath);
		} else {
			TreePath[] tpl = getSelectionPaths();
			if ( tpl == null )
				return;
			for( int i=0; i < tpl.length; i++ ) {
				deleteOneItem(tpl[i]); 
			}
		}
    }


    /**
     * deleteOneItem.
     *
     * @param selPath TreePath
     */
    private void deleteOneItem(TreePath selPath) {
    	// Only tables and columns are removed, as with the pop-up's Delete. The index is read
    	// before removal because the removal event must report the old position.
    	Atom item = (Atom) selPath.getLastPathComponent();
		if( !(item instanceof Table || item instanceof Column) )
			return;

		Atom p = item.getParent();
		int i= p.getChildren().indexOf(item);
		p.getChildren().remove(item);
		p.setChildren(p.getChildren()); // marks the map dirty
    
		TreePath pp = selPath.getParentPath();
		MapTreeModel mtm = (MapTreeModel) this.getModel();
		// A node with no parent path falls back to selecting the root row.
		if (pp == null) pp = getPathForRow(0); //Must be root
		setSelectionPath(pp);
		int[] indices = { i };
		Object[] obs = { item };
		mtm.fireTreeNodesRemoved(new TreeModelEvent(this,pp,indices,obs));
    }


    /**
     * Shuffle an item down one place relative to its siblings.
     */
    protected void moveItemDown() {
    	TreePath selPath = getSelectionPath();
		if ( selPath == null )
			return;
		Atom item = (Atom) selPath.getLastPathComponent();
		if( item == null || item instanceof Map )
			return;
		
		Atom p = item.getParent();
		int i = p.getChildren().indexOf(item);
		int sibi = i+1;
		if(sibi >= p.getChildren().size()) return;
		Atom sib = p.getChildren().get(sibi);
		p.getChildren().set(i,sib);
		p.getChildren().set(sibi,item);
		p.setChildren(p.getChildren()); // marks the map dirty
    
		TreePath pp = selPath.getParentPath();
		MapTreeModel mtm = (MapTreeModel) this.getModel();
		assert(pp != null);
		mtm.fireTreeStructureChanged(new TreeModelEvent(this, pp));
		setSelectionPath(selPath);
    }


	/**
	 * Shuffle an item up one place relative to its siblings.
	 */
	protected void moveItemUp() {
		TreePath selPath = getSelectionPath();
		if ( selPath == null )
			return;
		Atom item = (Atom) selPath.getLastPathComponent();
		if( item == null || item instanceof Map )
			return;

		Atom p = item.getParent();
		int i = p.getChildren().indexOf(item);
		int sibi = i-1;
		if(sibi < 0) return;
		Atom sib = p.getChildren().get(sibi);
		p.getChildren().set(i,sib);
		p.getChildren().set(sibi,item);
		p.setChildren(p.getChildren()); // marks the map dirty

		TreePath pp = selPath.getParentPath();
		MapTreeModel mtm = (MapTreeModel) this.getModel();
		assert(pp != null);
		mtm.fireTreeStructureChanged(new TreeModelEvent(this, pp));
		setSelectionPath(selPath);
	}


	/**
	 * Shuffle an item to the last place among its siblings.
	 */
	protected void moveItemLast() {
		TreePath selPath = getSelectionPath();
		if ( selPath == null )
			return;
		Atom item = (Atom) selPath.getLastPathComponent();
		if( item == null || item instanceof Map )
			return;

		Atom p = item.getParent();
		int i = p.getChildren().indexOf(item);
		// Example: in [A, B, C, D], moving B gives [A, C, D, D] after the loop and [A, C, D, B] at
		// the end.
		int n = p.getChildren().size();
		for( int sibi=i+1; sibi < n; sibi++ ) {
			Atom sib = p.getChildren().get(sibi);
			p.getChildren().set(sibi-1,sib);
		}
		p.getChildren().set(n-1, item);
		p.setChildren(p.getChildren()); // marks the map dirty

		TreePath pp = selPath.getParentPath();
		MapTreeModel mtm = (MapTreeModel) this.getModel();
		assert(pp != null);
		mtm.fireTreeStructureChanged(new TreeModelEvent(this, pp));
		setSelectionPath(selPath);
	}


	/**
	 * Shuffle an item to the first place among its siblings.
	 */
	protected void moveItemFirst() {
		TreePath selPath = getSelectionPath();
		if ( selPath == null )
			return;
		Atom item = (Atom) selPath.getLastPathComponent();
		if( item == null || item instanceof Map )
			return;

		Atom p = item.getParent();
		int i = p.getChildren().indexOf(item);
		// In a map the tables follow the Output and the Namespaces, so the top is the first table.
		int first = (p instanceof Map) ? p.getChildren().indexOf(((Map)p).getTable(0)) : 0;
		for( int sibi=i-1; sibi >= first; sibi-- ) {
			Atom sib = p.getChildren().get(sibi);
			p.getChildren().set(sibi+1,sib);
		}
		// Earlier siblings are shifted down one slot first. Example: [Output, NS, T1, T2, T3] with
		// T3 moved first becomes [Output, NS, T1, T1, T2] after the loop and [Output, NS, T3, T1, T2]
		// at the end.
		p.getChildren().set(first, item);
		p.setChildren(p.getChildren()); // marks the map dirty

		TreePath pp = selPath.getParentPath();
		MapTreeModel mtm = (MapTreeModel) this.getModel();
		assert(pp != null);
		mtm.fireTreeStructureChanged(new TreeModelEvent(this, pp));
		setSelectionPath(selPath);
	}


    /**
     * insert a new item in the JTree.
     */
    public void insertNewItem() {
    	TreePath tp= getSelectionPath();
    	Object parent = tp.getLastPathComponent();

    	int index=0;
    	Object ob=null;
    	if( parent instanceof Map ) {
    		Map m = (Map)parent;
    		Table t= new Table();
    		m.addTable(t);    				
    		// New items get default names made unique in their parent. A new column inherits the
    		// table's XPath, leaves retention unset, and gets length 32 and the string datatype, the
    		// same defaults as dropped columns.
    		String name = "Table";
    		name = SASName.uniquify(name, m);
    		t.setName(name);
			t.setDescription("");
			t.setXPath("");
			index=m.getChildCount()-1;
			ob=t;
    	}
    	if( parent instanceof Table ) {
    		Table t = (Table) parent;
    		Column c= new Column();
    		String name = "Column";
    		name = SASName.uniquify(name, t);     			
			c.setName(name);
			c.setDescription("");

			c.setXPath(new XPath(t.getXPath()));

			c.setLength(Column.k_defaultLen);
			// set both type and datatype
			c.setTypeAndDatatype(Datatype.kDT_STRING);

			t.addColumn(c);

			index=t.getChildCount()-1;
			ob=c;
		}
    	int[] indices = {index};
    	Object[] obs = {ob};
    	MapTreeModel mtm = (MapTreeModel) this.getModel();
    	mtm.fireTreeNodesInserted(new TreeModelEvent(this, tp, indices, obs));
    	expandPath(tp);
    }

    //======== Anonymous Inner Classes Bound To Actions ====================	
	/**
	 * Action object that paste the clipboard into the tree selection.
	 */
	public SaneAction onPut =
    	new SaneAction("MenuEditPut.txt", "IconPaste.image")
    {
    	public boolean isEnabled() {
    		TreePath tp = getSelectionPath();
			Object item = tp.getLastPathComponent();
			Object obj = XMLAtlasContext.getClipObject();
			boolean ok = XMLAtlasContext.hasClipObject();
			// A Column can only be pasted onto a Table, and a Table only onto a Map. Other clip
			// contents, including TreePath arrays and molecules, need only a clip object to be
			// present.
			if( obj instanceof Column ) ok&=( item instanceof Table);
			if( obj instanceof Table ) ok&=(item instanceof Map);
			return ok;
    	}
    	public void predicate() {
    		Object obj = XMLAtlasContext.getClipObject();
	    	TreePath tp = getSelectionPath();
			Object putOn = tp.getLastPathComponent();
			assert(tp != null);
			// A multi-selection copy is stored as TreePath[]. Each path's node is put separately
			// onto the same target.
			if( obj instanceof TreePath[] ) {
				TreePath[] tpl = (TreePath[])obj;  //Multi-select
				for( int i=0; i < tpl.length; i++ ) {
					Object iobj = tpl[i].getLastPathComponent();
					putOneThing(iobj, tp, putOn);
				}
			} else {											//Single-select
				putOneThing(obj, tp, putOn);
			}
    	}
		private void putOneThing(Object obj, TreePath tp, Object putOn) {
			// Any other combination of clip object and target is ignored.
			if( obj instanceof Column && putOn instanceof Table ) {
                putColumn(tp, (Table) putOn, (Column) obj);
            } else if( obj instanceof Table && putOn instanceof Map ) {
                putTable(tp, (Map) putOn, (Table) obj);
            } else if( obj instanceof Molecule ) {
            	Molecule mol = (Molecule)obj;
            	if(mol.getType() == Molecule.kET_AttrGroup && putOn instanceof Table )
            		putAttrList(tp, putOn, obj);
            	else
            		putItem(tp, putOn, obj);
            }
		}
	};
	
    /**
     * <code> onGet</code> the method allows a Column or a Table to be copied to the clipboard.
     */
	public SaneAction onGet = new SaneAction("MenuEditGet.txt", "IconCopy.image")
    {
		public boolean isEnabled() {
    		TreePath tp = getSelectionPath();
			Object item = tp.getLastPathComponent();
			return( item instanceof Column || item instanceof Table);
		}
    	
    	public void predicate() {
    		// allow multiple-select copy operations
	   		if( getSelectionCount() == 1 ) {
	   			TreePath tp = getSelectionPath();
    			XMLAtlasContext.setClipObject(tp.getLastPathComponent());
	    	}else{
	    		TreePath[] tpl = getSelectionPaths();
    			XMLAtlasContext.setClipObject(tpl);
	    	}
    	}
    };

	/**
	 * Action object to insert a table or column.
	 */
	public SaneAction onInsert =
    	new SaneAction("MenuEditInsert.txt", "IconInsert.image")
    {
    	public boolean isEnabled(){
    		TreePath tp = getSelectionPath();
    		Object parent = tp.getLastPathComponent();
    		return(parent instanceof Map || parent instanceof Table);
    	}
    	
    	public void predicate(){insertNewItem();}
    };


	/**
	 * Action object to delete a table or column.
	 */
	public SaneAction onDelete =
    	new SaneAction("MenuEditDelete.txt", "IconDelete.image")
    {
    	public boolean isEnabled() {
    		TreePath tp = getSelectionPath();
			Object item = tp.getLastPathComponent();
			return(item instanceof Column || item instanceof Table);
    	}
    	public void predicate() { deleteSelectedItems();	}
    };

 
	/**
	 * Action object that transmits this tree node up the tree hierarchy one position.
	 */
	public SaneAction onMoveUp = new SaneAction("MenuMoveUp.txt", "IconMoveUp.image") {
    	public boolean isEnabled() {
    		TreePath tp = getSelectionPath();
			Object item = tp.getLastPathComponent();
			Atom parent = ((Atom)item).getParent();
			if ( parent == null )
				return false;
			int idx = -1;
			if( item instanceof Table ) {
				ArrayList tabs = ((Map)parent).getTables();
				idx = tabs.indexOf(item);
			}
			if( item instanceof Column ) {
				ArrayList cols = ((Table)parent).getColumns();
				idx = cols.indexOf(item);
			}
			// The action is disabled for the first table or column, and for any other node, which
			// keeps idx -1.
			return( idx > 0 );
    	}
    	
    	public void predicate() {
    		moveItemUp();
    	}
	};


	/**
	 * Action object that transmits this tree node down the tree hierarchy one position.
	 */
	public SaneAction onMoveDown = new SaneAction("MenuMoveDown.txt", "IconMoveDown.image") {
    	public boolean isEnabled() {
    		TreePath tp = getSelectionPath();
			Object item = tp.getLastPathComponent();
			Atom parent = ((Atom)item).getParent();
			if ( parent == null )
				return false;
			int idx = -1;
			int size = 0;
			if( item instanceof Table ) {
				ArrayList tabs = ((Map)parent).getTables();
				idx = tabs.indexOf(item);
				size = tabs.size();
			}
			if( item instanceof Column ) {
				ArrayList cols = ((Table)parent).getColumns();
				idx = cols.indexOf(item);
				size = cols.size();
			}
			// Nodes other than tables and columns keep idx -1 and size 0, and -1 < -1 is false, so
			// the action is disabled.
			return( idx < size - 1 );
    	}
    	
    	public void predicate() {
    		moveItemDown();
    	}
	};


	/**
	 * Action object that moves this tree node to the last position relative to its siblings.
	 */
	public SaneAction onMoveLast = new SaneAction("MenuMoveLast.txt", "IconMoveLast.image") {
    	public boolean isEnabled() {
    		TreePath tp = getSelectionPath();
			Object item = tp.getLastPathComponent();
			Atom parent = ((Atom)item).getParent();
			if ( parent == null )
				return false;
			if( item instanceof Table ) {
				ArrayList tabs = ((Map)parent).getTables();
				return( tabs.indexOf(item) < tabs.size() - 1 );
			}
			if( item instanceof Column ) {
				ArrayList cols = ((Table)parent).getColumns();
				return( cols.indexOf(item) < cols.size() - 1 );
			}
			return false;
    	}
    	
    	public void predicate() {
    		moveItemLast();
    	}
	};

	//----------------------------------------------------------------------------
	/**
	 * Action object that moves this tree node to the first position relative to its siblings.
	 */
	public SaneAction onMoveFirst = new SaneAction("MenuMoveFirst.txt", "IconMoveFirst.image") {
    	public boolean isEnabled() {
    		TreePath tp = getSelectionPath();
			Object item = tp.getLastPathComponent();
			Atom parent = ((Atom)item).getParent();
			if ( parent == null )
				return false;
			int idx = -1;
			if( item instanceof Table ) {
				ArrayList tabs = ((Map)parent).getTables();
				idx = tabs.indexOf(item);
			}
			if( item instanceof Column ) {
				ArrayList cols = ((Table)parent).getColumns();
				idx = cols.indexOf(item);
			}
			return( idx > 0 );
    	}
    	
    	public void predicate() {
    		moveItemFirst();
    	}
	};

	//----------------------------------------------------------------------------
	/**
	 * Action object that uniquifies then places a new index column in the table
	 */
	public SaneAction onIndex = new SaneAction("MenuAddIndex.txt", "IconNull.image") {
    	public boolean isEnabled() {
    		TreePath tp = getSelectionPath();
			Object item = tp.getLastPathComponent();
			if ( item instanceof Table ){
				
				Map m=(Map)((Table)item).getParent();
				
	   			// Index columns are offered only for a Table whose map is version 1.1 or later.
	   			if(m != null && m.getVersionID() >= Map.kMV_1_1)
	   				return true;
				return false;
			}else
				return(false);
    	}
    	
    	public void predicate() {

    		TreePath tp = getSelectionPath();
				

			Table tab=(Table)tp.getLastPathComponent();
			Column col = new Column();

			// Example: a table "Orders" gives "_Orders_ID" before the name is made unique.
			String name = "_" + tab.getName() + "_ID";
			name = SASName.uniquify(name, tab);
			col.setName(name);
			col.setOrdinal();
			col.setIncrementXPath(new XPath(tab.getXPath()));
			tab.addColumn(col);

			// The new column must be selected first, because moveItemFirst acts on the selection.
			TreePath cp=tp.pathByAddingChild(col);
			setSelectionPath(cp);
			
			moveItemFirst();

		}
	};
    
    //----------------------------------------------------------------------------
    /**
     * Decides whether the dragged data may be dropped on the given tree node:
     * Columns accept molecules or sibling columns, Tables accept molecules,
     * lists or sibling tables, the Map accepts molecules or lists, and an
     * Output accepts tables.
     */
    protected boolean itemCanBeDroppedOn(Object ob, DropTargetDragEvent event) {
		Transferable xfr = event.getTransferable();
		boolean isMol  = event.isDataFlavorSupported(SXLETransferable.moleculeFlavor);
		boolean isTab  = event.isDataFlavorSupported(SXLETransferable.tableFlavor);
		boolean isCol  = event.isDataFlavorSupported(SXLETransferable.columnFlavor);
		boolean isList = event.isDataFlavorSupported(SXLETransferable.listFlavor);

		// the transferred data is a copy, so it is compared with the node by its parent's name
		if( ob instanceof Column ){
			Object src;
			try{	src = xfr.getTransferData(SXLETransferable.columnFlavor);
			}catch(Exception e){ return false;}
			return( isMol || (isCol && hasSameParent(ob, src)) );
		}
		else
		if( ob instanceof Table  ){
			Object src; 
			try{	src = xfr.getTransferData(SXLETransferable.tableFlavor);
			}catch(Exception e){ return false;}
			return( isMol || (isTab && hasSameParent(ob, src)) || isList );
		}
		else
		if( ob instanceof Map  ) return( isMol || isList);
		else 
		if( ob instanceof Output ) return( isTab );
		
		return false;
    }


	/**
	 * Tells whether a transferred Table or Column has a parent with the same
	 * expanded name as the parent of the given tree node.
	 *
	 * @param ob Object
	 * @param xfr Object
	 * @return boolean
	 */
	protected boolean hasSameParent(Object ob, Object xfr){
		if(xfr instanceof Table || xfr instanceof Column){ 
			Atom ax = (Atom)xfr;
			Atom ao = (Atom)ob; 
			if (ao==null || ax==null) return false;
			// Parents are compared by expanded name rather than identity. A null node or a null
			// transfer gives false.
			return (ao.getParent().getExpName().equals(ax.getParent().getExpName()));
		}
		return false;
	}
}
