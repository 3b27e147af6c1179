// Stand-in for the AndEngine 2D engine (org.andengine.engine.camera.*): the visible scene rectangle
// (xMin..xMax, yMin..yMax), its update handlers and HUD, the render surface size, and conversion between
// surface, scene and camera-scene (0..width raw, 0..height raw) coordinates. No OpenGL.
package org.andengine.engine.camera;

import org.andengine.engine.camera.hud.HUD;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.engine.handler.UpdateHandlerList;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.util.GLState;
import org.andengine.util.adt.transformation.Transformation;

public class Camera implements IUpdateHandler {
	protected float mXMin, mXMax, mYMin, mYMax;
	protected float mZNear = -1.0f, mZFar = 1.0f;
	protected HUD mHUD;
	protected UpdateHandlerList mUpdateHandlers;
	protected int mSurfaceX, mSurfaceY, mSurfaceWidth, mSurfaceHeight;
	protected boolean mResizeOnSurfaceSizeChanged;

	public Camera(final float pX, final float pY, final float pWidth, final float pHeight) {
		this.set(pX, pY, pX + pWidth, pY + pHeight);
	}

	// ---- extent ----
	public void set(final float pXMin, final float pYMin, final float pXMax, final float pYMax) {
		this.mXMin = pXMin; this.mYMin = pYMin; this.mXMax = pXMax; this.mYMax = pYMax;
	}
	public float getXMin() { return this.mXMin; }
	public float getXMax() { return this.mXMax; }
	public float getYMin() { return this.mYMin; }
	public float getYMax() { return this.mYMax; }
	public void setXMin(final float pXMin) { this.mXMin = pXMin; }
	public void setXMax(final float pXMax) { this.mXMax = pXMax; }
	public void setYMin(final float pYMin) { this.mYMin = pYMin; }
	public void setYMax(final float pYMax) { this.mYMax = pYMax; }
	public float getZNear() { return this.mZNear; }
	public float getZFar() { return this.mZFar; }
	public void setZClippingPlanes(final float pNear, final float pFar) { this.mZNear = pNear; this.mZFar = pFar; }
	public float getWidth() { return this.mXMax - this.mXMin; }
	public float getHeight() { return this.mYMax - this.mYMin; }
	public final float getWidthRaw() { return this.mXMax - this.mXMin; }
	public final float getHeightRaw() { return this.mYMax - this.mYMin; }
	public float getCenterX() { return (this.mXMin + this.mXMax) * 0.5f; }
	public float getCenterY() { return (this.mYMin + this.mYMax) * 0.5f; }
	public float getCameraSceneWidth() { return this.getWidthRaw(); }
	public float getCameraSceneHeight() { return this.getHeightRaw(); }
	public float[] getCenterCoordinates() { return new float[] { this.getCenterX(), this.getCenterY() }; }

	public void setCenter(final float pCenterX, final float pCenterY) {
		this.applyCenter(pCenterX, pCenterY);
	}
	public void offsetCenter(final float pX, final float pY) {
		this.setCenter(this.getCenterX() + pX, this.getCenterY() + pY);
	}
	// Moves the raw rectangle so its middle is at the given point (no bounds, no smoothing).
	protected final void applyCenter(final float pCenterX, final float pCenterY) {
		final float dX = pCenterX - (this.mXMin + this.mXMax) * 0.5f;
		final float dY = pCenterY - (this.mYMin + this.mYMax) * 0.5f;
		this.mXMin += dX; this.mXMax += dX; this.mYMin += dY; this.mYMax += dY;
	}

	// ---- HUD ----
	public HUD getHUD() { return this.mHUD; }
	public boolean hasHUD() { return this.mHUD != null; }
	public void setHUD(final HUD pHUD) {
		this.mHUD = pHUD;
		if(pHUD != null) {
			pHUD.setCamera(this);
		}
	}
	public void onDrawHUD(final GLState pGLState) {
		if(this.mHUD != null) {
			this.mHUD.onDraw(pGLState, this);
		}
	}

	// No projection matrices without OpenGL: kept for callers, they do nothing.
	public void onApplySceneMatrix(final GLState pGLState) { }
	public void onApplySceneBackgroundMatrix(final GLState pGLState) { }
	public void onApplyCameraSceneMatrix(final GLState pGLState) { }

	// ---- update handlers ----
	public void registerUpdateHandler(final IUpdateHandler pUpdateHandler) {
		if(this.mUpdateHandlers == null) {
			this.mUpdateHandlers = new UpdateHandlerList(4);
		}
		this.mUpdateHandlers.add(pUpdateHandler);
	}
	public boolean unregisterUpdateHandler(final IUpdateHandler pUpdateHandler) {
		return this.mUpdateHandlers != null && this.mUpdateHandlers.remove(pUpdateHandler);
	}
	public void clearUpdateHandlers() {
		if(this.mUpdateHandlers != null) {
			this.mUpdateHandlers.clear();
		}
	}

	/**
	 * Runs the update handlers and the HUD only. AndEngine's Camera also moves toward its chase
	 * entity on each update.
	 */
	@Override
	public void onUpdate(final float pSecondsElapsed) {
		if(this.mUpdateHandlers != null) {
			this.mUpdateHandlers.onUpdate(pSecondsElapsed);
		}
		if(this.mHUD != null) {
			this.mHUD.onUpdate(pSecondsElapsed);
		}
	}

	@Override
	public void reset() {
		if(this.mUpdateHandlers != null) {
			this.mUpdateHandlers.reset();
		}
	}

	// ---- surface ----
	public int getSurfaceX() { return this.mSurfaceX; }
	public int getSurfaceY() { return this.mSurfaceY; }
	public int getSurfaceWidth() { return this.mSurfaceWidth; }
	public int getSurfaceHeight() { return this.mSurfaceHeight; }
	public boolean isResizeOnSurfaceSizeChanged() { return this.mResizeOnSurfaceSizeChanged; }
	public void setResizeOnSurfaceSizeChanged(final boolean pResize) { this.mResizeOnSurfaceSizeChanged = pResize; }

	// First call: onSurfaceSizeInitialized; later calls with another size: onSurfaceSizeChanged.
	public void setSurfaceSize(final int pSurfaceX, final int pSurfaceY, final int pSurfaceWidth, final int pSurfaceHeight) {
		if(this.mSurfaceWidth == 0 && this.mSurfaceHeight == 0) {
			this.onSurfaceSizeInitialized(pSurfaceX, pSurfaceY, pSurfaceWidth, pSurfaceHeight);
		} else if(this.mSurfaceX != pSurfaceX || this.mSurfaceY != pSurfaceY || this.mSurfaceWidth != pSurfaceWidth || this.mSurfaceHeight != pSurfaceHeight) {
			this.onSurfaceSizeChanged(this.mSurfaceX, this.mSurfaceY, this.mSurfaceWidth, this.mSurfaceHeight, pSurfaceX, pSurfaceY, pSurfaceWidth, pSurfaceHeight);
		}
	}

	protected void onSurfaceSizeInitialized(final int pSurfaceX, final int pSurfaceY, final int pSurfaceWidth, final int pSurfaceHeight) {
		this.mSurfaceX = pSurfaceX; this.mSurfaceY = pSurfaceY;
		this.mSurfaceWidth = pSurfaceWidth; this.mSurfaceHeight = pSurfaceHeight;
	}

	protected void onSurfaceSizeChanged(final int pOldSurfaceX, final int pOldSurfaceY, final int pOldSurfaceWidth, final int pOldSurfaceHeight,
			final int pNewSurfaceX, final int pNewSurfaceY, final int pNewSurfaceWidth, final int pNewSurfaceHeight) {
		if(this.mResizeOnSurfaceSizeChanged && pOldSurfaceWidth != 0 && pOldSurfaceHeight != 0) {
			final float ratioX = (float)pNewSurfaceWidth / pOldSurfaceWidth, ratioY = (float)pNewSurfaceHeight / pOldSurfaceHeight;
			final float cX = this.getCenterX(), cY = this.getCenterY();
			final float w = this.getWidthRaw() * ratioX * 0.5f, h = this.getHeightRaw() * ratioY * 0.5f;
			this.set(cX - w, cY - h, cX + w, cY + h);
		}
		this.mSurfaceX = pNewSurfaceX; this.mSurfaceY = pNewSurfaceY;
		this.mSurfaceWidth = pNewSurfaceWidth; this.mSurfaceHeight = pNewSurfaceHeight;
	}

	// ---- visibility ----
	public boolean isLineVisible(final float pX1, final float pY1, final float pX2, final float pY2) {
		return this.isAreaVisible(Math.min(pX1, pX2), Math.min(pY1, pY2), Math.max(pX1, pX2), Math.max(pY1, pY2));
	}

	// The four corners are taken to scene space; their bounding box is tested against the visible area.
	public boolean isRectangularShapeVisible(final float pX, final float pY, final float pWidth, final float pHeight, final Transformation pLocalToSceneTransformation) {
		final float[] v = new float[] { pX, pY, pX + pWidth, pY, pX + pWidth, pY + pHeight, pX, pY + pHeight };
		if(pLocalToSceneTransformation != null) {
			pLocalToSceneTransformation.transform(v);
		}
		// Only a bounding-box test. For a rotated rectangle this can report visible where
		// AndEngine's exact overlap test would not.
		float minX = v[0], maxX = v[0], minY = v[1], maxY = v[1];
		for(int i = 2; i < 8; i += 2) {
			minX = Math.min(minX, v[i]); maxX = Math.max(maxX, v[i]);
			minY = Math.min(minY, v[i + 1]); maxY = Math.max(maxY, v[i + 1]);
		}
		return this.isAreaVisible(minX, minY, maxX, maxY);
	}

	protected boolean isAreaVisible(final float pMinX, final float pMinY, final float pMaxX, final float pMaxY) {
		return pMaxX >= this.getXMin() && pMinX <= this.getXMax() && pMaxY >= this.getYMin() && pMinY <= this.getYMax();
	}

	// ---- coordinate conversion ----
	public float[] getCameraSceneCoordinatesFromSceneCoordinates(final float pSceneX, final float pSceneY) {
		return new float[] {
			(pSceneX - this.getXMin()) / this.getWidth() * this.getWidthRaw(),
			(pSceneY - this.getYMin()) / this.getHeight() * this.getHeightRaw() };
	}

	public float[] getSceneCoordinatesFromCameraSceneCoordinates(final float pCameraSceneX, final float pCameraSceneY) {
		return new float[] {
			this.getXMin() + pCameraSceneX / this.getWidthRaw() * this.getWidth(),
			this.getYMin() + pCameraSceneY / this.getHeightRaw() * this.getHeight() };
	}

	public void convertSceneToCameraSceneTouchEvent(final TouchEvent pSceneTouchEvent) {
		final float[] c = this.getCameraSceneCoordinatesFromSceneCoordinates(pSceneTouchEvent.getX(), pSceneTouchEvent.getY());
		pSceneTouchEvent.set(c[0], c[1]);
	}

	public void convertCameraSceneToSceneTouchEvent(final TouchEvent pCameraSceneTouchEvent) {
		final float[] c = this.getSceneCoordinatesFromCameraSceneCoordinates(pCameraSceneTouchEvent.getX(), pCameraSceneTouchEvent.getY());
		pCameraSceneTouchEvent.set(c[0], c[1]);
	}

	// Surface pixels (0..surface width) are spread over the visible area (xMin..xMax).
	public void convertSurfaceToSceneTouchEvent(final TouchEvent pSurfaceTouchEvent, final int pSurfaceWidth, final int pSurfaceHeight) {
		// There is no camera rotation, so the mapping is always axis-aligned, and a surface size
		// of zero or less maps to xMin or yMin. AndEngine's Camera also undoes its rotation and
		// divides by the size as given. For example, x 240 on a 480-wide surface with xMin 0 and
		// width 800 gives 400.
		final float relX = pSurfaceWidth > 0 ? pSurfaceTouchEvent.getX() / pSurfaceWidth : 0;
		final float relY = pSurfaceHeight > 0 ? pSurfaceTouchEvent.getY() / pSurfaceHeight : 0;
		pSurfaceTouchEvent.set(this.getXMin() + relX * this.getWidth(), this.getYMin() + relY * this.getHeight());
	}

	public void convertSceneToSurfaceTouchEvent(final TouchEvent pSceneTouchEvent, final int pSurfaceWidth, final int pSurfaceHeight) {
		final float[] s = this.getSurfaceCoordinatesFromSceneCoordinates(pSceneTouchEvent.getX(), pSceneTouchEvent.getY(), pSurfaceWidth, pSurfaceHeight);
		pSceneTouchEvent.set(s[0], s[1]);
	}

	public float[] getSurfaceCoordinatesFromSceneCoordinates(final float pSceneX, final float pSceneY, final int pSurfaceWidth, final int pSurfaceHeight) {
		return new float[] {
			(pSceneX - this.getXMin()) / this.getWidth() * pSurfaceWidth,
			(pSceneY - this.getYMin()) / this.getHeight() * pSurfaceHeight };
	}
}
