/*
 * Maps quest data category strings to enum constants, falling back to UNSPECIFIED for a null or
 * unmatched key.
 */
package com.meldelix.mobileville.enums;

public enum QuestDataType {
	CONDITION("Condition"),
	PERSISTENT_EFFECT("PersistentEffect"),
	END_EFFECT("EndEffect"),
	SPECIAL("Special"),
	PREREQUISITE("Prerequisite"),
	UNSPECIFIED("");

	private String mKey;

	QuestDataType(String key) {
		mKey = key;
	}

	public String getKey() {
		return mKey;
	}

	// Counts the types without UNSPECIFIED
	public static int getNumberOfTypes() {
		// Hard-coded as the five constants before UNSPECIFIED, so it must be updated by hand if a
		// category is added.
		return 5;
	}

	public static QuestDataType getQuestDataTypeForKey(String key) {
		QuestDataType retType = QuestDataType.UNSPECIFIED;

		if(key != null){
			for (QuestDataType type : QuestDataType.values()) {
				if (key.equals(type.getKey())) {
					retType = type;
					break;
				}
			}
		}

		return retType;
	}
}
