package com.ralnoro.sxle.map;

import java.util.Comparator;
import java.util.Vector;

/**
 * Orders rows by the string at m_index, ascending or reversed. Both rows need that index and a
 * non-null value there, or elementAt and compareTo throw.
 */
public class ColumnComparator
    implements Comparator<Vector<String>>
{
    protected int m_index;
    protected boolean m_ascending;

    public ColumnComparator(int index, boolean ascending)
    {
        m_index = index;
        m_ascending = ascending;
    }

    @Override
	public int compare(Vector<String> one, Vector<String> two)
    {
         Comparable<String> oOne = one.elementAt(m_index);
         Comparable<String> oTwo = two.elementAt(m_index);

         if (m_ascending)
             return oOne.compareTo(oTwo.toString());
         else
             return oTwo.compareTo(oOne.toString());
    }
}
