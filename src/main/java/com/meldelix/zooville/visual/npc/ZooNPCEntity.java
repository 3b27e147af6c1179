/*
 * NPC entity that can be toggled for detail mode: setDetailMode(false) marks it gone and
 * setDetailMode(true) clears that flag. The constructors only forward to NPCEntity.
 */
package com.meldelix.zooville.visual.npc;

import com.meldelix.mobileville.entity.NPCEntity;
import com.meldelix.mobileville.enums.VisualOrientation;
import com.meldelix.mobileville.proto.ProtoEntity;
import com.meldelix.zooville.entity.IDetailModeEntity;

public class ZooNPCEntity extends NPCEntity implements IDetailModeEntity {
    public ZooNPCEntity(int id, ProtoEntity proto) {
        super(id, proto);
    }

    public ZooNPCEntity(int id, ProtoEntity proto, int x, int y, VisualOrientation orientation) {
        super(id, proto, x, y, orientation);
    }

	@Override
	public void setDetailMode(boolean detailed) {
		this.setGone(!detailed);
	}

}
