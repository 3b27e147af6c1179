/*
 * Holds a default scale for a level-of-detail entry; the sprite sheet setter discards its
 * argument.
 */
package com.meldelix.mobileville.proto;

public class ProtoVisualLevelOfDetailEntry
{
	private double mDefaultScale;

	public double getDefaultScale()
	{
		return mDefaultScale;
	}

	public void setDefaultScale(double pNewVal)
	{
		mDefaultScale = pNewVal;
	}

	protected String spriteSheetPng()
	{
		return "";
	}

	protected void setSpriteSheetPng(String pNewVal)
	{
		return;
	}
}
