/*
 * Sends HTTP GET and POST requests off the caller's thread. The public methods build an Apache
 * HttpClient request. execute attaches the caller's headers and queues a task on one shared
 * single-thread executor, so requests run strictly in queue order and never overlap. Each task
 * makes its own client with 20-second connect and read timeouts. It then hands the status code,
 * body stream and full response to the listener on the executor thread, or reports any failure
 * through onConnectionException. getInstance gives every caller the same instance and so the same
 * queue.
 */
package com.meldelix.sdk.util;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the SDK's HTTP requests one at a time on a background thread and hands the answer (or the
 * exception) to the request's ConnectionListener.
 */
public class ConnectionManager {
    private static final String TAG = "ConnectionManager";
    /**
     * Used for both the connect timeout and the socket read timeout, in milliseconds; a stalled
     * request holds the only worker thread for up to about 20 s per phase, delaying every request
     * queued behind it.
     */
    private static final int TIMEOUT_MS = 20000;

    /**
     * Created lazily in getInstance; the synchronized method keeps two threads from making two
     * instances and two executors.
     */
    private static ConnectionManager sInstance;

    /**
     * One worker for all requests of this instance, so a slow request delays every later one.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    public static synchronized ConnectionManager getInstance() {
        if (sInstance == null) {
            sInstance = new ConnectionManager();
        }
        return sInstance;
    }

    /**
     * Protected so subclasses can be made; other callers go through getInstance.
     */
    protected ConnectionManager() {
    }

    public void httpGet(String url, ArrayList<Header> headers, ConnectionListener listener) {
        // Headers and listener may be null: execute skips null headers, and the listener is
        // checked before each callback.
        execute(new HttpGet(url), headers, listener);
    }

    /**
     * Posts body (a DAPI JSON text) to url, or when url is null to the DAPI server the config's DapiServerUrl
     * set (XPromoActivity.overrideDAPIurl).
     */
    public void httpPost(String body, ArrayList<Header> headers, String url, ConnectionListener listener) {
        HttpPost post;
        try {
            // A null url falls back to the DAPI URL. Building the request or entity can throw, for
            // example on a malformed URL, and the listener then hears of it at once on the calling
            // thread, not on the executor.
            post = new HttpPost(url != null ? url : com.meldelix.sdk.msc.XPromoActivity.overrideDAPIurl(null));
            // A null body is sent as an empty entity rather than failing.
            StringEntity entity = new StringEntity(body != null ? body : "", "UTF-8");
            entity.setContentType("application/json; charset=UTF-8");
            post.setEntity(entity);
        } catch (Exception e) {
            report(listener, e);
            return;
        }
        execute(post, headers, listener);
    }

    private void execute(final HttpRequestBase request, ArrayList<Header> headers, final ConnectionListener listener) {
        if (headers != null) {
            for (Header h : headers) {
                // Headers are added on the caller's thread before queuing, so later changes to the
                // list do not affect this request.
                request.addHeader(h);
            }
        }
        mExecutor.execute(new Runnable() {
            public void run() {
                // A fresh client per request, whose connection manager is shut down in the finally
                // block, so no connections are reused between requests.
                HttpParams params = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_MS);
                HttpConnectionParams.setSoTimeout(params, TIMEOUT_MS);
                DefaultHttpClient client = new DefaultHttpClient(params);
                try {
                    HttpResponse response = client.execute(request);
                    HttpEntity entity = response.getEntity();
                    // A response with no entity still gives the listener a stream, an empty one,
                    // so onConnection never receives null content.
                    InputStream content = entity != null ? entity.getContent() : new ByteArrayInputStream(new byte[0]);
                    try {
                        if (listener != null) {
                            // The listener runs on the executor thread and must read content
                            // before returning, because the stream is closed right after. An
                            // exception thrown by the listener falls into the catch below, so that
                            // listener also gets onConnectionException after its onConnection.
                            listener.onConnection(response.getStatusLine().getStatusCode(), content, response);
                        }
                    } finally {
                        content.close();
                    }
                } catch (Exception e) {
                    Log.w(TAG, "request to " + request.getURI() + " failed", e);
                    report(listener, e);
                } finally {
                    // Runs on success and failure alike, releasing the per-request client's
                    // connections.
                    client.getConnectionManager().shutdown();
                }
            }
        });
    }

    /**
     * With a null listener a failure goes nowhere; failures inside execute are still logged, those
     * from building a POST are not.
     */
    private static void report(ConnectionListener listener, Exception e) {
        if (listener != null) {
            listener.onConnectionException(e);
        }
    }
}
