/*
 * Keeps the zoo's obstruction index and adds zoo rules on top of the base obstruction manager. The
 * constructor counts, for each expansion, how many of its tile origins fall inside the world
 * bounds. getRandomOwnedExpansionIndexWeightBySize uses those counts with the inherited
 * owned-state flags to weight a random pick. Adding or removing an obstruction only takes effect
 * when its area lies fully inside the world bounds, and both require the worker thread and the
 * write lock. Habitats and roads get neighbor lists when added and lose them when removed, and
 * isObstructed also rejects a habitat placed near a habitat of another subtype.
 */
package com.meldelix.zooville.obstruction;

import com.meldelix.mobileville.entity.BaseEntity;
import com.meldelix.mobileville.entity.GridTile;
import com.meldelix.mobileville.entity.RoadBuildingEntity;
import com.meldelix.mobileville.entity.RoadEntity;
import com.meldelix.mobileville.enums.EntitySubHabitatType;
import com.meldelix.mobileville.obstruction.IObstructionData;
import com.meldelix.mobileville.obstruction.ObstructionManager;
import com.meldelix.mobileville.util.ThreadChecker;
import com.meldelix.mobileville.world.bounds.IWorldBounds;
import com.meldelix.zooville.entity.ZooHabitatEntity;

import java.util.ArrayList;
import java.util.Arrays;

import org.andengine.util.IMatcher;
import org.andengine.util.adt.bounds.IIntBounds;
import org.andengine.util.adt.spatial.bounds.util.IntBoundsUtils;
import org.andengine.util.math.MathUtils;

public class ZooObstructionManager extends ObstructionManager {
    // ===========================================================
    // Fields
    // ===========================================================

    private final int[] mOwnedExpansionTilesInBounds;

    // ===========================================================
    // Constructors
    // ===========================================================

    public ZooObstructionManager(final IWorldBounds pWorldBounds) {
        super(pWorldBounds);

        // Sized from the inherited owned-state array so both arrays share the same expansion
        // index; each entry holds that expansion's count of in-bounds tiles and stays zero for an
        // expansion entirely outside the world.
        mOwnedExpansionTilesInBounds = new int[mExpansionOwnedStatesByIndex.length];
        Arrays.fill(mOwnedExpansionTilesInBounds, 0);

        final int expansionWidth = mWorldBounds.getExpansionGridTileWidth();
        final int expansionHeight = mWorldBounds.getExpansionGridTileHeight();
        final int tileSize = mWorldBounds.getGridTileSize();
        // Walks each expansion's grid of tile origins and counts those inside the world bounds.
        // Grid coordinates advance by tileSize per tile, so an expansion origin of (100, 0) with
        // width 3 and tile size 10 tests x = 100, 110 and 120.
        for (int i = mOwnedExpansionTilesInBounds.length - 1; i >= 0; i--) {
            final int expansionX = mWorldBounds.getExpansionXFromExpansionIndex(i);
            final int expansionY = mWorldBounds.getExpansionYFromExpansionIndex(i);

            final int expansionGridX = mWorldBounds.getGridXFromExpansionX(expansionX);
            final int expansionGridY = mWorldBounds.getGridYFromExpansionY(expansionY);

            for (int x = expansionWidth - 1; x >= 0; x--) {
                for (int y = expansionHeight - 1; y >= 0; y--) {
                    final int tileGridX = expansionGridX + (x * tileSize);
                    final int tileGridY = expansionGridY + (y * tileSize);

                    if (mWorldBounds.isInBounds(tileGridX, tileGridY)) {
                        mOwnedExpansionTilesInBounds[i]++;
                    }
                }
            }
        }
    }

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================

    @Override
    public synchronized void addObstruction(final IObstructionData pObstructionData) {
        // Mutation must run on the worker thread holding the write lock; the assertions come
        // before the in-bounds check, so misuse is caught even for data that would be ignored.
        ThreadChecker.assertOnWorkerThread();
        ThreadChecker.assertHasWriteLock();

        // Obstructions not fully inside the world are ignored without error, so nothing is indexed
        // and no neighbors are set for them.
        if (this.isInBounds(pObstructionData)) {
            super.addObstruction(pObstructionData);

            // A habitat lists only adjacent habitats of its own subtype, while roads and road
            // buildings use the base adjacency query; this method sets only the new entity's own
            // list.
            if (pObstructionData instanceof ZooHabitatEntity) {
                // Set neighbors
                final ZooHabitatEntity zooHabitatEntity = (ZooHabitatEntity) pObstructionData;
                final ArrayList<BaseEntity> neighbors = this.getNeighborsToHabitat(zooHabitatEntity, true);
                zooHabitatEntity.setNeighbors(neighbors);
            } else if (pObstructionData instanceof RoadEntity || pObstructionData instanceof RoadBuildingEntity) {
                final GridTile gridTile = (GridTile) pObstructionData;
                final ArrayList<BaseEntity> neighbors = super.getNeighborsAdjacentToEntity(gridTile);
                gridTile.setNeighbors(neighbors);
            }
        }
    }

    @Override
    public synchronized boolean removeObstruction(final IObstructionData pObstructionData) {
        ThreadChecker.assertOnWorkerThread();
        ThreadChecker.assertHasWriteLock();

        // Returns true only when the data lies in the world bounds and the base manager actually
        // removed it; in every other case it returns false and leaves the neighbor list untouched.
        if (this.isInBounds(pObstructionData)) {
            // NOTE: Return false if we fail to remove the entry for some reason.
            if (super.removeObstruction(pObstructionData)) {
                if (!(pObstructionData instanceof BaseEntity)) {
                    return true;
                } else {
                    // Clean up neighbors
                    final BaseEntity baseEntity = (BaseEntity) pObstructionData;
                    // A removed entity drops its neighbor list so it no longer holds the entities
                    // it was adjacent to.
                    baseEntity.setNeighbors(null);
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public synchronized boolean removeObstruction(final IObstructionData pObstructionData, final IIntBounds oldBounds) {
        ThreadChecker.assertOnWorkerThread();
        ThreadChecker.assertHasWriteLock();

        // The bounds check uses oldBounds rather than the entity's current position, so it matches
        // the same area that is handed to the base removal.
        int xMin = oldBounds.getXMin();
        int yMin = oldBounds.getYMin();
        int xMax = oldBounds.getXMax();
        int yMax = oldBounds.getYMax();
        if (this.isInBounds(xMin, yMin, xMax, yMax)) {
            // NOTE: Return false if we fail to remove the entry for some reason.
            if (super.removeObstruction(pObstructionData, oldBounds)) {
                if (!(pObstructionData instanceof BaseEntity)) {
                    return true;
                } else {
                    // Clean up neighbors
                    final BaseEntity baseEntity = (BaseEntity) pObstructionData;
                    baseEntity.setNeighbors(null);
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public boolean isInBounds(final int pXMin, final int pYMin, final int pXMax, final int pYMax) {
        // Tests each tile origin from the min corner up to, but not including, the max corner,
        // stepping by the grid tile size. For xMin 0, xMax 20 and tile size 10 it tests x = 0 and
        // 10. When min is not below max on an axis, nothing is tested and the area counts as in
        // bounds.
        for (int y = pYMin; y < pYMax; y += mWorldBounds.getGridTileSize()) {
            for (int x = pXMin; x < pXMax; x += mWorldBounds.getGridTileSize()) {
                if (!mWorldBounds.isInBounds(x, y)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Picks an owned expansion with probability proportional to its in-bounds tile count. The
     * first pass totals the counts of owned expansions, and because it runs downward,
     * lastValidExpansion ends at the lowest owned index.
     */
    public synchronized int getRandomOwnedExpansionIndexWeightBySize() {
        int lastValidExpansion = 0;
        int ownedTiles = 0;

        final int[] ownedExpansionTilesInBounds = mOwnedExpansionTilesInBounds;
        final boolean[] expansionOwnedStatesByIndex = mExpansionOwnedStatesByIndex;
        for (int i = expansionOwnedStatesByIndex.length - 1; i >= 0; i--) {
            if (expansionOwnedStatesByIndex[i] == true) {
                lastValidExpansion = i;
                ownedTiles += ownedExpansionTilesInBounds[i];
            }
        }
        // Draws r from 1 to the total, both inclusive, then subtracts counts in the same
        // descending order until r reaches zero or below. With owned indices 1 (6 tiles) and 3 (4
        // tiles) the total is 10: r = 3 gives 3 - 4 = -1 and returns 3, while r = 7 gives 3 after
        // index 3 and -3 at index 1, returning 1. Since r never exceeds the total, this loop
        // always returns.
        if (ownedTiles != 0) {
            ownedTiles = MathUtils.random(1, ownedTiles);
            for (int i = expansionOwnedStatesByIndex.length - 1; i >= 0; i--) {
                if (expansionOwnedStatesByIndex[i] == true) {
                    ownedTiles -= ownedExpansionTilesInBounds[i];
                    if (ownedTiles <= 0) {
                        return i;
                    }
                }
            }
        }

        // Reached only when no expansion is owned, which gives 0, or when every owned expansion
        // counts zero tiles, which gives the lowest owned index.
        return lastValidExpansion;
    }

    /**
     * Collects habitats whose bounds are adjacent to this habitat's bounds. The query area is the
     * habitat widened by 1 on each side so that touching habitats become candidates. The matcher
     * then drops the habitat itself and, when pSameSubType is true, any habitat whose subtype
     * differs.
     */
    public synchronized ArrayList<BaseEntity> getNeighborsToHabitat(final ZooHabitatEntity pZooHabitatEntity, final boolean pSameSubType) {
        final EntitySubHabitatType subHabitatType = pZooHabitatEntity.getProtoEntity().getSubHabitatType();

        final int neighborsMinX = pZooHabitatEntity.getXMin() - 1;
        final int neighborsMinY = pZooHabitatEntity.getYMin() - 1;
        final int neighborsXMax = pZooHabitatEntity.getXMax() + 1;
        final int neighborsMaxY = pZooHabitatEntity.getYMax() + 1;

        return this.queryForSubclass(neighborsMinX, neighborsMinY, neighborsXMax, neighborsMaxY, new IMatcher<IObstructionData>() {
            @Override
            public boolean matches(final IObstructionData pObstructionDataToMatch) {
                if (pObstructionDataToMatch instanceof ZooHabitatEntity) {
                    final ZooHabitatEntity zooHabitatEntityToMatch = (ZooHabitatEntity) pObstructionDataToMatch;
                    if (pZooHabitatEntity != zooHabitatEntityToMatch
                            && IntBoundsUtils.adjacent(pZooHabitatEntity, zooHabitatEntityToMatch)) {
                        if (pSameSubType) {
                            final EntitySubHabitatType subHabitatTypeToMatch = zooHabitatEntityToMatch.getProtoEntity().getSubHabitatType();
                            if (subHabitatType == subHabitatTypeToMatch) {
                                return true;
                            }
                        } else {
                            return true;
                        }
                    }
                }
                return false;
            }
        }, new ArrayList<BaseEntity>());
    }

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================

    @Override
    public synchronized boolean isObstructed(final int pXMin, final int pYMin, final int pXMax, final int pYMax, final IObstructionData pObstructionData) {
        // A habitat that passes the base check can still be obstructed by the subtype rule; any
        // other data gets only the base result.
        boolean obstructed = super.isObstructed(pXMin, pYMin, pXMax, pYMax, pObstructionData);
        if (!obstructed) {
            if (pObstructionData instanceof ZooHabitatEntity) {
                final ZooHabitatEntity zooHabitatEntity = (ZooHabitatEntity) pObstructionData;
                EntitySubHabitatType habitatSubType = zooHabitatEntity.getProtoEntity().getSubHabitatType();
                obstructed = isIllegalZooHabitatSubTypePosition(pXMin, pYMin, pXMax, pYMax, habitatSubType);
            }
        }
        return obstructed;
    }

    // ===========================================================
    // Methods
    // ===========================================================

    public boolean isIllegalZooHabitatSubTypePosition(final int pXMin, final int pYMin, final int pXMax, final int pYMax, final EntitySubHabitatType pEntitySubHabitatType) {
        // Only habitats of the same pEntitySubHabitatType can exist next to each other or overlap each other
        boolean differentHabitatSubTypeNeighbor = this.containsAny(pXMin - 2, pYMin - 2, pXMax + 2, pYMax + 2, new IMatcher<IObstructionData>() {
            @Override
            public boolean matches(final IObstructionData pObstructionData) {
                if (pObstructionData instanceof ZooHabitatEntity) {
                    final ZooHabitatEntity otherZooHabitatEntity = (ZooHabitatEntity) pObstructionData;
                    // The search area is the given bounds widened by 2 on each side, wider than
                    // the 1 used for neighbors. Any habitat in that area whose proto is not of the
                    // given subtype makes the position illegal, and that includes a habitat
                    // overlapping the target.
                    if (!otherZooHabitatEntity.getProtoEntity().isZooHabitatBySubType(pEntitySubHabitatType)) {
                        return true;
                    }
                }
                return false;
            }
        });

        return differentHabitatSubTypeNeighbor;
    }
}
