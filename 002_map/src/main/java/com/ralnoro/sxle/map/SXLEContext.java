package com.ralnoro.sxle.map;

import java.util.ResourceBundle;
import java.util.prefs.Preferences;

/**
 * This is the class that SXLE use to store various configuration values, 
 * process mode selections (e.g. "local", "undocumented")
 * This class also directly controls 'how much information' the libname does.
 * 
 * NOTE: Small parts of this are static constants, set at compile time
 * 
 * 
 */
public class SXLEContext {
	
	private static boolean isLocal = false;
	private static MapperProxy.Options mpOpts = null;
	/**
	 * The bundle must stay declared above notProxyOpt. Static fields initialize in textual order,
	 * so moving it lower would leave it null when the message is read.
	 */
	static ResourceBundle res   = ResourceBundle.getBundle("com.ralnoro.sxle.map.Resources");
	
	/**
	 * Assertion support turned on?  Set true if/when assertions
	 * are enabled.
	 */
	public static boolean assertsEnabled = false;
	/**
	 * Class debug value (a compile-time constant)
	 */
	public final static boolean debugEnabled = false;
	/**
	 * Class trace value (a compile-time constant)
	 */
	public final static boolean traceEnabled = false;
	
	private static final String prefPath = "sas/com.ralnoro.sxle.map/";
	
	/**
	 * This is the message for every setter refused in local mode. It is read once, when the class
	 * loads.
	 */
	private static final String notProxyOpt = res.getString("MsgErrNotProxyOpt.txt");

	/**
	 * Set the run-mode to 'local', and set the available options
	 * @param opts  The options determining processing behavior
	 */
	static public void SetLocal(MapperProxy.Options opts)
	{
		// A null argument is ignored and leaves the mode unchanged. So whenever isLocal is true,
		// mpOpts is non-null, which the local branches below rely on. Nothing in this class
		// switches local mode back off.
		if (opts == null) return;
		isLocal = true;
		mpOpts = opts;
	}
	/**
	 * Is the context in 'local' mode, and disconnected from the server?
	 * @return Whether its local
	 */
	static public boolean isLocal() {return isLocal;}
	
	public static String getVersion(){
		// This is the Implementation-Version from the jar manifest, or null when the package was
		// not loaded with one.
		return Package.getPackage("com.ralnoro.sxle.map").getImplementationVersion();
	}
	
	/**
	 * Retrieve a user preference character value from the preference store.
	 * @param node  where is it stored?
	 * @param key   what is the key/name of the pref
	 * @return      what is the preference?
	 */
	private static String getPref(String node, String key) {
		// Nodes sit under the user root, e.g. node "processing" becomes
		// "sas/com.ralnoro.sxle.map/processing". node() creates the path if it is absent.
		java.util.prefs.Preferences prefs = java.util.prefs.Preferences.userRoot();
		prefs = prefs.node(SXLEContext.prefPath + node);
		return prefs.get(key, null);
	}
	
	/**
	 * Retrieve a user preference character value from the preference store.
	 * @param node  where is it stored?
	 * @param key   what is the key/name of the pref
	 * @param def   what is the default value (if needed)?
	 * @return      what is the preference? (if not set, the default)
	 */
	private static String getPref(String node, String key, String def) {
		java.util.prefs.Preferences prefs = java.util.prefs.Preferences.userRoot();
		prefs = prefs.node(SXLEContext.prefPath + node);
		return prefs.get(key, def);
	}
	
	/**
	 * Save a user preference character value to the preference store.
	 * @param node  where do you wish it be stored?
	 * @param key   what is the key/name of the pref
	 * @param val   what is the preference?
	 */
	private static void putPref(String node, String key, String val) {
		java.util.prefs.Preferences prefs = java.util.prefs.Preferences.userRoot();
		prefs = prefs.node(SXLEContext.prefPath + node);
		// Preferences.put throws NullPointerException for a null key or value, so a null setting
		// cannot be stored.
		prefs.put(key, val);
	}
	
	/**
	 * Retrieve a user preference integer value from the preference store.
	 * @param node  where is it stored?
	 * @param key   what is the key/name of the pref
	 * @return      what is the preference? (if not set, -1)
	 */
	private static int getPrefInt(String node, String key) {
		return getPrefInt(node, key, -1);
	}
	
	/**
	 * Retrieve a user preference integer value from the preference store.
	 * @param node  where is it stored?
	 * @param key   what is the key/name of the pref
	 * @param def   what is the default value (if needed)?
	 * @return      what is the preference? (if not set, the default)
	 */
	private static int getPrefInt(String node, String key, int def) {
		java.util.prefs.Preferences prefs = java.util.prefs.Preferences.userRoot();
		prefs = prefs.node(SXLEContext.prefPath + node);
		// getInt falls back to the default both when the key is missing and when the stored text
		// is not an integer.
		return prefs.getInt(key, def);
	}
	
	/**
	 * Save a user preference integer value to the preference store.
	 * @param node  where do you wish it be stored?
	 * @param key   what is the key/name of the pref
	 * @param val   what is the preference?
	 */
	private static void putPrefInt(String node, String key, int val) {
		java.util.prefs.Preferences prefs = java.util.prefs.Preferences.userRoot();
		prefs = prefs.node(SXLEContext.prefPath + node);
		prefs.putInt(key, val);
	}
	
	/**
	 * Retrieve a user preference boolean value from the preference store.
	 * @param node  where is it stored?
	 * @param key   what is the key/name of the pref
	 * @return      what is the preference? (if not set, false)
	 */
	private static boolean getPrefBoolean(String node, String key) {
		return getPrefBoolean(node, key, false);
	}
	
	/**
	 * Retrieve a user preference boolean value from the preference store.
	 * @param node  where is it stored?
	 * @param key   what is the key/name of the pref
	 * @param def   what is the default value (if needed)?
	 * @return      what is the preference? (if not set, the default)
	 */
	private static boolean getPrefBoolean(String node, String key, boolean def) {
		java.util.prefs.Preferences prefs = java.util.prefs.Preferences.userRoot();
		prefs = prefs.node(SXLEContext.prefPath + node);
		// getBoolean gives the default unless the stored text is "true" or "false", ignoring case.
		return prefs.getBoolean(key, def);
	}
	
	/**
	 * Save a user preference boolean value to the preference store.
	 * @param node  where do you wish it be stored?
	 * @param key   what is the key/name of the pref
	 * @param val   what is the preference?
	 */
	private static void putPrefBoolean(String node, String key, boolean val) {
		java.util.prefs.Preferences prefs = java.util.prefs.Preferences.userRoot();
		prefs = prefs.node(SXLEContext.prefPath + node);
		prefs.putBoolean(key, val);
	}
	
	/**
	 * Use the internalization feature of java.lang.String?
	 * <p>True if (and only if) the current JVM version is 1.5 or higher.
	 * @return true if String.intern() is available and wanted
	 */
	static public boolean useIntern() {
		String ver = System.getProperty("java.vm.version");
		// The first three characters are compared as text. "1.4.2" gives "1.4", which is false.
		// "1.6.0", "11.0.2" ("11." is above "1.5" because '1' sorts after '.') and "17+35" are all
		// true.
		ver = ver.substring(0, 3);
		boolean modernJRE = (ver.compareTo("1.5") >= 0);
		return modernJRE;
	}
	
	/**
	 * Output tables and columns names with unusual characters?
	 * <p>Enabled by an undocumented system property.
	 * @return true if the flag is set >and< not in local mode
	 */
	static public boolean useNonSupportedPathSyntaxMode() {
		// Local mode always turns this off, whatever the property says.
		if (isLocal) return false;
		String inMuddMode = System.getProperty("sas.xmlatlas.undoc.MyNameIsMudd", "false");
		// Only the exact, case-sensitive text "true" enables it.
		if (inMuddMode != null && inMuddMode.compareTo("true") == 0)
			return true;
		return false;
	}
	
	static public int validationLevel() 
	{
		// Local mode is fixed at kVL_NONE. Unset or stored 0 both give kVL_MINIMAL, and any other
		// stored value, negatives included, is returned as is.
		if (isLocal) return ExtendedSAXParser.kVL_NONE;
		int val = getPrefInt("processing", "validation_level", ExtendedSAXParser.kVL_MINIMAL);
		if (val == 0) val = ExtendedSAXParser.kVL_MINIMAL;
		return val;
	}

	
	static public void setValidationLevel(int level) throws Exception 
	{
		// Settings cannot be changed in local mode. The preference store is left untouched and the
		// caller gets the resource message.
		if (isLocal) throw new Exception(notProxyOpt);
		putPrefInt("processing", "validation_level", level);
	}

	
	static public int sampleLimit() {
		// Local mode takes no samples. Otherwise the default is 10.
		if (isLocal) return 0;
		return getPrefInt("processing", "sample_limit", 10);
	}

	
	static public void setSampleLimit(int samples) throws Exception 
	{
		if (isLocal) throw new Exception(notProxyOpt);
		putPrefInt("processing", "sample_limit", samples);
	}

	
	static public boolean duplicateSamples() 
	{
		if (isLocal) return false;
		return getPrefBoolean("processing", "duplicate_samples",false);
	}

	
	static public void setDuplicateSamples(boolean dupes) throws Exception 
	{
		if (isLocal) throw new Exception(notProxyOpt);
		putPrefBoolean("processing", "duplicate_samples", dupes);
	}
	
	static public boolean verboseLogging() 
	{
		if (isLocal) return false;
		return getPrefBoolean("options", "verbose");
	}
	
	static public void setVerboseLogging(boolean verbose) throws Exception 
	{
		if (isLocal) throw new Exception(notProxyOpt);
		putPrefBoolean("options", "verbose", verbose);
	}
	
	static public boolean prefixAttributeNames() 
	{
		// Local mode answers from the options given to SetLocal, never from preferences.
		if (isLocal) return mpOpts.PrefixAttributes;
		return getPrefBoolean("processing", "prefix_attribute_names", true);
	}
	
	
	static public void updatePrefixAttributeNames(boolean prefix) throws Exception {
		if (isLocal) throw new Exception(notProxyOpt);
		putPrefBoolean("processing", "prefix_attribute_names", prefix);
	}
	
	
	static public boolean prefixNSNames() {
		if (isLocal) return mpOpts.PrefixNamespaces;
		return getPrefBoolean("processing", "prepend_namespaces", false);
	}
	
	
	static public void updatePrefixNSNames(boolean prefix) throws Exception 
	{
		if (isLocal) throw new Exception(notProxyOpt);
		putPrefBoolean("processing", "prepend_namespaces", prefix);
	}
	
	
	static public boolean genOrdinals() {
		if (isLocal) return mpOpts.GenerateOrdinals;
		return getPrefBoolean("auto_map", "generate_ordinals", true);
	}
	
	
	static public void updateGenOrdinals(boolean gen) throws Exception 
	{
		if (isLocal) throw new Exception(notProxyOpt);
		putPrefBoolean("auto_map", "generate_ordinals", gen);
	}
	
	
	static public boolean filterSchema() 
	{
		// Local mode always filters. Otherwise filtering is off until the preference is set.
		if (isLocal) return true;
		return getPrefBoolean("processing", "hide_xsd_floaters");
	}
	
	
	static public void updateFilterSchema(boolean filter) throws Exception {
		if (isLocal) throw new Exception(notProxyOpt);
		if (!isLocal)
			putPrefBoolean("processing", "hide_xsd_floaters", filter);
	}
	
	
	static public String version() {
		// Local mode and an unset preference both yield Map.VERSIONS[Map.kMV_2_1].
		if (isLocal) return Map.VERSIONS[Map.kMV_2_1];
		return getPref("defaults","version", Map.VERSIONS[Map.kMV_2_1]);
	} 
	
	
	static public void setVersion(String ver) throws Exception 
	{
		if (isLocal) throw new Exception(notProxyOpt);
		putPref("defaults", "version", ver);
	}
	
	
	static public String encoding() 
	{
		if (isLocal) return "UTF-8";
		// There is no default here, so an unset encoding returns null outside local mode.
		return getPref("defaults", "encoding");
	}
	
	
	static public void setEncoding(String enc) throws Exception {
		if (isLocal) throw new Exception(notProxyOpt);
		putPref("defaults", "encoding", enc);
	}
	
	/**
	 * Detects whether assertions are enabled for this class. If they are, class initialization
	 * ends in an AssertionError carrying the resource message.
	 */
	static
	{
		boolean assertionsOff = true;
		// the assignment inside the assert only runs when assertions are enabled
		assert (assertionsOff = false) == false;
		if (!assertionsOff) { assertsEnabled = true;
			assert (debugEnabled == true) || (traceEnabled == true) 
				|| (assertsEnabled == true || assertsEnabled == false) : "hold your nose";
			if (!assertsEnabled) assertsEnabled = false; }
		if (assertsEnabled) throw new AssertionError(res.getString("MsgContextNoAssert.txt"));
	}
}
