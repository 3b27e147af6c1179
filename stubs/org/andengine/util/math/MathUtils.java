// Stand-in for the AndEngine 2D engine (org.andengine.util.*): math helpers.
package org.andengine.util.math;

import java.util.Random;

public class MathUtils implements MathConstants {
	public static final Random RANDOM = new Random(System.nanoTime());

	public static final float degToRad(final float pDegree) { return MathConstants.DEG_TO_RAD * pDegree; }
	public static final float radToDeg(final float pRad) { return MathConstants.RAD_TO_DEG * pRad; }

	public static final int randomSign() { return RANDOM.nextBoolean() ? 1 : -1; }
	/** Uniform in [pMin, pMax). */
	public static final float random(final float pMin, final float pMax) { return pMin + RANDOM.nextFloat() * (pMax - pMin); }
	/** Uniform in [pMin, pMax], both ends included. */
	public static final int random(final int pMin, final int pMax) { return pMin + RANDOM.nextInt(pMax - pMin + 1); }

	public static final boolean isPowerOfTwo(final int n) { return (n != 0) && ((n & (n - 1)) == 0); }
	public static final int nextPowerOfTwo(final float f) { return nextPowerOfTwo((int) Math.ceil(f)); }
	public static final int nextPowerOfTwo(final int n) {
		int k = n;
		if(k == 0) { return 1; }
		k--;
		for(int i = 1; i < 32; i <<= 1) { k |= k >> i; }
		return k + 1;
	}

	public static final int sum(final int[] pValues) { int sum = 0; for(final int v : pValues) { sum += v; } return sum; }
	public static final float average(final float[] pValues) { float sum = 0; for(final float v : pValues) { sum += v; } return pValues.length == 0 ? 0 : sum / pValues.length; }

	public static final int bringToBounds(final int pMinValue, final int pMaxValue, final int pValue) { return Math.max(pMinValue, Math.min(pMaxValue, pValue)); }
	public static final float bringToBounds(final float pMinValue, final float pMaxValue, final float pValue) { return Math.max(pMinValue, Math.min(pMaxValue, pValue)); }
	public static final boolean isInBounds(final int pMinValue, final int pMaxValue, final int pValue) { return pValue >= pMinValue && pValue <= pMaxValue; }
	public static final boolean isInBounds(final float pMinValue, final float pMaxValue, final float pValue) { return pValue >= pMinValue && pValue <= pMaxValue; }

	public static final float distance(final float pX1, final float pY1, final float pX2, final float pY2) { return length(pX2 - pX1, pY2 - pY1); }
	public static final float length(final float pX, final float pY) { return (float) Math.sqrt(pX * pX + pY * pY); }
	public static final float dot(final float pXA, final float pYA, final float pXB, final float pYB) { return pXA * pXB + pYA * pYB; }
	public static final float cross(final float pXA, final float pYA, final float pXB, final float pYB) { return pXA * pYB - pXB * pYA; }
	/** pPercentage 0 gives pA, 1 gives pB. */
	public static final float mix(final float pA, final float pB, final float pPercentage) { return pA + (pB - pA) * pPercentage; }

	/** Rotates the (x,y) pairs in place by pRotation degrees (clockwise on a y-down screen) about the center. */
	public static final float[] rotateAroundCenter(final float[] pVertices, final float pRotation, final float pRotationCenterX, final float pRotationCenterY) {
		if(pRotation != 0) {
			final float rad = degToRad(pRotation);
			final float sin = (float) Math.sin(rad), cos = (float) Math.cos(rad);
			for(int i = pVertices.length - 2; i >= 0; i -= 2) {
				final float x = pVertices[i] - pRotationCenterX, y = pVertices[i + 1] - pRotationCenterY;
				pVertices[i] = pRotationCenterX + cos * x - sin * y;
				pVertices[i + 1] = pRotationCenterY + sin * x + cos * y;
			}
		}
		return pVertices;
	}

	public static final float[] scaleAroundCenter(final float[] pVertices, final float pScaleX, final float pScaleY, final float pScaleCenterX, final float pScaleCenterY) {
		for(int i = pVertices.length - 2; i >= 0; i -= 2) {
			pVertices[i] = pScaleCenterX + (pVertices[i] - pScaleCenterX) * pScaleX;
			pVertices[i + 1] = pScaleCenterY + (pVertices[i + 1] - pScaleCenterY) * pScaleY;
		}
		return pVertices;
	}
}
