package com.ralnoro.sxle.map;

/** 
 * A Namespace is a special type of Atom in that it provides stronger type checking
 * and curried functionality for data extraction specific to namespaces.
 * 
 * To uniquely identify an Element or Attribute in a complex structure 
 * such as an XML document, an identifying string called a Namespace is used 
 * to distinguish the identified node from others in a map.
 *
 */
public class Namespace extends Atom {
    private String m_prefix=null;
    private String m_uri=null; 
    /**
     * Stays -1 until setIndex(). getERName() writes this value into XPath names.
     */
    private int m_index=-1;
    
  /**
   * Constructor - create an Namespace object
   * with the prefix and the uri.
   * @param prefix an optional namespace prefix
   * @param uri the required namespace definition.
   */
  public Namespace(String prefix, String uri) throws IllegalArgumentException {
    // A prefix requires a non-empty URI. A null or empty prefix may go with a null or empty URI.
    if ( prefix != null && !prefix.isEmpty() &&
        (uri == null || uri.length() < 1 ) ) {
      // getMessage() returns only "uri". The explanation is in the cause.
      throw new IllegalArgumentException(
          "uri",new Throwable( "value may not be null or empty if a prefix is specified") );
    }
    m_prefix = prefix; 
    m_uri = uri;
    // The Atom name is the URI, so the name is null when the URI is null.
    setName( m_uri );
  }
  
  /**
   * Constructor - create an Namespace object
   * using an existing namespace object as template.
   * The index is preserved in the new object.
   * @param namespace an instance of Namespace
   */
  public Namespace( Namespace namespace ) throws IllegalArgumentException {
    // There has to be something there 
    if ( namespace == null ) {
      throw new IllegalArgumentException("namespace", new Throwable( "value may not be null") );
    }
    m_prefix = namespace.getPrefix();
    m_uri = namespace.getURI();
    // The copy keeps the index, so getERName() gives the same names for the copy and the original.
    m_index = namespace.getIndex();
    setName( m_uri );
  }
  
  /** Namespace.getURI returns the raw external text that defines this Namespace.
   * @return String 
   */
  public String getURI() {return m_uri; }
  
  /** Namespace.getPrefix returns the prefix of this Namespace.
   * @return the prefix, or null if none was given. 
   */
  public String getPrefix() {return m_prefix; }
  
  /**
   * getIndex returns the integer index of the Namespace
   * @return the index value
   */
  public int getIndex() { return m_index; }
  
  /** Namespace.setIndex assigns an index value to the Namespace
   * @param index
   */
  public void setIndex(int index) {m_index=index; }
  
  /** Namespace.matches() is used by an external entity to determine if
   * a Namespace is an exact match for the URI String passed as a parameter.
   * @param uri is a String to compare with the Namespace URI value
   * @return <em>true</em> if this Namespace contains a URI 
   * that is character-for-character equivalent with the
   * <em>uri</em> passed as
   * an argument.
   */
  public boolean matches( String uri ) {
    if ( uri == null ) {
      // A null argument matches only a null URI.
      return (m_uri == null );
    }
    return uri.equals(m_uri);
  }
  
  /** Namespace.matchesAll() is used by an external entity to determine if
   * both URI and prefix match.
   * @param uri is a String to compare with the Namespace URI value
   * @param pre is a String to compare with the Namespace prefix value 
   * @return <em>true</em> if this URI <em>and</em>
   * prefix (if any) contained by the Namespace are an exact match 
   * for the strings passed as parameters.
   */
  public boolean matchesAll( String uri, String pre ) {
    boolean uriMatch = false;
    if ( uri == null ) {
      uriMatch = (m_uri == null );
    } else
      uriMatch = uri.equals(m_uri);
    if ( !uriMatch ) return false;
    // A null prefix matches only a null stored prefix, never "".
    if ( pre == null )
      return (m_prefix == null );
    else
      return pre.equals(m_prefix);
  }
  
  /** Namespace.toString overrides the default method for getting the text
   * equivalent of this Namespace.
   * @return If the prefix is provided, it is added to "xmlns" with
   * a colon as specified by XML Namespace rules for attribute/element naming.
   */
  public String toString() {
    String ns = "xmlns";
    // An empty prefix prints like none: "xmlns=uri". "xs" prints "xmlns:xs=uri". A null URI prints
    // as "null".
    if ( m_prefix != null && m_prefix.length()>0 ) {
      ns = ns + ":" + m_prefix;
    }
    ns = ns + "=" + m_uri;
    return ns;
  }
}
