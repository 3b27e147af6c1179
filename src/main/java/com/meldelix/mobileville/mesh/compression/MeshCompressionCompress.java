/*
 * Decodes a compressed mesh animation archive into a MeshCompressionFrameStore. The archive is
 * read in this order: triangle indices, a bit-packed opposite value per index, the frame count, a
 * bit reduction, bit-packed texture coordinates for frame 0, and then, for each frame, a vertex
 * count and a block of compressed correction pairs. Each frame goes through
 * MeshCompressionEncodeDecode together with the local vertices kept from the previous frame in the
 * two history fields, so frames must be decoded in order. Every count is checked against the
 * archive size before it sizes an array.
 */
package com.meldelix.mobileville.mesh.compression;

import com.meldelix.mobileville.mesh.exception.MeshAnimationParseException;

import java.util.Arrays;

public class MeshCompressionCompress {

	// ===========================================================
	// Constants
	// ===========================================================

	private static final int TEXTURECOORDINATES_STORAGEBITS = 10; // aka 16 - 6!

	// ===========================================================
	// Fields
	// ===========================================================

	/* used like a history buffer. */
	private float[] mPreviousLocalVerticesX;
	/**
	 * Both history arrays are null before the first frame, and after each frame they are replaced
	 * with fresh arrays rather than filled in place.
	 */
	private float[] mPreviousLocalVerticesY;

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

	public boolean addToArchive(final MeshCompressionArchive pMeshCompressionArchive, final MeshCompressionFrameStore pMeshCompressionFrameStore) {
		throw new RuntimeException("Coming soon...");
	}

	public boolean preprocessFramestore(final MeshCompressionFrameStore pMeshCompressionFrameStore) {
		throw new RuntimeException("Coming soon...");
	}

	public MeshCompressionFrameStore getMeshCompressionFrameStoreFromArchive(final MeshCompressionArchive pMeshCompressionArchive) {
		// Clearing the history makes the first frame decode with no previous frame, even if this
		// instance has read an archive before.
		this.mPreviousLocalVerticesX = null;
		this.mPreviousLocalVerticesY = null;

		final long archiveSize = pMeshCompressionArchive.getSize();
		// Bit total used by the per-item size checks below; a 1000-byte archive gives 8000 bits.
		final long archiveBitCount = archiveSize * Byte.SIZE;

		/* read cold indices (triangles). */
		final int indicesSize = pMeshCompressionArchive.readInt();
		// Each index takes two bytes, so a 1000-byte archive allows at most 500 indices.
		MeshCompressionCompress.checkCount(indicesSize, archiveSize / Short.BYTES, "IndicesSize");
		final short[] indices = new short[indicesSize];
		pMeshCompressionArchive.readShorts(indices, indicesSize);

		/* read cold opposites. */
		final short[] oppositeIndices = new short[indicesSize];
		// Fixed width in bits of each opposite value in the next block; readShort keeps only its
		// low 16 bits.
		final int oppositeIndicesBitCount = pMeshCompressionArchive.readInt();
		final MeshCompressionBitStream oppositesBitStream = new MeshCompressionBitStream();
		oppositesBitStream.readFromArchive(pMeshCompressionArchive);
		for(int i = 0; i < indicesSize; i++) {
			oppositeIndices[i] = oppositesBitStream.readShort(oppositeIndicesBitCount);
		}

		/* meshCompressionFrameInfoCount */
		final int meshCompressionFrameInfoCount = pMeshCompressionArchive.readInt();
		if(meshCompressionFrameInfoCount <= 0) {
			throw new MeshAnimationParseException("FrameCount must be > 0.");
		}
		// Each frame adds at least its 4-byte vertex count, hence the division by Integer.BYTES.
		// Zero frames is rejected first because frame 0 is fetched below for the texture
		// coordinates.
		MeshCompressionCompress.checkCount(meshCompressionFrameInfoCount, archiveSize / Integer.BYTES, "FrameCount");

		/* bitReduction */
		final int bitReduction = pMeshCompressionArchive.readInt();

		// Frames are created empty here and filled below, and the store keeps this same indices
		// array.
		final MeshCompressionFrameStore frameStore = new MeshCompressionFrameStore(meshCompressionFrameInfoCount, indices, bitReduction);

		/* read texture coordinates. */
		final int textureCoordinatesCount = pMeshCompressionArchive.readInt();
		// Each coordinate takes two 10-bit fields, or 20 bits, so 8000 bits allow at most 400
		// coordinates.
		MeshCompressionCompress.checkCount(textureCoordinatesCount, archiveBitCount / (2 * TEXTURECOORDINATES_STORAGEBITS), "TextureCoordinatesCount");
		final MeshCompressionFrameInfo firstMeshCompressionFrameInfo = frameStore.getMeshCompressionFrameInfo(0);

		final int[] textureCoordinatesU = new int[textureCoordinatesCount];
		final int[] textureCoordinatesV = new int[textureCoordinatesCount];

		final MeshCompressionBitStream textureCoordinatesBitStream = new MeshCompressionBitStream();
		textureCoordinatesBitStream.readFromArchive(pMeshCompressionArchive); /* texture coordinates are stored uncompressed. */

		for(int i = 0; i < textureCoordinatesCount; i++) {
			// Shifting left by 6 places the 10-bit value at the top of a 16-bit range: 1023
			// becomes 65472 and 1 becomes 64.
			textureCoordinatesU[i] = ((int)textureCoordinatesBitStream.readValue(TEXTURECOORDINATES_STORAGEBITS)) << 6;
			textureCoordinatesV[i] = ((int)textureCoordinatesBitStream.readValue(TEXTURECOORDINATES_STORAGEBITS)) << 6;
		}
		// Only frame 0 receives texture coordinates; on the other frames they stay null.
		firstMeshCompressionFrameInfo.setTextureCoordinates(textureCoordinatesU, textureCoordinatesV);

		/* read the frames and correction vertices. */
		for(int meshCompressionFrameInfoIndex = 0; meshCompressionFrameInfoIndex < meshCompressionFrameInfoCount; meshCompressionFrameInfoIndex++) {
			final MeshCompressionFrameInfo meshCompressionFrameInfo = frameStore.getMeshCompressionFrameInfo(meshCompressionFrameInfoIndex);

			// Read per frame, so frames may differ in vertex count.
			final int vertexCount = pMeshCompressionArchive.readInt();
			/* each vertex takes at least two 3 bit codes. */
			MeshCompressionCompress.checkCount(vertexCount, archiveBitCount / 6, "VertexCount");

			// read correction vertices
			final int[] correctionVerticesX = new int[vertexCount];
			final int[] correctionVerticesY = new int[vertexCount];

			final MeshCompressionBitStream correctionVerticesBitStream = new MeshCompressionBitStream();
			correctionVerticesBitStream.readFromArchive(pMeshCompressionArchive);
			for(int i = 0; i < vertexCount; i++) {
				// X and Y corrections alternate in the stream, one pair per vertex.
				correctionVerticesX[i] = correctionVerticesBitStream.readCompressedValue();
				correctionVerticesY[i] = correctionVerticesBitStream.readCompressedValue();
			}

			// decode correction vertices
			final int[] verticesX = new int[vertexCount];
			final int[] verticesY = new int[vertexCount];
			// The arrays start at -1 and are attached to the frame before decoding;
			// decodeNextFrame then works on these same arrays, so the frame ends up holding the
			// decoded values.
			Arrays.fill(verticesX, -1);
			Arrays.fill(verticesY, -1);
			meshCompressionFrameInfo.setVertices(verticesX, verticesY); /* we'll be modifying in place later. */

			// frameStore.getIndices() is the same array as indices, and the history left by the
			// previous iteration feeds this frame.
			this.decodeNextFrame(verticesX, verticesY, frameStore.getIndices(), oppositeIndices, correctionVerticesX, correctionVerticesY, bitReduction);
		}

		return frameStore;
	}

	private static void checkCount(final int pCount, final long pMaxCount, final String pName) {
		// Throws MeshAnimationParseException for a negative count or one above the bound.
		if(pCount < 0 || pCount > pMaxCount) {
			throw new MeshAnimationParseException(pName + " out of range: " + pCount);
		}
	}

	private boolean encodeNextFrame(final int[] pVerticesX, final int[] pVerticesY, final short[] pIndices, final short[] pOppositeIndices, final int[] pCorrectionVerticesX, final int[] pCorrectionVerticesY, final int pBitReduction) {
		int[] verticesX, verticesY;
		// Arithmetic right shift drops the low pBitReduction bits: with 2, both 103 and 100 become
		// 25, which decodeNextFrame turns back into 100.
		if(pBitReduction != 0){
			verticesX = new int[pVerticesX.length];
			verticesY = new int[pVerticesX.length];

			for(int i = pVerticesX.length - 1; i >= 0; i--){
				verticesX[i] = pVerticesX[i] >> pBitReduction;
				verticesY[i] = pVerticesY[i] >> pBitReduction;
			}
		} else { /* no bits reduced. */
			/* not create unnecessary copies - we're not modifying the vertices. */
			verticesX = pVerticesX;
			verticesY = pVerticesY;
		}

		// Fresh arrays for each frame keep the previous frame's history, passed alongside, from
		// being overwritten.
		final float[] currentLocalVerticesX = new float[pVerticesX.length];
		final float[] currentLocalVerticesY = new float[pVerticesX.length];

		// The shared routine is called with true here and with false in decodeNextFrame.
		final boolean success = MeshCompressionEncodeDecode.encode(true, verticesX, verticesY, pIndices, pOppositeIndices, currentLocalVerticesX, currentLocalVerticesY, this.mPreviousLocalVerticesX, this.mPreviousLocalVerticesY, pCorrectionVerticesX, pCorrectionVerticesY);

		// The history now points to this frame's local vertices for the next call.
		this.mPreviousLocalVerticesX = currentLocalVerticesX;
		this.mPreviousLocalVerticesY = currentLocalVerticesY;

		return success;
	}

	private boolean decodeNextFrame(final int[] pVerticesX, final int[] pVerticesY, final short[] pIndices, final short[] pOppositeIndices, final int[] pCorrectionVerticesX, final int[] pCorrectionVerticesY, final int pBitReduction) {
		/* fresh local vertex buffers; the vertex arrays themselves are decoded in place. */
		final float[] currentLocalVerticesX = new float[pVerticesX.length];
		final float[] currentLocalVerticesY = new float[pVerticesX.length];

		final boolean success = MeshCompressionEncodeDecode.encode(false, pVerticesX, pVerticesY, pIndices, pOppositeIndices, currentLocalVerticesX, currentLocalVerticesY, this.mPreviousLocalVerticesX, this.mPreviousLocalVerticesY, pCorrectionVerticesX, pCorrectionVerticesY);

		// Reverses the encoder's right shift: with a reduction of 2, a decoded 25 becomes 100, and
		// the dropped low bits stay zero.
		if(pBitReduction != 0){
			for(int i = pVerticesX.length - 1; i >= 0; i--) {
				pVerticesX[i] <<= pBitReduction;
				pVerticesY[i] <<= pBitReduction;
			}
		}

		// This frame's local vertices become the history used by the next frame.
		this.mPreviousLocalVerticesX = currentLocalVerticesX;
		this.mPreviousLocalVerticesY = currentLocalVerticesY;

		return success;
	}

	// ===========================================================
	// Inner and Anonymous Classes
	// ===========================================================

}
