/*
 * Holds typed settings in two concurrent maps. _defaults is filled only through the set*Default
 * methods; _values is filled from the settings file, server arrays and setString. Every getter
 * goes through lookup, which prefers _values, and converts whatever type was stored there. A key
 * may therefore arrive as a string from the file and as a number or boolean from the server.
 * Subclasses extend setDefaults and can react to changes in configChanged.
 */
package com.meldelix.mobile.config;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Typed key/value configuration. Values are looked up in three layers, the later winning:
 * defaults registered by setDefaults(), the bundled settings file (CONFIG_ASSET, read by
 * initialize()), then values set at run time (server config arrays, setString). Reading a key
 * that no layer holds throws IllegalArgumentException; optString is the non-throwing read.
 */
public abstract class BaseConfig {
    private static final String TAG = BaseConfig.class.getSimpleName();

    /** Plain java.util.Properties file in the assets, key=value per line. */
    public static final String CONFIG_ASSET = "config/config.properties";

    private static final String KEY_DEVELOPER_MODE = "DeveloperMode";
    private static final String KEY_OFFLINE_MODE = "OfflineMode";
    private static final String KEY_BENCHMARKS = "EnableBenchmarks";
    private static final String KEY_BLOCKING_MESSAGES = "EnableBlockingSimpleMessages";

    protected final Context _context;

    /**
     * Concurrent maps cannot hold null keys or values, which is why setStringDefault, putValue and
     * lookup all guard against null.
     */
    private final Map<String, Object> _defaults = new ConcurrentHashMap<String, Object>();
    private final Map<String, Object> _values = new ConcurrentHashMap<String, Object>();

    public BaseConfig(Context pContext) {
        _context = pContext;
    }

    /**
     * Registers the defaults, reads the bundled settings file over them, then reports the change.
     */
    public void initialize() {
        setDefaults();
        loadSettingsFile(CONFIG_ASSET);
        configChanged();
    }

    /** Defaults of the platform layer; subclasses call super first and add their own. */
    protected void setDefaults() {
        // Without these defaults, isDeveloperMode and the other flag getters would throw unless
        // the file or the server set the key.
        setBoolDefault(KEY_DEVELOPER_MODE, false);
        setBoolDefault(KEY_OFFLINE_MODE, false);
        setBoolDefault(KEY_BENCHMARKS, false);
        setBoolDefault(KEY_BLOCKING_MESSAGES, false);
        setIntDefault("ZMTransactionManagerMinFlushSeconds", 2);
        setIntDefault("ZMTransactionManagerMaxFlushSeconds", 5);
        setBoolDefault("ZMTransactionManagerSendSavedTransactionOnStartup", false);
        setStringDefault("ZMTransactionManagerDispatchAction", "dispatch");
        setBoolDefault("EnableCloudPersistence", true);
        setBoolDefault("ForceC2DMRegistrationOnStartup", false);
        setBoolDefault("DumpJson", false);
        setBoolDefault("DumpSql", false);
    }

    /** Called after every change of values (initialize, server config, setString). */
    protected void configChanged() {
    }

    /**
     * A missing or unreadable file only logs, so initialize still completes with the defaults
     * alone.
     */
    protected void loadSettingsFile(String assetPath) {
        InputStream in = null;
        try {
            in = _context.getAssets().open(assetPath);
            Properties props = new Properties();
            props.load(new InputStreamReader(in, "UTF-8"));
            for (String name : props.stringPropertyNames()) {
                // Values such as "true" or "5" stay as strings here; the typed getters parse them
                // again on each read.
                _values.put(name, props.getProperty(name).trim());
            }
            Log.d(TAG, "read " + props.size() + " values from " + assetPath);
        } catch (IOException e) {
            Log.w(TAG, "no settings file " + assetPath + ", defaults only");
        } finally {
            if (in != null) {
                try { in.close(); } catch (Throwable t) { }
            }
        }
    }

    protected void setBoolDefault(String key, boolean value) {
        _defaults.put(key, Boolean.valueOf(value));
    }

    protected void setIntDefault(String key, int value) {
        _defaults.put(key, Integer.valueOf(value));
    }

    protected void setFloatDefault(String key, float value) {
        _defaults.put(key, Float.valueOf(value));
    }

    protected void setStringDefault(String key, String value) {
        // Null becomes "", so getString later returns "" instead of throwing.
        _defaults.put(key, value == null ? "" : value);
    }

    /**
     * Each element is {"name": key, "value": v}; an element without "name" is read as a map of
     * key/value pairs. Server values override defaults and the settings file.
     */
    public void addServerConfig(JSONArray configs) {
        if (configs == null) {
            return;
        }
        for (int i = 0; i < configs.length(); i++) {
            JSONObject entry = configs.optJSONObject(i);
            if (entry == null) {
                continue;
            }
            // Both forms may appear in one array, e.g.
            // [{"name":"DumpSql","value":true},{"OfflineMode":"yes"}] sets two keys. A later
            // element overwrites an earlier one for the same key.
            if (entry.has("name")) {
                putValue(entry.optString("name"), entry.opt("value"));
            } else {
                Iterator<String> keys = entry.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    putValue(key, entry.opt(key));
                }
            }
        }
        // Fires once after the whole array, not once per key.
        configChanged();
    }

    private void putValue(String key, Object value) {
        if (key == null || key.length() == 0) {
            return;
        }
        // Removal clears the key from _values, which also holds the settings-file value. The key
        // then falls back to its default, or becomes unset so lookup throws.
        if (value == null || value == JSONObject.NULL) {
            _values.remove(key);
        } else if (value instanceof Number || value instanceof Boolean) {
            _values.put(key, value);
        } else {
            // Strings, and nested objects or arrays through toString, are stored as text.
            _values.put(key, value.toString());
        }
    }

    public void setString(String key, String value) {
        putValue(key, value);
        configChanged();
    }

    public boolean hasConfig(String key) {
        return key != null && (_values.containsKey(key) || _defaults.containsKey(key));
    }

    private Object lookup(String key) {
        // A null key skips both maps and ends in the exception below.
        Object v = key == null ? null : _values.get(key);
        if (v == null && key != null) {
            v = _defaults.get(key);
        }
        if (v == null) {
            throw new IllegalArgumentException("no config value for key '" + key + "'");
        }
        return v;
    }

    public boolean getBoolean(String key) {
        Object v = lookup(key);
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            // Any non-zero number counts as true, e.g. 0.5 gives true.
            return ((Number) v).doubleValue() != 0;
        }
        String s = v.toString().trim().toLowerCase();
        // Only these words count as true, with case ignored. Any other text, e.g. "enabled", gives
        // false rather than an error.
        return s.equals("true") || s.equals("yes") || s.equals("on") || s.equals("t") || s.equals("1");
    }

    public int getInt(String key) {
        Object v = lookup(key);
        if (v instanceof Number) {
            return ((Number) v).intValue();
        }
        if (v instanceof Boolean) {
            return ((Boolean) v) ? 1 : 0;
        }
        String s = v.toString().trim();
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            // Falls back for decimal text and truncates toward zero: "2.9" gives 2 and "-2.9"
            // gives -2. Text that is not a number throws NumberFormatException.
            return (int) Double.parseDouble(s);
        }
    }

    public float getFloat(String key) {
        Object v = lookup(key);
        if (v instanceof Number) {
            return ((Number) v).floatValue();
        }
        if (v instanceof Boolean) {
            return ((Boolean) v) ? 1f : 0f;
        }
        // Text that cannot be parsed throws NumberFormatException.
        return Float.parseFloat(v.toString().trim());
    }

    public String getString(String key) {
        return lookup(key).toString();
    }

    /** Like getString, but "" for a key no layer holds. */
    public String optString(String key) {
        // Checks both layers first, so a missing key never reaches the exception in lookup.
        return hasConfig(key) ? getString(key) : "";
    }

    public boolean isDeveloperMode() {
        return getBoolean(KEY_DEVELOPER_MODE);
    }

    public boolean isOfflineMode() {
        return getBoolean(KEY_OFFLINE_MODE);
    }

    public boolean isEnabledBenchmarks() {
        return getBoolean(KEY_BENCHMARKS);
    }

    public boolean isEnabledBlockingSimpleMessages() {
        return getBoolean(KEY_BLOCKING_MESSAGES);
    }
}
