// Stand-in for the AndEngine 2D engine (org.andengine.*): wraps an atlas; sources wait until build() places them with the builder,
// then their callbacks run. Texture calls go to the wrapped atlas.
package org.andengine.opengl.texture.atlas.buildable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.andengine.opengl.texture.PixelFormat;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.ITextureAtlas;
import org.andengine.opengl.texture.atlas.buildable.builder.ITextureAtlasBuilder;
import org.andengine.opengl.texture.atlas.buildable.builder.ITextureAtlasBuilder.TextureAtlasBuilderException;
import org.andengine.opengl.texture.atlas.source.ITextureAtlasSource;
import org.andengine.opengl.util.GLState;
import org.andengine.util.call.Callback;

public class BuildableTextureAtlas<S extends ITextureAtlasSource, T extends ITextureAtlas<S>> implements IBuildableTextureAtlas<S, T> {
	protected final T mTextureAtlas;
	protected final ArrayList<S> mPendingSources = new ArrayList<S>();
	protected final ArrayList<Callback<S>> mPendingCallbacks = new ArrayList<Callback<S>>();

	public BuildableTextureAtlas(final T pTextureAtlas) {
		this.mTextureAtlas = pTextureAtlas;
	}

	@Override public T getTextureAtlas() { return this.mTextureAtlas; }
	public int getPendingTextureAtlasSourceCount() { return this.mPendingSources.size(); }

	@Override
	public void addTextureAtlasSource(final S pTextureAtlasSource, final Callback<S> pCallback) {
		this.mPendingSources.add(pTextureAtlasSource);
		this.mPendingCallbacks.add(pCallback);
	}

	@Override
	public void removeTextureAtlasSource(final S pTextureAtlasSource) {
		final int index = this.mPendingSources.indexOf(pTextureAtlasSource);
		if(index >= 0) {
			this.mPendingSources.remove(index);
			this.mPendingCallbacks.remove(index);
		}
	}

	@Override
	public IBuildableTextureAtlas<S, T> build(final ITextureAtlasBuilder<S, T> pTextureAtlasBuilder) throws TextureAtlasBuilderException {
		// AndEngine's builder runs each callback right after placing its source, in packing order,
		// so a build that fails partway has already reported the sources placed before it; here
		// callbacks run only after a fully successful build, in the order they were added, and
		// null ones are skipped.
		pTextureAtlasBuilder.build(this.mTextureAtlas, this.mPendingSources);
		for(int i = 0; i < this.mPendingSources.size(); i++) {
			final Callback<S> callback = this.mPendingCallbacks.get(i);
			if(callback != null) {
				callback.onCallback(this.mPendingSources.get(i));
			}
		}
		this.mPendingSources.clear();
		this.mPendingCallbacks.clear();
		// AndEngine also marks the wrapped atlas as needing a hardware update after a build; this
		// stub does not.
		return this;
	}

	/* ITextureAtlas: direct placement on the wrapped atlas. */
	@Override public void addTextureAtlasSource(final S pTextureAtlasSource, final int pTextureX, final int pTextureY) throws IllegalArgumentException { this.mTextureAtlas.addTextureAtlasSource(pTextureAtlasSource, pTextureX, pTextureY); }
	@Override public void addTextureAtlasSource(final S pTextureAtlasSource, final int pTextureX, final int pTextureY, final int pTextureAtlasSourcePadding) throws IllegalArgumentException { this.mTextureAtlas.addTextureAtlasSource(pTextureAtlasSource, pTextureX, pTextureY, pTextureAtlasSourcePadding); }
	@Override public void removeTextureAtlasSource(final S pTextureAtlasSource, final int pTextureX, final int pTextureY) { this.mTextureAtlas.removeTextureAtlasSource(pTextureAtlasSource, pTextureX, pTextureY); }
	@Override public void clearTextureAtlasSources() { this.mTextureAtlas.clearTextureAtlasSources(); this.mPendingSources.clear(); this.mPendingCallbacks.clear(); }
	@Override public List<S> getTextureAtlasSources() { return this.mTextureAtlas.getTextureAtlasSources(); }

	/* ITexture. */
	@Override public int getWidth() { return this.mTextureAtlas.getWidth(); }
	@Override public int getHeight() { return this.mTextureAtlas.getHeight(); }
	@Override public int getHardwareTextureID() { return this.mTextureAtlas.getHardwareTextureID(); }
	@Override public boolean isLoadedToHardware() { return this.mTextureAtlas.isLoadedToHardware(); }
	@Override public void setNotLoadedToHardware() { this.mTextureAtlas.setNotLoadedToHardware(); }
	@Override public boolean isUpdateOnHardwareNeeded() { return this.mTextureAtlas.isUpdateOnHardwareNeeded(); }
	@Override public void setUpdateOnHardwareNeeded(final boolean pUpdateOnHardwareNeeded) { this.mTextureAtlas.setUpdateOnHardwareNeeded(pUpdateOnHardwareNeeded); }
	@Override public void load() { this.mTextureAtlas.load(); }
	@Override public void load(final GLState pGLState) throws IOException { this.mTextureAtlas.load(pGLState); }
	@Override public void unload() { this.mTextureAtlas.unload(); }
	@Override public void unload(final GLState pGLState) { this.mTextureAtlas.unload(pGLState); }
	@Override public void loadToHardware(final GLState pGLState) throws IOException { this.mTextureAtlas.loadToHardware(pGLState); }
	@Override public void unloadFromHardware(final GLState pGLState) { this.mTextureAtlas.unloadFromHardware(pGLState); }
	@Override public void reloadToHardware(final GLState pGLState) throws IOException { this.mTextureAtlas.reloadToHardware(pGLState); }
	@Override public void bind(final GLState pGLState) { this.mTextureAtlas.bind(pGLState); }
	@Override public void bind(final GLState pGLState, final int pGLActiveTexture) { this.mTextureAtlas.bind(pGLState, pGLActiveTexture); }
	@Override public TextureOptions getTextureOptions() { return this.mTextureAtlas.getTextureOptions(); }
	@Override public PixelFormat getPixelFormat() { return this.mTextureAtlas.getPixelFormat(); }
	@Override public int getTextureMemorySize() { return this.mTextureAtlas.getTextureMemorySize(); }
}
