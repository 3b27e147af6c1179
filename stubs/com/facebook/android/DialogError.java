// Stand-in for the Facebook Android SDK (com.facebook.android.DialogError): a dialog that failed to load.
// The stand-in's dialogs never fail on their own; the type exists for the listeners' onError.
package com.facebook.android;

public class DialogError extends Throwable {
    private static final long serialVersionUID = 1L;
    private final int mErrorCode;
    private final String mFailingUrl;

    public DialogError(String message, int errorCode, String failingUrl) {
        super(message);
        mErrorCode = errorCode;
        mFailingUrl = failingUrl;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getFailingUrl() {
        return mFailingUrl;
    }
}
