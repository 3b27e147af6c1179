/*
 * Buys a new animal together with the habitat it lives in, using the habitat as the entity the buy
 * operation places. createEntity asks the controller to start the purchase, places the habitat at
 * or near the camera's centre tile and recentres the camera on it. complete finalizes the purchase
 * at the habitat's grid position, releases a warehouse animal if that was the source, names the
 * animal and logs a count event. cancel gives back the entity ids and destroys both entities.
 * _zooAnimal is set in createEntity and read by complete and cancel, so createEntity must run
 * first.
 */
package com.meldelix.zooville.controller.operation;

import com.meldelix.mobileville.controller.VilleController;
import com.meldelix.mobileville.controller.concurrent.LockManager;
import com.meldelix.mobileville.controller.operation.BuyOperation;
import com.meldelix.mobileville.entity.BaseEntity;
import com.meldelix.mobileville.entity.Genetics;
import com.meldelix.mobileville.obstruction.ObstructionManager;
import com.meldelix.mobileville.proto.ProtoEntity;
import com.meldelix.mobileville.renderer.entity.scene.VilleScene;
import com.meldelix.mobileville.renderer.ui.VilleCamera;
import com.meldelix.mobileville.world.layout.IWorldLayout;
import com.meldelix.zooville.activities.ZooVilleGameActivity;
import com.meldelix.zooville.controller.ZooVilleController;
import com.meldelix.zooville.entity.ZooAnimalEntity;
import com.meldelix.zooville.entity.ZooHabitatEntity;

public class BuyAnimalOperation extends BuyOperation
{
    /**
     * Set by createEntity; complete and cancel both dereference it.
     */
    protected ZooAnimalEntity _zooAnimal;

    protected Genetics _genetics;
    protected boolean _isCash;
    private VilleCamera _camera;
    private VilleScene _scene;
    /**
     * Identifies the stored animal to release; it is passed on only when _isWarehouseAnimal is
     * true.
     */
    private String _geneticsString;
    private boolean _isWarehouseAnimal;

    public BuyAnimalOperation(VilleCamera camera, VilleScene scene, ProtoEntity protoEntity, Genetics genetics, boolean isCash, String geneticsString, boolean isWarehouseAnimal)
    {
        super(protoEntity);

        _camera = camera;
        _scene = scene;

        _genetics = genetics;
        _isCash = isCash;
        _geneticsString = geneticsString;
        _isWarehouseAnimal = isWarehouseAnimal;
    }

    @Override
    protected BaseEntity createEntity(VilleController controller)
    {
        // Create the Animal and a Habitat
        _zooAnimal = ((ZooVilleController)controller).beginNewAnimalPurchase(_protoEntity.getProtoEntity(), _genetics);

        // Work with Habitat for the following
        ZooHabitatEntity zooHabitat = _zooAnimal.getResidence();

        // Cache variables
        ObstructionManager obstructionManager = controller.getObstructionManager();
        IWorldLayout worldLayout = _scene.getWorldLayout();

        // Place said habitat
        float cameraCenterX = _camera.getCenterX();
        float cameraCenterY = _camera.getCenterY();

        // The suggested tile is the snapped grid tile under the camera centre. The obstruction
        // manager then looks for the nearest free spot for the habitat, and _itemIsPlaceable
        // records whether it found one.
        int suggestedGridTileX = worldLayout.getSnappedGridXFromSceneCoordinates(cameraCenterX, cameraCenterY);
        int suggestedGridTileY = worldLayout.getSnappedGridYFromSceneCoordinates(cameraCenterX, cameraCenterY);

        _itemIsPlaceable = obstructionManager.positionAtClosestPossibleGridPosition(suggestedGridTileX, suggestedGridTileY, zooHabitat, true, 1000);

        if (_itemIsPlaceable)
        {
            // When placement is a success, add the habitat to the obstructionManager
            LockManager lockManager = controller.getLockManager();
            lockManager.acquireWriteLock();
            try
            {
                obstructionManager.addObstruction(zooHabitat);
            }
            finally
            {
                lockManager.releaseWriteLock();
            }
        }
        else
        {
            // Otherwise, just move it to the suggested position
            zooHabitat.setGridPosition(suggestedGridTileX, suggestedGridTileY);
            // With no free spot, the habitat stays on the suggested tile and is flagged as
            // obstructed, without being added to the obstruction manager.
            zooHabitat.setObstructed(true);
        }

        // Handle camera positioning for the Habitat
        int newCameraCenterX = worldLayout.getSceneXFromGridCoordinates(zooHabitat.getGridX() + zooHabitat.getGridWidth() / 2, zooHabitat.getGridY() + zooHabitat.getGridHeight() / 2);
        // Both centre coordinates use the middle of the habitat footprint with integer halves. For
        // example, a 3 by 2 habitat at grid (10, 4) centres on (11, 5).
        int newCameraCenterY = worldLayout.getSceneYFromGridCoordinates(zooHabitat.getGridX() + zooHabitat.getGridWidth() / 2, zooHabitat.getGridY() + zooHabitat.getGridHeight() / 2);
        _camera.setCenterDirect(newCameraCenterX, newCameraCenterY);
        _camera.setCenter(newCameraCenterX, newCameraCenterY);

        return zooHabitat;
    }

    /**
     * The purchase is finalized at the grid position of the habitat (_entity), not the animal's.
     */
    @Override
    protected boolean complete(VilleController controller, int action)
    {
        ((ZooVilleController)controller).finalizeNewAnimalPurchase(_zooAnimal, _entity.getGridX(), _entity.getGridY(), _isCash);
        if(_isWarehouseAnimal)
        {
            controller.getWarehouseManager().releaseAnimal(_protoEntity._objectId, _geneticsString);
        }

        // Get a random default name
        _zooAnimal._name = controller.generateBabyNameForEntity(_zooAnimal);

        // The naming view runs on the main thread and is skipped if the activity is gone or its
        // state is saved. When showAnimalNamingView returns false, the generated default name is
        // applied directly through setEntityName.
        controller.runOnMainThread(
            new Runnable(){
                public void run(){
                    ZooVilleGameActivity activity = ((ZooVilleController) controller).getZooVilleGameActivity();
                    if(activity != null && !activity.isStateSaved())
                    {

                          if(!activity.showAnimalNamingView(_zooAnimal))
                          {
                              controller.setEntityName(_zooAnimal, _zooAnimal._name);
                          }
                    }
                }
            });

        ZooVilleController zooController = (ZooVilleController)controller;
        // The count event carries the sub-animal type in lower case and the rarity string. The
        // proto entity id is sent only for cash purchases and is null otherwise.
        zooController.count("located_animals",
                               "place",
                               _zooAnimal.getProtoEntity().getSubAnimalType().getKey().toLowerCase(),
                               zooController.convertEntityRarityTypeToZTrackString(_zooAnimal.getProtoEntity().getRarity()),
                               "addnew",
                               _isCash ? String.valueOf(_zooAnimal.getProtoEntityId()) : null,
                               "1");


        return true;
    }

    @Override
    protected void cancel(VilleController controller)
    {
        // Unsets the next entity id because we created a habitat and animal
        controller.getAndDecrementNextEntityId();
        controller.getAndDecrementNextEntityId();

        // The habitat's obstruction is removed under the write lock before both the animal and the
        // habitat (_entity) are destroyed.
        LockManager lockManager = controller.getLockManager();
        lockManager.acquireWriteLock();
        try
        {
            // Remove the obstruction location for the habitat
            ((ZooVilleController)controller).getObstructionManager().removeObstruction(_zooAnimal.getResidence());
        }
        finally
        {
            lockManager.releaseWriteLock();
        }

        // Handle the destruction of entities
        ((ZooVilleController)controller).destroyEntity(_zooAnimal);
        ((ZooVilleController)controller).destroyEntity(_entity);
    }
}
