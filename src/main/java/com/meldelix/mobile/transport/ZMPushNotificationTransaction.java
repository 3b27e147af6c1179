/*
 * Builds one push-notification server call: a constructor fixes the controller name, then one
 * builder method sets the function name and adds its parameters.
 */
package com.meldelix.mobile.transport;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calls of the server's push-notification controller (default "PushNotificationController"):
 * registerDevice {deviceToken, platform}, setSettings {settings: {category: 1|0}} and
 * receivedPushNotification {the notification's app data}.
 */
public class ZMPushNotificationTransaction extends ZMTransaction {
    public static final String DEFAULT_CONTROLLER_NAME = "PushNotificationController";

    public static final String FUNCTION_REGISTER_DEVICE = "registerDevice";
    public static final String FUNCTION_SET_SETTINGS = "setSettings";
    public static final String FUNCTION_RECEIVED = "receivedPushNotification";

    public ZMPushNotificationTransaction(JSONObject parameters, ZMTransactionListener listener) {
        this(parameters, listener, DEFAULT_CONTROLLER_NAME);
    }

    public ZMPushNotificationTransaction(JSONObject parameters, String controllerName) {
        super(parameters, controllerName);
    }

    public ZMPushNotificationTransaction(JSONObject parameters, ZMTransactionListener listener, String controllerName) {
        super(parameters, listener, controllerName);
    }

    /**
     * Wraps org.json's checked exception as an unchecked one; put fails only on a null key or a
     * non-finite double.
     */
    private void put(String key, Object value) {
        try {
            _parameters.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void addDeviceToken(String token) {
        // All the builders write into the same parameter object, so calling two of them on one
        // transaction keeps both sets of keys and the last function name.
        setFunctionName(FUNCTION_REGISTER_DEVICE);
        put("deviceToken", token);
        put("platform", "android");
    }

    public void setSinglePnSetting(String category, boolean enabled) {
        JSONObject settings = new JSONObject();
        try {
            // true is sent as 1 and false as 0, e.g. category "gifts" switched off gives {"gifts":
            // 0}.
            settings.put(category, enabled ? 1 : 0);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        setPnSettings(settings);
    }

    public void setPnSettings(JSONObject settings) {
        setFunctionName(FUNCTION_SET_SETTINGS);
        // Replaces any earlier settings object on this transaction.
        put("settings", settings);
    }

    public void receivedPushNotificationInfo(JSONObject info) {
        setFunctionName(FUNCTION_RECEIVED);
        put("info", info);
    }
}
