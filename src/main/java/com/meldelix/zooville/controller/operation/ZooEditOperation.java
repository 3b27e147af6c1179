/*
 * Extends the base edit operation so that, whether the edit completes or is cancelled, NPC and
 * visitor avatar entities are refreshed before the base class handles it.
 */
package com.meldelix.zooville.controller.operation;

import com.meldelix.mobileville.controller.VilleController;
import com.meldelix.mobileville.controller.operation.EditOperation;
import com.meldelix.zooville.controller.ZooVilleController;
import com.meldelix.zooville.npc.ZooNPCManager;

public class ZooEditOperation extends EditOperation
{
    @Override
    protected boolean complete(final VilleController pController, final int pAction)
    {
        this.updateNPCVisitorAvatarEntitiesAndNPCEntities(pController);
        return super.complete(pController, pAction);
    }

    @Override
    protected void cancel(final VilleController pController)
    {
        this.updateNPCVisitorAvatarEntitiesAndNPCEntities(pController);
        super.cancel(pController);
    }

    private void updateNPCVisitorAvatarEntitiesAndNPCEntities(final VilleController pController)
    {
        final ZooNPCManager npcManager = ((ZooVilleController)pController).getNPCManager();

        // The order is: refresh the NPC and visitor avatar entities, spawn NPCs, then move any
        // NPCs and then any visitor avatars left displaced by the edit.
        npcManager.updateNPCVisitorAvatarEntitiesAndNPCEntities();
        npcManager.spawnNPCEntities();

        npcManager.repositionDisplacedNPCEntities();
        npcManager.repositionDisplacedNPCVisitorAvatarEntities();
    }
}
