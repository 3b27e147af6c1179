/*
 * Stateless 2D vector helpers over raw float coordinates, used to move points between world
 * coordinates and local frames anchored on two or three other points. With two anchors Q and R the
 * frame has origin Q, x axis QR and y axis rotate(QR), so local units scale with the length of QR;
 * with three anchors the axes are QR and QS and need not be perpendicular. Each toLocal form
 * inverts the toGlobal form with the same anchor count. The deprecated forms return a
 * MeshCompressionPoint, while the others return one float component per call.
 */
package com.meldelix.mobileville.mesh.compression;

public class JFunction {

	// ===========================================================
	// Constants
	// ===========================================================

	// ===========================================================
	// Fields
	// ===========================================================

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

	/* vectorial operations */
	@Deprecated
	public static final MeshCompressionPoint vec(final float pPx, final float pPy, final float pQx, final float pQy) {
		// Vector from P to Q, that is Q minus P: P=(1,2), Q=(4,6) gives (3,4).
		return new MeshCompressionPoint(pQx - pPx, pQy - pPy);
	}

	@Deprecated
	public static final float dot(final float pUx, final float pUy, final float pVx, final float pVy) {
		return pUx * pVx + pUy * pVy;
	}

	@Deprecated
	public static final float cross(final float pUx, final float pUy, final float pVx, final float pVy) {
		// Sign is the reverse of the usual u.x*v.y - u.y*v.x; this form equals dot(u, rotate(v)),
		// which is what the local y formulas below need. u=(1,0), v=(0,1) gives -1.
		return - pUx * pVy + pUy * pVx;
	}

	@Deprecated
	public static final MeshCompressionPoint add(final float pPx, final float pPy, final float pVx, final float pVy) {
		return new MeshCompressionPoint(pPx + pVx, pPy + pVy);
	}

	@Deprecated
	public static final MeshCompressionPoint addScaled(final float pPx, final float pPy, final float pS, final float pVx, final float pVy) {
		return new MeshCompressionPoint(pPx + pS * pVx, pPy + pS * pVy);
	}

	@Deprecated
	public static final MeshCompressionPoint rotate(final float pVx, final float pVy) {
		// Quarter turn (x, y) to (-y, x), so (1, 0) becomes (0, 1); applied to QR it gives the y
		// axis of the two-point frame.
		return new MeshCompressionPoint(-pVy, pVx);
	}

	@Deprecated
	public static final MeshCompressionPoint toGlobal(final float pPx, final float pPy, final float pQx, final float pQy, final float pRx, final float pRy) {
		final float vQR_x = pRx - pQx;
		final float vQR_y = pRy - pQy;

		// Q plus px times QR plus py times rotate(QR): with Q=(0,0), R=(2,0) the local point (0.5,
		// 0.5) maps to (1, 1).
		final float x = pQx + pPx * vQR_x + (- vQR_y) * pPy;
		final float y = pQy + pPx * vQR_y + (pPy) * vQR_x;
		return new MeshCompressionPoint(x, y);
	}

	/**
	 * Same mapping as the two-point toGlobal, one component per call; each component needs all six
	 * inputs because the rotated axis mixes x and y.
	 */
	public static final float toGlobalX(final float pPx, final float pPy, final float pQx, final float pQy, final float pRx, final float pRy) {
		return pQx + pPx * (pRx - pQx) + (- (pRy - pQy)) * pPy;
	}
	public static final float toGlobalY(final float pPx, final float pPy, final float pQx, final float pQy, final float pRx, final float pRy) {
		return pQy + pPx * (pRy - pQy) + (pRx - pQx) * pPy;
	}

	@Deprecated
	public static final MeshCompressionPoint toGlobal(final float pPx, final float pPy, final float pQx, final float pQy, final float pRx, final float pRy, final float pSx, final float pSy) {
		// Q plus px times QR plus py times QS, an affine frame in which x and y never mix.
		final float x = pQx + pPx * (pRx - pQx) + pPy * (pSx - pQx);
		final float y = pQy + pPx * (pRy - pQy) + pPy * (pSy - pQy);
		return new MeshCompressionPoint(x, y);
	}

	/**
	 * Because the three-point mapping keeps the axes apart, the x result needs only the x
	 * coordinates of Q, R and S, and toGlobalY only their y coordinates.
	 */
	public static final float toGlobalX(final float pPx, final float pPy, final float pQx, final float pRx, final float pSx) {
		return pQx + pPx * (pRx - pQx) + pPy * (pSx - pQx);
	}
	public static final float toGlobalY(final float pPx, final float pPy, final float pQy, final float pRy, final float pSy) {
		return pQy + pPx * (pRy - pQy) + pPy * (pSy - pQy);
	}

	@Deprecated
	public static final MeshCompressionPoint toLocal(final float pPx, final float pPy, final float pQx, final float pQy, final float pRx, final float pRy) {
		final float vQP_x = pPx - pQx;
		final float vQP_y = pPy - pQy;

		final float vQR_x = pRx - pQx;
		final float vQR_y = pRy - pQy;

		// Dot with QR gives the component along QR and the cross form gives the component along
		// rotate(QR), both divided by the squared length of QR. Q=(0,0), R=(2,0), P=(1,1): dot 2,
		// squared length 4, cross 2, so (0.5, 0.5), which toGlobal maps back to (1, 1).
		final float d_vQP_vQR = vQP_x * vQR_x + vQP_y * vQR_y;
		final float d_vQR_vQR = vQR_x * vQR_x + vQR_y * vQR_y;
		final float c_vQP_vQR = - vQP_x * vQR_y + vQP_y * vQR_x;

		// If R equals Q the divisor is zero, and float division yields NaN or infinity rather than
		// throwing.
		final float x = d_vQP_vQR / d_vQR_vQR;
		final float y = c_vQP_vQR / d_vQR_vQR;
		return new MeshCompressionPoint(x, y);
	}

	/**
	 * x part of the two-point toLocal, computed without building a point.
	 */
	public static final float toLocalX(final float pPx, final float pPy, final float pQx, final float pQy, final float pRx, final float pRy) {
		final float vQR_x = pRx - pQx;
		final float vQR_y = pRy - pQy;

		final float d_vQP_vQR = (pPx - pQx) * vQR_x + (pPy - pQy) * vQR_y;
		final float d_vQR_vQR = vQR_x * vQR_x + vQR_y * vQR_y;

		return d_vQP_vQR / d_vQR_vQR;
	}

	/**
	 * y part of the two-point toLocal; the same zero divisor applies when R equals Q.
	 */
	public static final float toLocalY(final float pPx, final float pPy, final float pQx, final float pQy, final float pRx, final float pRy) {
		final float vQR_x = pRx - pQx;
		final float vQR_y = pRy - pQy;

		final float d_vQR_vQR = vQR_x * vQR_x + vQR_y * vQR_y;
		final float c_vQP_vQR = - (pPx - pQx) * vQR_y + (pPy - pQy) * vQR_x;

		return c_vQP_vQR / d_vQR_vQR;
	}


	@Deprecated
	public static final MeshCompressionPoint toLocal(final float pPx, final float pPy, final float pQx, final float pQy, final float pRx, final float pRy, final float pSx, final float pSy) {
		final float vQP_x = pPx - pQx;
		final float vQP_y = pPy - pQy;

		final float vQS_x = pSx - pQx;
		final float vQS_y = pSy - pQy;

		final float vQR_x = pRx - pQx;
		final float vQR_y = pRy - pQy;

		// Cramer's rule for QP = x*QR + y*QS: crossing with QS removes the QS term and crossing
		// with QR removes the QR term. Q=(0,0), R=(2,0), S=(0,4), P=(1,2) gives -4/-8 and 4/8, so
		// (0.5, 0.5).
		final float c_vQP_vQS = - vQP_x * vQS_y + vQP_y * vQS_x;
		final float c_vQR_vQS = - vQR_x * vQS_y + vQR_y * vQS_x;

		final float c_vQP_vQR = - vQP_x * vQR_y + vQP_y * vQR_x;
		final float v_vQS_vQR = - vQS_x * vQR_y + vQS_y * vQR_x;

		// When Q, R and S are collinear both denominators are zero, and the result is NaN or
		// infinity.
		final float x = c_vQP_vQS / c_vQR_vQS;
		final float y = c_vQP_vQR / v_vQS_vQR;
		return new MeshCompressionPoint(x, y);
	}

	/**
	 * x part of the three-point toLocal.
	 */
	public static final float toLocalX(final float pPx, final float pPy, final float pQx, final float pQy, final float pRx, final float pRy, final float pSx, final float pSy) {
		final float vQS_x = pSx - pQx;
		final float vQS_y = pSy - pQy;

		final float c_vQP_vQS = - (pPx - pQx) * vQS_y + (pPy - pQy) * vQS_x;
		final float c_vQR_vQS = - (pRx - pQx) * vQS_y + (pRy - pQy) * vQS_x;

		return c_vQP_vQS / c_vQR_vQS;
	}

	/**
	 * y part of the three-point toLocal; its denominator crosses QS with QR, the negation of the
	 * one used for x.
	 */
	public static final float toLocalY(final float pPx, final float pPy, final float pQx, final float pQy, final float pRx, final float pRy, final float pSx, final float pSy) {
		final float vQR_x = pRx - pQx;
		final float vQR_y = pRy - pQy;

		final float c_vQP_vQR = - (pPx - pQx) * vQR_y + (pPy - pQy) * vQR_x;
		final float v_vQS_vQR = - (pSx - pQx) * vQR_y + (pSy - pQy) * vQR_x;

		return c_vQP_vQR / v_vQS_vQR;
	}

	// ===========================================================
	// Inner and Anonymous Classes
	// ===========================================================

}
