// Stand-in for the AndEngine 2D engine (org.andengine.*): a texture read from an image stream. The
// constructor and every load open onGetInputStream() and read the image size by bounds decoding.
package org.andengine.opengl.texture.bitmap;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.andengine.opengl.texture.PixelFormat;
import org.andengine.opengl.texture.Texture;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.util.GLState;

public abstract class BitmapTexture extends Texture {
	private int mWidth;
	private int mHeight;
	private final BitmapTextureFormat mBitmapTextureFormat;

	public BitmapTexture(final TextureManager pTextureManager) throws IOException {
		this(pTextureManager, BitmapTextureFormat.RGBA_8888, TextureOptions.DEFAULT);
	}

	public BitmapTexture(final TextureManager pTextureManager, final BitmapTextureFormat pBitmapTextureFormat) throws IOException {
		this(pTextureManager, pBitmapTextureFormat, TextureOptions.DEFAULT);
	}

	public BitmapTexture(final TextureManager pTextureManager, final TextureOptions pTextureOptions) throws IOException {
		this(pTextureManager, BitmapTextureFormat.RGBA_8888, pTextureOptions);
	}

	public BitmapTexture(final TextureManager pTextureManager, final BitmapTextureFormat pBitmapTextureFormat, final TextureOptions pTextureOptions) throws IOException {
		super(pTextureManager, (pBitmapTextureFormat == null ? BitmapTextureFormat.RGBA_8888 : pBitmapTextureFormat).getPixelFormat(), pTextureOptions);
		this.mBitmapTextureFormat = (pBitmapTextureFormat == null) ? BitmapTextureFormat.RGBA_8888 : pBitmapTextureFormat;
		// A null format falls back to RGBA_8888 here; AndEngine calls getPixelFormat() on it
		// directly and so throws.
		this.readBounds();
	}

	@Override public int getWidth() { return this.mWidth; }
	@Override public int getHeight() { return this.mHeight; }
	public BitmapTextureFormat getBitmapTextureFormat() { return this.mBitmapTextureFormat; }

	protected abstract InputStream onGetInputStream() throws IOException;

	@Override
	protected void writeTextureToHardware(final GLState pGLState) throws IOException {
		// AndEngine decodes the whole bitmap here and uploads it to the bound GL texture; this
		// stub only rereads the image size and sends nothing to the hardware.
		this.readBounds();
	}

	/** Opens the stream, reads the image size and closes it. */
	private void readBounds() throws IOException {
		final InputStream in = this.onGetInputStream();
		if(in == null) {
			throw new FileNotFoundException("No input stream for " + this);
		}
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		try {
			BitmapFactory.decodeStream(in, null, options);
		} finally {
			try {
				in.close();
			} catch (final IOException e) {
				// ignored
			}
		}
		if(options.outWidth <= 0 || options.outHeight <= 0) {
			throw new IOException("Could not read the image size of " + this);
		}
		this.mWidth = options.outWidth;
		this.mHeight = options.outHeight;
	}

	public static enum BitmapTextureFormat {
		RGBA_8888(Bitmap.Config.ARGB_8888, PixelFormat.RGBA_8888),
		RGB_565(Bitmap.Config.RGB_565, PixelFormat.RGB_565),
		@SuppressWarnings("deprecation")
		RGBA_4444(Bitmap.Config.ARGB_4444, PixelFormat.RGBA_4444),
		A_8(Bitmap.Config.ALPHA_8, PixelFormat.A_8);

		private final Bitmap.Config mBitmapConfig;
		private final PixelFormat mPixelFormat;

		private BitmapTextureFormat(final Bitmap.Config pBitmapConfig, final PixelFormat pPixelFormat) {
			this.mBitmapConfig = pBitmapConfig;
			this.mPixelFormat = pPixelFormat;
		}

		public Bitmap.Config getBitmapConfig() { return this.mBitmapConfig; }
		public PixelFormat getPixelFormat() { return this.mPixelFormat; }

		public static BitmapTextureFormat fromPixelFormat(final PixelFormat pPixelFormat) {
			for(final BitmapTextureFormat format : BitmapTextureFormat.values()) {
				if(format.mPixelFormat == pPixelFormat) {
					return format;
				}
			}
			throw new IllegalArgumentException("Unsupported PixelFormat: '" + pPixelFormat + "'.");
		}
	}
}
