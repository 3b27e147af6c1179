// Stand-in for the AndEngine 2D engine (org.andengine.engine.*): holds the options, camera, scene, update and
// draw handlers, resource managers and the engine lock, and runs frames on the main Looper (no GL thread):
// every 1000/fps ms, under the engine lock (skipped and retried if another thread holds it), it handles
// queued touches and runOnUpdateThread runnables, then updates the update handlers, the scene and the camera,
// then draws the draw handlers, the scene and the camera HUD, then runs mDrawFrameCallback.
// Touches from the render surface view become scene TouchEvents for the camera HUD and then the scene.
package org.andengine.engine;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;

import org.andengine.audio.music.MusicManager;
import org.andengine.audio.sound.SoundManager;
import org.andengine.engine.camera.Camera;
import org.andengine.engine.camera.hud.HUD;
import org.andengine.engine.handler.DrawHandlerList;
import org.andengine.engine.handler.IDrawHandler;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.engine.handler.UpdateHandlerList;
import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.scene.Scene;
import org.andengine.input.touch.TouchEvent;
import org.andengine.input.touch.controller.ITouchController;
import org.andengine.input.touch.controller.MultiTouchController;
import org.andengine.opengl.font.FontManager;
import org.andengine.opengl.shader.ShaderProgramManager;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.util.GLState;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class Engine implements View.OnTouchListener, ITouchController.ITouchEventCallback {
	protected static final int FRAMES_PER_SECOND_DEFAULT = 60;

	protected final EngineOptions mEngineOptions;
	protected final Camera mCamera;
	protected Scene mScene;
	protected final EngineLock mEngineLock;
	protected final UpdateHandlerList mUpdateHandlers = new UpdateHandlerList(8);
	protected final DrawHandlerList mDrawHandlers = new DrawHandlerList(4);
	protected final ArrayList<Runnable> mUpdateThreadRunnables = new ArrayList<Runnable>();
	protected final ArrayList<TouchEvent> mPendingTouchEvents = new ArrayList<TouchEvent>();
	protected final ITouchController mTouchController;

	protected final TextureManager mTextureManager = new TextureManager();
	protected final FontManager mFontManager = new FontManager();
	protected final ShaderProgramManager mShaderProgramManager = new ShaderProgramManager();
	protected final VertexBufferObjectManager mVertexBufferObjectManager = new VertexBufferObjectManager();
	protected final SoundManager mSoundManager;
	protected final MusicManager mMusicManager;
	protected GLState mGLState;

	protected Vibrator mVibrator;
	protected int mSurfaceWidth, mSurfaceHeight;

	protected volatile boolean mRunning;
	protected final Handler mHandler;
	protected long mLastTickMilliseconds = -1;
	protected float mSecondsElapsedTotal;
	protected long mFrameCount;
	protected final Runnable mFrameRunnable = new Runnable() {
		@Override
		public void run() {
			Engine.this.onTickFrame();
		}
	};

	// Fork addition: run after each drawn frame (the game closes its splash from it).
	public Runnable mDrawFrameCallback;

	public Engine(final EngineOptions pEngineOptions) {
		this.mEngineOptions = pEngineOptions;
		this.mCamera = pEngineOptions.getCamera();
		this.mEngineLock = pEngineOptions.hasEngineLock() ? pEngineOptions.getEngineLock() : new EngineLock(false);
		this.mSoundManager = pEngineOptions.getAudioOptions().needsSound() ? new SoundManager() : null;
		this.mMusicManager = pEngineOptions.getAudioOptions().needsMusic() ? new MusicManager() : null;
		final MultiTouchController touchController = new MultiTouchController(this);
		touchController.setMultiTouch(pEngineOptions.getTouchOptions().needsMultiTouch());
		this.mTouchController = touchController;
		this.mHandler = new Handler(Looper.getMainLooper());
	}

	// ---- getters ----
	public EngineOptions getEngineOptions() { return this.mEngineOptions; }
	public Camera getCamera() { return this.mCamera; }
	public Scene getScene() { return this.mScene; }
	public void setScene(final Scene pScene) { this.mScene = pScene; }
	public EngineLock getEngineLock() { return this.mEngineLock; }
	public TextureManager getTextureManager() { return this.mTextureManager; }
	public FontManager getFontManager() { return this.mFontManager; }
	public ShaderProgramManager getShaderProgramManager() { return this.mShaderProgramManager; }
	public VertexBufferObjectManager getVertexBufferObjectManager() { return this.mVertexBufferObjectManager; }
	public ITouchController getTouchController() { return this.mTouchController; }
	public float getSecondsElapsedTotal() { return this.mSecondsElapsedTotal; }
	public long getFrameCount() { return this.mFrameCount; }
	public int getSurfaceWidth() { return this.mSurfaceWidth; }
	public int getSurfaceHeight() { return this.mSurfaceHeight; }

	public SoundManager getSoundManager() throws IllegalStateException {
		if(this.mSoundManager == null) {
			throw new IllegalStateException("To enable the SoundManager, check the EngineOptions!");
		}
		return this.mSoundManager;
	}

	public MusicManager getMusicManager() throws IllegalStateException {
		if(this.mMusicManager == null) {
			throw new IllegalStateException("To enable the MusicManager, check the EngineOptions!");
		}
		return this.mMusicManager;
	}

	public GLState getGLState() {
		if(this.mGLState == null) {
			this.mGLState = new GLState();
		}
		return this.mGLState;
	}

	// ---- handlers ----
	public void registerUpdateHandler(final IUpdateHandler pUpdateHandler) {
		synchronized(this.mUpdateHandlers) { this.mUpdateHandlers.add(pUpdateHandler); }
	}
	public void unregisterUpdateHandler(final IUpdateHandler pUpdateHandler) {
		synchronized(this.mUpdateHandlers) { this.mUpdateHandlers.remove(pUpdateHandler); }
	}
	public void clearUpdateHandlers() {
		synchronized(this.mUpdateHandlers) { this.mUpdateHandlers.clear(); }
	}
	public void registerDrawHandler(final IDrawHandler pDrawHandler) {
		synchronized(this.mDrawHandlers) { this.mDrawHandlers.add(pDrawHandler); }
	}
	public void unregisterDrawHandler(final IDrawHandler pDrawHandler) {
		synchronized(this.mDrawHandlers) { this.mDrawHandlers.remove(pDrawHandler); }
	}
	public void clearDrawHandlers() {
		synchronized(this.mDrawHandlers) { this.mDrawHandlers.clear(); }
	}

	// Runs the runnable at the start of the next frame, under the engine lock.
	public void runOnUpdateThread(final Runnable pRunnable) {
		synchronized(this.mUpdateThreadRunnables) { this.mUpdateThreadRunnables.add(pRunnable); }
	}

	// Runs the runnable now, on the calling thread, holding the engine lock.
	public void runSafely(final Runnable pRunnable) {
		this.mEngineLock.lock();
		try {
			pRunnable.run();
		} finally {
			this.mEngineLock.unlock();
		}
	}

	// ---- life cycle ----
	public boolean isRunning() { return this.mRunning; }

	public synchronized void start() {
		if(!this.mRunning) {
			this.mRunning = true;
			this.mLastTickMilliseconds = SystemClock.uptimeMillis();
			this.mHandler.removeCallbacks(this.mFrameRunnable);
			this.mHandler.postDelayed(this.mFrameRunnable, this.getFrameIntervalMilliseconds());
		}
	}

	public synchronized void stop() {
		if(this.mRunning) {
			this.mRunning = false;
			this.mHandler.removeCallbacks(this.mFrameRunnable);
		}
	}

	public void onResume() { this.start(); }
	public void onPause() { this.stop(); }

	public void onDestroy() {
		this.stop();
		if(this.mSoundManager != null) { this.mSoundManager.releaseAll(); }
		if(this.mMusicManager != null) { this.mMusicManager.releaseAll(); }
	}

	protected int getFramesPerSecond() { return FRAMES_PER_SECOND_DEFAULT; }

	protected long getFrameIntervalMilliseconds() { return Math.max(1, 1000 / Math.max(1, this.getFramesPerSecond())); }

	protected void onTickFrame() {
		if(!this.mRunning) {
			return;
		}
		try {
			if(this.mEngineLock.tryLock()) {
				try {
					final long now = SystemClock.uptimeMillis();
					final float secondsElapsed = Math.max(0, now - this.mLastTickMilliseconds) / 1000f;
					this.mLastTickMilliseconds = now;
					this.onUpdate(secondsElapsed);
					this.onDrawFrame(this.getGLState());
				} finally {
					this.mEngineLock.unlock();
				}
			}
		} finally {
			if(this.mRunning) {
				this.mHandler.postDelayed(this.mFrameRunnable, this.getFrameIntervalMilliseconds());
			}
		}
	}

	// One frame's update, as the engine does it under the lock; callable directly (e.g. by tests).
	public void onUpdate(final float pSecondsElapsed) {
		// Takes elapsed time as float seconds. AndEngine's Engine.onUpdate takes elapsed
		// nanoseconds as a long and can throw InterruptedException.
		this.mSecondsElapsedTotal += pSecondsElapsed;
		this.mFrameCount++;
		this.processPendingTouchEvents();
		final Runnable[] runnables;
		synchronized(this.mUpdateThreadRunnables) {
			runnables = this.mUpdateThreadRunnables.toArray(new Runnable[this.mUpdateThreadRunnables.size()]);
			this.mUpdateThreadRunnables.clear();
		}
		for(final Runnable runnable : runnables) {
			runnable.run();
		}
		final IUpdateHandler[] updateHandlers;
		synchronized(this.mUpdateHandlers) {
			updateHandlers = this.mUpdateHandlers.toArray(new IUpdateHandler[this.mUpdateHandlers.size()]);
		}
		for(final IUpdateHandler updateHandler : updateHandlers) {
			updateHandler.onUpdate(pSecondsElapsed);
		}
		if(this.mScene != null) {
			this.mScene.onUpdate(pSecondsElapsed);
		}
		if(this.mCamera != null) {
			this.mCamera.onUpdate(pSecondsElapsed);
		}
	}

	// One frame's drawing: draw handlers, scene, HUD, then mDrawFrameCallback.
	public void onDrawFrame(final GLState pGLState) {
		final IDrawHandler[] drawHandlers;
		synchronized(this.mDrawHandlers) {
			drawHandlers = this.mDrawHandlers.toArray(new IDrawHandler[this.mDrawHandlers.size()]);
		}
		for(final IDrawHandler drawHandler : drawHandlers) {
			drawHandler.onDraw(pGLState, this.mCamera);
		}
		if(this.mScene != null) {
			this.mScene.onDraw(pGLState, this.mCamera);
		}
		if(this.mCamera != null) {
			this.mCamera.onDrawHUD(pGLState);
		}
		final Runnable drawFrameCallback = this.mDrawFrameCallback;
		if(drawFrameCallback != null) {
			drawFrameCallback.run();
		}
	}

	// ---- surface and touch ----
	public void setSurfaceSize(final int pSurfaceWidth, final int pSurfaceHeight) {
		this.mSurfaceWidth = pSurfaceWidth;
		this.mSurfaceHeight = pSurfaceHeight;
		if(this.mCamera != null) {
			this.mCamera.setSurfaceSize(0, 0, pSurfaceWidth, pSurfaceHeight);
		}
	}

	/**
	 * Touches are passed on even while the engine is stopped, and true is always returned. The
	 * surface size is also taken from the view here. AndEngine's Engine instead ignores touches
	 * and returns false when not running, sleeps for the touch event interval after each one, and
	 * gets its surface size from the renderer.
	 */
	@Override
	public boolean onTouch(final View pView, final MotionEvent pMotionEvent) {
		if(pView != null && pView.getWidth() > 0 && pView.getHeight() > 0) {
			this.mSurfaceWidth = pView.getWidth();
			this.mSurfaceHeight = pView.getHeight();
		}
		this.mTouchController.onHandleMotionEvent(pMotionEvent);
		return true;
	}

	// A surface TouchEvent: handled now if the engine lock is free (and nothing waits before it), else
	// queued as a copy for the next frame.
	@Override
	public boolean onTouchEvent(final TouchEvent pSurfaceTouchEvent) {
		final boolean handleNow;
		synchronized(this.mPendingTouchEvents) {
			handleNow = this.mPendingTouchEvents.isEmpty() && this.mEngineLock.tryLock();
			if(!handleNow) {
				final MotionEvent motionEvent = pSurfaceTouchEvent.getMotionEvent();
				this.mPendingTouchEvents.add(TouchEvent.obtain(pSurfaceTouchEvent.getX(), pSurfaceTouchEvent.getY(), pSurfaceTouchEvent.getAction(),
						pSurfaceTouchEvent.getPointerID(), motionEvent == null ? null : MotionEvent.obtain(motionEvent)));
			}
		}
		if(!handleNow) {
			return true;
		}
		try {
			return this.onTouchScene(pSurfaceTouchEvent);
		} finally {
			this.mEngineLock.unlock();
		}
	}

	protected void processPendingTouchEvents() {
		final TouchEvent[] pending;
		synchronized(this.mPendingTouchEvents) {
			pending = this.mPendingTouchEvents.toArray(new TouchEvent[this.mPendingTouchEvents.size()]);
			this.mPendingTouchEvents.clear();
		}
		for(final TouchEvent touchEvent : pending) {
			final MotionEvent motionEvent = touchEvent.getMotionEvent();
			try {
				this.onTouchScene(touchEvent);
			} finally {
				touchEvent.recycle();
				if(motionEvent != null) {
					motionEvent.recycle();
				}
			}
		}
	}

	// Converts the surface event to scene coordinates and offers it to the HUD, then to the scene.
	protected boolean onTouchScene(final TouchEvent pSurfaceTouchEvent) {
		final Camera camera = this.mCamera;
		if(camera == null) {
			return false;
		}
		int surfaceWidth = this.mSurfaceWidth, surfaceHeight = this.mSurfaceHeight;
		// Falling back to the camera's surface size, or to its raw width and height, happens only
		// here. AndEngine's Engine hands its own surface size to the camera unchanged.
		if(surfaceWidth <= 0 || surfaceHeight <= 0) {
			surfaceWidth = camera.getSurfaceWidth() > 0 ? camera.getSurfaceWidth() : Math.round(camera.getWidthRaw());
			surfaceHeight = camera.getSurfaceHeight() > 0 ? camera.getSurfaceHeight() : Math.round(camera.getHeightRaw());
		}
		camera.convertSurfaceToSceneTouchEvent(pSurfaceTouchEvent, surfaceWidth, surfaceHeight);
		final HUD hud = camera.getHUD();
		if(hud != null && hud.onSceneTouchEvent(pSurfaceTouchEvent)) {
			return true;
		}
		return this.mScene != null && this.mScene.onSceneTouchEvent(pSurfaceTouchEvent);
	}

	// ---- vibrator ----
	public boolean enableVibrator(final Context pContext) {
		this.mVibrator = (Vibrator)pContext.getSystemService(Context.VIBRATOR_SERVICE);
		return this.mVibrator != null;
	}

	public void vibrate(final long pMilliseconds) throws IllegalStateException {
		if(this.mVibrator == null) {
			throw new IllegalStateException("You need to enable the Vibrator before you can use it!");
		}
		this.mVibrator.vibrate(pMilliseconds);
	}

	public void vibrate(final long[] pPattern, final int pRepeat) throws IllegalStateException {
		if(this.mVibrator == null) {
			throw new IllegalStateException("You need to enable the Vibrator before you can use it!");
		}
		this.mVibrator.vibrate(pPattern, pRepeat);
	}

	/**
	 * A plain reentrant lock. AndEngine's EngineLock also carries the conditions that hand control
	 * back and forth between its update thread and its drawing thread.
	 */
	public static class EngineLock extends ReentrantLock {
		private static final long serialVersionUID = 1L;

		public EngineLock(final boolean pFair) {
			super(pFair);
		}
	}
}
