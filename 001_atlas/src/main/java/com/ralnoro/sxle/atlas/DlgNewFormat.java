/*
 * Shows a modal dialog that collects a format name, a width and a number of decimals, plus two
 * check boxes. The constructor lays out the widgets on a GridBagLayout through addComponent, then
 * resets them with init, packs the window and centres it. When OK is pressed, a Format is built
 * from the name and the two numeric fields, and the dialog is disposed. Cancel clears the result
 * instead. Callers read getFormat, isFormat and isInformat after the modal setVisible(true)
 * returns. The check boxes are not stored in the Format; they are read from the widgets directly.
 */
package com.ralnoro.sxle.atlas;

import com.ralnoro.sxle.map.Format;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Collects the to be created Format name & other characteristics.
 */
public class DlgNewFormat extends JDialog {

	static ResourceBundle res = ResourceBundle
			.getBundle("com.ralnoro.sxle.atlas.Resources");

	/**
	 * Null until OK builds it. Cancel and every init call set it back to null.
	 */
	protected Format m_format;
	protected JLabel m_lName;
	protected JLabel m_lWidth;
	protected JLabel m_lNDec;
	protected SaneTextField m_txtWidth;
	protected SaneTextField m_txtNDec;

	protected JCheckBox m_ckFormat;
	protected JCheckBox m_ckInformat;
	protected JTextField m_txtName;
	protected JButton m_btnOK;
	protected JButton m_btnCancel;

	// store a copy of ourselves for actions to see
	protected DlgNewFormat m_me;

	/**
	 * Constructor and Layout.
	 */
	public DlgNewFormat() {
		// Modal, so setVisible(true) blocks until an action disposes the dialog.
		super(XMLAtlasContext.getMainFrame(), res.getString("LabelNewFormat.txt")
				, true);

		// set up the window
		m_me = this;
		setSize(new Dimension(340, 210));
		setResizable(false);

		// some default sizes
		Dimension dimLabel = new Dimension(50, 20);
		Dimension dimButton = new Dimension(100, 22);
		Dimension dimText = new Dimension(150, 20);
		Dimension dimNum= new Dimension(50, 20);
		
		// we'll use a GridBagLayout
		getContentPane().setLayout(new GridBagLayout());

		// name label
		m_lName = new JLabel(res.getString("LabelName.txt"));
		m_lName.setPreferredSize(dimLabel);
		addComponent(m_lName, 1, 1, 1, 1, GridBagConstraints.WEST,
				GridBagConstraints.NONE);

		// name text
		m_txtName = new JTextField();
		m_txtName.getAccessibleContext().setAccessibleName(res.getString("LabelName.txt"));
		m_txtName.setPreferredSize(dimText);
		// The name field spans three columns with HORIZONTAL fill, so addComponent gives it
		// weightx 3.0 and weighty 0. It takes the spare width that the other widgets leave.
		addComponent(m_txtName, 1, 2, 3, 1, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL);

		// width label
		m_lWidth = new JLabel(res.getString("LabelWidth.txt"));
		m_lWidth.setPreferredSize(dimLabel);
		addComponent(m_lWidth, 2, 1, 1, 1, GridBagConstraints.WEST,
				GridBagConstraints.NONE);

		m_txtWidth = new SaneTextField();
		m_txtWidth.getAccessibleContext().setAccessibleName(res.getString("LabelWidth.txt"));
		m_txtWidth.setAllSizes(dimNum);
		m_txtWidth.setText("");
		// Width and decimals are marked numeric, and OK reads them back with toInt.
		m_txtWidth.setNumeric(true);
		addComponent(m_txtWidth, 2, 2, 1, 1, GridBagConstraints.WEST,
				GridBagConstraints.NONE);

		// ndec label
		m_lNDec = new JLabel(res.getString("LabelNDec.txt"));
		m_lNDec.setPreferredSize(dimLabel);
		addComponent(m_lNDec, 3, 1, 1, 1, GridBagConstraints.WEST,
				GridBagConstraints.NONE);

		// ndec text
		m_txtNDec = new SaneTextField();
		m_txtNDec.getAccessibleContext().setAccessibleName(res.getString("LabelNDec.txt"));
		m_txtNDec.setAllSizes(dimNum);
		m_txtNDec.setText("");
		m_txtNDec.setNumeric(true);
		addComponent(m_txtNDec, 3, 2, 1, 1, GridBagConstraints.WEST,
				GridBagConstraints.NONE);

		// the check boxes
		m_ckFormat = new JCheckBox(res.getString("LabelFormat.txt"));
		m_ckFormat.getAccessibleContext().setAccessibleName(res.getString("LabelFormat.txt"));
		// Both check boxes sit in column 1 of rows 4 and 5, below the numeric fields.
		addComponent(m_ckFormat, 4, 1, 1, 1, GridBagConstraints.WEST,
				GridBagConstraints.NONE);

		m_ckInformat = new JCheckBox(res.getString("LabelInformat.txt"));
		m_ckInformat.getAccessibleContext().setAccessibleName(res.getString("LabelInformat.txt"));
		addComponent(m_ckInformat, 5, 1, 1, 1, GridBagConstraints.WEST,
				GridBagConstraints.NONE);

		// the buttons

		m_btnOK = new JButton(onBtnOK);
		m_btnOK.getAccessibleContext().setAccessibleName(res.getString("ButtonOK.txt"));
		m_btnOK.setSize(dimButton);
		m_btnOK.setPreferredSize(dimButton);
		// OK is in row 6, column 4, to the right of Cancel in column 3. Both are under the columns
		// spanned by the name field.
		addComponent(m_btnOK, 6, 4, 1, 1, GridBagConstraints.EAST,
				GridBagConstraints.NONE);

		m_btnCancel = new JButton(onBtnCancel);
		m_btnCancel.getAccessibleContext().setAccessibleName(res.getString("ButtonCancel.txt"));
		m_btnCancel.setSize(dimButton);
		m_btnCancel.setPreferredSize(dimButton);
		addComponent(m_btnCancel, 6, 3, 1, 1, GridBagConstraints.EAST,
				GridBagConstraints.NONE);

		// The constructor calls init once here. setVisible calls it again, so any values set
		// between construction and showing are reset. pack must come before center so that center
		// measures the packed size.
		init();
		pack();
		center();
	}

	/**
	 * Centres the dialog within the usable screen bounds. For 1920x1040 bounds and a 340x210
	 * dialog, this gives x 790 and y 415.
	 */
	private void center() {
		Dimension s = this.getSize();
		Rectangle r = GraphicsEnvironment.getLocalGraphicsEnvironment()
				.getMaximumWindowBounds();

		int x = r.width / 2 - s.width / 2;
		int y = r.height / 2 - s.height / 2;
		
		setBounds(x, y, s.width, s.height);

	}

	static Insets ins = new Insets(3, 3, 3, 3);

	/**
	 * convenience method for adding components to the grid.
	 */
	public void addComponent(JComponent component, int row, int col,
			int width, int height, int anchor, int fill) {
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.insets = ins;
		constraints.gridx = col;
		constraints.gridy = row;
		constraints.gridwidth = width;
		constraints.gridheight = height;
		constraints.anchor = anchor;
		double weightx = 0;
		double weighty = 0;
		// Candidate weights equal the span, so a span of 3 gives 3.0. The switch keeps a weight
		// only on an axis that the fill stretches.
		if (width >= 1)
			weightx = 1.0 * width;
		if (height >= 1)
			weighty = 1.0 * height;

		switch (fill) {
		case GridBagConstraints.NONE:
			constraints.weightx = 0;
			constraints.weighty = 0;
			break;
		case GridBagConstraints.BOTH:
			constraints.weightx = weightx;
			constraints.weighty = weighty;
			break;
		case GridBagConstraints.HORIZONTAL:
			constraints.weightx = weightx;
			constraints.weighty = 0;
			break;
		case GridBagConstraints.VERTICAL:
			constraints.weighty = weighty;
			constraints.weightx = 0;
			break;
		}
		constraints.fill = fill;
		getContentPane().add(component, constraints);
	}

	/**
	 * Reads the live check box state, so the value changes if init runs before the caller reads
	 * it.
	 */
	public boolean isFormat() {
		return m_ckFormat.isSelected();
		
	}
	public boolean isInformat() {
		return m_ckInformat.isSelected();
	}
	
	public Format getFormat() {
		return m_format;
	}

	/**
	 * The text of the name field is passed as typed, and both numeric fields go through toInt with
	 * 0 as its argument. Inside this action, m_me reaches the dialog because this is the action.
	 */
	public SaneAction onBtnOK = new SaneAction("ButtonOK.txt", null) {
		public void predicate() {
			m_format = new Format(m_txtName.getText(),
										m_txtWidth.toInt(0),
										m_txtNDec.toInt(0));
			m_me.dispose();
		}
	};

	public SaneAction onBtnCancel = new SaneAction("ButtonCancel.txt", null) {
		public void predicate() {
			// Cancel leaves no Format, so getFormat returns null afterwards.
			m_format = null;
			m_me.dispose();
		}
	};

	/**
	 * Resets the widgets to their default values.
	 */
	public void init() {
		// Defaults are no format, an empty name, "0" for width and decimals, and both boxes checked.
		m_format = null;
		m_txtName.setText("");
		m_txtWidth.setText("0");
		m_txtNDec.setText("0");
		m_ckFormat.setSelected(true);
		m_ckInformat.setSelected(true);
	}

	public void setVisible(boolean show) {
		// init runs on every call, including setVisible(false). That call rechecks both boxes and
		// clears the name and format, so read getFormat, isFormat and isInformat before any such call.
		init();
		super.setVisible(show);
	}

}
