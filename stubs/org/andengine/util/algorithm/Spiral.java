// Stand-in for the AndEngine 2D engine (org.andengine.util.*): walks a square spiral out from a center, pStepSize per cell: first step right,
// then down, left 2, up 2, right 3, down 3, ... (y grows downwards), so every cell of each ring is visited once.
package org.andengine.util.algorithm;

public class Spiral {
	private static final int[] DX = { 1, 0, -1, 0 };
	private static final int[] DY = { 0, 1, 0, -1 };

	private final int mCenterX, mCenterY, mStepSize;
	private int mX, mY;
	private int mDirection;
	private int mLegLength = 1;
	private int mLegStepsDone;
	private int mLegsDone;

	public Spiral(final int pCenterX, final int pCenterY, final int pStepSize) {
		this.mCenterX = pCenterX;
		this.mCenterY = pCenterY;
		this.mStepSize = pStepSize;
		this.mX = pCenterX;
		this.mY = pCenterY;
	}

	public int getCenterX() { return this.mCenterX; }
	public int getCenterY() { return this.mCenterY; }
	public int getStepSize() { return this.mStepSize; }
	public int getX() { return this.mX; }
	public int getY() { return this.mY; }

	public void step() {
		this.mX += DX[this.mDirection] * this.mStepSize;
		this.mY += DY[this.mDirection] * this.mStepSize;
		this.mLegStepsDone++;
		if(this.mLegStepsDone == this.mLegLength) {
			this.mLegStepsDone = 0;
			this.mDirection = (this.mDirection + 1) % 4;
			this.mLegsDone++;
			if((this.mLegsDone & 1) == 0) { this.mLegLength++; }
		}
	}
}
