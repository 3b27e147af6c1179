/*
 * Container for a decoded animation. It holds one triangle index array shared by all frames, the
 * bit reduction applied to vertex values, and a fixed array of frame records. The constructor
 * creates every MeshCompressionFrameInfo up front, empty, so callers fill them by position and no
 * slot is ever null.
 */
package com.meldelix.mobileville.mesh.compression;

public class MeshCompressionFrameStore {

	// ===========================================================
	// Constants
	// ===========================================================

	// ===========================================================
	// Fields
	// ===========================================================

	private final int mBitReduction;

	/**
	 * Kept by reference; getIndices returns the same array that was passed in.
	 */
	private final short[] mIndices;

	private final MeshCompressionFrameInfo[] mMeshCompressionFrameInfos;

	// ===========================================================
	// Constructors
	// ===========================================================

	public MeshCompressionFrameStore(final int pFrameCount, final short[] pIndices, final int pBitReduction) {
		// Stored for callers; nothing in this class applies it.
		this.mBitReduction = pBitReduction;

		this.mIndices = pIndices;

		// A negative count throws NegativeArraySizeException, and zero gives an empty store.
		this.mMeshCompressionFrameInfos = new MeshCompressionFrameInfo[pFrameCount];
		for(int i = 0; i < pFrameCount; i++){
			this.mMeshCompressionFrameInfos[i] = new MeshCompressionFrameInfo();
		}
	}

	// ===========================================================
	// Getter & Setter
	// ===========================================================

	public int getBitReduction() {
		return this.mBitReduction;
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	// ===========================================================
	// Methods
	// ===========================================================

	public short[] getIndices() {
		return this.mIndices;
	}

	public int getIndicesSize() {
		return this.mIndices.length;
	}

	public int getIndex(final int pPosition) {
		// The short is sign-extended, so a stored -1 returns -1, not 65535.
		return this.mIndices[pPosition];
	}

	public int getMeshCompressionFrameInfoCount() {
		return this.mMeshCompressionFrameInfos.length;
	}

	public MeshCompressionFrameInfo getMeshCompressionFrameInfo(final int pPosition) {
		// pPosition must lie from 0 to the count minus 1, or ArrayIndexOutOfBoundsException is
		// thrown.
		return this.mMeshCompressionFrameInfos[pPosition];
	}

	// ===========================================================
	// Inner and Anonymous Classes
	// ===========================================================

}
