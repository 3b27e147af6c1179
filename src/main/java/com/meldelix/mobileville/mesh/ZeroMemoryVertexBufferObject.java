/*
 * Wraps one GL array buffer whose contents exist only while they are being uploaded: bind creates
 * the GL buffer on first use, binds it, and if the dirty flag is set calls onBufferData, which
 * sizes a direct buffer from the float capacity, has the subclass fill it and sends it to GL. The
 * hardware id and the dirty flag are the only state between calls. Loading, unloading and
 * setDirtyOnHardware all raise the dirty flag, so the next bind rebuilds the data. All GL calls
 * here need a current GL context on the calling thread.
 */
package com.meldelix.mobileville.mesh;

import android.opengl.GLES20;

import java.nio.ByteBuffer;

import org.andengine.opengl.shader.ShaderProgram;
import org.andengine.opengl.util.GLState;
import org.andengine.opengl.vbo.IVertexBufferObject;
import org.andengine.opengl.vbo.VertexBufferObject;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.opengl.vbo.attribute.VertexBufferObjectAttributes;
import org.andengine.util.IDisposable;

/**
 * Vertex buffer that keeps no Java-side copy of its data. When bound while dirty, onBufferData
 * has the subclass fill a buffer (onPopulateBuffer) and uploads it. Capacity counts floats.
 */
public abstract class ZeroMemoryVertexBufferObject implements IVertexBufferObject {
	protected final VertexBufferObjectManager mVertexBufferObjectManager;
	protected final int mCapacity;
	protected final int mUsage;
	protected final VertexBufferObjectAttributes mVertexBufferObjectAttributes;
	protected boolean mAutoDispose;
	/**
	 * -1 means no GL buffer name is held; isLoadedToHardware and getGPUMemoryByteSize both test
	 * for it.
	 */
	protected int mHardwareBufferID = -1;
	/**
	 * Starts true so the very first bind uploads data even before anything marks the buffer dirty.
	 */
	protected boolean mDirtyOnHardware = true;
	protected boolean mDisposed;

	public ZeroMemoryVertexBufferObject(VertexBufferObjectManager pVertexBufferObjectManager, int pCapacity, VertexBufferObject.DrawType pDrawType, boolean pAutoDispose, VertexBufferObjectAttributes pVertexBufferObjectAttributes) {
		this.mVertexBufferObjectManager = pVertexBufferObjectManager;
		this.mCapacity = pCapacity;
		this.mUsage = usageOf(pDrawType);
		this.mAutoDispose = pAutoDispose;
		this.mVertexBufferObjectAttributes = pVertexBufferObjectAttributes;
	}

	private static int usageOf(VertexBufferObject.DrawType pDrawType) {
		// A null draw type is treated as STATIC. Example: DYNAMIC gives GL_DYNAMIC_DRAW, STREAM
		// gives GL_STREAM_DRAW, and any other name falls through to GL_STATIC_DRAW.
		String name = pDrawType == null ? "STATIC" : pDrawType.name();
		if ("DYNAMIC".equals(name)) {
			return GLES20.GL_DYNAMIC_DRAW;
		}
		if ("STREAM".equals(name)) {
			return GLES20.GL_STREAM_DRAW;
		}
		return GLES20.GL_STATIC_DRAW;
	}

	/** Fills pByteBuffer (limit = byte capacity) with the vertex data. */
	protected abstract void onPopulateBuffer(ByteBuffer pByteBuffer);

	/** Uploads the data; the buffer is bound. */
	protected synchronized void onBufferData() {
		// A new direct buffer in native byte order is made on every upload and dropped afterwards,
		// so no copy is kept. Example: a capacity of 100 floats gives 400 bytes.
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(getByteCapacity()).order(java.nio.ByteOrder.nativeOrder());
		onPopulateBuffer(byteBuffer);
		GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, getByteCapacity(), byteBuffer, this.mUsage);
		// Cleared only after glBufferData returns, so if onPopulateBuffer throws the flag stays
		// set and the next bind tries again.
		this.mDirtyOnHardware = false;
	}

	public VertexBufferObjectManager getVertexBufferObjectManager() {
		return this.mVertexBufferObjectManager;
	}

	public VertexBufferObjectAttributes getVertexBufferObjectAttributes() {
		return this.mVertexBufferObjectAttributes;
	}

	public boolean isDirtyOnHardware() {
		return this.mDirtyOnHardware;
	}

	public void setDirtyOnHardware() {
		this.mDirtyOnHardware = true;
	}

	public int getHardwareBufferID() {
		return this.mHardwareBufferID;
	}

	public boolean isLoadedToHardware() {
		return this.mHardwareBufferID != -1;
	}

	public void setNotLoadedToHardware() {
		// Forgetting the id and marking dirty makes the next bind generate a new buffer and upload
		// again; no GL buffer is deleted here.
		this.mHardwareBufferID = -1;
		this.mDirtyOnHardware = true;
	}

	public boolean isAutoDispose() {
		return this.mAutoDispose;
	}

	public void setAutoDispose(boolean pAutoDispose) {
		this.mAutoDispose = pAutoDispose;
	}

	public int getCapacity() {
		return this.mCapacity;
	}

	public int getByteCapacity() {
		// Four bytes per float.
		return this.mCapacity * 4;
	}

	public int getHeapMemoryByteSize() {
		// Zero because no Java-side copy of the vertex data outlives an upload.
		return 0;
	}

	public int getNativeHeapMemoryByteSize() {
		return 0;
	}

	public int getGPUMemoryByteSize() {
		return isLoadedToHardware() ? getByteCapacity() : 0;
	}

	public void bind(GLState pGLState) {
		// Order matters: the buffer must exist before it is bound, and it must be bound before
		// onBufferData, because glBufferData writes to whatever is bound to GL_ARRAY_BUFFER.
		if (!isLoadedToHardware()) {
			loadToHardware(pGLState);
		}
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, this.mHardwareBufferID);
		if (this.mDirtyOnHardware) {
			onBufferData();
		}
	}

	public void bind(GLState pGLState, ShaderProgram pShaderProgram) {
		bind(pGLState);
		pShaderProgram.bind(pGLState, this.mVertexBufferObjectAttributes);
	}

	public void unbind(GLState pGLState, ShaderProgram pShaderProgram) {
		// Only the shader is unbound; the array buffer stays bound.
		pShaderProgram.unbind(pGLState);
	}

	public void loadToHardware(GLState pGLState) {
		int[] ids = new int[1];
		GLES20.glGenBuffers(1, ids, 0);
		this.mHardwareBufferID = ids[0];
		// A freshly generated buffer has no storage yet, so it must be filled on the next bind.
		this.mDirtyOnHardware = true;
		this.mVertexBufferObjectManager.onVertexBufferObjectLoaded(this);
	}

	public void unloadFromHardware(GLState pGLState) {
		if (isLoadedToHardware()) {
			GLES20.glDeleteBuffers(1, new int[]{this.mHardwareBufferID}, 0);
		}
		// Runs even when nothing was loaded, leaving the id at -1 and the dirty flag set.
		setNotLoadedToHardware();
	}

	public void draw(int pPrimitiveType, int pCount) {
		// Draws pCount vertices starting at the first one.
		GLES20.glDrawArrays(pPrimitiveType, 0, pCount);
	}

	public void draw(int pPrimitiveType, int pOffset, int pCount) {
		GLES20.glDrawArrays(pPrimitiveType, pOffset, pCount);
	}

	public boolean isDisposed() {
		return this.mDisposed;
	}

	/** Throws AlreadyDisposedException on a second call. */
	public void dispose() {
		if (this.mDisposed) {
			throw new IDisposable.AlreadyDisposedException();
		}
		this.mDisposed = true;
		// The GL buffer is not deleted here; the buffer is passed to the manager's
		// onUnloadVertexBufferObject instead.
		this.mVertexBufferObjectManager.onUnloadVertexBufferObject(this);
	}
}
