package com.ralnoro.sxle.map;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.ResourceBundle;

/**
 * A container Atom for Namespaces used in the label view of a Map.
 */

public class NamespaceList
  extends Atom
  implements List<Namespace>
{

  
  /** Resource bundle */
  static ResourceBundle res = ResourceBundle.getBundle("com.ralnoro.sxle.map.Resources");


  /** Next index available for namespace labeling */
  private int m_nextIdx = 1;


  //------------------------------------------------------------
  /** Create an empty list of namespaces.
   */
  public NamespaceList() {

    setName(res.getString("LabelNamespaces.txt"));

  } //NamespaceList()




  //------------------------------------------------------------
  /** Create a copy of a list of namespaces.
   */
  public NamespaceList(NamespaceList nsl) {

    // Each child is copied and re-parented to the new list, so editing a copied Namespace leaves
    // the source untouched. The description, namespace and parent references are shared as they
    // stand.
    setName(res.getString("LabelNamespaces.txt"));
    // Copying the next label index keeps numbering going past the copied labels: a source holding
    // labels 1 to 3 hands the copy 4 next.
    m_nextIdx = nsl.m_nextIdx;
    m_description = nsl.m_description;
    m_dirty = nsl.m_dirty;
    m_namespace = nsl.m_namespace;
    m_parent = nsl.m_parent;
    int oldcc = nsl.getChildCount();
    for(int i=0; i<oldcc; i++) {
      Namespace newns = new Namespace((Namespace)nsl.getChildren().get(i));
      newns.setParent(this);
      m_children.add(i, newns);
    }

  } //NamespaceList(NamespaceList)




  /*-------------------*
   * List<Namespace>
   *-------------------*/

 //------------------------------------------------------------
  /** Adds a Namespace to the container.
   * The Namespace band doesn't already exist, the Namespace is indexed
   * for labeling. If the Namespace band already exists in the container,
   * then this method will mimic the labeling of the matching Namespace.
   * @param ns Namespace to add.
   * @return true (as specified by Collection.add)
   */
  public boolean add(Namespace ns) {

    // A namespace matching one already held is not stored again. It only takes the held one's
    // label, so equal namespaces show the same number. Labels start at 1 and rise by one per
    // stored namespace.
    Namespace mns = findMatchingNamespace(ns);
    if(mns==null) {
      m_children.add(ns);
      ns.setIndex(m_nextIdx++);
    }
    else
      ns.setIndex(mns.getIndex());
    // The parent is set in both branches, so even a duplicate that was not stored points at this
    // list.
    ns.setParent(this);
    return true;

  } //add() 




  //------------------------------------------------------------
  /** Finds a Namespace in the list that matches the specified Namespace.
   * This is not a simple call to List.indexOf(Object) because it is
   * more relaxed in two ways.  First it will consider matching the prefix
   * to ensure that the returned namespace will have the same label if used
   * in the label view.  Secondly it will consider to be equal two
   * band elements that are both undefined. 
   * @param ns A namespace to match.
   * @return A matching Namespace or <b>null</b> if no match is found.
   */
  public Namespace findMatchingNamespace(Namespace ns) {

    // A null namespace never matches. The first child matching both URI and prefix wins, so list
    // order decides between several candidates.
    if(ns==null) return null;
    String uri = ns.getURI();
    String prefix = ns.getPrefix();
    for(int n=0; n<m_children.size(); n++) {
      Namespace cns = (Namespace)m_children.get(n);
      if(cns.matchesAll(uri, prefix))
        return cns;
    }
    return null;

  } //findMatchingNamespace(Namespace)




  //------------------------------------------------------------
  /** Finds a Namespace in the list that defines the specified namespace URI.
   * @param uri A namespace URI to match.
   * @return A Namespace that defines the specified URI or <b>null</b> if
   *         no match is found.
   */
  public Namespace lookupNamespace(String uri) {
    // Matches on URI alone and the first child wins. An unknown URI gives null, which compressPath
    // turns into a null result.
    for(int n=0; n<m_children.size(); n++) {
      Namespace cns = (Namespace)m_children.get(n);
      if(cns.matches(uri))
        return cns;
    }
    return null;
  } //lookupNamespace(String)




  //------------------------------------------------------------
  /** The size of the list.
   * Implements List.size()
   *
   * @return the number of elements in the container.
   */
  public int size() {
      return m_children.size();
  } //size()




  //------------------------------------------------------------
  /** Adds a Namespace at the specified index
   * Implements List.add(int, Namespace)
   *
   * @param index The index at which the Namespace should be placed.
   * @param element Namespace to be added to the list. 
   */
  public void add(int index, Namespace element) {
    // Unlike add(Namespace), this and the bulk adds neither look for a match nor assign a label
    // index.
    m_children.add( index , element);
    element.setParent(this);
  } //add(int, Namespace)




  //------------------------------------------------------------
  /** Adds a collection of Namespace objects to the end of the list.
   * Implements List.addAll(Collection<? extends Namespace>)
   *
   * @param c Collection containing elements to be added to this list.
   * @return true if this list changed as a result of this call.
   */
  public boolean addAll(Collection<? extends Namespace> c) {

    Iterator<? extends Namespace> it;

    // Parents are set before the elements are appended, so each one already points here when it
    // enters the list.
    for(it=c.iterator(); it.hasNext(); )
      it.next().setParent(this);
    return m_children.addAll( c );

  } //addAll(Collection<? extends Namespace>)




  //------------------------------------------------------------
  /** Adds a Collection of Namespaces at the indicated index.
   * Implements List.addAll(int, Collection<? extends Namespace>)
   *
   * @param index The index as which the Namespaces should be added.
   * @param c A Collection of Namespaces to be added to the list.
   * @return true if this list changed.
   */
  public boolean addAll(int index, Collection<? extends Namespace> c) {

    Iterator<? extends Namespace> it;

    for(it=c.iterator(); it.hasNext(); )
      it.next().setParent(this);
    return m_children.addAll(index, c);

  } //addAll(int, Collection<? extends Namespace>)




  //------------------------------------------------------------
  /** Removes all of Namespaces from the list.
   * Implements List.clear()
   */
  public void clear() {
    m_children.clear();
    m_nextIdx = 1;
  }




  //------------------------------------------------------------
  /** Determines if the indicated object is in the list.
   * Implements List.contains(Object)
   *
   * @param o An object to find in the list.
   * @return true if the object is in the list.
   */
  public boolean contains(Object o) {
    return m_children.contains(o);
  } //contains(Object)




  //------------------------------------------------------------
  /** Determines if the all of the objects in the c are in the list.
   * Implements List.containsAll(Collection<?>)
   *
   * @param c A collection containing objects to find in the list.
   * @return true if the list contains all objects in c.
   */
  public boolean containsAll(Collection<?> c) {
    return m_children.containsAll(c);
  } //containsAll(Collection<?>)




  //------------------------------------------------------------
  /** Returns the Namespace at a given position in the list.
   * Implements List.get(int)
   *
   * @param index The index of the element to return.
   * @return The Namespace at the given index.
   */
  public Namespace get(int index) {
    return (Namespace)m_children.get(index);
  }




  //------------------------------------------------------------
  /** Returns the index of the first occurrence of the indicated object.
   * Implements List.indexOf(Object)
   *
   * @param o The object whose index is desired.
   * @return The index of the object if found and -1 otherwise.
   */
  public int indexOf(Object o) {
    return m_children.indexOf(o);
  } //indexOf(Object)




  //------------------------------------------------------------
  /** Determines if a container is empty.
   * Implements List.isEmpty()
   *
   * @return true if this list contains no elements.
   */
  public boolean isEmpty() {
    return m_children.isEmpty();
  } //isEmpty()




  //------------------------------------------------------------
  /** Provide an iterator over the child Atoms.
   * Implements List.iterator()
   *
   * @return An Iterator object over the elements of the list.
   */
  public Iterator<Namespace> iterator() {
    // The iterator walks the list itself, so removals through it remove from this list.
    return (Iterator<Namespace>)(Iterator<?>)m_children.iterator();
  } //iterator()




  //------------------------------------------------------------
  /** Returns the index of the last occurance of the indicated object.
   * Implements List.lastIndexOf(Object)
   *
   * @param o An object whose index is desired.
   * @return The last index o, or -1 if the there is no such index.
   */
  public int lastIndexOf(Object o) {
    return m_children.lastIndexOf(o);
  } //lastIndexOf(Object)




  //------------------------------------------------------------
  /** Returns a ListIterator over the Namespaces in the object.
   * Implements List.listIterator()
   *
   * @return A ListIterator over the Namespaces.
   */
  public ListIterator<Namespace>  listIterator() {
    // Like iterator(), the ListIterator runs over the list itself.
    return (ListIterator<Namespace>)(ListIterator<?>)m_children.listIterator();
  } //listIterator()




  //------------------------------------------------------------
  /** Returns a ListIterator of the elements in the list (in proper sequence),
   * starting at the specified position in the list.
   * Implements List.listIterator(int)
   *
   * @param index Starting index of ListIterator.
   * @return A ListIterator of the Namespaces in the list.
   */
  public ListIterator<Namespace>  listIterator(int index) {
    return (ListIterator<Namespace>)(ListIterator<?>)m_children.listIterator(index);
  } //listIterator(int)




  //------------------------------------------------------------
  /** Removes the indicated object from the list.
   * Implements List.remove(Object)
   *
   * @param o An object representing the Namespace to remove.
   * @return true if the item was actually removed from the list.
   */
  public boolean remove(Object o) {
    boolean removed = m_children.remove(o);
    m_dirty |= removed;
    return removed;
  } //remove(Object)




  //------------------------------------------------------------
  /** Removes the Namespace at the given index from the list.
   * Implements List.remove(int)
   *
   * @param index Removes the Namespace at the given index.
   * @return The Namespace that was removed.
   */
  public Namespace remove(int index) {
    return (Namespace)m_children.remove(index);
  } //remove(int)




  //------------------------------------------------------------
  /** Removes all Namespaces from the list that are found in the given
   * Collection.
   * Implements List.removeAll(Collection)
   *
   * @param c A Collection of Namespaces to be removed from the list.
   * @return true if any of the elements of the collection were removed
   *         from the container.
   */
  public boolean removeAll(Collection<?> c) {
    return m_children.removeAll(c);
  } //removeAll(Collection<?>)




  //------------------------------------------------------------
  /** Retains only the elements in the container that are contained 
   * in the specified Collection.
   * Implements List.retainAll(Collection<?>)
   *
   * @param c   A Collection of Namespaces.
   * @return true if the container changed.
   */
  public boolean retainAll(Collection<?> c) {
    return m_children.retainAll(c);
  } //retainAll(Collection<?>)




  //------------------------------------------------------------
  /** Replaces the element at the specified position in the container 
   * with the specified Namespace.
   * Implements List.set(int, Namespace)
   *
   * @param index    The index of the element to replace.
   * @param element  The Namespace to be stored at the specified position.
   * @return         The element previously at the #index.
   */
  public Namespace set(int index, Namespace element) {
    element.setParent(this);
    return (Namespace)m_children.set( index , element);
  } //set(int, Namespace)




  //------------------------------------------------------------
  /** Returns a subcontainer of the elements between the specified start index 
   * (inclusive) and the specified end index (exclusive).
   * Implements List.subList(int, int)
   *
   * @param fromIndex start index of the subcontainer, inclusive.
   * @param toIndex end index of the subcontainer, exclusive.
   * @return a view of the specified range within this list.
   *
   * Note: This implementation creates a copy of the entire subList rather than
   *       a "view" of it.  This could be a problem...
   */
  public List<Namespace>  subList(int fromIndex, int toIndex) {

    // The end is exclusive: subList(1, 3) copies two elements, at positions 1 and 2.
    int count = toIndex - fromIndex;
    ArrayList<Namespace> sub = new ArrayList<Namespace>(count);
    for(int i=fromIndex; i<toIndex; i++)
      sub.add((Namespace)m_children.get(i));
    return sub;

  } //subList(int, int)




  //------------------------------------------------------------
  /** Returns an array containing all of the elements in the container.
   * Implements List.toArray()
   *
   * @return an array of all of the elements in the container.
   */
  public Object[] toArray() {
    return m_children.toArray();
  } //toArray()




  //------------------------------------------------------------
  /** Returns an array of objects in the container whose type is 
   * the specified Namespace.
   * Implements List.toArray(T[])
   *
   * @param a An array of the same type to update.
   * @return an array the same type a the one specified.
   */
  public <T> T[] toArray(T[] a) {
    return m_children.toArray(a);
  } //toArray(T[])




  //------------------------------------------------------------
  /** Replace the prefix in a path with the corresponding prefix.
   * Relies on a mapping between prefix and namespace in order
   * to assign the correct namespace for a compressed path.
   * @param path The XPath path string.
   * @return The path with prefixes replaced by namespaces.
   */
  public String expandPath(String path) {

    // Expands labels written as {n} back into namespace names, with n counting from 1. For
    // "a/{2}b" the second child is used, and the result is "a/{" + its ER name + "}b". The braces
    // stay because copying resumes at the closing brace. Label n reads position n-1, which lines
    // up with add(Namespace) numbering while namespaces enter only through it and none are
    // removed.
    if(path==null) return null;
    String  val = "";
    // Non-numeric digits, a label with no child, or a '{' without a closing '}' all throw, and the
    // whole result is then null.
    try {
      // Find instance of compressed namespace
      int p = 0;
      int s = path.indexOf('{', p);
      while(s>=0) {
        // Find namespace prefix and lookup the index
        int e = path.indexOf('}', s);
        String num = path.substring((s+1), e);
        int idx = Integer.parseInt( num );
        val += path.substring(p, (s+1));
        val += m_children.get(idx-1).getERName();

        // Find the next compressed namespace (if any)
        p = e;
        // Searching from the closing brace finds the next '{' after it, and -1 ends the loop.
        s = path.indexOf('{', p);
      }
      val += path.substring(p); // Catch any trailing characters
      return val;
    }
    catch(Exception e) {
      return null;
    }

  } //expandPath




  //------------------------------------------------------------
  /** Replace the namespace prefix in a path with the corresponding prefix.
   * Relies on a mapping between prefix and namespace in order
   * to assign the correct namespace for a compressed path.
   * @param path The XPath path string.
   * @return The path with namespaces replaced by prefixes.
   */
  public String compressPath(String path) {

    // Does the reverse of expandPath: each {uri} becomes {n}, where n is the label of the first
    // child defining that URI. With "a/{urn:x}b" and that namespace labelled 3, the result is
    // "a/{3}b".
    String  val = "";
    // A null path, a URI no child defines, or a missing '}' throws here, so the caller gets null
    // rather than a partly converted path.
    try {
      // Find instance of compressed namespace
      int p = 0;
      int s = path.indexOf('{', p);
      while(s>=0) {
        // Find namespace prefix and lookup the index
        int e = path.indexOf('}', s);
        String ns = path.substring((s+1), e);
        int idx = lookupNamespace(ns).getIndex();
        val += path.substring(p, (s+1));
        val += String.valueOf(idx);

        // Find the next compressed namespace (if any)
        p = e;
        s = path.indexOf('{', p);
      }
      val += path.substring(p); // Catch any trailing characters
      return val;
    }
    catch(Exception e) {
      return null;
    }

  } //compressPath






} //class NamespaceList
