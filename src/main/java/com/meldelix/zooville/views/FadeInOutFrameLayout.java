/*
 * Shows its content as a timed pop-up: fadeIn grows and fades it in and holds it for a display
 * length, then fadeOut shrinks and fades it away. Durations and the scale pivot come from the
 * FadeInOutFrameLayout styleable attributes. _isVisible records whether the view is shown or
 * appearing. The fade-in listener posts _postDisplayRunnable on _displayHandler when the fade-in
 * ends, and that runnable calls fadeOut. Calling fadeIn again while shown restarts the hold timer
 * instead of replaying the animation.
 */
package com.meldelix.zooville.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;

import com.meldelix.dreamzoo.R;

public class FadeInOutFrameLayout extends FrameLayout
{
    /**
     * Both defaults are in milliseconds and are used when the XML omits the matching attribute.
     */
    private final static int DEFAULT_DISPLAY_LENGTH = 2000;
    private final static int DEFAULT_ANIMATION_DURATION = 250;

    private int _displayLength;
    private int _fadeInAnimationDuration;
    private int _fadeOutAnimationDuration;

    private Animation _fadeInAnimation;
    private Animation _fadeOutAnimation;

    /**
     * Created without a Looper argument, so callbacks run on the thread that constructed the view.
     */
    private Handler _displayHandler = new Handler();

    private boolean _isVisible;
    /**
     * When true the pivot value is a fraction of the measured size; when false it is taken as
     * pixels.
     */
    private boolean _fadePivotXIsPercentage;
    private boolean _fadePivotYIsPercentage;
    private float _fadePivotX;
    private float _fadePivotY;

    public FadeInOutFrameLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.FadeInOutFrameLayout);

        // Display length and fade durations.
        _displayLength = a.getInt(R.styleable.FadeInOutFrameLayout_display_duration, DEFAULT_DISPLAY_LENGTH);
        _fadeInAnimationDuration = a.getInt(R.styleable.FadeInOutFrameLayout_fade_in_duration, DEFAULT_ANIMATION_DURATION);
        _fadeOutAnimationDuration = a.getInt(R.styleable.FadeInOutFrameLayout_fade_out_duration, DEFAULT_ANIMATION_DURATION);

        // Pivot x and y values.
        _fadePivotXIsPercentage = a.getBoolean(R.styleable.FadeInOutFrameLayout_fade_pivot_x_is_percentage, true);
        _fadePivotYIsPercentage = a.getBoolean(R.styleable.FadeInOutFrameLayout_fade_pivot_y_is_percentage, true);
        _fadePivotX = a.getFloat(R.styleable.FadeInOutFrameLayout_fade_pivot_x, 0f);
        _fadePivotY = a.getFloat(R.styleable.FadeInOutFrameLayout_fade_pivot_y, 0f);

        a.recycle();

        // Starts hidden until the first fadeIn, with _isVisible kept in step.
        setVisibility(INVISIBLE);
        _isVisible = false;
    }

    /**
     * Example: pivot 0.5 as a percentage on a 200-pixel-wide view gives 100; the defaults of 0 and
     * true put the pivot at the left edge.
     */
    private float getCalculatedPivotX(){
        float x = _fadePivotX;
        if (_fadePivotXIsPercentage){
            x *= getMeasuredWidth();
        }
        return x;
    }

    private float getCalculatedPivotY(){
        float y = _fadePivotY;
        if (_fadePivotYIsPercentage){
            y *= getMeasuredHeight();
        }
        return y;
    }

    public void fadeIn(){
        if (_isVisible){
            // If we are already called, remove any pending calls, which is _fadeOut, and reapply another timed fadeout
            _displayHandler.removeCallbacks(_postDisplayRunnable);
            _displayHandler.postDelayed(_postDisplayRunnable, _displayLength);
        }
        else{
            _isVisible = true;

            if (_fadeInAnimation == null){
                _fadeInAnimation = new AlphaAnimation(0, 1);
            }

            // Built on each call because the pivot depends on the current measured size; the alpha
            // part is cached and reused.
            Animation scaleInAnimation = new ScaleAnimation(0, 1, 0, 1,
                    getCalculatedPivotX(), getCalculatedPivotY());

            setVisibility(VISIBLE);

            AnimationSet fadeInAnimation = new AnimationSet(true);
            fadeInAnimation.addAnimation(_fadeInAnimation);
            fadeInAnimation.addAnimation(scaleInAnimation);
            // Sharing is on, so this set's duration and interpolator replace those of both
            // children.
            fadeInAnimation.setDuration(_fadeInAnimationDuration);
            fadeInAnimation.setAnimationListener(_fadeInAnimationListener);
            fadeInAnimation.setInterpolator(new AccelerateDecelerateInterpolator());

            startAnimation(fadeInAnimation);
        }
    }

    public void fadeOut(){
        // Cleared first so a fade-in that ends after this call does not schedule another fade-out.
        _isVisible = false;

        if (_fadeOutAnimation == null){
            _fadeOutAnimation = new AlphaAnimation(1, 0);
        }

        Animation scaleOutAnimation = new ScaleAnimation(1, 0, 1, 0,
                getCalculatedPivotX(), getCalculatedPivotY());

        AnimationSet fadeOutAnimation = new AnimationSet(true);
        fadeOutAnimation.addAnimation(_fadeOutAnimation);
        fadeOutAnimation.addAnimation(scaleOutAnimation);
        fadeOutAnimation.setDuration(_fadeOutAnimationDuration);
        fadeOutAnimation.setAnimationListener(_fadeOutAnimationListener);
        fadeOutAnimation.setInterpolator(new AccelerateDecelerateInterpolator());

        startAnimation(fadeOutAnimation);
    }

    private Animation.AnimationListener _fadeInAnimationListener = new Animation.AnimationListener()
    {

        @Override
        public void onAnimationStart(Animation animation)
        {

        }

        @Override
        public void onAnimationRepeat(Animation animation)
        {

        }

        @Override
        public void onAnimationEnd(Animation animation)
        {
            // Skips the timer when fadeOut already ran during the fade-in.
            if (_isVisible)
            {
                _displayHandler.postDelayed(_postDisplayRunnable, _displayLength);
            }
        }
    };

    private Animation.AnimationListener _fadeOutAnimationListener = new Animation.AnimationListener()
    {

        @Override
        public void onAnimationStart(Animation animation)
        {

        }

        @Override
        public void onAnimationRepeat(Animation animation)
        {

        }

        @Override
        public void onAnimationEnd(Animation animation)
        {
            // Ends as GONE, not the INVISIBLE of construction, so the view gives up its layout
            // space while hidden.
            setVisibility(GONE);
        }
    };

    private Runnable _postDisplayRunnable = new Runnable()
    {

        @Override
        public void run()
        {
            fadeOut();
        }
    };
}
