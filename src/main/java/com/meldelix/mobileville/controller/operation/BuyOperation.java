/*
 * Abstract base for operations that add a newly created entity. begin asks the subclass for the
 * entity through createEntity and puts the play state into MOVE on it. resume puts that same
 * entity back into MOVE. Completing always succeeds, and cancelling does nothing.
 */
package com.meldelix.mobileville.controller.operation;

import com.meldelix.mobileville.controller.VilleController;
import com.meldelix.mobileville.entity.BaseEntity;
import com.meldelix.mobileville.proto.ProtoEntityLight;

public abstract class BuyOperation extends VilleOperation
{
    protected boolean _itemIsPlaceable;
    /**
     * Set once in begin and reused by resume. The stack calls begin before any resume, so resume
     * never sees this unset.
     */
    protected BaseEntity _entity;
    protected ProtoEntityLight _protoEntity;

    //----------------------------------------------
    // PUBLIC METHODS
    //----------------------------------------------

    public ProtoEntityLight getProtoEntity()
    {
        return _protoEntity;
    }

    //----------------------------------------------
    // PROTECTED METHODS
    //----------------------------------------------
    public BuyOperation(ProtoEntityLight protoEntity)
    {
        _protoEntity = protoEntity;
    }

    @Override
    protected void begin(VilleController controller, VillePlayState playState)
    {
        // it is not necessary to call updateOperationStack here

        // create the entity, ask PlayState to begin gearing up for the buy
        _entity = createEntity(controller);
        playState.onBeginMove(_entity);
    }

    @Override
    protected void resume(VilleController controller, VillePlayState playState)
    {
        // re-instate the move state but leave everything else in tact
        playState.onBeginMove(_entity);
    }

    /**
     * Returning true means completeOperation flags the operation finished without calling cancel.
     */
    @Override
    protected boolean complete(VilleController controller, int action)
    {
        return true;
    }

    @Override
    protected void cancel(VilleController controller)
    {
    }

    @Override
    protected boolean canComplete(VilleController controller, int action)
    {
        return true;
    }

    /**
     * False unless a subclass assigns the field.
     */
    public boolean isItemPlaceable()
    {
        return _itemIsPlaceable;
    }

    //----------------------------------------------
    // ABSTRACT METHODS
    //----------------------------------------------

    protected abstract BaseEntity createEntity(VilleController controller);

}
