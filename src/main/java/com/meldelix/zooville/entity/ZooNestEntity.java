package com.meldelix.zooville.entity;

import com.meldelix.mobileville.enums.EntityRarityType;
import com.meldelix.mobileville.enums.EntityStage;
import com.meldelix.mobileville.enums.ObstructionType;
import com.meldelix.mobileville.enums.VisualOrientation;
import com.meldelix.mobileville.proto.ProtoEntity;
import com.meldelix.zooville.enums.AnimalState;
import com.meldelix.zooville.visual.statusbubble.ZooNestStatusBubble;

public class ZooNestEntity extends ZooResidentEntity implements IDetailModeEntity
{
    /**
     * The entity stage the nest should visually represent.
     */
    protected EntityStage _currentVisualStage;
    
    /**
     * Epoch time when the baby animal is expected to be delivered.
     */
    protected long _deliveredAt;
    
    /**
     * Number of the slot in the try that this nest is recorded on.
     */
    protected int _trySlot;
    
    /**
     * Slot in the stork action occupied by this nest
     */
    protected int _storkSlot;  
    
    /**
     * Epoch time when the baby animal will wither.
     */
    protected long _witheredAt;
    
    /**
     * Set to true once the user has manually accelerated this nest.
     */
    public boolean _wasAcceleratedThisVisit;

    /**
     * True if the user can accelerate the progress of this nest.
     */
    public boolean _canBeAccelerated;
    
    /**
     * database object for the species represented by this nest
     */
    public ProtoEntity _speciesProtoEntity;
    
    /**
     * Rarity of this nest.
     */
    public EntityRarityType _rarity;

    /**
     * Status bubble to display animal status (withering, delivering, etc).
     */
    private ZooNestStatusBubble _statusBubble;
	
	
    /**
     * @param pEntityID The unique ID for this entity.
     * @param pProtoEntity Prototype for this zooville nest entity.
     */
    public ZooNestEntity(int pEntityID, ProtoEntity pProtoEntity)
    {
        super(pEntityID, pProtoEntity, ObstructionType.NONE);
        
        initNest();
    }
    
    /**
     * The grid position and orientation arguments are ignored.
     * 
     * @param pEntityID The unique ID for this entity.
     */
    public ZooNestEntity(int pEntityID, ProtoEntity pProtoEntity, int pGridX, int pGridY, VisualOrientation pVisualOrientation)
    {
        // The grid position and orientation are replaced with 0, 0 and UNSPECIFIED, because a nest
        // is placed by its residence and not on the grid.
        super(pEntityID, pProtoEntity, 0, 0, VisualOrientation.UNSPECIFIED);
        
        initNest();
    }
    
    @Override
    public int getTouchPriority()
    {
        if (_canBeAccelerated && !_wasAcceleratedThisVisit)
        {
            // This is one below the maximum, so a nest that can still be accelerated wins touches
            // over most entities while leaving the top value free.
            return Integer.MAX_VALUE - 1;
        }
        return super.getTouchPriority();
    }
    /**
     * Returns true once the stork has been called.
     * 
     * @param pVisitingZoo If true, an egg is in delivery when the timer is set rather than when the stork is on the way.
     * 
     * @return True if the stork has been called to attempt to deliver the baby animal of this nest.
     */
    public boolean hasDeliveryStarted(boolean pVisitingZoo)
    {
        // A stork slot of -1 means no stork has been called. When visiting, only the timer counts,
        // so a deliveredAt of 0 always means delivery has not started.
        return (pVisitingZoo || getStorkSlot() >= 0) && getDeliveredAt() > 0;
    }
    
    public boolean hasDeliveryStarted()
    {
        return hasDeliveryStarted(false);
    }

    /**
     * Returns true if delivery of the baby animal of this nest has started and the delivery time has not been reached yet.
     * @param pCurrentTime The current time according to the server.
     * @param pVisitingZoo If true, an egg is in delivery when the timer is set rather than when the stork is on the way.
     * @return True if the baby animal of this nest is still being delivered.
     */
    public boolean isInDelivery(long pCurrentTime, boolean pVisitingZoo)
    {
        return (pVisitingZoo || getStorkSlot() >= 0) && getDeliveredAt() > 0 && pCurrentTime < getDeliveredAt();
    }
    
    public boolean isInDelivery(long pCurrentTime)
    {
        return isInDelivery(pCurrentTime, false);
    }
    
    /**
     * Returns true if delivery of the baby animal of this nest has completed and it has not withered yet.
     * @param pCurrentTime The current time according to the server.
     * @param pVisitingZoo If true, an egg is in delivery when the timer is set rather than when the stork is on the way.
     * @return True if the baby animal of this nest has been delivered and has not withered.
     */
    public boolean isReadyForDelivery(long pCurrentTime, boolean pVisitingZoo)
    {
        // The window is half-open: from deliveredAt inclusive to witheredAt exclusive. If
        // witheredAt is 0 the result is always false.
        return (pVisitingZoo || getStorkSlot() >= 0) && getDeliveredAt() > 0 && pCurrentTime >= getDeliveredAt() && pCurrentTime < getWitheredAt();
    }
    
    public boolean isReadyForDelivery(long pCurrentTime)
    {
        return isReadyForDelivery(pCurrentTime, false);
    }
    
    /**
     * Returns 0 while visiting a zoo.
     */
    public long timeRemainingToDelivery(long pCurrentTime, boolean pVisitingZoo)
    {
        // This can go negative once the delivery time has passed; callers must clamp it if needed.
        return (!pVisitingZoo && getStorkSlot() >= 0 && getDeliveredAt() != 0)?(getDeliveredAt() - pCurrentTime):0;
    }

    public long timeRemainingToDelivery(long pCurrentTime)
    {
        return timeRemainingToDelivery(pCurrentTime, false);
    }

    /**
     * Returns true if the zoo nest has been delivered and should be visually updated to represent the
     * baby animal.
     * 
     * @param pCurrentTime Current time according to the server.
     * @return True if the delivery of this egg is complete.
     */
    public boolean hasDelivered(long pCurrentTime, boolean pVisitingZoo)
    {
        return (pVisitingZoo || getStorkSlot() >= 0) && getDeliveredAt() > 0 && getDeliveredAt() <= pCurrentTime;
    }
    
    public boolean hasDelivered(long pCurrentTime)
    {
        return hasDelivered(pCurrentTime, false);
    }
    
    /**
     * Returns true if the baby animal has withered.
     * 
     * @param pCurrentTime Current time according to the server.
     * @return True if the wither time of the baby animal of this nest has passed.
     */
    public boolean isWithered(long pCurrentTime, boolean pVisitingZoo)
    {
        // This uses a strict greater-than, so at exactly witheredAt the nest is neither ready (the
        // window is exclusive) nor withered.
        return (pVisitingZoo || getStorkSlot() >= 0) && getWitheredAt() > 0 && pCurrentTime > getWitheredAt();
    }
    
    public boolean isWithered(long pCurrentTime)
    {
        return isWithered(pCurrentTime, false);
    }
    
    public EntityStage getCurrentVisualStage()
    {
        return _currentVisualStage;
    }
    
    @Override
    public void setStage(EntityStage pStage)
    {
        setCurrentVisualStage(pStage);
    }
    
    public void setCurrentVisualStage(EntityStage pEntityStage)
    {
        // When the stage is unchanged, this skips the visual reload and the bubble refresh.
        if(_stage != pEntityStage)
        {
            _stage = pEntityStage;
            _currentVisualStage = pEntityStage;
            
            if(_visual != null)
            {
                // The visual swaps to the proto's art for the new stage and then repositions the
                // bubble to match its new size.
                _visual.updateVisual(getProtoEntityId(), _protoEntity.getProtoVisualByStage(pEntityStage));
                refreshStatusBubble();
            }
        }
    }

    public void setStatusBubble(ZooNestStatusBubble pStatusBubble)
    {
        // Only a replaced bubble is destroyed, so passing the current bubble again just refreshes
        // it.
        if (pStatusBubble != _statusBubble)
        {
            if (_statusBubble != null)
                _statusBubble.destroy();
            _statusBubble = pStatusBubble;
        }

        refreshStatusBubble();
    }

    public ZooNestStatusBubble getStatusBubble()
    {
        return _statusBubble;
    }

    public void refreshStatusBubble()
    {
        if (_statusBubble != null && _isDetailMode && getVisual() != null)
        {
            float xOffet = 0;
            // The bubble starts one scaled visual-height above the nest origin before the per-icon
            // adjustment is applied.
            float yOffet = -getVisual().getHeight() * getVisual().getScaleY();
            ZooNestStatusBubble.ZooNestStatusIcon bubbleIcon = _statusBubble.getIcon();
            // There is no bubble to show once the nest has been accelerated this visit or when no
            // icon is set.
            if (bubbleIcon == null || _wasAcceleratedThisVisit)
            {
                _statusBubble.setGone(true);
                return;
            }

            switch (bubbleIcon)
            {
                case BABY_IN_DELIVERY:
                    xOffet -= getVisual().getWidth() * 0.08f; // Shift left
                    yOffet += getVisual().getHeight() * 0.45f;
                    break;
                case BABY_DELIVERED:
                case BABY_WITHERED:
                    xOffet += -5;
                    yOffet += 15;
                    break;
                default:
                    break;
            }
            _statusBubble.setOffset(xOffet, yOffet);
            _statusBubble.setGone(false);
        }
    }
    
    /**
     * Hides the nest when not in detail mode, when it has no residence, or when the residence is ready
     * to harvest and the nest is neither in delivery nor delivered; shows it otherwise.
     */
    public void updateVisibility(long pCurrentTime)
    {
        boolean shouldUpdateAndShow = true;
        //don't show when not in detail mode
        if (!_isDetailMode)
            shouldUpdateAndShow = false;
        else
        {
            //if parent animal ready to harvest, hide the nest unless a delivery is pending or done
            ZooHabitatEntity parent = getResidence();
            if(parent == null)
                shouldUpdateAndShow = false;
            else if (parent.isReadyToHarvest())
            {
                // Uses the non-visiting checks, so these require a stork slot.
                if (!this.isInDelivery(pCurrentTime) && !this.hasDelivered(pCurrentTime))
                    shouldUpdateAndShow = false;
            }
        }
        setGone(!shouldUpdateAndShow);
    }
    
    public long getDeliveredAt()
    {
        return _deliveredAt;
    }
    
    public void setDeliveredAt(long pDeliveredAt)
    {
        _deliveredAt = pDeliveredAt;
    }

    public long getWitheredAt()
    {
        return _witheredAt;
    }
    
    public void setWitheredAt(long pWitheredAt)
    {
        _witheredAt = pWitheredAt;
    }
    
    public int getTrySlot()
    {
        return _trySlot;
    }
    
    public void setTrySlot(int pTrySlot)
    {
        _trySlot = pTrySlot;
    }
    
    public int getStorkSlot()
    {
        return _storkSlot;
    }
    
    public void setStorkSlot(int pStorkSlot)
    {
        _storkSlot = pStorkSlot;
    }

    public AnimalState getState()
    {
        return AnimalState.HUNGRY;
    }
    
    /**
     * Always clears the wither time. It returns true only when the player pays and the nest was
     * already withered.
     */
    public boolean unwither(boolean pPaying, long pCurrentTime)
    {
        boolean witherTransactionNeeded = false;
        if (pPaying && isWithered(pCurrentTime))
        {
            witherTransactionNeeded = true;
        }
        setWitheredAt(0);
        return witherTransactionNeeded;
    }
    
    private void initNest()
    {
        // The stork and try slots start at -1, which makes every delivery check false until a slot
        // is assigned.
        setScale(0.7f);
        setCurrentVisualStage(EntityStage.NEST);
        _wasAcceleratedThisVisit = false;
        _canBeAccelerated = false;
        _rarity = EntityRarityType.UNSPECIFIED;
        setStorkSlot(-1);
        setTrySlot(-1);
    }

    @Override
    public int witherTime()
    {
        return _speciesProtoEntity.getWitheredTime();
    }

    @Override
    public int deliveryTime()
    {
        return _speciesProtoEntity.getDeliveryTime();
    }

    @Override
    public int deliveryCashCost()
    {
        return _speciesProtoEntity.getDeliveryCashCost();
    }

    @Override
    public void setDetailMode(boolean pDetailMode)
    {
        // Entering detail mode only sets the flag; visibility is left unchanged.
        if(pDetailMode)
            super._isDetailMode = pDetailMode;
        else
            super.setDetailMode(pDetailMode);
    }

    @Override
    public void setGone(boolean pGone) 
    {
        super.setGone(pGone);
        if (_statusBubble!=null) {
            // On show, the bubble is not made visible directly; refreshStatusBubble decides
            // whether it should appear.
            if (pGone)
                _statusBubble.setGone(pGone);
            else
                this.refreshStatusBubble();
        }   
    }

    @Override
    public void destroy()
    {
        // The bubble is destroyed before super.destroy, so it never outlives the nest.
        if (_statusBubble != null)
        {
            _statusBubble.destroy();
            _statusBubble = null;
        }
        super.destroy();
    }

}
