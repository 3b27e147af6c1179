/*
 * Fills a GPU vertex buffer with mesh animation vertices decoded from a binary asset, either raw
 * or compressed, and records the convex hull of all vertex positions on the owning MeshAnimation.
 * The inherited onBufferData hands over the shared direct buffer, and onPopulateBuffer obtains the
 * bytes: they are kept in memory for compressed data and otherwise reread from the asset each
 * time. One of the two loaders then writes four floats per vertex: x, y, u and a flipped v. Both
 * loaders finish by passing the written positions to computeHullVertices.
 */
package com.meldelix.mobileville.mesh;

import com.meldelix.mobile.assets.ZMAssetsManager;
import com.meldelix.mobileville.mesh.compression.MeshCompressionArchive;
import com.meldelix.mobileville.mesh.compression.MeshCompressionCompress;
import com.meldelix.mobileville.mesh.compression.MeshCompressionFrameInfo;
import com.meldelix.mobileville.mesh.compression.MeshCompressionFrameStore;
import com.meldelix.mobileville.mesh.exception.MeshAnimationParseException;

import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import org.andengine.opengl.util.BufferUtils;
import org.andengine.opengl.vbo.VertexBufferObject;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.opengl.vbo.attribute.VertexBufferObjectAttributes;
import org.andengine.opengl.vbo.attribute.VertexBufferObjectAttributesBuilder;
import org.andengine.util.StreamUtils;
import org.andengine.util.algorithm.hull.JarvisMarch;
import org.andengine.util.debug.Debug;

public class SharedMemoryMeshVertexBufferObject extends SharedMemoryVertexBufferObject {
    public static final VertexBufferObjectAttributes VERTEXBUFFEROBJECTATTRIBUTES_DEFAULT;
    private static final boolean STORE_COMPRESSED_DATA = true;

    private final MeshAnimation _meshAnimation;
    private final ZMAssetsManager _assetManager;
    private final String _fullFileName;
    private final boolean _compressed;
    private final int _meshAnimationPartCount;
    private final int _dataOffset;
    private final int _dataLength;
    /**
     * Raw asset bytes, set only for compressed meshes and cleared by dispose, so uncompressed
     * meshes reread the asset on every populate.
     */
    private byte[] _data;

    static {
        VERTEXBUFFEROBJECTATTRIBUTES_DEFAULT = new VertexBufferObjectAttributesBuilder(0).build();
    }

    public SharedMemoryMeshVertexBufferObject(VertexBufferObjectManager pVertexBufferObjectManager, MeshAnimation pMeshAnimation, int capacity, ZMAssetsManager pZMAssetManager, String pFullFileName, byte[] pData, boolean pCompressed, int pMeshAnimationPartCount, int pDataOffset, int pDataLength) {
        super(pVertexBufferObjectManager, capacity, VertexBufferObject.DrawType.STATIC, false, VERTEXBUFFEROBJECTATTRIBUTES_DEFAULT);
        this._meshAnimation = pMeshAnimation;
        this._assetManager = pZMAssetManager;
        this._fullFileName = pFullFileName;
        this._compressed = pCompressed;
        this._meshAnimationPartCount = pMeshAnimationPartCount;
        this._dataOffset = pDataOffset;
        this._dataLength = pDataLength;
        // Uncompressed data is not retained here; onPopulateBuffer loads it from _fullFileName
        // when the buffer is filled.
        if (pCompressed)
            this._data = pData;
    }

    public void dispose() {
        super.dispose();
        this._data = null;
    }

    @Override
    protected void onPopulateBuffer(ByteBuffer byteBuffer) {
        byte[] data = this._data;
        // With no retained bytes the whole asset file is read; on a read failure the error is
        // logged, data stays null and nothing is written to the buffer.
        if (data == null)
        {
            InputStream inputStream = this._assetManager.getAssetInputStream(this._fullFileName);
            try {
                try {
                    data = StreamUtils.streamToBytes(inputStream);
                } catch (Exception exception) {
                    Debug.e("Unable to populate mesh " + this._fullFileName, exception);
                }
            } finally {
                StreamUtils.close(inputStream);
            }
        }
        if (data != null) {
            // Header floats and part shorts in the file are read as little-endian, independent of
            // the native order used by the target buffer.
            ByteBuffer dataBuffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
            if (this._compressed)
                this.loadCompressedBinaryFormatVertexBuffer(data, dataBuffer, byteBuffer);
            else
                this.loadBinaryFormatVertexBuffer(data, dataBuffer, byteBuffer);
        }
    }

    private void loadBinaryFormatVertexBuffer(byte[] pData, ByteBuffer pDataBuffer, ByteBuffer vertexBuffer) {
        int meshAnimationPartVertexIndexPosition;
        // Bytes 8 to 23 hold four floats: the x and y offsets and the width and height that scale
        // the normalized 16-bit coordinates.
        float offsetX = pDataBuffer.getFloat(8);
        float offsetY = pDataBuffer.getFloat(12);
        float width = pDataBuffer.getFloat(16);
        float height = pDataBuffer.getFloat(20);
        FloatBuffer meshBufferData = vertexBuffer.asFloatBuffer();
        int meshBufferDataIndex = 0;
        ((Buffer) pDataBuffer).position(this._dataOffset);
        int totalVertexCount = 0;
        for (int m = 0; m < this._meshAnimationPartCount; m++) {
            int frameCountInMeshAnimationPart = BufferUtils.getUnsignedShort(pDataBuffer);
            int vertexCountPerFrameInMeshAnimationPart = BufferUtils.getUnsignedShort(pDataBuffer);
            int totalVertexCountInMeshAnimationPart = frameCountInMeshAnimationPart * vertexCountPerFrameInMeshAnimationPart;
            BufferUtils.getUnsignedShort(pDataBuffer);
            BufferUtils.getUnsignedShort(pDataBuffer);
            totalVertexCount += totalVertexCountInMeshAnimationPart;
            meshAnimationPartVertexIndexPosition = pDataBuffer.position();
            for (int i = 0; i < totalVertexCountInMeshAnimationPart; i++) {
                // Decodes the little-endian unsigned index straight from the array, so reading the
                // indices does not move pDataBuffer.
                int meshAnimationPartVertexIndex = ((short) (pData[meshAnimationPartVertexIndexPosition + 1] << 8 | pData[meshAnimationPartVertexIndexPosition + 0] & 255)) & 65535;
                // The vertex table starts at byte 26 with 8 bytes per vertex holding unsigned x,
                // y, u and v shorts, so index 3 reads bytes 50 to 57.
                int vertexPosition = 26 + (meshAnimationPartVertexIndex * 8);
                int rawX = ((short) (pData[vertexPosition + 1] << 8 | pData[vertexPosition + 0] & 255)) & 65535;
                int rawY = ((short) (pData[vertexPosition + 3] << 8 | pData[vertexPosition + 2] & 255)) & 65535;
                int rawU = ((short) (pData[vertexPosition + 5] << 8 | pData[vertexPosition + 4] & 255)) & 65535;
                int rawV = ((short) (pData[vertexPosition + 7] << 8 | pData[vertexPosition + 6] & 255)) & 65535;
                // Example: width 100 and offsetX 10 with rawX 65535 give x = 110; rawY 0 with
                // offsetY 5 gives y = -5, since y is negated after offsetting.
                float x = offsetX + (((float) rawX / 65535.0f) * width);
                float y = -(((float) rawY / 65535.0f) * height + offsetY);
                float u = (float) rawU / 65535.0f;
                float v = (float) rawV / 65535.0f;
                meshBufferData.put(meshBufferDataIndex + 0, x);
                meshBufferData.put(meshBufferDataIndex + 1, y);
                meshBufferData.put(meshBufferDataIndex + 2, u);
                // V is flipped, so rawV 0 maps to 1.0 and rawV 65535 maps to 0.0.
                meshBufferData.put(meshBufferDataIndex + 3, 1.0f - v);
                meshBufferDataIndex += 4;
                meshAnimationPartVertexIndexPosition += 2;
            }
            ((Buffer) pDataBuffer).position(meshAnimationPartVertexIndexPosition);
        }
        float[] hullVertices = computeHullVertices(meshBufferData, totalVertexCount);
        setHullVertices(hullVertices);
    }

    private void loadCompressedBinaryFormatVertexBuffer(byte[] pData, ByteBuffer pDataBuffer, ByteBuffer vertexBuffer) {
        int i;
        float offsetX = pDataBuffer.getFloat(8);
        float offsetY = pDataBuffer.getFloat(12);
        float width = pDataBuffer.getFloat(16);
        float height = pDataBuffer.getFloat(20);

        // The archive covers _dataLength bytes from _dataOffset, and every part's frame store is
        // decoded from this one archive object before any vertex is written.
        MeshCompressionArchive meshCompressionArchive = new MeshCompressionArchive(pData, this._dataOffset, this._dataLength);

        MeshCompressionFrameStore[] meshCompressionFrameStores = new MeshCompressionFrameStore[this._meshAnimationPartCount];
        for (i = 0; i < this._meshAnimationPartCount; i++) {
            MeshCompressionCompress meshCompressionCompress = new MeshCompressionCompress();
            MeshCompressionFrameStore meshCompressionFrameStore = meshCompressionCompress.getMeshCompressionFrameStoreFromArchive(meshCompressionArchive);
            meshCompressionFrameStores[i] = meshCompressionFrameStore;
        }
        FloatBuffer meshBufferData = vertexBuffer.asFloatBuffer();
        int meshBufferDataIndex = 0;
        int totalVertexCount = 0;
        for (int m = 0; m < this._meshAnimationPartCount; m++) {
            MeshCompressionFrameStore meshCompressionFrameStore = meshCompressionFrameStores[m];
            // Texture coordinates come only from frame 0, so all frames of a part share the UVs of
            // its first frame.
            MeshCompressionFrameInfo firstMeshCompressionFrameInfo = meshCompressionFrameStore.getMeshCompressionFrameInfo(0);
            int frameCountInMeshAnimationPart = meshCompressionFrameStore.getMeshCompressionFrameInfoCount();
            int vertexCountPerFrameInMeshAnimationPart = meshCompressionFrameStore.getIndicesSize();
            totalVertexCount += vertexCountPerFrameInMeshAnimationPart * frameCountInMeshAnimationPart;
            for (i = 0; i < frameCountInMeshAnimationPart; i++) {
                MeshCompressionFrameInfo meshCompressionFrameInfo = meshCompressionFrameStore.getMeshCompressionFrameInfo(i);
                int meshCompressionFrameInfoPosListCount = meshCompressionFrameInfo.getVertexCount();
                for (int j = 0; j < vertexCountPerFrameInMeshAnimationPart; j++) {
                    int vertexIndex = meshCompressionFrameStore.getIndex(j);
                    // An index past the frame's vertex list aborts parsing with an exception
                    // instead of reading out of range.
                    if (vertexIndex >= meshCompressionFrameInfoPosListCount) {
                        throw new MeshAnimationParseException();
                    }
                    int rawX = meshCompressionFrameInfo.getVertexX(vertexIndex);
                    int rawY = meshCompressionFrameInfo.getVertexY(vertexIndex);
                    int rawU = firstMeshCompressionFrameInfo.getTextureCoordinateU(vertexIndex);
                    int rawV = firstMeshCompressionFrameInfo.getTextureCoordinateV(vertexIndex);
                    float x = offsetX + (((float) rawX / 65535.0f) * width);
                    float y = -(((float) rawY / 65535.0f) * height + offsetY);
                    float u = (float) rawU / 65535.0f;
                    float v = (float) rawV / 65535.0f;
                    meshBufferData.put(meshBufferDataIndex + 0, x);
                    meshBufferData.put(meshBufferDataIndex + 1, y);
                    meshBufferData.put(meshBufferDataIndex + 2, u);
                    meshBufferData.put(meshBufferDataIndex + 3, 1.0f - v);
                    meshBufferDataIndex += 4;
                }
            }
        }
        float[] hullVertices = computeHullVertices(meshBufferData, totalVertexCount);
        setHullVertices(hullVertices);
    }


    private void setHullVertices(float[] hullVertices) {
        this._meshAnimation.setHullVertices(hullVertices);
    }

    private float[] computeHullVertices(FloatBuffer meshBufferData, int totalVertexCount) {
        int i;

        // Packs the x and y of each vertex from the stride-4 buffer into consecutive pairs,
        // skipping u and v.
        float[] vertices = new float[(totalVertexCount * 2)];
        int j = 0;
        int k = 0;
        for (i = 0; i < totalVertexCount; i++) {
            vertices[j + 0] = meshBufferData.get(k + 0);
            vertices[j + 1] = meshBufferData.get(k + 1);
            j += 2;
            k += 4;
        }
        JarvisMarch jarvis = new JarvisMarch();
        // Offsets 0 and 1 with stride 2 tell the hull pass where x and y sit; the return value is
        // the number of hull points.
        int hullVertexCount = jarvis.computeHull(vertices, totalVertexCount, 0, 1, 2);
        float[] hullVertices = new float[(hullVertexCount * 2)];
        // Copies the first hullVertexCount pairs, relying on computeHull placing the hull points
        // at the front of vertices.
        System.arraycopy(vertices, 0, hullVertices, 0, hullVertices.length);
        return hullVertices;
    }
}
