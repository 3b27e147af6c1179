/*
 * Compresses and restores 2D integer mesh coordinates by walking the triangles in an order that
 * depends only on connectivity. encode sets up shared state (the caller's coordinate, index,
 * correction and local arrays, mark arrays, opposite corners and a stack), then runs either
 * encodeMesh or decodeMesh. Both walks start at a border corner, move between triangles by corner
 * arithmetic (corner c lies in triangle c / 3) and make the same left, right and stack decisions,
 * so the decoder meets vertices in the same order as the encoder. For each newly reached vertex
 * the encoder stores the integer difference from a prediction built from known neighbours and
 * previous local values, and the decoder adds it back.
 */
package com.meldelix.mobileville.mesh.compression;

import android.util.FloatMath;

import java.util.Arrays;

/**
 * The sequential stack compression algorithm
 */
public class JEncode {

	// ===========================================================
	// Constants
	// ===========================================================
	private static final float SCREEN_WIDTH = 512;
	/**
	 * The first vertex is predicted relative to this point; both axes use SCREEN_WIDTH, so the
	 * centre is (256, 256).
	 */
	private static final float SCREEN_CENTER_X = JEncode.SCREEN_WIDTH / 2;
	private static final float SCREEN_CENTER_Y = JEncode.SCREEN_WIDTH / 2;

	// ===========================================================
	// Fields - mesh related properties
	// ===========================================================

	/**
	 * The maximum amount of vertices this mesh could contain.
	 */
	private int mVerticesMaximum;
	/**
	 * Set to the index count, not a count of distinct vertices; it bounds the walk loop and the
	 * degenerate-triangle scan.
	 */
	private int mVertexCount;

	/**
	 * Twice the index count; sizes the triangle marks and a computed opposite array.
	 */
	private int mTrianglesMaximum;

	private int mTriangleCount;

	/**
	 * Number of current corners this mesh contains.
	 */
	private int mCurrentCornerCount;

	/**
	 * Holds corners to resume from, above a -1 sentinel pushed at the start of each walk.
	 */
	private MeshCompressionStack mMeshCompressionStack;

	// ===========================================================
	// Fields - algorithm related properties
	// ===========================================================

	/** the array containing for each corner the index of its opposite corner. */
	private short[] mOppositeIndices;

	/** the array containing the indices of the vertices for each triangle */
	private short[] mIndices;

	/**
	 * Corrections are indexed by encode order: entry 0 for the first vertex reached, 1 for the
	 * second, and so on.
	 */
	private int[] mCorrectionsVerticesX;

	private int[] mCorrectionsVerticesY;

	/**
	 * Indexed by vertex index; decoding and the degenerate-triangle pass write into these arrays
	 * in place.
	 */
	private int[] mVerticesX;

	private int[] mVerticesY;

	/**
	 * Local values per encode order, produced during a run so they can feed a later run as
	 * previous values.
	 */
	private float[] mCurrentLocalVerticesX;

	private float[] mCurrentLocalVerticesY;

	/**
	 * Previous local values read by encode order index; encoder and decoder must use the same
	 * ones.
	 */
	private float[] mPreviousLocalVerticesX;

	private float[] mPreviousLocalVerticesY;

	private int mCurrentCorner;

	/**
	 * Counts vertices reached so far and is the encode-order index given to the next one.
	 */
	private int mVerticesEncoded;

	/**
	 * Marks vertex indices already encoded or decoded.
	 */
	private boolean[] mVertexMarks;

	/**
	 * Marks vertex indices lying on a border edge, as set by markBorderVertices.
	 */
	private boolean[] mBorderVertexMarks;

	/**
	 * Marks triangles the walk has entered.
	 */
	private boolean[] mTriangleMarks;

	private int mSavedCorner;

	// ===========================================================
	// Methods
	// ===========================================================

	/**
	 * sequential mesh encoding / decoding
	 * 
	 * @param pEncode
	 *            if true, the mesh is encoded, otherwise decoded
	 * @param pVerticesX
	 *            X coordinates of all triangle vertices
	 * @param pVerticesY
	 *            Y coordinates of all triangle vertices
	 * @param pIndices
	 *            triangles - the array containing for each corner the index
	 *            into pVerticesX, pVerticesY
	 * @param pOppositeIndices
	 *            the opposite corner of each corner, or null to compute them
	 * @param pPreviousLocalVerticesX
	 *            predicted local X coordinates, or null to use defaults
	 * @param pPreviousLocalVerticesY
	 *            predicted local Y coordinates, or null to use defaults
	 * @return true if success
	 */
	public boolean encode(final boolean pEncode, final int[] pVerticesX, final int[] pVerticesY,
			final short[] pIndices, final short[] pOppositeIndices, final float[] pCurrentLocalVerticesX,
			final float[] pCurrentLocalVerticesY, final float[] pPreviousLocalVerticesX,
			final float[] pPreviousLocalVerticesY, final int[] pCorrectionVerticesX,
			final int[] pCorrectionVerticesY) {
		this.mMeshCompressionStack = new MeshCompressionStack();

		// Every size comes from the index count: with 12 indices, mVerticesMaximum and
		// mVertexCount are 12, mTrianglesMaximum 24, mTriangleCount 4 and mCurrentCornerCount 12.
		this.mVerticesMaximum = pIndices.length;
		this.mTrianglesMaximum = this.mVerticesMaximum * 2;
		this.mTriangleCount = this.mVerticesMaximum / 3;
		this.mVertexCount = this.mVerticesMaximum;
		this.mCurrentCornerCount = this.mTriangleCount * 3;

		this.mOppositeIndices = pOppositeIndices;

		this.mVertexMarks = new boolean[this.mVerticesMaximum];
		this.mTriangleMarks = new boolean[this.mTrianglesMaximum];
		this.mBorderVertexMarks = new boolean[this.mVerticesMaximum];

		// The arrays are kept by reference, so the degenerate-triangle pass and decoding change
		// the caller's coordinate arrays, and corrections and local values land directly in the
		// caller's arrays.
		this.mVerticesX = pVerticesX;
		this.mVerticesY = pVerticesY;
		this.mIndices = pIndices;
		this.mPreviousLocalVerticesX = pPreviousLocalVerticesX;
		this.mPreviousLocalVerticesY = pPreviousLocalVerticesY;
		this.mCorrectionsVerticesX = pCorrectionVerticesX;
		this.mCorrectionsVerticesY = pCorrectionVerticesY;
		this.mCurrentLocalVerticesX = pCurrentLocalVerticesX;
		this.mCurrentLocalVerticesY = pCurrentLocalVerticesY;

		// Only encoding nudges coordinates, and it does so before any prediction reads them;
		// decoding takes coordinates from the corrections instead.
		if (pEncode) {
			this.ensureNonDegenerateTriangles();
		}
		/* manage possibly lacking parameters by default values */
		if (this.mPreviousLocalVerticesX == null && this.mPreviousLocalVerticesY == null) {
			// set default loc2d if none assigned
			this.mPreviousLocalVerticesX = new float[pVerticesX.length];
			this.mPreviousLocalVerticesY = new float[pVerticesX.length];

			// Defaults are created only when both previous-local arrays are null; the decoder must
			// get the same previous values the encoder used for predictions to agree.
			this.initLD(this.mPreviousLocalVerticesX, this.mPreviousLocalVerticesY);
		}
		// compute opposites by naive method if not given
		if (this.mOppositeIndices == null) {
			// Sized for mTrianglesMaximum triangles; only the first mCurrentCornerCount entries
			// are written.
			this.mOppositeIndices = new short[this.mTrianglesMaximum * 3];
			this.computeOppositeIndicesNaive();
		}

		if (pEncode) {
			this.encodeMesh();
		} else {
			this.decodeMesh();
		}
		// Arrays created here for the run are dropped afterwards, while arrays the caller supplied
		// stay referenced by the fields.
		if (pOppositeIndices == null) {
			this.mOppositeIndices = null;
		}
		if (pPreviousLocalVerticesX == null && pPreviousLocalVerticesY == null) {
			this.mPreviousLocalVerticesX = null;
			this.mPreviousLocalVerticesY = null;
		}
		// Marks and stack are per-call working state.
		this.mBorderVertexMarks = null;
		this.mTriangleMarks = null;
		this.mVertexMarks = null;

		this.mMeshCompressionStack = null;
		// Every path that returns gives true.
		return true;
	}

	/**
	 * Fills pOpposites for pIndices without a walk; pOpposites needs at least pIndices.length / 3
	 * * 3 entries, and indices past the last full triangle are ignored.
	 */
	public void computeOppositeIndices(final short[] pIndices, final short[] pOpposites) {
		this.mIndices = pIndices;
		this.mOppositeIndices = pOpposites;
		this.mTriangleCount = pIndices.length / 3;
		this.mCurrentCornerCount = this.mTriangleCount * 3;
		this.computeOppositeIndicesNaive();
	}

	/**
	 * Clears every mark; run at the start of each walk so marks from an earlier call cannot steer
	 * the traversal.
	 */
	private void resetMarks() {
		for (int i = 0; i < this.mTrianglesMaximum; i++) {
			this.mTriangleMarks[i] = false;
		}
		for (int i = 0; i < this.mVerticesMaximum; i++) {
			this.mVertexMarks[i] = false;
			this.mBorderVertexMarks[i] = false;
		}
	}

	/**
	 * Corners are stored three per triangle, so corner 7 is in triangle 2.
	 */
	private static int getTriangleOfCorner(final int pC) {
		return pC / 3;
	}

	/**
	 * Cycles inside one triangle: corner 5 gives 3 * 1 + 6 % 3 = 3, and corner 3 gives 4.
	 */
	private static int getNextCorner(final int pC) {
		return JEncode.getTriangleOfCorner(pC) * 3 + (pC + 1) % 3;
	}

	/**
	 * Two forward steps in a three-cycle equal one step back: corner 4 goes to 5, then 3.
	 */
	private int getPreviousCorner(final int pC) {
		return JEncode.getNextCorner(JEncode.getNextCorner(pC));
	}

	/**
	 * A corner faces the border when its opposite entry points at itself, the initial value set by
	 * computeOppositeIndicesNaive.
	 */
	private boolean isFacingBorder(final int pC) {
		return this.mOppositeIndices[pC] == pC;
	}

	/**
	 * Both branches yield mOppositeIndices[pC], so a border corner returns itself.
	 */
	private int getOppositeCorner(final int pC) {
		return this.isFacingBorder(pC) ? pC : this.mOppositeIndices[pC];
	}

	/**
	 * The corner across the edge facing next(pC); on a border edge this is next(pC) itself, inside
	 * pC's own triangle, so callers check the border first.
	 */
	private int getLeftNeighborCorner(final int pC) {
		return this.getOppositeCorner(JEncode.getNextCorner(pC));
	}

	/**
	 * Mirror of the left neighbour, across the edge facing prev(pC); on a border edge it returns
	 * prev(pC).
	 */
	private int getRightNeighborCorner(final int pC) {
		return this.getOppositeCorner(this.getPreviousCorner(pC));
	}

	@SuppressWarnings("unused")
	private int getNextCornerOfLeftNeighbor(final int pC) {
		return JEncode.getNextCorner(this.getLeftNeighborCorner(pC));
	}

	/** @return the vertex index of corner pC */
	private short getVertexIndex(final int pC) {
		// Reads the flat index array, three entries per triangle.
		return this.mIndices[pC];
	}

	/**
	 * The methods {@link #getCornerVertexX(int)} and
	 * {@link #getCornerVertexY(int)} should be preferred.
	 */
	@Deprecated
	@SuppressWarnings("unused")
	private MeshCompressionPoint getVertex(final int pC) {
		return new MeshCompressionPoint(this.mVerticesX[this.getVertexIndex(pC)], this.mVerticesY[this
				.getVertexIndex(pC)]);
	}

	/**
	 * Returns coordinates as currently stored; while decoding they are valid only for vertices
	 * already decoded.
	 */
	private int getCornerVertexX(final int pC) {
		return this.mVerticesX[this.mIndices[pC]];
	}

	private int getCornerVertexY(final int pC) {
		return this.mVerticesY[this.mIndices[pC]];
	}

	private int getVertexX(final int pVertexIndex) {
		return this.mVerticesX[pVertexIndex];
	}

	private int getVertexY(final int pVertexIndex) {
		return this.mVerticesY[pVertexIndex];
	}

	/** naive algorithm to compute for each corner the corner opposite to it across its facing edge */
	private void computeOppositeIndicesNaive() {
		// initialize to facing itself - default to boundary
		for (short c = 0; c < this.mCurrentCornerCount; c++) {
			// Every corner starts out facing the border; only a matched pair below replaces that
			// entry.
			this.mOppositeIndices[c] = c;
		}

		// Compares every pair of corners, so the cost grows with the square of the corner count.
		// Corners c and cOpp are opposite when the edge facing c appears reversed in cOpp's
		// triangle, which requires consistently oriented triangles. A later match overwrites c's
		// entry, and counters and stored values are shorts, so corner counts must fit in a short.
		for (short c = 0; c < this.mCurrentCornerCount; c++) {
			for (short cOpp = (short) (c + 1); cOpp < this.mCurrentCornerCount; cOpp++) {
				if (this.getVertexIndex(JEncode.getNextCorner(c)) == this
						.getVertexIndex(this.getPreviousCorner(cOpp))
						&& this.getVertexIndex(this.getPreviousCorner(c)) == this
								.getVertexIndex(JEncode.getNextCorner(cOpp))) {
					this.mOppositeIndices[c] = cOpp;
					this.mOppositeIndices[cOpp] = c;
				}
			}
		}
	}

	/**
	 * Returns the lowest corner facing the border, or 0 when no corner does, so a closed mesh
	 * starts at corner 0.
	 */
	private int getBorderCorner() {
		for (int c = 0; c < this.mCurrentCornerCount; c++) {
			if (this.isFacingBorder(c)) {
				return c;
			}
		}
		return 0;
	}

	/** Marks all vertices which have a border edge */
	private void markBorderVertices() {
		// Clears the first mVertexCount entries, which is the whole array as encode sizes it.
		for (int v = 0; v < this.mVertexCount; v++) {
			this.mBorderVertexMarks[v] = false;
		}
		// The edge facing next(c) joins c and prev(c), so for each border-facing corner k the
		// vertex of prev(k), one end of that border edge, is marked.
		for (int c = 0; c < this.mCurrentCornerCount; c++) {
			if (this.isFacingBorder(JEncode.getNextCorner(c))) {
				this.mBorderVertexMarks[this.getVertexIndex(c)] = true;
			}
		}
	}

	/**
	 * The correction is the truncated offset from the centre plus the previous local value: with x
	 * = 300 and previous local 0 it is 300 - 256 = 44, and decodeFirst restores 44 + 256 + 0 =
	 * 300.
	 */
	private void encodeFirst(final int pC) {
		final int x = this.getCornerVertexX(pC);
		final int y = this.getCornerVertexY(pC);

		/* prediction is relative to the screen center */
		this.mCorrectionsVerticesX[0] = (int) (x - (this.mPreviousLocalVerticesX[0] + JEncode.SCREEN_CENTER_X));
		this.mCorrectionsVerticesY[0] = (int) (y - (this.mPreviousLocalVerticesY[0] + JEncode.SCREEN_CENTER_Y));
		this.mCurrentLocalVerticesX[0] = x - JEncode.SCREEN_CENTER_X;
		this.mCurrentLocalVerticesY[0] = y - JEncode.SCREEN_CENTER_Y;
	}

	/**
	 * Predicts from the vertex of prev(pC); the walks pass prev(start), whose prev is next(start),
	 * the first vertex. With first (300, 200), second (310, 190) and previous locals (0, 0), the
	 * corrections are (10, -10).
	 */
	private void encodeSecond(final int pC) {
		final float x = this.getCornerVertexX(pC);
		final float y = this.getCornerVertexY(pC);

		/* prediction is relative to the previous corner */
		final int pred_c = this.getPreviousCorner(pC);
		final float pred_x = this.getCornerVertexX(pred_c);
		final float pred_y = this.getCornerVertexY(pred_c);

		// store error
		this.mCorrectionsVerticesX[1] = (int) (x - (this.mPreviousLocalVerticesX[1] + pred_x));
		this.mCorrectionsVerticesY[1] = (int) (y - (this.mPreviousLocalVerticesY[1] + pred_y));
		this.mCurrentLocalVerticesX[1] = x - pred_x;
		this.mCurrentLocalVerticesY[1] = y - pred_y;
	}

	/**
	 * Encodes the vertex of pCorner as entry pCurrentEncodeVertex: the prediction from JFunction,
	 * given the previous local values and neighbouring vertices, is floored and subtracted from
	 * the true coordinate. The current local value comes from the true coordinates.
	 */
	private void encode(final int pCorner, final int pCurrentEncodeVertex) {
		final int oppositeCorner = this.getOppositeCorner(pCorner);
		final int pred_c = this.getPreviousCorner(oppositeCorner);

		// A border corner has no opposite triangle; getOppositeCorner returns pCorner, so pred_c
		// is prev(pCorner) and the prediction uses only the two ends of the facing edge.
		if (this.isFacingBorder(pCorner)) {
			final int next_c = JEncode.getNextCorner(pCorner);
			final int pred_x_0 = this.getCornerVertexX(next_c);
			final int pred_y_0 = this.getCornerVertexY(next_c);
			final int pred_x_1 = this.getCornerVertexX(pred_c);
			final int pred_y_1 = this.getCornerVertexY(pred_c);

			// store error
			this.mCorrectionsVerticesX[pCurrentEncodeVertex] = this.getCornerVertexX(pCorner)
					- (int) FloatMath.floor(JFunction.toGlobalX(
							this.mPreviousLocalVerticesX[pCurrentEncodeVertex],
							this.mPreviousLocalVerticesY[pCurrentEncodeVertex], pred_x_0, pred_y_0, pred_x_1,
							pred_y_1));
			this.mCorrectionsVerticesY[pCurrentEncodeVertex] = this.getCornerVertexY(pCorner)
					- (int) FloatMath.floor(JFunction.toGlobalY(
							this.mPreviousLocalVerticesX[pCurrentEncodeVertex],
							this.mPreviousLocalVerticesY[pCurrentEncodeVertex], pred_x_0, pred_y_0, pred_x_1,
							pred_y_1));

			// Since pred_c equals prev(pCorner) here, the local values use the same two points as
			// the prediction.
			final int prev_c = this.getPreviousCorner(pCorner);
			this.mCurrentLocalVerticesX[pCurrentEncodeVertex] = JFunction.toLocalX(
					this.getCornerVertexX(pCorner), this.getCornerVertexY(pCorner), pred_x_0, pred_y_0,
					this.getCornerVertexX(prev_c), this.getCornerVertexY(prev_c));
			this.mCurrentLocalVerticesY[pCurrentEncodeVertex] = JFunction.toLocalY(
					this.getCornerVertexX(pCorner), this.getCornerVertexY(pCorner), pred_x_0, pred_y_0,
					this.getCornerVertexX(prev_c), this.getCornerVertexY(prev_c));
		} else {
			// The prediction uses the triangle across the facing edge: its far vertex plus prev
			// and next of the opposite corner, which are this edge's ends. toGlobalX gets only x
			// values and toGlobalY only y values, while toLocalX and toLocalY get all six.
			final int pred_x_0 = this.getCornerVertexX(oppositeCorner);
			final int pred_x_1 = this.getCornerVertexX(pred_c);
			final int pred_x_2 = this.getCornerVertexX(JEncode.getNextCorner(oppositeCorner));

			final int pred_y_0 = this.getCornerVertexY(oppositeCorner);
			final int pred_y_1 = this.getCornerVertexY(pred_c);
			final int pred_y_2 = this.getCornerVertexY(JEncode.getNextCorner(oppositeCorner));

			// store  error
			this.mCorrectionsVerticesX[pCurrentEncodeVertex] = this.getCornerVertexX(pCorner)
					- (int) FloatMath.floor(JFunction.toGlobalX(
							this.mPreviousLocalVerticesX[pCurrentEncodeVertex],
							this.mPreviousLocalVerticesY[pCurrentEncodeVertex], pred_x_0, pred_x_1, pred_x_2));
			this.mCorrectionsVerticesY[pCurrentEncodeVertex] = this.getCornerVertexY(pCorner)
					- (int) FloatMath.floor(JFunction.toGlobalY(
							this.mPreviousLocalVerticesX[pCurrentEncodeVertex],
							this.mPreviousLocalVerticesY[pCurrentEncodeVertex], pred_y_0, pred_y_1, pred_y_2));

			this.mCurrentLocalVerticesX[pCurrentEncodeVertex] = JFunction.toLocalX(this
					.getCornerVertexX(pCorner), this.getCornerVertexY(pCorner), pred_x_0, pred_y_0, pred_x_1,
					pred_y_1, pred_x_2, pred_y_2);
			this.mCurrentLocalVerticesY[pCurrentEncodeVertex] = JFunction.toLocalY(this
					.getCornerVertexX(pCorner), this.getCornerVertexY(pCorner), pred_x_0, pred_y_0, pred_x_1,
					pred_y_1, pred_x_2, pred_y_2);
		}
	}

	/**
	 * Fills both arrays with 1 before fixed values overwrite leading entries; each array needs at
	 * least three entries.
	 */
	private void initLD(final float[] predL_x, final float[] predL_y) {
		/*
		 * initialize predicted local 2d localVertices: all default to 1,
		 * the first three get fixed starting values
		 */
		Arrays.fill(predL_x, 1);
		Arrays.fill(predL_y, 1);
		predL_x[0] = 0;
		predL_x[0] = 0;
		predL_x[1] = 0;
		predL_y[1] = 0;
		// Entry 2 becomes (0.5, sqrt(3)/2), the apex of a side-1 equilateral triangle on the
		// segment from (0, 0) to (1, 0).
		predL_x[2] = 0.5f;
		predL_y[2] = FloatMath.sqrt(3) / 2;
	}

	/**
	 * Encodes each vertex the first time the walk reaches it and returns the count. Decisions
	 * depend only on connectivity and marks, and decodeMesh repeats them step for step, so any
	 * change here must be mirrored there.
	 */
	private int encodeMesh() {

		this.resetMarks();
		this.markBorderVertices();

		// Popping this sentinel empties the stack, which ends the loop once the walk has nowhere
		// left to go.
		this.mMeshCompressionStack.push(-1);

		// The two ends of the start corner's facing edge become encode entries 0 and 1.
		int corner = this.getBorderCorner();

		this.mVerticesEncoded = 0;

		// encode the first vertices
		this.mVertexMarks[this.getVertexIndex(JEncode.getNextCorner(corner))] = true;
		this.encodeFirst(JEncode.getNextCorner(corner));
		this.mVerticesEncoded++;

		this.mVertexMarks[this.getVertexIndex(this.getPreviousCorner(corner))] = true;
		this.encodeSecond(this.getPreviousCorner(corner));
		this.mVerticesEncoded++;

		// Stops when mVerticesEncoded reaches mVertexCount or the stack empties.
		while (this.mVerticesEncoded < this.mVertexCount && !this.mMeshCompressionStack.isEmpty()) {

			// mark the current triangle
			this.mTriangleMarks[JEncode.getTriangleOfCorner(corner)] = true;

			final boolean visited = this.mVertexMarks[this.getVertexIndex(corner)];

			if (!visited) {
				this.mVertexMarks[this.getVertexIndex(corner)] = true;
				this.encode(corner, this.mVerticesEncoded);
				this.mVerticesEncoded++;
			}

			final boolean border = this.mBorderVertexMarks[this.getVertexIndex(corner)];

			// A side is open when its edge is not a border edge and the triangle across it is
			// unmarked; the border test comes first because a border neighbour lookup lands in the
			// current triangle.
			boolean left = !this.isFacingBorder(JEncode.getNextCorner(corner));
			if (left) {
				left = !this.mTriangleMarks[JEncode.getTriangleOfCorner(this.getLeftNeighborCorner(corner))];
			}
			boolean right = !this.isFacingBorder(this.getPreviousCorner(corner));
			if (right) {
				right = !this.mTriangleMarks[JEncode.getTriangleOfCorner(this.getRightNeighborCorner(corner))];
			}

			// No open side resumes from the stack, and one open side steps into it. With both open
			// the walk goes right, pushing the left neighbour only when the vertex was already
			// seen or lies on the border; otherwise the left side is not saved.
			if (!left && !right) {
				corner = this.mMeshCompressionStack.pop();
			} else if (!left && right) {
				corner = this.getRightNeighborCorner(corner);
			} else if (left && !right) {
				corner = this.getLeftNeighborCorner(corner);
			} else if (visited || border) {
				// both left and right are free: Store corner on stack and go right;
				this.mMeshCompressionStack.push(this.getLeftNeighborCorner(corner));
				corner = this.getRightNeighborCorner(corner);
			} else {
				corner = this.getRightNeighborCorner(corner);
			}
		}
		// Records the corner the walk stopped at.
		this.mCurrentCorner = corner;
		return this.mVerticesEncoded;
	}

	/** Decodes the vertex of the first corner */
	void decodeFirst(final int pC) {
		// Inverse of encodeFirst; the vertex written here is read back to form the local value, as
		// in the encoder.
		final short current_v = this.getVertexIndex(pC);
		this.mVerticesX[current_v] = (int) (this.mCorrectionsVerticesX[0] + JEncode.SCREEN_CENTER_X
				+ this.mPreviousLocalVerticesX[0]);
		this.mVerticesY[current_v] = (int) (this.mCorrectionsVerticesY[0] + JEncode.SCREEN_CENTER_Y
				+ this.mPreviousLocalVerticesY[0]);
		this.mCurrentLocalVerticesX[0] = this.getCornerVertexX(pC) - JEncode.SCREEN_CENTER_X;
		this.mCurrentLocalVerticesY[0] = this.getCornerVertexY(pC) - JEncode.SCREEN_CENTER_Y;
	}

	/**
	 * Decodes the vertex of the second corner
	 */
	void decodeSecond(final int pC) {
		final short current_v = this.getVertexIndex(pC);
		// The predictor is the vertex decodeFirst just wrote, so decodeFirst must run first.
		final int pred_c = this.getPreviousCorner(pC);
		final float pred_x = this.getCornerVertexX(pred_c);
		final float pred_y = this.getCornerVertexY(pred_c);
		this.mVerticesX[current_v] = (int) (this.mCorrectionsVerticesX[1] + pred_x
				+ this.mPreviousLocalVerticesX[1]);
		this.mVerticesY[current_v] = (int) (this.mCorrectionsVerticesY[1] + pred_y
				+ this.mPreviousLocalVerticesY[1]);
		this.mCurrentLocalVerticesX[1] = this.getCornerVertexX(pC) - pred_x;
		this.mCurrentLocalVerticesY[1] = this.getCornerVertexY(pC) - pred_y;
	}

	void decode(final int pC, final int pVertexIndex) {
		// Inverse of encode: the same predictors, now read from decoded vertices, are floored and
		// added to the stored correction. The result matches the original only if the decoder sees
		// the same previous locals and decoded neighbours as the encoder, which the shared walk
		// order provides.
		final short current_v = this.getVertexIndex(pC);

		// Mirrors encode's border case: next and prev of pC are the ends of the border edge.
		if (this.isFacingBorder(pC)) {
			final int next_c = JEncode.getNextCorner(pC);
			final int next_v = this.getVertexIndex(next_c);
			final int pred_x_0 = this.getVertexX(next_v);
			final int pred_y_0 = this.getVertexY(next_v);

			final int prev_c = this.getPreviousCorner(pC);
			final int prev_v = this.getVertexIndex(prev_c);
			final int pred_x_1 = this.getVertexX(prev_v);
			final int pred_y_1 = this.getVertexY(prev_v);

			final int x = this.mCorrectionsVerticesX[pVertexIndex]
					+ (int) FloatMath.floor(JFunction.toGlobalX(this.mPreviousLocalVerticesX[pVertexIndex],
							this.mPreviousLocalVerticesY[pVertexIndex], pred_x_0, pred_y_0, pred_x_1,
							pred_y_1));
			this.mVerticesX[current_v] = x;

			final int y = this.mCorrectionsVerticesY[pVertexIndex]
					+ (int) FloatMath.floor(JFunction.toGlobalY(this.mPreviousLocalVerticesX[pVertexIndex],
							this.mPreviousLocalVerticesY[pVertexIndex], pred_x_0, pred_y_0, pred_x_1,
							pred_y_1));
			this.mVerticesY[current_v] = y;

			this.mCurrentLocalVerticesX[pVertexIndex] = JFunction.toLocalX(x, y, pred_x_0, pred_y_0,
					pred_x_1, pred_y_1);
			this.mCurrentLocalVerticesY[pVertexIndex] = JFunction.toLocalY(x, y, pred_x_0, pred_y_0,
					pred_x_1, pred_y_1);

		} else {
			// Reads mOppositeIndices directly, equal to getOppositeCorner for a non-border corner.
			final int oppositeCorner = this.mOppositeIndices[pC];
			final int oppositeVertex = this.getVertexIndex(oppositeCorner);

			final int pred_x_0 = this.getVertexX(oppositeVertex);
			final int pred_y_0 = this.getVertexY(oppositeVertex);

			final int prev_c = this.getPreviousCorner(oppositeCorner);
			final int prev_v = this.getVertexIndex(prev_c);
			final int pred_x_1 = this.getVertexX(prev_v);
			final int pred_y_1 = this.getVertexY(prev_v);

			final int next_c = JEncode.getNextCorner(oppositeCorner);
			final int next_v = this.getVertexIndex(next_c);
			final int pred_x_2 = this.getVertexX(next_v);
			final int pred_y_2 = this.getVertexY(next_v);

			final int x = this.mCorrectionsVerticesX[pVertexIndex]
					+ (int) FloatMath.floor(JFunction.toGlobalX(this.mPreviousLocalVerticesX[pVertexIndex],
							this.mPreviousLocalVerticesY[pVertexIndex], pred_x_0, pred_x_1, pred_x_2));
			this.mVerticesX[current_v] = x;

			final int y = this.mCorrectionsVerticesY[pVertexIndex]
					+ (int) FloatMath.floor(JFunction.toGlobalY(this.mPreviousLocalVerticesX[pVertexIndex],
							this.mPreviousLocalVerticesY[pVertexIndex], pred_y_0, pred_y_1, pred_y_2));
			this.mVerticesY[current_v] = y;

			/* store 2d localVertices again */
			this.mCurrentLocalVerticesX[pVertexIndex] = JFunction.toLocalX(x, y, pred_x_0, pred_y_0,
					pred_x_1, pred_y_1, pred_x_2, pred_y_2);
			this.mCurrentLocalVerticesY[pVertexIndex] = JFunction.toLocalY(x, y, pred_x_0, pred_y_0,
					pred_x_1, pred_y_1, pred_x_2, pred_y_2);
		}
	}

	/**
	 * Same walk as encodeMesh but calling the decode methods; the two loops must stay identical or
	 * vertices are decoded in the wrong order.
	 */
	void decodeMesh() {
		this.resetMarks();
		this.markBorderVertices();

		this.mMeshCompressionStack.push(-1);

		int corner = this.getBorderCorner();

		this.mVerticesEncoded = 0;

		// decode and store the first vertices
		this.mVertexMarks[this.getVertexIndex(JEncode.getNextCorner(corner))] = true;
		this.decodeFirst(JEncode.getNextCorner(corner));
		this.mVerticesEncoded++;

		this.mVertexMarks[this.getVertexIndex(this.getPreviousCorner(corner))] = true;
		this.decodeSecond(this.getPreviousCorner(corner));
		this.mVerticesEncoded++;

		while (this.mVerticesEncoded < this.mVertexCount && !this.mMeshCompressionStack.isEmpty()) {

			/*
			 * mark the current triangle, and decode its vertex if not seen yet
			 */
			this.mTriangleMarks[JEncode.getTriangleOfCorner(corner)] = true;

			final short vertexIndex = this.getVertexIndex(corner);

			final boolean visited = this.mVertexMarks[vertexIndex];
			if (!visited) {
				this.mVertexMarks[vertexIndex] = true;
				this.decode(corner, this.mVerticesEncoded);
				this.mVerticesEncoded++;
			}

			final boolean border = this.mBorderVertexMarks[vertexIndex];

			boolean left = !this.isFacingBorder(JEncode.getNextCorner(corner));
			if (left) {
				left = !this.mTriangleMarks[JEncode.getTriangleOfCorner(this.getLeftNeighborCorner(corner))];
			}
			boolean right = !this.isFacingBorder(this.getPreviousCorner(corner));
			if (right) {
				right = !this.mTriangleMarks[JEncode.getTriangleOfCorner(this.getRightNeighborCorner(corner))];
			}

			if (!left && !right) {
				corner = this.mMeshCompressionStack.pop();
			} else if (!left && right) {
				corner = this.getRightNeighborCorner(corner);
			} else if (left && !right) {
				corner = this.getLeftNeighborCorner(corner);
			} else if (visited || border) {
				// both left and right are free: Store corner on stack and go
				// right;
				this.mMeshCompressionStack.push(this.getLeftNeighborCorner(corner));
				corner = this.getRightNeighborCorner(corner);
			} else {
				corner = this.getRightNeighborCorner(corner);
			}
		}
		this.mCurrentCorner = corner;
	}

	/**
	 * iteratively check for degenerated triangles and make 1-pixel corrections
	 * to the vertices in place
	 */
	void ensureNonDegenerateTriangles() {
		// A one-element array serves as the loop flag; the scan repeats until a full pass changes
		// nothing, since a nudge moves vertices shared by other triangles.
		final boolean[] success = new boolean[1];

		while (!success[0]) {
			success[0] = true;
			/* scan for degenerated triangles */
			for (int c = 0; c < this.mVertexCount; c += 3) {
				// Steps through the index array three at a time, one triangle per step.
				final short first = this.getVertexIndex(c + 0);
				final short second = this.getVertexIndex(c + 1);
				final short third = this.getVertexIndex(c + 2);
				final int p1_x = this.mVerticesX[first];
				final int p1_y = this.mVerticesY[first];
				final int p2_x = this.mVerticesX[second];
				final int p2_y = this.mVerticesY[second];
				final int p3_x = this.mVerticesX[third];
				final int p3_y = this.mVerticesY[third];
				// z is the negated cross product of two edge vectors, twice the signed area; for
				// (0,0), (1,1), (2,2) it is -(1*2) + 1*2 = 0.
				final float z = -(p2_x - p1_x) * (p3_y - p1_y) + (p2_y - p1_y) * (p3_x - p1_x);

				// Only triangles with three distinct vertex indices are nudged: the first x minus
				// 1, the second y plus 1, the third x plus 1. That turns (0,0), (1,1), (2,2) into
				// (-1,0), (1,2), (3,2), giving z = -(2*2) + 2*4 = 4.
				if (z == 0 && first != second && second != third && first != third) {
					this.mVerticesX[first]--;
					this.mVerticesY[second]++;
					this.mVerticesX[third]++;
					success[0] = false;
				}
			}
		}
	}

}
