// Stand-in for the AndEngine 2D engine (org.andengine.*): a scene laid out in camera (screen) coordinates,
// e.g. the HUD. A touch arrives in scene coordinates and is handled in camera-scene coordinates.
package org.andengine.entity.scene;

import org.andengine.engine.camera.Camera;
import org.andengine.input.touch.TouchEvent;

public class CameraScene extends Scene {
	protected Camera mCamera;

	public CameraScene() { this(null); }
	public CameraScene(final Camera pCamera) { this.mCamera = pCamera; }
	public Camera getCamera() { return this.mCamera; }
	public void setCamera(final Camera pCamera) { this.mCamera = pCamera; }

	/** Handles the touch in camera-scene coordinates, then gives it back its scene coordinates. */
	@Override
	public boolean onSceneTouchEvent(final TouchEvent pSceneTouchEvent) {
		// With no camera, AndEngine's CameraScene returns false; this stub passes the touch to
		// Scene instead.
		if(this.mCamera == null) {
			return super.onSceneTouchEvent(pSceneTouchEvent);
		}
		this.mCamera.convertSceneToCameraSceneTouchEvent(pSceneTouchEvent);
		final boolean handled = super.onSceneTouchEvent(pSceneTouchEvent);
		this.mCamera.convertCameraSceneToSceneTouchEvent(pSceneTouchEvent);
		return handled;
	}
}
