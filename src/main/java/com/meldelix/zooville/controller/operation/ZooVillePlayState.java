/*
 * Play state for the zoo game that adds two modes on top of the base states: FOCUS on an animal,
 * and INTERACTION with an animal's minigame progress bar. onFocus and onInteract switch the mode,
 * store the animal and bar, then report the change along with the previous state. resetState
 * clears both fields, and clone copies them by reference through the copy constructor.
 */
package com.meldelix.zooville.controller.operation;

import com.meldelix.mobileville.controller.operation.VillePlayState;
import com.meldelix.zooville.controller.IZooVillePlayState;
import com.meldelix.zooville.controller.ZooVilleController;
import com.meldelix.zooville.entity.ZooAnimalEntity;
import com.meldelix.zooville.visual.minigames.AnimalInteractionProgressBar;

public class ZooVillePlayState extends VillePlayState implements IZooVillePlayState
{
    public static final int FOCUS = 1;
    public static final int INTERACTION = 2;

    private ZooAnimalEntity _animal;
    private AnimalInteractionProgressBar _progressBar;

    public ZooVillePlayState(final ZooVilleController controller)
    {
        super(controller);
    }

    public ZooVillePlayState(final ZooVillePlayState playState)
    {
        super(playState);

        _animal = playState._animal;
        _progressBar = playState._progressBar;
    }

    public AnimalInteractionProgressBar getProgressBar()
    {
        return _progressBar;
    }

    public ZooAnimalEntity getAnimal()
    {
        return _animal;
    }

    public void onFocus(final ZooAnimalEntity animal)
    {
        // changeState runs before the fields are assigned, so the previous state it returns is
        // obtained while the old animal is still held.
        final ZooVillePlayState oldState = (ZooVillePlayState) changeState(FOCUS);
        _animal = animal;
        onStateChange(oldState);
    }

    public void onInteract(final ZooAnimalEntity animal, final AnimalInteractionProgressBar progressBar)
    {
        final ZooVillePlayState oldState = (ZooVillePlayState) changeState(INTERACTION);
        _animal = animal;
        _progressBar = progressBar;
        onStateChange(oldState);
    }

    @Override
    public boolean equals(final Object o)
    {
        boolean result = false;

        if (o != null && o instanceof ZooVillePlayState && super.equals(o))
        {
            final ZooVillePlayState test = (ZooVillePlayState)o;

            // Beyond the base comparison, FOCUS states match only for the same animal instance,
            // and INTERACTION states only for the same progress bar instance, whatever the animal.
            // Any other state needs only the base check.
            switch (_state)
            {
                case FOCUS:
                {
                    result = test._animal == _animal;
                    break;
                }
                case INTERACTION:
                {
                    result = test._progressBar == _progressBar;
                    break;
                }
                default:
                    result = true;
            }
        }

        return result;
    }

    @Override
    protected void resetState()
    {
        _animal = null;
        _progressBar = null;
    }

    @Override
    protected ZooVillePlayState clone()
    {
        return new ZooVillePlayState(this);
    }
}
