/*
 * Dialog listener meant to be subclassed: it maps the Facebook SDK's four dialog endings onto two
 * overridable hooks. Completion and cancel call only onDialogDismissed. Both error kinds first log
 * and call respondToError through handleError, then onDialogDismissed, so a subclass sees the
 * error before the dismiss.
 */
package com.meldelix.toybox.facebook.listeners;

import android.os.Bundle;
import android.util.Log;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.meldelix.toybox.ToyboxConstants;

/**
 * Default listener for Facebook dialogs. Every way a dialog ends reports onDialogDismissed; errors
 * go through handleError, which by default calls respondToError.
 */
public class BaseFacebookDialogListener implements Facebook.DialogListener {
    private static final String TAG = "FacebookDialog";

    @Override
    public void onComplete(Bundle values) {
        if (ToyboxConstants.DEBUG_MODE) {
            Log.i(TAG, "dialog complete: " + values);
        }
        onDialogDismissed();
    }

    @Override
    public void onFacebookError(FacebookError e) {
        // A null error is still handled; the log shows "null" as the message.
        handleError(e != null ? e.getMessage() : null);
        onDialogDismissed();
    }

    @Override
    public void onError(DialogError e) {
        handleError(e != null ? e.getMessage() : null);
        onDialogDismissed();
    }

    @Override
    public void onCancel() {
        onDialogDismissed();
    }

    /**
     * Override to change error handling; an override that skips the super call also skips
     * respondToError.
     */
    protected void handleError(String error) {
        Log.w(TAG, "Facebook dialog error: " + error);
        respondToError();
    }

    /**
     * Empty by default, so subclasses override only the hooks they need.
     */
    public void respondToError() {
    }

    public void onDialogDismissed() {
    }
}
