/*
 * Holds one server message built from JSON: create it with the no-argument constructor, then call
 * initialize before reading the public fields. Buttons are kept as two parallel arrays, labels and
 * actions, that share indices. The query helpers read only these fields: whether the frequency is
 * daily, the frequency as a count, whether an NPC is named, and which button's action URL shows a
 * given view.
 */
package com.meldelix.mobile.message;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A server message shown as a dialog or NPC bubble, or a daily bonus. JSON keys: id (required),
 * type, title, body, background, icon, npc, buttons [{label, action}], closeButton, blocking,
 * frequency ("daily" or a number of showings), priority, startDate/endDate (epoch ms),
 * minLevel/maxLevel, minReputation/maxReputation, clientMinVer/clientMaxVer, bonusAmounts,
 * bonusTypes, bonusConsecutiveDays.
 */
public class ZMSimpleMessage {
    public static final String FREQUENCY_DAILY = "daily";

    public String _id;
    public int _type;
    public String _title;
    public String _body;
    public String _background;
    public String _icon;
    public String _npc;
    public String[] _buttonLabels;
    public String[] _buttonActions;
    public boolean _closeButton;
    public boolean _blocking;
    /**
     * These defaults match the ones initialize applies, so an object that was never initialized
     * reports a frequency of one showing.
     */
    public String _frequency = "1";
    public int _priority;
    public long _startDate;
    public long _endDate;
    public int _minLevel;
    public int _maxLevel;
    public int _minReputation;
    public int _maxReputation;
    public String _clientMinVer = "0";
    public String _clientMaxVer = "999999";
    public int[] _bonusAmounts;
    public String[] _bonusTypes;
    public int _bonusConsecutiveDays;

    public ZMSimpleMessage() {
    }

    /**
     * Only id is required: getString throws JSONException when it is missing, and because id is
     * read first the object is left unchanged. The arrays keep their earlier values when their key
     * is absent, since they are assigned only inside the null checks.
     */
    public void initialize(JSONObject json) throws JSONException {
        _id = json.getString("id");
        _type = json.optInt("type");
        _title = opt(json, "title", null);
        _body = opt(json, "body", null);
        _background = opt(json, "background", null);
        _icon = opt(json, "icon", null);
        _npc = opt(json, "npc", null);
        JSONArray buttons = json.optJSONArray("buttons");
        if (buttons != null) {
            // Both arrays get the buttons' length, so the label at index i always pairs with the
            // action at index i. A missing label or action becomes an empty string, and an entry
            // that is not an object throws.
            _buttonLabels = new String[buttons.length()];
            _buttonActions = new String[buttons.length()];
            for (int i = 0; i < buttons.length(); i++) {
                JSONObject b = buttons.getJSONObject(i);
                _buttonLabels[i] = opt(b, "label", "");
                _buttonActions[i] = opt(b, "action", "");
            }
        }
        _closeButton = json.optBoolean("closeButton");
        _blocking = json.optBoolean("blocking");
        _frequency = opt(json, "frequency", "1");
        _priority = json.optInt("priority");
        _startDate = json.optLong("startDate");
        _endDate = json.optLong("endDate");
        _minLevel = json.optInt("minLevel");
        _maxLevel = json.optInt("maxLevel");
        _minReputation = json.optInt("minReputation");
        _maxReputation = json.optInt("maxReputation");
        _clientMinVer = opt(json, "clientMinVer", "0");
        _clientMaxVer = opt(json, "clientMaxVer", "999999");
        JSONArray amounts = json.optJSONArray("bonusAmounts");
        if (amounts != null) {
            _bonusAmounts = new int[amounts.length()];
            for (int i = 0; i < amounts.length(); i++) {
                _bonusAmounts[i] = amounts.getInt(i);
            }
        }
        JSONArray types = json.optJSONArray("bonusTypes");
        if (types != null) {
            _bonusTypes = new String[types.length()];
            for (int i = 0; i < types.length(); i++) {
                // JSON nulls stay null entries instead of becoming a string, so the array keeps
                // its length and positions.
                _bonusTypes[i] = types.isNull(i) ? null : types.getString(i);
            }
        }
        _bonusConsecutiveDays = json.optInt("bonusConsecutiveDays");
    }

    private static String opt(JSONObject json, String key, String def) {
        // isNull is true both for a missing key and for an explicit JSON null, so both give def;
        // any other value comes back as its string form, e.g. a frequency of 3 gives "3".
        return json.isNull(key) ? def : json.optString(key, def);
    }

    public boolean isDaily() {
        return FREQUENCY_DAILY.equalsIgnoreCase(_frequency);
    }

    /** How many times the message may be shown; 1 when the frequency is not a number. */
    public int getFrequencyAsInt() {
        try {
            // Surrounding spaces are allowed, so " 5 " gives 5; "daily", an empty string and a
            // null frequency all land in the catch and give 1.
            return Integer.parseInt(_frequency.trim());
        } catch (Exception e) {
            return 1;
        }
    }

    public boolean hasNPC() {
        return _npc != null && _npc.length() > 0;
    }

    /** Index of the first button whose action URL has action=show and view=<view>; -1 if none. */
    public int findButtonShowViewActionIndex(String view) {
        if (_buttonActions == null || view == null) {
            return -1;
        }
        for (int i = 0; i < _buttonActions.length; i++) {
            String action = _buttonActions[i];
            // Only the part after the first question mark is examined; an action without one, or a
            // null action, is skipped.
            int q = action == null ? -1 : action.indexOf('?');
            if (q < 0) continue;
            boolean show = false;
            boolean match = false;
            // Pairs must match exactly but may come in any order: for view "shop",
            // "x?view=shop&action=show" matches, while "x?action=show&view=shop2" and
            // "x?action=Show&view=shop" do not.
            for (String pair : action.substring(q + 1).split("&")) {
                if (pair.equals("action=show")) show = true;
                if (pair.equals("view=" + view)) match = true;
            }
            if (show && match) {
                return i;
            }
        }
        return -1;
    }
}
