package com.meldelix.sdk.msc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.meldelix.sdk.sgs.R;
import com.meldelix.sdk.util.BridgeTestListener;
import com.meldelix.sdk.util.JavascriptBridgeTest;
import com.meldelix.sdk.util.Log;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XPromoActivity extends Activity {

	private static final String TAG = XPromoActivity.class.getSimpleName();
	private static final String DEFAULT_PROMO_URL = "https://static.promo.example/sgs/index.html";
	public static final String URL_PREF_KEY = "X_Promo_Url";
	private static final boolean DEBUG_LOGGING = false;
	
	private static final String sJsBFixUrlId = "bridgeFix";
	
	// user discovery auth modes
	public static final int AUTH_NONE = 0;
	public static final int AUTH_ZID = 1;
	public static final int AUTH_FB_NO_ZID = 2;
	public static final int AUTH_FB_ZID = 3;
	
	public static final String SGS_PACKAGE_NAME = "gSGS_Android";
	
	public static final String SHARED_PREFS_KEY = "XPromoActivity_Prefs";
	
	public static final String BUNDLE_UID = "uid";
	public static final String BUNDLE_ZID = "zid";
	public static final String BUNDLE_ACCESS_TOKEN = "aToken";
	public static final String BUNDLE_EXPIRES = "exp";
	public static final String BUNDLE_GAME_ID = "gid";
	public static final String BUNDLE_MASTER_ZID = "mzid";
	public static final String BUNDLE_UUID = "uuid";
	public static final String BUNDLE_APP_ID = "appId";
	
	private static int AUTH_MODE;
	
	private static String DAPI_SERVER_URL = "http://api.service.example/";
	private static String X_PROMO_URL = null;
	private static String ANDROID_DEVICE_ID = "3";

	private static boolean DEBUG_MODE = false;
	
	// Reference to the loading overlay
	private static FrameLayout sLoadingOverlay = null;

	// Reference to current activity
	private static XPromoActivity sCurrentInstance = null;
	
	// Whether or not JavaScript Bridge is broken
	private static boolean sJSBroken = false;
	
	// JS Bridge Interface object for bridge workaround
	private static ZJavaScriptInterface sJSBrokenInterface = null;
	
	// User Cache
	private static String sUid;
	private static String sZid;
	private static String sAccessToken;
	private static String sExpires;
	private static String sGameId;
	private static String sMasterZid;
	private static String sUuid;
	private static String sAppId;
	
	// User cache prefs
	private static SharedPreferences sPreferences = null;
	
	// Our webView object
	private static PromoWebView sWebView = null;
	
	// Listeners on the promo credit count
	private static ArrayList<XPromoCountListener> sCountListeners = new ArrayList<XPromoCountListener>();
	
	// Whether or not the activity is currently visible
	// created initially as false but set to true as soon as the activity is displayed
	// we'll use this to decide whether to send the gSGS.pageView() update or not
	private boolean mVisible = false;
	
	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		finish();
	}
	
	@Override	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.x_promo_activity);
        sLoadingOverlay = (FrameLayout)this.findViewById(R.id.webview_loading_overlay);
        sLoadingOverlay.setVisibility(View.INVISIBLE);
        
        AUTH_MODE = AUTH_NONE;
        
        Intent i = this.getIntent();
        Bundle extras = i.getExtras();
        
        setExtras(extras);	// set dapi extras
        if(sPreferences == null) {
        	sPreferences = this.getSharedPreferences(SHARED_PREFS_KEY, MODE_PRIVATE);
        }
        
        FrameLayout webViewCont = (FrameLayout)this.findViewById(R.id.x_promo_inner_layout);
        
        boolean loadURL = false;
        
        if(sWebView == null) {
    		sWebView = createWebView(this);
    		loadURL = true;
    		showLoadingOverlay();
        } else {
        	if(PromoWebView.getLoadState() != PromoWebView.STATE_LOADED)
        		loadURL = true;
        }
        
        ViewParent parent = sWebView.getParent();
        if(parent != null) {
        	try {
        		((FrameLayout)parent).removeView(sWebView);
        	} catch(Throwable t) {
        		Log.e(TAG, "Unable to remove webview from parent");
        	}
        }
        
        webViewCont.addView(sWebView);
        
        webViewCont.requestLayout();
        sWebView.requestLayout();
        
        if(loadURL)
        	sWebView.loadUrl(getPromoUrl());
    }
	
	public static int getAuthMode() {
		return AUTH_MODE;
	}
	
	/**
	 * runBridgeTest 
	 * 
	 * Uses a webview to determine whether JS bridge appears to be broken or not
	 * 
	 * @param context 
	 * 
	 */
	public static void runBridgeTest(Context context) {
		JavascriptBridgeTest tester = JavascriptBridgeTest.getInstance(context);
		tester.isBridgeBroken(new BridgeTestListener() {
			@Override
			public void testResult(boolean isBridgeBroken) {
				if(isBridgeBroken && sJSBrokenInterface == null)
					sJSBrokenInterface = new ZJavaScriptInterface();
				sJSBroken = isBridgeBroken;
			}
		});
	}
	
	/**
	 * createWebView 
	 * 
	 * Builds and returns the webview object
	 * Sets up JavaScript Interface
	 * @param context
	 * @return webview
	 */
	@SuppressWarnings("deprecation")
	public static PromoWebView createWebView(Context context) {
		
    	PromoWebView wv = new PromoWebView(context);
    	wv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
    	WebSettings wSettings = wv.getSettings();
    	wSettings.setSavePassword(false);
    	wSettings.setSaveFormData(true);
    	wSettings.setJavaScriptEnabled(true);
    	wSettings.setAppCacheEnabled(false);
    	wSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    	wSettings.setAllowFileAccess(true);
    	wSettings.setSupportZoom(false);
    	
    	wv.setWebChromeClient(new XPromoActivity.MyChromeClient(context));
        wv.setWebViewClient(new XPromoActivity.MyWebClient(context));
        
        // Add javascript interface only if not broken
        if(!sJSBroken) {
	        wv.addJavascriptInterface(new ZJavaScriptInterface(), 
	        		SGS_PACKAGE_NAME);
        } else {
        	// let webview method answer JS interface call
        	sJSBrokenInterface = new ZJavaScriptInterface();
        }	        
       
        wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
       
        
        return wv;
	}
	
	/**
	 * setupPreferences 
	 * 
	 * Sets the shared preferences used to read and write values.
	 * @param prefs
	 */
	public static void setupPreferences(SharedPreferences prefs) {
		sPreferences = prefs;
	}
	
	public static void setExtras(Bundle extras) {
		// set user info if we have it
        if(extras != null) {
        	sUid = extras.getString(BUNDLE_UID);
        	sZid = extras.getString(BUNDLE_ZID);
        	sAccessToken = extras.getString(BUNDLE_ACCESS_TOKEN);
        	sExpires = extras.getString(BUNDLE_EXPIRES);
        	sGameId = extras.getString(BUNDLE_GAME_ID);
        	sMasterZid = extras.getString(BUNDLE_MASTER_ZID);
        	sUuid = extras.getString(BUNDLE_UUID);
        	sAppId = extras.getString(BUNDLE_APP_ID);
        	
        	if(sMasterZid == null)
        		sMasterZid = "";
        	
            if(sZid != null) {
            	AUTH_MODE = AUTH_ZID;
	        	if(sUid != null && sAccessToken != null && sExpires != null) {
	        		AUTH_MODE = AUTH_FB_ZID;
	        	}
            } else {
	        	if(sUid != null && sAccessToken != null && sExpires != null) {
	        		AUTH_MODE = AUTH_FB_NO_ZID;
	        	} 
            }
        } 
	}
	
	/**
	 * setWebView 
	 * 
	 * Sets the static web view object if you need to do this for some reason
	 * 
	 * @param newView
	 */
	public static void setWebView(PromoWebView newView) {
		sWebView = newView;
	}
	
	/**
	 * getWebView 
	 * 
	 * Gets the static web view object
	 * 
	 * @return webView
	 */
	public static PromoWebView getWebView() {
		return sWebView;
	}
	
	// ======================================================================
	// Lifecycle methods
	// ======================================================================
	@Override
	public void onPause() {
		super.onPause();
		hideLoadingOverlay();
		mVisible = false;
		sCurrentInstance = null;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// We want to load if there is no webview
		if(sWebView == null) {
			sWebView = createWebView(this);
			sWebView.loadUrl(getPromoUrl());
		}
		
		// as soon as we resume we set this to true cause we're going to send a new pageView
		mVisible = true;
		
		if(sWebView != null && PromoWebView.getLoadState() == PromoWebView.STATE_LOADED) {
			StringBuilder builder = new StringBuilder();
			builder.append("javascript: window.android_height=");
			
			DisplayMetrics metrics = new DisplayMetrics();
			this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			float density = metrics.density;
			
			int dpWidth = (int)(metrics.widthPixels / density);
	        int dpHeight = (int)(metrics.heightPixels / density);
	        
	        if(dpWidth >= 960 && dpHeight >= 720) {
	        	// Large device
	        	builder.append((int)(437 * density));
	        	builder.append(";window.android_width=");
	        	builder.append((int)(318 * density));
	        } else if(dpWidth > dpHeight) {
	        	// Landscape
	        	builder.append((int)(287 * density));
	        	builder.append(";window.android_width=");
	        	builder.append((int)(488 * density));
	        } else {
	        	// Small/Medium
	        	builder.append((int)(437 * density));
	        	builder.append(";window.android_width=");
	        	builder.append((int)(318 * density));
	        }
			
			builder.append("; gSGS.pageView();");
			
			sWebView.loadUrl(builder.toString());
		}
		
		
		sCurrentInstance = this;
	}
	
	private static boolean isActivityVisible() {
		if(sCurrentInstance == null)
			return false;
		
		return sCurrentInstance.mVisible;
	}
	
	// ======================================================================
	// Counting methods
	// ======================================================================
	/**
	 * addCountListener
	 * 
	 * Adds a listener for the XPromoCount object
	 * 
	 * @param listener
	 */
	public static void addCountListener(XPromoCountListener listener) {
		if(!sCountListeners.contains(listener))
			sCountListeners.add(listener);
	}
	
	/**
	 * removeCountListener
	 * 
	 * Removes a listener for the XPromoCount object
	 * 
	 * @param listener
	 */
	public static void removeCountListener(XPromoCountListener listener) {
		if(sCountListeners.contains(listener))
			sCountListeners.remove(listener);
	}
	
	/**
	 * notifyCountListners
	 * private method to notify all listeners of XPromoCount object
	 * 
	 * @param newCount
	 */
	private static void notifyCountListners(int newCount) {
		
		int max = sCountListeners.size();
		for(int i = 0; i < max; i++) {
			try {
				sCountListeners.get(i).updateCount(newCount);
			} catch(Throwable t) {
				Log.w(TAG, "Error notifying listener of count update", t);
			}
		}
	}
	
	// ======================================================================
	// Loading overlay methods
	// ======================================================================
	static public void showLoadingOverlay() {
		if(sLoadingOverlay != null) {
			sLoadingOverlay.post(new Runnable() {
				public void run() {
					sLoadingOverlay.setVisibility(View.VISIBLE);
				}
			});
		}
	}
	
	static public void hideLoadingOverlay() {
		if(sLoadingOverlay != null) {
			sLoadingOverlay.post(new Runnable() {
				public void run() {
					sLoadingOverlay.setVisibility(View.INVISIBLE);
				}
			});
		}
	}
	
	public static String overrideDAPIurl(String newUrl) {
		if(DEBUG_MODE && newUrl != null && !newUrl.equals("")) {
			DAPI_SERVER_URL = newUrl;
		} else {
			newUrl = DAPI_SERVER_URL;
		}
		return newUrl;
	}
	
	public static String overridePromoUrl(String newUrl) {
		if(DEBUG_MODE && newUrl != null && !newUrl.equals("")) {
			X_PROMO_URL = newUrl;
		} else {
			newUrl = X_PROMO_URL;
		}
		return newUrl;
	}
		
	public static String getPromoUrl() {
		
		// If url is null or being returned to defaults
		if(X_PROMO_URL == null || X_PROMO_URL.equals("") || X_PROMO_URL.equals("null")) {
		
			String url = null;
			if(sPreferences != null)
				url = sPreferences.getString(URL_PREF_KEY, null);
			
	    	if(url == null || url.equals("") || url.equals("null")) {
	    		url = DEFAULT_PROMO_URL;
	    	} 
	    	
	    	X_PROMO_URL = url;
		}
		
		StringBuilder builder = new StringBuilder();
		builder.append(X_PROMO_URL);
		
		if (X_PROMO_URL.contains("?"))
			builder.append("&");
		else
			builder.append("?");
		
		// Add on locale
		builder.append("gLocale=");
		builder.append(Locale.getDefault().toString());
		
		if(sJSBroken) {
			// append other variables that otherwise would have
			// been in the interface object 
			
			String lViewed = sJSBrokenInterface.getPreference("lastViewed");
			builder.append("&gLastViewed=");
			builder.append(lViewed == null ? "0" : lViewed);
			
			String version = sJSBrokenInterface.getPreference("sgs_ver");
			builder.append("&gSGSVersion=");
			builder.append(version == null ? "0" : version);
			
			// Is Amazon Market
			builder.append("&gIsAmazonMarket=");
			builder.append(sJSBrokenInterface.isAmazonMarket() ? "1" : "0");
			
			// Set isBroken flag
			builder.append("&gIsJSBridgeBroken=1");
			
			// Previous Modify Time
			String modTime = sJSBrokenInterface.getPreference("prevModifyTime");
			builder.append("&gPrevModifyTime=");
			builder.append(modTime == null ? "0" : modTime);
			
			// Prev Viewded Modify Time
			String viewTime = sJSBrokenInterface.getPreference("prevViewedModifyTime");
			builder.append("&gPrevViewedModifyTime=");
			builder.append(viewTime == null ? "0" : viewTime);
			
			// Seen Promo
			String viewed = sJSBrokenInterface.getPreference("sgs_xpromo_viewed");
			builder.append("&gSgs_xpromo_viewed=");
			builder.append(viewed == null ? "0" : viewed);
		}
		
		return builder.toString();
	}
	
	// ======================================================================
	// Shared Preference methods
	// ======================================================================
	public static String readPreference(String key) {
		String result = null;
		if(key != null && key.length() >= 1)
			result = sPreferences.getString(key, null);
		return result;
	}
	
	public static boolean writePreference(String key, String value) {
		boolean result = false;
		if(key != null && key.length() >= 0) {
			result = sPreferences.edit().putString(key, value).commit();
		}
		return result;
	}
	
	public static String setDeviceId(String deviceId) {
		if(!DEBUG_MODE)
			deviceId = ANDROID_DEVICE_ID;
		else
			ANDROID_DEVICE_ID = deviceId;
		
		return deviceId;	
	}
	
	public static boolean setDebugMode(boolean onOff) {
		DEBUG_MODE = onOff ? true : false;
		return DEBUG_MODE;
	}
	
	public static boolean getDebugMode() {
		return DEBUG_MODE;
	}
	
	private boolean openApplication(String packageName) {
		boolean result = true;
		
		PackageManager manager = this.getPackageManager();
        
		Intent i = manager.getLaunchIntentForPackage(packageName);
    
    	if(i == null) {
    		result = false; 
    	} else {
    		this.getApplicationContext().startActivity(i);
    	}

		return result;
	}
	
	private void openUrl(String urlString) {
		if(urlString != null && urlString.length() > 3) {
			try {
				Intent intentMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
	    		intentMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    		this.getApplicationContext().startActivity(intentMarket);
			} catch(Throwable t) {
				Log.e(TAG, "Error launching URL", t);
			}
		}
	}
	
	public static void updateUrl(String newUrl) {
		// the page may move itself only on the promo's own host; an empty url returns to the defaults
		if(!isPromoUrl(newUrl))
			return;
		
		if(sPreferences != null)
			sPreferences.edit().putString(URL_PREF_KEY, newUrl).commit();
		
		X_PROMO_URL = newUrl;
		
		if(sWebView != null) {
			sWebView.loadUrl(getPromoUrl());
			PromoWebView.setLoadState(PromoWebView.STATE_LOADING);
		}
	}
	
	private static boolean isPromoUrl(String url) {
		if(url == null || url.equals("") || url.equals("null"))
			return true;
		String host = Uri.parse(url).getHost();
		return host != null && (host.equalsIgnoreCase(Uri.parse(DEFAULT_PROMO_URL).getHost())
				|| (X_PROMO_URL != null && host.equalsIgnoreCase(Uri.parse(X_PROMO_URL).getHost())));
	}
	
	/**
	 * getAuthContextString 
	 * 
	 * Get the appropriate string context for a given auth mode
	 * meant for inside webview context so the func can get
	 * the correct user data
	 * @param i auth mode
	 * @return auth context name
	 */
	public static String getAuthContextString(int i) {
		String ret = "";
		switch(i) {
			case 1:
				ret = "AuthIdentified";
				break;
			case 2:
				ret = "AuthFacebookNoZid";
				break;
			case 3:
				ret = "AuthFacebook";
				break;
			default:
			case 0:
				ret = "AuthNone";
				break;
		}
		return ret;
	}

	public static class PromoWebView extends WebView {
		
		static final int STATE_LOADING = 0;
		static final int STATE_LOADED = 5;
		
		private static int sLoadState = STATE_LOADING;
		
		public PromoWebView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}

		public PromoWebView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public PromoWebView(Context context) {
			super(context);
		}
		
		public static void setLoadState(int loadState) {
			if(loadState == STATE_LOADED || loadState == STATE_LOADING) {
				sLoadState = loadState;
			}
		}
		
		public static int getLoadState() {
			return sLoadState;
		}
		
	}

	
	/**
	 * MyWebClient class
	 * 
	 * Extension of WebViewClient for intercepting changes in location.
	 *
	 */
	public static final class MyWebClient extends WebViewClient {
	
		private static HashMap<String, Integer> sMethodMap = null;
		
		Context mContext = null;
		
		private static final int METHOD_CLOSE = 0;
		private static final int METHOD_UPDATEURL = 1;
		private static final int METHOD_LAUNCHAPP = 2;
		private static final int METHOD_SHOWLOADING = 3;
		private static final int METHOD_HIDELOADING = 4;
		private static final int METHOD_ISAMZMARKET = 5;
		private static final int METHOD_GETPREF = 6;
		private static final int METHOD_SETPREF = 7;
		private static final int METHOD_OPENURL = 8;
		private static final int METHOD_UPCOUNT = 9;
		private static final int METHOD_PAGESTATE = 10;
		
		MyWebClient(Context context) {
			mContext = context.getApplicationContext();
		}
		
		private void invokeMethod(String methodName) {
			StringTokenizer tk = new StringTokenizer(methodName, ":");
			tk.nextToken();		// ignore javascript:
			tk.nextToken();		// ignore // at front of method name
			methodName = tk.nextToken();
			
			ArrayList<String> params = new ArrayList<String>();
			
			while(tk.hasMoreElements()) {
				params.add(tk.nextToken());
			}
			
			if(sMethodMap.containsKey(methodName)) {
				
				int result = sMethodMap.get(methodName);
				
				switch(result) {
				
					case METHOD_CLOSE:
					case METHOD_SHOWLOADING:
					case METHOD_HIDELOADING:
					case METHOD_ISAMZMARKET:
						try {
							Method m = ZJavaScriptInterface.class.getMethod(methodName);
							m.invoke(sJSBrokenInterface);
						} catch(Throwable t) {
							Log.e(TAG, "Error invoking method "+methodName, t);
						}
						break;
						
					case METHOD_GETPREF:
					case METHOD_OPENURL:
					case METHOD_UPCOUNT:
					case METHOD_PAGESTATE:
						try {
							Method m = ZJavaScriptInterface.class.getMethod(methodName, String.class);
							m.invoke(sJSBrokenInterface, params.get(0));
						} catch(Throwable t) {
							Log.e(TAG, "Error invoking method "+methodName, t);
						}					
						break;
						
					case METHOD_SETPREF:
						try {
							Method m = ZJavaScriptInterface.class.getMethod(methodName, String.class, String.class);
							m.invoke(sJSBrokenInterface, params.get(0), params.get(1));
						} catch(Throwable t) {
							Log.e(TAG, "Error invoking method "+methodName, t);
						}						
						break;
						
					case METHOD_UPDATEURL:
					case METHOD_LAUNCHAPP:
						try {
							params.set(0, URLDecoder.decode(params.get(0), "UTF-8"));
						} catch(UnsupportedEncodingException e) {
							Log.e(TAG, "Error unescaping parameter string", e);
						}
						
						try {
							Method m = ZJavaScriptInterface.class.getMethod(methodName, String.class);
							m.invoke(sJSBrokenInterface, params.get(0));
						} catch(Throwable t) {
							Log.e(TAG, "Error invoking method "+methodName, t);
						}						
						break;
						
					default:
						break;
				
				}
				
			} else {
				Log.e(TAG, "Undefined method: "+methodName);
			}
			
			// tell the page to advance its queue of bridge calls
			StringBuilder builder = new StringBuilder();
			builder.append("javascript: window.gSGS.advanceQueue(");
			builder.append("'").append(methodName).append("');");
			
			if(sWebView != null) {
				sWebView.loadUrl(builder.toString());
			}
		}
		
		/*
		 * This function is what the whole url interception works uses
		 * to redirect all javascript bridge method calls through a url.
		 * 
		 * The idea for the time being is to utilize this function to grab the 
		 * URL, parse it, and use reflection to invoke the method within the
		 * standard javascript interface (inherent inside this file).
		 */
		@Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {			
			if(sJSBroken && url.contains(sJsBFixUrlId))
				invokeMethod(url);
			else
				view.loadUrl(url);
			return true;
	    }
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			
			if(DEBUG_MODE) {
				Toast toast = Toast.makeText(mContext, "Page Error: "+description, Toast.LENGTH_LONG);
				toast.show();
			}
			
			switch(errorCode) {
				case ERROR_UNKNOWN:	// Generic error
				case ERROR_HOST_LOOKUP:	// Host lookup fail
				case ERROR_AUTHENTICATION:	// User authentication failed
				case ERROR_CONNECT:	// Couldn't connect to server
				case ERROR_TIMEOUT:	// Connection timeout
				case ERROR_BAD_URL: 	// Malformed URL
					// Shortcut for no host found, disconnect to host, timeout connecting
					if(XPromoActivity.isActivityVisible()) {
	        			AlertDialog.Builder builder = new AlertDialog.Builder(sCurrentInstance);
	    				builder.setTitle(R.string.no_connection_title);
	    				builder.setMessage(R.string.no_connection_message);
	    				builder.setCancelable(false);
	    				builder.setNeutralButton(R.string.close, new DialogInterface.OnClickListener() {
	    					@Override
		    				public void onClick(DialogInterface dialog, int which) {
		    					dialog.dismiss();
		    					try {
		    						sCurrentInstance.finish();
		    					} catch(Throwable t) {
		    						Log.e(TAG, "Error closing x-promo window", t);
		    					}
		    				}
		    			});
	    				
	    				final AlertDialog.Builder dialogBuilder = builder;
	    				view.post(new Runnable() {
	    					public void run() {
	    						dialogBuilder.show();
	    					}
	    				});
	        		}
					break;
				case ERROR_UNSUPPORTED_SCHEME:	// Unsupported scheme
				case ERROR_FAILED_SSL_HANDSHAKE: 	// SSL handshake failed
				case ERROR_UNSUPPORTED_AUTH_SCHEME:	// Unsupported authentication scheme
				case ERROR_PROXY_AUTHENTICATION:	// Proxy authentication failed
				case ERROR_IO:	// Read or write failed
				case ERROR_REDIRECT_LOOP:	// Too many redirects
				case ERROR_FILE:	// Generic file error
				case ERROR_FILE_NOT_FOUND:	// File not found
				default:	
					// Nothing to do here
					break;

			}
			
			Log.e(TAG, "Web View Error: ("+errorCode+") "+description);
		}
		
		private void setupBridgeWorkaround(WebView view) {
			sMethodMap = new HashMap<String, Integer>();
			sMethodMap.put("close", METHOD_CLOSE);
			sMethodMap.put("updateStoredUrl", METHOD_UPDATEURL);
			sMethodMap.put("launchApplication", METHOD_LAUNCHAPP);
			sMethodMap.put("showLoading", METHOD_SHOWLOADING);
			sMethodMap.put("hideLoading", METHOD_HIDELOADING);
			sMethodMap.put("isAmazonMarket", METHOD_ISAMZMARKET);
			sMethodMap.put("getPreference", METHOD_GETPREF);
			sMethodMap.put("setPreference", METHOD_SETPREF);
			sMethodMap.put("openURL", METHOD_OPENURL);
			sMethodMap.put("updateCount", METHOD_UPCOUNT);
			sMethodMap.put("pageLoadState", METHOD_PAGESTATE);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			if(sJSBroken)
				setupBridgeWorkaround(view);
			
			// push the auth mode into the interface
			StringBuilder builder = new StringBuilder();
			
			builder.append("javascript:");
			
			switch(AUTH_MODE) {
			
				case AUTH_ZID:
					builder.append("window.gZid='").append(sZid).append("'; ");
					builder.append("window.gMasterZid='").append(sMasterZid).append("'; ");
					break;
					
				case AUTH_FB_ZID:
					builder.append("window.gZid='").append(sZid).append("'; ");
					builder.append("window.gMasterZid='").append(sMasterZid).append("'; ");
					/* FALLTHROUGH */
				case AUTH_FB_NO_ZID:
					builder.append("window.gUid='").append(sUid).append("'; ");
					builder.append("window.gAccessToken='").append(sAccessToken).append("'; ");
					builder.append("window.gExpires='").append(sExpires).append("'; ");
					break;
					
				default:
					break;
				
			}
			
			// Add in DAPI server url
			builder.append("window.gDapiServer='").append(DAPI_SERVER_URL).append("'; ");
			builder.append("window.gGameId='").append(sGameId).append("'; ");
			
			// Add in device ID
			builder.append("window.gDeviceId='").append(ANDROID_DEVICE_ID).append("'; ");
			
			// Add in locale info
			builder.append("window.gLocale='").append(Locale.getDefault().toString()).append("'; ");
			
			// Add in auth context string
			builder.append("window.gAuthContext='").append(XPromoActivity.getAuthContextString(AUTH_MODE)).append("'; ");
			
			// Ensure that DAPI has been set up
			builder.append("setUpDAPI();");
			
			if(sCurrentInstance != null && XPromoActivity.sCurrentInstance.mVisible)
				builder.append("gSGS.pageView();");
			
			view.loadUrl(builder.toString());
			
			PromoWebView.setLoadState(PromoWebView.STATE_LOADING);
		}
	};

	public static final class MyChromeClient extends WebChromeClient {
		
		Context mContext;
		
		MyChromeClient(Context context) {
			mContext = context.getApplicationContext();
		}
		
		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			
			if(DEBUG_MODE) {
				Toast toast = Toast.makeText(mContext, "JavaScript Alert: "+message, Toast.LENGTH_LONG);
				toast.show();
			}
			
			result.confirm();
			return true;
		}
		
	};
	
	@SuppressWarnings("unused")
	public static final class ZJavaScriptInterface {

		// This function will always return false if
		// accessed through a native interface 
		// But javascript can fool this by using the shouldoverrideurl
		// method to answer a specific javascript string call, in which case
		// it should always return true
		public boolean isBridgeBroken() {
			return false;
		}
		
		public void close() {
			if(sCurrentInstance != null)
				XPromoActivity.sCurrentInstance.finish();
		}
		
		public void updateStoredUrl(String newUrl) {
			XPromoActivity.updateUrl(newUrl);
		}
		
		/**
		 * launchApplication
		 * 
		 * Parses the supplied value as a JSONObject and attempts to open the first installed
		 * application from its "packages" array. If none can be launched, the URL under the
		 * key "marketUrl" is opened instead.
		 * 
		 */
		public void launchApplication(String valueString) {
			
			if(sCurrentInstance == null) {
				Log.e(TAG, "Attempt to launch application without displaying page to user!");
			} else {

				// First thing we do is show the loading overlay
				showLoadingOverlay();
				
				if(valueString != null && valueString.length() >= 2) {
					
					JSONObject jsonObj = null;
					
					try {
						jsonObj = new JSONObject(valueString);
					} catch(JSONException e) {
						Log.e(TAG, "Error parsing JSON Object from server", e);
					}
					
					if(jsonObj != null) {
						
						JSONArray package_list = null;
						JSONArray game_ids = null;
						
						String packageName = null;
						
						try {
							package_list = jsonObj.getJSONArray("packages");
						} catch (JSONException e) {
							Log.e(TAG, "Error parsing JSON Array packages", e);
						}
						
						if(jsonObj.has("ids")) {
							try {
								game_ids = jsonObj.getJSONArray("ids");
							} catch (JSONException e) {
								Log.e(TAG, "Error parsing JSON Array gameids", e);
							}
						}

						// now parse that array of packages attempting to find one that's installed
						
						boolean appLaunchSuccess = false;	
						
						if(package_list != null && package_list.length() > 0) {
							for(int i = 0; i < package_list.length(); i++) {
								try {
									packageName = package_list.getString(i);
									
									appLaunchSuccess = XPromoActivity.sCurrentInstance.openApplication(packageName);
									
									if(appLaunchSuccess) {
										// track ad clicked (ie app successfully launched)
										try {
											if(game_ids != null && game_ids.length() >= i) {
												MSCTrack tracker = MSCTrack.getInstance(sCurrentInstance);
												switch(AUTH_MODE) {
													case AUTH_ZID:
														tracker.adClicked(sAppId, sZid, sUuid, 
																Integer.parseInt(sGameId), 
																game_ids.getInt(i));
														break;
													case AUTH_FB_NO_ZID:
													case AUTH_FB_ZID:
														tracker.adClicked(sAppId, 1, 
																sUid, sUuid, 
																Integer.parseInt(sGameId), 
																game_ids.getInt(i));
														break;
													default:
														break;
												}
											}
										} catch(Throwable t) {
											Log.e(TAG, "error tracking ad click", t);
										}
										break;
									}
								} catch (JSONException e) {
									Log.e(TAG, "Error retrieving string package name from packages array", e);
								}
							}// end for
						}
							
						if(!appLaunchSuccess) {
							// if appLaunchSuccess was a failure, then we attempt to
							//  get the marketUrl string, and load that in browser
							// getString throws if the key is missing, so it is wrapped in a try/catch
							try {
								String marketUrl = jsonObj.getString("marketUrl");
								XPromoActivity.sCurrentInstance.openUrl(marketUrl);
							} catch(JSONException e) {
								Log.e(TAG, "Error retrieving market url from json object", e);
							}
						}
					}
				} // end if valueString is good
			}
		}
		
		// show the loading overlay
		public void showLoading() {
			showLoadingOverlay();
		}
		
		// hide the loading overlay
		public void hideLoading() {
			hideLoadingOverlay();
		}
		
		public boolean isAmazonMarket() {
			boolean ret = false;
			if(sCurrentInstance != null) {
				final Intent intentInfo = new Intent().setAction(Intent.ACTION_VIEW)
						.setData(Uri.parse("market://search?q=foo"));
				PackageManager packageManager = sCurrentInstance.getPackageManager();
				List<ResolveInfo> list = packageManager.queryIntentActivities(intentInfo, 0);
				ret = (list.size() > 0) ? false : true;
			}
			return ret;
		}
		
		public String getPreference(String key) {
			String val = XPromoActivity.readPreference(key);
			if(sJSBroken && sWebView != null) {
				sWebView.loadUrl("javascript: window.gPrefResult="+val);
			}
			return val;
		}
		
		public void setPreference(String key, String val) {			
			if(!URL_PREF_KEY.equals(key) || isPromoUrl(val))
				XPromoActivity.writePreference(key, val);
		}
		
		public void openURL(String httpUrl) {
			XPromoActivity.sCurrentInstance.openUrl(httpUrl);
		}
		
		public void updateCount(String val) {
			int newCount = 0;
			if(val == null || val.equals(""))
				val = "0";
			try {
				newCount = Integer.parseInt(val);
			} catch(Throwable t) {
				Log.e(TAG, "Error parsing count", t);
			}
			XPromoActivity.notifyCountListners(newCount);
		}
		
		public void pageLoadState(String val) {
			int loadState = PromoWebView.STATE_LOADING;
			if(val == null || val.equals(""))
				val = "0";
			try {
				loadState = Integer.parseInt(val);
			} catch(Throwable t) {
				Log.e(TAG, "Error parsing pageLoadState", t);
			}
			PromoWebView.setLoadState(loadState);
		}
		
	};
}
