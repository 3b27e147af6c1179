/*
 * Keeps the grid-based X and Y placement it inherits from WorldLayoutPositionManager. Tiles are
 * instead ordered by grid cell and footprint, not by ground-level projection.
 */
package com.meldelix.mobileville.renderer.entity.visual.positionmanager;

import com.meldelix.mobileville.renderer.entity.visual.Visual;
import com.meldelix.mobileville.renderer.entity.visual.VisualData;
import com.meldelix.mobileville.world.layout.IWorldLayout;

public class TilePositionManager extends WorldLayoutPositionManager {
	public static final TilePositionManager POSITION_MANAGER = new TilePositionManager();
	
	protected TilePositionManager() { }
	
	@Override
	public int calculateZIndex(IWorldLayout pWorldLayout, Visual<?> pVisual) {
        final VisualData data = pVisual.getData();
        // A dragged tile gets Integer.MAX_VALUE, which sorts after every other index. That branch
        // returns it without adding offsetZ. Otherwise the layout turns cell, sub-cell and size
        // into an index, and offsetZ is added.
        return (data.isDragging()) ? Integer.MAX_VALUE : (pWorldLayout.getZIndexFromGridPosition(data.getGridX(), data.getGridY(), data.getGridSubX(), data.getGridSubY(), data.getGridWidth(), data.getGridHeight()) + data.getOffsetZ());
	}
}
