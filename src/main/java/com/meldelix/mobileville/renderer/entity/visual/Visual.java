/*
 * Base class for drawable world objects whose rotation, scale, skew, offsets and visibility live
 * in a data object of type D, while the position is worked out lazily. A position manager and an
 * optional chase parent supply the position, which is recomputed whenever the visual or its chase
 * parent is marked dirty. Cached local-to-parent and parent-to-local transformations are rebuilt
 * from that position. Bounds, hit tests, culling and drawing all read from those caches. The
 * footprint outline is built or dropped by onDataChanged, and dispose breaks the chase, layer and
 * data links.
 */
package com.meldelix.mobileville.renderer.entity.visual;

import com.meldelix.mobileville.proto.ProtoVisual;
import com.meldelix.mobileville.renderer.entity.scene.VilleScene;
import com.meldelix.mobileville.renderer.entity.visual.positionmanager.IVisualPositionManager;
import com.meldelix.mobileville.world.layout.IWorldLayout;

import java.util.ArrayList;
import java.util.Arrays;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.handler.IDrawHandler;
import org.andengine.entity.primitive.Line;
import org.andengine.opengl.util.GLState;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.IDisposable;
import org.andengine.util.adt.list.SmartList;
import org.andengine.util.adt.transformation.Transformation;
import org.andengine.util.call.ParameterCallable;
import org.andengine.util.color.Color;

public abstract class Visual<D extends VisualData> implements IDisposable {
    /**
     * Stroke widths for the coloured inner footprint lines and the black outer ones.
     */
    static final float INNER_LINE_WIDTH = 7;
    static final float OUTER_LINE_WIDTH = 4;
    /**
     * Pixel amounts by which the outer footprint corners are pushed outward from the inner
     * diamond, on the x or y axis depending on the corner.
     */
    static final float X_ADJ = 5;
    static final float Y_ADJ = 3;
    /**
     * Passed to SmartList remove and clear so each chase child taken off the list also has its
     * back-link to this visual cleared.
     */
    private static final ParameterCallable<Visual<?>> PARAMETERCALLABLE_DETACHCHASE = new ParameterCallable<Visual<?>>() {
        @Override
        public void call(Visual<?> pVisual) {
            pVisual.setChaseVisual(null);
        }
    };
    /**
     * Scratch buffer shared by every visual. An array returned by a no-argument coordinate getter
     * is overwritten by the next such call on any visual, so copy the values before making another
     * call.
     */
    protected static final float[] VERTICIES_TMP = new float[2];
    private static final Color FOOTPRINT_COLOR_OBSTRUCTED = new Color(1.0f, 0.0f, 0.0f);
    private static final Color FOOTPRINT_COLOR_UNOBSTRUCTED = new Color(0.0f, 1.0f, 0.0f);
    /**
     * Visual this one follows. While not dragging, its position is added to this visual's own
     * computed position.
     */
    protected Visual<?> _chaseVisual;
    /**
     * Visuals that follow this one. Created lazily on the first attachChase, so it is null until
     * then and again after dispose.
     */
    protected SmartList<Visual<?>> _chases;
    protected VilleLayer _parent;
    protected D _data;
    protected IWorldLayout _worldLayout;
    protected VertexBufferObjectManager _vertexBufferObjectManager;
    protected IVisualPositionManager _positionManager;
    protected Line[] _innerFootPrint;
    protected Line[] _outerFootPrint;
    /**
     * Depth from the position manager, recomputed with the position. _zIndexForSort is a snapshot
     * taken by updateZIndexForSort, which keeps the depth fixed during layer sorting.
     */
    protected int _zIndex;
    protected int _zIndexForSort;
    protected boolean _ignoreUpdate = false;
    protected boolean _destroyed = false;
    /**
     * Dirty flags start true, so the first read of the position or a transformation computes it.
     */
    protected boolean _positionDirty = true;
    protected boolean _localToParentTransformationDirty = true;
    protected boolean _parentToLocalTransformationDirty = true;
    protected float _positionX;
    protected float _positionY;
    protected Transformation _localToParentTransformation = new Transformation();
    protected Transformation _parentToLocalTransformation = new Transformation();
    /**
     * Top-left corner of the drawn content in local space. Together with getWidth and getHeight it
     * defines the local bounds used for hit tests, culling and the frame getters.
     */
    protected float _internalOffsetX;
    protected float _internalOffsetY;
    protected final float[] _reuseVerticies = new float[2];
    protected float _rotationCenterX;
    protected float _rotationCenterY;
    protected float _scaleCenterX;
    protected float _scaleCenterY;
    protected float _skewCenterX;
    protected float _skewCenterY;
    /**
     * Hit-test enlargement settings, read only by the zoom-tolerant containsCoordinates.
     */
    protected boolean _touchUpscaleEnabled = false;
    protected float _touchUpscale = 1.0f;
    protected float _touchUpscaleMax = 1.0f;
    protected boolean _footPrintAttached = false;
    protected boolean _cullingEnabled = true;

    /**
     * Hook with no effect here, for subclasses that react to incoming visual protobuf updates.
     */
    public void updateVisual(int entityId, ProtoVisual protoVisual) {
    }

    protected abstract void onManagedDraw(GLState gLState, Camera camera);

    protected abstract void updateInternalPositions();

    public abstract float getHeight();

    public abstract float getWidth();

    /**
     * Registers itself with the data object so the data can call back through onDataChanged. A
     * null data argument fails with a NullPointerException on that call.
     */
    public Visual(D data, IWorldLayout worldLayout, VertexBufferObjectManager pVertexBufferObjectManager, IVisualPositionManager positionManager) {
        this._data = data;
        this._worldLayout = worldLayout;
        this._vertexBufferObjectManager = pVertexBufferObjectManager;
        this._positionManager = positionManager;
        this._data.setVisual(this);
    }

    public D getData() {
        return this._data;
    }

    /**
     * Moving the content origin changes the local bounds, so subclasses are asked to reposition
     * their internal parts right away.
     */
    protected void setInternalOffset(float offsetX, float offsetY) {
        this._internalOffsetX = offsetX;
        this._internalOffsetY = offsetY;
        updateInternalPositions();
    }

    /**
     * Converts the altitude to local units by dividing by the vertical scale. Example: local
     * bottom 40, altitude 10, scaleY 2 gives 40 + 5 = 45.
     */
    public final float getGroundLevelProjectionLocalY() {
        return getBoundsLocalBottom() + (getAltitude() / getScaleY());
    }

    /**
     * Same projection in parent space. The frame bottom is already transformed, so the altitude is
     * added without scaling.
     */
    public final float getGroundLevelProjectionParentY() {
        return getFrameBottom() + getAltitude();
    }

    public final float getBoundsLocalLeft() {
        return this._internalOffsetX;
    }

    public final float getBoundsLocalTop() {
        return this._internalOffsetY;
    }

    public final float getBoundsLocalRight() {
        return this._internalOffsetX + getWidth();
    }

    public final float getBoundsLocalBottom() {
        return this._internalOffsetY + getHeight();
    }

    /**
     * Transformed frame edges minus the visual's position give each edge's offset from the
     * position point, including the effect of scale, skew and rotation.
     */
    public final float getBoundsParentLeft() {
        getFrameMinCoordinates(VERTICIES_TMP);
        return VERTICIES_TMP[0] - this._positionX;
    }

    public final float getBoundsParentRight() {
        getFrameMaxCoordinates(VERTICIES_TMP);
        return VERTICIES_TMP[0] - this._positionX;
    }

    public final float getBoundsParentTop() {
        getFrameMinCoordinates(VERTICIES_TMP);
        return VERTICIES_TMP[1] - this._positionY;
    }

    public final float getBoundsParentBottom() {
        getFrameMaxCoordinates(VERTICIES_TMP);
        return VERTICIES_TMP[1] - this._positionY;
    }

    public final float getFrameLeft() {
        getFrameMinCoordinates(VERTICIES_TMP);
        return VERTICIES_TMP[0];
    }

    public final float getFrameRight() {
        getFrameMaxCoordinates(VERTICIES_TMP);
        return VERTICIES_TMP[0];
    }

    public final float getFrameTop() {
        getFrameMinCoordinates(VERTICIES_TMP);
        return VERTICIES_TMP[1];
    }

    public final float getFrameBottom() {
        getFrameMaxCoordinates(VERTICIES_TMP);
        return VERTICIES_TMP[1];
    }

    public final float[] getFrameMinCoordinates() {
        getFrameMinCoordinates(VERTICIES_TMP);
        return VERTICIES_TMP;
    }

    public final float[] getFrameMaxCoordinates() {
        getFrameMaxCoordinates(VERTICIES_TMP);
        return VERTICIES_TMP;
    }

    /**
     * Transforms the local top-left content corner into parent space. The max variant does the
     * same for the bottom-right corner, so under rotation these are transformed corners and not
     * necessarily the true minimum and maximum.
     */
    public final void getFrameMinCoordinates(float[] reuse) {
        Transformation localToParentTransformation = getLocalToParentTransformation();
        reuse[0] = this._internalOffsetX;
        reuse[1] = this._internalOffsetY;
        localToParentTransformation.transform(reuse);
    }

    public final void getFrameMaxCoordinates(float[] reuse) {
        Transformation localToParentTransformation = getLocalToParentTransformation();
        reuse[0] = this._internalOffsetX + getWidth();
        reuse[1] = this._internalOffsetY + getHeight();
        localToParentTransformation.transform(reuse);
    }

    /**
     * The zoom factor is divided into _touchUpscale and capped by _touchUpscaleMax, so zooming out
     * enlarges the hit area. Example: upscale 2, max 3, zoom 0.5 gives min(3, 4) = 3, so the
     * visual is tested at three times its scale. At zoom 4 the factor is 0.5. The original scale
     * is restored after the test.
     */
    public boolean containsCoordinates(VilleScene scene, float x, float y, int gridX, int gridY, boolean zoomTolerance) {
        if (!zoomTolerance || !this._touchUpscaleEnabled) {
            return containsCoordinates(x, y, gridX, gridY);
        }
        // Temporarily enlarge the visual for the hit test depending on the camera zoom.
        float scaleX = getScaleX();
        float scaleY = getScaleY();
        float upscale = scene.getVilleCamera().getZoomFactor();
        float adjustscale = Math.min(this._touchUpscaleMax, this._touchUpscale / upscale);
        setScale(scaleX * adjustscale, scaleY * adjustscale);
        boolean contains = containsCoordinates(x, y, gridX, gridY);
        setScale(scaleX, scaleY);
        return contains;
    }

    /**
     * Maps the scene point into local space and compares it with the local bounds. Edges count as
     * inside: with left 0 and width 10, x = 10 hits.
     */
    public boolean containsCoordinates(float x, float y, int gridX, int gridY) {
        float uly = getBoundsLocalTop();
        float lry = getBoundsLocalBottom();
        float ulx = getBoundsLocalLeft();
        float lrx = getBoundsLocalRight();
        float[] coordinates = convertSceneToLocalCoordinates(x, y);
        return !(ulx > coordinates[0]) && !(lrx < coordinates[0]) && !(uly > coordinates[1]) && !(lry < coordinates[1]);
    }

    /**
     * With no chase list yet, any index is rejected the same way the list itself rejects an
     * out-of-range index.
     */
    public Visual<?> getChase(int index) {
        if (this._chases == null) {
            throw new IndexOutOfBoundsException("index " + index + " is out of bounds");
        }
        return this._chases.get(index);
    }

    public int getChaseCount() {
        return this._chases != null ? this._chases.size() : 0;
    }

    public Visual<?> getChaseVisual() {
        return this._chaseVisual;
    }

    public boolean hasChaseVisual() {
        return this._chaseVisual != null;
    }

    public void onAttached() {
    }

    public void onDetached() {
    }

    @Override
    public synchronized void dispose() {
        if (!this._destroyed) {
            this._destroyed = true;
            // Children are released first, clearing their back-links through the callable. Then
            // this visual leaves its own chase parent and its layer, and the data is told last
            // before the reference is dropped. Methods that read _data fail after this point.
            detachChases();
            this._chases = null;
            detachFootprint();
            detachFromChaseVisual();
            detachFromParent();
            this._worldLayout = null;
            this._vertexBufferObjectManager = null;
            if (this._data != null) {
                this._data.onDestroyVisual(this);
                this._data = null;
            }
        }
    }

    @Override
    public boolean isDisposed() {
        return this._destroyed;
    }

    /**
     * A visual can follow only one chase parent. Adding the same child twice is therefore also
     * rejected, because its chase visual is already set after the first add.
     */
    public void attachChase(Visual<?> visual) {
        if (visual.hasChaseVisual()) {
            throw new IllegalStateException("Visual already has a chase parent!");
        }
        if (this._chases == null) {
            this._chases = new SmartList<>();
        }
        this._chases.add(visual);
        visual.setChaseVisual(this);
    }

    public boolean isTouchable() {
        return this._data.isTouchable() && isVisible();
    }

    /**
     * Gone visuals skip updates regardless of _ignoreUpdate, and isVisible also reports them
     * hidden, so they neither update nor draw.
     */
    public boolean isIgnoreUpdate() {
        return this._data._gone || this._ignoreUpdate;
    }

    public boolean isVisible() {
        return !this._data._gone && this._data._visible;
    }

    public boolean isGone() {
        return this._data._gone;
    }

    /**
     * Final gate for per-frame updates. Subclasses override onManagedUpdate instead, so the ignore
     * check cannot be bypassed.
     */
    public final void onUpdate(float secondsElapsed) {
        if (!isIgnoreUpdate()) {
            onManagedUpdate(secondsElapsed);
        }
    }

    protected void onManagedUpdate(float secondsElapsed) {
    }

    /**
     * Returns false when there is no chase parent. Otherwise the parent removes this visual and
     * clears its back-link through the callable.
     */
    public boolean detachFromChaseVisual() {
        return this._chaseVisual != null ? this._chaseVisual.detachChase(this) : false;
    }

    public boolean detachChase(Visual<?> pVisual) {
        return this._chases == null ? false : this._chases.remove(pVisual, PARAMETERCALLABLE_DETACHCHASE);
    }

    public void detachChases() {
        if (this._chases != null) {
            this._chases.clear(PARAMETERCALLABLE_DETACHCHASE);
        }
    }

    /**
     * A chase child counts as dirty whenever its chase parent is. This check recurses up the
     * chain. While dragging, the parent is not consulted, so a dragged visual stays where the drag
     * puts it.
     */
    public boolean isPositionDirty() {
        boolean forcePositionDirty = false;
        if (this._chaseVisual != null && !((VisualData) this._data)._isDragging) {
            forcePositionDirty = this._chaseVisual.isPositionDirty();
        }
        return this._positionDirty || forcePositionDirty;
    }

    /**
     * Any move also invalidates both cached transformations. The parent layer is asked to re-sort
     * because the depth may change with the position.
     */
    public void setPositionDirty() {
        this._positionDirty = true;
        this._localToParentTransformationDirty = true;
        this._parentToLocalTransformationDirty = true;
        if (this._parent != null) {
            this._parent.sortChildren(false);
        }
    }

    public boolean isTransformationsDirty() {
        return this._localToParentTransformationDirty || this._parentToLocalTransformationDirty;
    }

    public void setTransformationsDirty() {
        this._localToParentTransformationDirty = true;
        this._parentToLocalTransformationDirty = true;
    }

    public void updatePosition() {
        if (isPositionDirty()) {
            onUpdatePosition();
        }
    }

    /**
     * Calling getX on the chase parent updates the parent first. That update marks this child
     * dirty again, which also dirties its transformations, before this method clears only
     * _positionDirty below. Example: parent at (100, 50) and a manager result of (10, -20) give
     * (110, 30).
     */
    protected void onUpdatePosition() {
        float chaseOffsetX = 0.0f;
        float chaseOffsetY = 0.0f;
        if (this._chaseVisual != null && !this._data.isDragging()) {
            chaseOffsetX = this._chaseVisual.getX();
            chaseOffsetY = this._chaseVisual.getY();
        }
        this._positionX = chaseOffsetX + this._positionManager.calculateX(this._worldLayout, this);
        this._positionY = chaseOffsetY + this._positionManager.calculateY(this._worldLayout, this);
        // Cleared before the depth is computed, so a position manager that reads this visual's
        // getX or getY gets the values just stored and does not recompute them.
        this._positionDirty = false;
        this._zIndex = this._positionManager.calculateZIndex(this._worldLayout, this);
        // Followers are marked dirty so they pick up the new offset when next read. This method
        // does not recompute them itself.
        if (this._chases != null) {
            for (int i = this._chases.size() - 1; i >= 0; i--) {
                this._chases.get(i).setPositionDirty();
            }
        }
    }

    protected void setChaseVisual(Visual<?> virtualParent) {
        this._chaseVisual = virtualParent;
    }

    public boolean hasParent() {
        return this._parent != null;
    }

    public VilleLayer getParent() {
        return this._parent;
    }

    public boolean detachFromParent() {
        return this._parent != null ? this._parent.detachVisual(this) : false;
    }

    protected void setParent(VilleLayer pParent) {
        this._parent = pParent;
    }

    /**
     * Position reads are lazy: they refresh only when this visual or its chase parent is dirty.
     */
    public float getX() {
        if (isPositionDirty()) {
            onUpdatePosition();
        }
        return this._positionX;
    }

    public float getY() {
        if (isPositionDirty()) {
            onUpdatePosition();
        }
        return this._positionY;
    }

    public float getOffsetX() {
        return this._data.getOffsetX();
    }

    public float getOffsetY() {
        return this._data.getOffsetY();
    }

    public float getAltitude() {
        return this._data.getAltitude();
    }

    public void setAltitude(float altitude) {
        this._data.setAltitude(altitude);
    }

    public void setOffset(float offsetX, float offsetY) {
        this._data.setOffset(offsetX, offsetY);
    }

    /**
     * Snapshot used by sorting. getZIndexForSort returns the stored value without triggering a
     * position update.
     */
    public void updateZIndexForSort() {
        this._zIndexForSort = getZIndex();
    }

    public int getZIndexForSort() {
        return this._zIndexForSort;
    }

    public int getZIndex() {
        if (isPositionDirty()) {
            onUpdatePosition();
        }
        return this._zIndex;
    }

    public float getRotation() {
        return ((VisualData) this._data)._rotation;
    }

    public boolean isRotated() {
        return ((VisualData) this._data)._rotation != 0.0f;
    }

    public void setRotation(float pRotation) {
        this._data.setRotation(pRotation);
    }

    public boolean isScaled() {
        return this._data._scaleX != 1.0f || this._data._scaleY != 1.0f;
    }

    public float getScaleX() {
        return this._data._scaleX;
    }

    public float getScaleY() {
        return this._data._scaleY;
    }

    public void setScaleX(float pScaleX) {
        this._data.setScaleX(pScaleX);
    }

    public void setScaleY(float pScaleY) {
        this._data.setScaleY(pScaleY);
    }

    public void setScale(float scale) {
        this._data.setScale(scale);
    }

    public void setScale(float pScaleX, float pScaleY) {
        this._data.setScale(pScaleX, pScaleY);
    }

    public boolean isSkewed() {
        return (this._data._skewX == 0.0f && this._data._skewY == 0.0f) ? false : true;
    }

    public float getSkewX() {
        return this._data._skewX;
    }

    public float getSkewY() {
        return this._data._skewY;
    }

    public void setSkewX(float pSkewX) {
        this._data.setSkewX(pSkewX);
    }

    public void setSkewY(float pSkewY) {
        this._data.setSkewY(pSkewY);
    }

    public void setSkew(float skew) {
        this._data.setSkew(skew);
    }

    public void setSkew(float pSkewX, float pSkewY) {
        this._data.setSkew(pSkewX, pSkewY);
    }

    /**
     * True as soon as any one of rotation, scale or skew differs from its identity value of 0, 1
     * or 0.
     */
    public boolean isRotatedOrScaledOrSkewed() {
        return (((VisualData) this._data)._rotation == 0.0f && this._data._scaleX == 1.0f && this._data._scaleY == 1.0f && this._data._skewX == 0.0f && this._data._skewY == 0.0f) ? false : true;
    }

    /**
     * Rebuilt only when dirty. Points are scaled about the scale center, then skewed and rotated
     * about their centers, then moved by the position. Example: scale 2 about center (10, 0) keeps
     * (10, 0) fixed, and position (100, 50) then maps it to (110, 50).
     */
    public Transformation getLocalToParentTransformation() {
        // The position is refreshed first because the final translation reads _positionX and
        // _positionY.
        if (isPositionDirty()) {
            onUpdatePosition();
        }
        Transformation localToParentTransform = this._localToParentTransformation;
        if (this._localToParentTransformationDirty) {
            localToParentTransform.setToIdentity();
            float scaleX = this._data._scaleX;
            float scaleY = this._data._scaleY;
            if (scaleX != 1.0f || scaleY != 1.0f) {
                float scaleCenterX = this._scaleCenterX;
                float scaleCenterY = this._scaleCenterY;
                localToParentTransform.postTranslate(-scaleCenterX, -scaleCenterY);
                localToParentTransform.postScale(scaleX, scaleY);
                localToParentTransform.postTranslate(scaleCenterX, scaleCenterY);
            }
            float skewX = this._data._skewX;
            float skewY = this._data._skewY;
            if (skewX != 0.0f || skewY != 0.0f) {
                float skewCenterX = this._skewCenterX;
                float skewCenterY = this._skewCenterY;
                localToParentTransform.postTranslate(-skewCenterX, -skewCenterY);
                localToParentTransform.postSkew(skewX, skewY);
                localToParentTransform.postTranslate(skewCenterX, skewCenterY);
            }
            float rotation = ((VisualData) this._data)._rotation;
            if (rotation != 0.0f) {
                float rotationCenterX = this._rotationCenterX;
                float rotationCenterY = this._rotationCenterY;
                localToParentTransform.postTranslate(-rotationCenterX, -rotationCenterY);
                localToParentTransform.postRotate(rotation);
                localToParentTransform.postTranslate(rotationCenterX, rotationCenterY);
            }
            localToParentTransform.postTranslate(this._positionX, this._positionY);
            this._localToParentTransformationDirty = false;
        }
        return localToParentTransform;
    }

    /**
     * Runs the forward steps in reverse order: position first, then negated rotation, negated skew
     * and reciprocal scale about the same centers. A scale of 0 yields infinite reciprocal
     * factors.
     */
    public Transformation getParentToLocalTransformation() {
        if (isPositionDirty()) {
            onUpdatePosition();
        }
        Transformation parentToLocalTransform = this._parentToLocalTransformation;
        if (this._parentToLocalTransformationDirty) {
            parentToLocalTransform.setToIdentity();
            parentToLocalTransform.postTranslate(-this._positionX, -this._positionY);
            float rotation = ((VisualData) this._data)._rotation;
            if (rotation != 0.0f) {
                float rotationCenterX = this._rotationCenterX;
                float rotationCenterY = this._rotationCenterY;
                parentToLocalTransform.postTranslate(-rotationCenterX, -rotationCenterY);
                parentToLocalTransform.postRotate(-rotation);
                parentToLocalTransform.postTranslate(rotationCenterX, rotationCenterY);
            }
            float skewX = this._data._skewX;
            float skewY = this._data._skewY;
            if (skewX != 0.0f || skewY != 0.0f) {
                float skewCenterX = this._skewCenterX;
                float skewCenterY = this._skewCenterY;
                parentToLocalTransform.postTranslate(-skewCenterX, -skewCenterY);
                parentToLocalTransform.postSkew(-skewX, -skewY);
                parentToLocalTransform.postTranslate(skewCenterX, skewCenterY);
            }
            float scaleX = this._data._scaleX;
            float scaleY = this._data._scaleY;
            if (scaleX != 1.0f || scaleY != 1.0f) {
                float scaleCenterX = this._scaleCenterX;
                float scaleCenterY = this._scaleCenterY;
                parentToLocalTransform.postTranslate(-scaleCenterX, -scaleCenterY);
                parentToLocalTransform.postScale(1.0f / scaleX, 1.0f / scaleY);
                parentToLocalTransform.postTranslate(scaleCenterX, scaleCenterY);
            }
            this._parentToLocalTransformationDirty = false;
        }
        return parentToLocalTransform;
    }

    /**
     * The parent layer's space serves as scene space, so the scene transformations are the parent
     * ones.
     */
    public final Transformation getLocalToSceneTransformation() {
        return getLocalToParentTransformation();
    }

    public final Transformation getSceneToLocalTransformation() {
        return getParentToLocalTransformation();
    }

    public final float[] convertSceneToLocalCoordinates(float pX, float pY) {
        return convertSceneToLocalCoordinates(pX, pY, VERTICIES_TMP);
    }

    public final float[] convertSceneToLocalCoordinates(float sceneX, float sceneY, float[] reuse) {
        Transformation sceneToLocalTransformation = getSceneToLocalTransformation();
        reuse[0] = sceneX;
        reuse[1] = sceneY;
        sceneToLocalTransformation.transform(reuse);
        return reuse;
    }

    public final float[] convertLocalSceneToLocalCoordinates(float localSceneX, float localSceneY) {
        return convertLocalSceneToLocalCoordinates(localSceneX, localSceneY, VERTICIES_TMP);
    }

    /**
     * Applies the local-to-scene transformation, so the result is the scene position of a point
     * given in local coordinates.
     */
    public final float[] convertLocalSceneToLocalCoordinates(float localSceneX, float localSceneY, float[] reuse) {
        Transformation localToScene = getLocalToSceneTransformation();
        reuse[0] = localSceneX;
        reuse[1] = localSceneY;
        localToScene.transform(reuse);
        return reuse;
    }

    public final float[] getSceneCenterCoordinates() {
        return getSceneCenterCoordinates(VERTICIES_TMP);
    }

    /**
     * Centre of the local bounds mapped to scene space. Example: offset (-20, -40) with size 40 ×
     * 40 gives local centre (0, -20) before transforming.
     */
    public final float[] getSceneCenterCoordinates(float[] resuse) {
        return convertLocalSceneToLocalCoordinates(this._internalOffsetX + (getWidth() * 0.5f), this._internalOffsetY + (getHeight() * 0.5f), resuse);
    }

    /**
     * Culled when the transformed top-left corner lies past the camera's maximum on either axis,
     * or the transformed bottom-right corner lies before its minimum on either axis. Otherwise
     * drawn.
     */
    public boolean isCulled(float cameraMinX, float cameraMinY, float cameraMaxX, float cameraMaxY) {
        boolean culled = true;
        Transformation localToParent = getLocalToParentTransformation();
        VERTICIES_TMP[0] = this._internalOffsetX;
        VERTICIES_TMP[1] = this._internalOffsetY;
        localToParent.transform(VERTICIES_TMP);
        if (VERTICIES_TMP[0] > cameraMaxX || VERTICIES_TMP[1] > cameraMaxY) {
            return true;
        }
        VERTICIES_TMP[0] = this._internalOffsetX + getWidth();
        VERTICIES_TMP[1] = this._internalOffsetY + getHeight();
        localToParent.transform(VERTICIES_TMP);
        if (!(VERTICIES_TMP[0] < cameraMinX) && !(VERTICIES_TMP[1] < cameraMinY)) {
            culled = false;
        }
        return culled;
    }

    public final void onDraw(GLState pGLState, Camera pCamera, float cameraMinX, float cameraMinY, float cameraMaxX, float cameraMaxY, boolean allowCulling) {
        // Culling is skipped when either this visual or the caller turns it off. The model-view
        // matrix is pushed and popped around the draw, so this visual's transforms never leak into
        // siblings.
        if (isVisible() && (!this._cullingEnabled || !allowCulling || !isCulled(cameraMinX, cameraMinY, cameraMaxX, cameraMaxY))) {
            pGLState.pushModelViewGLMatrix();
            onApplyTransformations(pGLState);
            onManagedDraw(pGLState, pCamera);
            pGLState.popModelViewGLMatrix();
        }
    }

    protected void draw(IDrawHandler drawHandler, GLState pGLState, Camera pCamera) {
        if (drawHandler != null) {
            drawHandler.onDraw(pGLState, pCamera);
        }
    }

    /**
     * Handlers are drawn from last to first. Null entries are skipped by the single-handler
     * overload.
     */
    protected void draw(IDrawHandler[] drawHandlers, GLState pGLState, Camera pCamera) {
        if (drawHandlers != null) {
            for (int i = drawHandlers.length - 1; i >= 0; i--) {
                draw(drawHandlers[i], pGLState, pCamera);
            }
        }
    }

    /**
     * Also drawn from last to first, but unlike the array overload, null elements are not checked.
     */
    protected void draw(ArrayList<IDrawHandler> drawHandlers, GLState pGLState, Camera pCamera) {
        if (drawHandlers != null) {
            for (int i = drawHandlers.size() - 1; i >= 0; i--) {
                drawHandlers.get(i).onDraw(pGLState, pCamera);
            }
        }
    }

    /**
     * The inner lines are drawn before the outer ones. Both arrays are null while no footprint is
     * attached, and the array overload then draws nothing.
     */
    protected void drawFootprint(GLState pGLState, Camera pCamera) {
        draw(this._innerFootPrint, pGLState, pCamera);
        draw(this._outerFootPrint, pGLState, pCamera);
    }

    /**
     * Debug overlay: a 20-unit cross at the local origin plus the local bounds rectangle. New Line
     * objects are created on every call.
     */
    protected void drawBounds(GLState pGLState, Camera pCamera) {
        draw(new Line(-10.0f, -10.0f, 10.0f, 10.0f, this._vertexBufferObjectManager), pGLState, pCamera);
        draw(new Line(-10.0f, 10.0f, 10.0f, -10.0f, this._vertexBufferObjectManager), pGLState, pCamera);
        draw(new Line(getBoundsLocalLeft(), getBoundsLocalTop(), getBoundsLocalLeft(), getBoundsLocalBottom(), this._vertexBufferObjectManager), pGLState, pCamera);
        draw(new Line(getBoundsLocalLeft(), getBoundsLocalBottom(), getBoundsLocalRight(), getBoundsLocalBottom(), this._vertexBufferObjectManager), pGLState, pCamera);
        draw(new Line(getBoundsLocalRight(), getBoundsLocalTop(), getBoundsLocalRight(), getBoundsLocalBottom(), this._vertexBufferObjectManager), pGLState, pCamera);
        draw(new Line(getBoundsLocalLeft(), getBoundsLocalTop(), getBoundsLocalRight(), getBoundsLocalTop(), this._vertexBufferObjectManager), pGLState, pCamera);
    }

    /**
     * On the GL matrix stack the last call applies to vertices first. This order therefore scales,
     * skews, rotates and then translates, matching getLocalToParentTransformation.
     */
    protected void onApplyTransformations(GLState pGLState) {
        applyTranslation(pGLState);
        applyRotation(pGLState);
        applySkew(pGLState);
        applyScale(pGLState);
    }

    protected void applyTranslation(GLState pGLState) {
        if (isPositionDirty()) {
            onUpdatePosition();
        }
        pGLState.translateModelViewGLMatrixf(this._positionX, this._positionY, 0.0f);
    }

    protected void applyRotation(GLState pGLState) {
        float rotation = ((VisualData) this._data)._rotation;
        if (rotation != 0.0f) {
            float rotationCenterX = this._rotationCenterX;
            float rotationCenterY = this._rotationCenterY;
            pGLState.translateModelViewGLMatrixf(rotationCenterX, rotationCenterY, 0.0f);
            pGLState.rotateModelViewGLMatrixf(rotation, 0.0f, 0.0f, 1.0f);
            pGLState.translateModelViewGLMatrixf(-rotationCenterX, -rotationCenterY, 0.0f);
        }
    }

    protected void applySkew(GLState pGLState) {
        float skewX = this._data._skewX;
        float skewY = this._data._skewY;
        if (skewX != 0.0f || skewY != 0.0f) {
            float skewCenterX = this._skewCenterX;
            float skewCenterY = this._skewCenterY;
            pGLState.translateModelViewGLMatrixf(skewCenterX, skewCenterY, 0.0f);
            pGLState.skewModelViewGLMatrixf(skewX, skewY);
            pGLState.translateModelViewGLMatrixf(-skewCenterX, -skewCenterY, 0.0f);
        }
    }

    protected void applyScale(GLState pGLState) {
        float scaleX = this._data._scaleX;
        float scaleY = this._data._scaleY;
        if (scaleX != 1.0f || scaleY != 1.0f) {
            float scaleCenterX = this._scaleCenterX;
            float scaleCenterY = this._scaleCenterY;
            pGLState.translateModelViewGLMatrixf(scaleCenterX, scaleCenterY, 0.0f);
            pGLState.scaleModelViewGLMatrixf(scaleX, scaleY, 1);
            pGLState.translateModelViewGLMatrixf(-scaleCenterX, -scaleCenterY, 0.0f);
        }
    }

    /**
     * Diamond of the object's grid area, using half a cell's width and height and starting at the
     * local origin with y pointing up. Example: grid 2 × 1 with halves 32 and 16 gives (0,0),
     * (64,-32), (32,-48) and (-32,-16).
     */
    public float[][] getInnerFootprintCoordinates() {
        float[][] c = new float[4][2];
        float w = this._worldLayout.getGridCellWidthHalf();
        float h = this._worldLayout.getGridCellHeightHalf();
        D data = getData();
        int width = data.getGridWidth();
        int height = data.getGridHeight();
        c[0][0] = 0.0f;
        c[0][1] = 0.0f;
        c[1][0] = width * w;
        c[1][1] = (-width) * h;
        c[2][0] = (width - height) * w;
        c[2][1] = (-(width + height)) * h;
        c[3][0] = (-height) * w;
        c[3][1] = (-height) * h;
        return c;
    }

    /**
     * Pushes each corner outward: the bottom corner gains y, the right gains x, the top loses y
     * and the left loses x. The earlier example becomes (0,3), (69,-32), (32,-51) and (-37,-16).
     */
    public float[][] getOuterFootprintCoordinates() {
        float[][] c = getInnerFootprintCoordinates();
        c[0][1] += Y_ADJ;
        c[1][0] += X_ADJ;
        c[2][1] -= Y_ADJ;
        c[3][0] -= X_ADJ;
        return c;
    }

    protected void setInnerFootprintColor(Color pColor) {
        for (int i = 0; i < this._innerFootPrint.length; i++) {
            this._innerFootPrint[i].setColor(pColor);
        }
    }

    /**
     * Each array joins corner i to corner (i + 1) % 4, closing the loop back to the first corner.
     * Outer lines are black. Inner lines get no colour here, so onDataChanged sets it right after
     * attaching.
     */
    protected void attachFootprint() {
        this._footPrintAttached = true;
        Line[] innerFootPrint = new Line[4];
        Line[] outerFootPrint = new Line[4];
        float[][] vertices = getOuterFootprintCoordinates();
        float[][] innerVertices = getInnerFootprintCoordinates();
        for (int i = 0; i < outerFootPrint.length; i++) {
            outerFootPrint[i] = new Line(vertices[i][0], vertices[i][1], vertices[(i + 1) % 4][0], vertices[(i + 1) % 4][1], OUTER_LINE_WIDTH, this._vertexBufferObjectManager);
            outerFootPrint[i].setColor(0.0f, 0.0f, 0.0f);
        }
        for (int i = 0; i < innerFootPrint.length; i++) {
            innerFootPrint[i] = new Line(innerVertices[i][0], innerVertices[i][1], innerVertices[(i + 1) % 4][0], innerVertices[(i + 1) % 4][1], INNER_LINE_WIDTH, this._vertexBufferObjectManager);
        }
        this._innerFootPrint = innerFootPrint;
        this._outerFootPrint = outerFootPrint;
    }

    /**
     * The fields are cleared before the old arrays are emptied, so drawFootprint immediately sees
     * null arrays and draws nothing.
     */
    public void detachFootprint() {
        this._footPrintAttached = false;
        Line[] oldOuterFootprint = this._outerFootPrint;
        Line[] oldInnerFootprint = this._innerFootPrint;
        this._outerFootPrint = null;
        this._innerFootPrint = null;
        if (oldOuterFootprint != null) {
            Arrays.fill(oldOuterFootprint, (Object) null);
        }
        if (oldInnerFootprint != null) {
            Arrays.fill(oldInnerFootprint, (Object) null);
        }
    }

    /**
     * Only the footprint, obstruction and drag-enable flags are handled. The footprint is shown
     * while any of the three is set, and is red when obstructed and green otherwise. It is dropped
     * once none is set. Other change flags, or calls after dispose, do nothing.
     */
    public synchronized void onDataChanged(int changeFlag) {
        if (!this._destroyed) {
            switch (changeFlag) {
                case VisualData.ON_CHANGED_SHOW_FOOTPRINT:
                case VisualData.ON_CHANGED_OBSTRUCTED:
                case VisualData.ON_CHANGED_DRAG_ENABLED:
                    if (this._data._showFootprint || this._data._isDragEnabled || this._data._isObstructed) {
                        if (!this._footPrintAttached) {
                            attachFootprint();
                        }
                        setInnerFootprintColor(this._data._isObstructed ? FOOTPRINT_COLOR_OBSTRUCTED : FOOTPRINT_COLOR_UNOBSTRUCTED);
                        break;
                    } else if (this._footPrintAttached) {
                        detachFootprint();
                        break;
                    }
                    break;
            }
        }
    }

    /**
     * Appends only the runtime class's simple name, so subclasses can extend it with their own
     * details.
     */
    public void toString(StringBuilder stringBuilder) {
        stringBuilder.append(getClass().getSimpleName());
    }
}
