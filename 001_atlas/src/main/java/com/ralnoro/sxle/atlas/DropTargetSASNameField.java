package com.ralnoro.sxle.atlas;

import com.ralnoro.sxle.map.SASName;
import com.ralnoro.sxle.map.SXLETransferable;

import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.KeyEvent;
import java.util.Date;

/**
 * SaneTextField that accepts Drop SXLE Name objects
 * <p>
 * Extends DropTargetTextField with a predefined Flavor.
 */
public class DropTargetSASNameField extends DropTargetTextField {

	public DropTargetSASNameField() {
		super();
		// Relies on the DropTarget created by the superclass constructor; only the accepted flavor
		// changes here.
		m_flavor = SXLETransferable.nameFlavor;
	}

	public DropTargetSASNameField(int columns) {
		super(columns);
		m_flavor = SXLETransferable.nameFlavor;
		m_dropTarget = new DropTarget(this, this);
	}

	/**
	 * Handles an actual drop operation. This method sets the text to the
	 * SAS-name form of the dropped object. If the value can't be extracted
	 * from the Transferable, then the previous text is kept.
	 */
	public void drop(DropTargetDropEvent dtde) {
		Transferable xfrbl = dtde.getTransferable();
		// Captured before the transfer so that any failure, including null data, restores the
		// previous text. The base class clears the field instead.
		String old = this.getText();
		try {
			// try to get it as a String
			Object data = xfrbl.getTransferData(m_flavor);

			String value;
			if (data instanceof String) {
				value = (String) data;
			} else {
				value = data.toString();
			}
			// Non-String data goes through toString before sasify.
			value = SASName.sasify(value);
			this.setText(value);
		} catch (Exception e) {
			this.setText(old);
		}

		// this is a huge kludge but plays on Swing internals.
		// on this object post a KeyEvent of the End key being released.
		Date d = new Date();
		this.processKeyEvent(new KeyEvent(this, KeyEvent.KEY_RELEASED, d
				.getTime(), 0, KeyEvent.VK_END, KeyEvent.CHAR_UNDEFINED));
		requestFocus(true);
	}

}
