/*
 * Holds the shared Facebook keys, negative failure codes, limits and permission list as public
 * static finals in a class that cannot be instantiated.
 */
package com.meldelix.toybox.facebook;

public class FacebookConstants {
    
    /**
     * Keys for the stored session: FB_KEY, then the token, expiry and last-update entries.
     */
    public static final String FB_KEY = "facebook-session";
    public static final String FB_TOKEN = "access_token";
    public static final String FB_EXPIRES = "expires_in";
    public static final String FB_LAST_UPDATED = "last_updated";
    
    /**
     * Only the id key differs from its JSON counterpart ("fb_id" against "id"); the other five
     * user keys use the same strings as the matching FB_JSON_KEY_ constants below.
     */
    public static final String FB_USER_ID = "fb_id";
    public static final String FB_USER_FIRST_NAME = "first_name";
    public static final String FB_USER_LAST_NAME = "last_name";
    public static final String FB_USER_EMAIL = "email";
    public static final String FB_USER_GENDER = "gender";
    public static final String FB_USER_BIRTHDAY = "birthday";

    public static final String FB_JSON_KEY_APPLICATION = "application";
    public static final String FB_JSON_KEY_FRIENDS = "friends";
    public static final String FB_JSON_KEY_ID = "id";
    public static final String FB_JSON_KEY_FIRST_NAME = "first_name";
    public static final String FB_JSON_KEY_LAST_NAME = "last_name";
    public static final String FB_JSON_KEY_NAME = "name";
    public static final String FB_JSON_KEY_EMAIL = "email";
    public static final String FB_JSON_KEY_GENDER = "gender";
    public static final String FB_JSON_KEY_BIRTHDAY = "birthday";
    public static final String FB_JSON_KEY_GAME_ID = "game_id";
    public static final String FB_JSON_KEY_REQUEST_TYPE = "request_type";
    /**
     * The payload key is "data", not "payload", so use this constant rather than typing the name.
     */
    public static final String FB_JSON_KEY_PAYLOAD = "data";
    
    /**
     * Failure codes are distinct negative values from -1 to -8, one per operation, so a caller can
     * tell failures apart by code alone.
     */
    public static final int FB_LOGIN_FAILURE = -1;
    public static final int FB_LOGIN_CANCELED = -2;
    public static final int FB_LOGOUT_FAILURE = -3;
    public static final int FB_DOWNLOAD_MY_INFO_FAILURE = -4;
    public static final int FB_DOWNLOAD_MY_FRIENDS_FAILURE = -5;
    public static final int FB_DOWNLOAD_MY_APP_FRIENDS_FAILURE = -6;
    public static final int FB_DOWNLOAD_FRIEND_FULL_IMAGE_FAILURE = -7;
    public static final int FB_DOWNLOAD_FRIEND_PREVIEW_IMAGE_FAILURE = -8;
    
    /**
     * The image handler's own limits of 10 running and 10 queued downloads are separate constants
     * from these two.
     */
    public static final int MAX_LOADED_FRIEND_FULL_IMAGES = 20;
    
    public static final int MAX_IMAGE_REQUESTS = 40;
    
    // Facebook permission needed.
    public static final String[] FB_AUTHORIZATION_PERMISSIONS = new String[] {
        "email", "publish_stream", "offline_access", "user_birthday"
    };
    
    /**
     * The private constructor keeps this a holder of constants only.
     */
    private FacebookConstants() { }
    
}
