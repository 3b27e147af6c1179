package com.meldelix.mobileville.controller.operation;

import com.meldelix.mobileville.controller.VilleController;

// This has the main logic needed to inter-change between operations executed that may pause, continue, or stop another operation from going.
// Generally, there are three things that may happen to an operation:
// 1. It becomes the current operation for the first time. In this case, begin will be called
// 2. It becomes the current operation again after it was started. In this case, resume will be called
// 3. It gets cancelled. In this case cancel is called.
public abstract class VilleOperation extends SimpleVilleOperation
{
    //----------------------------------------------
    // INSTANCE MEMBERS
    //----------------------------------------------
    protected boolean _isStarted = false;
    /**
     * Once true, the operation is dropped from the stack by removeFinishedOperations and never
     * begun or resumed again.
     */
    protected boolean _isFinished = false;

    //----------------------------------------------
    // PROTECTED METHODS
    //----------------------------------------------

    protected void updateOperationStack(IVilleOperationStack operationStack, int action)
    {
        // the handleOperation method may or may not cause a reduction in the size of the stack.
        // The important thing is that this method does not call handleOperation on itself.

        // Iterate over the entire operation stack, excluding this operation, and reset its state based
        // on what this operation does
        for (int i = operationStack.getOperationStackSize() - 1; i >= 0; i--)
        {
            VilleOperation operation = operationStack.getOperationFromStack(i);
            // Matching is by identity; the current operation can also sit on the stack only if
            // something put it there, and it is skipped either way.
            if (operation != this)
                handleOperation(operation, operationStack, action);
        }
    }

    protected void handleOperation(
            VilleOperation operation,
            IVilleOperationStack operationStack,
            int action)
    {
        // NOOP: subclasses may override this method
    }

    /**
     * Called once, the first time the operation becomes current; _isStarted is set afterwards.
     */
    protected abstract void begin(VilleController controller, VillePlayState playState);
    protected abstract void resume(VilleController controller, VillePlayState playState);
    protected abstract void cancel(VilleController controller);
}
