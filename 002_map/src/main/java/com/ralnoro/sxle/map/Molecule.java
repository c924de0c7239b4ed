package com.ralnoro.sxle.map;

import java.util.ResourceBundle;

import org.xml.sax.Attributes;

/** 
 * A Molecule is any Atom contained by some other Molecule.
 * 
 * A Molecule is also a node type used in the map model. 
 * Molecules are used to represent arbitrary types of
 * structured items such as an XML <em>Document</em>,
 * an XML <em>Element</em>,
 * an XML <em>Header</em>,
 * an XML <em>Comment</em>,
 * an XML grouping of <em>Attributes</em>, or
 * an XML <em>Attribute</em>.
 * 
 * Not every molecule is used.
 * 
 */
public class Molecule extends Atom {
  private static final long serialVersionUID = -7987433693912604095L;
  static ResourceBundle res = java.util.ResourceBundle.getBundle("com.ralnoro.sxle.map.Resources");
  /** MetaTreeNode Type definitions (nature of each node in the tree)
   * kET == Element Type
   * */
  public static final int kET_Document=0; 
  public static final int kET_Element=1; 
  public static final int kET_XMLDecl=2;
  public static final int kET_DocTypeDef=3;
  public static final int kET_Comment=4;
  public static final int kET_ProcessingInstruction=5;
  public static final int kET_AttrGroup=6;
  public static final int kET_Attribute=7; 
  public static final int kET_Error=8;
  
  /**
   * The buffer starts empty, so getValue() returns "" before any setValue().
   */
  protected StringBuffer m_value = new StringBuffer();
  /**
   * With accumulation on, repeated setValue() calls concatenate: "ab" then "c" gives "abc".
   */
  protected boolean m_accumulate = true;
  protected boolean m_hasAttrs = false;
  protected int m_type = kET_Element;
  
  /**
   * Create a Molecule
   */
  public Molecule() {
    m_namespace=null;
  }
  
  /**
   * addAttributes organizes a set of individual attributes into a new
   * <em>Attributes</em> group node added as a child of this Molecule.
   * Each attribute becomes a child Molecule of the group node.
   * Nothing is added if the attribute list is empty.
   * 
   * @param attrs contains the list of attributes in the attribute collection
   * @param esp is the top-level parser containing the namespace map
   */
  public void addAttributes( Attributes attrs, ExtendedSAXParser esp ) {
    // An empty attribute list adds no group and leaves m_hasAttrs false.
    if (attrs.getLength()==0) return;
    // hasChildren() relies on this flag to discount the single group node added below.
    m_hasAttrs=true;
    Molecule aNode = new Molecule();
    aNode.setName("Attributes");
    aNode.setDescription(res.getString("AttributeGroupNodeDescription.txt"));
    aNode.setType(Molecule.kET_AttrGroup);  
    addChild(aNode);    
    for ( int a=0; a<attrs.getLength(); a++ ) {
      String pre = attrs.getQName(a);
      // The prefix is the QName text before the first colon, e.g. "xs:type" gives "xs". Without a
      // colon the prefix is null.
      if ( pre != null && pre.contains(":") ) {
        pre = pre.substring(0,pre.indexOf(':'));
      } else
        pre=null;
      String uri = attrs.getURI(a);
      Namespace ns = null;
      // The namespace lookup runs only when the URI is non-null.
      if (uri != null )
        ns = esp.findMRUMatchingNamespace( pre,uri );
      String attrName = attrs.getLocalName(a);
      // An attribute with no local name is named "Attribute".
      if (attrName==null || attrName.length()<1) 
        attrName = "Attribute";
      Molecule aChild = new Molecule();
      aChild.setName(attrName);
      if ( ns != null )
        aChild.setNamespace(ns );
      // The attribute's URI is kept as its description.
      aChild.setDescription(attrs.getURI(a));
      // The child is new and its buffer is empty, so appending here has the same effect as
      // assigning.
      aChild.setValue(attrs.getValue(a));
      aChild.setType( Molecule.kET_Attribute );
      
      aNode.addChild(aChild);
    }
    
    return;
  }
  
  /** Molecule.getValue returns the string value held by the Molecule.
   * @return a String if the atom is a leaf node
   */
  public String getValue() { 
    return m_value.toString();    
  }

  /** Molecule.setValue sets the value of the Molecule.
   * The value is appended when accumulation is enabled, otherwise replaced.
   * @param val is the value
   */
  public void setValue(String val) {
      if ( m_accumulate && m_value != null )
        m_value.append(val);
      else
        m_value.replace(0,m_value.length(),val);
  }
  
  /** getAccumulate - get the accumulation setting for Molecule 
   *  @return the current value.
   */
  public boolean getAccumulate() { return m_accumulate; }
  
  /** setAccumulate - indicate whether values are appended by setValue
   *  @param acc true enables this feature
   */
  public void setAccumulate( boolean acc ) { m_accumulate = acc; }
  
  /** Molecule.toString converts the Molecule's data to a String.
   * It returns the node name, followed by "=" and the node's data
   * value if the Molecule holds a non-empty value.
   */
  public String toString() {
    String txt = getName(); 
    if ( m_value != null && m_value.length() > 0 )
      txt = txt + "=" + m_value;
    return txt;
  }

  /**
   * This is the character length of the value. MapSchemaComparator compares it with the column
   * length.
   */
  public int getLength() { 
    if ( m_value != null )
      return m_value.length();
    else 
      return 0;
  }
  
  public boolean hasData() { return  m_value != null; }
  public boolean hasAttributes() { return m_hasAttrs; }
  
  public boolean hasChildren() {
    // The attribute group counts as no child. With attributes plus two elements, size 3 gives
    // true; with attributes only, size 1 gives false.
    if ( m_hasAttrs )
      return ( m_children.size() > 1 ) ? true : false;
    else 
      return (m_children.size() > 0) ? true : false;
  }
  /** getType - returns the type of node held by this Atom
   */
  public int getType() { return m_type; }
  
  /** setType - set the type code for the Molecule
   */
  public void setType(int t) { m_type = t; }
  
  /** getExpandedXPath - builds the fully-expanded XPath for the Atom node
   * This function is called recursively for all branches in the tree 
   * from the branch to the root element
   * @return String result
   */
  public String getExpandedXPathName() {
    String exxpn = "";
    // Built from the root down, so the parent's path comes first.
    if ( m_parent != null )
      exxpn = exxpn + m_parent.getExpandedXPathName();
    switch ( getType() ) {
      case kET_Element:
        exxpn = exxpn + "/";
        exxpn = exxpn + getExpName();
        break;
      case kET_AttrGroup:
        exxpn = exxpn + "/@";
        break;
      case kET_Attribute:
        exxpn = exxpn + getExpName();
        break;
      // Any other type returns "", dropping the parent's prefix as well.
      default: 
        return ""; // no XPath available
    }
    return exxpn;
  }
  
  /** getXPathName - builds the fully-qualified XPath for the Atom node
   * This function is called recursively for all branches in the tree 
   * from the branch to the root element
   * @return String result
   */
  public String getXPathName() {
    return getXPathName( (m_parent == null) ? "" : m_parent.getXPathName() );
  }

  /** builds the XPath of this node below the given XPath of its parent
   * @param ern the parent's XPath
   * @return String result
   */
  public String getXPathName(String ern) {
    // Example: element "a" then AttrGroup then attribute "id" gives "/a" + "/@" + "id" = "/a/@id".
    switch ( getType() ) {
      case kET_Element:
        ern = ern + "/"; // may create an empty step
        ern = ern + getERName();
        break;
      case kET_AttrGroup:
        ern = ern + "/@";
        break;
      case kET_Attribute:
        ern = ern + getERName();
        break;
      default:
        return ""; // no xpath available
    }
    return ern;
  }
  
  /** getERName 
   * @return the namespace qualified name.
   */
  public String getERName() {
    String ern = "";
    if ( hasNamespace() )
      ern = ern + "{" + getNamespace().getIndex() + "}";
    ern = ern + getName();
    return ern;
  }
  
  public String getExpName() {
    String expn = "";
    // The expanded form puts the URI in braces, where getERName() puts the index.
    if ( hasNamespace() )
      expn = expn + "{" + getNamespace().getURI() + "}";
    expn = expn + getName();
    return expn;
  }
}
