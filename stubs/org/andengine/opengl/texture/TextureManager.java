// Stand-in for the AndEngine 2D engine (org.andengine.*): keeps the managed textures and the textures
// mapped by id; getTexture(id, opener, path) reads an image through the caller's opener.
package org.andengine.opengl.texture;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.andengine.opengl.texture.bitmap.BitmapTexture;
import org.andengine.opengl.util.GLState;

public class TextureManager {
	private final HashSet<ITexture> mTexturesManaged = new HashSet<ITexture>();
	private final ArrayList<ITexture> mTexturesLoaded = new ArrayList<ITexture>();
	private final HashMap<String, ITexture> mTexturesMapped = new HashMap<String, ITexture>();

	public interface IAssetInputStreamOpener {
		public InputStream open(final String pAssetPath) throws IOException;
	}

	public synchronized void onCreate() {
	}

	public synchronized void onReload() {
		// Textures are only marked as not loaded, and nothing loads them again. AndEngine also
		// moves them back to its to-be-loaded list so that the next update reloads them.
		for(final ITexture texture : this.mTexturesLoaded) {
			texture.setNotLoadedToHardware();
		}
	}

	public synchronized void onDestroy() {
		for(final ITexture texture : this.mTexturesLoaded) {
			texture.setNotLoadedToHardware();
		}
		this.mTexturesManaged.clear();
		this.mTexturesLoaded.clear();
		this.mTexturesMapped.clear();
	}

	/** Nothing is deferred here: textures load when load() is called. */
	public synchronized void updateTextures(final GLState pGLState) {
	}

	public synchronized boolean hasMappedTexture(final String pID) {
		if(pID == null) {
			throw new IllegalArgumentException("pID must not be null!");
		}
		return this.mTexturesMapped.containsKey(pID);
	}

	public synchronized ITexture getMappedTexture(final String pID) {
		if(pID == null) {
			throw new IllegalArgumentException("pID must not be null!");
		}
		return this.mTexturesMapped.get(pID);
	}

	public synchronized void addMappedTexture(final String pID, final ITexture pTexture) throws IllegalArgumentException {
		if(pID == null) {
			throw new IllegalArgumentException("pID must not be null!");
		} else if(this.mTexturesMapped.containsKey(pID)) {
			throw new IllegalArgumentException("Collision for pID: '" + pID + "'.");
		}
		this.mTexturesMapped.put(pID, pTexture);
	}

	public synchronized ITexture removeMappedTexture(final String pID) {
		return this.mTexturesMapped.remove(pID);
	}

	public synchronized boolean isTextureLoaded(final ITexture pTexture) {
		return this.mTexturesManaged.contains(pTexture);
	}

	/** @return true when the texture was not managed before. */
	public synchronized boolean loadTexture(final ITexture pTexture) {
		if(pTexture == null) {
			throw new IllegalArgumentException("pTexture must not be null!");
		}
		if(this.mTexturesManaged.add(pTexture)) {
			// The texture counts as loaded as soon as it is added here. AndEngine queues it
			// instead and only moves it to the loaded list when a GL-thread update has loaded it.
			this.mTexturesLoaded.add(pTexture);
			return true;
		}
		return false;
	}

	public synchronized boolean loadTexture(final GLState pGLState, final ITexture pTexture) throws IOException {
		final boolean added = this.loadTexture(pTexture);
		if(!pTexture.isLoadedToHardware()) {
			pTexture.loadToHardware(pGLState);
		}
		return added;
	}

	public synchronized boolean unloadTexture(final ITexture pTexture) {
		if(this.mTexturesManaged.remove(pTexture)) {
			this.mTexturesLoaded.remove(pTexture);
			return true;
		}
		return false;
	}

	public synchronized int getTextureCount() {
		return this.mTexturesManaged.size();
	}

	public synchronized ArrayList<ITexture> getLoadedTextures() {
		return new ArrayList<ITexture>(this.mTexturesLoaded);
	}

	public synchronized int getTextureMemoryUsed() {
		int sum = 0;
		for(final ITexture texture : this.mTexturesLoaded) {
			sum += texture.getTextureMemorySize();
		}
		return sum;
	}

	public synchronized ITexture getTexture(final String pID, final IAssetInputStreamOpener pAssetInputStreamOpener, final String pAssetPath) throws IOException {
		return this.getTexture(pID, pAssetInputStreamOpener, pAssetPath, TextureOptions.DEFAULT);
	}

	/** A texture already mapped under pID is returned as is; else the image is read, loaded and mapped. */
	public synchronized ITexture getTexture(final String pID, final IAssetInputStreamOpener pAssetInputStreamOpener, final String pAssetPath, final TextureOptions pTextureOptions) throws IOException {
		if(this.hasMappedTexture(pID)) {
			return this.getMappedTexture(pID);
		}
		final ITexture texture = new BitmapTexture(this, BitmapTexture.BitmapTextureFormat.RGBA_8888, pTextureOptions) {
			@Override
			protected InputStream onGetInputStream() throws IOException {
				return pAssetInputStreamOpener.open(pAssetPath);
			}

			@Override
			public String toString() {
				return "BitmapTexture@(" + pAssetPath + ")";
			}
		};
		texture.load();
		this.addMappedTexture(pID, texture);
		return texture;
	}
}
