package com.ralnoro.sxle.map;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

/**
 * Describes an SXLE column
 */
public class Column
    extends Atom
    implements Serializable
{
    /**
     * Kept fixed so previously serialized columns can still be read after compatible changes to
     * the class.
     */
    private static final long serialVersionUID = -8561095294102501797L;

    /**
     * Loaded once when the class initializes, so a missing bundle makes the class fail to load
     * rather than making validate() fail later.
     */
    static ResourceBundle res = ResourceBundle.getBundle("com.ralnoro.sxle.map.Resources");

  /** Column Type - "character" */
  public static final int   kT_CHARACTER  = 0;
  /** Column Type - "numeric"   */
  public static final int   kT_NUMERIC    = 1;

  // classData generation
  /** Column Class(classData) - "normal" */
  public static final int kCC_NORMAL     = 0;
  /** Column Class(classData) - "ordinal" */
  public static final int kCC_ORDINAL    = 1;
  /** Column Class(classData) - "filename" */
  public static final int kCC_FILENAME   = 2;
  /** Column Class(classData) - "filepath" */
  public static final int kCC_FILEPATH   = 3;

  /** default column length */
  public final static int  k_defaultLen = 32;

  // -----------------------------------------------------------------------------------------------

  public static final String [] TYPE = {"character", "numeric"};

  /**
   * List that can be used by controls to access valid type values
   */
  public static final List<String> L_TYPES = Arrays.asList(TYPE);

  // -----------------------------------------------------------------------------------------------

  private Format          m_format       = null;    // the SAS 'format' value for the column
  private Format          m_informat     = null;    // the SAS 'informat' value for the column
  private String          m_default      = null;    // specifies a default value for the column
  private ArrayList<String> m_enumValues   = null;    // the list of enumeration values for the column

  /**
   * Holds kT_CHARACTER or kT_NUMERIC; validate() reports any other value.
   */
  private int           m_type;
  /**
   * Used as an index into Datatype.COLUMNTYPE, so it must stay within that array; validate()
   * reports 0 as invalid.
   */
  private int           m_datatype;
  /**
   * Only meaningful for character columns; getLength() reports 0 for numeric ones whatever is
   * stored here.
   */
  private int           m_length;

  private boolean         m_retention    = false;   // sets the retention option in the SXLEMAP column
  private final boolean   m_replace      = false;   // sets the replace option in the SXLEMAP column

  /**
   * Only read and written while SXLEContext reports the non-supported path syntax mode as on.
   */
  private boolean         m_usesNonSupportedSyntax = false;   // is a non-supported path syntax feature used for this xml source path?

  /**
   * Changed only through setColumnClass() and the setNormal/setOrdinal/setFilename/setFilePath
   * methods, each of which rebuilds the column state.
   */
  private int             m_class        = kCC_NORMAL;

  private XPath           m_xPath;

  private XPath           m_xPathInc     = null;
  private XPath           m_xPathDec     = null;
  private XPath           m_xPathReset   = null;

  /**
   * Values for m_condType; 0, as set by clearCond(), matches neither and yields no condition text.
   */
  public static final int kC_ATTRIB_VALUE = 1;
  public static final int kC_POSITIONAL = 2;

  // condition stuff
  private boolean  m_hasCondition  = false;
  private int      m_condType      = 0;
  private String   m_condAttribute = null;
  private String   m_condValue     = null;
  /**
   * -1 when unset; getCondText() emits a positional condition only for values above 0.
   */
  private int      m_condPosition  = -1;

  private Polymer m_polySource = null;

  // -----------------------------------------------------------------------------------------------
  public Column()
  {
  }

  /**
   * <p>
   * Creates a copy of the given column, for use as another column in another location.  Strings,
   * xpaths, formats and the enumeration list are copied; the parent and the polymer are shared.
   */
  public Column(Column col)
  {
      setName(col.getName());
      m_description    = (col.m_description    == null ? null : new String(col.m_description));
      // The copy starts without children of its own.
      m_children       = new ArrayList<Atom>();
      m_xPath          = (col.m_xPath          == null ? null : new XPath(col.m_xPath));
      m_parent         = col.m_parent;
      m_dirty          = col.m_dirty;
      m_format         = (col.m_format         == null ? null : new Format(col.m_format));
      m_informat       = (col.m_informat       == null ? null : new Format(col.m_informat));
      m_default        = (col.m_default        == null ? null : new String(col.m_default));
      m_enumValues     = (col.m_enumValues     == null ? null : new ArrayList<String>(col.m_enumValues));
      m_type           = col.m_type;
      m_datatype       = col.m_datatype;
      m_length         = col.m_length;
      m_retention      = col.m_retention;
      m_class          = col.m_class;
      m_xPathInc       = (col.m_xPathInc       == null ? null : new XPath(col.m_xPathInc));
      m_xPathDec       = (col.m_xPathDec       == null ? null : new XPath(col.m_xPathDec));
      m_xPathReset     = (col.m_xPathReset     == null ? null : new XPath(col.m_xPathReset));
      m_hasCondition   = col.m_hasCondition;
      m_condType       = col.m_condType;
      m_condAttribute  = (col.m_condAttribute  == null ? null : new String(col.m_condAttribute));
      m_condValue      = (col.m_condValue      == null ? null : new String(col.m_condValue));
      m_condPosition   = col.m_condPosition;
      m_usesNonSupportedSyntax = col.m_usesNonSupportedSyntax;
      // use the same polymer object
      m_polySource     = col.m_polySource;
  }

  /**
   * Returns the format
   * @return  format
   */
  public Format getFormat()
  {
      return m_format;
  }

  /**
   * Sets the column format (this is the SAS 'format' for the column)
   *
   * @param format
   */
  public void setFormat(Format format)
  {
      m_format = format;
      m_dirty = true;
  }

  /** Set the polymer that this column was created from
   *
   * @param  p
   */
  public void setPolymer(Polymer p)
  {
      m_polySource = p;
      m_dirty = true;
  }

  /**
   * Return the polymer that this column was created from
   */
  public Polymer getPolymer()
  {
      return m_polySource;
  }

  /**
   * Set the informat
   *
   * @param informat
   */
  public void setInformat(Format informat)
  {
      m_informat = informat;
      m_dirty = true;
  }

  /**
   *  Returns the informat
   *
   * @return  informat
   */
  public Format getInformat()
  {
      return m_informat;
  }

  /**
   * Sets the default value for this column. If column has enumeration and this default value
   * is not already in eunumeration list, it will be added
   *
   * @param theDefault
   */
  public void setDefault(String theDefault)
  {
        // Keeps the rule that, when an enumeration exists, the default is one of its values. Null
        // clears the default without touching the list.
        if (hasEnumeration() && theDefault != null)
        {
            if (!getEnumValues().contains(theDefault))
                addEnumValue(theDefault);
        }
        m_default = theDefault;
        m_dirty = true;
  }

  /**
   * Returns the value of _default.
   *
   * @return  String
   */
  public String getDefault()
  {
      return m_default;
  }

  /**
   * Informs whether the column has a default value
   *
   * @return  boolean
   */
  public boolean hasDefault()
  {
      return m_default != null;
  }

  /**
   * Returns the value of _datatype.
   * @return int
   */
  public int getDatatype()
  {
      return m_datatype;
  }

  /**
   * Sets the datatype for this column
   *
   * @param  datatype
   */
  public void setDatatype(int datatype)
  {
      m_datatype = datatype;
      m_dirty = true;
  }

  /**
   * Sets the type and datatype for this column
   *
   * @param  datatype
   */
  public void setTypeAndDatatype(int datatype)
  {
    m_datatype = datatype;
    // datatype must be a valid index into Datatype.COLUMNTYPE. Format and informat are replaced by
    // copies of the preferred ones for the datatype, discarding any set before.
    setType(Datatype.COLUMNTYPE[datatype]);
    Format fmt = Datatype.preferredFormat(datatype), inf = Datatype.preferredInformat(datatype);
    setFormat(fmt == null ? null : new Format(fmt));
    setInformat(inf == null ? null : new Format(inf));
    m_dirty = true;
  }


  /**
   * Sets the datatype from its name.
   * If the name is not a valid datatype for the version, a datatype matching the column type is used.
   *
   * @param  datatypename
   * @param  version
   */
  public void setDatatype(String datatypename, int version)
  {
      // The fallback depends on the current m_type, so set the type first when both come from
      // outside.
      if (Datatype.isValidType(datatypename, version))
          m_datatype = Datatype.lookup(datatypename, version);
      else    // unknown value: fall back on the character or numeric datatype
          m_datatype = m_type == kT_CHARACTER ? Datatype.kDT_STRING : Datatype.kDT_FLOAT;
      m_dirty = true;
  }

  /**
   * Returns the enumeration values
   *
   * @return List<String>
   */
  public ArrayList<String> getEnumValues()
  {
      return m_enumValues;
  }

  /**
   * Adds an enumeration value to the list of enumeration values
   *
   * @param  val
   */
  public void addEnumValue(String val)
  {
     // Null is ignored and leaves the column unchanged.
     if (val == null)
        return;

      // Creating the list also seeds it with the current default, so the default stays among the
      // enumeration values.
      if (m_enumValues == null)
      {
          m_enumValues = new ArrayList<String>();
          if (hasDefault())
              m_enumValues.add(getDefault());  // always expecting default to be in enumerated list
      }
      // Duplicates are not added; the list keeps insertion order.
      if (!m_enumValues.contains(val))
          m_enumValues.add(val);
      m_dirty = true;
  }

  /**
   * Deletes an enumeration value from the list of enumeration values
   *
   * @param  val
   */
  public void delEnumValue(String val)
  {
      if (m_enumValues!= null)
      {
          m_enumValues.remove(val);

          // if the default value is the same as the enumeration value that we just removed,
          // we will unset the default value.
          if (m_default!= null)
          {
             if (m_default.compareTo(val) == 0)
                 m_default = null;
          }

          // OTOH, If after removing the value, the enumeration list is empty, we will set it to null
          if (m_enumValues.size() == 0)
             m_enumValues= null;
      }
      m_dirty= true;

  }
  /**
   * Set the enumeration values
   *
   * @param enumValues
   */
  public void setEnumValues(ArrayList<String> enumValues)
  {
      // The given list is stored, not copied. Adding the default below therefore also adds it to
      // the caller's list, and later changes by the caller show through here. Null removes the
      // enumeration.
      m_enumValues= enumValues;
      if (hasDefault() && getEnumValues()!=null)
      {
          // add the default to the enumeration set if it is not already there
          if (!getEnumValues().contains(getDefault()))
              addEnumValue(getDefault());
      }
      m_dirty= true;
  }


  /**
   * Returns the length.
   *
   * @return int
   */
  public int getLength()
  {
      // numeric columns never have a length - ever
      if (m_type == kT_NUMERIC)
          return 0;
      else
          return m_length;
  }

  /**
   * Sets the length
   *
   * @param length
   */
  public void setLength(int length)
  {
    // Values below 1 fall back on k_defaultLen: setLength(0) and setLength(-5) both store 32. No
    // upper bound is applied here; validate() reports character lengths above 32767.
    if (length < 1)
        m_length = k_defaultLen;
    else
        m_length = length;

    m_dirty = true;
  }

  /**
   * Informs whether the column is set with the retention option in the SXLE map
   *
   * @return  boolean
   */
  public boolean isRetained()
  {
    return m_retention;
  }

  /**
   * Informs whether the column is set with the replace option in the SXLE map
   *
   * @return  boolean
   */
  public boolean isReplaced()
  {
    // m_replace is final and false, so this always returns false.
    return m_replace;
  }

  /**
   * Sets the retention for the column
   *
   * @param retention
   */
  public void setRetention(boolean retention)
  {
      m_retention = retention;
      m_dirty = true;
  }


  // -----------------------------------------------------------------------------------------------

  /**
   * Determines if this is a normal column
   *
   * @return boolean true m_class is kCC_NORMAL else false
   */
  public boolean isNormal() { return(m_class == kCC_NORMAL ); }


  /**
   * Makes this reference a normal column
   */
  public void setNormal()
  {
      // The old paths must be read before clear(), which resets them. For an ordinal column the
      // main xpath is null, so the increment path is tried, then the decrement path, then the
      // polymer's path.
      XPath old = getXPath();
      if (isOrdinal())
          old = getIncrementXPath();
      if (isOrdinal() && old == null)
          old = getDecrementXPath();
      if (isOrdinal() && old == null && getPolymer() != null)
          old = new XPath(getPolymer().getXPathName());

      clear();
      m_class = kCC_NORMAL;

      // With no path found, the "/" set by clear() stays as the xpath.
      if (old != null)
          setXPath(old);
  }


  /**
   * Determines if this is an ordinal column
   *
   * @return boolean true if m_class is kCC_ORDINAL else false
   */
  public boolean isOrdinal()
  {
      return(m_class == kCC_ORDINAL );
  }

  /**
   * Makes this reference an ordinal column
   */
  public void setOrdinal()
  {
      // Read before clear(), which replaces the xpath with "/".
      XPath old = getXPath();

      clear();
      m_class = kCC_ORDINAL;
      setType(kT_NUMERIC);
      // setDatatype(int) does not check against the type set above; validate() reports a mismatch
      // with Datatype.COLUMNTYPE.
      setDatatype(Datatype.kDT_INT);
      if (old!=null)
      {
          // The same XPath object moves to the increment path and is changed in place, so any
          // holder of the previous xpath sees the change.
          old.setBeginEnd(XPath.kPO_BEGIN);
          setIncrementXPath(old);
      }
      // An ordinal column has no main xpath; getXPathName() then returns null and isAttribute() is
      // false.
      setXPath((XPath)null);
      m_dirty = true;
  }


  /**
   * Determines if this is a filename column
   *
   * @return boolean true if m_class is kCC_FILENAME else false
   */
  public boolean isFilename()
  {
      return(m_class == kCC_FILENAME );
  }


  /**
   * Makes this reference a filename column
   */
  public void setFilename()
  {
      // Nulling the xpath after clear() overrides its "/", so filename columns have no path. The
      // length is then set to 12.
      clear();
      m_class = kCC_FILENAME;
      setXPath((XPath)null);
      setIncrementXPath((XPath)null);
      setDecrementXPath((XPath)null);
      setResetXPath((XPath)null);

      setLength(12);
  }


  /**
   * Determines if this is a file path column
   *
   * @return boolean true if m_class is kCC_FILEPATH else false
   */
  public boolean isFilePath()  { return(m_class == kCC_FILEPATH ); }

  /**
   * Makes this reference a filepath column
   */
  public void setFilePath()
  {
    // Same steps as setFilename(), but with length 256.
    clear();
    m_class = kCC_FILEPATH;
    setXPath((XPath)null);
    setIncrementXPath((XPath)null);
    setDecrementXPath((XPath)null);
    setResetXPath((XPath)null);

    setLength(256);
  }


  /** Clears the column of any information about the previous column state
   */
  private void clear()
  {
      // Leaves m_class, the condition fields and the polymer unchanged; callers set the class
      // right after.
      setType(kT_CHARACTER);
      setDatatype(Datatype.kDT_STRING);
      setXPath("/");

      setIncrementXPath((XPath)null);
      setDecrementXPath((XPath)null);
      setResetXPath((XPath)null);
      setFormat(null);
      setInformat(null);
      setEnumValues(null);
      setDefault(null);
      setRetention(false);
      setLength(k_defaultLen);

      m_dirty = true;
  }


  public int getColumnClass()
  {
      return m_class;
  }

  /**
   * Every call rebuilds the column through clear(), even when colClass equals the current class.
   * Type, datatype, formats, enumeration, default, retention and length are therefore reset.
   * Unknown values make a normal column.
   */
  public void setColumnClass(int colClass)
  {
     switch (colClass)
     {
         case kCC_NORMAL:
             setNormal();
             break;
         case kCC_ORDINAL:
             setOrdinal();
             break;
         case kCC_FILEPATH:
             setFilePath();
             break;
         case kCC_FILENAME:
             setFilename();
             break;
         default:
             setNormal();
             break;
     }
  }
  // -----------------------------------------------------------------------------------------------

  /**
   * Returns the value of _type.
   *
   * @return int
   */
  public int getType()
  {
      return m_type;
  }

  /**
   * Sets the type for this column
   *
   * @param  type
   */
  public void setType(int type)
  {
      m_type = type;
      m_dirty = true;
  }

  /**
   * Sets the type for this column from the value string value
   *
   * @param  typename column type
   */
  public void setType(String typename)
  {
    // Case-insensitive; any name other than "numeric" gives a character column. typename must not
    // be null.
    if (typename.equalsIgnoreCase(Column.TYPE[Column.kT_NUMERIC]))
        m_type = kT_NUMERIC;
    else
        m_type = kT_CHARACTER;
    m_dirty = true;
  }


  // -----------------------------------------------------------------------------------------------
  //  Following methods present a common interface for other utility classes

  /**
   * Informs whether this column has a format
   *
   * @return  boolean
   */
  public boolean hasFormat()
  {
      return m_format!=null;
  }

  /**
   * Informs whether this column has a SAS informat
   *
   * @return  boolean
   */
  public boolean hasInformat()
  {
    return m_informat != null;
  }

  /**
   * Informs whether this column is based on an enumeration of values
   *
   * @return  boolean
   */
  public boolean hasEnumeration()
  {
      return m_enumValues!=null;
  }

  /**
   *  Returns the xpath of the column
   */
  public XPath getXPath()
  {
      return m_xPath;
  }

  /**
   *  Sets the xpath of the column
   */
  public void setXPath(XPath xp)
  {
      m_xPath = xp;
      m_dirty = true;
  }

  public XPath getIncrementXPath()
  {
      return m_xPathInc;
  }

  public void setIncrementXPath(XPath xPath)
  {
      m_xPathInc = xPath;
      m_dirty = true;
  }

  public void setIncrementXPath(String xp)
  {
      if (m_xPathInc == null)
          m_xPathInc = new XPath(xp);
      else
          m_xPathInc.setValue(xp);
      m_dirty = true;
  }

  public XPath getDecrementXPath()
  {
      return m_xPathDec;
  }

  public void setDecrementXPath(XPath xPath)
  {
      m_xPathDec = xPath;
      m_dirty = true;
  }

  public void setDecrementXPath(String xp)
  {
      if (m_xPathDec == null)
          m_xPathDec = new XPath(xp);
      else
          m_xPathDec.setValue(xp);
      m_dirty = true;
  }

  public XPath getResetXPath()
  {
      return m_xPathReset;
  }

  public void setResetXPath(XPath xp)
  {
      m_xPathReset = xp;
      m_dirty = true;
  }

  public void setResetXPath(String xp)
  {
      if (m_xPathReset == null)
          m_xPathReset = new XPath(xp);
      else
          m_xPathReset.setValue(xp);
      m_dirty = true;
  }

  public String getCondAttribute()  {  return m_condAttribute; }
  public int    getCondPosition()   {  return m_condPosition;  }
  public int    getCondType()       {  return m_condType;      }
  public String getCondValue()      {  return m_condValue;     }

  public void setCondAttribute(String condAttribute) { m_condAttribute = condAttribute; m_dirty = true; }
  public void setCondPosition(int condPosition) { m_condPosition = condPosition; m_dirty = true; }
  public void setCondType(int condType) { m_condType = condType; m_dirty = true; }
  public void setCondValue(String condValue) { m_condValue = condValue; m_dirty = true; }

  /**
   * Generates a condition text of the form [position()=n] or [@attr="value"]
   */
  public String getCondText()
  {
    String txt = "";
    // Example: positional with position 3 gives [position()=3]; attribute lang with value en gives
    // [@lang="en"]. Positional with position 0 or less, or type 0, gives "". The attribute form
    // does not check hasCondition().
    if (m_condType == kC_POSITIONAL && m_condPosition> 0)
        txt = "[position()="+Integer.toString(m_condPosition) + "]";
    else
    if (m_condType == kC_ATTRIB_VALUE)
        txt = "[@"+m_condAttribute+"="+"\""+m_condValue+"\"]";
    return txt;
  }

  /**
   * Clears the condition parts
   */
  public void clearCond()
  {
    m_hasCondition   = false;
    m_condType       = 0;
    m_condAttribute  = null;
    m_condValue      = null;
    m_condPosition   = -1;
  }

  /**
   * Set the condition text which conforms to xpath condition syntax
   * Get this from getCondText()
   * condText must have form [attr="value"] or [@attr="value"] or [position() = <long>]
   * @param  condText
   */
  public void setCondText(String condText)
  {
    // Clearing first means that input lacking '[', ']' or '=' leaves no condition at all.
    clearCond();
    int lbpos = condText.indexOf('[');
    int rbpos = condText.indexOf(']');
    int eqpos = condText.indexOf('=');

    int ptxt  = condText.indexOf("position()");

    if (lbpos >= 0 && rbpos >= 0 && eqpos >= 0)
    {
        m_hasCondition = true;
        // The test is greater than 0, so "position()" must follow at least one character such as
        // the '['.
        if (ptxt > 0)
        {
            m_condType = kC_POSITIONAL;
            // The text between the first '=' and the first ']'; anything Integer.parseInt rejects
            // becomes position 1.
            String val = condText.substring(eqpos+1, rbpos);
            try
            {
                m_condPosition = Integer.parseInt(val);
            }
            catch (Exception e)
            {
               m_condPosition = 1;  // default
            }
        }
        else
        {
            m_condType = kC_ATTRIB_VALUE;
            // The attribute name lies between '[' and '=', with one leading '@' dropped.
            String val = condText.substring(lbpos+1, eqpos);
            // may start with @
            if (val.startsWith("@"))
                val = val.substring(1);
            m_condAttribute = val;
            // Assumes one quote character directly after '=' and directly before ']': [@lang="en"]
            // gives value en.
            val = condText.substring(eqpos+2, rbpos-1);
            m_condValue = val;
        }
        // The dirty flag is set only when a condition was recognized.
        m_dirty = true;
    }
    else
        m_hasCondition = false;
  }

  /**
   * Informs if the xpath is an attribute (embedded "@" character)
   * Ordinal columns are never attributes.
   *
   * @return boolean
   */
  public boolean isAttribute()
  {
    if (isOrdinal())
        return false;
    // Index above 0, so a path starting with '@' is not counted as an attribute.
    if (m_xPath != null && m_xPath.getValue()!=null)
        return m_xPath.getValue().indexOf('@') > 0;
    else
        return false;
  }

  /**
   * Informs whether the column has a condition
   *
   * @return  boolean
   */
  public boolean hasCondition()
  {
    return m_hasCondition;
  }

  /**
   * sets the condition option
   *
   * @param hasCondition  has condition on/off
   */
  public void setHasCondition(boolean hasCondition)
  {
      m_hasCondition= hasCondition;
      // Turning a condition on forces retention off; turning it off clears every condition part.
      if (!m_hasCondition)
          clearCond();
      else
          setRetention(false);
      m_dirty= true;
  }

  /**
   * Set the xpath from the given value as is. To split off a condition, use parseXPath().
   * @param  xp
   */
  public void setXPath(String xp)
  {
    // Any condition text stays in the xpath, and the condition fields are left as they were.
    m_xPath = new XPath(xp);
    m_dirty = true;
  }

  /**
   * Parses a raw xpath (one that may contain conditions) into its parts
   * @param  xp
   */
  public void parseXPath(String xp)
  {
    int pos = xp.indexOf("[");
    String base;
    // Only a '[' after the first character splits the path. With none, the existing condition
    // fields are kept. The condition runs from the first '[' to the end, but setCondText() reads
    // only up to the first ']'. Example: /a/b[@id="x"] gives xpath /a/b, attribute id, value x.
    if (pos> 0)
    {
       base = xp.substring(0, pos);
       String cond = xp.substring(pos);
       setCondText(cond);
    }
    else
        base = xp;
    m_xPath = new XPath(base);
    m_dirty = true;
  }

  /**
   * Validates this object
   *
   * @param  issues  the list of validation issues detected
   * @return boolean true if object is valid, false if problem exists
   */
  public boolean validate(ArrayList<ValidationIssue> issues)
  {
      boolean isOK = true;

      // Requires a parent whose own parent is a Map; the branch checks further down also need the
      // parent to be a Table.
      String tName = getParent().getName();
      int version = ((Map)getParent().getParent()).getVersionID();

      // Version 1.0 rejects ordinal columns, and versions before 1.9 reject filename and filepath
      // columns.
      if (version == Map.kMV_1_0 && isOrdinal())
      {
          isOK = false;
          String msg = MessageFormat.format(res.getString("VMsgColumnNoOrdIn10.txt") , new String[] {getName(),tName});
          issues.add(new ValidationIssue(ValidationIssue.kSEV_ERR, msg, this));
      }

      if (version < Map.kMV_1_9)
      {
          if (isFilename())
          {
              isOK = false;
              String msg = MessageFormat.format(res.getString("VMsgColumnNoFilenameBefore19.txt"), new String[] {getName(),tName});
              issues.add(new ValidationIssue(ValidationIssue.kSEV_ERR, msg, this));
          }
          if (isFilePath())
          {
              isOK = false;
              String msg = MessageFormat.format(res.getString("VMsgColumnNoFilePathBefore19.txt"), new String[] {getName(),tName});
              issues.add(new ValidationIssue(ValidationIssue.kSEV_ERR, msg, this));
          }
      }


      if (!SASName.isValid(this.getName()))
      {
          isOK = false;
          String msg = MessageFormat.format(res.getString("VMsgColumnNameInvalid.txt"), new String[] {getName(),tName});
          issues.add(new ValidationIssue(ValidationIssue.kSEV_ERR, msg, this));
      }

      if (SASName.isReserved(this.getName()))
      {
          isOK = false;
          String msg = MessageFormat.format(res.getString("VMsgColumnNameReserved.txt"), new String[] {getName(),tName});
          issues.add(new ValidationIssue(ValidationIssue.kSEV_ERR, msg, this));
      }

      if (isOrdinal() && hasEnumeration())
      {
          isOK = false;
          String msg = MessageFormat.format(res.getString("VMsgColumnOrdEnum.txt"), new String[] {getName(),tName});
          issues.add(new ValidationIssue(ValidationIssue.kSEV_ERR, msg, this));
      }

      if (isOrdinal() && hasCondition())
      {
          isOK = false;
          String msg = MessageFormat.format(res.getString("VMsgColumnOrdCond.txt"), new String[] {getName(),tName});
          issues.add(new ValidationIssue(ValidationIssue.kSEV_ERR, msg, this));
      }

      if (isOrdinal())
      {
          if (m_xPathInc != null && m_xPathInc.getValue() != null && m_xPathInc.getValue().contains("@"))
          {
              isOK = false;
              String msg = MessageFormat.format(res.getString("VMsgColumnNoAttrIncPath.txt") , new String[] {m_xPathInc.getValue(), getName(),tName});
              issues.add(new ValidationIssue(ValidationIssue.kSEV_ERR, msg, this));
          }
          if (m_xPathDec != null && m_xPathDec.getValue() != null && m_xPathDec.getValue().contains("@"))
          {
              isOK = false;
              String msg = MessageFormat.format(res.getString("VMsgColumnNoAttrDecPath.txt") , new String[] {m_xPathDec.getValue(), getName(),tName});
              issues.add(new ValidationIssue(ValidationIssue.kSEV_ERR, msg, this));
          }
          if (!(m_xPathInc != null && m_xPathInc.isValid()) && !(m_xPathDec != null && m_xPathDec.isValid()))
          {
              isOK = false;
              String msg = MessageFormat.format(res.getString("VMsgColumnNoOrdPath.txt") , new String[] {getName(), tName});
              issues.add(new ValidationIssue(ValidationIssue.kSEV_ERR, msg, this));
          }
          if (m_xPathReset != null && m_xPathReset.getValue() != null && m_xPathReset.getValue().contains("@"))
          {
              isOK = false;
              String msg = MessageFormat.format(res.getString("VMsgColumnNoAttrResetPath.txt") , new String[] {m_xPathReset.getValue(), getName(),tName});
              issues.add(new ValidationIssue(ValidationIssue.kSEV_ERR, msg, this));
          }

      }


      if (getDatatype() == Datatype.kDT_UNKNOWN)
      {
          isOK = false;
          String msg = MessageFormat.format(res.getString("VMsgColumnDatatypeInvalid.txt") , new String[] {getName(),tName});
          issues.add(new ValidationIssue(ValidationIssue.kSEV_ERR, msg, this));
      }

      if (getType() != kT_CHARACTER && getType() != kT_NUMERIC)
      {
          isOK = false;
          String msg = MessageFormat.format(res.getString("VMsgColumnTypeInvalid.txt") , new String[] {getName(),tName});
          issues.add(new ValidationIssue(ValidationIssue.kSEV_ERR, msg, this));
      }

      if (getType()== kT_NUMERIC && getLength() != 0)
      {
          isOK = false;
          String msg = MessageFormat.format(res.getString("VMsgColumnNumLen.txt") , new String[] {getName(),tName});
          issues.add(new ValidationIssue(ValidationIssue.kSEV_WARN, msg, this));
      }

      // getDatatype() must index Datatype.COLUMNTYPE.
      if (getType() != Datatype.COLUMNTYPE[getDatatype()])
      {
          isOK = false;
          String msg = MessageFormat.format(res.getString("VMsgColumnTypeMismatch.txt") , new String[] {getName(),tName});
          issues.add(new ValidationIssue(ValidationIssue.kSEV_ERR, msg, this));
      }

      if (getFormat() != null && !this.getFormat().isValid())
      {
          isOK = false;
          String msg = MessageFormat.format(res.getString("VMsgColumnFormatInvalid.txt") , new String[] {getName(),tName});
          issues.add(new ValidationIssue(ValidationIssue.kSEV_ERR, msg, this));
      }

      if (getInformat() != null && !this.getInformat().isValid())
      {
          isOK = false;
          String msg = MessageFormat.format(res.getString("VMsgColumnInformatInvalid.txt") , new String[] {getName(),tName});
          issues.add(new ValidationIssue(ValidationIssue.kSEV_ERR, msg, this));
      }


      // if non-numeric, check length
      if (getType() == kT_CHARACTER && (getLength() < 1 || getLength() > 32767))
      {
          isOK = false;
          String msg = MessageFormat.format(res.getString("VMsgColumnLengthInvalid.txt") , new String[] {getName(),tName});
          issues.add(new ValidationIssue(ValidationIssue.kSEV_ERR, msg, this));
      }

      if (hasCondition() && isAttribute() && getCondType() == kC_POSITIONAL)
      {
          isOK = false;
          String msg = MessageFormat.format(res.getString("VMsgColumnPosCondAttr.txt") , new String[] {getName(),tName});
          issues.add(new ValidationIssue(ValidationIssue.kSEV_ERR, msg, this));
      }

      // Ordinal, filename and filepath columns skip the path checks, since they carry no main
      // xpath of their own.
      if (!isNormal())
        return isOK;

      // Both path failures return at once, so the branch checks below always see a valid xpath.
      if (m_xPath == null)
      {
          isOK = false;
          String msg = MessageFormat.format(res.getString("VMsgColumnNoXPath.txt") , new String[] {getName(),tName});
          issues.add(new ValidationIssue(ValidationIssue.kSEV_ERR, msg, this));
          return isOK;  // get out immediately
      }
      else if (!m_xPath.isValid())    // validate the xPath
      {
          isOK = false;
          String msg = MessageFormat.format(res.getString("VMsgColumnXPathInvalid.txt") , new String[] {getName(),tName, m_xPath.getValue()});
          issues.add(new ValidationIssue(ValidationIssue.kSEV_ERR, msg, this));
          return isOK;
      }

      if (hasCondition())
      {
          ; // a conditional column is not checked against the table branch
      }
      else
      {
          // Both tests compare whole path steps. Example with table path /a/b: column /a/b/c is
          // inside (retention not expected), /a is an ancestor (retention expected), and /x/y,
          // /a/bc and /ab are outside the branch.
          String xp = ((Table)getParent()).getXPath().getValue();
          int pos = (getXPath().getValue() + "/").indexOf(xp + "/");
          boolean identical = getXPath().getValue().compareTo(xp) == 0;
          if (pos != 0 && !identical)
          {
              int pos2 = (xp + "/").indexOf(getXPath().getValue() + "/");
              if (pos2 !=0)  // column path is neither inside nor an ancestor of the table path
              {
                  // Outside-branch reports do not make the result false.
                  String msg = MessageFormat.format(res.getString("VMsgColumnOutsideBranch.txt") , new String[] {getName(),tName});
                  issues.add(new ValidationIssue(ValidationIssue.kSEV_WARN, msg, this));
              }
              else
              {
                  if (!m_retention)
                  {
                      // column path is an ancestor of the table path
                      String msg = MessageFormat.format(res.getString("VMsgColumnRetainNotSet.txt") , new String[] {getName(),tName});
                      issues.add(new ValidationIssue(ValidationIssue.kSEV_INFO, msg, this));
                  }
              }
          }
          else
          // column path lies within the table branch, retention is not expected
          {
              if (m_retention)
              {
                  String msg = MessageFormat.format(res.getString("VMsgColumnRetainSet.txt") , new String[] {getName(),tName});
                  issues.add(new ValidationIssue(ValidationIssue.kSEV_INFO, msg, this));
              }
          }
      }

      return isOK;
  }



  // only honoured when the non-supported path syntax mode is on
  public boolean getUsesNonSupportedSyntax()
  {
      if(SXLEContext.useNonSupportedPathSyntaxMode())
    	  return m_usesNonSupportedSyntax;
      else
    	  return false;
  }
  /**
   * While the mode is off, values are dropped, so turning it on later does not bring back an
   * earlier setting.
   */
  public void setUsesNonSupportedSyntax(boolean val)
  {
	  if(SXLEContext.useNonSupportedPathSyntaxMode()) {
	      m_usesNonSupportedSyntax = val;
	      m_dirty = true;
	  }
  }

  /**
   * Returns the value of the xpath, or null if there is none.
   *
   * @return String
   */
  @Override
  public String getXPathName()
  {
		// Null for columns with no main xpath, such as ordinal, filename and filepath columns.
		return (m_xPath != null ? m_xPath.getValue() : null);
  }

}
