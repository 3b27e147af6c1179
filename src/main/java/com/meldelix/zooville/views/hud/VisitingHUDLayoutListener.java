/*
 * Callbacks through which VisitingHUDLayout reports its five button taps to its owner.
 */
package com.meldelix.zooville.views.hud;

public interface VisitingHUDLayoutListener
{
    public void userProfileClicked();
    public void homeButtonClicked();
    public void nextZooButtonClicked();
    public void friendsButtonClicked();
    public void purchaseCurrencyButtonClicked();
}
