/*
 * Describes a lockdown read from JSON: a feature string and the id of a quest. The quest object is
 * fetched from the proto database only on first request and then cached.
 */
package com.meldelix.mobileville.proto;

import com.meldelix.mobileville.proto.database.ProtoDatabase;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtoLockdown extends ProtoBase {

	private static final String	JSON_PROTO_QUEST_ID	= "protoQuestId";

	private static final String	JSON_FEATURE		= "feature";
	
	private ProtoQuest _protoQuest;

	public int				_protoQuestId;

	public String				_feature;
	

	public ProtoLockdown(final JSONObject pJson, final ProtoDatabase pDb) throws JSONException {

		super(pJson, pDb);
		// A missing id reads as 0 and a missing feature as the empty string.
		_protoQuestId = pJson.optInt(JSON_PROTO_QUEST_ID);
		_feature = pJson.optString(JSON_FEATURE);
	}

	public ProtoQuest getProtoQuest() {
		// If the lookup returns null, nothing is cached and the next call queries the database
		// again.
		if (_protoQuest == null) {
			_protoQuest = _protoDatabase.getProtoQuest(_protoQuestId);
		}
		
		return _protoQuest;
	}
	

}
