/*
 * Puts the play state into SELECTION both when first started and when resumed. Completing and
 * cancelling need no extra work.
 */
package com.meldelix.mobileville.controller.operation;

import com.meldelix.mobileville.controller.VilleController;

public class EditOperation extends VilleOperation {
    public static final int SELL = 1;

    @Override
    protected void begin(VilleController controller, VillePlayState playState) {
        playState.onBeginSelect();
    }

    @Override
    protected void resume(VilleController controller, VillePlayState playState) {
        playState.onBeginSelect();
    }

    /**
     * Always true, so completeOperation never falls through to cancel.
     */
    @Override
    protected boolean complete(VilleController controller, int action) {
        return true;
    }

    @Override
    protected void cancel(VilleController controller) {
    }

    @Override
    protected boolean canComplete(VilleController controller, int action) {
        return true;
    }
}
