// Stand-in for the AndEngine 2D engine (org.andengine.engine.camera.*): a camera whose visible area is kept
// inside bounds (when enabled); a visible area wider than the bounds is centered on them.
package org.andengine.engine.camera;

public class BoundCamera extends Camera {
	protected boolean mBoundsEnabled;
	protected float mBoundsXMin, mBoundsXMax, mBoundsYMin, mBoundsYMax;

	public BoundCamera(final float pX, final float pY, final float pWidth, final float pHeight) {
		super(pX, pY, pWidth, pHeight);
	}

	public BoundCamera(final float pX, final float pY, final float pWidth, final float pHeight, final float pBoundMinX, final float pBoundMaxX, final float pBoundMinY, final float pBoundMaxY) {
		super(pX, pY, pWidth, pHeight);
		this.setBounds(pBoundMinX, pBoundMinY, pBoundMaxX, pBoundMaxY);
		this.mBoundsEnabled = true;
	}

	public boolean isBoundsEnabled() { return this.mBoundsEnabled; }
	public void setBoundsEnabled(final boolean pBoundsEnabled) {
		this.mBoundsEnabled = pBoundsEnabled;
		this.ensureInBounds();
	}

	public void setBounds(final float pBoundsXMin, final float pBoundsYMin, final float pBoundsXMax, final float pBoundsYMax) {
		this.mBoundsXMin = pBoundsXMin; this.mBoundsYMin = pBoundsYMin;
		this.mBoundsXMax = pBoundsXMax; this.mBoundsYMax = pBoundsYMax;
		this.ensureInBounds();
	}

	public float getBoundsXMin() { return this.mBoundsXMin; }
	public float getBoundsXMax() { return this.mBoundsXMax; }
	public float getBoundsYMin() { return this.mBoundsYMin; }
	public float getBoundsYMax() { return this.mBoundsYMax; }
	public float getBoundsWidth() { return this.mBoundsXMax - this.mBoundsXMin; }
	public float getBoundsHeight() { return this.mBoundsYMax - this.mBoundsYMin; }

	@Override
	public void setCenter(final float pCenterX, final float pCenterY) {
		super.setCenter(pCenterX, pCenterY);
		this.ensureInBounds();
	}

	protected void ensureInBounds() {
		if(this.mBoundsEnabled) {
			final float cX = this.getCenterX(), cY = this.getCenterY();
			final float bX = this.getBoundedX(cX), bY = this.getBoundedY(cY);
			if(bX != cX || bY != cY) {
				this.applyCenter(bX, bY);
			}
		}
	}

	// The center x that keeps the visible width inside the bounds.
	protected float getBoundedX(final float pX) {
		final float half = this.getWidth() * 0.5f;
		if(half * 2 >= this.getBoundsWidth()) {
			return (this.mBoundsXMin + this.mBoundsXMax) * 0.5f;
		}
		return Math.max(this.mBoundsXMin + half, Math.min(this.mBoundsXMax - half, pX));
	}

	protected float getBoundedY(final float pY) {
		final float half = this.getHeight() * 0.5f;
		if(half * 2 >= this.getBoundsHeight()) {
			return (this.mBoundsYMin + this.mBoundsYMax) * 0.5f;
		}
		return Math.max(this.mBoundsYMin + half, Math.min(this.mBoundsYMax - half, pY));
	}
}
