/*
 * A Swing tree for browsing an XML document, built on DNDTree but refusing every drop. A plain
 * right click on a row selects that row and opens a popup menu made from this tree's actions. Each
 * action reads the current selection path. onCopy puts the selected Atom into the clip slot in
 * XMLAtlasContext, and onAutoMapBranch passes a selected element Polymer to the main frame. The
 * popup takes each item's enabled state from the actions when it is built, so the row must be
 * selected before the menu is created.
 */
package com.ralnoro.sxle.atlas;

import com.ralnoro.sxle.map.Atom;
import com.ralnoro.sxle.map.Isomer;
import com.ralnoro.sxle.map.Molecule;
import com.ralnoro.sxle.map.Polymer;

import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

//=================================================================
/** XML 'view' load for the Atlas
 *  @see DNDTree
 */
//=================================================================
public class XMLTree extends DNDTree
{
	/**
	 * Holds this tree so the anonymous listener and actions can pass the tree itself, since inside
	 * them "this" is the anonymous object.
	 */
	XMLTree m_me;

  //_________________________________________________________________________________________________
  /** Constructor */
  public  XMLTree()
  {	super(true,false);
	m_me = this;
    setCellRenderer(new XMLTreeCellRenderer());
    // Only the no-argument constructor limits selection to contiguous paths; the model constructor
    // leaves the selection model as it is.
    getSelectionModel().setSelectionMode(TreeSelectionModel.CONTIGUOUS_TREE_SELECTION);
	// The field initializer for ml has already run by the time the constructor body runs, so ml is
	// not null here.
	addMouseListener(ml);
  }

  //_________________________________________________________________________________________________
  /** Constructor with a model */
  public  XMLTree(TreeModel model)
  {	super(model,true,false);
	m_me = this;
    setCellRenderer(new XMLTreeCellRenderer());
	addMouseListener(ml);
  }

  //_________________________________________________________________________________________________
  /** Override to refuse all drops on this tree */
  @Override
  //_________________________________________________________________________________________________
  protected boolean     itemCanBeDroppedOn(Object ob, DropTargetDragEvent dtde)
  { return(false); }

  /** Override to ignore drops */
  @Override
  public  void          drop(DropTargetDropEvent event)
  { /*nothing*/ }

  //_________________________________________________________________________________________________
  /** Mouse Adapter extension - right click shows the item popup menu */
  public MouseListener ml = new MouseAdapter()
  {
		// The equality test matches only a right click with no Shift, Ctrl or Alt held.
		public void mouseClicked(MouseEvent e)
		{	if (e.getModifiers() == InputEvent.BUTTON3_MASK)
			{	TreePath selPath = getPathForLocation(e.getX(), e.getY());
				// The path is null when the click falls outside every row, and then no menu is
				// shown.
				if (selPath != null)
				{	m_me.setSelectionPath(selPath);
					XMLTreeItemPopupMenu popper = new XMLTreeItemPopupMenu(m_me);
					popper.show(m_me, e.getX(), e.getY());
				}
			}
        }
  };

//_________________________________________________________________________________________________
/// XML tree actions

	/** Copies the selected item to the clipboard */
	public SaneAction onCopy = new SaneAction("MenuEditGet.txt","IconCopy.image")
	{
		// Only an Atom can be copied.
		public boolean isEnabled()
		{ TreePath tp =getSelectionPath();
		  Object item =tp.getLastPathComponent();
		  return(  (item instanceof Atom ));
		}

    	public void predicate()
    	{ TreePath tp = m_me.getSelectionPath();
    	  // Stores the tree node object itself in the shared clip slot.
    	  XMLAtlasContext.setClipObject(tp.getLastPathComponent());
		} 
	}; 


	/** Automap branch from here on forward */
	public SaneAction onAutoMapBranch = new SaneAction("MenuAutoMapBranch.txt","IconAutoMap.image")
	{
		public boolean isEnabled()
		{ TreePath tp =getSelectionPath();
		  Object item =tp.getLastPathComponent();
		  boolean ok = false;
		  if (item instanceof Polymer)
		  { Polymer poly = (Polymer)item;
		    // Only an element with children or attributes can be auto-mapped.
		    ok = (poly.getType() == Molecule.kET_Element);
		    ok &= (poly.hasChildren() || poly.hasAttributes());
		  }
		  // This test runs last, so an Isomer is refused even when it also passes the Polymer
		  // checks above.
		  if (item instanceof Isomer)
		  { ok = false; }
		  return(ok);
		}

    	public void predicate()
    	{ TreePath tp = m_me.getSelectionPath();
    	  Object item = tp.getLastPathComponent();
    	  // Only a Polymer reaches the main frame; any other selection does nothing.
    	  if (item instanceof Polymer)
    	  { XMLAtlasContext.getMainFrame().autoMapXMLBranch((Polymer)item);
    	  }
    	  if (item instanceof Isomer)
    	  { /*nothing*/ }
		} 
	}; 

}
