/*
 * Handles taps and drags on scene entities while editing the world. A tap on a movable entity
 * begins a MoveOperation on the controller's operation stack, and a tap elsewhere completes
 * whatever move is in progress; both only happen while _allowSelection is set. During a drag,
 * scene coordinates are snapped to grid cells, the entity's drag position and obstruction flag are
 * updated per cell, and the controller is told of each change on its worker thread. Releasing the
 * drag commits the grid position only if the final cell is not obstructed, then ends the drag and
 * notifies the controller once more.
 */
package com.meldelix.mobileville.controller.operation.listener;

import com.meldelix.mobileville.controller.VilleController;
import com.meldelix.mobileville.controller.operation.MoveOperation;
import com.meldelix.mobileville.controller.operation.VilleOperation;
import com.meldelix.mobileville.entity.BaseEntity;
import com.meldelix.mobileville.entity.GridTile;
import com.meldelix.mobileville.obstruction.ObstructionManager;
import com.meldelix.mobileville.renderer.entity.scene.VilleScene;
import com.meldelix.mobileville.renderer.entity.visual.VisualData;
import com.meldelix.mobileville.renderer.touch.listener.BaseVilleTouchListener;
import com.meldelix.mobileville.world.layout.IWorldLayout;

import org.andengine.util.adt.bounds.IIntBounds;

public class EditTouchListener extends BaseVilleTouchListener
{
    /**
     * Off by default; while false, onClicked does nothing at all, so taps neither start nor
     * complete a move.
     */
    public boolean _allowSelection = false;

    public EditTouchListener(VilleController controller)
    {
        super(controller);
    }

    /**
     * Only GridTile instances qualify; subclasses can override this to change what a tap may pick
     * up.
     */
    public boolean allowMove(final VisualData entity)
    {
        return entity instanceof GridTile;
    }
    
    @Override
    public void onClicked(VisualData entity, final VilleScene scene,
            float sceneX, float sceneY, int pPointerId) {
        if (_allowSelection) {
            if (entity != null && entity instanceof BaseEntity
                    && allowMove(entity)) {
                MoveOperation moveOperation = new MoveOperation((BaseEntity) entity);
                getController().getOperationStack().beginOperation(moveOperation);
            } else {
                // Reached for a null entity, a non-BaseEntity or one allowMove rejects; a
                // MoveOperation in progress is completed, any other current operation is left
                // alone.
                VilleOperation operation = getController().getOperationStack()
                        .getCurrentOperation();
                if (operation instanceof MoveOperation) {
                    getController().getOperationStack().completeOperation(
                            operation, 0);
                }
            }
        }
    }

    @Override
    public boolean onDragStarted(VisualData entity, VilleScene scene,
            int pPointerID) {
        // A drag is accepted only when it starts on an entity.
        return entity != null;
    }

    @Override
    public boolean onDrag(final VisualData entity, VilleScene scene, float sceneX,
                          float sceneY, final int pPointerID) {
        if (entity != null) {

            IWorldLayout worldLayout = scene.getWorldLayout();
            final int gridX = worldLayout.getSnappedGridXFromSceneCoordinates(sceneX, sceneY);
            final int gridY = worldLayout.getSnappedGridYFromSceneCoordinates(sceneX, sceneY);
            final VilleController controller = getController();
            final ObstructionManager obstructionManager =
                    controller.getObstructionManager();
            // Work happens only when the snapped cell is in bounds and differs from the last drag
            // cell, so motion within one cell or outside the world triggers no obstruction check
            // or notification, yet the method still returns true.
            if (obstructionManager.isInBounds(gridX, gridY, entity)
                    && (entity.getDragGridX() != gridX || entity
                            .getDragGridY() != gridY)) {

                // Taken before setDragPosition, so the controller receives the extents the entity
                // had before this step.
                final IIntBounds oldBounds = getOldbounds(entity);

                // check if it is obstructed
                entity.setObstructed(isObstructed(obstructionManager, gridX, gridY, entity));

                entity.setDragPosition(gridX, gridY);

                controller.runOnWorkerThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        controller.onEntityMoved(entity, oldBounds);
                    }
                });
            }
            return true;
        }
        return false;
    }
    
    @Override
    public void onDragFinished(final VisualData entity, VilleScene scene,
            float sceneX, float sceneY, int pPointerID) {
        if (entity != null) {
            
            final IIntBounds oldBounds = getOldbounds(entity);

            // Cleared whatever the outcome; the final cell's obstruction is tested below but the
            // flag is not set again.
            entity.setObstructed(false);

            IWorldLayout worldLayout = scene.getWorldLayout();
            int gridX = worldLayout.getSnappedGridXFromSceneCoordinates(sceneX, sceneY);
            int gridY = worldLayout.getSnappedGridYFromSceneCoordinates(sceneX, sceneY);

            final VilleController controller = getController();
            
            final ObstructionManager obstructionManager =
                    controller.getObstructionManager();
            
            // Releasing outside the world falls back to the last in-bounds cell that onDrag
            // recorded as the drag position.
            if (!obstructionManager.isInBounds(gridX, gridY, entity)) {
                gridX = entity.getDragGridX();
                gridY = entity.getDragGridY();
            }
            
            
            boolean isObstruction = isObstructed(obstructionManager, gridX, gridY, entity);
            // An obstructed target leaves the grid position unchanged.
            if (!isObstruction) {
                entity.setGridPosition(gridX, gridY);
            }
            
            entity.endDrag();

            controller.runOnWorkerThread(new Runnable() {
                
                @Override
                public void run() {
                    controller.onEntityMoved(entity, oldBounds);
                }
            });
        }
    }

    /**
     * Protected hook so a subclass can change the obstruction rule used by both onDrag and
     * onDragFinished.
     */
    protected boolean isObstructed(final ObstructionManager pObstructionManager, int pGridX, int pGridY, VisualData pVisualData) {
        return pObstructionManager.isObstructed(pGridX, pGridY, pVisualData);
        
    }
    
    /**
     * Gets back the old coordinate bounds of a visual data.
     * 
     * @param visualData
     * @return
     */
    protected IIntBounds getOldbounds(VisualData visualData) {
        final int minX = visualData.getXMin();
        final int minY = visualData.getYMin();
        final int maxX = visualData.getXMax();
        final int maxY = visualData.getYMax();
        // The four values are copied into final locals, so these bounds stay fixed even after the
        // entity moves and can be read later on the worker thread.
        final IIntBounds oldBounds = new IIntBounds() {

            @Override
            public int getXMin() {
                return minX;
            }

            @Override
            public int getYMin() {
                return minY;
            }

            @Override
            public int getXMax() {
                return maxX;
            }

            @Override
            public int getYMax() {
                return maxY;
            }
            
        };
        return oldBounds;
    }
}
