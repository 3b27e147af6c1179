// Stand-in for the AndEngine 2D engine (org.andengine.*): collects attributes in order, each at the byte offset after the previous.
package org.andengine.opengl.vbo.attribute;

import java.util.ArrayList;

public class VertexBufferObjectAttributesBuilder {
	private final ArrayList<VertexBufferObjectAttribute> mAttributes;
	private int mOffset;

	public VertexBufferObjectAttributesBuilder(final int pCount) {
		this.mAttributes = new ArrayList<VertexBufferObjectAttribute>(Math.max(0, pCount));
	}

	public VertexBufferObjectAttributesBuilder add(final int pLocation, final String pName, final int pSize, final int pType, final boolean pNormalized) {
		this.mAttributes.add(new VertexBufferObjectAttribute(pLocation, pName, pSize, pType, pNormalized, this.mOffset));
		this.mOffset += pSize * VertexBufferObjectAttributesBuilder.getTypeByteSize(pType);
		return this;
	}

	public VertexBufferObjectAttributes build() {
		return new VertexBufferObjectAttributes(this.mOffset, this.mAttributes.toArray(new VertexBufferObjectAttribute[this.mAttributes.size()]));
	}

	private static int getTypeByteSize(final int pType) {
		switch(pType) {
			case 0x1400: /* GL_BYTE */
			case 0x1401: /* GL_UNSIGNED_BYTE */
				return 1;
			case 0x1402: /* GL_SHORT */
			case 0x1403: /* GL_UNSIGNED_SHORT */
				return 2;
			default: /* GL_FLOAT, GL_FIXED, GL_INT */
				return 4;
		}
	}
}
