// Stand-in for the AndEngine 2D engine (org.andengine.util.*): an RGBA colour of floats 0..1, also packed ABGR.
package org.andengine.util.color;

public class Color {
	public static final Color WHITE = new Color(1, 1, 1, 1);
	public static final Color BLACK = new Color(0, 0, 0, 1);
	public static final Color RED = new Color(1, 0, 0, 1);
	public static final Color YELLOW = new Color(1, 1, 0, 1);
	public static final Color GREEN = new Color(0, 1, 0, 1);
	public static final Color CYAN = new Color(0, 1, 1, 1);
	public static final Color BLUE = new Color(0, 0, 1, 1);
	public static final Color PINK = new Color(1, 0, 1, 1);
	public static final Color TRANSPARENT = new Color(0, 0, 0, 0);

	public static final int ABGR_PACKED_WHITE_INT = 0xFFFFFFFF;
	public static final float ABGR_PACKED_WHITE_FLOAT = Float.intBitsToFloat(ABGR_PACKED_WHITE_INT & 0xFEFFFFFF);

	private float mRed, mGreen, mBlue, mAlpha;
	private int mABGRPackedInt;
	private float mABGRPackedFloat;

	public Color(final Color pColor) { this(pColor.mRed, pColor.mGreen, pColor.mBlue, pColor.mAlpha); }
	public Color(final float pRed, final float pGreen, final float pBlue) { this(pRed, pGreen, pBlue, 1); }
	public Color(final float pRed, final float pGreen, final float pBlue, final float pAlpha) { this.set(pRed, pGreen, pBlue, pAlpha); }

	public final float getRed() { return this.mRed; }
	public final float getGreen() { return this.mGreen; }
	public final float getBlue() { return this.mBlue; }
	public final float getAlpha() { return this.mAlpha; }

	public final void setRed(final float pRed) { this.set(pRed, this.mGreen, this.mBlue, this.mAlpha); }
	public final void setGreen(final float pGreen) { this.set(this.mRed, pGreen, this.mBlue, this.mAlpha); }
	public final void setBlue(final float pBlue) { this.set(this.mRed, this.mGreen, pBlue, this.mAlpha); }
	public final void setAlpha(final float pAlpha) { this.set(this.mRed, this.mGreen, this.mBlue, pAlpha); }
	/** The setChecking forms return whether anything changed. */
	public final boolean setRedChecking(final float pRed) { if(this.mRed == pRed) { return false; } this.setRed(pRed); return true; }
	public final boolean setGreenChecking(final float pGreen) { if(this.mGreen == pGreen) { return false; } this.setGreen(pGreen); return true; }
	public final boolean setBlueChecking(final float pBlue) { if(this.mBlue == pBlue) { return false; } this.setBlue(pBlue); return true; }
	public final boolean setAlphaChecking(final float pAlpha) { if(this.mAlpha == pAlpha) { return false; } this.setAlpha(pAlpha); return true; }
	public final boolean setChecking(final float pRed, final float pGreen, final float pBlue) { return this.setChecking(pRed, pGreen, pBlue, this.mAlpha); }
	public final boolean setChecking(final float pRed, final float pGreen, final float pBlue, final float pAlpha) {
		if(this.mRed == pRed && this.mGreen == pGreen && this.mBlue == pBlue && this.mAlpha == pAlpha) { return false; }
		this.set(pRed, pGreen, pBlue, pAlpha);
		return true;
	}

	public final void set(final Color pColor) { this.set(pColor.mRed, pColor.mGreen, pColor.mBlue, pColor.mAlpha); }
	public final void set(final float pRed, final float pGreen, final float pBlue) { this.set(pRed, pGreen, pBlue, this.mAlpha); }
	public final void set(final float pRed, final float pGreen, final float pBlue, final float pAlpha) {
		this.mRed = pRed; this.mGreen = pGreen; this.mBlue = pBlue; this.mAlpha = pAlpha;
		this.mABGRPackedInt = pack(pRed, pGreen, pBlue, pAlpha);
		this.mABGRPackedFloat = Float.intBitsToFloat(this.mABGRPackedInt & 0xFEFFFFFF);
	}
	public final void reset() { this.set(1, 1, 1, 1); }

	/** Alpha in the top byte, then blue, green, red in the low byte. */
	public final int getABGRPackedInt() { return this.mABGRPackedInt; }
	public final float getABGRPackedFloat() { return this.mABGRPackedFloat; }
	public final float getPacked() { return this.mABGRPackedFloat; }
	public final int getARGBPackedInt() { return (to8(this.mAlpha) << 24) | (to8(this.mRed) << 16) | (to8(this.mGreen) << 8) | to8(this.mBlue); }

	public static int pack(final float pRed, final float pGreen, final float pBlue, final float pAlpha) {
		return (to8(pAlpha) << 24) | (to8(pBlue) << 16) | (to8(pGreen) << 8) | to8(pRed);
	}
	/**
	 * Clamps each channel to 0..1 and rounds, which is unlike AndEngine, whose packing truncates
	 * with (int)(255 * value) and does not clamp, so 0.5 packs to 128 here (127.5 rounded up) but
	 * to 127 in AndEngine.
	 */
	private static int to8(final float pValue) { return Math.round(Math.max(0, Math.min(1, pValue)) * 255) & 0xFF; }

	@Override public boolean equals(final Object pOther) {
		if(!(pOther instanceof Color)) { return false; }
		final Color c = (Color) pOther;
		return c.mRed == this.mRed && c.mGreen == this.mGreen && c.mBlue == this.mBlue && c.mAlpha == this.mAlpha;
	}
	@Override public int hashCode() { return this.mABGRPackedInt; }
	@Override public String toString() { return "[Red: " + this.mRed + ", Green: " + this.mGreen + ", Blue: " + this.mBlue + ", Alpha: " + this.mAlpha + "]"; }
}
