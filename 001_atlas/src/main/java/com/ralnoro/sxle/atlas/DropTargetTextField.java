package com.ralnoro.sxle.atlas;

import com.ralnoro.sxle.map.AVPair;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.KeyEvent;
import java.util.Date;

/**
 * SaneTextField extended to support data flavors.
 * <p>
 * Add a Transferable Flavor when creating, then drag/drop any Transferable
 * Object onto a Window/Frame/Panel containing a DropTargetTextField. When the
 * proper flavor is encountered, the field will be set to the value toString()
 * or stringFlavor of the Transferable. If the flavor isn't the correct one,
 * the drag is rejected.
 */

public class DropTargetTextField extends SaneTextField implements
		DropTargetListener {

	protected static final boolean EVT_TRACE = false;

	protected DropTarget m_dropTarget = null;

	/**
	 * Defaults to stringFlavor. Subclasses replace it in their constructors, before any drag can
	 * arrive.
	 */
	protected DataFlavor m_flavor = DataFlavor.stringFlavor;

	/**
	 * Creates a DropTargetTextField
	 */
	public DropTargetTextField() {
		super();
		m_dropTarget = new DropTarget(this, this);
	}

	/**
	 * Constructor taking the initial column size
	 */
	public DropTargetTextField(int columns) {
		super(columns);
		m_dropTarget = new DropTarget(this, this);
	}

	/**
	 * Sets the data flavor accepted by this field.
	 */
	public void setDataFlavor(java.awt.datatransfer.DataFlavor flavor) {
		m_flavor = flavor;
	}

	/**
	 * Determines if drop type is allowed and whether drop action will be
	 * accepted.
	 * <ul>
	 * <li><b>enabled</b> Rejects any drags if the TextField is not enabled
	 * <li><b>dataflavor</b> Asks the DropTargetDragEvent for a listing of the
	 * supplied flavors then compares these to the internal allowed flavor.
	 * If any of the flavors matches by presentable name, the event is
	 * accepted. If not, rejected.
	 * </ul>
	 * 
	 * @param dtde The drag & drop event
	 */
	private void testDTDE(DropTargetDragEvent dtde) {

		if (!this.isEnabled()) {
			dtde.rejectDrag();
			return;
		}
		DataFlavor[] flavors = dtde.getCurrentDataFlavors();
		// Flavors match by human-presentable name only, not MIME type. A flavor that matches by
		// name can still fail in getTransferData during drop, which lands in drop's catch.
		String lookingFor = m_flavor.getHumanPresentableName();
		// process if the flavors & target are set up properly
		if (flavors != null && lookingFor != null) {
			for (int f = 0; f < flavors.length; f++) {
				String found = flavors[f].getHumanPresentableName();
				if (lookingFor.equals(found)) {
					dtde.acceptDrag(dtde.getDropAction());
					return;
				}
			}
		}
		dtde.rejectDrag();
	} // testDTDE

	/**
	 * dragEnter and dragOver both re-test, so acceptance follows the field's enabled state
	 * throughout the drag.
	 */
	public void dragEnter(DropTargetDragEvent dtde) {
		testDTDE(dtde);
	} // dragEnter()

	public void dragOver(DropTargetDragEvent dtde) {
		testDTDE(dtde);
	} // dragOver()

	public void dropActionChanged(DropTargetDragEvent dtde) {
	}

	public void dragExit(DropTargetEvent dte) {
	}

	/**
	 * Handles an actual drop operation. This method will set the text or
	 * numeric value from a custom drop object. If the values can't be extracted
	 * from the Transferable, then the field will be cleared.
	 */
	public void drop(DropTargetDropEvent dtde) {
		if (!this.isEnabled())
			return;

		Transferable xfrbl = dtde.getTransferable();

		try {
			// try to get it as a String
			Object data = xfrbl.getTransferData(m_flavor);

			String value = null;
			if (data instanceof String) {
				value = (String) data;
			} else {
				value = data.toString();
			}

			// it can be an AVPair -- grab its attribute
			if (data instanceof AVPair) {
				// An AVPair contributes its attribute; any other object contributes its toString.
				value = ((AVPair) data).getAttribute();
			} else {
				value = data.toString();
			}

			// try numeric first
			if (this.isNumeric()) {
				// Text that is not an integer, including a null attribute, throws
				// NumberFormatException here and the catch clears the field.
				int i = Integer.parseInt(value);
				this.setValue(i);
			} else if (value != null) { //text field
				this.setText(value);
			} else {
				// Reached only when an AVPair's attribute is null; the pair's toString is used
				// instead.
				if (data instanceof String)
					this.setText((String) data);
				else
					this.setText(data.toString());
			}
		} catch (Exception e) {
			// Any failure empties the field: an unsupported flavor, null data or an unparsable
			// number.
			this.setText("");
		}

		// this is a huge kludge but plays on Swing internals.
		// on this object post a KeyEvent of the End key being released.
		Date d = new Date();
		this.processKeyEvent(new KeyEvent(this, KeyEvent.KEY_RELEASED, d
				.getTime(), 0, KeyEvent.VK_END, KeyEvent.CHAR_UNDEFINED));
		requestFocus(true);
	} // drop
}
