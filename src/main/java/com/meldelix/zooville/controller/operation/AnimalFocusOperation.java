/*
 * Puts the play state into focus on one animal, through ZooVillePlayState.onFocus, both when the
 * operation begins and when it resumes. It can always complete, and neither complete nor cancel
 * does anything else, so it ends only when the stack completes or cancels it;
 * AnimalInteractionOperation completes it at once.
 */
package com.meldelix.zooville.controller.operation;

import com.meldelix.mobileville.controller.VilleController;
import com.meldelix.mobileville.controller.operation.VilleOperation;
import com.meldelix.mobileville.controller.operation.VillePlayState;
import com.meldelix.zooville.entity.ZooAnimalEntity;

public class AnimalFocusOperation extends VilleOperation {
    private ZooAnimalEntity _animal;

    public AnimalFocusOperation(final ZooAnimalEntity animal) {
        _animal = animal;
    }

    @Override
    protected void begin(VilleController controller, VillePlayState playState) {
        ((ZooVillePlayState)playState).onFocus(_animal);
    }

    @Override
    protected void cancel(VilleController controller) {
    }

    @Override
    protected void resume(VilleController controller, VillePlayState playState) {
        ((ZooVillePlayState)playState).onFocus(_animal);
    }

    @Override
    protected boolean canComplete(VilleController controller, int action) {
        return true;
    }

    @Override
    protected boolean complete(VilleController controller, int action) {
        return true;
    }
}
