/*
 * Uploads vertex data through one static direct ByteBuffer shared by every instance, so an upload
 * reuses memory rather than allocating a buffer per object. onBufferData grows that buffer when
 * needed, lets the subclass fill it through onPopulateBuffer, then copies it to the bound GL array
 * buffer.
 */
package com.meldelix.mobileville.mesh;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.andengine.opengl.util.BufferUtils;
import org.andengine.opengl.vbo.VertexBufferObject;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.opengl.vbo.attribute.VertexBufferObjectAttributes;
import org.andengine.util.system.SystemUtils;

public abstract class SharedMemoryVertexBufferObject extends ZeroMemoryVertexBufferObject {
    private static ByteBuffer _sharedByteBuffer;

    static {
        _sharedByteBuffer = null;
    }

    public static int getStaticByteCapacity() {
        return _sharedByteBuffer == null ? 0 : _sharedByteBuffer.capacity();
    }

    public SharedMemoryVertexBufferObject(VertexBufferObjectManager pVertexBufferObjectManager, int pCapacity, VertexBufferObject.DrawType pDrawType, boolean pManaged, VertexBufferObjectAttributes pVertexBufferObjectAttributes) {
        super(pVertexBufferObjectManager, pCapacity, pDrawType, pManaged, pVertexBufferObjectAttributes);
    }

    @Override
    protected synchronized void onBufferData() {
        int byteCapacity = getByteCapacity();
        // The shared buffer only grows: with 4096 bytes held, a 1024-byte request reuses it with
        // limit 1024, while an 8192-byte request replaces it.
        if (_sharedByteBuffer == null || _sharedByteBuffer.capacity() < byteCapacity) {
            // On Android API 11 to 13, allocation and release go through AndEngine BufferUtils,
            // and the old buffer is freed explicitly.
            if (_sharedByteBuffer != null && SystemUtils.isAndroidVersion(11, 13))
                BufferUtils.freeDirect(_sharedByteBuffer);
            if (SystemUtils.isAndroidVersion(11, 13))
                _sharedByteBuffer = BufferUtils.allocateDirect(byteCapacity);
            else
                _sharedByteBuffer = ByteBuffer.allocateDirect(byteCapacity);
            _sharedByteBuffer.order(ByteOrder.nativeOrder());
        }
        ((Buffer) _sharedByteBuffer).limit(byteCapacity);
        onPopulateBuffer(_sharedByteBuffer);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, byteCapacity, _sharedByteBuffer, this.mUsage);
        this.mDirtyOnHardware = false;
    }
}
