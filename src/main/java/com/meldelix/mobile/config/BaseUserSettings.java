/*
 * Wraps one private SharedPreferences file with typed getters and notifying setters. The getters
 * never throw on a type mismatch. The setters write with apply() and then notify the listeners for
 * that key, but only when the value really differs. Each setter reads the previously stored object
 * before writing, so the comparison sees the old value. The constructor runs setupDefaults, so the
 * first-run values exist before any read.
 */
package com.meldelix.mobile.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.meldelix.mobile.uuid.ZUuidManager;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Per-user settings kept in SharedPreferences (file PREFS_NAME). Every setter that changes a value
 * tells the listeners registered for that key, with TAG as scope. Device id and user key are kept
 * by ZUuidManager.
 */
public class BaseUserSettings {
    public static final String TAG = BaseUserSettings.class.getSimpleName();

    public static final String PREFS_NAME = "user_settings";

    private static final String KEY_SETTINGS_SET = "SettingsHaveBeenSet";
    private static final String KEY_MUSIC_ON = "MusicOn";
    private static final String KEY_SOUND_ON = "SoundOn";
    private static final String KEY_LOCALE = "Locale";
    private static final String KEY_SOCIAL_ZID = "SocialZid";
    private static final String KEY_PN_STATS_COOLDOWN = "PnStatsCooldownTime";

    protected final Context _context;
    private final SharedPreferences _prefs;
    /**
     * Maps each key to its listeners. Copy-on-write lists let a listener be added while a
     * notification is iterating the same list.
     */
    private final Map<String, List<IKeyValueChangeListener>> _listeners = new ConcurrentHashMap<String, List<IKeyValueChangeListener>>();

    public BaseUserSettings(Context pContext) {
        _context = pContext;
        _prefs = pContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        setupDefaults();
    }

    /** Sound and music start on; the marker is written last, so subclasses check it before super. */
    public void setupDefaults() {
        // The marker keeps this block from running again, so a user's later choice to turn sound
        // or music off is not reset on the next start.
        if (!haveSettingsEverBeenSet()) {
            setBoolean(KEY_MUSIC_ON, true);
            setBoolean(KEY_SOUND_ON, true);
            _prefs.edit().putBoolean(KEY_SETTINGS_SET, true).apply();
        }
    }

    public boolean haveSettingsEverBeenSet() {
        return _prefs.getBoolean(KEY_SETTINGS_SET, false);
    }

    public void registerListener(String key, IKeyValueChangeListener listener) {
        if (key == null || listener == null) {
            return;
        }
        List<IKeyValueChangeListener> list = _listeners.get(key);
        if (list == null) {
            list = new CopyOnWriteArrayList<IKeyValueChangeListener>();
            _listeners.put(key, list);
        }
        // Duplicates are ignored, so a listener registered twice is still called once per change.
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    private void changed(String key, Object newValue, Object oldValue) {
        // Equal values skip notification. Different boxed types never compare equal, e.g. setLong
        // of 5 over a stored int 5 still notifies.
        if (newValue == null ? oldValue == null : newValue.equals(oldValue)) {
            return;
        }
        List<IKeyValueChangeListener> list = _listeners.get(key);
        if (list != null) {
            for (IKeyValueChangeListener l : list) {
                // Listeners run on the caller's thread, after apply() has updated the in-memory
                // store.
                l.keyChanged(TAG, key, newValue, oldValue);
            }
        }
    }

    private Object current(String key) {
        // Returns the raw stored object of whatever type, or null when the key is absent.
        return _prefs.getAll().get(key);
    }

    // Getters (a value stored under another type reads as the default)
    public boolean getBoolean(String key, boolean def) {
        // A ClassCastException arises when the key holds another type, e.g. getBoolean on a key
        // written by setString; def is returned instead.
        try { return _prefs.getBoolean(key, def); } catch (ClassCastException e) { return def; }
    }

    public int getInt(String key, int def) {
        try { return _prefs.getInt(key, def); } catch (ClassCastException e) { return def; }
    }

    public long getLong(String key, long def) {
        try { return _prefs.getLong(key, def); } catch (ClassCastException e) { return def; }
    }

    public String getString(String key, String def) {
        try { return _prefs.getString(key, def); } catch (ClassCastException e) { return def; }
    }

    // Setters
    public void setBoolean(String key, boolean value) {
        Object old = current(key);
        _prefs.edit().putBoolean(key, value).apply();
        changed(key, Boolean.valueOf(value), old);
    }

    public void setInt(String key, int value) {
        Object old = current(key);
        _prefs.edit().putInt(key, value).apply();
        changed(key, Integer.valueOf(value), old);
    }

    public void setLong(String key, long value) {
        Object old = current(key);
        _prefs.edit().putLong(key, value).apply();
        changed(key, Long.valueOf(value), old);
    }

    /** A null value removes the key. */
    public void setString(String key, String value) {
        // Passing null for a key that is already absent is no change, so no listener is told.
        Object old = current(key);
        if (value == null) {
            _prefs.edit().remove(key).apply();
        } else {
            _prefs.edit().putString(key, value).apply();
        }
        changed(key, value, old);
    }

    public String getDeviceId() {
        // The device id and user key bypass these preferences, and their changes reach no
        // listener.
        return ZUuidManager.getUuid(_context);
    }

    public void setDeviceId(String deviceId, boolean persist) {
        ZUuidManager.setUuid(_context, deviceId, persist);
    }

    public String getUserKey() {
        return ZUuidManager.getUserKey(_context);
    }

    public void setUserKey(String userKey, boolean persist) {
        ZUuidManager.setUserKey(_context, userKey, persist);
    }

    public String getSocialZid() {
        // Null when never set, or after setSocialZid(null).
        return getString(KEY_SOCIAL_ZID, null);
    }

    public void setSocialZid(String zid) {
        setString(KEY_SOCIAL_ZID, zid);
    }

    public boolean getIsMusicOn() {
        return getBoolean(KEY_MUSIC_ON, true);
    }

    public boolean getIsSoundOn() {
        return getBoolean(KEY_SOUND_ON, true);
    }

    public String getLocale() {
        // Without a stored locale the device default is returned, e.g. "en_US", and nothing is
        // written.
        return getString(KEY_LOCALE, Locale.getDefault().toString());
    }

    public long getPnStatsCooldownTime() {
        return getLong(KEY_PN_STATS_COOLDOWN, 0L);
    }

    public void setPnStatsCooldownTime(long time) {
        setLong(KEY_PN_STATS_COOLDOWN, time);
    }

    public boolean isPushNotificationsEnabled() {
        // In the base class push notifications are always off, no key is a server setting and keys
        // are returned unlocalized; subclasses can override these.
        return false;
    }

    protected void disablePushNotifications() {
    }

    public boolean isServerSetting(String key) {
        return false;
    }

    public String localizedKeyForKey(String key) {
        return key;
    }
}
