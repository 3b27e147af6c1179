/*
 * Building tile that obstructs with ObstructionType.DEFAULT and tracks a build stage starting at
 * 0; on first placement, doPostCreateWork compares that stage with the prototype's required stage
 * count to choose between the buildup sprite and showing the entity, then runs the base hook.
 */
package com.meldelix.mobileville.entity;

import com.meldelix.mobileville.enums.ObstructionType;
import com.meldelix.mobileville.enums.VisualOrientation;
import com.meldelix.mobileville.proto.ProtoEntity;

public class BuildingEntity extends GridTile {
	protected int _buildStage;
	private int _parentProtoId;
	private boolean _firstTimePlacement;
	private boolean _attemptedMoveIn;
	
	
	
	public BuildingEntity(int pEntityID, ProtoEntity pProtoEntity) {
		super(pEntityID, pProtoEntity, ObstructionType.DEFAULT);
		initBuilding();
	}
	
	private void initBuilding() {
		_buildStage = 0;
	}

	public BuildingEntity(int pEntityID, ProtoEntity pProtoEntity, int pGridX,
			int pGridY, VisualOrientation pVisualOrientation) {
		super(pEntityID, pProtoEntity, pGridX, pGridY, pVisualOrientation, ObstructionType.DEFAULT);
		initBuilding();

		_transactionInProgress = false;
		_firstTimePlacement = false;
		_attemptedMoveIn = false;
	}

	public boolean isConstructionComplete(){
		return false;
	}
	
	public int getBuildStage(){
		return _buildStage;
	}
	
	@Override
	public void doPostCreateWork(boolean initialPlacement){
		if (initialPlacement){
			_firstTimePlacement = true;
			
			// With 3 stages required, stage 1 shows the buildup sprite, stage 3 makes the entity
			// visible, and stage 4 falls to the buildup sprite because isConstructionComplete is
			// false in this class.
			if(getBuildStage() < getProtoEntity().getBuildStagesRequired()){
				displayBuildupSprite();
			}else{

				//Display completion sprite only if it is construction complete or build stage is on finish
				if(isConstructionComplete() || getBuildStage() == getProtoEntity().getBuildStagesRequired()){
					setVisible(true);
				}else{
					//display buildup sprite if build stage is less than finish
					displayBuildupSprite();
				}
			}
			super.doPostCreateWork(initialPlacement);
		}
	}
	


	protected void displayBuildupSprite(){
	
	}

	
	
	
}
