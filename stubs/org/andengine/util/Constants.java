// Stand-in for the AndEngine 2D engine (org.andengine.util.*): shared constants.
package org.andengine.util;

public interface Constants {
	public static final String DEBUGTAG = "AndEngine";
	public static final int VERTEX_INDEX_X = 0;
	public static final int VERTEX_INDEX_Y = 1;
}
