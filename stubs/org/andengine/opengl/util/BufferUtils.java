// Stand-in for the AndEngine 2D engine (org.andengine.*): direct buffer helpers, no native code.
package org.andengine.opengl.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class BufferUtils {
	/**
	 * Always the plain Java allocation, unlike AndEngine, which uses a native allocator on some
	 * Android versions.
	 */
	public static ByteBuffer allocateDirect(final int pCapacity) {
		return ByteBuffer.allocateDirect(pCapacity).order(ByteOrder.nativeOrder());
	}

	/** Direct buffers are left to the garbage collector. */
	public static void freeDirect(final ByteBuffer pByteBuffer) {
	}

	public static int getUnsignedShort(final ByteBuffer pByteBuffer) {
		return pByteBuffer.getShort() & 0xFFFF;
	}

	public static int getUnsignedShort(final ByteBuffer pByteBuffer, final int pPosition) {
		return pByteBuffer.getShort(pPosition) & 0xFFFF;
	}

	public static void putUnsignedShort(final ByteBuffer pByteBuffer, final int pValue) {
		pByteBuffer.putShort((short) (pValue & 0xFFFF));
	}

	public static void putUnsignedShort(final ByteBuffer pByteBuffer, final int pPosition, final int pValue) {
		pByteBuffer.putShort(pPosition, (short) (pValue & 0xFFFF));
	}
}
