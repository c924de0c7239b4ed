/*
 * Property editor for the current Map, Table or Column, showing name, description, XPath, end
 * XPath with its begin/end option, and column flags. The set methods copy a model object into the
 * fields, enableComponents decides which fields apply to that kind of object, and the update
 * methods write one changed component back into the model. Every write path first checks init
 * mode, so programmatic refills such as clear() never feed their own changes back into the model.
 * The SaneAction fields route combo and checkbox events through updateObj with the component that
 * fired.
 */
package com.ralnoro.sxle.atlas;

import com.ralnoro.sxle.map.Atom;
import com.ralnoro.sxle.map.Column;
import com.ralnoro.sxle.map.Map;
import com.ralnoro.sxle.map.NamespaceList;
import com.ralnoro.sxle.map.Output;
import com.ralnoro.sxle.map.SXLEContext;
import com.ralnoro.sxle.map.SXLETransferable;
import com.ralnoro.sxle.map.Table;
import com.ralnoro.sxle.map.XPath;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.util.ResourceBundle;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

public class PanelProperties
	extends MapGriddedPanel
{
	protected static ResourceBundle res = ResourceBundle.getBundle("com.ralnoro.sxle.atlas.Resources");
	
	protected JLabel                      m_lName, m_lDesc, m_lXPath,
	                                                   m_lEndXPath, m_lPathMode,
	                                                   m_lBegEnd;
	protected DropTargetTextField         m_tDesc, m_tXPath, m_tEndXPath;
	protected DropTargetSASNameField      m_tName;
	protected JComboBox m_cbBegEnd;
	protected PanelProperties    m_me;
	protected JCheckBox m_ckRetain;
	protected JCheckBox m_ckUsesNonStandardSyntax;

	public PanelProperties(int index)
	{
		super(index);
		// The action fields used below (onChooseBegEnd, onCheckRetain) are instance initializers,
		// so they already exist when this body runs after super(index).
		m_me = this;

		Dimension dimLabel = new Dimension(80, 20);
		Dimension dimLong = new Dimension(130, 20);
		Dimension dimShort = new Dimension(80, 20);

		m_lName = new JLabel(res.getString("LabelName.txt"));
		m_lName.setPreferredSize(dimLabel);
		addComponent(m_lName, 1, 1);

		m_tName = new DropTargetSASNameField(32);
		m_tName.getAccessibleContext().setAccessibleName(res.getString("LabelName.txt"));
		addFilledComponent(m_tName, 1, 2, 1, 1, GridBagConstraints.HORIZONTAL);
		m_tName.addFocusListener(this);
		m_tName.addKeyListener(this);

		m_lDesc = new JLabel(res.getString("LabelDescription.txt"));
		addComponent(m_lDesc, 2, 1);

		m_tDesc = new DropTargetTextField();
		m_tDesc.getAccessibleContext().setAccessibleName(res.getString("LabelDescription.txt"));
		m_tDesc.setAllSizes(new Dimension(270, 20));
		addFilledComponent(m_tDesc, 2, 2, 3, 1, GridBagConstraints.HORIZONTAL);
		m_tDesc.addFocusListener(this);
		m_tDesc.addKeyListener(this);

		m_lXPath = new JLabel(res.getString("LabelXPath.txt"));
		m_lXPath.setPreferredSize(dimLabel);
		addComponent(m_lXPath, 3, 1);

		m_tXPath = new DropTargetTextField();
		m_tXPath.getAccessibleContext().setAccessibleName(res.getString("LabelXPath.txt"));
		m_tXPath.setDataFlavor(SXLETransferable.xPathFlavor);
		m_tXPath.setPreferredSize(dimLong);
		addFilledComponent(m_tXPath, 3, 2, 3, 1, GridBagConstraints.HORIZONTAL);
		m_tXPath.addFocusListener(this);
		m_tXPath.addKeyListener(this);

		m_lEndXPath = new JLabel(res.getString("LabelEndXPath.txt"));
		m_lEndXPath.setPreferredSize(dimLabel);
		addComponent(m_lEndXPath, 4, 1);

		m_tEndXPath = new DropTargetTextField();
		m_tEndXPath.getAccessibleContext().setAccessibleName(res.getString("LabelEndXPath.txt"));
		m_tEndXPath.setDataFlavor(SXLETransferable.xPathFlavor);
		m_tEndXPath.setPreferredSize(dimLong);
		addFilledComponent(m_tEndXPath, 4, 2);
		m_tEndXPath.addFocusListener(this);
		m_tEndXPath.addKeyListener(this);

		m_lBegEnd = new JLabel(res.getString("LabelBeginEnd.txt"));
		m_lBegEnd.setPreferredSize(dimLabel);
		addComponent(m_lBegEnd, 4, 3);

		// Combo entries come from XPath.PATHOPT, and the selected index is used directly as the
		// begin/end code stored in an XPath.
		m_cbBegEnd = new JComboBox(XPath.PATHOPT);
		m_cbBegEnd.getAccessibleContext().setAccessibleName(res.getString("LabelBeginEnd.txt"));
		m_cbBegEnd.setPreferredSize(dimShort);
		addComponent(m_cbBegEnd, 4, 4);
		m_cbBegEnd.addFocusListener(this);
		m_cbBegEnd.addActionListener(onChooseBegEnd);
		m_cbBegEnd.addKeyListener(this);

		m_ckRetain = new JCheckBox(onCheckRetain);
		m_ckRetain.getAccessibleContext().setAccessibleName(res.getString("LabelRetain.txt"));
		addComponent(m_ckRetain, 5, 1);
		
		m_ckUsesNonStandardSyntax = new JCheckBox(onCheckUsesNonStandardSyntax);
		// Stays hidden and disabled until enableComponents finds the non-supported path syntax
		// mode switched on.
		m_ckUsesNonStandardSyntax.setEnabled(false);
		m_ckUsesNonStandardSyntax.setVisible(false);
		addComponent(m_ckUsesNonStandardSyntax, 5, 3);

		// With no Map, Table or Column current, every field and label here ends up disabled.
		enableComponents();
	}

	protected void enableComponents()
	{
		boolean isMap = m_curObj instanceof Map;
		boolean isTable = m_curObj instanceof Table;
		boolean isColumn = m_curObj instanceof Column;
		boolean isValid = isMap || isTable || isColumn;
		boolean isOrdColumn = isColumn && ((Column)m_curObj).isOrdinal();
		boolean isCondColumn = isColumn && ((Column)m_curObj).hasCondition();
		boolean isNormColumn = isColumn && !isOrdColumn && !isCondColumn;

		m_tName.setEnabled(isValid);
		m_lName.setEnabled(isValid);

		m_tDesc.setEnabled(isValid);
		m_lDesc.setEnabled(isValid);

		// The XPath field is editable for tables and non-ordinal columns, but its label is enabled
		// for any column, so an ordinal column shows an enabled label next to a locked field.
		m_tXPath.setEnabled(isTable || (isColumn && !isOrdColumn));
		m_lXPath.setEnabled(isTable || isColumn);

		m_tEndXPath.setEnabled(isTable);
		m_lEndXPath.setEnabled(isTable);

		m_cbBegEnd.setEnabled(isTable);
		m_lBegEnd.setEnabled(isTable);

		m_ckRetain.setEnabled(isColumn);
		
		// Only ever shows the checkbox; if the mode is off this method leaves its visibility as it
		// was.
		if (SXLEContext.useNonSupportedPathSyntaxMode())
		{
			m_ckUsesNonStandardSyntax.setVisible(true);
			m_ckUsesNonStandardSyntax.setEnabled(isColumn);
		}
	}

	protected void setMap(Map m)
	{
		m_tName.setText(m.getName());
		m_tDesc.setText(m.getDescription());
	}
	
	protected void setNamespaceList(NamespaceList nsl){}
	protected void updateNamespaceList(Component comp){}
	
	protected void setTable(Table t)
	{
		// A missing XPath leaves the field's previous text in place; clear() is what empties it.
		if (t.getXPath() != null)
			m_tXPath.setText(t.getXPath().getValue());
		if (t.getOptXPath() != null)
		{
			m_tEndXPath.setText(t.getOptXPath().getValue());
			// The XPath's begin/end code doubles as the combo index, so it must fall within
			// XPath.PATHOPT.
			m_cbBegEnd.setSelectedIndex(t.getOptXPath().getBeginEnd());
		}
		m_tName.setText(t.getName());
		m_tDesc.setText(t.getDescription());
	}

	protected void setColumn(Column c)
	{
		if (c.getXPath() != null)
			m_tXPath.setText(c.getXPath().getValue());
		m_ckRetain.setSelected(c.isRetained());
		m_ckUsesNonStandardSyntax.setSelected(c.getUsesNonSupportedSyntax());
		m_tName.setText(c.getName());
		m_tDesc.setText(c.getDescription());
	}

	protected void setOutput(Output output)
	{
	}
	
	protected void updateMap(Component comp)
	{
		if(inInitMode()) return;
		Map map = (Map)m_curObj;
		if(comp == m_tName)
		{
			map.setName(m_tName.getText());
		}
		if(comp == m_tDesc)
		{
			map.setDescription(m_tDesc.getText());
		}
	}
	protected void updateOutput(Component comp){}
	
	protected void updateTable(Component comp)
	{
		if(inInitMode()) return;
		Table table = (Table)m_curObj;
		if(comp == m_tName)
		{
			table.setName(m_tName.getText());
		}
		if(comp == m_tDesc)
		{
			table.setDescription(m_tDesc.getText());
		}
		if(comp == m_tXPath)
		{
			table.setXPath(m_tXPath.getText());
		}
		if(comp == m_tEndXPath)
		{
			// An emptied end XPath removes the table's optional XPath entirely and deselects the
			// combo with index -1.
			if(m_tEndXPath.getText().length() < 1)
			{
				table.setOptXPath((XPath)null);
				m_cbBegEnd.setSelectedIndex(-1);
			}
			else
			{
				// The existing XPath is reused so its begin/end setting survives a text edit; only
				// a new XPath brings its own default, which the combo then shows.
				XPath xp = table.getOptXPath();
				if(xp == null) xp = new XPath();
				xp.setValue(m_tEndXPath.getText());
				table.setOptXPath(xp);
				m_cbBegEnd.setSelectedIndex(xp.getBeginEnd());
			}
		}
		if(comp == m_cbBegEnd)
		{
			// Without an end XPath there is nothing to hold the begin/end code, so the choice is
			// dropped.
			if(table.getOptXPath() != null)
			{
				table.getOptXPath().setBeginEnd(m_cbBegEnd.getSelectedIndex());
				// Passes the same object back so the table's setter runs after the in-place
				// change.
				table.setOptXPath(table.getOptXPath());
			}
		}
	}
	
	protected void updateColumn(Component comp)
	{
		if(inInitMode()) return;
		Column column = (Column)m_curObj;
		if(comp == m_tName)
		{
			column.setName(m_tName.getText());
		}
		if(comp == m_tDesc)
		{
			column.setDescription(m_tDesc.getText());
		}
		if(comp == m_tXPath)
		{
			// As with tables, the column's XPath object is reused when present and created only
			// when absent.
			XPath xp = column.getXPath();
			if(xp == null) xp = new XPath();
			xp.setValue(m_tXPath.getText());
			column.setXPath(xp);
		}
		if(comp == m_ckRetain)
		{
			column.setRetention(m_ckRetain.isSelected());
		}
		if(comp == m_ckUsesNonStandardSyntax)
		{
			column.setUsesNonSupportedSyntax(m_ckUsesNonStandardSyntax.isSelected());
		}
	}

	protected void clear()
	{
		// Init mode makes the update methods and action predicates return early, so the setText
		// and setSelectedIndex calls here do not write empty values into the model.
		enterInitMode();
		m_tXPath.setText("");
		m_tEndXPath.setText("");
		m_tName.setText("");
		m_tDesc.setText("");
		m_cbBegEnd.setSelectedIndex(-1);
		m_ckRetain.setSelected(false);
		exitInitMode();
	}

	public SaneAction onChooseBegEnd = new SaneAction()
	{
		public boolean isEnabled()
		{
			boolean isTable = m_curObj instanceof Table;
			// Ties the combo's action to tables, matching enableComponents.
			return isTable;
		}

		public void predicate()
		{
			if(inInitMode()) return;
			updateObj(m_cbBegEnd);
		}
	};

	public  SaneAction onCheckRetain =
		new SaneAction("LabelRetain.txt", null)
	{
		public boolean isEnabled()
		{
			boolean isColumn = m_curObj instanceof Column;
			boolean isOrdColumn = isColumn && ((Column)m_curObj).isOrdinal();
			boolean isCondColumn = isColumn && ((Column)m_curObj).hasCondition();
			boolean isNormColumn = isColumn && !isOrdColumn && !isCondColumn;
			// Narrower than enableComponents, which enables the checkbox for any column; ordinal
			// and conditional columns are excluded here.
			return isNormColumn;
		}

		public void predicate()
		{
			if(inInitMode()) return;
			if(m_curObj instanceof Column)
				updateObj(m_ckRetain);
		}
	};
	
	public  SaneAction onCheckUsesNonStandardSyntax =
		new SaneAction("LabelUseNonStandardSyntax.txt", null)
	{
		public boolean isEnabled()
		{
			boolean isColumn = m_curObj instanceof Column;	
			// Requires both a column and the context mode that makes the checkbox visible.
			return isColumn && SXLEContext.useNonSupportedPathSyntaxMode();
		}

		public void predicate()
		{
			if(inInitMode()) return;
			if(m_curObj instanceof Column)
				updateObj(m_ckUsesNonStandardSyntax);
		}
	};

	protected boolean checkEnabled()
	{
		boolean isAtom = m_curObj instanceof Atom;
		// True for any Atom, not only for the three kinds this panel edits.
		return isAtom;
	}

	protected void detachListeners()
	{
		// Only the combo and retain actions are detached and reattached; the non-standard syntax
		// checkbox keeps its action.
		m_cbBegEnd.removeActionListener(onChooseBegEnd);
		m_ckRetain.removeActionListener(onCheckRetain);
	}

	protected void attachListeners()
	{
		// reattach later on the event thread
		SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					m_cbBegEnd.setAction(onChooseBegEnd);
					m_ckRetain.setAction(onCheckRetain);
				}
	});
	}
	
	/**
	 * Finds the owning Map by walking up from a Table (one parent) or a Column (two parents); no
	 * object or a Map version below 1.9 counts as too old.
	 */
	protected boolean tooOldForReplace()
	{
		boolean isMap    = m_curObj instanceof Map;
		boolean isTable  = m_curObj instanceof Table;
		boolean isColumn = m_curObj instanceof Column;
		Map m = null;
		
		if(isMap)
			m = (Map)m_curObj;
			
		if(isTable)
			m = (Map)((Table)m_curObj).getParent();
			
		// A column's Map is its grandparent, reached through its parent table.
		if(isColumn)
			m = (Map)((Column)m_curObj).getParent().getParent();
		
		return (m == null || m.getVersionID() < Map.kMV_1_9);
	}

}
