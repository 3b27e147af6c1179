// Stand-in for the AndEngine 2D engine (org.andengine.*): off-screen render target backed by a plain
// Bitmap. Nothing is drawn into it; begin() clears it to the given colour and getBitmap() returns a copy.
// init returns boolean (the game's fork) and the TextureManager may be null.
package org.andengine.opengl.texture.render;

import java.io.IOException;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.andengine.opengl.exception.GLException;
import org.andengine.opengl.exception.GLFrameBufferException;
import org.andengine.opengl.texture.PixelFormat;
import org.andengine.opengl.texture.Texture;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.util.GLState;

public class RenderTexture extends Texture {
	protected final int mWidth;
	protected final int mHeight;
	protected Bitmap mBitmap;
	protected boolean mInitialized;
	protected boolean mRendering;

	public RenderTexture(final TextureManager pTextureManager, final int pWidth, final int pHeight) {
		this(pTextureManager, pWidth, pHeight, PixelFormat.RGBA_8888, TextureOptions.NEAREST);
	}

	public RenderTexture(final TextureManager pTextureManager, final int pWidth, final int pHeight, final PixelFormat pPixelFormat) {
		this(pTextureManager, pWidth, pHeight, pPixelFormat, TextureOptions.NEAREST);
	}

	public RenderTexture(final TextureManager pTextureManager, final int pWidth, final int pHeight, final PixelFormat pPixelFormat, final TextureOptions pTextureOptions) {
		super(pTextureManager, pPixelFormat, pTextureOptions);
		this.mWidth = pWidth;
		this.mHeight = pHeight;
	}

	@Override public int getWidth() { return this.mWidth; }
	@Override public int getHeight() { return this.mHeight; }
	public boolean isInitialized() { return this.mInitialized; }

	/**
	 * Empty body, unlike AndEngine, which allocates the GL texture storage of width by height
	 * here.
	 */
	@Override
	protected void writeTextureToHardware(final GLState pGLState) throws IOException {
	}

	/** @return false when the size is not positive (nothing can be rendered). */
	public boolean init(final GLState pGLState) throws GLFrameBufferException, GLException {
		if(this.mWidth <= 0 || this.mHeight <= 0) {
			return false;
		}
		if(!this.mInitialized) {
			this.mBitmap = Bitmap.createBitmap(this.mWidth, this.mHeight, Bitmap.Config.ARGB_8888);
			try {
				this.loadToHardware(pGLState);
			} catch (final IOException e) {
				throw new GLException(e.toString());
			}
			this.mInitialized = true;
		}
		return true;
	}

	public void begin(final GLState pGLState) {
		this.begin(pGLState, false, false);
	}

	/**
	 * Only the matrix stacks are touched, and a null GLState is skipped; AndEngine also binds the
	 * render framebuffer and sets the viewport, and uses the GLState without a null check.
	 */
	public void begin(final GLState pGLState, final boolean pFlipX, final boolean pFlipY) {
		this.checkInitialized();
		this.mRendering = true;
		if(pGLState != null) {
			pGLState.pushProjectionGLMatrix();
			pGLState.loadProjectionGLMatrixIdentity();
			pGLState.orthoProjectionGLMatrixf(pFlipX ? this.mWidth : 0, pFlipX ? 0 : this.mWidth, pFlipY ? this.mHeight : 0, pFlipY ? 0 : this.mHeight, -1, 1);
			pGLState.pushModelViewGLMatrix();
			pGLState.loadModelViewGLMatrixIdentity();
		}
	}

	public void begin(final GLState pGLState, final float pRed, final float pGreen, final float pBlue, final float pAlpha) {
		this.begin(pGLState, false, false, pRed, pGreen, pBlue, pAlpha);
	}

	public void begin(final GLState pGLState, final boolean pFlipX, final boolean pFlipY, final float pRed, final float pGreen, final float pBlue, final float pAlpha) {
		this.begin(pGLState, pFlipX, pFlipY);
		this.clear(pRed, pGreen, pBlue, pAlpha);
	}

	/**
	 * Fills the bitmap with the colour, where AndEngine sets the GL clear colour and clears the
	 * bound framebuffer.
	 */
	public void clear(final float pRed, final float pGreen, final float pBlue, final float pAlpha) {
		this.checkInitialized();
		this.mBitmap.eraseColor(Color.argb(Math.round(pAlpha * 255), Math.round(pRed * 255), Math.round(pGreen * 255), Math.round(pBlue * 255)));
	}

	public void end(final GLState pGLState) {
		this.end(pGLState, false, false);
	}

	/**
	 * pFlush and pFinish are ignored here, unlike AndEngine, which calls finish or flush on the
	 * GLState when they are set.
	 */
	public void end(final GLState pGLState, final boolean pFlush, final boolean pFinish) {
		if(this.mRendering && pGLState != null) {
			pGLState.popModelViewGLMatrix();
			pGLState.popProjectionGLMatrix();
		}
		this.mRendering = false;
	}

	/** A copy of the render target (ARGB_8888, width x height). */
	public Bitmap getBitmap(final GLState pGLState) {
		// Because nothing is ever drawn, the copy holds only the last clear colour, unlike
		// AndEngine, which reads the framebuffer's pixels back.
		this.checkInitialized();
		return this.mBitmap.copy(Bitmap.Config.ARGB_8888, true);
	}

	public void destroy(final GLState pGLState) {
		this.unloadFromHardware(pGLState);
		if(this.mBitmap != null) {
			this.mBitmap.recycle();
			this.mBitmap = null;
		}
		this.mInitialized = false;
		this.mRendering = false;
	}

	private void checkInitialized() {
		if(!this.mInitialized) {
			throw new GLException("RenderTexture is not initialized.");
		}
	}
}
