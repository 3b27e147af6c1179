/*
 * Reads the saved local table of contents through ZMAssetsManager on a background thread. It
 * passes the parsed map, or null when the file is missing or unreadable, to
 * Patcher.tableOfContentsLoadCompleted on the UI thread.
 */
package com.meldelix.mobile.assets;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.util.HashMap;

/**
 * Deserialize a patcher table of contents in an asynchronous task. Unlike
 * {@link PatcherFetchTOCTask}, the asset to deserialize is an local asset.
 * 
 */
public class PatcherLoadTOCTask extends AsyncTask<Void, Void, HashMap<String, PatcherTOCEntry>> {
    private static final String TAG = PatcherLoadTOCTask.class.getSimpleName();

    private String _filename;
    private Patcher _callback;
    private ZMAssetsManager _assMan;

    /**
     * Creates a new asynchronous task to load a table of contents.
     * 
     * @param filename
     *            the local filename for the table of contents
     * @param callback
     *            the caller to notify of completion
     */
    public PatcherLoadTOCTask(String filename, Patcher callback, ZMAssetsManager assMan) {
        _filename = filename;
        _callback = callback;
        _assMan = assMan;
    }

    /**
     * Follows the same steps as Patcher.loadLocalTableOfContents, but off the UI thread. readToc
     * errors, including a non-numeric size field, are caught and give null.
     */
    @Override
    protected HashMap<String, PatcherTOCEntry> doInBackground(Void... params) {
        Log.d(TAG, "loading toc from " + _filename);

        HashMap<String, PatcherTOCEntry> toc = null;
        BufferedReader reader = null;
        try {
            long tick = System.currentTimeMillis();

            reader = _assMan.getAssetReader(_filename);
            if (reader != null) {
                toc = Patcher.readToc(reader);

                tick = System.currentTimeMillis() - tick;
                Log.d(TAG, "successfully loaded toc (" + tick + " ms)");
            } else {
                Log.d(TAG, "local toc not available");
            }
        } catch (Exception e) {
            Log.e(TAG, "could not read local toc", e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Throwable t) {
                }
            }
        }

        return toc;
    }

    /**
     * Runs on the UI thread. Patcher turns a null result into an empty local table and then
     * schedules downloads.
     */
    @Override
    protected void onPostExecute(HashMap<String, PatcherTOCEntry> result) {
        if (_callback != null) {
            _callback.tableOfContentsLoadCompleted(result);
        }
    }
}
