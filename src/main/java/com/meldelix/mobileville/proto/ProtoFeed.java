/*
 * Feed post prototype built from JSON by key or from a protoFeeds row by column position; the
 * image and both links can be replaced later through setters, while id and name stay as loaded.
 */
package com.meldelix.mobileville.proto;

import android.database.Cursor;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtoFeed extends ProtoBase implements Serializable
{
	public static final String TABLE_NAME = "protoFeeds";

	public static final String FIELD_ID = "id";
	public static final String FIELD_ACTION_LINK = "actionLink";
    public static final String FIELD_IMAGE = "image";
    public static final String FIELD_MAIN_LINK = "mainLink";
    public static final String FIELD_NAME = "name";

    /**
     * Fixed serialization version; changing it breaks reading instances serialized earlier.
     */
    private static final long serialVersionUID = 3348586166447945092L;
    
    private String mActionLink;
    private int mFeedPostId;
    private String mImageUrl;
    private String mMainLink;
    private String mName;

    public ProtoFeed(JSONObject pJson) throws JSONException
    {
        super(pJson);

        // Missing keys become 0 or an empty string via the opt getters.
        this.mFeedPostId = pJson.optInt(FIELD_ID);
        this.mName = pJson.optString(FIELD_NAME);
        this.mImageUrl = pJson.optString(FIELD_IMAGE);
        this.mMainLink = pJson.optString(FIELD_MAIN_LINK);
        this.mActionLink = pJson.optString(FIELD_ACTION_LINK);
    }

    public ProtoFeed(Cursor pSqliteCursor)
    {
        super(pSqliteCursor);        
       
        // Positions tie to the table's column order: 0 id, 1 action link, 2 image, 3 main link, 5
        // name, with column 4 not read; reordering columns would misassign these fields.
        this.mFeedPostId = this.getInt(pSqliteCursor, 0);
        this.mName = this.getString(pSqliteCursor, 5);
        this.mImageUrl = this.getString(pSqliteCursor, 2);
        this.mMainLink = this.getString(pSqliteCursor, 3);
        this.mActionLink = this.getString(pSqliteCursor, 1);
    }

    public String getActionLink()
    {
    	return this.mActionLink;
    }
    
    /**
     * The link and image setters overwrite the loaded values without any check.
     */
    public void setActionLink(String url)
    {
    	mActionLink = url;
    }
    
    public int getFeedPostId()
    {
    	return this.mFeedPostId;
    }

    public String getImageUrl()
    {
    	return this.mImageUrl;
    }
    
    public void setImageUrl(String url)
    {
    	mImageUrl = url;
    }
    
    public String getMainLink()
    {
    	return this.mMainLink;
    }

    public void setMainLink(String link)
    {
    	mMainLink = link;
    }
    
    public String getName()
    {
    	return this.mName;
    }
}
