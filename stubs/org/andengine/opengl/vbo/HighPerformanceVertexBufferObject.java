// Stand-in for the AndEngine 2D engine (org.andengine.*): a VBO keeping a float[] of its capacity, copied to the byte buffer on upload.
package org.andengine.opengl.vbo;

import java.nio.FloatBuffer;

import org.andengine.opengl.vbo.attribute.VertexBufferObjectAttributes;

public class HighPerformanceVertexBufferObject extends VertexBufferObject {
	protected final float[] mBufferData;
	protected final FloatBuffer mFloatBuffer;

	public HighPerformanceVertexBufferObject(final VertexBufferObjectManager pVertexBufferObjectManager, final int pCapacity, final DrawType pDrawType, final boolean pAutoDispose, final VertexBufferObjectAttributes pVertexBufferObjectAttributes) {
		super(pVertexBufferObjectManager, pCapacity, pDrawType, pAutoDispose, pVertexBufferObjectAttributes);
		this.mBufferData = new float[pCapacity];
		this.mFloatBuffer = this.mByteBuffer.asFloatBuffer();
	}

	public HighPerformanceVertexBufferObject(final VertexBufferObjectManager pVertexBufferObjectManager, final float[] pBufferData, final int pCapacity, final DrawType pDrawType, final boolean pAutoDispose, final VertexBufferObjectAttributes pVertexBufferObjectAttributes) {
		super(pVertexBufferObjectManager, pCapacity, pDrawType, pAutoDispose, pVertexBufferObjectAttributes);
		this.mBufferData = pBufferData;
		this.mFloatBuffer = this.mByteBuffer.asFloatBuffer();
	}

	public float[] getBufferData() {
		return this.mBufferData;
	}

	@Override
	public int getHeapMemoryByteSize() {
		return this.mBufferData.length * 4;
	}

	/**
	 * This stub only copies mBufferData into the byte buffer and makes no GL call, unlike
	 * AndEngine, which then uploads the buffer with glBufferSubData.
	 */
	@Override
	protected void onBufferData() {
		this.mFloatBuffer.position(0);
		this.mFloatBuffer.put(this.mBufferData, 0, Math.min(this.mBufferData.length, this.mFloatBuffer.capacity()));
		this.mFloatBuffer.position(0);
	}
}
