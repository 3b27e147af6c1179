/*
 * The RelativeLayout version of the sliding layout. Its direction comes from the same
 * SlidingLinearLayout attribute set, and slide (with or without a duration) and the end-listener
 * setter all pass through to a SlidingLayoutHandler wrapping this view.
 */
package com.meldelix.zooville.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.meldelix.dreamzoo.R;

public class SlidingRelativeLayout extends RelativeLayout
{
    private SlidingLayoutHandler _handler;
    
    public void setSlideAnimationDidEndListener(SlidingLayoutHandler.SlideAnimationDidEndListener listener)
    {
        _handler.setSlideAnimationDidEndListener(listener);
    }

    public SlidingRelativeLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SlidingLinearLayout);
        
        final int direction = a.getInt(R.styleable.SlidingLinearLayout_direction,0);
        
        a.recycle();
        
        _handler = new SlidingLayoutHandler(direction,this);
    }
    
    public void slide(boolean expand)
    {
        _handler.slide(expand);
    }
    
    /**
     * duration is in milliseconds. The one-argument form uses the handler's 100 ms default
     * instead.
     */
    public void slide(boolean expand, int duration)
    {
        _handler.slide(expand, duration);
    }
}
