/*
 * Makes the engine's texture-packer parser open the image files named in a sheet's XML through the
 * asset manager, not through its default source. It prefixes each name with a fixed base path.
 */
package com.meldelix.mobileville.renderer.sprite;

import com.meldelix.mobile.assets.ZMAssetsManager;

import java.io.IOException;
import java.io.InputStream;

import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.TexturePackParser;
import org.andengine.opengl.texture.TextureManager;

public class VilleTexturePackParser extends TexturePackParser {
	// ===========================================================
	// Fields
	// ===========================================================
	
	private final ZMAssetsManager mZMAssetsManager;
	private final String mAssetBasePath;
	
	// ===========================================================
	// Constructors
	// ===========================================================
	
	public VilleTexturePackParser(final TextureManager pTextureManager, final ZMAssetsManager pZMAssetsManager, final String pAssetBasePath) {
		super(pTextureManager);
		mZMAssetsManager = pZMAssetsManager;
		mAssetBasePath = pAssetBasePath; 
	}
	
	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================
	
	@Override
	protected InputStream onGetInputStream(String pFilename) throws IOException {
		// The filename comes from the sheet XML and is joined to the base path without adding a
		// separator, so "sheets/" plus "atlas.png" gives "sheets/atlas.png".
		return mZMAssetsManager.getAssetInputStream( mAssetBasePath + pFilename );
	}

}
