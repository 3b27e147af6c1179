// Stand-in for the AndEngine 2D engine (org.andengine.*): a Font drawn with an outline; keeps the stroke width and colour.
package org.andengine.opengl.font;

import android.graphics.Typeface;

import org.andengine.opengl.texture.ITexture;

public class StrokeFont extends Font {
	protected final float mStrokeWidth;
	protected final int mStrokeColor;
	protected final boolean mStrokeOnly;

	public StrokeFont(final FontManager pFontManager, final ITexture pTexture, final Typeface pTypeface, final float pSize, final boolean pAntiAlias, final int pColor, final float pStrokeWidth, final int pStrokeColor) {
		this(pFontManager, pTexture, pTypeface, pSize, pAntiAlias, pColor, pStrokeWidth, pStrokeColor, false);
	}

	public StrokeFont(final FontManager pFontManager, final ITexture pTexture, final Typeface pTypeface, final float pSize, final boolean pAntiAlias, final int pColor, final float pStrokeWidth, final int pStrokeColor, final boolean pStrokeOnly) {
		super(pFontManager, pTexture, pTypeface, pSize, pAntiAlias, pColor);
		// The stroke settings are only stored here, while AndEngine also builds from them a stroke
		// Paint that draws each letter's outline.
		this.mStrokeWidth = pStrokeWidth;
		this.mStrokeColor = pStrokeColor;
		this.mStrokeOnly = pStrokeOnly;
	}

	public float getStrokeWidth() { return this.mStrokeWidth; }
	public int getStrokeColor() { return this.mStrokeColor; }
	public boolean isStrokeOnly() { return this.mStrokeOnly; }
}
