// Stand-in for the AndEngine 2D engine (org.andengine.*): an atlas source that can produce its bitmap.
package org.andengine.opengl.texture.atlas.bitmap.source;

import android.graphics.Bitmap;

import org.andengine.opengl.texture.atlas.source.ITextureAtlasSource;

public interface IBitmapTextureAtlasSource extends ITextureAtlasSource {
	@Override
	public IBitmapTextureAtlasSource deepCopy();
	public Bitmap onLoadBitmap(final Bitmap.Config pBitmapConfig);
}
