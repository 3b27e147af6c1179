/*
 * Strategy for placing a Visual: it works out the scene X and Y and the draw-order Z index from
 * the world layout and the Visual's data.
 */
package com.meldelix.mobileville.renderer.entity.visual.positionmanager;

import com.meldelix.mobileville.renderer.entity.visual.Visual;
import com.meldelix.mobileville.world.layout.IWorldLayout;

public interface IVisualPositionManager {
    float calculateX(IWorldLayout pWorldLayout, Visual<?> pVisual);

    float calculateY(IWorldLayout pWorldLayout, Visual<?> pVisual);

    int calculateZIndex(IWorldLayout pWorldLayout, Visual<?> pVisual);
}
