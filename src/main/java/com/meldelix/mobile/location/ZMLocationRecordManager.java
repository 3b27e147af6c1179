/*
 * Turns a device position into a server check-in and reports the outcome to one listener. checkIn
 * picks a recent cached fix or waits for one live update, then sendCheckIn sends a transaction
 * whose CheckInListener handles the reply. Replies feed _pastCheckIns, which buildRecords combines
 * with the current position and its neighbouring grid cells. _pendingFix tracks the single live
 * request, so a new checkIn or the timeout retires the older one; every path that cannot send ends
 * in checkingAborted.
 */
package com.meldelix.mobile.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.meldelix.mobile.transport.ZMTransaction;
import com.meldelix.mobile.transport.ZMTransactionListener;
import com.meldelix.mobile.transport.ZMTransactionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Location check-in. checkIn() gets a fix from Android's LocationManager (a last known fix under
 * MAX_FIX_AGE_MS, else one fresh update within FIX_TIMEOUT_MS) and sends
 * "<controller>.checkIn" {latitude, longitude, gridX, gridY}. The answer may hold "checkIns"
 * [{latitude, longitude}] (earlier check-ins), "alreadyCheckedIn" (true: this cell was checked in
 * before) and "reward" {ticketID, habitatID}. Positions are grouped in square cells of
 * GRID_DEGREES.
 */
public class ZMLocationRecordManager {
    private static final String TAG = ZMLocationRecordManager.class.getSimpleName();

    public static final double GRID_DEGREES = 0.01;
    public static final String FUNCTION_NAME = "checkIn";
    /**
     * A cached fix older than this is ignored, and a live update is requested instead.
     */
    private static final long MAX_FIX_AGE_MS = 10 * 60 * 1000L;
    private static final long FIX_TIMEOUT_MS = 30 * 1000L;

    private final Context _context;
    private final ZMTransactionManager _transactionManager;
    private String _controllerName = "CheckInController";
    private ZMLocationRecordManagerListener _listener;
    /**
     * Holds earlier check-ins learnt from replies or added after a success; every access locks on
     * the list itself.
     */
    private final ArrayList<ZMLocationRecord> _pastCheckIns = new ArrayList<ZMLocationRecord>();
    private final Handler _mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds the listener of the current live-fix request, or null; callbacks and the timeout
     * compare against it to tell whether they are still current.
     */
    private LocationListener _pendingFix;

    public ZMLocationRecordManager(Context context, ZMTransactionManager transactionManager) {
        _context = context;
        _transactionManager = transactionManager;
    }

    public void setControllerName(String controllerName) {
        _controllerName = controllerName;
    }

    public void setListener(ZMLocationRecordManagerListener listener) {
        _listener = listener;
    }

    public void removeListener(ZMLocationRecordManagerListener listener) {
        if (_listener == listener) {
            _listener = null;
        }
    }

    /** Forgets the check-ins learnt from earlier answers. */
    public void clearExistingRecords() {
        synchronized (_pastCheckIns) {
            _pastCheckIns.clear();
        }
    }

    /**
     * Floor rather than truncation keeps negative coordinates in their own cells: longitude 13.456
     * gives 1345, while -0.005 gives -1 rather than 0.
     */
    public int gridX(double longitude) {
        return (int) Math.floor(longitude / GRID_DEGREES);
    }

    public int gridY(double latitude) {
        return (int) Math.floor(latitude / GRID_DEGREES);
    }

    private LocationManager getLocationManager() {
        return (LocationManager) _context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** The network or GPS provider is switched on. */
    public boolean locationProvidersAvailable() {
        try {
            LocationManager lm = getLocationManager();
            return lm != null && (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER) || lm.isProviderEnabled(LocationManager.GPS_PROVIDER));
        } catch (Exception e) {
            return false;
        }
    }

    public void checkIn() {
        if (!locationProvidersAvailable()) {
            aborted();
            return;
        }
        final LocationManager lm = getLocationManager();
        try {
            Location best = null;
            // Among the enabled providers, the newest fix younger than MAX_FIX_AGE_MS wins,
            // whichever provider supplied it.
            for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
                if (!lm.isProviderEnabled(provider)) continue;
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && System.currentTimeMillis() - l.getTime() < MAX_FIX_AGE_MS && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
            if (best != null) {
                sendCheckIn(best.getLatitude(), best.getLongitude());
                return;
            }
            // Network is preferred for the live request, and GPS is used only when network is off;
            // locationProvidersAvailable found at least one of the two on just above.
            final String provider = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
            final LocationListener fix = new LocationListener() {
                public void onLocationChanged(Location location) {
                    // Updates for a request that was replaced or timed out are ignored here, and
                    // clearing _pendingFix before sending makes any further update of this
                    // listener return early, so one request sends at most once.
                    if (_pendingFix != this) return;
                    _pendingFix = null;
                    lm.removeUpdates(this);
                    sendCheckIn(location.getLatitude(), location.getLongitude());
                }

                public void onStatusChanged(String p, int status, Bundle extras) {
                }

                public void onProviderEnabled(String p) {
                }

                public void onProviderDisabled(String p) {
                }
            };
            // Only one live request exists at a time: the older listener is unregistered, and its
            // timeout later finds _pendingFix changed and does nothing.
            if (_pendingFix != null) {
                lm.removeUpdates(_pendingFix);
            }
            _pendingFix = fix;
            // A minimum time and distance of zero ask for the first update as soon as possible,
            // and callbacks come on the main looper, the same thread as the timeout.
            lm.requestLocationUpdates(provider, 0L, 0f, fix, Looper.getMainLooper());
            _mainHandler.postDelayed(new Runnable() {
                public void run() {
                    if (_pendingFix == fix) {
                        _pendingFix = null;
                        lm.removeUpdates(fix);
                        Log.w(TAG, "no location fix in time");
                        aborted();
                    }
                }
            }, FIX_TIMEOUT_MS);
        } catch (SecurityException e) {
            Log.e(TAG, "no location permission", e);
            aborted();
        }
    }

    private void aborted() {
        ZMLocationRecordManagerListener l = _listener;
        if (l != null) {
            l.checkingAborted();
        }
    }

    protected void sendCheckIn(double latitude, double longitude) {
        final ZMLocationRecord current = new ZMLocationRecord(latitude, longitude, ZMLocationRecordType.NewCheckIn);
        JSONObject params = new JSONObject();
        try {
            params.put("latitude", latitude);
            params.put("longitude", longitude);
            params.put("gridX", gridX(longitude));
            params.put("gridY", gridY(latitude));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        ZMTransaction trans = new ZMTransaction(params, new CheckInListener(current), _controllerName, FUNCTION_NAME);
        trans.setPersistentTransaction(false);
        trans.setRequiresResponse(true);
        _transactionManager.addTransaction(trans, true);
    }

    /**
     * The map's records: the current cell, the known earlier check-ins (PastCheckIn) and the
     * eight cells around the current one not checked in yet (Available).
     */
    protected ArrayList<ZMLocationRecord> buildRecords(ZMLocationRecord current) {
        ArrayList<ZMLocationRecord> records = new ArrayList<ZMLocationRecord>();
        records.add(current);
        int cx = gridX(current.getLongitude());
        int cy = gridY(current.getLatitude());
        // Holds the cells already represented, keyed "x,y"; the current cell is entered first so
        // past check-ins in it are not listed again.
        HashMap<String, Boolean> taken = new HashMap<String, Boolean>();
        taken.put(cx + "," + cy, Boolean.TRUE);
        synchronized (_pastCheckIns) {
            for (ZMLocationRecord r : _pastCheckIns) {
                String cell = gridX(r.getLongitude()) + "," + gridY(r.getLatitude());
                // put returns null only for a new cell, so at most one past check-in per cell is
                // kept, the earliest in the list.
                if (taken.put(cell, Boolean.TRUE) == null) {
                    records.add(r);
                }
            }
        }
        // For example, with the current cell at (1345, 5251) and a past check-in in (1346, 5251),
        // seven neighbours are added, each at its cell centre; (cy+1, cx-1) becomes about (52.525,
        // 13.445). The current cell is always taken, so at most eight are added.
        for (int dy = -1; dy <= 1; dy++) {
            for (int dx = -1; dx <= 1; dx++) {
                if (taken.containsKey((cx + dx) + "," + (cy + dy))) continue;
                records.add(new ZMLocationRecord((cy + dy + 0.5) * GRID_DEGREES, (cx + dx + 0.5) * GRID_DEGREES, ZMLocationRecordType.Available));
            }
        }
        return records;
    }

    private void learnCheckIns(JSONObject result) {
        // Check-ins are appended without removing duplicates; buildRecords collapses repeats to
        // one per cell.
        JSONArray list = result == null ? null : result.optJSONArray("checkIns");
        if (list == null) return;
        synchronized (_pastCheckIns) {
            for (int i = 0; i < list.length(); i++) {
                JSONObject o = list.optJSONObject(i);
                if (o != null && o.has("latitude") && o.has("longitude")) {
                    _pastCheckIns.add(new ZMLocationRecord(o.optDouble("latitude"), o.optDouble("longitude"), ZMLocationRecordType.PastCheckIn));
                }
            }
        }
    }

    /**
     * Bound to one sent position; its callbacks update _pastCheckIns and report to whichever
     * listener is set when the reply arrives.
     */
    private class CheckInListener implements ZMTransactionListener {
        private final ZMLocationRecord _current;

        CheckInListener(ZMLocationRecord current) {
            _current = current;
        }

        @Override
        public void succeededWithResult(JSONObject result, ZMTransaction transaction) {
            // The reply is learnt first so the check-ins it returns appear in the records built
            // below.
            learnCheckIns(result);
            ZMLocationRecordManagerListener l = _listener;
            boolean already = result != null && result.optBoolean("alreadyCheckedIn");
            if (already) {
                _current.setRecordType(ZMLocationRecordType.PastCheckIn);
            }
            // The records are built before the current position is stored as past, so it appears
            // only once, as the current record.
            ArrayList<ZMLocationRecord> records = buildRecords(_current);
            if (!already) {
                // A copy is stored so later maps show this cell as checked in, while _current
                // keeps its NewCheckIn type for the listener.
                synchronized (_pastCheckIns) {
                    _pastCheckIns.add(new ZMLocationRecord(_current.getLatitude(), _current.getLongitude(), ZMLocationRecordType.PastCheckIn));
                }
            }
            // The state is updated even when no listener is set; only the report is skipped.
            if (l == null) return;
            if (already) {
                l.failedCheckedIn(_current, records);
                return;
            }
            // Every reward member is passed on as a string, so {"ticketID": 7} becomes "7"; a
            // reply with no reward gives an empty map.
            Map<String, String> reward = new HashMap<String, String>();
            JSONObject r = result == null ? null : result.optJSONObject("reward");
            if (r != null) {
                Iterator<String> keys = r.keys();
                while (keys.hasNext()) {
                    String k = keys.next();
                    reward.put(k, r.optString(k));
                }
            }
            l.successfulCheckIn(_current, records, reward);
        }

        @Override
        public void failedWithResult(JSONObject result, ZMTransaction transaction) {
            learnCheckIns(result);
            ZMLocationRecordManagerListener l = _listener;
            if (l != null) {
                l.failedCheckedIn(_current, buildRecords(_current));
            }
        }

        @Override
        public void maxRetriesReached(ZMTransaction transaction) {
            aborted();
        }
    }
}
