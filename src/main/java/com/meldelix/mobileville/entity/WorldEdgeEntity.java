/*
 * A BaseEntity that always reports no obstruction; its positioned constructor takes no direction
 * and always passes VisualOrientation.UNSPECIFIED.
 */
package com.meldelix.mobileville.entity;

import com.meldelix.mobileville.enums.VisualOrientation;
import com.meldelix.mobileville.proto.ProtoEntity;

public class WorldEdgeEntity extends BaseEntity {

    public WorldEdgeEntity(int id, ProtoEntity protoEntity) {
        super(id, protoEntity);
    }

    public WorldEdgeEntity(int id, ProtoEntity protoEntity, int gridPositionX, int gridPositionY) {
        super(id, protoEntity, gridPositionX, gridPositionY, VisualOrientation.UNSPECIFIED);
    }

    @Override
    public boolean hasObstruction() {
        return false;
    }

}
