/*
 * Maps visual layer strings to enum constants, falling back to UNSPECIFIED for a null or unmatched
 * key.
 */
package com.meldelix.mobileville.enums;

public enum VisualType {
    PRIMARY("Primary"),
    DECAL("Decal"),
    ATTACHMENT("Attachment"),
    UNSPECIFIED("");

    private final String mKey;

    private VisualType(String key) {
        mKey = key;
    }

    /**
     * Ordinal 0 gives 0 and ordinal n gives 1 << (n - 1), so PRIMARY is 0, DECAL 1, ATTACHMENT 2
     * and UNSPECIFIED 4.
     */
    public int getValue() { return ordinal() == 0 ? ordinal() : 1 << (ordinal() - 1); }

    public String getKey() {
        return mKey;
    }

    public static VisualType getEntityTypeByKey(String key) {
        VisualType retType = VisualType.UNSPECIFIED;

        if(key != null) {
            for (VisualType type : VisualType.values()) {
                if (key.equals(type.getKey())) {
                    retType = type;
                    break;
                }
            }
        }

        return retType;
    }
}
