/*
 * Converts a Visual's grid position into scene coordinates through the world layout, then adds its
 * pixel offsets. While a drag is active, the drag fields stand in for the resting ones. The Z
 * index follows the Visual's ground-level projection Y, and TilePositionManager reuses this X and
 * Y logic.
 */
package com.meldelix.mobileville.renderer.entity.visual.positionmanager;

import com.meldelix.mobileville.renderer.entity.visual.Visual;
import com.meldelix.mobileville.renderer.entity.visual.VisualData;
import com.meldelix.mobileville.world.layout.IWorldLayout;

public class WorldLayoutPositionManager implements IVisualPositionManager {
	public static final WorldLayoutPositionManager POSITION_MANAGER = new WorldLayoutPositionManager();
	
	protected WorldLayoutPositionManager() { }
	
	@Override
	public float calculateX(IWorldLayout pWorldLayout, Visual<?> pVisual) {
        final VisualData data = pVisual.getData();
            // During a drag the drag grid cell and drag offset are used. The sub-cell position
            // still comes from the resting gridSubX and gridSubY.
            return (data.isDragging()) ? (pWorldLayout.getSceneXFromGridCoordinates(data.getDragGridX(), data.getDragGridY(), data.getGridSubX(), data.getGridSubY()) + data.getDragOffsetX()) : (pWorldLayout.getSceneXFromGridCoordinates(data.getGridX(), data.getGridY(), data.getGridSubX(), data.getGridSubY()) + data.getOffsetX());
    }

    @Override
    public float calculateY(IWorldLayout pWorldLayout, Visual<?> pVisual) {
            final VisualData data = pVisual.getData();
            // Altitude is subtracted in both branches, which raises the Visual on screen. For
            // example, layout Y 200 plus offset 10 minus altitude 30 gives 180.
            return (data.isDragging()) ? (pWorldLayout.getSceneYFromGridCoordinates(data.getDragGridX(), data.getDragGridY(), data.getGridSubX(), data.getGridSubY()) + data.getDragOffsetY() - data.getAltitude()) : (pWorldLayout.getSceneYFromGridCoordinates(data.getGridX(), data.getGridY(), data.getGridSubX(), data.getGridSubY()) + data.getOffsetY() - data.getAltitude());
    }

    @Override
    public int calculateZIndex(IWorldLayout pWorldLayout, Visual<?> pVisual) {
            // The int cast truncates a fractional projection Y toward zero before offsetZ is
            // added. For example, 120.7 plus 3 gives 123.
            return (int)pVisual.getGroundLevelProjectionParentY() + pVisual.getData().getOffsetZ();
    }
}
