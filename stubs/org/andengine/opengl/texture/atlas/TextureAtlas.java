// Stand-in for the AndEngine 2D engine (org.andengine.*): a fixed-size atlas keeping its sources; a source must lie inside the atlas.
package org.andengine.opengl.texture.atlas;

import java.util.ArrayList;
import java.util.List;

import org.andengine.opengl.texture.PixelFormat;
import org.andengine.opengl.texture.Texture;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.source.ITextureAtlasSource;

public abstract class TextureAtlas<T extends ITextureAtlasSource> extends Texture implements ITextureAtlas<T> {
	protected final int mWidth;
	protected final int mHeight;
	protected final ArrayList<T> mTextureAtlasSources = new ArrayList<T>();

	public TextureAtlas(final TextureManager pTextureManager, final int pWidth, final int pHeight, final PixelFormat pPixelFormat, final TextureOptions pTextureOptions) throws IllegalArgumentException {
		super(pTextureManager, pPixelFormat, pTextureOptions);
		if(pWidth <= 0 || pHeight <= 0) {
			throw new IllegalArgumentException("Atlas size must be positive: " + pWidth + "x" + pHeight);
		}
		this.mWidth = pWidth;
		this.mHeight = pHeight;
	}

	@Override public int getWidth() { return this.mWidth; }
	@Override public int getHeight() { return this.mHeight; }
	@Override public List<T> getTextureAtlasSources() { return this.mTextureAtlasSources; }

	@Override
	public void addTextureAtlasSource(final T pTextureAtlasSource, final int pTextureX, final int pTextureY) throws IllegalArgumentException {
		this.addTextureAtlasSource(pTextureAtlasSource, pTextureX, pTextureY, 0);
	}

	/**
	 * The padding argument is ignored in this stub, unlike AndEngine, which also fills the padding
	 * around the source with empty sources; here only the source itself is bounds-checked and
	 * added.
	 */
	@Override
	public void addTextureAtlasSource(final T pTextureAtlasSource, final int pTextureX, final int pTextureY, final int pTextureAtlasSourcePadding) throws IllegalArgumentException {
		if(pTextureX < 0 || pTextureY < 0) {
			throw new IllegalArgumentException("Illegal negative position of " + pTextureAtlasSource);
		} else if(pTextureX + pTextureAtlasSource.getTextureWidth() > this.mWidth || pTextureY + pTextureAtlasSource.getTextureHeight() > this.mHeight) {
			throw new IllegalArgumentException(pTextureAtlasSource + " at " + pTextureX + "," + pTextureY + " exceeds the atlas bounds " + this.mWidth + "x" + this.mHeight);
		}
		pTextureAtlasSource.setTextureX(pTextureX);
		pTextureAtlasSource.setTextureY(pTextureY);
		this.mTextureAtlasSources.add(pTextureAtlasSource);
		this.mUpdateOnHardwareNeeded = true;
	}

	@Override
	public void removeTextureAtlasSource(final T pTextureAtlasSource, final int pTextureX, final int pTextureY) {
		for(int i = this.mTextureAtlasSources.size() - 1; i >= 0; i--) {
			final T source = this.mTextureAtlasSources.get(i);
			if(source == pTextureAtlasSource && source.getTextureX() == pTextureX && source.getTextureY() == pTextureY) {
				this.mTextureAtlasSources.remove(i);
				this.mUpdateOnHardwareNeeded = true;
				return;
			}
		}
	}

	@Override
	public void clearTextureAtlasSources() {
		this.mTextureAtlasSources.clear();
		this.mUpdateOnHardwareNeeded = true;
	}
}
