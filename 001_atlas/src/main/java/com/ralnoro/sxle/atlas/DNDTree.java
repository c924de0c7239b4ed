package com.ralnoro.sxle.atlas;

import com.ralnoro.sxle.map.Atom;
import com.ralnoro.sxle.map.Isomer;
import com.ralnoro.sxle.map.Molecule;
import com.ralnoro.sxle.map.SXLETransferable;
import com.ralnoro.sxle.map.Schema;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Subclasses decide what may be dropped where through itemCanBeDroppedOn and drop. m_dndSrc and
 * m_dndTarg are static and shared by every instance, so isInternal can tell whether a drag started
 * and ended on the same tree.
 */
public abstract class DNDTree
extends
		 JTree
implements
		 DropTargetListener,
		 DragSourceListener,
		 DragGestureListener
{
	static ResourceBundle res = ResourceBundle.getBundle("com.ralnoro.sxle.atlas.Resources");

	// drag & drop items for trees
	protected DragSource m_dragSource = null;
	protected DropTarget m_dropTarget = null;
	protected boolean m_drag;//encourage the dragGesture events?
	protected boolean m_drop;//allow the drop now?
	protected boolean m_before = true;// insert before or after dropTargetNode
	protected Object m_dropTargetNode = null;
	protected TreePath[] m_userSelection = null;// dragOver moves the selection; this is restored on dragExit
	
	// synchronize drag and drop target with the drag source
	protected static DNDTree m_dndSrc = null;
	protected static DNDTree m_dndTarg = null;

	// simplest DND tree is drag and drop
	public DNDTree()
	{
		init(true,true);
		if (XMLAtlasContext.traceEnabled)
			System.out.println("DNDTree:"+toString());
	}

	// simple tree
	public DNDTree(boolean drag,boolean drop)
	{
		init(drag,drop);
		if (XMLAtlasContext.traceEnabled)
			System.out.println("DNDTree("+drag+","+drop+"):"+toString());
	}

	// tree with model
	public DNDTree(TreeModel model,boolean drag,boolean drop)
	{
		super(model);
		init(drag,drop);
		if (XMLAtlasContext.traceEnabled)
			System.out.println("DNDTree("+model.toString()+","+drag+","+drop+"):"+toString());
	}

	//initialize
	private void init(boolean drag,boolean drop)
	{

		TreeSelectionModel tsm = new DefaultTreeSelectionModel();
		tsm.setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
		setSelectionModel(tsm);
		
		// Constructing any DNDTree clears the shared drag source and target, even a drag that is
		// under way.
		m_dndTarg = null;
		m_dndSrc = null;

		// we want the handles!
		setShowsRootHandles(true);
        setLargeModel(true);

		// drag & drop implementation
		m_drag = drag;
		m_drop = drop;
		if (m_drag)
		{
			m_dragSource = new DragSource();
			m_dragSource.
				createDefaultDragGestureRecognizer(
					this,
					DnDConstants.ACTION_COPY_OR_MOVE,
					this);
		}

		// A drop target is made even when drop is false. dragEnter and dragOver then reject drags
		// instead of ignoring them.
		m_dropTarget = new DropTarget(this,this);
		if (XMLAtlasContext.traceEnabled)
			System.out.println("Init("+drag+","+drop+"):"+toString());

	}

	// drop implementation of DND
	// beginning of drag event
	public void dragEnter(DropTargetDragEvent event)
	{
		// The target is recorded even when the drag is rejected.
		m_dndTarg = this;
		m_userSelection = getSelectionPaths();
		if (m_drop)
			event.acceptDrag(event.getDropAction());
		else
			event.rejectDrag();
		if (XMLAtlasContext.traceEnabled)
			System.out.println("dragEnter("+event.getLocation().toString()+"):"+toString());
	}
	// drag left this tree
	public void dragExit(DropTargetEvent event)
	{
		setSelectionPaths(m_userSelection);
		m_dropTargetNode = null;
		repaint();
		if (XMLAtlasContext.traceEnabled)
			System.out.println("dragExit("+event.toString()+"):"+toString());
	}
	// during drag
	public void dragOver(DropTargetDragEvent event)
	{
		if (m_drop)
		{
			java.awt.Point droppoint = event.getLocation();
			// Moves the selection to the row nearest the cursor as feedback. dragExit gives the
			// user's selection back if the drag leaves without a drop.
			TreePath droppath =  getClosestPathForLocation(droppoint.x,droppoint.y);
			setSelectionPath(droppath);
			if (XMLAtlasContext.traceEnabled)
				System.out.print("dragOver("+droppoint.toString()+"):"+
					droppath.getLastPathComponent().toString());
			// Only the subclass check accepts a drag; every other path falls through to
			// rejectDrag.
			if (itemCanBeDroppedOn(droppath.getLastPathComponent(),event))
			{
				event.acceptDrag(event.getDropAction());
				if (XMLAtlasContext.traceEnabled)
					System.out.println(" -> ACCEPT");
				return;
			}
		}
			
		if (XMLAtlasContext.traceEnabled)
			System.out.println(" -> REJECT");
		event.rejectDrag();
	}

	// abstract: implementation matches dropped object to drop target		
	abstract public void drop(DropTargetDropEvent event);
	// abstract: implement type checker for dragged item onto drop target
	abstract protected boolean itemCanBeDroppedOn(Object item,DropTargetDragEvent event);

	// the drop action was revised
	public void dropActionChanged(DropTargetDragEvent event)
	{
		if (XMLAtlasContext.traceEnabled)
			System.out.println("dropActionChanged("+event.toString()+"):"+toString());
	}

	// drag gesture implementation of drag and drop for the drag source
	// begin dragging from the source
	public void dragGestureRecognized(DragGestureEvent event)
	{
		if (XMLAtlasContext.traceEnabled)
			System.out.println("dragGestureRecognized("+
				event.getDragOrigin().toString()+"):"+toString());

		// store the drag source
		m_dndSrc = this;

		// could be a list. . .
		if (getSelectionCount()>1)
		{
			// de-reference list selection paths and pack into array list
			ArrayList<Object> list = new ArrayList<Object>();
			TreePath[] treepaths = getSelectionPaths();
			for (int i=0; i<treepaths.length; i++)
			{
				Object o = treepaths[i].getLastPathComponent();
				o = fixupItem(treepaths[i],o);
				list.add(o);
				if (XMLAtlasContext.traceEnabled)
					System.out.println(" -> "+o.toString());
			}

			//create Transferable with a sas xml transfer flavor
			SXLETransferable st = new SXLETransferable(list);

			//initiate the drag
					m_dragSource.startDrag(event,null,st,this);
		}
		else if (getSelectionPath()!=null)
		{
			// one atom at a time
			TreePath treepath = getSelectionPath();

			// copy the item if it is an Isomer
			Object o = treepath.getLastPathComponent();
			o = fixupItem(treepath,o);
			if (XMLAtlasContext.traceEnabled)
				System.out.println(" -> "+o.toString());

			//initiate the drag
			SXLETransferable st = new SXLETransferable(o);
			m_dragSource.startDrag(event,null,st,this);
		}
	}

	/**
	 * Non-Isomer items are returned unchanged. An Isomer is replaced by a new Isomer built from
	 * it, so the drop receives an object other than the tree's node.
	 */
	private Object fixupItem(TreePath treepath,Object o)
	{
			// copy the item if it is an Isomer
			if (o instanceof Isomer)
			{
				// create a copy so we don't tamper with the original
				Isomer i = new Isomer((Isomer)o);

				TreePath pp = treepath.getParentPath();

				// The copy and copies of its ancestors take their parents from the tree path, so an
				// item of a shared or recursive definition keeps the path shown in the tree.
				Isomer cur = i;
				while (pp != null)
				{
					Object po = pp.getLastPathComponent();
					// the Schema is the root of the tree and is not copied
					Isomer pi = (po instanceof Schema) ? (Isomer)po : new Isomer((Isomer)po);
					cur.setParent(pi);
					cur = pi;
					pp = pp.getParentPath();
				}

				// attribute groups get copies of their children
				if (i.getType() == Molecule.kET_AttrGroup)
				{
					// For an attribute group, the copy gets its own child list, each entry a new
					// Isomer whose parent is the copy. This assumes every child is an Isomer.
					ArrayList<Atom> children = new ArrayList<Atom>(i.getChildren());
					i.setChildren(children);

					// replace each child with a copy
					for (int c=0; c<i.getChildCount(); c++)
					{
						Isomer kid = new Isomer((Isomer)children.get(c));
						kid.setParent(i);
						children.set(c,kid);
					}
				}

				// fixup the dropped item
				o = i;
			}
			return o;
	}

	// after drop
	public void dragDropEnd(DragSourceDropEvent event)
	{
		m_dndSrc = null;
		if (XMLAtlasContext.traceEnabled)
			System.out.println("dragDropEnd("+event.toString()+"):"+toString());
	}

	// before drag over target
	public void dragEnter(DragSourceDragEvent event)
	{
		if (XMLAtlasContext.traceEnabled)
			System.out.println("dragEnter("+event.toString()+"):"+toString());
	}

	// exit drag over target before drop
	public void dragExit(DragSourceEvent event)
	{
		if (XMLAtlasContext.traceEnabled)
			System.out.println("dragExit("+event.toString()+"):"+toString());
	}

	// being dragged over target
	public void dragOver(DragSourceDragEvent event)
	{
		if (XMLAtlasContext.traceEnabled)
			System.out.println("dragOver("+event.toString()+"):"+toString());
	}

	// drop action changed
	public void dropActionChanged(DragSourceDragEvent event)
	{
		if (XMLAtlasContext.traceEnabled)
			System.out.println("dropActionChanged("+event.toString()+"):"+toString());
	}
	
	// search tree with a recursive descent
	public TreePath find(Object item)
	{
		// Never returns null: a null item or one that is not found yields the root path.
		final Object root = getModel().getRoot();
		final TreePath rp=new TreePath(root);
		
		// if we got nothing, return root path
		if (item == null)
			return rp;
		
		final TreePath ip=findPath(rp,item,0);
		
		if (ip == null)
			return rp;

		return ip;
	}

	/**
	 * Depth-first in pre-order using equals, so the first match found is returned. Every node must
	 * be an Atom.
	 */
	private TreePath findPath(TreePath parent, Object item, int depth)
	{
		Atom node =(Atom)parent.getLastPathComponent();
		
		if (node.equals(item))
			return parent;
		
		for (int i = 0;i < node.getChildCount();i++)
		{
			Atom n = node.getChildren().get(i);
			
			TreePath path = parent.pathByAddingChild(n);
			
			TreePath result = findPath(path,item,depth+1);
			if (result != null)
				return result;
		}
		return null;
	}
	
	// find ALL with the same name, in case there are multiple valid hits
	public ArrayList<Atom> findAllNamed(String name)
	{
		// A null or empty name returns null rather than an empty list, so callers must check.
		if (name == null || name.length()<1)
			return null;
		final Object root = getModel().getRoot();
		final TreePath rp=new TreePath(root);
		
		ArrayList<Atom> paths = new ArrayList<Atom>();
		
		collectNamed(rp,name,0,paths);
		
		return paths;
	}

	
	private void collectNamed(TreePath parent, String name, int depth,ArrayList<Atom> paths)
	{
		Atom node =(Atom)parent.getLastPathComponent();
		
		// Exact, case-sensitive name match. Every match is collected in pre-order, including the
		// root.
		if (node.getName().compareTo(name)==0)
			paths.add(node);
		
		for (int i = 0;i < node.getChildCount();i++)
		{
			Atom n = node.getChildren().get(i);
			
			TreePath path = parent.pathByAddingChild(n);
			
			collectNamed(path,name,depth+1,paths);
		}
	}

	public void updateFont()
	{
		Font f = XMLAtlasContext.getUnicodeFont();
		if (f==null)
			return;
		setFont(f);

		// getGraphics is null before the tree is displayed. In that case the font is set but the
		// row height is left unchanged.
		Graphics2D g2D = (Graphics2D) this.getGraphics();
		if (g2D == null)
			return;

		Rectangle2D r =
			f.getMaxCharBounds(g2D.getFontRenderContext());
		g2D.dispose();
		if (r == null)
			return;
		
		int h = (int) r.getHeight();
		// Rows are at least 20 pixels. A bound of 14.7 truncates to 14 and becomes 20; 26.3
		// becomes 26.
		setRowHeight(Math.max(20,h));
		
		// redraw with the new font
		repaint();
	}

	public SaneAction onExpand =
		new SaneAction("MenuExpand.txt","IconNull.image")
	{
		// Enabled only when the lead selected node has children. onCollapse uses the same test.
		public boolean isEnabled()
		{
			TreePath tp = DNDTree.this.getSelectionPath();
			if (tp == null)
				return false;
			Object pob = tp.getLastPathComponent();
			if (pob == null)
				return false;
			TreeModel tm = DNDTree.this.getModel();
			return tm.getChildCount(pob) > 0;
		}
		
		public void predicate()
		{
			TreePath tp = DNDTree.this.getSelectionPath();
			// Expands the entire subtree under the lead selection, not just one level.
			DNDTree.this.expandFrom(tp,true);
		}
	};

	public SaneAction onCollapse =
		new SaneAction("MenuCollapse.txt","IconNull.image")
	{
		public boolean isEnabled()
		{
			TreePath tp = DNDTree.this.getSelectionPath();
			if (tp == null)
				return false;
			Object pob = tp.getLastPathComponent();
			if (pob == null)
				return false;
			TreeModel tm = DNDTree.this.getModel();
			return tm.getChildCount(pob) > 0;
		}
		public void predicate()
		{
			TreePath tp = DNDTree.this.getSelectionPath();
			DNDTree.this.expandFrom(tp,false);
		}
	};
	
	/**
	 * Walks the model rather than the visible rows and handles children before their parent. A
	 * null path does nothing.
	 */
	public void expandFrom(TreePath parent,boolean expand)
	{
		if (parent == null)
			return;
		Object pob = parent.getLastPathComponent();
		TreeModel tm = getModel();
		for (int k=0; k<tm.getChildCount(pob); k++)
		{
			Object kid = tm.getChild(pob,k);
			// a recursive schema element (one with an ancestor of its name) is not walked again
			if (kid instanceof Isomer && ((Isomer)kid).isRecursive())
				continue;
			TreePath path = parent.pathByAddingChild(kid);
			expandFrom(path,expand);
		}

		if (expand)
			expandPath(parent);
		else
			collapsePath(parent);
	}
	
	/**
	 * These remember the last traced source and target pair, so a trace line prints only when the
	 * pair changes.
	 */
	DNDTree m_tracedSrc=null;
	DNDTree m_tracedTarg=null;
	
	public boolean isInternal()
	{
		if (XMLAtlasContext.traceEnabled && (m_tracedSrc != m_dndSrc || m_tracedTarg != m_dndTarg))
		{
			m_tracedSrc = m_dndSrc;
			m_tracedTarg = m_dndTarg;
			String s1 = (m_dndSrc == null ? "<null>" : m_dndSrc.getClass().getName());
			String s2 = (m_dndTarg == null ? "<null>" : m_dndTarg.getClass().getName());
			System.out.println(s1+","+s2);
		}
		// A drag counts as internal only when both ends are known and are the same tree instance.
		if (m_dndSrc == null || m_dndTarg == null)
			return false;
			
		return (m_dndSrc == m_dndTarg);
	}
}
