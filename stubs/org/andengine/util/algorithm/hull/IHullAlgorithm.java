// Stand-in for the AndEngine 2D engine (org.andengine.util.*): convex hull of interleaved vertices.
package org.andengine.util.algorithm.hull;

public interface IHullAlgorithm {
	/** Reorders pVertices so the hull's vertices come first, returns how many there are. */
	public int computeHull(final float[] pVertices, final int pVertexCount, final int pVertexOffsetX, final int pVertexOffsetY, final int pVertexStride);
}
