package com.meldelix.sdk.msc;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.meldelix.sdk.sgs.R;
import com.meldelix.sdk.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * An onscreen cross-promotion button.
 * Opens the cross-promotion activity when clicked and shows a message count badge.
 */
public class XPromoButton extends FrameLayout implements XPromoCountListener {
    
    /**
     * Normal size button, when setting button image
     */
	public static final int BUTTON_LARGE = 0;
	/**
	 * Smaller 'badge'-style button, when setting button image
	 */
	public static final int BUTTON_SMALL = 1;
	
	private static final String TAG = XPromoButton.class.getSimpleName();
    private static final boolean DEBUG_LOGGING = false;
    private static final String MSC_INBOX_VIEWED_KEY = "lastViewed";
	
	/**
	 * Static, so once any button enables inbox mode every button instance polls the inbox count.
	 */
	private static boolean sInboxMode = false;
	/**
	 * Milliseconds; static and read when polling is scheduled, so a new delay only applies to
	 * polling scheduled after it is set.
	 */
	private static long INITIAL_LOAD_DELAY = 15000;
	/**
	 * One minute between badge polls, in milliseconds.
	 */
	private static long BADGE_UPDATE_FREQ = 1 * 60 * 1000;
	
	private final XPromoActivity.PromoWebView mWebView = null;
	private String mGameId;
	private String mUid;
	private String mAccessToken;
	private String mExpires;
	private String mZid;
	private String mMasterZid;
	private String mAppId;
	private String mUuid;
	
	private TextView mCounter;
	private ImageButton mButton;
	private TextView mText;
	private Timer mBadgeTimer;
	
	
	/**
	 * Shared by all buttons and holds weak references, so a listener that is no longer strongly
	 * held elsewhere silently stops being notified.
	 */
	private static ArrayList<WeakReference<OnClickListener>> sClickListeners;
	
	
	
	/**
	 * Constructor from XML layout
	 * @param context the context to draw within
	 * @param attrs attributes defined in XML
	 */
	public XPromoButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	    init(context);
	}
	
	/**
	 * Constructor from code
	 * @param context the context to draw within
	 * @param attrs attributes defined in XML
	 * @param gameId the game ID
	 */
	public XPromoButton(Context context, AttributeSet attrs, String gameId) {
		super(context, attrs);
		
	    init(context);
	    setValues(gameId, null, null, null, null, null, null, null);
	}
	
	/**
	 * Constructor from code
	 * @param context the context to draw within
	 * @param attrs attributes defined in XML
	 * @param gameId the game ID
	 * @param zid the current user's Meldelix ID
	 * @param masterZid the current user's master Meldelix ID
	 * @param uuid the UUID
	 * @param appId the app ID
	 */
	public XPromoButton(Context context, AttributeSet attrs, String gameId, String zid, String masterZid, String uuid, String appId) {
		super(context, attrs);
		
	    init(context);
	    setValues(gameId, null, null, null, zid, masterZid, uuid, appId);
	}
	
	/**
	 * Constructor from code
	 * @param context the context to draw within
	 * @param attrs attributes defined in XML
	 * @param gameId the game ID
	 * @param fbUid the current user's Facebook UID
	 * @param fbAccessToken the current user's Facebook access token
	 * @param fbExpires the current user's Facebook token expiration
	 * @param uuid the UUID
	 * @param appId the app ID
	 */
	public XPromoButton(Context context, AttributeSet attrs, String gameId, String fbUid, String fbAccessToken, String fbExpires, String uuid, String appId) {
		super(context, attrs);
		
	    init(context);
	    setValues(gameId, fbUid, fbAccessToken, fbExpires, null, null, uuid, appId);
	}
	
	/**
	 * Constructor from code
	 * @param context the context to draw within
	 * @param attrs attributes defined in XML
	 * @param gameId the game ID
	 * @param fbUid the current user's Facebook UID
	 * @param fbAccessToken the current user's Facebook access token
	 * @param fbExpires the current user's Facebook token expiration
	 * @param zid the current user's Meldelix ID
	 * @param masterZid the current user's master Meldelix ID
	 * @param uuid the UUID
	 * @param appId the app ID
	 */
	public XPromoButton(Context context, AttributeSet attrs, String gameId, String fbUid, String fbAccessToken, String fbExpires, String zid, String masterZid, String uuid, String appId) {
		super(context, attrs);
		
	    init(context);
	    setValues(gameId, fbUid, fbAccessToken, fbExpires, zid, masterZid, uuid, appId);
	}
	
	/**
	 * Initialize the button
	 * @param context the context to draw within
	 */
	private void init(Context context) {
		LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService
			      (Context.LAYOUT_INFLATER_SERVICE);
			
		layoutInflater.inflate(R.layout.x_promo_button, this);
		
		// Runs on every button construction, before the child views are looked up.
		XPromoActivity.runBridgeTest(context);
		
		mCounter = (TextView) findViewById(R.id.x_promo_button_counter);
		mButton = (ImageButton) findViewById(R.id.x_promo_image_button);
		mText = (TextView) findViewById(R.id.x_promo_text);
		
		// Hides the badge until the first poll reports a count.
		setButtonCount(0);
		mText.setVisibility(View.GONE);
		
		mButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Context c = v.getContext();
				// The activity is launched before the extra listeners hear about the click.
				showXPromo(c);
				notifyClickListeners();
			}
			
		});
		
		// Created lazily by the first button; add and remove assume at least one button has been
		// constructed.
		if (sClickListeners == null) {
			sClickListeners = new ArrayList<WeakReference<OnClickListener>>();
		}
		
		// Poll the badge count periodically after the initial delay
		// The Timer is cancelled when the view is detached and scheduled again when it is
		// reattached. With the defaults the first poll is at 15 s, then every 60
		// s.
		startBadgeTimer();
	}
	
	private void startBadgeTimer() {
		mBadgeTimer = new Timer();
		mBadgeTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				getBadgeCount();
			}
			
		}, INITIAL_LOAD_DELAY, BADGE_UPDATE_FREQ);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mBadgeTimer == null) {
			startBadgeTimer();
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mBadgeTimer != null) {
			mBadgeTimer.cancel();
			mBadgeTimer = null;
		}
	}
	
	/**
	 * Sets the period of time (in seconds) between creating the button and polling for its new count
	 * @param seconds
	 */
	public static void setPageLoadDelay(long seconds) {
		// Negative values are ignored. Example: 0 s gives 0 ms, raised to the 100 ms floor; 5 s
		// gives 5000 ms.
		if (seconds >= 0) {
			// Large inputs overflow the multiplication; no upper bound is checked.
			INITIAL_LOAD_DELAY = seconds * 1000; //convert to milliseconds
			if (INITIAL_LOAD_DELAY < 100) {
				INITIAL_LOAD_DELAY = 100;
			}
		}
	}
	

    /**
     * Returns milliseconds, not the seconds passed to setPageLoadDelay.
     */
    public static long getPageLoadDelay() {
        return INITIAL_LOAD_DELAY;
    }
	
	/**
	 * start a background operation to get the message inbox count
	 */
	private void getBadgeCount() {
		Bundle extras = new Bundle();
        extras.putString("gid", mGameId);
        extras.putString("uid", mUid);
        extras.putString("aToken", mAccessToken);
        extras.putString("exp", mExpires);
        extras.putString("zid", mZid);
        extras.putString("mzid", mMasterZid);
        extras.putString("appId", mAppId);
        extras.putString("uuid", mUuid);
        // Pushes the current identity values to XPromoActivity on every poll, whether or not inbox
        // mode is on.
        XPromoActivity.setExtras(extras);
        
		MSCCounter counter = new MSCCounter();
		int currentAuth = XPromoActivity.getAuthMode();
		// Without inbox mode nothing is requested and the badge stays as last set.
		if (sInboxMode) {
			try {
				SharedPreferences sp = this.getContext().getSharedPreferences("XPromoActivity_Prefs", Context.MODE_PRIVATE);
				String lastViewed = null;
				// A missing key leaves lastViewed null, which is passed through to the counter as
				// is.
				if (sp.contains(MSC_INBOX_VIEWED_KEY)) {
					lastViewed = sp.getString(MSC_INBOX_VIEWED_KEY, null);
				}
				// Auth mode 3 sends the Facebook credentials along with the Meldelix IDs; any other
				// mode sends only the IDs.
				if (currentAuth == 3) {
					counter.getInboxCount(mGameId, mUid, mAccessToken, mExpires, mZid, mMasterZid, lastViewed, this);
				} else {
					counter.getInboxCount(mGameId, mZid, mMasterZid, lastViewed, this);
				}
			} catch (Throwable t) {
				Log.e(TAG, "Error trying to poll for inbox count", t);
			}
		}
	}
	
	
	/**
	 * Debug mode is switched on only around the override and then restored to its previous value.
	 */
	public static void setInboxMode(String inboxUrl) {
		boolean prevMode = XPromoActivity.getDebugMode();
		XPromoActivity.setDebugMode(true);
		XPromoActivity.overridePromoUrl(inboxUrl);
		XPromoActivity.setDebugMode(prevMode);
		sInboxMode = true;
	}
	
	
	/**
	 * Sets the values of this button. Null arguments leave the current value unchanged,
	 * empty strings clear it.
	 * @param gameId the game ID
	 * @param fbUid the current user's Facebook UID
	 * @param fbAccessToken the current user's Facebook access token
	 * @param fbExpires the current user's Facebook token expiration
	 * @param zid the current user's Meldelix ID
	 * @param masterZid the current user's master Meldelix ID
	 * @param uuid the UUID
	 * @param appId the app ID
	 */
	public void setValues(String gameId, String fbUid, String fbAccessToken, String fbExpires, String zid, String masterZid, String uuid, String appId) {
		// Example: null keeps the old game ID, "" clears it to null, "abc" stores "abc".
		if (gameId != null) {
			mGameId = gameId.equals("") ? null : gameId;
		}
		if (fbUid != null) {
			mUid = fbUid.equals("") ? null : fbUid;
		}
		if (fbAccessToken != null) {
			mAccessToken = fbAccessToken.equals("") ? null : fbAccessToken;
		}
		if (fbExpires != null) {
			mExpires = fbExpires.equals("") ? null : fbExpires;
		}
		if (zid != null) {
			mZid = zid.equals("") ? null : zid;
		}
		if (masterZid != null) {
			mMasterZid = masterZid.equals("") ? null : masterZid;
		}
		if (uuid != null) {
			mUuid = uuid.equals("") ? null : uuid;
		}
		if (appId != null) {
			mAppId = appId.equals("") ? null : appId;
		}
		
		// mWebView is final and always null, so this reload never runs.
		if (mWebView != null) {
			mWebView.loadUrl(XPromoActivity.getPromoUrl());
		}
	}
	
	/**
	 * Sets the values of this button
	 * @param gameId the game ID
	 * @param fbUid the current user's Facebook UID
	 * @param fbAccessToken the current user's Facebook access token
	 * @param fbExpires the current user's Facebook token expiration
	 * @param uuid the UUID
	 * @param appId the app ID
	 */
	public void setValues(String gameId, String fbUid, String fbAccessToken, String fbExpires, String uuid, String appId) {
		setValues(gameId, fbUid, fbAccessToken, fbExpires, null, null, uuid, appId);
	}
	
	/**
	 * Sets the values of this button
	 * @param gameId the game ID
	 * @param zid the current user's Meldelix ID
	 * @param masterZid the current user's master Meldelix ID
	 * @param uuid the UUID
	 * @param appId the app ID
	 */
	public void setValues(String gameId, String zid, String masterZid, String uuid, String appId) {
		setValues(gameId, null, null, null, zid, masterZid, uuid, appId);
	}
    
    /**
     * Sets the game ID of this button
     * @param gameId the game ID
     */
    public void setValues(String gameId) {
        // The one-argument form leaves every other stored value unchanged.
        setValues(gameId, null, null, null, null, null);
    }
	
	/**
	 * Displays the cross-promotion window.
	 * Starts the X-promo activity and then resets the count to 0.
	 * @param c the context to use when launching the activity
	 */
	public void showXPromo(Context c) {
		// Clears any web view held by XPromoActivity before launching a fresh activity.
		XPromoActivity.setWebView(null);
		Intent i = new Intent(c, XPromoActivity.class);
		i.putExtra("gid", mGameId);
		i.putExtra("uid", mUid);
		i.putExtra("aToken", mAccessToken);
		i.putExtra("exp", mExpires);
		i.putExtra("zid", mZid);
		i.putExtra("mzid", mMasterZid);
		i.putExtra("appId", mAppId);
		i.putExtra("uuid", mUuid);
		c.startActivity(i);
		
		// Posted so the badge reset happens on the UI thread after the launch request.
		this.post(new Runnable() {

			@Override
			public void run() {
				setButtonCount(0);
			}
			
		});
	}
	
	/**
	 * Sets the count of messages this button is displaying
	 * @param count a number
	 */
	private void setButtonCount(int count) {
		// Zero or negative hides the badge; above 99 it shows "99+".
		if (count <= 0) {
			mCounter.setVisibility(View.INVISIBLE);
		} else if (count > 99) {
			mCounter.setVisibility(View.VISIBLE);
			mCounter.setText("99+");
		} else {
			mCounter.setVisibility(View.VISIBLE);
			mCounter.setText("" + count);
		}
	}

	public void setButtonImage(int buttonId) {
		// Any unknown id falls back to the large image.
		switch (buttonId) {
		case BUTTON_SMALL:
			mButton.setBackgroundResource(R.drawable.sgs_x_promo_dog_small);
			break;
		case BUTTON_LARGE:
		default:
			mButton.setBackgroundResource(R.drawable.sgs_x_promo_dog_large);
		}
	}
	
	public void setCustomButtonImage(int resId) {
		mButton.setBackgroundResource(resId);
	}
	
	public void setCustomButtonImage(Drawable d) {
		mButton.setBackgroundDrawable(d);
	}
	
	@Override
	public void updateCount(final int newCount) {
		// May be called from a background thread, so the view update is posted to the UI thread.
		post(new Runnable() {
			
			@Override
			public void run() {
				setButtonCount(newCount);
			}
		});
	}
	
	
	public void addClickListener(OnClickListener newListener) {
		// Removing first keeps a listener from being registered twice.
		removeClickListener(newListener);
		sClickListeners.add(new WeakReference<OnClickListener>(newListener));
	}
	
	public void removeClickListener(OnClickListener removeListener) {
		// Only the first matching entry is removed; cleared references are skipped but stay in the
		// list.
		for (int i = 0; i < sClickListeners.size(); i++) {
			WeakReference<OnClickListener> l = sClickListeners.get(i);
			if (l != null) {
				OnClickListener li = l.get();
				if (li != null && li == removeListener) {
					sClickListeners.remove(i);
					return;
				}
			}
		}
	}
	
	private void notifyClickListeners() {
		for (int i = 0; i < sClickListeners.size(); i++) {
			WeakReference<OnClickListener> l = sClickListeners.get(i);
			if (l != null) {
				OnClickListener li = l.get();
				if (li != null) {
					try {
						// The view passed is the button that was clicked, even though the listener
						// list is shared by all buttons.
						li.onClick(this);
					} catch (Throwable t) {
						Log.e(TAG, "Error notifying listeners of Dog button click", t);
					}
				}
			}
		}
	}

	public void setButtonLabelColor(int color) {
	    mText.setTextColor(color);
	}
	
	public void setButtonLabel(String text) {
		if (text != null && !text.equals("")) {
			mText.setText(text);
			mText.setVisibility(View.VISIBLE);
		} else {
			mText.setVisibility(View.GONE);
		}
	}
	
	public void setButtonLabel(int resId) {
		// Resource ids of 0 or less hide the label instead of loading text.
		if (resId > 0) {
			mText.setText(resId);
			mText.setVisibility(View.VISIBLE);
		} else {
			mText.setVisibility(View.GONE);
		}
	}
	
	public void setButtonLabel(String text, Typeface tf, int style) {
	    setButtonLabel(text);
	    mText.setTypeface(tf, style);
	}
	
	public void setButtonLabel(int resId, Typeface tf, int style) {
        setButtonLabel(resId);
        mText.setTypeface(tf, style);
    }
	
	public void setButtonLabel(String text, float fontSize, int color) {
	    setButtonLabel(text);
	    mText.setTextSize(fontSize);
	    setButtonLabelColor(color);
	}
	
	public void setButtonLabel(int resId, float fontSize, int color) {
        setButtonLabel(resId);
        mText.setTextSize(fontSize);
        setButtonLabelColor(color);
    }
	
	public void setButtonLabel(String text, Typeface tf, int style, float fontSize) {
	    setButtonLabel(text, tf, style);
	    mText.setTextSize(fontSize);
	}
	
	public void setButtonLabel(int resId, Typeface tf, int style, float fontSize) {
        setButtonLabel(resId, tf, style);
        mText.setTextSize(fontSize);
    }
	
	public void setButtonLabel(String text, Typeface tf, int style, float fontSize, int color) {
	    setButtonLabel(text, tf, style, fontSize);
	    setButtonLabelColor(color);
	}
	
	public void setButtonLabel(int resId, Typeface tf, int style, float fontSize, int color) {
        setButtonLabel(resId, tf, style, fontSize);
        setButtonLabelColor(color);
    }
}
