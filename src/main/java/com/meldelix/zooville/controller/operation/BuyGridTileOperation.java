/*
 * Buys a single grid tile, placing it at or near the camera's centre tile and recentring the
 * camera on it. After a purchase is finalized, a road tile the player can still afford starts
 * another BuyGridTileOperation seeded with this tile's position, so consecutive roads continue
 * from the last one. begin also notifies the bonus manager of the new entity under the engine
 * lock. cancel gives back the entity id, removes the tile's obstruction and destroys the tile.
 */
package com.meldelix.zooville.controller.operation;

import com.meldelix.mobileville.controller.VilleController;
import com.meldelix.mobileville.controller.concurrent.LockManager;
import com.meldelix.mobileville.controller.operation.BuyOperation;
import com.meldelix.mobileville.controller.operation.VillePlayState;
import com.meldelix.mobileville.entity.BaseEntity;
import com.meldelix.mobileville.entity.GridTile;
import com.meldelix.mobileville.enums.EntityType;
import com.meldelix.mobileville.obstruction.ObstructionManager;
import com.meldelix.mobileville.proto.ProtoEntityLight;
import com.meldelix.mobileville.renderer.entity.scene.VilleScene;
import com.meldelix.mobileville.renderer.ui.VilleCamera;
import com.meldelix.mobileville.world.layout.IWorldLayout;
import com.meldelix.zooville.controller.ZooVilleController;

public class BuyGridTileOperation extends BuyOperation
{
    protected boolean _isCash;

    protected GridTile _gridTile;

    protected boolean _isRepeat = false;
    protected boolean _isRepeatable = false;
    /**
     * Integer.MIN_VALUE means no suggestion. Only a repeat operation gets real values, set by the
     * operation that created it.
     */
    protected int _suggestedGridTileX = Integer.MIN_VALUE;
    protected int _suggestedGridTileY = Integer.MIN_VALUE;
    protected int _previousGridTileX = Integer.MIN_VALUE;
    protected int _previousGridTileY = Integer.MIN_VALUE;

    protected VilleCamera _camera;
    protected VilleScene _scene;

    public BuyGridTileOperation(VilleCamera camera, VilleScene scene, ProtoEntityLight protoEntity, boolean isCash)
    {
        super(protoEntity);

        _camera = camera;
        _scene = scene;

        _isCash = isCash;

        // Only road tiles repeat; every other type ends after one purchase.
        _isRepeatable = _protoEntity._type == EntityType.ROAD;
    }

    public boolean isRepeatable()
    {
        return _isRepeatable;
    }

    @Override
    protected BaseEntity createEntity(VilleController controller)
    {
        _gridTile = ((ZooVilleController)controller).beginGridTilePurchase(_protoEntity.getProtoEntity());

        IWorldLayout worldLayout = _scene.getWorldLayout();

        ObstructionManager obstructionManager = controller.getObstructionManager();

        // A repeat reuses the tile suggested by the previous operation while that tile is in
        // bounds. The first operation, or an out-of-bounds suggestion, falls back to the tile
        // under the camera centre.
        if (!_isRepeat || !obstructionManager.isInBounds(_suggestedGridTileX, _suggestedGridTileY))
        {
            float cameraCenterX = _camera.getCenterX();
            float cameraCenterY = _camera.getCenterY();

            _suggestedGridTileX = worldLayout.getSnappedGridXFromSceneCoordinates(cameraCenterX, cameraCenterY);
            _suggestedGridTileY = worldLayout.getSnappedGridYFromSceneCoordinates(cameraCenterX, cameraCenterY);
        }

        // Add the entity to the obstruction manager if placeable (snap to a nearby suggested position)
        _itemIsPlaceable = obstructionManager.positionAtClosestPossibleGridPosition(_suggestedGridTileX, _suggestedGridTileY, _gridTile, true, 1000);
        if(_itemIsPlaceable)
        {
            LockManager lockManager = controller.getLockManager();
            lockManager.acquireWriteLock();
            try
            {
                obstructionManager.addObstruction(_gridTile);
            }
            finally
            {
                lockManager.releaseWriteLock();
            }
        }
        else
        {
            // With no free spot nearby, the tile is left on the suggestion, flagged obstructed and
            // kept out of the obstruction manager.
            _gridTile.setGridPosition(_suggestedGridTileX, _suggestedGridTileY);
            _gridTile.setObstructed(true);
        }

        // The camera centres on the middle of the tile footprint with integer halves. For example,
        // a 1 by 1 tile at (7, 3) gives (7 + 0, 3 + 0).
        int newCameraCenterX = worldLayout.getSceneXFromGridCoordinates(_gridTile.getGridX() + _gridTile.getGridWidth() / 2, _gridTile.getGridY() + _gridTile.getGridHeight() / 2);
        int newCameraCenterY = worldLayout.getSceneYFromGridCoordinates(_gridTile.getGridX() + _gridTile.getGridWidth() / 2, _gridTile.getGridY() + _gridTile.getGridHeight() / 2);
        _camera.setCenterDirect(newCameraCenterX, newCameraCenterY);
        _camera.setCenter(newCameraCenterX, newCameraCenterY);

        return _gridTile;
    }

    @Override
    protected void begin(VilleController controller, VillePlayState playState)
    {
        super.begin(controller, playState);

        LockManager lockManager = controller.getLockManager();
        lockManager.acquireEngineLock();
        try
        {
            controller.getBonusManager().onEntityPlayStateChanged(_entity);
        }
        finally
        {
            lockManager.releaseEngineLock();
        }
    }

    @Override
    protected boolean complete(VilleController controller, int action)
    {
        // If the controller refuses to finalize, complete returns false, and neither rewards nor a
        // follow-up road are produced.
        if (!((ZooVilleController)controller).finalizeGridTilePurchase(_gridTile, _entity.getGridX(), _entity.getGridY()))
        {
            return false;
        }

        ((ZooVilleController)controller).addAndDisplayRewardsForPurchasedEntity(_entity);

        if (isRepeatable() && controller.canAfford(_protoEntity))
        {
            BuyGridTileOperation nextOp = new BuyGridTileOperation(_camera, _scene, _protoEntity, _isCash);
            nextOp._isRepeat = true;
            nextOp._suggestedGridTileX = _gridTile.getGridX();
            nextOp._suggestedGridTileY = _gridTile.getGridY();
            nextOp._previousGridTileX = _gridTile.getGridX();
            nextOp._previousGridTileY = _gridTile.getGridY();

            // Continues a straight line. If this tile sits exactly one tile width or height from
            // the previous one along a single axis, the next suggestion steps by the same delta.
            // For example, with width 2, previous (4, 6) and this (6, 6) give delta (2, 0), so the
            // next suggestion is (8, 6). A diagonal or other step keeps the suggestion on this
            // tile.
            if (_isRepeat)
            {
                int gridDeltaX = _gridTile.getGridX() - _previousGridTileX;
                int gridDeltaY = _gridTile.getGridY() - _previousGridTileY;

                if ((Math.abs(gridDeltaX) == _gridTile.getGridWidth() && gridDeltaY == 0) ||
                    (gridDeltaX == 0 && Math.abs(gridDeltaY) == _gridTile.getGridHeight()))
                {
                    nextOp._suggestedGridTileX = _gridTile.getGridX() + gridDeltaX;
                    nextOp._suggestedGridTileY = _gridTile.getGridY() + gridDeltaY;
                }
            }

            controller.getOperationStack().beginOperation(nextOp);
        }

        return true;
    }

    @Override
    protected void cancel(VilleController controller)
    {
        // One id is given back for the one tile created, and its obstruction is removed under the
        // write lock before the tile is destroyed.
        controller.getAndDecrementNextEntityId();

        LockManager lockManager = controller.getLockManager();
        lockManager.acquireWriteLock();

        try
        {
            ((ZooVilleController)controller).getObstructionManager().removeObstruction(_gridTile);
        }
        finally
        {
            lockManager.releaseWriteLock();
        }

        controller.destroyEntity(_gridTile);
    }
}
