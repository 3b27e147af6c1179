/*
 * Visual data carrying a fruit id, with a touch priority just below Integer.MAX_VALUE.
 */
package com.meldelix.zooville.visual.fruitdrop;

import com.meldelix.mobileville.renderer.entity.visual.VisualData;

public class FruitDrop extends VisualData
{
    public final int _fruitId;
    
    public FruitDrop(int fruitId)
    {
        _fruitId = fruitId;
        setTouchPriority(Integer.MAX_VALUE - 1);
    }
}
