// Stand-in for the AndEngine 2D engine (org.andengine.*): a shape with a width and a height.
package org.andengine.entity.shape;

public interface IAreaShape extends IShape {
	public float getWidth();

	public float getHeight();

	public float getWidthScaled();

	public float getHeightScaled();

	public void setWidth(final float pWidth);

	public void setHeight(final float pHeight);

	public void setSize(final float pWidth, final float pHeight);
}
