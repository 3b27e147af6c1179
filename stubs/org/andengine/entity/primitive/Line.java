// Stand-in for the AndEngine 2D engine (org.andengine.*): a line from (x1,y1) to (x2,y2); the entity sits at
// (x1,y1) and the end point is kept relative to it.
package org.andengine.entity.primitive;

import org.andengine.entity.shape.Shape;
import org.andengine.opengl.vbo.IVertexBufferObject;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class Line extends Shape {
	public static final float LINE_WIDTH_DEFAULT = 1.0f;

	protected float mX2;
	protected float mY2;
	protected float mLineWidth;

	public Line(final float pX1, final float pY1, final float pX2, final float pY2, final VertexBufferObjectManager pVertexBufferObjectManager) {
		this(pX1, pY1, pX2, pY2, LINE_WIDTH_DEFAULT, pVertexBufferObjectManager);
	}

	public Line(final float pX1, final float pY1, final float pX2, final float pY2, final float pLineWidth, final VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX1, pY1, null);
		this.mX2 = pX2;
		this.mY2 = pY2;
		this.mLineWidth = pLineWidth;
		this.mVertexBufferObjectManager = pVertexBufferObjectManager;
		this.setRotationCenter((pX2 - pX1) * 0.5f, (pY2 - pY1) * 0.5f);
		this.setScaleCenter((pX2 - pX1) * 0.5f, (pY2 - pY1) * 0.5f);
	}

	public float getX1() { return this.mX; }
	public float getY1() { return this.mY; }
	public float getX2() { return this.mX2; }
	public float getY2() { return this.mY2; }
	public float getLineWidth() { return this.mLineWidth; }
	public void setLineWidth(final float pLineWidth) { this.mLineWidth = pLineWidth; }

	/** Moves the start point; the end point moves along with it. */
	@Override
	public void setPosition(final float pX, final float pY) {
		final float dX = this.mX - pX;
		final float dY = this.mY - pY;
		super.setPosition(pX, pY);
		this.mX2 -= dX;
		this.mY2 -= dY;
	}

	public void setPosition(final float pX1, final float pY1, final float pX2, final float pY2) {
		super.setPosition(pX1, pY1);
		this.mX2 = pX2;
		this.mY2 = pY2;
		this.onUpdateVertices();
	}

	@Override public boolean contains(final float pX, final float pY) { return false; }
	/**
	 * AndEngine's Line returns its own vertex buffer here; this stub keeps none and returns null.
	 */
	@Override public IVertexBufferObject getVertexBufferObject() { return null; }

	/**
	 * AndEngine's Line writes the changed end points into its vertex buffer here; this stub does
	 * nothing.
	 */
	@Override
	protected void onUpdateVertices() {
	}
}
