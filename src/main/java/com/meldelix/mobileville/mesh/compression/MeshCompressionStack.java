/*
 * Growable int stack backed by an array that doubles when full and shrinks to a quarter when
 * mostly empty. mStackPointer is both the element count and the next free slot.
 */
package com.meldelix.mobileville.mesh.compression;

public class MeshCompressionStack {

	// ===========================================================
	// Constants
	// ===========================================================

	private static final int CAPACITY_INITIAL = 1;

	// ===========================================================
	// Fields
	// ===========================================================

	private int mStackPointer;

	/**
	 * mCapacity always equals mStack.length, because realloc updates both together.
	 */
	private int mCapacity = CAPACITY_INITIAL;
	private int[] mStack = new int[MeshCompressionStack.CAPACITY_INITIAL];

	// ===========================================================
	// Constructors
	// ===========================================================

	// ===========================================================
	// Getter & Setter
	// ===========================================================

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	// ===========================================================
	// Methods
	// ===========================================================

	public void push(final int pValue) {
		if(this.mStackPointer >= this.mCapacity) {
			// Capacity doubles as pushes pass each size: 1, then 2, 4 and 8.
			this.realloc(this.mCapacity * 2);
		}
		this.mStack[this.mStackPointer++] = pValue;
	}

	public int pop() {
		// Popping an empty stack throws ArrayIndexOutOfBoundsException, with mStackPointer already
		// lowered to -1.
		final int ret = this.mStack[--this.mStackPointer];
		// Shrinks only when at least one element remains and fewer than a quarter of the slots are
		// in use: capacity 16 with 3 left becomes 4. At capacities below 8 the condition can never
		// hold, and an emptied stack keeps its capacity.
		if(this.mStackPointer > 0 && this.mStackPointer < this.mCapacity / 4) {
			this.realloc(this.mCapacity / 4);
		}
		return ret;
	}

	public boolean isEmpty() {
		return this.mStackPointer == 0;
	}

	private void realloc(final int pCapacity) {
		// The guard skips any capacity too small for the current elements; push and pop never pass
		// one.
		if(pCapacity >= this.mStackPointer) {
			final int[] temp = new int[pCapacity];
			System.arraycopy(this.mStack, 0, temp, 0, this.mStackPointer);
			this.mStack = temp;
			this.mCapacity = pCapacity;
		}
	}

	// ===========================================================
	// Inner and Anonymous Classes
	// ===========================================================

}
