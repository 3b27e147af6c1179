/*
 * Draws check-in cells as rectangles over a map view, one per location record. Each cell is placed
 * by its grid offset from the current record, whose cell sits at the map's centre. Cell size is a
 * fixed grid size scaled by screen density. Every record type is drawn with one shared Paint whose
 * style, width and colour carry over between calls, so the order of setter calls decides how each
 * rectangle looks.
 */
package com.meldelix.zooville.ui.checkin;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.meldelix.mobile.location.ZMLocationRecord;
import com.meldelix.mobile.location.ZMLocationRecordManager;
import com.meldelix.mobile.location.ZMLocationRecordType;

import java.util.List;

import org.andengine.R;

public class CheckInMapOverlay extends Overlay {

    private static final short GRID_TEXT_MARGIN = 10;
    private static final float GRID_TEXT_SIZE = 16;
    private static final short GRID_SIZE_X = 86;
    private static final short GRID_SIZE_Y = 108;

    private static final float STROKE_THIN = 1;
    private static final float STROKE_MEDIUM = 3;
    private static final float STROKE_THICK = 5;

    /**
     * Built on the first draw from the map view's size and reused after; a 480 by 800 map at
     * density 1.5 gives left 175, top 319, right 304 and bottom 481 by integer division.
     */
    private Rect _centerRectangle;
    /**
     * Grid coordinates of the current record; every record's offset is measured from these.
     */
    private int gridOriginX;
    private int gridOriginY;
    private int _scaledGridSizeX;
    private int _scaledGridSizeY;
    private Paint _paint;
    private Resources _resources;
    private ZMLocationRecordManager _locationRecordManager;
    private List<ZMLocationRecord> _locationRecords;
    private ZMLocationRecord _currentLocationRecord;

    public CheckInMapOverlay(Context ctx, ZMLocationRecordManager locationRecordManager, List<ZMLocationRecord> locationRecords, ZMLocationRecord currentLocationRecord) {
        _locationRecordManager = locationRecordManager;
        _locationRecords = locationRecords;
        _currentLocationRecord = currentLocationRecord;

        gridOriginX = _locationRecordManager.gridX(this._currentLocationRecord.getLongitude());
        gridOriginY = _locationRecordManager.gridY(this._currentLocationRecord.getLatitude());

        DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();

        // Truncated to int, so at density 1.5 the cells are 129 by 162 pixels.
        _scaledGridSizeX = (int) (GRID_SIZE_X * metrics.density);
        _scaledGridSizeY = (int) (GRID_SIZE_Y * metrics.density);

        _resources = ctx.getResources();
        _paint = new Paint();
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        // The base draw is always called with shadow false, whatever argument arrives.
        super.draw(canvas, mapView, false);

        if (_centerRectangle == null) {
            _centerRectangle = new Rect((mapView.getWidth() - _scaledGridSizeX) / 2, (mapView.getHeight() - _scaledGridSizeY) / 2, (mapView.getWidth() + _scaledGridSizeX) / 2, (mapView.getHeight() + _scaledGridSizeY) / 2);
        }

        for (ZMLocationRecord locationRecord : _locationRecords) {
            int offsetX;
            int offsetY;

            // Only the Y offset is negated, so a record with a larger grid Y than the origin is
            // drawn above centre, while a larger grid X is drawn to the right.
            offsetX = _locationRecordManager.gridX(locationRecord.getLongitude()) - gridOriginX;
            offsetY = -(_locationRecordManager.gridY(locationRecord.getLatitude()) - gridOriginY);

            // Offsets count whole cells, so a record whose grid X and Y each exceed the origin's
            // by one gets offsets 1 and -1 and, at density 1.5, is shifted 129 pixels right and
            // 162 up.
            Rect cellRect = rectFromRectOffset(_centerRectangle, _scaledGridSizeX * offsetX, _scaledGridSizeY * offsetY);

            if (locationRecord.getRecordType() == ZMLocationRecordType.Available) {

                // The border leaves the paint in stroke style, so the green rectangle drawn next
                // is an outline, not a fill.
                drawBlackBorder(canvas, cellRect);
                _paint.setStrokeWidth(STROKE_MEDIUM);
                _paint.setColor(_resources.getColor(R.color.checkin_line_green));
                canvas.drawRect(cellRect, _paint);

            } else if (locationRecord.getRecordType() == ZMLocationRecordType.PastCheckIn) {

                // Filled gray first, then the thin black border goes on top.
                _paint.setStrokeWidth(STROKE_THIN);
                _paint.setStyle(Paint.Style.FILL);
                _paint.setColor(_resources.getColor(R.color.checkin_cell_gray));
                canvas.drawRect(cellRect, _paint);
                drawBlackBorder(canvas, cellRect);

            } else if (locationRecord.getRecordType() == ZMLocationRecordType.NewCheckIn) {
                _paint.setStrokeWidth(STROKE_THICK);
                _paint.setStyle(Paint.Style.FILL);
                _paint.setColor(_resources.getColor(R.color.checkin_cell_green));
                canvas.drawRect(cellRect, _paint);
                drawBlackBorder(canvas, cellRect);
                // Reset because drawBlackBorder left the width thin and the style as stroke, so
                // this draws a thick green outline over the green fill.
                _paint.setStrokeWidth(STROKE_THICK);
                _paint.setColor(_resources.getColor(R.color.checkin_line_green));
                canvas.drawRect(cellRect, _paint);
            }
        }
    }

    private void drawBlackBorder(Canvas canvas, Rect outerRect) {

        // All three properties are left as set here, and callers either rely on them or override
        // them afterwards.
        _paint.setStyle(Paint.Style.STROKE);
        _paint.setStrokeWidth(STROKE_THIN);
        _paint.setColor(Color.BLACK);
        canvas.drawRect(outerRect, _paint);
    }

    private Rect rectFromRectOffset(Rect r, int xOffset, int yOffset) {
        // Copies the rectangle so the cached centre rectangle itself is never moved.
        Rect retval = new Rect(r);

        retval.offset(xOffset, yOffset);

        return retval;
    }
}
