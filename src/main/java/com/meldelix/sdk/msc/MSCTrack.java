package com.meldelix.sdk.msc;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.meldelix.sdk.util.ConnectionListener;
import com.meldelix.sdk.util.ConnectionManager;
import com.meldelix.sdk.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpMessage;
import org.json.JSONObject;

/**
 * The MSC Track is responsible for tracking first app launches and cross promo ad clicks for our xpromo network
 */
public class MSCTrack
{

    /* PRIVATE DATA */
	private static final String TAG = MSCTrack.class.getSimpleName();
	
    /**
     * The preference key below marks that a first launch has been reported, so later launches send
     * nothing.
     */
    private static final boolean DEBUG_LOGGING = false;
    
    private static final String KEY_SHARED_PREFS = "MSCTrack_Prefs";
    private static final String KEY_APP_FIRST_FIRE = "app_first_fire";
    
    private static final int    ANDROID_DEVICE_ID = 3;
    private static final int    MELDELIX_SNID = 18;
    private static final String DAPI_VERSION = "1.1";
    private static final String DAPI_URL = "http://api.service.example";
    /**
     * Listeners, context and preferences are static but assigned in the constructor, so they are
     * only usable after getInstance has run once.
     */
    private static MSCTrack singleton = null;
    
    private static ConnectionListener sFirstLaunchListener = null;
    private static ConnectionListener sAdClickListener = null;
    private static Context sContext = null;
    private static SharedPreferences sPreferences = null;
    
    
	/**
	 * Not synchronized; two threads calling this at once can each build an instance, and the
	 * second overwrites the static fields.
	 */
	public static MSCTrack getInstance(Context context)
	{
		if( null == singleton )
		{
			singleton = new MSCTrack(context);
		}
		
		return singleton;
	}
	
    /**
     * Informs the MSC track facility of a first app launch event within the parent title.
     * @param appId the parent application ID
     * @param zid the zid (or SNUId or playerId) of the device player
     * @param gameId the numeric id of the parent App of the quest.
 	 * The SNID for this will always be meldelix
     */
    public void appLaunch(String appId, String zid, String gameId)
    {
    	// The flag is only written after a 200 response, so each launch before a success fires
    	// another request.
    	if(!sPreferences.contains(KEY_APP_FIRST_FIRE)) {
    		firstLaunch(appId, gameId, MELDELIX_SNID, zid, null);
    	}
    }

    /**
     * Informs the MSC track facility that an application has had a first fire event within the parent title
     * @param appId the parent application ID
     * @param snid the social network id of the source player (see snuid) of the quest
     * @param snuid the id of the source player that sent the quest on the provided SocialNetwork
     * @param gameId the numeric id of the parent App of the quest.
     */
    public void appLaunch(String appId, int snid, String snuid, String gameId)
    {
    	if(!sPreferences.contains(KEY_APP_FIRST_FIRE)) {
    		firstLaunch(appId, gameId, snid, null, snuid);
    	}
    }

    /**
     * Informs the MSC track facility that an advertisement has been clicked on in the inbox
     * @param appId the parent application ID
     * @param zid the zid (or SNUId or playerId) of the device player
     * @param udid of the device platform
     * @param gameId the numeric id of the parent App of the quest.
     * @param destGameId the numeric id of the destination (e.g. cross promoted) game
 	 * The SNID for this will always be meldelix
     */
    public void adClicked(String appId, String zid, String udid, int gameId, int destGameId)
    {
        reportAdClick(appId, udid, gameId, destGameId, MELDELIX_SNID, zid, null);
    }

    /**
     * Informs the MSC track facility that an advertisement has been clicked on in the inbox
     * @param appId the parent application ID
     * @param snid the social network id of the source player (see snuid) of the quest
     * @param snuid the id of the source player that sent the quest on the provided SocialNetwork
     * @param udid of the device platform
     * @param gameId the numeric id of the parent App of the quest.
     * @param destGameId the numeric id of the destination (e.g. cross promoted) game
     */
    public void adClicked(String appId, int snid, String snuid, String udid, int gameId, int destGameId)
    {
        reportAdClick(appId, udid, gameId, destGameId, snid, null, snuid);
    }

    /**
     * The application context is kept rather than the given one so a static field does not hold an
     * Activity.
     */
    private MSCTrack(Context context)
    {
    	sContext = context.getApplicationContext();
    	// Mode 0 is the private mode for preferences.
    	sPreferences = sContext.getSharedPreferences(KEY_SHARED_PREFS, 0);
    	
    	sFirstLaunchListener = new ConnectionListener() {
    	
			@Override
			public void onConnectionException(Exception e)
			{
                onRegistrationFailed();
			}
    	
			@Override
			public void onConnection(int statusCode, InputStream content, HttpMessage msg)
			{
                // Any 200 marks the registration done even if the body cannot be read; the body
                // itself is ignored.
                if(statusCode == 200)
                {
                    //  Mark the registration as a success
                    try
                    {
                        readResponseFromStream(content);
                    }
                    catch(Throwable e)
                    {
                        Log.e(TAG, "Error reading response from stream", e);
                    }
                	onRegistrationSuccess();

                }
                else
                {
                     onRegistrationFailed();

                     Log.e(TAG, "First launch registration failed with status code: " + statusCode);
                }
			}
    	};
    	    	
    	sAdClickListener = new ConnectionListener() {

			@Override
			public void onConnectionException(Exception e)
			{
                onAdClickFailed();
			}

			@Override
			public void onConnection(int statusCode, InputStream content, HttpMessage msg)
			{
                if(statusCode == 200)
                {
                    try
                    {
                        readResponseFromStream(content);
                    }
                    catch(Throwable e)
                    {
                        Log.e(TAG, "Error reading response from stream", e);
                    }
                    onAdClickSuccess();

                }
                else
                {
                    onAdClickFailed();

                    Log.e(TAG, "Ad Click Reporting failed with status code: " + statusCode);
                }
			}
    		
    	};
    }
    
    /**
     * Lines are joined with no separator, and the stream is closed in every case; read errors are
     * printed and yield the partial text.
     */
    private String readResponseFromStream(InputStream is) throws Throwable
    {
    	
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder result = new StringBuilder();

        String nextLine = null;
        try
        {
            while((nextLine = reader.readLine()) != null)
            {
                result.append(nextLine);
            }
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
        	try
        	{
        		is.close();
        	}
        	catch (IOException e)
        	{
        		e.printStackTrace();
        	}
        }
        
    	return result.toString();
    }
    
    /**
     * Every validation failure throws a Throwable so the single catch discards the whole request;
     * nothing is posted when dapiObj is null.
     */
    private void firstLaunch(String appId, String gameId, int snid, String zid, String snuid)
    {

    	JSONObject dapiObj = new JSONObject();
    	
    	try
    	{
    		dapiObj.put("id", ANDROID_DEVICE_ID);
    		
    		if(appId == null || appId.equals(""))
    		{
    			throw new Throwable("DAPI transactions require a valid appId");
    		}
    		
    		dapiObj.put("ai", appId);
    		
    		// Social network ids start at 1, so zero or negative ids are rejected.
    		if(snid < 1)
    		{
    			throw new Throwable("DAPI transactions require a valid snid");
    		}
    		
    		dapiObj.put("sn", snid);
    		
    		dapiObj.put("a", "zit.publishUserAction");
    		  
    		JSONObject actionList = new JSONObject();
    		
    		//Include zid if available
    		if(zid != null && !zid.equals(""))
    		{
    			actionList.put("zid", zid);
    		}
    		
    		//Include snuid and snid if available as well
    		if(snuid != null && !snuid.equals(""))
    		{
    			// snId inside the action list is only sent together with a snuId.
    			actionList.put("snId", snid);
    			actionList.put("snuId", snuid);
    		}
    		
    		//The device's ANDROID_ID is sent as UDID and is required
    		String udid = Settings.Secure.getString(sContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    		// A missing ANDROID_ID returns straight away, skipping the post without setting
    		// dapiObj to null.
    		if(udid == null || udid.equals("")) {
    		    Log.e(TAG, "First launch user registration requires a valid ANDROID_ID");
    		    return;
    		} else {
    		    actionList.put("UDID", udid);
    		}
        		
    		// The MAC address is optional; it is omitted when Wi-Fi or its info is unavailable.
    		String mac = getMacAddress();
    		
    		if(mac != null)
    		{
    			actionList.put("macId", mac);
    		}
    
    		actionList.put("userAction", "AppFireFirstTime");
    		actionList.put("affiliate", "MSC");
    		
    		// gameId is checked last, after the other fields are built, but still before anything
    		// is posted.
    		if(gameId != null && gameId.length() >= 1)
    		{
	    		actionList.put("sourceGameId", gameId);
            } else {
            	throw new Throwable("First launch user registration requires a valid game ID");
            }
    
    		// The action list goes in as a JSON string nested inside the outer object, not as an
    		// object.
    		dapiObj.put("al", actionList.toString());
    	}
    	catch (Throwable t)
    	{
    		dapiObj = null;
            Log.e(TAG, "Unable to create first launch registration!", t);
    	}
    	
    	if(dapiObj != null)
    	{
   			post(dapiObj, sFirstLaunchListener);
    	}

    }
    
    /**
     * Same shape as firstLaunch, with the user action "AdClick", a target game id and a client id
     * added.
     */
    private void reportAdClick(String appId, String udid, int gameId, int destGameId, int snid, String zid, String snuid)
    {

    	JSONObject dapiObj = new JSONObject();
    	
    	try
    	{
    		dapiObj.put("id", ANDROID_DEVICE_ID);
    		
    		if(appId == null || appId.equals(""))
    		{
    			throw new Throwable("DAPI transactions require a valid appId");
    		}
    		
    		dapiObj.put("ai", appId);
    		
    		if(snid < 1)
    		{
    			throw new Throwable("DAPI transactions require a valid snid");
    		}
    		
    		dapiObj.put("sn", snid);
    		
    		dapiObj.put("a", "zit.publishUserAction");
    		  
    		JSONObject actionList = new JSONObject();
    		
    		//Include zid if available
    		if(zid != null && !zid.equals(""))
    		{
    			actionList.put("zid", zid);
    		}
    		
    		//Include SNID and SNUID if available
    		if(snuid != null && !snuid.equals(""))
    		{
    			actionList.put("snId", snid);
    			actionList.put("snuId", snuid);
    		}
    		
    		//The device's ANDROID_ID is sent as UDID and is required
    		String androidId = Settings.Secure.getString(sContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    		if(androidId == null || androidId.equals("")) {
    		    // The message names first launch registration though this is the ad click path.
    		    Log.e(TAG, "First launch user registration requires a valid ANDROID_ID");
    		    return;
    		} else {
    		    actionList.put("UDID", androidId);
    		}
        		
    		String mac = getMacAddress();
    		
    		if(mac != null)
    		{
    			actionList.put("macId", mac);
    		}
    		
    		actionList.put("userAction", "AdClick");
    		actionList.put("affiliate", "MSC");
    		
    		// Game ids below 1 are rejected; destGameId is sent unchecked.
    		if(gameId >= 1)
    		{
	    		actionList.put("sourceGameId", gameId);
            } else 
            {
            	throw new Throwable("Ad click registration requires a valid game ID");
            }
        		
        	actionList.put("targetGameId", destGameId);
        	
        	actionList.put("clientId", ANDROID_DEVICE_ID);
    
    		dapiObj.put("al", actionList.toString());
    	}
    	catch (Throwable t)
    	{
    		dapiObj = null;
            Log.e(TAG, "Unable to create ad click registration!", t);
    	}
    	
    	if(dapiObj != null)
    	{
   			post(dapiObj, sAdClickListener);
    	}
    }
    
    private String getMacAddress()
    {
    	String mac = null;
    	
    	try
    	{
    		// Any failure here is logged as a warning and yields null, so tracking continues
    		// without a MAC address.
    		WifiManager wMgr = (WifiManager) sContext.getSystemService(Context.WIFI_SERVICE);
    		
    		if(wMgr != null)
    		{
    			WifiInfo info = wMgr.getConnectionInfo();
    			
    			if(info != null)
    			{
    				mac = info.getMacAddress();
    			}
    		}
    		
    	}
    	catch (Throwable t)
    	{
    		Log.w(TAG, "Error getting wifi mac address", t);
    	}
    	
    	return mac;
    }

    private void onRegistrationFailed()
    {
    }

    private void onRegistrationSuccess()
    {
    	try
    	{
    		// commit writes synchronously; if it fails the flag stays unset and the next launch
    		// registers again.
    		sPreferences.edit().putBoolean(KEY_APP_FIRST_FIRE, true).commit();
    	}
    	catch(Throwable t)
    	{
    		Log.e(TAG, "Error saving preference for first launch registration on successful completion! Re-registration will continue to occur!");
    	}
     }

    private void onAdClickFailed()
    {
    }

    private void onAdClickSuccess()
    {
    }

    private void post(JSONObject dapiData, ConnectionListener listener)
    {
    	ConnectionManager cm = ConnectionManager.getInstance();
    	
    	StringBuilder requestBuilder = new StringBuilder();
    	
    	// the DAPI server the config's DapiServerUrl set (XPromoActivity.overrideDAPIurl)
    	String dapiUrl = XPromoActivity.overrideDAPIurl(null);
    	requestBuilder.append(dapiUrl);
    	
    	// Chooses the separator so the p parameter is appended correctly whether or not the URL
    	// already has a query.
    	if(dapiUrl.contains("?"))
    	{
    		requestBuilder.append("&p=");
    	}
    	else
    	{
    		requestBuilder.append("?p=");
    	}
    	
    	// The single-argument encode uses the platform default charset; the JSON goes in the query
    	// string as a GET.
    	requestBuilder.append(URLEncoder.encode(dapiData.toString()));
    	requestBuilder.append("&v=");
    	requestBuilder.append(DAPI_VERSION);
    	
    	ArrayList<Header> headers = new ArrayList<Header>();
    	
    	cm.httpGet(requestBuilder.toString(), headers, listener);
    }

}
