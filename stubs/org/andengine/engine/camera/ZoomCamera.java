// Stand-in for the AndEngine 2D engine (org.andengine.engine.camera.*): a bound camera with a zoom factor;
// the visible area is the raw area divided by the zoom factor, around the same center.
package org.andengine.engine.camera;

public class ZoomCamera extends BoundCamera {
	protected float mZoomFactor = 1.0f;

	public ZoomCamera(final float pX, final float pY, final float pWidth, final float pHeight) {
		super(pX, pY, pWidth, pHeight);
	}

	public float getZoomFactor() { return this.mZoomFactor; }

	public void setZoomFactor(final float pZoomFactor) {
		this.mZoomFactor = pZoomFactor;
		this.ensureInBounds();
	}

	@Override public float getWidth() { return this.getWidthRaw() / this.mZoomFactor; }
	@Override public float getHeight() { return this.getHeightRaw() / this.mZoomFactor; }
	@Override public float getXMin() { return this.mZoomFactor == 1.0f ? super.getXMin() : this.getCenterX() - this.getWidth() * 0.5f; }
	@Override public float getXMax() { return this.mZoomFactor == 1.0f ? super.getXMax() : this.getCenterX() + this.getWidth() * 0.5f; }
	@Override public float getYMin() { return this.mZoomFactor == 1.0f ? super.getYMin() : this.getCenterY() - this.getHeight() * 0.5f; }
	@Override public float getYMax() { return this.mZoomFactor == 1.0f ? super.getYMax() : this.getCenterY() + this.getHeight() * 0.5f; }
}
