// Stand-in for the AndEngine 2D engine (org.andengine.*): base texture. "Hardware" is only a flag and
// an id; subclasses read their data in writeTextureToHardware.
package org.andengine.opengl.texture;

import java.io.IOException;

import android.util.Log;

import org.andengine.opengl.util.GLState;

public abstract class Texture implements ITexture {
	private static int sNextHardwareTextureID = 1;

	protected final TextureManager mTextureManager;
	protected final PixelFormat mPixelFormat;
	protected final TextureOptions mTextureOptions;
	protected int mHardwareTextureID = -1;
	protected boolean mLoadedToHardware;
	protected boolean mUpdateOnHardwareNeeded;

	public Texture(final TextureManager pTextureManager, final PixelFormat pPixelFormat, final TextureOptions pTextureOptions) throws IllegalArgumentException {
		this.mTextureManager = pTextureManager;
		this.mPixelFormat = (pPixelFormat == null) ? PixelFormat.RGBA_8888 : pPixelFormat;
		this.mTextureOptions = (pTextureOptions == null) ? TextureOptions.DEFAULT : pTextureOptions;
	}

	@Override public int getHardwareTextureID() { return this.mHardwareTextureID; }
	@Override public boolean isLoadedToHardware() { return this.mLoadedToHardware; }
	@Override public void setNotLoadedToHardware() { this.mLoadedToHardware = false; this.mHardwareTextureID = -1; }
	@Override public boolean isUpdateOnHardwareNeeded() { return this.mUpdateOnHardwareNeeded; }
	@Override public void setUpdateOnHardwareNeeded(final boolean pUpdateOnHardwareNeeded) { this.mUpdateOnHardwareNeeded = pUpdateOnHardwareNeeded; }
	@Override public TextureOptions getTextureOptions() { return this.mTextureOptions; }
	@Override public PixelFormat getPixelFormat() { return this.mPixelFormat; }
	@Override public int getTextureMemorySize() { return this.getWidth() * this.getHeight() * Math.max(0, this.mPixelFormat.getBitsPerPixel()) / 8; }
	public TextureManager getTextureManager() { return this.mTextureManager; }

	protected abstract void writeTextureToHardware(final GLState pGLState) throws IOException;

	@Override
	public void load() {
		if(this.mTextureManager != null) {
			this.mTextureManager.loadTexture(this);
		}
		if(!this.mLoadedToHardware) {
			try {
				this.loadToHardware(null);
			} catch (final IOException e) {
				Log.e("AndEngine", "Could not load " + this + ": " + e);
			}
		}
	}

	@Override
	public void load(final GLState pGLState) throws IOException {
		if(this.mTextureManager != null) {
			this.mTextureManager.loadTexture(this);
		}
		this.loadToHardware(pGLState);
	}

	@Override
	public void unload() {
		if(this.mTextureManager != null) {
			this.mTextureManager.unloadTexture(this);
		}
		this.unloadFromHardware(null);
	}

	@Override
	public void unload(final GLState pGLState) {
		this.unload();
	}

	@Override
	public void loadToHardware(final GLState pGLState) throws IOException {
		// No GL texture is created, bound or given its options here: the id is just the next value
		// of a static counter, starting at 1 and shared by all textures. AndEngine instead
		// generates and binds a real GL texture and writes the texture options before the data.
		this.writeTextureToHardware(pGLState);
		synchronized(Texture.class) {
			this.mHardwareTextureID = sNextHardwareTextureID++;
		}
		this.mLoadedToHardware = true;
		this.mUpdateOnHardwareNeeded = false;
	}

	@Override
	public void unloadFromHardware(final GLState pGLState) {
		if(pGLState != null && this.mHardwareTextureID != -1) {
			pGLState.deleteTexture(this.mHardwareTextureID);
		}
		this.setNotLoadedToHardware();
	}

	@Override
	public void reloadToHardware(final GLState pGLState) throws IOException {
		this.unloadFromHardware(pGLState);
		this.loadToHardware(pGLState);
	}

	@Override
	public void bind(final GLState pGLState) {
		if(pGLState != null) {
			pGLState.bindTexture(this.mHardwareTextureID);
		}
	}

	@Override
	public void bind(final GLState pGLState, final int pGLActiveTexture) {
		if(pGLState != null) {
			pGLState.activeTexture(pGLActiveTexture);
			pGLState.bindTexture(this.mHardwareTextureID);
		}
	}
}
