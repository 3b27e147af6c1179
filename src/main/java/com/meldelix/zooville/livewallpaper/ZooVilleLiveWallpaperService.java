/*
 * Runs a zoo scene as an AndEngine live wallpaper: it renders a fixed layout of zoo entities and
 * pans the camera as the home screen scrolls. AndEngine calls the overrides in order: engine
 * options and a 30 FPS engine, then resources, then the scene, then population. State flows
 * between these stages through the fields, so the camera, sprite sheets, HUD and scene must exist
 * before onPopulateScene uses them. Population blocks until the application's proto database is
 * ready. It then builds the entities from a cached JSON file while holding the engine lock.
 */
package com.meldelix.zooville.livewallpaper;

import android.util.Log;
import android.util.SparseArray;

import com.meldelix.dreamzoo.DreamZooApplication;
import com.meldelix.mobile.assets.ZMAssetsManager;
import com.meldelix.mobileville.controller.IExpansionOwnageProvider;
import com.meldelix.mobileville.controller.concurrent.LockManager;
import com.meldelix.mobileville.entity.BaseEntity;
import com.meldelix.mobileville.enums.AnimationType;
import com.meldelix.mobileville.mesh.MeshAnimationCache;
import com.meldelix.mobileville.proto.database.ProtoDatabase;
import com.meldelix.mobileville.renderer.entity.scene.VilleHUD;
import com.meldelix.mobileville.renderer.entity.scene.VilleScene;
import com.meldelix.mobileville.renderer.font.VilleFontManager;
import com.meldelix.mobileville.renderer.shader.MeshAnimationShaderProgram;
import com.meldelix.mobileville.renderer.shader.PositionColorTextureCoordinatesColorTintShaderProgram;
import com.meldelix.mobileville.renderer.sprite.SpritesheetManager;
import com.meldelix.mobileville.renderer.touch.IVilleTouchHandler;
import com.meldelix.mobileville.renderer.ui.VilleCamera;
import com.meldelix.mobileville.world.bounds.DiamondWorldBounds;
import com.meldelix.mobileville.world.bounds.WorldBounds;
import com.meldelix.mobileville.world.layout.WorldLayout;
import com.meldelix.toybox.utils.CurrentDevice;
import com.meldelix.zooville.activities.scene.ZooVilleScene;
import com.meldelix.zooville.activities.scene.ZooVilleSceneOptions;
import com.meldelix.zooville.entity.LiveWallpaperEntityFactory;
import com.meldelix.zooville.entity.ZooAnimalAnimationUpdateHandler;
import com.meldelix.zooville.entity.ZooAnimalEntity;
import com.meldelix.zooville.entity.ZooNestEntity;
import com.meldelix.zooville.obstruction.ZooObstructionManager;
import com.meldelix.zooville.path.ZooAnimalPathManager;
import com.meldelix.zooville.shader.AnimalShaderProgram;
import com.meldelix.zooville.shader.HabitatShaderProgram;
import com.meldelix.zooville.snapshot.SnapshotManager;
import com.meldelix.zooville.visual.LiveWallpaperVisualFactory;

import org.andengine.engine.Engine;
import org.andengine.engine.LimitedFPSEngine;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.EngineOptions.ScreenOrientation;
import org.andengine.engine.options.resolutionpolicy.FillResolutionPolicy;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.extension.ui.livewallpaper.BaseLiveWallpaperService;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.shader.ShaderProgramManager;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.bitmap.BitmapTexture.BitmapTextureFormat;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.ui.IGameInterface;
import org.andengine.util.debug.Debug;
import org.json.JSONArray;

public class ZooVilleLiveWallpaperService extends BaseLiveWallpaperService {

	/**
	 * Grid, margin and overscroll sizes, passed to the WorldLayout built in onCreate.
	 */
	private static final int GRIDCELL_WIDTH = 20;
	private static final int GRIDCELL_HEIGHT = 10;
	private static final int WORLD_MARGIN_LEFT = 200;
	private static final int WORLD_MARGIN_TOP = 400;
	private static final int WORLD_MARGIN_RIGHT = 400;
	private static final int WORLD_MARGIN_BOTTOM = 200;
	private static final int OVERSCROLL_TOP = 200;
	private static final int OVERSCROLL_BOTTOM = 200;
	private static final int OVERSCROLL_LEFT = 200;
	private static final int OVERSCROLL_RIGHT = 200;
	
	/**
	 * Resting camera center, which onOffsetsChanged pans around; OFFSET_X and OFFSET_Y are the
	 * full pan range along each axis.
	 */
	private static final float CAMERA_CENTER_X = -480f;
	private static final float CAMERA_CENTER_Y = -1450f;
	private static final float OFFSET_X = 600f;
	private static final float OFFSET_Y = 200f;
	
	private static final int FPS = 30;
	
	/**
	 * Gap between the logo and the camera's right edge, and its distance from the top.
	 */
	private static final float LOGO_OFFSET_RIGHT = 20f;
	private static final float LOGO_OFFSET_TOP = 60;
	
	/**
	 * The same name is used for the cache file and for the bundled asset under json/.
	 */
	private static final String ENTITIES_JSON_FILE_NAME = "live_wallpaper_entities.json.jet";
	
	/**
	 * Shared by every animal's animation update handler created in onPopulateScene.
	 */
	private ZooAnimalPathManager mPathManager;
	
    private VilleCamera mCamera;
    private WorldBounds mWorldBounds;
    private WorldLayout mWorldLayout;
    private VilleScene mVilleScene;
    private VilleHUD mVilleHUD;
    
    /**
     * Its engine lock is installed in the engine options.
     */
    private LockManager _lockManager;
    
    /**
     * Filled lazily by getProtoDatabase.
     */
    private ProtoDatabase _protoDatabase;
    private ZooObstructionManager mObstructionManager;
    
    private ZMAssetsManager mZMAssetsManager;
    private SpritesheetManager mSpriteSheetManager;
    private MeshAnimationCache mMeshAnimationCache;
    private SnapshotManager mSnapshotManager;
    private VilleFontManager mVilleFontManager;
    
	@Override
	public void onCreate() {
		// World bounds, layout and obstruction manager are built before super.onCreate, so they
		// already exist when the engine lifecycle starts.
		mWorldBounds = new DiamondWorldBounds(-98,325,-315,32,480,8,40,40);
		mWorldLayout = new WorldLayout(mWorldBounds, GRIDCELL_WIDTH, GRIDCELL_HEIGHT, WORLD_MARGIN_LEFT, WORLD_MARGIN_TOP, WORLD_MARGIN_RIGHT, WORLD_MARGIN_BOTTOM, OVERSCROLL_TOP, OVERSCROLL_BOTTOM, OVERSCROLL_LEFT, OVERSCROLL_RIGHT);
		mObstructionManager = new ZooObstructionManager(mWorldBounds);
		super.onCreate();
		// Built after super.onCreate because it takes getEngine().
		mPathManager = new ZooAnimalPathManager(getEngine());
	}

	@Override
	public EngineOptions onCreateEngineOptions() {
		// The camera is created here because EngineOptions needs it, and it starts at the resting
		// center.
		this.mCamera = new VilleCamera(this, CAMERA_CENTER_X, CAMERA_CENTER_Y);
		
		_lockManager = new LockManager(null, true);
		// The first argument requests fullscreen. FillResolutionPolicy stretches the view to fill
		// the whole surface in a fixed portrait orientation.
		final EngineOptions engineOptions = new EngineOptions(true, ScreenOrientation.PORTRAIT_FIXED, new FillResolutionPolicy(), this.mCamera);
		engineOptions.setEngineLock(_lockManager.getEngineLockForAndEngine());
		return engineOptions;
	}
	
	@Override
	public Engine onCreateEngine(EngineOptions pEngineOptions) {
		// Caps engine updates at FPS, which is 30 per second.
		return new LimitedFPSEngine(pEngineOptions, FPS);
	}

	@Override
	public void onCreateResources(
			IGameInterface.OnCreateResourcesCallback pOnCreateResourcesCallback)
	throws Exception {
		// Loads the four shader programs before any sprite or mesh that uses them is built.
		ShaderProgramManager shaderProgramManager = this.getEngine().getShaderProgramManager();
		shaderProgramManager.loadShaderProgram(AnimalShaderProgram.getInstance());
		shaderProgramManager.loadShaderProgram(HabitatShaderProgram.getInstance());
		shaderProgramManager.loadShaderProgram(MeshAnimationShaderProgram.getInstance());
		shaderProgramManager.loadShaderProgram(PositionColorTextureCoordinatesColorTintShaderProgram.getInstance());

		this.mZMAssetsManager = new ZMAssetsManager(getApplicationContext());
        // RGBA_4444 uses half the texture memory of 8888, at the cost of less color depth.
        this.mSpriteSheetManager = new SpritesheetManager(getTextureManager(), mZMAssetsManager, BitmapTextureFormat.RGBA_4444, TextureOptions.DEFAULT);
        this.mVilleFontManager = new VilleFontManager(this, this._lockManager, getTextureManager(), getFontManager());
        this.mMeshAnimationCache = new MeshAnimationCache();
        // Built last because it depends on the assets manager and mesh cache created just above.
        this.mSnapshotManager = new SnapshotManager(getTextureManager(), mZMAssetsManager, mMeshAnimationCache, getVertexBufferObjectManager());
        
		// Each sheet is registered as an asset folder plus its XML descriptor. The scene and
		// visual factory later look up regions by image name.
		this.mSpriteSheetManager.registerSpritesheet("gfx/surface/", "surface.xml");
		this.mSpriteSheetManager.registerSpritesheet("gfx/shadow/", "shadow.xml");
		this.mSpriteSheetManager.registerSpritesheet("gfx/habitats_a/", "habitats_a.xml");
		this.mSpriteSheetManager.registerSpritesheet("gfx/rural/", "rural.xml");
		this.mSpriteSheetManager.registerSpritesheet("gfx/expansion/", "expansion.xml");
		this.mSpriteSheetManager.registerSpritesheet("gfx/reward/", "reward.xml");
		this.mSpriteSheetManager.registerSpritesheet("gfx/building_a/", "building_a.xml");
		this.mSpriteSheetManager.registerSpritesheet("gfx/ui/", "ui.xml");
		this.mSpriteSheetManager.registerSprite("gfx/bonus/", "bonusBg.png", TextureOptions.BILINEAR);
		this.mSpriteSheetManager.registerSprite("gfx/cleaning/", "fly.png", TextureOptions.BILINEAR);
		this.mSpriteSheetManager.registerSprite("gfx/petting/", "thought_cloud.png", TextureOptions.BILINEAR);
		

		// AndEngine does not move on to onCreateScene until this callback runs.
		pOnCreateResourcesCallback.onCreateResourcesFinished();
	}
	
	@Override
	public void onDestroyResources() throws Exception {
		// The superclass is torn down first, then the managers built in onCreateResources.
		super.onDestroyResources();
		this.mVilleFontManager.onDestroy();
		this.mSnapshotManager.onDestroy();
		this.mMeshAnimationCache.onDestroy();
		this.mSpriteSheetManager.onDestroy();
	}
	
	@Override
	public void onCreateScene(IGameInterface.OnCreateSceneCallback pOnCreateSceneCallback)
			throws Exception {
				
			final ZooVilleSceneOptions options = new ZooVilleSceneOptions();
			options._expansionOwnedSpriteName = "ter_ground_claimed.png";
			options._expansionNotOwnedSpriteName = "ter_ground_unclaimed.png";
			options._camera = this.mCamera;
			this.mVilleHUD = new VilleHUD();
			options._hud = mVilleHUD;
			// The wallpaper ignores scene touches.
			final IVilleTouchHandler touchHandler = new IVilleTouchHandler() {
				
				@Override
				public void setScene(VilleScene scene) {
				}
				
				@Override
				public void reset() {
				}
				
				@Override
				public boolean onSceneTouchEvent(Scene pScene,
						TouchEvent pSceneTouchEvent) {
					// Returning false leaves every touch unhandled.
					return false;
				}
				
				@Override
				public VilleScene getScene() {
					return null;
				}
				
				@Override
				public void onUpdate(float pSecondsElapsed) {
				}
			};
			options._touchHandler = touchHandler;
			
			options._worldLayout = mWorldLayout;
			
			// Reports every expansion as owned, whatever its coordinates.
			final IExpansionOwnageProvider expansionOwnageProvider = new IExpansionOwnageProvider() {
				
				@Override
				public boolean ownsExpansion(int pExpansionX, int pExpansionY) {
					return true;
				}
			};
			
			// The background layer is rebuilt at once with the same provider and sprite sheets.
			mVilleScene = new ZooVilleScene(expansionOwnageProvider, this.mSpriteSheetManager, options, this.getVertexBufferObjectManager());
			((ZooVilleScene)mVilleScene).reinitBackgroundLayer(expansionOwnageProvider, mSpriteSheetManager);

			pOnCreateSceneCallback.onCreateSceneFinished(this.mVilleScene);
	}
	
	@Override
	public void onPopulateScene(Scene pScene,
			IGameInterface.OnPopulateSceneCallback pOnPopulateSceneCallback) throws Exception {
		
		// The logo is registered here rather than in onCreateResources, so it is loaded only when
		// the scene is populated.
		this.mSpriteSheetManager.registerSprite("gfx/livewallpaper/", "livewallpaper_logo.png", TextureOptions.BILINEAR);
		final ITextureRegion logoTextureRegion = this.mSpriteSheetManager.getTextureRegion("livewallpaper_logo.png");
		final float logoTextureWidth = logoTextureRegion.getWidth();
		
		// The logo sits against the right edge: a raw width of 480 and a logo 200 wide give x =
		// 480 - 200 - 20 = 260.
		final float logoX = this.mCamera.getWidthRaw() - logoTextureWidth - LOGO_OFFSET_RIGHT;
		final float logoY = LOGO_OFFSET_TOP;
		
		final Sprite logoSprite = new Sprite(logoX, logoY, logoTextureRegion, this.getVertexBufferObjectManager());
		// Scaling around the top-right corner keeps the right edge and top fixed while the logo
		// shrinks.
		logoSprite.setScaleCenter(logoSprite.getWidth(), 0);
		// Keep the logo within a quarter of the screen width.
		int width = this.getResources().getDisplayMetrics().widthPixels;
		// For example, 720 pixels wide gives a limit of 180, so a logo 240 wide is scaled by 0.75.
		if (0.25*width < logoSprite.getWidth()) {
			logoSprite.setScale((0.25f*width)/logoSprite.getWidth());
		}
		this.mVilleHUD.attachChild(logoSprite);
		
		// Polls once a second with no timeout, blocking this thread until the controller supplies
		// a database.
		while (getProtoDatabase() == null) {
			Thread.sleep(1000);
			Debug.d("NO PROTO DB YET =(");
		}
		
		final ProtoDatabase protoDatabase = getProtoDatabase();
		
		// Entities and visuals are created under the engine lock so the update thread never sees a
		// half-built scene.
		final Engine.EngineLock engineLock = this.getEngine().getEngineLock();
		engineLock.lock();
		try {
			// The factory fills this map from the JSON.
			final SparseArray<BaseEntity> entities = new SparseArray<BaseEntity>();
			
			final LiveWallpaperEntityFactory entityFactory = new LiveWallpaperEntityFactory(mZMAssetsManager, protoDatabase, mObstructionManager);
			final LiveWallpaperVisualFactory visualFactory = entityFactory.getVisualFactory();
			
			try {
				String entitiesJsonData = null;
				// On the first run the bundled asset is copied into the cache. Later runs read the
				// cached copy, which takes precedence over the asset.
				if (!CurrentDevice.doesCacheFileExist(getApplicationContext(), ENTITIES_JSON_FILE_NAME)) {
					//no cache file... copy asset in.
					entitiesJsonData = CurrentDevice.readAssetFile(getApplicationContext(), "json/" + ENTITIES_JSON_FILE_NAME);
					CurrentDevice.writeCacheData(getApplicationContext(), ENTITIES_JSON_FILE_NAME, entitiesJsonData);
				} else {
					entitiesJsonData = CurrentDevice.readCacheData(getApplicationContext(), ENTITIES_JSON_FILE_NAME);
				}
				
				
				// Bad JSON or any other failure falls through to the Throwable catch below. In
				// that case no entities are created, but population still completes.
				final JSONArray entitiesJSON = new JSONArray(entitiesJsonData);
				entityFactory.parseAndCreateKingdomEntities(entitiesJSON, null, entities);
				final int entityCount = entities.size();
				
				// First pass: creates visuals for everything except animals and nests. Nests get
				// no visual in this method. A failure for one entity is logged and skipped.
				for (int i = 0; i < entityCount; i++) {
					final BaseEntity entity = entities.valueAt(i);
					if (!(entity instanceof ZooAnimalEntity) && !(entity instanceof ZooNestEntity)) {
						Log.d("LWP", "creating visual for " + entity.getClass().getSimpleName() + " id " + entity.getEntityId() + " proto " + entity.getProtoEntityId());
						try {
							visualFactory.createVisual(entity, mVilleScene, this.mEngine.getVertexBufferObjectManager(), this.mSpriteSheetManager, this.mVilleFontManager, mMeshAnimationCache, this.mSnapshotManager);
						} catch (Exception e) {
							Debug.e(e);
						}
					}
				}
				
				// Neighbor updates run for every entity, but only after the first pass has created
				// the static visuals.
				for (int i = 0; i < entityCount; i++) {
					entities.valueAt(i).onNeighborsChanged();
				}
				
				// Last pass: each animal gets its visual, a wandering animation handler tied to
				// mPathManager, a looping idle animation, and its own engine update handler.
				for (int i = 0; i < entityCount; i++) {
					final BaseEntity entity = entities.valueAt(i);
					if (entity instanceof ZooAnimalEntity) {
						Log.d("LWP", "creating visual for " + entity.getClass().getSimpleName() + " id " + entity.getEntityId() + " proto " + entity.getProtoEntityId());
						try {
							visualFactory.createVisual(entity, mVilleScene, this.mEngine.getVertexBufferObjectManager(), this.mSpriteSheetManager, this.mVilleFontManager, mMeshAnimationCache, this.mSnapshotManager);
							if (entity instanceof ZooAnimalEntity) {
								((ZooAnimalEntity)entity).setAnimalAnimationUpdateHandler(new ZooAnimalAnimationUpdateHandler((ZooAnimalEntity)entity, 1.0f, 3.0f, 0, 0.5f, 0.35f, mPathManager));
								((ZooAnimalEntity)entity).playAnimation(AnimationType.ANIMATION_TYPE_IDLE, true);
								// One handler is registered per animal. It forwards each frame's
								// elapsed time to the entity, with a null first argument.
								this.getEngine().registerUpdateHandler(new IUpdateHandler() {
									@Override
									public void onUpdate(float pSecondsElapsed) {
										entity.onUpdate(null, pSecondsElapsed);
									}
									
									@Override
									public void reset() {
									}
								});
							}
						} catch (Exception e) {
							Debug.e(e);
						}
					}
				}
				
				
			} catch (Throwable t) {
				Debug.e(t);
			}
		} finally {
			// The lock is released even if loading threw, so the engine is never left locked.
			engineLock.unlock();
		}
		
		// Reached even when entity loading failed, so the wallpaper still shows the scene and
		// logo.
		pOnPopulateSceneCallback.onPopulateSceneFinished();
	}

	@Override
	protected void onOffsetsChanged(float pXOffset, float pYOffset,
			float pXOffsetStep, float pYOffsetStep, int pXPixelOffset,
			int pYPixelOffset) {
		// Offsets run from 0 to 1, and 0.5 maps to the resting center. For example, pXOffset 0
		// gives (0 - 0.5) * 600 = -300, so the center x moves to -780; pXOffset 1 gives -180.
		float subOffsetX = (pXOffset - 0.5f)*OFFSET_X;
		float subOffsetY = (pYOffset - 0.5f)*OFFSET_Y;
		
		this.mCamera.setCenter(CAMERA_CENTER_X + subOffsetX, CAMERA_CENTER_Y + subOffsetY);

	}
	
	@Override
	protected void onTap(int pX, int pY) {
		try {
			// Errors from the superclass tap handling are logged rather than thrown from the
			// wallpaper's tap callback.
			super.onTap(pX, pY);
		} catch (Throwable t) {
			Debug.e(t);
		}
	}

	/**
	 * Caches the first non-null database from the application's controller. It returns null until
	 * one exists, and the next call tries again.
	 */
	private ProtoDatabase getProtoDatabase() {
		if (_protoDatabase == null) {
			this._protoDatabase = ((DreamZooApplication) this.getApplication()).getController().getProtoDatabase();
		}
		return this._protoDatabase;
	}
}
