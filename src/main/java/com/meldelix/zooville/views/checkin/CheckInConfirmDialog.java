/*
 * Builds the modal dialog that asks the player to allow a check-in. It shows two localized
 * buttons, a localized title and three localized text blocks. onCreateView fills the button texts,
 * the button types, the title and the listener before calling the base onCreateView, and sets the
 * text views only after that call has returned the inflated view. Button presses go to the
 * listener taken from the hosting game activity.
 */
package com.meldelix.zooville.views.checkin;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldelix.mobile.ui.BaseDialogListener;
import com.meldelix.zooville.activities.ZooVilleGameActivity;
import com.meldelix.zooville.ui.components.BaseModalDialog;

import org.andengine.R;

public class CheckInConfirmDialog extends BaseModalDialog implements BaseDialogListener {

	public static final String TAG = CheckInConfirmDialog.class.getSimpleName();
	/**
	 * Sizes the button text array; BUTTON_NOT_NOW and BUTTON_ALLOW are indices into it.
	 */
	private static final byte BUTTON_COUNT = 2;

	public static final byte BUTTON_NOT_NOW = 0;
	public static final byte BUTTON_ALLOW = 1;

	public CheckInConfirmDialog() {
		super(6);
		setContentViewId(R.layout.check_in_confirm_layout);
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		_otherButtonTexts = new CharSequence[BUTTON_COUNT];
		_otherButtonTexts[BUTTON_ALLOW] = _controller.getLocalizationManager().translate("Main", "CheckInConfirmStartButton");
		_otherButtonTexts[BUTTON_NOT_NOW] = _controller.getLocalizationManager().translate("Main", "CheckInConfirmCancelButton");
		// Positional: entry 0 belongs to the "not now" button and entry 1 to the "allow" button.
		_buttonTypes = new int[] { 1, 0 };
		setTitle(_controller.getLocalizationManager().translate("Main", "CheckInConfirmTitle"));

		// The cast assumes the dialog is always hosted by ZooVilleGameActivity; any other host
		// throws ClassCastException here.
		ZooVilleGameActivity activity = (ZooVilleGameActivity) getActivity();
		// Clicks are routed to the activity's listener rather than to this class's own listener
		// methods.
		_listener = activity._checkInConfirmationDialogListener;

		View view = super.onCreateView(inflater, container, savedInstanceState);

		TextView text1 = (TextView)view.findViewById(R.id.check_in_confirm_stuff_in_hood_text);
		TextView text2 = (TextView)view.findViewById(R.id.check_in_confirm_discover_text);
		TextView text3 = (TextView)view.findViewById(R.id.check_in_confirm_meldelix_pp_text);
		
		text1.setText(_controller.getLocalizationManager().translate("Main", "CheckInConfirmText1"));
		text2.setText(_controller.getLocalizationManager().translate("Main", "CheckInConfirmText2"));
		text3.setText(_controller.getLocalizationManager().translate("Main", "CheckInConfirmPrivacy"));
		
		return view;
    }

	@Override
    public void cancelButtonClicked(DialogFragment fragment) {
	    // We do not support this on this dialog
    }

	@Override
    public void dialogButtonClicked(DialogFragment fragment, int buttonIndex) {
    }

}
