// Stand-in for the AndEngine 2D engine (org.andengine.util.*): gift-wrapping convex hull. Vertex i's x is at i*stride+offsetX, y at i*stride+offsetY.
// The hull vertices are swapped (whole strides) to the front of the array, starting with the lowest-x (then lowest-y)
// vertex and going so that +x turns towards +y; collinear points on an edge are left out.
package org.andengine.util.algorithm.hull;

public class JarvisMarch implements IHullAlgorithm {
	@Override
	public int computeHull(final float[] pVertices, final int pVertexCount, final int pVertexOffsetX, final int pVertexOffsetY, final int pVertexStride) {
		if(pVertexCount < 3) { return pVertexCount; }
		int start = 0;
		for(int i = 1; i < pVertexCount; i++) {
			final float x = x(pVertices, i, pVertexOffsetX, pVertexStride), y = x(pVertices, i, pVertexOffsetY, pVertexStride);
			final float sx = x(pVertices, start, pVertexOffsetX, pVertexStride), sy = x(pVertices, start, pVertexOffsetY, pVertexStride);
			if(x < sx || (x == sx && y < sy)) { start = i; }
		}
		swap(pVertices, 0, start, pVertexStride);
		int hullCount = 1;
		while(true) {
			final int current = hullCount - 1;
			final float cx = x(pVertices, current, pVertexOffsetX, pVertexStride), cy = x(pVertices, current, pVertexOffsetY, pVertexStride);
			// Candidate: the vertex such that no other vertex lies on its clockwise side; the start vertex closes the hull.
			int candidate = -1;
			float candX = 0, candY = 0;
			for(int i = 0; i < pVertexCount; i++) {
				if(i == current || (i > 0 && i < hullCount)) { continue; }
				final float px = x(pVertices, i, pVertexOffsetX, pVertexStride), py = x(pVertices, i, pVertexOffsetY, pVertexStride);
				if(px == cx && py == cy) { continue; }
				if(candidate < 0) { candidate = i; candX = px; candY = py; continue; }
				final float cross = (candX - cx) * (py - cy) - (candY - cy) * (px - cx);
				final boolean farther = (px - cx) * (px - cx) + (py - cy) * (py - cy) > (candX - cx) * (candX - cx) + (candY - cy) * (candY - cy);
				if(cross < 0 || (cross == 0 && farther)) { candidate = i; candX = px; candY = py; }
			}
			if(candidate <= 0 || hullCount >= pVertexCount) { break; }
			swap(pVertices, hullCount, candidate, pVertexStride);
			hullCount++;
		}
		return hullCount;
	}

	private static float x(final float[] pVertices, final int pIndex, final int pOffset, final int pStride) { return pVertices[pIndex * pStride + pOffset]; }

	private static void swap(final float[] pVertices, final int pA, final int pB, final int pStride) {
		if(pA == pB) { return; }
		for(int k = 0; k < pStride; k++) {
			final float t = pVertices[pA * pStride + k];
			pVertices[pA * pStride + k] = pVertices[pB * pStride + k];
			pVertices[pB * pStride + k] = t;
		}
	}
}
