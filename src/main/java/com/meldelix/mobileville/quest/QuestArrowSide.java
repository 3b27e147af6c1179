package com.meldelix.mobileville.quest;

/**
 * Enum used by QuestEffectData#_arrowSide which indicates on which visual side of
 * an entity the quest's arrow should be placed.
 */
public enum QuestArrowSide {
    TOP("Top"),
    BOTTOM("Bottom"),
    LEFT("Left"),
    RIGHT("Right");

    // ------- Enum instance methods -------

    private String _key;

    QuestArrowSide(String key) {
        _key = key;
    }

    public String getKey() {
        return _key;
    }

    /**
     * This method finds an QuestArrowSide using the result of getKey(),
     * and returns TOP if not found
     */
    public static QuestArrowSide getQuestArrowSideForKey(String key) {
        // Any key that is null or matches no side yields TOP, so the method never returns null and
        // a caller cannot tell a missing key from an explicit "Top".
        QuestArrowSide retType = QuestArrowSide.TOP;
        if (key != null) {
            for (QuestArrowSide type : QuestArrowSide.values()) {
                // The match ignores case, so "top", "TOP" and "Top" all resolve to TOP.
                if (key.equalsIgnoreCase(type.getKey())) {
                    retType = type;
                    break;
                }
            }
        }
        return retType;
    }
}
