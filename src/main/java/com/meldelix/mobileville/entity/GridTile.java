/*
 * A grid-placed entity that takes its footprint from the prototype's obstruction width and height
 * at construction, keeps a facing, and can be flagged temporary. Moving it notifies the listener
 * with the new cell only when the cell actually changes and the tile is not temporary.
 */
package com.meldelix.mobileville.entity;

import com.meldelix.mobileville.enums.Facing;
import com.meldelix.mobileville.enums.ObstructionType;
import com.meldelix.mobileville.enums.VisualOrientation;
import com.meldelix.mobileville.proto.ProtoEntity;

public abstract class GridTile extends BaseEntity {
    protected Facing mFacing;
    public boolean _isTemporary = false;

    //Constructor//

    public GridTile(int pEntityID, ProtoEntity pProtoEntity, int pGridX, int pGridY,
           VisualOrientation pVisualOrientation, ObstructionType pObstructionType) {

        super(pEntityID, pProtoEntity, pGridX, pGridY, pVisualOrientation, pObstructionType);
        // Sizes the tile from the prototype after the base constructor has run, so both the
        // positioned and unpositioned forms get the same footprint.
        this.setGridSize(pProtoEntity.getObstructionWidth(), pProtoEntity.getObstructionHeight());
    }

    public GridTile(int pEntityID, ProtoEntity pProtoEntity, ObstructionType pObstructionType) {
        super(pEntityID, pProtoEntity, pObstructionType);
        this.setGridSize(pProtoEntity.getObstructionWidth(), pProtoEntity.getObstructionHeight());
    }

    public GridTile(int pEntityID, ProtoEntity pProtoEntity) {
        this(pEntityID, pProtoEntity, ObstructionType.NONE);
    }

    public GridTile(int pEntityID, ProtoEntity pProtoEntity, int pGridX, int pGridY,
                    VisualOrientation pVisualOrientation) {
       this(pEntityID, pProtoEntity, pGridX, pGridY, pVisualOrientation, ObstructionType.NONE);
    }

    //Public methods//

    public Facing getFacing() {
        return this.mFacing;
    }

    public void setFacing(Facing pFacing) {
        this.mFacing = pFacing;
    }
    @Override
    public boolean isTemporary() {
        return _isTemporary;
    }

    //Overriden methods//
    @Override
    public void setGridPosition(int pGridX, int pGridY) {
        // The old cell is captured before super moves the tile, so the check compares against the
        // previous position. For example, moving from (3,4) to (3,4) sends nothing, while moving
        // to (3,5) sends one event.
        int prevX = _gridX;
        int prevY = _gridY;
        super.setGridPosition(pGridX, pGridY);
        if (_listener != null && (pGridX != prevX || pGridY != prevY) && !this.isTemporary())
                _listener.entityGridPositionChanged(getEntityId(), pGridX, pGridY);
    }
}
