/*
 * Draws an animated mesh creature as an AndEngine shape, using animations loaded from mesh files
 * named by a ProtoVisual, plus a body texture and shared eye and dirt textures bound together for
 * one shader. The constructor builds or reuses a name-to-MeshAnimation map through
 * MeshAnimationCache and starts on "ambient" or another entry. Each frame, onManagedUpdate
 * advances the current animation through this sprite's own MeshAnimationData and switches to a
 * queued animation once the current one has looped. preDraw, draw and postDraw then bind textures
 * and uniforms and hand drawing to that animation. A snapshot request is stored and served on the
 * next draw by rendering one posed frame into an offscreen texture and restoring the previous
 * state.
 */
package com.meldelix.mobileville.renderer.entity.visual.mesh;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.meldelix.mobile.assets.ZMAssetsManager;
import com.meldelix.mobileville.mesh.MeshAnimation;
import com.meldelix.mobileville.mesh.MeshAnimationCache;
import com.meldelix.mobileville.proto.ProtoVisual;
import com.meldelix.mobileville.renderer.shader.MeshAnimationShaderProgram;
import com.meldelix.mobileville.renderer.sprite.AssetBitmapTextureCreator;
import com.meldelix.mobileville.renderer.sprite.AssetInputStreamOpener;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.shape.IShape;
import org.andengine.entity.shape.Shape;
import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.render.RenderTexture;
import org.andengine.opengl.util.GLState;
import org.andengine.opengl.vbo.IVertexBufferObject;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.StreamUtils;
import org.andengine.util.call.Callback;
import org.andengine.util.debug.Debug;
import org.andengine.util.math.MathUtils;

/**
 * Holds no vertex buffer of its own: geometry, bounds, culling and hit tests are delegated to the
 * current MeshAnimation. MeshAnimation objects can be shared through the cache, so per-sprite
 * playback state lives in mMeshAnimationData, and scale and flip are pushed onto the animation
 * before each update, draw or hit test.
 */
public class MeshEntitySprite extends Shape {
	// ===========================================================
	// Constants
	// ===========================================================

	private static final String DIRECTORY_EYES = "gfx/animals/";
	/**
	 * Same folder as the eyes; both textures are looked up by file name under it.
	 */
	private static final String DIRECTORY_DIRT = "gfx/animals/";

	// ===========================================================
	// Fields
	// ===========================================================

	protected boolean mFlippedHorizontal;
	/**
	 * Kept here and re-applied to whichever MeshAnimation is current, because switching animations
	 * must carry the flip over.
	 */
	protected boolean mFlippedVertical;

	protected final ZMAssetsManager mZMAssetsManager;
	protected final VertexBufferObjectManager mVertexBufferObjectManager;

	/**
	 * Body texture, bound to unit 0 in preDraw; only the longer constructor assigns it, so it must
	 * be set before the first draw.
	 */
	protected ITexture mTexture;
	protected final ITexture mEyeTexture;
	protected final ITexture mDirtTexture;
	
	/**
	 * Fixed at 1.0 by the constructor; per-animation speeds come from the ProtoVisual instead.
	 */
	protected final float mMeshAnimationSpeed;
	protected float mMeshAnimationScale;

	/**
	 * Per-sprite playback state (frame, looping flags, callback, texture coordinate offset) passed
	 * into every MeshAnimation call.
	 */
	protected MeshAnimation.MeshAnimationData mMeshAnimationData;

	/**
	 * Keyed by the animation name taken from each mesh file name; may be the very map stored in
	 * the cache and shared with other sprites.
	 */
	protected final HashMap<String, MeshAnimation> mMeshAnimations;
	/**
	 * Same values as mMeshAnimations in that map's iteration order.
	 */
	protected final MeshAnimation[] mMeshAnimationsArray;
	protected MeshAnimation mCurrentMeshAnimation;
	protected boolean mMeshAnimationPaused;

	/**
	 * A queued switch; a null name means nothing is queued. Only one switch is queued, so a later
	 * call replaces an earlier one.
	 */
	protected String mNextMeshAnimationName;
	protected MeshAnimation.MeshAnimationCallback mNextMeshAnimationCallback;
	protected boolean mNextMeshAnimationLooping;
	protected int mNextMeshAnimationFrame;

	/**
	 * Non-null while a snapshot request is pending; the fields below hold its parameters until
	 * onManagedDraw serves it.
	 */
	protected Callback<Bitmap> mSnapshotCallback;
	protected float mSnapshotX;
	protected float mSnapshotY;
	protected int mSnapshotWidth;
	protected int mSnapshotHeight;
	protected float mSnapshotScale;
	protected String mSnapshotMeshAnimationName;
	protected int mSnapshotMeshAnimationFrame;
	private MeshAnimation.IMeshAnimationDataTextureCoordinatesOffset mSnapshotMeshAnimationDataTextureCoordinatesOffset;
	
	protected boolean mUseDirt;

	// ===========================================================
	// Constructors
	// ===========================================================

	public MeshEntitySprite(
			final float pX,
			final float pY,
			final ProtoVisual pProtoVisual,
			final TextureManager pTextureManager,
			final ZMAssetsManager pZMAssetsManager,
			final MeshAnimationCache pMeshAnimationCache,
			final String pMeshDirectory,
			final VertexBufferObjectManager pVertexBufferObjectManager) throws IOException {
		// Every instance draws with the shared MeshAnimationShaderProgram singleton.
		super(pX, pY, MeshAnimationShaderProgram.getInstance());

		this.mZMAssetsManager = pZMAssetsManager;
		this.mVertexBufferObjectManager = pVertexBufferObjectManager;

		this.mMeshAnimationSpeed = 1.0f;
		// The ProtoVisual's mesh scale is re-applied to the current animation before every update,
		// draw and hit test.
		this.mMeshAnimationScale = pProtoVisual.getMeshScale();

		// Each sprite gets its own data object, seeded with a random value in [0, 1], so sprites
		// sharing cached animations keep separate state.
		this.mMeshAnimationData = new MeshAnimation.MeshAnimationData(MathUtils.random(0.0f, 1.0f));

		// A ProtoVisual that has been loaded before reuses the cached map, skipping file reads and
		// parsing.
		if(pMeshAnimationCache.hasMeshAnimations(pProtoVisual)) {
			this.mMeshAnimations = pMeshAnimationCache.getMeshAnimations(pProtoVisual);
		} else {
			this.mMeshAnimations = new HashMap<String, MeshAnimation>();

			String[] meshNames = pProtoVisual.getMeshNames();

			try {
				// Walks the names backwards, so if two files map to the same animation name, the
				// lower index is put last and wins.
				for (int i = meshNames.length - 1; i >= 0; i--) {
					final String meshNameFull = meshNames[i];
					// For "cow_walk.mesh" this gives "cow_walk"; a name without a dot makes
					// substring throw StringIndexOutOfBoundsException, which the catch below logs
					// and rethrows.
					final String meshName = meshNameFull.substring(0, meshNameFull.lastIndexOf('.')); // Lop off the filetype
					final int splitPosition = meshName.indexOf('_');
					// "cow_walk" splits at index 3, giving "walk"; with no underscore indexOf
					// returns -1 and the whole name is used.
					final String animationName = meshName.substring(splitPosition + 1); // Use the first underscore as a split

					// Speed scales are matched to mesh names by index, so both arrays must line
					// up.
					final float speed = pProtoVisual.getAnimationSpeedScales()[i];

					final String fullFilePath = pMeshDirectory + meshNameFull;

					InputStream inputStream = pZMAssetsManager.getAssetInputStream(fullFilePath);
					if(inputStream == null) {
						throw new IllegalArgumentException("Could not find: " + fullFilePath);
					}
					byte[] meshAnimationData;
					try {
						meshAnimationData = StreamUtils.streamToBytes(inputStream);
					} finally {
						// Closed in finally, so the stream is released even when reading fails.
						StreamUtils.close(inputStream);
					}
					final MeshAnimation meshAnimation = new MeshAnimation(pZMAssetsManager, fullFilePath, meshAnimationData, animationName, this.mMeshAnimationScale, speed, pVertexBufferObjectManager);

					this.mMeshAnimations.put(animationName, meshAnimation);
				}
			} catch(final StringIndexOutOfBoundsException e) {
				Debug.e("Error parsing meshanimation names: '" + Arrays.toString(meshNames) + "'.");
				throw e;
			}

			// Stored only after every file has loaded, so a failure part-way leaves the cache
			// without a partial map.
			pMeshAnimationCache.addMeshAnimations(pProtoVisual, this.mMeshAnimations);
		}

		int i = 0;
		this.mMeshAnimationsArray = new MeshAnimation[this.mMeshAnimations.size()];
		for(final MeshAnimation meshAnimation : this.mMeshAnimations.values()) {
			this.mMeshAnimationsArray[i++] = meshAnimation;
		}

		// Starts on "ambient" when present.
		this.mCurrentMeshAnimation = this.mMeshAnimations.get("ambient");
		// If we can't find ambient, pick the first available animation.
		if(this.mCurrentMeshAnimation == null) {
			// An empty map (no mesh names) makes next() throw NoSuchElementException here.
			this.mCurrentMeshAnimation = this.mMeshAnimations.values().iterator().next();
		}
		this.mCurrentMeshAnimation.setScale(this.mMeshAnimationScale);
		this.mCurrentMeshAnimation.setFlipped(this.mFlippedHorizontal, this.mFlippedVertical);

		// One opener serves both the eye and the dirt texture lookups.
		TextureManager.IAssetInputStreamOpener zmAssetManagerAssetInputStreamOpener = new AssetInputStreamOpener(pZMAssetsManager);

		/* Eye texture. */
		if(pZMAssetsManager.doesAssetOrCacheFileExist(MeshEntitySprite.DIRECTORY_EYES + "eyes.png")) {
			// Looked up in the TextureManager under the bare name "eyes.png"; a missing file
			// aborts construction with FileNotFoundException.
			this.mEyeTexture = pTextureManager.getTexture("eyes.png", zmAssetManagerAssetInputStreamOpener, MeshEntitySprite.DIRECTORY_EYES + "eyes.png");
		} else {
			throw new FileNotFoundException("Invalid Texture for eyes: " + MeshEntitySprite.DIRECTORY_EYES + "eyes.png");
		}

		/* Dirt texture. */
		if(pZMAssetsManager.doesAssetOrCacheFileExist(MeshEntitySprite.DIRECTORY_DIRT + "dirt.png")) {
			this.mDirtTexture = pTextureManager.getTexture("dirt.png", zmAssetManagerAssetInputStreamOpener, MeshEntitySprite.DIRECTORY_DIRT + "dirt.png");
		} else {
			throw new FileNotFoundException("Invalid Texture for dirt: " + MeshEntitySprite.DIRECTORY_DIRT + "dirt.png");
		}

		// Blending is turned on so the textures' alpha is honoured when drawn.
		this.setBlendingEnabled(true);
	}

	public MeshEntitySprite(
			final float pX,
			final float pY,
			final ProtoVisual pProtoVisual,
			final TextureManager pTextureManager,
			final ZMAssetsManager pZMAssetsManager,
			final MeshAnimationCache pMeshAnimationCache,
			final String pMeshDirectory,
			final String pTextureDirectory,
			final String pTextureName,
			final VertexBufferObjectManager pVertexBufferObjectManager) throws IOException {
		// Runs the full mesh and eye/dirt setup first, then resolves the body texture.
		this(pX, pY, pProtoVisual, pTextureManager, pZMAssetsManager, pMeshAnimationCache, pMeshDirectory, pVertexBufferObjectManager);

		/* The body texture. */
		synchronized(pTextureManager) {
			if(pTextureManager.hasMappedTexture(pTextureName)) {
				this.mTexture = pTextureManager.getMappedTexture(pTextureName);
			} else {
				if(pZMAssetsManager.doesAssetOrCacheFileExist(pTextureDirectory + pTextureName)) {
					// Loaded immediately and then mapped under pTextureName only, so later sprites
					// reuse it whatever directory they pass.
					this.mTexture = new AssetBitmapTextureCreator(pTextureManager, pZMAssetsManager, pTextureDirectory + pTextureName, TextureOptions.BILINEAR).getTexture();
					this.mTexture.load();
					pTextureManager.addMappedTexture(pTextureName, this.mTexture);
				} else {
					throw new FileNotFoundException("Invalid Texture " + pTextureDirectory + pTextureName);
				}
			}
		}
	}

	// ===========================================================
	// Getter & Setter
	// ===========================================================

	public void setUseDirt(boolean pUseDirt) {
		this.mUseDirt = pUseDirt;
	}

	public MeshAnimation getCurrentMeshAnimation() {
		return this.mCurrentMeshAnimation;
	}

	public String getCurrentMeshAnimationName() {
		// Reads the name from the animation object, so it matches the map key derived from the
		// file name.
		return this.mCurrentMeshAnimation.getAnimationName();
	}

	public MeshAnimation getMeshAnimation(final String pMeshAnimationName) {
		return this.mMeshAnimations.get(pMeshAnimationName);
	}

	public HashMap<String, MeshAnimation> getMeshAnimations() {
		return this.mMeshAnimations;
	}

	public boolean hasMeshAnimation(final String pMeshAnimationName) {
		return this.mMeshAnimations.containsKey(pMeshAnimationName);
	}

	public void setMeshAnimationCallback(final MeshAnimation.MeshAnimationCallback pMeshAnimationCallback) {
		// Changes the callback of the current run only; setMeshAnimation replaces it when the
		// animation changes.
		this.mMeshAnimationData.setMeshAnimationCallback(pMeshAnimationCallback);
	}

	public void setMeshAnimation(final String pMeshAnimationName) {
		this.setMeshAnimation(pMeshAnimationName, true);
	}

	public void setMeshAnimation(final String pMeshAnimationName, final MeshAnimation.MeshAnimationCallback pMeshAnimationCallback) {
		this.setMeshAnimation(pMeshAnimationName, true, pMeshAnimationCallback);
	}

	public void setMeshAnimation(final String pMeshAnimationName, final boolean pLoop) {
		// A frame of -1 is forwarded as is to MeshAnimationData.setFrame.
		this.setMeshAnimation(pMeshAnimationName, pLoop, -1);
	}

	public void setMeshAnimation(final String pMeshAnimationName, final boolean pLoop, final MeshAnimation.MeshAnimationCallback pMeshAnimationCallback) {
		this.setMeshAnimation(pMeshAnimationName, pLoop, -1, pMeshAnimationCallback);
	}

	public void setMeshAnimation(final String pMeshAnimationName, final boolean pLoop, final int pFrame) {
		this.setMeshAnimation(pMeshAnimationName, pLoop, pFrame, null);
	}

	/**
	 * Switches at once. Asking for the animation already playing keeps its frame and progress and
	 * only updates looping and callback, without firing onMeshAnimationStarted. Any other name
	 * resets the old animation's state, clears the looped and callback-called flags, enables
	 * inter-animation interpolation and fires onMeshAnimationStarted after the switch. An unknown
	 * name throws IllegalArgumentException.
	 */
	public void setMeshAnimation(final String pMeshAnimationName, final boolean pLoop, final int pFrame, final MeshAnimation.MeshAnimationCallback pMeshAnimationCallback) {
		final MeshAnimation newMeshAnimation = this.mMeshAnimations.get(pMeshAnimationName);

		if(newMeshAnimation == null) {
			throw new IllegalArgumentException("Could not find a " + MeshAnimation.class.getSimpleName() + " with the name: '" + pMeshAnimationName + "'.");
		} else if(newMeshAnimation == this.mCurrentMeshAnimation) {
			this.mMeshAnimationData.setLooping(pLoop);
			this.mMeshAnimationData.setMeshAnimationCallback(pMeshAnimationCallback);
		} else {
			this.mCurrentMeshAnimation.reset(this.mMeshAnimationData);

			// The new animation may have been scaled or flipped by another sprite sharing it, so
			// this sprite's values are pushed first.
			newMeshAnimation.setScale(this.mMeshAnimationScale);
			newMeshAnimation.setFlipped(this.mFlippedHorizontal, this.mFlippedVertical);

			this.mMeshAnimationData.setLooping(pLoop);
			this.mMeshAnimationData.setLooped(false);
			this.mMeshAnimationData.setMeshAnimationCallbackCalled(false);
			this.mMeshAnimationData.setInterAnimationInterpolating(true);
			this.mMeshAnimationData.setMeshAnimationCallback(pMeshAnimationCallback);
			this.mMeshAnimationData.setFrame(pFrame);

			this.mCurrentMeshAnimation = newMeshAnimation;
			if(pMeshAnimationCallback != null) {
				pMeshAnimationCallback.onMeshAnimationStarted(this.mCurrentMeshAnimation);
			}
		}
	}

	public void setNextMeshAnimation(final String pMeshAnimationName) {
		this.setNextMeshAnimation(pMeshAnimationName, true);
	}

	public void setNextMeshAnimation(final String pMeshAnimationName, final MeshAnimation.MeshAnimationCallback pMeshAnimationCallback) {
		this.setNextMeshAnimation(pMeshAnimationName, true, pMeshAnimationCallback);
	}

	public void setNextMeshAnimation(final String pMeshAnimationName, final boolean pLoop) {
		this.setNextMeshAnimation(pMeshAnimationName, pLoop, -1);
	}

	public void setNextMeshAnimation(final String pMeshAnimationName, final boolean pLoop, final MeshAnimation.MeshAnimationCallback pMeshAnimationCallback) {
		this.setNextMeshAnimation(pMeshAnimationName, pLoop, -1, pMeshAnimationCallback);
	}

	public void setNextMeshAnimation(final String pMeshAnimationName, final boolean pLoop, final int pFrame) {
		this.setNextMeshAnimation(pMeshAnimationName, pLoop, pFrame, null);
	}

	/**
	 * Queues a switch that onManagedUpdate performs once the current animation has looped. Naming
	 * the animation already playing always queues, so it restarts through setMeshAnimation's
	 * same-animation branch. Otherwise a switch is queued only while the current run has not
	 * looped yet.
	 */
	public void setNextMeshAnimation(final String pMeshAnimationName, final boolean pLoop, final int pFrame, final MeshAnimation.MeshAnimationCallback pMeshAnimationCallback) {
		final MeshAnimation newMeshAnimation = this.mMeshAnimations.get(pMeshAnimationName);

		if(newMeshAnimation == null) {
			throw new IllegalArgumentException("Could not find a " + MeshAnimation.class.getSimpleName() + " with the name: '" + pMeshAnimationName + "'.");
		} else if(newMeshAnimation == this.mCurrentMeshAnimation) {
			this.mNextMeshAnimationName = pMeshAnimationName;
			this.mNextMeshAnimationFrame = pFrame;
			this.mNextMeshAnimationLooping = pLoop;
			this.mNextMeshAnimationCallback = pMeshAnimationCallback;
		} else {
			// If the animation has already looped, set immediately.
			if(!this.mMeshAnimationData.hasLooped()) {
				// Frame and looping are kept along with the name; onManagedUpdate hands all four
				// to setMeshAnimation.
				this.mNextMeshAnimationName = pMeshAnimationName;
				this.mNextMeshAnimationLooping = pLoop;
				this.mNextMeshAnimationFrame = pFrame;
				this.mNextMeshAnimationCallback = pMeshAnimationCallback;
			} else {
				this.setMeshAnimation(pMeshAnimationName, pLoop, pFrame, pMeshAnimationCallback);
			}
		}
	}

	public boolean isMeshAnimationPaused() {
		return this.mMeshAnimationPaused;
	}

	public void setMeshAnimationPaused(final boolean pMeshAnimationPaused) {
		// Pausing only stops the animation from advancing; drawing continues and a queued switch
		// is still checked each update.
		this.mMeshAnimationPaused = pMeshAnimationPaused;
	}

	public void pauseMeshAnimation() {
		this.mMeshAnimationPaused = true;
	}

	public void resumeMeshAnimation() {
		this.mMeshAnimationPaused = false;
	}

	public boolean isFlippedHorizontal() {
		return this.mFlippedHorizontal;
	}

	public void setFlippedHorizontal(final boolean pFlippedHorizontal) {
		this.mFlippedHorizontal = pFlippedHorizontal;
		// Forwarded to the current animation right away, so flip-dependent bounds and hit tests
		// reflect it before the next update.
		this.mCurrentMeshAnimation.setFlippedHorizontal(pFlippedHorizontal);
	}

	public boolean isFlippedVertical() {
		return this.mFlippedVertical;
	}

	public void setFlippedVertical(final boolean pFlippedVertical) {
		this.mFlippedVertical = pFlippedVertical;
		this.mCurrentMeshAnimation.setFlippedVertical(pFlippedVertical);
	}

	public void setFlipped(final boolean pFlippedHorizontal, final boolean pFlippedVertical) {
		this.mFlippedHorizontal = pFlippedHorizontal;
		this.mFlippedVertical = pFlippedVertical;
		this.mCurrentMeshAnimation.setFlipped(pFlippedHorizontal, pFlippedVertical);
	}

	public float getBoundsLeft() {
		// All bounds getters read the current animation, which applies the scale and flip last
		// pushed onto it.
		return this.mCurrentMeshAnimation.getBoundsLeft();
	}

	public float getBoundsRight() {
		return this.mCurrentMeshAnimation.getBoundsRight();
	}

	public float getBoundsTop() {
		return this.mCurrentMeshAnimation.getBoundsTop();
	}

	public float getBoundsBottom() {
		return this.mCurrentMeshAnimation.getBoundsBottom();
	}

	public float getBoundsWidth() {
		// Also sent to the shader as the height uniform in preDraw.
		return this.mCurrentMeshAnimation.getBoundsWidth();
	}

	public float getBoundsHeight() {
		return this.mCurrentMeshAnimation.getBoundsHeight();
	}

	public MeshAnimation.MeshAnimationData getMeshAnimationData() {
		return this.mMeshAnimationData;
	}

	@Override
	public IVertexBufferObject getVertexBufferObject() {
		// Null because MeshAnimation holds and binds the geometry itself.
		return null;
	}

	@Override
	public VertexBufferObjectManager getVertexBufferObjectManager() {
		return this.mVertexBufferObjectManager;
	}


	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	protected void onManagedDraw(final GLState pGLState, final Camera pCamera) {
		// The regular draw runs first; a pending snapshot is then rendered in the same frame.
		super.onManagedDraw(pGLState, pCamera);

		if(this.mSnapshotCallback != null) {
			// The snapshot waits until the body texture is on the GPU; until then the callback
			// stays set and the check repeats on every draw.
			if(this.mTexture != null && this.mTexture.isLoadedToHardware()) {
				final Bitmap snapshot = this.snapshot(pGLState, pCamera, this.mSnapshotScale, this.mSnapshotX, this.mSnapshotY, this.mSnapshotWidth, this.mSnapshotHeight, this.mSnapshotMeshAnimationName, this.mSnapshotMeshAnimationFrame, this.mSnapshotMeshAnimationDataTextureCoordinatesOffset);
				this.mSnapshotCallback.onCallback(snapshot);
				// Cleared only after delivery, which also stops isCulled from forcing this sprite
				// to draw.
				this.mSnapshotCallback = null;
			}
		}
	}

	@Override
	protected void preDraw(final GLState pGLState, final Camera pCamera) {
		super.preDraw(pGLState, pCamera);

		// The animation sets up its vertex data before textures and uniforms are bound.
		this.mCurrentMeshAnimation.preDraw(pGLState, this.mShaderProgram);

		/* Set Eye texture the GLSL texture slot. (GLES20.GL_TEXTURE1 = 33985) */
		this.mEyeTexture.bind(pGLState, GLES20.GL_TEXTURE1);
		/* Set dirt texture the GLSL texture slot. (GLES20.GL_TEXTURE2 = 33986) */
		this.mDirtTexture.bind(pGLState, GLES20.GL_TEXTURE2);
		/* Set body texture the GLSL texture slot. (GLES20.GL_TEXTURE0 = 33984) */
		this.mTexture.bind(pGLState, GLES20.GL_TEXTURE0);

		// The shape's colour is passed as an RGBA tint, so setColor and setAlpha affect the mesh.
		GLES20.glUniform4f(MeshAnimationShaderProgram.sUniformTintLocation, this.mColor.getRed(), this.mColor.getGreen(), this.mColor.getBlue(), this.mColor.getAlpha());

		// Passed as 1 or 0 to choose in the shader between drawing with or without dirt.
		GLES20.glUniform1i(MeshAnimationShaderProgram.sUniformTextureSelectTextureDirtLocation, this.mUseDirt ? 1 : 0);

		GLES20.glUniform1f(MeshAnimationShaderProgram.sUniformHeightLocation, this.getBoundsHeight());
	}

	@Override
	protected void draw(final GLState pGLState, final Camera pCamera) {
		// Re-applied every draw because another sprite sharing this MeshAnimation may have changed
		// its scale or flip since.
		this.mCurrentMeshAnimation.setScale(this.mMeshAnimationScale);
		this.mCurrentMeshAnimation.setFlipped(this.mFlippedHorizontal, this.mFlippedVertical);
		this.mCurrentMeshAnimation.draw(pGLState, this.mShaderProgram, this.mMeshAnimationData);
	}

	@Override
	protected void postDraw(final GLState pGLState, final Camera pCamera) {
		// Undone in reverse order: the animation's state first, then the shape's.
		this.mCurrentMeshAnimation.postDraw(pGLState, this.mShaderProgram);

		super.postDraw(pGLState, pCamera);
	}

	@Override
	protected void onManagedUpdate(final float pSecondsElapsed) {
		// Children and modifiers are updated before the animation advances.
		super.onManagedUpdate(pSecondsElapsed);

		if(!this.mMeshAnimationPaused) {
			this.mCurrentMeshAnimation.setScale(this.mMeshAnimationScale);
			this.mCurrentMeshAnimation.setFlipped(this.mFlippedHorizontal, this.mFlippedVertical);
			// Advances this sprite's frame and may set the looped flag that the check below reads.
			this.mCurrentMeshAnimation.update(pSecondsElapsed, this.mMeshAnimationData);
		}

		// Because the switch clears the looped flag, a queued animation is started once and not
		// again on the next update.
		if(this.mMeshAnimationData.hasLooped() && this.mNextMeshAnimationName != null) {
			this.setMeshAnimation(this.mNextMeshAnimationName, this.mNextMeshAnimationLooping, this.mNextMeshAnimationFrame, this.mNextMeshAnimationCallback);
			this.clearNextMeshAnimation();
		}
	}
	/**
	 * Loop and frame fields are left as they are; a null name is enough to disable the queue.
	 */
	public void clearNextMeshAnimation(){
		this.mNextMeshAnimationName = null;
		this.mNextMeshAnimationCallback = null;
	}

	// ===========================================================
	// Override
	// ===========================================================

	/**
	 * Mesh sprites never report collisions with other shapes.
	 */
	@Override
	public boolean collidesWith(final IShape pOtherShape) {
		return false;
	}

	@Override
	public boolean contains(final float pSceneX, final float pSceneY) {
		// Scale and flip are pushed first so the hit test uses this sprite's pose and not one left
		// by a sprite sharing the animation.
		this.mCurrentMeshAnimation.setScale(this.mMeshAnimationScale);
		this.mCurrentMeshAnimation.setFlipped(this.mFlippedHorizontal, this.mFlippedVertical);
		return this.mCurrentMeshAnimation.contains(pSceneX, pSceneY, this.mMeshAnimationData, this.getSceneToLocalTransformation());
	}

	/**
	 * Empty because the shape has no vertex buffer to refresh.
	 */
	@Override
	protected void onUpdateVertices() { }

	@Override
	public boolean isCulled(Camera pCamera) {
		// A pending snapshot stops culling, so onManagedDraw still runs for an off-screen sprite
		// and can deliver it.
		return mSnapshotCallback == null && mCurrentMeshAnimation.isCulled(pCamera, getLocalToSceneTransformation());
	}

	// ===========================================================
	// Snapshot
	// ===========================================================

	public void snapshot(final float pSnapshotX, final float pSnapshotY, final int pSnapshotWidth, final int pSnapshotHeight, final float pSnapshotScale, final String pSnapshotMeshAnimationName, final int pSnapshotMeshAnimationFrame, final MeshAnimation.IMeshAnimationDataTextureCoordinatesOffset pSnapshotMeshAnimationDataTextureCoordinatesOffset, final Callback<Bitmap> pSnapshotCallback) {
		// Only one request can wait at a time; a second is answered at once with a null bitmap,
		// and the stored request is left untouched.
		if(this.mSnapshotCallback != null) {
			/* There is already a snapshot pending! */
			pSnapshotCallback.onCallback(null);
		} else {
			this.mSnapshotX = pSnapshotX;
			this.mSnapshotY = pSnapshotY;
			this.mSnapshotWidth = pSnapshotWidth;
			this.mSnapshotHeight = pSnapshotHeight;
			this.mSnapshotScale = pSnapshotScale;
			this.mSnapshotMeshAnimationName = pSnapshotMeshAnimationName;
			this.mSnapshotMeshAnimationFrame = pSnapshotMeshAnimationFrame;
			this.mSnapshotMeshAnimationDataTextureCoordinatesOffset = pSnapshotMeshAnimationDataTextureCoordinatesOffset;
			this.mSnapshotCallback = pSnapshotCallback;
		}
	}

	/**
	 * Runs on the GL thread inside onManagedDraw. It saves position, scale, culling, flip and
	 * every playback field, poses the wanted frame unflipped at the snapshot origin, renders it
	 * into a pSnapshotWidth by pSnapshotHeight RenderTexture, reads back a Bitmap and restores the
	 * saved state. Returns null if the render texture cannot be initialised.
	 */
	private Bitmap snapshot(final GLState pGLState, final Camera pCamera, final float pScale, final float pSnapshotX, final float pSnapshotY, final int pSnapshotWidth, final int pSnapshotHeight, final String pSnapshotMeshAnimationName, final int pSnapshotMeshAnimationFrame, final MeshAnimation.IMeshAnimationDataTextureCoordinatesOffset pSnapshotMeshAnimationDataTextureCoordinatesOffset) {
		// Save the old state
		final float oldX = this.mX;
		final float oldY = this.mY;
		final float oldScaleX = this.mScaleX;
		final float oldScaleY = this.mScaleY;
		final boolean oldCullingEnabled = this.isCullingEnabled();
		final String oldMeshAnimationName = this.mCurrentMeshAnimation.getAnimationName();
		final boolean oldFlippedHorizontal = this.isFlippedHorizontal();
		final boolean oldFlippedVertical = this.isFlippedVertical();
		final int oldMeshAnimationDataFrame = this.mMeshAnimationData.getFrame();
		final boolean oldMeshAnimationDataIsInterpolating = this.mMeshAnimationData.isInterAnimationInterpolating();
		final boolean oldMeshAnimationDataIsLooping = this.mMeshAnimationData.isLooping();
		final boolean oldMeshAnimationDataHasLooped = this.mMeshAnimationData.hasLooped();
		final boolean oldMeshAnimationDataIsMeshAnimationCallbackCalled = this.mMeshAnimationData.isMeshAnimationCallbackCalled();
		final MeshAnimation.MeshAnimationCallback oldMeshAnimationCallback = this.mMeshAnimationData.getMeshAnimationCallback();
		final MeshAnimation.IMeshAnimationDataTextureCoordinatesOffset oldMeshAnimationDataTextureCoordinatesOffset = this.mMeshAnimationData.getMeshAnimationDataTextureCoordinatesOffset();

		// Set to snapshot state.
		this.setMeshAnimation(pSnapshotMeshAnimationName, false, pSnapshotMeshAnimationFrame);
		// Set again because setMeshAnimation leaves the frame untouched when the snapshot
		// animation is already current.
		this.mMeshAnimationData.setFrame(pSnapshotMeshAnimationFrame);

		// The animation's own flip is saved separately, since it may differ from the sprite's
		// flags and is restored on the animation directly.
		final boolean snapshotOldMeshAnimationFlippedHorizontal = this.mCurrentMeshAnimation.isFlippedHorizontal();
		final boolean snapshotOldMeshAnimationFlippedVertical = this.mCurrentMeshAnimation.isFlippedVertical();
		this.setFlipped(false, false);

		/* Move the top left corner of the bounds to the snapshot origin. */
		final float boundsLeft = this.mCurrentMeshAnimation.getBoundsLeft();
		final float boundsTop = this.mCurrentMeshAnimation.getBoundsTop();
		// With scale 1, boundsLeft = -40 and pSnapshotX = 5 give newX = 35, so the left edge of
		// the bounds sits at 35 - 40 = -5, that is at -pSnapshotX.
		final float newX = -boundsLeft - pSnapshotX;
		final float newY = -boundsTop - pSnapshotY;
		this.setPosition(newX, newY);
		this.setScale(pScale);
		// The sprite is moved away from its scene place, so culling must not skip the draw.
		this.setCullingEnabled(false);
		this.mMeshAnimationData.setMeshAnimationDataTextureCoordinatesOffset(pSnapshotMeshAnimationDataTextureCoordinatesOffset);
		// Without interpolation the chosen frame renders as is, not blended from the previous
		// animation.
		this.mMeshAnimationData.setInterAnimationInterpolating(false);

		Bitmap bitmap = null;
		final RenderTexture renderTexture = new RenderTexture(null, pSnapshotWidth, pSnapshotHeight);
		if(renderTexture.init(pGLState)) {
			// Clears the offscreen target to fully transparent, so only the mesh shows in the
			// bitmap.
			renderTexture.begin(pGLState, false, true, 0, 0, 0, 0);
			{
				// Calls Shape's onManagedDraw, not this class's override, so the snapshot check
				// does not recurse.
				super.onManagedDraw(pGLState, pCamera);
			}
			renderTexture.end(pGLState, false, true);
			bitmap = renderTexture.getBitmap(pGLState);
		}
		// Destroyed whether or not init succeeded; the bitmap has already been read back.
		renderTexture.destroy(pGLState);

		// Restore old state
		this.mCurrentMeshAnimation.setFlipped(snapshotOldMeshAnimationFlippedHorizontal, snapshotOldMeshAnimationFlippedVertical);
		this.mMeshAnimationData.setLooping(oldMeshAnimationDataIsLooping);
		this.mMeshAnimationData.setLooped(oldMeshAnimationDataHasLooped);
		this.mMeshAnimationData.setMeshAnimationCallbackCalled(oldMeshAnimationDataIsMeshAnimationCallbackCalled);
		this.mMeshAnimationData.setMeshAnimationDataTextureCoordinatesOffset(oldMeshAnimationDataTextureCoordinatesOffset);
		this.mMeshAnimationData.setInterAnimationInterpolating(oldMeshAnimationDataIsInterpolating);
		// Passes a null callback, so the saved callback is set back afterwards.
		this.setMeshAnimation(oldMeshAnimationName, oldMeshAnimationDataIsLooping, oldMeshAnimationDataFrame);
		// Set again for the same reason as before the render: the same-animation branch does not
		// touch the frame.
		this.mMeshAnimationData.setFrame(oldMeshAnimationDataFrame);
		this.mMeshAnimationData.setMeshAnimationCallback(oldMeshAnimationCallback);
		// Re-applies the sprite's own flip flags after the animation's saved flip was restored.
		this.setFlipped(oldFlippedHorizontal, oldFlippedVertical);
		this.setPosition(oldX, oldY);
		this.setScale(oldScaleX, oldScaleY);
		this.setCullingEnabled(oldCullingEnabled);

		return bitmap;
	}
}
