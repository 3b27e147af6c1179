/*
 * Base for entities that live in a habitat. It holds the growth stage, a link to the owning
 * habitat, and a detail-mode flag that also drives visibility. Destroying the entity unlinks it
 * from its habitat.
 */
package com.meldelix.zooville.entity;

import com.meldelix.mobileville.entity.BaseEntity;
import com.meldelix.mobileville.enums.EntityStage;
import com.meldelix.mobileville.enums.ObstructionType;
import com.meldelix.mobileville.enums.VisualOrientation;
import com.meldelix.mobileville.proto.ProtoEntity;

public class ZooResidentEntity extends BaseEntity implements IDetailModeEntity
{
    protected EntityStage _stage;
    protected ZooHabitatEntity _residence;

    /**
     * Flag to indicate whether or not this entity should be visible before leaving detail mode.
     **/
    protected boolean _visibleBeforeLeavingDetailMode;

    /**
     * Starts true, so a new resident counts as being in detail mode.
     */
    protected boolean _isDetailMode = true;

    public ZooResidentEntity(int entityId, ProtoEntity pProtoEntity, int pGridX, int pGridY, VisualOrientation pVisualOrientation)
    {
        // The grid position and orientation arguments are ignored; the base always receives 0, 0
        // and UNSPECIFIED.
        super(entityId, pProtoEntity, 0, 0, VisualOrientation.UNSPECIFIED);
    }

    public ZooResidentEntity(int entityId, ProtoEntity pProtoEntity, ObstructionType pObstructionType)
    {
        super(entityId, pProtoEntity, pObstructionType);
    }

    @Override
    public void destroy()
    {
        super.destroy();

        // Removes this entity from the habitat's residents and clears the back-reference, so a
        // second destroy skips this step.
        if(_residence != null)
        {
            _residence.removeResidentEntity(this);
            _residence = null;
        }
    }

    public void setResidence(ZooHabitatEntity pZooHabitat)
    {
        // Sets only this side of the link and does not add the entity to the habitat.
        _residence = pZooHabitat;
    }
    
    public ZooHabitatEntity getResidence()
    {
        return _residence;
    }
    
    public void setStage(EntityStage pStage)
    {
        _stage = pStage;
    }
    
    public EntityStage getStage()
    {
        return _stage;
    }
    
    public boolean atAdultStage()
    {
        return _stage == EntityStage.ADULT;
    }
    
    public boolean atBabyStage()
    {
        return _stage == EntityStage.BABY;
    }
    
    public boolean atUnnamedStage()
    {
        return _stage == EntityStage.UNNAMED;
    }

    @Override
    public void setDetailMode(boolean pDetailMode)
    {
        _isDetailMode = pDetailMode;
        // Leaving detail mode hides the entity, and entering detail mode shows it again.
        setGone(!pDetailMode);
    }
}
