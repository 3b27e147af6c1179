// Stand-in for the AndEngine 2D engine (org.andengine.*): one vertex attribute (location, name, size, GL type, normalized, byte offset).
package org.andengine.opengl.vbo.attribute;

public class VertexBufferObjectAttribute {
	final int mLocation;
	final String mName;
	final int mSize;
	final int mType;
	final boolean mNormalized;
	final int mOffset;

	public VertexBufferObjectAttribute(final int pLocation, final String pName, final int pSize, final int pType, final boolean pNormalized, final int pOffset) {
		this.mLocation = pLocation;
		this.mName = pName;
		this.mSize = pSize;
		this.mType = pType;
		this.mNormalized = pNormalized;
		this.mOffset = pOffset;
	}

	public int getLocation() { return this.mLocation; }
	public String getName() { return this.mName; }
	public int getSize() { return this.mSize; }
	public int getType() { return this.mType; }
	public boolean isNormalized() { return this.mNormalized; }
	public int getOffset() { return this.mOffset; }
}
