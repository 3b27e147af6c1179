// Stand-in for the AndEngine 2D engine (org.andengine.*): sine, slow at both ends easing curve.
package org.andengine.util.modifier.ease;

public class EaseSineInOut implements IEaseFunction {
	private static EaseSineInOut INSTANCE;

	private EaseSineInOut() {
	}

	public static EaseSineInOut getInstance() {
		if(INSTANCE == null) {
			INSTANCE = new EaseSineInOut();
		}
		return INSTANCE;
	}

	@Override
	public float getPercentage(final float pSecondsElapsed, final float pDuration) {
		final float p = pSecondsElapsed / pDuration;
		return (float) (-0.5 * (Math.cos(Math.PI * p) - 1));
	}
}
