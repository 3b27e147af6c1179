// Stand-in for the AndEngine 2D engine (org.andengine.*): a source placed into a texture atlas (its position and size in the atlas).
package org.andengine.opengl.texture.atlas.source;

public interface ITextureAtlasSource {
	public int getTextureX();
	public int getTextureY();
	public void setTextureX(final int pTextureX);
	public void setTextureY(final int pTextureY);
	public int getTextureWidth();
	public int getTextureHeight();
	public void setTextureWidth(final int pTextureWidth);
	public void setTextureHeight(final int pTextureHeight);
	public ITextureAtlasSource deepCopy();
}
