// Stand-in for the AndEngine 2D engine (org.andengine.*): atlas of bitmap sources. load() asks each source for its bitmap (a source
// that yields none is logged) and releases it again; only sizes and positions are kept.
package org.andengine.opengl.texture.atlas.bitmap;

import java.io.IOException;

import android.graphics.Bitmap;
import android.util.Log;

import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.TextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;
import org.andengine.opengl.texture.bitmap.BitmapTexture.BitmapTextureFormat;
import org.andengine.opengl.util.GLState;

public class BitmapTextureAtlas extends TextureAtlas<IBitmapTextureAtlasSource> {
	private final BitmapTextureFormat mBitmapTextureFormat;

	public BitmapTextureAtlas(final TextureManager pTextureManager, final int pWidth, final int pHeight) {
		this(pTextureManager, pWidth, pHeight, BitmapTextureFormat.RGBA_8888, TextureOptions.DEFAULT);
	}

	public BitmapTextureAtlas(final TextureManager pTextureManager, final int pWidth, final int pHeight, final BitmapTextureFormat pBitmapTextureFormat) {
		this(pTextureManager, pWidth, pHeight, pBitmapTextureFormat, TextureOptions.DEFAULT);
	}

	public BitmapTextureAtlas(final TextureManager pTextureManager, final int pWidth, final int pHeight, final TextureOptions pTextureOptions) throws IllegalArgumentException {
		this(pTextureManager, pWidth, pHeight, BitmapTextureFormat.RGBA_8888, pTextureOptions);
	}

	public BitmapTextureAtlas(final TextureManager pTextureManager, final int pWidth, final int pHeight, final BitmapTextureFormat pBitmapTextureFormat, final TextureOptions pTextureOptions) throws IllegalArgumentException {
		super(pTextureManager, pWidth, pHeight, (pBitmapTextureFormat == null ? BitmapTextureFormat.RGBA_8888 : pBitmapTextureFormat).getPixelFormat(), pTextureOptions);
		this.mBitmapTextureFormat = (pBitmapTextureFormat == null) ? BitmapTextureFormat.RGBA_8888 : pBitmapTextureFormat;
	}

	public BitmapTextureFormat getBitmapTextureFormat() {
		return this.mBitmapTextureFormat;
	}

	@Override
	protected void writeTextureToHardware(final GLState pGLState) throws IOException {
		for(final IBitmapTextureAtlasSource source : this.mTextureAtlasSources) {
			// Each bitmap is only fetched and then recycled, and no pixels reach any texture.
			// AndEngine writes each one into the GL texture at the source's position.
			final Bitmap bitmap = source.onLoadBitmap(this.mBitmapTextureFormat.getBitmapConfig());
			if(bitmap == null) {
				// A source that yields no bitmap is only logged here, unlike AndEngine, which
				// throws.
				Log.w("AndEngine", "No bitmap from " + source + " in " + this);
			} else {
				bitmap.recycle();
			}
		}
	}
}
