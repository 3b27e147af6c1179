/*
 * Storage building that adds nothing to BuildingEntity except an empty getZtrackCallName value;
 * both constructors pass their arguments straight to the parent.
 */
package com.meldelix.mobileville.entity;

import com.meldelix.mobileville.enums.VisualOrientation;
import com.meldelix.mobileville.proto.ProtoEntity;

public class StorageBuildingEntity extends BuildingEntity
{
	// ===========================================================
	// Constructors
	// ===========================================================

	public StorageBuildingEntity(final int pEntityId, final ProtoEntity pProtoEntity)
	{
		super(pEntityId, pProtoEntity);
	}

	public StorageBuildingEntity(final int pEntityId, final ProtoEntity pProtoEntity, final int pGridX, final int pGridY, final VisualOrientation pVisualOrientation)
	{
		super(pEntityId, pProtoEntity, pGridX, pGridY, pVisualOrientation);
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	public String getZtrackCallName()
	{
		// Returns an empty string instead of a name, as ResidenceBuildingEntity does.
		return "";
	}

}
