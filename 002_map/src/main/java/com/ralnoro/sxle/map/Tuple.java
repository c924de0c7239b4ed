/*
 * Holds an attribute name and its value as two mutable strings, set together by the two-argument
 * constructor or separately by setters; the empty constructor leaves both null.
 */
package com.ralnoro.sxle.map;

/**
 * An attribute/value pair.
 * 
 */
public class Tuple {
    private String m_attr;
    private String m_value;

    public Tuple() {}

    public Tuple(String attr, String value) {
        m_attr = attr;
        m_value = value;
    }

    public String getAttribute() {
        return m_attr;
    }

    public void setAttribute(String attr) {
        m_attr = attr;
    }

    public String getValue() {
        return m_value;
    }

    public void setValue(String value) {
        m_value = value;
    }
}
