/*
 * Lets a visual's opacity be set from a single value.
 */
package com.meldelix.mobileville.renderer.entity.visual;

public interface IAlphaVisual
{
	public void setAlpha(float alpha);
}
