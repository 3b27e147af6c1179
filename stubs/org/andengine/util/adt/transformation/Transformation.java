// Stand-in for the AndEngine 2D engine (org.andengine.util.*): a 2D affine transformation, x' = a*x + c*y + tx, y' = b*x + d*y + ty.
// postXxx appends a step (done after the existing ones), preXxx prepends it. Angles are degrees; a positive rotation
// turns +x towards +y (clockwise on a y-down screen); skew angles shear x by tan(skewX)*y and y by tan(skewY)*x.
package org.andengine.util.adt.transformation;

import org.andengine.util.math.MathUtils;

public class Transformation {
	private float a = 1.0f, b = 0.0f, c = 0.0f, d = 1.0f, tx = 0.0f, ty = 0.0f;

	public Transformation() { }

	public float getA() { return this.a; }
	public float getB() { return this.b; }
	public float getC() { return this.c; }
	public float getD() { return this.d; }
	public float getTranslateX() { return this.tx; }
	public float getTranslateY() { return this.ty; }

	public final void reset() { this.setToIdentity(); }
	public final void setToIdentity() { this.a = 1; this.b = 0; this.c = 0; this.d = 1; this.tx = 0; this.ty = 0; }
	public final boolean isIdentity() { return this.a == 1 && this.b == 0 && this.c == 0 && this.d == 1 && this.tx == 0 && this.ty == 0; }
	public final void setTo(final Transformation pOther) { this.setTo(pOther.a, pOther.b, pOther.c, pOther.d, pOther.tx, pOther.ty); }
	public final void setTo(final float pA, final float pB, final float pC, final float pD, final float pTX, final float pTY) {
		this.a = pA; this.b = pB; this.c = pC; this.d = pD; this.tx = pTX; this.ty = pTY;
	}

	public final void preTranslate(final float pX, final float pY) { this.tx += this.a * pX + this.c * pY; this.ty += this.b * pX + this.d * pY; }
	public final void postTranslate(final float pX, final float pY) { this.tx += pX; this.ty += pY; }
	public final void setToTranslate(final float pX, final float pY) { this.setTo(1, 0, 0, 1, pX, pY); }

	public final void preScale(final float pScaleX, final float pScaleY) { this.a *= pScaleX; this.b *= pScaleX; this.c *= pScaleY; this.d *= pScaleY; }
	public final void postScale(final float pScaleX, final float pScaleY) {
		this.a *= pScaleX; this.c *= pScaleX; this.tx *= pScaleX;
		this.b *= pScaleY; this.d *= pScaleY; this.ty *= pScaleY;
	}
	public final void setToScale(final float pScaleX, final float pScaleY) { this.setTo(pScaleX, 0, 0, pScaleY, 0, 0); }

	public final void preRotate(final float pAngle) { final float r = MathUtils.degToRad(pAngle), sin = (float) Math.sin(r), cos = (float) Math.cos(r); this.preConcat(cos, sin, -sin, cos, 0, 0); }
	public final void postRotate(final float pAngle) { final float r = MathUtils.degToRad(pAngle), sin = (float) Math.sin(r), cos = (float) Math.cos(r); this.postConcat(cos, sin, -sin, cos, 0, 0); }
	public final void setToRotate(final float pAngle) { this.setToIdentity(); this.postRotate(pAngle); }

	public final void preSkew(final float pSkewX, final float pSkewY) { this.preConcat(1, (float) Math.tan(MathUtils.degToRad(pSkewY)), (float) Math.tan(MathUtils.degToRad(pSkewX)), 1, 0, 0); }
	public final void postSkew(final float pSkewX, final float pSkewY) { this.postConcat(1, (float) Math.tan(MathUtils.degToRad(pSkewY)), (float) Math.tan(MathUtils.degToRad(pSkewX)), 1, 0, 0); }
	public final void setToSkew(final float pSkewX, final float pSkewY) { this.setToIdentity(); this.postSkew(pSkewX, pSkewY); }

	/** This, then pOther. */
	public final void postConcat(final Transformation pOther) { this.postConcat(pOther.a, pOther.b, pOther.c, pOther.d, pOther.tx, pOther.ty); }
	public final void multiply(final Transformation pOther) { this.postConcat(pOther); }
	public final void postMultiply(final Transformation pOther) { this.postConcat(pOther); }
	private void postConcat(final float pA, final float pB, final float pC, final float pD, final float pTX, final float pTY) {
		final float a = pA * this.a + pC * this.b, b = pB * this.a + pD * this.b;
		final float c = pA * this.c + pC * this.d, d = pB * this.c + pD * this.d;
		final float tx = pA * this.tx + pC * this.ty + pTX, ty = pB * this.tx + pD * this.ty + pTY;
		this.setTo(a, b, c, d, tx, ty);
	}

	/** pOther, then this. */
	public final void preConcat(final Transformation pOther) { this.preConcat(pOther.a, pOther.b, pOther.c, pOther.d, pOther.tx, pOther.ty); }
	public final void preMultiply(final Transformation pOther) { this.preConcat(pOther); }
	private void preConcat(final float pA, final float pB, final float pC, final float pD, final float pTX, final float pTY) {
		final float a = this.a * pA + this.c * pB, b = this.b * pA + this.d * pB;
		final float c = this.a * pC + this.c * pD, d = this.b * pC + this.d * pD;
		final float tx = this.a * pTX + this.c * pTY + this.tx, ty = this.b * pTX + this.d * pTY + this.ty;
		this.setTo(a, b, c, d, tx, ty);
	}

	/** Turns this into its inverse (left unchanged if it has none). */
	public final void invert() {
		final float det = this.a * this.d - this.b * this.c;
		if(det == 0) { return; }
		final float a = this.d / det, b = -this.b / det, c = -this.c / det, d = this.a / det;
		this.setTo(a, b, c, d, -(a * this.tx + c * this.ty), -(b * this.tx + d * this.ty));
	}

	/** Transforms the (x,y) pairs of pVertices in place. */
	public final void transform(final float[] pVertices) {
		for(int i = 0; i + 1 < pVertices.length; i += 2) {
			final float x = pVertices[i], y = pVertices[i + 1];
			pVertices[i] = this.a * x + this.c * y + this.tx;
			pVertices[i + 1] = this.b * x + this.d * y + this.ty;
		}
	}

	@Override public String toString() { return "Transformation{[" + this.a + ", " + this.c + ", " + this.tx + "][" + this.b + ", " + this.d + ", " + this.ty + "][0, 0, 1]}"; }
}
