package com.meldelix.zooville.entity;

import com.meldelix.mobileville.entity.BaseEntity;
import com.meldelix.mobileville.enums.VisualOrientation;
import com.meldelix.mobileville.proto.ProtoEntity;

/**
 * A decorative entity that ignores touch input.
 */
public class ZooPropEntity extends BaseEntity
{
	public ZooPropEntity(int pEntityID, ProtoEntity pProtoEntity)
	{
		super(pEntityID, pProtoEntity);
		
		// Props are not touchable, in both constructors.
		setTouchable(false);
	}

	/**
	 * @param pEntityID The unique ID for this entity.
	 * @param pGridX The starting X grid index for this in the global grid.  Used for loading build mode entity data.
	 * @param pGridY The starting Y grid index for this in the global grid.  Used for loading build mode entity data.
	 * @param pVisualOrientation The visual orientation for this entities visual.
	 */
	public ZooPropEntity(int pEntityID, ProtoEntity pProtoEntity, int pGridX, int pGridY, VisualOrientation pVisualOrientation)
	{
		super(pEntityID, pProtoEntity, pGridX, pGridY, pVisualOrientation);
		
	     setTouchable(false);
	}
}
