/*
 * Records one timed run. Creating the object marks the start, each checkpoint call adds a
 * timestamped description, and end stamps the finish. toString turns the run into a numbered list
 * of millisecond intervals, each measured from the previous checkpoint or from the start. Once the
 * run has ended, it adds a last interval and the total duration.
 */
package com.meldelix.toybox.profiler;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Profile
{
    /////////////////////////////////
    // Member variables
    ///////////////////

    private String mTag;
    private Date mStart;
    private List<ProfileCheckpoint> mCheckpoints;
    /**
     * Stays null until end() is called; toString checks it to decide whether to show the closing
     * interval and the total.
     */
    private Date mEnd;

    /////////////////////////////////
    // Constructors
    ///////////////

    public Profile(String tag)
    {
        mTag = tag;
        mStart = new Date();
        mCheckpoints = new ArrayList<ProfileCheckpoint>();
    }

    /////////////////////////////////
    // Accessor methods
    ///////////////////

    public String getTag()
    {
        return mTag;
    }

    public Date getStart()
    {
        return mStart;
    }

    public Date getEnd()
    {
        return mEnd;
    }

    public List<ProfileCheckpoint> getCheckPoints()
    {
        return mCheckpoints;
    }

    /////////////////////////////////
    // Public methods
    /////////////////

    public void end()
    {
        // Calling end again moves the end time later.
        mEnd = new Date();
    }

    public void checkpoint(String description)
    {
        mCheckpoints.add(new ProfileCheckpoint(description));
    }

    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();

        builder.append(mTag).append(" (").append(mStart.toString());

        if (mEnd != null)
        {
            builder.append(" to ").append(mEnd.toString());
        }

        builder.append(")\n");

        // Duration of each checkpoint
        Date previousDate = mStart;
        int counter = 1;
        for(ProfileCheckpoint checkpoint : mCheckpoints)
        {
            builder.append(counter).append(") ")
                   .append(checkpoint.getDate().getTime() - previousDate.getTime()).append("ms - ")
                   .append(checkpoint.getDescription()).append("\n");

            // Each interval counts from the previous checkpoint, not from the start.
            previousDate = checkpoint.getDate();

            counter++;
        }

        if (mEnd != null)
        {
            // Calculate stats for time from last checkpoint to end of profile
            builder.append(counter).append(") ")
                   .append(mEnd.getTime() - previousDate.getTime()).append("ms - ")
                   .append(" To end of profile").append("\n");

            // Include total profile duration
            builder.append("TOTAL DURATION: ").append(" ").append(mEnd.getTime() - mStart.getTime()).append("ms");
        }

        return builder.toString();
    }
}
