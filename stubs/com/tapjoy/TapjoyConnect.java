// Stand-in for the Tapjoy ad SDK (com.tapjoy.TapjoyConnect): records the install "connect" call the
// game makes, and sends nothing anywhere.
package com.tapjoy;

import android.content.Context;
import android.util.Log;

public class TapjoyConnect {
    private static final String TAG = "TapjoyConnect";
    private static TapjoyConnect sInstance;

    private final String mAppId;

    private TapjoyConnect(String appId) {
        mAppId = appId;
    }

    /** Connects the app with its Tapjoy id and secret key; the stand-in only keeps the app id. */
    public static synchronized void requestTapjoyConnect(Context context, String appId, String secretKey) {
        if (context == null || appId == null || appId.length() == 0) {
            throw new IllegalArgumentException("Tapjoy needs a context and an app id");
        }
        sInstance = new TapjoyConnect(appId);
        Log.i(TAG, "connect requested for app " + appId);
    }

    /** The connected instance, or null before requestTapjoyConnect. */
    public static synchronized TapjoyConnect getTapjoyConnectInstance() {
        return sInstance;
    }

    public String getAppId() {
        return mAppId;
    }
}
