// Stand-in for the AndEngine 2D engine (org.andengine.*): an atlas whose sources get their positions when it is built.
package org.andengine.opengl.texture.atlas.buildable;

import org.andengine.opengl.texture.atlas.ITextureAtlas;
import org.andengine.opengl.texture.atlas.buildable.builder.ITextureAtlasBuilder;
import org.andengine.opengl.texture.atlas.buildable.builder.ITextureAtlasBuilder.TextureAtlasBuilderException;
import org.andengine.opengl.texture.atlas.source.ITextureAtlasSource;
import org.andengine.util.call.Callback;

public interface IBuildableTextureAtlas<S extends ITextureAtlasSource, T extends ITextureAtlas<S>> extends ITextureAtlas<S> {
	/** pCallback is told the source once the atlas is built (its position is then set). */
	public void addTextureAtlasSource(final S pTextureAtlasSource, final Callback<S> pCallback);
	public void removeTextureAtlasSource(final S pTextureAtlasSource);
	public IBuildableTextureAtlas<S, T> build(final ITextureAtlasBuilder<S, T> pTextureAtlasBuilder) throws TextureAtlasBuilderException;
	public T getTextureAtlas();
}
