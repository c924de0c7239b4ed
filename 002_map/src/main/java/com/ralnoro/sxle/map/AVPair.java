package com.ralnoro.sxle.map;

/**
 * Simple holder for an attribute/value pair object. Used for passing around and storing attribute name/value pair info
 */
public class AVPair extends Atom {
	private static final long serialVersionUID = 1415311149647454520L;

	private String m_attr;

	private String m_value;

	public AVPair() {
	}
	public AVPair(String attr, String value) {
		this.m_attr = attr;
		this.m_value = value;
	}
	public String getAttribute() {
		return m_attr;
	}
	public String getValue() {
		return m_value;
	}

	/**
	 * Renders as attr="value", e.g. id="7"; a null attribute or value appears as the text null.
	 */
	public String toString() {
		return getAttribute() + "=\"" + getValue() + "\"";
	}
}
