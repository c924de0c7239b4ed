package com.ralnoro.sxle.map;

import java.util.ArrayList;

import org.xml.sax.Attributes;

/**
 * An Polymer of XML Atoms.
 *
 * <p> Concrete subclass of Molecule.
 * A Polymer is a multi-cardinal Molecule that combines many
 * repeated occurrences of a Molecule into a single unbounded element.
 *
 * @see com.ralnoro.sxle.map.Molecule
 */

public class Polymer
  extends Molecule
{

  /***************************
   * Class Implementation
   ***************************/

  /** Serial version UID */
  private static final long serialVersionUID = 1741833429037566987L;

  /** Number of occurrences of the Polymer sub-elements. */
  private int m_recurrence = 1;

  /** The recurrence count at the current level for each sub-element of the Polymer. */
  private int m_cardinality = 1;

  /** The maximum recurrence count among all occurrences (as determined by recurrences of its parent's for which the property is valid). */
  private int m_max_cardinality = 1;

  /** 
   * An ordered list of m_sampleLimit or fewer samples (each tagged with its data type) from which the  entropy of the data is assessed.
   */
  private ArrayList<Sample> m_samples = new ArrayList<Sample>();

  /** 
   * The total number of sample instances seen.
   */
  private int m_samplePoolSize = 0;  


  /** The maximum number of samples to collect.  -1 until initialized. */
  private static int m_sampleLimit = -1;

  /** The maximum (observed) length of the Polymer's value. */
  private int m_maxLen = 0;

  /** The probable data-type of the attribute. */
  private int m_probDataType = Datatype.kDT_UNKNOWN;

  /** Flags duplicate samples being collected */
  private static  boolean m_allowDupes = true;

  /** Flags if duplicate samples setting has been initialized */
  private static boolean m_allowDupesSet = false;






  /*****************************
   * Constructor & Methods
   *****************************/

  //----------------------------------------------------------
  /** Creates a Polymer.
   */
  public Polymer() {
    super();
    initLimit();
    initAllowDuplicateSamples();
  } //Polymer()




  //----------------------------------------------------------
  /** Creates a Polymer based on molecule reference.
   */
  public Polymer(Molecule mol) {
    // Copies identity and type from the molecule, while counters and samples start at their
    // defaults.
    super();
    initLimit();
    initAllowDuplicateSamples();
    setName(mol.getName());
    m_description = mol.getDescription();
    m_namespace = mol.getNamespace();
    m_hasAttrs = mol.hasAttributes();
    m_type = mol.getType();
  } //Polymer(Molecule)




  //----------------------------------------------------------
  /** Changes the sample limit.
   * The default value of the sample limit is taken from SXLEContext
   * until the method is called, at which time the specified value
   * overrides it.
   * @param limit The upper bound of the number of samples collected.
   */
  static public void setLimit(int limit) {
    m_sampleLimit = limit;
  } //setLimit(int)




  //----------------------------------------------------------
  /** Returns the current sampling limit setting.
   * @return The current sampling limit setting, or -1 if no setting is set.
   */
  static public int getLimit() {
    initLimit();
    return m_sampleLimit;
  } //getLimit()




  //----------------------------------------------------------
  /** Loads the sampling limit from SXLEContext if it is not already set.
   */
  static private void initLimit() {
    // The limit is shared by every Polymer. A negative value from SXLEContext leaves it at -1, so
    // the load is tried again on the next call. Calling setLimit with a negative value makes it
    // reload the same way.
    if(m_sampleLimit<0) {
      int sl = SXLEContext.sampleLimit();
      if(sl>=0) m_sampleLimit = sl;
    }
  } //initLimit()




  //----------------------------------------------------------
  /** Sets the option to collect duplicate samples.
   * @param dupes The option to collect duplicate samples.
   */
  static public void setAllowDuplicateSamples(boolean dupes) {
    m_allowDupes = dupes;
    m_allowDupesSet = true;
  } //setAllowDuplicateSamples(boolean)




  //----------------------------------------------------------
  /** Returns the current duplicate-samples setting.
   * @return The current duplicate-samples setting.
   */
  static public boolean getAllowDuplicateSamples() {
    initAllowDuplicateSamples();
    return m_allowDupes;
  } //getAllowDuplicateSamples()




  //----------------------------------------------------------
  /** Loads the duplicate-samples option setting if it is not already set.
   */
  static private void initAllowDuplicateSamples() {

    // Loaded from SXLEContext once and then shared by all Polymers.
    if( !m_allowDupesSet ) {
      m_allowDupes = SXLEContext.duplicateSamples();
      m_allowDupesSet = true;
    }

  } //initAllowDuplicateSamples()




  //----------------------------------------------------------
  /** Returns the list of samples.
   * @return A list of samples tagged with their data types.
   */
  public ArrayList<Sample> getSamples() {
    return m_samples;
  } //getSamples()




  //----------------------------------------------------------
  /** Adds Attribute children to this Polymer.
   * The Attribute will be added to a dummy Polymer whose name
   * is "Attributes" that contains all of the Attribute children for
   * a particular element occurrence.  If that element does not
   * contain Attribute children yet, the dummy node will be added
   * as a child of the current Polymer.
   * @param attrs The list of Attribute children to add.
   */
  public void addAttributes(Attributes attrs, ExtendedSAXParser esp) {

    // An element without attributes gets no Attributes node, and its attribute flag is left as it
    // was.
    if(attrs.getLength()==0) return;
    m_hasAttrs = true;

    // Look for existing attribute node
    Polymer aNode = (Polymer)getChildNamed("Attributes");
    // Each element has one Attributes group node. A new node starts with recurrence 1, and later
    // occurrences only raise it.
    if(aNode==null) {
      // Create and add a new attribute node
      aNode = new Polymer();
      aNode.setName("Attributes");
      aNode.setDescription(res.getString("AttributeGroupNodeDescription.txt"));
      aNode.setType(Molecule.kET_AttrGroup);
      addChild(aNode);
    }
    else aNode.m_recurrence++;

    // Add the attributes
    for(int a=0; a<attrs.getLength(); a++) {

      // Resolve the namespace
      String pre = attrs.getQName(a);
      // The prefix is the part of the qualified name before the first colon. An unprefixed name
      // gets a null prefix.
      if(pre!=null && pre.contains(":"))
        pre = pre.substring(0, pre.indexOf(':'));
      else pre = null;
      String uri = attrs.getURI(a);
      Namespace ns = null;
      if(uri!=null) ns = esp.findMRUMatchingNamespace(pre, uri);
      String attrName = attrs.getLocalName(a);
      // A missing or empty local name falls back to "Attribute", so several such attributes merge
      // into one child.
      if(attrName==null || attrName.length()<1) attrName = "Attribute";

      // Look for a duplicate attribute
      Polymer dupAttr = (Polymer)aNode.getChildMatching(attrName, uri);
      // Attributes are matched by local name and URI, so a repeat extends the existing child
      // instead of adding another.
      if(dupAttr==null) {
        // Create a new attribute
        Polymer aChild = new Polymer();
        aChild.setName(attrName);
        aChild.setValue(attrs.getValue(a));
        if(ns!=null)
          aChild.setNamespace(ns);
        aChild.setType(Molecule.kET_Attribute);
        aNode.addChild(aChild);
        aChild.tryAddSample(aChild.getValue());
      }
      else {
        // Maintain maximum value length
        if(dupAttr.getValue().length() < attrs.getValue(a).length())
          dupAttr.setValue(attrs.getValue(a));
        // The longest value seen is kept as the display value, but every value is still offered as
        // a sample.
        dupAttr.tryAddSample(attrs.getValue(a));
        dupAttr.m_recurrence++;
      }

    } //for

  } //addAttributes(Attributes, ExtendedSAXParser)




  //----------------------------------------------------------
  /** Adds a child Molecule to the Polymer.
   * Attempts to add a child Molecule to the Polymer.
   * If the child Molecule was not previously defined, it is added.
   * If the child Molecule was defined already, the definition of
   * that Molecule is extended.
   */
  public Polymer tryAddChild(Molecule child) {

    // Children are matched by ER name. A new child starts with recurrence and cardinality of 1.
    Polymer sib = (Polymer)getChildERNamed(child.getERName());
    if(sib==null) {
      Polymer kid = new Polymer(child);
      kid.setParent(this);
      m_children.add(kid);
      return kid;
    }
    else {
      // Keep longest value
      if(child.getValue() != null && 
         sib.getValue() != null &&
         sib.getValue().length() < child.getValue().length()) {
          sib.setAccumulate(false);
          sib.setValue(child.getValue());
      }
      // Update recurrence info
      sib.m_recurrence++;
      // Recurrence counts every occurrence. Cardinality counts occurrences since the last reset,
      // and the maximum keeps the peak. Three in a row give 3 and 3. After a reset to 0 and two
      // more, cardinality is 2 and the maximum stays 3.
      sib.m_cardinality++;
      if(sib.m_cardinality > sib.m_max_cardinality)
        sib.m_max_cardinality = sib.m_cardinality;
      // A new occurrence of the sibling starts a new context for its children, so their
      // cardinality restarts at 0.
      for(int sc=0; sc< sib.getChildCount(); sc++) {
        Polymer nephew = (Polymer)sib.getChildren().get(sc);
        nephew.resetCardinality();
      }
    } //else

    return sib;

  } //tryAddChild(Molecule)




  //----------------------------------------------------------
  /** Resets the cardinality property.
   */
  public void resetCardinality() {
    m_cardinality = 0;
  } //resetCardinality




  //----------------------------------------------------------
  /** 
   * Considers a value for inclusion in the m_samples list.
   *  The item may be added to the sample list if it is:
   * <ul>
   * <li>The first value seen,</li>
   * <li>The longest value seen,</li>
   * <li>The data type of value does not match the best match data type 
   *     for the field, or </li>
   * <li>The value obeys an extension to the (current) best matching primitive
   *     data type for the field (such as the repeats operator for the
   *     string data type).</li>
   * </ul>
   */
  public void tryAddSample(String val) {

    // Is the value worth keeping?
    if(val==null || val.trim()==null) return;
    // Null, empty and all-blank values are ignored and don't count towards hasData.
    int vl = val.length();
    if(vl==0 || val.trim().length()==0) return;

    // Add the value to the List of values seen
    m_samplePoolSize += 1;

    // Verify that val is not in list
    if( !m_allowDupes)  {
      // With duplicates off, an exact, case-sensitive repeat is dropped, though it was already
      // counted in the pool size.
      for(int s=0; s< m_samples.size(); s++)  {
        Sample samp = m_samples.get(s);
        if(val.compareTo(samp.getValue())==0) return;
      }
    }

    // Update m_maxLen and m_probDataType
    boolean forceAdd = false;
    // A new maximum length or a change of probable type forces the value in, even when the list is
    // full.
    if(vl> m_maxLen)  {
      m_maxLen = vl;
      forceAdd = true;
    } // if

    // Resolve new data-type
    int dt = Datatype.kDT_UNKNOWN;
    // Type detection is skipped once the probable type is string. dt then stays unknown and is
    // computed only if the value is stored.
    if(m_probDataType != Datatype.kDT_STRING) {
      dt = Datatype.bestMatch(val);
      if(dt!= m_probDataType)  {
        forceAdd = true;
        m_probDataType = Datatype.resolve(m_probDataType, dt);
      }
    } // if

    // Make sure there is room in the list
    if(forceAdd && m_samples.size() >= m_sampleLimit
       && m_sampleLimit>=1)  {
      // When the list is full, the second sample is evicted so the first value seen stays at index
      // 0. With a limit of 1 the only sample is replaced. A limit of 3 holding [a, b, c] plus a
      // longer d gives [a, c, d].
      int index = (m_sampleLimit==1) ? 0 : 1;
      m_samples.remove(index);
    } // if

    // Add the value 
    if(m_samples.size() < m_sampleLimit)  {
      // This is reached only below the limit, so a limit of 0 or -1 stores no samples, while
      // length, type and pool size still update.
      if(dt==Datatype.kDT_UNKNOWN) {
        dt = Datatype.bestMatch(val);
      }
      m_samples.add(new Sample(val, dt));
    } // if

  } //tryAddSample(String)




  //---------------------------------------------------------
  /** Returns the count of times the Polymer was seen.
   * @return The number of times the Molecule instance occurred.
   */
  public int getRecurrence() {
    return m_recurrence;
  } //getRecurrence()




  //---------------------------------------------------------
  /** Returns the best matching datatype for the Polymer.
   * @return The best matching primitive datatype based on the
   *         strings sampled for the Polymer.
   */
  public int getDatatype() {
    return m_probDataType;
  } //getDatatype()




  //----------------------------------------------------------
  /** Provides a display name for the Polymer object.
   * @return The "raw" name of the node, decorated with
   *         indicator information (namespace, cardinality, etc).
   */
  public String toString() {
    // Shows the name, peak cardinality and recurrence, such as "item [3] {7}", prefixed by "{uri}"
    // when a namespace is set.
    String nm = getName()
                + " [" + m_max_cardinality + "]"
                + " {" + m_recurrence + "}";
    if(hasNamespace())
      nm = "{" + m_namespace.getURI() + "}" + nm;
    return nm;
  }




  //---------------------------------------------------------
  /** Returns the maximum cardinality of the Molecule instance.
   * @return The largest number of consecutive occurrences seen within a parent.
   */
  public int getMaxCardinality() {
     return m_max_cardinality;
  } //getMaxCardinality()



 

  //---------------------------------------------------------
  /** Returns the length (in bytes) of the Polymers attribute value.
   * @return The maximum number of bytes needed to store a serialized version of the Polymer's value.
   */
  public int getLength() {
    return m_maxLen;
  } //getLength()




  //---------------------------------------------------------
  /**
   * Implements Atom.hasData method
   * @return True if any non-blank sample value has been seen;
   * otherwise false.
   */
  public boolean hasData() {
    // Counts every non-blank value offered, including ones dropped as duplicates or for lack of
    // room.
    return m_samplePoolSize > 0;
  } //hasData() 




  



} //class Polymer
