/*
 * Shows a modal dialog that lists candidate root Atoms and lets the user pick one. The constructor
 * copies the given list into a single-selection JList inside a scroll pane, adds a description
 * label and two buttons, then packs and centres the window. OK stores the selected Atom in the
 * public field m_root, and Cancel stores null; both then dispose the dialog. The caller reads
 * m_root after setVisible(true) returns.
 */
package com.ralnoro.sxle.atlas;

import com.ralnoro.sxle.map.Atom;
import com.ralnoro.sxle.map.Format;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Displays a list of root elements to choose from.
 */
public class DlgPickRoot extends JDialog {

	static ResourceBundle res = ResourceBundle
			.getBundle("com.ralnoro.sxle.atlas.Resources");

	protected Format m_format;
	protected JLabel m_lDesc;
	/**
	 * Holds the roots passed to the constructor. The default list renderer shows each one by its
	 * toString.
	 */
	protected JList m_lbRoot;
	protected JButton m_btnOK;
	protected JButton m_btnCancel;
	protected JScrollPane m_scrList;

	// store a copy of ourselves for actions to see
	protected DlgPickRoot m_me;
	
	/**
	 * The result that callers read after the dialog closes. It is null after Cancel, and also
	 * after OK when nothing was selected.
	 */
	public Atom m_root;
	
	/**
	 * Constructor and Layout.
	 */
	public DlgPickRoot(Frame frame, ArrayList<Atom> roots) {
		// The parent frame is passed in by the caller. The true argument makes the dialog modal.
		super(frame, res.getString("LabelPickRoot.txt"),
				true);

		// set up the window
		m_me = this;
		setSize(new Dimension(340, 210));
		setResizable(false);

		// some default sizes
		Dimension dimButton = new Dimension(100, 22);

		// we'll use a GridBagLayout
		getContentPane().setLayout(new GridBagLayout());

		// description label
		m_lDesc = new JLabel("<html><p>" + res.getString("LabelPickRootDesc.txt") +"</p></html>");
		addComponent(m_lDesc, 1, 1, 1, 1, GridBagConstraints.WEST,
				GridBagConstraints.NONE);

		m_lbRoot = new JList();
		m_lbRoot.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// toArray copies the list's current elements, so later changes to roots do not reach the
		// JList.
		m_lbRoot.setListData(roots.toArray());
		m_scrList = new JScrollPane(m_lbRoot);
		m_lbRoot.getAccessibleContext().setAccessibleName(res.getString("LabelPickRoot.txt"));
		// The scroll pane spans columns 1 and 2 with BOTH fill, so addComponent gives it weightx
		// 2.0 and weighty 1.0. It is the only widget that grows when the dialog does.
		addComponent(m_scrList, 2, 1, 2, 1, GridBagConstraints.WEST,
				GridBagConstraints.BOTH);



		// the buttons

		m_btnOK = new JButton(onBtnOK);
		m_btnOK.getAccessibleContext().setAccessibleName(res.getString("ButtonOK.txt"));
		m_btnOK.setSize(dimButton);
		m_btnOK.setPreferredSize(dimButton);
		// OK in column 2 and Cancel in column 1 share row 3, below the list.
		addComponent(m_btnOK, 3, 2, 1, 1, GridBagConstraints.EAST,
				GridBagConstraints.NONE);

		m_btnCancel = new JButton(onBtnCancel);
		m_btnCancel.getAccessibleContext().setAccessibleName(res.getString("ButtonCancel.txt"));
		m_btnCancel.setSize(dimButton);
		m_btnCancel.setPreferredSize(dimButton);
		addComponent(m_btnCancel, 3, 1, 1, 1, GridBagConstraints.EAST,
				GridBagConstraints.NONE);

		// init does nothing here. pack must still come before center so that center measures the
		// packed size.
		init();
		pack();
		center();
	}

	private void center() {
		Dimension s = this.getSize();
		Rectangle r = GraphicsEnvironment.getLocalGraphicsEnvironment()
				.getMaximumWindowBounds();

		// For 1920x1040 bounds and a 340x210 dialog, this gives x 790 and y 415.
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
		// The span becomes the candidate weight, and the switch keeps it only on the axes that the
		// fill stretches.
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

	public SaneAction onBtnOK = new SaneAction("ButtonOK.txt", null) {
		public void predicate() {
			// getSelectedValue returns null when no row is selected, so OK without a selection
			// leaves m_root null, the same as Cancel.
			m_root = (Atom) m_lbRoot.getSelectedValue();
			m_me.dispose();
		}
	};

	public SaneAction onBtnCancel = new SaneAction("ButtonCancel.txt", null) {
		public void predicate() {
			m_root = null;
			m_me.dispose();
		}
	};

	/**
	 * Activate the widgets; nothing to do here.
	 */
	public void init() {
	}

	public void setVisible(boolean show) {
		// init is empty, so this just shows or hides the dialog; showing it blocks the caller
		// because the dialog is modal.
		init();
		super.setVisible(show);
	}

}
