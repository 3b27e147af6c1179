/*
 * Holds one footprint entry read from a JSON object: an id, a value stored as the proto entity id,
 * and a key stored as the header tag. Entries can be ordered by header tag through
 * compareAlphabetically.
 */
package com.meldelix.mobileville.proto;

import java.io.Serializable;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtoFootprintMapping implements Serializable {

	private static final long serialVersionUID = -3188505127533084324L;

	private static final String	JSON_ID						= "id";

	private static final String	JSON_KEY						= "key";

	private static final String	JSON_VALUE					= "value";

	private int		mObjectId;

	private int		mProtoEntityId;

	private String				mHeaderTag;

	public ProtoFootprintMapping(final JSONObject pJson) throws JSONException {

		// Missing keys fall back to the optInt/optString defaults, 0 and the empty string, so
		// construction itself does not fail on an incomplete object.
		mObjectId = pJson.optInt(JSON_ID);
		mProtoEntityId = pJson.optInt(JSON_VALUE);
		mHeaderTag = pJson.optString(JSON_KEY);

	}

	public String getHeaderTag() {
	
		return mHeaderTag;
	}

	public int getObjectId() {
	
		return mObjectId;
	}

	public int getProtoEntityId() {
	
		return mProtoEntityId;
	}

	/**
	 * Returns 0 for equal tags, otherwise -1 if this tag sorts first under Arrays.sort's natural
	 * String order, else 1; for example "barn" against "cafe" gives -1.
	 */
	protected int compareAlphabetically(ProtoFootprintMapping pCompare) {

		String mine = mHeaderTag;
		String comp = pCompare.getHeaderTag();
		int compareValue = 1;

		if( mine.equals(comp) ) {
			compareValue = 0;
		} else {
			String sorter[] = new String[2];
			sorter[0] = mine;
			sorter[1] = comp;
			Arrays.sort(sorter);
			compareValue = sorter[0].equals(mine)?-1:1;
		}
		
		return compareValue;
		
	}
	

}
