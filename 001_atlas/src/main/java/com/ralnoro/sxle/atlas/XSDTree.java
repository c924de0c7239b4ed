package com.ralnoro.sxle.atlas;

import com.ralnoro.sxle.map.XSDTreeModel;

//=================================================================
/** XML Schema 'view' load for the Atlas
 *  @see XMLTree
 *  @see DNDTree
 */
//=================================================================
public class XSDTree extends XMLTree
{
  //_________________________________________________________________________________________________
  /** Constructor */
  public  XSDTree()
  { super();
    // Runs after the superclass constructor, so this renderer replaces the XMLTreeCellRenderer set
    // there.
    setCellRenderer(new XSDTreeCellRenderer());
  }

  //_________________________________________________________________________________________________
  /** Constructor with a model */
  public  XSDTree(XSDTreeModel model)
  { super(model);
    // As in XMLTree, the model constructor leaves the selection mode at its default.
    setCellRenderer(new XSDTreeCellRenderer());
  }
}
