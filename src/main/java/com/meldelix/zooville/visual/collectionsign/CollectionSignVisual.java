/*
 * Draws a habitat's collection sign as a tiled sprite, picking its frame from an adult resident's
 * rarity and from whether the sign is both collectable and in detail mode. A separate content
 * container, drawn on top, holds a faded silhouette of that animal and, when collectable, a coin
 * with sparkles. The silhouette is built lazily. updateResidentRarity or the per-frame update asks
 * the snapshot manager for an image of the animal's sprite once its visual and sprite exist, and
 * onSnapshotCached turns the cached file into a texture. onManagedUpdate also plays the bounce and
 * adds or removes the coin group as the data's collectable flag changes.
 */
package com.meldelix.zooville.visual.collectionsign;

import android.graphics.Bitmap;

import com.meldelix.mobile.assets.ZMAssetsManager;
import com.meldelix.mobileville.entity.UIText;
import com.meldelix.mobileville.enums.EntityRarityType;
import com.meldelix.mobileville.renderer.entity.scene.VilleScene;
import com.meldelix.mobileville.renderer.entity.visual.SpriteVisual;
import com.meldelix.mobileville.renderer.entity.visual.UITextVisual;
import com.meldelix.mobileville.renderer.entity.visual.Visual;
import com.meldelix.mobileville.renderer.entity.visual.modifier.AlphaVisualModifier;
import com.meldelix.mobileville.renderer.entity.visual.modifier.DelayVisualModifier;
import com.meldelix.mobileville.renderer.entity.visual.modifier.MoveYVisualModifier;
import com.meldelix.mobileville.renderer.entity.visual.modifier.ParallelVisualModifier;
import com.meldelix.mobileville.renderer.entity.visual.modifier.ScaleVisualModifier;
import com.meldelix.mobileville.renderer.entity.visual.modifier.SequenceVisualModifier;
import com.meldelix.mobileville.renderer.entity.visual.positionmanager.WorldLayoutPositionManager;
import com.meldelix.mobileville.renderer.sprite.AssetBitmapTextureCreator;
import com.meldelix.mobileville.renderer.sprite.SpritesheetManager;
import com.meldelix.zooville.entity.ZooAnimalEntity;
import com.meldelix.zooville.entity.ZooHabitatEntity;
import com.meldelix.zooville.entity.ZooResidentEntity;
import com.meldelix.zooville.snapshot.SnapshotManager;
import com.meldelix.zooville.visual.ZooVilleSpriteFactory;
import com.meldelix.zooville.visual.animal.ZooAnimalSprite;
import com.meldelix.zooville.visual.animal.ZooAnimalVisual;

import java.io.IOException;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.opengl.font.IFont;
import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TextureRegionFactory;
import org.andengine.opengl.util.GLState;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.call.Callback;
import org.andengine.util.debug.Debug;
import org.andengine.util.modifier.IModifier;

/**
 * Passes itself as the snapshot callback, so the silhouette image reaches this instance through
 * onSnapshotCached.
 */
public class CollectionSignVisual extends SpriteVisual<CollectionSign> implements SnapshotManager.ISnapshotCallback {

	private static final int SHADOW_SIZE = 4;

	/**
	 * These eight indices match the eight frame names given to the super constructor. updateSign
	 * takes the even index when the sign is collectable in detail mode, and the following odd
	 * index otherwise.
	 */
	private static final int TILEINDEX_COMMON = 0;
	private static final int TILEINDEX_COMMON_BLANK = 1;
	private static final int TILEINDEX_UNCOMMON = 2;
	private static final int TILEINDEX_UNCOMMON_BLANK = 3;
	private static final int TILEINDEX_RARE = 4;
	private static final int TILEINDEX_RARE_BLANK = 5;
	private static final int TILEINDEX_EPIC = 6;
	private static final int TILEINDEX_EPIC_BLANK = 7;

	private EntityRarityType mEntityRarityType;
	private boolean mCollectable;
	/**
	 * Starts true, so a collectable sign shows its coin and full frame until setDetailMode(false)
	 * is called.
	 */
	private boolean _isDetailMode = true;

	private IEntity mCollectableSpriteGroup;
	private Sprite mCoinSprite;
	private UITextVisual<UIText> mCollectInUIText;
	private static final float COIN_OFFSET_X = 8;
	private static final float COIN_OFFSET_Y = 11;
	private static final float COIN_SCALE = 0.75f;


	/**
	 * About 0.39 opacity.
	 */
	private static final float SILHOUETTE_ALPHA = 100 / 255f;
	/**
	 * Set once a request reaches the snapshot manager and never cleared here, so each visual makes
	 * at most one request.
	 */
	private boolean mSilhouetteSpriteSnapshotRequested;
	/**
	 * True while the animal has no visual yet; onManagedUpdate retries createSilhouetteSprite
	 * every frame while this holds and no request has been made.
	 */
	private boolean mSilhouetteSpriteSnapshotPending;
	private Sprite mSilhouetteSprite;
	private final Entity mSilhouetteSpriteContainer;
	/**
	 * Centre point and fill fractions used in onSnapshotCached to size and place the silhouette,
	 * in the same coordinates as the coin and sparkle offsets.
	 */
	private static final float SIGN_CENTER_X = 26;
	private static final float SIGN_CENTER_Y = 30;
	private static final float SIGN_CONTENT_PERCENT_X = .75f;
	private static final float SIGN_CONTENT_PERCENT_Y = .48f;

	/**
	 * Field initializers run after the super constructor returns, so getWidth and getHeight
	 * already reflect the sign sprite; this offset matches the one given to setInternalOffset
	 * below.
	 */
	private final Entity mContentContainer = new Entity(-getWidth()*.5f, -getHeight());
	private final TextureManager mTextureManager;
	private final SpritesheetManager _spritesheetManager;
	private final SnapshotManager _snapshotManager;
	private final SequenceVisualModifier mBounceModifier;
	private ITexture mTexture;

	public CollectionSignVisual(VilleScene scene,
			CollectionSign collectionSign,
			SpritesheetManager spritesheetManager,
			final VertexBufferObjectManager vertexBufferObjectManager,
			final SnapshotManager snapshotManager) {
		// Eight frame names, in tile-index order.
		super(collectionSign, scene.getWorldLayout(), spritesheetManager, vertexBufferObjectManager, WorldLayoutPositionManager.POSITION_MANAGER,
				"sign_common.png",
				"sign_common_blank.png",
				"sign_rare.png",
				"sign_rare_blank.png",
				"sign_veryrare.png",
				"sign_veryrare_blank.png",
				"sign_champion.png",
				"sign_champion_blank.png");
		mTextureManager = spritesheetManager.getTextureManager();


		_spritesheetManager = spritesheetManager;
		_snapshotManager = snapshotManager;

		mSilhouetteSpriteContainer = new Entity();
		mSilhouetteSpriteContainer.setVisible(true);
		setInternalOffset(-getWidth()/2,-getHeight());

		this.setShadowSprite(ZooVilleSpriteFactory.createShadow(spritesheetManager, SHADOW_SIZE, vertexBufferObjectManager));
		// Three scale steps run in sequence; bounce() resets it and onManagedUpdate advances it
		// until it reports finished.
		mBounceModifier = new SequenceVisualModifier(
				new ScaleVisualModifier(0.01f, 1.0f, 1.1f, 1.0f, 0.8f),
				new ScaleVisualModifier(0.20f, 1.1f, 0.8f, 0.8f, 1.2f),
				new ScaleVisualModifier(0.20f, 0.8f, 1.0f, 1.2f, 1.0f));
		// The silhouette lives inside the content container, which onManagedDraw draws explicitly.
		mContentContainer.attachChild(mSilhouetteSpriteContainer);
		// Runs last so the tile fields and containers it touches already exist; it also sets the
		// first rarity, which updateSign needs to be non-null.
		updateResidentRarity(collectionSign.getZooHabitatEntity());
	}

	@Override
	public TiledSprite getSprite() {
		// Assumes the multi-frame sprite built by the super constructor is tiled, so updateSign
		// can switch frames.
		return (TiledSprite) super.getSprite();
	}

	@Override
	public void onSnapshotCaptureFailed(Throwable pThrowable) {
		// Failure is only logged, and the requested flag stays set, so no new request follows.
		Debug.d("DERP, FAIL!!! But I don't care...!");
	}

	@Override
	public boolean onSnapshotCaptured(Bitmap pBitmap) {
		// The bitmap is not used here; the silhouette is built from the cached file instead.
		return false;
	}

	@Override
	public void onSnapshotCached(ZMAssetsManager pZMAssetsManager, String pFullFilename) {

		//
		// Okay now that we have our silhouette on the disk, we need to grab it out to make our sprite.
		//
		try {
			// The callback can arrive after dispose, and a texture loaded then would never be
			// unloaded by dispose.
			if (!isDisposed() && pFullFilename != null) {

				// Kept in a field so dispose can unload it.
				mTexture = new AssetBitmapTextureCreator(mTextureManager, pZMAssetsManager, pFullFilename, TextureOptions.BILINEAR).getTexture();
				mTexture.load();
				mSilhouetteSprite = new Sprite(0, 0, TextureRegionFactory.extractFromTexture(mTexture), _vertexBufferObjectManager);
				TiledSprite signSprite = getSprite();

				//
				// Scale the sprite to fill 75% of the Horizontal axis, or 48% of the Vertical!
				//
				final float silhouetteScaleX = signSprite.getWidth() * SIGN_CONTENT_PERCENT_X / mSilhouetteSprite.getWidth();
				final float silhouetteScaleY = signSprite.getHeight() * SIGN_CONTENT_PERCENT_Y / mSilhouetteSprite.getHeight();

				//
				// Consume the min!
				//
				mSilhouetteSprite.setScale(Math.min(silhouetteScaleX, silhouetteScaleY));

				//
				// Centre on the sign panel!
				//
				mSilhouetteSprite.setPosition(SIGN_CENTER_X-mSilhouetteSprite.getWidth()*0.5f,SIGN_CENTER_Y - mSilhouetteSprite.getHeight()*0.5f);

				//
				// Set the alpha for silhouetting!
				//
				mSilhouetteSprite.setAlpha(SILHOUETTE_ALPHA);

				//
				// Attach it like you mean it!
				//
				mSilhouetteSpriteContainer.attachChild(mSilhouetteSprite);
			}
		}
		catch (IOException e) {
			// The silhouette stays absent; because the requested flag is still set, it is not
			// retried.
			Debug.e(e);
		}
	}

	@Override
	public void onSnapshotCacheFailed(Throwable pThrowable) {
	}

	@Override
	public void dispose() {
		// Unloads the silhouette texture after the base cleanup and clears the field, so a second
		// dispose skips the unload.
		super.dispose();
		if (mTexture != null) {
			mTexture.unload();
			mTexture = null;
		}
	}

	@Override
	protected void onManagedDraw(GLState pGLState, Camera pCamera) {
		// The content container is drawn after the sign so the silhouette and coin appear over it.
		super.onManagedDraw(pGLState, pCamera);
		this.draw(mContentContainer, pGLState, pCamera);
	}

	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		super.onManagedUpdate(pSecondsElapsed);
		// Plays the bounce started by bounce(); once it has finished, it is left idle until the
		// next reset.
		final SequenceVisualModifier bounceModifier = mBounceModifier;
		if (bounceModifier != null && !bounceModifier.isFinished()) {
			bounceModifier.onUpdate(pSecondsElapsed, this);
		}
		// Retries only the case where the animal had no visual; a visual without a sprite leaves
		// pending false, so that case is retried only through updateResidentRarity.
		if (mSilhouetteSpriteSnapshotPending && !mSilhouetteSpriteSnapshotRequested) {
			createSilhouetteSprite(getData().getZooHabitatEntity());
		}

		// Reads the data's flag rather than mCollectable. The coin group is created only in detail
		// mode but removed whenever the data stops being collectable; outside detail mode an
		// existing group is kept and only hidden by setDetailMode.
		if (getData().isCollectable() && mCollectableSpriteGroup == null && _isDetailMode){
			createAndAttachCoinAndSparkle();
		} else if (!getData().isCollectable() && mCollectableSpriteGroup != null) {
			mCollectableSpriteGroup.detachSelf();
			mCollectableSpriteGroup = null;
		}

		if (mCollectableSpriteGroup != null) {
			// The content container is not updated anywhere here, so the group's children, such as
			// the sparkles, are advanced directly.
			mCollectableSpriteGroup.onUpdate(pSecondsElapsed);
		}
	}

	/**
	 * Builds a coin at (8, 11) scaled to 0.75 and five sparkles at fixed points. Their last float
	 * argument rises by 0.3 per sparkle, from 0.0 to 1.2.
	 */
	private void createAndAttachCoinAndSparkle() {
		mCollectableSpriteGroup = new Entity();
		ITextureRegion coinRegion = _spritesheetManager.getTextureRegion("sign_coin.png");
		mCoinSprite = new Sprite(COIN_OFFSET_X, COIN_OFFSET_Y, coinRegion, _vertexBufferObjectManager);
		mCoinSprite.setScale(COIN_SCALE);

		mCollectableSpriteGroup.attachChild(mCoinSprite);
		mCollectableSpriteGroup.attachChild(ZooVilleSpriteFactory.createSparkle(_spritesheetManager, 7,2,0.0f, _vertexBufferObjectManager));
		mCollectableSpriteGroup.attachChild(ZooVilleSpriteFactory.createSparkle(_spritesheetManager, 47,17,0.3f, _vertexBufferObjectManager));
		mCollectableSpriteGroup.attachChild(ZooVilleSpriteFactory.createSparkle(_spritesheetManager, 3,44,0.6f, _vertexBufferObjectManager));
		mCollectableSpriteGroup.attachChild(ZooVilleSpriteFactory.createSparkle(_spritesheetManager, 41,2,0.9f, _vertexBufferObjectManager));
		mCollectableSpriteGroup.attachChild(ZooVilleSpriteFactory.createSparkle(_spritesheetManager, 45,45,1.2f, _vertexBufferObjectManager));

		mContentContainer.attachChild(mCollectableSpriteGroup);
	}

	public void bounce() {
		// Restarting is enough; onManagedUpdate plays the sequence on the following frames.
		mBounceModifier.reset();
	}

	public void setCollectable(boolean collectable) {
		// Acts only on a change. The silhouette is hidden exactly when the sign is collectable and
		// in detail mode, which is when the full frame and coin show.
		if (mCollectable != collectable) {
			mCollectable = collectable;
			updateSign();
			mSilhouetteSpriteContainer.setVisible(!collectable || !_isDetailMode);
		}
	}

	/**
	 * Applies the same collectable-and-detail rule to the frame, the coin group and the
	 * silhouette, which therefore never show together.
	 */
	public void setDetailMode(boolean isDetailMode) {
		if (_isDetailMode != isDetailMode) {
			_isDetailMode = isDetailMode;
			updateSign();

			if (mCollectableSpriteGroup != null) {
				mCollectableSpriteGroup.setVisible(mCollectable && _isDetailMode);
			}

			mSilhouetteSpriteContainer.setVisible(!mCollectable || !_isDetailMode);
		}
	}

	/**
	 * Starts a silhouette only when none is built, pending or requested. The rarity then falls
	 * back to COMMON when there are no residents or no adult resident.
	 */
	public void updateResidentRarity(ZooHabitatEntity zooHabitatEntity) {
		if (!this.mSilhouetteSpriteSnapshotPending &&
				!this.mSilhouetteSpriteSnapshotRequested &&
				this.mSilhouetteSprite == null) {
			this.createSilhouetteSprite(zooHabitatEntity);
		}


		final int residentCount = zooHabitatEntity.getResidentCount();
		if (residentCount == 0) {
			setEntityRarityType(EntityRarityType.COMMON);
		} else {
			ZooResidentEntity entity = zooHabitatEntity.getAnAdultResident();
			if (entity == null) {
				setEntityRarityType(EntityRarityType.COMMON);
			} else {
				setEntityRarityType(entity.getProtoEntity().getRarity());
			}
		}
	}

	private void setEntityRarityType(EntityRarityType pEntityRarityType) {
		mEntityRarityType = pEntityRarityType;
		updateSign();
	}

	private void updateSign() {
		int tileIndex;
		// For example, RARE while collectable in detail mode gives tile 4; turning detail mode off
		// gives tile 5.
		switch (mEntityRarityType) {
		case UNCOMMON:
			tileIndex = mCollectable && _isDetailMode ? TILEINDEX_UNCOMMON : TILEINDEX_UNCOMMON_BLANK;
			break;
		case RARE:
			tileIndex = mCollectable && _isDetailMode ? TILEINDEX_RARE : TILEINDEX_RARE_BLANK;
			break;
		case EPIC:
			tileIndex = mCollectable && _isDetailMode ? TILEINDEX_EPIC : TILEINDEX_EPIC_BLANK;
			break;
		case COMMON:
		default:
			tileIndex = mCollectable && _isDetailMode ? TILEINDEX_COMMON : TILEINDEX_COMMON_BLANK;
			break;
		}
		this.getSprite().setCurrentTileIndex(tileIndex);
	}

	/**
	 * Does nothing when there are no residents or the adult resident is not an animal, leaving
	 * both flags false.
	 */
	private void createSilhouetteSprite(ZooHabitatEntity zooHabitatEntity) {

		//
		//If we don't have any residents, then screw it!
		//
		if (zooHabitatEntity.getResidentCount() != 0) {
			ZooResidentEntity zooResidentEntity = zooHabitatEntity.getAnAdultResident();

			//
			//We only support animals, sorry!
			//
			if (zooResidentEntity instanceof ZooAnimalEntity) {
				ZooAnimalEntity zooAnimalEntity = (ZooAnimalEntity)zooResidentEntity;
				ZooAnimalVisual zooAnimalVisual = zooAnimalEntity.getVisual();
				if (zooAnimalVisual == null) {
					this.mSilhouetteSpriteSnapshotPending = true;
				} else {
					//
					//We have a visual! So lets take a snapshot of the sprite!
					//
					this.mSilhouetteSpriteSnapshotPending = false;
					requestSilhouetteSnapshot(zooAnimalVisual);
				}
			}
		}
	}

	/**
	 * Runs at most once per visual. If the animal visual has no sprite yet, nothing is recorded,
	 * and a later updateResidentRarity call must try again.
	 */
	private void requestSilhouetteSnapshot(ZooAnimalVisual zooAnimalVisual) {

		//
		// If we've already requested a snapshot, then get the FUCK out of here!
		//
		if (!this.mSilhouetteSpriteSnapshotRequested) {

			//
			// Be paranoid, and get the sprite!
			//
			ZooAnimalSprite zooAnimalSprite = zooAnimalVisual.getSprite();

			//
			// If we have a sprite, then we're ready!
			// Otherwise, we're gonna try again another day.
			//
			if (zooAnimalSprite != null) {
				// Set before the call, so even an IOException leaves it set and stops further
				// requests.
				this.mSilhouetteSpriteSnapshotRequested = true;
				try {

					//
					// Grab that snapshot from the snapshot manager
					//
					this._snapshotManager.getSnapshot(zooAnimalSprite, true, true, true, this);
				}
				catch (IOException e) {

					//
					// OMG, you just FAILED!
					//
					Debug.e(e);
				}
			}
		}
	}

	/**
	 * Lets callers avoid attaching a second text or detaching one that does not exist.
	 */
	public boolean hasCollectInText() {
		return mCollectInUIText != null;
	}

	/**
	 * The text runs a Y move in parallel with a delay-then-alpha sequence. pCallback receives this
	 * sign when the parallel modifier finishes. The text is added to scene layer 6 at half scale.
	 */
	public void attachCollectInText(IFont pFont, String pMessage, VilleScene pScene, final Callback<CollectionSignVisual> pCallback) {
		IModifier<Visual<?>> modifier =
				new ParallelVisualModifier(new IModifier.IModifierListener<Visual<?>>() {
					@Override
					public void onModifierStarted(IModifier<Visual<?>> pModifier, Visual<?> pEntity) {}

					@Override
					public void onModifierFinished(IModifier<Visual<?>> pModifier, Visual<?> pEntity) {
						pCallback.onCallback(CollectionSignVisual.this);
					}}
				, new MoveYVisualModifier(3.0f, 0.0f, -100.0f), new SequenceVisualModifier(new DelayVisualModifier(2.0f), new AlphaVisualModifier(1.0f, 1.0f, 0.0f)));

		UIText collectInUIText = new UIText(0f, 0f, pMessage, UIText.HorizontalAlignment.CENTER);
		mCollectInUIText = new UITextVisual<>(collectInUIText, pFont, _worldLayout, _vertexBufferObjectManager, modifier);
		this.attachChase(mCollectInUIText);
		pScene.attachToLayer(mCollectInUIText, 6);
		mCollectInUIText.setScale(0.5f);
	}

	/**
	 * Expects a prior attachCollectInText; after this, hasCollectInText returns false.
	 */
	public void detachCollectInText() {
		mCollectInUIText.dispose();
		mCollectInUIText = null;
	}
}
