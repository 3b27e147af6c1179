/*
 * Decoration grid tile whose constructors pass straight through to GridTile and whose only change
 * is reporting "decoration" as its tracking call name.
 */
package com.meldelix.mobileville.entity;

import com.meldelix.mobileville.enums.VisualOrientation;
import com.meldelix.mobileville.proto.ProtoEntity;

public class DecorationEntity extends GridTile {
	public DecorationEntity(int pEntityID, ProtoEntity pProtoEntity) {
		super(pEntityID, pProtoEntity);
	}

	public DecorationEntity(int pEntityID, ProtoEntity pProtoEntity, int pGridX, int pGridY, VisualOrientation pVisualOrientation){
		super(pEntityID, pProtoEntity, pGridX, pGridY, pVisualOrientation);
	}

    @Override
    public String getZtrackCallName()
    {
        return "decoration";
    }
}
