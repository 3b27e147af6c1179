/*
 * Play-state contract for the zoo game, adding access to the animal in focus or interaction and to
 * its minigame progress bar.
 */
package com.meldelix.zooville.controller;

import com.meldelix.mobileville.controller.operation.IVillePlayState;
import com.meldelix.zooville.entity.ZooAnimalEntity;
import com.meldelix.zooville.visual.minigames.AnimalInteractionProgressBar;

public interface IZooVillePlayState extends IVillePlayState {
    public abstract AnimalInteractionProgressBar getProgressBar();

    public abstract ZooAnimalEntity getAnimal();
}
