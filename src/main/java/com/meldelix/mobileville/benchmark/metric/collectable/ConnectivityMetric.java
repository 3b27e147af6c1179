/*
 * Publishes the kind of network that is currently active as a short label. The ConnectivityManager
 * is looked up once in the constructor and queried on every sample, and getName maps the result.
 * No active network becomes "None", mobile becomes "WWAN", Wi-Fi becomes "Wifi", and any other
 * type keeps the platform's own type name.
 */
package com.meldelix.mobileville.benchmark.metric.collectable;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityMetric extends BaseCollectableMetric {

	// ===========================================================
	// Constants
	// ===========================================================

	public static final String NAME = "Connectivity";
	
	public static final int CONNECTION_TYPE = 0;

    private static final String[] KEYS = new String[] { "Connection Type" };

	// ===========================================================
	// Fields
	// ===========================================================

    private ConnectivityManager mConnectivityManager;
    
	// ===========================================================
	// Constructors
	// ===========================================================

	public ConnectivityMetric(final Context pContext) {
		super(NAME, KEYS);
		// Kept for the object's lifetime, so samples skip the system service lookup.
		this.mConnectivityManager = (ConnectivityManager) pContext.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	// ===========================================================
	// Methods from SuperClass/Interfaces
	// ===========================================================

	@Override
	protected void updateValues(long pMillisecondsElapsed) throws Exception {
		// Null when there is no active network, a case getName handles.
		final NetworkInfo networkInfo = this.mConnectivityManager.getActiveNetworkInfo();
		final String type = getName(networkInfo);
		this.mValues[CONNECTION_TYPE] = type;
	}

	// ===========================================================
	// Methods
	// ===========================================================

	private static String getName(final NetworkInfo pNetorkInfo) {
		if (pNetorkInfo == null) {
			return "None";
		} else {
			final int networkType = pNetorkInfo.getType();
			switch (networkType) {
			case ConnectivityManager.TYPE_MOBILE:
				return "WWAN";
			case ConnectivityManager.TYPE_WIFI:
				return "Wifi";
			// Covers any other network type by passing through the name that NetworkInfo reports.
			default:
				return pNetorkInfo.getTypeName();
			}
		}
	}

}
