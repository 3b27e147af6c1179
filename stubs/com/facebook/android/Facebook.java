// Stand-in for the Facebook Android SDK (com.facebook.android.Facebook): a plain local sign-in service.
// authorize() signs in one stand-in user with a session token it makes (kept until logout), graph
// requests are answered from that user ("me"; no app friends and no app requests unless a test gives
// them through the static setters), and dialogs complete without going anywhere (a feed post is kept on
// the stand-in user's wall). Nothing leaves the device.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.UUID;

public class Facebook {
    public static final int FORCE_DIALOG_AUTH = -1;
    public static final String TOKEN = "access_token";
    public static final String EXPIRES = "expires_in";
    /** Lifetime of a stand-in session token. */
    public static final long SESSION_LIFETIME_MS = 60L * 24 * 3600 * 1000;

    public static final String DEFAULT_USER = "{\"id\":\"100000000000001\",\"first_name\":\"Stand\",\"last_name\":\"In\","
            + "\"email\":\"standin@example.invalid\",\"gender\":\"female\",\"birthday\":\"01/01/1990\",\"friends\":{\"data\":[]}}";

    // What the stand-in graph answers; a test may replace these.
    private static String sUserJson = DEFAULT_USER;
    private static String sAppFriendIds = "[]";
    private static String sAppRequestsJson = "{\"data\":[]}";
    private static boolean sCancelSignIn = false;
    private static int sPostCounter = 0;
    // The stand-in user's wall: the attachment of each feed post sent through dialog(), newest last.
    private static final java.util.List<String> sWall = new java.util.ArrayList<String>();

    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }

    private final String mAppId;
    private String mAccessToken = null;
    private long mAccessExpires = 0;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public Facebook(String appId) {
        mAppId = appId;
    }

    /** Test hook: the "me" object the stand-in graph answers (null restores the default user). */
    public static synchronized void setStandInUser(String meJson) {
        sUserJson = meJson != null ? meJson : DEFAULT_USER;
    }

    /** Test hook: the answer to friends.getAppUsers, e.g. "[12,34]". */
    public static synchronized void setStandInAppFriendIds(String idsJson) {
        sAppFriendIds = idsJson != null ? idsJson : "[]";
    }

    /** Test hook: the answer to me/apprequests, e.g. {"data":[...]}. */
    public static synchronized void setStandInAppRequests(String json) {
        sAppRequestsJson = json != null ? json : "{\"data\":[]}";
    }

    /** Test hook: make the next sign-ins end as if the player pressed cancel. */
    public static synchronized void setStandInSignInCancels(boolean cancel) {
        sCancelSignIn = cancel;
    }

    public String getAppId() {
        return mAppId;
    }

    public void authorize(Activity activity, final DialogListener listener) {
        authorize(activity, new String[0], FORCE_DIALOG_AUTH, listener);
    }

    public void authorize(Activity activity, String[] permissions, final DialogListener listener) {
        authorize(activity, permissions, FORCE_DIALOG_AUTH, listener);
    }

    /** Signs in the stand-in user; the listener hears of it on the main thread, as after a login dialog. */
    public void authorize(Activity activity, String[] permissions, int activityCode, final DialogListener listener) {
        final boolean cancel;
        synchronized (Facebook.class) {
            cancel = sCancelSignIn;
        }
        // The public SDK's authorize opens a login dialog or single sign-on in the Facebook app
        // and asks for the given permissions. Here permissions and activityCode are ignored, no UI
        // appears, and a made-up token arrives on a later main-thread turn.
        mMainHandler.post(new Runnable() {
            public void run() {
                if (cancel) {
                    listener.onCancel();
                    return;
                }
                mAccessToken = "standin-" + UUID.randomUUID().toString();
                mAccessExpires = System.currentTimeMillis() + SESSION_LIFETIME_MS;
                Bundle values = new Bundle();
                values.putString(TOKEN, mAccessToken);
                values.putString(EXPIRES, String.valueOf(SESSION_LIFETIME_MS / 1000));
                listener.onComplete(values);
            }
        });
    }

    /** No single-sign-on activity exists here, so there is nothing to hand back. */
    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
    }

    public String logout(Context context) throws MalformedURLException, IOException {
        // The public SDK's logout clears cookies and calls auth.expireSession over the network.
        // This one ignores context, only drops the session and always returns "true", so
        // AsyncFacebookRunner's failure branch never runs against it.
        mAccessToken = null;
        mAccessExpires = 0;
        return "true";
    }

    public boolean isSessionValid() {
        return mAccessToken != null && (mAccessExpires == 0 || System.currentTimeMillis() < mAccessExpires);
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public long getAccessExpires() {
        return mAccessExpires;
    }

    public void setAccessToken(String token) {
        mAccessToken = token;
    }

    public void setAccessExpires(long time) {
        mAccessExpires = time;
    }

    public String request(Bundle parameters) throws MalformedURLException, IOException {
        return request(null, parameters, "GET");
    }

    public String request(String graphPath) throws MalformedURLException, IOException {
        return request(graphPath, new Bundle(), "GET");
    }

    public String request(String graphPath, Bundle parameters) throws MalformedURLException, IOException {
        return request(graphPath, parameters, "GET");
    }

    /** Answers a graph or REST request from the stand-in user; without a valid session, an OAuth error. */
    public String request(String graphPath, Bundle params, String httpMethod)
            throws FileNotFoundException, MalformedURLException, IOException {
        // The public SDK sends the request over the network and can throw its IOExceptions. Here
        // nothing is sent and nothing is thrown, and params matter only for the REST method name.
        if (!isSessionValid()) {
            return "{\"error\":{\"type\":\"OAuthException\",\"message\":\"An active access token must be used.\"}}";
        }
        synchronized (Facebook.class) {
            String method = params != null ? params.getString("method") : null;
            if (graphPath == null) {
                if ("friends.getAppUsers".equals(method)) {
                    return sAppFriendIds;
                }
                return "{\"error_code\":3,\"error_msg\":\"Unknown method\"}";
            }
            if ("DELETE".equalsIgnoreCase(httpMethod)) {
                return "true";
            }
            if (graphPath.equals("me")) {
                return sUserJson;
            }
            if (graphPath.equals("me/apprequests")) {
                return sAppRequestsJson;
            }
            if (graphPath.endsWith("/feed") && "POST".equalsIgnoreCase(httpMethod)) {
                return "{\"id\":\"" + nextPostId() + "\"}";
            }
            return "false";
        }
    }

    public void dialog(Context context, String action, DialogListener listener) {
        dialog(context, action, new Bundle(), listener);
    }

    /** Completes at once (on the main thread) as if the player had sent the dialog. */
    public void dialog(Context context, final String action, Bundle parameters, final DialogListener listener) {
        // The public SDK shows the dialog in a WebView. Here context is ignored, and onComplete is
        // the only outcome: never onCancel, onError or onFacebookError.
        mMainHandler.post(new Runnable() {
            public void run() {
                Bundle values = new Bundle();
                if ("stream.publish".equals(action) || "feed".equals(action)) {
                    values.putString("post_id", nextPostId());
                    synchronized (Facebook.class) { sWall.add(parameters.getString("attachment")); }
                } else if ("apprequests".equals(action)) {
                    values.putString("request", nextPostId());
                }
                if (listener != null) {
                    listener.onComplete(values);
                }
            }
        });
    }

    /** The posts on the stand-in user's wall (their attachments), oldest first. */
    public static synchronized java.util.List<String> wall() {
        return new java.util.ArrayList<String>(sWall);
    }

    private static synchronized String nextPostId() {
        sPostCounter++;
        return "100000000000001_" + sPostCounter;
    }
}
