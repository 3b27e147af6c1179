package com.meldelix.mobileville.proto;

/** Represents a portion of the animal interaction progress bar. */
public class BonusMarker {
    /**
     * percentage of the progress bar.
     */
    private int _start, _end;
    /**
     * Optional hook set by clients; null until setBonusMarkerEntity is called.
     */
    private IBonusMarkerEntity _bonusMarketEntity;

    /**
     * Width of the center region of the texture, taken off before splitting the rest into the starting and ending regions.
     */
    public static final int CENTER_REGION_WIDTH = 1;

    public BonusMarker(int start, int end) {
        this._start = start;
        this._end = end;
    }

    public IBonusMarkerEntity getBonusMarkerEntity() {
        return _bonusMarketEntity;
    }

    public void setBonusMarkerEntity(IBonusMarkerEntity bonusMarketEntity) {
        this._bonusMarketEntity = bonusMarketEntity;
    }

    public int getStart() {
        return _start;
    }

    public void setStart(int start) {
        this._start = start;
    }

    public int getEnd() {
        return _end;
    }

    public void setEnd(int end) {
        this._end = end;
    }

    /**
     * Start and end are percentages, so start 25 on a 200-pixel bar gives 50 pixels.
     */
    public float getStartAsPixels(int progressBarLength) {
        return ((float) (_start) * 1.0f / 100.0f) * progressBarLength;
    }

    public float getWidthAsPixels(int progressBarLength) {
        return (((float) (_end) - (float) _start) * 1.0f / 100.0f) * progressBarLength;
    }

    /**
     * Calculates the start, center and end regions of the bonus marker texture as x, y, width, height quadruples.
     * 
     * @param textureWidth
     *            The bonus marker texture width.
     * @param textureHeight
     *            The bonus marker texture height.
     * @return Atlas region parameter.
     */
    public static int[] getBackgroundTextureBounds(int textureWidth, int textureHeight) {
        // Three consecutive x, y, width, height quadruples: start at 0, center after it, end flush
        // with the right edge.
        int[] result = new int[12];
        // Example: a 21-pixel texture minus the 1-pixel center leaves 10 pixels for each end
        // region.
        int endRegionWidth = (textureWidth - CENTER_REGION_WIDTH) / 2;
        // start region
        result[0] = 0;
        result[1] = 0;
        result[2] = endRegionWidth;
        result[3] = textureHeight;
        // center region
        result[4] = endRegionWidth;
        result[5] = 0;
        result[6] = 1;
        result[7] = textureHeight;
        // end region
        result[8] = textureWidth - endRegionWidth;
        result[9] = 0;
        result[10] = endRegionWidth;
        result[11] = textureHeight;
        return result;
    }

    @Override
    public String toString() {
        return String.format("{start:%d, end:%d}", _start, _end);
    }

    /**
     * Interface for clients to hook in state-specific logic.
     */
    public interface IBonusMarkerEntity {
        public void animateTap(String tapType, boolean isSucceeded);
    }
}
