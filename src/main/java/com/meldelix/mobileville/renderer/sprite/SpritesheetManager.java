/*
 * Keeps a name-to-texture-region registry that rendering code queries by string. Regions come in
 * three ways: from texture-packer sheets parsed from XML, from single image files loaded as
 * whole-texture regions, and from rectangles cut out of one texture. The file-based methods first
 * call loadTexture, which checks that the asset exists, builds a BitmapTexture through
 * AssetBitmapTextureCreator and loads it, and then store the resulting regions in the shared map.
 * Lookups of unknown names fall back to a 1×1 empty region created when the manager is built.
 */
package com.meldelix.mobileville.renderer.sprite;

import android.util.Log;

import com.meldelix.mobile.assets.ZMAssetsManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.TexturePack;
import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.TexturePackerTextureRegion;
import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.exception.TexturePackParseException;
import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.atlas.bitmap.source.EmptyBitmapTextureAtlasSource;
import org.andengine.opengl.texture.bitmap.BitmapTexture;
import org.andengine.opengl.texture.bitmap.BitmapTexture.BitmapTextureFormat;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.texture.region.TextureRegionFactory;
import org.andengine.opengl.texture.region.TiledTextureRegion;

public class SpritesheetManager {
	// ===========================================================
	// Constants
	// ===========================================================

	private static final String TAG = SpritesheetManager.class.getSimpleName();

	private static final String DRAWABLE_PREFIX = "R.drawable.";

	// ===========================================================
	// Fields
	// ===========================================================

	private final TextureManager mTextureManager;
	/**
	 * Registering a name that is already in the map replaces the old region, so the last
	 * registration wins.
	 */
	private final Map<String, ITextureRegion> mTextureRegionMap = new HashMap<String, ITextureRegion>();

	private final ZMAssetsManager mZMAssetManager;
	private final BitmapTextureFormat mDefaultBitmapTextureFormat;
	private final TextureOptions mDefaultTextureOptions;
	/**
	 * Returned for unknown names, so callers always get a non-null region unless they pass their
	 * own null default.
	 */
	private ITextureRegion emptyTextureRegion;

	// ===========================================================
	// Constructors
	// ===========================================================

	public SpritesheetManager( TextureManager pTextureManager, 
								ZMAssetsManager pZMAssetsManager,
								BitmapTextureFormat pDefaultBitmapTextureFormat,
								TextureOptions pDefaultTextureOptions ) {
		this.mTextureManager = pTextureManager;
		this.mZMAssetManager = pZMAssetsManager;
		this.mDefaultBitmapTextureFormat = pDefaultBitmapTextureFormat;
		this.mDefaultTextureOptions = pDefaultTextureOptions;
		
		// A 1×1 atlas is loaded right away, so the fallback region refers to a real texture before
		// any sprite is registered.
		BitmapTextureAtlas defaultEmptyTextureAtlas = new BitmapTextureAtlas(pTextureManager, 1, 1);
		defaultEmptyTextureAtlas.load();
		
		emptyTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromSource(defaultEmptyTextureAtlas, new EmptyBitmapTextureAtlasSource(1,1), 0, 0);
	}

	// ===========================================================
	// Getter & Setter
	// ===========================================================

	public TextureManager getTextureManager() {
		return this.mTextureManager;
	}

	/**
	 * Only the name lookups are dropped here; the textures stay as they are in the texture
	 * manager.
	 */
	public void onDestroy() {
		this.mTextureRegionMap.clear();
	}

	// ===========================================================
	// Methods
	// ===========================================================

	public void registerSpritesheet(final String pAssetBasePath, final String pAssetPath) throws TexturePackParseException {
		// Both the sheet's XML and the images it names are resolved relative to pAssetBasePath.
		final TexturePack texturePack = new VilleTexturePackLoader(this.mTextureManager, mZMAssetManager, pAssetBasePath).load(pAssetPath);

		final HashMap<String, TexturePackerTextureRegion> texturePackSourceMapping = texturePack.getTexturePackTextureRegionLibrary().getSourceMapping();
		// Names from the sheet are merged into the map and replace any regions already registered
		// under the same names.
		this.mTextureRegionMap.putAll(texturePackSourceMapping);

		// The sheet's texture is loaded only after its regions are registered, so if parsing
		// fails, nothing gets registered or loaded.
		texturePack.loadTexture();
	}

	/**
	 * The key is pAssetPath alone, without the base path, and the region covers the whole texture.
	 */
	public void registerSprite(String pAssetBasePath, final String pAssetPath) throws IOException {
		final ITexture texture = loadTexture(pAssetBasePath, pAssetPath);
		registerSprite(pAssetPath, TextureRegionFactory.extractFromTexture(texture));
	}
	
	public void registerSprite(String pAssetBasePath, final String pAssetPath, BitmapTextureFormat pBitmapTextureFormat ) throws IOException {
		final ITexture texture = loadTexture(pAssetBasePath, pAssetPath, pBitmapTextureFormat);
		registerSprite( pAssetPath, TextureRegionFactory.extractFromTexture(texture) );
	}
	
	public void registerSprite(String pAssetBasePath, final String pAssetPath, TextureOptions pTextureOptions ) throws IOException {
		final ITexture texture = loadTexture(pAssetBasePath, pAssetPath, pTextureOptions);
		registerSprite( pAssetPath, TextureRegionFactory.extractFromTexture(texture) );
	}
	
	public void registerSprite(String pAssetBasePath, final String pAssetPath, BitmapTextureFormat pBitmapTextureFormat, TextureOptions pTextureOptions ) throws IOException {
		final ITexture texture = loadTexture(pAssetBasePath, pAssetPath, pBitmapTextureFormat, pTextureOptions);
		registerSprite( pAssetPath, TextureRegionFactory.extractFromTexture(texture) );
	}
	
	/**
	 * Cuts out the rectangle starting at the given pixel position, with the given width and
	 * height, and registers it under the key.
	 */
	public void registerSprite(String pTextureRegionKey, final ITexture pTexture, final int pTexturePositionX, final int pTexturePositionY, final int pWidth, final int pHeight) {
		this.registerSprite(pTextureRegionKey, TextureRegionFactory.extractFromTexture(pTexture, pTexturePositionX, pTexturePositionY, pWidth, pHeight));
	}

	public void registerSprite(String pTextureRegionKey, final ITextureRegion pTextureRegion) {
		this.mTextureRegionMap.put(pTextureRegionKey, pTextureRegion);
	}

	public void registerSprites(String pAssetBasePath, String pAssetPath, String[] pSubTextureKeys, int[] pSubTextureBounds) throws IOException {
		final ITexture texture = loadTexture(pAssetBasePath, pAssetPath);
		// If either array is missing or empty, the whole image is registered under pAssetPath
		// instead of being split.
		if ((pSubTextureKeys == null) || (pSubTextureKeys.length == 0) || (pSubTextureBounds == null) || (pSubTextureBounds.length == 0)) {
			registerSprite(pAssetBasePath, pAssetPath);
		} else {
			registerSprites(texture, pSubTextureKeys, pSubTextureBounds);
		}
	}

	public void registerSprites(final ITexture pTexture, final String[] pTextureKeys, final int[] pTextureBounds) {
		// Bounds come in groups of four (x, y, width, height), one group per key. Two keys need
		// exactly 8 ints, and any other count throws.
		if ((pTextureBounds.length % 4 != 0) || (pTextureKeys.length != (pTextureBounds.length / 4))) {
			throw new IllegalArgumentException("Unexpected array size defining sub-texture bounds.");
		}
		for (int i = 0; i < pTextureKeys.length; i++) {
			// i times 4 gives the start of key i's group. For i = 1, j = 4, so the key uses
			// bounds[4] to bounds[7].
			final int j = i << 2;
			this.registerSprite(pTextureKeys[i], pTexture, pTextureBounds[j], pTextureBounds[j + 1], pTextureBounds[j + 2], pTextureBounds[j + 3]);
		}
	}

	public ITexture loadTexture(String pAssetBasePath, final String pAssetPath) throws IOException {
		return loadTexture(pAssetBasePath, pAssetPath, mDefaultBitmapTextureFormat, mDefaultTextureOptions);
	}
	
	public ITexture loadTexture(String pAssetBasePath, final String pAssetPath, TextureOptions pTextureOptions ) throws IOException {
		return loadTexture(pAssetBasePath, pAssetPath, mDefaultBitmapTextureFormat, pTextureOptions);
	}
	
	public ITexture loadTexture(String pAssetBasePath, final String pAssetPath, BitmapTextureFormat pBitmapTextureFormat ) throws IOException {
		return loadTexture(pAssetBasePath, pAssetPath, pBitmapTextureFormat, mDefaultTextureOptions);
	}

	/**
	 * Every call builds a new creator, so loading the same path twice gives two separate textures.
	 */
	public ITexture loadTexture(String pAssetBasePath, final String pAssetPath, BitmapTextureFormat pBitmapTextureFormat, TextureOptions pTextureOptions) throws IOException {
		// The paths are joined without adding a separator: "sprites/" plus "tree.png" gives
		// "sprites/tree.png", so the base path must end with its own separator.
		final String fullAssetPath = pAssetBasePath + pAssetPath;
		if( ! mZMAssetManager.doesAssetFileExist( fullAssetPath ) ) {
			throw new FileNotFoundException("Missing Asset File " + fullAssetPath);
		} else {
			final BitmapTexture texture = new AssetBitmapTextureCreator(this.mTextureManager, mZMAssetManager, fullAssetPath, pBitmapTextureFormat, pTextureOptions).getTexture();
			texture.load();
			return texture;
		}
	}

	public ITextureRegion getTextureRegion(String pTextureRegionName) {
		return getTextureRegion(pTextureRegionName, getEmptyTextureRegion());
	}
	
	/**
	 * An unknown name is logged as a warning and answered with the default given by the caller.
	 */
	public ITextureRegion getTextureRegion(String pTextureRegionName, ITextureRegion defaultTextureRegion) {
		ITextureRegion textureRegion = this.mTextureRegionMap.get(pTextureRegionName);
		if (textureRegion == null) {
            Log.w(TAG, "Could not load ITextureRegion: '" + pTextureRegionName + "'., using a default");
			textureRegion = defaultTextureRegion;
		}
		return textureRegion;
	}

	private ITextureRegion getEmptyTextureRegion() {
		return emptyTextureRegion;
	}

	/**
	 * Builds a tiled region whose tiles keep the order of the names given. Every region must sit
	 * on the same texture object, compared by identity, or the method throws.
	 */
	public ITiledTextureRegion getTextureRegion(String[] pTextureRegionNames) {
		final ITextureRegion[] textureRegions = new ITextureRegion[pTextureRegionNames.length];
		ITexture texture = null;
		for (int i = pTextureRegionNames.length - 1; i >= 0; i--) {
			// Unlike the single-name lookup, this has no fallback: an unknown name gives null, and
			// the getTexture call below then fails.
			final ITextureRegion textureRegion = this.mTextureRegionMap.get(pTextureRegionNames[i]);
			if (texture == null) {
				texture = textureRegion.getTexture();
			} else if (texture != textureRegion.getTexture()) {
				throw new IllegalArgumentException("Textures need to be identical.");
			}
			textureRegions[i] = textureRegion;
		}
		return new TiledTextureRegion(texture, textureRegions);
	}
}
