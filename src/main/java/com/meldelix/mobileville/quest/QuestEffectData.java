package com.meldelix.mobileville.quest;

import com.meldelix.mobileville.enums.QuestDataSubType;

/**
 * This class models data associated with the visual effects that occur when the player is
 * introduced to a new quest.
 */
public class QuestEffectData {
    // ------- Instance fields ------

    // Integer identifier
    public int _id;

    // Identifier of a parent ProtoQuest
    public int _protoQuestId;

    // Subtypes define a strategy for interpreting the disjoint fields below.
    public QuestDataSubType _subType;

    // Quest description
    public String _description;

    // Name of an icon image for a quest
    public String _iconPng;

    // Fields below apply to various subtypes:

    public boolean _allProtoEntityIds;
    public int[] _protoEntityIds;
    public int[] _protoEntityIds2;

    public String _tipType;
    public int _x, _y;
    public String _imageName;

    public float _xChangeAmount;
    public float _yChangeAmount;
    public float _amount;

    public String _arrowTargetLayout;
    public String _arrowTargetId;

    public String _arrowTargetKey;
    public QuestArrowSide _arrowSide;
    public float _arrowDistance;

    // ------- Instance methods ------

    /**
     * @param separator string separating fields in the return string
     * @return a string representation of this data object for logging purposes
     */
    public String toString(String separator) {
        // A null separator falls back to a newline, giving one field per line.
        if (separator == null) {
            separator = "\n";
        }
        StringBuilder builder = new StringBuilder();

        builder.append("QuestEffect _id: ").append(_id).append(separator);
        builder.append("_protoQuestId: ").append(_protoQuestId).append(separator);
        // This throws a NullPointerException when _subType is null, so it must be set before
        // logging.
        builder.append("_subType: ").append(_subType.getKey()).append(separator);

        // Descriptions starting with "???" are left out of the log along with null ones; embedded
        // newlines become spaces so a description stays on one line.
        if (_description != null && !_description.startsWith("???")) {
            builder.append("_description: ").append(_description.replaceAll("\n", " ")).append(separator);
        }
        if (_iconPng != null) {
            builder.append("_iconPng: ").append(_iconPng).append(separator);
        }
        if (_allProtoEntityIds) {
            builder.append("_allProtoEntityIds: ").
                    append(Boolean.toString(_allProtoEntityIds)).append(separator);
        }
        if (_protoEntityIds != null) {
            builder.append("_protoEntityIds: ").
                    append(intArrayToString(_protoEntityIds)).append(separator);
        }
        if (_protoEntityIds2 != null) {
            builder.append("_protoEntityIds2: ").
                    append(intArrayToString(_protoEntityIds2)).append(separator);
        }
        if (_tipType != null) {
            builder.append("_tipType: ").append(_tipType).append(separator);
        }
        // Zero-valued numeric fields and a false flag are omitted, so a field truly set to 0
        // cannot be told apart from an unset one in the output.
        if (_x != 0) {
            builder.append("_x: ").append(_x).append(separator);
        }
        if (_y != 0) {
            builder.append("_y: ").append(_y).append(separator);
        }
        if (_imageName != null) {
            builder.append("_imageName: ").append(_imageName).append(separator);
        }
        if (_xChangeAmount != 0f) {
            builder.append("_xChangeAmount: ").append(_xChangeAmount).append(separator);
        }
        if (_yChangeAmount != 0f) {
            builder.append("_yChangeAmount: ").append(_yChangeAmount).append(separator);
        }
        if (_amount != 0f) {
            builder.append("_amount: ").append(_amount).append(separator);
        }
        if (_arrowTargetLayout != null) {
            builder.append("_arrowTargetLayout: ").append(_arrowTargetLayout).append(separator);
        }
        if (_arrowTargetId != null) {
            builder.append("_arrowTargetId: ").append(_arrowTargetId).append(separator);
        }
        if (_arrowTargetKey != null) {
            builder.append("_arrowTargetKey: ").append(_arrowTargetKey).append(separator);
        }
        if (_arrowSide != null) {
            builder.append("_arrowSide: ").append(_arrowSide).append(separator);
        }
        if (_arrowDistance != 0f) {
            builder.append("_arrowDistance: ").append(_arrowDistance).append(separator);
        }

        return builder.toString();
    }

    /**
     * @return true if this effect's subtype is one of the visiting effects
     */
    public boolean isVisitingEffect() {
        return QuestDataSubType.visitingEffects.contains(_subType);
    }

    // ---------- private methods ----------

    private String intArrayToString(int[] intArray) {
        StringBuilder retVal = new StringBuilder();
        retVal.append('[');
        // An empty array prints as "[]", and {3,7} prints as "[3,7]" with no spaces.
        for (int i = 0; i < intArray.length; ++i) {
            if (i > 0) {
                retVal.append(',');
            }
            retVal.append(intArray[i]);
        }
        retVal.append(']');

        return retVal.toString();
    }
}
