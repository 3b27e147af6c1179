// Stand-in for the AndEngine TexturePacker extension (org.andengine.extension.texturepacker.*): the regions of a sheet by id and by source name (a later region with
// the same id or source replaces the earlier one).
package org.andengine.extension.texturepacker.opengl.texture.util.texturepacker;

import java.util.HashMap;

public class TexturePackTextureRegionLibrary {
	private final HashMap<Integer, TexturePackerTextureRegion> mIDMapping;
	private final HashMap<String, TexturePackerTextureRegion> mSourceMapping;

	public TexturePackTextureRegionLibrary(final int pInitialCapacity) {
		this.mIDMapping = new HashMap<Integer, TexturePackerTextureRegion>(pInitialCapacity);
		this.mSourceMapping = new HashMap<String, TexturePackerTextureRegion>(pInitialCapacity);
	}

	public HashMap<Integer, TexturePackerTextureRegion> getIDMapping() { return this.mIDMapping; }
	public HashMap<String, TexturePackerTextureRegion> getSourceMapping() { return this.mSourceMapping; }

	public void put(final TexturePackerTextureRegion pTexturePackerTextureRegion) {
		this.mIDMapping.put(pTexturePackerTextureRegion.getID(), pTexturePackerTextureRegion);
		this.mSourceMapping.put(pTexturePackerTextureRegion.getSource(), pTexturePackerTextureRegion);
	}

	public void remove(final int pID) {
		final TexturePackerTextureRegion region = this.mIDMapping.remove(pID);
		if(region != null) {
			this.mSourceMapping.remove(region.getSource());
		}
	}

	public TexturePackerTextureRegion get(final int pID) {
		return this.mIDMapping.get(pID);
	}

	public TexturePackerTextureRegion get(final String pSource) {
		return this.mSourceMapping.get(pSource);
	}

	/** Looks the source up with its extension removed from the stored names (e.g. "a" finds "a.png"). */
	public TexturePackerTextureRegion get(final String pSource, final boolean pStripExtension) {
		if(!pStripExtension) {
			return this.get(pSource);
		}
		for(final TexturePackerTextureRegion region : this.mSourceMapping.values()) {
			final String source = region.getSource();
			final int dot = source.lastIndexOf('.');
			if(((dot < 0) ? source : source.substring(0, dot)).equals(pSource)) {
				return region;
			}
		}
		return null;
	}

	public int size() {
		return this.mIDMapping.size();
	}
}
