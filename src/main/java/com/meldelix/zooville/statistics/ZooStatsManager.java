/*
 * Tracks application and session timing and sends analytics events through the controller.
 * notifyApplicationStarted resets the performance-state counter and the start time.
 * notifySessionStarted logs a loading-init sample, the language (at most weekly and on change),
 * and the previous session's length, which notifySessionStopped saved. performTimedGameStats sends
 * the zoo grades and the badge counter at most hourly. Cooldown timestamps, the last language and
 * the session length are kept in user settings, so they survive restarts, while the counter and
 * start times live only in fields.
 */
package com.meldelix.zooville.statistics;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.meldelix.mobileville.quest.QuestManager;
import com.meldelix.toybox.utils.CurrentDevice;
import com.meldelix.zooville.config.ZooVilleUserSettings;
import com.meldelix.zooville.controller.ZooVilleController;
import com.meldelix.zooville.game.ZooRating;

import java.util.Locale;

public class ZooStatsManager
{
    // User settings keys
    public static final String KEY_LAST_SESSION_LENGTH_MILLIS = "last_session_length";
    public static final String KEY_LAST_SESSION_START_STAT_SENT_MILLIS = "last_session_stat_sent";
    public static final String KEY_LAST_SENT_LANGUAGE_MILLIS = "last_sent_language_time";
    public static final String KEY_LAST_LANGUAGE_SET = "last_language_set";

    // Wait an hour between game stat events and a week between language events.
    private static final long SESSION_START_STAT_COOL_DOWN = 3600000L;
    private static final long SEND_LANGUAGE_STAT_COOL_DOWN = 604800000L;

    public static final long PERFORMANCE_POLL_TIME_MILLIS = 5000L;
    
    private ZooVilleController _zooController;
    /**
     * A step counter that validateZTrackPerfStateAndIncrement compares and advances, and that
     * notifyApplicationStarted sets back to 0.
     */
    private int _currentPerfStatState;
    private boolean _hasSentCanInteractPerformanceCall;
    private long _sessionStartTime;
    private long _applicationStartTime;

    public ZooStatsManager(ZooVilleController pController)
    {
        _zooController = pController;
    }

    /**
     * Resetting the state to 0 here allows one more loadinginit sample. Later session starts in
     * the same application run find the state at 1 and skip it.
     */
    public void notifyApplicationStarted()
    {
        _currentPerfStatState = 0;
        _applicationStartTime = System.currentTimeMillis();
        _hasSentCanInteractPerformanceCall = false;
    }

    public void notifySessionStarted()
    {
        // Setup necessary local variables
        _sessionStartTime = System.currentTimeMillis();

        // The validation runs before the activity and network checks, so it advances the state
        // even when the sample isn't sent. A session that starts offline uses up the loadinginit
        // slot.
        if(validateZTrackPerfStateAndIncrement(0) && _zooController.getZooVilleGameActivity() != null && CurrentDevice.hasActiveNetwork(_zooController.getZooVilleGameActivity()) == true)
        {
            logPerformanceStats("100", "loadinginit", "0", (hasActiveNetworkAndOnWifi() == true) ? "wifi" : "phone_network", null, null, null, null, null, null, null, null, null, null, null, null, null);
        }

        if(canSendLanguageAgain() == true)
        {
            // The send time is stored before the event goes out, which starts the one-week
            // cooldown again.
            setSentLanguageTime(System.currentTimeMillis());

            // Log language information for the user
            _zooController.associate("language", convertLanguageToZTrackString(Locale.getDefault()), null, null, null, null, null);
        }

        // Passing true means that when no language is stored yet, the current one is saved and
        // false is returned. On first run this records a baseline without sending language_change.
        if(hasLanguageChanged(Locale.getDefault(), true) == true)
        {
            // The stored language is updated first, so the next session compares against the new
            // language and doesn't report the same change again.
            setPreviousLanguageSent(Locale.getDefault());

            _zooController.associate("language_change", convertLanguageToZTrackString(Locale.getDefault()), null, null, null, null, null);
        }

        ZooVilleUserSettings zooUserSettings = _zooController.getUserSettings();
        if(zooUserSettings != null)
        {
            long lastSessionEpoch = zooUserSettings.getLong(KEY_LAST_SESSION_LENGTH_MILLIS, 0L);

            // Lengths under one second are not reported and are left in storage. Integer division
            // truncates the value, so 95500 ms is sent as "95".
            if(lastSessionEpoch >= 1000L)
            {
                // Log session information
                _zooController.count("session", "ended", null, null, null, null, lastSessionEpoch / 1000L + "");

                //Reset last session epoch to 0
                zooUserSettings.setLong(KEY_LAST_SESSION_LENGTH_MILLIS, 0);
            }
        }
    }

    public void notifySessionStopped()
    {
        ZooVilleUserSettings zooUserSettings = _zooController.getUserSettings();
        if(zooUserSettings != null)
        {
            // The length is saved instead of sent, so notifySessionStarted can report it next
            // time, even after a restart.
            zooUserSettings.setLong(KEY_LAST_SESSION_LENGTH_MILLIS, System.currentTimeMillis() - _sessionStartTime);
        }
    }

    public void performTimedGameStats()
    {
        if(canSendSessionStatsAgain() == true)
        {
            ZooRating zooRating = _zooController.getZooRating();
            if(zooRating != null)
            {
                // Log overall rating
                _zooController.count("game_stats", "zoo_grade", "overall", zooRating.getStatsStringForOverallRating(), null, null, "1");

                // Log variety rating
                _zooController.count("game_stats","zoo_grade", "animal_variety", zooRating.getStatsStringForVarityRating(), null, null, "1");

                // Log rarity rating
                _zooController.count("game_stats","zoo_grade", "animal_rarity", zooRating.getStatsStringForRarityRating(), null, null, "1");
            }

            QuestManager questManager = _zooController.getQuestManager();

            if(questManager != null)
            {
                _zooController.count("goals", "badge_counter", String.valueOf(questManager.getSemiCompletedCount()), null, null, null, "1");
            }

            // The cooldown timestamp is updated even when the rating and the quest manager were
            // both null and nothing was sent.
            setSentSessionStatsTime(System.currentTimeMillis());
        }
    }

    /**
     * Returns false when there is no activity, no active network, or an active network that is not
     * TYPE_WIFI.
     */
    public boolean hasActiveNetworkAndOnWifi()
    {
        boolean isOnWifi = false;

        if(_zooController.getZooVilleGameActivity() != null)
        {
            ConnectivityManager connManager = (ConnectivityManager) _zooController.getZooVilleGameActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = connManager.getActiveNetworkInfo();

            if(network != null && network.getType() == ConnectivityManager.TYPE_WIFI)
            {
                isOnWifi = true;
            }
        }

        return isOnWifi;
    }

    /**
     * Compares and advances: with the state at 0, passing 0 returns true and moves the state to 1,
     * and passing 0 again then returns false.
     */
    public boolean validateZTrackPerfStateAndIncrement(int pExpectedState)
    {
        boolean isValid = false;

        if(_currentPerfStatState == pExpectedState)
        {
            isValid = true;
            _currentPerfStatState++;
        }

        return isValid;
    }

    public boolean hasSentCanInteractPerformanceCall()
    {
        return _hasSentCanInteractPerformanceCall;
    }

    public void setSentCanInteractPerformanceCall(boolean pHasCalled)
    {
        _hasSentCanInteractPerformanceCall = pHasCalled;
    }

    /**
     * Measured from the last notifyApplicationStarted call, because only that method sets the
     * start time.
     */
    public long getTimeSinceApplicationStartMillis()
    {
        long timeSince = System.currentTimeMillis() - _applicationStartTime;

        return timeSince;
    }

    public void logPerformanceStats(String pRate, String pMetricKey, String pMetricValue, String pMetricTagKey1, String pMetricTagVal1, String pMetricTagKey2, String pMetricTagVal2, String pMetricTagKey3, String pMetricTagVal3, String pMetricTagKey4, String pMetricTagVal4, String pMetricTagKey5, String pMetricTagVal5, String pMetricTagKey6, String pMetricTagVal6, String pMetricTagKey7, String pMetricTagVal7)
    {
        // The parameters are reordered: the controller receives the rate, the metric key, all
        // seven tag keys, then the metric value, then all seven tag values.
        _zooController.countDtlSampleWithParams(pRate, pMetricKey, pMetricTagKey1, pMetricTagKey2, pMetricTagKey3, pMetricTagKey4, pMetricTagKey5, pMetricTagKey6, pMetricTagKey7, pMetricValue, pMetricTagVal1, pMetricTagVal2, pMetricTagVal3, pMetricTagVal4, pMetricTagVal5, pMetricTagVal6, pMetricTagVal7);
    }

    public boolean canSendLanguageAgain()
    {
        boolean canSendAgain = false;
        ZooVilleUserSettings zooUserSetting = _zooController.getUserSettings();

        if(zooUserSetting != null)
        {
            long lastLanguageEmissionTime = zooUserSetting.getLong(KEY_LAST_SENT_LANGUAGE_MILLIS, (long)0);

            // The stored default of 0 lets a first send pass at once. The comparison is strictly
            // greater than, so exactly one week after the last send is still blocked.
            if(System.currentTimeMillis() - lastLanguageEmissionTime > SEND_LANGUAGE_STAT_COOL_DOWN)
            {
                canSendAgain = true;
            }
        }
        return canSendAgain;
    }

    public boolean canSendSessionStatsAgain()
    {
        boolean canSendAgain = false;
        ZooVilleUserSettings zooUserSetting = _zooController.getUserSettings();

        if(zooUserSetting != null)
        {
            long lastSessionStatsEmissionTime = zooUserSetting.getLong(KEY_LAST_SESSION_START_STAT_SENT_MILLIS, (long)0);

            // Same rule as the language check, but with the one-hour cooldown and its own key.
            if(System.currentTimeMillis() - lastSessionStatsEmissionTime > SESSION_START_STAT_COOL_DOWN)
            {
                canSendAgain = true;
            }
        }

        return canSendAgain;
    }

    public void setSentLanguageTime(long pTimeSent)
    {
        ZooVilleUserSettings settings = _zooController.getUserSettings();
        if(settings != null)
        {
            settings.setLong(KEY_LAST_SENT_LANGUAGE_MILLIS, pTimeSent);
        }
    }

    public void setSentSessionStatsTime(long pTimeSent)
    {
        ZooVilleUserSettings settings = _zooController.getUserSettings();
        if(settings != null)
        {
            settings.setLong(KEY_LAST_SESSION_START_STAT_SENT_MILLIS, pTimeSent);
        }
    }

    public boolean hasLanguageChanged(Locale pCurrentLanguage, boolean pSetPreviousIfMissing)
    {
        boolean languageChanged = false;

        ZooVilleUserSettings settings = _zooController.getUserSettings();

        if(settings != null)
        {
            String previousLanguage = settings.getString(KEY_LAST_LANGUAGE_SET, null);

            // A missing entry means no baseline yet, so it never counts as a change.
            if(previousLanguage == null)
            {
                if(pSetPreviousIfMissing)
                {
                    settings.setString(KEY_LAST_LANGUAGE_SET, pCurrentLanguage.toString());
                }
            }
            else if(previousLanguage.equals(pCurrentLanguage.toString()) == false)
            {
                languageChanged = true;
            }
        }

        return languageChanged;
    }

    public void setPreviousLanguageSent(Locale pCurrentLanguage)
    {
        ZooVilleUserSettings settings = _zooController.getUserSettings();

        if(settings != null)
        {
            settings.setString(KEY_LAST_LANGUAGE_SET, pCurrentLanguage.toString());
        }
    }

    public String convertLanguageToZTrackString(Locale pLanguageToConvert)
    {
        String languageString;

        // Locale.equals matches language, country and variant exactly, so only the listed
        // constants are recognised. For example en_AU, fr_CH, de_AT and every Spanish locale all
        // fall through to UNKNOWN.
        if(Locale.ENGLISH.equals(pLanguageToConvert) || Locale.CANADA.equals(pLanguageToConvert) || Locale.US.equals(pLanguageToConvert) || Locale.UK.equals(pLanguageToConvert))
        {
            languageString = "ZTLang::ENGLISH";
        }
        else if(Locale.FRENCH.equals(pLanguageToConvert) || Locale.CANADA_FRENCH.equals(pLanguageToConvert) || Locale.FRANCE.equals(pLanguageToConvert))
        {
            languageString = "ZTLang::FRENCH";
        }
        else if(Locale.CHINA.equals(pLanguageToConvert) || Locale.CHINESE.equals(pLanguageToConvert) || Locale.PRC.equals(pLanguageToConvert) || Locale.SIMPLIFIED_CHINESE.equals(pLanguageToConvert) || Locale.TAIWAN.equals(pLanguageToConvert) || Locale.TRADITIONAL_CHINESE.equals(pLanguageToConvert))
        {
            languageString = "ZTLang::CHINESE";
        }
        else if(Locale.GERMANY.equals(pLanguageToConvert) || Locale.GERMAN.equals(pLanguageToConvert))
        {
            languageString = "ZTLang::GERMAN";
        }
        else if(Locale.JAPANESE.equals(pLanguageToConvert) || Locale.JAPAN.equals(pLanguageToConvert))
        {
            languageString = "ZTLang::JAPANESE";
        }
        else if(Locale.ITALIAN.equals(pLanguageToConvert) || Locale.ITALY.equals(pLanguageToConvert))
        {
            languageString = "ZTLang::ITALIAN";
        }
        else if(Locale.KOREAN.equals(pLanguageToConvert) || Locale.KOREA.equals(pLanguageToConvert))
        {
            languageString = "ZTLang::KOREAN";
        }
        else
        {
            languageString = "ZTLang::UNKNOWN";
        }

        return languageString;
    }
}
