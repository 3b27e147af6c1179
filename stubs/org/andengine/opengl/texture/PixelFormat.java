// Stand-in for the AndEngine 2D engine (org.andengine.*): texture pixel formats (GL format/type, bits).
package org.andengine.opengl.texture;

public enum PixelFormat {
	UNDEFINED(-1, -1, -1),
	RGBA_4444(0x1908, 0x8033, 16),
	RGBA_5551(0x1908, 0x8034, 16),
	RGBA_8888(0x1908, 0x1401, 32),
	RGB_565(0x1907, 0x8363, 16),
	A_8(0x1906, 0x1401, 8),
	I_8(0x1909, 0x1401, 8),
	AI_88(0x190A, 0x1401, 16);

	private final int mGLFormat;
	private final int mGLType;
	private final int mBitsPerPixel;

	private PixelFormat(final int pGLFormat, final int pGLType, final int pBitsPerPixel) {
		this.mGLFormat = pGLFormat;
		this.mGLType = pGLType;
		this.mBitsPerPixel = pBitsPerPixel;
	}

	public int getGLInternalFormat() { return this.mGLFormat; }
	public int getGLFormat() { return this.mGLFormat; }
	public int getGLType() { return this.mGLType; }
	public int getBitsPerPixel() { return this.mBitsPerPixel; }
}
