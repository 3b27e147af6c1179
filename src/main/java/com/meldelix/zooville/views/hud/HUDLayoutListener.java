package com.meldelix.zooville.views.hud;

/**
 * Callbacks for taps on HUD controls; only the menu-button callback takes an argument, a menu tag
 * string.
 */
public interface HUDLayoutListener {
    public void menuButtonClicked(String menuTag);
    public void userProfileClicked();

    public void purchaseCurrencyButtonClicked();

    public void checkInButtonClicked();

    public void achievementsButtonClicked();

    public void zooGradeButtonClicked();
}
