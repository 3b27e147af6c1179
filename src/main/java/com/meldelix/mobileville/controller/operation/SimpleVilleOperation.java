/*
 * Base for operations that are only checked and completed, each with an integer action code.
 * completeSimpleOperation runs complete on the worker thread without touching any stack.
 */
package com.meldelix.mobileville.controller.operation;

import com.meldelix.mobileville.controller.VilleController;

public abstract class SimpleVilleOperation
{
    //----------------------------------------------
    // CONSTANTS
    //----------------------------------------------

    public static final int COMPLETE = 0;

    //----------------------------------------------
    // ABSTRACT METHODS
    //----------------------------------------------

    protected abstract boolean complete(VilleController controller, int action);
    protected abstract boolean canComplete(VilleController controller, int action);
}
