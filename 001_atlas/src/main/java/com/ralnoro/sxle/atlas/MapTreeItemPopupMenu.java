/*
 * Builds the right-click menu for map tree nodes from actions owned by the MapTree. Exactly one
 * selected node gets the full set of get, put, insert, delete, index, move and expand/collapse
 * items in separated groups; any other count, including zero, gets only get and delete.
 */
package com.ralnoro.sxle.atlas;

import java.util.ResourceBundle;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
* The contextual Map Tree Item popup menu.
*/
@SuppressWarnings("serial")
public class MapTreeItemPopupMenu extends JPopupMenu
{

   static ResourceBundle res = ResourceBundle.getBundle("com.ralnoro.sxle.atlas.Resources");

   /**
   * Creates a MapTreeItemPopupMenu instance.
   *
   * @param mt the MapTree control
   * @param count the number of selected nodes.
   */
   public MapTreeItemPopupMenu(MapTree mt, int count)
   {
      boolean single = ( count == 1 );
      if (single)
      {
         addMenuItem(mt.onGet);
         addMenuItem(mt.onPut);
         addMenuItem(mt.onInsert);
         addMenuItem(mt.onDelete);
         addSeparator();
         addMenuItem(mt.onIndex);
         addSeparator();
         addMenuItem(mt.onMoveFirst);
         addMenuItem(mt.onMoveUp);
         addMenuItem(mt.onMoveDown);
         addMenuItem(mt.onMoveLast);
         addSeparator();
         addMenuItem(mt.onExpand);
         addMenuItem(mt.onCollapse);
      }
      else
      {
         addMenuItem(mt.onGet);
         addMenuItem(mt.onDelete);
      }
   }

   private void addMenuItem(SaneAction action)
   {
      MenuText mt = action.getMenuText();
      JMenuItem item = new JMenuItem(mt.getText());
      item.setMnemonic(mt.getMnemonic());
      // MenuText strips the '&' from the resource string, so the '&' position is also the index of
      // the mnemonic character in the displayed text.
      item.setDisplayedMnemonicIndex(mt.getMnemonicIndex());
      item.setIcon(action.getIcon());
      if ( action != null )
         item.addActionListener(action);
      this.add(item);
      // The enabled state is read once here; the item has no binding to the action, so later
      // changes to the action's state are not reflected.
      item.setEnabled(action.isEnabled());
   }

}
