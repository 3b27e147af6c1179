/*
 * Visitor avatar entity with the same detail-mode rule as ZooNPCEntity: setDetailMode(false) sets
 * it gone, and setDetailMode(true) makes it visible again. One constructor leaves placement to the
 * base class, and the other takes a grid position and an orientation.
 */
package com.meldelix.zooville.visual.npc;

import com.meldelix.mobileville.entity.NPCVisitorAvatarEntity;
import com.meldelix.mobileville.enums.VisualOrientation;
import com.meldelix.mobileville.proto.ProtoEntity;
import com.meldelix.zooville.entity.IDetailModeEntity;

public class ZooNPCVisitorAvatarEntity extends NPCVisitorAvatarEntity implements IDetailModeEntity {

	public ZooNPCVisitorAvatarEntity(int id, ProtoEntity protoEntity) {
		super(id, protoEntity);
	}

	public ZooNPCVisitorAvatarEntity(int id, ProtoEntity protoEntity,
			int gridPositionX, int gridPositionY, VisualOrientation orientation) {
		super(id, protoEntity, gridPositionX, gridPositionY, orientation);
	}
	
	@Override
	public void setDetailMode(boolean detailed) {
		this.setGone(!detailed);
	}
}
