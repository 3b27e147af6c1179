/*
 * Builds the modal progress dialog shown while a check-in runs. It has a dimmed background, a
 * localized title and text, and an animated spinner. Its listener is taken from the hosting game
 * activity. It can be dismissed later through _shouldDismiss, which is checked each time the
 * dialog resumes.
 */
package com.meldelix.zooville.views.checkin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldelix.zooville.activities.ZooVilleGameActivity;
import com.meldelix.zooville.ui.components.BaseModalDialog;
import com.meldelix.zooville.views.ZooActivityIndicator;

import org.andengine.R;

public class CheckingInWaitingDialog extends BaseModalDialog {

	public static final String TAG = CheckingInWaitingDialog.class.getSimpleName();

	/**
	 * Callers set this to make the dialog close itself the next time onResume runs.
	 */
	public boolean _shouldDismiss = false;

	public CheckingInWaitingDialog() {
		super(9);
		_useBlackAlphaBackground = true;
		setContentViewId(R.layout.check_in_in_progress_layout);
	}

	@Override
	public void onResume() {
	    super.onResume();
	    if (_shouldDismiss) {
	    	dismiss();
	    }
    }

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setTitle(_controller.getLocalizationManager().translate("Main", "CheckInStarted"));

		// Requires ZooVilleGameActivity as host; any other activity fails the cast.
		ZooVilleGameActivity activity = (ZooVilleGameActivity) getActivity();
		_listener = activity._checkingInWaitingDialogListener;

		View view = super.onCreateView(inflater, container, savedInstanceState);

		TextView smallText = (TextView) view.findViewById(R.id.check_in_in_progress_text);

		smallText.setText(_controller.getLocalizationManager().translate("Main", "CheckInInProgress"));

		ZooActivityIndicator spinner = (ZooActivityIndicator) view.findViewById(R.id.loading_spinner);
		// The spinner animation is started once the view has been inflated.
		spinner.startAnimating();

		return view;
	}
}
