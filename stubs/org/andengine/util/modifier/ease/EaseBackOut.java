// Stand-in for the AndEngine 2D engine (org.andengine.*): overshoots the end value a little, then settles easing curve.
package org.andengine.util.modifier.ease;

public class EaseBackOut implements IEaseFunction {
	private static EaseBackOut INSTANCE;

	private EaseBackOut() {
	}

	public static EaseBackOut getInstance() {
		if(INSTANCE == null) {
			INSTANCE = new EaseBackOut();
		}
		return INSTANCE;
	}

	@Override
	public float getPercentage(final float pSecondsElapsed, final float pDuration) {
		final float p = pSecondsElapsed / pDuration - 1;
		final float s = 1.70158f;
		return p * p * ((s + 1) * p + s) + 1;
	}
}
