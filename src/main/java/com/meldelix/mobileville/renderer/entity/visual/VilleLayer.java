/*
 * Keeps a draw layer that joins an AndEngine entity tree as an IEntity but holds Visual objects in
 * its own list instead of entity children. attachVisual sets each visual's parent, calls
 * onAttached and only flags the list for sorting. The next onDraw refreshes each visual's sort
 * key, sorts the list in ascending order and draws every visual against the camera bounds.
 * onUpdate forwards the elapsed time to the visuals from last to first. The layer has no transform
 * or color of its own: geometry getters return neutral values, transformations are identity, and
 * most IEntity mutators throw UnsupportedOperationException. The list stays null until the first
 * attach and is set back to null by empty(), so every reader checks it.
 */
package com.meldelix.mobileville.renderer.entity.visual;

import com.meldelix.mobileville.util.ThreadChecker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.opengl.util.GLState;
import org.andengine.util.IDisposable;
import org.andengine.util.adt.list.SmartList;
import org.andengine.util.adt.transformation.Transformation;
import org.andengine.util.call.ParameterCallable;
import org.andengine.util.color.Color;

public class VilleLayer implements IEntity {

	protected IEntity				_parent;
	/**
	 * Sorted by each visual's sort key on the next draw after _sortDirty is set; null until the
	 * first attachVisual and again after empty().
	 */
	protected SmartList<Visual<?>>	_children;
	/**
	 * Only the layer's position among its parent's children; it does not affect how the visuals
	 * inside are ordered.
	 */
	protected int					_zIndex;
	/**
	 * Set by sortChildren (and so by attachVisual) and cleared by onDraw after sorting, so several
	 * attaches in one frame cost a single sort.
	 */
	protected boolean				_sortDirty = false;

	protected boolean				_ignoreUpdate = false;
	protected boolean				_destroyed = false;
	protected boolean				_visible = true;
	/**
	 * Fixed at construction; inverts the last flag onDraw passes to each visual.
	 */
	protected boolean				_hudLayer = false;

	public boolean isHudLayer() {
		return _hudLayer;
	}

	/* Constructor. */

	public VilleLayer( int pZIndex ) {
		// Defaults to an ordinary, non-HUD layer.
		this( pZIndex, false );
	}

	public VilleLayer( int pZIndex, boolean pHUDLayer ) {
		this._zIndex = pZIndex;
		this._hudLayer = pHUDLayer;
		// The transformation getters also reset these on every call, so this only sets a starting
		// state.
		this._localToParentTransformation.setToIdentity();
		this._parentToLocalTransformation.setToIdentity();
	}

	/**
	 * Detaches every visual through the detach callable and then drops the list; a later
	 * attachVisual creates a fresh list.
	 */
	public void empty() {
		detachVisuals();
		_children = null;
	}

	// ===========================================================
	// IDisposable
	// ===========================================================

	@Override
	public boolean isDisposed() {
		// Becomes true only through dispose; nothing else reads it.
		return _destroyed;
	}

	@Override
	public void dispose() throws IDisposable.AlreadyDisposedException {
		// The flag is set before the teardown, so isDisposed already reports true while visuals
		// are being detached.
		_destroyed = true;
		// Visuals are released first; detachSelf then removes the layer from its parent, and both
		// steps check the engine lock.
		empty();
		detachSelf();
	}

	// ===========================================================
	// IEntity
	// ===========================================================

	@Override
	public void onDraw( final GLState pGLState, final Camera pCamera ) {

		// Bail if !visible.
		if( isVisible() == false ) { return; }
		// Nothing has been attached yet, or empty() has run.
		if( _children == null ) { return; }

		// update culling bounds.
		final float cullingMinX = pCamera.getXMin();
		// Read once per frame and passed to every visual, so all visuals are tested against the
		// same bounds.
		final float cullingMinY = pCamera.getYMin();
		final float cullingMaxX = pCamera.getXMax();
		final float cullingMaxY = pCamera.getYMax();

		// Update z index for sorting.
		final int childCount = _children.size();
		// Sorting happens here instead of in attachVisual or setZIndex, so it runs at most once
		// per frame and only after a change.
		if( _sortDirty ) {
			for( int i = 0; i < childCount; i++ ) {
				// Each visual recomputes its key before the sort, so the comparator reads stable
				// values during the sort.
				_children.get( i ).updateZIndexForSort();
			}
			// Collections.sort is stable: keys 5, 2, 5 become 2, 5, 5, with the two 5s kept in
			// attach order and so drawn in that order.
			Collections.sort( _children, new Comparator<Visual<?>>() {
				@Override
				public int compare( Visual<?> pA, Visual<?> pB ) {
					// Compares with < and > instead of subtraction, which rules out integer
					// overflow; a lower key draws earlier and so ends up beneath higher keys.
					return ( pA.getZIndexForSort() > pB.getZIndexForSort() ? 1 : pA.getZIndexForSort() < pB.getZIndexForSort() ? -1 : 0 );
				}	} );
			_sortDirty = false;
		}

		// pass onDraw()
		for( int i = 0; i < childCount; i++ ) {
			// The last argument is true for ordinary layers and false for HUD layers.
			_children.get( i ).onDraw( pGLState, pCamera, cullingMinX, cullingMinY, cullingMaxX, cullingMaxY, _hudLayer == false );
		}
	}

	@Override
	public void onUpdate( float pSecondsElapsed ) {
		// The layer's own ignore flag stops updates for all of its visuals at once.
		if( this.isIgnoreUpdate() ) { return; }
		if( _children == null ) { return; }

		/* Reverse order, to update first the latest added child. */
		for( int i = _children.size() - 1; i >= 0; i-- ) {
			// Reads size() once at the start; an empty list runs no iterations.
			_children.get( i ).onUpdate( pSecondsElapsed );
		}
	}

	@Override
	public void reset() {}

	@Override
	public boolean isCullingEnabled() {
		// The layer never culls itself; the per-visual call in onDraw is given the camera bounds
		// instead.
		return false;
	}

	@Override
	public void setCullingEnabled( boolean pCullingEnabled ) {
		throw new UnsupportedOperationException( "VilleLayer does not support setCullingEnabled(boolean)");
	}

	@Override
	public boolean isCulled( Camera pCamera ) {
		return false;
	}

	@Override
	public boolean isIgnoreUpdate() {
		return _ignoreUpdate;
	}

	@Override
	public void setIgnoreUpdate(boolean pIgnoreUpdate) {
		_ignoreUpdate = pIgnoreUpdate;
	}

	@Override
	public boolean isChildrenVisible() {
		// Always reports children visible; hiding the whole layer goes through setVisible.
		return true;
	}

	@Override
	public void setChildrenVisible(boolean pChildrenVisible) {
		throw new UnsupportedOperationException( "VilleLayer does not support setChildrenVisible(boolean)");
	}

	@Override
	public boolean isChildrenIgnoreUpdate() {
		// Always false, matching the way onUpdate forwards updates to every visual.
		return false;
	}

	@Override
	public void setChildrenIgnoreUpdate(boolean pChildrenIgnoreUpdate) {
		throw new UnsupportedOperationException( "VilleLayer does not support setChildrenIgnoreUpdate(boolean)");
	}

	@Override
	public boolean isVisible() {
		return _visible;
	}

	@Override
	public void setVisible( boolean pVisible ) {
		this._visible = pVisible;
	}

	@Override
	public int getZIndex() {
		return _zIndex;
	}

	@Override
	public void setZIndex( int pZIndex ) {
		// The new index only takes effect when the parent re-sorts its children, so the parent is
		// asked to sort.
		this._zIndex = pZIndex;
		final IEntity parent = this._parent;
		if( parent != null ) {
			parent.sortChildren();
		}
	}

	@Override
	public boolean hasParent() {
		return ( _parent != null );
	}

	@Override
	public IEntity getParent() {
		return _parent;
	}

	@Override
	public void setParent( IEntity pEntity ) {
		_parent = pEntity;
	}

	@Override
	public float getX() {
		// The layer always sits at the origin, so its local coordinates equal its parent's.
		return 0;
	}

	@Override
	public float getY() {
		return 0;
	}

	@Override
	public float getInitialX() {
		return 0;
	}

	@Override
	public float getInitialY() {
		return 0;
	}


	@Override
	public void setInitialPosition() {
		throw new UnsupportedOperationException("BaseVilleEntity does not support setInitialPosition()");
	}

	@Override
	public void setPosition(IEntity pOtherEntity) {
		throw new UnsupportedOperationException("BaseVilleEntity does not support setPosition(IEntity)");
	}

	@Override
	public void setPosition(float pX, float pY) {
		throw new UnsupportedOperationException("BaseVilleEntity does not support setPosition(float, float)");
	}

	@Override
	public boolean isRotated() {
		return false;
	}

	@Override
	public float getRotation() {
		return 0;
	}

	@Override
	public void setRotation( float pRotation ) {
		throw new UnsupportedOperationException( "VilleLayer does not support setRotation(float)");
	}

	@Override
	public float getRotationCenterX() {
		return 0;
	}

	@Override
	public float getRotationCenterY() {
		return 0;
	}

	@Override
	public void setRotationCenterX(float pRotationCenterX) {
		throw new UnsupportedOperationException("VilleLayer does not support setRotationCenterX(float)");
	}

	@Override
	public void setRotationCenterY(float pRotationCenterY) {
		throw new UnsupportedOperationException("VilleLayer does not support setRotationCenterY(float)");
	}

	@Override
	public void setRotationCenter(float pRotationCenterX, float pRotationCenterY) {
		throw new UnsupportedOperationException("VilleLayer does not support setRotationCenter(float, float)");
	}

	@Override
	public boolean isScaled() {
		return false;
	}

	@Override
	public float getScaleX() {
		// A fixed scale of 1 keeps the layer neutral for code that multiplies by the scale.
		return 1.0f;
	}

	@Override
	public float getScaleY() {
		return 1.0f;
	}

	@Override
	public void setScaleX(float pScaleX) {
		throw new UnsupportedOperationException("VilleLayer does not support setScaleX(float)");
	}

	@Override
	public void setScaleY(float pScaleY) {
		throw new UnsupportedOperationException("VilleLayer does not support setScaleY(float)");
	}

	@Override
	public void setScale(float pScale) {
		throw new UnsupportedOperationException("VilleLayer does not support setScale(float)");
	}

	@Override
	public void setScale(float pScaleX, float pScaleY) {
		throw new UnsupportedOperationException("VilleLayer does not support setScale(float, float)");
	}

	@Override
	public float getScaleCenterX() {
		return 0;
	}

	@Override
	public float getScaleCenterY() {
		return 0;
	}

	@Override
	public void setScaleCenterX(float pScaleCenterX) {
		throw new UnsupportedOperationException("VilleLayer does not support setScaleCenterX(float)");
	}

	@Override
	public void setScaleCenterY(float pScaleCenterY) {
		throw new UnsupportedOperationException("VilleLayer does not support setScaleCenterY(float)");
	}

	@Override
	public void setScaleCenter(float pScaleCenterX, float pScaleCenterY) {
		throw new UnsupportedOperationException("VilleLayer does not support setScaleCenter(float, float)");
	}

	@Override
	public boolean isSkewed() {
		return false;
	}

	@Override
	public float getSkewX() {
		return 0;
	}

	@Override
	public float getSkewY() {
		return 0;
	}

	@Override
	public void setSkewX(float pSkewX) {
		throw new UnsupportedOperationException("VilleLayer does not support setSkewX(float)");
	}

	@Override
	public void setSkewY(float pSkewY) {
		throw new UnsupportedOperationException("VilleLayer does not support setSkewY(float)");
	}

	@Override
	public void setSkew(float pSkew) {
		throw new UnsupportedOperationException("VilleLayer does not support setSkew(float)");
	}

	@Override
	public void setSkew(float pSkewX, float pSkewY) {
		throw new UnsupportedOperationException("VilleLayer does not support setSkew(float, float)");
	}

	@Override
	public float getSkewCenterX() {
		return 0;
	}

	@Override
	public float getSkewCenterY() {
		return 0;
	}

	@Override
	public void setSkewCenterX(float pSkewCenterX) {
		throw new UnsupportedOperationException("VilleLayer does not support setSkewCenterX(float)");
	}

	@Override
	public void setSkewCenterY(float pSkewCenterY) {
		throw new UnsupportedOperationException("VilleLayer does not support setSkewCenterY(float)");
	}

	@Override
	public void setSkewCenter(float pSkewCenterX, float pSkewCenterY) {
		throw new UnsupportedOperationException("VilleLayer does not support setSkewCenter(float, float)");
	}

	@Override
	public boolean isRotatedOrScaledOrSkewed() {
		// Consistent with the identity transformations returned below.
		return false;
	}

	@Override
	public float getRed() {
		// The layer has no color, so even the color getters throw rather than return a default.
		throw new UnsupportedOperationException("VilleLayer does not support getRed()");
	}

	@Override
	public float getGreen() {
		throw new UnsupportedOperationException("VilleLayer does not support getGreen()");
	}

	@Override
	public float getBlue() {
		throw new UnsupportedOperationException("VilleLayer does not support getBlue()");
	}

	@Override
	public float getAlpha() {
		throw new UnsupportedOperationException("VilleLayer does not support getAlpha()");
	}

	@Override
	public Color getColor() {
		throw new UnsupportedOperationException("VilleLayer does not support getColor()");
	}

	@Override
	public void setAlpha(float pAlpha) {
		throw new UnsupportedOperationException("VilleLayer does not support setAlpha(float)");
	}

	@Override
	public void setColor(Color pColor) {
		throw new UnsupportedOperationException("VilleLayer does not support setColor(Color)");
	}

	@Override
	public void setColor(float pRed, float pGreen, float pBlue) {
		throw new UnsupportedOperationException("VilleLayer does not support setColor(float, float, float)");
	}

	@Override
	public void setColor(float pRed, float pGreen, float pBlue, float pAlpha) {
		throw new UnsupportedOperationException("VilleLayer does not support setColor(float, float, float, float)");
	}

	@Override
	public float[] getSceneCenterCoordinates() {
		// With identity transformations this returns {0, 0}, held in the shared reuse array.
		return this.convertLocalToSceneCoordinates(0, 0);
	}

	/**
	 * Shared output array for the overloads without a reuse argument: each such call overwrites
	 * it, so callers must copy the result before the next call.
	 */
	protected final float[] _reuseVerticies = { 0, 0 };

	@Override
	public float[] convertLocalToSceneCoordinates(float pX, float pY) {
		return this.convertLocalToSceneCoordinates(pX, pY, _reuseVerticies);
	}

	@Override
	public float[] convertLocalToSceneCoordinates(float pX, float pY, float[] pReuse) {
		// Identity, so (3, 4) comes back as (3, 4); the array is still filled in so callers get
		// the usual return shape.
		final Transformation localToSceneTransformation = this.getLocalToSceneTransformation();

		pReuse[0] = pX;
		pReuse[1] = pY;
		localToSceneTransformation.transform(pReuse);
		return pReuse;
	}

	@Override
	public float[] convertLocalToSceneCoordinates(float[] pCoordinates) {
		// Reads only the first two elements of pCoordinates and returns the shared array, not the
		// input.
		return this.convertLocalToSceneCoordinates(pCoordinates[0], pCoordinates[1], _reuseVerticies);
	}

	@Override
	public float[] convertLocalToSceneCoordinates(float[] pCoordinates, float[] pReuse) {
		return this.convertLocalToSceneCoordinates(pCoordinates[0], pCoordinates[1], pReuse);
	}

	@Override
	public float[] convertSceneToLocalCoordinates(float pX, float pY) {
		return this.convertSceneToLocalCoordinates(pX, pY, _reuseVerticies);
	}

	@Override
	public float[] convertSceneToLocalCoordinates(float pX, float pY, float[] pReuse) {
		// Also identity, so scene and local coordinates match for this layer.
		final Transformation sceneToLocalTransformation = this.getSceneToLocalTransformation();

		pReuse[0] = pX;
		pReuse[1] = pY;
		sceneToLocalTransformation.transform(pReuse);
		return pReuse;
	}

	@Override
	public float[] convertSceneToLocalCoordinates(float[] pCoordinates) {
		return this.convertSceneToLocalCoordinates(pCoordinates[0], pCoordinates[1], _reuseVerticies);
	}

	@Override
	public float[] convertSceneToLocalCoordinates(float[] pCoordinates, float[] pReuse) {
		return this.convertSceneToLocalCoordinates(pCoordinates[0], pCoordinates[1], pReuse);
	}

	/*
	 * A layer has no transformation of its own; all four transformations
	 * are reset to the identity and returned as cached instances.
	 */
	@Override
	public Transformation getLocalToParentTransformation() {
		// Reset on every call, so any change a caller made to the returned instance does not last.
		final Transformation localToParentTransformation = _localToParentTransformation;
		localToParentTransformation.setToIdentity();
		return localToParentTransformation;
	}

	/**
	 * One cached instance per direction, reused across calls instead of allocating; holders must
	 * not keep them and expect them to stay unchanged.
	 */
	protected final Transformation _localToParentTransformation = new Transformation();
	protected final Transformation _parentToLocalTransformation = new Transformation();
	protected final Transformation _localToSceneTransformation = new Transformation();
	protected final Transformation _sceneToLocalTransformation = new Transformation();

	@Override
	public Transformation getLocalToSceneTransformation() {
		final Transformation localToSceneTransformation = _localToSceneTransformation;
		localToSceneTransformation.setToIdentity();
		return localToSceneTransformation;
	}

	@Override
	public Transformation getParentToLocalTransformation() {
		final Transformation parentToLocalTransformations = _parentToLocalTransformation;
		parentToLocalTransformations.setToIdentity();
		return parentToLocalTransformations;
	}

	@Override
	public Transformation getSceneToLocalTransformation() {
		final Transformation sceneToLocalTransformations = _sceneToLocalTransformation;
		sceneToLocalTransformations.setToIdentity();
		return sceneToLocalTransformations;
	}

	@Override
	public int getChildCount() {
		// Reports no IEntity children because visuals are not entities here; getVisualCount gives
		// the number of visuals held.
		return 0;
	}

	@Override
	public void onAttached() {
	}

	@Override
	public void onDetached() {
	}

	/**
	 * Used by detachVisual and detachVisuals. The parent is cleared before onDetached, so the
	 * visual can be passed to attachVisual again, which rejects any visual that still has a
	 * parent.
	 */
	protected ParameterCallable<Visual<?>> PARAMETERCALLABLE_DETACHCHILD = new ParameterCallable<Visual<?>>() {
		@Override
		public void call( final Visual<?> pVisual ) {
			pVisual.setParent( null );
			pVisual.onDetached();
		}
	};

	public void attachVisual( final Visual<?> pChild ) throws IllegalStateException {
		// Every method that changes the visual list first checks the engine lock through
		// ThreadChecker.
		ThreadChecker.assertHasEngineLock();
		// A visual can belong to only one layer; a duplicate attach throws before the list is
		// touched.
		if( pChild.hasParent() ) { throw new IllegalStateException( pChild.getClass().getSimpleName() + " already has a parent!" ); }
		// The list is created lazily and again after empty().
		if( _children == null ) { _children = new SmartList<Visual<?>>(); }
		_children.add( pChild );
		// The parent is set before onAttached, so the visual can already reach this layer from
		// inside that callback.
		pChild.setParent( this );
		pChild.onAttached();
		// Only flags a sort; the new visual is drawn in sort order from the next onDraw on.
		sortChildren();
	}
	/**
	 * Counts visuals; zero both before the first attach and after empty().
	 */
	public int getVisualCount() { return ( _children == null ) ? 0 : _children.size(); }
	/**
	 * Throws the same exception type whether the list was never created or the index is out of
	 * range.
	 */
	public Visual<?> getVisual( final int pIndex ) { if( _children == null ) { throw new IndexOutOfBoundsException( pIndex + " is out of bounds" ); } return _children.get( pIndex ); }
	@SuppressWarnings("rawtypes")
	public boolean detachVisual( final Visual pChild ) {
		ThreadChecker.assertHasEngineLock();
		// Returns false for a visual that is not in the list or when no list exists; otherwise the
		// detach callable runs on the removed visual.
		return ( _children == null ) ? false : _children.remove( pChild, PARAMETERCALLABLE_DETACHCHILD );
	}

	public void detachVisuals() {
		ThreadChecker.assertHasEngineLock();
		if( _children != null ) {
			// Each visual gets the detach callable as it is cleared, but the list itself is kept,
			// unlike empty().
			_children.clear( PARAMETERCALLABLE_DETACHCHILD );
		}
	}

	// unsupported
	@Override
	public void attachChild(IEntity pChild) {
		throw new UnsupportedOperationException("VilleLayer does not support attachChild(IEntity)");
	}

	@Override
	public boolean attachChild(IEntity pEntity, int pIndex) {
		throw new UnsupportedOperationException("VilleLayer does not support attachChild(IEntity, int)");
	}

	@Override
	public IEntity getChild(int pIndex) {
		// There are no IEntity children, so every index is out of bounds.
		throw new IndexOutOfBoundsException(pIndex + " is out of bounds");
	}

	@Override
	public IEntity getFirstChild() {
		return null;
	}

	@Override
	public IEntity getLastChild() {
		return null;
	}

	@Override
	public int getChildIndex(IEntity pEntity) {
		return -1;
	}

	@Override
	public boolean setChildIndex(IEntity pEntity, int pIndex) {
		throw new UnsupportedOperationException("VilleLayer does not support setChildIndex(IEntity, int)");
	}

	@Override
	public IEntity findChild(IEntityMatcher pEntityMatcher) {
		return null;
	}

	@Override
	public boolean swapChildren(int pIndexA, int pIndexB) {
		throw new UnsupportedOperationException("VilleLayer does not support swapChildren(int, int)");
	}

	@Override
	public boolean swapChildren(IEntity pEntityA, IEntity pEntityB) {
		throw new UnsupportedOperationException("VilleLayer does not support swapChildren(IEntity, IEntity)");
	}

	/**
	 * Marks the visuals to be resorted on the next draw.
	 */
	@Override
	public void sortChildren() {
		// Both overloads defer the actual sort to onDraw.
		_sortDirty = true;
	}

	/**
	 * Marks the visuals to be resorted on the next draw.
	 */
	@Override
	public void sortChildren(boolean pCallOnSceneGraphChangedObservers) {
		// The observer flag is ignored; the call has the same effect as the no-argument overload.
		_sortDirty = true;
	}

	@Override
	public void sortChildren(Comparator<IEntity> pEntityComparator) {
		// Visual ordering comes only from each visual's own sort key, so an outside comparator is
		// not accepted.
		throw new UnsupportedOperationException("VilleLayer does not support sortChildren(Comparator<IEntity>)");
	}

	@Override
	public boolean detachSelf() {
		ThreadChecker.assertHasEngineLock();
		final IEntity parent = this._parent;
		// The parent decides whether removal succeeded; with no parent this returns false.
		return ( parent == null ) ? false : parent.detachChild(this);
	}

	@Override
	public boolean detachChild(final IEntity pEntity) {
		throw new UnsupportedOperationException( "VilleLayer does not support detachChild(IEntity)");
	}

	@Override
	public IEntity detachChild(IEntityMatcher pEntityMatcher) {
		throw new UnsupportedOperationException( "VilleLayer does not support detachChild(IEntityMatcher)");
	}

	@Override
	public boolean detachChildren( final IEntityMatcher pEntityMatcher ) {
		throw new UnsupportedOperationException( "VilleLayer does not support detachChildren(IEntityMatcher)");
	}

	@Override
	public void detachChildren() {
		throw new UnsupportedOperationException( "VilleLayer does not support detachChildren()");
	}

	@Override
	public void callOnChildren(IEntityParameterCallable pEntityCallable) {
		throw new UnsupportedOperationException( "VilleLayer does not support callOnChildren(IEntityParameterCallable)");
	}

	@Override
	public void callOnChildren(IEntityParameterCallable pEntityCallable, IEntityMatcher pEntityMatcher) {
		throw new UnsupportedOperationException( "VilleLayer does not support callOnChildren(IEntityParameterCallable,IEntityMatcher)");
	}

	@Override
	public void registerUpdateHandler(IUpdateHandler pUpdateHandler) {
		throw new UnsupportedOperationException("VilleLayer does not support registerUpdateHandler(IUpdateHandler)");
	}

	@Override
	public boolean unregisterUpdateHandler(IUpdateHandler pUpdateHandler) {
		throw new UnsupportedOperationException("VilleLayer does not support unregisterUpdateHandler(IUpdateHandler)");
	}

	@Override
	public boolean unregisterUpdateHandlers(IUpdateHandler.IUpdateHandlerMatcher pUpdateHandlerMatcher) {
		throw new UnsupportedOperationException("VilleLayer does not support unregisterUpdateHandler(IUpdateHandlerMatcher)");
	}

	@Override
	public void clearUpdateHandlers() {
		throw new UnsupportedOperationException("VilleLayer does not support clearUpdateHandlers()");
	}


	@Override
	public void registerEntityModifier(IEntityModifier pEntityModifier) {
		throw new UnsupportedOperationException("VilleLayer does not support registerEntityModifier(IEntityModifier)");
	}

	@Override
	public boolean unregisterEntityModifier(IEntityModifier pEntityModifier) {
		throw new UnsupportedOperationException("VilleLayer does not support unregisterEntityModifier(IEntityModifier)");
	}

	@Override
	public boolean unregisterEntityModifiers(IEntityModifier.IEntityModifierMatcher pEntityModifierMatcher) {
		throw new UnsupportedOperationException("VilleLayer does not support unregisterEntityModifier(IEntityModifierMatcher)");
	}

	@Override
	public void clearEntityModifiers() {
		throw new UnsupportedOperationException("VilleLayer does not support clearEntityModifiers()");
	}

	@Override
	public void setUserData(Object pUserData) {
		throw new UnsupportedOperationException("VilleLayer does not support setUserData(Object)");
	}

	@Override
	public Object getUserData() {
		throw new UnsupportedOperationException("VilleLayer does not support getUserData()");
	}

	@Override
	public String toString() {
		StringBuilder stringBuilder = new StringBuilder();
		// Output looks like "VilleLayer [a, b]", where a and b are the visuals' own text; a layer
		// with no visuals prints only the class name.
		toString(stringBuilder);
		return stringBuilder.toString();
	}

	@Override
	public void toString(StringBuilder stringBuilder) {
		// getClass() is used, so a subclass prints its own simple name.
		stringBuilder.append(getClass().getSimpleName());

		final ArrayList<Visual<?>> children = this._children;
		if(children != null && children.size() > 0) {
			stringBuilder.append(" [");

			for(int i = 0; i < children.size(); i++) {
				Visual<?> child = children.get(i);
				child.toString(stringBuilder);
				// A separator goes after every visual except the last one.
				if(i < children.size() - 1) {
					stringBuilder.append(", ");
				}
			}
			stringBuilder.append("]");
		}
	}
}
