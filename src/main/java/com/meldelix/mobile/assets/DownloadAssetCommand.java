/*
 * Fetches one URL off the main thread and hands the outcome to a delegate. run() downloads,
 * optionally saves to the asset cache and leaves the result in _content; done() later reads only
 * that field. run must therefore finish before done, because the status sent depends solely on
 * whether _content is null.
 */
package com.meldelix.mobile.assets;

import android.content.Context;
import android.util.Log;

import com.meldelix.toybox.utils.RemoteServiceCommand;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one URL, run by RemoteServiceAsyncTask. run() works in the background: HTTP GET, the
 * bytes written to the cache file localCacheFileName (ZMAssetsManager cache); done() then calls,
 * on the main thread, delegate.downloadCompleted(id, bytes, DownloadStatusOK) — or
 * (id, null, DownloadStatusError) when the answer was not 200 or could not be saved.
 */
public class DownloadAssetCommand implements RemoteServiceCommand {
    private static final String TAG = DownloadAssetCommand.class.getSimpleName();

    /**
     * Used for both the connect timeout and the read timeout, so each applies on its own rather
     * than as one overall limit for the whole download.
     */
    private static final int TIMEOUT_MS = 20000;

    private final Context _context;
    private final String _id;
    private final String _url;
    private final String _localCacheFileName;
    private final DownloadDelegate _delegate;

    public DownloadAssetCommand(Context context, String id, String url, String localCacheFileName, DownloadDelegate delegate) {
        _context = context;
        _id = id;
        _url = url;
        _localCacheFileName = localCacheFileName;
        _delegate = delegate;
    }

    public String getId() {
        return _id;
    }

    public String getUrl() {
        return _url;
    }

    /**
     * Filled by run() and read by done(); null stands for every kind of failure.
     */
    private byte[] _content;

    @Override
    public void run(Context context) {
        byte[] data = download();
        // With no cache file name the bytes are delivered unsaved. When the name is set and the
        // save fails, the bytes are dropped, so the delegate only gets content that was written to
        // the cache.
        if (data != null && _localCacheFileName != null && !save(data)) {
            data = null;
        }
        _content = data;
    }

    @Override
    public void done(Context context) {
        if (_delegate != null) {
            _delegate.downloadCompleted(_id, _content, _content != null ? DownloadStatus.DownloadStatusOK : DownloadStatus.DownloadStatusError);
        }
    }

    /** The response body of a 200 answer, else null. */
    protected byte[] download() {
        if (_url == null || _url.length() == 0) {
            return null;
        }
        HttpURLConnection conn = null;
        InputStream in = null;
        try {
            conn = (HttpURLConnection) new URL(_url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            // Any status other than 200 gives null, including other success codes such as 204.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.w(TAG, "download of " + _url + " answered " + conn.getResponseCode());
                return null;
            }
            in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            // Copies in 8 KB chunks until the end of the stream, so the whole body is held in
            // memory before it is returned.
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (Exception e) {
            Log.w(TAG, "could not download " + _url, e);
            return null;
        } finally {
            if (in != null) {
                try { in.close(); } catch (Throwable t) { }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private boolean save(byte[] data) {
        // A fresh ZMAssetsManager writes to the preferred cache root. A null stream means there is
        // no storage, or the file could not be opened.
        OutputStream out = new ZMAssetsManager(_context).getAssetOutputStream(_localCacheFileName);
        if (out == null) {
            return false;
        }
        try {
            out.write(data);
            return true;
        } catch (Exception e) {
            Log.w(TAG, "could not save " + _localCacheFileName, e);
            return false;
        } finally {
            try { out.close(); } catch (Throwable t) { }
        }
    }
}
