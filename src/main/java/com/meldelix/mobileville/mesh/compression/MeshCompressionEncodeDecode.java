/*
 * Static entry points that forward each call to a new JEncode instance and return its result
 * unchanged. Nothing is kept in this class, so any link between frames travels only through the
 * array arguments, which the caller creates and keeps. encode serves both directions, chosen by
 * pEncode; computeOppositeIndices passes the index array and the output array on.
 */
package com.meldelix.mobileville.mesh.compression;

public class MeshCompressionEncodeDecode {

	// ===========================================================
	// Constants
	// ===========================================================

	// ===========================================================
	// Fields
	// ===========================================================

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

	public static boolean encode(final boolean pEncode, final int[] pVerticesX, final int[] pVerticesY, final short[] pIndices, final short[] pOppositeIndices, final float[] pCurrentLocalVerticesX, final float[] pCurrentLocalVerticesY, final float[] pPreviousLocalVerticesX, final float[] pPreviousLocalVerticesY, final int[] pCorrectionVerticesX, final int[] pCorrectionVerticesY) {
		// A new instance per call means no instance state carries over between frames.
		// MeshCompressionCompress passes null previous-frame arrays for the first frame of an
		// archive.
		return new JEncode().encode(pEncode, pVerticesX, pVerticesY, pIndices, pOppositeIndices, pCurrentLocalVerticesX, pCurrentLocalVerticesY, pPreviousLocalVerticesX, pPreviousLocalVerticesY, pCorrectionVerticesX, pCorrectionVerticesY);
	}

	public static void computeOppositeIndices(final short[] pIndices, final short[] pOppositeIndices) {
		new JEncode().computeOppositeIndices(pIndices, pOppositeIndices);
	}

	// ===========================================================
	// Inner and Anonymous Classes
	// ===========================================================

}
