/*
 * Maps sprite orientation strings to enum constants and derives related orientations. There are
 * lookups by key and by ordinal, both falling back to UNSPECIFIED. getFlipped toggles the flipped
 * variant and getOpposite swaps front and back while keeping the flip state. UNSPECIFIED maps to
 * itself in both.
 */
package com.meldelix.mobileville.enums;

public enum VisualOrientation {
    FRONT("Front"),
    FRONT_FLIPPED("FrontFlipped"),
    BACK("Back"),
    BACK_FLIPPED("BackFlipped"),
    UNSPECIFIED("");

    private final String mKey;

    private VisualOrientation(String key){
        mKey= key;
    }

    /**
     * Ordinal 0 gives 0 and ordinal n gives 1 << (n - 1), so FRONT is 0, FRONT_FLIPPED 1, BACK 2,
     * BACK_FLIPPED 4 and UNSPECIFIED 8.
     */
    public int getValue() { return ordinal() == 0 ? ordinal() : 1 << (ordinal() - 1); }

    public String getKey() {
        return mKey;
    }

    public static VisualOrientation getEntityTypeByKey(String key) {


        VisualOrientation retType = VisualOrientation.UNSPECIFIED;

        if(key != null) {
            for (VisualOrientation type : VisualOrientation.values()) {
                if (key.equals(type.getKey())) {
                    retType = type;
                    break;
                }
            }
        }

        return retType;
    }

    /**
     * A negative ordinal or one past the last constant matches nothing and yields UNSPECIFIED; for
     * example, 3 gives BACK_FLIPPED.
     */
    public static VisualOrientation getEntityTypeByOrdinal(int ordinal) {
        VisualOrientation retType = VisualOrientation.UNSPECIFIED;

        for (VisualOrientation type : VisualOrientation.values()) {
            if (ordinal == type.ordinal()) {
                retType = type;
                break;
            }
        }

        return retType;
    }

    public boolean isFlipped() {
        switch(this){
            case FRONT_FLIPPED:
            case BACK_FLIPPED:
                return true;
            default:
                return false;
        }
    }

    public VisualOrientation getFlipped() {
        switch(this){
            case FRONT:
                return FRONT_FLIPPED;
            case FRONT_FLIPPED:
                return FRONT;
            case BACK:
                return BACK_FLIPPED;
            case BACK_FLIPPED:
                return BACK;
            default:
                return UNSPECIFIED;
        }
    }

    /**
     * Keeps the flip state, so FRONT_FLIPPED becomes BACK_FLIPPED rather than BACK.
     */
    public VisualOrientation getOpposite() {
        switch(this){
            case FRONT:
                return BACK;
            case BACK:
                return FRONT;
            case FRONT_FLIPPED:
                return BACK_FLIPPED;
            case BACK_FLIPPED:
                return FRONT_FLIPPED;
            default:
                return UNSPECIFIED;
        }
    }
}
