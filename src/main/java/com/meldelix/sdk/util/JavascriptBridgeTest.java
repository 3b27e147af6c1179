/*
 * Decides whether the WebView JavaScript bridge is usable by checking only the running platform's
 * API level against the two Gingerbread codes; no WebView is involved. The result is computed at
 * once but delivered through a Handler on the main looper, so listeners always get it later, on
 * the UI thread.
 */
package com.meldelix.sdk.util;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

/**
 * Tells whether WebView's JavaScript-to-Java bridge (addJavascriptInterface) can be used. It is
 * known broken on Android 2.3 (API 9-10) builds, where calling into it crashes the WebView.
 */
public class JavascriptBridgeTest {
    private static JavascriptBridgeTest sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * The context argument is not used; the first call creates the one shared instance.
     */
    public static synchronized JavascriptBridgeTest getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new JavascriptBridgeTest();
        }
        return sInstance;
    }

    protected JavascriptBridgeTest() {
    }

    public static boolean isBrokenOn(int sdkInt) {
        // Example: 10 (GINGERBREAD_MR1) gives true, while 8 or 11 give false.
        return sdkInt == Build.VERSION_CODES.GINGERBREAD || sdkInt == Build.VERSION_CODES.GINGERBREAD_MR1;
    }

    /** The answer comes on the main thread, after this call returns. */
    public void isBridgeBroken(final BridgeTestListener listener) {
        // Read on the calling thread; the posted task only carries the captured result.
        final boolean broken = isBrokenOn(Build.VERSION.SDK_INT);
        mHandler.post(new Runnable() {
            public void run() {
                listener.testResult(broken);
            }
        });
    }
}
