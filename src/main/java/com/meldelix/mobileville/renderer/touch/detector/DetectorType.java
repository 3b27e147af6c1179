/*
 * Negative integer codes, one for each kind of touch gesture.
 */
package com.meldelix.mobileville.renderer.touch.detector;

public interface DetectorType {
    public static Integer PINCH_ZOOM = -1;
    public static Integer DRAG = -2;
    public static Integer SCROLL = -3;
    public static Integer HOLD = -4;
    public static Integer CLICK = -5;
}
