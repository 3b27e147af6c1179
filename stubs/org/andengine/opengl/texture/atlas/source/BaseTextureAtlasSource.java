// Stand-in for the AndEngine 2D engine (org.andengine.*): position/size holder for atlas sources.
package org.andengine.opengl.texture.atlas.source;

public abstract class BaseTextureAtlasSource implements ITextureAtlasSource {
	protected int mTextureX;
	protected int mTextureY;
	protected int mTextureWidth;
	protected int mTextureHeight;

	public BaseTextureAtlasSource(final int pTextureX, final int pTextureY, final int pTextureWidth, final int pTextureHeight) {
		this.mTextureX = pTextureX;
		this.mTextureY = pTextureY;
		this.mTextureWidth = pTextureWidth;
		this.mTextureHeight = pTextureHeight;
	}

	@Override public int getTextureX() { return this.mTextureX; }
	@Override public int getTextureY() { return this.mTextureY; }
	@Override public void setTextureX(final int pTextureX) { this.mTextureX = pTextureX; }
	@Override public void setTextureY(final int pTextureY) { this.mTextureY = pTextureY; }
	@Override public int getTextureWidth() { return this.mTextureWidth; }
	@Override public int getTextureHeight() { return this.mTextureHeight; }
	@Override public void setTextureWidth(final int pTextureWidth) { this.mTextureWidth = pTextureWidth; }
	@Override public void setTextureHeight(final int pTextureHeight) { this.mTextureHeight = pTextureHeight; }

	@Override
	public String toString() {
		return this.getClass().getSimpleName() + "(x=" + this.mTextureX + ", y=" + this.mTextureY + ", w=" + this.mTextureWidth + ", h=" + this.mTextureHeight + ")";
	}
}
