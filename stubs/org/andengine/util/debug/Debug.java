// Stand-in for the AndEngine 2D engine (org.andengine.util.*): logging through android.util.Log at a settable level.
package org.andengine.util.debug;

import android.util.Log;

import org.andengine.util.Constants;

public class Debug implements Constants {
	public static enum DebugLevel {
		NONE, ERROR, WARNING, INFO, DEBUG, VERBOSE;
		public static final DebugLevel ALL = VERBOSE;
		public boolean isSameOrLessThan(final DebugLevel pDebugLevel) { return this.compareTo(pDebugLevel) >= 0; }
	}

	private static String sDebugTag = Constants.DEBUGTAG;
	private static DebugLevel sDebugLevel = DebugLevel.VERBOSE;

	public static String getDebugTag() { return sDebugTag; }
	public static void setDebugTag(final String pDebugTag) { sDebugTag = pDebugTag; }
	public static DebugLevel getDebugLevel() { return sDebugLevel; }
	public static void setDebugLevel(final DebugLevel pDebugLevel) {
		if(pDebugLevel == null) { throw new IllegalArgumentException("pDebugLevel must not be null!"); }
		sDebugLevel = pDebugLevel;
	}

	private static boolean on(final DebugLevel pLevel) { return sDebugLevel.compareTo(pLevel) >= 0; }

	public static void v(final String pMessage) { v(pMessage, null); }
	public static void v(final String pMessage, final Throwable pThrowable) { if(on(DebugLevel.VERBOSE)) { Log.v(sDebugTag, String.valueOf(pMessage), pThrowable); } }
	public static void d(final String pMessage) { d(pMessage, null); }
	public static void d(final String pMessage, final Throwable pThrowable) { if(on(DebugLevel.DEBUG)) { Log.d(sDebugTag, String.valueOf(pMessage), pThrowable); } }
	public static void i(final String pMessage) { i(pMessage, null); }
	public static void i(final String pMessage, final Throwable pThrowable) { if(on(DebugLevel.INFO)) { Log.i(sDebugTag, String.valueOf(pMessage), pThrowable); } }
	public static void w(final String pMessage) { w(pMessage, null); }
	public static void w(final Throwable pThrowable) { w("", pThrowable); }
	public static void w(final String pMessage, final Throwable pThrowable) { if(on(DebugLevel.WARNING)) { Log.w(sDebugTag, String.valueOf(pMessage), pThrowable); } }
	public static void e(final String pMessage) { e(pMessage, null); }
	public static void e(final Throwable pThrowable) { e(sDebugTag, pThrowable); }
	public static void e(final String pMessage, final Throwable pThrowable) { if(on(DebugLevel.ERROR)) { Log.e(sDebugTag, String.valueOf(pMessage), pThrowable); } }
}
