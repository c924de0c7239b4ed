package com.ralnoro.sxle.atlas;

import java.util.ResourceBundle;

/**
* The MenuText class is a utility for extracting text, mnemonic and positional
* information from the string resources for menu items.
*/
public class MenuText
{

   private static ResourceBundle res = ResourceBundle.getBundle("com.ralnoro.sxle.atlas.Resources");

   String m_value;

   /**
   * Creates a MenuText instance.
   *
   * @param resName the resource name of the menu item.
   */
   public MenuText(String resName)
   {
      if ( resName == null )
         m_value = "";
      else
         m_value = res.getString(resName);
   }

   public String toString()
   {
      return m_value;
   }

   /**
    * Drops the first '&' and keeps the rest: "Sa&ve" gives "Save"; with no '&' the index is -1 and
    * the whole value is returned.
    */
   public String getText()
   {
      int idx = getMnemonicIndex();
      String txt = "";
      if ( idx > 0 )
         txt = m_value.substring( 0, idx );

      txt += m_value.substring( idx + 1 );

      return txt;
   }

   public int getMnemonicIndex()
   {
      return m_value.indexOf('&');
   }

   /**
    * Returns the character after the first '&' ("Sa&ve" gives 'v'); with no '&' that is the first
    * character, and an empty value gives 0.
    */
   public int getMnemonic()
   {
      if ( m_value.length() == 0 )
         return 0;

      return m_value.charAt( getMnemonicIndex() + 1 );
   }

}
