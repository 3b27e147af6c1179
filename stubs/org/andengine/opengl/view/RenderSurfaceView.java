// Stand-in for the AndEngine 2D engine (org.andengine.opengl.view.*): a plain View that draws nothing (the
// `opengl_surface` view of layout `main`). Once given an engine (setRenderer) it is measured by the engine's
// resolution policy, passes its size to the engine (camera surface size) and its listener, and hands every
// MotionEvent it receives to the engine.
package org.andengine.opengl.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import org.andengine.engine.Engine;
import org.andengine.engine.options.resolutionpolicy.IResolutionPolicy;

public class RenderSurfaceView extends View implements IResolutionPolicy.Callback {
	protected Engine mEngine;
	protected IRendererListener mRendererListener;
	protected boolean mSurfaceCreated;

	public RenderSurfaceView(final Context pContext) {
		super(pContext);
		// Skips drawing entirely, so this stub shows nothing on screen; in AndEngine this class
		// extends GLSurfaceView, and its renderer draws the engine's scene every frame.
		this.setWillNotDraw(true);
	}

	public RenderSurfaceView(final Context pContext, final AttributeSet pAttrs) {
		super(pContext, pAttrs);
		this.setWillNotDraw(true);
	}

	public Engine getEngine() { return this.mEngine; }

	public void setRenderer(final Engine pEngine, final IRendererListener pRendererListener) {
		this.mEngine = pEngine;
		this.mRendererListener = pRendererListener;
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		this.requestLayout();
		if(this.getWidth() > 0 && this.getHeight() > 0) {
			this.onSurfaceSize(this.getWidth(), this.getHeight());
		}
	}

	/**
	 * Empty here; in AndEngine these are GLSurfaceView's onResume and onPause, which resume and
	 * pause the rendering thread.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	@Override
	protected void onMeasure(final int pWidthMeasureSpec, final int pHeightMeasureSpec) {
		final IResolutionPolicy policy = this.mEngine == null ? null : this.mEngine.getEngineOptions().getResolutionPolicy();
		if(policy == null) {
			super.onMeasure(pWidthMeasureSpec, pHeightMeasureSpec);
		} else {
			policy.onMeasure(this, pWidthMeasureSpec, pHeightMeasureSpec);
		}
	}

	@Override
	public void onResolutionChanged(final int pWidth, final int pHeight) {
		this.setMeasuredDimension(pWidth, pHeight);
	}

	@Override
	protected void onSizeChanged(final int pWidth, final int pHeight, final int pOldWidth, final int pOldHeight) {
		super.onSizeChanged(pWidth, pHeight, pOldWidth, pOldHeight);
		if(pWidth > 0 && pHeight > 0) {
			this.onSurfaceSize(pWidth, pHeight);
		}
	}

	protected void onSurfaceSize(final int pWidth, final int pHeight) {
		if(this.mEngine == null) {
			return;
		}
		if(!this.mSurfaceCreated) {
			this.mSurfaceCreated = true;
			if(this.mRendererListener != null) {
				this.mRendererListener.onSurfaceCreated(this.mEngine.getGLState());
			}
		}
		this.mEngine.setSurfaceSize(pWidth, pHeight);
		if(this.mRendererListener != null) {
			this.mRendererListener.onSurfaceChanged(this.mEngine.getGLState(), pWidth, pHeight);
		}
	}

	@Override
	public boolean onTouchEvent(final MotionEvent pMotionEvent) {
		if(this.mEngine == null) {
			return super.onTouchEvent(pMotionEvent);
		}
		return this.mEngine.onTouch(this, pMotionEvent);
	}
}
