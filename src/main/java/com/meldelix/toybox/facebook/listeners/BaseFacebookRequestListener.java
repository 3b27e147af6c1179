/*
 * Request listener meant to be subclassed. Each of the four failure callbacks logs at error level
 * with its own message and then calls respondToError, while success only logs the response in
 * debug mode. The state argument passed by the runner is ignored throughout.
 */
package com.meldelix.toybox.facebook.listeners;

import android.util.Log;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;
import com.meldelix.toybox.ToyboxConstants;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Default listener for Facebook requests: the answer goes to onComplete, and every failure
 * callback is logged and funnelled into respondToError.
 */
public class BaseFacebookRequestListener implements AsyncFacebookRunner.RequestListener {
    private static final String TAG = "FacebookRequest";

    /**
     * Subclasses override this to use the response; calling super only adds the debug log.
     */
    @Override
    public void onComplete(String response, Object state) {
        if (ToyboxConstants.DEBUG_MODE) {
            Log.i(TAG, "request complete: " + response);
        }
    }

    @Override
    public void onIOException(IOException e, Object state) {
        Log.e(TAG, "Facebook request failed (IO)", e);
        respondToError();
    }

    @Override
    public void onFileNotFoundException(FileNotFoundException e, Object state) {
        Log.e(TAG, "Facebook request failed (not found)", e);
        respondToError();
    }

    @Override
    public void onMalformedURLException(MalformedURLException e, Object state) {
        Log.e(TAG, "Facebook request failed (bad URL)", e);
        respondToError();
    }

    @Override
    public void onFacebookError(FacebookError e, Object state) {
        Log.e(TAG, "Facebook request failed", e);
        respondToError();
    }

    /**
     * No-op by default; it gets neither exception nor state, so a subclass that needs the cause
     * must override the specific callback instead.
     */
    public void respondToError() {
    }
}
