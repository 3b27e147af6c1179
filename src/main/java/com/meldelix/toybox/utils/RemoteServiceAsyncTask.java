/*
 * Runs a RemoteServiceCommand's two halves on AsyncTask's threads: run(mContext) in
 * doInBackground, then done(mContext) in onPostExecute on the main thread. The same Context
 * reaches both calls, and the task holds it as long as the task lives.
 */
package com.meldelix.toybox.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

/**
 * Runs one RemoteServiceCommand in the background; its done() follows on the main thread, even
 * when run() failed (the command keeps its own failure state).
 */
public class RemoteServiceAsyncTask extends AsyncTask<Void, Void, Void> {
    private static final String TAG = "RemoteServiceAsyncTask";

    private final Context mContext;
    private final RemoteServiceCommand mCommand;

    public RemoteServiceAsyncTask(Context context, RemoteServiceCommand command) {
        mContext = context;
        mCommand = command;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            mCommand.run(mContext);
        } catch (RuntimeException e) {
            Log.e(TAG, "remote service command failed", e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        mCommand.done(mContext);
    }
}
