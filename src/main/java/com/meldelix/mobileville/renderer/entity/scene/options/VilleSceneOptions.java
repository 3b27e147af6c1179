/*
 * Fields that the VilleScene constructor copies; the camera and HUD must be set, while a null
 * touch handler or activity is accepted.
 */
package com.meldelix.mobileville.renderer.entity.scene.options;

import com.meldelix.mobileville.renderer.entity.scene.VilleHUD;
import com.meldelix.mobileville.renderer.touch.IVilleTouchHandler;
import com.meldelix.mobileville.renderer.ui.VilleCamera;
import com.meldelix.mobileville.renderer.ui.VilleGameActivity;
import com.meldelix.mobileville.world.layout.IWorldLayout;

public class VilleSceneOptions
{
	public VilleGameActivity	_gameActivity;
	public IWorldLayout	_worldLayout;
	public IVilleTouchHandler _touchHandler;
	public VilleCamera _camera;
	public VilleHUD		 _hud;
}
