/*
 * Builds a map document as a DOM tree under m_root, filling in the hooks inherited from
 * Cartographer: root attributes and schema location, a NAMESPACES block, each table with its paths
 * and columns, and OUTPUT elements that refer to a table by name. writeMapTable stores the new
 * TABLE element in m_currentTable and then calls writeMapColumn for each column, which appends to
 * that field, so a table's columns must be written while it is the current table. setPathType
 * gives every path element its syntax attribute.
 */
package com.ralnoro.sxle.map;

import java.util.ArrayList;

import org.w3c.dom.Element;

public class Cartographer_2_1 extends Cartographer {

	/**
	 * When xpOK rejects the table's path, the Table object itself is given "/", so the change
	 * stays in the model after writing, and TABLE-PATH is always written.
	 */
	protected void writeMapTable( Table table ) {
		m_root.appendChild(m_doc.createComment(" ############################################################ "));
		m_currentTable = m_doc.createElement("TABLE");
		m_currentTable.setAttribute("name", table.getName() );

		// make sure xPath is well-formed
		if (! xpOK(table.getXPath()))
			table.setXPath("/");

		if(strOK(table.getDescription()))
            m_currentTable.setAttribute("description", table.getDescription());
		
		Element path = m_doc.createElement("TABLE-PATH");
		String ptxt = table.getXPath().getValue();
		setPathType( ptxt, path );
		path.appendChild(m_doc.createTextNode( ptxt ));
		m_currentTable.appendChild(path);
		if(xpOK(table.getOptXPath())){
			// we do have an optional XPath...
			String begend = ( table.getOptXPath().getBeginEnd() == XPath.kPO_END ) ? "END" : "BEGIN";
			Element opath = m_doc.createElement("TABLE-END-PATH");
			opath.setAttribute("beginend", begend);
			String ptxt1 = table.getOptXPath().getValue();
			setPathType( ptxt1, opath );
			opath.appendChild(m_doc.createTextNode( ptxt1 ));
			m_currentTable.appendChild(opath);
		}
		// TABLE joins the root before its columns are built; because the DOM holds the node
		// itself, columns appended later still appear inside it.
		m_root.appendChild(m_currentTable);

		// Columns are emitted in list order, each through writeMapColumn, which adds them to
		// m_currentTable.
		for( int c = 0; c < table.getColumns().size(); c++ ) {
			writeMapColumn( table.getColumn(c) );			
		}
		writeBlankLine(m_currentTable);
		writeBlankLine(m_root);
	}
	
	/**
	 * Only the presence of a "{" decides the syntax: "/a/b{x}" gets XPathENR and "/a/b" gets
	 * XPath; a null ptxt would throw NullPointerException from contains.
	 */
	private void setPathType( String ptxt, Element path ) {
		if( ptxt.contains("{")) {
			path.setAttribute("syntax", "XPathENR" );
		} else {
			path.setAttribute("syntax", "XPath" );
		}		
	}

	protected void writeMapOutput( Output out ) {
		// format for OUTPUT:
		// <OUTPUT>
		// <HEADING>
		// <ATTRIBUTE name="Name" value="Value" />
		// </HEADING>
		// <TABLEREF name="Bogus1" />
		// </OUTPUT>

		if( out.getTable() == null || out.getTable().length() < 1 ) return;
		
		// Reached only when the output names a table, so an output with a null or empty table name
		// leaves no marker comment and no OUTPUT element.
		m_root.appendChild(m_doc.createComment(" ############################################################ "));
		Element output = m_doc.createElement( "OUTPUT" );

		// HEADING is left out entirely when there are no pairs; with two pairs it holds two
		// ATTRIBUTE children, written ahead of TABLEREF.
		if( out.getAVPairCount() > 0 ) {
			Element heading = m_doc.createElement( "HEADING" );

			for( int p = 0; p < out.getAVPairCount(); p++ ) {
				AVPair avp = out.getAVPair(p);
				Element attr = m_doc.createElement( "ATTRIBUTE" );
				attr.setAttribute( "name", avp.getAttribute() );
				attr.setAttribute( "value", avp.getValue() );
				heading.appendChild( attr );
			}

			output.appendChild( heading );
		}

		Element tabref = m_doc.createElement( "TABLEREF" );
		tabref.setAttribute( "name", out.getTable() );
		output.appendChild( tabref );

		m_root.appendChild( output );
		writeBlankLine( m_root );
	}

	protected void writeMapColumn( Column column ) {
		
		// The column is attached to the current table before its children are built, after a blank
		// line inside the table.
		m_currentColumn = m_doc.createElement("COLUMN");
		writeBlankLine(m_currentTable);
		m_currentColumn.setAttribute("name", column.getName());
		m_currentTable.appendChild(m_currentColumn);

		Element path;
		// Ordinal columns never get a PATH, even with a usable XPath; only the INCREMENT-,
		// DECREMENT- and RESET-PATH elements under the ordinal class are written for them.
		if( xpOK(column.getXPath()) && ! column.isOrdinal() ) {
			path = m_doc.createElement("PATH");
			String ptxt = column.getXPath().getValue();			 
			setPathType( ptxt, path );
			// Otherwise the condition text is appended to the path with no separator, so the PATH
			// text is the path followed directly by the condition.
			if (column.getUsesNonSupportedSyntax())
			{
				// condition can't be expressed in the path; flag it and write the bare path
				path.setAttribute("notSupported", "true");
				path.appendChild(m_doc.createTextNode( ptxt ));
			}
			else
				path.appendChild(m_doc.createTextNode( ptxt + column.getCondText() ));
			m_currentColumn.appendChild(path);
		}
		// retain and replace appear only when true; their absence stands for no.
		if(column.isRetained()) {
			m_currentColumn.setAttribute( "retain", "YES" );
		}
		if(column.isReplaced()) {
			m_currentColumn.setAttribute( "replace", "YES" );
		}
		if(strOK(column.getDescription())) {
			Element desc = m_doc.createElement("DESCRIPTION");
			desc.appendChild(m_doc.createTextNode(column.getDescription()));
			m_currentColumn.appendChild(desc);
		}

		// Only the ordinal, filename and filepath classes set a class attribute; any other code
		// leaves it off.
		switch (column.getColumnClass()) {
		case Column.kCC_ORDINAL:
			m_currentColumn.setAttribute("class", "ORDINAL");
			// Each of the three ordinal paths is optional and checked on its own, so an ordinal
			// column may carry any subset of them, always in increment, decrement, reset order.
			if (xpOK(column.getIncrementXPath())) {
				Element ipath = m_doc.createElement("INCREMENT-PATH");
				String ibegend = (column.getIncrementXPath().getBeginEnd() == XPath.kPO_END) ? "END" : "BEGIN";
				ipath.setAttribute("beginend", ibegend);
				String ptxt = column.getIncrementXPath().getValue();
				setPathType( ptxt, ipath );
				ipath.appendChild(m_doc.createTextNode(ptxt));
				m_currentColumn.appendChild(ipath);
			}
			if (xpOK(column.getDecrementXPath())) {
				Element dpath = m_doc.createElement("DECREMENT-PATH");
				String begend = (column.getDecrementXPath().getBeginEnd() == XPath.kPO_END) ? "END" : "BEGIN";
				dpath.setAttribute("beginend", begend);
				String ptxt = column.getDecrementXPath().getValue();
				setPathType( ptxt, dpath );
				dpath.appendChild(m_doc.createTextNode(ptxt));
				m_currentColumn.appendChild(dpath);
			}
			if (xpOK(column.getResetXPath())) {
				Element rpath = m_doc.createElement("RESET-PATH");
				String begend = (column.getResetXPath().getBeginEnd() == XPath.kPO_END) ? "END" : "BEGIN";
				rpath.setAttribute("beginend", begend);
				String ptxt = column.getResetXPath().getValue();
				setPathType( ptxt, rpath );
				rpath.appendChild(m_doc.createTextNode(ptxt));
				m_currentColumn.appendChild(rpath);
			}

			break;
		case Column.kCC_FILENAME:
			m_currentColumn.setAttribute("class", "FILENAME");
			break;
		case Column.kCC_FILEPATH:
			m_currentColumn.setAttribute("class", "FILEPATH");
			break;
		default:
			break;
		}
		
		Element type = m_doc.createElement("TYPE");
		// The type code indexes the Column.TYPE array directly, so a code outside its bounds
		// throws ArrayIndexOutOfBoundsException; DATATYPE below uses Datatype.EMITDATATYPE the
		// same way.
		type.appendChild(m_doc.createTextNode(Column.TYPE[column.getType()]));
		m_currentColumn.appendChild(type);
		
		Element datatype = m_doc.createElement("DATATYPE");
		datatype.appendChild(m_doc.createTextNode(Datatype.EMITDATATYPE[column.getDatatype()]));
		m_currentColumn.appendChild(datatype);
		
		// LENGTH is written only for character columns, and a length below 1 becomes 32 with a
		// marker comment, so both 0 and -5 give <LENGTH>32</LENGTH>.
		if( column.getType() == Column.kT_CHARACTER ) {
			int safelen = column.getLength();
			if( safelen < 1 ) {
				m_currentColumn.appendChild( m_doc.createComment( " ### LENGTH was invalid, using default ### " ));
				safelen = Column.k_defaultLen;
			}
			Element length = m_doc.createElement("LENGTH");
			length.appendChild(m_doc.createTextNode( Integer.toString( safelen ) ));
			m_currentColumn.appendChild(length);
		}
		
		if(column.hasFormat()){

			Format fmt = column.getFormat();
			Element format = m_doc.createElement("FORMAT");
			format.appendChild(m_doc.createTextNode(fmt.getName()));
			// width and ndec are written only when positive: a format with length 8 and 0 decimals
			// gets width="8" and no ndec.
			if(fmt.getLength() > 0) 
				format.setAttribute("width", Integer.toString(fmt.getLength()));
			if(fmt.getNDec() > 0) 
				format.setAttribute("ndec", Integer.toString(fmt.getNDec()));
			m_currentColumn.appendChild(format);
		}

		if(column.hasInformat()){
			Format infmt = column.getInformat();
			Element informat = m_doc.createElement("INFORMAT");
			informat.appendChild(m_doc.createTextNode(infmt.getName()));
			if(infmt.getLength() > 0) 
				informat.setAttribute("width", Integer.toString(infmt.getLength()));
			if(infmt.getNDec() > 0)
				informat.setAttribute("ndec", Integer.toString(infmt.getNDec()));
			m_currentColumn.appendChild(informat);
		}
		
		if( column.hasEnumeration() ) {
			ArrayList<String> v = column.getEnumValues();
			// ENUM needs both the flag and a non-null, non-empty list; a flagged column with no
			// values writes nothing.
			if (v!= null && v.size()>0){
				Element eleEnum = m_doc.createElement("ENUM");
				for (int i = 0; i < v.size(); i++) {
					Element val= m_doc.createElement("VALUE");
					val.appendChild(m_doc.createTextNode(v.get(i)));
					eleEnum.appendChild(val);
				}
				m_currentColumn.appendChild(eleEnum);
			}
		}

		// DEFAULT needs both the flag and a value that passes strOK.
		if( column.hasDefault() && strOK(column.getDefault()) ) {
			Element def = m_doc.createElement("DEFAULT");
			def.appendChild(m_doc.createTextNode(column.getDefault()));
			m_currentColumn.appendChild(def);
		}
	}
	
	protected void setMapAttributes() {
		// version and name are always set, even when null is returned; only description depends on
		// strOK.
		m_root.setAttribute("version", m_map.getVersion());
		m_root.setAttribute("name", m_map.getName());
		
		String desc = m_map.getDescription();
		if(strOK(desc)) 
		    m_root.setAttribute("description", desc);
	}
	
	protected void setMapValidation() {
		// The xsi prefix is declared as a plain attribute so the schema-location attribute after
		// it has a bound prefix in the written XML.
		m_root.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
		m_root.setAttribute("xsi:noNamespaceSchemaLocation", "http://www.ralnoro.com/xml/schema/sxle21.xsd");
	}

	@Override
	protected void writeMapNamespaces(NamespaceList namespaces ) {
		
		// format for NAMESPACES:
		// <NAMESPACES count="1">
		// <NS prefix="p" id="1">namespace URI</NS>  
		// </NAMESPACES>
		
		if( namespaces != null ) {
			// NAMESPACES is attached to the root before it is filled, and count is taken from the
			// list size, so an empty list gives count="0" with no NS children, while a null list
			// writes nothing at all, not even a blank line.
			Element nsEle = m_doc.createElement( "NAMESPACES" );
			m_root.appendChild(nsEle);
			nsEle.setAttribute( "count", Integer.toString( namespaces.size() ) );
			// write the XML
			for( int n = 0; n < namespaces.size(); n++ ) {
				Namespace ns = namespaces.get(n);
				Element ele = m_doc.createElement( "NS" );
				nsEle.appendChild(ele);
				ele.setAttribute("prefix", ns.getPrefix());
				ele.setAttribute("id", Integer.toString( ns.getIndex() ) );
				// setTextContent replaces any children of the new NS element with the URI text.
				ele.setTextContent(ns.getURI());
			}
			writeBlankLine( m_root );
		}
	}
	
}
