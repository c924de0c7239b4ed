/*
 * Holds a name, a length and a decimal count for a SAS-style format or informat, and keeps static
 * registries of them: fixed stock tables for formats and informats, and growable custom lists for
 * each. Every lookup compares names without regard to case, searches the stock table before the
 * custom list, and returns the shared registry instance rather than a copy. Because the custom
 * lists are public mutable statics, every caller sees the same registry. isValid accepts any stock
 * format name and otherwise defers to the SASName check for format names.
 */
package com.ralnoro.sxle.map;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.ResourceBundle;

public class Format implements Serializable {
    /**
     * Loaded once when the class is initialised; if the bundle cannot be found, getBundle throws
     * MissingResourceException and the class fails to load.
     */
    static ResourceBundle res = ResourceBundle.getBundle("com.ralnoro.sxle.map.Resources");

    /**
     * The kF_ constants index both STOCKFORMATS and STOCKINFORMATS, which have 18 entries each for
     * indexes 0 to 17; for example kF_F = 3 selects F with length 12 and 2 decimals.
     */
    static public final int kF_$ = 0;
    static public final int kF_$CHAR = 1;
    static public final int kF_BEST = 2;
    static public final int kF_F = 3;
    static public final int kF_DATE = 4;
    static public final int kF_DATETIME = 5;
    static public final int kF_HHMM = 6;
    static public final int kF_IS8601DA = 7;
    static public final int kF_IS8601DT = 8;
    static public final int kF_IS8601TM = 9;
    static public final int kF_mmddyy = 10;
    static public final int kF_SASANYDTDTE = 11;
    static public final int kF_SASANYDTDTM = 12;
    static public final int kF_SASANYDTTME = 13;
    static public final int kF_DOLLAR = 14;
    static public final int kF_ND8601DA = 15;
    static public final int kF_ND8601DT = 16;
    static public final int kF_ND8601TM = 17;

    /**
     * Indexes 11 to 13 and 15 to 17 reuse the IS8601 names. As a result,
     * getStockFormat("IS8601DA") always stops at index 7, and a name such as ANYDTDTE is not a
     * stock format at all.
     */
    static public final Format[] STOCKFORMATS = { new Format("$",       -1, 0),
                                                  new Format("$CHAR",   -1, 0),
                                                  new Format("BEST",    12, 0),
                                                  new Format("F",       12, 2),
                                                  new Format("DATE",    9,  0),
                                                  new Format("DATETIME",18, 0),
                                                  new Format("HHMM",    5,  0),
                                                  new Format("IS8601DA",10, 0),
                                                  new Format("IS8601DT",19, 0),
                                                  new Format("IS8601TM",8,  0),
                                                  new Format("MMDDYY",  8,  0),
                                                  new Format("IS8601DA",10, 0), // slot of ANYDTDTE
                                                  new Format("IS8601DT",19, 0), // slot of ANYDTDTM
                                                  new Format("IS8601TM",8,  0), // slot of ANYDTTME
                                                  new Format("DOLLAR",12, 2), 
                                                  new Format("IS8601DA",10, 0), // slot of ND8601DA
                                                  new Format("IS8601DT",19, 0), // slot of ND8601DT
                                                  new Format("IS8601TM",8,  0), // slot of ND8601TM
    };


    /**
     * Holds the stock entries at indexes 1 to 9 by reference, so it skips "$" and everything from
     * MMDDYY onward. Calling setLength on a shared entry changes it in both arrays.
     */
    static public final Format[] BASEFORMATS = {  STOCKFORMATS[1],
                                                  STOCKFORMATS[2],
                                                  STOCKFORMATS[3],
                                                  STOCKFORMATS[4],
                                                  STOCKFORMATS[5],
                                                  STOCKFORMATS[6],
                                                  STOCKFORMATS[7],
                                                  STOCKFORMATS[8],
                                                  STOCKFORMATS[9],
    };

    /**
     * Up to index 9 the entries match the format table. From index 10 they differ: MMDDYY has
     * length 10 instead of 8, and the ANYDT and ND8601 names appear where the format table repeats
     * the IS8601 entries.
     */
    static public final Format[] STOCKINFORMATS = { new Format("$",        -1, 0),
                                                    new Format("$CHAR",    -1, 0),
                                                    new Format("BEST",     12, 0),
                                                    new Format("F",        12, 2),
                                                    new Format("DATE",     9,  0),
                                                    new Format("DATETIME", 18, 0),
                                                    new Format("HHMM",     5,  0),
                                                    new Format("IS8601DA", 10, 0),
                                                    new Format("IS8601DT", 19, 0),
                                                    new Format("IS8601TM", 8,  0),
                                                    new Format("MMDDYY",   10, 0),
                                                    new Format("ANYDTDTE", 18, 0), 
                                                    new Format("ANYDTDTM", 28, 0), 
                                                    new Format("ANYDTTME", 8 , 0), 
                                                    new Format("DOLLAR",   12, 2), 
                                                    new Format("ND8601DA", 8, 0), 
                                                    new Format("ND8601DT", 12, 0), 
                                                    new Format("ND8601TM", 6, 0), 
    };


    /**
     * Searched only after the stock tables, so a custom entry named like a stock one is never
     * returned by getKnownFormat or getKnownInformat. Nothing here synchronises access to these
     * lists.
     */
    public static ArrayList<Format> CUSTOMFORMATS = new ArrayList<Format>();
    public static ArrayList<Format> CUSTOMINFORMATS = new ArrayList<Format>();
    private int m_length;
    private int m_nDec;
    private String m_name;

    /**
     * Leaves the name null, with length and decimals at 0. The static is* checks dereference the
     * name, so set one before passing this object to them.
     */
    public Format() {
    }

    public Format(String name) {
        setName(name);
    }

    public Format(Format fmt) {
        // The assert runs only when assertions are enabled; otherwise a null argument fails with
        // NullPointerException on the next line.
        assert(fmt != null);
        m_length = fmt.m_length;
        m_nDec = fmt.m_nDec;
        // Copies the name into a new String object, while the length and decimals are copied as
        // plain ints.
        m_name = (fmt.m_name == null) ? null : new String(fmt.m_name);
    }

    public Format(String name, int len, int nDec) {
        setName(name);
        m_length = len;
        m_nDec = nDec;
    }

    /**
     * Linear scan with compareToIgnoreCase, so "best" matches "BEST"; both fmt and its name must
     * be non-null.
     */
    static public boolean isStockFormat(Format fmt)
    {
        for(int f = 0; f < Format.STOCKFORMATS.length; f++)
        {
            if(fmt.m_name.compareToIgnoreCase(Format.STOCKFORMATS[f].m_name) == 0) return true;
        }
        return false;
    }

    static public boolean isCustomFormat(Format fmt)
    {
        for(int f = 0; f < Format.CUSTOMFORMATS.size(); f++)
        {
            if(fmt.m_name.compareToIgnoreCase(Format.CUSTOMFORMATS.get(f).m_name) == 0) return true;
        }
        return false;
    }

    /**
     * Returns the table's own instance, so changing its length or decimals alters the stock entry
     * for every caller. Returns null when no name matches, and name itself must be non-null.
     */
    static public Format getStockFormat(String name)
    {
        for(int f = 0; f < Format.STOCKFORMATS.length; f++)
        {
            if(name.compareToIgnoreCase(Format.STOCKFORMATS[f].getName()) == 0) return Format.STOCKFORMATS[f];
        }
        return null;
    }

    static public boolean isStockInformat(Format fmt)
    {
        for(int f = 0; f < Format.STOCKINFORMATS.length; f++)
        {
            if(fmt.m_name.compareToIgnoreCase(Format.STOCKINFORMATS[f].m_name) == 0) return true;
        }
        return false;
    }

    static public boolean isCustomInformat(Format fmt)
    {
        for(int f = 0; f < Format.CUSTOMINFORMATS.size(); f++)
        {
            if(fmt.m_name.compareToIgnoreCase(Format.CUSTOMINFORMATS.get(f).m_name) == 0) return true;
        }
        return false;
    }

    /**
     * True when the name is in the stock table or in the custom list, which are checked in that
     * order.
     */
    static public boolean isKnownFormat(Format fmt)
    {
        return(isStockFormat(fmt) || isCustomFormat(fmt));
    }

    static public boolean isKnownInformat(Format inf)
    {
        return(isStockInformat(inf) || isCustomInformat(inf));
    }

    /**
     * Searches the informat table, so "ANYDTDTM" is found here with length 28 even though
     * getStockFormat returns null for it.
     */
    static public Format getStockInformat(String name)
    {
        for(int f = 0; f < Format.STOCKINFORMATS.length; f++)
        {
            if(name.compareToIgnoreCase(Format.STOCKINFORMATS[f].getName()) == 0) return Format.STOCKINFORMATS[f];
        }
        return null;
    }

    /**
     * Falls back to the custom list only when the stock search returns null. It returns null when
     * neither source has the name.
     */
    static public Format getKnownFormat(String name)
    {
        Format f;
        f = Format.getStockFormat(name);
        if(f != null) return f;
        f = Format.getCustomFormat(name);
        return f;
    }

    static public Format getKnownInformat(String name)
    {
        Format f;
        f = Format.getStockInformat(name);
        if(f != null) return f;
        f = Format.getCustomInformat(name);
        return f;
    }

    /**
     * Returns the first custom entry whose name matches, so an earlier duplicate shadows any later
     * one.
     */
    static public Format getCustomFormat(String name)
    {
        for(int f = 0; f < Format.CUSTOMFORMATS.size(); f++)
        {
            if(name.compareToIgnoreCase(Format.CUSTOMFORMATS.get(f).getName()) == 0) return Format.CUSTOMFORMATS.get(f);
        }
        return null;
    }

    static public Format getCustomInformat(String name)
    {
        for(int f = 0; f < Format.CUSTOMINFORMATS.size(); f++)
        {
            if(name.compareToIgnoreCase(Format.CUSTOMINFORMATS.get(f).getName()) == 0) return Format.CUSTOMINFORMATS.get(f);
        }
        return null;
    }

    public int getLength() {
        return m_length;
    }

    public String getName() {
        return m_name;
    }

    public int getNDec() {
        return m_nDec;
    }

    public void setLength(int length) {
        m_length = length;
    }

    public void setName(String name) {
        m_name = name;
    }

    public void setNDec(int nDec) {
        m_nDec = nDec;
    }

    /**
     * Shows only the name, so the length and decimals do not appear; the stock F entry prints as
     * "F", and an unnamed Format gives null.
     */
    public String toString() {
        return this.fullName();
    }

    public String fullName() {
        return m_name;
    }

    /**
     * Checks only the format table, not the informat table. A stock name such as $CHAR passes
     * without the SASName check, while ANYDTDTE is judged by SASName alone.
     */
    public boolean isValid() {
        if(Format.isStockFormat(this)) return true;
        return SASName.isValid(m_name, SASName.kFORMAT);
    }
}
