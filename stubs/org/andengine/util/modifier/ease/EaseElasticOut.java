// Stand-in for the AndEngine 2D engine (org.andengine.*): springs past the end value and oscillates into it easing curve.
package org.andengine.util.modifier.ease;

public class EaseElasticOut implements IEaseFunction {
	private static EaseElasticOut INSTANCE;

	private EaseElasticOut() {
	}

	public static EaseElasticOut getInstance() {
		if(INSTANCE == null) {
			INSTANCE = new EaseElasticOut();
		}
		return INSTANCE;
	}

	@Override
	public float getPercentage(final float pSecondsElapsed, final float pDuration) {
		final float p = pSecondsElapsed / pDuration;
		if(p <= 0) {
			return 0;
		} else if(p >= 1) {
			return 1;
		}
		final float period = 0.3f;
		final float shift = period / 4;
		return (float) (Math.pow(2, -10 * p) * Math.sin((p - shift) * (2 * Math.PI) / period) + 1);
	}
}
