/*
 * Reads bit fields out of a block loaded from a MeshCompressionArchive, keeping a bit cursor that
 * every read advances. readFromArchive must run first: it reads a byte count and then that many
 * bytes into the BitVector. readValue, readByte and readShort read fixed widths.
 * readCompressedValue reads a variable-length signed integer made of a 3-bit length code, a sign
 * bit and the magnitude.
 */
package com.meldelix.mobileville.mesh.compression;

import com.meldelix.mobileville.mesh.exception.MeshAnimationParseException;

import org.andengine.util.adt.bit.BitVector;

public class MeshCompressionBitStream {

	// ===========================================================
	// Constants
	// ===========================================================

	private static final int[] CODE_TO_BITCOUNT_TABLE = { 0, /* 0 0 0 */
														  1, /* 0 0 1 */
														  2, /* 0 1 0 */
														  3, /* 0 1 1 */
														  4, /* 1 0 0 */
														  5, /* 1 0 1 */
														  6, /* 1 1 0 */
														  17 /* 1 1 1 */
														};

	// ===========================================================
	// Fields
	// ===========================================================

	private BitVector mBitVector;
	/**
	 * Bit offset of the next read into mBitVector; readFromArchive does not reset it, and callers
	 * in this package use a new stream for each block.
	 */
	private int mPosition;

	// ===========================================================
	// Constructors
	// ===========================================================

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
	public void addCompValue(final int pValue) {
		throw new RuntimeException("Coming soon...");
	}

	public int readCompressedValue() {
		int result = 0;
		// get length of the number in bits
		final int code = (int) this.mBitVector.getBits(this.mPosition, 3);
		this.mPosition += 3;

		// Codes 0 to 6 give their own value as the bit count, and code 7 gives 17.
		final int bitCount = MeshCompressionBitStream.CODE_TO_BITCOUNT_TABLE[code];
		/* not 0? */
		if(bitCount != 0) {
			// get sign bit
			final boolean negative = this.mBitVector.getBit(this.mPosition);
			this.mPosition += 1;

			boolean canOptimizeLeadingBit = false;
			// For codes 1 to 6 bitCount equals code, so the top magnitude bit is implied and only
			// bitCount-1 bits are stored; code 7 stores all 17 bits. Example: code 3, sign 0, bits
			// 01 gives 4 | 1 = 5 in 3+1+2 = 6 bits.
			if(bitCount == code) {
				canOptimizeLeadingBit = true;
			}

			int value = 0;
			// get the actual number
			/* 1 << (bitCount - 1) => first bit is always 1!*/
			if(canOptimizeLeadingBit) {
				value = 1 << (bitCount - 1);
				/* Save one bit :) */
				value |= this.readValue(bitCount - 1);
			} else {
				value = (int)this.readValue(bitCount);
			}

			// With code 7, a magnitude of 0 gives 0 whether or not the sign bit is set.
			result = (negative) ? -value : value;
		}

		// Code 0 returns 0 after consuming only the 3 code bits, with no sign bit.
		return result;
	}

	@Deprecated
	public void addValue(final long pValue, final int pBitCount) {
		throw new RuntimeException("Coming soon...");
	}

	public long readValue(final int pBitCount) {
		// pBitCount is the width in bits, and the cursor moves by the same amount.
		final long bits = this.mBitVector.getBits(this.mPosition, pBitCount);

		this.mPosition += pBitCount;

		return bits;
	}

	public byte readByte(final int pBitCount) {
		final long bits = this.mBitVector.getBits(this.mPosition, pBitCount);

		this.mPosition += pBitCount;

		// The cast keeps only the low 8 bits of what was read.
		return (byte)bits;
	}

	public short readShort(final int pBitCount) {
		final long bits = this.mBitVector.getBits(this.mPosition, pBitCount);

		this.mPosition += pBitCount;

		// The cast keeps only the low 16 bits of what was read.
		return (short)bits;
	}

	@Deprecated
	public void writeToArchive(final MeshCompressionArchive pMeshCompressionArchive){
		throw new RuntimeException("Coming soon...");
	}

	public void readFromArchive(final MeshCompressionArchive pMeshCompressionArchive) {
		final int byteCount = pMeshCompressionArchive.readInt();
		// The bound is the whole archive size, not the bytes left after the cursor; a negative
		// count is rejected here instead of failing at array creation.
		if(byteCount < 0 || byteCount > pMeshCompressionArchive.getSize()) {
			throw new MeshAnimationParseException("ByteCount out of range: " + byteCount);
		}
		final byte[] data = new byte[byteCount];

		// Reads data.length bytes from the archive cursor, so the archive moves past this block.
		pMeshCompressionArchive.readBytes(data);

		// Replaces any earlier bit data but keeps mPosition.
		this.mBitVector = new BitVector(data);
	}

	// ===========================================================
	// Inner and Anonymous Classes
	// ===========================================================

}
