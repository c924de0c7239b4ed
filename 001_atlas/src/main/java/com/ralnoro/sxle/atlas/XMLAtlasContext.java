package com.ralnoro.sxle.atlas;

import java.awt.Font;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

//=================================================================
/** Container for global (static) context information for the Atlas
 */
public class XMLAtlasContext
{
  /** globalized Resources object */
  static ResourceBundle res			= ResourceBundle.getBundle("com.ralnoro.sxle.atlas.Resources");

/** State of the assert directive.  Turned on if assertions are
 *  enabled (via the -ea switch). */
  static public boolean assertsEnabled	= false;

  /** globalized indicator that we are in debug mode */
  static public boolean debugEnabled	= false;

  /** globalized indicator that we are in trace mode */
  static public boolean traceEnabled	= false;

  /** Automap enabler */
  static public boolean autoMapEnabled	= true;

  /**
   * Values stored under the "processing/name_to_desc" integer preference and returned by
   * copyNameToDescMode(); kN2D_NEVER is the default when the key is unset.
   */
  static public final int kN2D_NEVER	= 0;
  static public final int kN2D_ALWAYS	= 1;
  static public final int kN2D_ONMOD	= 2;

  //_________________________________________________________________________________________________
  /** Static initializations */
  static
  {
   /** confirm desired assertion state */
    assert (assertsEnabled=true) == true;

   /** when we are not in development mode attempting to turn on debug mode is a no-no */
    if (!assertsEnabled && debugEnabled)
      throw new RuntimeException(res.getString("MsgContextDebugAssert.txt"));

   /** assertions may only be enabled together with debug mode */
    assert debugEnabled : res.getString("MsgContextNoAssert.txt");
  }

  /** Returns the version number from the manifest file. */
  static public String getVersion()
  { Package prog = Package.getPackage("com.ralnoro.sxle.atlas");
    // The version comes from the manifest's Implementation-Version attribute, so this returns null
    // when the classes are not loaded from a jar whose manifest sets it.
    return(prog.getImplementationVersion());
  }

//=================================================================
// Global Configuration Values
//=================================================================

  /** Object that is currently in the application clipboard */
  static private Object m_clipObj			= null;

  /** Access point for the MainFrame object */
  static private AtlasMainFrame m_mainWind		= null;

//_________________________________________________________________________________________________
// Preferences object operations...
//_________________________________________________________________________________________________

  public final static String prefPath = "sas/com.ralnoro.sxle.atlas/";

  /** Gets a string preference */
  static private String getPref(String group, String key)
  { return(getPref(group, key, null)); }

  /** Gets a string preference with a default value */
  static private String getPref(String group, String key, String def)
  { Preferences userPref = Preferences.userRoot();
    // Every preference node sits under the user root at prefPath + group; for example, group "ui"
    // resolves to "sas/com.ralnoro.sxle.atlas/ui". node() creates a missing node, so reading a new
    // group returns the default instead of failing.
    userPref = userPref.node(prefPath + group);
    return(userPref.get(key,def));
  }

  /** Reads a string preference */
  static public  String readPref(String group, String key, String val)
  { return(getPref(group,key, val)); }

  /** Writes a string preference */
  static public  void writePref(String  group, String key, String val)
  { putPref(group, key, val); }

  /** Stores a string preference */
  static private void putPref(String group, String key, String value )
  { Preferences userPref = Preferences.userRoot();
    userPref = userPref.node(prefPath + group);
    // Preferences.put throws NullPointerException for a null key or value, which is why the
    // directory setters return early on null.
    userPref.put(key,value);
  }

  //_________________________________________________________________________________________________
  /** Gets an integer preference */
  static private int getPrefInt(String group, String key)
  { return(getPrefInt(group, key, -1)); }

  //_________________________________________________________________________________________________
  /** Reads an integer preference */
  static public int readPrefInt(String group, String key, int def)
  { return(getPrefInt(group,key,def)); }

  //_________________________________________________________________________________________________
  /** Gets an integer preference with a default value */
  static private int getPrefInt(String group, String key, int def)
  { Preferences userPref = Preferences.userRoot();
    userPref = userPref.node(prefPath + group);
    // getInt returns def both when the key is missing and when the stored text is not a valid int.
    return(userPref.getInt(key,def));
  }

  //_________________________________________________________________________________________________
  /** Writes an integer preference */
  static public void writePrefInt(String group, String key, int val)
  { putPrefInt(group, key, val); }

  //_________________________________________________________________________________________________
  /** Stores an integer preference */
  static private void putPrefInt(String group, String key, int val)
  { Preferences userPref = Preferences.userRoot();
    userPref = userPref.node(prefPath + group);
    userPref.putInt(key,val);
  }

  //_________________________________________________________________________________________________
  /** Gets a boolean preference */
  static private boolean getPrefBoolean(String group, String key)
  { return(getPrefBoolean(group, key, false)); }

  //_________________________________________________________________________________________________
  /** Gets a boolean preference with a default value */
  static private boolean getPrefBoolean(String group, String key, boolean def)
  { Preferences userPref = Preferences.userRoot();
    userPref = userPref.node(prefPath + group);
    // getBoolean returns def unless the stored text is "true" or "false", ignoring case.
    return(userPref.getBoolean(key,def));
  }

  //_________________________________________________________________________________________________
  /** Stores a boolean preference */
  static private void putPrefBoolean(String group, String key, boolean val)
  { Preferences userPref = Preferences.userRoot();
    userPref = userPref.node(prefPath + group);
    userPref.putBoolean(key,val);
  }

  //_________________________________________________________________________________________________
  /** Returns whether or not a clip object exists */
  static public boolean hasClipObject()
  { return(m_clipObj != null); }

  //_________________________________________________________________________________________________
  /** Returns the clip object */
  static public Object getClipObject()
  { return(m_clipObj); }

  //_________________________________________________________________________________________________
  /** Sets the clip object */
  static public void setClipObject(Object obj)
  { m_clipObj = obj; }

  //_________________________________________________________________________________________________
  /** Returns the root frame of this application */
  public static AtlasMainFrame getMainFrame()
  { return(m_mainWind); }

  //_________________________________________________________________________________________________
  /** Sets the root frame of this application */
  public static void setMainFrame(AtlasMainFrame f)
  { m_mainWind = f; }

//_________________________________________________________________________________________________
// Font Access
//_________________________________________________________________________________________________

  /** General font to be used throughout this application. */
  private static Font m_uniFont = null;

  //_________________________________________________________________________________________________
  /** Retrieves the application font object */
  static public Font getUnicodeFont()
  {
    // The font is built once and cached. Changes to the font preferences show only after
    // loadFont() runs again.
    if (m_uniFont == null)
      loadFont();
    return(m_uniFont);
  }

  //_________________________________________________________________________________________________
  /** Loads the font from the preferences */
  public static void loadFont()
  { String face = getPref("font","face","Arial Unicode MS");
    // The defaults are the face "Arial Unicode MS", plain style and 12 point. An unknown face
    // name still yields a Font, which falls back to the logical "Dialog" font.
    int style = getPrefInt("font","style",Font.PLAIN);
    int size = getPrefInt("font","size",12);
    m_uniFont = new Font(face, style, size);
    if (m_uniFont == null)
      m_uniFont = getMainFrame().getFont();
  }

//_________________________________________________________________________________________________
//
//   ----> option preferences
//
//_________________________________________________________________________________________________

  public static boolean useSingleWorkDir()
  { return( getPrefBoolean("options","single_wd") ); }

  /**
   * While single_wd is true, every *Dir() getter returns commonDir() instead of its own key.
   */
  public static void updateUseSingleWorkDir(boolean onlyOneDir)
  { putPrefBoolean("options","single_wd",onlyOneDir); }

  /**
   * Returns null when no common directory has been stored.
   */
  public static String commonDir()
  { return( getPref("ui","common_dir") ); }

  public static void updateCommonDir(String dir) 
  { if (dir == null) return; putPref("ui","common_dir",dir); }

  /**
   * In single-directory mode the data_dir key is ignored on read. It is still written by
   * updateDataDir, so turning the mode off later gives back the last directory chosen.
   */
  public static String dataDir()
  { if (useSingleWorkDir()) return( commonDir() ); return( getPref("ui","data_dir") ); }

  /**
   * A null dir is dropped rather than reaching Preferences.put. In single-directory mode both
   * common_dir and data_dir are written, so the two stay equal.
   */
  public static void updateDataDir(String dir)
  { if (dir == null) return;
    if (useSingleWorkDir()) updateCommonDir(dir);
    putPref("ui","data_dir",dir);
  }

  /**
   * Map, SAS, XML, info and log directories follow the same read and write pattern as the data
   * directory.
   */
  public static String mapDir()
  { if (useSingleWorkDir()) return( commonDir() ); return( getPref("ui","map_dir") ); }

  public static void updateMapDir(String dir)
  { if (dir == null) return;
    if (useSingleWorkDir()) updateCommonDir(dir);
    putPref("ui","map_dir",dir);
  }

  public static String sasDir()
  { if (useSingleWorkDir()) return( commonDir() ); return( getPref("ui","sas_dir") ); }

  public static void updateSasDir(String dir)
  { if (dir == null) return;
    if (useSingleWorkDir()) updateCommonDir(dir);
    putPref("ui","sas_dir",dir);
  }

  public static String xmlDir()
  { if (useSingleWorkDir()) return( commonDir() ); return( getPref("ui","xml_dir") ); }

  public static void updateXmlDir(String dir)
  { if (dir == null) return;
    if (useSingleWorkDir()) updateCommonDir(dir);
    putPref("ui","xml_dir",dir);
  }

  public static String infoDir()
  { if (useSingleWorkDir()) return( commonDir() ); return( getPref("ui","info_dir") ); }

  public static void updateInfoDir(String dir)
  { if (dir == null) return;
    if (useSingleWorkDir()) updateCommonDir(dir);
    putPref("ui","info_dir",dir);
  }

  public static String logDir()
  { if (useSingleWorkDir()) return( commonDir() ); return( getPref("ui","log_dir") ); }

  public static void updateLogDir(String dir)
  { if (dir == null) return;
    if (useSingleWorkDir()) updateCommonDir(dir);
    putPref("ui","log_dir",dir);
  }

  /**
   * The autosave getters return null when unset. Their setters have no null check, so a null value
   * reaches Preferences.put and throws NullPointerException.
   */
  public static String autoSaveMap()
  { return( getPref("options","autosave_xmlmap") ); }

  public static void updateAutoSaveMap(String asMap)
  { putPref("options","autosave_xmlmap",asMap); }

  public static String autoSaveSas()
  { return( getPref("options","autosave_sascode") ); }

  public static void updateAutoSaveSas(String asSas)
  { putPref("options","autosave_sascode",asSas); }

  /**
   * The SAS code generation flags all default to true when the key is missing or unreadable.
   */
  public static boolean genSasCatalog()
  { return( getPrefBoolean("sascode","gen_catalog",true)); }

  public static void updateGenSasCatalog(boolean gen)
  { putPrefBoolean("sascode","gen_catalog",gen); }

  public static boolean genSasContents()
  { return( getPrefBoolean("sascode","gen_contents",true)); }

  public static void updateGenSasContents(boolean gen)
  { putPrefBoolean("sascode","gen_contents",gen); }

  public static boolean genSasPrint()
  { return( getPrefBoolean("sascode","gen_print",true)); }

  public static void updateGenSasPrint(boolean gen)
  { putPrefBoolean("sascode","gen_print",gen); }

  public static boolean genSasWork()
  { return( getPrefBoolean("sascode","gen_work",true)); }

  public static void updateGenSasWork(boolean gen)
  { putPrefBoolean("sascode","gen_work",gen); }

  /**
   * Returns kN2D_NEVER when the key is unset or not an int; any other stored int is returned as
   * is.
   */
  public static int copyNameToDescMode()
  { return( getPrefInt("processing","name_to_desc", XMLAtlasContext.kN2D_NEVER)); }

  /**
   * The mode is stored without checking it against the kN2D_* values.
   */
  public static void updateCopyNameToDescMode(int mode)
  { putPrefInt("processing","name_to_desc", mode); }

  /**
   * Validation warnings and info default to shown. Synchronous validation and schema validation
   * default to off.
   */
  public static boolean showValWarnings()
  { return( getPrefBoolean("options","validate_show_warnings",true)); }

  public static void updateShowValWarnings(boolean update)
  { putPrefBoolean("options","validate_show_warnings",update); }

  public static boolean showValInfo()
  { return( getPrefBoolean("options","validate_show_info",true)); }

  public static void updateShowValInfo(boolean update)
  { putPrefBoolean("options","validate_show_info",update); }

  public static boolean synchVal()
  { return( getPrefBoolean("options","validate_synch",false)); }

  public static void updateSynchVal(boolean update)
  { putPrefBoolean("options","validate_synch",update); }

  public static boolean validateSchema()
  { return( getPrefBoolean("options","validate_schema",false)); }

  public static void updateValidateSchema(boolean update)
  { putPrefBoolean("options","validate_schema",update); }
}
