package com.ralnoro.sxle.map;

/**
 * Class to hold information about validation problems, 
 * their descriptions and severity.
 * 
 *
 */

public class ValidationIssue {
	/** Validation error */
	 public static final int kSEV_ERR = 1;
	 /** Validation warning */
	 public static final int kSEV_WARN = 2;
	 /** Validation information */
	 public static final int kSEV_INFO = 3;
	 /** Sync error */
	 public static final int kSEV_SYNC = 4;
	 
	 /** Severity of described issue */
	 private int m_severity = kSEV_ERR;
	 /** Description of described issue */
	 private String m_description = null;
	 /** Atom with described issue */
	 private Atom m_element = null;
	 
	 /** Constructor with preset information on the validation issue */
	 public ValidationIssue(int severity, String description, Atom item) {
		 setSeverity(severity);
		 setDescription(description);
		 // The item is the map element the issue points to. Table.validate passes either the table
		 // or the offending column.
		 setMapItem(item);
	 }
	 
	 /**
	  * Update m_severity for this issue
	  * @param sev  the new severity value
	  */
	 public void setSeverity(int sev) {
		 m_severity = sev;
	 }
	 
	 /**
	  * Retrieve the severity of this issue
	  * @return m_severity
	  */
	 public int getSeverity() {
		 return m_severity;
	 }
	 
	 /**
	  * Update m_description for this issue
	  * @param desc  the new description
	  */
	 public void setDescription(String desc) {
		 m_description = desc;
	 }
	 
	 /**
	  * Retrieve the description of this issue
	  * @return description
	  */
	 public String getDescription() {
		 return m_description;
	 }
	 
	 /**
	  * Update m_element for this issue
	  * @param item  the new Atom
	  */
	 public void setMapItem(Atom item) {
		 m_element = item;
	 }
	 
	 /**
	  * Retrieve the Atom of this issue
	  * @return Atom
	  */
	 public Atom getMapItem() {
		 return m_element;
	 }
}
