// Stand-in for the AndEngine live wallpaper extension (org.andengine.extension.ui.livewallpaper.*): a plain
// android.app.Service (no WallpaperService, so no inherited type named Engine) that makes its engine in
// onCreate, takes the display size as its surface, and on a worker thread (where the GL thread would be) runs
// onCreateResources, onCreateScene (sets the engine's scene), onPopulateScene and onGameCreated, then starts
// the engine and calls onResumeGame on the main thread. onTap sends a down and an up touch to the engine.
package org.andengine.extension.ui.livewallpaper;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;

import org.andengine.engine.Engine;
import org.andengine.entity.scene.Scene;
import org.andengine.opengl.font.FontManager;
import org.andengine.opengl.shader.ShaderProgramManager;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.util.GLState;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.opengl.view.IRendererListener;
import org.andengine.ui.IGameInterface;

public abstract class BaseLiveWallpaperService extends Service implements IGameInterface, IRendererListener {
	private static final String TAG = "BaseLiveWallpaperService";

	protected Engine mEngine;
	protected boolean mGameCreated;
	protected volatile boolean mDestroyed;
	protected final Handler mMainHandler = new Handler(Looper.getMainLooper());

	@Override
	public void onCreate() {
		super.onCreate();
		this.mEngine = this.onCreateEngine(this.onCreateEngineOptions());
		final Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				final GLState glState = BaseLiveWallpaperService.this.mEngine.getGLState();
				// This plain thread has no OpenGL ES context, unlike the renderer thread on which
				// AndEngine calls onSurfaceCreated and onSurfaceChanged.
				BaseLiveWallpaperService.this.onSurfaceCreated(glState);
				final DisplayMetrics displayMetrics = BaseLiveWallpaperService.this.getResources().getDisplayMetrics();
				BaseLiveWallpaperService.this.onSurfaceChanged(glState, displayMetrics.widthPixels, displayMetrics.heightPixels);
			}
		}, "LiveWallpaperGame");
		thread.setDaemon(true);
		thread.start();
	}

	@Override
	public IBinder onBind(final Intent pIntent) {
		// Returns no binder, so nothing can bind to this service, while
		// android.service.wallpaper.WallpaperService, which AndEngine's live wallpaper service
		// builds on, returns the binder through which the system runs the wallpaper.
		return null;
	}

	public Engine getEngine() { return this.mEngine; }
	public FontManager getFontManager() { return this.mEngine.getFontManager(); }
	public TextureManager getTextureManager() { return this.mEngine.getTextureManager(); }
	public VertexBufferObjectManager getVertexBufferObjectManager() { return this.mEngine.getVertexBufferObjectManager(); }
	public ShaderProgramManager getShaderProgramManager() { return this.mEngine.getShaderProgramManager(); }
	public boolean isGameCreated() { return this.mGameCreated; }

	@Override
	public void onSurfaceCreated(final GLState pGLState) {
		if(!this.mGameCreated) {
			this.onCreateGame();
		}
	}

	@Override
	public void onSurfaceChanged(final GLState pGLState, final int pWidth, final int pHeight) {
		this.mEngine.setSurfaceSize(pWidth, pHeight);
	}

	// resources -> scene -> populate -> onGameCreated; then engine start and onResumeGame on the main thread.
	protected void onCreateGame() {
		try {
			this.onCreateResources(new OnCreateResourcesCallback() {
				@Override
				public void onCreateResourcesFinished() {
					try {
						BaseLiveWallpaperService.this.onCreateScene(new OnCreateSceneCallback() {
							@Override
							public void onCreateSceneFinished(final Scene pScene) {
								BaseLiveWallpaperService.this.mEngine.setScene(pScene);
								try {
									BaseLiveWallpaperService.this.onPopulateScene(pScene, new OnPopulateSceneCallback() {
										@Override
										public void onPopulateSceneFinished() {
											BaseLiveWallpaperService.this.onGameFullyCreated();
										}
									});
								} catch (final Exception e) {
									Log.e(TAG, "onPopulateScene failed", e);
								}
							}
						});
					} catch (final Exception e) {
						Log.e(TAG, "onCreateScene failed", e);
					}
				}
			});
		} catch (final Exception e) {
			Log.e(TAG, "onCreateResources failed", e);
		}
	}

	protected void onGameFullyCreated() {
		this.mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if(BaseLiveWallpaperService.this.mDestroyed) {
					return;
				}
				BaseLiveWallpaperService.this.mGameCreated = true;
				BaseLiveWallpaperService.this.onGameCreated();
				BaseLiveWallpaperService.this.mEngine.start();
				BaseLiveWallpaperService.this.onResumeGame();
			}
		});
	}

	// Shown/hidden wallpaper: resumes or pauses the engine.
	public void onVisibilityChanged(final boolean pVisible) {
		if(!this.mGameCreated) {
			return;
		}
		if(pVisible) {
			this.mEngine.onResume();
			this.onResumeGame();
		} else {
			this.mEngine.onPause();
			this.onPauseGame();
		}
	}

	protected void onTap(final int pX, final int pY) {
		final long now = SystemClock.uptimeMillis();
		final MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, pX, pY, 0);
		final MotionEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, pX, pY, 0);
		try {
			this.mEngine.onTouch(null, down);
			this.mEngine.onTouch(null, up);
		} finally {
			down.recycle();
			up.recycle();
		}
	}

	protected void onOffsetsChanged(final float pXOffset, final float pYOffset, final float pXOffsetStep, final float pYOffsetStep, final int pXPixelOffset, final int pYPixelOffset) {
	}

	@Override
	public void onGameCreated() {
	}

	@Override
	public void onResumeGame() {
	}

	@Override
	public void onPauseGame() {
	}

	@Override
	public void onDestroyResources() throws Exception {
	}

	@Override
	public void onGameDestroyed() {
		this.mGameCreated = false;
	}

	@Override
	public void onDestroy() {
		this.mDestroyed = true;
		if(this.mEngine != null) {
			this.mEngine.onDestroy();
		}
		try {
			this.onDestroyResources();
		} catch (final Exception e) {
			Log.e(TAG, "onDestroyResources failed", e);
		}
		this.onGameDestroyed();
		super.onDestroy();
	}
}
