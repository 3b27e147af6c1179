/*
 * Keeps three flags in step with the activity lifecycle. _gameCreating blocks re-entry from the
 * start of creation until the main-thread completion runs; _gameCreated gates resume and pause
 * handling; _engineRunning keeps start and stop from repeating. Creation and repopulation both
 * move work to the controller's worker thread and report back on the main thread. The engine is
 * started only from onResume, or from the creation callback when the activity is already resumed.
 */
package com.meldelix.mobileville.renderer.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.meldelix.mobile.ui.AbstractBaseActivity;
import com.meldelix.mobileville.controller.VilleController;
import com.meldelix.mobileville.sound.VilleSoundLibrary;

import org.andengine.engine.Engine;
import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.scene.Scene;
import org.andengine.opengl.view.RenderSurfaceView;
import org.andengine.ui.IGameInterface;

/**
 * Game activity base: creates the engine in onCreate, shows the layout and hands the engine its
 * render surface, and runs the game's creation when the subclass calls onCreateGame():
 * loadPrimaryResources, onCreateScene and loadSecondaryResources on the main thread,
 * populateScene on the controller's worker thread, then onGameCreated on the main thread (or
 * onCreateGameFailed when any step throws). The engine runs while the game is created and the
 * activity resumed.
 */
public abstract class LayoutGameActivity extends AbstractBaseActivity {
	private static final String TAG = LayoutGameActivity.class.getSimpleName();

	/**
	 * Created in onCreate and stopped and destroyed in onDestroy.
	 */
	protected Engine _engine;

	private Scene _gameScene;
	private boolean _gameCreating;
	private boolean _gameCreated;
	/**
	 * Lets startEngine and stopEngine do nothing when the engine is already in the requested
	 * state.
	 */
	private boolean _engineRunning;

	// ===========================================================
	// Abstract members
	// ===========================================================

	protected abstract int getLayoutID();

	protected abstract int getRenderSurfaceViewID();

	public abstract EngineOptions onCreateEngineOptions();

	public abstract VilleSoundLibrary getSoundLibrary();

	@Override
	public abstract VilleController getController();

	protected abstract Scene onCreateScene();

	protected abstract void loadPrimaryResources() throws Exception;

	protected abstract void loadSecondaryResources() throws Exception;

	/** Runs on the worker thread. */
	protected abstract void populateScene(Scene pScene) throws Exception;

	// ===========================================================
	// Lifecycle
	// ===========================================================

	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);

		// The engine is built before the layout so the surface view can be given it as its
		// renderer.
		_engine = onCreateEngine(onCreateEngineOptions());

		setContentView(getLayoutID());
		View view = findViewById(getRenderSurfaceViewID());
		// If the view is missing or of another type, the engine gets no surface and only a warning
		// is logged.
		if (view instanceof RenderSurfaceView) {
			((RenderSurfaceView) view).setRenderer(_engine, null);
		} else {
			Log.w(TAG, "no RenderSurfaceView with id " + getRenderSurfaceViewID());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Before creation finishes, resume does nothing; the creation callback starts the engine
		// later.
		if (_gameCreated) {
			startEngine();
			onResumeGame();
		}
	}

	@Override
	protected void onPause() {
		if (_gameCreated) {
			// The game is paused before the engine stops.
			onPauseGame();
			stopEngine();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Does nothing if the engine is not running.
		stopEngine();
		try {
			onDestroyResources();
		} catch (Exception e) {
			// The failure is logged so the rest of the teardown still runs.
			Log.e(TAG, "onDestroyResources failed", e);
		}
		if (_gameCreated) {
			_gameCreated = false;
			onGameDestroyed();
		}
		if (_engine != null) {
			// Stops the frame loop for good and releases the engine's sounds and music.
			_engine.onDestroy();
		}
	}

	public abstract Engine onCreateEngine(EngineOptions pEngineOptions);

	public Engine getEngine() {
		return _engine;
	}

	// ===========================================================
	// Game creation
	// ===========================================================

	public boolean isGameCreated() {
		return _gameCreated;
	}

	/** True while the game is created and the activity in front (the engine runs). */
	public boolean isGameRunning() {
		return _gameCreated && isActivityResumed();
	}

	/**
	 * Creates the game once; called on the main thread. A second call while creating or after
	 * creation does nothing.
	 */
	protected void onCreateGame() {
		if (_gameCreating || _gameCreated) {
			return;
		}
		// Set before any step runs, so a nested call returns early.
		_gameCreating = true;
		final Scene scene;
		try {
			// Primary resources first: the scene's ground sprites come from the sprite sheets.
			loadPrimaryResources();
			scene = onCreateScene();
			loadSecondaryResources();
			_gameScene = scene;
			_engine.setScene(scene);
		} catch (Throwable t) {
			Log.e(TAG, "creating the game failed", t);
			// Cleared on failure so onCreateGame can be tried again.
			_gameCreating = false;
			onCreateGameFailed();
			return;
		}
		final VilleController controller = getController();
		controller.runOnWorkerThread(new Runnable() {
			@Override
			public void run() {
				Throwable failure = null;
				try {
					populateScene(scene);
				} catch (Throwable t) {
					failure = t;
				}
				// Copied into a final local so the inner Runnable can capture it.
				final Throwable populateFailure = failure;
				controller.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						// Cleared on the main thread, the same thread that tests it in
						// onCreateGame.
						_gameCreating = false;
						if (populateFailure != null) {
							Log.e(TAG, "populating the scene failed", populateFailure);
							onCreateGameFailed();
						} else if (!isFinishing()) {
							_gameCreated = true;
							onGameCreated();
							// If the activity was paused meanwhile, onResume starts the engine
							// later, because _gameCreated is now true.
							if (isActivityResumed()) {
								startEngine();
								onResumeGame();
							}
						}
					}
				});
			}
		});
	}

	/** Called on the main thread once the scene is populated. */
	public void onGameCreated() {
	}

	/** Called on the main thread when a creation step threw. */
	public void onCreateGameFailed() {
	}

	/**
	 * Populates the scene again on the worker thread, under the engine lock, then calls the callback on the main thread.
	 */
	public void onPopulateScene(final IGameInterface.OnPopulateSceneCallback pOnPopulateSceneCallback) {
		// Read when called; it is null before creation or after onGameDestroyed, in which case
		// only the callback runs.
		final Scene scene = _gameScene;
		final VilleController controller = getController();
		controller.runOnWorkerThread(new Runnable() {
			@Override
			public void run() {
				// the engine runs meanwhile: its frames wait while visuals are made and attached
				controller.getLockManager().acquireEngineLock();
				try {
					if (scene != null) {
						populateScene(scene);
					}
				} catch (Throwable t) {
					Log.e(TAG, "re-populating the scene failed", t);
				} finally {
					// Released in finally so a throwing populateScene cannot leave the engine lock
					// held.
					controller.getLockManager().releaseEngineLock();
				}
				// The callback runs even when repopulation threw, since that failure is only
				// logged.
				if (pOnPopulateSceneCallback != null) {
					controller.runOnMainThread(new Runnable() {
						@Override
						public void run() {
							pOnPopulateSceneCallback.onPopulateSceneFinished();
						}
					});
				}
			}
		});
	}

	public void onResumeGame() {
	}

	public void onPauseGame() {
	}

	public void onDestroyResources() throws Exception {
	}

	public void onGameDestroyed() {
		// Overrides that skip super keep the scene reference.
		_gameScene = null;
	}

	private void startEngine() {
		// The flag makes repeated calls from onResume and the creation callback start the engine
		// only once.
		if (_engine != null && !_engineRunning) {
			_engine.start();
			_engineRunning = true;
		}
	}

	private void stopEngine() {
		if (_engine != null && _engineRunning) {
			_engine.stop();
			_engineRunning = false;
		}
	}
}
