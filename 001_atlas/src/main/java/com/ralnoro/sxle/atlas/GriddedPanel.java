package com.ralnoro.sxle.atlas;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;

/**
 * Panel laid out with a GridBagLayout. Components are placed by row and column; every cell gets
 * the insets given to the constructor and is anchored WEST.
 */
public class GriddedPanel extends JPanel {

	/**
	 * Insets of every cell added through the helpers.
	 */
	private Insets m_insets;

	/**
	 * Panel with cell insets of 3 pixels.
	 */
	public GriddedPanel() {
		this(new Insets(3, 3, 3, 3));
	}

	/**
	 * Panel with the given cell insets.
	 */
	public GriddedPanel(Insets insets) {
		super(new GridBagLayout());
		m_insets = insets;
	}

	/**
	 * Adds a component in one cell, not stretched.
	 */
	public void addComponent(Component component, int row, int col) {
		addComponent(component, row, col, 1, 1, GridBagConstraints.WEST,
				GridBagConstraints.NONE);
	}

	/**
	 * Adds a component spanning width columns and height rows, not stretched.
	 */
	public void addComponent(Component component, int row, int col,
			int width, int height) {
		addComponent(component, row, col, width, height,
				GridBagConstraints.WEST, GridBagConstraints.NONE);
	}

	/**
	 * Adds a component in one cell, stretched horizontally.
	 */
	public void addFilledComponent(Component component, int row, int col) {
		addComponent(component, row, col, 1, 1, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL);
	}

	/**
	 * Adds a component in one cell with the given GridBagConstraints fill.
	 */
	public void addFilledComponent(Component component, int row, int col,
			int fill) {
		addComponent(component, row, col, 1, 1, GridBagConstraints.WEST, fill);
	}

	/**
	 * Adds a component spanning width columns and height rows with the given GridBagConstraints
	 * fill.
	 */
	public void addFilledComponent(Component component, int row, int col,
			int width, int height, int fill) {
		addComponent(component, row, col, width, height,
				GridBagConstraints.WEST, fill);
	}

	/**
	 * Row goes to gridy and col to gridx. Weight is given only along a stretched axis: width 3
	 * with HORIZONTAL gives weightx 3.0 and weighty 0. NONE, or any other fill value, leaves both
	 * weights at 0.
	 */
	private void addComponent(Component component, int row, int col,
			int width, int height, int anchor, int fill) {
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.insets = m_insets;
		constraints.gridx = col;
		constraints.gridy = row;
		constraints.gridwidth = width;
		constraints.gridheight = height;
		constraints.anchor = anchor;
		double weightx = 0;
		double weighty = 0;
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
		add(component, constraints);
	}
}
