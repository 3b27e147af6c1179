// Stand-in for the AndEngine 2D engine (org.andengine.util.*): math constants.
package org.andengine.util.math;

public interface MathConstants {
	public static final float PI = (float) Math.PI;
	public static final float PI_TWICE = PI * 2.0f;
	public static final float PI_HALF = PI * 0.5f;
	public static final float DEG_TO_RAD = PI / 180.0f;
	public static final float RAD_TO_DEG = 180.0f / PI;
}
