/*
 * Lets the engine's texture manager open asset paths through the asset manager instead of its own
 * asset source. It logs paths that cannot be found.
 */
package com.meldelix.mobileville.renderer.sprite;

import com.meldelix.mobile.assets.ZMAssetsManager;
import com.meldelix.sdk.util.Log;

import java.io.InputStream;

import org.andengine.opengl.texture.TextureManager;

public class AssetInputStreamOpener implements TextureManager.IAssetInputStreamOpener {
    private static final String TAG = AssetInputStreamOpener.class.getSimpleName();

	private ZMAssetsManager _assetManager;
	
	public AssetInputStreamOpener( ZMAssetsManager assetManager)
	{
		_assetManager = assetManager;
	}

	@Override
	public InputStream open(final String pAssetPath) 
	{
		InputStream is = _assetManager.getAssetInputStream(pAssetPath);
		// A missing asset is logged but still returned as null, so the engine gets null rather
		// than an exception.
		if (is == null) {
			Log.e(TAG, "Missing Asset: " + pAssetPath);
		}
		
		return is;
	}

}
