// Stand-in for Google Maps v1 (com.google.android.maps.MapController): sets the centre and zoom of
// the stand-in MapView.
package com.google.android.maps;

public class MapController {
    private final MapView mMapView;

    MapController(MapView mapView) {
        mMapView = mapView;
    }

    /** Sets the zoom (clamped to 1-21) and returns the one set. */
    public int setZoom(int zoomLevel) {
        return mMapView.applyZoom(zoomLevel);
    }

    public void setCenter(GeoPoint point) {
        mMapView.applyCenter(point);
    }

    public void animateTo(GeoPoint point) {
        mMapView.applyCenter(point);
    }
}
