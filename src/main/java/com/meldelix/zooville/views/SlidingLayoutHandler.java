/*
 * Slides and fades a single view in or out along one of four edges, using a direction code fixed
 * at construction. slide builds an AnimationSet that holds an alpha fade and a translate. The
 * translate's offset is the view's full width or height. One of two listeners is attached to the
 * translate: the collapse listener hides the view when it ends, and both pass the end on to an
 * optional SlideAnimationDidEndListener. That listener is read only when an animation ends, so
 * whichever one is set at that moment gets the callback.
 */
package com.meldelix.zooville.views;

import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

public class SlidingLayoutHandler
{
    private static final int DIRECTION_IN_FROM_LEFT = 0;            // (0, 0) to (-width, 0)
    private static final int DIRECTION_IN_FROM_RIGHT = 1;           // (0, 0) to (width, 0)
    private static final int DIRECTION_IN_FROM_BOTTOM = 2;          // (0, 0) to (0, height)
    private static final int DIRECTION_IN_FROM_TOP = 3;             // (0, 0) to (0, -height)
    
    private static final int DEFAULT_ANIMATION_DURATION = 100;      // 0.1 seconds
    
    private View _view;
    /**
     * One of the four DIRECTION_ codes. Any other value makes slide log and use a zero-distance
     * translate, so the view only fades.
     */
    private int _direction;
    
    public interface SlideAnimationDidEndListener
    {
        void didFinishVisible();
        void didFinishGone();
    }
    
    private SlideAnimationDidEndListener _listener;
    public void setSlideAnimationDidEndListener(SlideAnimationDidEndListener listener)
    {
        _listener = listener;
    }

    /**
     * direction is not checked here. view must be non-null, because slide reads its size without a
     * check.
     */
    public SlidingLayoutHandler(int direction, View view)
    {
        this._direction = direction;
        this._view = view;
    }
    
    public void slide(boolean expand)
    {
        slide(expand, DEFAULT_ANIMATION_DURATION);
    }

    /**
     * Expanding moves the view from an edge-sized offset back to rest while fading from 0 to 1.
     * Collapsing moves it from rest to that offset while fading from 1 to 0. For example, with
     * DIRECTION_IN_FROM_LEFT and a 300 px wide view, expand moves x from -300 to 0 and collapse
     * moves it from 0 to -300. Duration and an accelerating interpolator are set on the whole set,
     * so the fade and the translate run together.
     */
    public void slide(boolean expand, int duration)
    {
        AnimationSet animationSet;
        Animation animationIn;
        Animation animationOut;

        animationSet = new AnimationSet(true);
        
        int width = _view.getWidth();
        if(width == 0)
        {
            // not laid out yet, fall back to the measured width
            width = _view.getMeasuredWidth();
        }

        int height = _view.getHeight();
        if(height == 0)
        {
            // not laid out yet, fall back to the measured height
            height = _view.getMeasuredHeight();
        }
        
        TranslateAnimation animationTranslate = null;

        animationIn = new AlphaAnimation(0f, 1f);
        animationOut = new AlphaAnimation(1f, 0f);

        // Set visible in both directions: an expanding view must be drawn while it fades in, and a
        // collapsing one must stay drawn until the collapse listener hides it.
        _view.setVisibility(View.VISIBLE);

        if (expand)
        {
            if(_direction == DIRECTION_IN_FROM_LEFT)
            {
                animationTranslate = new TranslateAnimation(-width, 0, 0, 0);
            }
            else if(_direction == DIRECTION_IN_FROM_RIGHT)
            {
                animationTranslate = new TranslateAnimation(width, 0, 0, 0);
            }
            else if(_direction == DIRECTION_IN_FROM_BOTTOM)
            {
                animationTranslate = new TranslateAnimation(0, 0, height, 0);
            }
            else if(_direction == DIRECTION_IN_FROM_TOP)
            {
                animationTranslate = new TranslateAnimation(0, 0, -height, 0);
            }
            else
            {
                Log.d("SlidingLayoutHandler","using default translation animation");
                animationTranslate = new TranslateAnimation(0, 0, 0, 0);
            }

            // Only the translate carries a listener, so its end is what signals completion to the
            // owner.
            animationTranslate.setAnimationListener(_expandAnimationListener);
            animationSet.addAnimation(animationIn);
        }
        else
        {
            if(_direction == DIRECTION_IN_FROM_LEFT)
            {
                animationTranslate = new TranslateAnimation(0, -width, 0, 0);
            }
            else if(_direction == DIRECTION_IN_FROM_RIGHT)
            {
                animationTranslate = new TranslateAnimation(0, width, 0, 0);
            }
            else if(_direction == DIRECTION_IN_FROM_BOTTOM)
            {
                animationTranslate = new TranslateAnimation(0, 0, 0, height);
            }
            else if(_direction == DIRECTION_IN_FROM_TOP)
            {
                animationTranslate = new TranslateAnimation(0, 0, 0, -height);
            }
            else
            {
                Log.d("SlidingLayoutHandler","using default translation animation");
                animationTranslate = new TranslateAnimation(0, 0, 0, 0);
            }
            
            animationTranslate.setAnimationListener(_collapseAnimationListener);
            animationSet.addAnimation(animationOut);
        }

        // Asks for the translate's end position to stay applied once it finishes.
        animationTranslate.setFillEnabled(true);
        animationTranslate.setFillAfter(true);
        animationSet.addAnimation(animationTranslate);
        animationSet.setDuration(duration);
        animationSet.setInterpolator(new AccelerateInterpolator(1.0f));
        _view.startAnimation(animationSet);
    }

    /**
     * Ends a collapse. INVISIBLE hides the view but keeps its space in the layout, then the owner
     * is told through didFinishGone.
     */
    private Animation.AnimationListener  _collapseAnimationListener = new Animation.AnimationListener ()
    {

        public void onAnimationEnd(Animation animation)
        {
            _view.setVisibility(View.INVISIBLE);
            if(_listener != null)
            {
                _listener.didFinishGone();
            }
        }

        public void onAnimationRepeat(Animation animation)
        {
        }

        public void onAnimationStart(Animation animation)
        {
        }

    };

    /**
     * Ends an expand. The view is already visible, so this only passes on didFinishVisible.
     */
    private Animation.AnimationListener _expandAnimationListener = new Animation.AnimationListener ()
    {

        public void onAnimationEnd(Animation animation)
        {
            if(_listener != null)
            {
                _listener.didFinishVisible();
            }
        }

        public void onAnimationRepeat(Animation animation)
        {

        }

        public void onAnimationStart(Animation animation)
        {

        }

    };
}
