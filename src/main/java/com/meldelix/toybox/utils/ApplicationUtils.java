/*
 * Gives the running app's versionName by delegating to CurrentDevice, which returns "0" when it is
 * unknown.
 */
package com.meldelix.toybox.utils;

import android.content.Context;

/**
 * Facts about the running application.
 */
public class ApplicationUtils {
    /** The app's versionName, as CurrentDevice.getPackageVersionName. */
    public static String getVersionName(Context context) {
        return CurrentDevice.getPackageVersionName(context);
    }
}
