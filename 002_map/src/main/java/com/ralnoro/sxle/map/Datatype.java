package com.ralnoro.sxle.map;

import java.util.ResourceBundle;
import java.util.regex.Pattern;

/**
 * A datatype utility class.
 * 
 */
public final class Datatype {

	/**
	 * The bundle is loaded when the class initializes, so a missing bundle fails the first use of
	 * any member of this class.
	 */
	static ResourceBundle res = ResourceBundle
			.getBundle("com.ralnoro.sxle.map.Resources");	

	/* basic types */
	public static final int kDT_UNKNOWN = 0;
	/**
	 * Type values from 0 to 13 index m_dt2base, DATATYPE, EMITDATATYPE, COLUMNTYPE, m_patterns
	 * and, offset by one, m_lookup, so renumbering or inserting a type means realigning all of
	 * them.
	 */
	public static final int kDT_STRING = 1;
	public static final int kDT_INT = 2;
	public static final int kDT_FLOAT = 3;
	public static final int kDT_8601DATE = 4;
	public static final int kDT_8601DATETIME = 5;
	public static final int kDT_8601TIME = 6;

	/* SAS types (beyond standard string/int/float types) */
	public static final int kDT_SASMMDDYY = 7;
	public static final int kDT_SASDATE = 8;
	public static final int kDT_SASDATETIME = 9;
	/* 03:30 PM */
	public static final int kDT_SASTIME = 10;
	/* Mar 31, 2004 */
	public static final int kDT_SASANYDTDTE = 11;
	/* Wed Mar 31 05:00:00 EST 2004 */
	public static final int kDT_SASANYDTDTM = 12;
	/* 5:00 AM or 5:00:00 */
	public static final int kDT_SASANYDTTME = 13;

	/**
	 * Used to convert a datatype to an index into the basic datatype names
	 * (BASEDATATYPE). E.g. datatypeToBase(MMDDYY) returns the index of "date".
	 */
	public static final int[] m_dt2base = { 0, 0, 1, 2, 3, 4, 5,
			/* SAS extensions */
			3, 3, 4, 5, 3, 4, 5, };

	/**
	 * XSD :: SAS equivalent mapping.
	 * 
	 * 
	 */
	public static final Object[][] XSDDATATYPE = {

	/* basic XSD types (aligned with SAS/ACCESS basics) */
	{ "string", new Integer(kDT_STRING) },
			{ "integer", new Integer(kDT_INT) },
			{ "double", new Integer(kDT_FLOAT) },
			{ "dateTime", new Integer(kDT_8601DATETIME) },
			{ "time", new Integer(kDT_8601TIME) },
			{ "date", new Integer(kDT_8601DATE) },
			/* rollup extended numeric variants to float or int */
			{ "float", new Integer(kDT_FLOAT) },
			{ "int", new Integer(kDT_INT) },
			{ "short", new Integer(kDT_INT) },
			{ "long", new Integer(kDT_INT) },
			{ "decimal", new Integer(kDT_FLOAT) },
			{ "nonPositiveInteger", new Integer(kDT_INT) },
			{ "negativeInteger", new Integer(kDT_INT) },
			{ "nonNegativeInteger", new Integer(kDT_INT) },
			{ "positiveInteger", new Integer(kDT_INT) },
			{ "unsignedByte", new Integer(kDT_INT) },
			{ "gYearMonth", new Integer(kDT_INT) },
			{ "gYear", new Integer(kDT_INT) },
			{ "gMonthDay", new Integer(kDT_INT) },
			{ "gDay", new Integer(kDT_INT) },
			{ "gMonth", new Integer(kDT_INT) },
			{ "duration", new Integer(kDT_STRING) },
			{ "unsignedShort", new Integer(kDT_INT) },
			{ "unsignedInt", new Integer(kDT_INT) },
			{ "unsignedLong", new Integer(kDT_INT) },
			{ "boolean", new Integer(kDT_STRING) },
			{ "byte", new Integer(kDT_INT) },
			/* rollup extended string variants to string */
			{ "normalizedString", new Integer(kDT_STRING) },
			{ "base64binary", new Integer(kDT_STRING) },
			{ "hexBinary", new Integer(kDT_STRING) },
			{ "ID", new Integer(kDT_STRING) }, { "token", new Integer(kDT_STRING) },
			{ "language", new Integer(kDT_STRING) },
			{ "anyType", new Integer(kDT_STRING) },
			{ "anySimpleType", new Integer(kDT_STRING) },
			{ "anyURI", new Integer(kDT_STRING) }, { "Name", new Integer(kDT_STRING) },
			{ "NCName", new Integer(kDT_STRING) },
			{ "QName", new Integer(kDT_STRING) },
			{ "IDREF", new Integer(kDT_STRING) },
			{ "ENTITY", new Integer(kDT_STRING) },
			{ "NMTOKEN", new Integer(kDT_STRING) },
			{ "NOTATION", new Integer(kDT_STRING) },

	};

	public static final Object[][] ALIAS = {
			{ "INTEGER", new Integer(kDT_INT) },
	};

	/**
	 * Hard-coded old-version datatype names.
	 * 
	 * 
	 */
	public static final String[] OLDDATATYPE = { "UNKNOWN", "STRING", "INT",
			"FLOAT", "DAT-8601", "DT-8601", "TM-8601",
			/* SAS extensions */
			"MMDDYY", "DATE", "DATETIME", "HHMM", "ANYDATE", };

	/**
	 * Hard-coded old-version basic datatype names.
	 * 
	 * 
	 */
	public static final String[] OLDBASEDATATYPE = { "STRING", "INT", "FLOAT",
			"DAT-8601", "DT-8601", "TM-8601", };

	/**
	 * Hard-coded version-3 datatype names.
	 * 
	 * 
	 */
	public static final String[] BASEDATATYPE = { "string", "integer", "double",
			"date", "datetime", "time" };

	/**
	 * Hard-coded version-3 datatype names + SAS datatype names.
	 * 
	 * 
	 */
	public static final String[] DATATYPE = {
	/* basic XSD types */
	"UNKNOWN", "string", "integer", "double", "date", "datetime", "time",
			/* SAS extensions */
			"MMDDYY", "DATE", "DATETIME", "HHMM", "ANYDTDTE", "ANYDTDTM",
			"ANYDTTME", };

	/**
	 * Number of basic (XSD) datatypes.
	 */
	public static final int NUMBASETYPES = 6;

	/**
	 * Hard-coded old-version datatype names that the emitter supports. Note that
	 * they are EXPLICITLY aligned here.
	 * 
	 * 
	 */
	public static final String[] OLDEMITDATATYPE = {
	/* basic types */
	"STRING", "STRING", "INT", "FLOAT", "DAT-8601", "DT-8601", "TM-8601",
			/* SAS extensions */
			"DAT-8601", "DAT-8601", "DT-8601", "TM-8601", "DT-8601", };

	/**
	 * Hard-coded datatype names that the emitter supports (XSD only). Note that
	 * they are EXPLICITLY aligned here.
	 * 
	 * 
	 */
	public static final String[] EMITDATATYPE = {
	/* basic XSD types */
	"string", "string", "integer", "double", "date", "datetime", "time",
			/* SAS extensions */
			"date", "date", "datetime", "time", "date", "datetime", "time", };

	/**
	 * Generally maps column type of basic to simplistic value.
	 */
	public static final int[] COLUMNTYPE = { 0, 0, 1, 1, 1, 1, 1,
			/* SAS extensions */
			1, 1, 1, 1, 1, 1, 1, };

	/* compiled once */
	private static Pattern[] m_patterns = null;

	/*
	 * Computes the weighted "best" match for columns; indexed by
	 * [dt1 - 1][dt2 - 1].
	 */
	private static final int[][] m_lookup = {
			{ kDT_STRING, kDT_STRING, kDT_STRING, kDT_STRING, kDT_STRING,
					kDT_STRING, kDT_STRING, kDT_STRING, kDT_STRING, kDT_STRING,
					kDT_STRING, kDT_STRING, kDT_STRING, },
			{ kDT_STRING, kDT_INT, kDT_FLOAT, kDT_STRING, kDT_STRING,
					kDT_STRING, kDT_STRING, kDT_STRING, kDT_STRING, kDT_STRING,
					kDT_STRING, kDT_STRING, kDT_STRING, },
			{ kDT_STRING, kDT_FLOAT, kDT_FLOAT, kDT_STRING, kDT_STRING,
					kDT_STRING, kDT_STRING, kDT_STRING, kDT_STRING, kDT_STRING,
					kDT_STRING, kDT_STRING, kDT_STRING, },
			{ kDT_STRING, kDT_STRING, kDT_STRING, kDT_8601DATE,
					kDT_8601DATETIME, kDT_8601DATETIME, kDT_STRING, kDT_STRING,
					kDT_STRING, kDT_STRING, kDT_STRING, kDT_STRING, kDT_STRING, },
			{ kDT_STRING, kDT_STRING, kDT_STRING, kDT_8601DATETIME,
					kDT_8601DATETIME, kDT_8601DATETIME, kDT_STRING, kDT_STRING,
					kDT_STRING, kDT_STRING, kDT_STRING, kDT_STRING, kDT_STRING, },
			{ kDT_STRING, kDT_STRING, kDT_STRING, kDT_8601DATETIME,
					kDT_8601DATETIME, kDT_8601TIME, kDT_STRING, kDT_STRING,
					kDT_STRING, kDT_STRING, kDT_STRING, kDT_STRING, kDT_STRING, },
			{ kDT_STRING, kDT_STRING, kDT_STRING, kDT_STRING, kDT_STRING,
					kDT_STRING, kDT_SASMMDDYY, kDT_STRING, kDT_STRING, kDT_STRING,
					kDT_STRING, kDT_STRING, kDT_STRING, },
			{ kDT_STRING, kDT_STRING, kDT_STRING, kDT_STRING, kDT_STRING,
					kDT_STRING, kDT_STRING, kDT_SASDATE, kDT_SASDATETIME,
					kDT_SASDATETIME, kDT_STRING, kDT_STRING, kDT_STRING, },
			{ kDT_STRING, kDT_STRING, kDT_STRING, kDT_STRING, kDT_STRING,
					kDT_STRING, kDT_STRING, kDT_SASDATETIME, kDT_SASDATETIME,
					kDT_SASDATETIME, kDT_STRING, kDT_STRING, kDT_STRING, },
			{ kDT_STRING, kDT_STRING, kDT_STRING, kDT_STRING, kDT_STRING,
					kDT_STRING, kDT_STRING, kDT_SASDATETIME, kDT_SASDATETIME,
					kDT_SASTIME, kDT_STRING, kDT_STRING, kDT_STRING, },
			{ kDT_STRING, kDT_STRING, kDT_STRING, kDT_STRING, kDT_STRING,
					kDT_STRING, kDT_STRING, kDT_STRING, kDT_STRING, kDT_STRING,
					kDT_SASANYDTDTE, kDT_SASANYDTDTM, kDT_SASANYDTDTM, },
			{ kDT_STRING, kDT_STRING, kDT_STRING, kDT_STRING, kDT_STRING,
					kDT_STRING, kDT_STRING, kDT_STRING, kDT_STRING, kDT_STRING,
					kDT_SASANYDTDTM, kDT_SASANYDTDTM, kDT_SASANYDTDTM, },
			{ kDT_STRING, kDT_STRING, kDT_STRING, kDT_STRING, kDT_STRING,
					kDT_STRING, kDT_STRING, kDT_STRING, kDT_STRING, kDT_STRING,
					kDT_SASANYDTDTM, kDT_SASANYDTDTM, kDT_SASANYDTTME, }, };

	static {
		try {
			// Each pattern sits at the index of the type it recognizes, from 1 for STRING to 13
			// for ANYDTTME. Slot 0 is a placeholder and bestMatch never consults slots 0 or 1.
			m_patterns = new Pattern[] { Pattern.compile(""),
					Pattern.compile("^.+$"), Pattern.compile("^[+-]?\\d+$"),
					Pattern.compile("(^[+-]?((\\d+(\\.\\d*)?)|(\\.\\d+))([Ee][+-]?\\d+)?$)"
							+ "|(^NaN$)|(^INF$)|(^-INF$)"),
					/* yyyy-mm-dd */
					Pattern.compile("^(-)?\\d{4,}-\\d{2}-\\d{2}$"),
					/*
					 * yyyy-mm-ddThh:mm[:ss[.sss]][(Z|+HH:MM|-HH:MM)]
					 */
					Pattern.compile("^(-)?\\d{4,}-\\d{2}-\\d{2}"
							+ "T\\d{2}:\\d{2}(:\\d{2}?(\\.\\d+)?)?(([Z])|([+-]\\d{2}:\\d{2}))?$"),
					/* hh:mm[:ss[.sss]][(Z|+HH:MM|-HH:MM)] */
					Pattern.compile("^\\d{2}:\\d{2}"
							+ "(:\\d{2}(\\.\\d+)?)?(([Z])|([+-]\\d{2}:\\d{2}))?$"),
					/* mm / dd / yy or yyyy */
					Pattern.compile("^\\d{2}[-/. ]\\d{2}[-/. ]((\\d{2})|(\\d{4}))$"),
					/* dd mmm yy or yyyy */
					Pattern.compile("^\\d{2}[-\\s]?"
							+ "((JAN)|(FEB)|(MAR)|(APR)|(MAY)|(JUN)|(JUL)|(AUG)|(SEP)|(OCT)|(NOV)|(DEC))"
							+ "[-\\s]?((\\d{2})|(\\d{4}))$", Pattern.CASE_INSENSITIVE),
					/* dd mmm yy or yyyy - hh:mm or hh.mm and optional AM/PM */
					Pattern.compile("^\\d{2}[-\\s]?"
							+ "((JAN)|(FEB)|(MAR)|(APR)|(MAY)|(JUN)|(JUL)|(AUG)|(SEP)|(OCT)|(NOV)|(DEC))"
							+ "[-\\s]?((\\d{2})|(\\d{4}))\\s+\\d{2}[:.]\\d{2}"
							+ "([:.]\\d{2})?(\\s?((AM)|(PM)))?$", Pattern.CASE_INSENSITIVE),
					/* hh:mm or hh.mm and optional AM/PM */
					Pattern.compile("^\\d{1,2}[:.]\\d{2}"
							+ "([:.]\\d{2})?(\\s?((AM)|(PM)))?$", Pattern.CASE_INSENSITIVE),
					/* mmm dd, yyyy */
					Pattern.compile("^((JAN)|(FEB)|(MAR)|(APR)|(MAY)|(JUN)|(JUL)|(AUG)|(SEP)|(OCT)|(NOV)|(DEC)).*\\s+\\d{1,2},"
							+ "\\s+\\d{4}$", Pattern.CASE_INSENSITIVE),
					/* day mmm dd hh:mm:ss zzz yyyy, e.g. Wed Sep 08 22:33:47 EST 2004 */
					Pattern.compile("^[a-z]{3}\\s+"
							+ "((JAN)|(FEB)|(MAR)|(APR)|(MAY)|(JUN)|(JUL)|(AUG)|(SEP)|(OCT)|(NOV)|(DEC))"
							+ "\\s+\\d{1,2}\\s+\\d{1,2}:\\d{2}:\\d{2}\\s+[a-z]{3}\\s+\\d{4}$", Pattern.CASE_INSENSITIVE),
					/* h:mm[:ss] or hh:mm[:ss] with an optional suffix such as AM/PM */
					Pattern.compile("^\\d{1,2}:\\d{2}"
							+ "(:\\d{2})?(\\s+[a-z]{2,3})?$", Pattern.CASE_INSENSITIVE),

			};
		}
		catch (Exception e) {
		}
	}

	/**
	 * Static methods only.
	 */
	private Datatype() {
	}

	/**
	 * Gets the best match.
	 * 
	 * 
	 * @param data
	 *          value
	 * @return best match
	 */
	public static final int bestMatch(String data) {

		// A null value says nothing about the column, so it stays UNKNOWN and resolve then takes
		// the other side's type.
		if (data == null) {
			return kDT_UNKNOWN;
		}

		/* try to match in order from least-disruptive to most-disruptive. */
		/* for instance, match string last (it matches anything) */
		if (m_patterns[kDT_INT].matcher(data).matches()) {
			// Nine digits always fit an int (999999999 < 2147483647), so only longer values are
			// parsed. "12345678901" overflows and becomes STRING, while "-123456789" (10 chars)
			// parses and stays INT.
			if (data.length() > 9) {
				try { 
					Integer.parseInt(data);
				}
				catch(NumberFormatException nfe) { 
					return Datatype.kDT_STRING;
				}
			}			
			return kDT_INT;
		}
		else if (m_patterns[kDT_FLOAT].matcher(data).matches()) {
			// The float pattern also accepts integers, so INT must be tested first. It also
			// accepts "12.30", which therefore is FLOAT and never reaches the SAS time check
			// below.
			return kDT_FLOAT;
		}
		else if (m_patterns[kDT_8601DATETIME].matcher(data).matches()) {
			// The ISO patterns are anchored at both ends, so a datetime value can never match the
			// date pattern.
			return kDT_8601DATETIME;
		}
		else if (m_patterns[kDT_8601TIME].matcher(data).matches()) {
			// A value such as "05:00" also fits the SAS time patterns, but it becomes 8601TIME
			// because this test comes first.
			return kDT_8601TIME;
		}
		else if (m_patterns[kDT_8601DATE].matcher(data).matches()) {
			return kDT_8601DATE;
		}

		else if (m_patterns[kDT_SASDATETIME].matcher(data).matches()) {
			return kDT_SASDATETIME;
		}
		else if (m_patterns[kDT_SASTIME].matcher(data).matches()) {
			// A value such as "5:00 AM" also fits the ANYDTTME pattern, but it becomes SASTIME
			// because this test comes first.
			return kDT_SASTIME;
		}
		else if (m_patterns[kDT_SASDATE].matcher(data).matches()) {
			return kDT_SASDATE;
		}
		else if (m_patterns[kDT_SASMMDDYY].matcher(data).matches()) {
			return kDT_SASMMDDYY;
		}

		else if (m_patterns[kDT_SASANYDTDTM].matcher(data).matches()) {
			return kDT_SASANYDTDTM;
		}
		else if (m_patterns[kDT_SASANYDTDTE].matcher(data).matches()) {
			return kDT_SASANYDTDTE;
		}
		else if (m_patterns[kDT_SASANYDTTME].matcher(data).matches()) {
			return kDT_SASANYDTTME;
		}

		// Anything no pattern covers is kept as text.
		return kDT_STRING;

	}

	/**
	 * Gets preferred format based on datatype
	 */
	public static final Format preferredFormat(int type) {
		// Only date, datetime and time types have a preferred format. Each group shares one stock
		// format, and every other type returns null, which callers must handle.
		switch (type) {
		case kDT_SASDATETIME:
		case kDT_SASANYDTDTM:
		case kDT_8601DATETIME:
			return Format.STOCKFORMATS[Format.kF_IS8601DT];
		case kDT_8601DATE:
		case kDT_SASMMDDYY:
		case kDT_SASDATE:
		case kDT_SASANYDTDTE:
			return Format.STOCKFORMATS[Format.kF_IS8601DA];
		case kDT_SASTIME:
		case kDT_SASANYDTTME:
		case kDT_8601TIME:
			return Format.STOCKFORMATS[Format.kF_IS8601TM];
		}

		return null;
	}

	/**
	 * Gets preferred informat based on datatype
	 */
	public static final Format preferredInformat(int type) {
		// Unlike formats, each date or time type has its own informat. String, numeric and unknown
		// types return null.
		switch (type) {
		case kDT_SASDATETIME:
			return Format.STOCKINFORMATS[Format.kF_DATETIME];
		case kDT_SASANYDTDTM:
			return Format.STOCKINFORMATS[Format.kF_SASANYDTDTM];
		case kDT_8601DATETIME:
			return Format.STOCKINFORMATS[Format.kF_IS8601DT];

		case kDT_SASDATE:
			return Format.STOCKINFORMATS[Format.kF_DATE];
		case kDT_SASANYDTDTE:
			return Format.STOCKINFORMATS[Format.kF_SASANYDTDTE];
		case kDT_8601DATE:
			return Format.STOCKINFORMATS[Format.kF_IS8601DA];

		case kDT_SASTIME:
			return Format.STOCKINFORMATS[Format.kF_HHMM];
		case kDT_SASANYDTTME:
			return Format.STOCKINFORMATS[Format.kF_SASANYDTTME];
		case kDT_8601TIME:
			return Format.STOCKINFORMATS[Format.kF_IS8601TM];

		case kDT_SASMMDDYY:
			return Format.STOCKINFORMATS[Format.kF_mmddyy];

		}

		return null;
	}

	/**
	 * Resolves the datatype based on new and old datatypes.
	 * 
	 * 
	 * @param dt1
	 *          old datatype
	 * @param dt2
	 *          new datatype
	 * @return the resolved datatype
	 */
	public static int resolve(int dt1, int dt2) {
		// Equal types, including two UNKNOWNs, return at once. UNKNOWN also cannot index m_lookup,
		// which starts at type 1. For the rest the table gives the narrowest type that fits both,
		// e.g. resolve(INT, FLOAT) = FLOAT and resolve(INT, 8601DATE) = STRING. Both values must
		// lie from 0 to 13.
		if (dt1 == dt2) {
			return dt1;
		}
		/* if either are unknown, resolve to whichever one is known */
		if (dt1 == kDT_UNKNOWN) {
			return dt2;
		}
		else if (dt2 == kDT_UNKNOWN) {
			return dt1;
		}

		/* now do a full resolve */
		return m_lookup[dt1 - 1][dt2 - 1];
	}

	/**
	 * Simplifies an XSD type to a lower-level value.
	 * 
	 * 
	 * @param name
	 *          type name
	 * @return simple type value.
	 */
	public static int simplifyXSDType(String name) {
		if (name == null) {
			return kDT_UNKNOWN;
		}
		// The match is exact and case-sensitive, and the first row with that name wins.
		for (int t = 0; t < XSDDATATYPE.length; ++t) {
			if (name.compareTo((String) XSDDATATYPE[t][0]) == 0) {
				return ((Integer) XSDDATATYPE[t][1]).intValue();
			}
		}
		// An XSD name that is not listed is treated as text.
		return kDT_STRING;
	}

	/**
	 * Is the datatype a valid type? Checks if it is found in the datatype table.
	 * 
	 * 
	 * @param typeName
	 *          type name to look for
	 * @param version
	 *          major version
	 * @return true if it is in the array, false if not.
	 */
	public static boolean isValidType(String typeName, int version) {
		return (lookup(typeName, version) != kDT_UNKNOWN);
	}

	/**
	 * Looks up a datatype based on the XMLMap version.
	 * 
	 * 
	 * @param typeName
	 *          type
	 * @param version
	 *          version
	 * @return the type value
	 */
	public static int lookup(String typeName, int version) {
		// Version 1.9 and later accept only the lowercase basic names. Earlier versions also accept
		// the old names.
		if (version > Map.kMV_1_2) {
			return lookupStrict(typeName);
		}
		return lookupLoose(typeName);
	}

	/**
	 * Searches the array with strict rules. Only the basic datatype names are
	 * matched, case-sensitively.
	 * 
	 * @param typeName
	 *          type
	 * @return the type value
	 */
	private static int lookupStrict(String typeName) {
		// Only the six basic types, from STRING to 8601TIME, can match, so SAS extension names
		// such as "MMDDYY" always give UNKNOWN. typeName must not be null.
		for (int t = kDT_STRING; t <= kDT_8601TIME; ++t) {
			if (typeName.compareTo(DATATYPE[t]) == 0) {
				return t;
			}
		}
		return kDT_UNKNOWN;
	}

	/**
	 * Searches the array with relaxed rules. The strict names are checked first,
	 * followed by the old-version names ignoring case.
	 * 
	 * @param typeName
	 *          type
	 * @return the type value
	 */
	private static int lookupLoose(String typeName) {
		int type = lookupStrict(typeName);
		if (type != kDT_UNKNOWN) {
			return type;
		}
		// The old names are compared ignoring case, e.g. "dat-8601" gives 8601DATE. The loop
		// starts at STRING, so "UNKNOWN" never matches.
		for (int t = kDT_STRING; t <= kDT_8601TIME; ++t) {
			if (typeName.compareToIgnoreCase(OLDDATATYPE[t]) == 0) {
				return t;
			}
		}
		return kDT_UNKNOWN;
	}

	/**
	 * Converts a basic or complex datatype to a basic datatype index. IE
	 * kDT_SASMMDDYY is converted to the index of the basic "date" type.
	 * 
	 * 
	 * @param dt
	 *          datatype
	 * @return the basic datatype.
	 */
	public static int datatypeToBase(int dt) {
		// Example: kDT_SASMMDDYY (7) maps to 3, and BASEDATATYPE[3] is "date". dt must lie from 0
		// to 13.
		return m_dt2base[dt];
	}

}
