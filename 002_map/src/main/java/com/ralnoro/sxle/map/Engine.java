package com.ralnoro.sxle.map;

import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.Vector;

/**
* A class for extracting data from the autoDumpXML file
* and implementing the structure defined in the Map.
* buildTableModel() accepts the Map and the root of the Molecule model
* (the autoDumpXML) and returns a TableModel configured using the Map rules.
* buildContentsModel() describes the columns of a table definition.
* The data extraction is a recursive scan of the entire Molecule structure.
* <p>
* The implementation will not function perfectly for ill-conceived mapping rules.
* Because the decision to generate a row occurs at the beginning of a tag,
* conditions and attributes that must scan the entire tag must be declared
* as Retained to prevent spurious data from appearing in rows.
* <p>
* This class should not be considered thread-safe. It uses
* data fields to maintain state while processing.
*/
public class Engine {
   protected static ResourceBundle res =
      ResourceBundle.getBundle("com.ralnoro.sxle.map.Resources");

   // -- Working data fields --
   private ArrayList m_cols;		// list of field definitions copied from current table def
   private ArrayList m_rowset;	// list of ArrayList representing generated rows
   private ArrayList m_colbuff;	// buffer of current column values
   private ArrayList m_currentRow; // row currently being built from column buffer
   private String m_tablePath; 	// table trigger XPath building
   private String m_tableEndPath;	// table trigger XPath complete
   private String m_filename; 	// macro support
   private String m_filePath;	  	// macro support
   private boolean m_bailOut;		// used to implement recursion termination
   private boolean m_tableEndPathIsBegin;
   private boolean[] m_replace;	// currently active columns
   private boolean m_820mode = false; // when set, repeated values are concatenated
   private static String m_kNA =
      res.getString("LabelNotApplicable.txt"); // macro support

   private Map m_map;					// current map definition
   private ModelBundle m_model;	// current molecule representation

   /**
   * This method examines the Table definition to create a DefaultTableModel
   * suitable for display of the Table definition.
   * @param map Instance of XMap.Map
   * @param table The index of the table of interest
   * @return A table model suitable for initializing JTable
   */
   public DefaultSortTableModel buildContentsModel(Map map, int table)
   {
      m_map = map;
      Table t = map.getTable(table);
      DefaultSortTableModel dstm = new DefaultSortTableModel();
      if (t == null)
         return dstm;

      Vector names = new Vector();
      Vector types = new Vector();
      Vector lengths = new Vector();
      Vector formats = new Vector();
      Vector informats = new Vector();
      Vector labels = new Vector();

      for (int c = 0; c < t.getChildCount(); c++)
      {
         Column col = t.getColumn(c);
         names.add(col.getName());
         types.add(Column.TYPE[col.getType()]);

         // -- character columns carry their own length, all others are 8 --
         int len = (col.getType() == Column.kT_CHARACTER)? col.getLength() : 8;
         lengths.add(new Integer(len));

         Format fmt = col.getFormat();
         // A missing format or informat is shown as an empty string.
         formats.add(fmt == null? "" : fmt.fullName());

         Format inf = col.getInformat();
         informats.add(inf == null? "" : inf.fullName());

         labels.add(col.getDescription());
      }

      dstm.addColumn(res.getString("LabelContentsName.txt"), names);
      dstm.addColumn(res.getString("LabelContentsType.txt"), types);
      dstm.addColumn(res.getString("LabelContentsLength.txt"), lengths);
      dstm.addColumn(res.getString("LabelContentsFormat.txt"), formats);
      dstm.addColumn(res.getString("LabelContentsInformat.txt"), informats);
      dstm.addColumn(res.getString("LabelContentsLabel.txt"), labels);
      return dstm;
   }

   /**
   * This method implements the logic required to create a
   * DefaultTableModel given a Map and an autoDumpXML. It
   * is not thread-safe because it uses the data fields to
   * maintain state. It returns an empty model if the table
   * index references a nonexistant table in the map.
   * @param map Instance of XMap.Map
   * @param model ModelBundle
   * @param root The Molecule being used as a source for data
   * @param table The index of the table of interest
   * @param filename The current autoDump filename
	* @param filepath The filename path for the current file
   * @return A table model suitable for initializing JTable
   */
   public MapTableModel buildTableModel(
         Map map, ModelBundle model, Molecule root, int table,
			String filename, String filepath)
   {
      m_map = map;
      m_model = model;
      // An out-of-range index returns an empty model before any working field except the map and
      // model is reset.
      if ((table < 0) || (table >= map.getTableCount()))
         return new MapTableModel();

      // File name and path columns fall back to the localized not-applicable label when none is
      // given.
      m_filename = (filename == null)? m_kNA : filename;
      m_filePath = (filepath == null)? m_kNA : filepath;

      // -- Algorithm control data --
      m_bailOut = false;

      // -- Initialize the working sets --
      m_rowset = new ArrayList();
      m_colbuff = new ArrayList();
      m_currentRow = null;

      // -- Initialize related structures --
      Table t = map.getTable(table);
      if (t == null)
         return new MapTableModel();
      m_cols = t.getColumns();
      if ((m_cols == null) || (m_cols.size() == 0))
         return new MapTableModel();

      m_tablePath = t.getXPath().getValue();
		m_tableEndPath = null;
      m_tableEndPathIsBegin = false;
      if (t.getOptXPath() != null)
		{
         m_tableEndPath = t.getOptXPath().getValue();
        	// BeginEnd 0 means the end path is tested at the start of a tag; any other value means
        	// it is tested at the end of the tag.
        	m_tableEndPathIsBegin = (t.getOptXPath().getBeginEnd() == XPath.kPO_BEGIN);
		}
      setupBuffer(t);
 
      // -- Extract the data --
      scan(root, false);

      // -- Post scan processing --
      postScanEnumeration();

      // -- Clean up and build table def --
      m_colbuff = null;
      // The result is built from m_rowset and m_cols. The buffer has already been dropped because
      // only the rows are needed.
      return (new MapTableModel(m_rowset, m_cols, t.getName()));
   }

   /**
   * Simple string matching to accomodate paths being used
   * relative to the root of the document and using "leading double slash".
   */
   private boolean matchPath(String current, String ref)
   {
      // -- Do namespace expansion --
      current = m_model.getNamespaces().expandPath(current);
      ref = m_map.getNamespaces().expandPath(ref);

      // A null or empty ref never matches. This is how ordinal columns without a reset, increment
      // or decrement path are passed over.
      if ((current == null) || (ref == null) || (ref.length() == 0))
         return false;
      // A leading "//" is dropped, so "//a/b" becomes "a/b" and matches any path ending in "a/b",
      // such as "/x/a/b". A ref of only "//" becomes empty and matches every path.
      if ((ref.length() >= 2) && (ref.substring(0, 2).compareTo("//") == 0))
         ref = ref.substring(2);
      if (ref.length() == 0)
         return true;
      // A ref that still starts with "/" is anchored at the root and must equal the whole current
      // path.
      if (ref.charAt(0) == '/')
         return (current.compareTo(ref) == 0);
      else
         return current.endsWith(ref);
   }

   /**
   * Initializes the column buffer: 0 for ordinal columns, "" for all others.
   * Marks every column as replaceable.
   */
   private void setupBuffer(Table t)
   {
     	// m_replace and m_colbuff share the column index of m_cols. Ordinal columns start at
     	// Integer 0 and all others at "".
     	m_replace = new boolean[t.getChildCount()];

      for (int c = 0; c < t.getChildCount(); c++)
      {
         m_replace[c] = true;
         Column col = t.getColumn(c);
         if (col.isOrdinal())
            m_colbuff.add(new Integer(0));
         else
            m_colbuff.add("");
      }
   }

   // Debugging method - dump buffer to screen, line by line
   private void debugDump()
   {
      for (int r = 0; r < m_rowset.size(); r++)
      {
         ArrayList row = (ArrayList) m_rowset.get(r);
         for (int c = 0; c < row.size(); c++)
         {
            if (c > 0)
               System.out.print(", ");
            System.out.print(row.get(c));
         }
         System.out.println("");
      }
   }

   // ------------------------------
   // DATA SCANNING METHODS
   // ------------------------------

   /**
   * Recursive scan of the autoDump XML model. Starts a new row
   * when the Molecule matches the table path, fills the columns
   * and then descends into the child Molecules.
   * @param parent Molecule to be processed
   * @param inRow true if an enclosing Molecule already started a row
   */
   private void scan(Molecule parent, boolean inRow)
   {
      // -- If we have completed scanning for this model - just return --
      // -- Additionally, if the end path triggers at the beginning of a tag --
      // -- and matches here, stop scanning as well. --
      String path = parent.getXPathName();
      // A begin-triggered end path stops the scan before the matching tag adds anything. Once
      // m_bailOut is set, every later call returns at once, including those for the remaining
      // siblings in enclosing loops.
      if (m_bailOut || (m_tableEndPathIsBegin && (m_tableEndPath != null) &&
            matchPath(path, m_tableEndPath)))
      {
         m_bailOut = true;
         return;
      }
      boolean foundTab = (matchPath(path, m_tablePath) &&
         (parent.getType() != Molecule.kET_AttrGroup));

      // -- Table trigger at the beginning of the tag --
      if (foundTab)
      {
         // -- A new row for every table occurrence --
         newRow();
         // The row is added before begin-triggered ordinals change, so its ordinal values catch up
         // only when updateRow runs at the end of the tag.
         scanOrdinals(true, parent, inRow, path);
      }
      else
         scanOrdinals(true, parent, inRow, path);

      // -- Scan for columns - attributes are columns too! --
      if (parent.getType() != Molecule.kET_AttrGroup)
         scanColumns(parent, (inRow || foundTab), path);

      // -- Recurse into the model --
      for (int c = 0; c < parent.getChildCount(); c++)
      {
         // Children are scanned with inRow true once this tag or an ancestor has started a row, so
         // their column matches write straight into m_currentRow. Children that are not Molecules
         // are skipped.
         Object child = parent.getChildren().get(c);
         if (child instanceof Molecule)
            scan((Molecule)child, inRow || foundTab);
      }

      // -- Table handling at the end of the tag --
		// -- Checking for any already established table - to pass in the afterTable flag --
      if (foundTab || inRow)
         updateRow();
      // End-triggered ordinals change only after updateRow, so this tag's updateRow does not copy
      // those changes into the current row.
      scanOrdinals(false, parent, inRow || foundTab, path);
 
      // -- Test for immediate/deferred row generation --
      if ( m_bailOut || (!m_tableEndPathIsBegin && (m_tableEndPath != null) &&
            matchPath(path, m_tableEndPath)) )
         m_bailOut = true;
   }

   /**
   * Scans the string value of the atom comparing to column XPaths.
   * If XPath matches, updates the current row buffer.
   * Accounts for the conditions and retained columns.
   * @param parent parent Molecule
   * @param inRow true if a row is currently being built
   * @param path XPath name of the parent
   */
   private void scanColumns(Molecule parent, boolean inRow, String path)
   {
      for (int c = 0; c < m_colbuff.size(); c++)
      {
         Column col = (Column) m_cols.get(c);
         if (col.isOrdinal())
            continue;
         // -- Filename is a column too --
         if (col.isFilename())
         {
            // Filename and file path columns are refreshed at every tag that is not an attribute
            // group, whatever their XPath.
            m_colbuff.set(c, m_filename);
            continue;
         }
         if (col.isFilePath())
         {
            m_colbuff.set(c, m_filePath);
            continue;
         }
         String cp = col.getXPath().getValue();
         boolean matched = matchPath(path, cp);
         if (matched)
         {
            // -- Test for a condition --
            boolean passed = checkCondition(parent, col);
            if (passed)
            {
               // In 820 mode, a column already matched outside a row (m_replace false) gets each
               // later value appended after a space, so "a" then "b" gives "a b". Retained columns
               // are always replaced.
               if (m_820mode && !m_replace[c] &&
                     !col.isRetained() && (m_colbuff.get(c) != null))
                  m_colbuff.set(c, m_colbuff.get(c) +
                     " " + parent.getValue());
               else
               {
						// A retained column keeps its previous value when the converted value is
						// null or empty. Other columns take the converted value even when it is
						// empty.
						String munged = munge8601(parent.getValue(), col);
						if ((munged != null && munged.length() > 0) || !col.isRetained())
                     m_colbuff.set(c, munged);
               }
               if (inRow)
                  m_currentRow.set(c, m_colbuff.get(c));
            }
            // A match outside any row marks the column, so the next newRow keeps this value
            // instead of clearing it.
            if (!inRow)
               m_replace[c] = false;
         }
      }
   }

	/**
	* Handles the special case of mapping ISO8601 for the Date, Time, DateTime cases.
	*/
	private String munge8601(String val, Column col)
	{
		int dtOut = col.getDatatype();
		int dtIn = Datatype.bestMatch(val);
		if (dtIn == dtOut)
			return val;
		String v = val;
		if (dtOut == Datatype.kDT_8601DATE)
		{
			// -- Extract date --
			if (dtIn != Datatype.kDT_8601DATETIME)
				return "";
			// A date column fed a datetime keeps only the text before the first 'T'. A time column
			// keeps only the text after it. Any other input to a date or time column gives "", and
			// other column datatypes keep the value unchanged.
			v = val.substring(0, val.indexOf('T'));
		}
		else if (dtOut == Datatype.kDT_8601TIME)
		{
			// -- Extract time --
			if (dtIn != Datatype.kDT_8601DATETIME)
				return "";
			v = val.substring(val.indexOf('T') + 1);
		}
		return v;
	}

   /**
   * Evaluates a non-default condition processing
   * requirement.
   * @param item Current parent being analyzed
   * @param col Column having the condition
   * @return TRUE: condition satisfied. FALSE: condition not satisfied.
   */
   private boolean checkCondition(Molecule item, Column col)
   {
      if (!col.hasCondition())
         return true;
      if ((col.getXPath() == null) || (col.getXPath().getValue().length() < 1))
         return false;
      // -- tests an attribute value --
      if (col.getCondType() == Column.kC_ATTRIB_VALUE)
      {
         Molecule attrGrp;
         // An attribute item takes the condition attribute from its own parent group. Other items
         // look in a child named "Attributes", which must be an attribute group.
         if (item.getType() == Molecule.kET_Attribute)
            attrGrp = (Molecule) item.getParent();
         else
            attrGrp = (Molecule) item.getChildNamed("Attributes");
         if ((attrGrp == null) || (attrGrp.getType() != Molecule.kET_AttrGroup))
            return false;
         Molecule attr = (Molecule) attrGrp.getChildNamed(col.getCondAttribute());
         if ((attr == null) ||  (col.getCondValue() == null) || (attr.getValue() == null))
            return false;

         String av = attr.getValue();
         if (av == null)
            return false;
         return (av.compareTo(col.getCondValue()) == 0);
      }
      else
      {
         // -- depends on position among siblings matching the XPath --
         if (item.getType() != Molecule.kET_Element)
            return false;
         // The position is 1-based and counts only Molecule siblings whose XPath name matches the
         // column XPath. With position 2 and three such siblings, only the second returns
         // true. The loop stops as soon as the count passes the position.
         Molecule parent = (Molecule) item.getParent();
         ArrayList sibs = parent.getChildren();
         int occurs = 0;
         for (int s = 0; s < sibs.size(); s++)
         {
            if (!(sibs.get(s) instanceof Molecule))
               continue;
            Molecule sib = (Molecule) sibs.get(s);
            if (sib.getXPathName() == null)
               continue;
            if (matchPath(sib.getXPathName(), col.getXPath().getValue()))
            {
               occurs++;
               if ((occurs == col.getCondPosition()) && (sib == item))
                  return true;
            }
            if (occurs > col.getCondPosition())
               return false;
         }
         return false;
      }
   }

   /**
   * Makes one pass through the generated table rows.
   * If enumerations exist, then the value is matched
   * against the enumerations. If no match, then the
   * default is assigned to the column. If no enumerations
   * are defined, then the column is set to default.
   * Blank values are set to default as well.
   */
   private void postScanEnumeration()
   {
      for (int c = 0; c < m_cols.size(); c++)
      {
         Column col = (Column) m_cols.get(c);
         if (!col.hasEnumeration() && !col.hasDefault())
            continue;
         ArrayList vals = col.getEnumValues();
         String def = col.getDefault();

         // -- Process all rows for this column --
         for (int r = 0; r < m_rowset.size(); r++)
         {
            ArrayList row = (ArrayList) m_rowset.get(r);
            // This cast assumes every column with an enumeration or default holds Strings, not
            // ordinal Integers.
            assert (row.get(c) instanceof String);
            String data = (String)row.get(c);

            // -- Blank value --
            if ((data == null) || (data.length() == 0))
            {
               row.set(c, def);
               continue;
            }

            // -- Is there a match in enums? --
            boolean found = false;
            if (vals != null)
            {
               for (int v = 0; v < vals.size(); v++)
               {
                  String val = (String)vals.get(v);
                  if (data.compareTo(val) == 0)
                  {
                     found = true;
                     break;
                  }
               }
            }				
            // With no enumeration list, found stays false, so every non-blank value is also
            // replaced by the default.
            if (!found)
               row.set(c, def);
         }
      }
   }

   /**
   * Tests a Molecule against ordinal column triggers.
   * Updates the column buffer throughout the scan.
   * @param isBegin true at the beginning of the tag, false at its end
   * @param parent Molecule to test against ordinal triggers
   * @param inRow true if a row is currently being built
   * @param path XPath name of the parent
   */
   private void scanOrdinals(boolean isBegin, Molecule parent, boolean inRow, String path)
   {
      // -- attribute groups never trigger ordinals --
      if (parent.getType() == Molecule.kET_AttrGroup)
         return;
      for (int c = 0; c < m_colbuff.size(); c++)
      {
         Column col = (Column) m_cols.get(c);
         if (!col.isOrdinal())
            continue;
         String rp, ip, dp;
         rp = (col.getResetXPath() == null)? null : col.getResetXPath().getValue();
         ip = (col.getIncrementXPath() == null)? null : col.getIncrementXPath().getValue();
         dp = (col.getDecrementXPath() == null)? null : col.getDecrementXPath().getValue();
         boolean resBeg, incBeg, decBeg;
         incBeg = (ip == null)? true : (col.getIncrementXPath().getBeginEnd() == XPath.kPO_BEGIN);
         decBeg = (dp == null)? true : (col.getDecrementXPath().getBeginEnd() == XPath.kPO_BEGIN);
         // Without a reset path, the reset timing is set opposite to the current phase, so it
         // never blocks the skip test below. rp is null then, so matchPath never fires a reset.
         resBeg = !isBegin;
         if (col.getResetXPath() != null)
            resBeg = (col.getResetXPath().getBeginEnd() == XPath.kPO_BEGIN);
         // Skip the column when nothing can fire in this phase: at the beginning, when no trigger
         // is begin-timed; at the end, when all are.
         if ((isBegin && !incBeg && !decBeg && !resBeg) || (!isBegin && incBeg && decBeg && resBeg))
             continue;
         if (matchPath(path, rp))
         {
            if (isBegin == resBeg)
               m_colbuff.set(c, new Integer(0));
         }
         if (matchPath(path, ip))
         {
            if (isBegin == incBeg)
            {
               // Ordinal buffer entries are always Integers, set by setupBuffer and by these
               // updates. Decrements may take a count below zero.
               int value = ((Integer) m_colbuff.get(c)).intValue();
               m_colbuff.set(c, new Integer(value + 1));
            }
         }
         if (matchPath(path, dp))
         {
            if (isBegin == decBeg)
            {
               int value = ((Integer) m_colbuff.get(c)).intValue();
               m_colbuff.set(c, new Integer(value - 1));
            }
         }
      }
   }
	
   /** 
   * Starts a new row for the table
   * with updated values. 
   */
   private void newRow()
   {
      // -- Build the row from the buffer --
      m_currentRow = new ArrayList();
      // The row is added to the rowset before it is filled, so later writes through m_currentRow
      // change the stored row.
      m_rowset.add(m_currentRow);

      for (int c = 0; c < m_colbuff.size(); c++)
      {
         Column col = (Column) m_cols.get(c);
         // Non-retained columns captured before the row began (m_replace false) keep their value,
         // and the others are cleared. Every column then becomes replaceable again for the next
         // row.
         if (!col.isRetained() && !col.isOrdinal() && m_replace[c])
            m_colbuff.set(c, "");
         m_currentRow.add(m_colbuff.get(c));
         m_replace[c] = true;
      }
   }
	
   /** 
   * Updates an existing row with values 
   * from the buffer. 
   */
   private void updateRow()
   {
      // -- copy the buffer values --
      for (int c = 0; c < m_colbuff.size(); c++)
         m_currentRow.set(c, m_colbuff.get(c));
   }

}
