// Stand-in for the AndEngine 2D engine (org.andengine.*): a tiled texture region from a list of regions of one texture.
package org.andengine.opengl.texture.region;

import org.andengine.opengl.texture.ITexture;

public class TiledTextureRegion extends BaseTextureRegion implements ITiledTextureRegion {
	protected final ITextureRegion[] mTextureRegions;
	protected int mCurrentTileIndex;

	/**
	 * This stub keeps the regions without checking them, unlike AndEngine, whose varargs
	 * constructor throws IllegalArgumentException when a region does not lie on the given texture.
	 */
	public TiledTextureRegion(final ITexture pTexture, final ITextureRegion ... pTextureRegions) {
		super(pTexture);
		this.mTextureRegions = pTextureRegions;
	}

	public static TiledTextureRegion create(final ITexture pTexture, final int pTextureX, final int pTextureY, final int pTextureWidth, final int pTextureHeight, final int pTileColumns, final int pTileRows) {
		final ITextureRegion[] regions = new ITextureRegion[pTileColumns * pTileRows];
		final int tileWidth = pTextureWidth / pTileColumns;
		final int tileHeight = pTextureHeight / pTileRows;
		for(int column = 0; column < pTileColumns; column++) {
			for(int row = 0; row < pTileRows; row++) {
				regions[row * pTileColumns + column] = new TextureRegion(pTexture, pTextureX + column * tileWidth, pTextureY + row * tileHeight, tileWidth, tileHeight);
			}
		}
		return new TiledTextureRegion(pTexture, regions);
	}

	@Override
	public TiledTextureRegion deepCopy() {
		final ITextureRegion[] regions = new ITextureRegion[this.mTextureRegions.length];
		for(int i = 0; i < regions.length; i++) {
			regions[i] = this.mTextureRegions[i].deepCopy();
		}
		final TiledTextureRegion copy = new TiledTextureRegion(this.mTexture, regions);
		copy.setCurrentTileIndex(this.mCurrentTileIndex);
		return copy;
	}

	private ITextureRegion current() { return this.mTextureRegions[this.mCurrentTileIndex]; }

	@Override public int getCurrentTileIndex() { return this.mCurrentTileIndex; }
	@Override public void setCurrentTileIndex(final int pCurrentTileIndex) { this.mCurrentTileIndex = pCurrentTileIndex; }
	@Override public void nextTile() { this.mCurrentTileIndex = (this.mCurrentTileIndex + 1) % this.mTextureRegions.length; }
	@Override public int getTileCount() { return this.mTextureRegions.length; }
	@Override public ITextureRegion getTextureRegion(final int pTileIndex) { return this.mTextureRegions[pTileIndex]; }
	@Override public float getTextureX(final int pTileIndex) { return this.mTextureRegions[pTileIndex].getTextureX(); }
	@Override public float getTextureY(final int pTileIndex) { return this.mTextureRegions[pTileIndex].getTextureY(); }
	@Override public float getWidth(final int pTileIndex) { return this.mTextureRegions[pTileIndex].getWidth(); }
	@Override public float getHeight(final int pTileIndex) { return this.mTextureRegions[pTileIndex].getHeight(); }
	@Override public float getU(final int pTileIndex) { return this.mTextureRegions[pTileIndex].getU(); }
	@Override public float getU2(final int pTileIndex) { return this.mTextureRegions[pTileIndex].getU2(); }
	@Override public float getV(final int pTileIndex) { return this.mTextureRegions[pTileIndex].getV(); }
	@Override public float getV2(final int pTileIndex) { return this.mTextureRegions[pTileIndex].getV2(); }
	@Override public boolean isRotated(final int pTileIndex) { return this.mTextureRegions[pTileIndex].isRotated(); }

	@Override public float getTextureX() { return this.current().getTextureX(); }
	@Override public float getTextureY() { return this.current().getTextureY(); }
	@Override public void setTextureX(final float pTextureX) { this.current().setTextureX(pTextureX); }
	@Override public void setTextureY(final float pTextureY) { this.current().setTextureY(pTextureY); }
	@Override public void setTexturePosition(final float pTextureX, final float pTextureY) { this.current().setTexturePosition(pTextureX, pTextureY); }
	@Override public float getWidth() { return this.current().getWidth(); }
	@Override public float getHeight() { return this.current().getHeight(); }
	@Override public void setTextureWidth(final float pTextureWidth) { this.current().setTextureWidth(pTextureWidth); }
	@Override public void setTextureHeight(final float pTextureHeight) { this.current().setTextureHeight(pTextureHeight); }
	@Override public void setTextureSize(final float pTextureWidth, final float pTextureHeight) { this.current().setTextureSize(pTextureWidth, pTextureHeight); }
	@Override public void set(final float pTextureX, final float pTextureY, final float pTextureWidth, final float pTextureHeight) { this.current().set(pTextureX, pTextureY, pTextureWidth, pTextureHeight); }
	@Override public float getU() { return this.current().getU(); }
	@Override public float getU2() { return this.current().getU2(); }
	@Override public float getV() { return this.current().getV(); }
	@Override public float getV2() { return this.current().getV2(); }
	@Override public boolean isRotated() { return this.current().isRotated(); }
}
