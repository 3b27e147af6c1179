/*
 * Carries one scheduled local notification: what to show, when to fire in epoch seconds, and the
 * entity and grouping data behind it. Instances come either from the full constructor, which
 * leaves _activity unset, or from deserialize on an empty object. serialize writes every field as
 * one JSON object under short keys, and deserialize reads the same keys back, so a written line
 * restores the same field values.
 */
package com.meldelix.mobile.notification;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A scheduled local notification. serialize/deserialize write and read it as one line (a JSON
 * object) of the notification cache files.
 */
public class ZMNotification {
    public String _type;
    public String _categoryKey;
    public int _icon;
    /** Title line of the notification (the action text). */
    public String _title;
    public String _message;
    /** Epoch seconds. */
    public long _fireWhenSeconds;
    /** Entity ids are int in the game; the long given to the constructor is narrowed. -1 = none. */
    public int _entityId = -1;
    public int _groupPriority;
    public int _groupCount;
    public String _messageKey;
    public String _entityType;
    public String _parentName1;
    public String _parentName2;
    /** Class name of the activity the notification opens; filled in when scheduled. */
    public String _activity;

    public ZMNotification() {
    }

    /**
     * The action argument becomes _title; no other argument is renamed.
     */
    public ZMNotification(String type, String categoryKey, int icon, String action, String message, long fireWhenSeconds,
                          long entityId, int groupPriority, int groupCount, String messageKey, String entityType,
                          String parentName1, String parentName2) {
        _type = type;
        _categoryKey = categoryKey;
        _icon = icon;
        _title = action;
        _message = message;
        _fireWhenSeconds = fireWhenSeconds;
        // The cast keeps the low 32 bits, so 4294967297 becomes 1, and values above the int range
        // can turn negative.
        _entityId = (int) entityId;
        _groupPriority = groupPriority;
        _groupCount = groupCount;
        _messageKey = messageKey;
        _entityType = entityType;
        _parentName1 = parentName1;
        _parentName2 = parentName2;
    }

    /** Seconds from local midnight to the fire time. */
    public int getFireSecondsFromMidnight() {
        Calendar cal = Calendar.getInstance();
        // Seconds become milliseconds and are read in the device's default time zone; e.g. a fire
        // time of 01:30:15 local gives 3600 + 1800 + 15 = 5415.
        cal.setTimeInMillis(_fireWhenSeconds * 1000L);
        return cal.get(Calendar.HOUR_OF_DAY) * 3600 + cal.get(Calendar.MINUTE) * 60 + cal.get(Calendar.SECOND);
    }

    /** Appends this notification as one line (no line break). */
    public void serialize(StringBuilder sb) {
        // In org.json, put with a null value removes the key, so null fields are left out of the
        // line and read back as null.
        JSONObject o = new JSONObject();
        try {
            o.put("type", _type);
            o.put("category", _categoryKey);
            o.put("icon", _icon);
            o.put("title", _title);
            o.put("message", _message);
            o.put("fireWhen", _fireWhenSeconds);
            o.put("entityId", _entityId);
            o.put("groupPriority", _groupPriority);
            o.put("groupCount", _groupCount);
            o.put("messageKey", _messageKey);
            o.put("entityType", _entityType);
            o.put("parent1", _parentName1);
            o.put("parent2", _parentName2);
            o.put("activity", _activity);
        } catch (JSONException e) {
            // Only a null key or a non-finite double makes put fail, and neither occurs here, so a
            // failure is rethrown unchecked.
            throw new IllegalStateException(e);
        }
        // toString without indentation writes no line breaks and escapes any inside strings, which
        // keeps one notification per line.
        sb.append(o.toString());
    }

    /** Reads a line written by serialize into this object; throws IllegalArgumentException if it is not one. */
    public ZMNotification deserialize(String line) {
        JSONObject o;
        try {
            o = new JSONObject(line);
        } catch (JSONException e) {
            throw new IllegalArgumentException("not a notification line: " + line, e);
        }
        _type = optString(o, "type");
        _categoryKey = optString(o, "category");
        _icon = o.optInt("icon");
        _title = optString(o, "title");
        _message = optString(o, "message");
        _fireWhenSeconds = o.optLong("fireWhen");
        // A missing entityId gives -1, the same as the field's default meaning none.
        _entityId = o.optInt("entityId", -1);
        _groupPriority = o.optInt("groupPriority");
        _groupCount = o.optInt("groupCount");
        _messageKey = optString(o, "messageKey");
        _entityType = optString(o, "entityType");
        _parentName1 = optString(o, "parent1");
        _parentName2 = optString(o, "parent2");
        _activity = optString(o, "activity");
        // Returns this so a fresh object can be read in a single expression.
        return this;
    }

    private static String optString(JSONObject o, String key) {
        // Missing keys and JSON nulls both give null, which matches the keys serialize leaves out.
        return o.isNull(key) ? null : o.optString(key);
    }
}
