package com.ralnoro.sxle.atlas;

import com.ralnoro.sxle.map.SortTableModel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * Table over a SortTableModel. The model does the sorting: a click on a column header sorts that
 * column through the model, and the header shows an arrow on the sorted column. View rows are
 * model rows, and getModel returns the model that was passed in.
 */
public class SortableTable extends JTable {

	/**
	 * sizeToData measures at most this many rows.
	 */
	private static final int SIZE_ROWS = 200;

	/**
	 * Pixels added to each measured column width besides the intercell spacing.
	 */
	private static final int SIZE_PAD = 4;

	/**
	 * Rows are never made lower than this.
	 */
	private int m_minRowSize = 0;

	/**
	 * Constructor. Column reordering is off, because renderers take the view column as the model
	 * column.
	 */
	public SortableTable(SortTableModel model) {
		super(model);

		JTableHeader header = getTableHeader();
		header.setReorderingAllowed(false);
		header.setDefaultRenderer(new SortHeaderRenderer(header
				.getDefaultRenderer()));
		header.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				sortByHeader(e);
			}
		});
	}

	/**
	 * Sorts the clicked column: ascending on the first click, then the other way round.
	 */
	private void sortByHeader(MouseEvent e) {
		JTableHeader header = getTableHeader();
		int vc = header.columnAtPoint(e.getPoint());
		TableModel tm = getModel();
		if (vc < 0 || !(tm instanceof SortTableModel))
			return;
		SortTableModel model = (SortTableModel) tm;
		int mc = convertColumnIndexToModel(vc);
		if (!model.isSortable(mc))
			return;

		int oldCol = model.getSortedColumnIndex();
		boolean oldAsc = model.getSortedColumnDirection();
		boolean asc = (mc == oldCol) ? !oldAsc : true;
		try {
			model.sortColumn(mc, asc);
		} catch (RuntimeException ex) {
			// The column comparator compares strings only: a column of numbers or with empty
			// cells cannot be sorted, and the previous sort settings stay.
			model.setSortedColumnIndex(oldCol);
			model.setSortedColumnDirection(oldAsc);
		}
		header.repaint();
	}

	/**
	 * Sets the minimum row height and raises the current row height to it.
	 */
	public void setMinRowSize(int pixels) {
		m_minRowSize = pixels;
		if (getRowHeight() < pixels)
			setRowHeight(pixels);
	}

	/**
	 * Sizes every column to the widest of its header and its cells, and the rows to the tallest
	 * cell. Only the first SIZE_ROWS rows are measured.
	 */
	public void sizeToData() {
		int rows = Math.min(getRowCount(), SIZE_ROWS);
		int pad = getIntercellSpacing().width + SIZE_PAD;
		int height = m_minRowSize;

		for (int c = 0; c < getColumnCount(); c++) {
			TableColumn col = getColumnModel().getColumn(c);
			TableCellRenderer hr = col.getHeaderRenderer();
			if (hr == null)
				hr = getTableHeader().getDefaultRenderer();
			Component comp = hr.getTableCellRendererComponent(this, col
					.getHeaderValue(), false, false, -1, c);
			int width = comp.getPreferredSize().width;

			for (int r = 0; r < rows; r++) {
				comp = prepareRenderer(getCellRenderer(r, c), r, c);
				Dimension d = comp.getPreferredSize();
				width = Math.max(width, d.width);
				height = Math.max(height, d.height);
			}
			col.setPreferredWidth(width + pad);
			col.setWidth(width + pad);
		}

		// setRowHeight refuses a height below 1
		if (rows > 0 && height > 0)
			setRowHeight(height);
	}

	public void updateFont() {
		Font f = XMLAtlasContext.getUnicodeFont();
		if (f == null)
			return;
		setFont(f);

		// getGraphics is null before the table is displayed. In that case the font is set but
		// the row height is left unchanged.
		Graphics2D g2D = (Graphics2D) this.getGraphics();
		if (g2D == null)
			return;

		Rectangle2D r = f.getMaxCharBounds(g2D.getFontRenderContext());
		if (r == null)
			return;

		int h = (int) r.getHeight();
		setRowHeight(Math.max(m_minRowSize, h));

		// redraw with the new font
		repaint();
	}

	/**
	 * Header renderer that adds the sort arrow to the header's own renderer.
	 */
	class SortHeaderRenderer implements TableCellRenderer {
		private TableCellRenderer m_base;

		SortHeaderRenderer(TableCellRenderer base) {
			m_base = base;
		}

		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			Component c = m_base.getTableCellRendererComponent(table, value,
					isSelected, hasFocus, row, column);
			if (c instanceof JLabel) {
				JLabel label = (JLabel) c;
				SortArrowIcon icon = null;
				TableModel tm = getModel();
				if (column >= 0 && tm instanceof SortTableModel) {
					SortTableModel model = (SortTableModel) tm;
					int mc = convertColumnIndexToModel(column);
					if (mc == model.getSortedColumnIndex()
							&& model.isSortable(mc))
						icon = new SortArrowIcon(model
								.getSortedColumnDirection() ? SortArrowIcon.ASCENDING
								: SortArrowIcon.DESCENDING);
				}
				label.setIcon(icon);
				label.setHorizontalTextPosition(SwingConstants.LEADING);
			}
			return c;
		}
	}
}
