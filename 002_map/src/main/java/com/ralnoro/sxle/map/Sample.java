package com.ralnoro.sxle.map;

import java.io.Serializable;

/**
 * A sample value from an XML document, together with its datatype.
 * 
 */
public class Sample implements Serializable {
    /**
     * Keep this fixed so previously serialized samples still deserialize.
     */
    private static final long serialVersionUID = -5610756581069835854L;
    private int m_datatype;
    private String m_value;
	
    /**
     * Create a sample by placing a value into it, setting its datatype
     * based on the analysis of the value
     * @param value 		the value to store in the sample
     */
    public Sample(String value)
    {
    	set(value);
    }
    
    /**
     * Create a sample by placing a value into it, and setting its datatype
     * directly.
     * @param value 		the value to store in the sample 
     * @param dataType 	the datatype to save along with the value.
     */
    public Sample(String value, int dataType)
    {
    	m_value = value;
    	m_datatype = dataType;
    }
    
    /**
     * Get the Datatype value for this Sample
     * @return m_datatype
     */
    public int getDatatype() {
        return m_datatype;
    }

    /**
     * Set the Datatype value for this Sample
     * @param datatype
     */
    public void setDatatype(int datatype) {
        m_datatype = datatype;
    }


    /**
     * Get the Value value for this Sample
     * @return m_value
     */
    public String getValue() {
        return m_value;
    }

    /**
     * Set the Value value for this Sample
     * @param value
     */
    public void setValue(String value) {
        // Unlike set(), this leaves the datatype as it was, even if it no longer fits the new
        // value.
        m_value = value;
    }
    
    /**
     * Update the value and datatype of the Sample
     * @param value 	The new value
     */
    public void set(String value)
    {
    	m_value = value;
    	// The datatype is recomputed from the value on every call.
    	m_datatype = Datatype.bestMatch(value);
    }
    
    @Override
    public String toString()
    {
    	// This returns the raw value, which may be null.
    	return m_value;
    }
}
