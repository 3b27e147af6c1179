/*
 * Business building that tags itself "business" for tracking and skips the base data
 * initialization.
 */
package com.meldelix.mobileville.entity;

import com.meldelix.mobileville.enums.VisualOrientation;
import com.meldelix.mobileville.proto.ProtoEntity;

public class BusinessBuildingEntity extends BuildingEntity {
	
	public BusinessBuildingEntity(int pEntityID, ProtoEntity pProtoEntity) {
		super(pEntityID, pProtoEntity);
	}

	public BusinessBuildingEntity(int pEntityID, ProtoEntity pProtoEntity,
			int pGridX, int pGridY, VisualOrientation pVisualOrientation) {
		super(pEntityID, pProtoEntity, pGridX, pGridY, pVisualOrientation);
	}
	

	@Override
	public String getZtrackCallName() {
		return "business";
	}

  @Override
	protected boolean postDataInitialized() {
		// Skips the base step entirely: id 0 stays 0, the shared id counter is untouched, and
		// postDataUpdated does not run at construction.
		return false;
	}
	

	
}
