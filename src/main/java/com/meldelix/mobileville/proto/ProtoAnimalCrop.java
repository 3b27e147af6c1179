/*
 * Parses a crop rectangle for an animal animation frame from the "@attributes" object of a JSON
 * node. Its edges are stored as floats with the vertical axis inverted, and width and height are
 * derived from those edges.
 */
package com.meldelix.mobileville.proto;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtoAnimalCrop {
    private static final String JSON_CROP_ATTRIBUTES = "@attributes";

    private static final String JSON_CROP_ATTRIBUTES_ATTRIBUTE_TYPE = "type";
    private static final String JSON_CROP_ATTRIBUTES_ATTRIBUTE_LEFT = "left";
    private static final String JSON_CROP_ATTRIBUTES_ATTRIBUTE_ANIMATION = "animation";
    private static final String JSON_CROP_ATTRIBUTES_ATTRIBUTE_BOTTOM = "bottom";
    private static final String JSON_CROP_ATTRIBUTES_ATTRIBUTE_RIGHT = "right";
    private static final String JSON_CROP_ATTRIBUTES_ATTRIBUTE_TOP = "top";
    private static final String JSON_CROP_ATTRIBUTES_ATTRIBUTE_FRAME = "frame";
    private static final int JSON_CROP_ATTRIBUTES_ATTRIBUTE_FRAME_DEFAULT = 0;

    private final String mType, mAnimation;
    private final int mFrame;
    private final float mLeft, mRight, mTop, mBottom;

    public ProtoAnimalCrop(final JSONObject pJSON) throws JSONException {
        // Type, animation and all four edges are read with throwing getters, so a node missing any
        // of them fails construction with JSONException. Only frame is optional, and it defaults
        // to 0.
        final JSONObject attributes = pJSON.getJSONObject(JSON_CROP_ATTRIBUTES);
        mType = attributes.getString(JSON_CROP_ATTRIBUTES_ATTRIBUTE_TYPE);
        mAnimation = attributes.getString(JSON_CROP_ATTRIBUTES_ATTRIBUTE_ANIMATION);
        mFrame = attributes.optInt(JSON_CROP_ATTRIBUTES_ATTRIBUTE_FRAME, JSON_CROP_ATTRIBUTES_ATTRIBUTE_FRAME_DEFAULT);
        mLeft = (float) attributes.getDouble(JSON_CROP_ATTRIBUTES_ATTRIBUTE_LEFT);
        mRight = (float) attributes.getDouble(JSON_CROP_ATTRIBUTES_ATTRIBUTE_RIGHT);
        // flipped vertically
        mTop = 1.0f - (float) attributes.getDouble(JSON_CROP_ATTRIBUTES_ATTRIBUTE_TOP);
        // Both this edge and the top edge above become 1 minus the source value, so top 0.8 and
        // bottom 0.2 are stored as 0.2 and 0.8.
        mBottom = 1.0f - (float) attributes.getDouble(JSON_CROP_ATTRIBUTES_ATTRIBUTE_BOTTOM);
    }

    public String getType() {
        return mType;
    }

    public String getAnimation() {
        return mAnimation;
    }

    public int getFrame() {
        return mFrame;
    }

    public float getLeft() {
        return mLeft;
    }

    public float getTop() {
        return mTop;
    }

    public float getRight() {
        return mRight;
    }

    public float getBottom() {
        return mBottom;
    }

    public float getWidth() {
        return mRight - mLeft;
    }

    public float getHeight() {
        // The height is positive only when the stored bottom exceeds the stored top, that is, when
        // the source top was larger; the example above gives 0.8 - 0.2 = 0.6.
        return mBottom - mTop;
    }
}
