/*
 * Swing panel that edits the class and counter settings of the currently selected column. Four
 * radio buttons choose the column class (normal, ordinal, file name, file path), and three rows of
 * text field plus begin/end box hold the increment, decrement and reset XPaths. setColumn copies a
 * column into the widgets, and updateColumn writes one changed widget back into the column.
 * enableComponents turns the path rows on only for ordinal columns whose owning map is new enough.
 * An init-mode flag lets the panel set widgets from code without the change being written back,
 * and the map, table, namespace and output hooks do nothing here.
 */
package com.ralnoro.sxle.atlas;

import com.ralnoro.sxle.map.Column;
import com.ralnoro.sxle.map.Datatype;
import com.ralnoro.sxle.map.Map;
import com.ralnoro.sxle.map.NamespaceList;
import com.ralnoro.sxle.map.Output;
import com.ralnoro.sxle.map.SXLETransferable;
import com.ralnoro.sxle.map.Table;
import com.ralnoro.sxle.map.XPath;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

public class PanelOrdinal extends MapGriddedPanel {
	static ResourceBundle res = ResourceBundle.getBundle("com.ralnoro.sxle.atlas.Resources");

	/**
	 * Each box lists XPath.PATHOPT; its selected index is stored as the begin/end value of the
	 * matching XPath, and -1 means the column has no such path.
	 */
	JComboBox m_cbBEInc;
	JComboBox m_cbBEDec;
	JComboBox m_cbBEReset;

	JLabel m_lInc;
	JLabel m_lDec;
	JLabel m_lReset;

	/**
	 * Each field accepts dragged XPaths through xPathFlavor; its text becomes the value of the
	 * matching column path.
	 */
	DropTargetTextField m_tInc;
	DropTargetTextField m_tDec;
	DropTargetTextField m_tReset;
	
	JRadioButton m_rbNormal;
	JRadioButton m_rbOrdinal;
	JRadioButton m_rbFile;
	JRadioButton m_rbPath;
	
	/**
	 * Holds all four class buttons, so selecting one deselects the others.
	 */
	ButtonGroup m_bgClass;

	PanelOrdinal m_me;

	/**
	 * Instance field initializers, including the SaneAction fields declared further down, run
	 * before this body, so every action passed to a widget here is already built. In each
	 * addComponent call, the first argument groups a path's label, field and box (2 increment, 3
	 * decrement, 4 reset), and the second places them at 2, 3 and 4, with radio buttons at 1.
	 */
	public PanelOrdinal(int index) {
		super(index);
		m_me = this;
		m_rbNormal = new JRadioButton(onSelectNormal);
		m_rbNormal.getAccessibleContext().setAccessibleName(res.getString("LabelCCNormal.txt"));
		addComponent(m_rbNormal,1,1);
		JPanel bogus = new JPanel();
		bogus.setMinimumSize(new Dimension(80,1));
		bogus.setPreferredSize(new Dimension(80,1));

		m_rbOrdinal = new JRadioButton(onSelectOrdinal);
		m_rbOrdinal.getAccessibleContext().setAccessibleName(res.getString("LabelCCOrdinal.txt"));
		addComponent(m_rbOrdinal, 2, 1);
		
		m_lInc = new JLabel(res.getString("LabelIncrementPath.txt"));
		addComponent(m_lInc, 2, 2);
		
		m_tInc = new DropTargetTextField();
		m_tInc.getAccessibleContext().setAccessibleName(res.getString("LabelIncrementPath.txt"));
		m_tInc.setDataFlavor(SXLETransferable.xPathFlavor);
		addFilledComponent(m_tInc, 2, 3);
		m_tInc.addFocusListener(this);
		m_tInc.addKeyListener(this);
		
		m_cbBEInc = new JComboBox<>(XPath.PATHOPT);
		m_cbBEInc.setMinimumSize(new Dimension(100,19));
		m_cbBEInc.getAccessibleContext().setAccessibleName(res.getString("LabelIncrementPath.txt")+"_"+res.getString("LabelBeginEnd.txt"));
		addComponent(m_cbBEInc,2,4);
		m_cbBEInc.addActionListener(onChooseIncBE);
		m_cbBEInc.addFocusListener(this);
		m_cbBEInc.addKeyListener(this);

		m_lDec = new JLabel(res.getString("LabelDecrementPath.txt"));
		addComponent(m_lDec, 3, 2);
		
		m_tDec = new DropTargetTextField();
		m_tDec.getAccessibleContext().setAccessibleName(res.getString("LabelDecrementPath.txt"));
		m_tDec.setDataFlavor(SXLETransferable.xPathFlavor);
		addFilledComponent(m_tDec, 3, 3);
		m_tDec.addFocusListener(this);
		m_tDec.addKeyListener(this);
		
		m_cbBEDec = new JComboBox<>(XPath.PATHOPT);
		m_cbBEDec.setMinimumSize(new Dimension(100,19));
		m_cbBEDec.getAccessibleContext().setAccessibleName(res.getString("LabelDecrementPath.txt")+"_"+res.getString("LabelBeginEnd.txt"));
		addComponent(m_cbBEDec,3,4);
		m_cbBEDec.addActionListener(onChooseDecBE);
		m_cbBEDec.addFocusListener(this);
		m_cbBEDec.addKeyListener(this);

		m_lReset = new JLabel(res.getString("LabelResetPath.txt"));
		addComponent(m_lReset, 4, 2);

		m_tReset = new DropTargetTextField();
		m_tReset.getAccessibleContext().setAccessibleName(res.getString("LabelResetPath.txt"));
		m_tReset.setDataFlavor(SXLETransferable.xPathFlavor);
		addFilledComponent(m_tReset, 4, 3);
		m_tReset.addFocusListener(this);
		m_tReset.addKeyListener(this);

		m_cbBEReset = new JComboBox<>(XPath.PATHOPT);
		m_cbBEReset.setMinimumSize(new Dimension(100,19));
		m_cbBEReset.getAccessibleContext().setAccessibleName(res.getString("LabelResetPath.txt")+"_"+res.getString("LabelBeginEnd.txt"));
		addComponent(m_cbBEReset,4,4);
		m_cbBEReset.addActionListener(onChooseResetBE);
		m_cbBEReset.addFocusListener(this);
		m_cbBEReset.addKeyListener(this);

		m_rbFile = new JRadioButton(onSelectFile);
		m_rbFile.getAccessibleContext().setAccessibleName(res.getString("LabelCCFile.txt"));
		addComponent(m_rbFile, 4, 1);
		m_rbPath = new JRadioButton(onSelectPath);
		m_rbPath.getAccessibleContext().setAccessibleName(res.getString("LabelCCPath.txt"));
		addComponent(m_rbPath, 5, 1);

		m_bgClass = new ButtonGroup();

		m_bgClass.add(m_rbNormal);
		m_bgClass.add(m_rbOrdinal);
		m_bgClass.add(m_rbPath);
		m_bgClass.add(m_rbFile);

		// At construction m_curObj is normally not yet a Column, so instanceof is false and every
		// path widget starts disabled.
		enableComponents();
	}

	@Override
	protected void enableComponents() {
		// Increment and reset widgets need an ordinal column and the kMV_1_1 check; decrement
		// widgets use the stricter kMV_1_2 check. For example, an ordinal column in a map that
		// passes the first check but not the second gets increment and reset rows enabled and the
		// decrement row disabled.
		boolean isColumn = m_curObj instanceof Column;
		boolean isOrdColumn = isColumn && ((Column)m_curObj).isOrdinal();
		boolean isCondColumn = isColumn && ((Column)m_curObj).hasCondition();
		boolean oldVersion = tooOldForOrdinals();

		m_cbBEInc.setEnabled(isOrdColumn && !oldVersion);
		m_cbBEDec.setEnabled(isOrdColumn && !tooOldForDecrement());
		m_cbBEReset.setEnabled(isOrdColumn && !oldVersion);
		
		m_lInc.setEnabled(isOrdColumn  && !oldVersion);
		m_lDec.setEnabled(isOrdColumn  && !tooOldForDecrement());
		m_lReset.setEnabled(isOrdColumn  && !oldVersion);
		
		m_tInc.setEnabled(isOrdColumn  && !oldVersion);
		m_tDec.setEnabled(isOrdColumn  && !tooOldForDecrement());
		m_tReset.setEnabled(isOrdColumn  && !oldVersion);
}

	@Override
	protected void setMap(Map m) {
		// this is never used: all this info is in columns
	}

	@Override
	protected void setTable(Table t) {
		// this is never used: all this info is in columns
	}

	@Override
	protected void setColumn(Column c) {
		// Class buttons are set first, then each of the three paths is loaded the same way.
		switch (c.getColumnClass()) {
		// Any other class value leaves the previous radio selection in place.
		case Column.kCC_NORMAL:
			m_rbNormal.setSelected(true);
			break;
		case Column.kCC_ORDINAL:
			m_rbOrdinal.setSelected(true);
			break;
		case Column.kCC_FILENAME:
			m_rbFile.setSelected(true);
			break;
		case Column.kCC_FILEPATH:
			m_rbPath.setSelected(true);
			break;
		default:
			break;
			
		}
		XPath incP = c.getIncrementXPath();
		XPath decP = c.getDecrementXPath();
		
		// Setting a box index can fire its action; onChooseIncBE and its siblings return early in
		// init mode, so only a caller in init mode avoids a write-back here.
		if (incP != null) {
			m_cbBEInc.setSelectedIndex(incP.getBeginEnd());
			m_tInc.setText(incP.getValue());
		} else {
			m_cbBEInc.setSelectedIndex(-1);
			m_tInc.setText("");
		}
		
		if (decP != null) {
			m_cbBEDec.setSelectedIndex(decP.getBeginEnd());
			m_tDec.setText(decP.getValue());
		} else {
			m_cbBEDec.setSelectedIndex(-1);
			m_tDec.setText("");
		}
		
		XPath resetP = c.getResetXPath();
		if (resetP != null) {
			m_cbBEReset.setSelectedIndex(resetP.getBeginEnd());
			m_tReset.setText(resetP.getValue());
		} else {
			m_cbBEReset.setSelectedIndex(-1);
			m_tReset.setText("");
		}
		// Reapplies the enable rules, since the loaded column may differ in class or owning map.
		enableComponents();
		
	}

	@Override
	protected void clear() {
		// Init mode wraps the resets so the box actions fired by setSelectedIndex do not write
		// empty values into the column.
		enterInitMode();
		m_rbNormal.setSelected(true);
		m_cbBEInc.setSelectedIndex(-1);
		m_cbBEDec.setSelectedIndex(-1);
		m_cbBEReset.setSelectedIndex(-1);
		m_tInc.setText("");
		m_tDec.setText("");
		m_tReset.setText("");
		exitInitMode();
		// Runs after init mode ends; the rules depend only on m_curObj and the map version, not on
		// the cleared widgets.
		enableComponents();
	}

	@Override
	protected void updateMap(Component comp) {
		// because column info is per column, this is no-op!
		if (inInitMode()) {
			return;
		}
		@SuppressWarnings("unused")
		Map map = (Map) m_curObj;
	}

	@Override
	protected void updateTable(Component comp) {
		// because column info is per column, this is no-op!
		if (inInitMode()) {
			return;
		}
		@SuppressWarnings("unused")
		Table table = (Table) m_curObj;
	}

	@Override
	protected void updateColumn(Component comp) {
		// Only the branch whose widget equals comp does any work, so one call changes at most one
		// of the six settings.
		if (inInitMode()) {
			return;
		}
		Column column = (Column) m_curObj;
		// Increment path
		if (comp == m_tInc) {
			String xpt = m_tInc.getText();
			XPath incP = column.getIncrementXPath();
			// Non-empty text reuses the existing path or creates one; empty text removes the path.
			// For example, typing "/a/b" with no increment path yet builds new XPath("/a/b") and
			// shows its begin/end in the box.
			if (xpt != null && xpt.length() > 0) {
				if (incP == null) {
					incP = new XPath(xpt);
				}
				// For an existing path only the value changes, so its earlier begin/end choice is
				// kept.
				incP.setValue(xpt);
				column.setIncrementXPath(incP);			
				m_cbBEInc.setSelectedIndex(incP.getBeginEnd());
			} else {
				// The cast picks the XPath overload of setIncrementXPath for the null argument.
				column.setIncrementXPath((XPath)null);			
				m_cbBEInc.setSelectedIndex(-1);
			}
		}
		// Decrement path
		if (comp == m_tDec) {
			String xpt = m_tDec.getText();
			XPath decP = column.getDecrementXPath();
			if (xpt != null && xpt.length() > 0) {
				if (decP == null) {
					decP = new XPath(xpt);
				}
				decP.setValue(xpt);
				column.setDecrementXPath(decP);			
				m_cbBEDec.setSelectedIndex(decP.getBeginEnd());
			} else {
				column.setDecrementXPath((XPath)null);			
				m_cbBEDec.setSelectedIndex(-1);
			}
		}
		// Reset path
		if (comp == m_tReset) {
			String xpr = m_tReset.getText();
			XPath resP = column.getResetXPath();
			if (xpr != null && xpr.length() > 0) {
				if (resP == null) {
					resP = new XPath(xpr);
				}
				resP.setValue(xpr);
				column.setResetXPath(resP);			
				m_cbBEReset.setSelectedIndex(resP.getBeginEnd());
			} else {
				column.setResetXPath((XPath)null);			
				m_cbBEReset.setSelectedIndex(-1);
			}
		}
		// Now for the begin/end pulldowns
		if (comp == m_cbBEInc) {
			XPath incP = column.getIncrementXPath();
			if (incP != null) {
				incP.setBeginEnd(m_cbBEInc.getSelectedIndex());
				column.setIncrementXPath(incP);
			}
		}
		if (comp == m_cbBEDec) {
			XPath decP = column.getDecrementXPath();
			if (decP != null) {
				decP.setBeginEnd(m_cbBEDec.getSelectedIndex());
				column.setDecrementXPath(decP);
			}
		}
		if (comp == m_cbBEReset) {
			XPath resP = column.getResetXPath();
			if (resP != null) {
				resP.setBeginEnd(m_cbBEReset.getSelectedIndex());
				column.setResetXPath(resP);
			}
		}
		enableComponents();
	}

	@Override
	protected void setNamespaceList(NamespaceList nsl) {
	}

	@Override
	protected void updateNamespaceList(Component comp) {
	}

	/**
	 * Reports itself enabled only while the ordinal class button is selected.
	 */
	public SaneAction onChooseIncBE = new SaneAction() {
		public boolean isEnabled() {
			return m_rbOrdinal.isSelected();
		}
		public void predicate() {
			if (inInitMode()) {
				return; // needed as this listener does set cbBE index
			}
			updateObj(m_cbBEInc);
		}
	};

	public SaneAction onChooseDecBE = new SaneAction() {
		public boolean isEnabled() {
			return m_rbOrdinal.isSelected();
		}
		public void predicate() {
			if (inInitMode()) {
				return; // needed as this listener does set cbBE index
			}
			updateObj(m_cbBEDec);
		}
	};

	public SaneAction onChooseResetBE = new SaneAction() {
		public boolean isEnabled() {
			return m_rbOrdinal.isSelected();
		}
		public void predicate() {
			if (inInitMode()) {
				return; // needed as this listener does set cbBE index
			}
			updateObj(m_cbBEReset);
		}
	};

	/**
	 * Finds the owning map: the object itself, a table's parent, or a column's parent's parent.
	 * Any other object, including null, leaves m null.
	 */
	protected boolean tooOldForOrdinals() {
		boolean isMap = m_curObj instanceof Map;
		boolean isTable = m_curObj instanceof Table;
		boolean isColumn = m_curObj instanceof Column;

		Map m = null;
		if (isMap) {
			m = (Map) m_curObj;
		}
		if (isTable) {
			m = (Map) ((Table) m_curObj).getParent();
		}
		if (isColumn) {
			m = (Map) ((Column) m_curObj).getParent().getParent();
		}
		// Each feature needs a minimum map version: ordinals need 1.1, decrement paths 1.2, and
		// file or path classes 1.9. With no owning map, the feature counts as too old.
		return m == null || m.getVersionID() < Map.kMV_1_1;
	}
	
	/**
	 * Same map lookup as tooOldForOrdinals with the kMV_1_2 threshold; enableComponents uses it
	 * for the decrement row.
	 */
	protected boolean tooOldForDecrement() {
		boolean isMap = m_curObj instanceof Map;
		boolean isTable = m_curObj instanceof Table;
		boolean isColumn = m_curObj instanceof Column;

		Map m = null;
		if (isMap) {
			m = (Map) m_curObj;
		}
		if (isTable) {
			m = (Map) ((Table) m_curObj).getParent();
		}
		if (isColumn) {
			m = (Map) ((Column) m_curObj).getParent().getParent();
		}
		return m == null || m.getVersionID() < Map.kMV_1_2;
	}
	/**
	 * Same map lookup with the kMV_1_9 threshold; only the file and path class actions use it.
	 */
	protected boolean tooOldForClass() {
		boolean isMap = m_curObj instanceof Map;
		boolean isTable = m_curObj instanceof Table;
		boolean isColumn = m_curObj instanceof Column;

		Map m = null;
		if (isMap) {
			m = (Map) m_curObj;
		}
		if (isTable) {
			m = (Map) ((Table) m_curObj).getParent();
		}
		if (isColumn) {
			m = (Map) ((Column) m_curObj).getParent().getParent();
		}
		return m == null || m.getVersionID() < Map.kMV_1_9;
	}

	/**
	 * A column is editable only if its map passes the kMV_1_1 check and the column does not report
	 * non-supported syntax.
	 */
	@Override
	protected boolean checkEnabled() {
		// for the ordinal panel on maps and tables, we never want to be enabled.
		if (m_curObj instanceof Column) {
			Column c = (Column) m_curObj;
			return (!tooOldForOrdinals()) && (!c.getUsesNonSupportedSyntax());
		}
		return false;
	}

	@Override
	protected void detachListeners() {
		// Each combo box and radio button has exactly one action registered, whether added by
		// addActionListener or setAction, and removing it stops widget changes from reaching the
		// column.
		m_cbBEInc.removeActionListener(onChooseIncBE);
		m_cbBEDec.removeActionListener(onChooseDecBE);
		m_cbBEReset.removeActionListener(onChooseResetBE);
		m_rbNormal.removeActionListener(onSelectNormal);
		m_rbOrdinal.removeActionListener(onSelectOrdinal);
		m_rbFile.removeActionListener(onSelectFile);
		m_rbPath.removeActionListener(onSelectPath);
	}

	@Override
	protected void attachListeners() {
		// setAction copies the action's enabled state onto the widget, so enableComponents runs
		// afterwards to reapply the ordinal and version rules.
		Runnable doWork = new Runnable() {
			public void run() {
				m_cbBEInc.setAction(onChooseIncBE);
				m_cbBEDec.setAction(onChooseDecBE);
				m_cbBEReset.setAction(onChooseResetBE);
				m_rbNormal.setAction(onSelectNormal);
				m_rbOrdinal.setAction(onSelectOrdinal);
				m_rbFile.setAction(onSelectFile);
				m_rbPath.setAction(onSelectPath);
				enableComponents();
			}
		};
		// The work runs later on the Swing event thread, not inside the current call.
		SwingUtilities.invokeLater(doWork);
	}
	
	/**
	 * Brings the column's other settings in line with its new class. Ordinal columns get fixed
	 * numeric type and integer datatype, a begin increment path, no XPath, format, informat, enum
	 * values or default, and retention on. Normal columns lose retention. Other classes are not touched here.
	 */
	private void ordinalToggled(Column column) {
		if (column.isOrdinal()) {
			column.setType(Column.kT_NUMERIC);
			column.setDatatype(Datatype.kDT_INT);
			// No begin/end
			if (column.getIncrementXPath() != null ) {
				column.getIncrementXPath().setBeginEnd(XPath.kPO_BEGIN);
			}
			column.setXPath((XPath) null);
			column.setFormat(null);
			column.setInformat(null);
			column.setEnumValues(null);
			column.setDefault(null);
			column.setRetention(true);
		} else if (column.isNormal()) {
			column.setRetention(false);
			updateObj(m_rbOrdinal); // give a path!
		}
	}
	
	/**
	 * Order matters: set the class, adjust dependent settings, refresh enabling, write back, then
	 * reload the widgets so they show the adjusted column.
	 */
	protected SaneAction onSelectNormal = new SaneAction("LabelCCNormal.txt",null) {
			public boolean isEnabled() {
				return (m_curObj instanceof Column);
			}
			public void predicate() {
				Column col = (Column) m_curObj;
				col.setNormal();
				ordinalToggled(col);
				enableComponents();
				updateObj(m_rbNormal);
				setColumn(col);
			}
	};

	protected SaneAction onSelectOrdinal = new SaneAction("LabelCCOrdinal.txt",null) {
		public boolean isEnabled() {
			// The ordinal button is offered only for columns whose map passes the kMV_1_1 check.
			return (m_curObj instanceof Column) && (!tooOldForOrdinals());
		}
		public void predicate() {
			Column col = (Column) m_curObj;
			col.setOrdinal();
			ordinalToggled(col);
			enableComponents();
			updateObj(m_rbOrdinal);
			setColumn(col);
		}
	};

	protected SaneAction onSelectFile = new SaneAction("LabelCCFile.txt",null) {
		public boolean isEnabled() {
			// File and path classes need map version 1.9 or later.
			return (m_curObj instanceof Column) && (!tooOldForClass());
		}
		// For the file name class, ordinalToggled changes nothing, so only the class, enabling and
		// widget reload change.
		public void predicate() {
			Column col = (Column) m_curObj;
			col.setFilename();
			ordinalToggled(col);
			enableComponents();
			updateObj(m_rbFile);
			setColumn(col);
		}
	};

	protected SaneAction onSelectPath = new SaneAction("LabelCCPath.txt",null) {
		public boolean isEnabled() {
			return (m_curObj instanceof Column) && (!tooOldForClass());
		}
		// Same sequence as the file name action, with the file path class.
		public void predicate() {
			Column col = (Column) m_curObj;
			col.setFilePath();
			ordinalToggled(col);
			enableComponents();
			updateObj(m_rbPath);
			setColumn(col);
		}
	};

	/**
	 * Output, like the map, table and namespace hooks, carries nothing this panel edits.
	 */
	@Override
	protected void setOutput(Output output) {
	}

	@Override
	protected void updateOutput(Component comp) {
	}
}
