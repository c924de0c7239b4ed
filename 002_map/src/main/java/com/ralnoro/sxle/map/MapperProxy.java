package com.ralnoro.sxle.map;

import java.util.Date;

/** The MapperProxy provides an *application programming interface*
 * to map functionality without requiring a user interface (command line)
 */
public class MapperProxy
{ 
  /**
   * Defaults used by every new proxy. This is an inner class, so each Options belongs to one
   * MapperProxy.
   */
  public class Options {
    public int MapMode = 0; 
    public int MapVersion = Map.kMV_2_1;
    public int ValidationLevel = ExtendedSAXParser.kVL_NONE;
    public boolean GenerateOrdinals = true;
    public boolean PrefixAttributes = true;
    public boolean PrefixNamespaces = false;
  }
   
  Options mpopts = null;
  
/** Default constructor
 */ 
  public MapperProxy() {
    // The same Options object is handed to SXLEContext and returned by getOptions(). Changes made
    // through getOptions() therefore reach the registered instance.
    mpopts = new Options();
    SXLEContext.SetLocal(mpopts);
    Logger.init();
    return;
  }
/** Getter for the Options object.
 *  @return the Options for this mapper
 */
  public Options getOptions() { return mpopts; }

/**
 * autoMap will construct a map from an XML file
 * @param src pathname for source XML file
 * @param dest pathname to write new map to
 * @return 0 on a success.
 */
	public int autoMap( String src, String dest)
	{
		int rc=0;
	    try {
	    	XMLFile xmlIn = new XMLFile(src);
	    	Map map = new Map();
	    	ModelBundle bundle = new ModelBundle();
	    	// A nonzero result from readXML is returned unchanged, and no map is written.
	    	rc = MapModelBuilder.readXML(xmlIn, bundle);
	    	if ( rc != 0 ) return rc;
	    	// The root of the meta tree model must be a Polymer.
	    	map.autoMake( (Polymer)bundle.getXMLMetaTreeModel().getRoot(),bundle,null);
	    	MapModelBuilder.writeMap(dest,map);
	    	return rc;
	    } catch ( Exception e ) {
	    	LogItem li = new LogItem(e.getMessage(),null,LogItem.kSEV_ERR);
	    	Logger.log(li);
	    	return -1;	    	
	    }
	}	

  /**
   * Method validate.
   * Check a given XML source with the XMLQuickValidator.
   * @return the validator's result, or -1 on an exception
   */
  public int validate( String src )
  {
    try {
      return XMLQuickValidator.validate( src );
    } catch (Exception e) {
      LogItem li = new LogItem(e.getMessage(),null,LogItem.kSEV_ERR);
      Logger.log(li);
      return -1;      
    }
  }
/** 
 * numLogItems - simply assess the length of the message queue.
 * This is the number of messages currently in the log
 * @return the number of log entries generated.
 */
	public int numLogItems()
	{
		// Log items build up until logClear() is called.
		return Logger.getLog().size();
	}

/**
 * logItemDescription - recall a log item description
 * @param i item number (0 - size()) the ith warning message
 * @return the String log description.
 */
	public String logItemDescription(int i )
	{
		// i must be from 0 to numLogItems()-1, otherwise get throws.
		return Logger.getLog().get(i).getDescription();
	}
	
/** logItemSeverity - recall a log item severity.
 * @param i the item number (0 - size()) the ith warning message
 * @return the severity of the indicated log item
 */
	public int logItemSeverity(int i)
	{
		return Logger.getLog().get(i).getSeverity();
	}
	
/** logItemTimestamp - recall a log item timestamp
 * @param i the item number (0 - size()) the ith warning message
 * @return the timestamp 
 */
	public Date logItemTimestamp( int i)
	{
		return Logger.getLog().get(i).getTimestamp();
	}
	
/** logItemNumDetails - get the number of details for the indicated item
 * @param i the item number (0 - size()) the ith warning message
 * @return the count of details for the indicated log item
 */
	public int logItemNumDetails(int i )
	{
		// An item whose details are null reports 0 details.
		if ( Logger.getLog().get(i).getDetails()==null) return 0;
		return Logger.getLog().get(i).getDetails().size();
	}

/** logItemDetailAttr - get the name of the nth Detail attribute
 * @param i the item number (0 - size()) the ith warning message
 * @param d the detail number (0 - size()) the Dth detail value
 * @return get the name of the nth detail in the Ith warning message
 */
	public String logItemDetailAttr( int i, int d)
	{
		// d must be below logItemNumDetails(i). Each detail is a Tuple.
		return Logger.getLog().get(i).getDetails().get(d).getAttribute();
	}
/** logItemDetailValue - get the value of the nth Detail attribute
 * @param i the item number (0 - size()) the ith warning message
 * @param d the detail number (0 - size()) the Dth detail value
 * @return get the value of the Dth detail in the ith warning message
 */
	public String logItemDetailValue( int i, int d)
	{
		return Logger.getLog().get(i).getDetails().get(d).getValue();
	}

/** logClear - delete all the log items held in the Logger object
 * 
 */
	public void logClear()
	{
		Logger.clear();
	}
}
