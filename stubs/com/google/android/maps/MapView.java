// Stand-in for Google Maps v1 (com.google.android.maps.MapView): a plain View that keeps its centre,
// zoom and overlays, and draws its overlays on a plain background (no map tiles; nothing is fetched).
// The API key is kept but never checked.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
    public static final int MIN_ZOOM = 1;
    public static final int MAX_ZOOM = 21;
    private static final int BACKGROUND = Color.rgb(0xE8, 0xE4, 0xD8);

    private final String mApiKey;
    private final MapController mController = new MapController(this);
    private final List<Overlay> mOverlays = new ArrayList<Overlay>();
    private GeoPoint mCenter = new GeoPoint(0, 0);
    private int mZoom = MIN_ZOOM;

    public MapView(Context context, String apiKey) {
        super(context);
        mApiKey = apiKey;
        setWillNotDraw(false);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mApiKey = attrs != null ? attrs.getAttributeValue(null, "apiKey") : null;
        setWillNotDraw(false);
    }

    public String getApiKey() {
        return mApiKey;
    }

    public MapController getController() {
        return mController;
    }

    public List<Overlay> getOverlays() {
        return mOverlays;
    }

    public GeoPoint getMapCenter() {
        return mCenter;
    }

    public int getZoomLevel() {
        return mZoom;
    }

    public int getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    int applyZoom(int zoom) {
        mZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
        invalidate();
        return mZoom;
    }

    void applyCenter(GeoPoint point) {
        if (point != null) {
            mCenter = point;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(BACKGROUND);
        long now = System.currentTimeMillis();
        for (Overlay overlay : new ArrayList<Overlay>(mOverlays)) {
            overlay.draw(canvas, this, true, now);
        }
        for (Overlay overlay : new ArrayList<Overlay>(mOverlays)) {
            overlay.draw(canvas, this, false, now);
        }
    }
}
