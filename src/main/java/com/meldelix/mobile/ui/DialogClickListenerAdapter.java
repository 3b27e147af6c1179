/*
 * Turns the click codes of a system AlertDialog into BaseDialogListener calls, always with a null
 * dialog, since only a DialogInterface is at hand here.
 */
package com.meldelix.mobile.ui;

import android.content.DialogInterface;

/**
 * Hands the buttons of a system AlertDialog to a BaseDialogListener: positive is button 0,
 * negative is a cancel.
 */
public class DialogClickListenerAdapter implements DialogInterface.OnClickListener {
	private final BaseDialogListener _listener;

	public DialogClickListenerAdapter(BaseDialogListener listener) {
		_listener = listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// With no listener, every click does nothing.
		if (_listener == null) {
			return;
		}
		// BUTTON_POSITIVE and BUTTON_NEGATIVE are negative constants, so they are tested before
		// the which >= 0 list-item branch; a neutral button matches no branch and is dropped.
		if (which == DialogInterface.BUTTON_POSITIVE) {
			_listener.dialogButtonClicked(null, 0);
		} else if (which == DialogInterface.BUTTON_NEGATIVE) {
			_listener.cancelButtonClicked(null);
		} else if (which >= 0) {
			// A list item of an AlertDialog.
			_listener.dialogButtonClicked(null, which);
		}
	}
}
