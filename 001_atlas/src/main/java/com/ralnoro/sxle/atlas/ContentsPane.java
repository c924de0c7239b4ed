package com.ralnoro.sxle.atlas;

import com.ralnoro.sxle.map.DefaultSortTableModel;
import com.ralnoro.sxle.map.MapTableModel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.ResourceBundle;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ContentsPane
extends
		 GriddedPanel
implements
		ListSelectionListener,
		ChangeListener,
		ComponentListener
{	
	private static ResourceBundle res =
		ResourceBundle.getBundle("com.ralnoro.sxle.atlas.Resources");
	private ContentsTable m_XMLTable;

	/**
	 * main is not kept; componentShown fetches the frame from XMLAtlasContext instead.
	 */
	public ContentsPane(AtlasMainFrame main)
	{
		init();
	}

	class ContentsTable
	extends
			SortableTable
	{
		public ContentsTable(MapTableModel mtm)
		{
			super(mtm);
		}

		// disable editing in this table
		public boolean isCellEditable(int r,int c)
		{
			return false;
		}
	}

	private void init()
	{
		// margin around components
		Insets margin = new Insets(5,5,5,5);

		// gridbaglayout and constraints for this panel
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints stockGBC =
			new GridBagConstraints(
				1,                   // gridx
				1,                   // gridy
				1,                   // gridwidth
				1,                   // gridheight
				0.0,                 // weightx
				0.0,                 // weighty
				GridBagConstraints.WEST,   // anchor
				GridBagConstraints.NONE,   // fill
				margin,              // insets
				3,                   // ipadx
				3);                  // ipady
		gbl.setConstraints(this,stockGBC);
		setLayout(gbl);

		MapTableModel mtm = new MapTableModel();
		m_XMLTable = new ContentsTable(mtm);
		// Only one cell can be selected at a time, and the selection is a single cell rather than
		// a whole row.
		m_XMLTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		m_XMLTable.setCellSelectionEnabled(true);
		
		// minimum row size
		m_XMLTable.setMinRowSize(20);
		
		// updates cause table repaints
		mtm.addTableModelListener(m_XMLTable);
		m_XMLTable.getSelectionModel().addListSelectionListener(this);
		m_XMLTable.setAutoscrolls(true);//yes,we want auto-scrolling
		// force horizontal scrolling 
		m_XMLTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		// set renderer
		// Registers the renderer under Object.class, the fallback JTable uses for any column class
		// without a more specific renderer. setHighlightRow looks it up under the same key and
		// casts it, so both places must keep using Object.class.
		m_XMLTable.
			setDefaultRenderer(Object.class,
				new SaneTableCellRenderer());

		// scrolling on top of table
		JScrollPane scroll =
			new JScrollPane(
				m_XMLTable,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		// table fills this pane
		GridBagConstraints dataGBC = (GridBagConstraints)stockGBC.clone();
		// Fill BOTH with weights of 1.0 gives the scroll pane all spare space. With the stock
		// weights of 0 it would stay at its preferred size.
		dataGBC.fill = GridBagConstraints.BOTH;
		dataGBC.weighty = 1.0;
		dataGBC.weightx = 1.0;
		gbl.addLayoutComponent(scroll,dataGBC);
		add(scroll,dataGBC);

		// listen for this pane being shown
		addComponentListener(this);
	}

	// set the table model and size columns to its data
	public void setModel(DefaultSortTableModel mod)
	{
		// The columns are sized after the model swap so widths are measured against the new data.
		m_XMLTable.setModel(mod);
		m_XMLTable.sizeToData();
	}

	// fetch it
	public DefaultSortTableModel getModel()
	{
		// Assumes the table currently holds a DefaultSortTableModel; any other model makes this
		// cast fail.
		return (DefaultSortTableModel)m_XMLTable.getModel();
	}

	// selection has changed
	public void valueChanged(ListSelectionEvent e)
	{
	}

	// change the highlight
	public void setHighlightRow(int rowIndex)
	{
		((SaneTableCellRenderer)m_XMLTable.
			getDefaultRenderer(Object.class)).
			setHighlightRow(rowIndex);
	}

	// state changes are ignored
	public void stateChanged(ChangeEvent e)
	{
	}

	// update sample data when this pane is shown
	public void componentShown(ComponentEvent ce)
	{
		// Every time the pane is shown, the samples are refreshed for the frame's current map
		// item.
		AtlasMainFrame amf = XMLAtlasContext.getMainFrame();
		amf.updateSamples(amf.getMapItem());
	}

	public void componentResized(ComponentEvent ce)
	{
	}
	public void componentMoved(ComponentEvent ce)
	{
	}
	public void componentHidden(ComponentEvent ce)
	{
	}
}
