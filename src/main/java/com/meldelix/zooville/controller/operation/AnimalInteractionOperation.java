/*
 * Runs one animal-interaction minigame as a stack operation. begin looks up the interaction proto
 * for the animal's next interaction type, builds a progress bar through MinigameFactory and puts
 * the play state into interaction mode. The bar's callback then completes this operation on the
 * stack. complete reports a win or loss to the minigame manager and advances the animal, and
 * cancel destroys the bar under the write lock. While this operation is on the stack,
 * handleOperation filters the other operations.
 */
package com.meldelix.zooville.controller.operation;

import android.util.Log;

import com.meldelix.mobileville.controller.VilleController;
import com.meldelix.mobileville.controller.concurrent.LockManager;
import com.meldelix.mobileville.controller.operation.IVilleOperationStack;
import com.meldelix.mobileville.controller.operation.VilleOperation;
import com.meldelix.mobileville.controller.operation.VillePlayState;
import com.meldelix.mobileville.controller.operation.VisitNeighborOperation;
import com.meldelix.mobileville.proto.ProtoAnimalInteraction;
import com.meldelix.zooville.controller.ZooVilleController;
import com.meldelix.zooville.entity.ZooAnimalEntity;
import com.meldelix.zooville.enums.AnimalState;
import com.meldelix.zooville.visual.minigames.AnimalInteractionProgressBar;
import com.meldelix.zooville.visual.minigames.MinigameFactory;

import org.andengine.util.call.Callback;

public class AnimalInteractionOperation extends VilleOperation {
    private ZooAnimalEntity _entity;
    private AnimalInteractionProgressBar _progressBar;

    public AnimalInteractionOperation(final ZooAnimalEntity entity) {
        _entity = entity;
    }

    /**
     * Neighbor visits are left untouched, and focus operations are completed at once with action
     * 0; every other kind of operation is cancelled.
     */
    @Override
    protected void handleOperation(final VilleOperation op, final IVilleOperationStack stack, final int action) {
        if (!(op instanceof VisitNeighborOperation)) {
            if (op instanceof AnimalFocusOperation) {
                stack.completeOperation(op, 0);
            } else {
                // Only allow these Operations when AnimalInteractionOp is started
                // Someone started another operation, and we can't honor making the game progress,
                // so just cancel it and continue with any succeeding ops
                stack.cancelOperation(op);
            }
        }
    }

    @Override
    protected void begin(final VilleController controller, final VillePlayState playState) {
        updateOperationStack(controller.getOperationStack(), 0);

        final ZooVillePlayState zooPlayState = ((ZooVillePlayState)playState);
        final ZooVilleController zooController = ((ZooVilleController)controller);

        // The proto is chosen by the animal's next interaction type. A null result means there is
        // no minigame for it, so the operation cancels itself instead of entering interaction
        // mode.
        final ProtoAnimalInteraction interactionProto = zooController.getMinigameManager().getProtoAnimalInteraction(_entity.getNextInteractionType());
        if (interactionProto != null) {
            Log.d("AnimalInteractionOperation", interactionProto.toString());
            _progressBar = MinigameFactory.createProgressBar(interactionProto,
                                                             _entity,
                                                             zooController,
                                                             new Callback<Void>() {

                                                                @Override
                                                                public void onCallback(Void arg0) {
                                                                    // Completing this operation on the stack from the
                                                                    // bar's callback is the only way this class finishes
                                                                    // itself; complete then reads the bar's result.
                                                                    controller.getOperationStack().completeOperation(AnimalInteractionOperation.this, 0);
                                                                }

            });
            zooPlayState.onInteract(_entity, _progressBar);
        } else {
            controller.getOperationStack().cancelOperation(this);
        }
    }

    @Override
    protected void cancel(final VilleController controller) {
        // _progressBar stays null when begin cancelled for a missing proto, so there is nothing to
        // destroy then. Otherwise the bar is destroyed under the write lock, and finally releases
        // the lock even if destroy throws.
        if (_progressBar != null) {
            final LockManager lockManager = controller.getLockManager();
            lockManager.acquireWriteLock();
            try {
                _progressBar.destroy();
            } finally {
                lockManager.releaseWriteLock();
            }
        }
    }

    @Override
    protected void resume(final VilleController controller, final VillePlayState playState) {
        final ZooVillePlayState zooPlayState = ((ZooVillePlayState)playState);
        // Resuming re-enters interaction mode with the same animal and the bar built in begin, so
        // the minigame carries on instead of restarting.
        zooPlayState.onInteract(_entity, _progressBar);
    }

    @Override
    protected boolean canComplete(final VilleController controller, final int action) {
        return true;
    }

    @Override
    protected boolean complete(final VilleController controller, final int action) {
        final ZooVilleController zooController = ((ZooVilleController)controller);

        // The win or loss is reported before the animal's state changes below, so
        // getNextInteractionType still returns the type the minigame was played for.
        if (_progressBar.isResultSuccess()) {
            zooController.getMinigameManager().wonMinigame(_entity.getNextInteractionType(), _entity);
        } else {
            zooController.getMinigameManager().lostMinigame(_entity.getNextInteractionType(), _entity);
        }

        // Visitors have a mangled interaction path. so just force-progress this guy.
        if(controller.getPlayState().isVisiting()) {
            // When visiting, the state is stepped locally instead of through processInteraction,
            // whether the game was won or lost. DIRTY becomes HUNGRY, HUNGRY becomes HAPPY, and
            // any other state is left as it is.
            if(_entity.getState() == AnimalState.DIRTY) {
                _entity.setStateLocally(AnimalState.HUNGRY);
            } else if (_entity.getState() == AnimalState.HUNGRY) {
                _entity.setStateLocally(AnimalState.HAPPY);
            }
        } else {
            _entity.processInteraction(_progressBar.isResultSuccess());
        }
        return true;
    }

}
