/*
 * Produces a front-facing animal image as a Bitmap. It reads a per-app-version PNG cache when the
 * file is there, and otherwise builds a ZooAnimalSprite and has it snapshot itself. Overloads that
 * take a ProtoEntity first derive Genetics, random in simulator mode and rarity-based otherwise.
 * All overloads then build the cache path from the sprite's encoded parameters plus an optional
 * silhouette suffix. Sprites waiting for capture sit in a concurrent queue that onDraw draws from
 * and the snapshot callback removes from. Results go back through ISnapshotCallback, whose boolean
 * return decides whether the manager recycles the bitmap.
 */
package com.meldelix.zooville.snapshot;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.util.FloatMath;

import com.meldelix.mobile.assets.ZMAssetsManager;
import com.meldelix.mobileville.entity.Genetics;
import com.meldelix.mobileville.enums.VisualOrientation;
import com.meldelix.mobileville.mesh.MeshAnimation;
import com.meldelix.mobileville.mesh.MeshAnimationCache;
import com.meldelix.mobileville.proto.ProtoAnimalSchema;
import com.meldelix.mobileville.proto.ProtoEntity;
import com.meldelix.mobileville.proto.ProtoVisual;
import com.meldelix.mobileville.proto.database.ProtoDatabase;
import com.meldelix.zooville.entity.ZooAnimalEyeUpdateHandler;
import com.meldelix.zooville.visual.animal.ZooAnimalSprite;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.handler.IDrawHandler;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.util.GLState;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.call.Callback;
import org.andengine.util.exception.AndEngineException;

public class SnapshotManager implements IDrawHandler {
	
	/**
	 * Cache subdirectory; getFullFilePath hands it to appVersionedPath together with the file
	 * name, so the final location also depends on the app version.
	 */
	private static final String CACHEDIRECTORY_SNAPSHOTS = "animals/snapshots/";
	/**
	 * Only set by onDestroy and read by isDestroyed; no method here checks it before doing work.
	 */
	private boolean _destroyed = false;
	private TextureManager mTextureManager;
	private ZMAssetsManager mZMAssetsManager;
	private MeshAnimationCache mMeshAnimationCache;
	private VertexBufferObjectManager mVertexBufferObjectManager;
	/**
	 * Sprites are added in getSnapshot just before capture and removed in the capture callback.
	 * onDraw only peeks, so when several are queued only the oldest is drawn.
	 */
	private final Queue<ZooAnimalSprite> mZooAnimalSpriteSnapshotQueue = new ConcurrentLinkedQueue<ZooAnimalSprite>();

	public SnapshotManager(final TextureManager textureManager, final ZMAssetsManager assetsManager, final MeshAnimationCache meshAnimationCache, final VertexBufferObjectManager vertexBufferObjectManager) {
		this.mTextureManager = textureManager;
		this.mZMAssetsManager = assetsManager;
		this.mMeshAnimationCache = meshAnimationCache;
		this.mVertexBufferObjectManager = vertexBufferObjectManager;
	}
	
	/**
	 * After this the collaborators are null, so getSnapshot and prepareForSnapshot must not be
	 * called again, since their first cache check dereferences mZMAssetsManager.
	 */
	public void onDestroy(){
		this._destroyed = true;
		this.mTextureManager = null;
		this.mZMAssetsManager = null;
		this.mMeshAnimationCache = null;
		this.mVertexBufferObjectManager = null;
	}
	
	public boolean isDestroyed() {
		return this._destroyed;
	}
	
	@Override
	public synchronized void onDraw(GLState pGLState, Camera pCamera) {
		ZooAnimalSprite zooAnimalSprite = this.mZooAnimalSpriteSnapshotQueue.peek();
		if(zooAnimalSprite != null) {
			zooAnimalSprite.getMeshAnimationData().setMeshAnimationDataTextureCoordinatesOffset(ZooAnimalEyeUpdateHandler.EyeFrame.OPEN_STRAIGHT);
			zooAnimalSprite.onDraw(pGLState, pCamera);
		}
	}

	/**
	 * Returning true from onSnapshotCaptured means the receiver keeps the bitmap. Returning false
	 * makes the manager recycle it, so the receiver must not use it afterwards.
	 */
	public interface ISnapshotCallback {
		public boolean onSnapshotCaptured(final Bitmap pBitmap);
		public void onSnapshotCaptureFailed(final Throwable pThrowable);
		public void onSnapshotCached(final ZMAssetsManager pIZMAssetsManager, final String pCacheFilePath);
		public void onSnapshotCacheFailed(final Throwable pThrowable);
	}
	
	/**
	 * Genetics come from the entity's animal schema: random per entity for the simulator,
	 * otherwise generated from the entity's rarity. The rest is done by the Genetics overload.
	 */
	public void getSnapshot(final ProtoEntity protoEntity, final ProtoDatabase protoDatabase, final boolean isSimulator, final boolean pSilhouetted, final boolean pCacheSnapshot, final boolean pFailOnCacheError, final ISnapshotCallback pSnapshotCallback) throws IOException {
		
		final ProtoAnimalSchema animalSchema = protoDatabase.getProtoAnimalSchemaById(protoEntity._animalSchemaId);

		final Genetics lGenetics;
		if(isSimulator) {
			lGenetics = animalSchema.generateRandomGeneticsWithProtoEntity(protoEntity);
		} else {
			lGenetics = animalSchema.generateGeneticsWithRarity(protoEntity._rarity, false);
		}
		
		this.getSnapshot(protoEntity, lGenetics, pSilhouetted, pCacheSnapshot, pFailOnCacheError, pSnapshotCallback);
	}
	
	/**
	 * Checks the cache before building a sprite, so a cache hit never constructs one. If the
	 * sprite constructor throws IllegalArgumentException or IOException, both failure callbacks
	 * fire, cache-failed first, and the method returns without capturing.
	 */
	public void getSnapshot(final ProtoEntity pProtoEntity, final Genetics pGenetics, final boolean pSilhouetted, final boolean pCacheSnapshot, final boolean pFailOnCacheError, final ISnapshotCallback pSnapshotCallback) throws IOException {
        ProtoVisual visual = pProtoEntity.primaryVisualForOrientation(VisualOrientation.FRONT, false);
        String encodedParameters = ZooAnimalSprite.encodeParameters(pGenetics, visual);
		
		final String snapshotPath = this.getFullFilePath(encodedParameters, pSilhouetted);
		
		if(this.mZMAssetsManager.doesCacheFileExist(snapshotPath)) {
			final InputStream inputStream = this.mZMAssetsManager.getAssetInputStream(snapshotPath);
			// decodeStream returns null for undecodable data; that null is still passed to
			// onSnapshotCaptured.
			final Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
			
			// On a cache hit onSnapshotCached is reported before onSnapshotCaptured, the same
			// order a fresh capture uses when it saves successfully.
			pSnapshotCallback.onSnapshotCached(this.mZMAssetsManager, snapshotPath);
			final boolean snapshotHandled = pSnapshotCallback.onSnapshotCaptured(bitmap);
			if(!snapshotHandled && bitmap != null) {
				bitmap.recycle();
			}
		} else {
			final ZooAnimalSprite zooAnimalSprite;
			try {
		        zooAnimalSprite = new ZooAnimalSprite(0, 0, visual, pGenetics, this.mTextureManager, this.mZMAssetsManager, this.mMeshAnimationCache, this.mVertexBufferObjectManager);
			} catch(final IllegalArgumentException e) {
				pSnapshotCallback.onSnapshotCacheFailed(e);
				pSnapshotCallback.onSnapshotCaptureFailed(e);
				return;
			} catch(final IOException e) {
				pSnapshotCallback.onSnapshotCacheFailed(e);
				pSnapshotCallback.onSnapshotCaptureFailed(e);
				return;
			}
	        this.getSnapshot(zooAnimalSprite, pSilhouetted, pCacheSnapshot, pFailOnCacheError, pSnapshotCallback);
		}
	}
	
	/**
	 * Returns Object: a decoded Bitmap on a cache hit, or an unrendered ZooAnimalSprite on a miss,
	 * so callers must test the type. Unlike getSnapshot, constructor exceptions propagate instead
	 * of going to a callback.
	 */
	public Object prepareForSnapshot(final ProtoEntity pProtoEntity, final Genetics pGenetics, final boolean pSilhouetted) throws IOException {
        final ProtoVisual visual = pProtoEntity.primaryVisualForOrientation(VisualOrientation.FRONT, false);
        final String encodedParameters = ZooAnimalSprite.encodeParameters(pGenetics, visual);
		
		final String snapshotPath = this.getFullFilePath(encodedParameters, pSilhouetted);
		
		if(this.mZMAssetsManager.doesCacheFileExist(snapshotPath)) {
			final InputStream inputStream = this.mZMAssetsManager.getAssetInputStream(snapshotPath);
            return BitmapFactory.decodeStream(inputStream);
		} else {
            return new ZooAnimalSprite(0, 0, visual, pGenetics, this.mTextureManager, this.mZMAssetsManager, this.mMeshAnimationCache, this.mVertexBufferObjectManager);
		}
	}

	/**
	 * Derives Genetics like the ProtoDatabase getSnapshot overload, then takes the same
	 * cache-or-sprite decision as the Genetics overload of prepareForSnapshot.
	 */
	public Object prepareForSnapshot(final ProtoEntity protoEntity, final ProtoDatabase protoDatabase, final boolean isSimulator, final boolean pSilhouetted) throws IOException {
		
		final ProtoAnimalSchema animalSchema = protoDatabase.getProtoAnimalSchemaById(protoEntity._animalSchemaId);
		
		final Genetics lGenetics;
		if(isSimulator) {
			lGenetics = animalSchema.generateRandomGeneticsWithProtoEntity(protoEntity);
		} else {
			lGenetics = animalSchema.generateGeneticsWithRarity(protoEntity._rarity, false);
		}

        final ProtoVisual visual = protoEntity.primaryVisualForOrientation(VisualOrientation.FRONT, false);
        final String encodedParameters = ZooAnimalSprite.encodeParameters(lGenetics, visual);
		
		final String snapshotPath = this.getFullFilePath(encodedParameters, pSilhouetted);
		
		if(this.mZMAssetsManager.doesCacheFileExist(snapshotPath)) {
			final InputStream inputStream = this.mZMAssetsManager.getAssetInputStream(snapshotPath);
            return BitmapFactory.decodeStream(inputStream);
		} else {
            ZooAnimalSprite animalSprite = new ZooAnimalSprite(0, 0, visual, lGenetics, this.mTextureManager, this.mZMAssetsManager, this.mMeshAnimationCache, this.mVertexBufferObjectManager);
            return animalSprite;
		}
	}

	/**
	 * The cache key comes from the sprite's own encodeParameters. On a miss the sprite renders
	 * frame 0 of its "ambient" animation at scale 1, and the image size is the ambient mesh bounds
	 * rounded up. Any capture outcome arrives only through the asynchronous callback.
	 */
	public void getSnapshot(final ZooAnimalSprite pZooAnimalSprite, final boolean pSilhouetted, final boolean pCacheSnapshot, final boolean pFailOnCacheError, final ISnapshotCallback pSnapshotCallback) throws IOException {
		final String encodedParameters = pZooAnimalSprite.encodeParameters();
		
		final String snapshotPath = this.getFullFilePath(encodedParameters, pSilhouetted);
		
		if(this.mZMAssetsManager.doesCacheFileExist(snapshotPath)) {
			final InputStream inputStream = this.mZMAssetsManager.getAssetInputStream(snapshotPath);
			final Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
			
			pSnapshotCallback.onSnapshotCached(this.mZMAssetsManager, snapshotPath);
			final boolean snapshotHandled = pSnapshotCallback.onSnapshotCaptured(bitmap);
			if(!snapshotHandled && bitmap != null) {
				bitmap.recycle();
			}
		} else {
			// Enqueued before snapshot is requested so that onDraw can draw this sprite while the
			// capture is pending.
			this.mZooAnimalSpriteSnapshotQueue.add(pZooAnimalSprite);

			final MeshAnimation meshAnimation = pZooAnimalSprite.getMeshAnimation("ambient");
			// Rounds up so a fractional bound is not clipped; for example bounds of 120.3 by 80.0
			// give a 121 by 80 snapshot.
			final int snapshotWidth = (int)FloatMath.ceil(meshAnimation.getBoundsWidth());
			final int snapshotHeight = (int)FloatMath.ceil(meshAnimation.getBoundsHeight());

			pZooAnimalSprite.snapshot(0.0f, 0.0f, snapshotWidth, snapshotHeight, 1.0f, "ambient", 0, ZooAnimalEyeUpdateHandler.EyeFrame.OPEN_STRAIGHT, new Callback<Bitmap>() {
				@Override
				public void onCallback(final Bitmap pBitmap) {
					// Removed first, whatever the outcome, so that a failed capture does not leave
					// onDraw drawing this sprite.
					SnapshotManager.this.mZooAnimalSpriteSnapshotQueue.remove(pZooAnimalSprite);
					if(pBitmap == null) {
						pSnapshotCallback.onSnapshotCaptureFailed(new AndEngineException("Unable to capture snapshot"));
					} else {
						final Bitmap bitmap;
						if(pSilhouetted) {
							// A scale of (0, 0, 0, 1) zeroes red, green and blue while keeping
							// alpha, giving a black shape with the original transparency. The
							// unfiltered source is recycled once copied.
							final Bitmap silhouettedBitmap = Bitmap.createBitmap(pBitmap.getWidth(), pBitmap.getHeight(), Bitmap.Config.ARGB_8888);
							
							final Canvas canvas = new Canvas(silhouettedBitmap);
							final Paint paint = new Paint();

							final ColorMatrix colorMatrix = new ColorMatrix();
							colorMatrix.setScale(0, 0, 0, 1);
							final ColorMatrixColorFilter colorMatrixColorFilter = new ColorMatrixColorFilter(colorMatrix);
							paint.setColorFilter(colorMatrixColorFilter);
							
							canvas.drawBitmap(pBitmap, 0, 0, paint);
							
							pBitmap.recycle();
							
							bitmap = silhouettedBitmap;
						} else {
							bitmap = pBitmap;
						}

						// Saving happens only on a fresh render, never on a cache hit. PNG is
						// lossless, so the quality argument of 100 has no effect. A failed close
						// counts as a failed save.
						if(pCacheSnapshot) {
							final OutputStream outputStream = SnapshotManager.this.mZMAssetsManager.getAssetOutputStream(snapshotPath);
							boolean snapshotCached = bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
							try {
								outputStream.close();
							} catch(final IOException e) {
								snapshotCached = false;
							}
							
							if(snapshotCached) {
								// onSnapshotCached is reported after every fresh save; a failed
								// save is reported only when pFailOnCacheError is set, and
								// capture still proceeds afterwards.
								pSnapshotCallback.onSnapshotCached(SnapshotManager.this.mZMAssetsManager, snapshotPath);
							} else if(pFailOnCacheError) {
								pSnapshotCallback.onSnapshotCacheFailed(new AndEngineException("Unable to save bitmap: '" + snapshotPath + "'."));
							}
						}
						
						// Any cache write has already finished here, so recycling an unhandled
						// bitmap does not affect the saved file.
						final boolean snapshotHandled = pSnapshotCallback.onSnapshotCaptured(bitmap);
						if(!snapshotHandled) {
							bitmap.recycle();
						}
					}
				}
			});
		}
	}

	/**
	 * The file name is the encoded parameters followed by "-silhouette.png" or ".png", so the
	 * silhouette and normal images of the same animal are cached separately.
	 */
	private String getFullFilePath(final String encodedParameters, final boolean pSilhouetted) {
		return this.mZMAssetsManager.appVersionedPath(SnapshotManager.CACHEDIRECTORY_SNAPSHOTS, encodedParameters + (pSilhouetted ? "-silhouette.png" : ".png"));
	}
}
