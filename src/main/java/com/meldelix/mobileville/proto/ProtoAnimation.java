/*
 * Builds an animation prototype from either a JSON object or a database cursor row. Both
 * constructors read the same keys into the fields, and ProtoBase supplies the id. A key that is
 * missing gets a default, and the JSON and cursor paths do not always agree on that default.
 */
package com.meldelix.mobileville.proto;

import android.database.Cursor;

import com.meldelix.mobileville.enums.AnimationType;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtoAnimation extends ProtoBase {
	public static final String TABLE_NAME             = "protoAnimations";
	
	public static final String FIELD_PROTO_VISUAL_ID  = "protoVisualId";
	public static final String FIELD_TYPE             = "type";
	public static final String FLIP_HORIZONTAL        = "flipHorizontal";
	public static final String FRAMES_PER_SECOND      = "framesPerSecond";
	public static final String HEADER_TAG             = "headerTag";
	
	// Data Members
    private int mProtoVisualId;
    private AnimationType mType;
    private boolean mFlipHorizontal;
    private double mFramesPerSecond;
    private String mHeaderTagCrc;
    
    public ProtoAnimation(JSONObject pJson) throws JSONException {
        super(pJson);
        mProtoVisualId  = pJson.optInt(FIELD_PROTO_VISUAL_ID);
        mType           = AnimationType.getAnimationTypeByKey(pJson.optString(FIELD_TYPE));
        mFlipHorizontal = pJson.optBoolean(FLIP_HORIZONTAL);
        // optDouble yields NaN when the key is missing, while the cursor path below yields 0 for
        // an absent or NULL column, so the two sources can differ.
        mFramesPerSecond = pJson.optDouble(FRAMES_PER_SECOND);
        mHeaderTagCrc   = pJson.optString(HEADER_TAG);
    }
	public ProtoAnimation(final Cursor cur) {
		super(cur);
		mProtoVisualId  = getInt(cur, FIELD_PROTO_VISUAL_ID);
		// getString returns null for an absent or NULL column, so
		// AnimationType.getAnimationTypeByKey receives null here rather than a string.
		mType 			= AnimationType.getAnimationTypeByKey(getString(cur, FIELD_TYPE));
		mFlipHorizontal = getBoolean(cur, FLIP_HORIZONTAL);
		mFramesPerSecond = getDouble(cur, FRAMES_PER_SECOND);
		mHeaderTagCrc   = getString(cur, HEADER_TAG);
	}
	
    public void postInit() {
    }
    
    protected void setupAtlasAnimations() {
    }
    
	public boolean getFlipHorizontal() { return mFlipHorizontal; }
	public int getProtoVisualId(){ return mProtoVisualId; }
	public AnimationType getType(){ return mType; }
}
