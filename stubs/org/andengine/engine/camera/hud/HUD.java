// Stand-in for the AndEngine 2D engine (org.andengine.engine.camera.hud.*): the camera scene drawn over the
// scene, attached to a camera with Camera.setHUD.
package org.andengine.engine.camera.hud;

import org.andengine.entity.scene.CameraScene;

public class HUD extends CameraScene {
	public HUD() {
		// AndEngine's HUD also switches the scene background off here, but this one leaves the
		// background setting alone.
		super();
	}
}
