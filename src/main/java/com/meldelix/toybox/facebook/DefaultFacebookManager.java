/*
 * Wraps the Facebook Android SDK as a process-wide singleton that logs a user in and out, keeps
 * the session and the current user's profile, opens feed-publishing dialogs, and caches friend
 * pictures on external storage. init builds the SDK object and restores any stored session, so it
 * has to run before the other methods, several of which use the SDK object without a null check.
 * Login chains three steps: authorization, a profile request for the user and their friends, and a
 * request for the friends who use the app, each started from the previous step's callback. The
 * token, its expiry, the profile fields and the last refresh time share one private preferences
 * file, which saveSession, restoreSession, needsRefresh and clearSession all read or write.
 */
package com.meldelix.toybox.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.meldelix.toybox.Toybox;
import com.meldelix.toybox.ToyboxConstants;
import com.meldelix.toybox.facebook.listeners.BaseFacebookDialogListener;
import com.meldelix.toybox.facebook.listeners.BaseFacebookRequestListener;
import com.meldelix.toybox.facebook.listeners.FacebookFriendImageListener;
import com.meldelix.toybox.facebook.listeners.FacebookLoginListener;
import com.meldelix.toybox.facebook.listeners.SimpleFacebookListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DefaultFacebookManager implements FacebookManager {
    private static final String LOG_TAG = "FacebookManager";
    /**
     * Created eagerly at class load; the private constructor makes getInstance the only way to
     * reach it, so every caller shares the fields below.
     */
    private static final DefaultFacebookManager sSingleton = new DefaultFacebookManager();

    /**
     * Static, so the choice made through setForceDialogBasedAuth applies to every later authorize
     * call, not just one login.
     */
    private static boolean sForceDialogAuth = false;
    /**
     * Kept after init so clearGameNotifications can pick out the app requests that belong to this
     * app.
     */
    private String mFbAppId;
    /**
     * Null until init; the methods that check it quietly do nothing before then.
     */
    private Facebook mFB = null;
    private FacebookImageHandler mFacebookImageHandler;
    /**
     * Set by a successful profile parse or by restoreSession, and set to null on login failure, on
     * logout and when parsing fails; isSessionValid treats null as logged out.
     */
    private FacebookUser mCurrentFbUser;
    /**
     * True from the start of fetchOrUpdateCurrentUserInfo until its request chain ends by any
     * path.
     */
    private boolean mIsRefreshing;

    public static final boolean SORT_ON_FIRSTNAME = true;

    /*
     *  Start time of the user info request, used to track how long the friends load takes
     */
    private long mZTrackLoadFacebookFriendsTime;

    public static DefaultFacebookManager getInstance() {
        return sSingleton;
    }

    private DefaultFacebookManager(){
    }

    @Override
    public void init(Context context, String fbAppId) {
        // Null and empty ids are both rejected before any field is assigned, so a failed init
        // leaves the previous state untouched.
        if ((fbAppId == null) || (fbAppId.length() == 0)) {
            throw new IllegalArgumentException("Must provide Facebook App Id");
        } else {
            mFbAppId = fbAppId;
            mFB = new Facebook(mFbAppId);
            mFacebookImageHandler = new FacebookImageHandler();
            // Loads any token and user stored by an earlier saveSession, so isSessionValid can be
            // true right after init without a new login.
            restoreSession(context.getApplicationContext());
        }
    }

    @Override
    public void setForceDialogBasedAuth(boolean force) {
        sForceDialogAuth = force;
    }

    @Override
    public boolean forceDialogBasedAuth() {
        return sForceDialogAuth;
    }

    @Override
    public void login(final Activity activity, final FacebookLoginListener appListener) {
        // Any exception thrown while starting the dialog reaches the caller as an ordinary login
        // error rather than propagating.
        try {
            authorize(activity, FacebookConstants.FB_AUTHORIZATION_PERMISSIONS, new BaseFacebookDialogListener() {
                @Override
                public void onComplete(Bundle values) {
                    super.onComplete(values);
                    // onInitialConnect fires as soon as authorization succeeds, before the profile
                    // is fetched; onSuccess or onError follows only once the profile and
                    // app-friend requests finish.
                    appListener.onInitialConnect();
                    if (ToyboxConstants.DEBUG_MODE) {
                        Log.i(LOG_TAG, "Facebook Login Success!");
                    }
                    // Persists the new token right away; user fields are written only if a user is
                    // already loaded, and are saved again once the fresh profile arrives.
                    saveSession(activity);
                    fetchOrUpdateCurrentUserInfo(activity, new SimpleFacebookListener() {
                        @Override
                        public void onSuccess() {
                            appListener.onSuccess();
                        }

                        @Override
                        public void onError() {
                            handleLoginFailure(appListener, false);
                        }
                    });
                }

                @Override
                public void onCancel() {
                    handleLoginFailure(appListener, true);
                }

                @Override
                public void respondToError() {
                    handleLoginFailure(appListener, false);
                }

                @Override
                public void onDialogDismissed() {
                    appListener.onDialogDismissed();
                }
            });
        } catch (Exception e) {
            Log.e(LOG_TAG, "FB Dialog crashed without reporting issue. Exception: " + e.getMessage());
            handleLoginFailure(appListener, false);
        }
    }

    /**
     * Shared by every failed path of login; clearing the user makes isSessionValid false even when
     * the SDK still holds a token.
     */
    private void handleLoginFailure(FacebookLoginListener appListener, boolean canceled) {
        if (ToyboxConstants.DEBUG_MODE) {
            Log.i(LOG_TAG, String.format("Facebook login %s", canceled ? "cancelled" : "failed"));
        }
        mCurrentFbUser = null;
        if (canceled) {
            appListener.onCancel();
        }
        else {
            appListener.onError();
        }
    }

    @Override
    public void authorizeCallback(final int requestCode, final int resultCode, final Intent data) {
        if (mFB != null) {
            // Forwards an activity result to the SDK so a single sign-on login started by
            // authorize can finish; before init the result is dropped.
            mFB.authorizeCallback(requestCode, resultCode, data);
        }
    }

    @Override
    public void refreshCurrentUserInfo(final Context context, final SimpleFacebookListener loginListener) {
        this.refreshCurrentUserInfo(context, loginListener, true);
    }

    @Override
    public void refreshCurrentUserInfo(final Context context, final SimpleFacebookListener loginListener,
                                         boolean force) {

        // With force false the refresh runs only when needsRefresh finds the last recorded refresh
        // more than an hour old.
        boolean shouldRefresh = force;

        if (!shouldRefresh) {
            shouldRefresh = needsRefresh(context);
        }

        if (shouldRefresh) {
            SharedPreferences prefs = context.getSharedPreferences("facebook-session", Context.MODE_PRIVATE);
            // The timestamp is written before the request starts, so even a refresh that fails
            // blocks the next non-forced one for an hour.
            prefs.edit().putLong("last_updated", System.currentTimeMillis()).commit();

            fetchOrUpdateCurrentUserInfo(context, loginListener);
        }
    }

    @Override
    public boolean isRefreshing(Context context) {
        return mIsRefreshing;
    }

    @Override
    public void logout(final Context context, final SimpleFacebookListener appListener) {
        // Requires init. Success and failure both clear the stored session and the in-memory user,
        // so the app is logged out locally either way; only the listener callback differs, and a
        // null listener is allowed.
        new AsyncFacebookRunner(mFB).logout(context, new BaseFacebookRequestListener() {
            @Override
            public void onComplete(String response, Object state) {
                if (ToyboxConstants.DEBUG_MODE) {
                    Log.i(LOG_TAG, "Logout Complete!");
                }
                clearSession(context);
                mCurrentFbUser = null;
                if (appListener != null) {
                    appListener.onSuccess();
                }
            }

            @Override
            public void respondToError() {
                clearSession(context);
                mCurrentFbUser = null;
                if (appListener != null) {
                    appListener.onError();
                }
            }
        });
    }

    @Override
    public FacebookUser getCurrentFacebookUser() {
        return mCurrentFbUser;
    }

    @Override
    public void postFeedMessageToWall(Activity activity, String feed) {
        postFeedMessageToWall(activity, feed, new BaseFacebookDialogListener());
    }

    /**
     * The feed string is passed through unchanged as the attachment parameter; before init no
     * dialog opens and the listener is never called.
     */
    public void postFeedMessageToWall(Activity activity, String feed, BaseFacebookDialogListener listener) {
        if (mFB != null) {
            Bundle parameters = new Bundle();
            parameters.putString("attachment", feed);
            mFB.dialog(activity, "stream.publish", parameters, listener);
        }
    }

    @Override
    public void postFeedMessageToWall(Activity activity, String header, String message, String link, String actionTitle, String actionLink, String imageLink) {
        // A null map of extra parameters means only the fields built by postFeedMessage are sent.
        postFeedMessageToWall(activity, header, message, link, actionTitle, actionLink, imageLink, null, new BaseFacebookDialogListener());
    }

    public void postFeedMessageToWall(Activity activity, String header, String message, String link, String actionTitle, String actionLink, String imageLink, BaseFacebookDialogListener listener) {
        postFeedMessageToWall(activity, header, message, link, actionTitle, actionLink, imageLink, null, listener);
    }

    @Override
    public void postFeedMessageToWall(Activity activity, String header, String message, String link, String actionTitle, String actionLink, String imageLink, Map<String, String> others) {
        postFeedMessage(activity, new Bundle(), header, message, link, actionTitle, actionLink, imageLink, others, new BaseFacebookDialogListener());
    }

    public void postFeedMessageToWall(Activity activity, String header, String message, String link, String actionTitle, String actionLink, String imageLink, Map<String, String> others, BaseFacebookDialogListener listener) {
        postFeedMessage(activity, new Bundle(), header, message, link, actionTitle, actionLink, imageLink, others, listener);
    }

    @Override
    public void postFeedMessageToFriendsWall(Activity activity, long fbid, String feed) {
        postFeedMessageToFriendsWall(activity, fbid, feed, new BaseFacebookDialogListener());
    }

    public void postFeedMessageToFriendsWall(Activity activity, long fbid, String feed, BaseFacebookDialogListener listener) {
        if (mFB != null) {
            Bundle parameters = new Bundle();
            // The friend's id goes in target_id so the dialog's post is aimed at that wall instead
            // of the user's own.
            parameters.putString("target_id", Long.toString(fbid));
            parameters.putString("attachment", feed);
            mFB.dialog(activity, "stream.publish", parameters, listener);
        }
    }

    @Override
    public void postFeedMessageToFriendsWall(Activity activity, long fbid, String feed, String link, String linkTitle) {
        postFeedMessageToFriendsWall(activity, fbid, feed, link, linkTitle, new BaseFacebookDialogListener());
    }

    public void postFeedMessageToFriendsWall(Activity activity, long fbid, String feed, String link, String linkTitle, BaseFacebookDialogListener listener) {
        if (mFB != null) {
            Bundle parameters = new Bundle();
            parameters.putString("target_id", Long.toString(fbid));
            parameters.putString("attachment", feed);
            // Builds a one-element action link array by string concatenation; for linkTitle "Play"
            // and link "L" the value is [{ "text" : "Play" , "href" : "L" }].
            parameters.putString("action_links", "[{ \"text\" : \"" + linkTitle + "\" , \"href\" : \"" + link + "\" }]");
            mFB.dialog(activity, "stream.publish", parameters, listener);
        }
    }

    @Override
    public void postFeedMessageToFriendsWall(Activity activity, long fbid, String header, String message, String link, String actionTitle, String actionLink, String imageLink) {
        postFeedMessageToFriendsWall(activity, fbid, header, message, link, actionTitle, actionLink, imageLink, null, new BaseFacebookDialogListener());
    }

    public void postFeedMessageToFriendsWall(Activity activity, long fbid, String header, String message, String link, String actionTitle, String actionLink, String imageLink, BaseFacebookDialogListener listener) {
        postFeedMessageToFriendsWall(activity, fbid, header, message, link, actionTitle, actionLink, imageLink, null, listener);
    }

    @Override
    public void postFeedMessageToFriendsWall(Activity activity, long fbid, String header, String message, String link, String actionTitle, String actionLink, String imageLink, Map<String, String> others) {
        postFeedMessageToFriendsWall(activity, fbid, header, message, link, actionTitle, actionLink, imageLink, others, new BaseFacebookDialogListener());
    }

    public void postFeedMessageToFriendsWall(Activity activity, long fbid, String header, String message, String link, String actionTitle, String actionLink, String imageLink, Map<String, String> others, BaseFacebookDialogListener listener) {
        // Seeding the bundle with target_id before postFeedMessage adds the shared fields is the
        // only difference from the own-wall variant.
        Bundle parameters = new Bundle();
        parameters.putString("target_id", Long.toString(fbid));
        postFeedMessage(activity, parameters, header, message, link, actionTitle, actionLink, imageLink, others, listener);
    }

    private void postFeedMessage(Activity activity, Bundle parameters, String header, String message, String link, String actionTitle, String actionLink, String imageLink, Map<String, String> others) {
        postFeedMessage(activity, parameters, header, message, link, actionTitle, actionLink, imageLink, others, new BaseFacebookDialogListener());
    }

    /**
     * Fills the given bundle with a stream.publish attachment, action link and user id, then opens
     * the dialog; own-wall and friend-wall posts differ only in what the caller put in the bundle
     * beforehand. Requires init, since mFB is used directly.
     */
    private void postFeedMessage(Activity activity, Bundle parameters, String header, String message, String link, String actionTitle, String actionLink, String imageLink, Map<String, String> others, BaseFacebookDialogListener listener) {
        // Build the arguments
        Map<String, String> attachedText = new HashMap<String, String>();
        attachedText.put("name", header);
        attachedText.put("href", link);
        attachedText.put("description", message);
        attachedText.put("caption", " ");
        JSONObject attached = new JSONObject(attachedText);
        try {
            // The attachment gets a single media entry, an image whose click target is the same
            // link as the post; if building it throws, the attachment is still sent, just without
            // media.
            JSONObject media = new JSONObject();
            media.put("type", "image");
            media.put("src", imageLink);
            media.put("href", link);
            JSONArray mediaArray = new JSONArray();
            mediaArray.put(media);
            attached.put("media", mediaArray);
        } catch (JSONException e) {
            Log.e(LOG_TAG, e.getLocalizedMessage());
        }
        parameters.putString("attachment", attached.toString());
        try {
            JSONArray linkArray = new JSONArray();
            // For actionTitle "Play" and actionLink "L" the stored action_links value is
            // [{"text":"Play","href":"L"}]; if the formatted text fails to parse, action_links is
            // left out and only a log line records it.
            linkArray.put(new JSONObject(String.format("{text: \"%s\", href: \"%s\"}", actionTitle, actionLink)));
            parameters.putString("action_links", linkArray.toString());
        } catch (JSONException e) {
            Log.e(LOG_TAG, e.getLocalizedMessage());
        }
        // The uid is added only when a current user is loaded; getCurrentFacebookUser returns null
        // after logout or a failed login.
        FacebookUser currentUser = getCurrentFacebookUser();
        if (currentUser != null) {
            parameters.putString("uid", Long.toString(currentUser.getId()));
        }
        // Extra entries are copied last, so a key such as attachment, action_links or uid in
        // others replaces the value built above.
        if (others != null) {
            for (String key : others.keySet()) {
                parameters.putString(key, others.get(key));
            }
        }
        mFB.dialog(activity, "stream.publish", parameters, listener);
    }

    private void authorize(Activity activity, String[] permissions, final Facebook.DialogListener listener) {
        // Before init nothing is started and the listener is never called, so login then reports
        // neither success nor failure.
        if (mFB != null) {
            // -1 forces the dialog based login instead of single sign-on
            mFB.authorize(activity, permissions, (sForceDialogAuth ? Facebook.FORCE_DIALOG_AUTH : FACEBOOK_SSO_ACTIVITY_CODE), listener);
        }
    }

    @Override
    public boolean isSessionValid() {
        // Needs both a valid SDK token and a loaded user; a restored token without stored user
        // fields still counts as logged out.
        return (mFB != null && mFB.isSessionValid() && mCurrentFbUser != null);
    }

    @Override
    public String getAccessToken() {
        // Returns null whenever isSessionValid is false, even if a token is cached;
        // hasCachedAccessToken tests for a token alone.
        return (mFB != null && isSessionValid() ? mFB.getAccessToken() : null);
    }

    @Override
    public long getAccessExpires() {
        // 0 before init, the same value restoreSession uses when no expiry was stored.
        return (mFB != null ? mFB.getAccessExpires() : 0);
    }

    @Override
    public boolean hasCachedAccessToken() {
        // Ignores expiry and the current user, so it can be true while isSessionValid is false.
        return mFB != null && mFB.getAccessToken() != null;
    }

    @Override
    public boolean saveSession(Context context) {
        // Requires init. Everything goes in the private facebook-session file that restoreSession,
        // needsRefresh and clearSession also use.
        SharedPreferences prefs = context.getSharedPreferences("facebook-session", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putString("access_token", mFB.getAccessToken());
        ed.putLong("expires_in", mFB.getAccessExpires());

        // Without a loaded user, previously stored profile fields are not overwritten and stay in
        // the file.
        if (mCurrentFbUser != null) {
            ed.putLong("fb_id", mCurrentFbUser.getId());
            ed.putString("email", mCurrentFbUser.getEmail());
            ed.putString("first_name", mCurrentFbUser.getFirstName());
            ed.putString("last_name", mCurrentFbUser.getLastName());
            ed.putString("gender", mCurrentFbUser.getGender());
            ed.putString("birthday", mCurrentFbUser.getBirthday());
        }
        // commit writes synchronously and returns whether the write succeeded, and that result is
        // passed back to the caller.
        return ed.commit();
    }

    @Override
    public boolean restoreSession(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("facebook-session",
                Context.MODE_PRIVATE);
        // Missing keys give a null token and expiry 0, which the SDK reports as an invalid
        // session.
        mFB.setAccessToken(prefs.getString("access_token", null));
        mFB.setAccessExpires(prefs.getLong("expires_in", 0));
        if (ToyboxConstants.DEBUG_MODE) {
            Log.i(LOG_TAG, "restoreSession: " + mFB.isSessionValid());
        }

        // -1 marks that no user id was stored; then mCurrentFbUser is left as it was. When an id
        // exists, the other fields may still come back null.
        long userId = prefs.getLong("fb_id", -1);
        String firstName = prefs.getString("first_name", null);
        String lastName = prefs.getString("last_name", null);
        String email = prefs.getString("email", null);
        String gender = prefs.getString("gender", null);
        String birthday = prefs.getString("birthday", null);

        if (userId != -1) {
            mCurrentFbUser = new FacebookUser();
            mCurrentFbUser.setInfo(userId, firstName, lastName, email, gender, birthday);
        }

        // Reflects only the token, not whether a user was restored, so it can be true while
        // isSessionValid is false.
        return mFB.isSessionValid();
    }

    @Override
    public void clearSession(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("facebook-session", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = prefs.edit();
        // Removes every key in the file, including last_updated, so the next non-forced refresh
        // after logout runs at once.
        ed.clear();
        ed.commit();
    }

    @Override
    public void saveFBImage(Bitmap bitmap, long facebookId) {
       saveBitmapToSD(bitmap, facebookId);
    }

    private static void saveBitmapToSD(Bitmap bm, long facebookId) {
        // Each picture is one PNG named by the Facebook id in a fixed folder under external
        // storage; checkSDForBitmap and deleteFBImageFromSD build the same path.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WWF/FBImages/" + facebookId + ".png";
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            OutputStream fOut = null;
            File file = new File(path);
            // An existing file is never overwritten, so replacing a picture takes a deleteFBImage
            // call first.
            if (file.exists()) {
                if (ToyboxConstants.DEBUG_MODE) {
                    Log.i(LOG_TAG, "File already exists.");
                }
            } else {
                File folder = file.getParentFile();
                // mkdirs creates any missing parent folders; if neither the folder exists nor it
                // can be created, nothing is written.
                if (folder.exists() || folder.mkdirs()) {
                    try {
                        fOut = new FileOutputStream(path);
                        // PNG is lossless, so the quality argument 90 has no effect on the output.
                        bm.compress(Bitmap.CompressFormat.PNG, 90, fOut);
                    } catch (Exception e) {
                        if (ToyboxConstants.DEBUG_MODE) {
                            Log.i(LOG_TAG, "Could not create the png");
                        }

                        e.printStackTrace();
                    } finally {
                        // The stream is closed in finally whether compress succeeded or threw, and
                        // a failing close is only printed.
                        if (fOut != null) {
                            try {
                                fOut.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if (ToyboxConstants.DEBUG_MODE) {
                        Log.i(LOG_TAG, "path - " + path + " : everything seems ok!");
                    }
                } else {
                    if (ToyboxConstants.DEBUG_MODE) {
                        Log.i(LOG_TAG, "Path to file could not be created.");
                    }
                }
            }
        } else {
            if (ToyboxConstants.DEBUG_MODE) {
                Log.i(LOG_TAG, "SD Card is not mounted.  It is " + state + ".");
            }
        }
    }

    @Override
    public Bitmap getFbImage(long facebookId) {
        return checkSDForBitmap(facebookId);
    }

    private static Bitmap checkSDForBitmap(long facebookId) {
        // Stays null when storage is not mounted, when no file exists for the id, or when
        // decodeFile cannot decode the file.
        Bitmap bitmap = null;
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WWF/FBImages/" + facebookId + ".png";
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            File file = new File(path);
            if (file.exists()) {
                bitmap = BitmapFactory.decodeFile(path);
            }
        } else {
            if (ToyboxConstants.DEBUG_MODE) {
                Log.i(LOG_TAG, "SD Card is not mounted.  It is " + state + ".");
            }
        }
        return bitmap;
    }

    @Override
    public void deleteFBImage(long facebookId) {
        deleteFBImageFromSD(facebookId);
    }

    private static void deleteFBImageFromSD(long facebookId) {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WWF/FBImages/" + facebookId + ".png";
            File file = new File(path);
            if (file.exists()) {
                if (ToyboxConstants.DEBUG_MODE) {
                    Log.i(LOG_TAG, "deleteFBImageFromSD : " + facebookId);
                }
                // Missing files and unmounted storage are ignored apart from a debug log, so
                // deleting an uncached id is harmless to call.
                file.delete();
            }
        }  else {
            if (ToyboxConstants.DEBUG_MODE) {
                Log.i(LOG_TAG, "SD Card is not mounted.  It is " + state + ".");
            }
        }
    }

    @Override
    public void postMessageToFriendsWall(long facebookId, String message) {
        // Requires a loaded current user. Only ids found in that user's friend list are posted to;
        // any other id returns without a request or callback.
        FacebookFriend friend = mCurrentFbUser.getFacebookFriendById(facebookId);
        if (friend != null) {
            String graphPath = Long.toString(friend.getFacebookId()) + "/feed";
            Bundle params = new Bundle();
            params.putString("message", message);

            BaseFacebookRequestListener requestListener = new BaseFacebookRequestListener();
            AsyncFacebookRunner mAsyncRunner = new AsyncFacebookRunner(
                    mFB);
            // Posts a plain message straight to the friend's feed through the Graph API with no
            // dialog; the outcome goes to a default listener and is not reported to the caller.
            mAsyncRunner.request(graphPath, params, "POST", requestListener, null);
        }
    }

    @Override
    public void postToWallDialog(Activity activity) {
        postToWallDialog(activity, new BaseFacebookDialogListener());
    }

    public void postToWallDialog(Activity activity, final BaseFacebookDialogListener facebookListener) {
        // Opens the stream.publish dialog with no parameters, leaving all content to the user;
        // requires init.
        mFB.dialog(activity, "stream.publish", facebookListener);
    }

    @Override
    public void postToWallDialog(Activity activity, String attachments) {
        postToWallDialog(activity, attachments, new BaseFacebookDialogListener());
    }

    public void postToWallDialog(Activity activity, String attachments, final BaseFacebookDialogListener facebookListener) {
        Bundle parameters = new Bundle();
        parameters.putString("attachment", attachments);
        mFB.dialog(activity, "stream.publish", parameters, facebookListener);
    }

    @Override
    public void postToFriendsWallDialog(Activity activity, long facebookId) {
        postToFriendsWallDialog(activity, facebookId, new BaseFacebookDialogListener());
    }

    public void postToFriendsWallDialog(Activity activity, long facebookId, final BaseFacebookDialogListener facebookListener) {
        Bundle parameters = new Bundle();
        parameters.putString("target_id", Long.toString(facebookId));
        mFB.dialog(activity, "stream.publish", parameters, facebookListener);
    }

    @Override
    public void postToFriendsWallDialog(Activity activity, long facebookId, String attachments) {
        postToFriendsWallDialog(activity, facebookId, attachments, new BaseFacebookDialogListener());
    }

    public void postToFriendsWallDialog(Activity activity, long facebookId, String attachments, final BaseFacebookDialogListener facebookListener) {
        Bundle parameters = new Bundle();
        parameters.putString("target_id", Long.toString(facebookId));
        parameters.putString("attachment", attachments);
        mFB.dialog(activity, "stream.publish", parameters, facebookListener);
    }

    @Override
    public void clearGameNotifications(final long gameId) {
        // Lists the user's app requests, then deletes each turn notification from this app whose
        // embedded game id matches gameId.
        AsyncFacebookRunner.RequestListener listener = new AsyncFacebookRunner.RequestListener() {
                public void onComplete(final String response, final Object state) {
                    try {
                        // process the response here
                        JSONObject parsedResp = Util.parseJson(response);
                        if (ToyboxConstants.DEBUG_MODE) {
                            Log.v(LOG_TAG, parsedResp.toString());
                        }
                        JSONArray arr = parsedResp.getJSONArray("data");
                        for (int currRequest = 0; currRequest < arr.length(); currRequest++) {
                            JSONObject obj = arr.getJSONObject(currRequest);
                            // Requests made by other apps are skipped by comparing against the app
                            // id given to init.
                            String appID = obj.getJSONObject("application").getString("id");
                            if (appID.equals(mFbAppId)) {
                                // The request's data field is itself a JSON string, so it is
                                // parsed a second time to read game_id and request_type.
                                String jsonData = obj.getString("data");
                                JSONObject data = Util.parseJson(jsonData);
                                // game_id arrives as text and is parsed to an int, which is
                                // widened to long for the comparison with gameId.
                                int gId = Integer.parseInt(data.getString("game_id"));
                                if (gId == gameId) {
                                    String requestType = data.getString("request_type");
                                    if (requestType.equals("turn_notification")) {
                                        String requestId = obj.getString("id");
                                        // Each matching request is deleted by its own id in a
                                        // separate async call whose results are all ignored, so a
                                        // failed delete is neither retried nor reported.
                                        new AsyncFacebookRunner(mFB).request(requestId, new Bundle(), "DELETE", new AsyncFacebookRunner.RequestListener() {
                                            public void onComplete(final String response, final Object state) {
                                                // no-op
                                            }

                                            public void onIOException(final IOException e, final Object state) {
                                                // no-op
                                            }

                                            public void onFileNotFoundException(final FileNotFoundException e,
                                                                                final Object state) {
                                                // no-op
                                            }

                                            public void onMalformedURLException(final MalformedURLException e,
                                                                                 final Object state) {
                                                // no-op
                                            }

                                            public void onFacebookError(final FacebookError e, final Object state) {
                                                // no-op
                                            }
                                        }, state);
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // The try wraps the whole loop, so a parse error in one request stops the
                        // scan and later requests in the same response are not examined.
                        Log.e(LOG_TAG, "Failed to parse JSON", e);
                    } catch (FacebookError e) {
                        Log.e(LOG_TAG, "Failed to parse JSON", e);
                    }
                }

                public void onIOException(final IOException e, final Object state) {
                    Log.e(LOG_TAG, "Failure to clear game notifications on facebook", e);
                }

                public void onFileNotFoundException(final FileNotFoundException e,
                                                    final Object state) {
                    Log.e(LOG_TAG, "Failure to clear game notifications on facebook", e);
                }

                public void onMalformedURLException(final MalformedURLException e,
                                                     final Object state) {
                    Log.e(LOG_TAG, "Failure to clear game notifications on facebook", e);
                }

                public void onFacebookError(final FacebookError e, final Object state) {
                    Log.e(LOG_TAG, "Failure to clear game notifications on facebook", e);
                }

            };
        // Requires init, since mFB is passed without a null check; this only starts the listing,
        // and all deletion happens in the callback above.
        new AsyncFacebookRunner(mFB).request("me/apprequests", new Bundle(), listener);
    }

    @Override
    public Bitmap getFBImage(final Context context, final long facebookId, final boolean force, final boolean localOnly, final FacebookFriendImageListener imageListener) {
        // Delegates to the image handler along with the current user, which may be null before
        // login or after logout.
        return mFacebookImageHandler.fetchFriendImage(context, facebookId, force, localOnly, imageListener, mCurrentFbUser);
    }

    public Bitmap getCurrentUserFBImage(final Context context, final long userID, final boolean forceDownload, final boolean localOnly, final FacebookFriendImageListener imageListener) {
        return mFacebookImageHandler.fetchImageByUserID(context, userID, forceDownload, localOnly, imageListener, mCurrentFbUser);
    }

    @Override
    public void resetImageHandler(Context context, boolean clearAll) {
        mFacebookImageHandler.clearCache(context, clearAll);
    }

    private boolean needsRefresh(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("facebook-session", Context.MODE_PRIVATE);
        // A missing key reads as 0, so with no recorded refresh the elapsed time is the whole
        // clock value and a refresh is always due; a refresh recorded 3,000,000 ms ago is under
        // 3,600,000 and is skipped.
        long lastUpdated = prefs.getLong("last_updated", 0);
        // refresh at most once per hour
        return (System.currentTimeMillis() - lastUpdated) > 3600000L;
    }

    private void fetchOrUpdateCurrentUserInfo(final Context context, final SimpleFacebookListener appListener) {
        // Set before the request starts; every completion and error path below clears it again.
        mIsRefreshing = true;
        Bundle getInfoBundle = new Bundle();
        // Asks in one call for every field parseUser requires plus the friend list it needs.
        getInfoBundle.putString("fields", "id,first_name,last_name,email,friends,gender,birthday");
        mZTrackLoadFacebookFriendsTime = System.currentTimeMillis();
        new AsyncFacebookRunner(mFB).request("me", getInfoBundle, new BaseFacebookRequestListener() {
            public void onComplete(final String response, final Object state) {
                try {
                    super.onComplete(response, state);
                    // Reports the response time in whole seconds by integer division, so 2,900 ms
                    // is sent as "2".
                    Toybox.getAnalyticsManager().ztCount("server_performance_tracking", "load_facebook_friends","time_to_respond", null, null, String.valueOf((System.currentTimeMillis() - mZTrackLoadFacebookFriendsTime) / 1000), null);
                    try {
                        // parseUser returns null instead of throwing on bad data, so a failed
                        // parse clears mCurrentFbUser and leads to the error branch below.
                        mCurrentFbUser = parseUser(response);
                    } catch (Exception e) {
                        if (ToyboxConstants.DEBUG_MODE) {
                            Log.w(LOG_TAG, "Error parsing user: " + e);
                        } else {
                            Toybox.getLogManager().add("Error when parsing facebook user information (Exception): " + e.getLocalizedMessage());
                        }
                    }
                    // The nested callback uses this local copy, so the app friends land on the
                    // user parsed from this response.
                    final FacebookUser currentFbUserRef = mCurrentFbUser;
                    if (currentFbUserRef != null) {
                        saveSession(context);
                        if (ToyboxConstants.DEBUG_MODE) {
                            Log.i(LOG_TAG, String.format("Updated Facebook User: %s", currentFbUserRef));
                        }
                        Bundle fpqlQueryBundle = new Bundle();
                        // Requested with a method parameter instead of a Graph path; the response
                        // is a list of ids that parseAppFriends matches against the friend list
                        // just parsed.
                        fpqlQueryBundle.putString("method", "friends.getAppUsers");
                        new AsyncFacebookRunner(mFB).request(fpqlQueryBundle, new BaseFacebookRequestListener() {
                            public void onComplete(final String response, final Object state) {
                                super.onComplete(response, state);
                                List<FacebookFriend> friends = parseAppFriends(response);
                                // parseAppFriends returns null if it fails before building its
                                // list, and that null is stored here.
                                currentFbUserRef.setAppFriends(friends);
                                mIsRefreshing = false;
                                if (appListener != null) {
                                    appListener.onSuccess();
                                }
                            }

                            public void respondToError() {
                                mIsRefreshing = false;
                                if (appListener != null) {
                                    appListener.onError();
                                }
                            }
                        });
                    } else {
                        mIsRefreshing = false;
                        if (appListener != null) {
                            appListener.onError();
                        }
                    }

                } catch (Exception e) {
                    // Any exception in the handling above, including from analytics or saving the
                    // session, ends the refresh as an error.
                    mIsRefreshing = false;
                    if (appListener != null) {
                        appListener.onError();
                    }
                }
            }

            public void respondToError() {
                mIsRefreshing = false;
                if (appListener != null) {
                    appListener.onError();
                }
            }
        });
    }

    /**
     * Returns null instead of throwing: first_name, last_name, id, email, gender and birthday are
     * all required, and a missing one ends parsing with only a log entry.
     */
    private FacebookUser parseUser(String response) {
        FacebookUser user = null;
        try{
            JSONObject json = Util.parseJson(response);
            String firstName = json.getString("first_name");
            String lastName = json.getString("last_name");
            Long fuid = json.getLong("id");
            String email = json.getString("email");
            String gender = json.getString("gender");
            String birthday = json.getString("birthday");
            List<FacebookFriend> friendList = null;
            // Friends are optional: with no friends object the list stays null, while a friends
            // object without data gives an empty list.
            JSONObject friendsObject = json.optJSONObject("friends");
            if (friendsObject != null) {
                JSONArray friends = friendsObject.optJSONArray("data");
                if (friends != null) {
                    friendList = new ArrayList<FacebookFriend>(friends.length());
                    for (int f = 0; f < friends.length(); f++) {
                        JSONObject friend = friends.getJSONObject(f);
                        String name = friend.getString("name");
                        Long fId = friend.getLong("id");
                        if (ToyboxConstants.DEBUG_MODE) {
                            Log.i(LOG_TAG, "FB Friend JSON = " + friend);
                        }
                        friendList.add(new FacebookFriend (fId, name));
                    }
                    // sort the users now
                    Collections.sort(friendList, FacebookFriend.ALPHA_ORDER_COMPARATOR);
                } else {
                    friendList = new ArrayList<FacebookFriend>(0);
                }
            }

            user = new FacebookUser();
            user.setInfo(fuid, firstName, lastName, email, gender, birthday);
            user.setFacebookFriends(friendList);
        } catch (FacebookError e) {
            if (ToyboxConstants.DEBUG_MODE) {
                Log.e(LOG_TAG, "Error when parsing my facebook information (FBError)", e);
            } else {
                Toybox.getLogManager().add("Error when parsing my facebook information (FBError): " + e.getLocalizedMessage());
            }
        } catch (Exception e) {
            if (ToyboxConstants.DEBUG_MODE) {
                Log.e(LOG_TAG, "Error when parsing my facebook information", e);
            } else {
                Toybox.getLogManager().add("Error when parsing my facebook information (Exception): " + e.getLocalizedMessage());
            }
        }
        return user;
    }

    /**
     * Turns a bracketed id list into the matching FacebookFriend objects taken from the current
     * user's friend list, sorted with the same comparator parseUser uses.
     */
    private List<FacebookFriend> parseAppFriends(String response) {
        List<FacebookFriend> appFriends = null;
        try {
            // Strips brackets and whitespace, then splits on commas: "[123, 456]" becomes
            // "123,456" and then the tokens 123 and 456, while "[]" yields one empty token that
            // the loop skips.
            String[] friendIds = response.replaceAll("[\\[\\]\\s]", "").split(",");
            appFriends = new ArrayList<FacebookFriend>(friendIds.length);
            for (String friendId : friendIds) {
                if (friendId.trim().length() == 0) { continue; }
                try {
                    long idAsNum = Long.parseLong(friendId);
                    if (ToyboxConstants.DEBUG_MODE) {
                        Log.i(LOG_TAG, String.format("Application friend id: %d", idAsNum));
                    }
                    // Ids not found in the friend list are dropped, so the result only ever holds
                    // friends the user already has.
                    FacebookFriend friend = mCurrentFbUser.getFacebookFriendById(idAsNum);
                    if (friend != null) {
                        appFriends.add(friend);
                    }
                } catch (NumberFormatException e) {
                    if (ToyboxConstants.DEBUG_MODE) {
                        Log.w(LOG_TAG, String.format("Application friend id failed to parse %s", friendId));
                    }
                }
            }
            Collections.sort(appFriends, FacebookFriend.ALPHA_ORDER_COMPARATOR);
        } catch (Exception e) {
            // Any other failure is logged and the list built so far is returned unsorted, or null
            // if the failure came before the list was created.
            Log.e(LOG_TAG, "Error when parsing app friends information", e);
            Toybox.getLogManager().add("Error when parsing my facebook friends information (Exception): " + e.getLocalizedMessage());
        }
        return appFriends;
    }

}
