/*
 * Declares the contract for a Facebook service: setting up with an application id, logging in and
 * out, keeping and restoring the session, fetching and storing friend pictures, refreshing the
 * signed-in user's data and posting to walls. Login, logout and refresh outcomes come back through
 * listener objects rather than return values. Most methods take a Context or Activity so an
 * implementation can reach resources, storage or dialogs.
 */
package com.meldelix.toybox.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.meldelix.toybox.facebook.listeners.FacebookFriendImageListener;
import com.meldelix.toybox.facebook.listeners.FacebookLoginListener;
import com.meldelix.toybox.facebook.listeners.SimpleFacebookListener;

import java.util.Map;

public interface FacebookManager {
    
    /// Activity request code for FB SSO login
    public static final int FACEBOOK_SSO_ACTIVITY_CODE = 32665;
    
    void init(Context context, String facebookAppId);
    
    void setForceDialogBasedAuth(boolean shouldForceDialogBasedAuth);
    boolean forceDialogBasedAuth();
    
    void login(Activity activity, FacebookLoginListener listener);
    void logout(Context context, SimpleFacebookListener listener);
    /**
     * Takes the request code, result code and Intent in the shape of an activity result, so the
     * host activity can pass its result on; FACEBOOK_SSO_ACTIVITY_CODE is the request code for SSO
     * login.
     */
    void authorizeCallback(int requestCode, int responseCode, Intent data);
    
    void clearSession(Context context);

    /**
     * Restoring and saving report success as a boolean, while clearSession returns nothing.
     */
    boolean restoreSession(Context context);
    boolean saveSession(Context context);
    
    boolean hasCachedAccessToken();
    boolean isSessionValid();
    
    String getAccessToken();
    long getAccessExpires();
    
    void resetImageHandler(Context context, boolean clearAll);

    /**
     * Mind the casing: getFBImage takes a Context, a force flag, a friend flag and a listener,
     * while getFbImage below takes only the user id.
     */
    Bitmap getFBImage(Context context, long fbUserId, boolean forceFbLoad, boolean isFriend,
            FacebookFriendImageListener listener);

    Bitmap getFbImage(long fbUserId);

    void saveFBImage(Bitmap image, long fbUserId);
    void deleteFBImage(long fbUserId);
    
    void refreshCurrentUserInfo(Context context, SimpleFacebookListener listener);
    /**
     * The extra flag chooses whether friends are refreshed along with the user info.
     */
    void refreshCurrentUserInfo(Context context, SimpleFacebookListener listener, boolean refreshFriends);
    
    FacebookUser getCurrentFacebookUser();
    
    boolean isRefreshing(Context context);

    void clearGameNotifications(long fbId);
    
    /**
     * Each overload adds fields; the longest also takes a map of further parameters.
     */
    void postFeedMessageToFriendsWall(Activity parent, long friendId, String message);
    void postFeedMessageToFriendsWall(Activity parent, long friendId, String message, String name, String link);
    void postFeedMessageToFriendsWall(Activity parent, long friendId, String message, String name, String caption, String description, String link, String picture);
    void postFeedMessageToFriendsWall(Activity parent, long friendId, String message, String name, String caption, String description, String link, String picture, Map<String, String> otherParams);

    void postFeedMessageToWall(Activity parent, String message);
    void postFeedMessageToWall(Activity parent, String message, String name, String caption, String description, String link, String picture);
    void postFeedMessageToWall(Activity parent, String message, String name, String caption, String description, String link, String picture, Map<String, String> otherParams);
    
    /**
     * Takes no Activity, unlike the feed and dialog methods around it.
     */
    void postMessageToFriendsWall(long friendId, String message);    
    
    
    /**
     * The dialog variants take an Activity, with an optional name or message.
     */
    void postToFriendsWallDialog(Activity a, long friendId);
    void postToFriendsWallDialog(Activity a, long friendId, String name);
    void postToWallDialog(Activity a);
    void postToWallDialog(Activity a, String msg);
}
