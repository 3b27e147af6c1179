/*
 * Argument-free callbacks for the stages of a Facebook login, so an implementation learns only
 * which stage was reached.
 */
package com.meldelix.toybox.facebook.listeners;

/**
 * Outcome of a Facebook login: onInitialConnect once signed in, then onSuccess or onError after the
 * user's details are fetched; onCancel if the player backs out; onDialogDismissed when the login
 * dialog closes.
 */
public interface FacebookLoginListener {
    void onSuccess();

    void onError();

    void onInitialConnect();

    void onCancel();

    void onDialogDismissed();
}
