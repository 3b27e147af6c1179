package com.meldelix.mobileville.controller.operation;

import com.meldelix.mobileville.controller.VilleController;
import com.meldelix.mobileville.controller.concurrent.LockManager;
import com.meldelix.mobileville.entity.BaseEntity;
import com.meldelix.mobileville.renderer.entity.visual.VisualData;

import org.andengine.util.adt.bounds.IIntBounds;

/**
 * Moves an existing entity; cancelling puts it back on its marked grid position.
 */
public class MoveOperation extends VilleOperation
{
    //----------------------------------------------
    // CONSTANTS
    //----------------------------------------------

    // Action to complete an edit operation immediately
    // NOTE: be sure not to use any values that conflict (1,2,etc) with the ACTION_* that may be defined
    // inside super classes of MoveOperation.  This is done to prevent action id conflicts

    public static final int COMPLETE_EDIT = -1;

    //----------------------------------------------
    // INSTANCE MEMBERS
    //----------------------------------------------

    protected final BaseEntity _entity;

    //----------------------------------------------
    // PUBLIC METHODS
    //----------------------------------------------

    public MoveOperation(BaseEntity entity)
    {
        _entity = entity;
    }

    public BaseEntity getEntity()
    {
        return _entity;
    }

    //----------------------------------------------
    // PROTECTED METHODS
    //----------------------------------------------

    @Override
    protected void handleOperation(VilleOperation operation, IVilleOperationStack operationStack, int action)
    {
        // complete an edit operation only when the action asks for it
        if (operation instanceof EditOperation)
        {
            // Any other action leaves a stacked EditOperation alone, so it is resumed once this
            // move finishes.
            if (action == COMPLETE_EDIT)
            {
                operationStack.completeOperation(operation, 0);
            }
        }
        // if it's another move operation, just immediately complete it
        else if (operation instanceof MoveOperation)
        {
            // Only one move can stay on the stack; an older move is completed, not cancelled, so
            // its new position is kept.
            operationStack.completeOperation(operation, 0);
        }
    }

    @Override
    protected void begin(VilleController controller, VillePlayState playState)
    {
        // Other stacked moves are completed before this one marks its position.
        updateOperationStack(controller.getOperationStack(), 0);

        LockManager lockManager = controller.getLockManager();

        // All operations here should be safe to do any sort of adding and subtracting because this is from the VilleOperation
        // stack and should only be called from one thread at a time.
        lockManager.acquireEngineLock();
        try
        {
            controller.getBonusManager().onEntityPlayStateChanged(_entity);
        }
        finally
        {
            lockManager.releaseEngineLock();
        }

        // The current grid position is saved so that cancel can restore it with resetGridPosition.
        _entity.markGridPosition();
        playState.onBeginMove(_entity);
    }

    @Override
    protected void resume(VilleController controller, VillePlayState playState)
    {
        // Let the bonus manager know about the entity's changed play state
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

        // And then re-enable move state
        playState.onBeginMove(_entity);
    }

    @Override
    protected boolean complete(VilleController controller, int action)
    {
        // Completing this move, with the action, also completes any stacked EditOperation when the
        // action is COMPLETE_EDIT.
        updateOperationStack(controller.getOperationStack(), action);
        return true;
    }

    @Override
    protected void cancel(VilleController controller)
    {
        LockManager lockManager = controller.getLockManager();
        // This asserts it is on the worker thread; the stack only calls cancel from worker
        // runnables.
        lockManager.acquireWriteLock();

        try
        {
            // Put the entity back on the grid position it had before the move
            IIntBounds oldBounds = getOldbounds(_entity);
            _entity.resetGridPosition();
            _entity.setObstructed(false);
            controller.onEntityMoved(_entity, oldBounds);
        }
        finally
        {
            lockManager.releaseWriteLock();
        }
    }

    @Override
    protected boolean canComplete(VilleController controller, int action)
    {
        return true;
    }

    /**
     * Returns a fixed snapshot of the bounds; later moves of the entity do not change it.
     */
    protected IIntBounds getOldbounds(VisualData entity)
    {
        final int minX = entity.getXMin();
        final int minY = entity.getYMin();
        final int maxX = entity.getXMax();
        final int maxY = entity.getYMax();

        IIntBounds oldBounds = new IIntBounds()
        {
            @Override
            public int getXMin()
            {
                return minX;
            }

            @Override
            public int getYMin()
            {
                return minY;
            }

            @Override
            public int getXMax()
            {
                return maxX;
            }

            @Override
            public int getYMax()
            {
                return maxY;
            }

        };

        return oldBounds;
    }
}
