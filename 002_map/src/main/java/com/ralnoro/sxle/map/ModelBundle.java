package com.ralnoro.sxle.map;

/**
 * The ModelBundle is an object that groups related models
 * together so they can be managed as a single instance.
 *
 */
public class ModelBundle {
	/**
	 * Named values for setStatus()/getStatus(). setStatus() accepts any int.
	 */
	public static final int S_OK=0;
	public static final int S_WARN=1;
	public static final int S_ERR=2;
	public static final int S_FAIL=3;

	private int m_status;
	private XMLTreeModel m_XMLTreeModel;
	private XMLMetaTreeModel m_XMLMetaTreeModel;
	private MapTreeModel m_MapTreeModel;
	private XSDTreeModel m_XSDTreeModel;
	private String m_XMLEncoding;
	private NamespaceList m_Namespaces;
	
	public ModelBundle() {
		// Uses clear() so a new bundle and a cleared bundle start in the same state.
		clear();
	}
	
	/** clear the object
	 */
	public void clear() {
		// Resets the status to S_OK and drops every model, so the bundle can be filled again.
		m_status = S_OK;
		m_XMLTreeModel=null;
		m_XMLMetaTreeModel=null;
		m_XSDTreeModel=null;
		m_XMLEncoding=null;
	    m_MapTreeModel=null;
	    m_Namespaces=null;
	}

	/**
	 * Set the return status code for the operation that 
	 * generated model
	 * @param status the return status code
	 */
	public void setStatus( int status) { m_status = status; }
	/**
	 * Set the XML Data tree model
	 * @param model the XML tree model object
	 */
	public void setXMLTreeModel(XMLTreeModel model) { m_XMLTreeModel=model; }
	/**
	 * Set the XML meta tree model
	 * @param model the XMLMetaTree model object
	 */
	public void setXMLMetaTreeModel( XMLMetaTreeModel model) { m_XMLMetaTreeModel=model; }
	/**
	 * Set the XML encoding extracted from the model
	 * @param encoding the encoding string
	 */
	public void setXMLEncoding(String encoding) { m_XMLEncoding=encoding; }
	/**
	 * Set the XSD for the bundle
	 * @param model the XSD tree model object
	 */
	public void setXSDTreeModel( XSDTreeModel model ) { m_XSDTreeModel=model; }
	/**
	 * Set the map for the bundle
	 * @param model the Map tree model object
	 */
	public void setMapTreeModel( MapTreeModel model ) { m_MapTreeModel = model; }
	/**
	 * Set the namespaces object
	 * @param namespaceList the namespace list object
	 */
	public void setNamespaces(NamespaceList namespaceList) { m_Namespaces = namespaceList; }
	/**
	 * GetMap returns the <em>Map</em> from the internal <em>MapTreeModel</em> 
	 * that has been made available.
	 * @return the map, or null if no instance exists in the <em>ModelBundle</em>
	 */
	public Map getMap() {
		if ( m_MapTreeModel==null)  return null;
		// The cast holds because a MapTreeModel root is always a Map.
		return (Map)m_MapTreeModel.getRoot();
	}
	
	/**
	 * Get the internal MapTreeModel 
	 * @return the MapTreeModel, works in conjunction with getMap
	 */
	public MapTreeModel getMapTreeModel() {
		return m_MapTreeModel;
	}
	/**
	 * Get the return status value
	 * @return the status value.
	 */
	public int getStatus() { return m_status; }
	/**
	 * Get the XML encoding setting
	 * @return the XML encoding parameters.
	 */
	public String getXMLEncoding() { return m_XMLEncoding; }
	/**
	 * Get the XML meta tree model
	 * @return the XML meta tree model
	 */
	public XMLMetaTreeModel getXMLMetaTreeModel() { return m_XMLMetaTreeModel; }
	/**
	 * Get the XML tree model
	 * @return the XML tree model
	 */
	
	public XMLTreeModel getXMLTreeModel() { return m_XMLTreeModel; }
	/**
	 * Get the XSD tree model
	 * @return the XSD tree model
	 */
	public XSDTreeModel getXSDTreeModel() { return m_XSDTreeModel; }
	/**
	 * Get the namespace list
	 * @return the namespaces contained by the object
	 */
	public NamespaceList getNamespaces() { return m_Namespaces; }
}
