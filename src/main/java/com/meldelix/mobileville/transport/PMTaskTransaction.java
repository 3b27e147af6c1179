/*
 * Prepares requests to the PM task controller: fetching the active tasks, or reporting that a
 * task's button was clicked, with the task type as the only field. Both methods set _functionName;
 * only the click report adds to _parameters, logging a JSONException's message.
 */
package com.meldelix.mobileville.transport;

import android.util.Log;

import com.meldelix.mobile.transport.ZMTransaction;
import com.meldelix.mobile.transport.ZMTransactionListener;

import org.json.JSONException;
import org.json.JSONObject;

public class PMTaskTransaction extends ZMTransaction {
    private static final String CONTROLLER_NAME = "PMTaskController";
    private static final String TAG = PMTaskTransaction.class.getSimpleName();


	public PMTaskTransaction(JSONObject pParameters) {
		super(pParameters, CONTROLLER_NAME);
	}

	public PMTaskTransaction(JSONObject pParameters,
			ZMTransactionListener pListener) {
		  super(pParameters, pListener,CONTROLLER_NAME);
	}
	
    public void getActivePMTasks(boolean pInitialCall) {
        _functionName = "getActivePMTasks";
    }

    public void notifyPMTaskButtonClicked(String pTaskType) {
        this._functionName = "notifyPMTaskButtonClicked";
		try {
			this._parameters.put("taskType", pTaskType);
		} catch (JSONException e) {
			Log.e(TAG,e.getMessage());
		}
    }
}
