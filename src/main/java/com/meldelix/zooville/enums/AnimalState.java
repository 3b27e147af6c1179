/*
 * Animal states, with an alert subset and an ordinal-to-state lookup.
 */
package com.meldelix.zooville.enums;

import java.util.EnumSet;

public enum AnimalState {
    HUNGRY,
    DIRTY,
    HAPPY,

    TEMPORARY;

    /**
     * HUNGRY and DIRTY form the alert set; HAPPY and TEMPORARY are left out.
     */
    public static final EnumSet<AnimalState> alertStates = EnumSet.of(HUNGRY, DIRTY);

    /**
     * Linear search by ordinal; an out-of-range value such as -1 or 4 returns HUNGRY.
     */
    public static AnimalState getEntityStateByOrdinal(int ordinal) {
        AnimalState retType = HUNGRY;

        for (AnimalState type : AnimalState.values()) {
            if (ordinal == type.ordinal()) {
                retType = type;
                break;
            }
        }

        return retType;
    }
}
