// Stand-in for the AndEngine 2D engine (org.andengine.engine.options.*): what the engine is made with -
// camera, orientation, resolution policy, the engine lock to use, and the touch/audio/render options.
package org.andengine.engine.options;

import org.andengine.engine.Engine;
import org.andengine.engine.camera.Camera;
import org.andengine.engine.options.resolutionpolicy.IResolutionPolicy;

public class EngineOptions {
	protected final boolean mFullscreen;
	protected final ScreenOrientation mScreenOrientation;
	protected final IResolutionPolicy mResolutionPolicy;
	protected final Camera mCamera;
	protected final TouchOptions mTouchOptions = new TouchOptions();
	protected final AudioOptions mAudioOptions = new AudioOptions();
	protected final RenderOptions mRenderOptions = new RenderOptions();
	protected Engine.EngineLock mEngineLock;
	protected int mUpdateThreadPriority;

	public EngineOptions(final boolean pFullscreen, final ScreenOrientation pScreenOrientation, final IResolutionPolicy pResolutionPolicy, final Camera pCamera) {
		this.mFullscreen = pFullscreen;
		this.mScreenOrientation = pScreenOrientation;
		this.mResolutionPolicy = pResolutionPolicy;
		this.mCamera = pCamera;
	}

	public boolean isFullscreen() { return this.mFullscreen; }
	public ScreenOrientation getScreenOrientation() { return this.mScreenOrientation; }
	public IResolutionPolicy getResolutionPolicy() { return this.mResolutionPolicy; }
	public Camera getCamera() { return this.mCamera; }
	public TouchOptions getTouchOptions() { return this.mTouchOptions; }
	public AudioOptions getAudioOptions() { return this.mAudioOptions; }
	public RenderOptions getRenderOptions() { return this.mRenderOptions; }
	public boolean hasEngineLock() { return this.mEngineLock != null; }
	public Engine.EngineLock getEngineLock() { return this.mEngineLock; }
	public void setEngineLock(final Engine.EngineLock pEngineLock) { this.mEngineLock = pEngineLock; }
	public int getUpdateThreadPriority() { return this.mUpdateThreadPriority; }
	public void setUpdateThreadPriority(final int pPriority) { this.mUpdateThreadPriority = pPriority; }

	public static enum ScreenOrientation {
		LANDSCAPE_FIXED, LANDSCAPE_SENSOR, PORTRAIT_FIXED, PORTRAIT_SENSOR;
	}
}
