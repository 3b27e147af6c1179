/*
 * Eases an animal entity's sprite tint across three channels over a set duration, using
 * AndEngine's triple-value span modifier. The base class works out each channel's eased value. It
 * passes the start values to onSetInitialValues, then the current values to onSetValues on each
 * update. Both callbacks write those values as red, green and blue to the sprite. They do nothing
 * when the entity has no visual or the visual has no sprite.
 */
package com.meldelix.zooville.entity;

import com.meldelix.zooville.visual.animal.ZooAnimalSprite;
import com.meldelix.zooville.visual.animal.ZooAnimalVisual;

import org.andengine.util.modifier.BaseTripleValueSpanModifier;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.IEaseFunction;

public class ZooAnimalTintInterpolationModifier
    extends BaseTripleValueSpanModifier<ZooAnimalEntity>
{
    public ZooAnimalTintInterpolationModifier(float pDuration,
        float pFromValueA,
        float pToValueA,
        float pFromValueB,
        float pToValueB,
        float pFromValueC,
        float pToValueC,
        IEaseFunction pEaseFunction)
    {
        super(pDuration,
            pFromValueA,
            pToValueA,
            pFromValueB,
            pToValueB,
            pFromValueC,
            pToValueC,
            pEaseFunction);
        
        // Keeps the modifier registered on the entity after it finishes rather than having it
        // dropped automatically, so it can be reset and run again.
        setAutoUnregisterWhenFinished(false);
    }

    @Override
    public IModifier<ZooAnimalEntity> deepCopy()
        throws DeepCopyNotSupportedException
    {
        // Always throws, so this modifier can never be deep-copied.
        throw new DeepCopyNotSupportedException();
    }

    @Override
    protected void onSetInitialValues(ZooAnimalEntity pZooAnimalEntity,
        float pRed,
        float pGreen,
        float pBlue)
    {
        ZooAnimalVisual visual = pZooAnimalEntity.getVisual();
        if(visual != null)
        {
            ZooAnimalSprite sprite = visual.getSprite();
            if(sprite != null)
            {
                sprite.setColor(pRed, pGreen, pBlue);
            }
        }
    }

    @Override
    protected void onSetValues(ZooAnimalEntity pZooAnimalEntity,
        float pPerctentageDone,
        float pRed,
        float pGreen,
        float pBlue)
    {
        ZooAnimalVisual visual = pZooAnimalEntity.getVisual();
        if(visual != null)
        {
            ZooAnimalSprite sprite = visual.getSprite();
            if(sprite != null)
            {
                sprite.setColor(pRed, pGreen, pBlue);
            }
        }
    }
}
