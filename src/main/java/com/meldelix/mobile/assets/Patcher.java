/*
 * Keeps downloadable assets and two SQLite databases in step with a remote table of contents that
 * lists an MD5 checksum, path and byte size for each file. startPatching reads the installed SQL
 * package versions, then callbacks run strictly in order: PatcherFetchTOCTask fetches the remote
 * table, PatcherLoadTOCTask loads the saved local one, scheduleDownloads compares them, and
 * downloads run one at a time, each downloadCompleted starting the next. Verified localization and
 * proto SQL scripts are executed against their database as they arrive. When the queue empties,
 * PatcherFinalizeAssetsTask handles the temp folder, and assetsFinalized drops all shared state
 * before telling the listener.
 */
package com.meldelix.mobile.assets;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.meldelix.toybox.utils.CurrentDevice;
import com.meldelix.toybox.utils.RemoteServiceAsyncTask;
import com.meldelix.toybox.utils.StringUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * The patcher keeps local assets in synch with remote assets. It downloads a
 * remote table of contents and compares it with a local table of contents. It
 * only downloads the assets which are missing or have out-of-date checksums.
 */
public class Patcher implements DownloadDelegate {
    private static final String TAG = Patcher.class.getSimpleName();

    /**
     * Failures are counted across all files for the whole run, not per file, so the sixth failed
     * or mismatching download of any file ends patching as Failed.
     */
    private static final int MAX_FAILURES = 6;

    /**
     * Used when the constructor gets a null or empty TOC filename. The remote TOC is fetched from
     * the TOC URL plus this name, and the local copy is stored under the same name with ".jet"
     * appended.
     */
    private static final String DEFAULT_TOC_FILENAME = "patcher_android-1.01.toc";

    /**
     * Separates the three fields of a serialized TOC line: md5, filename and size. Filenames must
     * not contain a tab, or readToc splits them into the wrong fields.
     */
    private static final String ITEM_SEPARATOR = "\t";

    /**
     * Downloads are saved under this relative folder, and the same folder is passed to
     * PatcherFinalizeAssetsTask once the queue is done.
     */
    private static final String TEMP_FOLDER = "tempassets/";

    /**
     * Set to null by assetsFinalized, so any later call that reads cache or asset files through
     * CurrentDevice would pass a null context.
     */
    protected Context _context;

    /**
     * Assigned in startPatching. Every completion path reports through it, including a failed
     * remote TOC, so it must be set before the first callback arrives.
     */
    protected PatcherListener _listener;

    /**
     * Remote TOC keyed by file path. It is null until the fetch succeeds and becomes null again
     * after assetsFinalized.
     */
    protected HashMap<String, PatcherTOCEntry> _serverToc;

    /**
     * Local TOC keyed by file path. It is filled from the saved .jet file, extended by
     * createTableOfContentsEntryFromExistingFile and by each verified download, and cleared in
     * assetsFinalized, so saveLocalTableOfContents must run before that.
     */
    protected HashMap<String, PatcherTOCEntry> _localToc;

    /**
     * Paths still to download. It stays null when scheduleDownloads finds nothing to fetch, and
     * downloadNextAsset treats null as an empty queue.
     */
    protected Set<String> _pendingDownloads;

    /**
     * Queue size captured at scheduling time and used as the progress denominator. It is always
     * positive when progress is reported, because progress is only reported after a scheduled
     * download has succeeded.
     */
    protected int _totalDownloads;

    protected int _failureCount;
    protected String _tocUrl;

    protected String _assetUrl;

    protected String _tocFilename;

    protected ZMAssetsManager _assMan;

    /**
     * Its versions table is read once in buildDbVersions, and verified proto scripts are executed
     * against it.
     */
    protected SQLiteDatabase _protoDatabase;

    /**
     * Only localization scripts whose name contains localization_ followed by this code are
     * considered; localization files for other languages are skipped. The code is inserted into
     * regular expressions without escaping.
     */
    protected String _languageCode;

    /**
     * Maps protoTableName to version from the proto database's versions table. wantServerEntry
     * compares a proto script's trailing checksum against this value.
     */
    protected HashMap<String, String> _protoVersions;

    protected SQLiteDatabase _localizationDatabase;

    /**
     * Maps package to version from the localization database's versions table. A localization
     * script is skipped when its trailing checksum equals the stored value for its package.
     */
    protected HashMap<String, String> _localizationVersions;

    /**
     * Creates a patcher for the given remote table of contents and asset location.
     * 
     * @param context
     *            the Android context
     * @param tocUrl
     *            the URL of the patcher's table of contents
     * @param assetUrl
     *            the URL of the asset bundle
     * @param tocFilename
     *            the name of local table of contents file
     */
    public Patcher(Context context, ZMAssetsManager assMan, String tocUrl, String assetUrl,
                   String tocFilename, SQLiteDatabase protoDatabase, SQLiteDatabase localizationDatabase,
                   String languageCode) {
        _context = context;
        _assMan = assMan;
        _tocUrl = tocUrl;
        _assetUrl = assetUrl;
        // A null or empty name falls back to DEFAULT_TOC_FILENAME, so the remote and local TOC
        // names are never empty.
        _tocFilename = (tocFilename != null && tocFilename.length() > 0) ? tocFilename
                : DEFAULT_TOC_FILENAME;
        _protoDatabase = protoDatabase;
        _localizationDatabase = localizationDatabase;
        _languageCode = languageCode;
    }

    /**
     * Starts the patching process.
     */
    public void startPatching(PatcherListener listener) {
        Log.d(TAG, "patching started");
        _listener = listener;
        // The version maps must exist before scheduleDownloads calls wantServerEntry, so they are
        // built synchronously here before any asynchronous step starts.
        buildDbVersions();
        requestTableOfContents();
    }

    /**
     * Requests the table of contents from the remote server.
     * <p>
     * The whole operation is done in an asynchronous task (see
     * {@link PatcherFetchTOCTask}) so this method returns immediately. The
     * actual patching process starts in <code>tableOfContentsDownloadCompleted</code>
     * which is called as soon as the asynchronous process completes.
     */
    protected void requestTableOfContents() {
        Log.d(TAG, "fetching patcher toc");
        // No trailing-slash check is made here, unlike buildAssetDownloadUrl. With the default
        // name, the request goes to the TOC URL followed by /patcher_android-1.01.toc.
        String tocUrl = _tocUrl + "/" + _tocFilename;
        new PatcherFetchTOCTask(tocUrl, this).execute();
    }

    /**
     * Called by {@link PatcherFetchTOCTask} when operation completes. Usually
     * called asynchronously on the thread you called
     * <code>requestTableOfContents</code> from.
     * 
     * @param remoteTableOfContents
     *            the reconstructed table of contents or <code>null</code> if
     *            it could not be loaded
     */
    public void tableOfContentsDownloadCompleted(
            HashMap<String, PatcherTOCEntry> remoteTableOfContents) {
        Log.d(TAG, "received server toc");
        // An empty remote table is treated as a failure, the same as null.
        if (remoteTableOfContents != null && !remoteTableOfContents.isEmpty()) {
            _serverToc = remoteTableOfContents;
            Log.d(TAG, "server toc has " + _serverToc.size() + " entries");
            // The local TOC is read from the same name plus .jet that saveLocalTableOfContents
            // writes.
            new PatcherLoadTOCTask(_tocFilename + ".jet", this, _assMan).execute();
        }
        // table of contents could not be reconstructed
        else {
            // This failure path calls the listener directly and skips PatcherFinalizeAssetsTask
            // and assetsFinalized, so the patcher keeps holding its context and state.
            _listener.patchingCompleted(PatcherResult.Failed);
        }
    }

    /**
     * Called by {@link PatcherLoadTOCTask} when operation completes.
     * 
     * @param localTableOfContents
     *            the reconstructed table of contents or <code>null</code> if
     *            it could not be loaded
     */
    public void tableOfContentsLoadCompleted(
            HashMap<String, PatcherTOCEntry> localTableOfContents) {
        _localToc = localTableOfContents;
        // A missing or unreadable local TOC becomes an empty map, so every wanted server entry is
        // then checked against files on disk instead.
        if (_localToc == null) {
            _localToc = new HashMap<String, PatcherTOCEntry>();
        }
        Log.d(TAG, "local toc has " + _localToc.size() + " entries");
        scheduleDownloads();
    }

    /**
     * Compares the local table of contents with the remote table of contents
     * and schedules any asset download which is needed. Then it kicks off the
     * download process.
     * <p/>
     * While doing this method will delete cached files whose checksum does not
     * match the server entry as expected in the TOC.
     */
    protected void scheduleDownloads() {
        Log.d(TAG, "scheduling downloads");
        long tick = System.currentTimeMillis();
        long totalBytes = 0;

        // Only entries accepted by wantServerEntry are compared. Skipped entries are neither
        // downloaded nor added to the local TOC.
        for (Map.Entry<String, PatcherTOCEntry> entry : _serverToc.entrySet()) {
            String filename = entry.getKey();
            PatcherTOCEntry serverEntry = entry.getValue();
            if (serverEntry != null && wantServerEntry(serverEntry)) {
                PatcherTOCEntry localEntry = _localToc.get(filename);
                if (localEntry != null) {
                    // if there is an entry but the checksum differs, delete
                    // the cached file and rebuild the entry from whatever
                    // file is still available
                    if (!localEntry.checksumMatches(serverEntry)) {
                        // Deleting the cached copy first means the rebuild below can only read the
                        // bundled asset of that name. For example, if a stale cache file is
                        // deleted and the bundled copy matches the server MD5, no download is
                        // scheduled.
                        CurrentDevice.deleteCacheData(_context, filename);
                        localEntry = createTableOfContentsEntryFromExistingFile(
                                filename, _localToc);
                    }
                }
                // if there is no entry, try to build one from an existing file
                else {
                    localEntry = createTableOfContentsEntryFromExistingFile(
                            filename, _localToc);
                }

                // if the local version does not exist or did not match the
                // remote one,
                // schedule it for download
                if (localEntry == null || !localEntry.checksumMatches(serverEntry)) {
                    // Created lazily, so a null set afterwards means nothing needs fetching.
                    if (_pendingDownloads == null) {
                        _pendingDownloads = new HashSet<String>();
                    }

                    _pendingDownloads.add(filename);
                    // The byte count comes from the server TOC size, not from any existing file,
                    // so the total passed to patchingStarted is the expected download volume.
                    totalBytes += serverEntry._size;
                }
            }
        }

        _totalDownloads = _pendingDownloads != null ? _pendingDownloads.size()
                : 0;

        tick = System.currentTimeMillis() - tick;
        Log.d(TAG, "scheduled " + _totalDownloads + " downloads (" + tick
                + " ms)");
        _listener.patchingStarted(_totalDownloads, totalBytes);

        // FullyPatched ends up reported only when the queue is empty at this point; once any
        // download runs, the later calls pass Completed instead.
        downloadNextAsset(PatcherResult.FullyPatched);
    }

    /**
     * DownloadDelegate method. Called when an asset has been downloaded or in
     * case of error.
     */
    @Override
    public void downloadCompleted(String hashedFilename, Object asset,
                                  DownloadStatus statusCode) {
        // Any payload other than a byte array counts as a failed download.
        byte[] data = (asset instanceof byte[]) ? (byte[]) asset : null;
        PatcherTOCEntry downloadedEntry = null;
        if (statusCode != DownloadStatus.DownloadStatusError && hashedFilename != null
                && data != null) {
            // The entry is built from the received bytes, so its MD5 and size describe what
            // actually arrived.
            downloadedEntry = new PatcherTOCEntry(
                    StringUtils.md5HexDigest(data), hashedFilename, data.length);
            PatcherTOCEntry expectedEntry = (_serverToc != null) ? _serverToc
                    .get(hashedFilename) : null;
            // A file that is absent from the server TOC, or whose MD5 differs, is treated as a
            // failure in the same way as an error status.
            if (expectedEntry == null || !downloadedEntry.checksumMatches(expectedEntry)) {
                Log.d(TAG, "checksum of " + hashedFilename
                        + " does not match the server toc");
                downloadedEntry = null;
            }
        }

        if (downloadedEntry != null) {
            Log.d(TAG, "downloaded " + hashedFilename);

            // Recording the file in the local TOC is what lets a saved TOC skip it on the next
            // run.
            _localToc.put(hashedFilename, downloadedEntry);
            if (hashedFilename != null)
                _pendingDownloads.remove(hashedFilename);

            // Runs the file's SQL script, if it has one, synchronously on this callback's thread
            // before the next download is started.
            processDownload(hashedFilename, data);
            // Percent done, based on the count captured at scheduling. For example, 4 scheduled
            // with 1 still pending gives (4 - 1) * 100 / 4 = 75.
            _listener.patchingProgress((_totalDownloads - _pendingDownloads.size())
                    * 100 / _totalDownloads);

            downloadNextAsset(PatcherResult.Completed);
        } else {
            // The failed file stays in _pendingDownloads, so it remains eligible when the next
            // download is picked.
            _failureCount++;

            Log.d(TAG, "failed to download " + hashedFilename
                    + " (failure count = " + _failureCount + ")");
            if (_failureCount >= MAX_FAILURES) {
                // Once failures reach MAX_FAILURES in total, the remaining downloads are abandoned
                // and the finalize step runs with Failed.
                patchingCompleted(PatcherResult.Failed);
            } else {
                downloadNextAsset(PatcherResult.Completed);
            }
        }
    }

    /**
     * Issues a request to download the next asset waiting in the queue (see
     * <code>_pendingDownloads</code>). If the queue is empty, the
     * <code>patchingCompleted</code> method is called.
     */
    protected void downloadNextAsset(PatcherResult completedResult) {
        if (_pendingDownloads != null && _pendingDownloads.size() != 0) {
            Log.d(TAG, "scheduling next download from queue ("
                    + _pendingDownloads.size() + " in queue)");

            // Takes whichever path the HashSet iterator yields first. The entry is removed only in
            // downloadCompleted, after a verified download.
            Iterator<String> iterator = _pendingDownloads.iterator();
            String hashedFilename = iterator.next();

            PatcherTOCEntry serverEntry = _serverToc.get(hashedFilename);

            // The asset is saved under TEMP_FOLDER plus its path, and this patcher acts as the
            // DownloadDelegate whose downloadCompleted continues the chain.
            RemoteServiceAsyncTask task = new RemoteServiceAsyncTask(
                    _context,
                    new DownloadAssetCommand( _context, hashedFilename,
                            buildAssetDownloadUrl(serverEntry), TEMP_FOLDER
                            + hashedFilename, this));

            task.execute();
        } else {
            // Reached with FullyPatched only from scheduleDownloads when nothing was queued;
            // otherwise the caller's Completed or Failed is passed on.
            patchingCompleted(completedResult);
        }
    }

    /**
     * Constructs the download url for the given remote toc entry: the asset
     * url, the folder part of the entry's filename and the hashed filename.
     * 
     * @param serverEntry
     *            the remote toc entry
     * @return the asset URL
     */
    protected String buildAssetDownloadUrl(PatcherTOCEntry serverEntry) {
        StringBuilder builder = new StringBuilder();
        builder.append(_assetUrl);
        if (!_assetUrl.endsWith("/")) {
            builder.append("/");
        }
        // Keeps the folder part of the path, including its trailing slash, but replaces the file
        // name with the hashed name. For example, asset URL A and path ui/icons.png give A/ui/
        // followed by getHashedFilename().
        int pos = serverEntry._filename.lastIndexOf("/");
        if (pos >= 0) {
            builder.append(serverEntry._filename.substring(0, pos + 1));
        }
        builder.append(serverEntry.getHashedFilename());
        return builder.toString();
    }

    /**
     * Asset downloads complete. Asset must be finalized to the location
     * expected by the application. See {@link PatcherFinalizeAssetsTask}.
     */
    protected void patchingCompleted(PatcherResult result) {
        Log.d(TAG, "patching complete (" + result + ")");
        // FullyPatched means nothing was downloaded, so the temp folder is not processed and state
        // is released at once. Completed and Failed both go through PatcherFinalizeAssetsTask,
        // which later calls assetsFinalized.
        if (PatcherResult.FullyPatched != result) {
            new PatcherFinalizeAssetsTask(this, TEMP_FOLDER, result, _assMan).execute();
        } else {
            assetsFinalized(result);
        }
    }

    /**
     * Called by {@link PatcherFinalizeAssetsTask} when operation completes. The
     * patching process is not done yet, but at this point the assets have been
     * finalized.
     * 
     * @param result
     *            the result of the operation
     */
    public void assetsFinalized(PatcherResult result) {
        // Releases every map and the context. After this, saveLocalTableOfContents and
        // scheduleDownloads would find null state.
        if (_localToc != null) {
            _localToc.clear();
            _localToc = null;
        }

        if (_serverToc != null) {
            _serverToc.clear();
            _serverToc = null;
        }

        if (_pendingDownloads != null) {
            _pendingDownloads.clear();
            _pendingDownloads = null;
        }

        _context = null;
        _listener.patchingCompleted(result);
    }

    /**
     * Saves the local table of contents through the assets manager. The local
     * table of contents is created as assets are being downloaded.
     * 
     * @return <code>true</code> if the table of contents was written
     */
    public boolean saveLocalTableOfContents() {
        boolean success = false;

        // _localToc is dereferenced here, so this only works between tableOfContentsLoadCompleted
        // and assetsFinalized.
        Log.d(TAG, "saving local toc (" + _localToc.size() + " entries)");

        BufferedWriter writer = null;

        try {
            // Writes to the same .jet name that PatcherLoadTOCTask and loadLocalTableOfContents
            // read, so the next run compares against this table.
            writer = _assMan.getAssetWriter(_tocFilename + ".jet");
            if (writer != null) {
                writeToc(_localToc, writer);

                success = true;
            } else {
                Log.d(TAG, "local toc cannot be saved");
            }
        } catch (IOException e) {
            Log.d(TAG, "could not write local toc", e);
        } finally {
            if (writer != null) {
                try {
                    // Close errors are ignored, so success reflects only whether writeToc returned
                    // normally.
                    writer.close();
                } catch (Throwable t) {
                }
            }
        }

        return success;
    }

    /**
     * Loads the locally saved table of contents. If the file cannot be found or
     * if an exception occurs while reading the data, this method returns
     * <code>null</code>.
     * 
     * @return the reconstructed table of contents or <code>null</code>
     */
    protected HashMap<String, PatcherTOCEntry> loadLocalTableOfContents() {
        Log.d(TAG, "loading local toc");

        HashMap<String, PatcherTOCEntry> localToc = null;
        BufferedReader reader = null;
        try {
            // Performs the same read as PatcherLoadTOCTask, but synchronously on the caller's
            // thread. A bad size field makes readToc throw, which is caught below so the result
            // stays null.
            reader = _assMan.getAssetReader(_tocFilename + ".jet");
            if (reader != null) {
                localToc = readToc(reader);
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

        return localToc;
    }

    /**
     * Create a table of contents entry for the specified filename/path from an
     * existing cached or bundled file, computing its checksum, and adds it to
     * the local table of contents.
     * 
     * @param filename
     *            the asset filename
     * @param localToc
     *            the local TOC
     * @return the created table of contents entry or <code>null</code> if no
     *         file exists
     */
    protected PatcherTOCEntry createTableOfContentsEntryFromExistingFile(
            String filename, HashMap<String, PatcherTOCEntry> localToc) {
        // The cached copy wins over a bundled asset of the same name. Only when neither exists is
        // null returned and the TOC left unchanged.
        byte[] data = CurrentDevice.readCacheDataAsBytesSafely(_context, filename);

        if (data == null) {
            data = CurrentDevice.readAssetDataAsBytesSafely(_context, filename);
        }

        PatcherTOCEntry tocEntry = null;

        if (data != null) {
            Log.d(TAG, "creating local toc entry for " + filename);
            tocEntry = new PatcherTOCEntry(StringUtils.md5HexDigest(data), filename,
                    data.length);
            // Adds to the passed map as a side effect, so a later save also includes files found
            // on disk that were never downloaded.
            localToc.put(filename, tocEntry);
        }

        return tocEntry;
    }

    /**
     * Decides whether a remote entry should be downloaded, skipping file types
     * we don't want and sql files whose version is already installed.
     * 
     * @param serverEntry
     *            the remote toc entry
     * @return <code>true</code> if the entry should be downloaded
     */
    private boolean wantServerEntry(PatcherTOCEntry serverEntry) {
        boolean want;

        String filename = serverEntry._filename;
        // The checks run in order and the first match decides. .db.jet files, .java files and
        // proto_versions.json are never fetched.
        if (filename.endsWith(".db.jet")) {
            want = false;
        }
        // skip java files
        else if (filename.endsWith(".java")) {
            want = false;
        }
        // handle localization files where the localization version is derived
        // from the checksum appended to the filename
        else if (filename.matches(".*localization_" + _languageCode + ".*_[a-z0-9]{32}\\.sql")) {
            String namePlusChecksum = filename.replaceAll(".*localization_"+_languageCode+"_(.*)\\.sql", "$1");
            String checksum = namePlusChecksum.substring(namePlusChecksum.length()-32, namePlusChecksum.length());
            String localizationPackage = namePlusChecksum.replace("_"+checksum, "");
            String localDbVersion = _localizationVersions.get(localizationPackage);
            Log.i(TAG, "checking " + filename + " which is ver " + checksum + " vs " + localDbVersion);
            // Downloaded when the package is not installed, or when its stored version differs
            // from the file's checksum.
            want = (localDbVersion == null || !checksum.equals(localDbVersion));
        }
        // any other localization files (e.g. other languages) are skipped
        else if (filename.matches(".*localization_.*")) {
            // Also reached by this language's localization files that lack a 32-character
            // lowercase checksum, so those are skipped too.
            want = false;
        }
        // match proto files by checking their dbversion
        else if (filename.matches(".*proto.*_[a-z0-9]{32}\\.sql")) {
            // Only .sql is removed, so any folder prefix stays in the key. For example,
            // data/proto_items_<checksum>.sql is looked up as data/proto_items in _protoVersions.
            String namePlusChecksum = filename.replaceAll("\\.sql", "");
            String checksum = namePlusChecksum.substring(namePlusChecksum.length()-32, namePlusChecksum.length());
            String protoDb = namePlusChecksum.replaceAll("_" + checksum, "");
            String localDbVersion = _protoVersions.get(protoDb);
            want = (localDbVersion == null || !checksum.equals(localDbVersion));
        }
        // skip the proto versions file
        else if (filename.equals("proto_versions.json"))
            want = false;
        else
            want = true;

        return want;
    }

    /**
     * Fills both version maps from each database's versions table. After an SQLiteException the
     * map is left empty rather than null, so wantServerEntry never reads a null map in that case.
     */
    private void buildDbVersions() {
        Cursor cursor = null;
        try {
            cursor = _protoDatabase.query("versions", null,
                    null, null, null, null, null);

            // On an empty table, moveToFirst leaves the cursor after the last row, so the loop
            // body never runs and the map stays empty.
            cursor.moveToFirst();
            _protoVersions = new HashMap<String,String>(cursor.getCount());
            int mapKeyIndex = cursor.getColumnIndex("protoTableName");
            int mapValueIndex = cursor.getColumnIndex("version");
            for (; !cursor.isAfterLast(); cursor.moveToNext()) {
                String key = cursor.getString(mapKeyIndex);
                String val = cursor.getString(mapValueIndex);
                _protoVersions.put(key, val);
            }
        } catch (SQLiteException e) {
            // e.g. the versions table does not exist yet in the local proto db
            if (_protoVersions == null)
                _protoVersions = new HashMap<String,String>();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable t) {
                }
            }
        }

        // The same cursor variable is reused; the proto cursor was already closed in the finally
        // block above.
        try {
            cursor = _localizationDatabase.query("versions", null,
                    null, null, null, null, null);

            cursor.moveToFirst();
            _localizationVersions = new HashMap<String,String>(cursor.getCount());
            int mapKeyIndex = cursor.getColumnIndex("package");
            int mapValueIndex = cursor.getColumnIndex("version");
            for (; !cursor.isAfterLast(); cursor.moveToNext()) {
                String key = cursor.getString(mapKeyIndex);
                String val = cursor.getString(mapValueIndex);
                _localizationVersions.put(key, val);
            }
        } catch (SQLiteException e) {
            // e.g. the versions table does not exist yet in the local localization db
            if (_localizationVersions == null)
                _localizationVersions = new HashMap<String,String>();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable t) {
                }
            }
        }
    }

    /**
     * Only localization scripts for _languageCode and proto scripts are executed; every other
     * download gets no processing here. The path match allows an optional folder prefix.
     */
    private void processDownload(String filename, byte[] data) {
        // apply sql downloads to the matching sqlite database

        long startTime = System.currentTimeMillis();

        // check to see if the filename matches localization_
        if (filename.matches("(.*/)?localization_" + _languageCode + ".*\\.sql")) {
            try {
                executeSql(data, _localizationDatabase);
            } catch (IOException e) {
                Log.wtf("Failed to executeSql for "+filename, e);
            }
        }
        else if (filename.matches("(.*/)?proto.*\\.sql")) {
            try {
                executeSql(data, _protoDatabase);
            } catch (IOException e) {
                Log.wtf("Failed to executeSql for "+filename, e);
            }
        }

        long endTime = System.currentTimeMillis();
        long diffTime = endTime - startTime;
        // Timing is logged for every download, including files that are not SQL.
        Log.i("perf", CurrentDevice.getFullAppDetails(_context,"processDownload "+filename+" "+data.length+"B in "+diffTime));
    }

    /**
     * Splits the script into statements line by line. A line ending in ; runs on its own;
     * otherwise lines are joined with newlines until one ends in ; or the input ends. Each
     * statement is executed separately, and a failing one is logged and skipped so later
     * statements still run; no transaction is opened here.
     */
    private void executeSql(byte[] data, SQLiteDatabase db) throws IOException {
        InputStream ins = new ByteArrayInputStream(data);
        // Bytes are decoded with the platform default charset.
        BufferedReader reader = new BufferedReader(new InputStreamReader(ins), 2048);
        int lineNumber = 0;
        StringBuilder multilineSql = new StringBuilder();
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            lineNumber++;
            // Blank lines are skipped only between statements; inside a multi-line statement they
            // are kept.
            if (line.length() == 0)
                continue;
            if (!line.endsWith(";")) {
                multilineSql.setLength(0);
                multilineSql.append(line);
                while (true) {
                    line = reader.readLine();
                    // For example, the lines "CREATE TABLE t (", "a INT" and ");" become one
                    // statement with embedded newlines.
                    if (line != null) {
                        multilineSql.append("\n").append(line);
                        if (!line.endsWith(";"))
                            continue;
                    }
                    // statement ended, or the file ended without a closing ';'
                    line = multilineSql.toString();
                    break;
                }
            }
            try {
                db.execSQL(line);
            } catch (SQLiteException e) {
                Log.wtf(TAG, "SQL Error line "+lineNumber+" ("+line+") on "+db.getPath(), e);
            }
        }
    }

    /**
     * Reads a serialized table of contents from the specified reader. Returns
     * an hashmap whose keys are filenames and whose values are
     * {@link PatcherTOCEntry}.
     * 
     * @param in
     *            the reader
     * @return the reconstructed table of contents
     * @throws IOException
     */
    public static HashMap<String, PatcherTOCEntry> readToc(BufferedReader in) throws IOException {
        // Each line holds md5, filename and size separated by a tab. Lines with fewer than three
        // fields are ignored, a later line for the same filename replaces an earlier one, and a
        // non-numeric size throws NumberFormatException out of this method.
        HashMap<String, PatcherTOCEntry> result = new HashMap<String, PatcherTOCEntry>();

        for (String line = in.readLine(); line != null; line = in.readLine()) {
            String[] tocItemParts = line.split(ITEM_SEPARATOR);

            if (tocItemParts.length >= 3) {
                result.put(tocItemParts[1], new PatcherTOCEntry(tocItemParts[0],
                        tocItemParts[1], Integer.parseInt(tocItemParts[2])));
            }
        }

        return result;
    }

    /**
     * Writes out a serialized table of contents to the specified writer. The
     * table of contents must be specified as an hashmap whose keys are
     * filenames and whose values are {@link PatcherTOCEntry}.
     * 
     * @param toc
     *            the table of contents to write out
     * @param out
     *            the writer
     * @throws IOException
     */
    public static void writeToc(HashMap<String, PatcherTOCEntry> toc, BufferedWriter out) throws IOException {
        // Writes one line per entry, in HashMap iteration order, in the format readToc parses, so
        // a written table reads back to the same entries.
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, PatcherTOCEntry> tocItem : toc.entrySet()) {
            PatcherTOCEntry tocEntry = tocItem.getValue();
            builder.setLength(0);
            builder.append(tocEntry._md5);
            builder.append(ITEM_SEPARATOR);
            builder.append(tocEntry._filename);
            builder.append(ITEM_SEPARATOR);
            builder.append(tocEntry._size);
            out.write(builder.toString());
            out.newLine();
        }
    }
}
