/*
 * Event prototype built either from a JSON object or from a row of the protoEvents table, where
 * the same field constants serve as JSON keys and column names. Each constructor lets the base
 * class read its shared part first, then fills the name, product, visual, affected count and
 * responding entity ids.
 */
package com.meldelix.mobileville.proto;

import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtoEvent extends ProtoBase
{
	public static final String TABLE_NAME = "protoEvents";

	public static final String FIELD_NAME = "name";
    public static final String FIELD_PROTO_PRODUCT_ID = "protoProductId";
    public static final String FIELD_PROTO_VISUAL_ID = "protoVisualId";
    public static final String FIELD_NUM_ENTITIES_AFFECTED = "numEntitiesAffected";
    public static final String FIELD_RESPONDING_PROTO_ENTITY_ID = "respondingProtoEntityId";

    private String mName;
    private int mProtoProductId;
    private int mProtoVisualId;
    private int mNumEntitiesAffected;
    private int mRespondingProtoEntityId;

    public ProtoEvent(JSONObject pJson) throws JSONException
    {
        super(pJson);

        // opt getters turn a missing key into an empty string or 0 instead of throwing.
        this.mName = pJson.optString(FIELD_NAME);
        this.mProtoProductId = pJson.optInt(FIELD_PROTO_PRODUCT_ID);
        this.mProtoVisualId = pJson.optInt(FIELD_PROTO_VISUAL_ID);
        this.mNumEntitiesAffected = pJson.optInt(FIELD_NUM_ENTITIES_AFFECTED);
        this.mRespondingProtoEntityId = pJson.optInt(FIELD_RESPONDING_PROTO_ENTITY_ID);
    }
    
    public ProtoEvent(Cursor pSqliteCursor)
    {
        super(pSqliteCursor);

        // Columns are read by name here, so column order in the table does not matter.
        this.mName = this.getString(pSqliteCursor, FIELD_NAME);
        this.mProtoProductId = this.getInt(pSqliteCursor, FIELD_PROTO_PRODUCT_ID);
        this.mProtoVisualId = this.getInt(pSqliteCursor, FIELD_PROTO_VISUAL_ID);
        this.mNumEntitiesAffected = this.getInt(pSqliteCursor, FIELD_NUM_ENTITIES_AFFECTED);
        this.mRespondingProtoEntityId = this.getInt(pSqliteCursor, FIELD_RESPONDING_PROTO_ENTITY_ID);
    }

	public String getName()
	{
		return this.mName;
	}
	
	public int getProtoProductId()
	{
		return this.mProtoProductId;
	}
	
	public int getProtoVisualId()
	{
		return this.mProtoVisualId;
	}
	
    public int getRespondingProtoEntityId()
    {
    	return this.mRespondingProtoEntityId;
    }

	/**
	 * Returns an empty string for every event.
	 */
	protected String getDescription()
	{
		return "";
	}
}
