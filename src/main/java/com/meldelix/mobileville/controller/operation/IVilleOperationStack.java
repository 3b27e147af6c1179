package com.meldelix.mobileville.controller.operation;

// This interface is meant to allow anyone to request an action (MoveOperation, EditOperation, etc) from its own thread.
// The requests are run on the controller's worker thread. Just focus on the beginOperation and completeOperation
// functions, then cancelOperation for special cases.
public interface IVilleOperationStack
{
    //----------------------------------------------
    // PUBLIC METHODS
    //----------------------------------------------

    public void reset();

    /**
     * Compared by identity, not equals.
     */
    public boolean isCurrentOperation(VilleOperation operation);
    public VilleOperation getCurrentOperation();

    public int getOperationStackSize();
    /**
     * Index 0 is the bottom of the stack; the highest index is resumed first.
     */
    public VilleOperation getOperationFromStack(int index);

    // Makes the specified operation the current operation. The previous current operation is pushed onto
    // the stack so that it can be resumed later.
    public void beginOperation(VilleOperation operation);
    // Moves an operation within the stack so that it will be the operation that is resumed after the current operaton is completed
    public void insertOperationBeforeCurrent(VilleOperation operation);

    // This will call canComplete on the specified operation without actually completing it
    public boolean canCompleteOperation(VilleOperation operation, int action);
    // This will call canComplete on the current operation without actually completing it
    public boolean canCompleteCurrentOperation(int action);

    // This tells the system that you're done with a SimpleOperation and it should complete
    public void completeSimpleOperation(SimpleVilleOperation operation, int action);

    // This tells the system that you're done with a VilleOperation and it should complete
    public void completeOperation(VilleOperation operation, int action);
    // This tells the system that you're done with the current operation and it should resume the operation that's currently on the top of the stack
    public void completeCurrentOperation(int action);

    // This cancels the specified operation unless it has already finished.
    public void cancelOperation(VilleOperation operation);
    // This cancels the current operation, if there is one.
    public void cancelCurrentOperation();
}
