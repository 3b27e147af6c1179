// Stand-in for the AndEngine 2D engine (org.andengine.*): common base of the texture regions: the texture they cut from.
package org.andengine.opengl.texture.region;

import org.andengine.opengl.texture.ITexture;

public abstract class BaseTextureRegion implements ITextureRegion {
	protected final ITexture mTexture;

	public BaseTextureRegion(final ITexture pTexture) {
		this.mTexture = pTexture;
	}

	@Override
	public ITexture getTexture() {
		return this.mTexture;
	}
}
