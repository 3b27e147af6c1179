/*
 * Wraps one asset file as a lazily built engine bitmap texture whose pixel data is read through
 * the asset manager. A caller picks a constructor with as many texture settings as it needs, then
 * calls getTexture. The first call builds the texture, picking the richest BitmapTexture
 * constructor the stored settings allow, and later calls return that same instance. The texture is
 * only created here, not loaded; the caller still has to call load on it.
 */
package com.meldelix.mobileville.renderer.sprite;

import com.meldelix.mobile.assets.ZMAssetsManager;

import java.io.IOException;
import java.io.InputStream;

import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.bitmap.BitmapTexture;
import org.andengine.opengl.texture.bitmap.BitmapTexture.BitmapTextureFormat;

public class AssetBitmapTextureCreator {
    private final TextureManager _textureManager;
    private final ZMAssetsManager _assetsManager;
    private final String _assetName;
    private final BitmapTextureFormat _bitmapTextureFormat;
    private final TextureOptions _textureOptions;
    private BitmapTexture _bitmapTexture = null;
    
    /**
     * Uses the engine's default format and options, because both stay null.
     */
    public AssetBitmapTextureCreator( TextureManager textureManager, ZMAssetsManager assetManager, String assetName )
    {
    	super();
    	
    	_textureManager = textureManager;
    	_assetsManager = assetManager;
    	_assetName = assetName;
    	_bitmapTextureFormat = null;
    	_textureOptions = null;
    }
    
    /**
     * Keeps the engine's default format but applies the given options.
     */
    public AssetBitmapTextureCreator( TextureManager textureManager, ZMAssetsManager assetManager, String assetName, TextureOptions textureOptions)
    {
    	super();
    	
    	_textureManager = textureManager;
    	_assetsManager = assetManager;
    	_assetName = assetName;
    	_bitmapTextureFormat = null;
    	_textureOptions = textureOptions;
    }
    
    /**
     * The format only takes effect if options are also given; see the branch choice in
     * createBitmapTexture.
     */
    public AssetBitmapTextureCreator( TextureManager textureManager, ZMAssetsManager assetManager, String assetName, 
    									BitmapTextureFormat bitmapTextureFormat, TextureOptions textureOptions)
    {
    	super();
    	
    	_textureManager = textureManager;
    	_assetsManager = assetManager;
    	_assetName = assetName;
    	_bitmapTextureFormat = bitmapTextureFormat;
    	_textureOptions = textureOptions;
    }
    
    /**
     * Synchronized, so two threads calling at once still share one texture. A failure leaves the
     * field null, so the next call tries again.
     */
    synchronized public BitmapTexture getTexture() throws IOException
    {
    	if(_bitmapTexture == null)
    	{
    		_bitmapTexture = createBitmapTexture();
    	}
    	
    	return _bitmapTexture;
    }
    
    /**
     * The IOException comes from the BitmapTexture constructors, which read the asset stream while
     * the texture is being built.
     */
    private BitmapTexture createBitmapTexture() throws IOException
    {
    	// A format given together with null options falls through to the last branch, so that
    	// format is not passed on.
    	if(_bitmapTextureFormat != null && _textureOptions != null)
    	{
    		return new BitmapTexture( _textureManager, _bitmapTextureFormat, _textureOptions )
    		{
    		    @Override
    		    protected InputStream onGetInputStream()
    		    {
    		        // Each call asks the asset manager for a fresh stream, so the engine can
    		        // reread the image, for example when the texture is loaded again.
    		        return _assetsManager.getAssetInputStream(_assetName);
    		    }
    		    @Override
    		    public String toString()
    		    {
    		    	// Shows the asset name in the text, so log output and debugging can tell one
    		    	// texture from another.
    		    	return BitmapTexture.class.getSimpleName() + "@(" + _assetName + ")";
    		    }
    		};
    	}
    	else if(_textureOptions != null)
    	{
    		// Options given without a format: the engine's default format is used.
    		return new BitmapTexture( _textureManager, _textureOptions )
    		{
    		    @Override
    		    protected InputStream onGetInputStream()
    		    {
    		        return _assetsManager.getAssetInputStream(_assetName);
    		    }
    		    @Override
    		    public String toString()
    		    {
    		    	return BitmapTexture.class.getSimpleName() + "@(" + _assetName + ")";
    		    }
    		};
    	}
    	else
    	{
    		// Neither setting is usable, so everything is left at the engine's defaults.
    		return new BitmapTexture( _textureManager )
    		{
    		    @Override
    		    protected InputStream onGetInputStream()
    		    {
    		        return _assetsManager.getAssetInputStream(_assetName);
    		    }
    		    @Override
    		    public String toString()
    		    {
    		    	return BitmapTexture.class.getSimpleName() + "@(" + _assetName + ")";
    		    }
    		};
    	}
    }
}
