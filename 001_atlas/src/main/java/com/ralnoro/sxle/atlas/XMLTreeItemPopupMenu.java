package com.ralnoro.sxle.atlas;

import java.util.ResourceBundle;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

//=================================================================
/** This is the popup menu that needs to be set up when the user right
 *	clicks on a tree item.  It handles the selected item and offers
 *	choices accordingly.
 *
 *  @see		com.ralnoro.sxle.map Polymer
 */
//=================================================================
public class XMLTreeItemPopupMenu extends JPopupMenu
{
  /** globalized Resources object */
  static ResourceBundle res =
                ResourceBundle.getBundle("com.ralnoro.sxle.atlas.Resources");
  //_____________________________________ 
  /** Standard constructor */
  public XMLTreeItemPopupMenu(XMLTree tree)
  {
	// Item order: copy, then expand and collapse, then auto-map, split into groups by separators.
	addMenuItem(tree.onCopy);
	addSeparator();
	addMenuItem(tree.onExpand);
	addMenuItem(tree.onCollapse);
	addSeparator();
	addMenuItem(tree.onAutoMapBranch);
  } 

  //_________________________________________________________________________
  /** Adds a new menu item with the given action handler.
   *  @param	al		Action lister that is to be spun up
   *	@see	MenuText
   */
  private void addMenuItem(SaneAction al)
  {
      // The text, mnemonic and mnemonic index all come from the action's MenuText.
      MenuText mt = al.getMenuText();
      JMenuItem item = new JMenuItem(mt.getText());
      item.setMnemonic(mt.getMnemonic());
      item.setDisplayedMnemonicIndex(mt.getMnemonicIndex());
      item.setIcon(al.getIcon());
      if (al != null)
        item.addActionListener(al);
      add(item);
      // The enabled state is read once, when the menu is built; it is not refreshed while the menu
      // is open.
      item.setEnabled(al.isEnabled());
  }

}
