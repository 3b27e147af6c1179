/*
 * Road tile that picks its drawing variant from its neighbors and finds the roads joined to it.
 * onNeighborsChanged sums each neighbor's mask into one value and maps it to a drawable entity id
 * and visual; that id also selects the product behind the decoration bonus.
 * getPathableRoadEntities walks neighbors breadth-first to collect a bounded set of connected
 * roads, which NpcPathManager uses as the walkable area.
 */
package com.meldelix.mobileville.entity;

import com.meldelix.mobileville.bonus.BonusSource;
import com.meldelix.mobileville.enums.ObstructionType;
import com.meldelix.mobileville.enums.VisualOrientation;
import com.meldelix.mobileville.proto.ProtoEntity;
import com.meldelix.mobileville.proto.ProtoProduct;
import com.meldelix.mobileville.proto.ProtoVisual;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;

public class RoadEntity extends GridTile implements BonusSource
{
	// ===========================================================
	// Constructors
	// ===========================================================

 public RoadEntity(final int pEntityID, final ProtoEntity pProtoEntity)
 {
  super(pEntityID, pProtoEntity, ObstructionType.ROAD);
 }

 public RoadEntity(final int pEntityID, final ProtoEntity pProtoEntity, final int pGridX, final int pGridY, final VisualOrientation pVisualOrientation)
 {
  super(pEntityID, pProtoEntity, pGridX, pGridY, pVisualOrientation, ObstructionType.ROAD);
 }

 // ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	public boolean isValidNeighbor(final BaseEntity pNeighbor)
	{
		// Road buildings count as neighbors here, while the connected-road walk follows only
		// neighbors that are RoadEntity instances.
		return ((pNeighbor instanceof RoadEntity) || (pNeighbor instanceof RoadBuildingEntity));
	}

	@Override
	public void onNeighborsChanged()
	{
		// With no neighbors or no visual there is nothing to redraw, and the cached mask is left
		// unchanged.
		if ((this._neighbors == null) || (this._visual == null))
		{
			return;
		}

		int neighbourMask = 0;
		for (BaseEntity neighbor : this._neighbors)
		{
		 neighbourMask += neighbor.getNeighbourMaskFrom(this);
		}

		// Recomputes when the mask changed or when destroyVisual reset the drawable id to -1.
		// _lastNeighbourMask starts at -1, so a first pass with any other mask also recomputes.
		if ((this._lastNeighbourMask != neighbourMask) || (this._drawableEntityId == -1))
		{
			this._lastNeighbourMask = neighbourMask;

			this._drawableEntityId = this._protoEntity.getRoadProtoEntityIDForNeighbourMask(neighbourMask);
			final ProtoVisual newProtoVisual = this._protoEntity.getRoadProtoVisualForEntityID(this._drawableEntityId);

			// The mask and id are kept even when an asset version falls short, so an unchanged
			// mask will not retry the visual update until destroyVisual resets the id.
			if (this._protoEntity.isMinAssetVersionMet() && newProtoVisual.isMinAssetVersionMet())
			{
				this._visual.updateVisual(this._drawableEntityId, newProtoVisual);
			}
 	}
 }
	
 // ===========================================================
	// Methods
	// ===========================================================

	public int getDrawableEntityId()
	{
		return _drawableEntityId;
	}

	@Override
	public int getDecorationBonusPercent()
	{
		final ProtoProduct curProduct = this._protoEntity.getProducingProduct(this._drawableEntityId);
		// Zero when no product is tied to the current drawable id.
		return (curProduct != null) ? curProduct.getDecorationBonusPercent() : 0;
	}

	public ArrayList<RoadEntity> getPathableRoadEntities()
	{
		return getPathableRoadEntities(Integer.MAX_VALUE);
	}

	public ArrayList<RoadEntity> getPathableRoadEntities(final int pPathableRoadEntitiesMaximum)
	{
		return getPathableRoadEntities(this, pPathableRoadEntitiesMaximum);
	}

	public static ArrayList<RoadEntity> getPathableRoadEntities(final RoadEntity pRoadEntity)
	{
		return getPathableRoadEntities(pRoadEntity, Integer.MAX_VALUE);
	}

	/**
	 * Seeds the set with the start road, so the result always contains it; the HashSet drops
	 * duplicates, and the returned list has no defined order.
	 */
	public static ArrayList<RoadEntity> getPathableRoadEntities(final RoadEntity pRoadEntity, final int pPathableRoadEntitiesMaximum)
	{
		final HashSet<RoadEntity> pathableRoadEntities = new HashSet<RoadEntity>();
		pathableRoadEntities.add(pRoadEntity);
		getPathableRoadEntities(pRoadEntity, pPathableRoadEntitiesMaximum, pathableRoadEntities);

		return new ArrayList<RoadEntity>(pathableRoadEntities);
	}

	private static void getPathableRoadEntities(final RoadEntity pRoadEntity, final int pPathableRoadEntitiesMaximum, final HashSet<RoadEntity> pathableRoadEntities)
	{
		final Queue<RoadEntity> unvisitedRoadEntities = new LinkedList<RoadEntity>();
		{
			unvisitedRoadEntities.add(pRoadEntity);

			do
			{
				final RoadEntity currentRoadEntity = unvisitedRoadEntities.poll();
				final ArrayList<BaseEntity> neighbors = currentRoadEntity.getNeighbors();
				if (neighbors != null)
				{
					for (int i = neighbors.size() - 1; i >= 0; i--)
					{
						final BaseEntity neighbor = neighbors.get(i);
						if (neighbor instanceof RoadEntity)
						{
							final RoadEntity neighborRoadEnttity = (RoadEntity) neighbor;
							// The cap counts queued and collected roads together: with a maximum
							// of 10 and 9 already counted, one more neighbor may join. A road can
							// be queued twice before it is collected, but the set keeps one copy.
							if (!pathableRoadEntities.contains(neighbor) && unvisitedRoadEntities.size() + pathableRoadEntities.size() < pPathableRoadEntitiesMaximum)
							{
								unvisitedRoadEntities.add(neighborRoadEnttity);
							}
						}
					}
				}
				// Added only after its neighbors are scanned, so the contains check above sees
				// only roads that were already processed.
				pathableRoadEntities.add(currentRoadEntity);
			}
			while (!unvisitedRoadEntities.isEmpty());
		}
	}

	@Override
	public void destroyVisual()
	{
		// Reset before the parent tears down the visual, which forces onNeighborsChanged to pick a
		// drawable id again for the next visual.
		_drawableEntityId = -1;
		super.destroyVisual();
	}

	// ===========================================================
	// Fields
	// ===========================================================

 protected int _lastNeighbourMask = -1;
	protected int _drawableEntityId;
}
