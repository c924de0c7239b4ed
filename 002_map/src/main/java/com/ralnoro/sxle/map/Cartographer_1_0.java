/*
 * Builds a version 1.0 SXLEMAP as a DOM tree through the hooks that Cartographer.createMap calls.
 * The header first calls setMapAttributes, and calls setMapValidation only for XSD validation. The
 * output and namespace hooks write nothing here, and then writeMapTable runs once per table. Each
 * table becomes a TABLE element under m_root, and writeMapColumn appends COLUMN elements to that
 * table through the shared m_currentTable field. Table and column XPaths pass through stripNS
 * before they are written.
 */
package com.ralnoro.sxle.map;

import java.util.ArrayList;

import org.w3c.dom.Element;

/**
 * Writes the Map document. Supports the 1.0 version document.
 * @see Map
 */
@Deprecated
public class Cartographer_1_0 extends Cartographer {

	/**
	 * m_currentTable must point at this table's element before the column loop, since
	 * writeMapColumn appends to whatever element it holds.
	 */
	protected void writeMapTable(Table table) {
		m_root.appendChild(m_doc.createComment(kCOMMENT)); // separator comment before each table
		m_currentTable = m_doc.createElement("TABLE");
		m_currentTable.setAttribute("name", table.getName());
		// default the table path to the root
		if (! xpOK(table.getXPath())) {
			table.setXPath("/");
		}

		if (strOK(table.getDescription())) {
			Element desc = m_doc.createElement("TABLE_LABEL");
			desc.appendChild(m_doc.createTextNode(table.getDescription()));
			m_currentTable.appendChild(desc);
		}

		// this path is required
		Element path = m_doc.createElement("TABLE_XPATH");
		path.appendChild(m_doc.createTextNode(stripNS(table.getXPath().getValue())));
		m_currentTable.appendChild(path);

		// beg-end is optional
		if (xpOK(table.getOptXPath())) {
			// Only kPO_END gives "END"; any other begin/end code is written as "BEGIN".
			String begend = ((table.getOptXPath().getBeginEnd() == XPath.kPO_END) ? "END" : "BEGIN");
			Element opath = m_doc.createElement("TABLE_END_XPATH");
			opath.setAttribute("beginend", begend);
			opath.appendChild(m_doc.createTextNode(stripNS(table.getOptXPath().getValue())));
			m_currentTable.appendChild(opath);
		}

		// The table is attached to the root before its columns are written, so an ordinal column's
		// comment, which goes on m_root, lands after this TABLE element.
		m_root.appendChild(m_currentTable);

		for (int c = 0; c < table.getColumns().size(); c++) {
			writeMapColumn(table.getColumn(c));
		}
		writeBlankLine(m_currentTable);
		writeBlankLine(m_root);

	}

	protected void writeMapColumn(Column column) {
		// NOTE: ordinal columns are not supported for 1.0 docs.
		if (column.isOrdinal()) {
			// The notice is added to m_root rather than the table, and the column produces no
			// COLUMN element.
			String msg = "Unsupported column (" + column.getName() + ") in table (" + column.getParent().getName()
					+ ") ignored.";
			m_root.appendChild(m_doc.createComment(msg));
			return;
		}

		m_currentColumn = m_doc.createElement("COLUMN");
		// A newline text node goes before each COLUMN element, purely for layout.
		writeBlankLine(m_currentTable);
		m_currentColumn.setAttribute("name", column.getName());
		m_currentTable.appendChild(m_currentColumn);

		// XPath is optional
		if (xpOK(column.getXPath())) {
			Element path = m_doc.createElement("XPATH");
			path.appendChild(m_doc.createTextNode(stripNS(column.getXPath().getValue())));
			m_currentColumn.appendChild(path);
		}

		if (column.isRetained()) {
			m_currentColumn.setAttribute("retain", "YES");
		}

		if (strOK(column.getDescription())) {
			Element desc = m_doc.createElement("LABEL");
			desc.appendChild(m_doc.createTextNode(column.getDescription()));
			m_currentColumn.appendChild(desc);
		}

		Element type = m_doc.createElement("TYPE");
		// getType() and getDatatype() are used directly as indexes into the name arrays, so an
		// out-of-range code throws ArrayIndexOutOfBoundsException.
		type.appendChild(m_doc.createTextNode(Column.TYPE[column.getType()]));
		m_currentColumn.appendChild(type);

		Element datatype = m_doc.createElement("DATATYPE");
		datatype.appendChild(m_doc.createTextNode(Datatype.OLDEMITDATATYPE[column.getDatatype()]));
		m_currentColumn.appendChild(datatype);

		// Only character columns use the column length; every other type is fixed at 8. A result
		// below 1 becomes 32, e.g. a character column with length 0 gives 32.
		int safelen = (column.getType() == Column.kT_CHARACTER ? column.getLength() : 8);

		if (safelen < 1) {
			m_currentColumn.appendChild(m_doc.createComment(" ### LENGTH was invalid, using default ### "));
			safelen = Column.k_defaultLen;
		}
		Element length = m_doc.createElement("LENGTH");
		length.appendChild(m_doc.createTextNode(Integer.toString(safelen)));
		m_currentColumn.appendChild(length);

		if (column.hasFormat()) {
			Format fmt = column.getFormat();
			Element format = m_doc.createElement("FORMAT");
			format.appendChild(m_doc.createTextNode(fmt.getName()));
			// The width and ndec attributes appear only when positive; e.g. a format with width 8
			// and 0 decimals gets width="8" and no ndec.
			if (fmt.getLength() > 0)
				format.setAttribute("width", Integer.toString(fmt.getLength()));
			if (fmt.getNDec() > 0)
				format.setAttribute("ndec", Integer.toString(fmt.getNDec()));
			m_currentColumn.appendChild(format);
		}
		if (column.hasInformat()) {
			Format infmt = column.getInformat();
			Element informat = m_doc.createElement("INFORMAT");
			informat.appendChild(m_doc.createTextNode(infmt.getName()));
			if (infmt.getLength() > 0)
				informat.setAttribute("width", Integer.toString(infmt.getLength()));
			if (infmt.getNDec() > 0)
				informat.setAttribute("ndec", Integer.toString(infmt.getNDec()));
			m_currentColumn.appendChild(informat);
		}

		// ENUM
		if (column.hasEnumeration()) {
			ArrayList<String> v = column.getEnumValues();
			// A column flagged as enumerated but with a null or empty value list writes no ENUM
			// element.
			if (v != null && v.size() > 0) {
				Element eleEnum = m_doc.createElement("ENUM");
				for (int i = 0; i < v.size(); i++) {
					Element val = m_doc.createElement("VALUE");
					val.appendChild(m_doc.createTextNode(v.get(i)));
					eleEnum.appendChild(val);
				}
				m_currentColumn.appendChild(eleEnum);
			}
		}

		// DEFAULT
		if (column.hasDefault() && strOK(column.getDefault())) {
			// An empty default string is skipped even when hasDefault is true.
			Element def = m_doc.createElement("DEFAULT");
			def.appendChild(m_doc.createTextNode(column.getDefault()));
			m_currentColumn.appendChild(def);
		}

	}

	/**
	 * The root carries only the map's version string as an attribute.
	 */
	@Override
	protected void setMapAttributes() {
		// Set up root and root attributes : version
		m_root.setAttribute("version", m_map.getVersion());

	}

	@Override
	protected void setMapValidation() {

		// add namespace and schema
		m_root.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
		// These schema attributes are set only when the map's validation type is XSD.
		m_root.setAttribute("xsi:noNamespaceSchemaLocation", "http://www.ralnoro.com/xml/schema/sxle10.xsd");
	}

	/**
	 * Version 1.0 maps have no output section, so nothing is written here.
	 */
	@Override
	protected void writeMapOutput(Output out) {
		// do nothing
		
	}

	/**
	 * Namespaces are not written for 1.0; prefixes are removed from the XPaths instead.
	 */
	@Override
	protected void writeMapNamespaces(NamespaceList namespaces) {
		// do nothing
		
	}

}
