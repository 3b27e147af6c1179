/*
 * A FrameLayout that hands all sliding to a SlidingLayoutHandler built in the constructor, passing
 * it the slide direction read from XML and the layout itself.
 */
package com.meldelix.zooville.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.meldelix.dreamzoo.R;

public class SlidingFrameLayout extends FrameLayout
{
	private SlidingLayoutHandler _handler;
	
	/**
	 * Forwards to the handler, which always exists once construction finishes.
	 */
	public void setSlideAnimationDidEndListener(SlidingLayoutHandler.SlideAnimationDidEndListener animationListener)
	{
		_handler.setSlideAnimationDidEndListener(animationListener);
	}
	
	public SlidingFrameLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		// Reads the SlidingLinearLayout styleable's slide direction, defaulting to 0.
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SlidingLinearLayout);
       
		// slide direction attribute
		int slideDirection = a.getInt(R.styleable.SlidingLinearLayout_direction, 0);

		a.recycle();
		
		_handler = new SlidingLayoutHandler(slideDirection, this);
	}
	
	/**
	 * goRegular is passed through unchanged; the handler decides what it means.
	 */
	public void slide(boolean goRegular)
	{
		_handler.slide(goRegular);
	}
}
