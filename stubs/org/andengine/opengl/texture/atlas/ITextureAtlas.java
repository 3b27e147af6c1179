// Stand-in for the AndEngine 2D engine (org.andengine.*): a texture made of placed sources.
package org.andengine.opengl.texture.atlas;

import java.util.List;

import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.atlas.source.ITextureAtlasSource;

/**
 * Unlike AndEngine's ITextureAtlas, this stub declares no texture atlas state listener.
 */
public interface ITextureAtlas<T extends ITextureAtlasSource> extends ITexture {
	public void addTextureAtlasSource(final T pTextureAtlasSource, final int pTextureX, final int pTextureY) throws IllegalArgumentException;
	public void addTextureAtlasSource(final T pTextureAtlasSource, final int pTextureX, final int pTextureY, final int pTextureAtlasSourcePadding) throws IllegalArgumentException;
	public void removeTextureAtlasSource(final T pTextureAtlasSource, final int pTextureX, final int pTextureY);
	public void clearTextureAtlasSources();
	public List<T> getTextureAtlasSources();
}
