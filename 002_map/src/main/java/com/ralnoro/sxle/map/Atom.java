package com.ralnoro.sxle.map;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Tree node. The children list, the parent link and the dirty flag are shared by every map item
 * that extends it.
 */
public class Atom implements Serializable {

	private String m_name;

	protected String m_description;

	protected ArrayList<Atom> m_children = new ArrayList<Atom>();

	protected Atom m_parent = null;

	protected boolean m_dirty = false;

	protected Namespace m_namespace;

	/**
	 * Retrieves the name of this atom
	 * @return the name of this atom
	 * @see #setName(String)
	 */
	public String getName() {
		return m_name;
	}

	@Override
	public String toString() {
		return getName();
	}

	public void setName(String name) {
		// the name is stored as given, without trimming
		if ( SXLEContext.useIntern() ) {
			// Interning happens only when SXLEContext.useIntern() is on. A null name is stored as
			// null.
			m_name = (name == null) ? name : name.intern(); // return interned name if not null
		} else {
			m_name = name;
		}
		this.m_dirty = true; // TODO: set only if value really changed
	}

	public void setDescription(String description) {
		this.m_description = description;
		this.m_dirty = true;  // TODO: set only if value really changed
	}

	public String getDescription() {
		return m_description;
	}

	public Atom getParent() {
		return this.m_parent;
	}

	/**
	 * Sets the parent atom of this atom. NOTE: This does NOT add this atom as a child of the node you give. To do that,
	 * use {@link #addChild(Atom)} on the parent.
	 * 
	 * @param parent
	 * 
	 * @see #addChild(Atom)
	 */
	public void setParent(Atom parent) {
		this.m_parent = parent;
	}

	/**
	 * The parent link is set before the child is stored. The child is not removed from any earlier
	 * parent, and duplicates are not checked.
	 */
	public void addChild(Atom child) {
		child.setParent(this);
		this.m_children.add(child);
		this.m_dirty = true;
	}

	public ArrayList<Atom> getChildren() {
		return this.m_children;
	}

	/**
	 * Returns the first child whose name equals n exactly (case-sensitive). A child without a
	 * namespace matches only when uri is null or empty; otherwise ns.matches(uri) decides. A null
	 * or empty n gives null.
	 */
	public Atom getChildMatching(String n, String uri) {
		if (n == null || n.length() < 1) {
			return null;
		}
		// find child that matches both name and namespace
		for (int i = 0; i < this.m_children.size(); i++) {
			Atom child = this.m_children.get(i);
			if (child.getName() != null && child.getName().compareTo(n) == 0) {
				Namespace ns = child.getNamespace();
				if ( ns == null) {
					// doesn't have any namespace to check against, so match on name
					if ( uri == null || uri.isEmpty()) {
						return child;
					}
				}
				else if (ns.matches(uri)) {
					return child;
				}
			}
		}
		return null;
	}
	
	/**
	 * Retrieves a child node with the specified name.<br>
	 * <b>Note:</b> It would be better to use {@link #getChildMatching(String, String)} and handle namespaces.
	 * 
	 * @param n -
	 *            the name of the node we are searching for
	 * @return a reference to the node that was found, or null if there is none.<br>
	 *         <b> NOTE: This method returns the first match. It is possible that more than one node with this name can
	 *         be found. </b>
	 * @see #hasChildNamed(String)
	 */
	public Atom getChildNamed(String n) {
		if (n == null || n.length() < 1) {
			return null;
		}
		// find a child that matches the name
		for (int i = 0; i < this.m_children.size(); i++) {
			if (this.m_children.get(i).getName() != null && this.m_children.get(i).getName().compareTo(n) == 0) {
				return (this.m_children.get(i));
			}
		}
		// didn't find any
		return null;
	}
	
	public Atom getChildERNamed(String ern) {
		if (ern == null || ern.length() < 1) {
			return null;
		}
		// find a child that matches the name
		for (int i = 0; i < this.m_children.size(); i++) {
			if (this.m_children.get(i).getERName().compareTo(ern) == 0) {
				return (this.m_children.get(i));
			}
		}
		// didn't find any
		return null;
	}
	/**
	 * Unlike getChildNamed, this match ignores case, so true here does not guarantee getChildNamed
	 * finds the child.
	 */
	public boolean hasChildNamed(String n) {
		if (n == null) {
			return false;
		}
		// case-insensitive name match
		for (int i = 0; i < this.m_children.size(); i++) {
			String name = this.m_children.get(i).getName();
			if (name != null && name.compareToIgnoreCase(n) == 0) {
				return (true);
			}
		}
		return false;
	}

	/**
	 * The given list is stored by reference, not copied, and getChildren returns the same live
	 * list.
	 */
	public void setChildren(ArrayList<Atom> children) {
		if (children == null) {
			this.m_children = null;
		} else {
			this.m_children = children;
		}
		this.m_dirty = true;
	}

	/**
	 * Flag indicating whether or not this Atom has any children.
	 * @return true if this Atom has children; false otherwise.
	 */
	public boolean hasChildren() {
		return m_children.size() > 0;
	}

	/**
	 * Return an XPath for this node. This returns a full XPath to this point in the hierarchy, including this node.
	 * 
	 * @return the Xpath to the node
	 */
	public String getExpandedXPathName() {
		// A parent-less atom with an empty name is the root and adds nothing. Example: root ""
		// with child "a" in namespace "u" gives "/{u}a".
		String exxpn = "";
		if (this.m_parent != null) {
			exxpn += this.m_parent.getExpandedXPathName();
		} else if ("".equals(this.getName())) {
			// Root node!
			return "";
		}
		// add delimiter
		exxpn += "/";
		exxpn += getExpName();
		return exxpn;
	}

	public String getXPathName() {
		String ern = "";
		if (this.m_parent != null) {
			ern += this.m_parent.getXPathName();
		} else if ("".equals(this.getName())) {
			// Root node!
			return "";
		}
		// add delimiter
		ern += "/";
		ern += getERName();
		return ern;
	}
	
	public String getERName() {
		String ern = "";
		if ( hasNamespace() ) {
			// The namespace index is 0-based but written 1-based, so index 0 gives "{1}name".
			ern += "{" + (getNamespace().getIndex()+1) + "}";
		}
		ern += this.getName();
		return ern;
	}
	
	public String getExpName() {
		String expn = "";
		if ( hasNamespace() ) {
			expn += "{" + getNamespace().getURI() + "}";
		}
		expn += this.getName();
		return expn;
	}

	public int getChildCount() {
		if (this.m_children == null) {
			return 0;
		}
		return this.m_children.size();
	}

	/**
	 * Flag indicating whether this atom, or any of its descendants, have changed since the last clean() call
	 * @return whether this atom, or any of its descendants, have changed since the last clean() call
	 * @see #clean()
	 */
	public boolean isDirty() {
		// A dirty descendant also marks this atom dirty, so it stays dirty until clean() is
		// called.
		if (this.m_dirty) {
			return true;
		}
		
		// check the children
		for (int t = 0; t < this.getChildCount(); t++) {
			if (this.m_children.get(t) instanceof Atom) {
				if (this.m_children.get(t).isDirty()) {
					this.m_dirty = true;
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Clears the 'dirty' flag of this atom and all of it's descendants.
	 * @see #isDirty()
	 */
	public void clean() {
		this.m_dirty = false;

		for (int t = 0; t < this.getChildCount(); t++) {
			if (this.m_children.get(t) instanceof Atom) {
				Atom child = this.m_children.get(t);
				child.clean();
			}
		}
	}

	public Namespace getNamespace() {
		return m_namespace;
	}

	public void setNamespace(Namespace ns) {
		m_namespace = ns;
	}
	/**
	 * Indicates the presence or absence of an associated custom namespace
	 * @see #getNamespace()
	 * @return boolean flag - true if has namespace, else false
	 */
	public boolean hasNamespace() {
		return m_namespace != null ;
	}


}
