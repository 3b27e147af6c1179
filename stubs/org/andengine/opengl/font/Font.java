// Stand-in for the AndEngine 2D engine (org.andengine.*): a TrueType font measured with android.graphics.Paint (typeface, size,
// antialias). When Paint measures nothing useful (no native graphics), each letter is size wide and
// the line height is the size. Letters are made on demand and placed in rows on the font's texture
// (placement wraps to the top when the texture is full; nothing is drawn).
package org.andengine.opengl.font;

import java.util.HashMap;

import android.graphics.Paint;
import android.graphics.Typeface;

import org.andengine.opengl.font.exception.FontException;
import org.andengine.opengl.font.exception.LetterNotFoundException;
import org.andengine.opengl.texture.ITexture;

public class Font implements IFont {
	protected final FontManager mFontManager;
	protected final ITexture mTexture;
	protected final Typeface mTypeface;
	protected final float mSize;
	protected final boolean mAntiAlias;
	protected final int mColor;
	protected final Paint mPaint;
	protected final boolean mPaintMeasures;
	protected final float mLineHeight;
	protected final float mAscent;
	protected final float mDescent;
	protected final HashMap<Character, Letter> mManagedCharacterToLetterMap = new HashMap<Character, Letter>();
	private int mCurrentTextureX;
	private int mCurrentTextureY;

	public Font(final FontManager pFontManager, final ITexture pTexture, final Typeface pTypeface, final float pSize, final boolean pAntiAlias, final int pColor) {
		this.mFontManager = pFontManager;
		this.mTexture = pTexture;
		this.mTypeface = (pTypeface == null) ? Typeface.DEFAULT : pTypeface;
		this.mSize = pSize;
		this.mAntiAlias = pAntiAlias;
		this.mColor = pColor;

		this.mPaint = new Paint();
		this.mPaint.setTypeface(this.mTypeface);
		this.mPaint.setTextSize(pSize);
		this.mPaint.setAntiAlias(pAntiAlias);
		this.mPaint.setColor(pColor);

		final float m = this.mPaint.measureText("M");
		this.mPaintMeasures = m > 0 && Math.abs(m - 1f) > 1e-3f;
		final Paint.FontMetrics fontMetrics = this.mPaint.getFontMetrics();
		if(this.mPaintMeasures && fontMetrics != null && fontMetrics.descent - fontMetrics.ascent > 0) {
			this.mAscent = fontMetrics.ascent;
			this.mDescent = fontMetrics.descent;
			this.mLineHeight = (float) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
		} else {
			this.mAscent = -pSize;
			this.mDescent = 0;
			this.mLineHeight = pSize;
		}
	}

	public FontManager getFontManager() { return this.mFontManager; }
	public Typeface getTypeface() { return this.mTypeface; }
	public float getSize() { return this.mSize; }
	public boolean isAntiAlias() { return this.mAntiAlias; }
	public int getColor() { return this.mColor; }
	public float getAscent() { return this.mAscent; }
	public float getDescent() { return this.mDescent; }
	public Paint getPaint() { return this.mPaint; }
	@Override public ITexture getTexture() { return this.mTexture; }
	@Override public float getLineHeight() { return this.mLineHeight; }

	@Override
	public void load() {
		this.mTexture.load();
		if(this.mFontManager != null) {
			this.mFontManager.loadFont(this);
		}
	}

	@Override
	public void unload() {
		this.mTexture.unload();
		if(this.mFontManager != null) {
			this.mFontManager.unloadFont(this);
		}
	}

	public synchronized void prepareLetters(final char ... pCharacters) throws FontException {
		for(final char character : pCharacters) {
			this.getLetter(character);
		}
	}

	@Override
	public synchronized Letter getLetter(final char pCharacter) throws LetterNotFoundException {
		Letter letter = this.mManagedCharacterToLetterMap.get(pCharacter);
		if(letter == null) {
			letter = this.createLetter(pCharacter);
			this.mManagedCharacterToLetterMap.put(pCharacter, letter);
		}
		return letter;
	}

	public synchronized boolean hasLetter(final char pCharacter) {
		return this.mManagedCharacterToLetterMap.containsKey(pCharacter);
	}

	/** Advance of one character: Paint's measure, or the size when Paint can't measure. */
	protected float measureCharacter(final char pCharacter) {
		return this.mPaintMeasures ? this.mPaint.measureText(String.valueOf(pCharacter)) : this.mSize;
	}

	protected Letter createLetter(final char pCharacter) {
		final float advance = this.measureCharacter(pCharacter);
		final int width = (int) Math.ceil(advance);
		final int height = (int) Math.ceil(this.mLineHeight);
		final int textureWidth = Math.max(1, this.mTexture.getWidth());
		final int textureHeight = Math.max(1, this.mTexture.getHeight());
		if(this.mCurrentTextureX + width > textureWidth) {
			this.mCurrentTextureX = 0;
			this.mCurrentTextureY += height;
		}
		// When the texture is full this stub wraps back to the top row and reuses space already
		// given to other letters, unlike AndEngine's Font, which throws a FontException when there
		// is not enough space for a new Letter.
		if(this.mCurrentTextureY + height > textureHeight) {
			this.mCurrentTextureY = 0;
		}
		final int x = this.mCurrentTextureX;
		final int y = this.mCurrentTextureY;
		this.mCurrentTextureX += width;
		// The offsets here are always 0 and no glyph is ever drawn into the texture, whereas
		// AndEngine's Font takes each letter's offsets from its glyph bounds and renders the glyph
		// into the texture on its next update.
		return new Letter(pCharacter, advance, width, height, x, y, 0, 0, (float) x / textureWidth, (float) y / textureHeight, (float) (x + width) / textureWidth, (float) (y + height) / textureHeight);
	}
}
