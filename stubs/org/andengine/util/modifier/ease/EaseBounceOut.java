// Stand-in for the AndEngine 2D engine (org.andengine.*): bounces against the end value easing curve.
package org.andengine.util.modifier.ease;

public class EaseBounceOut implements IEaseFunction {
	private static EaseBounceOut INSTANCE;

	private EaseBounceOut() {
	}

	public static EaseBounceOut getInstance() {
		if(INSTANCE == null) {
			INSTANCE = new EaseBounceOut();
		}
		return INSTANCE;
	}

	@Override
	public float getPercentage(final float pSecondsElapsed, final float pDuration) {
		float p = pSecondsElapsed / pDuration;
		if(p < 1 / 2.75f) {
			return 7.5625f * p * p;
		} else if(p < 2 / 2.75f) {
			p -= 1.5f / 2.75f;
			return 7.5625f * p * p + 0.75f;
		} else if(p < 2.5f / 2.75f) {
			p -= 2.25f / 2.75f;
			return 7.5625f * p * p + 0.9375f;
		} else {
			p -= 2.625f / 2.75f;
			return 7.5625f * p * p + 0.984375f;
		}
	}
}
