// Stand-in for the AndEngine 2D engine (org.andengine.*): a rectangle of a texture (position, size, rotated flag, UVs).
package org.andengine.opengl.texture.region;

import org.andengine.opengl.texture.ITexture;

public interface ITextureRegion {
	public float getTextureX();
	public float getTextureY();
	public void setTextureX(final float pTextureX);
	public void setTextureY(final float pTextureY);
	public void setTexturePosition(final float pTextureX, final float pTextureY);
	public float getWidth();
	public float getHeight();
	public void setTextureWidth(final float pTextureWidth);
	public void setTextureHeight(final float pTextureHeight);
	public void setTextureSize(final float pTextureWidth, final float pTextureHeight);
	public void set(final float pTextureX, final float pTextureY, final float pTextureWidth, final float pTextureHeight);
	public float getU();
	public float getU2();
	public float getV();
	public float getV2();
	public boolean isRotated();
	public ITexture getTexture();
	public ITextureRegion deepCopy();
}
