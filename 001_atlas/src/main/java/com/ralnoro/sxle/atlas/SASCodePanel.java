/*
 * Read-only view of generated SAS code, topped by a row of four checkboxes that switch parts of
 * that generation on or off. Each checkbox starts from the matching setting in XMLAtlasContext;
 * clicking it stores the new value there and asks the main frame to regenerate the code.
 * setSASCode replaces the displayed text and returns to its start, and updateFont passes font
 * changes to the text pane.
 */
package com.ralnoro.sxle.atlas;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class SASCodePanel extends GriddedPanel
{
	protected static ResourceBundle res = ResourceBundle.getBundle("com.ralnoro.sxle.atlas.Resources");
	
	protected JCheckBox         m_cbCat, m_cbContents, m_cbPrint, m_cbWork;
	protected JScrollPane       m_sasCodeScroll;
	protected SaneTextPane         m_sasCode;

	SASCodePanel()
	{
		init();
	}
	
	private void init()
	{
		Insets margin = new Insets(5, 5, 5, 5);
		GridBagLayout gbl = new GridBagLayout();
		// Shared starting constraints: cell (1,1), one cell wide and high, no extra weight,
		// anchored west, no fill, 5-pixel insets and 3-pixel internal padding; each component gets
		// a clone so edits stay local.
		GridBagConstraints stockGBC = new GridBagConstraints
			(1, 1, 1, 1,
			 0.0, 0.0,
			 GridBagConstraints.WEST,
			 GridBagConstraints.NONE,
			 margin, 3, 3);
		gbl.setConstraints(this, stockGBC);
		setLayout(gbl);
	
		// options
		JPanel panelOptions = new JPanel();
		panelOptions.setLayout(new BoxLayout(panelOptions, BoxLayout.X_AXIS));
		
		panelOptions.setBorder(BorderFactory.createTitledBorder(res.getString("LabelShow2.txt")));
		
		// The option fields are read before the checkboxes are built so each box opens with the
		// stored setting.
		boolean gt = XMLAtlasContext.genSasCatalog();
		boolean gc = XMLAtlasContext.genSasContents();
		boolean gp = XMLAtlasContext.genSasPrint();
		boolean gw = XMLAtlasContext.genSasWork();
		
		// The action fields are instance initializers, so they are already set here even though
		// declared below init.
		m_cbCat = new JCheckBox(onCheckCatalog);
		MenuText mt = new MenuText ("LabelSASGenCatalog.txt");
		m_cbCat.getAccessibleContext().setAccessibleName(mt.getText());
		// setSelected does not fire an action event, so presetting the boxes does not trigger code
		// regeneration.
		m_cbCat.setSelected(gt);

		m_cbContents = new JCheckBox(onCheckContents);
		mt = new MenuText ("LabelSASGenContents.txt");
		m_cbContents.getAccessibleContext().setAccessibleName(mt.getText());
		m_cbContents.setSelected(gc);

		m_cbPrint = new JCheckBox(onCheckPrint);
		mt = new MenuText ("LabelSASGenPrint.txt");
		m_cbPrint.getAccessibleContext().setAccessibleName(mt.getText());
		m_cbPrint.setSelected(gp);

		m_cbWork = new JCheckBox(onCheckWork);
		mt = new MenuText ("LabelSASGenWork.txt");
		m_cbWork.getAccessibleContext().setAccessibleName(mt.getText());
		m_cbWork.setSelected(gw);

		// add to options panel
		panelOptions.add(m_cbCat);
		panelOptions.add(m_cbContents);
		panelOptions.add(m_cbPrint);
		panelOptions.add(m_cbWork);
		
		// fix up the constraints
		GridBagConstraints filterGBC = (GridBagConstraints)stockGBC.clone();
		gbl.addLayoutComponent(panelOptions, filterGBC);
		add(panelOptions, filterGBC);

		// text pane
		m_sasCode = new SaneTextPane();
		m_sasCode.setEditable(false);
		m_sasCodeScroll = new JScrollPane(m_sasCode);
		m_sasCodeScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		GridBagConstraints codeGBC = (GridBagConstraints)stockGBC.clone();
		codeGBC.gridy = 2;
		// Row 2 with both weights 1.0 and fill BOTH gives the code pane all the spare space as the
		// panel grows.
		codeGBC.fill = GridBagConstraints.BOTH;
		codeGBC.weightx = 1.0;
		codeGBC.weighty = 1.0;
		gbl.addLayoutComponent(m_sasCodeScroll, codeGBC);
		add(m_sasCodeScroll, codeGBC);
	}
	
	private SaneAction onCheckCatalog = new SaneAction("LabelSASGenCatalog.txt", null)
	{
		public void predicate()
		{
			// Each handler saves the new setting first, so the regeneration it then requests
			// already sees it.
			boolean gc = m_cbCat.isSelected();
			XMLAtlasContext.updateGenSasCatalog(gc);
			XMLAtlasContext.getMainFrame().genSASCode();
		}
	};
	
	private SaneAction onCheckContents = new SaneAction("LabelSASGenContents.txt", null)
	{
		public void predicate()
		{
			boolean gt = m_cbContents.isSelected();
			XMLAtlasContext.updateGenSasContents(gt);
			XMLAtlasContext.getMainFrame().genSASCode();
		}
	};
	
	private SaneAction onCheckPrint = new SaneAction("LabelSASGenPrint.txt", null)
	{
		public void predicate()
		{
			boolean gp = m_cbPrint.isSelected();
			XMLAtlasContext.updateGenSasPrint(gp);
			XMLAtlasContext.getMainFrame().genSASCode();
		}
	};
	
	private SaneAction onCheckWork = new SaneAction("LabelSASGenWork.txt", null)
	{
		public void predicate()
		{
			boolean gw = m_cbWork.isSelected();
			XMLAtlasContext.updateGenSasWork(gw);
			XMLAtlasContext.getMainFrame().genSASCode();
		}
	};
	
	public void setSASCode(String code)
	{
		m_sasCode.setText(code);
		// Moves the caret to the start, which scrolls the view back to the top after the text is
		// replaced.
		m_sasCode.setCaretPosition(0);
	}

	public void updateFont()
	{
		m_sasCode.updateFont();
	}
}
