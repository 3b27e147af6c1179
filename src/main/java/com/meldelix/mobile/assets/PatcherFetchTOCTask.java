/*
 * Downloads the remote table of contents over HTTP on a background thread and parses it with
 * Patcher.readToc. It then hands the map, or null on any failure, to
 * Patcher.tableOfContentsDownloadCompleted on the UI thread. A non-200 status, a network error or
 * a malformed line all end in null.
 */
package com.meldelix.mobile.assets;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.HttpConnectionParams;

/**
 * <p>
 * Fetches and parses a table of contents file from a remote location. Remote
 * locations are specified as urls.
 * </p>
 * <p>
 * This asynchronous task makes it easier to defer IO operations to an
 * alternative thread, outside the UI thread.
 * <p/>
 * <p>
 * Once executed, a task can respond to 1 event:
 * <ul>
 * <li><code>tableOfContentsDownloadCompleted</code>: notifies the listener
 * that the table of contents was read and deserialized or that the operation
 * failed (in which case a <code>null</code> hashmap is returned)</li>
 * </ul>
 * </p>
 */
public class PatcherFetchTOCTask extends AsyncTask<Void, Void, HashMap<String, PatcherTOCEntry>> {
    private static final String TAG = PatcherFetchTOCTask.class.getSimpleName();

    private String _url;
    private Patcher _callback;

    /**
     * Creates a new asynchronous task to fetch a table of contents. Usually the
     * caller is a patch which wants to receive notification of loading
     * completion.
     * 
     * @param url
     *            the table of contents url
     * @param callback
     *            the callback to notify once table of contents is loaded
     */
    public PatcherFetchTOCTask(String url, Patcher callback) {
        _url = url;
        _callback = callback;
    }

    /**
     * Background operation to fetch and parse a table of contents file.
     */
    @Override
    protected HashMap<String, PatcherTOCEntry> doInBackground(Void... params) {
        Log.d(TAG, "fetching toc from " + _url);

        // A new client is created for each fetch, with 30-second connect and read timeouts and an
        // 8 KB socket buffer.
        DefaultHttpClient client = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(client.getParams(), 30000);
        HttpConnectionParams.setSoTimeout(client.getParams(), 30000);
        HttpConnectionParams.setSocketBufferSize(client.getParams(), 8192);

        HttpGet httpGet = new HttpGet(_url);
        HttpResponse httpResponse;
        BufferedReader bufferReader = null;
        HashMap<String, PatcherTOCEntry> result = null;

        try {
            // try to fetch the remote table of contents file
            long tick = System.currentTimeMillis();
            httpResponse = client.execute(httpGet);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            // Only status 200 is parsed; any other status, including other 2xx codes, returns
            // null.
            if (statusCode == HttpStatus.SC_OK) {
                // A non-numeric Content-Length value throws NumberFormatException, which is caught
                // below so the whole fetch returns null.
                int contentLength = getContentLength(httpResponse);

                Log.d(TAG, "reading remote toc (size = " + contentLength + ")");

                // the reader used to deserialize the table of contents; its
                // buffer is sized to the content length when known
                bufferReader = new BufferedReader(new InputStreamReader(
                        httpResponse.getEntity().getContent(), "UTF-8"),
                        (contentLength > 0) ? contentLength : 8192);

                // Parsing happens here on the background thread, so the UI thread only receives
                // the finished map.
                result = Patcher.readToc(bufferReader);

                tick = System.currentTimeMillis() - tick;
                Log.d(TAG, "successfully fetched and parsed remote toc ("
                        + tick + " ms)");
            } else {
                Log.d(TAG, "could not fetch remote toc (status = " + statusCode
                        + ")");
            }
        } catch (Exception e) {
            // Any exception, including parse errors from readToc, yields a null result, which
            // tableOfContentsDownloadCompleted treats as failure.
            Log.e(TAG, "could not fetch patcher toc from " + _url, e);
        } finally {
            // make sure the buffered reader is closed
            if (bufferReader != null) {
                try {
                    bufferReader.close();
                } catch (Throwable t) {
                }
            }
        }

        return result;
    }

    /**
     * Called from within the UI thread once the background operation completes.
     * This method will return the reconstructed table of contents or
     * <code>null</code> if a problem occured.
     */
    @Override
    protected void onPostExecute(HashMap<String, PatcherTOCEntry> result) {
        // With no callback the result is dropped.
        if (_callback != null) {
            _callback.tableOfContentsDownloadCompleted(result);
        }
    }

    /**
     * Ask for the request content length. Extracted from the HTTP response
     * header. If the header is missing, this method returns -1.
     * 
     * @param httpResponse
     *            the http response
     * @return the content length or -1
     */
    protected int getContentLength(HttpResponse httpResponse) {
        // Only the first Content-Length header is used. A missing header or a null response gives
        // -1, which makes the caller fall back to an 8192-character buffer.
        int contentLength = -1;

        if (httpResponse != null) {
            Header[] httpHeaders = httpResponse.getHeaders("Content-Length");
            if (httpHeaders != null && httpHeaders.length >= 1) {
                contentLength = Integer.parseInt(httpHeaders[0].getValue());
            }
        }

        return contentLength;
    }
}
