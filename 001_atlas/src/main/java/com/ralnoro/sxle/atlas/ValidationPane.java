/*
 * Shows the validation issues found for the current map in a two-column table, with a severity
 * icon and a description, and lets the user save them as an XML report. The issue list m_issues is
 * shared by the table model, the filter, the selection listener and the XML writer, so each change
 * to it must be followed by issuesModel.update() before the table reads it again. Issues come from
 * populate(), which runs the map's own checks and then adds the data-sync and schema comparator
 * results when those options are on. Selecting a row selects the matching map item in the main
 * frame. The save action asks for a file and writes the list as a DOM document.
 */
package com.ralnoro.sxle.atlas;

import com.ralnoro.sxle.map.DefaultSortTableModel;
import com.ralnoro.sxle.map.Isomer;
import com.ralnoro.sxle.map.Map;
import com.ralnoro.sxle.map.MapDataComparator;
import com.ralnoro.sxle.map.MapSchemaComparator;
import com.ralnoro.sxle.map.Polymer;
import com.ralnoro.sxle.map.SortTableModel;
import com.ralnoro.sxle.map.ValidationIssue;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ValidationPane extends GriddedPanel implements ListSelectionListener {
	protected static ResourceBundle res = ResourceBundle.getBundle("com.ralnoro.sxle.atlas.Resources");

	/**
	 * Live issue list that the table shows. populate(issues) replaces it with the caller's list
	 * and then adds to and removes from that same list.
	 */
	protected ArrayList<ValidationIssue> m_issues = new ArrayList<ValidationIssue>(10);
	protected SortableTable m_issueTable;
	protected JCheckBox m_cbWarnings, m_cbInfo;
	protected JCheckBox m_cbSynch;
	protected JCheckBox m_cbSchema;
	protected JButton m_btnSave;


	/* draw the issue table cells */
	class IssueTableCellRenderer extends SaneTableCellRenderer implements TableCellRenderer {
		private SaneIcon m_iconErr=new SaneIcon("IconError.image");
		private SaneIcon m_iconWarn=new SaneIcon("IconWarning.image");
		private SaneIcon m_iconInfo=new SaneIcon("IconInfo.image");
		private SaneIcon m_iconSync=new SaneIcon("IconSync.image");
										
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
			{
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			// The renderer component is reused for every cell, so text left over from a
			// description cell must be cleared before an icon cell is drawn.
			setText(null);

			if (value instanceof Integer)
				{ // severity icons; any other severity is an error
				setHorizontalAlignment(SwingConstants.CENTER);
				int sev = ((Integer)value).intValue();
				switch (sev) {
					case ValidationIssue.kSEV_WARN : { setIcon(m_iconWarn); setToolTipText(res.getString("LabelValSevWarning.txt")); break; }
					case ValidationIssue.kSEV_INFO : { setIcon(m_iconInfo); setToolTipText(res.getString("LabelValSevInfo.txt")); break; }
					case ValidationIssue.kSEV_SYNC : { setIcon(m_iconSync); setToolTipText(res.getString("LabelValSevSynch.txt")); break; }
					default: { setIcon(m_iconErr); setToolTipText(res.getString("LabelValSevErr.txt")); break; }
					}

				}
			else
				{ // messages
				setHorizontalAlignment(SwingConstants.LEFT);
				if (value!=null) setText(value.toString());
				}
			return this;
			}
	}

	/* issue table model */
	private SortTableModel issuesModel=new DefaultSortTableModel() {
		// Cached row count, changed only by update(). getValueAt indexes m_issues directly, so the
		// count must match the list size or rows will be missing or indexed past the end.
		int rows=0;

		public int getColumnCount() { return 2; }
		public String getColumnName(int col) {
			switch (col) {
				case 0: return "";
				case 1: return res.getString("LabelDescription.txt");
				}
			return null;
			}
		public int getRowCount() { return rows; }
		public Object getValueAt(int row, int col) {
			ValidationIssue vi = m_issues.get(row);
			switch (col) {
				case 0: return new Integer(vi.getSeverity());
				case 1: return vi.getDescription();
				}
			return null;
			}
		public void update() { rows=m_issues.size(); fireTableDataChanged(); }
		public boolean isSortable(int col) { return false; }
		public boolean isCellEditable(int row, int col) { return false; }
	};

	public ValidationPane() {
		init();
		}

		
	private void init()
 		{
		Insets margin=new Insets(5,5,5,5);
		GridBagLayout gbl=new GridBagLayout();
		// Template constraints with gridy 1 and a 5-pixel margin. Each component below clones it
		// and changes only the cell, anchor or fill it needs.
		GridBagConstraints stockGBC = new GridBagConstraints(1,1,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,margin,3,3);		
			
		gbl.setConstraints(this, stockGBC);
		setLayout(gbl);

		JPanel pFilter = new JPanel();
		pFilter.setLayout(new BoxLayout(pFilter, BoxLayout.X_AXIS));
		pFilter.setBorder(BorderFactory.createTitledBorder(res.getString("LabelShow2.txt")));
		
		// The four stored preferences set the starting state of the checkboxes.
		boolean showWarnings=XMLAtlasContext.showValWarnings();
		boolean showInfo=XMLAtlasContext.showValInfo();
		boolean synch=XMLAtlasContext.synchVal();
		boolean schema=XMLAtlasContext.validateSchema();
				
		// setup the show buttons
		m_cbWarnings = new JCheckBox(onCheckShowWarn);
		MenuText mt=new MenuText("LabelShowWarning.txt");
		m_cbWarnings.getAccessibleContext().setAccessibleName(mt.getText());
		m_cbWarnings.setSelected(showWarnings);
		m_cbInfo = new JCheckBox(onCheckShowInfo);
		mt=new MenuText("LabelShowInfo.txt");
		m_cbInfo.getAccessibleContext().setAccessibleName(mt.getText());
		m_cbInfo.setSelected(showInfo);
		pFilter.add(m_cbWarnings);
		pFilter.add(m_cbInfo);

		// save button
		mt=new MenuText("ButtonSave.txt");
		m_btnSave = new JButton(onSave);
		m_btnSave.getAccessibleContext().setAccessibleName(mt.getText());

		GridBagConstraints filterGBC = (GridBagConstraints)stockGBC.clone();
		filterGBC.gridx=1;
		gbl.addLayoutComponent(pFilter, filterGBC);
		add(pFilter, filterGBC);

		JPanel pOther = new JPanel();
		pOther.setLayout(new BoxLayout(pOther, BoxLayout.X_AXIS));
		pOther.setBorder(BorderFactory.createTitledBorder(res.getString("LabelOptions.txt")));
						
		m_cbSynch = new JCheckBox(onCheckSynch);
		mt=new MenuText("LabelValMapData.txt");
		m_cbSynch.getAccessibleContext().setAccessibleName(mt.getText());
		m_cbSynch.setSelected(synch);
		// Stays disabled until addSyncIssues sees a loaded data source file.
		m_cbSynch.setEnabled(false);
		pOther.add(m_cbSynch);				
		m_cbSchema = new JCheckBox(onCheckSchema);
		mt=new MenuText("LabelValMapSchema.txt");
		m_cbSchema.getAccessibleContext().setAccessibleName(mt.getText());
		m_cbSchema.setSelected(schema);
		// Stays disabled until addSchemaIssues sees a loaded schema file.
		m_cbSchema.setEnabled(false);
		pOther.add(m_cbSchema);
		GridBagConstraints otherGBC = (GridBagConstraints)stockGBC.clone();
		otherGBC.gridx=2;
		gbl.addLayoutComponent(pOther, otherGBC);
		add(pOther, otherGBC);
				
		GridBagConstraints saveGBC = (GridBagConstraints)stockGBC.clone();
		// The save button sits in the third cell of the top row, pushed to the right-hand edge.
		saveGBC.gridx=3; saveGBC.anchor=GridBagConstraints.EAST;
		gbl.addLayoutComponent(m_btnSave, saveGBC);
		add(m_btnSave, saveGBC);

		// add the issue table
		m_issueTable = new SortableTable(issuesModel);
		m_issueTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Clicks select a single cell, but only the row selection model is listened to, so the row
		// index is what picks the issue.
		m_issueTable.setCellSelectionEnabled(true);
		m_issueTable.setMinRowSize(20);
		issuesModel.addTableModelListener(m_issueTable);

		TableColumn c = m_issueTable.getColumnModel().getColumn(0);
		// Keeps the severity column just wide enough for an icon.
		c.setMaxWidth(24);

		m_issueTable.getSelectionModel().addListSelectionListener(this);
		m_issueTable.setDefaultRenderer(Object.class, new IssueTableCellRenderer());

		JScrollPane scrIssues = new JScrollPane(m_issueTable, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
				
		GridBagConstraints dataGBC = (GridBagConstraints)stockGBC.clone();
		// The table goes on row 2, spans the three top cells and takes all extra width and height
		// because it is the only weighted component.
		dataGBC.gridy=2; dataGBC.gridwidth=3; dataGBC.fill=GridBagConstraints.BOTH; dataGBC.weighty=1.0; dataGBC.weightx=1.0;
		gbl.addLayoutComponent(scrIssues, dataGBC);
		add(scrIssues, dataGBC);
						
		updateFont();
		}

	/**
	 * Returns the live list, not a copy, so callers see later changes made by populate and filter.
	 */
	public ArrayList<ValidationIssue> getIssueList() { return m_issues; }
		
	/* add data sync issues if we should */
	private void addSyncIssues(ArrayList<ValidationIssue> issues) {
		boolean dataAvailable=XMLAtlasContext.getMainFrame().m_xmlSrcFile!=null;
		m_cbSynch.setEnabled(dataAvailable);
		boolean sync=XMLAtlasContext.synchVal();
		if (dataAvailable && sync)
			{
			Polymer p=XMLAtlasContext.getMainFrame().getDataRoot(); 
			Map m=XMLAtlasContext.getMainFrame().getCurrentMap();
			MapDataComparator.validate(m, p, m_issues);
			}
		}

	/* add schema issues if we should */
	private void addSchemaIssues(ArrayList<ValidationIssue> issues) {
		boolean schemaAvailable=XMLAtlasContext.getMainFrame().m_xsdSrcFile!=null;
		m_cbSchema.setEnabled(schemaAvailable);
		boolean schema=XMLAtlasContext.validateSchema();
		if (schemaAvailable && schema)
			{
			Isomer s=XMLAtlasContext.getMainFrame().getSchemaRoot();
			Map m=XMLAtlasContext.getMainFrame().getCurrentMap();
			MapSchemaComparator.validate(m, s, m_issues);
			}
		}

			
	/* populate with the given array */
	public void populate(ArrayList<ValidationIssue> issues) {
		m_issues = issues;
		addSyncIssues(m_issues);
		addSchemaIssues(m_issues);
		filter();
		issuesModel.update();
		XMLAtlasContext.getMainFrame().updateStatus();
		}

	/* populate from the current map */
	public void populate() {
		// Discards earlier results, including any list handed to populate(issues), before the
		// current map validates itself into m_issues.
		m_issues.clear();

		Map m = XMLAtlasContext.getMainFrame().getCurrentMap();
		m.validate(m_issues);

		// Here filtering runs before the sync and schema issues are appended, so those issues are
		// not screened by the warning and info checkboxes.
		filter();
		addSyncIssues(m_issues);
		addSchemaIssues(m_issues);

		// Refresh the row count only after every addition and removal, then let the main frame
		// update its status display.
		issuesModel.update();
		XMLAtlasContext.getMainFrame().updateStatus();
		}

	/* filter out issues we shouldn't be showing */
	private void filter() {
		// work in reverse order so we can safely remove elements from the array!
		for (int i=m_issues.size()-1; i>=0; i--)
			{
			boolean showWarnings=m_cbWarnings.isSelected();
			boolean showInfo=m_cbInfo.isSelected();
			ValidationIssue vi = m_issues.get(i);
			if (!showWarnings && vi.getSeverity()==ValidationIssue.kSEV_WARN) m_issues.remove(i);
			if (!showInfo && vi.getSeverity()==ValidationIssue.kSEV_INFO) m_issues.remove(i);
			}
		}
		
	// Display warnings checkbox
	private SaneAction onCheckShowWarn = new SaneAction("LabelShowWarning.txt", null)
		{
		public void predicate()
			{
			boolean showWarnings=m_cbWarnings.isSelected();
			XMLAtlasContext.updateShowValWarnings(showWarnings);
			populate();
			}
		};

	// Display info checkbox
	private SaneAction onCheckShowInfo = new SaneAction("LabelShowInfo.txt", null)
		{
		public void predicate()
			{
			boolean showInfo=m_cbInfo.isSelected();
			XMLAtlasContext.updateShowValInfo(showInfo);
			populate();
			}
		};

	// Synch val checkbox
	private SaneAction onCheckSynch = new SaneAction("LabelValMapData.txt", null)
		{
		public void predicate()
			{
			boolean synch=m_cbSynch.isSelected();
			XMLAtlasContext.updateSynchVal(synch);
			populate();
			}
		};

	// Schema val checkbox
	private SaneAction onCheckSchema = new SaneAction("LabelValMapSchema.txt", null)
		{
		public void predicate()
			{
			boolean schema=m_cbSchema.isSelected();
			XMLAtlasContext.updateValidateSchema(schema);
			populate();
			}
		};

// ListSelectionListener
	public void valueChanged(ListSelectionEvent e)
		{
		ListSelectionModel m=(ListSelectionModel)e.getSource();
		if (!e.getValueIsAdjusting())
			{
			if (!m.isSelectionEmpty())
				{
				ValidationIssue vi=m_issues.get(m.getMinSelectionIndex());
				XMLAtlasContext.getMainFrame().selectMapItem(vi.getMapItem());
				}
			}
		}

	public void updateFont()
		{
		m_issueTable.updateFont();
		}

	public SaneAction onSave = new SaneAction("ButtonSave.txt", null)
		{
		public void predicate()
			{
			// set to wait cursor
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			// Starts the chooser in the last directory used for saving, if one is stored.
			String dir=XMLAtlasContext.logDir();
	
			// build the select dialog
			File f=null;
			// f is given a default name before the dialog opens, so the loop repeats only if the
			// chooser approves but returns no file.
			while (f==null)
				{
				JFileChooser jfc = new JFileChooser();
				jfc.setAcceptAllFileFilterUsed(false);
				jfc.setMultiSelectionEnabled(false);
				
				// setup reasonable directories
				if (dir!=null) jfc.setCurrentDirectory(new File(dir));
				File cwd=jfc.getCurrentDirectory();
				    
	    		// setup file filters    
	    		jfc.addChoosableFileFilter(new ExtensionFileFilter("XML", res.getString("FileTypeXMLFilter.txt")));
	    		jfc.setFileFilter(jfc.getChoosableFileFilters()[0]);
				jfc.setDialogTitle(res.getString("ValidationSaveAs.txt"));
				jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
				jfc.setDialogType(JFileChooser.SAVE_DIALOG);

				f=new File(cwd, "XMLMapperVal1.xml");
				jfc.setSelectedFile(f);

				// show it...
				if (jfc.showSaveDialog(XMLAtlasContext.getMainFrame())==JFileChooser.APPROVE_OPTION)
					{
					f=jfc.getSelectedFile();
					dir=f.getParent();
					// Remembers the chosen folder so the next save starts there.
					XMLAtlasContext.updateLogDir(dir);
					}
				else
					{
					// dialog canceled
					setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					// A cancelled dialog must restore the cursor itself, because it returns before
					// the reset at the end of the action.
					return;
					}				
				}
			try
	  			{
				save(f);
	    		}
	    	catch (Exception e)
	    		{ XMLAtlasContext.getMainFrame().showError(e, res.getString("MsgFileCantSaveVal.txt")); }

			// reset cursor
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		};

	/**
	 * Builds a report root holding the application title, the version ("Unknown" when none is
	 * available), an ISO-style timestamp and one Issue element per entry now in m_issues. Issues
	 * hidden by the filter are therefore not written.
	 */
	public void save(File f) throws Exception {
		DocumentBuilderFactory xdbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder xdb = null;
		Document doc=null;

		xdb = xdbf.newDocumentBuilder();
		doc=xdb.newDocument();
		
		// document root
		Element root = doc.createElement("XMLMapperValidation");
		doc.appendChild(root);
		
		// Application string
		Element app = doc.createElement("Application");
		root.appendChild(app);
		app.appendChild(doc.createTextNode(res.getString("AtlasFullTitle.txt")));
		
		// create version string
		String verStr = XMLAtlasContext.getVersion();
		if (verStr == null) verStr = "Unknown";
		Element ver = doc.createElement("Version");
		root.appendChild(ver);
		ver.appendChild(doc.createTextNode(verStr));
		
		// calculate and create the timestamp
		Element tstamp = doc.createElement("Timestamp");
		root.appendChild(tstamp);
		
		// get timestamp and write it
		Date tStamp = new Date();
		// The pattern has no zone field, so the UTC offset is worked out below and appended.
		SimpleDateFormat sdf = new SimpleDateFormat();
		sdf.applyPattern("yyyy-MM-dd'T'HH:mm:ss");
		
		// Although the SDF will output the time zone for display purposes,
		// it doesn't produce the in-spec two digit hour and minute offset. Compute it manually.
		GregorianCalendar cal = new GregorianCalendar();
		// getOffset gives milliseconds for this instant, so daylight saving is included. For
		// example, -18000000 ms becomes -300 minutes, giving hrs 5, min 0 and the text "-05:00",
		// while 330 minutes gives "+05:30".
		long tzo = cal.getTimeZone().getOffset(tStamp.getTime());
		tzo = tzo/60000; // minutes from UTC
		int min = Math.abs((int)(tzo%60));
		// The sign is taken from tzo separately, so both parts use absolute values and each is
		// zero-padded to two digits.
		int hrs = Math.abs((int)((tzo/60)%24));
		String tztxt = (tzo<0) ? ("-") : ("+");
		tztxt += (hrs<10) ? "0":"";
		tztxt += Integer.toString(hrs);
		tztxt += ":";
		tztxt += (min<10) ? "0":"";
		tztxt += Integer.toString(min);

		String dt = sdf.format(tStamp);
		tstamp.appendChild(doc.createTextNode(dt+tztxt));
		
		// write out the issue tree
		writeItemsToDom(root, "Issue", doc);

		// write the dom document to the file
		TransformerFactory xtf = TransformerFactory.newInstance();
		Transformer xt = xtf.newTransformer();
		xt.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		xt.setOutputProperty(OutputKeys.INDENT, "yes");
		// Try-with-resources closes the stream even when the transform throws. An existing file at
		// f is overwritten.
		try (FileOutputStream fos = new FileOutputStream(f))
			{
			xt.transform(new DOMSource(doc), new StreamResult(fos));
			}
		}
		
	/**
	 * Each issue gets a Description element, then MapItem and MapItemXPath when those are present,
	 * then a Severity element, all in list order.
	 */
	private void writeItemsToDom(Element parent, String name, Document doc) {
		for (int i=0; i<m_issues.size(); i++)
			{
			ValidationIssue vi = m_issues.get(i);
			Element issue = doc.createElement(name);
			parent.appendChild(issue);

			// write description
			Element desc = doc.createElement("Description");
			issue.appendChild(desc);
			desc.appendChild(doc.createTextNode(vi.getDescription()));

			// Issues not tied to a map item get no MapItem or MapItemXPath element. The XPath
			// element is also left out when the item has no XPath name.
			if (vi.getMapItem()!=null)
				{
				// write MapItem name, XPath
				Element item = doc.createElement("MapItem");
				issue.appendChild(item);
				item.appendChild(doc.createTextNode(vi.getMapItem().getName()));

				// write xpath
				if (vi.getMapItem().getXPathName() !=null)
					{
					Element path = doc.createElement("MapItemXPath");
					issue.appendChild(path);
					path.appendChild(doc.createTextNode(vi.getMapItem().getXPathName()));
					}
				}
			
			Element sev = doc.createElement("Severity");
			issue.appendChild(sev);
			String sevText = "";
			// Same mapping as the table renderer. Any other severity is written as Error.
			switch (vi.getSeverity()) {
				case ValidationIssue.kSEV_WARN : { sevText = "Warning"; break; }
				case ValidationIssue.kSEV_INFO : { sevText = "Information"; break; }
				case ValidationIssue.kSEV_SYNC : { sevText = "Synchronization"; break; }
				default: { sevText = "Error"; break; }
				}
			sev.appendChild(doc.createTextNode(sevText));
			}
		}

	}
