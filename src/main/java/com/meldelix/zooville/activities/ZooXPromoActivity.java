/*
 * Tells the game's shared sound library whether this promo screen may play sounds. It marks the
 * screen ready when it has window focus, marks it not ready on pause, and starts an owner handoff
 * when it finishes. onCreate fetches the controller from the application, so every later method
 * depends on onCreate having run first. Each sound call goes through the controller's current game
 * activity and is skipped when that is null.
 */
package com.meldelix.zooville.activities;

import android.os.Bundle;

import com.meldelix.dreamzoo.DreamZooApplication;
import com.meldelix.sdk.msc.XPromoActivity;
import com.meldelix.zooville.controller.ZooVilleController;

public class ZooXPromoActivity extends XPromoActivity
{
    private ZooVilleController _controller;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        _controller = ((DreamZooApplication)this.getApplication()).getController();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

        // Focus can arrive after onResume, so readiness is also set here; onResume covers the case
        // where focus is already held.
        if(hasFocus)
        {
            setReadyToPlaySounds(true);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Resuming alone does not mean the window has focus, so readiness waits for focus either
        // here or in onWindowFocusChanged.
        if(this.hasWindowFocus())
        {
            setReadyToPlaySounds(true);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        setReadyToPlaySounds(false);
    }

    @Override
    public void finish()
    {
        ZooVilleGameActivity zooActivity = _controller.getVilleGameActivity();

        if (zooActivity != null)
        {
            // The handoff starts before super.finish(), while this activity is still the current
            // owner passed to the sound library.
            zooActivity.getSoundLibrary().startOwnerTransition(this);
        }

        super.finish();
    }

    public void setReadyToPlaySounds(boolean isReady)
    {
        ZooVilleGameActivity zooActivity = _controller.getVilleGameActivity();

        if (zooActivity != null)
        {
            zooActivity.getSoundLibrary().setReadyToPlay(this, isReady);
        }
    }
}
