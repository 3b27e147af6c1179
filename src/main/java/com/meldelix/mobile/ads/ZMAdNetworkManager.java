/*
 * Reports an app install to ad networks using the adNetworks section of a session JSON object from
 * the server. sendInstallNotificationsToAdNetworks reads the Burstly and TapJoy sub-objects. The
 * Burstly path builds a tracking request and adds it to an instance-wide queue, while the TapJoy
 * path calls TapjoyConnect directly. sendRequestQueue then runs the queued requests on a new
 * background thread with one HttpClient and logs each outcome. The install timestamp is fixed in
 * seconds at construction, so every Burstly request from one manager carries the same time.
 */
package com.meldelix.mobile.ads;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.tapjoy.TapjoyConnect;
import com.meldelix.toybox.ToyboxConstants;
import com.meldelix.toybox.utils.StringUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ZMAdNetworkManager {
	/** Json key for ad network section. **/
	public static final String JSON_KEY_AD_NETWORK = "adNetworks";
	/** Json key for tapjoy config. **/
	public static final String JSON_KEY_TAPJOY = "TapJoy";
	/** Json key for burstly config. **/
	public static final String JSON_KEY_BURSTLY = "Burstly";
	
	/** Logging tag. **/
    private static final String TAG = ZMAdNetworkManager.class.getSimpleName();
    
    /**
     * Used for the telephony service, the package name and TapjoyConnect.
     */
    private Context _context;
    /**
     * Seconds since the epoch at construction, not at send time; for example 1700000000123 ms
     * becomes 1700000000.
     */
    private long _installTimestamp;
    
    /**
     * Filled by queueInstallTracking on the caller's thread and read by the thread started in
     * sendRequestQueue.
     */
    private List<HttpUriRequest> _requestQueue;
	
    /**
 	 * Constructor
 	 * @param context : any application context
 	 */
	public ZMAdNetworkManager(Context context) {
		_context = context;
		_installTimestamp = System.currentTimeMillis() / 1000l;
        _requestQueue = new ArrayList<HttpUriRequest>();
	}

	
	/**
	 * Sends the session json object received from the server to the ad networks.
	 */
	public void sendInstallNotificationsToAdNetworks(JSONObject oSessionJSON) {
	      // A null session or a missing adNetworks object returns before any network is notified
	      // or any request is sent.
	      if(oSessionJSON == null) {
	    	  Log.e(TAG, "Null session json object received.");
	    	  return;
	      }
	      //
	      // Notify ad networks
	      //
	      JSONObject adNetworks = oSessionJSON.optJSONObject(JSON_KEY_AD_NETWORK);
	      if (adNetworks == null) {
	    	  Log.e(TAG, "Null adnetwork json object received.");
	    	  return;
	      }

	      // BURSTLY
	      JSONObject burstlyConfig = adNetworks.optJSONObject(JSON_KEY_BURSTLY);
	      notifyBurstly(burstlyConfig);

	      // TAPJOY
	      JSONObject tapjoyConfig = adNetworks.optJSONObject(JSON_KEY_TAPJOY);
	      notifyTapJoy(tapjoyConfig);
	      
	      // Runs after both notifiers so the Burstly request is already queued; TapJoy does not
	      // use this queue.
	      sendRequestQueue();
	}
			
	/**
	 * Notify burstly of install
	 * @param config Burstly config
	 */
	private void notifyBurstly(JSONObject config) {
		//
		// Burstly Credit Ads Install Notification
		//
		if ((config != null) && (config.optBoolean("enabled"))) {
			// Reached only when config exists and its enabled flag is true; optBoolean treats a
			// missing key as false.
			try {
				String trackingUrl = "http://req.appads.com/scripts/ConfirmDownload.aspx";

			    List<NameValuePair> params = new ArrayList<NameValuePair>(6);

			    // deviceId
			    TelephonyManager telephonyManager = (TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE);
			    String deviceId = telephonyManager.getDeviceId();
			    // The raw device ID is replaced by the value of StringUtils.sha1HexDigest. Any
			    // exception from the lookup or the hashing is caught below, and then no Burstly
			    // request is queued.
			    deviceId = StringUtils.sha1HexDigest(deviceId);
			    params.add(new BasicNameValuePair("deviceId", deviceId));

			    // timestamp
			    String timestamp = Long.toString(_installTimestamp);

			    //bundleId
			    String bundleId = _context.getPackageName();
			    params.add(new BasicNameValuePair("bundleId", bundleId));

			    //distribution
                params.add(new BasicNameValuePair("distribution", (ToyboxConstants.DEBUG_MODE ? "true" : "false")));

			    //Src
			    params.add(new BasicNameValuePair("host", "sdk"));

			    //timestamp
			    params.add(new BasicNameValuePair("timestamp", timestamp));

			    //platform
			    params.add(new BasicNameValuePair("platform", "AND"));

                // false selects a GET, so the six parameters are URL-encoded into the query string
                // in insertion order: deviceId, bundleId, distribution, host, timestamp, platform.
                this.queueInstallTracking(trackingUrl, params, false);
            } catch (Exception e) {
				Log.e(TAG, "Failed to notify ad network install for burstly", e);
			}
	   }
   }
	
	/**
	 * Notify tap joy of install
	 * @param config TapJoy config
	 */
	private void notifyTapJoy(JSONObject config) {
		if ((config != null) && (config.optBoolean("enabled"))) {
			try {
				// optString with a null default yields null for a missing key, and
				// TextUtils.isEmpty covers both null and an empty string, so either case logs and
				// skips TapjoyConnect.
				String androidAppID = config.optString("androidAppID", null);
				if ( TextUtils.isEmpty(androidAppID) ) {
					Log.e(TAG, "Empty "+ "androidAppID" +" for " + "Flurry");
				} else {
					String secretKey = config.optString("androidSecretKey", null);
					if ( TextUtils.isEmpty(secretKey) ) {
						Log.e(TAG, "Empty "+ "androidSecretKey" +" for " + "Flurry");
					} else {
						// TapjoyConnect makes its own request, and nothing is added to
						// _requestQueue here.
						TapjoyConnect.requestTapjoyConnect(_context, androidAppID, secretKey);
					}
				}
			} catch (Exception ex) {
				Log.e(TAG, "Failed to notify ad network install for tap joy", ex);
			}
	   }
   }
	
	/**
     * Sends the install with the tracker
     * @param notificationURL
     * @param params Parameters, sent as form entity for a post or appended to the url otherwise
     * @param post true to send as a post, false to send as a get
     * @return Request queued in the request queued for tracking.
     */
    private HttpUriRequest queueInstallTracking(String notificationURL, List<NameValuePair> params, boolean post) {
        HttpUriRequest request = null;
        // For a POST the parameters become a URL-encoded form body; if encoding fails, the POST is
        // still queued without a body.
        if (post) {
            request = new HttpPost(notificationURL);
            if(params != null) {
	            try {
	                ((HttpPost)request).setEntity(new UrlEncodedFormEntity(params));
	            } catch (UnsupportedEncodingException e) {
	                Log.e(TAG, "Unable to encode tracker url", e);
	            }
            }
        } else {
            String currUrl = notificationURL;
            if(params != null) {
    			// format encodes names and values as UTF-8 and joins the pairs with &; a ? is
    			// always appended, so notificationURL must not already carry a query string.
    			currUrl += "?" + URLEncodedUtils.format(params, "UTF-8");
            }
            request = new HttpGet(currUrl);
        }

        if (request != null) {
        	_requestQueue.add(request);
        }

        return request;
    }
    
    /**
     * Sends the request queue to the server
     */
    private void sendRequestQueue() {
        // One new thread per call does all the sending, so the caller never blocks on the network;
        // the thread is neither kept nor joined.
        Thread requestQueueThread = new Thread(new Runnable() {

            public void run() {

            	HttpClient client = new DefaultHttpClient();
                // Turns off the Expect: 100-continue handshake, so request bodies go out at once
                // instead of waiting for the server's go-ahead.
                client.getParams().setBooleanParameter("http.protocol.expect-continue", false);
                try {
                    // Requests run in queue order, one at a time, and a failed one is logged
                    // before the loop moves on to the next.
                    for (int i = 0; i <= _requestQueue.size() - 1; i++) {
                    	HttpUriRequest request = _requestQueue.get(i);
                        String attemptedUrl = request.getURI().toString();

                        try {
	                            HttpResponse response = client.execute(request);
	                            if ((response != null) && (response.getStatusLine() != null)) {
	                                // A 200 is logged only in debug mode, while any other status
	                                // is always logged with its method, URL, code and reason
	                                // phrase.
	                                if (ToyboxConstants.DEBUG_MODE && response.getStatusLine().getStatusCode() == 200) {
	                                    Log.d(TAG, "Tracked Install to " + attemptedUrl);
	                                } else if (response.getStatusLine().getStatusCode() != 200) {
	                                    Log.d(TAG, "Install tracking non200: " + request.getMethod() +
	                                    		" " + attemptedUrl + " status "+
	                                            response.getStatusLine().getStatusCode() +
	                                            ":" + response.getStatusLine().getReasonPhrase());
	                                }
                            }
                        }
                        catch (ClientProtocolException e) {
                        	// Transport and protocol failures are logged only in debug mode and
                        	// otherwise dropped silently.
                        	if (ToyboxConstants.DEBUG_MODE) {
                        		Log.w(TAG, "Failed to track install to " + attemptedUrl, e);
                        	}
                        }
                        catch (IOException e) {
                        	if (ToyboxConstants.DEBUG_MODE) {
                        		Log.w(TAG, "Failed to track install to " + attemptedUrl, e);
                        	}
                        }
                    }
                } finally {
                    // Shutting down in finally releases connections even if a runtime exception
                    // ends the loop early.
                    client.getConnectionManager().shutdown();
                }
            }
        });
        requestQueueThread.start();
    }
}
