/*
 * Writes a sxle map in the 1.9 layout into a DOM tree, using the inherited document m_doc and root
 * m_root, and adds output sections to the tables and columns. writeMapTable builds a TABLE,
 * attaches it to the root and passes each column in order to writeMapColumn, which appends into
 * the m_currentTable field set just before. Columns gain a class attribute chosen by
 * getColumnClass, a replace flag and a possible notSupported mark on their PATH. writeMapOutput
 * adds an OUTPUT element with an optional HEADING and a TABLEREF, while the namespace hook writes
 * nothing.
 */
package com.ralnoro.sxle.map;

import java.util.ArrayList;

import org.w3c.dom.Element;

/* *****************************************************************************
 * Class Cartographer_1_9:
 * this class writes the "1.9" sxle map standard.
 */
@Deprecated
public class Cartographer_1_9 extends Cartographer {
   
   /**
    * Builds one TABLE with its name, optional description attribute, TABLE-PATH and optional
    * TABLE-END-PATH, then writes its columns and closing blank lines.
    */
   @Override
   protected void writeMapTable(final Table table) {

      // The separator sits on the root immediately above the TABLE being written.
      m_root.appendChild(m_doc.createComment(" ############################################################ "));
      
      // m_currentTable is the target for every writeMapColumn call below, so it is assigned before
      // any column is written.
      m_currentTable = m_doc.createElement("TABLE");
      m_currentTable.setAttribute("name", table.getName());
      /* -------------------------------------------------------------------- */
      if (xpOK(table.getXPath()) == false) table.setXPath("/"); //default
      // In this layout the description is an attribute on TABLE rather than a child element, and
      // it is left out when strOK rejects it.
      if (strOK(table.getDescription()) == true)
         m_currentTable.setAttribute("description", table.getDescription());
      // TABLE-PATH is always written, because the preceding check sets "/" on the Table object
      // itself when xpOK rejects its XPath, altering the caller's model.
      Element path = m_doc.createElement("TABLE-PATH");
      path.setAttribute("syntax", "XPath");
      path.appendChild(m_doc.createTextNode(table.getXPath().getValue()));
      m_currentTable.appendChild(path);
      // TABLE-END-PATH is optional; kPO_END gives beginend="END", and any other value gives
      // "BEGIN".
      if (xpOK(table.getOptXPath()) == true) {
         // beginend 1 means END
         String begend = table.getOptXPath().getBeginEnd() == XPath.kPO_END ? "END" : "BEGIN";
         Element opath = m_doc.createElement("TABLE-END-PATH");
         opath.setAttribute("beginend", begend);
         opath.setAttribute("syntax", "XPath");
         opath.appendChild(m_doc.createTextNode(table.getOptXPath().getValue()));
         m_currentTable.appendChild(opath);
      }
      // The table is attached to the root first; the columns written afterwards still end up
      // inside this same element.
      m_root.appendChild(m_currentTable); 

      /* -------------------------------------------------------------------- */
      for (int c=0; c<table.getColumns().size(); c++)
         writeMapColumn(table.getColumn(c));
       
      // One blank line ends the table's children and another separates the table from what follows
      // on the root.
      writeBlankLine(m_currentTable);
      writeBlankLine(m_root);
      
   }

   /**
    * Needs m_currentTable from writeMapTable, and overwrites m_currentColumn with each new
    * element.
    */
   @Override
   protected void writeMapColumn(final Column column) {
      
      m_currentColumn = m_doc.createElement("COLUMN");
      // The blank line goes in before the COLUMN, so each column has a spacer above it.
      writeBlankLine(m_currentTable);
      m_currentColumn.setAttribute("name", column.getName());
      m_currentTable.appendChild(m_currentColumn);
      // PATH is left out by isOrdinal, not by the class switch below; the two tests are separate.
      if (xpOK(column.getXPath()) == true && column.isOrdinal() == false) {
         Element path = m_doc.createElement("PATH");
         path.setAttribute("syntax", "XPath");
         
         // When the column uses syntax marked as not supported, the bare XPath is written without
         // condition text and flagged with notSupported="true".
         if (column.getUsesNonSupportedSyntax()) {
         	path.setAttribute("notSupported", "true");
         	path.appendChild(m_doc.createTextNode(column.getXPath().getValue()));
         } else {
         	// Otherwise the condition text is appended straight after the XPath value, with no
         	// separator.
         	path.appendChild(m_doc.createTextNode(
            column.getXPath().getValue() + column.getCondText()));
         }     
         
         m_currentColumn.appendChild(path);
      }
      // retain and replace appear only as YES; a false flag leaves the attribute out.
      if (column.isRetained() == true)
         m_currentColumn.setAttribute("retain", "YES");
      if (column.isReplaced() == true)
         m_currentColumn.setAttribute("replace", "YES");
      if (strOK(column.getDescription()) == true) {
         Element desc = m_doc.createElement("DESCRIPTION");
         desc.appendChild(m_doc.createTextNode(column.getDescription()));
         m_currentColumn.appendChild(desc);
      }
   /* -------------------------------------------------------------------- */
      switch (column.getColumnClass()) {
         // ORDINAL sets the class and adds each of the increment, decrement and reset paths whose
         // XPath passes xpOK, so any subset of the three may appear; kPO_END maps to END, and
         // anything else to BEGIN.
         case Column.kCC_ORDINAL: 
            m_currentColumn.setAttribute("class", "ORDINAL");
            if (xpOK(column.getIncrementXPath()) == true) {
               Element ipath = m_doc.createElement("INCREMENT-PATH");
               String begend = column.getIncrementXPath().getBeginEnd() == XPath.kPO_END ? "END" : "BEGIN";
               ipath.setAttribute("beginend", begend);
               ipath.setAttribute("syntax", "XPath");
               ipath.appendChild(m_doc.createTextNode(column.getIncrementXPath().getValue()));
               m_currentColumn.appendChild(ipath);
            }
            if (xpOK(column.getDecrementXPath()) == true) {
               Element dpath = m_doc.createElement("DECREMENT-PATH");
               String begend = column.getDecrementXPath().getBeginEnd() == XPath.kPO_END ? "END" : "BEGIN";
               dpath.setAttribute("beginend", begend);
               dpath.setAttribute("syntax", "XPath");
               dpath.appendChild(m_doc.createTextNode(column.getDecrementXPath().getValue()));
               m_currentColumn.appendChild(dpath);
            }
            if (xpOK(column.getResetXPath()) == true) {
               Element rpath = m_doc.createElement("RESET-PATH");
               String begend = column.getResetXPath().getBeginEnd() == XPath.kPO_END ? "END" : "BEGIN";
               rpath.setAttribute("beginend", begend);
               rpath.setAttribute("syntax", "XPath");
               rpath.appendChild(m_doc.createTextNode(column.getResetXPath().getValue()));
               m_currentColumn.appendChild(rpath);
            }
            break;
         // FILENAME and FILEPATH only set the class attribute; any other class falls to default
         // and writes no class attribute.
         case Column.kCC_FILENAME:
             m_currentColumn.setAttribute("class", "FILENAME");
             break;
         case Column.kCC_FILEPATH:
             m_currentColumn.setAttribute("class", "FILEPATH");
             break;
         default: break;
      }
      /* -------------------------------------------------------------------- */
      Element type = m_doc.createElement("TYPE");
      // getType indexes Column.TYPE directly, so it must be a valid index into that array.
      type.appendChild(m_doc.createTextNode(Column.TYPE[column.getType()]));
      m_currentColumn.appendChild(type);         
      
      Element datatype = m_doc.createElement("DATATYPE");
      // The DATATYPE name is read from Datatype.EMITDATATYPE at index getDatatype.
      datatype.appendChild(m_doc.createTextNode(Datatype.EMITDATATYPE[column.getDatatype()]));
      m_currentColumn.appendChild(datatype);
      
      // a character column needs a length
      if (column.getType() == Column.kT_CHARACTER) {
         // A length below 1 is swapped for the default: getLength -1 writes a warning comment and
         // LENGTH k_defaultLen, while getLength 30 writes LENGTH 30.
         int safelen = column.getLength();
         if (safelen <1) {
            m_currentColumn.appendChild(m_doc.createComment
            (" ### LENGTH was invalid, using default ### "));
            safelen = Column.k_defaultLen;
         }
         Element length = m_doc.createElement("LENGTH");
         length.appendChild(m_doc.createTextNode(Integer.toString(safelen)));
         m_currentColumn.appendChild(length);
      }
      
      /* -------------------------------------------------------------------- */
      if (column.hasFormat() == true) {
         // width and ndec are added only when positive; length 0 with 3 decimals gives ndec="3"
         // and no width.
         Format fmt = column.getFormat();
         Element format = m_doc.createElement("FORMAT");
         format.appendChild(m_doc.createTextNode(fmt.getName()));
         if (fmt.getLength() > 0) format.setAttribute("width", Integer.toString(fmt.getLength()));
         if (fmt.getNDec() > 0) format.setAttribute("ndec", Integer.toString(fmt.getNDec()));
         m_currentColumn.appendChild(format);
      }
      /* -------------------------------------------------------------------- */
      if (column.hasInformat() == true) {
         // INFORMAT uses the same positive-only rule for width and ndec as FORMAT.
         Format infmt = column.getInformat();
         Element informat = m_doc.createElement("INFORMAT");
         informat.appendChild(m_doc.createTextNode(infmt.getName()));
         if (infmt.getLength() > 0) informat.setAttribute("width", Integer.toString(infmt.getLength()));
         if (infmt.getNDec() > 0) informat.setAttribute("ndec", Integer.toString(infmt.getNDec()));
         m_currentColumn.appendChild(informat);
      }
      /* -------------------------------------------------------------------- */
      if (column.hasEnumeration() == true) {
         // ENUM is skipped for a null or empty list despite hasEnumeration; the values are written
         // in list order.
         ArrayList<String> v = column.getEnumValues();
         if (v != null && v.size() > 0) {
            Element eleEnum = m_doc.createElement("ENUM");
            for (int i=0; i<v.size(); i++) {
               Element val = m_doc.createElement("VALUE");
               val.appendChild(m_doc.createTextNode(v.get(i)));
               eleEnum.appendChild(val);
            }
            m_currentColumn.appendChild(eleEnum);
         }
      }
      
      // DEFAULT requires both hasDefault and a value that strOK accepts.
      if (column.hasDefault() == true) {
         if (strOK(column.getDefault()) == true) {
            Element def = m_doc.createElement("DEFAULT");
            def.appendChild(m_doc.createTextNode(column.getDefault()));
            m_currentColumn.appendChild(def);
         }
      }
   }
   
   /**
    * Writes one OUTPUT section that refers to a table by name, with optional heading attributes.
    */
   @Override
   protected void writeMapOutput(Output out) {
      // An output with no table name, null or empty, returns before anything is added, so it
      // leaves neither a separator nor an OUTPUT element.
      if (out.getTable() == null || out.getTable().length() < 1)
         return;
      
      m_root.appendChild(m_doc.createComment(" ############################################################ "));
      
      Element output = m_doc.createElement("OUTPUT");
    
      // HEADING is written only when there is at least one pair; each pair becomes an ATTRIBUTE
      // carrying its name and value, in index order.
      if (out.getAVPairCount() > 0) {
         Element heading = m_doc.createElement("HEADING");
         for (int p=0; p<out.getAVPairCount(); p++) {
            AVPair avp =out.getAVPair(p);
            Element attr = m_doc.createElement("ATTRIBUTE");
            attr.setAttribute("name", avp.getAttribute());
            attr.setAttribute("value", avp.getValue());
            heading.appendChild(attr);
         }
         output.appendChild(heading);
      }
      // TABLEREF is always present and holds the output's table name as given.
      Element tabref  = m_doc.createElement("TABLEREF");
      tabref.setAttribute("name", out.getTable());
      output.appendChild(tabref);
      
      // OUTPUT is attached only after its children are built, and a blank line then follows it on
      // the root.
      m_root.appendChild(output);
      
      writeBlankLine(m_root);
   }
   
   /**
    * Overridden to write nothing, so no namespace declarations come from this layout.
    */
   @Override
   protected void writeMapNamespaces(NamespaceList n) { /* do nothing */ }
 
   /**
    * version and name are always set on the root, and description only when strOK accepts it.
    */
   @Override
   protected void setMapAttributes() {
      /* -------------------------------------------------------------------- */
      m_root.setAttribute("version", m_map.getVersion());
      m_root.setAttribute("name", m_map.getName());
      String desc = m_map.getDescription();
      if (strOK(desc) == true) 
         m_root.setAttribute("description", desc);
      /* -------------------------------------------------------------------- */
   }
   
   @Override
   protected void setMapValidation() {
      /* -------------------------------------------------------------------- */
      m_root.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
      // Names the 1.9 schema as a no-namespace location, since the elements written here carry no
      // namespace.
      m_root.setAttribute("xsi:noNamespaceSchemaLocation", "http://www.ralnoro.com/xml/schema/sxle19.xsd");
      
   }

}
