/*
 * Builds an achievement from JSON by turning its comma-separated quest id string into integer ids.
 * The first call to getProtoQuests resolves those ids to quest objects through the shared proto
 * database, and later calls reuse that cached list.
 */
package com.meldelix.mobileville.proto;

import com.meldelix.mobileville.proto.database.ProtoDatabase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtoAchievement extends ProtoBase {
    private static final String 	JSON_QUEST_IDS            = "questIds";

    // loaded lazily in getProtoQuests()
    private ArrayList<ProtoQuest> 	mProtoQuests;

    private ArrayList<Integer> 		mProtoQuestIds;
    private int 					mHabitatId;

    public ProtoAchievement(final JSONObject pJson, final ProtoDatabase pDb) throws JSONException {
        super(pJson, pDb);
		String sQuestIds = pJson.optString(JSON_QUEST_IDS);
		String[] questIds;
		if(sQuestIds != null) {
			questIds = sQuestIds.split(",");
		} else {
			questIds = new String[]{};
		}

        mProtoQuestIds = new ArrayList<Integer>();	
        Integer iId;

        for (String sId : questIds) {

            iId = null;
            try {
                // Tokens that are not plain integers are dropped without error. Nothing is
                // trimmed, so "3, 7" yields only 3, and "3,x,7" yields 3 and 7.
                iId = new Integer(sId);
            } catch (final NumberFormatException e) {}

            if (iId != null) {
                mProtoQuestIds.add(iId);
            }
        }
    }

    public List<ProtoQuest> getProtoQuests() {
        if (mProtoQuests == null) {
            mProtoQuests = _protoDatabase.getProtoQuests(mProtoQuestIds);
        }

        return mProtoQuests;
    }

    public int getHabitatId() {
        return mHabitatId;
    }

}
