// Stand-in for the AndEngine 2D engine (org.andengine.*): the attribute layout of a VBO; stride is the bytes per vertex.
package org.andengine.opengl.vbo.attribute;

public class VertexBufferObjectAttributes {
	private final int mStride;
	private final VertexBufferObjectAttribute[] mVertexBufferObjectAttributes;

	public VertexBufferObjectAttributes(final int pStride, final VertexBufferObjectAttribute ... pVertexBufferObjectAttributes) {
		this.mStride = pStride;
		this.mVertexBufferObjectAttributes = pVertexBufferObjectAttributes;
	}

	public int getStride() { return this.mStride; }
	public int getSize() { return this.mVertexBufferObjectAttributes.length; }
	public VertexBufferObjectAttribute getVertexBufferObjectAttribute(final int pIndex) { return this.mVertexBufferObjectAttributes[pIndex]; }

	/** @return the attribute with this name, or null. */
	public VertexBufferObjectAttribute getVertexBufferObjectAttribute(final String pName) {
		for(final VertexBufferObjectAttribute attribute : this.mVertexBufferObjectAttributes) {
			if(attribute.mName.equals(pName)) {
				return attribute;
			}
		}
		return null;
	}
}
