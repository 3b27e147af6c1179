// Stand-in for the AndEngine 2D engine (org.andengine.util.*): A* search on the grid [pXMin..pXMax] x [pYMin..pYMax] (both ends included).
// Steps go to the 4 (or, with pAllowDiagonal, 8) neighbours that are not blocked; a step costs
// pCostFunction.getCost(...), and cells whose total cost from the start would exceed pMaxCost are not entered.
// Returns the cheapest path (start and goal included), or null when the goal is blocked, out of range or unreachable.
package org.andengine.util.algorithm.path.astar;

import java.util.HashMap;
import java.util.HashSet;
import java.util.PriorityQueue;

import org.andengine.util.algorithm.path.ICostFunction;
import org.andengine.util.algorithm.path.IPathFinder;
import org.andengine.util.algorithm.path.IPathFinderMap;
import org.andengine.util.algorithm.path.Path;

public class AStarPathFinder<T> implements IPathFinder<T> {
	private static final int[] DX = { 0, 1, 0, -1, 1, 1, -1, -1 };
	private static final int[] DY = { -1, 0, 1, 0, -1, 1, 1, -1 };

	@Override
	public Path findPath(final IPathFinderMap<T> pPathFinderMap, final int pXMin, final int pYMin, final int pXMax, final int pYMax, final T pEntity, final int pFromX, final int pFromY, final int pToX, final int pToY, final boolean pAllowDiagonal, final IAStarHeuristic<T> pAStarHeuristic, final ICostFunction<T> pCostFunction, final float pMaxCost, final IPathFinder.IPathFinderListener<T> pPathFinderListener) {
		if(!inBounds(pFromX, pFromY, pXMin, pYMin, pXMax, pYMax) || !inBounds(pToX, pToY, pXMin, pYMin, pXMax, pYMax)) { return null; }
		if(pPathFinderMap.isBlocked(pToX, pToY, pEntity)) { return null; }
		// When start and goal are the same cell, this stub returns a one-point path, unlike
		// AndEngine, which returns null.
		if(pFromX == pToX && pFromY == pToY) { final Path path = new Path(1); path.set(0, pFromX, pFromY); return path; }

		final HashMap<Long, Node> nodes = new HashMap<Long, Node>();
		final PriorityQueue<Node> open = new PriorityQueue<Node>();
		final HashSet<Long> blocked = new HashSet<Long>();
		final Node start = new Node(pFromX, pFromY, null, 0, pAStarHeuristic.getExpectedRestCost(pPathFinderMap, pEntity, pFromX, pFromY, pToX, pToY));
		nodes.put(key(pFromX, pFromY), start);
		open.add(start);
		if(pPathFinderListener != null) { pPathFinderListener.onStarted(pEntity, pFromX, pFromY); }

		final int directions = pAllowDiagonal ? 8 : 4;
		while(!open.isEmpty()) {
			final Node current = open.poll();
			if(current.mClosed) { continue; }
			current.mClosed = true;
			if(current.mX == pToX && current.mY == pToY) { return toPath(current); }
			if(pPathFinderListener != null) { pPathFinderListener.onVisited(pEntity, current.mX, current.mY); }

			for(int i = 0; i < directions; i++) {
				final int x = current.mX + DX[i], y = current.mY + DY[i];
				if(!inBounds(x, y, pXMin, pYMin, pXMax, pYMax)) { continue; }
				final Long k = key(x, y);
				Node neighbor = nodes.get(k);
				if(neighbor != null && neighbor.mClosed) { continue; }
				if(neighbor == null && (blocked.contains(k) || pPathFinderMap.isBlocked(x, y, pEntity))) { blocked.add(k); continue; }
				final float cost = current.mCost + pCostFunction.getCost(pPathFinderMap, current.mX, current.mY, x, y, pEntity);
				if(cost > pMaxCost) { continue; }
				if(neighbor == null) {
					neighbor = new Node(x, y, current, cost, pAStarHeuristic.getExpectedRestCost(pPathFinderMap, pEntity, x, y, pToX, pToY));
					nodes.put(k, neighbor);
					open.add(neighbor);
				} else if(cost < neighbor.mCost) {
					// Re-queued with the better cost; the stale entry is skipped once closed.
					final Node better = new Node(x, y, current, cost, neighbor.mExpectedRestCost);
					neighbor.mClosed = true;
					nodes.put(k, better);
					open.add(better);
				}
			}
		}
		return null;
	}

	private static boolean inBounds(final int pX, final int pY, final int pXMin, final int pYMin, final int pXMax, final int pYMax) {
		return pX >= pXMin && pX <= pXMax && pY >= pYMin && pY <= pYMax;
	}

	private static Long key(final int pX, final int pY) { return Long.valueOf((((long) pX) << 32) | (pY & 0xFFFFFFFFL)); }

	private static Path toPath(final Node pGoal) {
		int length = 0;
		for(Node n = pGoal; n != null; n = n.mParent) { length++; }
		final Path path = new Path(length);
		int i = length - 1;
		for(Node n = pGoal; n != null; n = n.mParent) { path.set(i--, n.mX, n.mY); }
		return path;
	}

	private static final class Node implements Comparable<Node> {
		final int mX, mY;
		final Node mParent;
		final float mCost, mExpectedRestCost;
		boolean mClosed;

		Node(final int pX, final int pY, final Node pParent, final float pCost, final float pExpectedRestCost) {
			this.mX = pX; this.mY = pY; this.mParent = pParent; this.mCost = pCost; this.mExpectedRestCost = pExpectedRestCost;
		}

		@Override
		public int compareTo(final Node pOther) {
			final int c = Float.compare(this.mCost + this.mExpectedRestCost, pOther.mCost + pOther.mExpectedRestCost);
			return (c != 0) ? c : Float.compare(this.mExpectedRestCost, pOther.mExpectedRestCost);
		}
	}
}
