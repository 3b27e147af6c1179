// Stand-in for the AndEngine 2D engine (org.andengine.*): a shape covering (0,0)-(width,height) in local
// coordinates; hit tests and culling go through the scene transformation.
package org.andengine.entity.shape;

import org.andengine.engine.camera.Camera;
import org.andengine.opengl.shader.ShaderProgram;

public abstract class RectangularShape extends Shape implements IAreaShape {
	protected float mBaseWidth;
	protected float mBaseHeight;
	protected float mWidth;
	protected float mHeight;

	public RectangularShape(final float pX, final float pY, final float pWidth, final float pHeight, final ShaderProgram pShaderProgram) {
		super(pX, pY, pShaderProgram);
		this.mBaseWidth = pWidth;
		this.mBaseHeight = pHeight;
		this.mWidth = pWidth;
		this.mHeight = pHeight;
		this.resetRotationCenter();
		this.resetScaleCenter();
		this.resetSkewCenter();
	}

	@Override public float getWidth() { return this.mWidth; }
	@Override public float getHeight() { return this.mHeight; }
	public float getBaseWidth() { return this.mBaseWidth; }
	public float getBaseHeight() { return this.mBaseHeight; }
	@Override public float getWidthScaled() { return this.mWidth * this.mScaleX; }
	@Override public float getHeightScaled() { return this.mHeight * this.mScaleY; }

	@Override
	public void setWidth(final float pWidth) {
		this.mWidth = pWidth;
		this.onUpdateVertices();
	}

	@Override
	public void setHeight(final float pHeight) {
		this.mHeight = pHeight;
		this.onUpdateVertices();
	}

	@Override
	public void setSize(final float pWidth, final float pHeight) {
		this.mWidth = pWidth;
		this.mHeight = pHeight;
		this.onUpdateVertices();
	}

	public void setBaseSize() { this.setSize(this.mBaseWidth, this.mBaseHeight); }
	public void resetRotationCenter() { this.setRotationCenter(this.mWidth * 0.5f, this.mHeight * 0.5f); }
	public void resetScaleCenter() { this.setScaleCenter(this.mWidth * 0.5f, this.mHeight * 0.5f); }
	public void resetSkewCenter() { this.setSkewCenter(this.mWidth * 0.5f, this.mHeight * 0.5f); }

	/** Is the camera-visible rectangle missing this shape's local rectangle (moved to the scene)? */
	@Override
	public boolean isCulled(final Camera pCamera) {
		return !pCamera.isRectangularShapeVisible(0, 0, this.mWidth, this.mHeight, this.getLocalToSceneTransformation());
	}

	/** pX/pY in scene coordinates; inside when the local point lies within (0,0)-(width,height). */
	@Override
	public boolean contains(final float pX, final float pY) {
		final float[] local = this.convertSceneToLocalCoordinates(pX, pY, new float[2]);
		return local[0] >= 0 && local[0] <= this.mWidth && local[1] >= 0 && local[1] <= this.mHeight;
	}

	/** Overlap of the scene-space bounding boxes of two rectangular shapes. */
	@Override
	public boolean collidesWith(final IShape pOtherShape) {
		// Compares axis-aligned scene bounding boxes, so rotated or skewed shapes can report
		// overlap where AndEngine's corner-based check finds none; a Line also gives false here.
		if(!(pOtherShape instanceof RectangularShape)) {
			return false;
		}
		final float[] a = this.getSceneBounds();
		final float[] b = ((RectangularShape) pOtherShape).getSceneBounds();
		return a[0] <= b[2] && b[0] <= a[2] && a[1] <= b[3] && b[1] <= a[3];
	}

	/** {minX, minY, maxX, maxY} of the four corners in scene coordinates. */
	protected float[] getSceneBounds() {
		final float[] corners = {0, 0, this.mWidth, 0, 0, this.mHeight, this.mWidth, this.mHeight};
		final float[] bounds = {Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
		final float[] point = new float[2];
		for(int i = 0; i < corners.length; i += 2) {
			this.convertLocalToSceneCoordinates(corners[i], corners[i + 1], point);
			bounds[0] = Math.min(bounds[0], point[0]);
			bounds[1] = Math.min(bounds[1], point[1]);
			bounds[2] = Math.max(bounds[2], point[0]);
			bounds[3] = Math.max(bounds[3], point[1]);
		}
		return bounds;
	}

	/**
	 * Empty here, so size, flip, tile and text changes never reach a vertex buffer, where
	 * AndEngine's sprites and texts rewrite their vertices.
	 */
	@Override
	protected void onUpdateVertices() {
	}
}
