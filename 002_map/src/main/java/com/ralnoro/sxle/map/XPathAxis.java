package com.ralnoro.sxle.map;

/**
 * A very simple set of components of an XPath reference to a mapped XML document item.
 */
public class XPathAxis {

    /**
     * These parts are plain holders. Every field is null until it is set, and none of the setters
     * checks its input.
     */
    private String m_axis;      // Current node, ancestor, following sibling
    private String m_node;      // Target node (or range)
    private String m_function;  // Tag or target node functions (e.g. last())
    private String m_param;     // Parameterizing value (e.g. limits for node)
    /**
     * This is used with m_param when a node takes two limits, for example a range.
     */
    private String m_param2;    // A second parameterizing value (e.g. second limit for node)
    private String m_attribute; // Target attribute

    /**
     * @return the xpath modifier for an attribute
     */
    public String getAttribute() {
        // This is null when no attribute target was set.
        return m_attribute;
    }
    /**
     * @return the axis for the node (e.g. above or below, but not sideways)
     */
    public String getAxis() {
        return m_axis;
    }
    /**
     * @return function specified function on node (e.g. last())
     */
    public String getFunction() {
        return m_function;
    }
    /**
     * @return the node specification (maybe '*' or more than one)
     */
    public String getNode() {
        // The node specification may be '*' or name more than one node, as stored.
        return m_node;
    }
    /**
     * @return the first parameter specified for a node 
     */
    public String getParam() {
        return m_param;
    }
    /**
     * @return the 2nd parameter specified for a node
     */
    public String getParam2() {
        return m_param2;
    }
    /**
     * Set the 2nd parameter specified for a node 
     * @param param2 to set
     */
    public void setParam2(String param2) {
        m_param2 = param2;
    }
    /**
     * Set the parameter specified for a node 
     * @param param to set
     */
    public void setParam(String param) {
        m_param = param;
    }
    /**
     * Set the node specification
     * @param node to set
     */
    public void setNode(String node) {
        m_node = node;
    }
    /**
     * Set the Xpath function for the node (e.g. last()).
     * @param function to set
     */
    public void setFunction(String function) {
        m_function = function;
    }
    /**
     * Set the axis for the node (e.g. above or below, but not sideways)
     * @param axis to set
     */
    public void setAxis(String axis) {
        m_axis = axis;
    }
    /**
     * Set the attribute target
     * @param attribute to set
     */
    public void setAttribute(String attribute) {
        m_attribute = attribute;
    }
}
