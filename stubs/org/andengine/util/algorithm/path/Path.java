// Stand-in for the AndEngine 2D engine (org.andengine.util.*): a path as a list of grid points, index 0 the start.
package org.andengine.util.algorithm.path;

public class Path {
	private final int[] mXs;
	private final int[] mYs;

	public Path(final int pLength) { this.mXs = new int[pLength]; this.mYs = new int[pLength]; }

	public void set(final int pIndex, final int pX, final int pY) { this.mXs[pIndex] = pX; this.mYs[pIndex] = pY; }

	public int getLength() { return this.mXs.length; }
	public int getX(final int pIndex) { return this.mXs[pIndex]; }
	public int getY(final int pIndex) { return this.mYs[pIndex]; }
	public int getFromX() { return this.mXs[0]; }
	public int getFromY() { return this.mYs[0]; }
	public int getToX() { return this.mXs[this.mXs.length - 1]; }
	public int getToY() { return this.mYs[this.mYs.length - 1]; }

	public boolean contains(final int pX, final int pY) {
		for(int i = this.mXs.length - 1; i >= 0; i--) { if(this.mXs[i] == pX && this.mYs[i] == pY) { return true; } }
		return false;
	}

	/** Direction from point pIndex to point pIndex + 1. */
	public Direction getDirectionToNextStep(final int pIndex) {
		// At the last index this throws ArrayIndexOutOfBoundsException, as does the previous-step
		// method at index 0; AndEngine's Path returns null in both cases.
		return Direction.fromDelta(this.mXs[pIndex + 1] - this.mXs[pIndex], this.mYs[pIndex + 1] - this.mYs[pIndex]);
	}
	/** Direction from point pIndex to point pIndex - 1. */
	public Direction getDirectionToPreviousStep(final int pIndex) {
		return Direction.fromDelta(this.mXs[pIndex - 1] - this.mXs[pIndex], this.mYs[pIndex - 1] - this.mYs[pIndex]);
	}

	@Override public String toString() {
		final StringBuilder sb = new StringBuilder("Path[");
		for(int i = 0; i < this.mXs.length; i++) { if(i > 0) { sb.append(", "); } sb.append('(').append(this.mXs[i]).append(',').append(this.mYs[i]).append(')'); }
		return sb.append(']').toString();
	}
}
