// Stand-in for the AndEngine 2D engine (org.andengine.*): a sprite drawn as the diamond inscribed in its rectangle (for hit tests too).
package org.andengine.entity.sprite;

import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class DiamondSprite extends Sprite {
	public DiamondSprite(final float pX, final float pY, final ITextureRegion pTextureRegion, final VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pTextureRegion, pVertexBufferObjectManager);
	}

	public DiamondSprite(final float pX, final float pY, final float pWidth, final float pHeight, final ITextureRegion pTextureRegion, final VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pWidth, pHeight, pTextureRegion, pVertexBufferObjectManager);
	}

	/** Inside when the local point lies in the diamond whose corners are the edge midpoints. */
	@Override
	public boolean contains(final float pX, final float pY) {
		final float[] local = this.convertSceneToLocalCoordinates(pX, pY, new float[2]);
		if(this.mWidth <= 0 || this.mHeight <= 0) {
			return false;
		}
		final float dX = Math.abs(local[0] - this.mWidth * 0.5f) / (this.mWidth * 0.5f);
		final float dY = Math.abs(local[1] - this.mHeight * 0.5f) / (this.mHeight * 0.5f);
		return dX + dY <= 1;
	}
}
