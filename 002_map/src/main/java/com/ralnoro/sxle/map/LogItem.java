package com.ralnoro.sxle.map;

import java.util.ArrayList;
import java.util.Date;

/**
 * Informational message to be added to the Mapper's log.
 */
public class LogItem {

    /**
     * Lower numbers are more severe: error 1, warning 2, info 3.
     */
    public static final int kSEV_ERR = 1; // Severity levels
    public static final int kSEV_WARN = 2;
    public static final int kSEV_INFO = 3;
    
    private int m_severity = kSEV_ERR;
    private String m_description = "";
    private Date m_stamp = null;
    private ArrayList<Tuple> m_tuples;

    /**
     * Standard constructor
     * @param desc Brief description of item
     * @param sev Level of severity
     */
    public LogItem(String desc, int sev) {
        // The timestamp is fixed at construction and has no setter. Sorting by timestamp therefore
        // follows creation order.
        m_stamp = new Date();
        setSeverity(sev);
        setDescription(desc);
    }

    /**
     * Standard ctor
     * @param desc Brief description of item
     * @param details List of key/value subsidiary items
     * @param sev Level of severity
     */
    public LogItem(String desc, ArrayList<Tuple> details, int sev) {
        m_stamp = new Date();
        // The details list is kept by reference, so later changes to the caller's list show up in
        // this item.
        m_tuples = details;
        setSeverity(sev);
        setDescription(desc);
    }

    /**
     * Set severity level
     * @param sev
     */
    public void setSeverity(int sev) {
        m_severity = sev;
    }

    /**
     * Return severity level.
     * see LogItem
     * @return Current severity level.
     */
    public int getSeverity() {
        return m_severity;
    }

    /**
     * Set item description
     * @param desc
     */
    public void setDescription(String desc) {
        m_description = desc;
    }

    /**
     * Get item description
     * @return Description of item.
     */
    public String getDescription() {
        return m_description;
    }

    /**
     * Timestamp of item's creation.
     * @return Creation time.
     */
    public Date getTimestamp() {
        return m_stamp;
    }
    
    /**
     * Set subordinate items.
     * @param tuples List of key/value subsidiary items
     */
    public void setDetails(ArrayList<Tuple> tuples) {
        m_tuples = tuples;
    }

    /**
     * Return subordinate items.
     * @return List of key/value subsidiary items
     */
    public ArrayList<Tuple> getDetails() {
        return m_tuples;
    }

    /**
     * Indicates whether or not item contains subordinate items.
     * @return True if this item has details.
     */
    public boolean hasDetails() {
        // A null list and an empty list both count as having no details.
        return (m_tuples == null || m_tuples.size() <= 0) ? false : true;
    }
}
