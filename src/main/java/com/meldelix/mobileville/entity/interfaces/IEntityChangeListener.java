package com.meldelix.mobileville.entity.interfaces;

/**
 * Receives grid position and state changes from entities; the factory attaches one per created
 * entity, possibly null.
 */
public interface IEntityChangeListener {

    /***
     * Callback triggered whenever an entity's position on the grid changes.
     *
     * @param gridPositionX The entity's new location (x component) on the isometric grid.
     * @param gridPositionY The entity's new location (y component) on the isometric grid.
     */
    void entityGridPositionChanged(int entityId, int gridPositionX, int gridPositionY);

    /***
     * Generic callback triggered whenever a state change occurs on an entity.
     */
    void entityStateChanged(int entityId, int state, boolean fromUser);
}
