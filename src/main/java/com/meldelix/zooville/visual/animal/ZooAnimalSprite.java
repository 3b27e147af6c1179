/*
 * Builds an animal mesh sprite whose look comes from one composite texture, made by the animal
 * shader from an animation texture, a palette, and an optional pattern and decal. The constructor
 * turns the genetics values into a text key. It reuses a texture already mapped under that key in
 * the TextureManager, or loads a cache file of that name. Otherwise it loads the input textures,
 * and the first full draw cycle composites them. preDraw sets up a render texture and shader
 * uniforms, draw fills it with one quad, and postDraw reads it back, saves it to a file or to
 * memory, and maps it under the key. After that, every draw goes through the superclass with the
 * finished texture.
 */
package com.meldelix.zooville.visual.animal;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.util.FloatMath;
import android.util.Log;

import com.meldelix.mobile.assets.ZMAssetsManager;
import com.meldelix.mobileville.entity.Genetics;
import com.meldelix.mobileville.mesh.MeshAnimationCache;
import com.meldelix.mobileville.proto.ProtoVisual;
import com.meldelix.mobileville.renderer.entity.visual.mesh.MeshEntitySprite;
import com.meldelix.mobileville.renderer.sprite.AssetBitmapTextureCreator;
import com.meldelix.mobileville.renderer.sprite.AssetInputStreamOpener;
import com.meldelix.mobileville.renderer.sprite.ByteArrayBitmapTextureCreator;
import com.meldelix.zooville.shader.AnimalShaderProgram;
import com.meldelix.zooville.shader.util.constants.ShaderProgramConstants;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.sprite.UncoloredSprite;
import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.bitmap.BitmapTexture;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.render.RenderTexture;
import org.andengine.opengl.util.GLState;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.debug.Debug;
import org.andengine.util.exception.AndEngineException;

/**
 * mTexture being null means no composite is available yet, so the draw methods take the
 * render-texture path; mRenderTexture is non-null only from preDraw to postDraw of the frame that
 * builds the composite.
 */
public class ZooAnimalSprite extends MeshEntitySprite implements ShaderProgramConstants {
	// ===========================================================
	// Constants
	// ===========================================================
	private static final String TAG = ZooAnimalSprite.class.getSimpleName();

	/**
	 * The mesh directory goes to the superclass; the other directories are prefixed to texture
	 * names for the existence checks and loads in the constructor.
	 */
	private static final String DIRECTORY_MESHES = "gfx/animals/Meshes/";
	private static final String DIRECTORY_PALETTES = "gfx/animals/";
	private static final String DIRECTORY_PATTERNS = "gfx/animals/Patterns/";
	private static final String DIRECTORY_DECALS = "gfx/animals/Bitmaps/";
	private static final String DIRECTORY_TEXTURES = "gfx/animals/Textures/";
	/**
	 * Passed with the key to appVersionedPath to form the cache file path of the composite.
	 */
	private static final String CACHEDIRECTORY_ANIMALS = "animals/";

	/**
	 * Separates the fields of the key built by encodeParameters; no separator follows the last
	 * field.
	 */
	private static final char RENDEREDTEXTURENAME_SPACER = '_';
	/**
	 * Floats in the key get exactly two decimals, so 1.5 becomes "1.50" and 0.333 becomes "0.33";
	 * values that differ only past the second decimal give the same key.
	 */
	private static final DecimalFormat RENDEREDTEXTURENAME_DECIMALFORMAT = new DecimalFormat("0.00");

	/**
	 * An input texture of 512x256 gives a 1024x512 render texture.
	 */
	private static final float RENDERTEXTURE_SCALE = 2.0f;

	// ===========================================================
	// Fields
	// ===========================================================

	private RenderTexture mRenderTexture;
	/**
	 * Exists only to supply a vertex buffer for the single composite pass; postDraw sets it to
	 * null again.
	 */
	private UncoloredSprite mRenderTextureSprite;

	/**
	 * Shared between sprites and also used as the lock around every mapped-texture check and
	 * insert, so two sprites with the same key see each other's work.
	 */
	private final TextureManager mTextureManager;

	/**
	 * Palette names are required; the constructor throws if the file is absent.
	 */
	private String mPaletteTextureName;
	/**
	 * These six indices are turned into palette texture coordinates by pickPaletteX and
	 * pickPaletteY when the composite is drawn.
	 */
	private final int mPrimaryColorPaletteIndex;
	private final int mSecondaryColorPaletteIndex;
	private final int mTertiaryColorPaletteIndex;
	private final int mPrimaryPatternColorPaletteIndex;
	private final int mSecondaryPatternColorPaletteIndex;
	private final int mTertiaryPatternColorPaletteIndex;

	private String mPatternTextureName;
	/**
	 * Either -1 for names starting with "multi_", or the channel from genetics.
	 */
	private final int mPatternChannel;
	private final float mPatternScale;
	private final float mPatternAlpha;

	private String mDecalTextureName;
	private final int mDecalChannel;
	private final float mDecalAlpha;
	private final float mDecalScale;
	private final float mDecalOffsetX;
	private final float mDecalOffsetY;

	private String mAnimationTextureName;

	/**
	 * The key under which the composite is mapped in the TextureManager; sprites with equal
	 * parameters share one texture.
	 */
	private String mRenderedTextureName;
	/**
	 * Versioned cache path derived from the key, used both to look for a saved composite and to
	 * write a new one.
	 */
	private String mRenderedTextureCacheFileName;

	/**
	 * Loaded in the constructor; onManagedDraw waits for it to reach hardware before compositing.
	 */
	private final ITexture mPaletteTexture;
	/**
	 * Null when no pattern name is given or the asset is missing; the composite pass then leaves
	 * texture unit 2 unbound.
	 */
	private ITexture mPatternTexture;
	/**
	 * Null when the decal name is null, empty, or not found; the composite pass then skips texture
	 * unit 3.
	 */
	private ITexture mDecalTexture;
	/**
	 * Set only when the constructor found no composite, because it is the source image for
	 * building one.
	 */
	private ITexture mInputTexture;

	// ===========================================================
	// Constructors
	// ===========================================================

	public ZooAnimalSprite(final float pX, final float pY, final ProtoVisual pProtoVisual, final Genetics pGenetics, final TextureManager pTextureManager, final ZMAssetsManager pZMAssetsManager, final MeshAnimationCache pMeshAnimationCache, final VertexBufferObjectManager pVertexBufferObjectManager) throws IOException {
		// The superclass gets the mesh directory to find mesh data for this visual.
		super(pX, pY, pProtoVisual, pTextureManager, pZMAssetsManager, pMeshAnimationCache,
				DIRECTORY_MESHES, pVertexBufferObjectManager);

		// US symbols make the decimal separator '.', whatever the device locale, so keys and cache
		// file names stay the same; this must happen before encodeParameters runs below.
		RENDEREDTEXTURENAME_DECIMALFORMAT.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.US));
		
		this.mTextureManager = pTextureManager;

		/* Palette */
		this.mPaletteTextureName = pProtoVisual.getPaletteTextureName();
		// Palette indices come from the genetics getters; the pattern, decal and channel values
		// are read from fields.
		this.mPrimaryColorPaletteIndex = pGenetics.getColor1Index();
		this.mSecondaryColorPaletteIndex = pGenetics.getColor2Index();
		this.mTertiaryColorPaletteIndex = pGenetics.getColor3Index();
		this.mPrimaryPatternColorPaletteIndex = pGenetics.getPattern1Index();
		this.mSecondaryPatternColorPaletteIndex = pGenetics.getPattern2Index();
		this.mTertiaryPatternColorPaletteIndex = pGenetics.getPattern3Index();

		
		/* Pattern */
		//save the texture name for the rendered texture
		this.mPatternTextureName = pGenetics._pattern;
		
		//all multi patterns use channel -1 which tells the shader to use values from the passed in r, g or b pattern data
		if (this.mPatternTextureName != null && this.mPatternTextureName.startsWith("multi_"))
		{
			// A pattern name starting with "multi_" forces channel -1 whatever the genetics
			// channel holds, and that -1 is what goes into the key and the shader uniform.
			this.mPatternChannel = -1;
		}
		else
		{
			this.mPatternChannel = pGenetics._patternChannel;
		}
		
		this.mPatternScale = pGenetics._patternScale;
		this.mPatternAlpha = pGenetics._patternAlpha;

		/* Decal */
		this.mDecalChannel = pGenetics._decalChannel;
		this.mDecalAlpha = pGenetics._decalAlpha;
		this.mDecalScale = pGenetics._decalScale;
		this.mDecalOffsetX = pGenetics._decalOffsetX;
		this.mDecalOffsetY = pGenetics._decalOffsetY;
		// decals are not required, but if they exist, we need to bind them
		this.mDecalTextureName = pGenetics._decal;
		
		/* Texture */
		this.mAnimationTextureName = pProtoVisual.getAnimationTextureName();
		// Checked before the key is built, because the texture load further down calls substring
		// on this name.
		if(this.mAnimationTextureName == null) {
			throw new IllegalArgumentException("animationTextureName must not be null!");
		}

		/* ID */
		this.mRenderedTextureName = encodeParameters();
		this.mRenderedTextureCacheFileName = pZMAssetsManager.appVersionedPath(CACHEDIRECTORY_ANIMALS, this.mRenderedTextureName);

		// One opener serves all the texture loads in this constructor.
		final TextureManager.IAssetInputStreamOpener zmAssetManagerAssetInputStreamOpener = new AssetInputStreamOpener(pZMAssetsManager);

		// A missing palette stops construction with FileNotFoundException, whereas a missing
		// pattern or decal is only logged.
		if(pZMAssetsManager.doesAssetOrCacheFileExist(DIRECTORY_PALETTES + this.mPaletteTextureName) == false) {
			throw new FileNotFoundException("Invalid Palette Texture " + DIRECTORY_PALETTES + this.mPaletteTextureName);
		}
		
		// NEAREST filtering keeps palette texels from blending into their neighbours when sampled.
		this.mPaletteTexture = pTextureManager.getTexture(this.mPaletteTextureName, zmAssetManagerAssetInputStreamOpener, DIRECTORY_PALETTES + this.mPaletteTextureName, TextureOptions.NEAREST);
		
		//if the texture name is null we will never load it, so it won't crash, this is ok
		//because we will not need to bind the texture to use for draw
		if (this.mPatternTextureName == null)
		{
			this.mPatternTexture = null;
		} 
		else if(pZMAssetsManager.doesAssetOrCacheFileExist(DIRECTORY_PATTERNS + this.mPatternTextureName) == false)
		{
			// Logs the bad name and goes on without a pattern texture rather than failing.
			Log.e(TAG, "Invalid Pattern Texture " + DIRECTORY_PATTERNS + this.mPatternTextureName);
			this.mPatternTexture = null;
		}
		else
		{
			// REPEATING_NEAREST lets pattern coordinates beyond the texture edge wrap around.
			this.mPatternTexture = pTextureManager.getTexture(this.mPatternTextureName, zmAssetManagerAssetInputStreamOpener, DIRECTORY_PATTERNS + this.mPatternTextureName, TextureOptions.REPEATING_NEAREST);
		}
		
		//if the texture name is null we will never load it, so it won't crash, this is ok
		//because we will not need to bind the texture to use for draw
		if (this.mDecalTextureName != null && this.mDecalTextureName.equals("") == false)
		{
			if(pZMAssetsManager.doesAssetOrCacheFileExist(DIRECTORY_DECALS + this.mDecalTextureName) == false)
			{
				Log.e(TAG, "Invalid Decal Texture " + DIRECTORY_DECALS + this.mDecalTextureName);
				this.mDecalTexture = null;
			}
			else
			{
				this.mDecalTexture = pTextureManager.getTexture(this.mDecalTextureName, zmAssetManagerAssetInputStreamOpener, DIRECTORY_DECALS + this.mDecalTextureName, TextureOptions.NEAREST);
			}
		}
		else
		{
			this.mDecalTexture = null;
		}

		
		// Looks first for a composite already mapped in memory, then for a cached file on disk; a
		// loaded file is mapped at once so later sprites with the same key take the first branch.
		synchronized(pTextureManager) {
			if(pTextureManager.hasMappedTexture(this.mRenderedTextureName)) {
				this.mTexture = pTextureManager.getMappedTexture(this.mRenderedTextureName);
			} else if(pZMAssetsManager.doesCacheFileExist(this.mRenderedTextureCacheFileName)) {
				this.mTexture = new AssetBitmapTextureCreator(pTextureManager, pZMAssetsManager, this.mRenderedTextureCacheFileName).getTexture();
				this.mTexture.load();

				pTextureManager.addMappedTexture(this.mRenderedTextureName, this.mTexture);
			}
		}

		// Neither source had the composite, so the animation texture is needed as shader input.
		if(this.mTexture == null) {
			// Strips the extension to form the texture manager key, so "lion.png" becomes "lion";
			// a name with no '.' makes lastIndexOf return -1 and substring throw.
			final String animalTextureName = this.mAnimationTextureName.substring(0, this.mAnimationTextureName.lastIndexOf('.'));

			if(pZMAssetsManager.doesAssetOrCacheFileExist(DIRECTORY_TEXTURES + this.mAnimationTextureName) == false) {
				throw new FileNotFoundException("Invalid Input Texture " + DIRECTORY_TEXTURES + this.mAnimationTextureName);
			}

			//load the animation texture, it is the input for the rendered texture
			this.mInputTexture = pTextureManager.getTexture(animalTextureName, zmAssetManagerAssetInputStreamOpener, DIRECTORY_TEXTURES + this.mAnimationTextureName, TextureOptions.BILINEAR);
		}
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	protected void onManagedDraw(final GLState pGLState, final Camera pCamera) {
		// Until the input, palette and any pattern or decal textures are on the hardware, the
		// whole frame is skipped; the next frame checks again.
		if (this.mTexture == null)
		{
			//If not using rendered texture then make sure all textures needed for AnimalShader are loaded to hardware
			if (this.mInputTexture.isLoadedToHardware()
					&& (this.mDecalTexture == null || this.mDecalTexture.isLoadedToHardware())
					&& (this.mPatternTexture == null || this.mPatternTexture.isLoadedToHardware())
					&& this.mPaletteTexture.isLoadedToHardware())
			{
				super.onManagedDraw(pGLState, pCamera);
			}
		}
		else
		{
			super.onManagedDraw(pGLState, pCamera);
		}
	}

	/**
	 * If another sprite mapped the composite after this one was built, it is picked up here;
	 * otherwise a render texture is set up and the method returns without calling super, so the
	 * superclass binding is skipped for this frame.
	 */
	@Override
	protected void preDraw(final GLState pGLState, final Camera pCamera) {
		if(this.mTexture == null) { //If the RenderTexture does not exist
			//Check for RenderTexture since it may have been added to TextureManager by another sprite
			synchronized(this.mTextureManager) {
				if(this.mTextureManager.hasMappedTexture(this.mRenderedTextureName)) {
					this.mTexture = this.mTextureManager.getMappedTexture(this.mRenderedTextureName);
				}
			}

			//Check again if RenderTexture does not exist
			if(this.mTexture == null) { //If the RenderTexture really does not exist
				//Texture does not exist so we will want to create it
				preDrawForRenderTexture(pGLState); //need to do work to create texture
				return;
			}
		}
		
		//If RenderTexture exists superclass implementation is enough
		super.preDraw(pGLState, pCamera);
	}
	
	/**
	 * If the render texture could not be initialised, nothing is drawn; mTexture stays null, so
	 * the next frame's preDraw tries again.
	 */
	@Override
	protected void draw(final GLState pGLState, final Camera pCamera) {
		//if we don't have a rendered texture then render, otherwise call super method to use texture
		if (this.mTexture == null) {
			if (this.mRenderTexture != null) {
				drawForRenderTexture(pGLState);
			}
		}
		else {
			super.draw(pGLState, pCamera);
		}

	}

	
	/**
	 * Only the frame that built a render texture reads it back; the frames after that use the
	 * superclass path.
	 */
	@Override
	protected void postDraw(final GLState pGLState, final Camera pCamera) {

		if (this.mTexture == null) {
			if(this.mRenderTexture != null) {
				postDrawForRenderTexture(pGLState);
			}
		} else {
			super.postDraw(pGLState, pCamera);
		}

	}


	
	/**
	 * The render texture is the input size times RENDERTEXTURE_SCALE, rounded to whole pixels.
	 */
	private void preDrawForRenderTexture(final GLState pGLState) {
		final int renderTextureWidth = Math.round(this.mInputTexture.getWidth() * RENDERTEXTURE_SCALE);
		final int renderTextureHeight = Math.round(this.mInputTexture.getHeight() * RENDERTEXTURE_SCALE);

		// create a one time off renderTexture for drawing too
		this.mRenderTexture = new RenderTexture(null, renderTextureWidth, renderTextureHeight);
		// If init fails, the texture is destroyed and nulled, so draw and postDraw skip the
		// composite for this frame.
		if (!this.mRenderTexture.init(pGLState))
		{
			this.mRenderTexture.destroy(pGLState);
			this.mRenderTexture = null;
		}
		else
		{ //else we have a good RenderTexture so initialize it

			// also create a on time off Sprite to draw with, based on the RenderTexture
			this.mRenderTextureSprite = new UncoloredSprite(0, 0, this.mRenderTexture.getWidth(), this.mRenderTexture.getHeight(), new TextureRegion(mRenderTexture, 0, 0, renderTextureWidth, renderTextureHeight), getVertexBufferObjectManager());

			// From here until end() in postDraw, drawing goes into the render texture instead of
			// the screen; the begin and end calls pass the same two flags.
			this.mRenderTexture.begin(pGLState, false, true, 0.0f, 0.0f, 0.0f, 0.0f);
			{
				//bind the attributes for AnimalShader
				this.mRenderTextureSprite.getVertexBufferObject().bind(pGLState, AnimalShaderProgram.getInstance());

				//the animation texture is always bound to texture unit 1
				this.mInputTexture.bind(pGLState, GLES20.GL_TEXTURE1);
				// Each sampler uniform gets the number of the texture unit bound just before it: 1
				// for the animation, 2 for the pattern, 3 for the decal, 0 for the palette.
				GLES20.glUniform1i(AnimalShaderProgram.sUniformTextureAnimalLocation, 1);

				//only set on texture if we previously loaded it
				if (this.mPatternTexture != null)
				{
					this.mPatternTexture.bind(pGLState, GLES20.GL_TEXTURE2);
					GLES20.glUniform1i(AnimalShaderProgram.sUniformTexturePatternLocation, 2);
				}
				
				//only set on texture if we previously loaded it
				if (this.mDecalTexture != null)
				{
					this.mDecalTexture.bind(pGLState, GLES20.GL_TEXTURE3);
					GLES20.glUniform1i(AnimalShaderProgram.sUniformTextureDecalLocation, 3);
				}
				
				// The palette always goes on unit 0.
				if (this.mPaletteTexture != null) {
					mPaletteTexture.bind(pGLState, GLES20.GL_TEXTURE0);
					GLES20.glUniform1i(AnimalShaderProgram.sUniformTexturePaletteLocation, 0);
				}

				// Each of the six indices becomes a palette coordinate pair; index 37 gives x
				// 0.3125 and y about 0.0098.
				GLES20.glUniform2f(AnimalShaderProgram.sUniformPrimaryColorPaletteTextureCoordinatesLocation, pickPaletteX(this.mPrimaryColorPaletteIndex), pickPaletteY(this.mPrimaryColorPaletteIndex));
				GLES20.glUniform2f(AnimalShaderProgram.sUniformSecondaryColorPaletteTextureCoordinatesLocation, pickPaletteX(this.mSecondaryColorPaletteIndex), pickPaletteY(this.mSecondaryColorPaletteIndex));
				GLES20.glUniform2f(AnimalShaderProgram.sUniformTertiaryColorPaletteTextureCoordinatesLocation, pickPaletteX(this.mTertiaryColorPaletteIndex), pickPaletteY(this.mTertiaryColorPaletteIndex));
				GLES20.glUniform2f(AnimalShaderProgram.sUniformPrimaryPatternColorPaletteTextureCoordinatesLocation, pickPaletteX(this.mPrimaryPatternColorPaletteIndex), pickPaletteY(this.mPrimaryPatternColorPaletteIndex));
				GLES20.glUniform2f(AnimalShaderProgram.sUniformSecondaryPatternColorPaletteTextureCoordinatesLocation, pickPaletteX(this.mSecondaryPatternColorPaletteIndex), pickPaletteY(this.mSecondaryPatternColorPaletteIndex));
				GLES20.glUniform2f(AnimalShaderProgram.sUniformTertiaryPatternColorPaletteTextureCoordinatesLocation, pickPaletteX(this.mTertiaryPatternColorPaletteIndex), pickPaletteY(this.mTertiaryPatternColorPaletteIndex));
				
				// A channel of -1 is passed to the shader as is; the constructor sets it for
				// "multi_" patterns.
				GLES20.glUniform1i(AnimalShaderProgram.sUniformPatternChannelLocation, this.mPatternChannel);
				GLES20.glUniform1f(AnimalShaderProgram.sUniformPatternScaleLocation, this.mPatternScale);
				GLES20.glUniform1f(AnimalShaderProgram.sUniformPatternAlphaLocation, this.mPatternAlpha);

				GLES20.glUniform1i(AnimalShaderProgram.sUniformDecalChannelLocation, this.mDecalChannel);
				GLES20.glUniform1f(AnimalShaderProgram.sUniformDecalScaleLocation, this.mDecalScale);
				GLES20.glUniform1f(AnimalShaderProgram.sUniformDecalAlphaLocation, this.mDecalAlpha);
				GLES20.glUniform2f(AnimalShaderProgram.sUniformDecalOffsetLocation, this.mDecalOffsetX, this.mDecalOffsetY);
			}
		}
	}
	/**
	 * Converts the GLSL mod function into the Java equivalent.
	 */
	private static float glslMod(final float x, final float modBy) {
		// Uses floor, not Java's %, so negative x gives a non-negative result: -3 mod 16 is -3 -
		// floor(-0.1875)*16 = -3 + 16 = 13, where -3 % 16 would give -3.
		return x - FloatMath.floor(x/modBy)*modBy;
	}

	private static float pickPaletteX(int colorIdx)
	{
		// Column within a row of 16: index 37 gives 37 mod 16 = 5, then 5 * 0.0625 = 0.3125.
		return glslMod(colorIdx, 16) * 0.0625f;
	}
	
	private static float pickPaletteY(int colorIdx)
	{
		// Row of the index plus half a row, divided by 255: index 37 gives (floor(2.3125) + 0.5) /
		// 255 = 2.5 / 255, about 0.0098.
		return (FloatMath.floor(colorIdx / 16.0f) + 0.5f) / 255.0f;
	}

	/**
	 * Uses the vertex buffer and uniforms that preDrawForRenderTexture bound, so the two must run
	 * in the same frame and in that order.
	 */
	private void drawForRenderTexture(final GLState pGLState) {
		//draw the render texture sprite's quad directly from its vbo as a triangle strip of 4 vertices
		this.mRenderTextureSprite.getVertexBufferObject().draw(GLES20.GL_TRIANGLE_STRIP, 0, 4);
	}
	
	/**
	 * for when drawing for rendered texture
	 * @param pGLState
	 */
	private void postDrawForRenderTexture(final GLState pGLState)
	{
		//cache the rendered texture to the file system (or memory) and map it in the TextureManager,
		//so it does not need to be rendered again

		//clear what we set in pre
		this.mRenderTextureSprite.getVertexBufferObject().unloadFromHardware(pGLState);
	 
		// Releases the shader attributes bound in preDrawForRenderTexture, then drops the sprite;
		// only the render texture is kept until its pixels are read.
		this.mRenderTextureSprite.getVertexBufferObject().unbind(pGLState, AnimalShaderProgram.getInstance());

		this.mRenderTextureSprite = null;
		
		// Stops drawing into the render texture so its pixels can be read back below.
		this.mRenderTexture.end(pGLState, false, true);

		//store all our rendered texture data so we can load it as texture afterwards
		//png
		byte[] renderedTextureBuffer = null;
		// Records whether the PNG reached the cache file; the mapping step below uses it to choose
		// between file and memory.
		boolean bitmapSavedToFile = false;
		{
			ByteArrayOutputStream baos = null;
			OutputStream cacheFileOutputStream = null;
			try
			{
				// Reads the composited pixels back into an Android Bitmap.
				final Bitmap renderTextureBitmap = this.mRenderTexture.getBitmap(pGLState);
				
				cacheFileOutputStream = mZMAssetsManager.getAssetOutputStream(this.mRenderedTextureCacheFileName);
				// PNG is lossless, so Android ignores the quality value of 100.
				final boolean wasCompressed = renderTextureBitmap.compress(Bitmap.CompressFormat.PNG, 100, cacheFileOutputStream);
				cacheFileOutputStream.close();
				cacheFileOutputStream = null;
				bitmapSavedToFile = wasCompressed;
				// A false result from compress is turned into an exception so that the in-memory
				// fallback below handles it.
				if(bitmapSavedToFile == false) {
					throw new AndEngineException("Unable to save bitmap");
				}
			}catch(Exception e) {
				// Any failure to write the file ends up here, and the pixels are encoded into a
				// byte array instead.
				Debug.w("Run bitmap for in memory byte array", e);

				//since disk storage failed, copy all our rendered data to memory
				baos = new ByteArrayOutputStream();

				final Bitmap renderTextureBitmap = this.mRenderTexture.getBitmap(pGLState);

				// If the bitmap is null or cannot be encoded, the buffer stays null; nothing is
				// then mapped, and mTexture stays null.
				final boolean wasSaveSuccessful = renderTextureBitmap != null && renderTextureBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

				if(wasSaveSuccessful) {
					renderedTextureBuffer = baos.toByteArray();
				}

				baos.reset();
			}finally {
				// Closes the file stream if an exception came before the close inside try.
				if (cacheFileOutputStream != null) {
					try {
						cacheFileOutputStream.close();
					} catch (final IOException e) {
						// nothing to do
					}
				}
				if (baos != null) {
					try {
						baos.close();
					} catch (final IOException e) {
						// nothing to do
					}
				}
			}
		}

		// now cache the rendered texture so we don't need to redraw it again and again

		synchronized (this.mTextureManager)
		{
			//Use the texture already mapped by another instance of this class, if there is one.
			if (this.mTextureManager.hasMappedTexture(this.mRenderedTextureName))
			{
				// Another sprite with the same key may have finished first; its texture is reused,
				// and this sprite's output is not loaded.
				this.mTexture = this.mTextureManager.getMappedTexture(this.mRenderedTextureName);
			}
			else if (bitmapSavedToFile)
			{
				// load from the cache file
				try
				{
					// Loads the saved PNG as an RGBA_8888 texture with BILINEAR filtering, unlike
					// the NEAREST filtering of the input textures.
					this.mTexture = new AssetBitmapTextureCreator(this.mTextureManager, mZMAssetsManager, this.mRenderedTextureCacheFileName, BitmapTexture.BitmapTextureFormat.RGBA_8888, TextureOptions.BILINEAR).getTexture();
					this.mTexture.load();
				}
				catch (final IOException e)
				{
					Debug.e(e);
				}

				// Mapping under the key lets later constructors and preDraw calls reuse this
				// texture.
				this.mTextureManager.addMappedTexture(this.mRenderedTextureName, this.mTexture);
			}
			else if (renderedTextureBuffer != null)
			{
				// fall back to the in-memory copy of the rendered texture
				try
				{
					// Builds the texture from the in-memory PNG when the file could not be
					// written, so this run still gets a texture but no cache file exists for later
					// runs.
					this.mTexture = new ByteArrayBitmapTextureCreator(this.mTextureManager, renderedTextureBuffer, BitmapTexture.BitmapTextureFormat.RGBA_8888, TextureOptions.BILINEAR).getTexture();
					this.mTexture.load();
				}
				catch (final IOException e)
				{
					Debug.e(e);
				}

				// Mapped under the same key as a file-based texture would be.
				this.mTextureManager.addMappedTexture(this.mRenderedTextureName, this.mTexture);
			}
		}

		//the render texture is no longer needed
		this.mRenderTexture.destroy(pGLState);
		// With mTexture now set, the frames after this one go straight to the superclass draw
		// path.
		this.mRenderTexture = null;
	}


	// ===========================================================
	// Methods
	// ===========================================================

	public String encodeParameters() {
		// Uses this sprite's own fields, including the adjusted pattern channel.
		return encodeParameters(this);
	}

	public static String encodeParameters(final ZooAnimalSprite pZooAnimalSprite) {
		return encodeParameters(
				pZooAnimalSprite.mPrimaryColorPaletteIndex, 
				pZooAnimalSprite.mSecondaryColorPaletteIndex, 
				pZooAnimalSprite.mTertiaryColorPaletteIndex, 
				
				pZooAnimalSprite.mPrimaryPatternColorPaletteIndex, 
				pZooAnimalSprite.mSecondaryPatternColorPaletteIndex, 
				pZooAnimalSprite.mTertiaryPatternColorPaletteIndex, 
				
				pZooAnimalSprite.mPatternChannel,
				pZooAnimalSprite.mPatternScale, 
				pZooAnimalSprite.mPatternAlpha,
				
				pZooAnimalSprite.mDecalChannel,
				pZooAnimalSprite.mDecalScale,
				pZooAnimalSprite.mDecalAlpha,
				pZooAnimalSprite.mDecalOffsetX,
				pZooAnimalSprite.mDecalOffsetY,
				
				pZooAnimalSprite.mAnimationTextureName, 
				
				pZooAnimalSprite.mPaletteTextureName, 
				pZooAnimalSprite.mPatternTextureName,
				pZooAnimalSprite.mDecalTextureName
		);
	}

	/**
	 * Builds a key straight from genetics and visual data, without making a sprite, with the
	 * values in the same order as the sprite-based version.
	 */
	public static String encodeParameters(final Genetics pGenetics, final ProtoVisual pProtoVisual){
		return encodeParameters(
				pGenetics.getColor1Index(), 
				pGenetics.getColor2Index(), 
				pGenetics.getColor3Index(), 
				
				pGenetics.getPattern1Index(), 
				pGenetics.getPattern2Index(), 
				pGenetics.getPattern3Index(), 
				
				pGenetics._patternChannel,
				pGenetics._patternScale, 
				pGenetics._patternAlpha,
				
				pGenetics._decalChannel,
				pGenetics._decalScale,
				pGenetics._decalAlpha,
				pGenetics._decalOffsetX,
				pGenetics._decalOffsetY,
				
				pProtoVisual._animTextureName,
				pProtoVisual._paletteTextureName, 
				pGenetics._pattern,
				pGenetics._decal
		);
	}

	/**
	 * Replaces each texture name with its String.hashCode, and a null name with 0, before building
	 * the key.
	 */
	public static String encodeParameters(final int pPrimaryColorPaletteIndex, final int pSecondaryColorPaletteIndex, final int pTertiaryColorPaletteIndex, 
			final int pPrimaryPatternColorPaletteIndex, final int pSecondaryPatternColorPaletteIndex, final int pTertiaryPatternColorPaletteIndex, 
			
			final int pPatternChannel, 
			final float pPatternScale, final float pPatternAlpha,

			final int pDecalChannel, 
			final float pDecalScale, final float pDecalAlpha, final float pDecalOffsetX, final float pDecalOffsetY,
			
			final String pAnimationTextureName,
			final String pPaletteTextureName, final String pPatternTextureName, final String pDecalTextureName) {

		return encodeParameters(
				pPrimaryColorPaletteIndex, pSecondaryColorPaletteIndex, pTertiaryColorPaletteIndex, 
				pPrimaryPatternColorPaletteIndex, pSecondaryPatternColorPaletteIndex, pTertiaryPatternColorPaletteIndex, 
				pPatternChannel, pPatternScale, pPatternAlpha,
				
				pDecalChannel, pDecalScale, pDecalAlpha, pDecalOffsetX, pDecalOffsetY,
				
				pAnimationTextureName == null ? 0 : pAnimationTextureName.hashCode(), 
				pPaletteTextureName == null ? 0 : pPaletteTextureName.hashCode(), 
				pPatternTextureName == null ? 0 : pPatternTextureName.hashCode(),
				pDecalTextureName == null ? 0 : pDecalTextureName.hashCode());
	}
	
	/**
	 * For indices 1 to 6, pattern channel 0, scale 1.5, alpha 1, decal channel 0, scale 1, alpha
	 * 0.5, offsets 0 and 0, the result starts with
	 * "1_2_3_4_5_6_0_1.50_1.00_0_1.00_0.50_0.00_0.00_", followed by the four hash codes separated
	 * by '_'.
	 */
	public static String encodeParameters(final int pPrimaryColorPaletteIndex, final int pSecondaryColorPaletteIndex, final int pTertiaryColorPaletteIndex, 
			final int pPrimaryPatternColorPaletteIndex, final int pSecondaryPatternColorPaletteIndex, final int pTertiaryPatternColorPaletteIndex,
			final int pPatternChannel, 
			final float pPatternScale, final float pPatternAlpha, 
			
			final int pDecalChannel, 
			final float pDecalScale, final float pDecalAlpha, final float pDecalOffsetX, final float pDecalOffsetY,
			
			
			final int pAnimationTextureNameHashCode, final int pPaletteTextureNameHashCode, final int pPatternTextureNameHashCode, final int pDecalHashCode) {
		// Field order must match in every caller, because the same parameters in a different order
		// would give a different key and cache file.
		final StringBuilder sb = new StringBuilder();

		sb.append(pPrimaryColorPaletteIndex).append( RENDEREDTEXTURENAME_SPACER );
		sb.append(pSecondaryColorPaletteIndex).append( RENDEREDTEXTURENAME_SPACER );
		sb.append(pTertiaryColorPaletteIndex).append( RENDEREDTEXTURENAME_SPACER );
		
		sb.append(pPrimaryPatternColorPaletteIndex).append( RENDEREDTEXTURENAME_SPACER );
		sb.append(pSecondaryPatternColorPaletteIndex).append( RENDEREDTEXTURENAME_SPACER );
		sb.append(pTertiaryPatternColorPaletteIndex).append( RENDEREDTEXTURENAME_SPACER );
		
		sb.append(pPatternChannel).append( RENDEREDTEXTURENAME_SPACER );
		sb.append(RENDEREDTEXTURENAME_DECIMALFORMAT.format(pPatternScale)).append( RENDEREDTEXTURENAME_SPACER );
		sb.append(RENDEREDTEXTURENAME_DECIMALFORMAT.format(pPatternAlpha)).append( RENDEREDTEXTURENAME_SPACER );
		
		sb.append(pDecalChannel).append( RENDEREDTEXTURENAME_SPACER );
		sb.append(RENDEREDTEXTURENAME_DECIMALFORMAT.format(pDecalScale)).append( RENDEREDTEXTURENAME_SPACER );
		sb.append(RENDEREDTEXTURENAME_DECIMALFORMAT.format(pDecalAlpha)).append( RENDEREDTEXTURENAME_SPACER );
		sb.append(RENDEREDTEXTURENAME_DECIMALFORMAT.format(pDecalOffsetX)).append( RENDEREDTEXTURENAME_SPACER );
		sb.append(RENDEREDTEXTURENAME_DECIMALFORMAT.format(pDecalOffsetY)).append( RENDEREDTEXTURENAME_SPACER );
		
		
		sb.append(pAnimationTextureNameHashCode).append( RENDEREDTEXTURENAME_SPACER );
		sb.append(pPaletteTextureNameHashCode).append( RENDEREDTEXTURENAME_SPACER );
		sb.append(pPatternTextureNameHashCode).append( RENDEREDTEXTURENAME_SPACER );
		// The last field gets no trailing separator.
		sb.append(pDecalHashCode);

		return sb.toString();
	}

}
