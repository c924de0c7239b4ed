package com.ralnoro.sxle.map;

import java.util.Comparator;

/**
 * Defines how LogItems are ordered within the Mapper's log.
 */
public class LogItemComparator implements Comparator<LogItem>{

    /**
     * The keys are contiguous from 1 to 4; setMode asserts this range.
     */
    public static final int BY_SEVERITY = 0x01;
    public static final int BY_TIMESTAMP = 0x02;
    public static final int BY_DESCRIPTION = 0x03;
    public static final int BY_DETAIL = 0x04;

    private boolean m_asc = true;
    private int m_item = BY_SEVERITY;
    
    /**
     * Set the sorting key and polarity
     * @param item One of the available key indicators.
     * @param ascending Polarity of the sort; true keeps the natural order of the key.
     */
    public void setMode(int item, boolean ascending) {
        assert(item >= BY_SEVERITY && item <= BY_DETAIL);
        m_item = item;
        m_asc = ascending;
    }

    /**
     * Comparator
     * @param first LogItem
     * @param second Another LogItem
     * @return Integer indicating result of comparison.
     */
    public int compare(LogItem first, LogItem second) {

        int val = 0, sev1, sev2;
        
        switch(m_item) {
        case BY_SEVERITY:
            sev1 = first.getSeverity();
            sev2 = second.getSeverity();
            val = (sev1 == sev2) ? 0 : (sev1 > sev2) ? 1 :-1;
            break;
        case BY_TIMESTAMP:
            val = first.getTimestamp().compareTo(second.getTimestamp());
            break;
        case BY_DESCRIPTION:
            // Both descriptions must be non-null, or compareTo throws.
            val = first.getDescription().compareTo(second.getDescription());
            break;
        case BY_DETAIL:
            // In natural order, items with details sort after items without them.
            val = (first.hasDetails() == second.hasDetails()) ? 0 : (first.hasDetails()) ? 1 : -1;
            break;
        // An unknown key makes every pair compare equal.
        default:
            break;
        }
        // Here ascending=true keeps the natural order. For example, BY_SEVERITY with true puts
        // error (1) before info (3).
        return m_asc ? val : -val;
    }

}
