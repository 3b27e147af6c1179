/*
 * Names the animal interactions and maps them to and from string keys. PET is sent and accepted
 * under the key "Feed", and each constant also has a single-bit numeric value.
 */
package com.meldelix.mobileville.proto;

public enum AnimalInteractionType {
    UNSPECIFIED(""),
    CLEAN("Clean"),
    PET("Pet");

    private final String _key;

    private AnimalInteractionType(String key) {
        _key = key;
    }

    public int getValue() {
        // UNSPECIFIED gives 0 and each later constant takes one bit: CLEAN gives 1 << 0 = 1 and
        // PET gives 1 << 1 = 2.
        return ordinal() == 0 ? ordinal() : 1 << (ordinal() - 1);
    }

    public String getKey() {
        return _key;
    }

    public static String getValueForTransaction(AnimalInteractionType type) {
        return type == PET ? "Feed" : type.getKey();
    }

    public static AnimalInteractionType getAnimalInterationType(String key) {
        AnimalInteractionType retType = UNSPECIFIED;
        if (key != null) {
            if (key.equals("Feed")) {
                key = "Pet";
            }
            for (AnimalInteractionType type : AnimalInteractionType.values()) {
                if (key.equals(type.getKey())) {
                    retType = type;
                    break;
                }
            }
        }
        return retType;
    }

}
