/*
 * A LinearLayout that can slide itself in or out. It reads a direction integer from its XML
 * attributes and hands itself to a SlidingLayoutHandler, which runs the animation; slide and the
 * listener setter just pass through to that handler.
 */
package com.meldelix.zooville.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.meldelix.dreamzoo.R;

public class SlidingLinearLayout extends LinearLayout
{
    private SlidingLayoutHandler _handler;
    
    public void setSlideAnimationDidEndListener(SlidingLayoutHandler.SlideAnimationDidEndListener listener)
    {
        _handler.setSlideAnimationDidEndListener(listener);
    }

    public SlidingLinearLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SlidingLinearLayout);
        
        // A missing attribute gives 0, which the handler treats as sliding in from the left.
        final int direction = a.getInt(R.styleable.SlidingLinearLayout_direction,0);
        
        a.recycle();
        
        _handler = new SlidingLayoutHandler(direction,this);
    }
    
    public void slide(boolean expand)
    {
        _handler.slide(expand);
    }
}
