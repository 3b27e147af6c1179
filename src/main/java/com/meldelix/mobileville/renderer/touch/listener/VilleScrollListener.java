/*
 * Turns scroll and pinch-zoom gestures into camera movement and zoom on a VilleScene. Scroll start
 * and finish bracket the scroll steps with camera overscrolling turned on. Pinch zoom stores the
 * camera zoom at the start in this object. Later pinch steps scale that stored value and clamp it,
 * so onPinchZoomStarted must be called before them.
 */
package com.meldelix.mobileville.renderer.touch.listener;

import com.meldelix.mobileville.renderer.entity.scene.VilleScene;

import org.andengine.input.touch.TouchEvent;
import org.andengine.util.math.MathUtils;

/**
 * Moves and zooms the camera of a {@link VilleScene} in response to scroll and pinch-zoom events.
 *
 */
public class VilleScrollListener {
    /**
     * Zoom factor captured at pinch start. Each pinch step multiplies it, so the zoom follows the
     * total pinch rather than adding up.
     */
    private float _pinchZoomStartedCameraZoomFactor;
    private float _zoomInMax;
    private float _zoomOutMax;

    /**
     * The bounds are given as (out, in). zoomOutMax is used as the lower bound and zoomInMax as
     * the upper bound when clamping.
     */
    public VilleScrollListener(float zoomOutMax, float zoomInMax) {
        _zoomOutMax = zoomOutMax;
        _zoomInMax = zoomInMax;
    }

    public boolean onScrollStarted(VilleScene pVilleScene, int pPointerID, float pDistanceX, float pDistanceY) {
        pVilleScene.getVilleCamera().setOverScrolling(true);
        onScroll(pVilleScene, pPointerID, pDistanceX, pDistanceY);

        return true;
    }

    /**
     * Turns screen distance into world distance by dividing by the zoom factor, and negates it so
     * the scene follows the finger. At zoom 2, a 40 px drag right moves the centre 20 units left.
     */
    public boolean onScroll(VilleScene pVilleScene, int pPointerID, float pDistanceX, float pDistanceY) {
        final float zoomFactor = pVilleScene.getVilleCamera().getZoomFactor();
        pVilleScene.getVilleCamera().offsetCenter(-pDistanceX / zoomFactor, -pDistanceY / zoomFactor);

        return true;
    }

    /**
     * Applies the last step while overscrolling is still on, then turns it off.
     */
    public void onScrollFinished(VilleScene pVilleScene, int pPointerID, float pDistanceX, float pDistanceY) {
        onScroll(pVilleScene, pPointerID, pDistanceX, pDistanceY);
        pVilleScene.getVilleCamera().setOverScrolling(false);
    }

    public boolean onPinchZoomStarted(VilleScene pVilleScene, TouchEvent pTouchEvent) {
        _pinchZoomStartedCameraZoomFactor = pVilleScene.getVilleCamera().getZoomFactor();
        return true;
    }

    /**
     * At a start factor of 1.5 and a pinch of 2, the zoom would be 3.0, unless zoomInMax is lower,
     * in which case it is clamped.
     */
    public boolean onPinchZoom(VilleScene pVilleScene, TouchEvent pTouchEvent, float pZoomFactor) {
        pVilleScene.getVilleCamera().setZoomFactor(MathUtils.bringToBounds(_zoomOutMax, _zoomInMax, _pinchZoomStartedCameraZoomFactor * pZoomFactor));

        return true;
    }

    public void onPinchZoomFinished(VilleScene pVilleScene, TouchEvent pTouchEvent, float pZoomFactor) {
        pVilleScene.getVilleCamera().setZoomFactor(MathUtils.bringToBounds(_zoomOutMax, _zoomInMax, _pinchZoomStartedCameraZoomFactor * pZoomFactor));
    }
}
