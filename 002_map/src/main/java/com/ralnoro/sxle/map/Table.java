package com.ralnoro.sxle.map;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.ResourceBundle;

/**
 * Holds information describing a row, and the columns.  Each Table has an
 * XPath, a name, and a vector of column objects for the columns comprising
 * the row.
 *
 */
public class Table extends Atom {
	
	private static final long serialVersionUID = 4555808781023866153L;
	
	static ResourceBundle res = ResourceBundle.getBundle("com.ralnoro.sxle.map.Resources");
	/** XPath from definition */
	private XPath m_xPath;
	/** optional WHERE clause expression */
	private XPath m_optXPath;
	/** columns in the table */
	private ArrayList<Atom> m_columns = m_children;
	/** XPath matching mode */
	private int m_pathMode;

	
	/**
	 * Default constructor
	 */
	public Table() { }
	
	/**
	 * Copy constructor
	 * @param tab  the Table instance to read info from
	 */
	public Table(Table tab)
	{
		if (tab.getOptXPath() != null) m_optXPath = new XPath(tab.getOptXPath());
		m_pathMode = tab.m_pathMode;
		if (tab.getName() != null) setName(tab.getName());
		if (tab.getDescription() != null) m_description = new String(tab.getDescription());
		// The XPaths are fresh objects, so setXPath(String) on the copy cannot alter the source
		// table.
		if (tab.getXPath() != null) m_xPath = new XPath(tab.getXPath());
		m_namespace = tab.m_namespace;
		// The copy starts detached and marked dirty. Its columns are copied one by one through the
		// Column copy constructor.
		m_parent = null;
		m_dirty = true;
		// Copy the columns into this table
		for (int c = 0; c < tab.getChildCount(); c++)
			addColumn(new Column(tab.getColumn(c)));
	}
	
	/**
	 * Return the m_columns vector
	 * @return     The m_columns vector
	 */
	public ArrayList<Atom> getColumns() {
        return m_columns;
    }

	/** 
	 * Return the Column at designated index
	 * @return    The column in question
	 */
	public Column getColumn(int i) {
	    return (Column) m_columns.get(i);
	}

	/**
	 * Append a column to the Table.
	 * 
	 * @return int      the number of columns in the table.
	 * @param col       the column to be added. 
	 */
	public int addColumn(Column col) {
	    m_columns.add(col);
	    m_dirty = true;
	    {
	    	col.setParent(this);
	    	// A parent, if any, must be a Map here. Every namespace on the column's polymer and its
	    	// ancestors is added to that map's list; a copy being built has no map yet.
	    	if (getParent() != null)
	    		extractNamespaces(col.getPolymer(), (Map) getParent());
	    }
	    // The count includes the new column, e.g. adding to a two-column table returns 3.
	    return m_columns.size();
	}
	
	/**
	 * Insert column at the designated index. 
	 * @return int      the number of columns in the table.
	 * @param col       the column to be inserted. 
	 */
	public int addColumnAt(Column col, int index)
	{
	    // The index must be between 0 and the current size, as ArrayList.add requires.
	    m_columns.add(index,col);
	    m_dirty = true;
	    {
	    	col.setParent(this);
	    	if (getParent() != null)
	    		extractNamespaces(col.getPolymer(), (Map) getParent());
	    }
	    return m_columns.size();
	}

	/**
	 * Add the namespaces of the atom and its ancestors to the map's namespace list.
	 * @param atom
	 * @param map
	 */
	private void extractNamespaces(Atom atom, Map map)
	{
		Atom a = atom;
		
		while (a != null)
		{
			if (a.getNamespace() != null)
				map.getNamespaces().add(new Namespace(a.m_namespace));
			a = a.m_parent;
		}
	}
    
    /**
     * Delete the i-th column of the table
     */
	public void deleteColumn(int i) {
		m_columns.remove(i);
	    m_dirty = true;
	}
    
    /**
     * Returns the value of the table XPath.
     */
    @Override
    public String getXPathName() {
    	// This requires an XPath to have been set. A default-constructed table has none.
    	return m_xPath.getValue();
    }

	/**
	 * Get the table definition XPath
	 * @return    the table XPath
	 */
	public XPath getXPath() {
	    return m_xPath;
	}
	
	/**
	 * Set the table definition XPath to a new value
	 * @param xPath   the table's new XPath
	 */
	public void setXPath(XPath xPath) {
		m_xPath = xPath;
	    m_dirty = true;
	}
	
	/**
	 * Set the table definition XPath to a new value
	 * @param xp   the table's new XPath as a string
	 */
	public void setXPath(String xp) {
		if (m_xPath == null)
			m_xPath = new XPath(xp);
		else
			m_xPath.setValue(xp);
	    m_dirty = true;
	}

	/**
	 * Get the WHERE clause XPath of the table (usually null)
	 * @return    the WHERE clause XPath
	 */
	public XPath getOptXPath() {
	    return m_optXPath;
	}
	
	public int getColumnCount()
	{
		return m_columns.size();
	}
	
	/**
	 * Set the WHERE clause XPath of the table
	 * @param optXPath   the new WHERE clause
	 */
	public void setOptXPath(XPath optXPath) {
		m_optXPath = optXPath;
	    m_dirty = true;
	}
	
	/**
	 * Set the WHERE clause XPath of the table
	 * @param xp   the new WHERE clause as a string
	 */
	public void setOptXPath(String xp) {
		if (m_optXPath == null)
			m_optXPath = new XPath(xp);
		else
			m_optXPath.setValue(xp);
	    m_dirty = true;
	}
	
	/**
	 * Set the column vector of the table
	 * @param cols   the new column set
	 */
	public void setColumns(ArrayList<Atom> cols) {
		m_columns = m_children = cols;
	    m_dirty = true;
	}	
	

	/**
	 * Check the table and its columns, adding any problems found to issues.
	 * @param issues  the list that collects the validation issues
	 * @return true if no errors were found
	 */
	public boolean validate(ArrayList<ValidationIssue> issues) {
		boolean isOK = true;
		// The checks are independent, so one call reports every problem rather than stopping at
		// the first.
		if (!SASName.isValid(getName())) {
			isOK = false;
			String msg = MessageFormat.format(res.getString("VMsgTableNameInvalid.txt"), getName());
			issues.add(new ValidationIssue(ValidationIssue.kSEV_ERR, msg, this));
		} if (SASName.isReserved(getName())) {
			isOK = false;
			String msg = MessageFormat.format(res.getString("VMsgTableNameReserved.txt"), getName());
			issues.add(new ValidationIssue(ValidationIssue.kSEV_ERR, msg, this));
		} if (m_xPath == null) {
			isOK = false;
			String msg = MessageFormat.format(res.getString("VMsgTableNoXPath.txt"), getName());
			issues.add(new ValidationIssue(ValidationIssue.kSEV_ERR, msg, this));
		} else if (!m_xPath.isValid()) {
			isOK = false;
			String msg = MessageFormat.format(res.getString("VMsgTableBadXpath.txt"), getName(), m_xPath.getValue());
			issues.add(new ValidationIssue(ValidationIssue.kSEV_ERR, msg, this));
		} if (m_columns == null || m_columns.size() == 0) {
			isOK = false;
			String msg = MessageFormat.format(res.getString("VMsgTableNoColumns.txt"), getName());
			issues.add(new ValidationIssue(ValidationIssue.kSEV_ERR, msg, this));
		} else {
			for (int c = 0; c < m_columns.size(); c++) {
				String colName = ((Column) m_columns.get(c)).getName();
				
				// A column named like its table, ignoring case, is an error only when the parent
				// map's version is below 1.2. This check needs a Map parent.
				if (colName.compareToIgnoreCase(getName()) == 0 && ((Map) getParent()).getVersionID() < Map.kMV_1_2) {
					isOK = false;
					String msg = MessageFormat.format(res.getString("VMsgTableColSame.txt"), getName());
					issues.add(new ValidationIssue(ValidationIssue.kSEV_ERR,msg,m_columns.get(c)));
				}
				// Each pair is compared once. Three columns with the same name give three issues
				// (pairs 0-1, 0-2, 1-2).
				for (int c2 = c+1; c2 < m_columns.size(); c2++) {
					String col2Name = ((Column) m_columns.get(c2)).getName();
					if (colName.compareToIgnoreCase(col2Name) == 0) {
						isOK = false;
						String msg = MessageFormat.format(res.getString("VMsgTableDupColumn.txt"), colName);
						issues.add(new ValidationIssue(ValidationIssue.kSEV_ERR,msg,m_columns.get(c)));
					}
				}
				// &= always evaluates its right side, so every column is validated even after an
				// earlier failure.
				isOK &= ((Column) m_columns.get(c)).validate(issues);
			}
		}
		return isOK;
	}
}
