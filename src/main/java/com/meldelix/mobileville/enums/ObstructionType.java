/*
 * Names obstruction bit masks, pairing each enum constant with an int that mirrors it as a plain
 * constant.
 */
package com.meldelix.mobileville.enums;

public enum ObstructionType 
{
    NONE(0),
    WALK(1),
    DRIVE(2),
    BUILD(4),
    WANDER(8),
    AVATAR(16),
    /**
     * Composites of the five single bits: ALL 31 sets all, DEFAULT 11 is WALK, DRIVE and WANDER,
     * ROAD 5 is WALK and BUILD, and CROSSWALK 4 equals BUILD.
     */
    ALL (31),
    DEFAULT (11),
    SIDEWALK (14),
    ROAD (5),
    CROSSWALK (4),
    ENTRANCE (15);
    
    /**
     * Each int repeats the matching constant's value, so both lists must change together.
     */
    public static final int OBSTRUCTION_NONE = 0;
    public static final int OBSTRUCTION_WALK = 1;
    public static final int OBSTRUCTION_DRIVE = 2;
    public static final int OBSTRUCTION_BUILD = 4;
    public static final int OBSTRUCTION_WANDER = 8;
    public static final int OBSTRUCTION_AVATAR = 16;
    public static final int OBSTRUCTION_ALL = 31;
    public static final int OBSTRUCTION_DEFAULT = 11;
    public static final int OBSTRUCTION_SIDEWALK = 14;
    public static final int OBSTRUCTION_ROAD = 5;
    public static final int OBSTRUCTION_CROSSWALK = 4;
    public static final int OBSTRUCTION_ENTRANCE = 15;     
    
    public final int mValue;             
                                    
    ObstructionType(int pValue)
    {
        mValue = pValue;
    }
    
    public int getValue()
    {
        return mValue;
    }
}
