/*
 * A heads-up display that the scene's camera draws, which turns down every scene touch so that
 * input is handled in the layers. destroy() strips its children, entity modifiers and update
 * handlers when the owning scene is disposed.
 */
package com.meldelix.mobileville.renderer.entity.scene;

import org.andengine.engine.camera.hud.HUD;
import org.andengine.input.touch.TouchEvent;

public class VilleHUD extends HUD
{
	public VilleHUD()
	{
		super();
	}
	
	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	public boolean onSceneTouchEvent(final TouchEvent pSceneTouchEvent)
	{
		// don't handle touch events here - do it in layer
		return false;
	}
	
	// ===========================================================
	// Methods
	// ===========================================================
	
	public void destroy()
	{	
		detachChildren();
		clearEntityModifiers();
		clearUpdateHandlers();
	}
}
