/*
 * Extends a smooth-moving camera with world bounds taken from a layout, edge auto-scrolling during
 * touches, an over-scroll mode, and timed focus and zoom moves. setWorldLayout must run before
 * either scroll mode can widen the bounds, since the overscroll amounts come from the layout, and
 * the base bounds are kept in mBound* so either mode can restore them. Timed moves lower the
 * camera's velocity and zoom-rate limits so the smooth motion takes about the given duration. A
 * TimerHandler registered on the camera then puts back the saved resting limits. Focus and zoom
 * share those resting values, and whichever timer ends last restores them.
 */
package com.meldelix.mobileville.renderer.ui;

import android.content.Context;
import android.util.DisplayMetrics;

import com.meldelix.mobileville.entity.BaseEntity;
import com.meldelix.mobileville.renderer.entity.visual.Visual;
import com.meldelix.mobileville.world.layout.IWorldLayout;

import org.andengine.engine.camera.SmoothCamera;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.util.debug.Debug;

public class VilleCamera extends SmoothCamera {

	/**
	 * True while edge auto-scroll is on; it also stops ensureInBounds from clamping, so autoScroll
	 * clamps its target itself.
	 */
	protected boolean mAutoScrolling;
	/**
	 * Velocity limits in force when auto-scroll was turned on, put back when it is turned off.
	 */
	protected float previousAutoScrollMaxVelocityX;
	protected float previousAutoScrollMaxVelocityY;
	protected static final float AUTOSCROLL_VELOCITY_X_MAX = 500;
	protected static final float AUTOSCROLL_VELOCITY_Y_MAX = 500;
	/**
	 * Fraction of the camera's width or height that forms the edge band in which a touch starts
	 * scrolling.
	 */
	protected static final float AUTOSCROLL_INSET_PERCENT = 0.1f;
	
	protected boolean mOverScrolling;
	/**
	 * Velocity limits in force when over-scroll was turned on, put back when it is turned off.
	 */
	protected float previousOverScrollMaxVelocityX;
	protected float previousOverScrollMaxVelocityY;
	
	protected IWorldLayout mWorldLayout;
	/**
	 * Base bounds as last passed to setBounds; both scroll modes widen the live bounds through
	 * super.setBounds without touching these, so they can be restored later.
	 */
	protected float mBoundMinX, mBoundMinY, mBoundMaxX, mBoundMaxY ;

	protected static final float ENTITYFOCUS_DURATION_SECONDS_DEFAULT = 1.0f;
	protected static final float ENTITYFOCUS_EXTRAWIDTH_DEFAULT = 0.0f;
	protected static final float ENTITYFOCUS_EXTRAHEIGHT_DEFAULT = 0.0f;
	/**
	 * Default share of the raw screen size that the focused visual plus its extra size may fill,
	 * used to derive the focus zoom factor.
	 */
	protected static final float ENTITYFOCUS_MAXIMUM_SCREENWIDTH_PERCENTAGE = 0.25f;
	protected static final float ENTITYFOCUS_MAXIMUM_SCREENHEIGHT_PERCENTAGE = 0.25f;
	
	protected static final float SCROLL_VELOCITY_X_MAX = 250.0f;
	protected static final float SCROLL_VELOCITY_Y_MAX = 250.0f;

	/**
	 * Timers of a running zoom or focus move, non-null only while that move runs; a non-null focus
	 * timer also turns off bound clamping.
	 */
	protected TimerHandler mEndZoomResetter;
	protected TimerHandler mEndVisualFocusResetter;
	/**
	 * Limits in force before the first of two overlapping focus and zoom moves began, so a move
	 * started while the other runs restores the resting values and not the other move's lowered
	 * ones.
	 */
	protected float mRestingMaxZoomFactorChange, mRestingMaxVelocityX, mRestingMaxVelocityY;
	
	public VilleCamera(final Context pContext, float pCenterX, float pCenterY) {
		this(pContext.getResources().getDisplayMetrics(), pCenterX, pCenterY);
	}

	public VilleCamera(final DisplayMetrics pDisplayMetrics, float pCenterX, float pCenterY) {
		this(pDisplayMetrics.widthPixels, pDisplayMetrics.heightPixels, pCenterX, pCenterY);
	}

	public VilleCamera(final float pWidth, final float pHeight, float pCenterX, float pCenterY) {
		// Turns the center into the top-left corner; the three Float.MAX_VALUE limits (velocity X,
		// velocity Y, zoom factor change) make moves effectively immediate until a timed move
		// lowers them.
		super(pCenterX - pWidth * 0.5f, pCenterY - pHeight * 0.5f, pWidth, pHeight, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE);
	}

	public void setWorldLayout(IWorldLayout pWorldLayout){
		mWorldLayout = pWorldLayout;
		
		// Set Camera bounds.
		setBounds(mWorldLayout.getWorldLeft() - mWorldLayout.getMarginLeft(),
				mWorldLayout.getWorldTop() - mWorldLayout.getMarginTop(), 
				mWorldLayout.getWorldRight() + mWorldLayout.getMarginRight(), 
				mWorldLayout.getWorldBottom() + mWorldLayout.getMarginBottom());
		setBoundsEnabled(true);

	}
	
	public boolean isAutoScrolling() {
		return mAutoScrolling;
	}
	
	public void setAutoScrolling(boolean pAutoScrolling) {
		// A repeated call with the same value does nothing, so the velocities saved at turn-on are
		// not overwritten with the auto-scroll ones.
		if(mAutoScrolling != pAutoScrolling)
		{
			mAutoScrolling = pAutoScrolling;
			
			if(mAutoScrolling && mWorldLayout != null)
			{
				// Widens only the live bounds by the layout's overscroll amounts; mBound* keeps
				// the base bounds.
				super.setBounds(mBoundMinX - mWorldLayout.getOverScrollLeft(),
						mBoundMinY - mWorldLayout.getOverScrollTop(), 
						mBoundMaxX + mWorldLayout.getOverScrollRight(), 
						mBoundMaxY + mWorldLayout.getOverScrollBottom());
				previousAutoScrollMaxVelocityX = getMaxVelocityX();
				previousAutoScrollMaxVelocityY = getMaxVelocityY();
				// autoScroll later scales these limits down per touch.
				setMaxVelocity(AUTOSCROLL_VELOCITY_X_MAX, AUTOSCROLL_VELOCITY_Y_MAX);
			}
			else
			{
				// On turning off, the base bounds and the velocities saved at turn-on come back.
				super.setBounds(mBoundMinX, mBoundMinY, mBoundMaxX, mBoundMaxY);
				setMaxVelocity(previousAutoScrollMaxVelocityX, previousAutoScrollMaxVelocityY);
			}
		} 
	}
	
	public boolean isOverScrolling() {
		return mOverScrolling;
	}
	
	public void setOverScrolling(boolean pOverScrolling) {
		if(mOverScrolling != pOverScrolling)
		{
			mOverScrolling = pOverScrolling;
			
			if(mOverScrolling && mWorldLayout != null)
			{
				super.setBounds(mBoundMinX - mWorldLayout.getOverScrollLeft(),
						mBoundMinY - mWorldLayout.getOverScrollTop(), 
						mBoundMaxX + mWorldLayout.getOverScrollRight(), 
						mBoundMaxY + mWorldLayout.getOverScrollBottom());
				previousOverScrollMaxVelocityX = getMaxVelocityX();
				previousOverScrollMaxVelocityY = getMaxVelocityY();
				// Unlimited velocity lets the center reach each target at once while
				// over-scrolling.
				setMaxVelocity(Float.MAX_VALUE, Float.MAX_VALUE);
			}
			else
			{
				super.setBounds(mBoundMinX, mBoundMinY, mBoundMaxX, mBoundMaxY);
				setMaxVelocity(previousOverScrollMaxVelocityX, previousOverScrollMaxVelocityY);
				// Pulls a center left in the overscroll area back inside the base bounds;
				// setCenter eases it there at the restored velocity.
				setCenter(getBoundedX(getCenterX()), getBoundedY(getCenterY()));
			}
		} 
	}
	
	

	@Override
	protected void onSurfaceSizeChanged(final int pOldSurfaceX, final int pOldSurfaceY, final int pOldSurfaceWidth, final int pOldSurfaceHeight,
			final int pNewSurfaceX, final int pNewSurfaceY, final int pNewSurfaceWidth, final int pNewSurfaceHeight) {
		// A resize is handled like the first layout: the camera is resized around its current
		// center.
		this.onSurfaceSizeInitialized(pNewSurfaceX, pNewSurfaceY, pNewSurfaceWidth, pNewSurfaceHeight);
	}

	@Override
	protected void onSurfaceSizeInitialized(int pSurfaceX, int pSurfaceY, int pSurfaceWidth, int pSurfaceHeight) {
		final float halfWidth = pSurfaceWidth * 0.5f;
		final float halfHeight = pSurfaceHeight * 0.5f;
		final float cameraCenterX = this.getCenterX();
		final float cameraCenterY = this.getCenterY();

		// The camera takes the surface's pixel size around its unchanged center, e.g. center (400,
		// 300) with a 1000 by 500 surface gives x from -100 to 900 and y from 50 to 550.
		this.set(cameraCenterX - halfWidth, cameraCenterY - halfHeight, cameraCenterX + halfWidth, cameraCenterY + halfHeight);

		this.mSurfaceX = pSurfaceX;
		this.mSurfaceY = pSurfaceY;
		this.mSurfaceWidth = pSurfaceWidth;
		this.mSurfaceHeight = pSurfaceHeight;
	}


	@Override
	protected void ensureInBounds() {
		// Clamping is skipped while a focus move runs, so a visual near the world edge can still
		// be centered, and during auto-scroll, whose targets are clamped in autoScroll.
		if((mEndVisualFocusResetter == null) && (!mAutoScrolling))
		{
			super.ensureInBounds();
		}
	}

	@Override 
	public void setBounds( float pBoundMinX , float pBoundsYMin, float pBoundsXMax,  float pBoundsYMax){
		// Recorded so auto-scroll and over-scroll can restore them after widening the live bounds.
		mBoundMinX = pBoundMinX;
		mBoundMaxX = pBoundsXMax;
		
		mBoundMinY = pBoundsYMin;
		mBoundMaxY = pBoundsYMax;
		
		super.setBounds(pBoundMinX, pBoundsYMin, pBoundsXMax,  pBoundsYMax);
	}
	
	public void resetMaxZoomFactorChange() {
		// Float.MAX_VALUE removes the zoom rate limit, as at construction.
		this.setMaxZoomFactorChange(Float.MAX_VALUE);
	}

	public void autoScroll(float pSceneX, float pSceneY) {
		
		// Only acts in auto-scroll mode; otherwise a touch near the edge moves nothing.
		if(!mAutoScrolling)
		{
			return;
		}
		
		float currentCenterX = getCenterX();
		float currentCenterY = getCenterY();
		
		float nextScrollX = 0;
		float nextScrollY = 0;
		float sceneTouchEventX = pSceneX;
		float sceneTouchEventY = pSceneY;
		
		// Width of the edge band, e.g. 80 for an 800-wide camera.
		float cameraAutoscrollInsetX = getWidth() * AUTOSCROLL_INSET_PERCENT;
		float cameraAutoscrollInsetY = getHeight() * AUTOSCROLL_INSET_PERCENT;
		
		// Right is checked before left and bottom before top; a hit pushes the target one band
		// width outward on that axis.
		if(getXMax()-sceneTouchEventX < cameraAutoscrollInsetX) 
		{
			nextScrollX = cameraAutoscrollInsetX;
			// Speed grows as the touch nears the edge: with a band of 80 and the touch 20 inside
			// it, 500 * (1 - 20/80) = 375, and at the edge itself 500.
			setMaxVelocityX(AUTOSCROLL_VELOCITY_X_MAX*(1f - (getXMax()-sceneTouchEventX)/cameraAutoscrollInsetX));
		}
		else if(sceneTouchEventX-getXMin() < cameraAutoscrollInsetX)
		{
			setMaxVelocityX(AUTOSCROLL_VELOCITY_X_MAX*(1f - (sceneTouchEventX-getXMin())/cameraAutoscrollInsetX));
			nextScrollX = -cameraAutoscrollInsetX;
		}
		
		if(getYMax()-sceneTouchEventY < cameraAutoscrollInsetY) 
		{
			setMaxVelocityY(AUTOSCROLL_VELOCITY_Y_MAX*(1f - (getYMax()-sceneTouchEventY)/cameraAutoscrollInsetY));
			nextScrollY =  cameraAutoscrollInsetY;
		}
		else if(sceneTouchEventY-getYMin() < cameraAutoscrollInsetY)
		{
			setMaxVelocityY(AUTOSCROLL_VELOCITY_Y_MAX*(1f - (sceneTouchEventY-getYMin())/cameraAutoscrollInsetY));
			nextScrollY =  -cameraAutoscrollInsetY;
		}	
		// The target is clamped to the live bounds, which include the overscroll area while
		// auto-scroll is on.
		setCenter(getBoundedX(currentCenterX + nextScrollX), getBoundedY(currentCenterY + nextScrollY));
	}


	/**
	 * Every focus overload ends in the eight-argument focusVisual; entity forms use the entity's
	 * visual, and defaults fill in one second, no extra size, a quarter of the screen and no pan.
	 */
	public void focusEntity(final BaseEntity pEntityToFocusOn)
	{
		focusVisual(pEntityToFocusOn.getVisual());
	}
	
	public void focusVisual(final Visual<?> pVisual)
	{
		focusVisual(pVisual, ENTITYFOCUS_DURATION_SECONDS_DEFAULT);
	}
	
	public void focusEntity(final BaseEntity pEntityToFocusOn, final float pDurationSeconds)
	{
		focusVisual(pEntityToFocusOn.getVisual(), pDurationSeconds);
	}
	
	public void focusVisual(final Visual<?> pVisual, final float pDurationSeconds)
	{
		focusVisual(pVisual, pDurationSeconds, ENTITYFOCUS_EXTRAWIDTH_DEFAULT, ENTITYFOCUS_EXTRAHEIGHT_DEFAULT, ENTITYFOCUS_MAXIMUM_SCREENWIDTH_PERCENTAGE, ENTITYFOCUS_MAXIMUM_SCREENHEIGHT_PERCENTAGE, 0.0f, 0.0f);
	}
	
	public void focusEntity(final BaseEntity pEntityToFocusOn, final float pDurationSeconds, final float pExtraWidth, final float pExtraHeight)
	{
		focusVisual(pEntityToFocusOn.getVisual(), pDurationSeconds, pExtraWidth, pExtraHeight);
	}
	
	public void focusVisual(final Visual<?> pVisual, final float pDurationSeconds, final float pExtraWidth, final float pExtraHeight)
	{
		focusVisual(pVisual, pDurationSeconds, pExtraWidth, pExtraHeight, ENTITYFOCUS_MAXIMUM_SCREENWIDTH_PERCENTAGE, ENTITYFOCUS_MAXIMUM_SCREENHEIGHT_PERCENTAGE, 0.0f, 0.0f);
	}

	public void focusEntity(final BaseEntity pEntityToFocusOn, final float pDurationSeconds, final float pExtraWidth, final float pExtraHeight, final float pMaximumContentWidthOnScreenPercentage,final float pMaximumContentHeightOnScreenPercentage)
	{
		focusVisual(pEntityToFocusOn.getVisual(), pDurationSeconds, pExtraWidth, pExtraHeight, pMaximumContentWidthOnScreenPercentage, pMaximumContentHeightOnScreenPercentage, 0.0f, 0.0f);
	}
	
	/**
	 * Like the six-argument form, but with default screen shares and an offset added to the target
	 * center.
	 */
	public void focusEntityAndPan(final BaseEntity pEntityToFocusOn, final float pDurationSeconds, final float pExtraWidth, final float pExtraHeight, final float pExtraPanX, final float pExtraPanY)
	{
		focusVisual(pEntityToFocusOn.getVisual(), pDurationSeconds, pExtraWidth, pExtraHeight, 
						ENTITYFOCUS_MAXIMUM_SCREENWIDTH_PERCENTAGE, ENTITYFOCUS_MAXIMUM_SCREENHEIGHT_PERCENTAGE, 
						pExtraPanX, pExtraPanY);
	}
	
	public synchronized void focusVisual(final Visual<?> pVisualToFocusOn, final float pDurationSeconds, final float pExtraWidth, final float pExtraHeight, final float pMaximumScreenWidthPercentage,final float pMaximumScreenHeightPercentage, final float pExtraPanX, final float pExtraPanY)
	{
		// A null visual is logged and ignored, leaving any running focus as it is.
		if(pVisualToFocusOn == null)
		{
			Debug.e("Trying to focus on a null Visual! Early exitting to prevent crash!");
			return;
		}
		
		/* Shortcut any previous duration. */
		if(this.mEndVisualFocusResetter != null) {
			// Advancing the timer past its duration fires its callback now, so endFocusVisual
			// restores the limits and clears the field before new ones are set.
			this.mEndVisualFocusResetter.onUpdate(this.mEndVisualFocusResetter.getTimerSeconds() + 1.0f);
			this.unregisterUpdateHandler(this.mEndVisualFocusResetter);
		}

		float centerTargetX;
		float centerTargetY;

		final float[] sceneCenterCoordinates = pVisualToFocusOn.getSceneCenterCoordinates();
		// Target is the visual's scene center shifted by the pan offset.
		centerTargetX = sceneCenterCoordinates[0] + pExtraPanX;
		centerTargetY = sceneCenterCoordinates[1] + pExtraPanY;

		final float targetReachingWorldWidth = pVisualToFocusOn.getWidth();
		final float targetReachingWorldHeight = pVisualToFocusOn.getHeight();

		final float worldWidthRaw = getWidthRaw();
		final float worldHeightRaw = getHeightRaw();

		// Zoom at which the visual plus extra spans the given share of the raw screen: raw width
		// 800, visual 100, share 0.25 give 800 / 100 * 0.25 = 2, so a visible width of 400 shows
		// the visual at a quarter; the height is handled the same way.
		final float desiredZoomFactorWidth = (worldWidthRaw / (targetReachingWorldWidth + pExtraWidth)) * pMaximumScreenWidthPercentage;
		final float desiredZoomFactorHeight = (worldHeightRaw / (targetReachingWorldHeight + pExtraHeight)) * pMaximumScreenHeightPercentage;

		/* Take the smaller one, so the visual fits into the screen in both dimensions. */
		final float desiredZoomFactor = Math.min(desiredZoomFactorWidth, desiredZoomFactorHeight);

		// Zero duration jumps straight to the center and zoom with no timer and no change to the
		// limits.
		if(pDurationSeconds == 0) {
			this.setCenterDirect(centerTargetX, centerTargetY);
			this.setZoomFactorDirect(desiredZoomFactor);
		} else {
			final float sceneDifferenceX = Math.abs(centerTargetX - this.getCenterX());
			final float sceneDifferenceY = Math.abs(centerTargetY - this.getCenterY());
			final float zoomFactorDifference = Math.abs(desiredZoomFactor - this.getZoomFactor());

			// The resting limits are kept so the timer can put them back when the move ends; a
			// zoom that is still running has kept them already.
			if(this.mEndZoomResetter == null) {
				this.mRestingMaxZoomFactorChange = this.getMaxZoomFactorChange();
				this.mRestingMaxVelocityX = getMaxVelocityX();
				this.mRestingMaxVelocityY = getMaxVelocityY();
			}
			final float oldMaxZoomFactorChange = this.mRestingMaxZoomFactorChange;
			final float oldMaxVelocityX = this.mRestingMaxVelocityX;
			final float oldMaxVelocityY = this.mRestingMaxVelocityY;

			// Ends the move after the duration; the callback carries the resting limits captured
			// above.
			this.mEndVisualFocusResetter = new TimerHandler(pDurationSeconds, new ITimerCallback() {
				@Override
				public void onTimePassed(final TimerHandler pTimerHandler) {
					endFocusVisual(oldMaxZoomFactorChange, oldMaxVelocityX, oldMaxVelocityY);
				}
			});

			// Registered on the camera, so it advances with the camera's updates; while it exists
			// ensureInBounds does nothing.
			this.registerUpdateHandler(this.mEndVisualFocusResetter);

			// With no zoom change, the zoom rate limit and zoom target are left as they are.
			if(zoomFactorDifference != 0) {
				/* Set max zoom factor change according to distance from current <src> to <dst>. */
				this.setMaxZoomFactorChange(zoomFactorDifference / pDurationSeconds);
				this.setZoomFactor(desiredZoomFactor);
			}

			/* Set maximum velocity to get just from <src> to <dst> in <pDurationSeconds> seconds. */
			this.setMaxVelocity(sceneDifferenceX / pDurationSeconds, sceneDifferenceY / pDurationSeconds);

			// The smooth camera moves toward this target at the limits set above, e.g. 300 across
			// and 100 down over 2 seconds allow 150 and 50 per second, so both axes finish
			// together.
			this.setCenter(centerTargetX, centerTargetY);
		}
	}
	
	/**
	 * Called by the timer, or early when a new focus starts; puts back the saved limits unless a
	 * zoom still runs, and clears the timer, which also turns bounds checking back on.
	 */
	private synchronized void endFocusVisual(final float oldMaxZoomFactorChange, final float oldMaxVelocityX, final float oldMaxVelocityY)
	{
		// Stops the callback from acting once the focus has already been ended.
		if(this.mEndVisualFocusResetter == null) {
			throw new IllegalStateException("mAfterFocusEndedResetter should never be null!");
		}

		// A running zoom keeps the limits it set; endZoom later restores the same shared resting
		// values.
		if(this.mEndZoomResetter == null) {
			this.setMaxZoomFactorChange(oldMaxZoomFactorChange);
			this.setMaxVelocity(oldMaxVelocityX, oldMaxVelocityY);
		}
		this.unregisterUpdateHandler(this.mEndVisualFocusResetter);

		this.mEndVisualFocusResetter = null;
	}

	public void zoomAtCenter(final float pDurationSeconds, final float pDesiredZoomFactor){
		// Zooms about the current center, so only the zoom factor changes.
		zoomAtPosition(getCenterX(),getCenterY(),pDurationSeconds, pDesiredZoomFactor);
	}
	
	public synchronized void zoomAtPosition(float pDesiredCenterX, float pDesiredCenterY, final float pDurationSeconds, final float pDesiredZoomFactor){
		/* Shortcut any previous duration. */
		if(this.mEndZoomResetter != null) {
			// Fires the previous zoom's timer now, so endZoom restores the limits and clears its
			// field before this zoom starts.
			this.mEndZoomResetter.onUpdate(this.mEndZoomResetter.getTimerSeconds() + 1.0f);
			this.unregisterUpdateHandler(this.mEndZoomResetter);
		}

		// Zero duration jumps straight there with no timer and no change to the limits.
		if(pDurationSeconds == 0) {
			this.setCenterDirect(pDesiredCenterX, pDesiredCenterY);
			this.setZoomFactorDirect(pDesiredZoomFactor);
		} else {
			final float zoomFactorDifference = Math.abs(pDesiredZoomFactor - this.getZoomFactor());

			final float sceneDifferenceX = Math.abs(pDesiredCenterX - this.getCenterX());
			final float sceneDifferenceY = Math.abs(pDesiredCenterY - this.getCenterY());

			// A running focus already saved the resting limits, so its lowered ones are not saved
			// in their place.
			if(this.mEndVisualFocusResetter == null) {
				this.mRestingMaxZoomFactorChange = this.getMaxZoomFactorChange();
				this.mRestingMaxVelocityX = getMaxVelocityX();
				this.mRestingMaxVelocityY = getMaxVelocityY();
			}
			final float oldMaxZoomFactorChange = this.mRestingMaxZoomFactorChange;
			final float oldMaxVelocityX = this.mRestingMaxVelocityX;
			final float oldMaxVelocityY = this.mRestingMaxVelocityY;

			// Same timing scheme as focusVisual, but this timer does not affect bound clamping.
			this.mEndZoomResetter = new TimerHandler(pDurationSeconds, new ITimerCallback() {
				@Override
				public void onTimePassed(final TimerHandler pTimerHandler) {
					endZoom(oldMaxZoomFactorChange, oldMaxVelocityX, oldMaxVelocityY);
				}
			});

			this.registerUpdateHandler(this.mEndZoomResetter);

			if(zoomFactorDifference != 0) {
				/* Set max zoom factor change according to distance from current <src> to <dst>. */
				this.setMaxZoomFactorChange(zoomFactorDifference / pDurationSeconds);
				this.setZoomFactor(pDesiredZoomFactor);
			}

			/* Set maximum velocity to get just from <src> to <dst> in <pDurationSeconds> seconds. */
			this.setMaxVelocity(sceneDifferenceX / pDurationSeconds, sceneDifferenceY / pDurationSeconds);

			this.setCenter(pDesiredCenterX, pDesiredCenterY);
		}
	}
	
	/**
	 * Puts back the limits saved when the zoom began, unless a focus still runs, and clears the timer.
	 */
	private synchronized void endZoom(final float oldMaxZoomFactorChange, final float oldMaxVelocityX, final float oldMaxVelocityY)
	{
		// Stops the callback from acting once the zoom has already been ended.
		if(this.mEndZoomResetter == null) {
			throw new IllegalStateException("mEndZoomResetter should never be null!");
		}

		// While a focus runs its limits stay; endFocusVisual later restores the same shared
		// resting values.
		if(this.mEndVisualFocusResetter == null) {
			this.setMaxZoomFactorChange(oldMaxZoomFactorChange);
			this.setMaxVelocity(oldMaxVelocityX, oldMaxVelocityY);
		}
		this.unregisterUpdateHandler(this.mEndZoomResetter);

		this.mEndZoomResetter = null;
	}
	
}
