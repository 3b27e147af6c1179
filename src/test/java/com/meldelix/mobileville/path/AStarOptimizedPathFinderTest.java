/*
 * Checks ZooAnimalPathFinder on a 5x5 grid whose blocked tiles come from the map lambda: a found
 * path keeps to open tiles, and a blocked goal yields null.
 */
package com.meldelix.mobileville.path;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.meldelix.zooville.path.ZooAnimalPathFinder;

import org.andengine.util.algorithm.path.IPathFinderMap;
import org.andengine.util.algorithm.path.Path;
import org.junit.Test;

/** The animals' path finding: around a blocked tile, never through one, and none to a blocked goal. */
public class AStarOptimizedPathFinderTest {
	/** A 5x5 area with a wall at x = 2 for y = 0..3 (open at y = 4). */
	private static final IPathFinderMap<Object> WALL = (x, y, e) -> x == 2 && y <= 3;

	@Test
	public void findsAWayAroundTheWallAndNoneToABlockedTile() {
		ZooAnimalPathFinder<Object> finder = new ZooAnimalPathFinder<Object>();
		// Bounds 0..4 on both axes and no entity, from (0, 0) to (4, 0); the goal lies across the
		// wall from the start.
		Path path = finder.findPath(WALL, 0, 0, 4, 4, null, 0, 0, 4, 0);
		assertEquals(0, path.getFromX());
		assertEquals(4, path.getToX());
		assertEquals(0, path.getToY());
		boolean passedTheGap = false;
		for (int i = 0; i < path.getLength(); i++) {
			assertFalse("through the wall at " + i, WALL.isBlocked(path.getX(i), path.getY(i), null));
			// (2, 4) is the only open tile of column 2 inside the bounds, so a path moving one
			// tile at a time has to cross there.
			passedTheGap |= path.getX(i) == 2 && path.getY(i) == 4;
		}
		assertEquals(true, passedTheGap);
		// (2, 1) is a wall tile, so no path exists and the finder returns null.
		assertNull(finder.findPath(WALL, 0, 0, 4, 4, null, 0, 0, 2, 1));
	}
}
