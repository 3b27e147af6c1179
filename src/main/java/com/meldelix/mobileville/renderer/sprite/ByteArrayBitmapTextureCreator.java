/*
 * Builds an engine bitmap texture from image bytes already held in memory, creating it lazily on
 * the first getTexture call and reusing it afterwards. The constructors and the choice of
 * BitmapTexture constructor work the same way as in the asset-based creator. The only difference
 * is where the pixel data comes from.
 */
package com.meldelix.mobileville.renderer.sprite;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.bitmap.BitmapTexture;
import org.andengine.opengl.texture.bitmap.BitmapTexture.BitmapTextureFormat;

public class ByteArrayBitmapTextureCreator {
    private final TextureManager _textureManager;
    /**
     * Only the reference is kept, not a copy, so changes made to the array later show up in any
     * later read.
     */
    private final byte[] _bytes;
    private final BitmapTextureFormat _bitmapTextureFormat;
    private final TextureOptions _textureOptions;
    private BitmapTexture _bitmapTexture = null;
    
    public ByteArrayBitmapTextureCreator( TextureManager textureManager, byte[] bytes )
    {
    	super();
    	
    	_textureManager = textureManager;
    	_bytes = bytes;
    	_bitmapTextureFormat = null;
    	_textureOptions = null;
    }
    
    public ByteArrayBitmapTextureCreator( TextureManager textureManager, byte[] bytes, TextureOptions textureOptions)
    {
    	super();
    	
    	_textureManager = textureManager;
    	_bytes = bytes;
    	_bitmapTextureFormat = null;
    	_textureOptions = textureOptions;
    }
    
    public ByteArrayBitmapTextureCreator( TextureManager textureManager, byte[] bytes,
    									BitmapTextureFormat bitmapTextureFormat, TextureOptions textureOptions)
    {
    	super();
    	
    	_textureManager = textureManager;
    	_bytes = bytes;
    	_bitmapTextureFormat = bitmapTextureFormat;
    	_textureOptions = textureOptions;
    }
    
    /**
     * Synchronized, so concurrent first calls still create only one texture.
     */
    synchronized public BitmapTexture getTexture() throws IOException
    {
    	if(_bitmapTexture == null)
    	{
    		_bitmapTexture = createBitmapTexture();
    	}
    	
    	return _bitmapTexture;
    }
    
    private BitmapTexture createBitmapTexture() throws IOException
    {
    	// A format given with null options falls through to the last branch, where the format is
    	// ignored.
    	if(_bitmapTextureFormat != null && _textureOptions != null)
    	{
    		return new BitmapTexture( _textureManager, _bitmapTextureFormat, _textureOptions )
    		{
    		    @Override
    		    protected InputStream onGetInputStream()
    		    {
    		        // Each read gets a new stream positioned at byte 0 of the same array, so the
    		        // engine can decode the image any number of times.
    		        return new ByteArrayInputStream(_bytes);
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
    		    	return new ByteArrayInputStream(_bytes);
    		    }
    		};
    	}
    	else
    	{
    		// Neither setting is usable, so the engine's defaults apply.
    		return new BitmapTexture( _textureManager )
    		{
    		    @Override
    		    protected InputStream onGetInputStream()
    		    {
    		        return new ByteArrayInputStream(_bytes);
    		    }
    		};
    	}
    }
}
