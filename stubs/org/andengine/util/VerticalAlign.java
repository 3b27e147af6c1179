// Stand-in for the AndEngine 2D engine (org.andengine.util.*): text alignment.
package org.andengine.util;

public enum VerticalAlign { TOP, CENTER, BOTTOM }
