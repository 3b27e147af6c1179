/*
 * Extends edit-mode tap handling so that fruit drops can still be picked up while editing. Every
 * other tap goes to EditTouchListener unchanged.
 */
package com.meldelix.zooville.activities.touch;

import com.meldelix.mobileville.controller.VilleController;
import com.meldelix.mobileville.controller.operation.listener.EditTouchListener;
import com.meldelix.mobileville.renderer.entity.scene.VilleScene;
import com.meldelix.mobileville.renderer.entity.visual.VisualData;
import com.meldelix.zooville.controller.ZooVilleController;
import com.meldelix.zooville.visual.fruitdrop.FruitDrop;

public class ZooEditTouchListener extends EditTouchListener {
    
    public ZooEditTouchListener(VilleController controller) {
        super(controller);
    }

    public void onClicked(VisualData pVisualData, VilleScene villeScene, final float pSceneX, final float pSceneY, final int pPointerID) {
        if (pVisualData instanceof FruitDrop) {
            ZooVilleController controller = (ZooVilleController)getController();
            // A locked market leaves the fruit in place and does not fall through to the edit
            // handling. Otherwise pickup goes through the controller's worker thread.
            if (!controller.getQuestEffectManager().isMarketLocked()) {
                final FruitDrop fruitDrop = (FruitDrop) pVisualData;
                controller.runOnWorkerThread(new Runnable() {
                    @Override
                    public void run() {
                        controller.pickUpFruit(fruitDrop);
                    }
                });
            }
        } else {
            super.onClicked(pVisualData, villeScene, pSceneX, pSceneY, pPointerID);
        }
    }
}
