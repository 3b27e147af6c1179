// Stand-in for the AndEngine 2D engine (org.andengine.*): a VBO whose data lives only in its byte buffer, seen as a FloatBuffer.
package org.andengine.opengl.vbo;

import java.nio.FloatBuffer;

import org.andengine.opengl.vbo.attribute.VertexBufferObjectAttributes;

public abstract class LowMemoryVertexBufferObject extends VertexBufferObject {
	protected final FloatBuffer mFloatBuffer;

	public LowMemoryVertexBufferObject(final VertexBufferObjectManager pVertexBufferObjectManager, final int pCapacity, final DrawType pDrawType, final boolean pAutoDispose, final VertexBufferObjectAttributes pVertexBufferObjectAttributes) {
		super(pVertexBufferObjectManager, pCapacity, pDrawType, pAutoDispose, pVertexBufferObjectAttributes);
		this.mFloatBuffer = this.mByteBuffer.asFloatBuffer();
	}

	public FloatBuffer getFloatBuffer() {
		return this.mFloatBuffer;
	}

	@Override
	public int getHeapMemoryByteSize() {
		return 0;
	}

	/**
	 * Empty, unlike AndEngine, which uploads the byte buffer with glBufferData here.
	 */
	@Override
	protected void onBufferData() {
	}
}
