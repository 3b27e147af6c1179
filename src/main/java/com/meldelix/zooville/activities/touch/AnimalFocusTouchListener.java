/*
 * Handles taps while one animal is focused. Tapping that same animal plays the sound keyed by its
 * sub-animal type and switches it to its in-focus animation. Any other tap, including on empty
 * space or a null visual, completes the current operation with 0.
 */
package com.meldelix.zooville.activities.touch;

import com.meldelix.mobileville.controller.VilleController;
import com.meldelix.mobileville.renderer.entity.scene.VilleScene;
import com.meldelix.mobileville.renderer.entity.visual.VisualData;
import com.meldelix.mobileville.renderer.touch.listener.BaseVilleTouchListener;
import com.meldelix.zooville.controller.operation.ZooVillePlayState;
import com.meldelix.zooville.entity.ZooAnimalEntity;

public class AnimalFocusTouchListener extends BaseVilleTouchListener {
    
    public AnimalFocusTouchListener(VilleController controller) {
        super(controller);
    }

    public void onClicked(VisualData pVisualData, VilleScene villeScene, float pSceneX, float pSceneY, int pPointerID) {
        // The visual is compared by reference with the play state's animal. The cast assumes the
        // play state is a ZooVillePlayState.
        if (pVisualData != null && pVisualData == ((ZooVillePlayState)getController().getPlayState()).getAnimal()) {
            getController().playSound(((ZooAnimalEntity)pVisualData).getProtoEntity().getSubAnimalType().getKey());
            
            ((ZooAnimalEntity)pVisualData).updateAnimationToInFocus();
        } else {
            getController().getOperationStack().completeCurrentOperation(0);
        }
    }
}
