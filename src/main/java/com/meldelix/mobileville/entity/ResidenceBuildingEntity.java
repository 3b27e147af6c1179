/*
 * Building that keeps the NPCs who live in it. Both constructors start it in the idle state. The
 * sleep, wake and residenceInit hooks are empty, and childCanSleep always returns false.
 */
package com.meldelix.mobileville.entity;

import com.meldelix.mobileville.enums.VisualOrientation;
import com.meldelix.mobileville.proto.ProtoEntity;

public class ResidenceBuildingEntity extends BuildingEntity
{
	private static enum ResidenceBuildingState
	{
		RESIDENCE_BUILDING_STATE_VILLAGERS_IDLE,
		RESIDENCE_BUILDING_STATE_VILLAGERS_WANDERING,
		RESIDENCE_BUILDING_STATE_VILLAGERS_SLEEPING
	}

	// ===========================================================
	// Fields
	// ===========================================================

	private ResidenceBuildingState _residenceState;
	protected NPC[] _movedInNpcs;

	// ===========================================================
	// Constructors
	// ===========================================================

	public ResidenceBuildingEntity(final int pEntityId, final ProtoEntity pProtoEntity)
	{
		super(pEntityId, pProtoEntity);
		
		initResidence();
	}

	public ResidenceBuildingEntity(final int pEntityId, final ProtoEntity pProtoEntity, final int pGridX, final int pGridY, final VisualOrientation pVisualOrientation)
	{
		super(pEntityId, pProtoEntity, pGridX, pGridY, pVisualOrientation);
		
		initResidence();
	}

 public void putResidentsToBed()
 {
 }

 public void wakeResidents()
 {
 }

 @Override
	public String getZtrackCallName()
	{
		return "";
	}
	
 public NPC[] getMovedInNpcs()
	{
		return _movedInNpcs;
	}

	/**
	 * Stores the caller's array itself, so later changes to that array show through
	 * getMovedInNpcs.
	 */
	public void setMovedInNpcs(NPC[] npcs)
	{
		_movedInNpcs = npcs;
	}

 protected void residenceInit()
 {
 }

 protected boolean childCanSleep(NPCEntity entity)
 {
  return false;
 }

	// ===========================================================
	// Methods
	// ===========================================================

	private void initResidence()
	{
		// This is the only write of the residence state in this class, so it stays at
		// VILLAGERS_IDLE after construction.
		_residenceState = ResidenceBuildingState.RESIDENCE_BUILDING_STATE_VILLAGERS_IDLE;
	}
}
