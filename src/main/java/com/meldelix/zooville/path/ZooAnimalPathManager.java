/*
 * Computes animal wander paths off the calling thread and hands each result back through the
 * engine. calculatePath queues a CalculateAnimalPathRequest on a BackgroundRequestHandler. Its
 * process method gathers the habitats the animal may walk through, picks a random destination if
 * none was given, indexes those habitats in a quad tree and runs A* over their combined bounds.
 * The path, or null on cancellation or failure, goes to the animal's update handler inside a
 * Runnable given to the engine. The engine, wander matcher and path finder are static and shared
 * by every request, and destroy clears the engine so later results are dropped.
 */
package com.meldelix.zooville.path;

import com.meldelix.mobileville.util.collection.BackgroundRequestHandler;
import com.meldelix.zooville.entity.ZooAnimalAnimationUpdateHandler;
import com.meldelix.zooville.entity.ZooAnimalEntity;
import com.meldelix.zooville.entity.ZooHabitatEntity;
import com.meldelix.zooville.visual.animal.ZooAnimalVisual;

import java.util.ArrayList;

import org.andengine.engine.Engine;
import org.andengine.util.IMatcher;
import org.andengine.util.adt.bounds.IntBounds;
import org.andengine.util.adt.list.ListUtils;
import org.andengine.util.adt.spatial.bounds.util.IntBoundsUtils;
import org.andengine.util.adt.spatial.quadtree.IntQuadTree;
import org.andengine.util.algorithm.path.IPathFinderMap;
import org.andengine.util.algorithm.path.Path;
import org.andengine.util.math.MathUtils;

public class ZooAnimalPathManager {
    /**
     * Matches habitats that report an obstruction at the stored point, passing 8 through to
     * isObstructingAt. The point is mutable state, so setX and setY must be called before each
     * match; one shared instance serves every isBlocked test.
     */
    public static class ZooHabitatEntityWanderMatcher implements IMatcher<ZooHabitatEntity> {
        // ===========================================================
        // Fields
        // ===========================================================

        private int mX;
        private int mY;

        // ===========================================================
        // Getter & Setter
        // ===========================================================

        public void setX(final int pX) {
            this.mX = pX;
        }

        public void setY(final int pY) {
            this.mY = pY;
        }

        // ===========================================================
        // Methods for/from SuperClass/Interfaces
        // ===========================================================

        @Override
        public boolean matches(final ZooHabitatEntity pZooHabitatEntity) {
            return pZooHabitatEntity.isObstructingAt(this.mX, this.mY, 8);
        }
    }
    
    /**
     * One queued path computation for one animal. Every return from process ends in setWanderPath
     * with a path or null, so the update handler gets an answer unless the engine has been
     * cleared.
     */
    public static class CalculateAnimalPathRequest implements BackgroundRequestHandler.QueuedRequest {
        /**
         * True only for requests built without a destination; process then replaces the 0, 0
         * placeholder destination.
         */
        private boolean _randomizeDestination;
        private Path _path;

        private final ZooAnimalEntity _zooAnimal;
        private final ZooAnimalAnimationUpdateHandler _updateHandler;

        private int _destinationX;
        private int _destinationY;
        private final boolean _wanderOnlyOnExtensions;

        private final boolean _isHighPriority;
        
        public CalculateAnimalPathRequest(final ZooAnimalEntity zooAnimal
                , final ZooAnimalAnimationUpdateHandler updateHandler
                , int destinationX
                , int destinationY
                , final boolean wanderOnlyOnExtensions
                , final boolean isHighPriority) {
            this._randomizeDestination = false;
            this._path = null;

            this._zooAnimal = zooAnimal;
            this._updateHandler = updateHandler;

            this._destinationX = destinationX;
            this._destinationY = destinationY;
            this._wanderOnlyOnExtensions = wanderOnlyOnExtensions;
            this._isHighPriority = isHighPriority;
        }

        public CalculateAnimalPathRequest(final ZooAnimalEntity zooAnimal
                , final ZooAnimalAnimationUpdateHandler updateHandler
                , final boolean wanderOnlyOnExtensions
                , final boolean isHighPriority) {
            this(zooAnimal, updateHandler, 0, 0, wanderOnlyOnExtensions, isHighPriority);

            this._randomizeDestination = true;
        }

        public boolean isDestinationRandom() {
            return this._randomizeDestination;
        }

        /**
         * For a random request this compares against 0, 0 until process has chosen the
         * destination.
         */
        public boolean isSameDestination(final int destinationX, final int destinationY) {
            return this._destinationX == destinationX && this._destinationY == destinationY;
        }

        public boolean isHighPriority() {
            return this._isHighPriority;
        }

        @Override
        public void process() {
            final ZooAnimalVisual zooAnimalVisual = this._zooAnimal.getVisual();
            if (zooAnimalVisual == null) {
                this.onProcessCancelled();
                return;
            }

            final ZooHabitatEntity zooHabitatEntity = this._zooAnimal.getResidence();
            if (zooHabitatEntity == null) {
                this.onProcessCancelled();
                return;
            }

            final ArrayList<ZooHabitatEntity> pathableZooHabitatEntities = zooHabitatEntity.getPathableZooHabitatEntities(this._wanderOnlyOnExtensions);

            // The animal's grid position is relative to its residence, so the residence's grid
            // position is added to get the start in world grid terms.
            final int startX = this._zooAnimal.getGridX() + zooHabitatEntity.getGridX();
            final int startY = this._zooAnimal.getGridY() + zooHabitatEntity.getGridY();
            
            // Picks a random habitat, then a random point within its bounds with the limits
            // included. If the list is empty, no destination is chosen, but the loop below then
            // finds no start and the request is cancelled.
            if (this.isDestinationRandom() && !pathableZooHabitatEntities.isEmpty()) {
                final ZooHabitatEntity destinationEndHabitatEntity = ListUtils.random(pathableZooHabitatEntities);
                this._destinationX = MathUtils.random(destinationEndHabitatEntity.getXMin(), destinationEndHabitatEntity.getXMax());
                this._destinationY = MathUtils.random(destinationEndHabitatEntity.getYMin(), destinationEndHabitatEntity.getYMax());
            }

            // Sentinel values let the first habitat set the box. The loop builds the union of all
            // pathable habitat bounds, so (0,0,9,9) and (10,0,19,9) give (0,0,19,9), and it
            // records whether the start lies in at least one of them.
            int xMin = Integer.MAX_VALUE;
            int yMin = Integer.MAX_VALUE;
            int xMax = Integer.MIN_VALUE;
            int yMax = Integer.MIN_VALUE;
            boolean validStartFound = false;

            for (int i = pathableZooHabitatEntities.size() - 1; i >= 0; i--) {
                final ZooHabitatEntity pathableZooHabitatEntity = pathableZooHabitatEntities.get(i);
                xMin = Math.min(xMin, pathableZooHabitatEntity.getXMin());
                yMin = Math.min(yMin, pathableZooHabitatEntity.getYMin());
                xMax = Math.max(xMax, pathableZooHabitatEntity.getXMax());
                yMax = Math.max(yMax, pathableZooHabitatEntity.getYMax());
                
                if (!validStartFound) {
                    validStartFound = IntBoundsUtils.contains(pathableZooHabitatEntity, startX, startY, startX, startY);
                }
            }

            // Without a start inside a pathable habitat the search cannot begin, so the request
            // ends with a null path.
            if (!validStartFound) {
                this.onProcessCancelled();
                return;
            }

            // The quad tree spans exactly the union box, so every habitat added fits inside it.
            final IntQuadTree<ZooHabitatEntity> pathableZooHabitatEntitiesQuadTree = new IntQuadTree<ZooHabitatEntity>(new IntBounds(xMin, yMin, xMax, yMax));
            pathableZooHabitatEntitiesQuadTree.addAll(pathableZooHabitatEntities);

            final IPathFinderMap<ZooAnimalEntity> pathFinderMap = new IPathFinderMap<ZooAnimalEntity>() {
                @Override
                public boolean isBlocked(final int pX, final int pY, final ZooAnimalEntity pZooAnimalEntity) {
                    final ZooHabitatEntityWanderMatcher wanderMatcher = ZooAnimalPathManager._zooHabitatEntityWanderMatcher;
                    wanderMatcher.setX(pX);
                    wanderMatcher.setY(pY);
                    return !pathableZooHabitatEntitiesQuadTree.containsAny(pX, pY, wanderMatcher);
                }
            };

            // The search is limited to the union box. A result with fewer than two entries does
            // not move the animal, so it is reported as null, the same as finding no path.
            this._path = ZooAnimalPathManager._aStarPathFinder.findPath(pathFinderMap, xMin, yMin, xMax, yMax, this._zooAnimal, startX, startY, this._destinationX, this._destinationY);
            if (this._path != null && this._path.getLength() < 2) {
                this._path = null;
            }
            
            this.onProcessComplete();
        }

        @Override
        public void onProcessComplete() {
            // Update on main thread
            this.setWanderPath(this._path);
        }    

        @Override
        public void onProcessCancelled() {
            this.setWanderPath(null);
        }

        /**
         * Does nothing once destroy has cleared the static engine, so a request that finishes
         * after shutdown delivers no path. The Runnable captures the path, and a null update
         * handler is skipped.
         */
        private synchronized void setWanderPath(final Path path) {
            if (ZooAnimalPathManager._engine != null) {
                ZooAnimalPathManager._engine.runSafely(new Runnable() {
                    @Override
                    public void run() {
                        if (CalculateAnimalPathRequest.this._updateHandler != null) {
                            CalculateAnimalPathRequest.this._updateHandler.setWanderPath(path);
                        }
                    };
                });
            }
        }
    }

    /**
     * The maximum number of requests processable before dropping requests.
     */
    private static final int MAX_QUEUED_REQUESTS = 10;

    /**
     * The amount of time that the background thread should sleep for each request.
     */
    private static final long MS_TO_PAUSE_THREAD_AFTER_PROCESSING_PATH = 100L;

    private static final String QUEUE_THREAD_NAME = "AnimalPathManagerThread";

    // ===========================================================
    // Fields
    // ===========================================================

    private static Engine _engine = null;
    private final BackgroundRequestHandler _queue;

    private final static ZooHabitatEntityWanderMatcher _zooHabitatEntityWanderMatcher = new ZooHabitatEntityWanderMatcher();
    private final static ZooAnimalPathFinder<ZooAnimalEntity> _aStarPathFinder = new ZooAnimalPathFinder<ZooAnimalEntity>();

    // ===========================================================
    // Constructors
    // ===========================================================

    public ZooAnimalPathManager(Engine engine) {

        // The engine is static, so constructing another manager replaces the engine that every
        // outstanding request reports through.
        ZooAnimalPathManager._engine = engine;
        this._queue = new BackgroundRequestHandler(ZooAnimalPathManager.QUEUE_THREAD_NAME, ZooAnimalPathManager.MAX_QUEUED_REQUESTS, 1, ZooAnimalPathManager.MS_TO_PAUSE_THREAD_AFTER_PROCESSING_PATH);
    }

    // ===========================================================
    // Getter & Setter
    // ===========================================================

    public CalculateAnimalPathRequest calculatePath(final ZooAnimalEntity zooAnimal, final ZooAnimalAnimationUpdateHandler updateHandler, int destinationX, int destinationY, final boolean wanderOnlyOnExtensions, final boolean highPriority) {
        CalculateAnimalPathRequest request;
        // Normal requests are refused when 10 or more are queued. High-priority requests skip that
        // check, but the queue may still refuse them. Callers get null whenever the request was
        // not queued and must handle it.
        if (!highPriority && this._queue.size() >= ZooAnimalPathManager.MAX_QUEUED_REQUESTS) {
            request = null;
        } else {
            request = new CalculateAnimalPathRequest(zooAnimal, updateHandler, destinationX, destinationY, wanderOnlyOnExtensions, highPriority);
            if (!this._queue.addRequest(request, highPriority)) {
                 request = null;
            }
        }
        return request;
    }

    public CalculateAnimalPathRequest calculatePath(final ZooAnimalEntity zooAnimal, final ZooAnimalAnimationUpdateHandler updateHandler, final boolean wanderOnlyOnExtensions, final boolean highPriority) {
        CalculateAnimalPathRequest request;
        // Same admission rule as the overload above, but the request picks a random destination
        // when it is processed.
        if (!highPriority && this._queue.size() >= ZooAnimalPathManager.MAX_QUEUED_REQUESTS) {
            request = null;
        } else {
            request = new CalculateAnimalPathRequest(zooAnimal, updateHandler, wanderOnlyOnExtensions, highPriority);
            if (!this._queue.addRequest(request, highPriority)) {
                 request = null;
            }
        }
        return request;
    }

    public void stopCalculatingPath(final CalculateAnimalPathRequest request) {
        // Null is accepted, so the result of a refused calculatePath can be passed straight in.
        if (request != null) {
            this._queue.removeRequest(request);
        }
    }

    // ===========================================================
    // Methods
    // ===========================================================

    public synchronized void destroy() {
        // Destroys the queue first, then clears the engine so any request still finishing hands no
        // path to its update handler.
        this._queue.destroy();
        
        ZooAnimalPathManager._engine = null;
    }
}
