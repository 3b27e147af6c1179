/*
 * Keeps one current operation plus a stack of paused ones, and hands begin, resume, complete and
 * cancel to the controller through runOnWorkerThread. beginOperation makes an operation current
 * and pushes the previous current one onto the stack. Completing or cancelling flags an operation
 * finished. removeFinishedOperations then prunes flagged entries and either re-begins the top of
 * the stack or returns the play state to NORMAL. Stack changes happen while synchronized on
 * _operationStack, and the current operation is kept out of the stack.
 */
package com.meldelix.mobileville.controller.operation;

import com.meldelix.mobileville.controller.VilleController;

import java.util.Stack;

public class VilleOperationStack implements IVilleOperationStack {
    protected final VilleController _controller;
    protected final VillePlayState _playState;
    protected VilleOperation _currentOperation = null;
    /**
     * Index 0 is the bottom and push appends, so the highest index is the next operation to
     * resume.
     */
    protected Stack<VilleOperation> _operationStack = new Stack<VilleOperation>();

    public VilleOperationStack(VilleController controller, VillePlayState playState) {
        _controller = controller;
        _playState = playState;
    }

    @Override
    public void reset() {
        // Operations dropped here are neither cancelled nor flagged finished.
        synchronized(_operationStack) {
            _currentOperation = null;
            _operationStack.clear();
        }
        _playState.onNormal();
    }

    @Override
    public boolean isCurrentOperation(VilleOperation operation) {
        return (_currentOperation == operation);
    }

    @Override
    public VilleOperation getCurrentOperation() {
        return _currentOperation;
    }

    @Override
    public int getOperationStackSize() {
        return _operationStack.size();
    }

    @Override
    public VilleOperation getOperationFromStack(int index) {
        return _operationStack.get(index);
    }

    @Override
    public void beginOperation(final VilleOperation operation) {
        // The work happens inside runOnWorkerThread, so the operation need not be current yet when
        // this method returns.
        Runnable beginOperationRunnable = new Runnable() {
            @Override
            public void run() {
                pushOperation(operation);
                // _isStarted is set only after begin returns. The first activation therefore calls
                // begin, and every later one calls resume, for example after the operation is
                // popped off the stack.
                if (!operation._isStarted) {
                    operation.begin(_controller, _playState);
                    operation._isStarted = true;
                }
                else {
                    operation.resume(_controller, _playState);
                }

                // If the newly current operation is already flagged finished, pruning clears it
                // and the top of the stack is begun in its place.
                removeFinishedOperations();
            }
        };
        _controller.runOnWorkerThread(beginOperationRunnable);
    }

    @Override
    public void insertOperationBeforeCurrent(VilleOperation operation) {
        synchronized (_operationStack) {
            // An operation that is already current is left alone, so it never sits in the stack as
            // well.
            if (_currentOperation == operation) {
                return;
            }

            // Removing it first avoids a duplicate entry, and pushing puts it on top. Example:
            // with stack [A, B] and current C, inserting A gives [B, A], so A is resumed when C
            // finishes. An operation never begun gets begin instead of resume once it is popped.
            _operationStack.remove(operation);
            _operationStack.push(operation);
        }
    }

    @Override
    public boolean canCompleteOperation(VilleOperation operation, int action) {
        // Runs on the calling thread, not through runOnWorkerThread, and changes nothing in the
        // stack.
        return operation.canComplete(_controller, action);
    }

    @Override
    public boolean canCompleteCurrentOperation(int action) {
        VilleOperation operation = _currentOperation;
        return (operation == null ? false : canCompleteOperation(operation, action));
    }

    @Override
    public void completeSimpleOperation(final SimpleVilleOperation operation, final int action) {
        Runnable completeOperationRunnable = new Runnable() {
            @Override
            public void run() {
                // The return value is ignored, and no cancel follows a false result.
                operation.complete(_controller, action);
            }
        };
        _controller.runOnWorkerThread(completeOperationRunnable);
    }

    @Override
    public void completeOperation(final VilleOperation operation, final int action) {
        Runnable completeOperationRunnable = new Runnable() {
            @Override
            public void run() {
                // An operation already finished by an earlier complete or cancel is not completed
                // again; it is only pruned.
                if (operation._isFinished) {
                    removeFinishedOperations();
                    return;
                }

                // A false result from complete turns the completion into a cancel, and the
                // operation is still flagged finished afterwards.
                if (!operation.complete(_controller, action)) {
                    // This already runs on the worker thread, so cancel() is called directly
                    // before the operation is flagged as finished.
                    operation.cancel(_controller);
                }

                operation._isFinished = true;
                removeFinishedOperations();
            }
        };
        _controller.runOnWorkerThread(completeOperationRunnable);
    }

    @Override
    public void completeCurrentOperation(int action) {
        // Read once so the null check and the call use the same reference.
        VilleOperation operaion = _currentOperation;
        if (operaion != null) {
            completeOperation(operaion, action);
        }
    }

    @Override
    public void cancelOperation(final VilleOperation operation) {
        Runnable cancelOperationRunnable = new Runnable() {
            @Override
            public void run()
            {
                if (operation._isFinished) {
                    removeFinishedOperations();
                    return;
                }

                operation.cancel(_controller);
                operation._isFinished = true;
                removeFinishedOperations();
            }
        };
        _controller.runOnWorkerThread(cancelOperationRunnable);
    }

    @Override
    public void cancelCurrentOperation() {
        VilleOperation operation = _currentOperation;
        if (operation != null) {
            cancelOperation(operation);
        }
    }

    protected void removeFinishedOperations() {
        boolean beginOperation = false;
        boolean playStateNormal = false;

        synchronized (_operationStack) {
            // Clear out the current operation if it was flagged
            if (_currentOperation != null && _currentOperation._isFinished) {
                _currentOperation = null;
            }

            // Walking down from the top keeps the indices of unvisited entries valid after each
            // removal.
            for (int i=_operationStack.size()-1; i >= 0; i--) {
                if (_operationStack.get(i)._isFinished) {
                    _operationStack.remove(i);
                }
            }

            // Example: current C finishes while the stack is [A, B]. C is cleared, and B is popped
            // and passed to beginOperation, which resumes it because it has already started. With
            // an empty stack the play state goes to NORMAL instead.
            if (_currentOperation == null) {
                if (_operationStack.size() > 0) {
                    beginOperation = true;
                }
                else {
                    playStateNormal = true;
                }
            }
        }

        // Done outside the stack lock, since beginning an operation may take the engine lock
        if (beginOperation) {
            beginOperation(_operationStack.pop());
        }
        else if (playStateNormal) {
            _playState.onNormal();
        }

    }

    protected void pushOperation(VilleOperation operation) {
        synchronized (_operationStack) {

            // If the operation is already current: NOOP, otherwise...
            if (_currentOperation != operation) {
                // Taking the operation out of the paused stack keeps it from being resumed a
                // second time later.
                _operationStack.remove(operation);

                // save the current operation in order to resume it later
                if (_currentOperation != null) {
                    // The displaced operation goes on top, so it is the first one resumed when the
                    // new one finishes.
                    _operationStack.push(_currentOperation);
                }
                _currentOperation = operation;
            }
        }
    }
}
