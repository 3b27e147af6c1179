/*
 * Keeps the patcher's local table of contents in step with the files that actually reach their
 * final cache paths. It walks the temp folder and moves only the files listed in
 * _patcher._localToc. Any file whose move fails is dropped from that table, and the table is saved
 * before the result is reported.
 */
package com.meldelix.mobile.assets;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

/**
 * Moves every downloaded file the patcher took from the cache's temp folder to its final cache path (same
 * relative name), saves the patcher's local table of contents, then reports
 * patcher.assetsFinalized(result) on the main thread.
 */
public class PatcherFinalizeAssetsTask extends AsyncTask<Void, Void, Void> {
    private static final String TAG = PatcherFinalizeAssetsTask.class.getSimpleName();

    private final Patcher _patcher;
    private final String _tempFolder;
    private final PatcherResult _result;
    private final ZMAssetsManager _assMan;

    public PatcherFinalizeAssetsTask(Patcher patcher, String tempFolder, PatcherResult result, ZMAssetsManager assMan) {
        _patcher = patcher;
        // Adds a trailing slash when it is missing, e.g. "tmp" becomes "tmp/".
        _tempFolder = tempFolder.endsWith("/") ? tempFolder : tempFolder + "/";
        _result = result;
        _assMan = assMan;
    }

    @Override
    protected Void doInBackground(Void... params) {
        File temp = _assMan.getCacheFile(_tempFolder);
        if (temp != null && temp.isDirectory()) {
            ArrayList<String> names = new ArrayList<String>();
            listFiles(temp, "", names);
            for (String name : names) {
                // only the files the patcher took (checksum matched the server toc) are kept
                if (_patcher._localToc == null || !_patcher._localToc.containsKey(name)) continue;
                File from = new File(temp, name);
                File to = _assMan.getCacheFile(name);
                if (to == null) continue;
                File parent = to.getParentFile();
                if (parent != null && !parent.isDirectory()) parent.mkdirs();
                // File.renameTo is not guaranteed to replace an existing file, so the old copy is
                // deleted first.
                if (to.exists()) to.delete();
                if (!from.renameTo(to)) {
                    Log.e(TAG, "could not move " + from + " to " + to);
                    // Removing the entry means the saved table never lists a file that did not
                    // arrive at its final path.
                    _patcher._localToc.remove(name);
                }
            }
            // The temp tree goes even when some moves failed, so those files are discarded along
            // with it.
            ZMAssetsManager.deleteTree(temp);
        }
        // Runs even when the temp folder is absent, so the table is saved in every case before
        // onPostExecute reports.
        _patcher.saveLocalTableOfContents();
        return null;
    }

    /**
     * Builds paths relative to the starting folder, matching the toc keys, e.g. temp/gfx/ui.png is
     * added as "gfx/ui.png".
     */
    private static void listFiles(File dir, String prefix, ArrayList<String> out) {
        File[] children = dir.listFiles();
        if (children == null) return;
        for (File c : children) {
            if (c.isDirectory()) {
                listFiles(c, prefix + c.getName() + "/", out);
            } else {
                out.add(prefix + c.getName());
            }
        }
    }

    @Override
    protected void onPostExecute(Void unused) {
        _patcher.assetsFinalized(_result);
    }
}
