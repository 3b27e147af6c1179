// Stand-in for the AndEngine 2D engine (org.andengine.*): keeps the VBOs loaded "to hardware"; disposed ones are dropped on the next update.
package org.andengine.opengl.vbo;

import java.util.ArrayList;

import org.andengine.opengl.util.GLState;

public class VertexBufferObjectManager {
	private final ArrayList<IVertexBufferObject> mVertexBufferObjectsLoaded = new ArrayList<IVertexBufferObject>();
	private final ArrayList<IVertexBufferObject> mVertexBufferObjectsToBeUnloaded = new ArrayList<IVertexBufferObject>();

	public synchronized void onCreate() {
	}

	public synchronized void onReload() {
		for(final IVertexBufferObject vertexBufferObject : this.mVertexBufferObjectsLoaded) {
			vertexBufferObject.setNotLoadedToHardware();
		}
		this.mVertexBufferObjectsLoaded.clear();
	}

	public synchronized void onDestroy() {
		this.onReload();
		this.mVertexBufferObjectsToBeUnloaded.clear();
	}

	public synchronized void onVertexBufferObjectLoaded(final IVertexBufferObject pVertexBufferObject) {
		if(!this.mVertexBufferObjectsLoaded.contains(pVertexBufferObject)) {
			this.mVertexBufferObjectsLoaded.add(pVertexBufferObject);
		}
	}

	public synchronized void onUnloadVertexBufferObject(final IVertexBufferObject pVertexBufferObject) {
		if(this.mVertexBufferObjectsLoaded.remove(pVertexBufferObject)) {
			this.mVertexBufferObjectsToBeUnloaded.add(pVertexBufferObject);
		}
	}

	public synchronized void updateVertexBufferObjects(final GLState pGLState) {
		for(final IVertexBufferObject vertexBufferObject : this.mVertexBufferObjectsToBeUnloaded) {
			vertexBufferObject.unloadFromHardware(pGLState);
		}
		this.mVertexBufferObjectsToBeUnloaded.clear();
	}

	public synchronized int getLoadedVertexBufferObjectCount() {
		return this.mVertexBufferObjectsLoaded.size();
	}

	public synchronized int getHeapMemoryByteSize() {
		int sum = 0;
		for(final IVertexBufferObject vertexBufferObject : this.mVertexBufferObjectsLoaded) {
			sum += vertexBufferObject.getHeapMemoryByteSize();
		}
		return sum;
	}

	public synchronized int getNativeHeapMemoryByteSize() {
		int sum = 0;
		for(final IVertexBufferObject vertexBufferObject : this.mVertexBufferObjectsLoaded) {
			sum += vertexBufferObject.getNativeHeapMemoryByteSize();
		}
		return sum;
	}
}
