package com.meldelix.mobileville.quest;

import com.meldelix.mobileville.proto.ProtoQuestData;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * The quest data class represents a completed or current quest.
 */
public class QuestData {
    // server quest data
    public String _id;
    public int _count;
    public int _amount;
    public String _kingdomId;
    public int _protoQuestId;
    public int _protoQuestDataId;

    public boolean _isMet;

    // client fabricated
    public boolean _isPreviewable = false;

    public QuestData() {
    }

    public QuestData(JSONObject json) throws JSONException {
        _id              = json.getString("id");
        _amount          = json.getInt("amount");
        _count           = json.getInt("count");
        _kingdomId       = json.getString("kingdomId");
        _protoQuestId    = json.getInt("protoQuestId");
        _protoQuestDataId= json.getInt("protoQuestDataId");

        // (defaulting amount to 0 means it ain't met)
        _isMet = _amount>0 && _count>=_amount;
    }

    /**
     * The id and kingdomId stay null here until updateFrom or the JSON constructor supplies them.
     */
    public QuestData(ProtoQuestData pqData) {
        // the proto quest data can populate some of our values
        _amount          = pqData._amount;
        // A quest built from its proto data starts with no progress, so with any positive amount
        // it is never met at creation.
        _count           = 0;
        _protoQuestId    = pqData._protoQuestId;
        _protoQuestDataId= pqData._objectId;

        // (defaulting amount to 0 means it ain't met)
        _isMet = _amount>0 && _count>=_amount;
    }

    // update from quest data from the server
    public void updateFrom(QuestData questFromServer) {
        // Amount, count, id and kingdomId are copied from the server and _isMet is recomputed.
        _amount = questFromServer._amount;
        _count = questFromServer._count;
        _kingdomId = questFromServer._kingdomId;
        _id = questFromServer._id;
        _isMet = _amount>0 && _count>=_amount;
    }
}
