// Stand-in for the AndEngine 2D engine (org.andengine.*): the scene-graph node without OpenGL. It keeps the
// child tree (z-sorted), transforms, colour, update handlers and entity modifiers; drawing only calls the hooks.
package org.andengine.entity;

import java.util.ArrayList;
import java.util.Comparator;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.opengl.util.GLState;
import org.andengine.util.adt.list.SmartList;
import org.andengine.util.adt.transformation.Transformation;
import org.andengine.util.color.Color;
import org.andengine.util.modifier.ModifierList;

public class Entity implements IEntity {
	private static final float[] VERTICES_SCENE_TO_LOCAL_TMP = new float[2];
	private static final float[] VERTICES_LOCAL_TO_SCENE_TMP = new float[2];

	protected boolean mDisposed;
	protected boolean mVisible = true;
	protected boolean mCullingEnabled;
	protected boolean mIgnoreUpdate;
	protected boolean mChildrenVisible = true;
	protected boolean mChildrenIgnoreUpdate;
	protected boolean mChildrenSortPending;

	protected int mTag = -1;
	protected int mZIndex;

	private IEntity mParent;
	protected SmartList<IEntity> mChildren;
	private ModifierList<IEntity> mEntityModifiers;
	private ArrayList<IUpdateHandler> mUpdateHandlers;

	protected Color mColor = new Color(1, 1, 1, 1);

	protected float mX;
	protected float mY;
	private final float mInitialX;
	private final float mInitialY;

	protected float mRotation;
	protected float mRotationCenterX;
	protected float mRotationCenterY;

	protected float mScaleX = 1;
	protected float mScaleY = 1;
	protected float mScaleCenterX;
	protected float mScaleCenterY;

	protected float mSkewX;
	protected float mSkewY;
	protected float mSkewCenterX;
	protected float mSkewCenterY;

	private final Transformation mLocalToParentTransformation = new Transformation();
	private final Transformation mParentToLocalTransformation = new Transformation();
	private final Transformation mLocalToSceneTransformation = new Transformation();
	private final Transformation mSceneToLocalTransformation = new Transformation();

	private Object mUserData;

	public Entity() { this(0, 0); }

	public Entity(final float pX, final float pY) {
		this.mInitialX = pX;
		this.mInitialY = pY;
		this.mX = pX;
		this.mY = pY;
	}

	// ===========================================================
	// Flags
	// ===========================================================

	@Override public boolean isDisposed() { return this.mDisposed; }
	@Override public boolean isVisible() { return this.mVisible; }
	@Override public void setVisible(final boolean pVisible) { this.mVisible = pVisible; }
	@Override public boolean isCullingEnabled() { return this.mCullingEnabled; }
	@Override public void setCullingEnabled(final boolean pCullingEnabled) { this.mCullingEnabled = pCullingEnabled; }
	@Override public boolean isChildrenVisible() { return this.mChildrenVisible; }
	@Override public void setChildrenVisible(final boolean pChildrenVisible) { this.mChildrenVisible = pChildrenVisible; }
	@Override public boolean isIgnoreUpdate() { return this.mIgnoreUpdate; }
	@Override public void setIgnoreUpdate(final boolean pIgnoreUpdate) { this.mIgnoreUpdate = pIgnoreUpdate; }
	@Override public boolean isChildrenIgnoreUpdate() { return this.mChildrenIgnoreUpdate; }
	@Override public void setChildrenIgnoreUpdate(final boolean pChildrenIgnoreUpdate) { this.mChildrenIgnoreUpdate = pChildrenIgnoreUpdate; }
	public int getTag() { return this.mTag; }
	public void setTag(final int pTag) { this.mTag = pTag; }
	@Override public int getZIndex() { return this.mZIndex; }
	@Override public void setZIndex(final int pZIndex) { this.mZIndex = pZIndex; }
	@Override public boolean hasParent() { return this.mParent != null; }
	@Override public IEntity getParent() { return this.mParent; }
	@Override public void setParent(final IEntity pEntity) { this.mParent = pEntity; }
	@Override public Object getUserData() { return this.mUserData; }
	@Override public void setUserData(final Object pUserData) { this.mUserData = pUserData; }

	/** Not culled by default; shapes test against the camera. Only asked when culling is enabled. */
	@Override public boolean isCulled(final Camera pCamera) { return false; }

	// ===========================================================
	// Position, rotation, scale, skew
	// ===========================================================

	@Override public float getX() { return this.mX; }
	@Override public float getY() { return this.mY; }
	@Override public float getInitialX() { return this.mInitialX; }
	@Override public float getInitialY() { return this.mInitialY; }
	@Override public void setInitialPosition() { this.setPosition(this.mInitialX, this.mInitialY); }
	@Override public void setPosition(final IEntity pOtherEntity) { this.setPosition(pOtherEntity.getX(), pOtherEntity.getY()); }

	@Override
	public void setPosition(final float pX, final float pY) {
		this.mX = pX;
		this.mY = pY;
	}

	public void setX(final float pX) { this.setPosition(pX, this.mY); }
	public void setY(final float pY) { this.setPosition(this.mX, pY); }
	@Override public boolean isRotated() { return this.mRotation != 0; }
	@Override public float getRotation() { return this.mRotation; }
	@Override public void setRotation(final float pRotation) { this.mRotation = pRotation; }
	@Override public float getRotationCenterX() { return this.mRotationCenterX; }
	@Override public float getRotationCenterY() { return this.mRotationCenterY; }
	@Override public void setRotationCenterX(final float pRotationCenterX) { this.mRotationCenterX = pRotationCenterX; }
	@Override public void setRotationCenterY(final float pRotationCenterY) { this.mRotationCenterY = pRotationCenterY; }

	@Override
	public void setRotationCenter(final float pRotationCenterX, final float pRotationCenterY) {
		this.mRotationCenterX = pRotationCenterX;
		this.mRotationCenterY = pRotationCenterY;
	}

	@Override public boolean isScaled() { return this.mScaleX != 1 || this.mScaleY != 1; }
	@Override public float getScaleX() { return this.mScaleX; }
	@Override public float getScaleY() { return this.mScaleY; }
	@Override public void setScaleX(final float pScaleX) { this.mScaleX = pScaleX; }
	@Override public void setScaleY(final float pScaleY) { this.mScaleY = pScaleY; }

	@Override
	public void setScale(final float pScale) {
		this.mScaleX = pScale;
		this.mScaleY = pScale;
	}

	@Override
	public void setScale(final float pScaleX, final float pScaleY) {
		this.mScaleX = pScaleX;
		this.mScaleY = pScaleY;
	}

	@Override public float getScaleCenterX() { return this.mScaleCenterX; }
	@Override public float getScaleCenterY() { return this.mScaleCenterY; }
	@Override public void setScaleCenterX(final float pScaleCenterX) { this.mScaleCenterX = pScaleCenterX; }
	@Override public void setScaleCenterY(final float pScaleCenterY) { this.mScaleCenterY = pScaleCenterY; }

	@Override
	public void setScaleCenter(final float pScaleCenterX, final float pScaleCenterY) {
		this.mScaleCenterX = pScaleCenterX;
		this.mScaleCenterY = pScaleCenterY;
	}

	@Override public boolean isSkewed() { return this.mSkewX != 0 || this.mSkewY != 0; }
	@Override public float getSkewX() { return this.mSkewX; }
	@Override public float getSkewY() { return this.mSkewY; }
	@Override public void setSkewX(final float pSkewX) { this.mSkewX = pSkewX; }
	@Override public void setSkewY(final float pSkewY) { this.mSkewY = pSkewY; }

	@Override
	public void setSkew(final float pSkew) {
		this.mSkewX = pSkew;
		this.mSkewY = pSkew;
	}

	@Override
	public void setSkew(final float pSkewX, final float pSkewY) {
		this.mSkewX = pSkewX;
		this.mSkewY = pSkewY;
	}

	@Override public float getSkewCenterX() { return this.mSkewCenterX; }
	@Override public float getSkewCenterY() { return this.mSkewCenterY; }
	@Override public void setSkewCenterX(final float pSkewCenterX) { this.mSkewCenterX = pSkewCenterX; }
	@Override public void setSkewCenterY(final float pSkewCenterY) { this.mSkewCenterY = pSkewCenterY; }

	@Override
	public void setSkewCenter(final float pSkewCenterX, final float pSkewCenterY) {
		this.mSkewCenterX = pSkewCenterX;
		this.mSkewCenterY = pSkewCenterY;
	}

	@Override public boolean isRotatedOrScaledOrSkewed() { return this.isRotated() || this.isScaled() || this.isSkewed(); }

	// ===========================================================
	// Colour
	// ===========================================================

	@Override public float getRed() { return this.mColor.getRed(); }
	@Override public float getGreen() { return this.mColor.getGreen(); }
	@Override public float getBlue() { return this.mColor.getBlue(); }
	@Override public float getAlpha() { return this.mColor.getAlpha(); }
	@Override public Color getColor() { return this.mColor; }

	/** Colours are replaced, never mutated, so a shared Color passed in is never changed. */
	@Override public void setAlpha(final float pAlpha) { this.setColor(this.mColor.getRed(), this.mColor.getGreen(), this.mColor.getBlue(), pAlpha); }
	@Override public void setColor(final Color pColor) { this.setColor(pColor.getRed(), pColor.getGreen(), pColor.getBlue(), pColor.getAlpha()); }
	@Override public void setColor(final float pRed, final float pGreen, final float pBlue) { this.setColor(pRed, pGreen, pBlue, this.mColor.getAlpha()); }

	@Override
	public void setColor(final float pRed, final float pGreen, final float pBlue, final float pAlpha) {
		// Each set makes a new Color, so a Color taken earlier from getColor keeps its old values,
		// and onUpdateColor runs even when nothing changed. AndEngine updates its one Color in
		// place and calls onUpdateColor only when a component really changes.
		this.mColor = new Color(pRed, pGreen, pBlue, pAlpha);
		this.onUpdateColor();
	}

	/** Called after every colour change. */
	protected void onUpdateColor() {
	}

	// ===========================================================
	// Children
	// ===========================================================

	@Override public int getChildCount() { return (this.mChildren == null) ? 0 : this.mChildren.size(); }

	@Override
	public IEntity getChild(final int pIndex) {
		if(this.mChildren == null) {
			throw new IndexOutOfBoundsException(pIndex + " is out of bounds");
		}
		return this.mChildren.get(pIndex);
	}

	@Override public IEntity getFirstChild() { return (this.getChildCount() == 0) ? null : this.mChildren.get(0); }
	@Override public IEntity getLastChild() { return (this.getChildCount() == 0) ? null : this.mChildren.get(this.mChildren.size() - 1); }

	@Override
	public int getChildIndex(final IEntity pEntity) { return (this.mChildren == null || pEntity.getParent() != this) ? -1 : this.mChildren.indexOf(pEntity); }

	@Override
	public boolean setChildIndex(final IEntity pEntity, final int pIndex) {
		if(this.mChildren == null || pEntity.getParent() != this) {
			return false;
		}
		if(!this.mChildren.remove(pEntity)) {
			return false;
		}
		this.mChildren.add(pIndex, pEntity);
		return true;
	}

	@Override
	public void attachChild(final IEntity pEntity) throws IllegalStateException {
		this.assertEntityHasNoParent(pEntity);
		if(this.mChildren == null) {
			this.mChildren = new SmartList<IEntity>();
		}
		this.mChildren.add(pEntity);
		pEntity.setParent(this);
		pEntity.onAttached();
	}

	@Override
	public boolean attachChild(final IEntity pEntity, final int pIndex) throws IllegalStateException {
		this.assertEntityHasNoParent(pEntity);
		if(this.mChildren == null) {
			this.mChildren = new SmartList<IEntity>();
		}
		this.mChildren.add(pIndex, pEntity);
		pEntity.setParent(this);
		pEntity.onAttached();
		return true;
	}

	private void assertEntityHasNoParent(final IEntity pEntity) throws IllegalStateException {
		if(pEntity.hasParent()) {
			throw new IllegalStateException("pEntity '" + pEntity.getClass().getSimpleName() + "' already has a parent: '" + pEntity.getParent().getClass().getSimpleName() + "'.");
		}
	}

	@Override
	public IEntity findChild(final IEntityMatcher pEntityMatcher) {
		if(this.mChildren != null) {
			for(int i = 0; i < this.mChildren.size(); i++) {
				final IEntity child = this.mChildren.get(i);
				if(pEntityMatcher.matches(child)) {
					return child;
				}
			}
		}
		return null;
	}

	@Override
	public boolean swapChildren(final IEntity pEntityA, final IEntity pEntityB) {
		return this.swapChildren(this.getChildIndex(pEntityA), this.getChildIndex(pEntityB));
	}

	@Override
	public boolean swapChildren(final int pIndexA, final int pIndexB) {
		if(this.mChildren == null || pIndexA < 0 || pIndexB < 0 || pIndexA >= this.mChildren.size() || pIndexB >= this.mChildren.size()) {
			return false;
		}
		final IEntity a = this.mChildren.get(pIndexA);
		this.mChildren.set(pIndexA, this.mChildren.get(pIndexB));
		this.mChildren.set(pIndexB, a);
		return true;
	}

	@Override public void sortChildren() { this.sortChildren(true); }

	/** Sorts by z-index now (stable), or only marks the sort to be done before the next draw. */
	@Override
	public void sortChildren(final boolean pImmediate) {
		if(this.mChildren == null) {
			return;
		}
		if(pImmediate) {
			ZIndexSorter.getInstance().sort(this.mChildren);
			this.mChildrenSortPending = false;
		} else {
			this.mChildrenSortPending = true;
		}
	}

	@Override
	public void sortChildren(final Comparator<IEntity> pEntityComparator) {
		if(this.mChildren != null) {
			ZIndexSorter.getInstance().sort(this.mChildren, pEntityComparator);
		}
	}

	@Override
	public boolean detachSelf() {
		final IEntity parent = this.mParent;
		return parent != null && parent.detachChild(this);
	}

	@Override
	public boolean detachChild(final IEntity pEntity) {
		if(this.mChildren == null || !this.mChildren.remove(pEntity)) {
			return false;
		}
		pEntity.setParent(null);
		pEntity.onDetached();
		return true;
	}

	@Override
	public IEntity detachChild(final IEntityMatcher pEntityMatcher) {
		final IEntity child = this.findChild(pEntityMatcher);
		return (child != null && this.detachChild(child)) ? child : null;
	}

	@Override
	public boolean detachChildren(final IEntityMatcher pEntityMatcher) {
		boolean detached = false;
		if(this.mChildren != null) {
			for(int i = this.mChildren.size() - 1; i >= 0; i--) {
				final IEntity child = this.mChildren.get(i);
				if(pEntityMatcher.matches(child)) {
					detached |= this.detachChild(child);
				}
			}
		}
		return detached;
	}

	@Override
	public void detachChildren() {
		if(this.mChildren != null) {
			while(!this.mChildren.isEmpty()) {
				final IEntity child = this.mChildren.remove(this.mChildren.size() - 1);
				child.setParent(null);
				child.onDetached();
			}
		}
	}

	@Override
	public void callOnChildren(final IEntityParameterCallable pEntityParameterCallable) {
		if(this.mChildren != null) {
			for(int i = 0; i < this.mChildren.size(); i++) {
				pEntityParameterCallable.call(this.mChildren.get(i));
			}
		}
	}

	@Override
	public void callOnChildren(final IEntityParameterCallable pEntityParameterCallable, final IEntityMatcher pEntityMatcher) {
		if(this.mChildren != null) {
			for(int i = 0; i < this.mChildren.size(); i++) {
				final IEntity child = this.mChildren.get(i);
				if(pEntityMatcher.matches(child)) {
					pEntityParameterCallable.call(child);
				}
			}
		}
	}

	@Override
	public void onAttached() {
	}

	@Override
	public void onDetached() {
	}

	// ===========================================================
	// Update handlers and entity modifiers
	// ===========================================================

	@Override
	public void registerUpdateHandler(final IUpdateHandler pUpdateHandler) {
		if(this.mUpdateHandlers == null) {
			this.mUpdateHandlers = new ArrayList<IUpdateHandler>(4);
		}
		this.mUpdateHandlers.add(pUpdateHandler);
	}

	@Override
	public boolean unregisterUpdateHandler(final IUpdateHandler pUpdateHandler) {
		return this.mUpdateHandlers != null && this.mUpdateHandlers.remove(pUpdateHandler);
	}

	@Override
	public boolean unregisterUpdateHandlers(final IUpdateHandler.IUpdateHandlerMatcher pUpdateHandlerMatcher) {
		boolean removed = false;
		if(this.mUpdateHandlers != null) {
			for(int i = this.mUpdateHandlers.size() - 1; i >= 0; i--) {
				if(pUpdateHandlerMatcher.matches(this.mUpdateHandlers.get(i))) {
					this.mUpdateHandlers.remove(i);
					removed = true;
				}
			}
		}
		return removed;
	}

	@Override
	public void clearUpdateHandlers() {
		if(this.mUpdateHandlers != null) {
			this.mUpdateHandlers.clear();
		}
	}

	public int getUpdateHandlerCount() { return (this.mUpdateHandlers == null) ? 0 : this.mUpdateHandlers.size(); }

	@Override
	public void registerEntityModifier(final IEntityModifier pEntityModifier) {
		if(this.mEntityModifiers == null) {
			this.mEntityModifiers = new ModifierList<IEntity>(this);
		}
		this.mEntityModifiers.add(pEntityModifier);
	}

	@Override
	public boolean unregisterEntityModifier(final IEntityModifier pEntityModifier) {
		return this.mEntityModifiers != null && this.mEntityModifiers.remove(pEntityModifier);
	}

	@Override
	public boolean unregisterEntityModifiers(final IEntityModifier.IEntityModifierMatcher pEntityModifierMatcher) {
		boolean removed = false;
		if(this.mEntityModifiers != null) {
			for(int i = this.mEntityModifiers.size() - 1; i >= 0; i--) {
				if(pEntityModifierMatcher.matches(this.mEntityModifiers.get(i))) {
					this.mEntityModifiers.remove(i);
					removed = true;
				}
			}
		}
		return removed;
	}

	@Override
	public void clearEntityModifiers() {
		if(this.mEntityModifiers != null) {
			this.mEntityModifiers.clear();
		}
	}

	public int getEntityModifierCount() { return (this.mEntityModifiers == null) ? 0 : this.mEntityModifiers.size(); }

	// ===========================================================
	// Update and draw
	// ===========================================================

	@Override
	public final void onUpdate(final float pSecondsElapsed) {
		if(!this.mIgnoreUpdate) {
			this.onManagedUpdate(pSecondsElapsed);
		}
	}

	/** Entity modifiers, then update handlers (last registered first), then the children in order. */
	protected void onManagedUpdate(final float pSecondsElapsed) {
		if(this.mEntityModifiers != null) {
			this.mEntityModifiers.onUpdate(pSecondsElapsed);
		}
		final ArrayList<IUpdateHandler> handlers = this.mUpdateHandlers;
		if(handlers != null) {
			for(int i = handlers.size() - 1; i >= 0; i--) {
				if(i < handlers.size()) {
					handlers.get(i).onUpdate(pSecondsElapsed);
				}
			}
		}
		if(this.mChildren != null && !this.mChildrenIgnoreUpdate) {
			final SmartList<IEntity> children = this.mChildren;
			for(int i = 0; i < children.size(); i++) {
				children.get(i).onUpdate(pSecondsElapsed);
			}
		}
	}

	/** Draws when visible and not culled (culling is asked only when enabled). */
	@Override
	public final void onDraw(final GLState pGLState, final Camera pCamera) {
		if(this.mVisible && !(this.mCullingEnabled && this.isCulled(pCamera))) {
			this.onManagedDraw(pGLState, pCamera);
		}
	}

	/** Children with a negative z-index are drawn before this entity, the others after it. */
	protected void onManagedDraw(final GLState pGLState, final Camera pCamera) {
		// A null GLState is allowed here and in onApplyTransformations, where it skips all matrix
		// work, whereas AndEngine's Entity uses the GLState without a null check.
		if(pGLState != null) {
			pGLState.pushModelViewGLMatrix();
		}
		this.onApplyTransformations(pGLState);
		final SmartList<IEntity> children = this.mChildren;
		if(children == null || !this.mChildrenVisible) {
			this.preDraw(pGLState, pCamera);
			this.draw(pGLState, pCamera);
			this.postDraw(pGLState, pCamera);
		} else {
			if(this.mChildrenSortPending) {
				ZIndexSorter.getInstance().sort(children);
				this.mChildrenSortPending = false;
			}
			int i = 0;
			for(; i < children.size(); i++) {
				final IEntity child = children.get(i);
				if(child.getZIndex() >= 0) {
					break;
				}
				child.onDraw(pGLState, pCamera);
			}
			this.preDraw(pGLState, pCamera);
			this.draw(pGLState, pCamera);
			this.postDraw(pGLState, pCamera);
			for(; i < children.size(); i++) {
				children.get(i).onDraw(pGLState, pCamera);
			}
		}
		if(pGLState != null) {
			pGLState.popModelViewGLMatrix();
		}
	}

	/** Applies position, rotation, skew and scale (each around its centre) to the model-view matrix. */
	protected void onApplyTransformations(final GLState pGLState) {
		if(pGLState == null) {
			return;
		}
		pGLState.translateModelViewGLMatrixf(this.mX, this.mY, 0);
		if(this.mRotation != 0) {
			pGLState.translateModelViewGLMatrixf(this.mRotationCenterX, this.mRotationCenterY, 0);
			pGLState.rotateModelViewGLMatrixf(this.mRotation, 0, 0, 1);
			pGLState.translateModelViewGLMatrixf(-this.mRotationCenterX, -this.mRotationCenterY, 0);
		}
		if(this.mSkewX != 0 || this.mSkewY != 0) {
			pGLState.translateModelViewGLMatrixf(this.mSkewCenterX, this.mSkewCenterY, 0);
			pGLState.skewModelViewGLMatrixf(this.mSkewX, this.mSkewY);
			pGLState.translateModelViewGLMatrixf(-this.mSkewCenterX, -this.mSkewCenterY, 0);
		}
		if(this.mScaleX != 1 || this.mScaleY != 1) {
			pGLState.translateModelViewGLMatrixf(this.mScaleCenterX, this.mScaleCenterY, 0);
			pGLState.scaleModelViewGLMatrixf(this.mScaleX, this.mScaleY, 1);
			pGLState.translateModelViewGLMatrixf(-this.mScaleCenterX, -this.mScaleCenterY, 0);
		}
	}

	protected void preDraw(final GLState pGLState, final Camera pCamera) {
	}

	protected void draw(final GLState pGLState, final Camera pCamera) {
	}

	protected void postDraw(final GLState pGLState, final Camera pCamera) {
	}

	/** Back to the initial position, no rotation/skew, scale 1, white, visible; modifiers and handlers reset; children too. */
	@Override
	public void reset() {
		this.mVisible = true;
		this.mCullingEnabled = false;
		this.mIgnoreUpdate = false;
		this.mChildrenVisible = true;
		this.mChildrenIgnoreUpdate = false;
		this.mX = this.mInitialX;
		this.mY = this.mInitialY;
		this.mRotation = 0;
		this.mScaleX = 1;
		this.mScaleY = 1;
		this.mSkewX = 0;
		this.mSkewY = 0;
		this.setColor(1, 1, 1, 1);
		if(this.mEntityModifiers != null) {
			this.mEntityModifiers.reset();
		}
		if(this.mUpdateHandlers != null) {
			for(int i = this.mUpdateHandlers.size() - 1; i >= 0; i--) {
				this.mUpdateHandlers.get(i).reset();
			}
		}
		if(this.mChildren != null) {
			for(int i = 0; i < this.mChildren.size(); i++) {
				this.mChildren.get(i).reset();
			}
		}
	}

	/** Throws AlreadyDisposedException the second time; disposes the children not yet disposed. */
	@Override
	public void dispose() throws AlreadyDisposedException {
		if(this.mDisposed) {
			throw new AlreadyDisposedException();
		}
		this.mDisposed = true;
		if(this.mChildren != null) {
			for(int i = this.mChildren.size() - 1; i >= 0; i--) {
				if(i < this.mChildren.size() && !this.mChildren.get(i).isDisposed()) {
					this.mChildren.get(i).dispose();
				}
			}
		}
	}

	// ===========================================================
	// Transformations and coordinate conversion
	// ===========================================================

	/** Local to parent: scale, skew and rotation around their centres, then the position. */
	protected static void applyLocalToParent(final Transformation pTransformation, final IEntity pEntity) {
		final float scaleX = pEntity.getScaleX();
		final float scaleY = pEntity.getScaleY();
		if(scaleX != 1 || scaleY != 1) {
			pTransformation.postTranslate(-pEntity.getScaleCenterX(), -pEntity.getScaleCenterY());
			pTransformation.postScale(scaleX, scaleY);
			pTransformation.postTranslate(pEntity.getScaleCenterX(), pEntity.getScaleCenterY());
		}
		final float skewX = pEntity.getSkewX();
		final float skewY = pEntity.getSkewY();
		if(skewX != 0 || skewY != 0) {
			pTransformation.postTranslate(-pEntity.getSkewCenterX(), -pEntity.getSkewCenterY());
			pTransformation.postSkew(skewX, skewY);
			pTransformation.postTranslate(pEntity.getSkewCenterX(), pEntity.getSkewCenterY());
		}
		final float rotation = pEntity.getRotation();
		if(rotation != 0) {
			pTransformation.postTranslate(-pEntity.getRotationCenterX(), -pEntity.getRotationCenterY());
			pTransformation.postRotate(rotation);
			pTransformation.postTranslate(pEntity.getRotationCenterX(), pEntity.getRotationCenterY());
		}
		pTransformation.postTranslate(pEntity.getX(), pEntity.getY());
	}

	/** The inverse steps of applyLocalToParent, in reverse order. */
	protected static void applyParentToLocal(final Transformation pTransformation, final IEntity pEntity) {
		pTransformation.postTranslate(-pEntity.getX(), -pEntity.getY());
		final float rotation = pEntity.getRotation();
		if(rotation != 0) {
			pTransformation.postTranslate(-pEntity.getRotationCenterX(), -pEntity.getRotationCenterY());
			pTransformation.postRotate(-rotation);
			pTransformation.postTranslate(pEntity.getRotationCenterX(), pEntity.getRotationCenterY());
		}
		final float skewX = pEntity.getSkewX();
		final float skewY = pEntity.getSkewY();
		if(skewX != 0 || skewY != 0) {
			pTransformation.postTranslate(-pEntity.getSkewCenterX(), -pEntity.getSkewCenterY());
			pTransformation.postSkew(-skewX, -skewY);
			pTransformation.postTranslate(pEntity.getSkewCenterX(), pEntity.getSkewCenterY());
		}
		final float scaleX = pEntity.getScaleX();
		final float scaleY = pEntity.getScaleY();
		if(scaleX != 1 || scaleY != 1) {
			pTransformation.postTranslate(-pEntity.getScaleCenterX(), -pEntity.getScaleCenterY());
			pTransformation.postScale(1 / scaleX, 1 / scaleY);
			pTransformation.postTranslate(pEntity.getScaleCenterX(), pEntity.getScaleCenterY());
		}
	}

	private static void applySceneToLocal(final Transformation pTransformation, final IEntity pEntity) {
		if(pEntity.getParent() != null) {
			Entity.applySceneToLocal(pTransformation, pEntity.getParent());
		}
		Entity.applyParentToLocal(pTransformation, pEntity);
	}

	@Override
	public Transformation getLocalToParentTransformation() {
		final Transformation transformation = this.mLocalToParentTransformation;
		transformation.setToIdentity();
		Entity.applyLocalToParent(transformation, this);
		return transformation;
	}

	@Override
	public Transformation getParentToLocalTransformation() {
		final Transformation transformation = this.mParentToLocalTransformation;
		transformation.setToIdentity();
		Entity.applyParentToLocal(transformation, this);
		return transformation;
	}

	/** This entity's transform followed by every ancestor's, up to the root. */
	@Override
	public Transformation getLocalToSceneTransformation() {
		final Transformation transformation = this.mLocalToSceneTransformation;
		transformation.setToIdentity();
		for(IEntity entity = this; entity != null; entity = entity.getParent()) {
			Entity.applyLocalToParent(transformation, entity);
		}
		return transformation;
	}

	@Override
	public Transformation getSceneToLocalTransformation() {
		final Transformation transformation = this.mSceneToLocalTransformation;
		transformation.setToIdentity();
		Entity.applySceneToLocal(transformation, this);
		return transformation;
	}

	@Override public float[] getSceneCenterCoordinates() { return this.convertLocalToSceneCoordinates(0, 0); }

	/** The overloads without pReuse return a shared array that the next such call overwrites. */
	@Override
	public float[] convertLocalToSceneCoordinates(final float pX, final float pY) {
		return this.convertLocalToSceneCoordinates(pX, pY, VERTICES_LOCAL_TO_SCENE_TMP);
	}

	@Override
	public float[] convertLocalToSceneCoordinates(final float pX, final float pY, final float[] pReuse) {
		pReuse[0] = pX;
		pReuse[1] = pY;
		this.getLocalToSceneTransformation().transform(pReuse);
		return pReuse;
	}

	@Override
	public float[] convertLocalToSceneCoordinates(final float[] pCoordinates) {
		return this.convertLocalToSceneCoordinates(pCoordinates[0], pCoordinates[1], VERTICES_LOCAL_TO_SCENE_TMP);
	}

	@Override
	public float[] convertLocalToSceneCoordinates(final float[] pCoordinates, final float[] pReuse) {
		return this.convertLocalToSceneCoordinates(pCoordinates[0], pCoordinates[1], pReuse);
	}

	@Override
	public float[] convertSceneToLocalCoordinates(final float pX, final float pY) {
		return this.convertSceneToLocalCoordinates(pX, pY, VERTICES_SCENE_TO_LOCAL_TMP);
	}

	@Override
	public float[] convertSceneToLocalCoordinates(final float pX, final float pY, final float[] pReuse) {
		pReuse[0] = pX;
		pReuse[1] = pY;
		this.getSceneToLocalTransformation().transform(pReuse);
		return pReuse;
	}

	@Override
	public float[] convertSceneToLocalCoordinates(final float[] pCoordinates) {
		return this.convertSceneToLocalCoordinates(pCoordinates[0], pCoordinates[1], VERTICES_SCENE_TO_LOCAL_TMP);
	}

	@Override
	public float[] convertSceneToLocalCoordinates(final float[] pCoordinates, final float[] pReuse) {
		return this.convertSceneToLocalCoordinates(pCoordinates[0], pCoordinates[1], pReuse);
	}

	// ===========================================================
	// toString
	// ===========================================================

	@Override
	public String toString() {
		final StringBuilder stringBuilder = new StringBuilder();
		this.toString(stringBuilder);
		return stringBuilder.toString();
	}

	@Override
	public void toString(final StringBuilder pStringBuilder) {
		pStringBuilder.append(this.getClass().getSimpleName());
		if(this.mChildren != null && this.mChildren.size() > 0) {
			pStringBuilder.append(" [");
			for(int i = 0; i < this.mChildren.size(); i++) {
				this.mChildren.get(i).toString(pStringBuilder);
				if(i < this.mChildren.size() - 1) {
					pStringBuilder.append(", ");
				}
			}
			pStringBuilder.append("]");
		}
	}
}
