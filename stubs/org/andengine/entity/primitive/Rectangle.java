// Stand-in for the AndEngine 2D engine (org.andengine.*): a filled, coloured rectangle (kept, not drawn).
package org.andengine.entity.primitive;

import org.andengine.entity.shape.RectangularShape;
import org.andengine.opengl.vbo.IVertexBufferObject;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class Rectangle extends RectangularShape {
	public Rectangle(final float pX, final float pY, final float pWidth, final float pHeight, final VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pWidth, pHeight, null);
		this.mVertexBufferObjectManager = pVertexBufferObjectManager;
	}

	/** No vertex buffer is kept for a rectangle. */
	@Override public IVertexBufferObject getVertexBufferObject() { return null; }
}
