/*
 * Combines scene touch listening with per-frame update callbacks, and exposes the VilleScene the
 * handler serves.
 */
package com.meldelix.mobileville.renderer.touch;

import com.meldelix.mobileville.renderer.entity.scene.VilleScene;

import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.scene.Scene;

public interface IVilleTouchHandler extends Scene.IOnSceneTouchListener, IUpdateHandler {
  public VilleScene getScene();
  /**
   * VilleTouchHandler throws on touch events from any scene other than the one set here.
   */
  public void setScene(VilleScene scene);
}
