// Stand-in for the AndEngine 2D engine (org.andengine.*): one glyph of a font: its size, offsets, advance, texture rectangle / UVs
// and kernings against following characters.
package org.andengine.opengl.font;

import java.util.HashMap;

public class Letter {
	public final char mCharacter;
	public final float mAdvance;
	public final int mWidth;
	public final int mHeight;
	public final int mTextureX;
	public final int mTextureY;
	public final int mTextureWidth;
	public final int mTextureHeight;
	public final float mOffsetX;
	public final float mOffsetY;
	public final float mU;
	public final float mV;
	public final float mU2;
	public final float mV2;
	private HashMap<Character, Integer> mKernings;

	public Letter(final char pCharacter, final float pAdvance, final int pWidth, final int pHeight, final int pTextureX, final int pTextureY, final float pOffsetX, final float pOffsetY, final float pU, final float pV, final float pU2, final float pV2) {
		this.mCharacter = pCharacter;
		this.mAdvance = pAdvance;
		this.mWidth = pWidth;
		this.mHeight = pHeight;
		this.mTextureX = pTextureX;
		this.mTextureY = pTextureY;
		this.mTextureWidth = pWidth;
		this.mTextureHeight = pHeight;
		this.mOffsetX = pOffsetX;
		this.mOffsetY = pOffsetY;
		this.mU = pU;
		this.mV = pV;
		this.mU2 = pU2;
		this.mV2 = pV2;
	}

	public char getCharacter() { return this.mCharacter; }
	public float getAdvance() { return this.mAdvance; }

	public void addKerning(final char pCharacter, final int pKerning) {
		if(this.mKernings == null) {
			this.mKernings = new HashMap<Character, Integer>();
		}
		this.mKernings.put(pCharacter, pKerning);
	}

	/** Extra advance when pCharacter follows this letter (0 if none). */
	public int getKerning(final char pCharacter) {
		if(this.mKernings == null) {
			return 0;
		}
		final Integer kerning = this.mKernings.get(pCharacter);
		return (kerning == null) ? 0 : kerning;
	}

	@Override
	public String toString() {
		return "Letter['" + this.mCharacter + "', advance=" + this.mAdvance + ", " + this.mWidth + "x" + this.mHeight + "]";
	}
}
