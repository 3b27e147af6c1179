/*
 * Little-endian reader over a slice of a caller's byte array, used to pull ints, floats, unsigned
 * shorts, byte runs and short runs out of a mesh archive in sequence. Each read advances a private
 * cursor, mReadPosition. Reads either use absolute offsets or move the buffer position only for
 * the length of the call, so the buffer's own position stays free for the deprecated put methods.
 * Offset 0 of the buffer is pOffset in the array.
 */
package com.meldelix.mobileville.mesh.compression;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.andengine.opengl.util.BufferUtils;

public class MeshCompressionArchive {

	// ===========================================================
	// Constants
	// ===========================================================

	// ===========================================================
	// Fields
	// ===========================================================

	private final ByteBuffer mByteBuffer;

	/**
	 * The whole array as passed, including any bytes outside the offset and length window;
	 * getBytes returns it.
	 */
	private final byte[] mBytes;

	/**
	 * Byte offset of the next read, relative to the slice start; it starts at 0 and only read
	 * methods advance it.
	 */
	private int mReadPosition;

	// ===========================================================
	// Constructors
	// ===========================================================

	public MeshCompressionArchive(final byte[] pData, final int pOffset, final int pLength) {
		this.mBytes = pData;
		// slice() makes offsets relative to pOffset and sets capacity to pLength; the order is set
		// on the slice because a new slice is big-endian.
		this.mByteBuffer = ByteBuffer.wrap(pData, pOffset, pLength).slice().order(ByteOrder.LITTLE_ENDIAN);
	}

	// ===========================================================
	// Getter & Setter
	// ===========================================================

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	// ===========================================================
	// Methods
	// ===========================================================

	@Deprecated
	public void putUnsignedShort(final int pValue) {
		// Relative put at the buffer's own position, which is independent of mReadPosition.
		BufferUtils.putUnsignedShort(this.mByteBuffer, pValue);
	}

	public int readUnsignedShort() {
		// Reads two bytes at the read cursor as an unsigned value, then moves the cursor past
		// them.
		final int value = BufferUtils.getUnsignedShort(this.mByteBuffer, this.mReadPosition);
		this.mReadPosition += Short.BYTES;
		return value;
	}

	@Deprecated
	public void putInt(final int pValue) {
		this.mByteBuffer.putInt(pValue);
	}

	public int readInt() {
		// Absolute read: a cursor within three bytes of the end throws IndexOutOfBoundsException,
		// and the cursor is not advanced.
		final int value = this.mByteBuffer.getInt(this.mReadPosition);
		this.mReadPosition += Integer.BYTES;
		return value;
	}

	@Deprecated
	public void putFloat(final float pValue) {
		this.mByteBuffer.putFloat(pValue);
	}

	public float readFloat() {
		final float value = this.mByteBuffer.getFloat(this.mReadPosition);
		this.mReadPosition += Float.BYTES;
		return value;
	}

	@Deprecated
	public void putBytes(final byte[] pBytes, final int pLength) {
		this.mByteBuffer.put(pBytes, 0, pLength);
	}

	public void readBytes(final byte[] pBytes) {
		this.readBytes(pBytes, pBytes.length);
	}

	public void readBytes(final byte[] pBytes, final int pLength) {
		// Saving and restoring the position lets the bulk relative get be used without disturbing
		// the write position. Fewer than pLength bytes left throws BufferUnderflowException before
		// mReadPosition moves.
		final int oldPosition = this.mByteBuffer.position();
		((Buffer) this.mByteBuffer).position(this.mReadPosition);

		this.mByteBuffer.get(pBytes, 0, pLength);
		this.mReadPosition += pLength;

		((Buffer) this.mByteBuffer).position(oldPosition);
	}

	public void readShorts(final short[] pShorts) {
		this.readShorts(pShorts, pShorts.length);
	}

	public void readShorts(final short[] pShorts, final int pLength) {
		final int oldPosition = this.mByteBuffer.position();
		((Buffer) this.mByteBuffer).position(this.mReadPosition);

		for(int i = 0; i < pLength; i++) {
			pShorts[i] = this.mByteBuffer.getShort();
		}
		// The cursor advances two bytes per short, so pLength 3 moves it by 6.
		this.mReadPosition += pLength * Short.BYTES;

		((Buffer) this.mByteBuffer).position(oldPosition);
	}

	public int getSize() {
		// Capacity of the slice, which is the pLength given to the constructor.
		return this.mByteBuffer.capacity();
	}

	@Deprecated
	public byte[] getBytes() {
		return this.mBytes;
	}

	public boolean writeToFile(final String pPath) {
		throw new RuntimeException("Coming soon...");
	}

	// ===========================================================
	// Inner and Anonymous Classes
	// ===========================================================

}
