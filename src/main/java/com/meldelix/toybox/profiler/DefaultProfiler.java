/*
 * Runs one shared profiler that times named sections of work. startProfile opens a Profile under a
 * tag, and checkpoint adds timed marks to it. endProfile or endProfileAndPrint closes the profile
 * and moves it from the active map to the completed list. At most one profile per tag is open at a
 * time, but completed runs pile up, so one tag can appear more than once. Nothing is logged unless
 * ToyboxConstants.PROFILER_MODE is set, and new profiles only start while the "profiler" feature
 * is active.
 */
package com.meldelix.toybox.profiler;

import android.util.Log;

import com.meldelix.toybox.Toybox;
import com.meldelix.toybox.ToyboxConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultProfiler implements Profiler
{
    /////////////////////////////////
    // Constants
    ////////////

    private static final String LOG_TAG = "Profiler";

    // Single instance
    private static final DefaultProfiler sSingleton = new DefaultProfiler();
    public static DefaultProfiler getInstance()
    {
        return sSingleton;
    }

    /////////////////////////////////
    // Member variables
    ///////////////////

    private Map<String, Profile> mActiveProfiles;
    /**
     * Holds completed profiles in the order they ended; nothing in this class clears it, so it
     * keeps growing.
     */
    private List<Profile> mCompletedProfiles;

    /////////////////////////////////
    // Constructors
    ///////////////

    private DefaultProfiler()
    {
        mActiveProfiles = new HashMap<String, Profile>();
        mCompletedProfiles = new ArrayList<Profile>();
    }

    /////////////////////////////////
    // Private methods
    //////////////////

    private synchronized void endProfile(String tag, boolean print)
    {
        // A tag that was never started, or was already ended, is ignored.
        if (mActiveProfiles.containsKey(tag) == true)
        {
            Profile profile = mActiveProfiles.get(tag);
            profile.end();

            // Once the profile is added here, the stats printers can still report it after it
            // leaves the active map.
            mCompletedProfiles.add(profile);
            mActiveProfiles.remove(tag);

            if ((print == true) && (ToyboxConstants.PROFILER_MODE))
            {
                Log.i(LOG_TAG, profile.toString());
            }
        }
    }

    @Override
    public synchronized void startProfile(String tag)
    {
        // When the feature is off nothing is opened, so later checkpoint and end calls for the tag
        // do nothing.
        if (Toybox.getFeatureManager().isActive("profiler"))
        {
            // An open run under the same tag is closed and kept, not overwritten; it is not
            // printed.
            this.endProfile(tag);

            mActiveProfiles.put(tag, new Profile(tag));
        }
    }

    @Override
    public synchronized void endProfile(String tag)
    {
        this.endProfile(tag, false);
    }

    @Override
    public synchronized void endProfileAndPrint(String tag)
    {
        this.endProfile(tag, true);
    }

    @Override
    public synchronized void checkpoint(String tag, String desc)
    {
        if (mActiveProfiles.containsKey(tag))
        {
            Profile profile = mActiveProfiles.get(tag);
            profile.checkpoint(desc);
        }
    }

    @Override
    public synchronized void printProfileStats()
    {
        if (ToyboxConstants.PROFILER_MODE)
        {
            for (Profile profile : mActiveProfiles.values())
            {
                Log.i(LOG_TAG, profile.toString());
            }

            for (Profile profile : mCompletedProfiles)
            {
                Log.i(LOG_TAG, profile.toString());
            }
        }
    }

    @Override
    public void printProfileStats(String tag)
    {
        if (ToyboxConstants.PROFILER_MODE)
        {
            // The open run for the tag is logged first, then every completed run with that tag in
            // the order they ended.
            if (mActiveProfiles.containsKey(tag) == true)
            {
                Log.i(LOG_TAG, mActiveProfiles.get(tag).toString());
            }

            for(Profile profile : mCompletedProfiles)
            {
                if(profile.getTag().equals(tag))
                {
                    Log.i(LOG_TAG, profile.toString());
                }
            }
        }
    }
}
