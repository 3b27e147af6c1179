/*
 * Building on the road network that also serves as a BonusSource. It accepts only RoadEntity
 * neighbors and takes its decoration bonus from the product its proto entity produces.
 */
package com.meldelix.mobileville.entity;

import com.meldelix.mobileville.bonus.BonusSource;
import com.meldelix.mobileville.enums.VisualOrientation;
import com.meldelix.mobileville.proto.ProtoEntity;

public class RoadBuildingEntity extends BuildingEntity implements BonusSource
{
	// ===========================================================
	// Constructors
	// ===========================================================

	public RoadBuildingEntity(final int pEntityID, final ProtoEntity pProtoEntity)
	{
		super(pEntityID, pProtoEntity);
	}

	public RoadBuildingEntity(final int pEntityID, final ProtoEntity pProtoEntity, final int pGridX, final int pGridY, final VisualOrientation pVisualOrientation)
	{
		super(pEntityID, pProtoEntity, pGridX, pGridY, pVisualOrientation);
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	public boolean isValidNeighbor(final BaseEntity pNeighbor)
	{
		return (pNeighbor instanceof RoadEntity);
	}

	@Override
	public int getDecorationBonusPercent()
	{
		// Uses the no-argument getProducingProduct, unlike RoadEntity, which picks the product by
		// drawable id and falls back to 0.
		return this.getProtoEntity().getProducingProduct().getDecorationBonusPercent();
	}
}
