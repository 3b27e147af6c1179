package com.meldelix.zooville.entity;

import com.meldelix.mobileville.entity.RoadBuildingEntity;
import com.meldelix.mobileville.enums.VisualOrientation;
import com.meldelix.mobileville.proto.ProtoEntity;
import com.meldelix.zooville.visual.road.ZooRoadBuildingVisual;

/**
 * A road building whose visual is always the zoo-specific road building visual.
 */
public class ZooRoadBuildingEntity extends RoadBuildingEntity
{
	public ZooRoadBuildingEntity(int pEntityID, ProtoEntity pProtoEntity)
	{
		super(pEntityID, pProtoEntity);
	}

	/**
	 * @param pEntityID The unique ID for this entity.
	 * @param pGridX The starting X grid index for this in the global grid.  Used for loading build mode entity data.
	 * @param pGridY The starting Y grid index for this in the global grid.  Used for loading build mode entity data.
	 * @param pVisualOrientation The visual orientation for this entities visual.
	 */
	public ZooRoadBuildingEntity(int pEntityID, ProtoEntity pProtoEntity, int pGridX, int pGridY, VisualOrientation pVisualOrientation)
	{
		super(pEntityID, pProtoEntity, pGridX, pGridY, pVisualOrientation);
	}
	
	@Override
	public ZooRoadBuildingVisual getVisual()
	{
		// The cast fails if a visual of another type was set.
		return (ZooRoadBuildingVisual)super.getVisual();
	}

}
