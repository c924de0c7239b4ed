/*
 * Chooses the font, icon and, for comments, the text colour of each row in an atlas tree view.
 * Swing reuses one renderer for every row. Each call lets the superclass set the text and the
 * selection colours, applies the shared application font, and then replaces the icon. A Sample
 * gets an icon from its datatype index. A Molecule gets one by its type, and an element picks one
 * of eight icons from a three-bit index. Any other value gets the error icon.
 */
package com.ralnoro.sxle.atlas;

import com.ralnoro.sxle.map.Molecule;
import com.ralnoro.sxle.map.Sample;

import java.awt.Component;
import java.util.ResourceBundle;

import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;

//=================================================================
/** Tree cell render for the atlas tree views
 *  @see DefaultTreeCellRenderer
 */
//=================================================================
public class XMLTreeCellRenderer extends DefaultTreeCellRenderer
{
    /** globalized Resources object */
    static ResourceBundle res = ResourceBundle.getBundle("com.ralnoro.sxle.atlas.Resources");

    /**
     * Icons are created once per renderer instance, not on each row.
     */
    private SaneIcon m_iconAttribute       = new SaneIcon("IconAttribute.image");
    private SaneIcon m_iconAttrGroup       = new SaneIcon("IconAttributeGroup.image");
    private SaneIcon m_iconComment         = new SaneIcon("IconXMLComment.image");
    private SaneIcon m_iconPI              = new SaneIcon("IconXMLProcInst.image");
    private SaneIcon m_iconDecl            = new SaneIcon("IconXMLDecl.image");
    private SaneIcon m_iconDocument        = new SaneIcon("IconXMLDoc.image");
    private SaneIcon m_iconDocTypeDef      = new SaneIcon("IconXMLDTD.image");
    private SaneIcon m_iconError           = new SaneIcon("IconError.image");
    /**
     * Entry order must follow the index built below: attributes add 1, children add 2, data adds
     * 4, so the index runs from 0 to 7.
     */
    private SaneIcon m_iconEleDec[]        = { new SaneIcon("IconXMLE000.image"),
                                               new SaneIcon("IconXMLE00A.image"),
                                               new SaneIcon("IconXMLE0C0.image"),
                                               new SaneIcon("IconXMLE0CA.image"),
                                               new SaneIcon("IconXMLED00.image"),
                                               new SaneIcon("IconXMLED0A.image"),
                                               new SaneIcon("IconXMLEDC0.image"),
                                               new SaneIcon("IconXMLEDCA.image")  };
  //_____________________________________
  /** Data type icons */
  SaneIcon ico_qm = new SaneIcon("IconQuestionMark.image");
  /**
   * These are kept as fields so the datatype table below can use the same icon at more than one
   * index.
   */
  SaneIcon ico_str= new SaneIcon("IconDTString.image");
  SaneIcon ico_num= new SaneIcon("IconDTNumeric.image");
  SaneIcon ico_dat= new SaneIcon("IconDTDate.image");
  SaneIcon ico_dt = new SaneIcon("IconDTDateTime.image");
  SaneIcon ico_tim= new SaneIcon("IconDTTime.image");
  SaneIcon ico_sda= new SaneIcon("IconDTSASDate.image");
  SaneIcon ico_sdt= new SaneIcon("IconDTSASDateTime.image");
  SaneIcon ico_stm= new SaneIcon("IconDTSASTime.image");
    /**
     * Indexed by Sample.getDatatype(), which must return 0 to 13. Several indexes share an icon:
     * for example, 2 and 3 both show ico_num, and 7, 8 and 11 all show ico_sda.
     */
    private SaneIcon m_iconDatatypes[]     = { ico_qm,   ico_str,  ico_num,  ico_num,
    										   ico_dat,  ico_dt,   ico_tim,
    										   ico_sda,  ico_sda,  ico_sdt,  ico_stm,
    										   ico_sda,  ico_sdt,  ico_stm };
    //_______________________________________
	/** Returns the vizualization of the given element.
	 *  @param	tree		Tree structure object containing this elmeent
	 *  @param	value		Tree element object being rendered
	 *  @param	sel			Selected flag
	 *  @param	expanded	Expanded flag
	 *  @param	leaf		Leaf flag
	 *  @param	row			Row number
	 *  @param	focus		Focus flag
	 */
  public Component getTreeCellRendererComponent(
                          JTree tree,
                          Object value,
                          boolean sel,
                          boolean expanded,
                          boolean leaf,
                          int row,
                          boolean focus)
  {
    // This runs first because it sets the text, the selection colours and a default icon, and the
    // steps below override the icon.
    super.getTreeCellRendererComponent(tree,value,sel,expanded,leaf,row,focus);
	// The font is read on every row, but the preferences are loaded only on the first call, when
	// none is cached.
	setFont(XMLAtlasContext.getUnicodeFont());

	// Sample is checked before Molecule, and the early return means a Sample never reaches the
	// type switch.
	if (value instanceof Sample)
	{ int i = ((Sample)value).getDatatype();
   			setIcon(m_iconDatatypes[i]);
	  return(this);
	}

    if (value instanceof Molecule)
    { Molecule m = (Molecule)value;
      switch (m.getType())
      {
        case Molecule.kET_Document:
            setIcon(m_iconDocument);
            break;

        case Molecule.kET_Element:
            // element icon index: attributes +1, children +2, data +4
            int ii = 0;
            if (m.hasAttributes())  ii++;
            if (m.hasChildren())    ii+=2;
            if (m.hasData())        ii+=4;
                setIcon(m_iconEleDec[ii]);
            break;

        case Molecule.kET_XMLDecl:
            setIcon(m_iconDecl);
            break;

        case Molecule.kET_DocTypeDef:
            setIcon(m_iconDocTypeDef);
            break;

        case Molecule.kET_Comment:
            // The gray lasts only for this row, because the superclass call resets the foreground
            // for each row.
            setForeground(javax.swing.UIManager.getColor("controlShadow"));
            setIcon(m_iconComment);
            break;

        case Molecule.kET_ProcessingInstruction:
            setIcon(m_iconPI);
            break;

        case Molecule.kET_AttrGroup:
            setIcon(m_iconAttrGroup);
            break;

        case Molecule.kET_Attribute:
            setIcon(m_iconAttribute);
            break;

        case Molecule.kET_Error:
        // Error nodes, unknown types and any value that is not a Molecule get the error icon.
        default:
            setIcon(m_iconError);
            break;
      }
    }
    else
      setIcon(m_iconError);
    // The same component comes back for every row, set up for this value.
    return(this);
  }
}
