// Stand-in for the AndEngine 2D engine (org.andengine.*): a texture region made of tiles; the plain getters answer for the current tile.
package org.andengine.opengl.texture.region;

public interface ITiledTextureRegion extends ITextureRegion {
	public int getCurrentTileIndex();
	public void setCurrentTileIndex(final int pCurrentTileIndex);
	public void nextTile();
	public int getTileCount();
	public ITextureRegion getTextureRegion(final int pTileIndex);
	public float getTextureX(final int pTileIndex);
	public float getTextureY(final int pTileIndex);
	public float getWidth(final int pTileIndex);
	public float getHeight(final int pTileIndex);
	public float getU(final int pTileIndex);
	public float getU2(final int pTileIndex);
	public float getV(final int pTileIndex);
	public float getV2(final int pTileIndex);
	public boolean isRotated(final int pTileIndex);
	@Override
	public ITiledTextureRegion deepCopy();
}
