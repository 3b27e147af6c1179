// Stand-in for the AndEngine 2D engine (org.andengine.util.*): the eight grid steps (y grows downwards: UP is (0,-1)).
package org.andengine.util.algorithm.path;

public enum Direction {
	UP(0, -1), UP_RIGHT(1, -1), RIGHT(1, 0), DOWN_RIGHT(1, 1), DOWN(0, 1), DOWN_LEFT(-1, 1), LEFT(-1, 0), UP_LEFT(-1, -1);

	private final int mDeltaX, mDeltaY;

	private Direction(final int pDeltaX, final int pDeltaY) { this.mDeltaX = pDeltaX; this.mDeltaY = pDeltaY; }

	public int getDeltaX() { return this.mDeltaX; }
	public int getDeltaY() { return this.mDeltaY; }
	public boolean isHorizontal() { return this.mDeltaY == 0; }
	public boolean isVertical() { return this.mDeltaX == 0; }
	public boolean isDiagonal() { return this.mDeltaX != 0 && this.mDeltaY != 0; }
	public Direction opposite() { return fromDelta(-this.mDeltaX, -this.mDeltaY); }

	/** The direction of a step by (sign of pDeltaX, sign of pDeltaY); a zero step has none. */
	public static Direction fromDelta(final int pDeltaX, final int pDeltaY) {
		final int dx = Integer.signum(pDeltaX), dy = Integer.signum(pDeltaY);
		for(final Direction d : values()) { if(d.mDeltaX == dx && d.mDeltaY == dy) { return d; } }
		throw new IllegalArgumentException("Unexpected deltaX: '" + pDeltaX + "' deltaY: '" + pDeltaY + "'.");
	}
}
