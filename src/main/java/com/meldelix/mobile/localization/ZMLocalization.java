package com.meldelix.mobile.localization;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * String tables of the localization database (one language per database):
 *
 *   strings(package TEXT, key TEXT, form TEXT DEFAULT '', value TEXT, PRIMARY KEY(package, key, form))
 *
 * form '' is the plain string; other forms are grammatical variants named by their tags, sorted
 * and joined by ',' (e.g. "plural", "definite,singular"). A database without the form column
 * holds plain strings only. Values may hold {name} placeholders.
 */
public class ZMLocalization {
    private static final String TAG = ZMLocalization.class.getSimpleName();

    public static final String PKG_MAIN = "Main";

    public static final String TAG_SINGULAR = "singular";
    public static final String TAG_PLURAL = "plural";

    private static final String TABLE = "strings";
    private static final char SEP = '\u0001';

    private final SQLiteDatabase _db;
    private String _languageCode;
    private boolean _ok;
    private boolean _hasFormColumn;

    /** Cache of plain strings and of every form read so far, keyed package SEP key SEP form. */
    private final Map<String, String> _cache = new ConcurrentHashMap<String, String>();
    /** Strings sent by the server in the session response; they win over the database. */
    private final Map<String, String> _overrides = new ConcurrentHashMap<String, String>();

    public ZMLocalization(SQLiteDatabase db) {
        _db = db;
    }

    /** Checks that the string table can be read and clears the cache. */
    public void initializeLocalization(String languageCode) {
        _languageCode = languageCode;
        _cache.clear();
        _ok = false;
        _hasFormColumn = false;
        if (_db == null || !_db.isOpen()) {
            Log.e(TAG, "no localization database");
            return;
        }
        Cursor c = null;
        try {
            c = _db.rawQuery("PRAGMA table_info(" + TABLE + ")", null);
            int nameIndex = c.getColumnIndex("name");
            boolean hasValue = false;
            while (c.moveToNext()) {
                String col = c.getString(nameIndex);
                if ("form".equals(col)) {
                    _hasFormColumn = true;
                } else if ("value".equals(col)) {
                    hasValue = true;
                }
            }
            _ok = hasValue;
        } catch (Exception e) {
            Log.e(TAG, "could not read the string table", e);
        } finally {
            if (c != null) c.close();
        }
    }

    /**
     * Reads the session response: an optional "locale" string (the language code) and an optional
     * "localization" object {package: {key: text}} of strings that override the database.
     */
    public void initializeLocalization(JSONObject sessionResponse) {
        if (sessionResponse == null) {
            return;
        }
        String locale = sessionResponse.optString("locale", null);
        if (locale != null && locale.length() > 0) {
            _languageCode = locale;
        }
        JSONObject packages = sessionResponse.optJSONObject("localization");
        if (packages != null) {
            Iterator<String> pkgs = packages.keys();
            while (pkgs.hasNext()) {
                String pkg = pkgs.next();
                JSONObject strings = packages.optJSONObject(pkg);
                if (strings == null) continue;
                Iterator<String> keys = strings.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    _overrides.put(pkg + SEP + key + SEP, strings.optString(key));
                }
            }
        }
    }

    public String getLanguageCode() {
        return _languageCode;
    }

    public boolean isOk() {
        return _ok;
    }

    /**
     * Loads every plain string of a package whose key ends with "_" + column (all of the package
     * when column is empty) into the cache.
     */
    public void primeStringCache(String pkg, String column) {
        if (!_ok) return;
        String suffix = (column == null || column.length() == 0) ? null : "_" + column;
        Cursor c = null;
        try {
            String sql = "SELECT key, value FROM " + TABLE + " WHERE package = ?" + (_hasFormColumn ? " AND form = ''" : "");
            c = _db.rawQuery(sql, new String[] { pkg });
            while (c.moveToNext()) {
                String key = c.getString(0);
                if (key != null && (suffix == null || key.endsWith(suffix))) {
                    _cache.put(pkg + SEP + key + SEP, c.getString(1) == null ? "" : c.getString(1));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "could not prime cache for " + pkg, e);
        } finally {
            if (c != null) c.close();
        }
    }

    /** The plain string, or null when the tables have none. */
    protected String lookup(String pkg, String key) {
        return lookupForm(pkg, key, "");
    }

    private String lookupForm(String pkg, String key, String form) {
        if (pkg == null || key == null) return null;
        String cacheKey = pkg + SEP + key + SEP + form;
        String v = _overrides.get(cacheKey);
        if (v == null) v = _cache.get(cacheKey);
        if (v != null || !_ok || (form.length() > 0 && !_hasFormColumn)) return v;
        Cursor c = null;
        try {
            if (_hasFormColumn) {
                c = _db.rawQuery("SELECT value FROM " + TABLE + " WHERE package = ? AND key = ? AND form = ?", new String[] { pkg, key, form });
            } else {
                c = _db.rawQuery("SELECT value FROM " + TABLE + " WHERE package = ? AND key = ?", new String[] { pkg, key });
            }
            if (c.moveToFirst()) {
                v = c.getString(0);
                if (v == null) v = "";
                _cache.put(cacheKey, v);
            }
        } catch (Exception e) {
            Log.e(TAG, "could not read " + pkg + "/" + key, e);
        } finally {
            if (c != null) c.close();
        }
        return v;
    }

    public String translate(String pkg, String key) {
        String v = lookup(pkg, key);
        if (v == null) {
            Log.w(TAG, "missing string " + pkg + "/" + key);
            return key;
        }
        return v;
    }

    /** nameValuePairs: name1, value1, name2, value2... substituted for {name1}, {name2}. */
    public String translate(String pkg, String key, Object... nameValuePairs) {
        HashMap<String, Object> values = new HashMap<String, Object>();
        if (nameValuePairs != null) {
            for (int i = 0; i + 1 < nameValuePairs.length; i += 2) {
                values.put(String.valueOf(nameValuePairs[i]), nameValuePairs[i + 1]);
            }
        }
        return substitute(translate(pkg, key), values);
    }

    public String translate(String pkg, String key, Map<String, ?> values) {
        return substitute(translate(pkg, key), values);
    }

    /** Replaces each {name} whose name is in values; other braces are left as they are. */
    public static String substitute(String text, Map<String, ?> values) {
        if (text == null || values == null || values.isEmpty() || text.indexOf('{') < 0) {
            return text;
        }
        StringBuilder out = new StringBuilder(text.length() + 16);
        int i = 0;
        while (i < text.length()) {
            int open = text.indexOf('{', i);
            int close = open < 0 ? -1 : text.indexOf('}', open + 1);
            if (open < 0 || close < 0) {
                out.append(text, i, text.length());
                break;
            }
            String name = text.substring(open + 1, close);
            out.append(text, i, open);
            if (values.containsKey(name)) {
                Object v = values.get(name);
                out.append(v == null ? "" : v.toString());
            } else {
                out.append(text, open, close + 1);
            }
            i = close + 1;
        }
        return out.toString();
    }

    /** Proto strings are keyed "<objectId>_<column>" in the package named after the table. */
    public String translateProto(String table, String column, int objectId) {
        return translate(table, objectId + "_" + column);
    }

    public ZMLocalizationObjectToken translateToken(String pkg, String key) {
        return new ZMLocalizationObjectToken(pkg, key, null, null, this);
    }

    public ZMLocalizationObjectToken translateToken(String pkg, String key, int count) {
        return new ZMLocalizationObjectToken(pkg, key, Integer.valueOf(count), null, this);
    }

    public ZMLocalizationObjectToken translateToken(String pkg, String key, int count, String... tags) {
        Set<String> set = new LinkedHashSet<String>();
        if (tags != null) set.addAll(Arrays.asList(tags));
        return new ZMLocalizationObjectToken(pkg, key, Integer.valueOf(count), set, this);
    }

    public ZMLocalizationObjectToken translateToken(String pkg, String key, int count, Set<String> tags) {
        return new ZMLocalizationObjectToken(pkg, key, Integer.valueOf(count), tags, this);
    }

    /** The tag a count asks for when no number tag is given: 1 is singular, anything else plural. */
    protected String pluralTagForCount(int count) {
        return count == 1 ? TAG_SINGULAR : TAG_PLURAL;
    }

    /**
     * Text of a token: the wanted tags are the given ones plus the count's number tag (unless
     * "singular" or "plural" is given). The form used is the one with the most tags that are all
     * wanted (the plain string has none); {count} in it becomes the count. No string: the key.
     */
    String resolveToken(String pkg, String key, Integer count, Set<String> tags) {
        String text = resolveForm(pkg, key, count, tags);
        if (text == null) {
            return key;
        }
        return count == null ? text : substituteCount(text, count.toString());
    }

    private static String substituteCount(String text, String count) {
        HashMap<String, Object> values = new HashMap<String, Object>();
        values.put("count", count);
        return substitute(text, values);
    }

    /** The best form's raw text (placeholders kept), or null when the string is missing. */
    private String resolveForm(String pkg, String key, Integer count, Set<String> tags) {
        Set<String> wanted = new HashSet<String>();
        if (tags != null) wanted.addAll(tags);
        if (count != null && !wanted.contains(TAG_SINGULAR) && !wanted.contains(TAG_PLURAL)) {
            wanted.add(pluralTagForCount(count));
        }
        String best = null;
        int bestSize = -1;
        for (Map.Entry<String, String> form : formsOf(pkg, key).entrySet()) {
            Set<String> formTags = tagsOf(form.getKey());
            if (wanted.containsAll(formTags) && formTags.size() > bestSize) {
                best = form.getValue();
                bestSize = formTags.size();
            }
        }
        return best;
    }

    private static Set<String> tagsOf(String form) {
        Set<String> set = new HashSet<String>();
        for (String t : form.split(",")) {
            if (t.trim().length() > 0) set.add(t.trim());
        }
        return set;
    }

    /** All forms of a string, form name to text, sorted by form name. */
    private Map<String, String> formsOf(String pkg, String key) {
        Map<String, String> forms = new java.util.TreeMap<String, String>();
        String plain = lookup(pkg, key);
        if (plain != null) forms.put("", plain);
        if (_ok && _hasFormColumn) {
            Cursor c = null;
            try {
                c = _db.rawQuery("SELECT form, value FROM " + TABLE + " WHERE package = ? AND key = ? AND form <> ''", new String[] { pkg, key });
                while (c.moveToNext()) {
                    forms.put(c.getString(0), c.getString(1) == null ? "" : c.getString(1));
                }
            } catch (Exception e) {
                Log.e(TAG, "could not read forms of " + pkg + "/" + key, e);
            } finally {
                if (c != null) c.close();
            }
        }
        return forms;
    }

    /**
     * An amount with its resource name. The name is the Main string of resourceTypeKey in the
     * count's form; a {count} in it becomes the amount (e.g. "{count} Coins"), else the amount is
     * put before it. Main string "<resourceTypeKey>Amount" (e.g. "LevelAmount" = "Level {amount}")
     * wins when present, with {amount} and {type}. useGrouping formats the amount with the
     * locale's thousands separator.
     */
    public String translateAmount(int amount, String resourceTypeKey, boolean useGrouping) {
        String amountText = useGrouping ? NumberFormat.getIntegerInstance().format(amount) : Integer.toString(amount);
        String type = resolveForm(PKG_MAIN, resourceTypeKey, Integer.valueOf(amount), null);
        if (type == null) type = resourceTypeKey;
        String template = lookup(PKG_MAIN, resourceTypeKey + "Amount");
        if (template != null) {
            HashMap<String, Object> values = new HashMap<String, Object>();
            values.put("amount", amountText);
            values.put("type", substituteCount(type, amountText));
            return substitute(template, values);
        }
        if (type.contains("{count}")) {
            return substituteCount(type, amountText);
        }
        return amountText + " " + type;
    }

    /**
     * Joins value/unit pairs, units d, h, m, s being named by Main strings TimeIntervalAbbrevDay,
     * -Hour, -Minute, -Second (the unit letter when missing): "2 d 5 h".
     */
    public String concatTimeIntervals(ArrayList<String> values, ArrayList<String> units) {
        StringBuilder out = new StringBuilder();
        int n = Math.min(values == null ? 0 : values.size(), units == null ? 0 : units.size());
        for (int i = 0; i < n; i++) {
            String unit = units.get(i);
            String name = null;
            if ("d".equals(unit)) name = lookup(PKG_MAIN, "TimeIntervalAbbrevDay");
            else if ("h".equals(unit)) name = lookup(PKG_MAIN, "TimeIntervalAbbrevHour");
            else if ("m".equals(unit)) name = lookup(PKG_MAIN, "TimeIntervalAbbrevMinute");
            else if ("s".equals(unit)) name = lookup(PKG_MAIN, "TimeIntervalAbbrevSecond");
            if (out.length() > 0) out.append(' ');
            out.append(values.get(i)).append(' ').append(name == null ? unit : name);
        }
        return out.toString();
    }
}
