// Stand-in for the AndEngine 2D engine (org.andengine.util.*): bits read from a byte array, most significant bit first.
package org.andengine.util.adt.bit;

public class BitVector {
	private final byte[] mData;
	private final int mCapacity;

	public BitVector(final int pCapacity) { this.mCapacity = pCapacity; this.mData = new byte[(pCapacity + 7) / 8]; }
	/** Bit 0 is the highest bit of pBytes[0], bit 8 the highest bit of pBytes[1], and so on. */
	public BitVector(final byte[] pBytes) { this.mData = pBytes; this.mCapacity = pBytes.length * 8; }

	public int getCapacity() { return this.mCapacity; }
	public int getByteCapacity() { return this.mData.length; }
	public byte[] getBytes() { return this.mData; }

	private void check(final int pPosition, final int pLength) {
		if(pPosition < 0 || pLength < 0 || pPosition + pLength > this.mCapacity) { throw new IllegalArgumentException("Bits " + pPosition + "+" + pLength + " out of capacity " + this.mCapacity); }
	}

	public boolean getBit(final int pPosition) {
		this.check(pPosition, 1);
		return (this.mData[pPosition >> 3] & (0x80 >>> (pPosition & 7))) != 0;
	}

	public void setBit(final int pPosition, final boolean pValue) {
		this.check(pPosition, 1);
		final int mask = 0x80 >>> (pPosition & 7);
		this.mData[pPosition >> 3] = (byte) (pValue ? (this.mData[pPosition >> 3] | mask) : (this.mData[pPosition >> 3] & ~mask));
	}

	/** pLength (0..64) bits from pPosition; the first bit read is the highest bit of the result. */
	public long getBits(final int pPosition, final int pLength) {
		if(pLength > 64) { throw new IllegalArgumentException("pLength must be <= 64: " + pLength); }
		this.check(pPosition, pLength);
		long result = 0;
		for(int i = 0; i < pLength; i++) {
			final int p = pPosition + i;
			result = (result << 1) | (((this.mData[p >> 3] >>> (7 - (p & 7))) & 1));
		}
		return result;
	}

	public byte getByte(final int pPosition) { return (byte) this.getBits(pPosition, 8); }
	public short getShort(final int pPosition) { return (short) this.getBits(pPosition, 16); }
	public int getInt(final int pPosition) { return (int) this.getBits(pPosition, 32); }
	public long getLong(final int pPosition) { return this.getBits(pPosition, 64); }

	public void setBits(final int pPosition, final long pBits, final int pLength) {
		for(int i = 0; i < pLength; i++) { this.setBit(pPosition + i, ((pBits >>> (pLength - 1 - i)) & 1) != 0); }
	}

	@Override public String toString() {
		final StringBuilder sb = new StringBuilder("[");
		for(int i = 0; i < this.mCapacity; i++) { sb.append(this.getBit(i) ? '1' : '0'); if((i & 7) == 7 && i < this.mCapacity - 1) { sb.append(' '); } }
		return sb.append(']').toString();
	}
}
