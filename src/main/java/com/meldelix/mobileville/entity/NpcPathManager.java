/*
 * Queues NPC wander-path jobs on a background request handler and delivers each result through the
 * engine. calculatePath wraps an NPC and its animation update handler in a
 * CalculateNpcPathRequest. Its process method finds the road under the NPC, gathers up to ten
 * connected roads, picks a random tile inside one of them and runs A* over road tiles only.
 * Whether a path is found or the job is cancelled, setWanderPath posts the path or null to the
 * update handler. The engine, path finder, matcher, heuristic and cost function are static, so
 * every instance shares them.
 */
package com.meldelix.mobileville.entity;

import android.util.Log;

import com.meldelix.mobileville.controller.VilleController;
import com.meldelix.mobileville.enums.EntityType;
import com.meldelix.mobileville.obstruction.ObstructionManager;
import com.meldelix.mobileville.util.collection.BackgroundRequestHandler;
import com.meldelix.mobileville.visual.NPCVisual;

import java.util.ArrayList;

import org.andengine.engine.Engine;
import org.andengine.util.IMatcher;
import org.andengine.util.adt.bounds.IntBounds;
import org.andengine.util.adt.list.ListUtils;
import org.andengine.util.adt.spatial.quadtree.IntQuadTree;
import org.andengine.util.algorithm.path.ICostFunction;
import org.andengine.util.algorithm.path.IPathFinderMap;
import org.andengine.util.algorithm.path.Path;
import org.andengine.util.algorithm.path.astar.AStarPathFinder;
import org.andengine.util.algorithm.path.astar.EuclideanHeuristic;
import org.andengine.util.debug.Debug;
import org.andengine.util.math.MathUtils;

public class NpcPathManager
{
	private static final String QUEUE_THREAD_NAME = "NpcPathManagerThread";
	private static final int MAX_QUEUED_REQUESTS = 20;
	private static final long MS_TO_PAUSE_THREAD_AFTER_PROCESSING_PATH = 1000;

	/**
	 * Tiles kept clear of each edge of the destination road when picking the target; with XMin 0
	 * and XMax 6 the target x falls in 2..4.
	 */
	private static final int ROADTILE_TO_ROAD_INSET = 2;
	/**
	 * Cap handed to getPathableRoadEntities, bounding both the roads A* may walk on and the search
	 * box built from them.
	 */
	private static final int PATHABLE_ROADENTITIES_MAXIMUM = 10;

	/**
	 * Static and reassigned by each constructor, so the newest instance's engine is used by all
	 * requests; destroy nulls it and setWanderPath checks it.
	 */
	private static Engine _engine = null;

	private static final AStarPathFinder<NPCEntity> _aStarPathFinder = new AStarPathFinder<NPCEntity>();
	private static final RoadEntityWalkMatcher _roadEntityWalkWanderMatcher = new RoadEntityWalkMatcher();
	private static final EuclideanHeuristic<NPCEntity> _heuristic = new EuclideanHeuristic<NPCEntity>();
	/**
	 * Every step costs 1, so with diagonal moves allowed in findPath a diagonal step is no dearer
	 * than a straight one.
	 */
	private static final ICostFunction<NPCEntity> _costFunction = new ICostFunction<NPCEntity>()
	{
		@Override
		public float getCost(final IPathFinderMap<NPCEntity> pPathFinderMap, final int pFromX, final int pFromY, final int pToX, final int pToY, final NPCEntity pNPCEntity)
		{
			return 1;
		}
	};

	private final BackgroundRequestHandler _queue;
	private final VilleController _controller;

	public NpcPathManager(final Engine pEngine, VilleController controller)
	{
		_engine = pEngine;
		_queue = new BackgroundRequestHandler(NpcPathManager.QUEUE_THREAD_NAME, MAX_QUEUED_REQUESTS, 1, MS_TO_PAUSE_THREAD_AFTER_PROCESSING_PATH);
		_controller = controller;
	}

	public CalculateNpcPathRequest calculatePath(final NPCEntity pNPCEntity, final NPCEntityAnimationUpdateHandler pUpdateHandler)
	{
		final CalculateNpcPathRequest request = new CalculateNpcPathRequest(_controller, pNPCEntity, pUpdateHandler);

		Log.d("1891", "start calculating path..." + request);

		// Returns null when addRequest reports false, so callers must treat null as not queued; no
		// result will arrive for it.
		if (_queue.addRequest(request) == false)
		{
			return null;
		}

		return request;
	}

 public void stopCalculatingPath(final CalculateNpcPathRequest pRequest)
 {
  Log.d("1891", "stop calculating path..." + pRequest);

  // A null request is skipped, so the null that calculatePath may return can be passed here
  // directly.
  if (pRequest != null)
  {
   _queue.removeRequest(pRequest);
  }
 }

	public synchronized void destroy()
	{
		_queue.destroy();

		// Nulling the shared engine after the queue is destroyed makes any later setWanderPath
		// return without posting.
		_engine = null;
	}

	/**
	 * Matcher for the A* blocked test: it holds one tile coordinate and accepts a road that
	 * obstructs that 1-tile spot. setX and setY must be called before each containsAny query, and
	 * because the instance is static those coordinates are shared by all requests.
	 */
	public static class RoadEntityWalkMatcher implements IMatcher<RoadEntity>
	{
		// ===========================================================
		// Fields
		// ===========================================================

		private int mX;
		private int mY;

		// ===========================================================
		// Getter & Setter
		// ===========================================================

		public void setX(final int pX)
		{
			this.mX = pX;
		}

		public void setY(final int pY)
		{
			this.mY = pY;
		}

		// ===========================================================
		// Methods for/from SuperClass/Interfaces
		// ===========================================================

		@Override
		public boolean matches(final RoadEntity pRoadEntity)
		{
			return pRoadEntity.isObstructingAt(this.mX, this.mY, 1);
		}
	}

	/**
	 * Job for one NPC: process computes a path into _path, then onProcessComplete or
	 * onProcessCancelled hands the path, or null, to the update handler.
	 */
	public static class CalculateNpcPathRequest implements BackgroundRequestHandler.QueuedRequest
	{
		private final VilleController _controller;
		private final NPCEntity _npc;
		private final NPCEntityAnimationUpdateHandler _updateHandler;
		/**
		 * Written by process and read by onProcessComplete; it stays null when no path is found
		 * and is reset to null when the path is too short.
		 */
		private Path _path = null;

		public CalculateNpcPathRequest(VilleController controller, final NPCEntity pNPC, final NPCEntityAnimationUpdateHandler pUpdateHandler)
		{
			_controller = controller;
			_npc = pNPC;
			_updateHandler = pUpdateHandler;
		}

		@Override
		public void process()
		{
 		Log.d("1891", "processing path..." + this._npc);
 		
			// chose a random road
 		ObstructionManager obstructionManager = this._controller.getObstructionManager();
 		
			// Without an obstruction manager or an NPC there is no map to search, so the handler
			// gets a null path.
			if ((obstructionManager == null) || (this._npc == null))
			{
				onProcessCancelled();
				return;
			}
			
 		RoadEntity entityNpcIsOn = (RoadEntity) obstructionManager.getObstructionData(this._npc.getGridX(), this._npc.getGridY(), EntityType.ROAD);
			ArrayList<RoadEntity> roadEntities;
			// For an NPC that is off the road, the nearest road within the search limit of 100 is
			// looked up. If there is none, the NPC is moved to the closest possible grid position
			// and the job ends.
			if (entityNpcIsOn == null)
			{
				final RoadEntity roadEntity = (RoadEntity) obstructionManager.getClosestBaseEntityByEntityType(this._npc.getGridX(), this._npc.getGridY(), EntityType.ROAD, 100);
				if (roadEntity == null)
				{
					Debug.i("No Road for NPC(" + this._npc.getProtoEntityId() + ") to wander on.");
					obstructionManager.repositionAtClosestPossibleGridPosition(this._npc, true, 100);
					onProcessCancelled();
					return;
				}

				// Puts the NPC on a random tile of that road; MathUtils.random is inclusive at
				// both ends, so a road at gridX 10 with width 3 gives x in 10..12.
				final int x = MathUtils.random(roadEntity.getGridX(), roadEntity.getGridX() + roadEntity.getGridWidth() - 1);
				final int y = MathUtils.random(roadEntity.getGridY(), roadEntity.getGridY() + roadEntity.getGridHeight() - 1);

				this._npc.setGridPosition(x, y);

				roadEntities = roadEntity.getPathableRoadEntities(PATHABLE_ROADENTITIES_MAXIMUM);
			}
			else
			{
				roadEntities = entityNpcIsOn.getPathableRoadEntities(PATHABLE_ROADENTITIES_MAXIMUM);
			}
			// The destination road is a random entry of the connected set, which always contains
			// the start road itself.
			final RoadEntity roadEntityDest = ListUtils.random(roadEntities);

			final int tileIndexDestX = MathUtils.random(roadEntityDest.getXMin() + ROADTILE_TO_ROAD_INSET, roadEntityDest.getXMax() - ROADTILE_TO_ROAD_INSET);
			final int tileIndexDestY = MathUtils.random(roadEntityDest.getYMin() + ROADTILE_TO_ROAD_INSET, roadEntityDest.getYMax() - ROADTILE_TO_ROAD_INSET);
			
			final NPCVisual npcVisual = (NPCVisual)this._npc.getVisual();
			// A missing visual cancels the job before any search.
			if (npcVisual == null)
			{
				onProcessCancelled();
				return;
			}

			npcVisual.getSprite();
			// entityNpcIsOn still holds the first lookup, so an NPC just moved onto a road above
			// is set INACTIVE and cancelled here, not routed this round.
			if (entityNpcIsOn == null)
			{
				Debug.d("NPCEntity(" + this._npc.getProtoEntityId() + ") is not placed on a road.");

				this._updateHandler.setNPCEntityState(NPCEntity.NPCEntityState.INACTIVE);

				onProcessCancelled();
				return;
			}
			else
			{
				{
					// Bounding box of all pathable roads. It serves as the quadtree bounds and as
					// the A* search limits, so the search never leaves the road cluster.
					int tileIndexXMinMin = Integer.MAX_VALUE;
					int tileIndexYMinMin = Integer.MAX_VALUE;
					int tileIndexXMaxMax = Integer.MIN_VALUE;
					int tileIndexYMaxMax = Integer.MIN_VALUE;

					for (int i = roadEntities.size() - 1; i >= 0; i--)
					{
						final RoadEntity r = roadEntities.get(i);

						tileIndexXMinMin = Math.min(tileIndexXMinMin, r.getXMin());
						tileIndexYMinMin = Math.min(tileIndexYMinMin, r.getYMin());
						tileIndexXMaxMax = Math.max(tileIndexXMaxMax, r.getXMax());
						tileIndexYMaxMax = Math.max(tileIndexYMaxMax, r.getYMax());
					}

					final IntQuadTree<RoadEntity> pathableRoadEntitiesQuadTree = new IntQuadTree<RoadEntity>(new IntBounds(tileIndexXMinMin, tileIndexYMinMin, tileIndexXMaxMax, tileIndexYMaxMax));
					for (int i = roadEntities.size() - 1; i >= 0; i--)
					{
						final RoadEntity r = roadEntities.get(i);
						pathableRoadEntitiesQuadTree.add(r);
					}

					// A tile is open only if some pathable road obstructs it; every other tile,
					// including ground between separate roads, is blocked.
					final IPathFinderMap<NPCEntity> pathFinderMap = new IPathFinderMap<NPCEntity>()
					{
						@Override
						public boolean isBlocked(final int pTileIndexX, final int pTileIndexY, final NPCEntity pNPCEntity)
						{
							NpcPathManager._roadEntityWalkWanderMatcher.setX(pTileIndexX);
							NpcPathManager._roadEntityWalkWanderMatcher.setY(pTileIndexY);

							return !pathableRoadEntitiesQuadTree.containsAny(pTileIndexX, pTileIndexY, NpcPathManager._roadEntityWalkWanderMatcher);
						}
					};

					final int npcEntityTileIndexX = this._npc.getGridX();
					final int npcEntityTileIndexY = this._npc.getGridY();

					// Diagonal moves allowed, Euclidean heuristic, unit step cost, no cost ceiling
					// and no listener; findPath returns null when the destination cannot be
					// reached.
					this._path = NpcPathManager._aStarPathFinder.findPath(pathFinderMap, tileIndexXMinMin, tileIndexYMinMin, tileIndexXMaxMax, tileIndexYMaxMax, this._npc, npcEntityTileIndexX, npcEntityTileIndexY, tileIndexDestX, tileIndexDestY, true, NpcPathManager._heuristic, NpcPathManager._costFunction, Float.MAX_VALUE, null);
				}
			}
			Log.d("1891", "path calculated: " + this._path);
			// A path shorter than two tiles means start and destination are the same tile, so it
			// is handled as no path.
			if ((_path != null) && (_path.getLength() < 2))
			{
				_path = null;
			}

			onProcessComplete();
		}

		@Override
		public void onProcessComplete()
		{
			setWanderPath(this._path);
		}

		@Override
		public void onProcessCancelled()
		{
			setWanderPath(null);
		}

		/**
		 * Posted through runSafely so the update handler changes on the engine's update thread,
		 * not on the worker. A null engine means destroy already ran, and the result is discarded.
		 */
		private synchronized void setWanderPath(final Path pPath)
		{
			Log.d("1891", "attempting to set wander path..." + pPath);
			
			if (NpcPathManager._engine == null)
			{
				Log.d("1891", "engine is null...");
				return;
			}
			
			NpcPathManager._engine.runSafely(new Runnable()
			{
				@Override
				public void run()
				{
					if (CalculateNpcPathRequest.this._updateHandler != null)
					{
						CalculateNpcPathRequest.this._updateHandler.setWanderPath(pPath);
					}
				}
			});
		}
	}
}
