package com.meldelix.zooville.visual.collectionsign;

import com.meldelix.mobileville.renderer.entity.visual.VisualData;
import com.meldelix.zooville.entity.ZooAnimalEntity;
import com.meldelix.zooville.entity.ZooHabitatEntity;
import com.meldelix.zooville.entity.ZooResidentEntity;

import java.util.ArrayList;

/**
 * Data representation of a collection sign belonging to a {@link ZooHabitatEntity}.
 */
public class CollectionSign extends VisualData
{
    private static final int GRID_X           = 12;
    private static final int GRID_Y           = 12;

    /**
     * Detail mode starts on; the visual is told of changes through setDetailMode.
     */
    private boolean          _isDetailMode    = true;
    private boolean          mCollectable     = false;
    private ZooHabitatEntity _habitat;

    public CollectionSign()
    {
        super();

        this.setTouchable(true);
        this.setGridPosition(GRID_X, GRID_Y);
    }

    @Override
    public CollectionSignVisual getVisual()
    {
        return (CollectionSignVisual) super.getVisual();
    }

    @Override
    public int getTouchPriority()
    {
        // A collectable sign takes one below Integer.MAX_VALUE, so it wins touches over almost
        // anything else.
        return isCollectable() ? 2147483646 : super.getTouchPriority();
    }

    /**
     * Whether the sign may currently be collected
     */
    public boolean isCollectable()
    {
        return mCollectable;
    }

    public void setDetailMode(final boolean isDetailMode)
    {
        this._isDetailMode = isDetailMode;
        // The visual may not exist yet; state is still kept on the data.
        final CollectionSignVisual visual = this.getVisual();
        if (visual != null)
        {
            visual.setDetailMode(isDetailMode);
        }
    }

    /**
     * Get the {@link ZooHabitatEntity} associated with this sign
     */
    public ZooHabitatEntity getZooHabitatEntity()
    {
        return _habitat;
    }

    public void setZooHabitatEntity(final ZooHabitatEntity habitat)
    {
        _habitat = habitat;
    }

    /**
     * Update the visual's rarity display from {@link #getZooHabitatEntity()}
     */
    public void updateResidentRarity()
    {
        final CollectionSignVisual visual = this.getVisual();
        if (visual != null)
        {
            visual.updateResidentRarity(this.getZooHabitatEntity());
        }
    }

    /**
     * Set whether the sign may be clicked to collect the animal on it
     *
     * @param pCollectable
     */
    public void setCollectable(boolean pCollectable)
    {
        // Animals are only re-animated on a real change, but the visual is always updated so it
        // stays consistent.
        if (this.mCollectable != pCollectable)
        {
            this.mCollectable = pCollectable;

            if (pCollectable)
            {
                pauseAnimalWandering();
            }
            else
            {
                restartAnimalWandering();
            }
        }

        CollectionSignVisual visual = getVisual();
        if (visual != null)
        {
            visual.setCollectable(pCollectable);
        }
    }

    /**
     * Pause animal movement action so they sit idle.
     */
    private void pauseAnimalWandering()
    {
        // Assumes a habitat has been set; a null habitat would throw here.
        ZooHabitatEntity mHabitat = getZooHabitatEntity();

        ArrayList<ZooResidentEntity> residents = mHabitat.getResidentEntities();
        // Both pause and restart just ask each animal to re-pick its animation, which is expected
        // to read the new collectable state.
        for (int i = residents.size() - 1; i >= 0; --i)
        {
            ZooResidentEntity r = residents.get(i);

            if (r instanceof ZooAnimalEntity)
            {
                ZooAnimalEntity e = (ZooAnimalEntity) r;
                e.updateAnimation();
            }
        }
    }

    /**
     * Restart animal animation cycle which has them move/wander around.
     */
    private void restartAnimalWandering()
    {
        ZooHabitatEntity mHabitat = getZooHabitatEntity();

        ArrayList<ZooResidentEntity> residents = mHabitat.getResidentEntities();
        for (int i = residents.size() - 1; i >= 0; --i)
        {
            ZooResidentEntity r = residents.get(i);

            if (r instanceof ZooAnimalEntity)
            {
                ZooAnimalEntity e = (ZooAnimalEntity) r;
                e.updateAnimation();
            }
        }
    }

    /**
     * If sign is collectable, then bounce and change collectable state to false.
     */
    public void collect()
    {
        // Order matters: bounce first, then clearing the flag restarts wandering and updates the
        // visual.
        if (mCollectable)
        {
            bounce();
            setCollectable(false);
        }
    }

    /** Bounce effect on the sign */
    private void bounce()
    {
        final CollectionSignVisual visual = this.getVisual();
        if (visual != null)
        {
            visual.bounce();
        }
    }
}
