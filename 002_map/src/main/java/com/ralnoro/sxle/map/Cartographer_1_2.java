/*
 * Writes a sxle map in the 1.2 layout into a DOM tree, using the inherited document m_doc and root
 * m_root. writeMapTable emits a TABLE, attaches it to the root and hands each column, in list
 * order, to writeMapColumn. writeMapColumn appends into the m_currentTable that writeMapTable has
 * just assigned. Non-ordinal columns get a PATH that carries their condition text, and ordinal
 * columns are instead described by optional increment, decrement and reset paths. setMapAttributes
 * and setMapValidation fill the root, and the output and namespace hooks write nothing.
 */
package com.ralnoro.sxle.map;

import java.util.ArrayList;

import org.w3c.dom.Element;

/* *****************************************************************************
 * Class Cartographer_1_2:
 * this class writes the "1.2" sxle map standard.
 */
@Deprecated
public class Cartographer_1_2 extends Cartographer {
   
   /**
    * Builds one TABLE with its name, optional TABLE-DESCRIPTION, TABLE-PATH and optional
    * TABLE-END-PATH, then writes every column into it.
    */
   @Override
   protected void writeMapTable(final Table table) {

      // The separator comment lands on the root just above the TABLE that follows it.
      m_root.appendChild(m_doc.createComment(" ############################################################ "));
      
      // writeMapColumn reads this field to know where each COLUMN belongs, so it must hold the new
      // table before the column loop runs.
      m_currentTable = m_doc.createElement("TABLE");
      m_currentTable.setAttribute("name", table.getName());
      /* -------------------------------------------------------------------- */
      if (xpOK(table.getXPath()) == false) table.setXPath("/"); //default
      if (strOK(table.getDescription()) == true) {
         Element desc = m_doc.createElement("TABLE-DESCRIPTION");
         desc.appendChild(m_doc.createTextNode(table.getDescription()));
         m_currentTable.appendChild(desc);
      }
      // TABLE-PATH is unconditional, because the earlier check stores "/" into the Table itself
      // whenever xpOK rejects its XPath; that change persists in the caller's model.
      Element path = m_doc.createElement("TABLE-PATH");
      path.setAttribute("syntax", "XPath");
      path.appendChild(m_doc.createTextNode(table.getXPath().getValue()));
      m_currentTable.appendChild(path);
      // TABLE-END-PATH appears only when the optional XPath passes xpOK; kPO_END becomes "END",
      // and every other begin/end value becomes "BEGIN".
      if (xpOK(table.getOptXPath()) == true) {
         // beginend 1 means END
         String begend = table.getOptXPath().getBeginEnd() == XPath.kPO_END ? "END" : "BEGIN";
         Element opath = m_doc.createElement("TABLE-END-PATH");
         opath.setAttribute("beginend", begend);
         opath.setAttribute("syntax", "XPath");
         opath.appendChild(m_doc.createTextNode(table.getOptXPath().getValue()));
         m_currentTable.appendChild(opath);
      }
      // The table is attached before its columns exist; appends made later to the same element
      // still show up under it in the tree.
      m_root.appendChild(m_currentTable); 

      /* -------------------------------------------------------------------- */
      for (int c=0; c<table.getColumns().size(); c++)
         writeMapColumn(table.getColumn(c));
       
      // Blank lines close the table's children and separate it from the next item on the root.
      writeBlankLine(m_currentTable);
      writeBlankLine(m_root);
      
   }

   /**
    * Requires m_currentTable from writeMapTable, and resets m_currentColumn to the element built
    * here.
    */
   @Override
   protected void writeMapColumn(final Column column) {
      
      m_currentColumn = m_doc.createElement("COLUMN");
      // The blank line precedes the COLUMN in the table, giving every column a spacer above it.
      writeBlankLine(m_currentTable);
      m_currentColumn.setAttribute("name", column.getName());
      m_currentTable.appendChild(m_currentColumn);
      // An ordinal column never gets a PATH, even with a valid XPath; for others the text is the
      // XPath value with getCondText appended directly, with no separator added between them.
      if (xpOK(column.getXPath()) == true && column.isOrdinal() == false) {
         Element path = m_doc.createElement("PATH");
         path.setAttribute("syntax", "XPath");
         path.appendChild(m_doc.createTextNode(
            column.getXPath().getValue() + column.getCondText()));
         m_currentColumn.appendChild(path);
      }
      // retain and ordinal are written only as YES; a false flag omits the attribute.
      if (column.isRetained() == true)
         m_currentColumn.setAttribute("retain", "YES");
      if (column.isOrdinal() == true)
         m_currentColumn.setAttribute("ordinal", "YES");
      if (strOK(column.getDescription()) == true) {
         Element desc = m_doc.createElement("DESCRIPTION");
         desc.appendChild(m_doc.createTextNode(column.getDescription()));
         m_currentColumn.appendChild(desc);
      }
   /* -------------------------------------------------------------------- */
      if (column.isOrdinal() == true) {
         // Each of the three ordinal paths is checked with xpOK on its own, so an ordinal COLUMN
         // may carry any subset of them, or none at all.
         if (xpOK(column.getIncrementXPath()) == true) {
            Element ipath = m_doc.createElement("INCREMENT-PATH");
            String begend = column.getIncrementXPath().getBeginEnd() == XPath.kPO_END ? "END" : "BEGIN";
            ipath.setAttribute("beginend", begend);
            ipath.setAttribute("syntax", "XPath");
            ipath.appendChild(m_doc.createTextNode(column.getIncrementXPath().getValue()));
            m_currentColumn.appendChild(ipath);
         }
         // DECREMENT-PATH uses the same rule as the increment path: kPO_END gives END, and
         // anything else gives BEGIN.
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
      }
      /* -------------------------------------------------------------------- */
      Element type = m_doc.createElement("TYPE");
      // getType is used as an index into Column.TYPE, so it must lie within that array.
      type.appendChild(m_doc.createTextNode(Column.TYPE[column.getType()]));
      m_currentColumn.appendChild(type);         
      
      Element datatype = m_doc.createElement("DATATYPE");
      // The DATATYPE name comes from Datatype.EMITDATATYPE, indexed by getDatatype.
      datatype.appendChild(m_doc.createTextNode(Datatype.EMITDATATYPE[column.getDatatype()]));
      m_currentColumn.appendChild(datatype);
      
      // a character column needs a length
      if (column.getType() == Column.kT_CHARACTER) {
         // A non-positive length falls back: getLength 0 writes a warning comment and LENGTH
         // k_defaultLen, while getLength 20 writes LENGTH 20. Only character columns get a LENGTH.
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
         // Only positive width and decimal counts become attributes; length 10 with 2 decimals
         // gives width="10" ndec="2".
         Format fmt = column.getFormat();
         Element format = m_doc.createElement("FORMAT");
         format.appendChild(m_doc.createTextNode(fmt.getName()));
         if (fmt.getLength() > 0) format.setAttribute("width", Integer.toString(fmt.getLength()));
         if (fmt.getNDec() > 0) format.setAttribute("ndec", Integer.toString(fmt.getNDec()));
         m_currentColumn.appendChild(format);
      }
      /* -------------------------------------------------------------------- */
      if (column.hasInformat() == true) {
         // INFORMAT follows the FORMAT rules, emitting only positive width and ndec.
         Format infmt = column.getInformat();
         Element informat = m_doc.createElement("INFORMAT");
         informat.appendChild(m_doc.createTextNode(infmt.getName()));
         if (infmt.getLength() > 0) informat.setAttribute("width", Integer.toString(infmt.getLength()));
         if (infmt.getNDec() > 0) informat.setAttribute("ndec", Integer.toString(infmt.getNDec()));
         m_currentColumn.appendChild(informat);
      }
      /* -------------------------------------------------------------------- */
      if (column.hasEnumeration() == true) {
         // A null or empty list writes no ENUM even when hasEnumeration is true; the values keep
         // their list order.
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
      
      // DEFAULT is written only when the flag is set and strOK accepts the value.
      if (column.hasDefault() == true) {
         if (strOK(column.getDefault()) == true) {
            Element def = m_doc.createElement("DEFAULT");
            def.appendChild(m_doc.createTextNode(column.getDefault()));
            m_currentColumn.appendChild(def);
         }
      }
   }
   
   /**
    * Overridden to write nothing, so this layout has no output section.
    */
   @Override
   protected void writeMapOutput(Output out) { /* do nothing */ }
   
   @Override
   protected void writeMapNamespaces(NamespaceList n) { /* do nothing */ }
 
   /**
    * The root always gets version and name, and gets description only when strOK accepts it.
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
      // Points validators at the 1.2 schema; the location is a no-namespace one because no element
      // here is namespaced.
      m_root.setAttribute("xsi:noNamespaceSchemaLocation", "http://www.ralnoro.com/xml/schema/sxle12.xsd");
      
   }

}
