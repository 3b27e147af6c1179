/*
 * Records a description together with the wall-clock time of construction; both are fixed
 * afterwards, and getDate returns the stored Date object itself.
 */
package com.meldelix.toybox.profiler;

import java.util.Date;

/**
 * A described point in a Profile, stamped with the time it was made.
 */
public class ProfileCheckpoint {
    private final Date mDate;
    private final String mDescription;

    public ProfileCheckpoint(String description) {
        mDate = new Date();
        mDescription = description;
    }

    public Date getDate() {
        return mDate;
    }

    public String getDescription() {
        return mDescription;
    }
}
