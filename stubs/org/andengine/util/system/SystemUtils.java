// Stand-in for the AndEngine 2D engine (org.andengine.util.*): device facts.
package org.andengine.util.system;

import android.os.Build;

public final class SystemUtils {
	/** True when the running SDK level lies in [pBuildVersionCodeMin, pBuildVersionCodeMax]. */
	public static boolean isAndroidVersion(final int pBuildVersionCodeMin, final int pBuildVersionCodeMax) {
		return Build.VERSION.SDK_INT >= pBuildVersionCodeMin && Build.VERSION.SDK_INT <= pBuildVersionCodeMax;
	}
	public static boolean isAndroidVersionOrHigher(final int pBuildVersionCode) { return Build.VERSION.SDK_INT >= pBuildVersionCode; }
	public static boolean isAndroidVersionOrLower(final int pBuildVersionCode) { return Build.VERSION.SDK_INT <= pBuildVersionCode; }
}
