/*
 * Represents one quest data entry, a condition or effect that belongs to a quest, read from a
 * database cursor by column index. The constructor fills each value, falling back to alternate
 * columns for the two data strings, and records whether data1 parses as an integer.
 * isThisAXpReward and isClientCondition classify the entry from its type, sub-type and data1 key.
 * getIconPng and getDescription derive display values, the description lazily through the
 * localization manager.
 */
package com.meldelix.mobileville.proto;

import android.database.Cursor;
import android.text.TextUtils;

import com.meldelix.mobile.localization.ZMLocalization;
import com.meldelix.mobileville.enums.QuestDataSubType;
import com.meldelix.mobileville.enums.QuestDataType;

public class ProtoQuestData extends ProtoBase {

    /**
     * Field names from database
     */
    public static final String TABLE_NAME = "protoQuestDatas";

    public static final String FIELD_ID = "id";
    public static final String FIELD_AMOUNT = "amount";
    public static final String FIELD_CASH_TO_COMPLETE = "cashToComplete";
    public static final String FIELD_DATA_TYPE = "dataType";
    public static final String FIELD_PROTO_QUEST_ID = "protoQuestId";
    public static final String FIELD_DATA1 = "data1";
    public static final String FIELD_DATA2 = "data2";
    public static final String FIELD_SORT_ID = "sortId";
    public static final String FIELD_ICON_PNG = "iconPng";
    public static final String FIELD_VISIBLE = "visible";
    public static final String FIELD_SUB_TYPE = "subType";
    public static final String FIELD_PREVIEW_THRESHOLD = "previewThreshhold";

    /**
     * Member data
     */
    public int _protoQuestId;
    public QuestDataType _type;
    public QuestDataSubType _subType;
    public String _data1;
    /**
     * Meaningful only when _data1IsInt is true; otherwise it stays 0.
     */
    public int _data1Int;
    public boolean _data1IsInt;
    public String _data2;
    public int _amount;
    private String _iconPng;
    public boolean _visible;
    public int _sortId;
    public int _cashToComplete;
    public int _previewThreshold;

    private String _description;

    private ZMLocalization _locManager;


    // Constructor using a Cursor to populate data
    public ProtoQuestData(Cursor pCursor, ZMLocalization pLocManager) {
        // This uses the single-argument base constructor, so no database is passed to the base;
        // the localization manager is kept separately for getDescription.
        super(pCursor);

        _locManager = pLocManager;

        _protoQuestId = getInt(pCursor, 4);
        _type = QuestDataType.getQuestDataTypeForKey(getString(pCursor, 11));
        _subType = QuestDataSubType.getQuestDataSubTypeForKey(getString(pCursor, 15));
        // Column 2 is read with a null default, and column 7 is used when that value is null or
        // empty. _data1 is therefore empty only when both columns are.
        _data1 = getString(pCursor, 2, null);
        if (TextUtils.isEmpty(_data1)) {
            // Fall back to an alternate column when empty
            _data1 = getString(pCursor, 7);
        }
        // Integer.parseInt throws NumberFormatException for null as well as for non-numeric text.
        // So "12" sets _data1Int to 12 and the flag, while "gold" or a null _data1 leaves both at
        // their defaults.
        try {
            _data1Int = Integer.parseInt(_data1);
            _data1IsInt = true;
        } catch (NumberFormatException pException) {
            // Not an integer value
        }
        _data2 = getString(pCursor, 3, null);
        if (TextUtils.isEmpty(_data2)) {
            // Fall back to an alternate column when empty
            _data2 = getString(pCursor, 9);
        }
        _amount = getInt(pCursor, 5);
        _iconPng = getString(pCursor, 12);
        _visible = getBoolean(pCursor, 16);
        _sortId = getInt(pCursor, 1);
        _cashToComplete = getInt(pCursor, 6);
        _previewThreshold = getInt(pCursor, 14);
    }

    public int getAmount() {
        return _amount;
    }

    public int getCashToComplete() {
        return _cashToComplete;
    }

    public int getPreviewThreshold() {
        return _previewThreshold;
    }

    public int getObjectId() {
        return _objectId;
    }

    public int getProtoQuestId() {
        return _protoQuestId;
    }

    public int getSortId() {
        return _sortId;
    }

    public QuestDataSubType getSubType() {
        return _subType;
    }

    public QuestDataType getType() {
        return _type;
    }

    public boolean isVisible() {
        return _visible;
    }

    public String getData1() {
        return _data1;
    }

    public String getData2() {
        return _data2;
    }

    public String getIconPng() {
        // Resource-change end effects for cash, gold and love get fixed frame icons instead of the
        // stored icon. Other keys such as xp, and every other type, return the column value.
        if (_type == QuestDataType.END_EFFECT && _subType == QuestDataSubType.CHANGE_RESOURCE) {
            if ("cash".equals(_data1)) {
                return "mar_frame_icon_cash.png";
            } else if ("gold".equals(_data1)) {
                return "mar_frame_icon_coins.png";
            } else if ("love".equals(_data1)) {
                return "mar_frame_icon_social.png";
            }
        }

        return _iconPng;
    }

    public String getDescription() {
        // Translated once and cached. Without a localization manager it returns null, and a null
        // translation is looked up again on the next call.
        if (_description == null && _locManager != null) {
            _description = _locManager.translateProto("proto_quest_datas", "description", this.getObjectId());
        }
        return _description;
    }

    /**
     * ProtoQuest uses this to separate XP rewards from other end effects; the data1 key must equal
     * "xp" exactly, including case.
     */
    public boolean isThisAXpReward() {
        return _type == QuestDataType.END_EFFECT
                && _subType == QuestDataSubType.CHANGE_RESOURCE
                && "xp".equals(_data1);
    }

    public boolean isClientCondition() {
        // True only for CONDITION entries whose sub-type is in this fixed set; any sub-type not
        // listed is treated as not client-checked.
        return _type == QuestDataType.CONDITION
                && (_subType == QuestDataSubType.ENTITY
                || _subType == QuestDataSubType.NEW_ENTITIES
                || _subType == QuestDataSubType.HARVEST_RESIDENCE
                || _subType == QuestDataSubType.NAME_TOWN
                || _subType == QuestDataSubType.WASHED_ANIMAL
                || _subType == QuestDataSubType.PETTED_ANIMAL
                || _subType == QuestDataSubType.WASHED_ANIMAL_BY_PROTO_ENTITY_ID
                || _subType == QuestDataSubType.ADDED_MATE || _subType == QuestDataSubType.PURCHASE_EXPEDITION);
    }

    /**
     * Orders entries by ascending object id: the result is negative when this id is smaller, zero
     * when equal, and positive otherwise.
     */
    protected int compare(ProtoQuestData pCompare) {
        return Float.compare(this._objectId, pCompare.getObjectId());
    }
}
