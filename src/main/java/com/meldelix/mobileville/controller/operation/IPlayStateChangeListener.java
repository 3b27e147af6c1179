/*
 * Callback receiving the previous and the new play state together.
 */
package com.meldelix.mobileville.controller.operation;

public interface IPlayStateChangeListener {
    void onPlayStateChanged(IVillePlayState oldPlayState, IVillePlayState newPlayState);
}
