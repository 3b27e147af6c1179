/*
 * An A* path finder for animals that estimates the remaining cost as Manhattan distance and prices
 * each step by its direction.
 */
package com.meldelix.zooville.path;

import com.meldelix.mobileville.path.AStarOptimizedPathFinder;

import org.andengine.util.algorithm.path.IPathFinderMap;

public class ZooAnimalPathFinder<T> extends AStarOptimizedPathFinder<T> {
    @Override
    protected int getExpectedRestCost(final IPathFinderMap<T> pPathFinderMap, final T pEntity, final int pFromX, final int pFromY,
            final int pToX, final int pToY) {
        // Manhattan distance: from (2, 5) to (6, 1) it is 4 + 4 = 8.
        int dX = pFromX - pToX;
        if (dX < 0) {
            dX = -dX;
        }
        int dY = pFromY - pToY;
        if (dY < 0) {
            dY = -dY;
        }

        return dX + dY;
    }

    @Override
    protected int getCost(final IPathFinderMap<T> pPathFinderMap, final T pEntity, final int pFromX, final int pFromY,
            final int pToX, final int pToY) {
        // Straight steps cost 4. Diagonal steps cost 5 when the x and y deltas have opposite signs
        // and 3 when they share a sign. For one-tile steps the estimate falls by at most 2 on a
        // diagonal and 1 on a straight step, which is below these costs, so it never
        // overestimates.
        int cost = 3;
        int deltaX = pToX - pFromX;
        int deltaY = pToY - pFromY;
        if (deltaX != 0 && deltaY != 0) {
            if (deltaY < 0) {
                if (deltaX >= 0) {
                    // cost = 5 for diagonal steps with deltaX > 0 and deltaY < 0
                    cost = 5;
                }
            } else {
                if (deltaX < 0) {
                    // cost = 5 for diagonal steps with deltaX < 0 and deltaY > 0
                    cost = 5;
                }
            }
        } else {
            // cost = 4 for up/down, left/right
            cost = 4;
        }

        return cost;
    }
}
