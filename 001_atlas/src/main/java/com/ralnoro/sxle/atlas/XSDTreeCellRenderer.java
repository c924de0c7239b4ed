package com.ralnoro.sxle.atlas;

import com.ralnoro.sxle.map.Atom;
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
public class XSDTreeCellRenderer extends DefaultTreeCellRenderer
{
    /** globalized Resources object */
    static ResourceBundle res = ResourceBundle.getBundle("com.ralnoro.sxle.atlas.Resources");

    /**
     * This renderer uses different images for some node types: comments use the declaration image,
     * declarations use the question mark, and the document uses the XSD image.
     */
    private SaneIcon m_iconAttribute       = new SaneIcon("IconAttribute.image");
    private SaneIcon m_iconAttrGroup       = new SaneIcon("IconAttributeGroup.image");
    private SaneIcon m_iconComment         = new SaneIcon("IconXMLDecl.image");
    private SaneIcon m_iconPI              = new SaneIcon("IconXMLProcInst.image");
    private SaneIcon m_iconDecl            = new SaneIcon("IconQuestionMark.image");
    private SaneIcon m_iconDocument        = new SaneIcon("IconXSDDoc.image");
    private SaneIcon m_iconDocTypeDef      = new SaneIcon("IconXMLDTD.image");
    private SaneIcon m_iconError           = new SaneIcon("IconError.image");
    private SaneIcon m_iconEmpty           = new SaneIcon("IconNull.image");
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
  private SaneIcon m_iconDatatypes[]     = { new SaneIcon("IconQuestionMark.image"),
    										   new SaneIcon("IconDTString.image"),
    										   new SaneIcon("IconDTNumeric.image"),
    										   new SaneIcon("IconDTNumeric.image"),
    										   new SaneIcon("IconDTDate.image"),
    										   new SaneIcon("IconDTDateTime.image"),
    										   new SaneIcon("IconDTTime.image"),
    										   new SaneIcon("IconDTSASDate.image"),
    										   new SaneIcon("IconDTSASDate.image"),
    										   new SaneIcon("IconDTSASDateTime.image"),
    										   new SaneIcon("IconDTSASTime.image") };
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
    // The superclass resets the text, colors and default icon on every call, so the comment
    // foreground below does not carry over.
    super.getTreeCellRendererComponent(tree,value,sel,expanded,leaf,row,focus);

    setFont(XMLAtlasContext.getUnicodeFont());

	// The datatype array here has 11 entries, covering Sample datatype codes 0 to 10 only.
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
            // Examples: attributes only gives 1, children with data gives 6, and all three give 7.
            // A schema item holds no value, so its children tell: an attribute group gives
            // attributes, any other child gives children, and no element child means data.
            boolean attrs = false, kids = false;
            for (Atom a : m.getChildren())
                if (((Molecule)a).getType() == Molecule.kET_AttrGroup) attrs = true; else kids = true;
            if (attrs)  ii++;
            if (kids)    ii+=2;
            if (!kids)        ii+=4;
                setIcon(m_iconEleDec[ii]);
            break;

        case Molecule.kET_XMLDecl:
            setIcon(m_iconDecl);
            break;

        case Molecule.kET_DocTypeDef:
            setIcon(m_iconDocTypeDef);
            break;

        case Molecule.kET_Comment:
            // Comments are drawn in the look-and-feel shadow color.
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
        // Error nodes, unknown types and non-Molecule values share the error icon.
        default:
            setIcon(m_iconError);
            break;
      }
    }
    else
      setIcon(m_iconError);
    return(this);
  }
}
