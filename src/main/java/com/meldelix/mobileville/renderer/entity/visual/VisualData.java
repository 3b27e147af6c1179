package com.meldelix.mobileville.renderer.entity.visual;

import com.meldelix.mobileville.entity.PointingArrow;
import com.meldelix.mobileville.enums.ObstructionType;
import com.meldelix.mobileville.obstruction.IObstructionData;

import org.andengine.util.adt.bounds.IIntBounds;

/**
 * The VisualData class.
 * A data object that associates a {@link Visual} to a point on a grid, and also
 * manages some behaviors associated with the visual.
 */
public class VisualData implements IObstructionData {

    /**
     * The {@link PointingArrow} that might be attached, or null if none
     */
    protected PointingArrow _arrow;

    /**
     * The Visual attached to this VisualData.
     */
    protected volatile Visual<?> _visual;

    /**
     * Visible and Gone properties.
     */
    protected boolean _visible = true;
    protected boolean _gone = false;

    /**
     * The x position of the Visual on the grid.
     */
    protected int _gridX;

    /**
     * The y position of the Visual on the grid.
     */
    protected int _gridY;

    /**
     * The subposition in the x and y direction.  Offset from the grid position
     */
    protected float _gridSubX;
    protected float _gridSubY;

    /**
     * The width and height of the Visual, in grid cell units.
     */
    protected int _gridHeight = 1;
    protected int _gridWidth = 1;

    /**
     * Offsets on the pixel level from the grid position.
     */
    protected float _offsetX;
    protected float _offsetY;
    protected float _altitude;

    /**
     * The integer z offset from the grid position.
     */
    protected int _offsetZ;

    /**
     * The rotation... self explanatory
     */
    protected float _rotation = 0;

    /**
     * The skew... self explanatory
     */
    protected float _skewX = 0;
    protected float _skewY = 0;

    /**
     * The scale... self explanatory
     */
    protected float _scaleX = 1;
    protected float _scaleY = 1;

    /**
     * The touch priority is used to determine which is the top node on a given touch action.
     *  The node with the highest touch priority will be the prefered top node touched.
     */
    protected int _touchPriority = 0;

    /**
     * If true, will set the touch priority to the max value. This gaurantees it will always get the touch event if under it
     */
    protected boolean _topPriority = false;

    /**
     * Determines if you can touch the object or not
     */
    protected boolean _isTouchable = true;

    /**
     * Determines if the object is obstructed.  If the object is being dragged around, and it not obstructing  - it's valid
     * It it's obstructed, it cannot be dropped
     */
    protected boolean _isObstructed = false;

    /**
     * Determines if the object is draggable.
     */
    protected boolean _isDragEnabled = false;

    /**
     * Determines if the object is being dragged or not
     */
    protected boolean _isDragging = false;

    /**
     * Determines if the object shows it's footprint
     */
    protected boolean _showFootprint = false;

    /**
     * Should the Visual be flipped horizontally?
     */
    protected boolean _isFlippedHorizontal = false;

    protected ObstructionType mObstructionType;


    //Ghost properties

    /**
     * The x and y drag offset
     */
    protected float _dragOffsetX;
    protected float _dragOffsetY;
    protected int _dragOffsetZ;

    /**
     * The x and y position of the Visual on the grid, during the Dragging operation.
     */
    protected int _dragGridX;
    protected int _dragGridY;

    //Marked Grid position
    protected boolean _markedGrid;           // has marked grid position
    protected int _markedGridX;               // when marked grid position, here is the x position
    protected int _markedGridY;               // here is the y position

    /**
     * onDataChanged and Neighbor bit masks
     */
    public static final int ON_CHANGED_SHOW_FOOTPRINT = 0;
    public static final int ON_CHANGED_OBSTRUCTED = 1;
    public static final int ON_CHANGED_DRAG_ENABLED = 2;

    /**
     * The neighbour masks are separate bits and can be combined with OR for
     * getNeighborMaskBearings. The ON_CHANGED values are plain codes, not bits.
     */
    public static final int NEIGHBOR_MASK_NORTH = 1;
    public static final int NEIGHBOR_MASK_EAST = 2;
    public static final int NEIGHBOR_MASK_WEST = 4;
    public static final int NEIGHBOR_MASK_SOUTH = 8;


    /**
     * Creates the data with no obstruction
     */
    public VisualData() {
        this(ObstructionType.NONE);
    }

    /**
     * The obstruction type sets the bits reported for every cell of the footprint.
     */
    public VisualData(final ObstructionType pObstructionType) {
        mObstructionType = pObstructionType;
    }

    @Override
    public int getObstructionBitsAt(final int pGridX, final int pGridY) {
        // While dragging, obstruction is tested against the drag position, not the committed grid
        // position, so the ghost footprint is what collides. Example: dragging at (5,3) with a 2x2
        // size, world cell (6,4) maps to local (1,1) and is inside.
        return (_isDragging)
                ? getObstructionBitsAtLocal(pGridX - this._dragGridX, pGridY - this._dragGridY)
                : getObstructionBitsAtLocal(pGridX - this._gridX, pGridY - this._gridY);
    }

    @Override
    public int getObstructionBitsAtLocal(final int pLocalGridX, final int pLocalGridY) {
        // Local cells outside [0, width) x [0, height) report no bits, so a point just past the
        // footprint never obstructs. With a 2x1 size, local (2,0) and (0,1) both return 0.
        return (pLocalGridX >= 0 && pLocalGridY >= 0 && pLocalGridX < this._gridWidth && pLocalGridY < this._gridHeight)
                ? mObstructionType.getValue()
                : 0;
    }

    @Override
    public boolean isObstructingAt(final int pGridX, final int pGridY, final int pObstructionBits) {
        return (_isDragging)
                ? isObstructingAtLocal(pGridX - this._dragGridX, pGridY - this._dragGridY, pObstructionBits)
                : isObstructingAtLocal(pGridX - this._gridX, pGridY - this._gridY, pObstructionBits);
    }

    @Override
    public boolean isObstructingAtLocal(final int pLocalGridX, final int pLocalGridY, final int pObstructionBits) {
        // Obstructs only when at least one requested bit overlaps this object's type bits. A mask
        // of 0 never obstructs.
        return (this.getObstructionBitsAtLocal(pLocalGridX, pLocalGridY) & pObstructionBits) != 0;
    }

    /**
     * Grid position of the object when it is not being dragged
     ***/
    @Override
    public int getGridX() {
        return this._gridX;
    }

    @Override
    public int getGridY() {
        return this._gridY;
    }

    public float getGridSubX() {
        return this._gridSubX;
    }

    public float getGridSubY() {
        return this._gridSubY;
    }


    /*///////////////////////////////
	  Bounds accessor functions
	  ////////////////////////////////*/
    @Override
    public int getXMin() {
        // The bounds follow the drag position while dragging, so isNorthOf and the other bearing
        // tests compare against where the object is being dragged.
        return this.isDragging() ? this._dragGridX : this._gridX;
    }

    @Override
    public int getXMax() {
        // Max bounds are exclusive: with x at 4 and width 2, the object covers columns 4 and 5,
        // and getXMax returns 6.
        return this.isDragging() ? this._dragGridX + this._gridWidth : this._gridX + this._gridWidth;
    }

    @Override
    public int getYMin() {
        return this.isDragging() ? this._dragGridY : this._gridY;
    }

    @Override
    public int getYMax() {
        return this.isDragging() ? this._dragGridY + this._gridHeight : this._gridY + this._gridHeight;
    }

    @Override
    public int getGridWidth() {
        return this._gridWidth;
    }

    @Override
    public int getGridHeight() {
        return this._gridHeight;
    }

    /**
     * Set the obstruction type for this tile
     *
     * @param pObstructionType
     */
    public void setObstructionType(final ObstructionType pObstructionType) {
        mObstructionType = pObstructionType;
    }

    /**
     * Get the obstruction bounds
     *
     * @return
     */
    @Override
    public IIntBounds getBounds() {
        return this;
    }

    /**
     * Returns if this location is north of the reference
     *
     * @param referencePoint
     *
     * @return
     */
    public boolean isNorthOf(final VisualData referencePoint) {
        // Uses >= against the exclusive max, so objects sharing an edge count as north, while
        // overlapping ones do not.
        return this.getYMin() >= referencePoint.getYMax();
    }

    /**
     * Returns if this location is south of the reference
     *
     * @param referencePoint
     *
     * @return
     */
    public boolean isSouthOf(final VisualData referencePoint) {
        return this.getYMax() <= referencePoint.getYMin();
    }

    /**
     * Returns if this location is east of the reference
     *
     * @param referencePoint
     *
     * @return
     */
    public boolean isEastOf(final VisualData referencePoint) {
        return this.getXMin() >= referencePoint.getXMax();
    }

    /**
     * Returns if this location is west of the reference
     *
     * @param referencePoint
     *
     * @return
     */
    public boolean isWestOf(final VisualData referencePoint) {
        return this.getXMax() <= referencePoint.getXMin();
    }

    /**
     * Get a set of bits set describing the neighbor positions
     *
     * @param referencePoint
     *
     * @return
     */
    public int getNeighbourMaskFrom(final VisualData referencePoint) {
        // Returns a single bearing, checked in the order north, south, east, west. A diagonal
        // neighbour that is both north and east reports only NORTH. Overlapping objects yield 0.
        return (this.isNorthOf(referencePoint))
                ? NEIGHBOR_MASK_NORTH
                : (this.isSouthOf(referencePoint))
                ? NEIGHBOR_MASK_SOUTH
                : (this.isEastOf(referencePoint))
                ? NEIGHBOR_MASK_EAST
                : (this.isWestOf(referencePoint))
                ? NEIGHBOR_MASK_WEST
                : 0;
    }

    /**
     * Get the neighbor bearings for the given mask
     *
     * @param neighbourMask
     *
     * @return
     */
    public String getNeighborMaskBearings(final int neighbourMask) {

        String bearings;

        // Zero and negative masks both read as NONE. Any positive mask without one of the four
        // known bits would leave an empty string, and removing the trailing comma would then fail.
        if (neighbourMask <= 0) {
            bearings = "NONE";
        } else {
            // The order here, north, east, south, west, differs from the bit order. A mask of 15
            // gives "NORTH,EAST,SOUTH,WEST".
            bearings = (neighbourMask & NEIGHBOR_MASK_NORTH) > 0
                    ? "NORTH," : "";

            bearings += (neighbourMask & NEIGHBOR_MASK_EAST) > 0
                    ? "EAST," : "";

            bearings += (neighbourMask & NEIGHBOR_MASK_SOUTH) > 0
                    ? "SOUTH," : "";

            bearings += (neighbourMask & NEIGHBOR_MASK_WEST) > 0
                    ? "WEST," : "";

            // drop the trailing comma
            bearings = bearings.substring(0, bearings.length() - 1);

        }

        return bearings;

    }

    /**
     * Is the visual gone
     *
     * @return
     */
    public boolean isGone() {
        return _gone;
    }

    /**
     * Set the Gone state of the visual
     */
    public void setGone(final boolean gone) {
        this._gone = gone;
    }

    /**
     * Is the visual visible
     *
     * @return
     */
    public boolean isVisible() {
        return this._visible;
    }

    public void setVisible(final boolean visible) {
        this._visible = visible;
    }

    /**
     * Return the ObstructionType of the data
     *
     * @return
     */
    public ObstructionType getObstructionType() {
        return this.mObstructionType;
    }

    /**
     * Is the given grid coordinate on this object.
     *
     * @param gridX
     * @param gridY
     *
     * @return
     */
    public boolean isOnGridCoordinate(final int gridX, final int gridY) {
        // Checks only the committed grid position and ignores any drag in progress, unlike the
        // bounds accessors.
        return gridX >= _gridX && gridX < _gridX + _gridWidth && gridY >= _gridY && gridY < _gridY + _gridHeight;
    }

    /**
     * Get the pixel level X offset from the grid
     *
     * @return
     */
    public float getOffsetX() {
        return this._offsetX;
    }

    /**
     * Get the pixel level Y offset from the grid
     *
     * @return
     */
    public float getOffsetY() {
        return this._offsetY;
    }

    /**
     * Sets the pixel level X offset from the grid
     *
     * @param pOffsetX
     */
    public void setOffsetX(final float pOffsetX) {
        this._offsetX = pOffsetX;
        this.setPositionDirty();
    }

    /**
     * Set the pixel level Y offset from the grid
     *
     * @param pOffsetY
     */
    public void setOffsetY(final float pOffsetY) {
        this._offsetY = pOffsetY;
        this.setPositionDirty();
    }

    /**
     * Get the pixel level Altitude from the ground
     *
     * @return
     */
    public float getAltitude() {
        return this._altitude;
    }

    /**
     * Set the pixel level Altitude from the ground
     *
     * @param altitude
     */
    public void setAltitude(final float altitude) {
        this._altitude = altitude;
        this.setPositionDirty();
    }


    /**
     * Set the pixel level offset of this object from it's grid position.
     *
     * @param offsetX
     * @param offsetY
     */
    public void setOffset(final float offsetX, final float offsetY) {
        this._offsetX = offsetX;
        this._offsetY = offsetY;
        this.setPositionDirty();
    }

    /**
     * Get the z-offset from the grid
     *
     * @return
     */
    public int getOffsetZ() {
        return this._offsetZ;
    }

    /**
     * Set the z offset from the grid position
     *
     * @param offsetZ
     */
    public void setOffsetZ(final int offsetZ) {
        this._offsetZ = offsetZ;
        this.setPositionDirty();
    }

    public boolean isFlippedHorizontal(){
        return _isFlippedHorizontal;
    }

    public void setFlippedHorizontal(final boolean isFlipped){
        // Does not mark anything dirty, so the visual has to read this flag on its own.
        _isFlippedHorizontal = isFlipped;
    }

    public float getScaleX() {
        return this._scaleX;
    }

    public float getScaleY() {
        return this._scaleY;
    }

    public void setScaleX(final float scaleX) {
        this._scaleX = scaleX;
        this.setTransformationsDirty();
    }

    public void setScaleY(final float scaleY) {
        this._scaleY = scaleY;
        this.setTransformationsDirty();
    }

    public void setScale(final float scaleX, final float scaleY) {
        this._scaleX = scaleX;
        this._scaleY = scaleY;
        this.setTransformationsDirty();
    }

    public void setScale(final float scale) {
        this.setScale(scale, scale);
    }

    public float getSkewX() {
        return this._skewX;
    }

    public float getSkewY() {
        return this._skewY;
    }

    public void setSkewX(final float skewX) {
        this._skewX = skewX;
        this.setTransformationsDirty();
    }

    public void setSkewY(final float skewY) {
        this._skewY = skewY;
        this.setTransformationsDirty();
    }

    public void setSkew(final float skewX, final float skewY) {
        this._skewX = skewX;
        this._skewY = skewY;
        this.setTransformationsDirty();
    }

    public void setSkew(final float skew) {
        this.setSkew(skew, skew);
    }

    public float getRotation() {
        return this._rotation;
    }

    /**
     * Set the rotation of the renderer
     *
     * @param rotation
     */
    public void setRotation(final float rotation) {
        // As with scale and skew, rotation marks the transformations dirty. The visual only
        // picks it up on its next transformation update.
        this._rotation = rotation;
        this.setTransformationsDirty();
    }

    /**
     * Is this Visual touchable
     *
     * @return
     */

    public boolean isTouchable() {
        return _isTouchable;
    }

    /**
     * Set the touchable state of this Visual
     *
     * @param isTouchable
     */

    public void setTouchable(final boolean isTouchable) {
        this._isTouchable = isTouchable;
    }

    /**
     * Get the touch priority
     * if we are the top priority return max value. This will guarantee that we get the touch event if we are under it.
     *
     * @return
     */
    public int getTouchPriority() {
        // Top priority overrides any stored touch priority without changing it, so clearing top
        // priority brings back the earlier value.
        return this._topPriority ? Integer.MAX_VALUE : this._touchPriority;
    }

    /**
     * Set the touch priority
     *
     * @param touchPriority
     */

    public void setTouchPriority(final int touchPriority) {
        this._touchPriority = touchPriority;
    }

    /**
     * Return whether we have the top priority or not.
     *
     * @return
     */
    public boolean isTopPriority() {
        return this._topPriority;
    }

    /**
     * Set the top priority
     *
     * @param topPriority
     */

    public void setTopPriority(final boolean topPriority) {
        this._topPriority = topPriority;
    }

    /**
     * Is this object drag enabled
     *
     * @return
     */
    public boolean isDragEnabled() {
        return this._isDragEnabled;
    }

    /**
     * Set the drag enabled state
     */
    public void setDragEnabled(final boolean isDragEnabled) {
        // Notifies the visual only on a real change, so setting the same value again sends no
        // event.
        if (this._isDragEnabled != isDragEnabled) {
            this._isDragEnabled = isDragEnabled;
            this.dataChanged(ON_CHANGED_DRAG_ENABLED);
        }
    }

    /**
     * Is the object currrently obstructed
     *
     * @return
     */
    public boolean isObstructed() {
        return this._isObstructed;
    }

    /**
     * Set the obstruction state and notify the visual when it changes
     *
     * @param isObstructed
     */
    public void setObstructed(final boolean isObstructed) {
        // As with drag enabled, only a change in the obstruction state notifies the visual.
        if (this._isObstructed != isObstructed) {
            this._isObstructed = isObstructed;
            this.dataChanged(ON_CHANGED_OBSTRUCTED);
        }
    }

    /**
     * Is this object currently being dragged
     *
     * @return
     */
    public boolean isDragging() {
        return this._isDragging;
    }

    /**
     * The x offset used while dragging
     *
     * @return
     */
    public float getDragOffsetX() {
        return this._dragOffsetX;
    }

    public float getDragOffsetY() {
        return this._dragOffsetY;
    }

    public int getDragOffsetZ() {
        return this._dragOffsetZ;
    }

    /**
     * The x grid position used while dragging
     *
     * @return
     */
    public int getDragGridX() {
        return this._dragGridX;
    }

    public int getDragGridY() {
        return this._dragGridY;
    }

    /**
     * Set the grid position of the entire entity
     *
     * @param gridX
     * @param gridY
     */
    @Override
    public void setGridPosition(final int gridX, final int gridY) {
        this._gridX = gridX;
        this._gridY = gridY;
        this.setPositionDirty();
    }

    /**
     * Set the grid subposition of the entire entity
     *
     * @param pGridSubX
     * @param pGridSubY
     */
    public void setGridSubPosition(final float pGridSubX, final float pGridSubY) {
        this._gridSubX = pGridSubX;
        this._gridSubY = pGridSubY;
        this.setPositionDirty();
    }

    /**
     * Simple field access function
     *
     * @param pGridWidth
     * @param pGridHeight
     */
    public void setGridSize(final int pGridWidth, final int pGridHeight) {
        this._gridWidth = pGridWidth;
        this._gridHeight = pGridHeight;
        this.setPositionDirty();
    }

    /**
     * @return This data's {@link Visual}, or null if none
     */
    public Visual<?> getVisual() {
        return this._visual;
    }

    /**
     * @return True if this VisualData has a Visual set
     */
    public boolean hasVisual() {
        return this._visual != null;
    }

    /**
     * Sets the Visual.
     * If a Visual is set, it must be null before setting another.
     *
     * @param visual
     */
    public void setVisual(final Visual<?> visual) {
        // These checks make sure a visual is attached once, is not disposed, and points back to
        // this data. A visual can be replaced only after onDestroyVisual clears the field.
        if (this._visual != null) {
            throw new IllegalStateException("VisualData already has a visual");
        } else if (visual == null) {
            throw new IllegalStateException("Cannot set visual to null");
        } else if (visual.isDisposed()) {
            throw new IllegalStateException("visual isDestroyed");
        } else if (visual.getData() != this) {
            throw new IllegalStateException("visual._data does not equal this");
        }
        this._visual = visual;
    }

    /**
     * Calls reset()
     */
    public void destroy() {
        this.reset();

    }

    /**
     * Resets the VisualData by destroying its visual.
     */
    public void reset() {

        // Reset only destroys the visual. Position, size, drag and marked-grid state are kept.
        this.destroyVisual();

    }

    /**
     * Destroys the attached visual (Visual.dispose is called)
     */
    public void destroyVisual() {
        //destroy any attached objects
        this.detachPointingArrow();

        if (this._visual != null) {
            // dispose does not clear _visual here. The reference is only dropped when
            // onDestroyVisual is called with this same visual.
            this._visual.dispose();
        }
    }

    /**
     * Clears the visual reference if it is the given visual
     *
     * @param visual
     */
    public void onDestroyVisual(final Visual<?> visual) {
        // Compares by identity, so a notice about some other visual leaves the current reference
        // in place.
        if (this._visual == visual) {
            this._visual = null;
        }
    }

    /**
     * Initiate a Dragging operation, and mark current position
     */
    public void beginDrag() {
        this._isDragging = true;
        // Dragging starts from the current committed position and offsets, so the ghost first
        // appears where the object already stands. _dragOffsetZ is not reset here and keeps its
        // earlier value.
        this._dragOffsetX = this._offsetX;
        this._dragOffsetY = this._offsetY;
        this._dragGridX = this._gridX;
        this._dragGridY = this._gridY;
        this.setPositionDirty();
    }

    /**
     * Set the inprogress dragging operation grid position
     *
     * @param gridX
     * @param gridY
     */
    public void setDragPosition(final int gridX, final int gridY) {
        this._dragGridX = gridX;
        this._dragGridY = gridY;
        // Changes only the drag position. The committed grid position stays put until the caller
        // sets it, for example on drop.
        this.setPositionDirty();
    }

    /**
     * Set the inprogress dragging operation position
     *
     * @param gridX
     * @param gridY
     * @param offsetX
     * @param offsetY
     */
    public void setDragPosition(final int gridX, final int gridY, final float offsetX, final float offsetY) {
        // The offsets are stored before the grid call, so the single dirty notice from
        // setDragPosition covers both.
        this._dragOffsetX = offsetX;
        this._dragOffsetY = offsetY;
        this.setDragPosition(gridX, gridY);
    }

    /**
     * Set the inprogress dragging operation position z offset
     *
     * @param offsetZ
     */
    public void setDragOffsetZ(final int offsetZ) {
        this._dragOffsetZ = offsetZ;
        this.setPositionDirty();
    }

    /**
     * End the inprogress dragging operation
     */
    public void endDrag() {
        // The drag grid position is not copied back. Bounds and obstruction go back to the
        // committed grid position unless the caller set it before this.
        this._isDragging = false;
        this.setPositionDirty();
    }

    /**
     * Mark the current grid position so it can be restored later.
     */
    public void markGridPosition() {
        // Only grid x and y are recorded. Offsets and sub-positions are not restored by
        // resetGridPosition.
        this._markedGridX = this._gridX;
        this._markedGridY = this._gridY;
        this._markedGrid = true;
    }

    /**
     * Reset to the last marked grid position
     */
    public void resetGridPosition() {
        // Resetting before any mark would move the object to (0,0), so it is refused instead. The
        // mark stays set after a reset, so it can be reused.
        if (!this._markedGrid) {
            throw new IllegalStateException("visual.resetGridPosition requires a marked grid position");
        }
        this.setGridPosition(this._markedGridX, this._markedGridY);
    }

    /**
     * Tells the Visual that the graphic positions or size needs to be updated.
     */
    protected void setPositionDirty() {
        // Before a visual is attached, changes are only stored. The visual is expected to read the
        // current values when it is attached.
        if (this._visual != null) {
            this._visual.setPositionDirty();
        }
    }

    /**
     * Tells the Visual that the graphic rotation, scale, or anything else that uses the center position needs to be updated.
     */
    protected void setTransformationsDirty() {
        if (this._visual != null) {
            this._visual.setTransformationsDirty();
        }
    }

    //
    // Pointing Arrow functions
    //

    /**
     * Is a pointing arrow attached
     *
     * @return
     */
    public boolean isPointingArrowAttached() {
        return null != this._arrow;
    }

    /**
     * Get the pointing arrow attached, or null.
     *
     * @return
     */
    public PointingArrow getPointingArrowAttached() {
        return this._arrow;
    }

    /**
     * Attach the given pointing arrow
     *
     * @param arrow
     */
    public void attachPointingArrow(final PointingArrow arrow) {
        // Any earlier arrow is destroyed first, so only one arrow is ever attached at a time.
        detachPointingArrow(); // clear any prev arrows
        // do we have a visual to attach to
        Visual<?> visual = this._visual;
        if (visual != null) {
            // Passing null while a visual exists clears the arrow, and the next line then fails on
            // _arrow.getVisual().
            this._arrow = arrow;
            getVisual().attachChase(_arrow.getVisual());
        } else if (arrow != null) {
            // no visual, so destroy the arrow
            arrow.destroy();
        }
    }

    /**
     * Delete the arrow if its available
     */
    public void detachPointingArrow() {
        PointingArrow arrow = this._arrow;
        // The field is cleared before destroy is called, so a re-entrant call during destroy sees
        // no arrow and does not destroy it twice.
        this._arrow = null;

        if (arrow != null) {
            arrow.destroy();
        }
    }


    /**
     * Set the visibility of the pointing arrow
     *
     * @param visibility
     */
    public void setPointingArrowVisibility(final boolean visibility) {
        PointingArrow arrow = this._arrow;
        if (arrow != null) {
            arrow.setVisible(visibility);
        }
    }

    //
    // Drag on/off functions and configuration
    //
    public void setShowFootprint(final boolean showFootprint) {
        if (this._showFootprint != showFootprint) {
            this._showFootprint = showFootprint;
            this.dataChanged(ON_CHANGED_SHOW_FOOTPRINT);
        }
    }

    /**
     * Flag indicating that the object should show it's footprint
     *
     * @return
     */
    public boolean isShowFootprint() {
        return this._showFootprint;
    }

    /**
     * Send an event to the visual that we have changed state
     *
     * @param changeType
     */
    protected void dataChanged(final int changeType) {
        // Reads the volatile visual once into a local so the null check and the call use the same
        // reference even if onDestroyVisual clears the field in between.
        Visual<?> visual = this._visual;
        if (visual != null) {
            visual.onDataChanged(changeType);
        }
    }
}
