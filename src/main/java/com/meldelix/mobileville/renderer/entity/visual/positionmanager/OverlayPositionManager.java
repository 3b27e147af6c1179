/*
 * Places a Visual by its own offsets and never reads the world layout. The Z index is taken
 * relative to the Visual it chases, when there is one. Callers share the one instance exposed
 * through POSITION_MANAGER, and the protected constructor limits direct construction to subclasses
 * and this package.
 */
package com.meldelix.mobileville.renderer.entity.visual.positionmanager;

import com.meldelix.mobileville.renderer.entity.visual.Visual;
import com.meldelix.mobileville.renderer.entity.visual.VisualData;
import com.meldelix.mobileville.world.layout.IWorldLayout;

public class OverlayPositionManager implements IVisualPositionManager {
	public static final OverlayPositionManager POSITION_MANAGER = new OverlayPositionManager();
	
	protected OverlayPositionManager() {
		
	}
	
	@Override
	public float calculateX(IWorldLayout pWorldLayout, Visual<?> pVisual) {
		final VisualData data = pVisual.getData();
		// While a drag is active, the drag offset replaces the resting offset. It is not added to
		// it.
		return (data.isDragging()) ? data.getDragOffsetX() : data.getOffsetX();
    }

    @Override
    public float calculateY(IWorldLayout pWorldLayout, Visual<?> pVisual) {
            final VisualData data = pVisual.getData();
            return (data.isDragging()) ? data.getDragOffsetY() : data.getOffsetY();
    }

    @Override
    public int calculateZIndex(IWorldLayout pWorldLayout, Visual<?> pVisual) {
            final VisualData data = pVisual.getData();
            final Visual<?> parent = pVisual.getChaseVisual();
            // With a chase visual at Z index 40 and offsetZ 2 the result is 42. Without a chase
            // visual, offsetZ alone is the Z index.
            return (parent != null) ? (parent.getZIndex() + data.getOffsetZ()) : data.getOffsetZ();
    }
}
