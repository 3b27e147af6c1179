/*
 * A settings row combining a text label and a checkbox, inflated from a layout by every
 * constructor. The label and checkbox are public fields, so callers read and set the checked state
 * on _checkBox directly. setBackgroundType picks one of four rounded-rectangle border drawables by
 * a constant.
 */
package com.meldelix.zooville.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.andengine.R;

public class SettingsOnOffCell extends RelativeLayout
{
	public CheckBox _checkBox;
	public TextView _textView;
	
	public static final int BACKGROUND_TOP = 0;
	public static final int BACKGROUND_BOTTOM = 1;
	public static final int BACKGROUND_MIDDLE = 2;
	public static final int BACKGROUND_SOLO = 3;

	public SettingsOnOffCell(Context context)
	{
		super(context);
		initializeUI();
	}
	
	public SettingsOnOffCell(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initializeUI();
	}

	public SettingsOnOffCell(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initializeUI();
	}
	
	public void setBackgroundType(int type)
	{
		// type must be one of the four BACKGROUND constants; any other value leaves the id at 0,
		// which names no resource, and the lookup fails.
		int drawable = 0;
		
		if (type == BACKGROUND_TOP)
		{
			drawable = R.drawable.rounded_rectangle_top_thick_border;
		}
		else if (type == BACKGROUND_BOTTOM)
		{
			drawable = R.drawable.rounded_rectangle_bottom_thick_border;
		}
		else if (type == BACKGROUND_MIDDLE)
		{
			drawable = R.drawable.rounded_rectangle_middle_thick_border;
		}
		else if (type == BACKGROUND_SOLO)
		{
			drawable = R.drawable.rounded_rectangle_thick_border;
		}
		
		this.setBackgroundDrawable(this.getContext().getResources().getDrawable(drawable));
	}
	
	private void initializeUI()
	{
		LayoutInflater.from(getContext()).inflate(R.layout.text_with_toggle_cell, this, true);
		_checkBox = (CheckBox) findViewById(R.id.settings_cell_checkbox);
		_textView = (TextView) findViewById(R.id.settings_cell_textview);
		// The float overload reads this as scaled pixels, so the label is 15sp.
		_textView.setTextSize(15.0f);
	}
	
	public void setText(String text)
	{
		// null is shown as an empty label.
		if (text != null)
		{
			_textView.setText(text);
		}
		else
		{
			_textView.setText("");
		}
	}
}
