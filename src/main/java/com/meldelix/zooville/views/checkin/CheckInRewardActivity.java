/*
 * Shows a map screen after a check-in and reports to its caller whether the player starts a
 * safari. startCheckInRewardActivity packs the current location record, the past records, the map
 * key and the parsed reward ids into an Intent and launches this activity for a result. onCreate
 * unpacks them and builds the MapView. It picks the texts by whether the current record is a past
 * check-in, then centers the map and adds the grid overlay. Sound readiness for this activity is
 * switched on when it is both resumed and focused, switched off on pause, and handed back through
 * the sound library when it finishes.
 */
package com.meldelix.zooville.views.checkin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.meldelix.dreamzoo.DreamZooApplication;
import com.meldelix.mobile.localization.ZMLocalization;
import com.meldelix.mobile.location.ZMLocationRecord;
import com.meldelix.mobile.location.ZMLocationRecordManager;
import com.meldelix.mobile.location.ZMLocationRecordType;
import com.meldelix.zooville.activities.ZooVilleGameActivity;
import com.meldelix.zooville.controller.ZooVilleController;
import com.meldelix.zooville.ui.checkin.CheckInMapOverlay;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.andengine.R;

public class CheckInRewardActivity extends MapActivity implements View.OnClickListener {

	public static final String DEBUG_MAP_API_KEY = "YOUR_MAP_API_KEY";
	
	public static final String TAG = CheckInRewardActivity.class.getSimpleName();
	
	public static final String BUNDLE_KEY_CURRENT_LOCATION_RECORD = "curr-loc-record";
	public static final String BUNDLE_KEY_LOCATION_RECORDS = "loc-records";
	public static final String BUNDLE_KEY_MAP_API_KEY = "map-api-key";
	public static final String BUNDLE_KEY_CHECKED_IN_ZONE_ALREADY = "checked-in-zone";

	public static final String REWARD_KEY_TICKET_ID = "ticketID";
	public static final String REWARD_KEY_HABITAT_ID = "habitatID";

	/**
	 * Lets the caller tell a safari start apart from RESULT_OK, which both the cancel button and
	 * the already-checked-in path return.
	 */
	public static final int RESULT_START_SAFARI = 1000;

	private boolean _locationsAvailable;
	private MapView _mapview;
	private static final byte MAP_ZOOM_LEVEL = 15;
	/**
	 * GeoPoint takes microdegrees; for example, latitude 52.5 becomes (int)(52.5 * 1e6) =
	 * 52500000, and the int cast truncates any further fraction.
	 */
	private static final double MEGA = 1e6;

	private ZooVilleController _zooController;
	private ZMLocationRecordManager _locationRecordManager = null;
	private ArrayList<ZMLocationRecord> _oldLocations;
	private ZMLocationRecord _playerLocation;

	private int _rewardTicketId;
	private int _rewardHabitatId;
	
	private boolean _alreadyCheckedIn = false;

	/**
	 * Leaving with the home key finishes the screen, which also runs the sound hand-off in
	 * finish().
	 */
	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String mapApiKey = null;
		
		Bundle bundle = getIntent().getExtras();
		// Without extras, _locationsAvailable stays false; the map is then neither centered nor
		// given an overlay.
		if (bundle != null) {
			_locationsAvailable = true;
			// Assumes the current record is present whenever extras exist; it is dereferenced a
			// few lines below.
			_playerLocation = (ZMLocationRecord) bundle.getParcelable(BUNDLE_KEY_CURRENT_LOCATION_RECORD);
			_oldLocations = bundle.getParcelableArrayList(BUNDLE_KEY_LOCATION_RECORDS);
			// Both ids default to -1 when the launcher did not put them, for example when reward
			// info was absent or did not parse.
			_rewardTicketId = bundle.getInt(REWARD_KEY_TICKET_ID, -1);
			_rewardHabitatId = bundle.getInt(REWARD_KEY_HABITAT_ID, -1);
			mapApiKey = bundle.getString(BUNDLE_KEY_MAP_API_KEY);
			
			// The already-checked-in mode is derived from the record type, not from the boolean
			// extra the launcher also stores.
			if (_playerLocation.getRecordType() == ZMLocationRecordType.PastCheckIn) {
				_alreadyCheckedIn = true;
			}
			
		} else {
			_locationsAvailable = false;
		}

		setContentView(R.layout.check_in_reward_layout);
		
		DreamZooApplication dreamZooApplication = (DreamZooApplication) getApplication();
		_zooController = dreamZooApplication.getController();
		_locationRecordManager = _zooController.getLocationRecordManager();

		FrameLayout mapContainer = (FrameLayout) findViewById(R.id.check_in_reward_mapview_container);
		
		TextView safariTitle = (TextView) findViewById(R.id.check_in_reward_title);
		TextView safariInfotext = (TextView) findViewById(R.id.check_in_reward_infotext);
		TextView mapText = (TextView) findViewById(R.id.check_in_reward_map_text);
		
		Button dialogButton = (Button) findViewById(R.id.check_in_reward_button);
		ImageButton cancelButton = (ImageButton) findViewById(R.id.cancel_button);

		ZMLocalization localizer = _zooController.getLocalizationManager();
		
		// MapView is constructed with the key, so a missing key is replaced by an empty string
		// first.
		if (mapApiKey == null) {
			mapApiKey = "";
		}
		
		_mapview = new MapView(this, mapApiKey);
		mapContainer.addView(_mapview, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

		// Already checked in: the button only acknowledges. Otherwise, the button starts the
		// expedition.
		if (_alreadyCheckedIn) {
			
			safariTitle.setText(localizer.translate("Main", "CheckInTitleFailure"));
			safariInfotext.setText(localizer.translate("Main", "CheckInAlreadyHere"));
			mapText.setText(localizer.translate("Main", "CheckInGridAlreadyHere"));
			dialogButton.setText(localizer.translate("Main", "OK"));
			
		} else {
			
			safariTitle.setText(localizer.translate("Main", "CheckInTitleSuccess"));
			safariInfotext.setText(localizer.translate("Main", "CheckInExpeditionEarned"));
			mapText.setText("");
			dialogButton.setText(localizer.translate("Main", "CheckInStartExpedition"));
		}

		dialogButton.setOnClickListener(this);

		// Cancel always returns RESULT_OK, so the caller never starts a safari from it.
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});

		// Centering and the overlay need _playerLocation, which is only set when extras were
		// present.
		if (_locationsAvailable) {
			GeoPoint currentGeoPoint = new GeoPoint((int) (_playerLocation.getLatitude() * MEGA), (int) (_playerLocation.getLongitude() * MEGA));

			_mapview.getController().setZoom(MAP_ZOOM_LEVEL);
			_mapview.getController().setCenter(currentGeoPoint);
			_mapview.setClickable(false);
			generateOverlayGrid();
		}
	}

	/**
	 * Sounds are enabled either here or in onResume, whichever event comes last, so they only turn
	 * on once the activity is both resumed and focused.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			setReadyToPlaySounds(true);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (hasWindowFocus()) {
			setReadyToPlaySounds(true);
		}
	}

	/**
	 * Disables sounds on pause; they come back only through the focus and resume checks above.
	 */
	@Override
	public void onPause() {
		super.onPause();
		setReadyToPlaySounds(false);
	}

	/**
	 * All exits pass through here: cancel, the main button and onUserLeaveHint. Each one therefore
	 * starts the sound owner transition before the activity closes.
	 */
	@Override
	public void finish() {
		ZooVilleGameActivity zooActivity = _zooController.getVilleGameActivity();
		if (zooActivity != null) {
			zooActivity.getSoundLibrary().startOwnerTransition(this);
		}
		super.finish();
	}

	/**
	 * Does nothing when the controller has no game activity.
	 */
	public void setReadyToPlaySounds(boolean val) {
		ZooVilleGameActivity zooActivity = _zooController.getVilleGameActivity();
		if (zooActivity != null) {
			zooActivity.getSoundLibrary().setReadyToPlay(this, val);
		}
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	public void onClick(View v) {
		// Already checked in: returns plain RESULT_OK with no data. Otherwise, plays a sound and
		// returns RESULT_START_SAFARI with the ticket and habitat ids, which may be -1.
		if (_alreadyCheckedIn) {
			setResult(RESULT_OK);
		} else {
			_zooController.playSound("safari_select");
			Intent data = new Intent();
			data.putExtra(REWARD_KEY_TICKET_ID, _rewardTicketId);
			data.putExtra(REWARD_KEY_HABITAT_ID, _rewardHabitatId);
			setResult(RESULT_START_SAFARI, data);
		}
		
		finish();
	}

	private void generateOverlayGrid() {
		// Adds a single CheckInMapOverlay built from the record manager, the past records and the
		// player's record.
		List<Overlay> mapOverlays = _mapview.getOverlays();

		CheckInMapOverlay mapOverlay = new CheckInMapOverlay(this, _locationRecordManager, _oldLocations, _playerLocation);
		mapOverlays.add(mapOverlay);
	}

	/**
	 * 
	 * @param parentActivity the activity to start this from
	 * @param requestCode the request code to identify the calling thread if you are using custom requests but otherwise ignore
	 * @param mapApiKey the map API key
	 * @param alreadyCheckedIn if this is true it means the user is only looking at the grid and cannot start a new expedition
	 * @param currentLocation the location for the current checkin grid
	 * @param locationRecords the old locations
	 * @param rewardInfo the reward dictionary; "ticketID" says which ticket you are awarding and "habitatID" stores the habitat (if any) this checkin grid is in
	 */
	public static void startCheckInRewardActivity(Activity parentActivity, int requestCode, String mapApiKey, boolean alreadyCheckedIn, ZMLocationRecord currentLocation, List<ZMLocationRecord> locationRecords, Map<String, String> rewardInfo) {
		Intent intent = new Intent(parentActivity, CheckInRewardActivity.class);
		intent.putExtra(BUNDLE_KEY_CHECKED_IN_ZONE_ALREADY, alreadyCheckedIn);
		intent.putExtra(BUNDLE_KEY_CURRENT_LOCATION_RECORD, currentLocation);
		
		if (mapApiKey != null) {
			intent.putExtra(BUNDLE_KEY_MAP_API_KEY, mapApiKey);
		}
		
		// A single try covers both ids. For example, ticketID "abc" throws before habitatID is
		// read, so neither extra is put and both read back as -1 in onCreate.
		if (rewardInfo != null) {
			try {
				String ticketIDStr = rewardInfo.get(REWARD_KEY_TICKET_ID);
				if (ticketIDStr != null) {
					int ticketID;
					ticketID = Integer.parseInt(ticketIDStr);
					intent.putExtra(REWARD_KEY_TICKET_ID, ticketID);
				}

				String habitatIDStr = rewardInfo.get(REWARD_KEY_HABITAT_ID);
				if (habitatIDStr != null) {
					int habitatID;
					habitatID = Integer.parseInt(habitatIDStr);
					intent.putExtra(REWARD_KEY_HABITAT_ID, habitatID);
				}
			} catch (NumberFormatException e) {
				Log.w(TAG, e.getMessage());
			}

		}

		// putParcelableArrayListExtra needs an ArrayList, so the list is copied. locationRecords
		// must not be null.
		ArrayList<ZMLocationRecord> temp = new ArrayList<ZMLocationRecord>(locationRecords);
		intent.putParcelableArrayListExtra(BUNDLE_KEY_LOCATION_RECORDS, temp);

		// Starts the sound owner transition from the game activity before launching; finish() in
		// this class starts the transition back.
		if (parentActivity instanceof ZooVilleGameActivity) {
			((ZooVilleGameActivity) parentActivity).getSoundLibrary().startOwnerTransition(parentActivity);
		}

		parentActivity.startActivityForResult(intent, requestCode);
	}
}
