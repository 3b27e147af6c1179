/*
 * Lets the player place one land expansion. begin builds an expansion sized from the world bounds,
 * positions it on a buyable expansion cell and hands it to the play state for placement. resume
 * shows the same expansion again, complete buys it through the controller, and cancel destroys it
 * under the write lock.
 */
package com.meldelix.zooville.controller.operation;

import com.meldelix.mobileville.controller.VilleController;
import com.meldelix.mobileville.controller.concurrent.LockManager;
import com.meldelix.mobileville.controller.operation.VilleOperation;
import com.meldelix.mobileville.controller.operation.VillePlayState;
import com.meldelix.mobileville.model.Expansion;
import com.meldelix.mobileville.proto.ProtoUpgrade;
import com.meldelix.mobileville.world.bounds.IWorldBounds;

public class PlaceExpansionOperation extends VilleOperation {
    private ProtoUpgrade _proto;
    private Expansion _expansion;

    public PlaceExpansionOperation(final ProtoUpgrade proto) {
        _proto = proto;
    }

    @Override
    protected void begin(VilleController controller, VillePlayState playState) {
        final IWorldBounds worldBounds = controller.getWorldBounds();
        _expansion = new Expansion(false, _proto, 0, 0,
                                   worldBounds.getExpansionGridWidth(),
                                   worldBounds.getExpansionGridHeight());

        // Scans expansion cells from the highest indices down. The break leaves only the inner
        // loop, so every column is checked and the position set last wins: the lowest column with
        // a buyable cell, at its highest buyable row. With no buyable cell, the expansion stays at
        // grid (0, 0).
        for (int xi = controller.getWorldBounds().getExpansionXMax() - 1; xi >= 0; --xi) {
            for (int yi = controller.getWorldBounds().getExpansionYMax() - 1; yi >= 0; --yi) {
                if (controller.canBuyExpansion(xi, yi)) {
                    final int gridX = worldBounds.getGridXFromExpansionX(xi);
                    final int gridY = worldBounds.getGridYFromExpansionY(yi);
                    _expansion.setGridPosition(gridX, gridY);
                    break;
                }
            }
        }

        playState.onPlaceExpansion(_expansion);
    }

    @Override
    protected void resume(VilleController controller, VillePlayState playState) {
        playState.onPlaceExpansion(_expansion);
    }

    @Override
    protected void cancel(VilleController controller) {
        final LockManager lockManager = controller.getLockManager();
        lockManager.acquireWriteLock();
        try {
            _expansion.destroy();
        } finally {
            lockManager.releaseWriteLock();
        }
    }

    @Override
    protected boolean canComplete(VilleController controller, int action) {
        return true;
    }

    @Override
    protected boolean complete(VilleController controller, int action) {
        controller.purchaseExpansion(_proto, _expansion);
        return true;
    }
}
