// Stand-in for the AndEngine 2D engine (org.andengine.*): GL state holder without OpenGL. Keeps the
// flags, bound ids and model-view / projection matrix stacks (column-major 4x4, as GL) that callers read.
package org.andengine.opengl.util;

public class GLState {
	public static final int GLMATRIXSTACK_DEPTH_MAX = 32;

	private final float[][] mModelViewStack = new float[GLMATRIXSTACK_DEPTH_MAX][16];
	private final float[][] mProjectionStack = new float[GLMATRIXSTACK_DEPTH_MAX][16];
	private int mModelViewIndex;
	private int mProjectionIndex;
	private final float[] mModelViewProjection = new float[16];
	private final float[] mTemp = new float[16];
	private final float[] mOp = new float[16];

	private boolean mBlendEnabled = true;
	private boolean mDepthTestEnabled;
	private boolean mCullingEnabled;
	private boolean mDitherEnabled = true;
	private boolean mScissorTestEnabled;
	private boolean mTexture2DEnabled;
	private int mBlendSourceFactor = -1;
	private int mBlendDestinationFactor = -1;
	private int mCurrentProgramID = -1;
	private int mCurrentArrayBufferID = -1;
	private int mCurrentFramebufferID = -1;
	private int mActiveTexture = 0x84C0; // GL_TEXTURE0
	private final int[] mBoundTextures = new int[32];
	private float mLineWidth = 1;

	public GLState() {
		this.reset();
	}

	public void reset() {
		this.resetGLMatrixStacks();
		this.mCurrentProgramID = -1;
		this.mCurrentArrayBufferID = -1;
		this.mCurrentFramebufferID = -1;
		java.util.Arrays.fill(this.mBoundTextures, -1);
	}

	/* Info strings (read by shader source criteria). */
	public String getVersion() { return "OpenGL ES 2.0 (stand-in)"; }
	/**
	 * Fixed strings, unlike AndEngine, which reads the version, renderer and extensions from the
	 * driver with glGetString, so criteria that test them see these values on every device.
	 */
	public String getRenderer() { return "Stand-in renderer"; }
	public String getExtensions() { return ""; }

	/* Flags. Each enable/disable returns the previous state. */
	public boolean enableBlend() { final boolean b = this.mBlendEnabled; this.mBlendEnabled = true; return b; }
	/**
	 * Flags only change fields and report the old value, unlike AndEngine, which also issues
	 * glEnable or glDisable whenever a flag changes.
	 */
	public boolean disableBlend() { final boolean b = this.mBlendEnabled; this.mBlendEnabled = false; return b; }
	public boolean isBlendEnabled() { return this.mBlendEnabled; }
	public boolean setBlendEnabled(final boolean pEnabled) { return pEnabled ? this.enableBlend() : this.disableBlend(); }
	public void blendFunction(final int pSourceFactor, final int pDestinationFactor) { this.mBlendSourceFactor = pSourceFactor; this.mBlendDestinationFactor = pDestinationFactor; }
	public int getBlendSourceFactor() { return this.mBlendSourceFactor; }
	public int getBlendDestinationFactor() { return this.mBlendDestinationFactor; }
	public boolean enableDepthTest() { final boolean b = this.mDepthTestEnabled; this.mDepthTestEnabled = true; return b; }
	public boolean disableDepthTest() { final boolean b = this.mDepthTestEnabled; this.mDepthTestEnabled = false; return b; }
	public boolean isDepthTestEnabled() { return this.mDepthTestEnabled; }
	public boolean enableCulling() { final boolean b = this.mCullingEnabled; this.mCullingEnabled = true; return b; }
	public boolean disableCulling() { final boolean b = this.mCullingEnabled; this.mCullingEnabled = false; return b; }
	public boolean isCullingEnabled() { return this.mCullingEnabled; }
	public boolean enableDither() { final boolean b = this.mDitherEnabled; this.mDitherEnabled = true; return b; }
	public boolean disableDither() { final boolean b = this.mDitherEnabled; this.mDitherEnabled = false; return b; }
	public boolean isDitherEnabled() { return this.mDitherEnabled; }
	public boolean enableScissorTest() { final boolean b = this.mScissorTestEnabled; this.mScissorTestEnabled = true; return b; }
	public boolean disableScissorTest() { final boolean b = this.mScissorTestEnabled; this.mScissorTestEnabled = false; return b; }
	public boolean isScissorTestEnabled() { return this.mScissorTestEnabled; }
	public boolean enableTexture2D() { final boolean b = this.mTexture2DEnabled; this.mTexture2DEnabled = true; return b; }
	public boolean disableTexture2D() { final boolean b = this.mTexture2DEnabled; this.mTexture2DEnabled = false; return b; }
	public boolean isTexture2DEnabled() { return this.mTexture2DEnabled; }
	public void lineWidth(final float pLineWidth) { this.mLineWidth = pLineWidth; }
	public float getLineWidth() { return this.mLineWidth; }

	/* Bound objects. */
	public void useProgram(final int pShaderProgramID) { this.mCurrentProgramID = pShaderProgramID; }
	public int getCurrentProgramID() { return this.mCurrentProgramID; }
	/**
	 * Binding and deleting only record or clear ids, unlike AndEngine, which also issues the
	 * matching GLES20 bind and delete calls.
	 */
	public void bindArrayBuffer(final int pHardwareBufferID) { this.mCurrentArrayBufferID = pHardwareBufferID; }
	public void deleteArrayBuffer(final int pHardwareBufferID) { if(this.mCurrentArrayBufferID == pHardwareBufferID) { this.mCurrentArrayBufferID = -1; } }
	public int getCurrentArrayBufferID() { return this.mCurrentArrayBufferID; }
	public void bindFramebuffer(final int pFramebufferID) { this.mCurrentFramebufferID = pFramebufferID; }
	public int getActiveFramebuffer() { return this.mCurrentFramebufferID; }
	public void activeTexture(final int pGLActiveTexture) { this.mActiveTexture = pGLActiveTexture; }
	public int getActiveTexture() { return this.mActiveTexture; }
	/**
	 * Texture units are kept by their offset from GL_TEXTURE0, masked into the 32 slots, so a unit
	 * from activeTexture past the 32nd wraps onto an earlier slot rather than failing.
	 */
	public void bindTexture(final int pHardwareTextureID) { this.mBoundTextures[(this.mActiveTexture - 0x84C0) & 31] = pHardwareTextureID; }
	public void forceBindTexture(final int pHardwareTextureID) { this.bindTexture(pHardwareTextureID); }
	public int getBoundTexture() { return this.mBoundTextures[(this.mActiveTexture - 0x84C0) & 31]; }
	public void deleteTexture(final int pHardwareTextureID) { for(int i = 0; i < this.mBoundTextures.length; i++) { if(this.mBoundTextures[i] == pHardwareTextureID) { this.mBoundTextures[i] = -1; } } }
	/**
	 * Empty bodies, unlike AndEngine, where these call glFlush and glFinish.
	 */
	public void flush() { }
	public void finish() { }

	/* Model-view matrix stack. */
	public float[] getModelViewGLMatrix() { return this.mModelViewStack[this.mModelViewIndex]; }
	public void getModelViewGLMatrix(final float[] pResult) { System.arraycopy(this.getModelViewGLMatrix(), 0, pResult, 0, 16); }
	public void pushModelViewGLMatrix() { this.mModelViewIndex = GLState.push(this.mModelViewStack, this.mModelViewIndex); }
	public void popModelViewGLMatrix() { this.mModelViewIndex = GLState.pop(this.mModelViewIndex); }
	public void loadModelViewGLMatrixIdentity() { GLState.setIdentity(this.getModelViewGLMatrix()); }
	public void resetModelViewGLMatrixStack() { this.mModelViewIndex = 0; this.loadModelViewGLMatrixIdentity(); }
	public void translateModelViewGLMatrixf(final float pX, final float pY, final float pZ) { this.translate(this.getModelViewGLMatrix(), pX, pY, pZ); }
	public void rotateModelViewGLMatrixf(final float pAngle, final float pX, final float pY, final float pZ) { this.rotate(this.getModelViewGLMatrix(), pAngle, pX, pY, pZ); }
	public void scaleModelViewGLMatrixf(final float pScaleX, final float pScaleY, final int pScaleZ) { this.scale(this.getModelViewGLMatrix(), pScaleX, pScaleY, pScaleZ); }
	public void scaleModelViewGLMatrixf(final float pScaleX, final float pScaleY, final float pScaleZ) { this.scale(this.getModelViewGLMatrix(), pScaleX, pScaleY, pScaleZ); }
	public void skewModelViewGLMatrixf(final float pSkewX, final float pSkewY) { this.skew(this.getModelViewGLMatrix(), pSkewX, pSkewY); }

	/* Projection matrix stack. */
	public float[] getProjectionGLMatrix() { return this.mProjectionStack[this.mProjectionIndex]; }
	public void getProjectionGLMatrix(final float[] pResult) { System.arraycopy(this.getProjectionGLMatrix(), 0, pResult, 0, 16); }
	public void pushProjectionGLMatrix() { this.mProjectionIndex = GLState.push(this.mProjectionStack, this.mProjectionIndex); }
	public void popProjectionGLMatrix() { this.mProjectionIndex = GLState.pop(this.mProjectionIndex); }
	public void loadProjectionGLMatrixIdentity() { GLState.setIdentity(this.getProjectionGLMatrix()); }
	public void resetProjectionGLMatrixStack() { this.mProjectionIndex = 0; this.loadProjectionGLMatrixIdentity(); }
	public void translateProjectionGLMatrixf(final float pX, final float pY, final float pZ) { this.translate(this.getProjectionGLMatrix(), pX, pY, pZ); }
	public void rotateProjectionGLMatrixf(final float pAngle, final float pX, final float pY, final float pZ) { this.rotate(this.getProjectionGLMatrix(), pAngle, pX, pY, pZ); }
	public void scaleProjectionGLMatrixf(final float pScaleX, final float pScaleY, final float pScaleZ) { this.scale(this.getProjectionGLMatrix(), pScaleX, pScaleY, pScaleZ); }
	public void skewProjectionGLMatrixf(final float pSkewX, final float pSkewY) { this.skew(this.getProjectionGLMatrix(), pSkewX, pSkewY); }
	public void orthoProjectionGLMatrixf(final float pLeft, final float pRight, final float pBottom, final float pTop, final float pZNear, final float pZFar) {
		final float[] o = this.mOp;
		java.util.Arrays.fill(o, 0);
		o[0] = 2 / (pRight - pLeft);
		o[5] = 2 / (pTop - pBottom);
		o[10] = -2 / (pZFar - pZNear);
		o[12] = -(pRight + pLeft) / (pRight - pLeft);
		o[13] = -(pTop + pBottom) / (pTop - pBottom);
		o[14] = -(pZFar + pZNear) / (pZFar - pZNear);
		o[15] = 1;
		this.multiply(this.getProjectionGLMatrix(), o);
	}

	public void resetGLMatrixStacks() {
		this.resetModelViewGLMatrixStack();
		this.resetProjectionGLMatrixStack();
	}

	/** projection x model-view, recomputed on every call. */
	public float[] getModelViewProjectionGLMatrix() {
		GLState.multiply(this.mModelViewProjection, this.getProjectionGLMatrix(), this.getModelViewGLMatrix());
		return this.mModelViewProjection;
	}

	public void getModelViewProjectionGLMatrix(final float[] pResult) {
		System.arraycopy(this.getModelViewProjectionGLMatrix(), 0, pResult, 0, 16);
	}

	/* Matrix helpers: pMatrix = pMatrix x op. */
	private void translate(final float[] pMatrix, final float pX, final float pY, final float pZ) {
		for(int i = 0; i < 4; i++) {
			pMatrix[12 + i] += pMatrix[i] * pX + pMatrix[4 + i] * pY + pMatrix[8 + i] * pZ;
		}
	}

	private void scale(final float[] pMatrix, final float pX, final float pY, final float pZ) {
		for(int i = 0; i < 4; i++) {
			pMatrix[i] *= pX;
			pMatrix[4 + i] *= pY;
			pMatrix[8 + i] *= pZ;
		}
	}

	private void rotate(final float[] pMatrix, final float pAngle, final float pX, final float pY, final float pZ) {
		final float len = (float) Math.sqrt(pX * pX + pY * pY + pZ * pZ);
		if(len == 0) {
			return;
		}
		final float x = pX / len, y = pY / len, z = pZ / len;
		final double rad = Math.toRadians(pAngle);
		final float c = (float) Math.cos(rad), s = (float) Math.sin(rad), nc = 1 - c;
		final float[] r = this.mOp;
		r[0] = x * x * nc + c; r[1] = y * x * nc + z * s; r[2] = x * z * nc - y * s; r[3] = 0;
		r[4] = x * y * nc - z * s; r[5] = y * y * nc + c; r[6] = y * z * nc + x * s; r[7] = 0;
		r[8] = x * z * nc + y * s; r[9] = y * z * nc - x * s; r[10] = z * z * nc + c; r[11] = 0;
		r[12] = 0; r[13] = 0; r[14] = 0; r[15] = 1;
		this.multiply(pMatrix, r);
	}

	/** Skew angles in degrees: x' = x + tan(skewX) * y, y' = y + tan(skewY) * x. */
	private void skew(final float[] pMatrix, final float pSkewX, final float pSkewY) {
		final float[] k = this.mOp;
		GLState.setIdentity(k);
		k[1] = (float) Math.tan(Math.toRadians(pSkewY));
		k[4] = (float) Math.tan(Math.toRadians(pSkewX));
		this.multiply(pMatrix, k);
	}

	private void multiply(final float[] pMatrix, final float[] pOp) {
		GLState.multiply(this.mTemp, pMatrix, pOp);
		System.arraycopy(this.mTemp, 0, pMatrix, 0, 16);
	}

	private static void multiply(final float[] pResult, final float[] pLeft, final float[] pRight) {
		for(int col = 0; col < 4; col++) {
			for(int row = 0; row < 4; row++) {
				float sum = 0;
				for(int k = 0; k < 4; k++) {
					sum += pLeft[k * 4 + row] * pRight[col * 4 + k];
				}
				pResult[col * 4 + row] = sum;
			}
		}
	}

	private static void setIdentity(final float[] pMatrix) {
		java.util.Arrays.fill(pMatrix, 0);
		pMatrix[0] = pMatrix[5] = pMatrix[10] = pMatrix[15] = 1;
	}

	/**
	 * Overflow and underflow throw IllegalStateException here, unlike AndEngine, whose matrix
	 * stack throws its own overflow and underflow exception types; the depth limit of 32 matrices
	 * is the same.
	 */
	private static int push(final float[][] pStack, final int pIndex) {
		if(pIndex + 1 >= GLMATRIXSTACK_DEPTH_MAX) {
			throw new IllegalStateException("GL matrix stack overflow");
		}
		System.arraycopy(pStack[pIndex], 0, pStack[pIndex + 1], 0, 16);
		return pIndex + 1;
	}

	private static int pop(final int pIndex) {
		if(pIndex == 0) {
			throw new IllegalStateException("GL matrix stack underflow");
		}
		return pIndex - 1;
	}
}
