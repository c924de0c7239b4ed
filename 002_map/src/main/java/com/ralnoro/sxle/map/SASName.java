package com.ralnoro.sxle.map;

import java.util.regex.Pattern;

/**
 * A utility class to perform validations and transformations on SAS names and references.
 */

public class SASName {


  /***************************
   * Class Implementation
   ***************************/

  /** Constant that defines a SAS NAME value */
  public static final int kNAME = 0;

  /** Constant that defines a SAS reference value in a FILENAME or LIBNAME statement */
  public static final int kREF = 1;

  /** Constant that defines a SAS FORMAT value */
  public static final int kFORMAT = 2;

  /** A pattern for validating name values. */
  static private Pattern m_name = Pattern.compile("^[a-zA-Z_]\\w{0,31}$");
 
  /** A pattern for validating format values. */
  static private Pattern m_format = Pattern.compile("^[a-zA-Z$]\\w{0,30}[^.\\d]$");

  /** A pattern for validating degenerate format values. */
  static private Pattern m_degformat = Pattern.compile("^[a-zA-Z$]$");

  /** A pattern for validating reference values. */
  static private Pattern m_reference = Pattern.compile("^[a-zA-Z_]\\w{0,7}$");

  /** A pattern for validating reserved values. */
  static private Pattern m_reserved = Pattern.compile("^_\\w+_$");

  /** An array of names that are reserved for SAS localized libraries. */
  static private final String[] m_resNames = {"SASHELP","SASMSG","SASUSER","WORK","SASCAT"};






  /*****************************
   * Constructors & Methods
   *****************************/

  //------------------------------------------------------------
  /**
   * Tests a string to see if it is a valid SAS name.
   * @param val The string to be validated.
   * @return true if the string is valid SAS name; false otherwise.
   */
  static public boolean isValid(String val) {
    return isValid(val, kNAME);
  } //isValid(String)

 
  

  //------------------------------------------------------------
  /**
   * Tests a string to see if it is a valid SAS name or reference.
   * The rules for valid names allow meta characters.  These names will be
   * accepted as valid but will require quoting.  The rules for valid 
   * references do not allow meta characters.
   * @param val The string to be validated.
   * @param type The suggested type of name (NAME [default] or REF).
   * @return true if the string is valid SAS name or reference; false otherwise.
   */
  static public boolean isValid(String val, int type) {

    // Null or empty is never valid. NAME allows 1 to 32 word characters starting with a letter or
    // underscore, and REF allows 1 to 8. A one-character FORMAT must be a letter or $. A longer
    // one runs 2 to 32 characters and may not end in a digit or dot. Any other type is checked
    // only against the reserved pattern.
    if(val==null || val.length()<1) return false;

    // See if it matches the base expression
    if(type==kNAME && !m_name.matcher(val).matches()) return false;
    if(type==kREF  && !m_reference.matcher(val).matches()) return false;
    if(type==kFORMAT) {
      if(val.length()==1) {
        if(!m_degformat.matcher(val).matches()) return false;
      }
      else {
        if(!m_format.matcher(val).matches()) return false;
      }
    }
    // Names that start and end with an underscore, such as _N_, are rejected for every type.
    if(m_reserved.matcher(val).matches()) return false;

    return true;

  } //isValid(String, int)




  //------------------------------------------------------------
  /**
   * Tests a string to see if it is a reserved name.
   * @param val The string to be validated.
   * @return true if the string is reserved; false otherwise.
   */
  static public boolean isReserved(String val) {

    // This is a case-insensitive match against the fixed library names, and isValid doesn't
    // consult this list.
    if(val==null) return false;

    int rn;
    for(rn=0; rn< m_resNames.length; rn++)
      if(val.compareToIgnoreCase(m_resNames[rn])==0) return true;
    return false;

  } //isReserved(String)




  //------------------------------------------------------------
  /** Constructs a valid SAS name.
   * @param s The string to use as the basis for the SAS name.
   * @return SAS name.
   */
  static public String sasify(String s) {
    return sasify(s, kNAME);
  } //sasify(String)




  //------------------------------------------------------------
  /** Constructs a valid SAS name.
   * @param s The string to use as the basis for the SAS name.
   * @param type The suggested type of name (NAME, REF or FORMAT).
   * @return SAS name.
   */
  static public String sasify(String s, int type) {

    // Are our preferences set to use something other than SAS
    if(SXLEContext.useNonSupportedPathSyntaxMode()) return s;

    // Isolate the NAME part of a potential FORMAT: a format written with its width and dot
    // (DATE9.) keeps its name (DATE), since a format name ends in neither a digit nor a dot
    String sasName = s;
    if(type==kFORMAT && sasName!=null && sasName.contains(".")) {
      sasName = sasName.substring(0, sasName.indexOf('.')).replaceFirst("\\d+$", "");
    }
  
    if(sasName==null) return null;

    //NOTE: This is a very conservative approach to sasifying 
    //a name that does not allow VALIDVARNAME|nls extensions.

    // Truncate the name
    sasName = sasName.trim();
    // The name is limited to 32 characters after trimming.
    if(sasName.length() > 32) {
      sasName = sasName.substring(0, 32);
    }

    // Ensure that the first character is letter; an empty name is left to the check below
    if(sasName.length() > 0 && ! Character.isLetter(sasName.charAt(0))) {
      // A leading non-letter is replaced, not prefixed, so "1st" becomes "_st".
      sasName = '_' + sasName.substring(1);
    }

    // Ensure that remaining characters are alphanumeric
    int c;
    for (c=1; c<sasName.length(); c++) {
      Character glyph = new Character(sasName.charAt(c));
      int code = glyph.charValue();
      if(!Character.isLetterOrDigit(glyph.charValue()) ||
      	 code < 32 || code > 126) {
        // replace swaps every occurrence of the character at once, so later copies are already
        // fixed. Non-ASCII letters and control characters are replaced too, and "Order Date"
        // becomes "Order_Date".
        sasName = sasName.replace(glyph.charValue(), '_');
      }
    }

    // Verify that sasName is valid
    if( !isValid(sasName, type)) return "_NAME";

    return sasName;

  } //sasify(String, int)




  //------------------------------------------------------------
  /** Uniquifies a name within a parent Atom.
   * @param s The string to use as a basis for the name.
   * @param parent The Atom in which to enforce uniqueness.
   * @return A name for a new child of the parent.
   */
  static public String uniquify(String s, Atom parent) {

    // A null name or parent is returned unchanged, as is a name no child uses yet.
    if(parent==null || s==null) return s;
    String baseName = s;
    String unName = s;
    int i = 0;
    boolean rolledOver = false;
    int bnl = baseName.length();
    // Counter suffixes start at 1, so with ITEM and ITEM1 taken the result is ITEM2. The base is
    // cut so base plus suffix never passes 32 characters. A 32-character base becomes its first 31
    // characters plus "1", and the shortened base is kept for later tries.
    while(parent.hasChildNamed(unName)) {
      i++;
      String suffix = Integer.toString(i);
      int lenSuffix = suffix.length();
      // Will the name be too long
      if((bnl + lenSuffix) > 32) {
        bnl = 32 - lenSuffix;
        if(bnl<=0) {
          if(rolledOver) return s; // cannot uniquify
          rolledOver = true;
          baseName = "_COL";
          i = 1;
          bnl = baseName.length();
        }
        baseName = baseName.substring(0, bnl);
      }
      unName = baseName + suffix;
    }
    return unName;

  } //uniquify(String, Atom)




} //class SASName
