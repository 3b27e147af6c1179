// Stand-in for the AndEngine 2D engine (org.andengine.*): a rectangle of a texture. Width/height are the displayed size; a rotated
// region covers height x width texels. UVs are position / texture size (0 when the texture has no size).
package org.andengine.opengl.texture.region;

import org.andengine.opengl.texture.ITexture;

public class TextureRegion extends BaseTextureRegion implements ITextureRegion {
	protected float mTextureX;
	protected float mTextureY;
	protected float mTextureWidth;
	protected float mTextureHeight;
	protected final boolean mRotated;
	protected float mU, mU2, mV, mV2;

	public TextureRegion(final ITexture pTexture, final float pTextureX, final float pTextureY, final float pTextureWidth, final float pTextureHeight) {
		this(pTexture, pTextureX, pTextureY, pTextureWidth, pTextureHeight, false);
	}

	public TextureRegion(final ITexture pTexture, final float pTextureX, final float pTextureY, final float pTextureWidth, final float pTextureHeight, final boolean pRotated) {
		super(pTexture);
		this.mTextureX = pTextureX;
		this.mTextureY = pTextureY;
		this.mTextureWidth = pTextureWidth;
		this.mTextureHeight = pTextureHeight;
		this.mRotated = pRotated;
		this.updateUV();
	}

	@Override
	public TextureRegion deepCopy() {
		return new TextureRegion(this.mTexture, this.mTextureX, this.mTextureY, this.mTextureWidth, this.mTextureHeight, this.mRotated);
	}

	@Override public float getTextureX() { return this.mTextureX; }
	@Override public float getTextureY() { return this.mTextureY; }
	@Override public void setTextureX(final float pTextureX) { this.mTextureX = pTextureX; this.updateUV(); }
	@Override public void setTextureY(final float pTextureY) { this.mTextureY = pTextureY; this.updateUV(); }
	@Override public void setTexturePosition(final float pTextureX, final float pTextureY) { this.mTextureX = pTextureX; this.mTextureY = pTextureY; this.updateUV(); }
	/**
	 * AndEngine's getWidth and getHeight swap the stored sizes for a rotated region; here they
	 * return them as stored, and updateUV does the swap instead.
	 */
	@Override public float getWidth() { return this.mTextureWidth; }
	@Override public float getHeight() { return this.mTextureHeight; }
	@Override public void setTextureWidth(final float pTextureWidth) { this.mTextureWidth = pTextureWidth; this.updateUV(); }
	@Override public void setTextureHeight(final float pTextureHeight) { this.mTextureHeight = pTextureHeight; this.updateUV(); }
	@Override public void setTextureSize(final float pTextureWidth, final float pTextureHeight) { this.mTextureWidth = pTextureWidth; this.mTextureHeight = pTextureHeight; this.updateUV(); }
	@Override public void set(final float pTextureX, final float pTextureY, final float pTextureWidth, final float pTextureHeight) { this.mTextureX = pTextureX; this.mTextureY = pTextureY; this.mTextureWidth = pTextureWidth; this.mTextureHeight = pTextureHeight; this.updateUV(); }
	@Override public float getU() { return this.mU; }
	@Override public float getU2() { return this.mU2; }
	@Override public float getV() { return this.mV; }
	@Override public float getV2() { return this.mV2; }
	@Override public boolean isRotated() { return this.mRotated; }

	public void updateUV() {
		// AndEngine reads the texture size without a null check and divides without a zero check;
		// here a null or zero-sized texture gives UVs of 0.
		final float textureWidth = (this.mTexture == null) ? 0 : this.mTexture.getWidth();
		final float textureHeight = (this.mTexture == null) ? 0 : this.mTexture.getHeight();
		final float spanX = this.mRotated ? this.mTextureHeight : this.mTextureWidth;
		final float spanY = this.mRotated ? this.mTextureWidth : this.mTextureHeight;
		this.mU = (textureWidth > 0) ? this.mTextureX / textureWidth : 0;
		this.mU2 = (textureWidth > 0) ? (this.mTextureX + spanX) / textureWidth : 0;
		this.mV = (textureHeight > 0) ? this.mTextureY / textureHeight : 0;
		this.mV2 = (textureHeight > 0) ? (this.mTextureY + spanY) / textureHeight : 0;
	}

	@Override
	public String toString() {
		return this.getClass().getSimpleName() + "[x=" + this.mTextureX + ", y=" + this.mTextureY + ", w=" + this.mTextureWidth + ", h=" + this.mTextureHeight + (this.mRotated ? ", rotated" : "") + "]";
	}
}
