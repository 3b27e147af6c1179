/*
 * Represents one quest row: ordering, chain, visibility and presentation fields read by column
 * index. The quest's condition, persistent-effect and end-effect entries are loaded from the proto
 * database the first time each is requested. Every reward helper works on the end-effect list.
 * They separate XP rewards through ProtoQuestData.isThisAXpReward and match resource rewards by
 * sub-type and data1 key. Equality and hashing use only _objectId, and the title is translated
 * lazily through the localization manager passed to the constructor.
 */
package com.meldelix.mobileville.proto;

import android.database.Cursor;

import com.meldelix.mobile.localization.ZMLocalization;
import com.meldelix.mobileville.enums.QuestDataSubType;
import com.meldelix.mobileville.enums.QuestDataType;
import com.meldelix.mobileville.enums.ResourceType;
import com.meldelix.mobileville.proto.database.ProtoDatabase;

import java.util.ArrayList;
import java.util.List;

public class ProtoQuest extends ProtoBase {

    public static final String TABLE_NAME = "protoQuests";

    public static final String FIELD_ORDER = "order";
    public static final String FIELD_ENABLED = "enabledAndroid";
    public static final String FIELD_TARGET_PROTO_NPC_ID = "targetProtoNpcId";
    public static final String FIELD_CHAIN_NUMBER = "chainNumber";
    public static final String FIELD_BUCKET = "bucket";
    public static final String FIELD_CHARACTER_IMAGE_INTRO = "characterImageIntro";
    public static final String FIELD_CHARACTER_IMAGE_OBJECTIVES = "characterImageObjectives";
    public static final String FIELD_COMPLETED_ICON_PNG = "completedIconPng";
    public static final String FIELD_COMPLETED_ICON_PNG_ASSET_URL = "completedIconPngAssetUrl";
    public static final String FIELD_ICON_PNG = "iconPng";
    public static final String FIELD_ACHIEVEMENT_STYLE_END = "achievementStyleEnd";
    public static final String FIELD_QUIET_END = "quietEnd";
    public static final String FIELD_QUIET_START = "quietStart";
    public static final String FIELD_VISIBLE = "visible";

    public static final String BUCKET_VAL_LONG = "long";

    public int _order;
    public boolean _enabled;
    public int _targetProtoNpcId;
    public int _chainNumber;
    public int _bucket;
    public boolean _quietStart;
    public String _characterImageIntro;
    public String _characterImageObjectives;
    public String _completedIconPng;
    public String _completedIconPngAsset;
    public String _iconPng;
    public boolean _achievementStyleEnd;
    public boolean _quietEnd;
    public boolean _visible;
    /**
     * Set only through setMinAssetVersionMet; the constructor leaves it false.
     */
    public boolean _minAssetVersionMet;

    /**
     * Neither target reference nor _completedIconPngAsset is assigned in this class, so they stay
     * null unless set from outside.
     */
    public ProtoNpc _targetProtoNpc;
    public ProtoBase _targetProtoEntity;
    public List<ProtoQuestData> _conditionQuestData;
    public List<ProtoQuestData> _persistentEffectQuestData;
    public List<ProtoQuestData> _endEffectQuestData;

    private String _questTitle;

    private ZMLocalization _locManager;

    public ProtoQuest(Cursor pCursor, ProtoDatabase pDatabase, ZMLocalization pLocManager) {
        super(pCursor, pDatabase);
        _locManager = pLocManager;

        // Columns are read by position, not through the FIELD_ names above, so the query must keep
        // these indexes; for example, index 14 is read as the order value.
        _order = getInt(pCursor, 14);
        _enabled = getBoolean(pCursor, 1);
        _visible = getBoolean(pCursor, 17);

        _chainNumber = getInt(pCursor, 5);
        _targetProtoNpcId = getInt(pCursor, 2);
        _iconPng = getString(pCursor, 12);
        _completedIconPng = getString(pCursor, 8);
        _quietStart = getBoolean(pCursor, 16);
        _achievementStyleEnd = getBoolean(pCursor, 3);
        _quietEnd = getBoolean(pCursor, 15);
        _characterImageIntro = getString(pCursor, 6);
        _characterImageObjectives = getString(pCursor, 7);
        _bucket = getInt(pCursor, 4);
        // Reads column 5 into _chainNumber a second time, which gives the same value as the
        // earlier read.
        _chainNumber = getInt(pCursor, 5);
    }

    /**
     * Two quests are equal when they share _objectId, whatever their other fields hold. hashCode
     * uses the same id, so equal quests always produce equal hashes.
     */
    public boolean equals(Object pOther) {
        return pOther instanceof ProtoQuest && ((ProtoQuest)pOther)._objectId == this._objectId;
    }

    public int hashCode() {
        return Integer.valueOf(_objectId).hashCode();
    }

    /**
     * Returns true as soon as one end effect is not an XP change, and false for an empty list.
     */
    public boolean doesNonXpRewardExist() {
        List<ProtoQuestData> endEffects = getEndEffectQuestData();
        for (ProtoQuestData endEffect : endEffects) {
            if (!endEffect.isThisAXpReward()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a new list on each call, keeping the end effects in their loaded order with XP
     * rewards left out.
     */
    public ArrayList<ProtoQuestData> getNonXpReward() {
        ArrayList<ProtoQuestData> result = new ArrayList<ProtoQuestData>();
        List<ProtoQuestData> endEffects = getEndEffectQuestData();
        for (ProtoQuestData endEffect : endEffects) {
            if (!endEffect.isThisAXpReward()) {
                result.add(endEffect);
            }
        }
        return result;
    }

    /**
     * Returns the amount of the first XP end effect only, so further XP entries are not added; 0
     * means none was found.
     */
    public int getXpReward() {
        List<ProtoQuestData> endEffects = getEndEffectQuestData();
        for (ProtoQuestData endEffect : endEffects) {
            if (endEffect.isThisAXpReward()) {
                return endEffect.getAmount();
            }
        }

        return 0;
    }

    /**
     * Returns the amount of the first CHANGE_RESOURCE end effect whose data1 key maps to
     * pResourceType, or 0 when none matches. The type check is not needed because only end effects
     * are searched.
     */
    public int getResourceReward(ResourceType pResourceType) {
        for (ProtoQuestData protoQuestData : getEndEffectQuestData()) {
            if (protoQuestData.getSubType() == QuestDataSubType.CHANGE_RESOURCE) {
                if (ResourceType.getResourceTypeForKey(protoQuestData.getData1()) == pResourceType) {
                    return protoQuestData.getAmount();
                }
            }
        }
        return 0;
    }

    /**
     * Each of the three lists is fetched from _protoDatabase on first access and then cached. A
     * null result is not cached, so the next call queries again.
     */
    public List<ProtoQuestData> getConditionQuestData() {
        if (_conditionQuestData == null) {
            _conditionQuestData = _protoDatabase.getProtoQuestData(this._objectId, QuestDataType.CONDITION);
        }
        return _conditionQuestData;
    }

    public List<ProtoQuestData> getPersistentEffectQuestData() {
        if (_persistentEffectQuestData == null) {
            _persistentEffectQuestData = _protoDatabase.getProtoQuestData(this._objectId, QuestDataType.PERSISTENT_EFFECT);
        }
        return _persistentEffectQuestData;
    }

    public List<ProtoQuestData> getEndEffectQuestData() {
        if (_endEffectQuestData == null) {
            _endEffectQuestData = _protoDatabase.getProtoQuestData(this._objectId, QuestDataType.END_EFFECT);
        }
        return _endEffectQuestData;
    }

    public String getQuestTitle() {
        if (_questTitle == null) {
            // Translated once and then reused. _locManager must be non-null here, because this
            // path does not check it.
            _questTitle = _locManager.translateProto("proto_quests", "display_name", this._objectId);
        }
        return _questTitle;
    }

    public boolean isMinAssetVersionMet() {
        return _minAssetVersionMet;
    }

    public void setMinAssetVersionMet(boolean pMinAssetVersionMet) {
        _minAssetVersionMet = pMinAssetVersionMet;
    }
}
