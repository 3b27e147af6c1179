/*
 * Runs a zoo world inside an Android AndEngine activity, from engine setup through loading to
 * teardown. onCreate takes the shared controller and builds the touch listeners, sprite, font,
 * sound, snapshot and path managers. onCreateEngineOptions makes the camera, onCreateEngine caps
 * the engine at FPS and registers the controller for per-frame updates, and onCreateScene builds
 * the scene. The world layout is built only in onInitialUserTransactionComplete; populateScene
 * then creates visuals in ordered passes on a worker thread, and a draw callback dismisses the
 * loading dialog. Scene changes go under the controller's engine lock, ownership reads under its
 * read lock and bonus edit-mode updates under its write lock.
 */
package com.meldelix.zooville.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;

import com.meldelix.dreamzoo.DreamZooApplication;
import com.meldelix.mobile.assets.ZMAssetsManager;
import com.meldelix.mobile.config.BaseUserSettings;
import com.meldelix.mobileville.bonus.BonusManager;
import com.meldelix.mobileville.controller.concurrent.LockManager;
import com.meldelix.mobileville.controller.operation.IVillePlayState;
import com.meldelix.mobileville.entity.BaseEntity;
import com.meldelix.mobileville.entity.EntityList;
import com.meldelix.mobileville.entity.NpcPathManager;
import com.meldelix.mobileville.mesh.MeshAnimationCache;
import com.meldelix.mobileville.model.Expansion;
import com.meldelix.mobileville.obstruction.ObstructionManager;
import com.meldelix.mobileville.proto.BonusMarker;
import com.meldelix.mobileville.proto.ProtoSound;
import com.meldelix.mobileville.proto.ProtoVisual;
import com.meldelix.mobileville.renderer.entity.scene.VilleHUD;
import com.meldelix.mobileville.renderer.entity.scene.VilleScene;
import com.meldelix.mobileville.renderer.font.VilleFontManager;
import com.meldelix.mobileville.renderer.shader.MeshAnimationShaderProgram;
import com.meldelix.mobileville.renderer.shader.PositionColorTextureCoordinatesColorTintShaderProgram;
import com.meldelix.mobileville.renderer.sprite.SpritesheetManager;
import com.meldelix.mobileville.renderer.touch.VilleTouchHandler;
import com.meldelix.mobileville.renderer.touch.listener.VilleScrollListener;
import com.meldelix.mobileville.renderer.ui.VilleGameActivity;
import com.meldelix.mobileville.sound.VilleSoundLibrary;
import com.meldelix.mobileville.util.ThreadChecker;
import com.meldelix.mobileville.visual.PointingArrowVisual;
import com.meldelix.mobileville.visual.bonus.BonusIndicatorVisual;
import com.meldelix.mobileville.world.bounds.IWorldBounds;
import com.meldelix.mobileville.world.layout.IWorldLayout;
import com.meldelix.mobileville.world.layout.WorldLayout;
import com.meldelix.toybox.utils.CurrentDevice;
import com.meldelix.zooville.ZooVilleCamera;
import com.meldelix.zooville.activities.scene.ZooVilleScene;
import com.meldelix.zooville.activities.scene.ZooVilleSceneOptions;
import com.meldelix.zooville.activities.touch.AnimalFocusTouchListener;
import com.meldelix.zooville.activities.touch.CleaningTouchListener;
import com.meldelix.zooville.activities.touch.MinigameTouchHandler;
import com.meldelix.zooville.activities.touch.NormalTouchListener;
import com.meldelix.zooville.activities.touch.PettingTouchListener;
import com.meldelix.zooville.activities.touch.PlaceExpansionTouchListener;
import com.meldelix.zooville.activities.touch.ZooEditTouchListener;
import com.meldelix.zooville.controller.ZooVilleController;
import com.meldelix.zooville.entity.ZooAnimalEntity;
import com.meldelix.zooville.entity.ZooHabitatEntity;
import com.meldelix.zooville.entity.ZooHabitatExtensionEntity;
import com.meldelix.zooville.entity.ZooNestEntity;
import com.meldelix.zooville.entity.ZooResidentEntity;
import com.meldelix.zooville.entity.ZooRoadBuildingEntity;
import com.meldelix.zooville.path.ZooAnimalPathManager;
import com.meldelix.zooville.shader.AnimalShaderProgram;
import com.meldelix.zooville.shader.HabitatShaderProgram;
import com.meldelix.zooville.shader.HabitatTintShaderProgram;
import com.meldelix.zooville.snapshot.SnapshotManager;
import com.meldelix.zooville.statistics.ZooStatsManager;
import com.meldelix.zooville.ui.components.ProgressModalDialog;
import com.meldelix.zooville.visual.ZooVilleVisualFactory;
import com.meldelix.zooville.visual.fruitdrop.FruitDrop;
import com.meldelix.zooville.visual.minigames.AnimalInteractionProgressBar;
import com.meldelix.zooville.visual.moodbubble.MoodBubble;
import com.meldelix.zooville.visual.moodbubble.MoodBubbleVisual;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.andengine.engine.Engine;
import org.andengine.engine.LimitedFPSEngine;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.resolutionpolicy.FillResolutionPolicy;
import org.andengine.entity.scene.Scene;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.FontManager;
import org.andengine.opengl.shader.ShaderProgramManager;
import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.atlas.bitmap.BuildableBitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.buildable.builder.BlackPawnTextureAtlasBuilder;
import org.andengine.opengl.texture.atlas.buildable.builder.ITextureAtlasBuilder;
import org.andengine.opengl.texture.bitmap.BitmapTexture;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.debug.Debug;
import org.andengine.util.debug.DebugTimer;
import org.andengine.util.progress.IProgressListener;
import org.andengine.util.progress.ProgressMonitor;

/**
 * Base Game Activity for any game that runs in ZooVille.
 * - contains world layout data
 * - contains camera for world
 */
public abstract class BaseZooVilleGameActivity extends VilleGameActivity implements VilleSoundLibrary.OnMusicCompleteListener 
{
	// ===========================================================
	// Constants
	// ===========================================================

	public static final int INITIAL_CAMERA_CENTER_EXPANSION_X = 9;
	/**
	 * Together with the X value above, expansion (9, 9) is always the first sample in the average
	 * taken by centerCameraOnOwnedExpansions, whether or not it is owned.
	 */
	public static final int INITIAL_CAMERA_CENTER_EXPANSION_Y = 9;
	
	// ===========================================================
	// Members
	// ===========================================================

	protected ZooVilleController _controller;
	
	/**
	 * Each listener is built in onCreate around the same controller; this class wires only the
	 * normal one into a touch handler, and the rest are left for subclasses through the protected
	 * fields.
	 */
	protected NormalTouchListener _normalTouchListener;
	protected ZooEditTouchListener _editTouchListener;
	protected PlaceExpansionTouchListener _expansionTouchListener;
	protected PettingTouchListener _pettingTouchListener;
	protected CleaningTouchListener _cleaningTouchListener;
	protected AnimalFocusTouchListener _animalFocusTouchListener;
	
	/**
	 * Gets the normal listener and the scroll listener in onCreateScene and is then handed to the
	 * scene through its options.
	 */
	protected VilleTouchHandler _normalTouchHandler = new VilleTouchHandler();
	protected MinigameTouchHandler _minigameTouchHandler = new MinigameTouchHandler();
	
	/**
	 * Stays null until onInitialUserTransactionComplete, so getWorldLayout and onCreateScene see
	 * null if they run before that.
	 */
	private IWorldLayout _worldLayout;

	/**
	 * Created in onCreateEngineOptions because EngineOptions needs it; the world layout is
	 * attached to it later.
	 */
	private ZooVilleCamera _camera;
	/**
	 * Built under the engine lock in onCreateScene and disposed and set to null in
	 * onGameDestroyed, so getScene returns null after teardown.
	 */
	private ZooVilleScene _scene;
	
	/**
	 * Shared by the snapshot manager, which is built with it, and passed to the visual factory for
	 * every entity visual.
	 */
	private MeshAnimationCache _meshAnimationCache;
	private SpritesheetManager _spritesheetManager;
	private SnapshotManager _snapshotManager;
	private VilleFontManager _fontManager;
	private VilleSoundLibrary _soundLibrary;
	
	private ZooAnimalPathManager _zooAnimalPathManager;
	
	private NpcPathManager _npcPathManager;

	// loading dialog shown while the world is populated
	private ProgressModalDialog _populateWorldProgressDialog;

	// allow for some "grace" scrolling at the boundaries
	private static final int OVERSCROLL_LEFT = 200;
	/**
	 * Handed to WorldLayout in the order top, right, bottom, left, which is not the order they are
	 * declared in here.
	 */
	private static final int OVERSCROLL_RIGHT = 200;
	private static final int OVERSCROLL_TOP = 200;
	private static final int OVERSCROLL_BOTTOM = 200;

	/**
	 * Handed to WorldLayout in the order left, right, top, bottom.
	 */
	private static final int WORLD_MARGIN_LEFT = 200;
	private static final int WORLD_MARGIN_RIGHT = 400;
	private static final int WORLD_MARGIN_TOP = 400;
	private static final int WORLD_MARGIN_BOTTOM = 200;

	/**
	 * One grid cell is twice as wide as it is tall; WorldLayout uses these sizes to convert grid
	 * coordinates into scene positions.
	 */
	private static final int GRIDCELL_WIDTH = 20;
	private static final int GRIDCELL_HEIGHT = 10;
	
	// ===========================================================
	// Font Constants
	// ===========================================================
	
	public static final String FONT_UI_TEXT = "ui_text";
	/**
	 * Keys under which loadPrimaryResources registers fonts; the flyoff font is the one each bonus
	 * indicator is drawn with.
	 */
	public static final String FONT_FLYOFF = "flyoff";
	
	// ===========================================================
	// Camera Scroll Listener
	// ===========================================================
	
	private VilleScrollListener _scrollListener = new VilleScrollListener(0.90f, 1.75f)
	{
		// Runs the base scroll handling first and only then calls the activity hook, so an
		// override of onScrollFinished sees the finished scroll.
		@Override
		public void onScrollFinished(VilleScene pVilleScene, int pID, float pDX, float pDY) {
			super.onScrollFinished(pVilleScene, pID, pDX, pDY);
			BaseZooVilleGameActivity.this.onScrollFinished();
		}
		
		@Override
		public void onPinchZoomFinished(VilleScene pScene, TouchEvent pPinchZoomStartedTouchEvent, float pZoomFactor) {
			// Same order as for scrolling: base handling, then the activity's onPinchZoomFinished
			// hook.
			super.onPinchZoomFinished(pScene, pPinchZoomStartedTouchEvent, pZoomFactor);
			
			BaseZooVilleGameActivity.this.onPinchZoomFinished();
		}
	};
	
	
	// ===========================================================
	// Base Implementation
	// ===========================================================
	
	@Override
	protected void onCreate(Bundle pSavedInstanceState)
	{
		// ZooVille's Controller
		_controller = ((DreamZooApplication)getApplication()).getController();

		// _controller is set before super.onCreate, and onCreateEngineOptions and onCreateEngine
		// read it, so it is already there if they run during the base onCreate; _engine is read
		// right after this call.
		super.onCreate(pSavedInstanceState);

		// Every listener wraps the same controller instance as the touch handlers and scene.
		_normalTouchListener = new NormalTouchListener(_controller);
		_editTouchListener = new ZooEditTouchListener(_controller);
		_expansionTouchListener = new PlaceExpansionTouchListener(_controller);
		_pettingTouchListener = new PettingTouchListener(_controller);
		_cleaningTouchListener = new CleaningTouchListener(_controller);
		_animalFocusTouchListener = new AnimalFocusTouchListener(_controller);
		
		// Grab some AndEngine stuff
		ZMAssetsManager assetManager = _controller.getAssetManager();
		BaseUserSettings userSettings = _controller.getUserSettings();
		FontManager fontManager = _engine.getFontManager();
		TextureManager textureManager = _engine.getTextureManager();
		VertexBufferObjectManager vertexBufferObjectManager = _engine.getVertexBufferObjectManager();

		// Create some objects
		_spritesheetManager = new SpritesheetManager(textureManager, assetManager, BitmapTexture.BitmapTextureFormat.RGBA_4444, TextureOptions.BILINEAR);
		// The font manager is given the controller's LockManager along with the engine's texture
		// and font managers.
		_fontManager = new VilleFontManager(this, _controller.getLockManager(), textureManager, fontManager);
		_soundLibrary = new VilleSoundLibrary(assetManager, userSettings, _engine.getSoundManager(),
				_engine.getMusicManager());

		// The loading theme starts at once and the completion listener is set, so
		// onMusicCompletion can switch to the loading loop when this track ends.
		_soundLibrary.createMusicReference("sounds/", "zoo_loading_theme", "zoo_loading_theme", false);
		_soundLibrary.setMusic("zoo_loading_theme");
		_soundLibrary.setMusicOnCompletionListener(this);

		_zooAnimalPathManager = new ZooAnimalPathManager(_engine);

		_npcPathManager = new NpcPathManager(_engine, getController());

		// Must exist before the snapshot manager, which takes it as a constructor argument.
		_meshAnimationCache = new MeshAnimationCache();
		_snapshotManager = new SnapshotManager(textureManager, assetManager, _meshAnimationCache,
                vertexBufferObjectManager);
		
		// Spawned in onCreate so it can show while resources load; populateScene reports progress
		// into it, and DismissSplashScreenRunnable closes it and clears the field.
		_populateWorldProgressDialog = ProgressModalDialog.spawnProgressDialog(this, _controller.getLocalizationManager());
	}
	
	public void onInitialUserTransactionComplete()
	{		
		// Needs the camera from onCreateEngineOptions and must run on the main thread, since the
		// layout is attached to the camera here.
		ThreadChecker.assertOnMainThread();

		// Create the world bounds!
		// - this is done here because the layout-reference of the expansions is only known once the user transaction
		//   has been received (the "position" offsets of expansions in the world reference the expansion that
		//   was provided in the Log In transaction.
		_worldLayout = new WorldLayout(getController().getWorldBounds(), GRIDCELL_WIDTH, GRIDCELL_HEIGHT, WORLD_MARGIN_LEFT, WORLD_MARGIN_RIGHT,
				WORLD_MARGIN_TOP, WORLD_MARGIN_BOTTOM, OVERSCROLL_TOP, OVERSCROLL_RIGHT, OVERSCROLL_BOTTOM, OVERSCROLL_LEFT);
		
		// Attach the worldLayout to the camera
		_camera.setWorldLayout(_worldLayout);
		
		// On main thread here, onCreateGame will be triggered here if there are no blocking messages.
		if (!_controller.hasBlockingMessageAvailable()) {
			// When a blocking message is pending, this method does not start the game.
			onCreateGame();
		}
	}

    /**
     * Frame cap passed to LimitedFPSEngine in onCreateEngine.
     */
    private static final int FPS = 30;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	// ===========================================================
	// Base Functions - AndEngine Lifecycle Related
	// ===========================================================
	
	@Override
    public final EngineOptions onCreateEngineOptions()
    {
		ThreadChecker.assertOnMainThread();

        // The camera has to exist here because EngineOptions takes it; it stays without a world
        // layout until onInitialUserTransactionComplete.
        _camera = new ZooVilleCamera(this);
        // Full screen, any landscape orientation the sensor reports, and FillResolutionPolicy so
        // the render surface fills the whole screen.
        final EngineOptions engineOptions = new EngineOptions(true,
        		EngineOptions.ScreenOrientation.LANDSCAPE_SENSOR, new FillResolutionPolicy(), _camera);

		// AndEngine is given its lock from the same LockManager whose acquireEngineLock guards
		// scene changes in this class.
		engineOptions.setEngineLock(_controller.getLockManager().getEngineLockForAndEngine());
		engineOptions.getAudioOptions().setNeedsSound(true);
		engineOptions.getAudioOptions().setNeedsMusic(true);
		// Multi-touch is needed for the pinch zoom that the scroll listener reports.
		engineOptions.getTouchOptions().setNeedsMultiTouch(true);

        return engineOptions;
    }

	@Override
	public final Engine onCreateEngine(final EngineOptions pEngineOptions)
	{
		ThreadChecker.assertOnMainThread();

		// Update and draw are limited to FPS frames per second.
		final Engine engine = new LimitedFPSEngine(pEngineOptions, FPS);

		engine.registerUpdateHandler(_controller); // need to register controller as updatehandler so it can do per-frame gameloop

		// The activity is passed as the context the engine needs to reach the vibrator.
		engine.enableVibrator(this);

		return engine;
	}

	@Override
	protected final ZooVilleScene onCreateScene()
	{
		ThreadChecker.assertOnMainThread();

		// Set up the normal touch handler
		_normalTouchHandler.setTouchListener(_normalTouchListener);
		// Finished scrolls and pinch zooms come back to this activity through the anonymous
		// listener above.
		_normalTouchHandler.setScrollListener(_scrollListener);

		final ZooVilleSceneOptions options = new ZooVilleSceneOptions();
		options._gameActivity = this;
		options._camera = _camera;
		// May still be null here if the user transaction has not completed yet.
		options._worldLayout = getWorldLayout();
		options._touchHandler = _normalTouchHandler;
		options._hud = new VilleHUD();
		
		// The owned-grass sprite name is the proto visual's header tag plus ".png"; if the
		// configured id finds no visual, the option is left unset.
		ProtoVisual protoVisual = _controller.getProtoDatabase().getProtoVisualById(_controller.getConfig().getInt("GrassTileVisualId"));
		if (protoVisual != null) {
			options._expansionOwnedSpriteName = protoVisual._headerTag + ".png";
		}
		
		// Same lookup for the locked-grass tile used on expansions that are not owned.
		protoVisual = _controller.getProtoDatabase().getProtoVisualById(_controller.getConfig().getInt("LockedGrassTileVisualId"));
		if (protoVisual != null) {
			options._expansionNotOwnedSpriteName = protoVisual._headerTag + ".png";
		}
		
		// the scene uses the spritesheet manager created in onCreate
		LockManager lm = _controller.getLockManager();
		// The scene is built while holding the engine lock, so its construction does not overlap
		// engine work done under that lock.
		lm.acquireEngineLock();
		try {
			_scene = new ZooVilleScene(_controller, _spritesheetManager, options, _engine.getVertexBufferObjectManager());
		} finally {
			lm.releaseEngineLock();
		}

		return _scene;
	}

	/**
	 * Centres the camera on the rounded average of the grid origins of the owned expansions plus
	 * expansion (9, 9), then shifts by half an expansion to reach its middle. Needs _worldLayout,
	 * so it only works after onInitialUserTransactionComplete.
	 */
	public void centerCameraOnOwnedExpansions()
	{
		IWorldBounds bounds = _worldLayout.getWorldBounds();
		int gridXTotal = bounds.getGridXFromExpansionX(INITIAL_CAMERA_CENTER_EXPANSION_X);
		int gridYTotal = bounds.getGridYFromExpansionY(INITIAL_CAMERA_CENTER_EXPANSION_Y);
		int count = 1;
		
		LockManager lm = _controller.getLockManager();
		// The owned-state array is read under the read lock so writers cannot change it mid-loop.
		lm.acquireReadLock();
		try
		{
			// loop through from highest index to lowest
			boolean[] ownedStates = getController().getObstructionManager().getExpansionOwnedStatesByIndex();
			// The loop direction does not change the result; it only sums the grid origins of
			// owned entries and counts them.
			for (int i = ownedStates.length - 1; i >= 0; --i)
			{
				if (ownedStates[i])
				{
					++count;
					int ex = bounds.getExpansionXFromExpansionIndex(i);
					int ey = bounds.getExpansionYFromExpansionIndex(i);
					
					gridXTotal += bounds.getGridXFromExpansionX(ex);
					gridYTotal += bounds.getGridYFromExpansionY(ey);
				}
			}
		}
		finally
		{
			lm.releaseReadLock();
		}

		// compute offset to central index
		int gridX = Math.round((float)gridXTotal / (float)count) + bounds.getExpansionGridWidth()/2;
		int gridY = Math.round((float)gridYTotal / (float)count) + bounds.getExpansionGridHeight()/2;

		// move the center of the camera to that position
		float x = _worldLayout.getSceneXFromGridCoordinates(gridX, gridY);
		float y = _worldLayout.getSceneYFromGridCoordinates(gridX, gridY);
		// Moves the camera straight to the computed scene point.
		_camera.setCenterDirect(x, y);
	}

	@Override
	public void onGameCreated()
	{
		ThreadChecker.assertOnMainThread();

		// The base class runs first; then the ambience replaces the loading music, and
		// isGameCreated now keeps onMusicCompletion from starting the loading loop.
		super.onGameCreated();

		_soundLibrary.setMusic("zoo_ambience");
		
		// Dismiss the loading dialog once frames are being drawn
		_engine.mDrawFrameCallback = new DismissSplashScreenRunnable();
	}
	
	@Override
	protected void onResume()
	{
		// Logs device and app details under the "perf" tag each time the activity resumes.
		Log.i("perf", CurrentDevice.getFullAppDetails(this, "Game Resuming:"));
		super.onResume();
	}

	@Override
	public final void onResumeGame()
	{
		ThreadChecker.assertOnMainThread();
		
		Log.i("perf", CurrentDevice.getFullAppDetails(this, "Game Ready:"));

		ZooStatsManager zsm = _controller.getZooStatsManager();

		// Sends the interactive timing at most once: only with a stats manager, a pending flag and
		// an active network, and the flag is set before sending so a later resume does not send
		// again.
		if (null != zsm && !zsm.hasSentCanInteractPerformanceCall() && CurrentDevice.hasActiveNetwork(this))
		{
			zsm.setSentCanInteractPerformanceCall(true);
			// Reports milliseconds since application start and the connection as "wifi" when on
			// Wi-Fi, else "phone_network"; the remaining fields are null.
			zsm.logPerformanceStats("100", "interactive", String.valueOf(zsm.getTimeSinceApplicationStartMillis()),
					zsm.hasActiveNetworkAndOnWifi() ? "wifi" : "phone_network", null, null, null, null, null, null,
					null, null, null, null, null, null, null);
		}
	}

	@Override
	public final void onPauseGame()
	{
		// Pausing the game does nothing beyond checking the thread.
		ThreadChecker.assertOnMainThread();
	}
	
	@Override
	public final void onDestroyResources() throws Exception
	{
		ThreadChecker.assertOnMainThread();

		// The base class releases its resources first; then the snapshot manager is destroyed
		// before the mesh cache it was built with, followed by fonts, spritesheets, sound and both
		// path managers.
		super.onDestroyResources();

		_snapshotManager.onDestroy();
		_meshAnimationCache.onDestroy();
		_fontManager.onDestroy();
		_spritesheetManager.onDestroy();
		
		_soundLibrary.onDestroy();
		_zooAnimalPathManager.destroy();
		_npcPathManager.destroy();
	}
	
	@Override
	public final void onGameDestroyed()
	{
		ThreadChecker.assertOnMainThread();

		super.onGameDestroyed();

		// Entity, fruit drop and expansion visuals are removed first, then the scene itself is
		// disposed.
		destroyScene();

		// dispose the scene under the engine lock
		LockManager lm = _controller.getLockManager();
		lm.acquireEngineLock();
		try
		{
			// The null check lets a second call pass harmlessly, and nulling makes getScene return
			// null from here on.
			if (_scene != null) {
				_scene.dispose();
				_scene = null;
			}
		}
		finally
		{
			lm.releaseEngineLock();
		}
	}
	
	// ===========================================================
	// Base Implementation - Getters/Setters
	// ===========================================================
	
	@Override
	public ZooVilleController getController() {
		return _controller;
	}
	
	public IWorldLayout getWorldLayout() {
		return _worldLayout;
	}

	public ZooVilleCamera getCamera() {
		return _camera;
	}
	
	public ZooVilleScene getScene() {
		return _scene;
	}
	
	public SpritesheetManager getSpritesheetManager() {
		return _spritesheetManager;
	}
	
	public SnapshotManager getSnapshotManager() {
		return _snapshotManager;
	}
	
	protected VilleFontManager getFontManager() {
		return _fontManager;
	}
	
	@Override
	public VilleSoundLibrary getSoundLibrary() {
		return _soundLibrary;
	}
	
	public ZooAnimalPathManager getZooAnimalPathManager() {
		return _zooAnimalPathManager;
	}
	
	public NpcPathManager getNpcPathManager() {
		return _npcPathManager;
	}
	
	protected MeshAnimationCache getMeshAnimationCache() {
		return _meshAnimationCache;
	}
	
	public void onPlayStateChanged(IVillePlayState pOldVillePlayState, IVillePlayState pNewVillePlayState) {
		// Entering state -2 enables dragging and top priority on the new visual data, and leaving
		// it disables both on the old one. The old data is cleared before the new is set, so if
		// both refer to the same object it ends up enabled.
		ThreadChecker.assertOnMainThread();

		int oldState = pOldVillePlayState.getState();
		int newState = pNewVillePlayState.getState();
		Debug.d("Play state changed "+oldState+" -> "+newState);
		
		if (oldState == -2) {
			pOldVillePlayState.getVisualData().setTopPriority(false);
			pOldVillePlayState.getVisualData().setDragEnabled(false);
		}
		
		if (newState == -2) {
			pNewVillePlayState.getVisualData().setDragEnabled(true);
			pNewVillePlayState.getVisualData().setTopPriority(true);
		}
		// Runs for every transition; handleBonusUpdates decides from the two states what, if
		// anything, to do.
		handleBonusUpdates(pOldVillePlayState, pNewVillePlayState);
	}

    private void handleBonusUpdates(IVillePlayState pOldVillePlayState, IVillePlayState pNewVillePlayState)
    {
        int oldState = pOldVillePlayState.getState();
        int newState = pNewVillePlayState.getState();
        // Final so the worker runnables below can capture it.
        final BonusManager bonusManager = getController().getBonusManager();


        // A 0 to -1 transition runs onEditModeStarted on a worker thread under the write lock, so
        // this main-thread call does not wait for the lock.
        if (oldState == 0 && newState == -1)
        {
            _controller.runOnWorkerThread(new Runnable() 
            {
	            public void run()
	            {
	    			LockManager lm = _controller.getLockManager();
	    			lm.acquireWriteLock();
	    			try
	    			{
	                    bonusManager.onEditModeStarted();
	    			}
	    			finally
	    			{
	    				lm.releaseWriteLock();
	    			}
	            }
            });
        }
        // Moving from -1 or -2 back to 0 runs onEditModeEnded the same way; transitions not
        // matched here trigger no bonus call.
        if ((oldState == -1 || oldState == -2) && newState == 0)
        {
			_controller.runOnWorkerThread(new Runnable()
			{
				public void run()
				{
	    			LockManager lm = _controller.getLockManager();
	    			lm.acquireWriteLock();
	    			try
	    			{
	                    bonusManager.onEditModeEnded();
	    			}
	    			finally
	    			{
	    				lm.releaseWriteLock();
	    			}
				}
			});
        }

		//Check if we are attaching a decoration to a habitat
        if (oldState == -2 && pNewVillePlayState != null
        		&& pNewVillePlayState.getVisualData() instanceof ZooHabitatEntity
                && !(pNewVillePlayState.getVisualData() instanceof ZooHabitatExtensionEntity)) {
        	// Only when leaving state -2 on a plain habitat, not an extension: one adjacent road
        	// building with an adult resident records one "habitat_decoration_attached" count,
        	// tagged with the resident's lower-cased sub-animal type key.
        	ZooHabitatEntity habitatEntity = (ZooHabitatEntity) pNewVillePlayState.getVisualData();
			ObstructionManager obstMan = _controller.getObstructionManager();
			// Neighbours come from the obstruction manager's adjacency data for this habitat.
			List<BaseEntity> neighborEntities = obstMan.getNeighborsAdjacentToEntity(habitatEntity);
			for(BaseEntity neighbor : neighborEntities)
			{
				if(neighbor != null && neighbor instanceof ZooRoadBuildingEntity)
				{
                    ZooResidentEntity adultResident = habitatEntity.getAnAdultResident();
					if (adultResident != null) {
						_controller.count("habitat", "move",
                                (adultResident != null ? adultResident.getProtoEntity().getSubAnimalType().getKey().toLowerCase() : null),
								"habitat_decoration_attached", null, null, "1");
					}
					// Returns at the first road neighbour found, so at most one count is recorded
					// per call even when several roads border the habitat.
					return;
				}
			}
			
        }
    }
        
        
	// ===========================================================
	// Base Implementation - AndEngine Resources/Scene Management
	// ===========================================================

	@Override
	protected final void loadPrimaryResources() throws Exception
	{
		// The timer marks how long spritesheets and fonts take; splits are printed by dump at the
		// end.
		DebugTimer loadTimer = new DebugTimer("onCreateResources()");

		// Created here so the setMusic("zoo_ambience") call in onGameCreated has a reference to
		// play.
		_soundLibrary.createMusicReference("sounds/", "zoo_ambience", "zoo_ambience");
		
		// As a draw handler the snapshot manager is called by the engine on each drawn frame.
		_engine.registerDrawHandler(_snapshotManager);

		// Each call registers a spritesheet from its folder and XML description; visuals later
		// look sprites up by name through this manager.
		_spritesheetManager.registerSpritesheet("gfx/surface/", "surface.xml");
		_spritesheetManager.registerSpritesheet("gfx/habitats_a/", "habitats_a.xml");
		_spritesheetManager.registerSpritesheet("gfx/habitats_b/", "habitats_b.xml");
		_spritesheetManager.registerSpritesheet("gfx/rural/", "rural.xml");
		_spritesheetManager.registerSpritesheet("gfx/rural_a/", "rural_a.xml");
		_spritesheetManager.registerSpritesheet("gfx/expansion/", "expansion.xml");
		_spritesheetManager.registerSpritesheet("gfx/reward/", "reward.xml");
		_spritesheetManager.registerSpritesheet("gfx/shadow/", "shadow.xml");
		_spritesheetManager.registerSpritesheet("gfx/building_a/", "building_a.xml");
		_spritesheetManager.registerSpritesheet("gfx/ui/", "ui.xml");
		
		// Interaction background bars
		String[] keys = new String[] { "BackgroundBarLeft", "BackgroundBarCenter", "BackgroundBarRight" };
		// Each bar image is cut into left, centre and right sprites using bounds computed from its
		// pixel size; the key array order must match the order of those bounds.
		ITexture texture = _spritesheetManager.loadTexture("gfx/interactions/", "mg_bar_bg.png", TextureOptions.BILINEAR);
		_spritesheetManager.registerSprites(texture, keys,
				AnimalInteractionProgressBar.getBackgroundTextureBounds(texture.getWidth(), texture.getHeight()));

		keys = new String[] { "OrangeBarLeft", "OrangeBarCenter", "OrangeBarRight" };
		texture = _spritesheetManager.loadTexture("gfx/interactions/", "mg_bar_fill_orange.png", TextureOptions.BILINEAR);
		_spritesheetManager.registerSprites(texture, keys,
				AnimalInteractionProgressBar.getBackgroundTextureBounds(texture.getWidth(), texture.getHeight()));

		keys = new String[] { "GreenBarLeft", "GreenBarCenter", "GreenBarRight" };
		texture = _spritesheetManager.loadTexture("gfx/interactions/", "mg_bar_fill_green.png", TextureOptions.BILINEAR);
		_spritesheetManager.registerSprites(texture, keys,
				AnimalInteractionProgressBar.getBackgroundTextureBounds(texture.getWidth(), texture.getHeight()));

		keys = new String[] { "RedBarLeft", "RedBarCenter", "RedBarRight" };
		texture = _spritesheetManager.loadTexture("gfx/interactions/", "mg_bar_fill_red.png", TextureOptions.BILINEAR);
		_spritesheetManager.registerSprites(texture, keys,
				AnimalInteractionProgressBar.getBackgroundTextureBounds(texture.getWidth(), texture.getHeight()));


		// Bonus background
		keys = new String[] { "BonusBackgroundLeft", "BonusBackgroundCenter", "BonusBackgroundRight" };
		// The bonus background is registered both as three slices and, below, as one whole sprite
		// named "mg_bonus.png".
		texture = _spritesheetManager.loadTexture("gfx/interactions/", "mg_bonus.png", TextureOptions.BILINEAR);
		_spritesheetManager.registerSprites(texture, keys,
				BonusMarker.getBackgroundTextureBounds(texture.getWidth(), texture.getHeight()));
		_spritesheetManager.registerSprite("mg_bonus.png", texture, 0, 0, texture.getWidth(),
				texture.getHeight());
		
		keys = new String[] { "BonusGreenLeft", "BonusGreenCenter", "BonusGreenRight" };
		texture = _spritesheetManager.loadTexture("gfx/interactions/", "mg_bonus_green.png", TextureOptions.BILINEAR);
		_spritesheetManager.registerSprites(texture, keys,
				BonusMarker.getBackgroundTextureBounds(texture.getWidth(), texture.getHeight()));
		
		keys = new String[] { "BonusRedLeft", "BonusRedCenter", "BonusRedRight" };
		texture = _spritesheetManager.loadTexture("gfx/interactions/", "mg_bonus_red.png", TextureOptions.BILINEAR);
		_spritesheetManager.registerSprites(texture, keys,
				BonusMarker.getBackgroundTextureBounds(texture.getWidth(), texture.getHeight()));

		// The splash uses premultiplied-alpha filtering, unlike the other interaction sprites
		// here.
		_spritesheetManager.registerSprite("gfx/interactions/", "mg_bonus_splash.png", TextureOptions.BILINEAR_PREMULTIPLYALPHA);

		// Intro frame
		_spritesheetManager.registerSprite("gfx/interactions/", "mg_intro_frame.png", TextureOptions.BILINEAR);

		// Tutorial animations
		_spritesheetManager.registerSprite("CleaningTutorialTexture", loadCleaningTutorialAnimation());
		// Like the cleaning one above, this tutorial animation is registered under a plain key as
		// a two-frame tiled region instead of a file name.
		_spritesheetManager.registerSprite("PettingTutorialTexture", loadPettingTutorialAnimation());

		// Interaction emotes
		for(int i=MoodBubble.HUNGRY_ICONS.length-1; i>=0; --i) {
			// Every hungry emote icon listed by MoodBubble is registered from the emotes folder.
			_spritesheetManager.registerSprite("gfx/interactions/emotes/", MoodBubble.HUNGRY_ICONS[i], TextureOptions.BILINEAR);
		}
		_spritesheetManager.registerSprite("gfx/interactions/emotes/", "mg_emote_sponge.png", TextureOptions.BILINEAR);

		// Cleaning
		_spritesheetManager.registerSprite("gfx/cleaning/", "fly.png", TextureOptions.BILINEAR);
		_spritesheetManager.registerSprite("gfx/cleaning/", "cleaning_cleaning_bubble.png", TextureOptions.BILINEAR);

		// Petting
		_spritesheetManager.registerSprite("gfx/petting/", "thought_cloud.png", TextureOptions.BILINEAR);

		_spritesheetManager.registerSprite("gfx/bonus/", "bonusBg.png", TextureOptions.BILINEAR);
		_spritesheetManager.registerSprite("gfx/bonus/", "mar_frame_icon_coins.png", TextureOptions.BILINEAR);

		// Records the time spent on spritesheets so far.
		loadTimer.split("Spritesheets");

		for(int i=PointingArrowVisual.ARROW_SPRITES.length-1; i>=0; --i) {
			// Every pointing-arrow sprite listed by PointingArrowVisual is registered from the
			// ftue folder.
			_spritesheetManager.registerSprite("gfx/ftue/", PointingArrowVisual.ARROW_SPRITES[i], TextureOptions.BILINEAR);
		}
		
		// Shaders
		final ShaderProgramManager shaderProgramManager = _engine.getShaderProgramManager();
		// Custom shader programs are loaded into the engine's shader manager before any visual
		// uses them.
		shaderProgramManager.loadShaderProgram(PositionColorTextureCoordinatesColorTintShaderProgram.getInstance());
		shaderProgramManager.loadShaderProgram(AnimalShaderProgram.getInstance());
		shaderProgramManager.loadShaderProgram(HabitatShaderProgram.getInstance());
		shaderProgramManager.loadShaderProgram(HabitatTintShaderProgram.getInstance());
		shaderProgramManager.loadShaderProgram(MeshAnimationShaderProgram.getInstance());
	

		// Fonts
		_fontManager.registerBitmapFont(FONT_FLYOFF, "fonts/flyoff-hd.fnt", BitmapTexture.BitmapTextureFormat.RGBA_4444, TextureOptions.NEAREST);

		// Each font key gets its own registration, even when size, style and the opaque orange
		// colour are the same as another key's.
		_fontManager.registerFont("petting_font", "fonts/", "AppleCasual.ttf", BitmapTexture.BitmapTextureFormat.RGBA_8888,
				TextureOptions.BILINEAR, 60, true, Color.argb(255, 255, 177, 0));

		_fontManager.registerFont("PettingCounterFont", "fonts/", "AppleCasual.ttf", BitmapTexture.BitmapTextureFormat.RGBA_8888,
				TextureOptions.BILINEAR, 60, true, Color.argb(255, 255, 177, 0));
		
		_fontManager.registerFont("TapHelperFont", "fonts/", "AppleCasual.ttf", BitmapTexture.BitmapTextureFormat.RGBA_8888,
				TextureOptions.BILINEAR, 45, true, Color.WHITE);	
		
		_fontManager.registerFont("BonusFeedbackFont", "fonts/", "AppleCasual.ttf", BitmapTexture.BitmapTextureFormat.RGBA_8888,
				TextureOptions.BILINEAR, 20, true, Color.WHITE);
		
		// The two UI fonts are sized in points converted to pixels for the device, so text keeps a
		// similar physical size across screen densities.
		_fontManager.registerFont("StatusBubbleCaptionFont", "fonts/", "AppleCasual.ttf", BitmapTexture.BitmapTextureFormat.RGBA_8888,
				TextureOptions.BILINEAR, CurrentDevice.getPixelsForPoints(this, 8), true, Color.WHITE);		
		
		_fontManager.registerFont(FONT_UI_TEXT, "fonts/", "AppleCasual.ttf", BitmapTexture.BitmapTextureFormat.RGBA_8888,
				TextureOptions.BILINEAR, CurrentDevice.getPixelsForPoints(this, 7), true, Color.WHITE);

		loadTimer.split("Fonts");
		// Prints the split times collected above.
		loadTimer.dump();
	}
	
	/**
	 * Packs two frames into a 512 by 512 atlas and returns them as one tiled region, frame 1 then
	 * frame 2. setAssetBasePath changes static factory state, so later createFromAsset calls
	 * resolve from gfx/interactions/ until it is set again.
	 */
	private ITiledTextureRegion loadCleaningTutorialAnimation() {
		BuildableBitmapTextureAtlas atlas = new BuildableBitmapTextureAtlas(_engine.getTextureManager(), 512, 512,
				TextureOptions.BILINEAR);
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/interactions/");
		ITextureRegion textureRegionA = BitmapTextureAtlasTextureRegionFactory.createFromAsset(atlas, this,
				"mg_scrub_anim_1.png");
		ITextureRegion textureRegionB = BitmapTextureAtlasTextureRegionFactory.createFromAsset(atlas, this,
				"mg_scrub_anim_2.png");
		try {
			// Black-pawn packing with one pixel of padding around each image; if building fails
			// the exception is only logged and the region is still returned.
			atlas.build(new BlackPawnTextureAtlasBuilder<>(0, 0, 1));
			atlas.load();
		} catch (ITextureAtlasBuilder.TextureAtlasBuilderException e) {
			Debug.e(e);
		}
		return new TiledTextureRegion(atlas, new ITextureRegion[] { textureRegionA, textureRegionB });
	}

	/**
	 * Same steps as the cleaning animation, with the two tap frames packed into a smaller 256 by
	 * 256 atlas.
	 */
	private ITiledTextureRegion loadPettingTutorialAnimation() {
		BuildableBitmapTextureAtlas atlas = new BuildableBitmapTextureAtlas(_engine.getTextureManager(), 256, 256,
				TextureOptions.BILINEAR);
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/interactions/");
		ITextureRegion textureRegionA = BitmapTextureAtlasTextureRegionFactory.createFromAsset(atlas, this,
				"mg_tap_anim_1.png");
		ITextureRegion textureRegionB = BitmapTextureAtlasTextureRegionFactory.createFromAsset(atlas, this,
				"mg_tap_anim_2.png");
		try {
			atlas.build(new BlackPawnTextureAtlasBuilder<>(0, 0, 1));
			atlas.load();
		} catch (ITextureAtlasBuilder.TextureAtlasBuilderException e) {
			Debug.e(e);
		}
		return new TiledTextureRegion(atlas, new ITextureRegion[] { textureRegionA, textureRegionB });
	}
	
	@Override
	protected final void loadSecondaryResources() throws Exception 
	{
		// Loads every proto sound from "sounds/", then each animal sound from the file named by
		// its "soundSelect" entry under its "subType" key.
		final ArrayList<ProtoSound> sounds = _controller.getProtoDatabase().getAllProtoSounds();
		for (int i = sounds.size() - 1; i >= 0; --i)
		{
			_soundLibrary.loadAudioEntity("sounds/", sounds.get(i));
		}

		final ArrayList<HashMap<String, String>> animalSounds = _controller.getProtoDatabase().getAllAnimalSounds();
		for (int i = animalSounds.size() - 1; i >= 0; --i)
		{
			final HashMap<String, String> soundData = animalSounds.get(i);
			_soundLibrary.loadSound("sounds/", soundData.get("subType"), soundData.get("soundSelect"));
		}
	}


	/**
	 * Removes all visuals and empties the scene while holding the engine lock. A null entity list,
	 * fruit drop list or expansion map counts as empty. Called before repopulating and on game
	 * destruction.
	 */
	public final void destroyScene()
	{
		LockManager lm = _controller.getLockManager();
		lm.acquireEngineLock();
		try
		{
			// destroy all current visuals
			EntityList entities = _controller.getEntities();
			int entityCount = (entities == null) ? 0 : entities.size();
			_controller.getObstructionManager();
			for (int i = 0; i < entityCount; ++i)
			{
				final BaseEntity abstractEntity = entities.get(i);
				// Only the visual is destroyed; the entity stays in the controller's list so
				// populateScene can rebuild its visual.
				abstractEntity.destroyVisual();
			}

			List<FruitDrop> fruitDrops = _controller.getFruitDrops();
			if(fruitDrops != null)
			{
				for(int i = 0, size = fruitDrops.size(); i < size; i++)
				{
					FruitDrop fruitDrop = fruitDrops.get(i);
					fruitDrop.destroyVisual();
				}
			}
			
			SparseArray<Expansion> expansions = _controller.getExpansions();
			if(expansions != null)
			{
				for (int i = 0, size = expansions.size(); i < size; ++i)
				{
					final Expansion expansion = expansions.valueAt(i);
					expansion.destroyVisual();
				}
			}
			
			if(_scene != null) {
				// Emptying runs after every visual has been destroyed.
				_scene.empty();
			}
		}
		finally
		{
			lm.releaseEngineLock();
		}
	}

	@Override
	protected final void populateScene(Scene pScene) throws Exception {
		// Loading runs off the main thread; scene changes inside destroyScene still take the
		// engine lock.
		ThreadChecker.assertOnWorkerThread();

		// Visuals from an earlier population are cleared so a repeated call does not duplicate
		// them.
		destroyScene();

		// hard reset the background layer
		_scene.empty();
		// The background layer is rebuilt from current controller data with the sprites loaded
		// earlier.
		_scene.reinitBackgroundLayer(_controller, _spritesheetManager);

		// Zoom way out so that we render fast enough
		float x = _worldLayout.getSceneXFromGridCoordinates(150, 150);
		float y = _worldLayout.getSceneYFromGridCoordinates(150, 150);
		_camera.zoomAtPosition(x, y, 0, 1.25f);

		ProgressMonitor rootPM = null;
		// Without a dialog a no-op listener is used, so the reporting below never needs a null
		// check.
		if (_populateWorldProgressDialog != null) {
			rootPM = new ProgressMonitor(_populateWorldProgressDialog);
		} else {
			rootPM = new ProgressMonitor(new IProgressListener() {
				@Override
				public void onProgressChanged(int pProgress) {
				}
			});
		}
		

		DebugTimer worldLoadTimer = new DebugTimer("onPopulateScene()");

		ZooVilleVisualFactory visualFactory = _controller.getVilleEntityFactory().getVisualFactory();
		_controller.getObstructionManager();

		int entityCount, i;
		
		ProgressMonitor pm1 = new ProgressMonitor();
		// Each child maps its own 0 to 100 into a slice of the overall bar: 0 to 50 here, then 55
		// to 60, 60 to 90, 96 to 98 and 98 to 100. With 200 entities, i = 100 reports 50, about 25
		// overall.
		rootPM.registerChildProgressMonitor(pm1, 0, 50);

		EntityList entities = _controller.getEntities();
		
		// With zero entities the loops do not run, so i * 100 / entityCount never divides by zero.
		entityCount = entities.size();
		for (i = 0; i < entityCount; ++i)
		{
			pm1.onProgressChanged(i * 100 / entityCount);
			
			BaseEntity abstractEntity = entities.get(i);
			// Animals and nests are skipped in this pass and built in the third.
			if (abstractEntity instanceof ZooAnimalEntity || abstractEntity instanceof ZooNestEntity)
				continue;
			// A failing entity is logged and skipped, so one bad entity does not stop the rest of
			// the world from loading.
			try
			{
				visualFactory.createVisual(abstractEntity, _scene, _engine.getVertexBufferObjectManager(), _spritesheetManager,
						_fontManager, _meshAnimationCache, _snapshotManager);
			}
			catch (Exception e)
			{
				Debug.e(e);
			}
		}
		
		rootPM.unregisterChildProgressMonitor(pm1);
		
		//
		// Have to go through the list again and inform them of their neighbors.
		// This has to happen AFTER the visual factories create all the visuals
		// and register them in the obstruction manager. (Otherwise you could
		// get null pointers when polling a neighboring entity which may not 
		// have a visual yet.
		//
		ProgressMonitor pm2 = new ProgressMonitor();
		// Neighbour notification needs every non-animal visual registered first, so it runs only
		// after the pass above finishes.
		rootPM.registerChildProgressMonitor(pm2, 55, 60);

		for (i = 0; i < entityCount; ++i)
		{
			pm2.onProgressChanged(i * 100 / entityCount);

			entities.get(i).onNeighborsChanged();
		}
		
		rootPM.unregisterChildProgressMonitor(pm2);
		
		worldLoadTimer.split("Entities");

		// Animal and nest visuals are created after all other entities
		ProgressMonitor pm3 = new ProgressMonitor();
		rootPM.registerChildProgressMonitor(pm3, 60, 90);

		// The list is read again from the controller after neighbour notification.
		entities = _controller.getEntities();
		
		entityCount = entities.size();
		for (i = 0; i < entityCount; ++i)
		{
			pm3.onProgressChanged(i * 100 / entityCount);
			
			BaseEntity abstractEntity = entities.get(i);
			// The inverse of the first pass: only animals and nests get visuals here.
			if (!(abstractEntity instanceof ZooAnimalEntity || abstractEntity instanceof ZooNestEntity))
				continue;
			try
			{
				visualFactory.createVisual(abstractEntity, _scene, _engine.getVertexBufferObjectManager(),
						_spritesheetManager, _fontManager, _meshAnimationCache, _snapshotManager);
			}
			catch (Exception e)
			{
				Debug.e(e);
			}
		}
		
		rootPM.unregisterChildProgressMonitor(pm3);

		worldLoadTimer.split("Animals");

		// FruitDrop visuals
		if (!_controller.getPlayState().isVisiting()) {
			
		
		ProgressMonitor pm4 = new ProgressMonitor();
		rootPM.registerChildProgressMonitor(pm4, 96, 98);
		
			List<FruitDrop> fruitDrops = _controller.getFruitDrops();
			// An empty list skips the loop, so j * 100 / size never divides by zero.
			for(int j = 0, size = fruitDrops.size(); j < size; j++)
			{
				pm4.onProgressChanged(j*100/size);
				
				FruitDrop fruitDrop = fruitDrops.get(j);
				try
				{
					// Only IllegalArgumentException is caught here; any other exception ends
					// populateScene.
					visualFactory.createVisual(fruitDrop, _scene, _spritesheetManager, false, _engine.getVertexBufferObjectManager());
				}
				catch (IllegalArgumentException e)
				{
					Debug.e("Could not create FruitDrop visual", e);
				}
			}
			
			rootPM.unregisterChildProgressMonitor(pm4);
		}

		worldLoadTimer.split("FruitDrop");

		// Expansion visuals
		ProgressMonitor pm5 = new ProgressMonitor();
		rootPM.registerChildProgressMonitor(pm5, 98, 100);
		
		final SparseArray<Expansion> expansions = _controller.getExpansions();
		// With no expansions the loop below does not run and nothing divides by zero.
		int expansionCount = expansions.size();
		Debug.d(expansionCount + " expansions");
		for (int j = 0; j < expansionCount; ++j)
		{
			pm5.onProgressChanged(j*100/expansionCount);
			final Expansion expansion = expansions.valueAt(j);
			try
			{
				Debug.d("Create expansion visual");
				visualFactory.createVisual(expansion, _scene, _spritesheetManager, _engine.getVertexBufferObjectManager());
			}
			catch (IllegalArgumentException e)
			{
				Debug.e("Could not create Expansions visual", e);
			}
		}
		
		rootPM.unregisterChildProgressMonitor(pm5);
		
		worldLoadTimer.split("Expansions");
		
		// NPC visitor avatars and NPC entities are refreshed last, after every other visual
		// exists.
		_controller.getNPCManager().updateNPCVisitorAvatarEntitiesAndNPCEntities();
		worldLoadTimer.split("NPCs");
		
		worldLoadTimer.dump();
	}

	/**
	 * Empty hooks called by the scroll listener after a scroll or pinch zoom ends; subclasses
	 * override them to react.
	 */
	protected void onScrollFinished() {;}
	protected void onPinchZoomFinished() {;}

	/**
	 * Installed as the engine's draw-frame callback in onGameCreated. The first call only counts;
	 * the second posts the dialog dismissal to the UI thread and clears the callback, so it never
	 * runs again.
	 */
	private class DismissSplashScreenRunnable implements Runnable
	{
		// the first drawn frame is skipped
		private int frame = 0; 
		
		@Override
		public void run() {
			if (frame == 0) {
				++frame;
				return;
			}
			else
			{
				// Remove the loading screen after the second draw.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The dialog is dismissed once and the field nulled, so a later
						// populateScene falls back to the no-op progress listener.
						if (_populateWorldProgressDialog != null) {
							_populateWorldProgressDialog.onLoadedGame();
							_populateWorldProgressDialog = null;
						}
					}
				});
				
				// The callback is cleared right after posting, while the dismissal itself runs
				// later on the UI thread.
				_engine.mDrawFrameCallback = null;
			}
		}
	}
	
	public void createMoodBubble(ZooAnimalEntity entity)
	{
		// Needs the entity's visual to exist already, because the bubble is offset to the top of
		// its bounds and attached to it.
		final MoodBubbleVisual moodBubbleVisual = new MoodBubbleVisual(_scene, entity.getMoodBubble(),
				_spritesheetManager, _engine.getVertexBufferObjectManager());

		entity.getMoodBubble().setOffset(0, entity.getVisual().getBoundsParentTop());

		// Attached to scene layer 5; attachChase makes the animal's visual move the bubble along
		// with it.
		_scene.attachToLayer(moodBubbleVisual, 5);
		// Reference mbv as a child in the animal entity so it can respond to updates.
		entity.getVisual().attachChase(moodBubbleVisual);
	}


	@Override
	public void createBonusIndicator(BaseEntity entity)
	{
		// Drawn with the flyoff font, so it must run after loadPrimaryResources has registered
		// that font.
		final BonusIndicatorVisual bonusVisual = new BonusIndicatorVisual(_scene, entity.getBonusIndicator(),
				_fontManager.getFont(FONT_FLYOFF), _spritesheetManager, _engine.getVertexBufferObjectManager());

		// Attached to layer 6, one above the mood bubbles, and chased by the entity's visual like
		// them.
		_scene.attachToLayer(bonusVisual, 6);
		entity.getVisual().attachChase(bonusVisual);
		// Filled in at once so the indicator shows the current bonuses instead of waiting for the
		// next change.
		bonusVisual.updateBonuses();
	}

	
	@Override
	public void onMusicCompletion(VilleSoundLibrary.MusicReference ref)
	{
		// The listener is removed first, so this handler runs at most once per registration.
		_soundLibrary.setMusicOnCompletionListener(null);
		// The loading loop starts only if the game is not yet created and the loading theme is
		// what ended; after onGameCreated the ambience is already playing and nothing changes.
		if (!isGameCreated() && (ref != null) && "zoo_loading_theme".equals(ref._assetName))
		{
			_soundLibrary.createMusicReference("sounds/", "zoo_loading_loop", "zoo_loading_loop");
			_soundLibrary.setMusic("zoo_loading_loop");
		}
	}
}
