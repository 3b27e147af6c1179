/*
 * Holds one frame's vertex positions and, for frame 0 as filled by MeshCompressionCompress, its
 * texture coordinates, as parallel X/Y and U/V int arrays. Setters store the given arrays by
 * reference and getters return them, so writes through either side are visible to the other. The
 * decoder relies on this: it attaches the vertex arrays first and fills them afterwards.
 */
package com.meldelix.mobileville.mesh.compression;

public class MeshCompressionFrameInfo {

	// ===========================================================
	// Constants
	// ===========================================================

	// ===========================================================
	// Fields
	// ===========================================================

	private int[] mTextureCoordinatesU;
	/**
	 * U and V are parallel; index i in each belongs to the same coordinate.
	 */
	private int[] mTextureCoordinatesV;

	private int[] mVerticesX;
	/**
	 * Null until setVertices runs.
	 */
	private int[] mVerticesY;

	// ===========================================================
	// Constructors
	// ===========================================================

	// ===========================================================
	// Getter & Setter
	// ===========================================================

	public int[] getTextureCoordinatesU() {
		return this.mTextureCoordinatesU;
	}

	public int[] getTextureCoordinatesV() {
		return this.mTextureCoordinatesV;
	}

	public int getTextureCoordinateU(final int pIndex) {
		// Throws NullPointerException on a frame whose texture coordinates were never set, which
		// after decoding is every frame but frame 0.
		return this.mTextureCoordinatesU[pIndex];
	}

	public int getTextureCoordinateV(final int pIndex) {
		return this.mTextureCoordinatesV[pIndex];
	}

	public void setTextureCoordinates(final int[] pTextureCoordinatesU, final int[] pTextureCoordinatesV) {
		this.mTextureCoordinatesU = pTextureCoordinatesU;
		this.mTextureCoordinatesV = pTextureCoordinatesV;
	}

	public int[] getVerticesX() {
		return this.mVerticesX;
	}

	public int[] getVerticesY() {
		return this.mVerticesY;
	}

	public void setVertices(final int[] pVerticesX, final int[] pVerticesY) {
		this.mVerticesX = pVerticesX;
		this.mVerticesY = pVerticesY;
	}

	public int getVertexCount() {
		// Length of the X array; throws NullPointerException before setVertices has run.
		return this.mVerticesX.length;
	}

	public int getVertexX(final int pIndex) {
		return this.mVerticesX[pIndex];
	}

	public int getVertexY(final int pIndex) {
		return this.mVerticesY[pIndex];
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	// ===========================================================
	// Methods
	// ===========================================================

	// ===========================================================
	// Inner and Anonymous Classes
	// ===========================================================

}
