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
    @SuppressWarnings("unchecked")
	public int compare(Vector<?> one, Vector<?> two)
    {
         Object oOne = one.elementAt(m_index);
         Object oTwo = two.elementAt(m_index);

         int val;
         if (oOne == oTwo)
             val = 0;
         else if (oOne == null)
             val = -1;
         else if (oTwo == null)
             val = 1;
         else if (oOne instanceof Comparable && oOne.getClass() == oTwo.getClass())
             val = ((Comparable<Object>) oOne).compareTo(oTwo);
         else
             val = oOne.toString().compareTo(oTwo.toString());

         if (m_ascending)
             return val;
         else
             return -val;
    }
}
