/*
 * Holds the look of an entity: three color indices, three pattern indices, pattern and decal
 * channel, scale, alpha and offset settings, the pattern and decal texture names, and a rarity. An
 * instance is built from a rarity alone, from a JSON object shaped like getSerializedObject's
 * output, or from a pipe-separated string of at least 18 fields. Every color and pattern setter
 * adds one use of its index to the tracker shared by all instances, filed under the instance's
 * rarity, so the rarity must be set before any setter runs. destroy takes those six counts back
 * off.
 */
package com.meldelix.mobileville.entity;

import android.util.Log;

import com.meldelix.mobileville.enums.EntityRarityType;

import org.json.JSONException;
import org.json.JSONObject;

public class Genetics {
    private static final String TAG = Genetics.class.getSimpleName();

    private static final String JSON_COLOR1_INDEX = "color1Index";
    private static final String JSON_COLOR2_INDEX = "color2Index";
    private static final String JSON_COLOR3_INDEX = "color3Index";
    private static final String JSON_PATTERN1_INDEX = "pattern1Index";
    private static final String JSON_PATTERN2_INDEX = "pattern2Index";
    private static final String JSON_PATTERN3_INDEX = "pattern3Index";
    private static final String JSON_PATTERN_CHANNEL = "patternChannel";
    private static final String JSON_PATTERN_SCALE = "patternScale";
    private static final String JSON_DECAL_CHANNEL = "decalChannel";
    private static final String JSON_DECAL_SCALE = "decalScale";
    private static final String JSON_PATTERN_ALPHA = "patternAlpha";
    private static final String JSON_DECAL_ALPHA = "decalAlpha";
    private static final String JSON_DECAL_OFFSET_X = "decalOffsetX";
    private static final String JSON_DECAL_OFFSET_Y = "decalOffsetY";
    private static final String JSON_PATTERN = "pattern";
    private static final String JSON_DECAL = "decal";
    private static final String JSON_RARITY = "rarity";
    private static final String JSON_MULTI_COLOR_PATTERN = "multiColorPattern";

    public static final String PATTERN_EMPTY = "pattern_empty.png";
    /**
     * Shared by every Genetics. It counts how often each color or pattern index is in use, per
     * rarity and slot; the six setters add to it and destroy subtracts from it.
     */
    public static GeneticsColorTracker _colorTracker = new GeneticsColorTracker();

    protected int _color1Index;
    protected int _color2Index;
    protected int _color3Index;
    protected int _pattern1Index;
    protected int _pattern2Index;
    protected int _pattern3Index;
    public int _patternChannel;
    public float _patternAlpha;
    public float _patternScale;
    public int _decalChannel;
    public float _decalAlpha;
    public float _decalScale;
    public float _decalOffsetX;
    public float _decalOffsetY;
    public String _pattern;
    public String _decal;
    /**
     * Read as 255 when the JSON lacks the key, but taken from field 16 of a pipe string, where a
     * non-number gives 0.
     */
    public int _patternChannelBitmask;
    public boolean _multiColorPattern;
    public int _patternIndex;
    protected EntityRarityType _rarity;

    //Constructor//

    public Genetics(EntityRarityType rarity) {
        _rarity = rarity;
    }

    public Genetics(JSONObject json, EntityRarityType rarity) {
        // Rarity is resolved first because each setter below files its index under _rarity. A
        // stored rarity key wins; otherwise the argument's own key is looked up, which reproduces
        // the argument.
        _rarity = EntityRarityType.getEntityRarityTypeByKey(json.optString(JSON_RARITY, rarity.getJSONKey()));
        setColor1Index(json.optInt(JSON_COLOR1_INDEX, 0));
        setColor2Index(json.optInt(JSON_COLOR2_INDEX, 0));
        setColor3Index(json.optInt(JSON_COLOR3_INDEX, 0));
        setPattern1Index(json.optInt(JSON_PATTERN1_INDEX, 0));
        setPattern2Index(json.optInt(JSON_PATTERN2_INDEX, 0));
        setPattern3Index(json.optInt(JSON_PATTERN3_INDEX, 0));
        _patternChannel = json.optInt(JSON_PATTERN_CHANNEL, 0);
        // This key is a bare literal rather than a constant. It must match the one written in
        // getSerializedObject, or the bitmask will not survive a round trip.
        _patternChannelBitmask = json.optInt("patternChannelBitmask", 255);
        _patternScale = (float) json.optDouble(JSON_PATTERN_SCALE, 0);
        _patternAlpha = (float) json.optDouble(JSON_PATTERN_ALPHA, 0);
        _decalChannel = json.optInt(JSON_DECAL_CHANNEL, 0);
        _decalScale = (float) json.optDouble(JSON_DECAL_SCALE, 0);
        _decalAlpha = (float) json.optDouble(JSON_DECAL_ALPHA, 0);
        _decalOffsetX = (float) json.optDouble(JSON_DECAL_OFFSET_X, 0);
        _decalOffsetY = (float) json.optDouble(JSON_DECAL_OFFSET_Y, 0);
        // A missing pattern falls back to PATTERN_EMPTY, while a missing decal stays null, because
        // getSerializedObject drops the decal key when it is null.
        _pattern = json.optString(JSON_PATTERN, PATTERN_EMPTY);
        _decal = json.optString(JSON_DECAL, null);
        _multiColorPattern = json.optBoolean(JSON_MULTI_COLOR_PATTERN, false);
    }

    public Genetics(String geneticsString, EntityRarityType rarity) {
        // split takes a regex, so the bar is escaped; unescaped it would match the empty string
        // and split between every character. Fields are positional: 0-5 are the indices, 6-8 are
        // pattern channel, alpha and scale, 9-13 are decal channel, alpha, scale and offset X and
        // Y, 14-15 are the texture names, 16 is the bitmask and 17 is the multi-color flag. Fewer
        // than 18 fields throws ArrayIndexOutOfBoundsException.
        String[] array = geneticsString.split("\\|");
        _rarity = rarity;

        setColor1Index(parseInt(array[0], 0));
        setColor2Index(parseInt(array[1], 0));
        setColor3Index(parseInt(array[2], 0));
        setPattern1Index(parseInt(array[3], 0));
        setPattern2Index(parseInt(array[4], 0));
        setPattern3Index(parseInt(array[5], 0));
        _patternChannel = parseInt(array[6], 0);
        _patternAlpha = parseFloat(array[7], 0.0F);
        _patternScale = parseFloat(array[8], 0.0F);
        _decalChannel = parseInt(array[9], 0);
        _decalAlpha = parseFloat(array[10], 0.0F);
        _decalScale = parseFloat(array[11], 0.0F);
        _decalOffsetX = parseFloat(array[12], 0.0F);
        _decalOffsetY = parseFloat(array[13], 0.0F);
        // Texture names are taken as given, with no default, unlike the JSON path.
        _pattern = array[14];
        _decal = array[15];
        _patternChannelBitmask = parseInt(array[16], 0);
        _multiColorPattern = parseBoolean(array[17], false);
    }

    /**
     * Falls back to defaultValue when num is not a decimal integer. For example, "42" gives 42,
     * while "4.2" or "" gives defaultValue.
     */
    private int parseInt(String num, int defaultValue) {
        try{
            defaultValue = Integer.valueOf(num);
        } catch(NumberFormatException nfe) {
            // do nothing
        }

        return defaultValue;
    }

    private float parseFloat(String num, float defaultValue) {
        try{
            defaultValue = Float.valueOf(num);
        } catch(NumberFormatException nfe) {
            // do nothing
        }

        return defaultValue;
    }

    /**
     * Boolean.valueOf gives true for "true" in any letter case and false for every other string,
     * including "1".
     */
    private boolean parseBoolean(String message, boolean defaultValue) {
        try{
            defaultValue = Boolean.valueOf(message);
        } catch(NumberFormatException nfe) {
            // do nothing
        }

        return defaultValue;
    }

    public int getColor1Index() {
        return _color1Index;
    }

    public void setColor1Index(int color1Index) {
        _color1Index = color1Index;
        // Records one more use of this index under the current rarity. The tracker ignores index 0
        // and a null or UNSPECIFIED rarity.
        Genetics._colorTracker.addColorUsage(_rarity,
                GeneticsColorTracker.GeneticsIndexType.COLOR1,
                color1Index);
    }

    public int getColor2Index() {
        return _color2Index;
    }

    public void setColor2Index(int color2Index) {
        _color2Index = color2Index;
        Genetics._colorTracker.addColorUsage(_rarity,
                GeneticsColorTracker.GeneticsIndexType.COLOR2,
                color2Index);
    }

    public int getColor3Index() {
        return _color3Index;
    }

    public void setColor3Index(int color3Index) {
        _color3Index = color3Index;
        Genetics._colorTracker.addColorUsage(_rarity,
                GeneticsColorTracker.GeneticsIndexType.COLOR3,
                color3Index);
    }

    public int getPattern1Index() {
        return _pattern1Index;
    }

    public void setPattern1Index(int pattern1Index) {
        _pattern1Index = pattern1Index;
        Genetics._colorTracker.addColorUsage(_rarity,
                GeneticsColorTracker.GeneticsIndexType.PATTERN1,
                pattern1Index);
    }

    public int getPattern2Index() {
        return _pattern2Index;
    }

    public void setPattern2Index(int pattern2Index) {
        _pattern2Index = pattern2Index;
        Genetics._colorTracker.addColorUsage(_rarity,
                GeneticsColorTracker.GeneticsIndexType.PATTERN2,
                pattern2Index);
    }

    public int getPattern3Index() {
        return _pattern3Index;
    }

    public void setPattern3Index(int pattern3Index) {
        _pattern3Index = pattern3Index;
        Genetics._colorTracker.addColorUsage(_rarity,
                GeneticsColorTracker.GeneticsIndexType.PATTERN3,
                pattern3Index);
    }

    /**
     * Writes each field and the rarity key under the same keys the JSON constructor reads, so the
     * result can be passed straight back to it.
     */
    public JSONObject getSerializedObject() {
        JSONObject object = new JSONObject();

        try {
            object.put(JSON_COLOR1_INDEX, _color1Index);
            object.put(JSON_COLOR2_INDEX, _color2Index);
            object.put(JSON_COLOR3_INDEX, _color3Index);
            object.put(JSON_PATTERN1_INDEX, _pattern1Index);
            object.put(JSON_PATTERN2_INDEX, _pattern2Index);
            object.put(JSON_PATTERN3_INDEX, _pattern3Index);
            object.put(JSON_PATTERN_CHANNEL, _patternChannel);
            // Putting a double rejects NaN and infinite values with JSONException. The catch then
            // logs and returns an object holding only the keys written before the failure.
            object.put(JSON_PATTERN_SCALE, _patternScale);
            object.put(JSON_PATTERN_ALPHA, _patternAlpha);
            object.put(JSON_DECAL_CHANNEL, _decalChannel);
            object.put(JSON_DECAL_SCALE, _decalScale);
            object.put(JSON_DECAL_ALPHA, _decalAlpha);
            object.put(JSON_DECAL_OFFSET_X, _decalOffsetX);
            object.put(JSON_DECAL_OFFSET_Y, _decalOffsetY);
            object.put(JSON_PATTERN, _pattern);
            // A null decal removes the key instead of storing a JSON null, and the constructor
            // reads it back as null.
            object.put(JSON_DECAL, _decal);
            object.put("patternChannelBitmask", _patternChannelBitmask);
            object.put(JSON_MULTI_COLOR_PATTERN, _multiColorPattern);
            object.put(JSON_RARITY, _rarity.getJSONKey());
        } catch (JSONException e) {
            Log.e(TAG, "JSONObject exception on Genetics serialization: " + e.getMessage());
        }

        return object;
    }

    /**
     * Subtracts one use of each of the six current indices under the rarity passed in, not
     * _rarity. Callers must pass the rarity the indices were recorded under, or the counts will
     * not return to their earlier values.
     */
    public void destroy(EntityRarityType rarity) {
        _colorTracker.removeColorUsage(rarity, GeneticsColorTracker.GeneticsIndexType.COLOR1, getColor1Index());
        _colorTracker.removeColorUsage(rarity, GeneticsColorTracker.GeneticsIndexType.COLOR2, getColor2Index());
        _colorTracker.removeColorUsage(rarity, GeneticsColorTracker.GeneticsIndexType.COLOR3, getColor3Index());
        _colorTracker.removeColorUsage(rarity, GeneticsColorTracker.GeneticsIndexType.PATTERN1, getPattern1Index());
        _colorTracker.removeColorUsage(rarity, GeneticsColorTracker.GeneticsIndexType.PATTERN2, getPattern2Index());
        _colorTracker.removeColorUsage(rarity, GeneticsColorTracker.GeneticsIndexType.PATTERN3, getPattern3Index());
    }
}
