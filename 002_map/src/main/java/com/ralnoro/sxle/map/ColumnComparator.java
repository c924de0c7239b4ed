package com.ralnoro.sxle.map;

import java.util.Comparator;
import java.util.Vector;

/**
 * Orders rows by the value at m_index, ascending or reversed. Values of one Comparable class
 * compare naturally, others by their text; nulls come first.
 */
public class ColumnComparator
    implements Comparator<Vector<?>>
{
    protected int m_index;
    protected boolean m_ascending;

    public ColumnComparator(int index, boolean ascending)
    {
        m_index = index;
        m_ascending = ascending;
    }

    @Override
	public int compare(Vector<?> one, Vector<?> two)
    {
         Object oOne = one.elementAt(m_index);
         Object oTwo = two.elementAt(m_index);

         int val = (oOne == null || oTwo == null) ? (oOne == oTwo ? 0 : oOne == null ? -1 : 1)
             : (oOne instanceof Comparable && oOne.getClass() == oTwo.getClass())
             ? ((Comparable) oOne).compareTo(oTwo) : oOne.toString().compareTo(oTwo.toString());
         return m_ascending ? val : -val;
    }
}
