/*
 * Fixed text label data: the label is untouchable, and its alignment defaults to LEFT when none is
 * given.
 */
package com.meldelix.mobileville.entity;

import com.meldelix.mobileville.renderer.entity.visual.VisualData;

public class UIText extends VisualData
{
	public enum HorizontalAlignment
	{
		LEFT,CENTER,RIGHT
	}
	
	private String _text;
	private HorizontalAlignment _horizontalAlignment;
	
	public UIText(final float pX, final float pY, final String pText)
	{
		this(pX, pY, pText, HorizontalAlignment.LEFT);
	}

	public UIText(final float pX, final float pY, final String pText, final HorizontalAlignment pHorizontalAlignment)
	{
		// The given x and y become the visual's offset rather than a separate position field.
		this.setOffset(pX, pY);
		this.setTouchable(false);
		_text = pText;
		_horizontalAlignment = pHorizontalAlignment;
	}

	public String getText()
	{
	  return _text;
	}
	
	public HorizontalAlignment getHorizontalAlignment()
	{
		return _horizontalAlignment;
	}
}
