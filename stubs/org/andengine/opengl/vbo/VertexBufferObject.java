// Stand-in for the AndEngine 2D engine (org.andengine.*): a VBO holding a direct byte buffer of capacity floats. bind() "uploads"
// (calls onBufferData when dirty) and binds the shader with the attributes; draw is inert but counted.
package org.andengine.opengl.vbo;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import android.opengl.GLES20;

import org.andengine.opengl.shader.ShaderProgram;
import org.andengine.opengl.util.GLState;
import org.andengine.opengl.vbo.attribute.VertexBufferObjectAttributes;

public abstract class VertexBufferObject implements IVertexBufferObject {
	private static int sNextHardwareBufferID = 1;

	protected final int mCapacity;
	protected final boolean mAutoDispose;
	protected final int mUsage;
	protected final ByteBuffer mByteBuffer;
	protected final VertexBufferObjectManager mVertexBufferObjectManager;
	protected final VertexBufferObjectAttributes mVertexBufferObjectAttributes;
	protected int mHardwareBufferID = -1;
	protected boolean mDirtyOnHardware = true;
	protected boolean mDisposed;
	protected int mDrawCallCount;

	public VertexBufferObject(final VertexBufferObjectManager pVertexBufferObjectManager, final int pCapacity, final DrawType pDrawType, final boolean pAutoDispose, final VertexBufferObjectAttributes pVertexBufferObjectAttributes) {
		this.mVertexBufferObjectManager = pVertexBufferObjectManager;
		this.mCapacity = pCapacity;
		this.mUsage = (pDrawType == null) ? DrawType.STATIC.getUsage() : pDrawType.getUsage();
		this.mAutoDispose = pAutoDispose;
		this.mVertexBufferObjectAttributes = pVertexBufferObjectAttributes;
		this.mByteBuffer = ByteBuffer.allocateDirect(pCapacity * 4).order(ByteOrder.nativeOrder());
	}

	@Override public VertexBufferObjectManager getVertexBufferObjectManager() { return this.mVertexBufferObjectManager; }
	@Override public VertexBufferObjectAttributes getVertexBufferObjectAttributes() { return this.mVertexBufferObjectAttributes; }
	@Override public boolean isAutoDispose() { return this.mAutoDispose; }
	@Override public int getHardwareBufferID() { return this.mHardwareBufferID; }
	@Override public boolean isLoadedToHardware() { return this.mHardwareBufferID != -1; }
	@Override public void setNotLoadedToHardware() { this.mHardwareBufferID = -1; this.mDirtyOnHardware = true; }
	@Override public boolean isDirtyOnHardware() { return this.mDirtyOnHardware; }
	@Override public void setDirtyOnHardware() { this.mDirtyOnHardware = true; }
	@Override public int getCapacity() { return this.mCapacity; }
	@Override public int getByteCapacity() { return this.mByteBuffer.capacity(); }
	@Override public int getNativeHeapMemoryByteSize() { return this.getByteCapacity(); }
	public int getUsage() { return this.mUsage; }
	public ByteBuffer getByteBuffer() { return this.mByteBuffer; }
	public int getDrawCallCount() { return this.mDrawCallCount; }

	/** Copies the Java-side data into the byte buffer (the "upload"). */
	protected abstract void onBufferData();

	@Override
	public void bind(final GLState pGLState, final ShaderProgram pShaderProgram) {
		if(!this.isLoadedToHardware()) {
			this.loadToHardware(pGLState);
		}
		// A null GLState or ShaderProgram is skipped here, unlike AndEngine, which uses both
		// without a null check.
		if(pGLState != null) {
			pGLState.bindArrayBuffer(this.mHardwareBufferID);
		}
		if(this.mDirtyOnHardware) {
			this.onBufferData();
			this.mDirtyOnHardware = false;
		}
		if(pShaderProgram != null) {
			pShaderProgram.bind(pGLState, this.mVertexBufferObjectAttributes);
		}
	}

	@Override
	public void unbind(final GLState pGLState, final ShaderProgram pShaderProgram) {
		if(pShaderProgram != null) {
			pShaderProgram.unbind(pGLState);
		}
	}

	/**
	 * Only counts the call, unlike AndEngine, which issues glDrawArrays with these arguments.
	 */
	@Override
	public void draw(final int pPrimitiveType, final int pCount) {
		this.mDrawCallCount++;
	}

	@Override
	public void draw(final int pPrimitiveType, final int pOffset, final int pCount) {
		this.mDrawCallCount++;
	}

	@Override
	public void loadToHardware(final GLState pGLState) {
		synchronized(VertexBufferObject.class) {
			this.mHardwareBufferID = sNextHardwareBufferID++;
		}
		this.mDirtyOnHardware = true;
		if(this.mVertexBufferObjectManager != null) {
			this.mVertexBufferObjectManager.onVertexBufferObjectLoaded(this);
		}
	}

	@Override
	public void unloadFromHardware(final GLState pGLState) {
		if(pGLState != null && this.mHardwareBufferID != -1) {
			pGLState.deleteArrayBuffer(this.mHardwareBufferID);
		}
		this.setNotLoadedToHardware();
	}

	@Override
	public boolean isDisposed() {
		return this.mDisposed;
	}

	@Override
	public void dispose() throws AlreadyDisposedException {
		if(this.mDisposed) {
			throw new AlreadyDisposedException();
		}
		this.mDisposed = true;
		if(this.mVertexBufferObjectManager != null) {
			this.mVertexBufferObjectManager.onUnloadVertexBufferObject(this);
		}
	}

	public static enum DrawType {
		STATIC(GLES20.GL_STATIC_DRAW),
		DYNAMIC(GLES20.GL_DYNAMIC_DRAW),
		STREAM(GLES20.GL_STREAM_DRAW);

		private final int mUsage;

		private DrawType(final int pUsage) {
			this.mUsage = pUsage;
		}

		public int getUsage() {
			return this.mUsage;
		}
	}
}
