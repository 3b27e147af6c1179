package com.meldelix.zooville;

import android.content.Context;

import com.meldelix.mobileville.renderer.ui.VilleCamera;
import com.meldelix.zooville.entity.ZooAnimalEntity;
import com.meldelix.zooville.visual.moodbubble.MoodBubbleVisual;

public class ZooVilleCamera extends VilleCamera
{
    /**
     * Saved by startAnimalFocus so stopAnimalFocus can restore the view; only valid after a focus
     * has started, otherwise these hold zero.
     */
    private float _originalCenterX;
    private float _originalCenterY;
    private float _originalZoomFactor;
    public static final float ZOOM_INITIAL = 1.25f;
    public static final float ZOOM_IN_MAX = 1.75f;
    public static final float ZOOM_OUT_MAX = 0.9f;
    private static final float ANIMALFOCUS_MAXIMUM_SCREENWIDTH_PERCENTAGE = 0.9f;
    private static final float ANIMALFOCUS_MAXIMUM_SCREENHEIGHT_PERCENTAGE = 0.75f;
    private static final float ANIMALFOCUS_DURATION_SECONDS = 0.5f;

    /**
     * Starts centered at the origin and at ZOOM_INITIAL with no animation.
     */
    public ZooVilleCamera(final Context pContext)
    {
        super(pContext, 0.0f, 0.0f);
        this.setZoomFactorDirect(ZOOM_INITIAL);
    }

    /**
     * Zooms in on a zoo animal until it fits within a certain percentage of the screen and
     * is centered (according to the global definitions in this file).
     *
     * @param pZooAnimal The ZooAnimalEntity in question.
     */
    public void startAnimalFocus(final ZooAnimalEntity pZooAnimal)
    {
        float extraPixelsOnTopOfHeadForThoughtBubbles = 0.0f;
        MoodBubbleVisual moodBubbleVisual = pZooAnimal.getMoodBubbleVisual();

        // The bubble's height is reserved only when it is actually showing: a null bubble, a fully
        // transparent background or a hidden sprite reserve nothing.
        if (moodBubbleVisual != null && (moodBubbleVisual.getBackgroundSprite().getAlpha() != 0) && moodBubbleVisual.getBackgroundSprite().isVisible())
        {
            extraPixelsOnTopOfHeadForThoughtBubbles = moodBubbleVisual.getHeight();
        }

        // Must be captured before focusEntity changes center and zoom, or the restore would return
        // to the focused view.
        this._originalCenterX = this.getCenterX();
        this._originalCenterY = this.getCenterY();
        this._originalZoomFactor = this.getZoomFactor();

        this.focusEntity(pZooAnimal, ANIMALFOCUS_DURATION_SECONDS, 0.0f, extraPixelsOnTopOfHeadForThoughtBubbles, ANIMALFOCUS_MAXIMUM_SCREENWIDTH_PERCENTAGE, ANIMALFOCUS_MAXIMUM_SCREENHEIGHT_PERCENTAGE);
    }

    /**
     * Smoothly zooms out to the previous position before startAnimalFocus was called.
     */
    public void stopAnimalFocus()
    {
        // Calling this twice, or without a prior focus, animates back to whatever was last saved.
        this.zoomAtPosition(_originalCenterX, _originalCenterY, ANIMALFOCUS_DURATION_SECONDS, _originalZoomFactor);
    }
}
