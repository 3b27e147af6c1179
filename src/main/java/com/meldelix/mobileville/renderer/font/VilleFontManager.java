/*
 * Caches AndEngine fonts under caller-chosen keys so that each key is created and loaded at most
 * once. Each register method first looks up the key. On a miss it builds the font, loads it while
 * holding the engine lock from LockManager, and only then stores it. Later calls with the same key
 * return the cached font and ignore their other arguments. getFont reads the cache without
 * creating anything. onDestroy unloads every cached font under the engine lock and empties the
 * map, after which register calls build fonts again.
 */
package com.meldelix.mobileville.renderer.font;

import android.content.Context;

import com.meldelix.mobileville.controller.concurrent.LockManager;
import com.meldelix.toybox.utils.CurrentDevice;

import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Iterator;

import org.andengine.opengl.font.BitmapFont;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.font.FontManager;
import org.andengine.opengl.font.IFont;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.bitmap.BitmapTexture;

public class VilleFontManager
{
	private final Context mContext;
	private final LockManager mLockManager;
	private final TextureManager mTextureManager;
	private final FontManager mFontManager;

	/**
	 * One cache shared by all three register methods, so a key first registered as one kind of
	 * font is returned unchanged by any other register method called with that key.
	 */
	private final HashMap<String, IFont> mFontMap;

	public VilleFontManager(Context pContext, LockManager pLockManager, TextureManager pTextureManager, FontManager pFontManager)
	{
		mContext = pContext;
		mLockManager = pLockManager;
		mTextureManager = pTextureManager;
		mFontManager = pFontManager;

		mFontMap = new HashMap<String, IFont>();
	}

	public IFont registerFont(
			String pKey,
			String pAssetBasePath,
			String pAssetPath,
			BitmapTexture.BitmapTextureFormat pBitmapTextureFormat,
			TextureOptions pTextureOptions,
			int pSize,
			boolean pAntialias,
			int pColor) throws FileNotFoundException {
		// A hit returns the existing font even if the asset, size, color or texture settings
		// differ from those of the first registration.
		IFont font = mFontMap.get(pKey);

		// check if font exists, if not create
		if (font == null)
		{
			// doesnt exist, check that we have the file accessable
			if (!CurrentDevice.doesAssetOrCacheFileExist(mContext, pAssetBasePath + pAssetPath))
				throw new FileNotFoundException("Invalid font file " + pAssetBasePath + pAssetPath);
			else{
				// file exists, create font and load into manager
				Font newFont = FontFactory.createFromAsset(mFontManager, mTextureManager, 512, 512, pBitmapTextureFormat, pTextureOptions, mContext.getAssets(), pAssetBasePath + pAssetPath, pSize, pAntialias, pColor);
				// preload letters
				newFont.prepareLetters("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghjiklmnopqrstuvwxyz0123456789,./<>?;':\"[]{}\\|-=_+~`!@#$%^&*()".toCharArray());
				// now lock and load it
				mLockManager.acquireEngineLock();
				// Letters are prepared outside the lock, and only load() runs while the engine
				// lock is held. The finally releases the lock even if load throws; in that case
				// the exception propagates and the font is never cached.
				try
				{
					newFont.load();
				}
				finally
				{
					mLockManager.releaseEngineLock();
				}
				// add it to map
				mFontMap.put(pKey, newFont);
				// The font reaches the map only after a successful load, so getFont never returns
				// a font that failed to load.
				font = newFont;
			}
		}

		return font;
	}
	
	public IFont registerStrokeFont(
			String pKey,
			String pAssetBasePath,
			String pAssetPath,
			BitmapTexture.BitmapTextureFormat pBitmapTextureFormat,
			TextureOptions pTextureOptions,
			int pSize,
			boolean pAntialias,
			int pColor, float pStrokeWidth, int pStrokeColor
			) throws FileNotFoundException {
		// Same lookup, file check, lock and cache flow as registerFont, but it builds a stroke
		// font on a 512x512 atlas created here with the given stroke width and stroke color.
		IFont font = mFontMap.get(pKey);

		// check if font exists, if not create
		if (font == null)
		{
			// doesnt exist, check that we have the file accessable
			if (!CurrentDevice.doesAssetOrCacheFileExist(mContext, pAssetBasePath + pAssetPath))
				throw new FileNotFoundException("Invalid font file " + pAssetBasePath + pAssetPath);
			else{
				// file exists, create font and load into manager
				Font newFont = FontFactory.createStrokeFromAsset(mFontManager, new BitmapTextureAtlas(mTextureManager, 512, 512, pBitmapTextureFormat, pTextureOptions) ,mContext.getAssets(), pAssetBasePath + pAssetPath, pSize, pAntialias, pColor,pStrokeWidth,pStrokeColor);
				// preload letters
				newFont.prepareLetters("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghjiklmnopqrstuvwxyz0123456789,./<>?;':\"[]{}\\|-=_+~`!@#$%^&*()".toCharArray());
				// now lock and load it
				mLockManager.acquireEngineLock();
				try
				{
					newFont.load();
				}
				finally
				{
					mLockManager.releaseEngineLock();
				}
				// add it to map
				mFontMap.put(pKey, newFont);
				font = newFont;
			}
		}

		return font;
	}

	public IFont registerBitmapFont(
			String pKey,
			String pAssetPath,
			BitmapTexture.BitmapTextureFormat pBitmapTextureFormat,
			TextureOptions pTextureOptions)
	{
		// Unlike the other register methods, no file-existence check is made and no checked
		// exception is declared.
		IFont font = mFontMap.get(pKey);

		if(font == null)
		{
			font = new BitmapFont(mTextureManager, mContext.getAssets(), pAssetPath, pBitmapTextureFormat, pTextureOptions );

			mLockManager.acquireEngineLock();
			// Loading happens under the engine lock and caching happens after it, in the same
			// order as the other register methods.
			try
			{
				font.load();
			}
			finally
			{
				mLockManager.releaseEngineLock();
			}
			mFontMap.put(pKey, font);
		}

		return font;
	}

	public IFont getFont(String pKey)
	{
		// Returns null for a key that was never registered or that was cleared by onDestroy.
		return mFontMap.get(pKey);
	}

	public void onDestroy()
	{
		mLockManager.acquireEngineLock();
		// Every cached font is unloaded while the engine lock is held for the whole loop.
		try
		{
			Iterator<IFont> iter = mFontMap.values().iterator();
			while (iter.hasNext())
			{
				IFont font = iter.next();
				font.unload();
			}
		}
		finally
		{
			mLockManager.releaseEngineLock();
		}

		// The map is cleared after the lock is released, so later lookups miss and register calls
		// create and load fresh fonts.
		mFontMap.clear();
	}

}
