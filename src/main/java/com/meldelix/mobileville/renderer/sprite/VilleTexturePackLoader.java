/*
 * Loads a texture-packer sheet description from the asset manager and returns the parsed
 * TexturePack. One base path prefixes both the XML file name and, through VilleTexturePackParser,
 * every image file the XML names. Each load call uses a new parser, so one loader can load several
 * sheets.
 */
package com.meldelix.mobileville.renderer.sprite;

import com.meldelix.mobile.assets.ZMAssetsManager;

import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.TexturePack;
import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.TexturePackParser;
import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.exception.TexturePackParseException;
import org.andengine.opengl.texture.TextureManager;

public class VilleTexturePackLoader {
	// ===========================================================
	// Fields
	// ===========================================================
	
	private final String mAssetBasePath;
	private final TextureManager mTextureManager;
	private final ZMAssetsManager mZMAssetsManager;
	
	// ===========================================================
	// Constructors
	// ===========================================================
	
	public VilleTexturePackLoader(final TextureManager pTextureManager, final ZMAssetsManager pZMAssetsManager) {
		// Passes an empty base path, so names are used exactly as given.
		this(pTextureManager, pZMAssetsManager, "");
	}
	
	public VilleTexturePackLoader(final TextureManager pTextureManager, final ZMAssetsManager pZMAssetsManager, final String pAssetBasePath) {
		mTextureManager = pTextureManager;
		mZMAssetsManager = pZMAssetsManager;
		mAssetBasePath = pAssetBasePath;
	}
	
	// ===========================================================
	// Methods
	// ===========================================================
	
	public TexturePack load(final String pName) throws TexturePackParseException {
		// The parser gets the same base path, so image files named inside the XML are resolved
		// next to the sheet description.
		final TexturePackParser texturePackParser = new VilleTexturePackParser(this.mTextureManager, mZMAssetsManager, mAssetBasePath);
		// The asset manager runs the parse and reports success as a boolean. On false, the
		// exception thrown below carries no further detail about the cause.
		boolean success = mZMAssetsManager.parseXml( mAssetBasePath + pName, texturePackParser);
		if (success) {
			return texturePackParser.getTexturePack();
		} else {
			throw new TexturePackParseException();
		}
	}

}
