/*
 * Shows a modal dialog for entering a namespace prefix and URI and turns them into a Namespace
 * when OK is pressed. The constructor lays out two labelled text fields and two buttons on a
 * GridBagLayout through addComponent. It then fills the fields with the caller's values and packs
 * and centres the window. Because the dialog is modal, setVisible(true) blocks until one of the
 * two actions disposes it. The caller then reads the result with getNamespace, which is null after
 * Cancel.
 */
package com.ralnoro.sxle.atlas;

import com.ralnoro.sxle.map.Namespace;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Creates a new namespace declaration with prefix and URI.
 */
public class DlgNamespace extends JDialog {

	/**
	 * Every label, title, message and accessible name is looked up by key in this bundle, so a
	 * missing key throws MissingResourceException while the dialog is being built.
	 */
	static ResourceBundle res = ResourceBundle
			.getBundle("com.ralnoro.sxle.atlas.Resources");

	/**
	 * Holds the result. It is assigned only when the Namespace constructor succeeds and is reset
	 * to null by Cancel.
	 */
	protected Namespace m_ns;
	protected JLabel m_lPrefix;
	protected JLabel m_lURI;
	protected SaneTextField m_txtPrefix;
	protected SaneTextField m_txtURI;
	protected JButton m_btnOK;
	protected JButton m_btnCancel;

	// store a copy of ourselves for actions to see
	protected DlgNamespace m_me;

	/**
	 * Constructor and Layout.
	 */
	public DlgNamespace(String prefix, String URI) {
		// The third argument makes the dialog modal, so a caller's setVisible(true) returns only
		// after dispose.
		super(XMLAtlasContext.getMainFrame(), res.getString("LabelNamespace.txt"), true);

		// set up the window
		m_me = this;
		setSize(new Dimension(340, 210));
		setResizable(false);

		// some default sizes
		Dimension dimLabel = new Dimension(50, 20);
		Dimension dimButton = new Dimension(100, 22);
		Dimension dimNum = new Dimension(50, 20);

		// we'll use a GridBagLayout
		getContentPane().setLayout(new GridBagLayout());

		// prefix
		m_lPrefix = new JLabel(res.getString("LabelPrefix.txt"));
		m_lPrefix.setPreferredSize(dimLabel);
		// The arguments are row then column, and addComponent maps them to gridy and gridx, so
		// this label sits at grid (1,1).
		addComponent(m_lPrefix, 1, 1, 1, 1, GridBagConstraints.WEST,
				GridBagConstraints.NONE);
		m_txtPrefix = new SaneTextField();
		m_txtPrefix.getAccessibleContext().setAccessibleName(res.getString("LabelPrefix.txt"));
		m_txtPrefix.setAllSizes(dimNum);
		m_txtPrefix.setText("");
		addComponent(m_txtPrefix, 1, 2, 1, 1, GridBagConstraints.WEST,
				GridBagConstraints.NONE);

		// URI
		m_lURI = new JLabel(res.getString("LabelURI.txt"));
		m_lURI.setPreferredSize(dimLabel);
		addComponent(m_lURI, 2, 1, 1, 1, GridBagConstraints.WEST,
				GridBagConstraints.NONE);
		m_txtURI = new SaneTextField();
		m_txtURI.getAccessibleContext().setAccessibleName(res.getString("LabelURI.txt"));
		m_txtURI.setAllSizes(new Dimension(360, 20));
		m_txtURI.setText("");
		addComponent(m_txtURI, 2, 2, 1, 1, GridBagConstraints.WEST,
				GridBagConstraints.NONE);

		// the buttons

		m_btnOK = new JButton(onBtnOK);
		// onBtnOK is already set here because instance field initializers run before the
		// constructor body; the button takes its label from the action.
		m_btnOK.getAccessibleContext().setAccessibleName(res.getString("ButtonOK.txt"));
		m_btnOK.setSize(dimButton);
		m_btnOK.setPreferredSize(dimButton);
		addComponent(m_btnOK, 6, 4, 1, 1, GridBagConstraints.EAST,
				GridBagConstraints.NONE);

		m_btnCancel = new JButton(onBtnCancel);
		m_btnCancel.getAccessibleContext().setAccessibleName(res.getString("ButtonCancel.txt"));
		m_btnCancel.setSize(dimButton);
		m_btnCancel.setPreferredSize(dimButton);
		// Cancel goes in column 3 and OK in column 4 of row 6, which puts Cancel to the left of
		// OK.
		addComponent(m_btnCancel, 6, 3, 1, 1, GridBagConstraints.EAST,
				GridBagConstraints.NONE);

		// init replaces the empty texts set above with the arguments. pack must come before center
		// so that center measures the packed size.
		init(prefix, URI);
		pack();
		center();
	}

	/**
	 * Centres the dialog within the usable screen bounds. For bounds of 1920x1040 and a 340x210
	 * dialog, x = 960 - 170 = 790 and y = 520 - 105 = 415.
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
		// Each call builds fresh constraints but shares the single static Insets for 3-pixel
		// padding.
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.insets = ins;
		constraints.gridx = col;
		constraints.gridy = row;
		constraints.gridwidth = width;
		constraints.gridheight = height;
		constraints.anchor = anchor;
		double weightx = 0;
		double weighty = 0;
		// A span of at least 1 becomes a candidate weight, so a width of 2 gives weightx 2.0. The
		// switch below keeps that weight only on an axis that the fill stretches, and NONE zeroes
		// both weights.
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
	 * Gets the namespace which was created. Call after the dialog exits.
	 */
	public Namespace getNamespace() {
		return m_ns;
	}

	/**
	 * Inside this anonymous action, this refers to the action, so m_me is used to reach the
	 * dialog.
	 */
	public SaneAction onBtnOK = new SaneAction("ButtonOK.txt", null) {
		public void predicate() {
			// Both texts are taken as typed, including empty strings. A prefix without a URI is
			// refused with a message and the dialog stays open.
			try {
				m_ns = new Namespace(
						m_txtPrefix.getText(),
						m_txtURI.getText());
			} catch (IllegalArgumentException e) {
				JOptionPane.showMessageDialog(m_me, res.getString("MsgNamespaceNoURI.txt"),
						res.getString("LabelNamespace.txt"), JOptionPane.WARNING_MESSAGE);
				return;
			}
			// Dispose is reached only after a valid Namespace, which ends the modal wait in the
			// caller.
			m_me.dispose();
		}
	};

	public SaneAction onBtnCancel = new SaneAction("ButtonCancel.txt", null) {
		public void predicate() {
			// Clearing the result lets the caller tell Cancel apart from a successful OK.
			m_ns = null;
			m_me.dispose();
		}
	};

	/**
	 * Fills the prefix and URI fields.
	 */
	public void init(String prefix, String URI) {
		m_txtPrefix.setText(prefix);
		m_txtURI.setText(URI);
	}

	public void setVisible(boolean show) {
		super.setVisible(show);
	}

}
