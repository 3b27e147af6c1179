// Stand-in for the AndEngine 2D engine (org.andengine.engine.camera.*): a zoom camera whose setCenter and
// setZoomFactor only set targets; each onUpdate moves towards them by at most max velocity (units per second)
// and max zoom factor change (per second). The *Direct setters jump at once.
package org.andengine.engine.camera;

public class SmoothCamera extends ZoomCamera {
	protected float mMaxVelocityX, mMaxVelocityY, mMaxZoomFactorChange;
	protected float mTargetCenterX, mTargetCenterY, mTargetZoomFactor;

	public SmoothCamera(final float pX, final float pY, final float pWidth, final float pHeight, final float pMaxVelocityX, final float pMaxVelocityY, final float pMaxZoomFactorChange) {
		super(pX, pY, pWidth, pHeight);
		this.mMaxVelocityX = pMaxVelocityX;
		this.mMaxVelocityY = pMaxVelocityY;
		this.mMaxZoomFactorChange = pMaxZoomFactorChange;
		this.mTargetCenterX = this.getCenterX();
		this.mTargetCenterY = this.getCenterY();
		this.mTargetZoomFactor = 1.0f;
	}

	public float getMaxVelocityX() { return this.mMaxVelocityX; }
	public float getMaxVelocityY() { return this.mMaxVelocityY; }
	public void setMaxVelocityX(final float pMaxVelocityX) { this.mMaxVelocityX = pMaxVelocityX; }
	public void setMaxVelocityY(final float pMaxVelocityY) { this.mMaxVelocityY = pMaxVelocityY; }
	public void setMaxVelocity(final float pMaxVelocityX, final float pMaxVelocityY) { this.mMaxVelocityX = pMaxVelocityX; this.mMaxVelocityY = pMaxVelocityY; }
	public float getMaxZoomFactorChange() { return this.mMaxZoomFactorChange; }
	public void setMaxZoomFactorChange(final float pMaxZoomFactorChange) { this.mMaxZoomFactorChange = pMaxZoomFactorChange; }
	public float getTargetCenterX() { return this.mTargetCenterX; }
	public float getTargetCenterY() { return this.mTargetCenterY; }
	public float getTargetZoomFactor() { return this.mTargetZoomFactor; }

	@Override
	public void setCenter(final float pCenterX, final float pCenterY) {
		this.mTargetCenterX = pCenterX;
		this.mTargetCenterY = pCenterY;
	}

	// Offsets the target, so several offsets before the next update add up.
	@Override
	public void offsetCenter(final float pX, final float pY) {
		float x = this.mTargetCenterX + pX, y = this.mTargetCenterY + pY;
		if(this.mBoundsEnabled) {
			x = this.getBoundedX(x);
			y = this.getBoundedY(y);
		}
		this.setCenter(x, y);
	}

	public void setCenterDirect(final float pCenterX, final float pCenterY) {
		super.setCenter(pCenterX, pCenterY);
		this.mTargetCenterX = this.getCenterX();
		this.mTargetCenterY = this.getCenterY();
	}

	@Override
	public void setZoomFactor(final float pZoomFactor) {
		this.mTargetZoomFactor = pZoomFactor;
	}

	public void setZoomFactorDirect(final float pZoomFactor) {
		super.setZoomFactor(pZoomFactor);
		this.mTargetZoomFactor = pZoomFactor;
	}

	@Override
	public void onUpdate(final float pSecondsElapsed) {
		super.onUpdate(pSecondsElapsed);
		final float cX = this.getCenterX(), cY = this.getCenterY();
		if(cX != this.mTargetCenterX || cY != this.mTargetCenterY) {
			super.setCenter(cX + step(this.mTargetCenterX - cX, this.mMaxVelocityX * pSecondsElapsed),
					cY + step(this.mTargetCenterY - cY, this.mMaxVelocityY * pSecondsElapsed));
		}
		if(this.mZoomFactor != this.mTargetZoomFactor) {
			super.setZoomFactor(this.mZoomFactor + step(this.mTargetZoomFactor - this.mZoomFactor, this.mMaxZoomFactorChange * pSecondsElapsed));
		}
	}

	private static float step(final float pDifference, final float pMaxStep) {
		if(Float.isNaN(pMaxStep) || pMaxStep <= 0) {
			return 0;
		}
		return Math.max(-pMaxStep, Math.min(pMaxStep, pDifference));
	}
}
