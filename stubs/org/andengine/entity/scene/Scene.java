// Stand-in for the AndEngine 2D engine (org.andengine.*): the root entity of a frame. It updates/draws its
// background, children and child scene, and hands touches to the child scene, the touch areas and the
// scene touch listener, in that order.
package org.andengine.entity.scene;

import java.util.ArrayList;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.Entity;
import org.andengine.entity.scene.background.Background;
import org.andengine.entity.scene.background.IBackground;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.util.GLState;

public class Scene extends Entity {
	private float mSecondsElapsedTotal;

	protected Scene mParentScene;
	protected Scene mChildScene;
	private boolean mChildSceneModalDraw;
	private boolean mChildSceneModalUpdate;
	private boolean mChildSceneModalTouch;

	private IBackground mBackground = new Background(0, 0, 0);
	private boolean mBackgroundEnabled = true;

	private IOnSceneTouchListener mOnSceneTouchListener;
	private IOnAreaTouchListener mOnAreaTouchListener;
	protected final ArrayList<ITouchArea> mTouchAreas = new ArrayList<ITouchArea>();
	private boolean mOnAreaTouchTraversalBackToFront = true;

	public Scene() {
	}

	public float getSecondsElapsedTotal() { return this.mSecondsElapsedTotal; }
	public IBackground getBackground() { return this.mBackground; }
	public void setBackground(final IBackground pBackground) { this.mBackground = pBackground; }
	public boolean isBackgroundEnabled() { return this.mBackgroundEnabled; }
	public void setBackgroundEnabled(final boolean pEnabled) { this.mBackgroundEnabled = pEnabled; }
	public IOnSceneTouchListener getOnSceneTouchListener() { return this.mOnSceneTouchListener; }
	public void setOnSceneTouchListener(final IOnSceneTouchListener pOnSceneTouchListener) { this.mOnSceneTouchListener = pOnSceneTouchListener; }
	public boolean hasOnSceneTouchListener() { return this.mOnSceneTouchListener != null; }
	public IOnAreaTouchListener getOnAreaTouchListener() { return this.mOnAreaTouchListener; }
	public void setOnAreaTouchListener(final IOnAreaTouchListener pOnAreaTouchListener) { this.mOnAreaTouchListener = pOnAreaTouchListener; }

	/** By default the last registered area (the front one) is asked first. */
	public void setOnAreaTouchTraversalBackToFront() { this.mOnAreaTouchTraversalBackToFront = true; }
	public void setOnAreaTouchTraversalFrontToBack() { this.mOnAreaTouchTraversalBackToFront = false; }
	public void registerTouchArea(final ITouchArea pTouchArea) { this.mTouchAreas.add(pTouchArea); }
	public boolean unregisterTouchArea(final ITouchArea pTouchArea) { return this.mTouchAreas.remove(pTouchArea); }
	public void clearTouchAreas() { this.mTouchAreas.clear(); }
	public ArrayList<ITouchArea> getTouchAreas() { return this.mTouchAreas; }

	// ===========================================================
	// Child scene
	// ===========================================================

	public Scene getParentScene() { return this.mParentScene; }
	public void setParentScene(final Scene pParentScene) { this.mParentScene = pParentScene; }
	public Scene getChildScene() { return this.mChildScene; }
	public boolean hasChildScene() { return this.mChildScene != null; }
	public void setChildScene(final Scene pChildScene) { this.setChildScene(pChildScene, false, false, false); }

	public void setChildScene(final Scene pChildScene, final boolean pModalDraw, final boolean pModalUpdate, final boolean pModalTouch) {
		pChildScene.setParentScene(this);
		this.mChildScene = pChildScene;
		this.mChildSceneModalDraw = pModalDraw;
		this.mChildSceneModalUpdate = pModalUpdate;
		this.mChildSceneModalTouch = pModalTouch;
	}

	public void clearChildScene() { this.mChildScene = null; }

	/** Closes this scene as a child scene of its parent. */
	public void back() {
		this.clearChildScene();
		if(this.mParentScene != null) {
			this.mParentScene.clearChildScene();
			this.mParentScene = null;
		}
	}

	// ===========================================================
	// Update, draw, touch
	// ===========================================================

	@Override
	protected void onManagedUpdate(final float pSecondsElapsed) {
		// AndEngine's Scene also runs its posted runnables at this point in every update; this
		// stub has no runnable handler, so nothing else runs here.
		this.mSecondsElapsedTotal += pSecondsElapsed;
		final Scene childScene = this.mChildScene;
		if(childScene == null || !this.mChildSceneModalUpdate) {
			if(this.mBackgroundEnabled && this.mBackground != null) {
				this.mBackground.onUpdate(pSecondsElapsed);
			}
			super.onManagedUpdate(pSecondsElapsed);
		}
		if(childScene != null) {
			childScene.onUpdate(pSecondsElapsed);
		}
	}

	@Override
	protected void onManagedDraw(final GLState pGLState, final Camera pCamera) {
		final Scene childScene = this.mChildScene;
		if(childScene == null || !this.mChildSceneModalDraw) {
			// AndEngine's Scene draws the background and then the children, each under a
			// projection matrix taken from the camera; this stub draws both with the GL state it
			// is given.
			if(this.mBackgroundEnabled && this.mBackground != null) {
				this.mBackground.onDraw(pGLState, pCamera);
			}
			super.onManagedDraw(pGLState, pCamera);
		}
		if(childScene != null) {
			childScene.onDraw(pGLState, pCamera);
		}
	}

	/**
	 * A touch in scene coordinates: the child scene gets it first (and keeps it if modal for touch), then
	 * the touch areas that contain the point, then the scene touch listener. Returns whether it was handled.
	 */
	public boolean onSceneTouchEvent(final TouchEvent pSceneTouchEvent) {
		final Scene childScene = this.mChildScene;
		if(childScene != null) {
			// A touch-modal child scene that leaves the touch unhandled makes AndEngine's Scene
			// return false; this stub returns true instead, though in both the touch goes no
			// further.
			if(childScene.onSceneTouchEvent(pSceneTouchEvent) || this.mChildSceneModalTouch) {
				return true;
			}
		}
		final float x = pSceneTouchEvent.getX();
		final float y = pSceneTouchEvent.getY();
		final ArrayList<ITouchArea> areas = this.mTouchAreas;
		final int count = areas.size();
		for(int n = 0; n < count && n < areas.size(); n++) {
			final ITouchArea area = areas.get(this.mOnAreaTouchTraversalBackToFront ? areas.size() - 1 - n : n);
			if(area.contains(x, y) && this.onAreaTouchEvent(pSceneTouchEvent, x, y, area)) {
				return true;
			}
		}
		return this.mOnSceneTouchListener != null && this.mOnSceneTouchListener.onSceneTouchEvent(this, pSceneTouchEvent);
	}

	private boolean onAreaTouchEvent(final TouchEvent pSceneTouchEvent, final float pSceneX, final float pSceneY, final ITouchArea pTouchArea) {
		final float[] local = pTouchArea.convertSceneToLocalCoordinates(pSceneX, pSceneY);
		final float localX = local[0];
		final float localY = local[1];
		if(pTouchArea.onAreaTouched(pSceneTouchEvent, localX, localY)) {
			return true;
		}
		return this.mOnAreaTouchListener != null && this.mOnAreaTouchListener.onAreaTouched(pSceneTouchEvent, pTouchArea, localX, localY);
	}

	@Override
	public void reset() {
		super.reset();
		this.clearChildScene();
	}

	// ===========================================================
	// Inner interfaces
	// ===========================================================

	public static interface ITouchArea {
		public boolean contains(final float pX, final float pY);

		public float[] convertSceneToLocalCoordinates(final float pX, final float pY);

		public float[] convertLocalToSceneCoordinates(final float pX, final float pY);

		public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY);
	}

	public static interface IOnAreaTouchListener {
		public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final ITouchArea pTouchArea, final float pTouchAreaLocalX, final float pTouchAreaLocalY);
	}

	public static interface IOnSceneTouchListener {
		public boolean onSceneTouchEvent(final Scene pScene, final TouchEvent pSceneTouchEvent);
	}
}
