/*
 * Debris grid tile that adds no behavior to GridTile; one constructor takes only id and prototype,
 * the other also a grid position and orientation.
 */
package com.meldelix.mobileville.entity;

import com.meldelix.mobileville.enums.VisualOrientation;
import com.meldelix.mobileville.proto.ProtoEntity;

public class DebrisEntity extends GridTile {

	

	public DebrisEntity(int pEntityID, ProtoEntity pProtoEntity) {
		super(pEntityID, pProtoEntity);
	}

	public DebrisEntity(int pEntityID, ProtoEntity pProtoEntity, int pGridX,
			int pGridY, VisualOrientation pVisualOrientation) {
		super(pEntityID, pProtoEntity, pGridX, pGridY, pVisualOrientation);
	}
}
