// Stand-in for the AndEngine 2D engine (org.andengine.*): a transparent source of a given size.
package org.andengine.opengl.texture.atlas.bitmap.source;

import android.graphics.Bitmap;

import org.andengine.opengl.texture.atlas.source.BaseTextureAtlasSource;

public class EmptyBitmapTextureAtlasSource extends BaseTextureAtlasSource implements IBitmapTextureAtlasSource {
	public EmptyBitmapTextureAtlasSource(final int pTextureWidth, final int pTextureHeight) {
		this(0, 0, pTextureWidth, pTextureHeight);
	}

	public EmptyBitmapTextureAtlasSource(final int pTextureX, final int pTextureY, final int pTextureWidth, final int pTextureHeight) {
		super(pTextureX, pTextureY, pTextureWidth, pTextureHeight);
	}

	@Override
	public EmptyBitmapTextureAtlasSource deepCopy() {
		return new EmptyBitmapTextureAtlasSource(this.mTextureX, this.mTextureY, this.mTextureWidth, this.mTextureHeight);
	}

	@Override
	public Bitmap onLoadBitmap(final Bitmap.Config pBitmapConfig) {
		// AndEngine passes the size unchanged, so createBitmap throws on a 0 side; here it becomes
		// 1.
		return Bitmap.createBitmap(Math.max(1, this.mTextureWidth), Math.max(1, this.mTextureHeight), pBitmapConfig);
	}
}
