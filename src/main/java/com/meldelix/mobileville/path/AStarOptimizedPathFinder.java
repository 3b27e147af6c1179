/*
 * Runs A* over a rectangular grid, storing each cell at the flat index (y - yMin) * width + (x -
 * xMin) in three arrays that are allocated for each call: cost so far, parent cell and closed
 * flag. A priority queue orders cells by cost so far plus the subclass's estimate. When a cell
 * gets cheaper, a new entry is pushed and the old one is left in place. Stale entries are skipped
 * when polled. When the goal is polled, the path is rebuilt by following the parent links back to
 * the start.
 */
package com.meldelix.mobileville.path;

import org.andengine.util.algorithm.path.IPathFinderMap;
import org.andengine.util.algorithm.path.Path;

import java.util.Arrays;
import java.util.PriorityQueue;

/**
 * A* over the grid cells xMin..xMax, yMin..yMax (inclusive) with integer costs. Steps go to the 8
 * neighbours; a diagonal step is taken only when both cells beside it are free, so paths do not
 * cut blocked corners. Step cost and remaining-cost estimate come from the subclass. Holds no
 * state between calls, so one instance can serve several threads.
 */
public abstract class AStarOptimizedPathFinder<T> {
	/**
	 * The first four entries are the orthogonal steps and the last four are the diagonals; each x
	 * offset is paired with the y offset at the same position.
	 */
	private static final int[] STEP_X = {1, -1, 0, 0, 1, 1, -1, -1};
	private static final int[] STEP_Y = {0, 0, 1, -1, 1, -1, 1, -1};

	protected abstract int getExpectedRestCost(IPathFinderMap<T> pPathFinderMap, T pEntity, int pFromX, int pFromY, int pToX, int pToY);

	protected abstract int getCost(IPathFinderMap<T> pPathFinderMap, T pEntity, int pFromX, int pFromY, int pToX, int pToY);

	/**
	 * Returns the cheapest path from (fromX, fromY) to (toX, toY), both ends included, or null when
	 * either end lies outside the bounds, the destination is blocked or cannot be reached.
	 */
	public Path findPath(final IPathFinderMap<T> pPathFinderMap, final int pXMin, final int pYMin, final int pXMax, final int pYMax, final T pEntity, final int pFromX, final int pFromY, final int pToX, final int pToY) {
		if (!inBounds(pFromX, pFromY, pXMin, pYMin, pXMax, pYMax) || !inBounds(pToX, pToY, pXMin, pYMin, pXMax, pYMax)) {
			return null;
		}
		if (pPathFinderMap.isBlocked(pToX, pToY, pEntity)) {
			return null;
		}
		// Example: xMin 2 to xMax 5 gives a width of 4.
		final int width = pXMax - pXMin + 1;
		final int height = pYMax - pYMin + 1;
		final int cellCount = width * height;

		final int[] costSoFar = new int[cellCount];
		final int[] parent = new int[cellCount];
		final boolean[] closed = new boolean[cellCount];
		Arrays.fill(costSoFar, Integer.MAX_VALUE);
		Arrays.fill(parent, -1);

		// Example: with xMin 2, yMin 1 and width 4, cell (3, 2) maps to 1 * 4 + 1 = 5.
		final int start = (pFromY - pYMin) * width + (pFromX - pXMin);
		final int goal = (pToY - pYMin) * width + (pToX - pXMin);

		// Open entries are {estimatedTotal, costSoFar, cell}; stale ones are skipped when polled.
		final PriorityQueue<int[]> open = new PriorityQueue<int[]>(64, (a, b) -> a[0] != b[0] ? Integer.compare(a[0], b[0]) : Integer.compare(b[1], a[1]));
		costSoFar[start] = 0;
		open.add(new int[]{getExpectedRestCost(pPathFinderMap, pEntity, pFromX, pFromY, pToX, pToY), 0, start});

		while (!open.isEmpty()) {
			final int[] entry = open.poll();
			final int cell = entry[2];
			// An entry whose cost no longer matches costSoFar was superseded by a cheaper one
			// pushed later, so it is skipped.
			if (closed[cell] || entry[1] != costSoFar[cell]) {
				continue;
			}
			// The goal is tested when polled, not when pushed, so a cheaper route found later can
			// still replace an earlier one.
			if (cell == goal) {
				return buildPath(parent, goal, width, pXMin, pYMin);
			}
			closed[cell] = true;
			// This reverses the index. Example: cell 5 with width 4 and origin (2, 1) gives x = 3
			// and y = 2.
			final int x = pXMin + cell % width;
			final int y = pYMin + cell / width;

			for (int i = 0; i < STEP_X.length; i++) {
				final int nx = x + STEP_X[i];
				final int ny = y + STEP_Y[i];
				if (!inBounds(nx, ny, pXMin, pYMin, pXMax, pYMax)) {
					continue;
				}
				final int next = (ny - pYMin) * width + (nx - pXMin);
				// Only neighbours and the destination are tested for being blocked; the start cell
				// never is.
				if (closed[next] || pPathFinderMap.isBlocked(nx, ny, pEntity)) {
					continue;
				}
				// Example: a step from (3,2) to (4,3) also needs (4,2) and (3,3) to be free.
				if (STEP_X[i] != 0 && STEP_Y[i] != 0 && (pPathFinderMap.isBlocked(nx, y, pEntity) || pPathFinderMap.isBlocked(x, ny, pEntity))) {
					continue;
				}
				// A polled cell always has a finite costSoFar, because entries are only pushed
				// after costSoFar is set.
				final int cost = costSoFar[cell] + getCost(pPathFinderMap, pEntity, x, y, nx, ny);
				if (cost < costSoFar[next]) {
					costSoFar[next] = cost;
					parent[next] = cell;
					open.add(new int[]{cost + getExpectedRestCost(pPathFinderMap, pEntity, nx, ny, pToX, pToY), cost, next});
				}
			}
		}
		return null;
	}

	private static boolean inBounds(int pX, int pY, int pXMin, int pYMin, int pXMax, int pYMax) {
		return pX >= pXMin && pX <= pXMax && pY >= pYMin && pY <= pYMax;
	}

	/**
	 * Counts the parent links first to size the Path, then fills it from the goal backwards. The
	 * start cell's parent is -1, which ends both loops; when start equals goal, the path has
	 * length 1.
	 */
	private static Path buildPath(int[] pParent, int pGoal, int pWidth, int pXMin, int pYMin) {
		int length = 1;
		for (int cell = pGoal; pParent[cell] != -1; cell = pParent[cell]) {
			length++;
		}
		final Path path = new Path(length);
		int index = length - 1;
		for (int cell = pGoal; cell != -1; cell = pParent[cell]) {
			path.set(index--, pXMin + cell % pWidth, pYMin + cell / pWidth);
		}
		return path;
	}
}
