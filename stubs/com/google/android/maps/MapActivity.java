// Stand-in for Google Maps v1 (com.google.android.maps.MapActivity): the Activity base a MapView must
// live in. Nothing to set up here, as the stand-in MapView fetches nothing.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

    /** Whether the activity shows a route (the maps terms asked apps to say). */
    protected abstract boolean isRouteDisplayed();

    protected boolean isLocationDisplayed() {
        return false;
    }
}
