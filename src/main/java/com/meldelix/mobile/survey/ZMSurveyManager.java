/*
 * Decides when a survey may be shown, based on a survey URL read from a config JSON and two delays
 * in seconds. initializeSurveys stores the delays, URL and load time. updateLastTouchTime and
 * updateDeactivationTime stamp user activity, needToShowSurveyNow compares the current time with
 * these stamps, and setSurveyShown either turns surveys off or restarts the idle clock. All times
 * are whole epoch seconds truncated to int. _canShowSurvey starts false, so initializeSurveys with
 * a non-null config must run before needToShowSurveyNow can return true.
 */
package com.meldelix.mobile.survey;

import android.util.Log;

import org.json.JSONObject;

/**
 * Class for managing survey logic.
 */
public class ZMSurveyManager {
    private static final String TAG = ZMSurveyManager.class.getSimpleName();

    //survey properties
    public int _surveyLoadTimeSeconds = 0;
    public int _lastTouchTimeSeconds = 0;

    public int _loadDelayBeforeSurveySeconds = 0;
    public int _idleDelayBeforeSurveySeconds = 0;

    public boolean _canShowSurvey = false;
    public String _surveyUrl;
    public int _deactivationTimeSeconds = 0;

    /**
     * Initialize the manager that controls survey visibility with all the required params
     * @param surveyConfigParams - survey config JSON data if available, null otherwise
     * @param loadDelayBeforeSurveySeconds - time since app load in seconds before we can show survey.
     * @param idleDelayBeforeSurveySeconds - time since user last touched the game before we can show survey.
     */
	public void initializeSurveys(JSONObject surveyConfigParams, int loadDelayBeforeSurveySeconds, 
                                  int idleDelayBeforeSurveySeconds) {
        _loadDelayBeforeSurveySeconds = loadDelayBeforeSurveySeconds;
        _idleDelayBeforeSurveySeconds = idleDelayBeforeSurveySeconds;

        // With a null config, the URL, load time and flag keep their earlier values, so a first
        // call leaves surveys disabled.
        if(null != surveyConfigParams) {
            _surveyUrl = surveyConfigParams.optString("zsurvey");
            _surveyLoadTimeSeconds = (int) (System.currentTimeMillis() / 1000L);
            // optString gives an empty string for a missing "zsurvey" key, which leaves the flag
            // false.
            _canShowSurvey = (_surveyUrl != null && _surveyUrl.length() > 0);
        }
        String initParamsStr = String.format("survey manager initialized (url = %s)", _surveyUrl );
        Log.d(TAG, initParamsStr);
	}

    public void updateLastTouchTime() {
        _lastTouchTimeSeconds = (int) (System.currentTimeMillis() / 1000L);
    }

    public void updateDeactivationTime() {
        _deactivationTimeSeconds = (int) (System.currentTimeMillis() / 1000L);
    }

    public boolean needToShowSurveyNow() {
        boolean needToShowSurvey = false;
        if (_canShowSurvey) {
            int currentTime = (int) (System.currentTimeMillis() / 1000L);
            int deltaIdleSeconds_AfterLoad = currentTime - _surveyLoadTimeSeconds;
            int lastActionTime = _lastTouchTimeSeconds;
            // The idle clock starts at the latest of the last touch, the deactivation and the load
            // time. Example: load 1000, touch 1050, deactivation 1080, now 1200, load delay 60,
            // idle delay 100. Then 200 > 60 and 120 > 100, so the method returns true. Both tests
            // are strict, so an exact equal still waits.
            if (_deactivationTimeSeconds > 0 && _deactivationTimeSeconds > lastActionTime) {
                lastActionTime = _deactivationTimeSeconds;
            }
            if (_surveyLoadTimeSeconds > lastActionTime) {
                lastActionTime = _surveyLoadTimeSeconds;
            }
            int deltaIdleSeconds = currentTime - lastActionTime;

            if (deltaIdleSeconds_AfterLoad > _loadDelayBeforeSurveySeconds &&
                deltaIdleSeconds > _idleDelayBeforeSurveySeconds) {
                needToShowSurvey = true;
            }
        }
        return needToShowSurvey;
    }

    public void setSurveyShown(boolean surveyShown) {
        if (surveyShown) {
            _canShowSurvey = false;
            Log.d(TAG, "survey shown to user");
        } else {
            // A failed attempt counts as a touch, so the full idle delay must pass again before
            // the next attempt.
            updateLastTouchTime();
            Log.d(TAG, "survey could not be shown to user - will try again later");
        }
    }
}
