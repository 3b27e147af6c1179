/*
 * Shows a looping four-frame dots animation centred in a RelativeLayout, driven by a Handler.
 * startAnimating resets the frame and posts updateStateTask, which advances one frame and reposts
 * itself every 700 ms while the view is visible. stopAnimating, detaching, or the view itself
 * becoming non-visible removes the pending task. _isAnimating lets onAttachedToWindow restart the
 * loop after a reattach. _hideWhenStopped decides whether the view is GONE while idle.
 */
package com.meldelix.zooville.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import org.andengine.R;

public class ZooActivityIndicator extends RelativeLayout
{
    private static final int NUM_IMAGES = 4;
    private static final int ANIMATION_DURATION_MS = 700;

    private ImageView _imageView;
    private Drawable[] _drawables;
    private boolean _hideWhenStopped;
    private int _animationState;
    /**
     * Created in the constructing thread's Looper, so frame updates run on that thread.
     */
    private Handler _animateTimer = new Handler();
    private boolean _isAnimating;

    public ZooActivityIndicator(Context context)
    {
        super(context);
        setup();
    }

    public ZooActivityIndicator(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setup();
    }

    public ZooActivityIndicator(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        setup();
    }

    private void setup()
    {
        _isAnimating = false;
        // Runs while _isAnimating is false, so by default the view starts out GONE.
        setHideWhenStopped(true);

        _drawables = new Drawable[NUM_IMAGES];
        Resources resources = getResources();
        _drawables[0] = resources.getDrawable(R.drawable.ui_dots_1);
        _drawables[1] = resources.getDrawable(R.drawable.ui_dots_2);
        _drawables[2] = resources.getDrawable(R.drawable.ui_dots_3);
        _drawables[3] = resources.getDrawable(R.drawable.ui_dots_4);

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
        _imageView = new ImageView(getContext());
        _imageView.setLayoutParams(params);
        addView(_imageView);
    }
    
    protected void onVisibilityChanged(View changedView, int visibility)
    {
    	// Reacts only to this view's own visibility, not an ancestor's; _isAnimating stays set, so
    	// a later reattach resumes the loop.
    	if(changedView == this && visibility != View.VISIBLE){
    		removeCallbacks();
    	}
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        if (_isAnimating) {
            // Removing first keeps a second copy of the task from being queued, which would double
            // the frame rate.
            removeCallbacks();
            _animateTimer.post(updateStateTask);
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        removeCallbacks();
        super.onDetachedFromWindow();
    }

    public boolean hideWhenStopped() { return _hideWhenStopped; }
    public void setHideWhenStopped(boolean hw)
    {
        _hideWhenStopped = hw;

        // While animating, the view stays visible even if hiding is turned on.
        if (_hideWhenStopped && !_isAnimating) {
            setVisibility(View.GONE);
        }
        else {
            setVisibility(View.VISIBLE);
        }
    }

    public void startAnimating()
    {
        _isAnimating = true;
        // The first run increments before drawing, so the frame sequence starts at index 1.
        _animationState = 0;
        setVisibility(View.VISIBLE);
        _animateTimer.post(updateStateTask);
    }

    private Runnable updateStateTask = new Runnable() {
        public void run() {
            progressAnimationState();

            // Reposting only while VISIBLE lets the loop end on its own once the view is hidden.
            if(getVisibility() == View.VISIBLE)
            	_animateTimer.postDelayed(updateStateTask, ANIMATION_DURATION_MS);
            else
            	removeCallbacks();

        }
    };

    private void progressAnimationState()
    {
        ++_animationState;
        // Wraps the index around, for example 3 + 1 = 4, 4 % 4 = 0.
        _animationState %= NUM_IMAGES;
        _imageView.setImageDrawable(_drawables[_animationState]);
    }
    
    private void removeCallbacks()
    {
    	if (_animateTimer != null) {
    		_animateTimer.removeCallbacks(updateStateTask);
    	}
    }

    public void stopAnimating()
    {
        _isAnimating = false;
        _animateTimer.removeCallbacks(updateStateTask);

        // With hiding off, the view stays visible, frozen on its last frame.
        if (_hideWhenStopped) {
            setVisibility(View.GONE);
            removeCallbacks();
        }
    }
}
