/*
 * Draws a bar from two sibling views whose layout weights split the width: the progress image
 * takes the filled share and a filler view takes the rest. Progress is kept as a fraction from 0
 * to 1, with percent accessors that scale by 100. The starting value comes from the progress
 * attribute in the Android namespace, read as a percent with 0 as the default.
 */
package com.meldelix.zooville.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import org.andengine.R;

public class RoundedCornerProgressBar extends RelativeLayout
{
	private static final int XML_ATTRIBUTE_PROGRESS_PERCENT_DEFAULT = 0;
	private static final String XML_ATTRIBUTE_PROGESS = "progress";
	private static final String XML_NAMESPACE = "http://schemas.android.com/apk/res/android";
	
	private ImageView _backgroundImageView;
	
	private ImageView _progressImageView;
	private View _stubFiller;
	
	private double _progress;
	
	public RoundedCornerProgressBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.rounded_corner_progress_bar, this);
		
		_backgroundImageView = (ImageView)findViewById(R.id.progress_background_image_view);
		_progressImageView = (ImageView)findViewById(R.id.progress_drawable_image_view);
		_stubFiller = findViewById(R.id.progress_remaining_filler);
		
		setProgressPercent(attrs.getAttributeIntValue(XML_NAMESPACE, XML_ATTRIBUTE_PROGESS, XML_ATTRIBUTE_PROGRESS_PERCENT_DEFAULT));
	}
	
	public double getProgressPercent()
	{
		return 100.00 * _progress;
	}
	
	public double getProgress()
	{
		return _progress;
	}
	
	public void setProgressPercent(double progressPercent)
	{
		setProgress(progressPercent / 100.00);
	}
	
	/**
	 * Example: setProgressPercent(30) gives 0.3, so the weights are 0.3 and 0.7; 150 clamps to
	 * 1.0, leaving the filler a weight of 0, and -5 clamps to 0.
	 */
	public void setProgress(double scale)
	{
		// clamp the value to 0 <= value <= 1.0
		double progress = Math.min(Math.max(scale, 0.0), 1.0);
		_progress = progress;
		// Width 0 with a weight lets a LinearLayout parent hand out the width by weight alone.
		_progressImageView.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, (float)progress));
		_stubFiller.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f - (float)progress));
	}
	
	public void setBackgroundVisible(boolean makeVisible)
	{
		if(makeVisible)
		{
			_backgroundImageView.setVisibility(View.VISIBLE);
		}
		else
		{
			// INVISIBLE rather than GONE keeps the background's layout space.
			_backgroundImageView.setVisibility(View.INVISIBLE);
		}
	}
	
	public void setProgressDrawable(int drawableResourceId)
	{
		_progressImageView.setImageResource(drawableResourceId);
	}
	
	public void setProgressDrawable(Drawable drawableResource)
	{
		_progressImageView.setImageDrawable(drawableResource);
	}
}
