/*
 * Callback contract for dialog code: a press reports a button index and a cancel arrives as its
 * own call, each with the dialog that raised it.
 */
package com.meldelix.mobile.ui;

import android.support.v4.app.DialogFragment;

/**
 * Told which button of a dialog was pressed. Button 0 is the positive one; a system AlertDialog
 * passes a null dialog.
 */
public interface BaseDialogListener {
	void dialogButtonClicked(DialogFragment dialog, int buttonIndex);

	void cancelButtonClicked(DialogFragment dialog);
}
