package com.meldelix.zooville.views.hud;

/**
 * Receives Done and Cancel clicks forwarded by EditModeLayout.
 */
public interface EditModeLayoutListener {
    public void doneButtonClicked();
    public void cancelButtonClicked();
}
