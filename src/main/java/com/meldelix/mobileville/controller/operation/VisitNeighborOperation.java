package com.meldelix.mobileville.controller.operation;

import com.meldelix.mobileville.controller.VilleController;
import com.meldelix.mobileville.enums.QuestDataSubType;

// Begin - sets the play state to visiting the neighbor, updates the visit quest and visits the neighbor
// Complete - goes back home if the action is GO_HOME
// Resume - sets the play state to visiting the same neighbor again
public class VisitNeighborOperation extends VilleOperation
{
    //----------------------------------------------
    // CONSTANTS
    //----------------------------------------------

    private static final String TAG = VisitNeighborOperation.class.getSimpleName();

    /**
     * These values must not collide with actions defined by other operations on the same stack,
     * such as COMPLETE_EDIT, which is -1.
     */
    public static final int GO_TO_NEXT_NEIGHBOR = 2;
    public static final int GO_HOME = 3;

    //----------------------------------------------
    // PRIVATE MEMBERS
    //----------------------------------------------

    private long _userId;

    //----------------------------------------------
    // PUBLIC METHODS
    //----------------------------------------------

    public VisitNeighborOperation(final long userId)
    {
        _userId = userId;
    }

    public long getUserId()
    {
        return _userId;
    }

    //----------------------------------------------
    // PROTECTED METHODS
    //----------------------------------------------

    @Override
    protected void begin(VilleController controller, VillePlayState playState)
    {
        // Other visits on the stack are completed and every other operation is cancelled before
        // the visit starts.
        updateOperationStack(controller.getOperationStack(), 0);

        playState.onVisit(_userId);
        controller.updateQuest(QuestDataSubType.VISITED_NEIGHBOR, -1, null);

        // The id is read back from the play state, which onVisit has just set to _userId.
        controller.visitNeighbor(playState.getVisitingUserId());
    }

    /**
     * On resume there is no quest update and no reload of the neighbour.
     */
    @Override
    protected void resume(VilleController controller, VillePlayState playState)
    {
        // if interrupted, go right back to visiting and keep the operation stack the same
        playState.onVisit(_userId);
    }

    @Override
    protected void cancel(VilleController controller)
    {
    }

    @Override
    protected void handleOperation(VilleOperation operation, IVilleOperationStack operationStack, int action)
    {
        // complete any other neighbor visit on the stack
        if (operation instanceof VisitNeighborOperation)
        {
            // The action 0 is not GO_HOME, so completing an older visit does not send the player
            // home.
            operationStack.completeOperation(operation, 0);
        }
        // cancel any other operation on the stack
        else
        {
            operationStack.cancelOperation(operation);
        }
    }

    @Override
    protected boolean canComplete(VilleController controller, int action)
    {
        return true;
    }

    @Override
    protected boolean complete(VilleController controller, int action)
    {
        // GO_TO_NEXT_NEIGHBOR and other actions do nothing here; only GO_HOME leaves the
        // neighbour.
        if (action == GO_HOME)
            controller.gotoHomeVille();

        return true;
    }
}
