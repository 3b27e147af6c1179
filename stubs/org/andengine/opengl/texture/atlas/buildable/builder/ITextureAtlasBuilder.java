// Stand-in for the AndEngine 2D engine (org.andengine.*): places the given sources into an atlas.
package org.andengine.opengl.texture.atlas.buildable.builder;

import java.util.List;

import org.andengine.opengl.texture.atlas.ITextureAtlas;
import org.andengine.opengl.texture.atlas.source.ITextureAtlasSource;

/**
 * AndEngine hands the builder sources paired with callbacks to run; this one gets bare sources.
 */
public interface ITextureAtlasBuilder<T extends ITextureAtlasSource, A extends ITextureAtlas<T>> {
	/** Adds every source to the atlas at a position of the builder's choosing. */
	public void build(final A pTextureAtlas, final List<T> pTextureAtlasSources) throws TextureAtlasBuilderException;

	public static class TextureAtlasBuilderException extends Exception {
		private static final long serialVersionUID = 1L;

		public TextureAtlasBuilderException(final String pMessage) {
			super(pMessage);
		}

		public TextureAtlasBuilderException(final String pMessage, final Throwable pThrowable) {
			super(pMessage, pThrowable);
		}
	}
}
