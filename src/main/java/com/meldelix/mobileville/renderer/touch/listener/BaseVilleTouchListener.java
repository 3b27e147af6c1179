package com.meldelix.mobileville.renderer.touch.listener;

import com.meldelix.mobileville.controller.VilleController;
import com.meldelix.mobileville.renderer.entity.scene.VilleScene;
import com.meldelix.mobileville.renderer.entity.visual.VisualData;
import com.meldelix.mobileville.renderer.ui.VilleGameActivity;
import com.meldelix.mobileville.sound.VilleSoundLibrary;

/**
 * Base for touch handlers on scene visuals. Every callback is a no-op, and each boolean one
 * returns false, so a subclass overrides only the gestures it cares about. The controller passed
 * in is the single source for the activity and, through the activity, the sound library.
 */
public class BaseVilleTouchListener {
    /**
     * Fixed at construction. Every accessor below reaches the game through it.
     */
    private final VilleController _controller;

    public BaseVilleTouchListener(VilleController pVilleController) {
        _controller = pVilleController;
    }

    protected VilleGameActivity getVilleGameActivity() {
        return _controller.getVilleGameActivity();
    }

    protected VilleSoundLibrary getSoundLibrary() {
        // Resolved through the controller's activity on each call rather than cached.
        return getVilleGameActivity().getSoundLibrary();
    }

    protected VilleController getController() {
        return _controller;
    }

    /**
     * Click, drag and hold callbacks each pass the VisualData touched, the scene, and the pointer
     * ID. Most also pass scene coordinates.
     */
    public void onClicked(VisualData pVisualData, VilleScene pVilleScene, float pSceneX, float pSceneY, int pPointerID) {
    }

    /**
     * Returns false by default, as do the other boolean callbacks.
     */
    public boolean onDragStarted(VisualData pVisualData, VilleScene pVilleScene, int pPointerID) {
        return false;
    }

    public boolean onDrag(VisualData pVisualData, VilleScene pVilleScene, float pSceneX, float pSceneY, int pPointerID) {
        return false;
    }

    public void onDragFinished(VisualData pVisualData, VilleScene pVilleScene, float pSceneX, float pSceneY, int pPointerID) {
    }

    public boolean onHoldStarted(VisualData pVisualData, VilleScene pVilleScene, float pSceneX, float pSceneY, int pPointerID) {
        return false;
    }

    /**
     * pHoldMilliseconds is the time since the hold began, as reported by the detector.
     */
    public boolean onHold(VisualData pVisualData, VilleScene pVilleScene, long pHoldMilliseconds, float pSceneX, float pSceneY, int pPointerID) {
        return false;
    }

    public void onHoldFinished(VisualData pVisualData, VilleScene pVilleScene, long pHoldMilliseconds, float pSceneX, float pSceneY, int pPointerID) {
    }
}
