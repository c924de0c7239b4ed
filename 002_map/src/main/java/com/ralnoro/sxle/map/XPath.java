package com.ralnoro.sxle.map;

import java.io.Serializable;

/**
 * A very simple implementation of a memorandum about a mapped XML document item.
 */
public class XPath implements Serializable {
    /** serialize */
    private static final long serialVersionUID = -5390460999384158236L;
    // Translation modes
    /** Specifies that the referenced XML is to be used at the start of the table */
    public static final int kPO_BEGIN        = 0;
    /** Specifies that the referenced XML is to be used at the end of the table */
    public static final int kPO_END          = 1;
    /**
     * This array is indexed by the option constants: PATHOPT[kPO_BEGIN] is "Begin" and
     * PATHOPT[kPO_END] is "End", so the two must change together.
     */
    public static final String [] PATHOPT = {"Begin","End"};

    private String         m_value; // mapped XML value
    
    // These are to support the label modes.
    protected int          m_mode;  // mapping mode      
    protected int          m_opt;   // mapping option
    
    public XPath() {
        // A default XPath has an empty value, so isValid() is false until a value is set.
        m_opt = kPO_BEGIN;
        m_value = "";
    }
    /**
     * Copy constructor with explicit duplication.
     * @param xp
     */
    public XPath(XPath xp) {
        m_mode  = xp.m_mode;
        m_opt   = xp.m_opt;
        // new String gives the copy its own instance rather than sharing a possibly interned one.
        m_value = (xp.m_value == null) ? null : new String(xp.m_value);
    }
    /**
     * Constructor with user specified value
     * @param xp
     */
    public XPath(String xp) {
        this();
        // Values are interned only when the context asks for it. Interning makes equal values
        // share one instance.
        if (SXLEContext.useIntern()) {
            m_value = (xp == null) ? null : xp.intern();
        }
        else
            m_value = xp;
    }
    /** @return the option specifying where it is placed in a diagram */
    public int getBeginEnd() {
        return(m_opt);
    }
    /** @return the locator value in of a XPath stringlet */
    public String getValue() {
        return(m_value);
    }
    //
    // Output methods
    //-------------------------------------------------------------------------------//
    public String toString(){
        // This returns null when the value is null.
        return(m_value);
    }
    /** @param value to set */
    public void setValue(String value) {
        // This always interns, whatever useIntern() says. A null value throws NullPointerException
        // here, while the constructor accepts null.
        m_value = value.intern();
    }
    /**
     * @param beginEnd value to set
     */
    public void setBeginEnd(int beginEnd) {
        m_opt = beginEnd;
    }
    /** @return true if it is a valid xpath, else false */
    public boolean isValid() {
        if (m_value == null)
            return(false);
        // A whitespace-only value counts as valid.
        if (m_value.length() < 1)
            return(false);
        return(true);
    }
}
