/*
 * NPC entity type for visitor avatars that adds no state or behaviour of its own; both
 * constructors pass their arguments straight to NPCEntity.
 */
package com.meldelix.mobileville.entity;

import com.meldelix.mobileville.enums.VisualOrientation;
import com.meldelix.mobileville.proto.ProtoEntity;

public class NPCVisitorAvatarEntity extends NPCEntity {
	public NPCVisitorAvatarEntity(int entityId, final ProtoEntity pProtoEntity) {
		super(entityId, pProtoEntity);
	}

	public NPCVisitorAvatarEntity(int entityId, final ProtoEntity pProtoEntity, final int pGridX, int pGridY, VisualOrientation pVisualOrientation) {
		super(entityId, pProtoEntity, pGridX, pGridY, pVisualOrientation);
	}
}
