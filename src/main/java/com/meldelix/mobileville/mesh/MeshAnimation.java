/*
 * Parses the header and part table of a mesh animation file, checking bounds as it goes, and
 * passes the bytes to a SharedMemoryMeshVertexBufferObject, which builds the vertex data. For each
 * sprite, update advances that sprite's MeshAnimationData. Then preDraw, draw and postDraw bind
 * the buffer, set shader uniforms, and draw every part between the current and the next frame.
 * Scale and flip are fields of this shared instance, so they must be set right before any bounds
 * query, hit test or draw done for a given sprite. contains uses a hull that arrives through
 * setHullVertices; if none has arrived, it forces one populate of the buffer.
 */
package com.meldelix.mobileville.mesh;

import android.opengl.GLES20;

import com.meldelix.mobile.assets.ZMAssetsManager;
import com.meldelix.mobileville.mesh.compression.MeshCompressionArchive;
import com.meldelix.mobileville.mesh.compression.MeshCompressionCompress;
import com.meldelix.mobileville.mesh.compression.MeshCompressionFrameStore;
import com.meldelix.mobileville.mesh.exception.MeshAnimationParseException;
import com.meldelix.mobileville.renderer.shader.MeshAnimationShaderProgram;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.andengine.engine.camera.Camera;
import org.andengine.opengl.shader.ShaderProgram;
import org.andengine.opengl.shader.constants.ShaderProgramConstants;
import org.andengine.opengl.util.GLState;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.adt.transformation.Transformation;

/**
 * One named animation of a frame-by-frame mesh, shared by every sprite of the same visual: all
 * per-sprite state lives in MeshAnimationData. Scale and flip are set on the animation by the
 * sprite before each use.
 *
 * File format (little-endian), header of 26 bytes:
 * <pre>
 *  0 u16 flags: bit 0 = compressed parts, bit 1 = the last part is the eyes part
 *  2 u16 part count (at least 1)
 *  4 u16 eye row: row of the eye texture sheet passed to the texture coordinates offset
 *  6 u16 frames per second at speed 1 (0 = 30)
 *  8 f32 offsetX, 12 f32 offsetY, 16 f32 width, 20 f32 height: vertex x = offsetX + rawX/65535*width,
 *    y = -(offsetY + rawY/65535*height)
 * 24 u16 vertex count N of the vertex table at byte 26 (N records of u16 x, y, u, v)
 * </pre>
 * The parts start at 26 + 8*N and run to the end of the file. Raw: per part u16 frameCount,
 * u16 verticesPerFrame, u16, u16, then frameCount*verticesPerFrame u16 vertex-table indices (three
 * per triangle). Compressed: the MeshCompressionArchive format read by MeshCompressionCompress,
 * one frame store per part. The animation has as many frames as its longest part; shorter parts
 * hold their last frame.
 */
public class MeshAnimation {
	/**
	 * Bytes before the vertex table; the constructor rejects shorter data.
	 */
	public static final int HEADER_SIZE = 26;
	public static final int FLAG_COMPRESSED = 1;
	public static final int FLAG_EYES_PART = 2;
	/**
	 * Used when the header's frames-per-second field is 0.
	 */
	public static final float FRAMES_PER_SECOND_DEFAULT = 30;
	/** Seconds an animation switch blends from the previous pose. */
	public static final float INTER_ANIMATION_INTERPOLATION_DURATION = 0.2f;

	/**
	 * Floats per vertex in the filled buffer; the bytes below are the attribute stride, 16.
	 */
	private static final int VERTEX_SIZE = 4; // floats: x, y, u, v
	private static final int VERTEX_BYTES = VERTEX_SIZE * 4;

	private final String mAnimationName;
	private final float mSpeed;
	private final float mFramesPerSecond;
	private final int mEyeRow;
	private final boolean mHasEyesPart;
	private final float mOffsetX;
	private final float mOffsetY;
	private final float mWidth;
	private final float mHeight;

	private final int mPartCount;
	private final int[] mPartFrameCounts;
	private final int[] mPartVerticesPerFrame;
	/**
	 * Index of each part's first vertex in the buffer. Parts are laid out one after another, each
	 * as frameCount blocks of verticesPerFrame vertices.
	 */
	private final int[] mPartFirstVertex;
	/**
	 * Frame count of the longest part; shorter parts repeat their last frame in draw.
	 */
	private final int mFrameCount;
	private final int mTotalVertexCount;

	private final SharedMemoryMeshVertexBufferObject mVertexBufferObject;

	/**
	 * Scale and flip are shared by every sprite using this animation, unlike the per-sprite
	 * MeshAnimationData.
	 */
	private float mScale;
	private boolean mFlippedHorizontal;
	private boolean mFlippedVertical;
	private float[] mHullVertices;
	/**
	 * Set on the first hull attempt, so a populate that fails is not retried on every hit test.
	 */
	private boolean mHullRequested;

	public MeshAnimation(final ZMAssetsManager pZMAssetsManager, final String pFullFilePath, final byte[] pMeshData, final String pAnimationName, final float pScale, final float pSpeed, final VertexBufferObjectManager pVertexBufferObjectManager) {
		if (pMeshData == null || pMeshData.length < HEADER_SIZE) {
			throw new MeshAnimationParseException("Mesh file too short: " + pFullFilePath);
		}
		this.mAnimationName = pAnimationName;
		this.mScale = pScale;
		this.mSpeed = pSpeed;

		final ByteBuffer header = ByteBuffer.wrap(pMeshData).order(ByteOrder.LITTLE_ENDIAN);
		// getShort is signed; the mask maps it to 0..65535, so bytes FF FF give 65535 rather than
		// -1.
		final int flags = header.getShort(0) & 0xFFFF;
		final boolean compressed = (flags & FLAG_COMPRESSED) != 0;
		this.mHasEyesPart = (flags & FLAG_EYES_PART) != 0;
		this.mPartCount = header.getShort(2) & 0xFFFF;
		this.mEyeRow = header.getShort(4) & 0xFFFF;
		final int fps = header.getShort(6) & 0xFFFF;
		this.mFramesPerSecond = fps == 0 ? FRAMES_PER_SECOND_DEFAULT : fps;
		this.mOffsetX = header.getFloat(8);
		this.mOffsetY = header.getFloat(12);
		this.mWidth = header.getFloat(16);
		this.mHeight = header.getFloat(20);
		final int vertexTableCount = header.getShort(24) & 0xFFFF;

		// Each vertex-table record is four u16, 8 bytes; with N = 100 the parts start at byte 826.
		final int dataOffset = HEADER_SIZE + 8 * vertexTableCount;
		// A zero part count, or a vertex table running past the data, is rejected before any part
		// is read.
		if (this.mPartCount <= 0 || dataOffset > pMeshData.length) {
			throw new MeshAnimationParseException("Bad mesh header in " + pFullFilePath + ": parts " + this.mPartCount + ", vertices " + vertexTableCount);
		}
		final int dataLength = pMeshData.length - dataOffset;

		this.mPartFrameCounts = new int[this.mPartCount];
		this.mPartVerticesPerFrame = new int[this.mPartCount];
		this.mPartFirstVertex = new int[this.mPartCount];
		if (compressed) {
			// The same archive object is handed to a fresh MeshCompressionCompress for every part;
			// each frame store gives the part's frame count and its index count per frame.
			final MeshCompressionArchive archive = new MeshCompressionArchive(pMeshData, dataOffset, dataLength);
			for (int i = 0; i < this.mPartCount; i++) {
				final MeshCompressionFrameStore frameStore = new MeshCompressionCompress().getMeshCompressionFrameStoreFromArchive(archive);
				this.mPartFrameCounts[i] = frameStore.getMeshCompressionFrameInfoCount();
				this.mPartVerticesPerFrame[i] = frameStore.getIndicesSize();
			}
		} else {
			// The raw path only validates here and stores no indices; the buffer object reads the
			// vertex data itself from pMeshData and dataOffset.
			int position = dataOffset;
			for (int i = 0; i < this.mPartCount; i++) {
				if (position + 8 > pMeshData.length) {
					throw new MeshAnimationParseException("Mesh part " + i + " header past the end of " + pFullFilePath);
				}
				// The part header is 8 bytes; its last two u16 are skipped by the position += 8
				// below.
				this.mPartFrameCounts[i] = header.getShort(position) & 0xFFFF;
				this.mPartVerticesPerFrame[i] = header.getShort(position + 2) & 0xFFFF;
				final int indexCount = this.mPartFrameCounts[i] * this.mPartVerticesPerFrame[i];
				position += 8;
				for (int j = 0; j < indexCount; j++) {
					if (position + 2 > pMeshData.length) {
						throw new MeshAnimationParseException("Mesh part " + i + " indices past the end of " + pFullFilePath);
					}
					// Every index must name a row of the vertex table, so each one is checked
					// against N.
					if ((header.getShort(position) & 0xFFFF) >= vertexTableCount) {
						throw new MeshAnimationParseException("Mesh part " + i + " index out of the vertex table in " + pFullFilePath);
					}
					position += 2;
				}
			}
		}

		int totalVertexCount = 0;
		int frameCount = 0;
		for (int i = 0; i < this.mPartCount; i++) {
			// Example: parts of (10 frames, 30 vertices) and (4, 12) start at vertices 0 and 300,
			// total 348, and give 10 frames.
			this.mPartFirstVertex[i] = totalVertexCount;
			totalVertexCount += this.mPartFrameCounts[i] * this.mPartVerticesPerFrame[i];
			frameCount = Math.max(frameCount, this.mPartFrameCounts[i]);
		}
		this.mTotalVertexCount = totalVertexCount;
		this.mFrameCount = frameCount;

		// The size is in floats, four per vertex: 348 vertices need 1392.
		this.mVertexBufferObject = new SharedMemoryMeshVertexBufferObject(pVertexBufferObjectManager, this, totalVertexCount * VERTEX_SIZE, pZMAssetsManager, pFullFilePath, pMeshData, compressed, this.mPartCount, dataOffset, dataLength);
	}

	// ===========================================================
	// Getter & Setter
	// ===========================================================

	public String getAnimationName() {
		return this.mAnimationName;
	}

	public SharedMemoryMeshVertexBufferObject getVertexBufferObject() {
		return this.mVertexBufferObject;
	}

	public int getFrameCount() {
		return this.mFrameCount;
	}

	public int getPartCount() {
		return this.mPartCount;
	}

	public int getTotalVertexCount() {
		return this.mTotalVertexCount;
	}

	public float getSpeed() {
		return this.mSpeed;
	}

	public float getFramesPerSecond() {
		return this.mFramesPerSecond;
	}

	public int getEyeRow() {
		return this.mEyeRow;
	}

	/** Set by the vertex buffer when it is filled: the convex hull of all frames, x/y pairs. */
	public void setHullVertices(final float[] pHullVertices) {
		this.mHullVertices = pHullVertices;
	}

	public float[] getHullVertices() {
		return this.mHullVertices;
	}

	public float getScale() {
		return this.mScale;
	}

	public void setScale(final float pScale) {
		this.mScale = pScale;
	}

	public void setFlipped(final boolean pFlippedHorizontal, final boolean pFlippedVertical) {
		this.mFlippedHorizontal = pFlippedHorizontal;
		this.mFlippedVertical = pFlippedVertical;
	}

	public void setFlippedHorizontal(final boolean pFlippedHorizontal) {
		this.mFlippedHorizontal = pFlippedHorizontal;
	}

	public void setFlippedVertical(final boolean pFlippedVertical) {
		this.mFlippedVertical = pFlippedVertical;
	}

	public boolean isFlippedHorizontal() {
		return this.mFlippedHorizontal;
	}

	public boolean isFlippedVertical() {
		return this.mFlippedVertical;
	}

	// Bounds in local coordinates, scaled and flipped; y grows downwards, so top < bottom.

	public float getBoundsLeft() {
		// Flipping mirrors about local x = 0. Example: offsetX 10, width 50, scale 2 gives left 20
		// and right 120 unflipped, and -120 and -20 flipped.
		return this.mFlippedHorizontal ? (0 - this.mOffsetX - this.mWidth) * this.mScale : this.mOffsetX * this.mScale;
	}

	public float getBoundsRight() {
		return this.mFlippedHorizontal ? (0 - this.mOffsetX) * this.mScale : (this.mOffsetX + this.mWidth) * this.mScale;
	}

	public float getBoundsTop() {
		// File y is negated, so unflipped top is -(offsetY + height). Example: offsetY 5, height
		// 20, scale 1 gives -25..-5, or 5..25 when flipped vertically.
		return this.mFlippedVertical ? this.mOffsetY * this.mScale : (0 - this.mOffsetY - this.mHeight) * this.mScale;
	}

	public float getBoundsBottom() {
		return this.mFlippedVertical ? (this.mOffsetY + this.mHeight) * this.mScale : (0 - this.mOffsetY) * this.mScale;
	}

	public float getBoundsWidth() {
		return this.mWidth * this.mScale;
	}

	public float getBoundsHeight() {
		return this.mHeight * this.mScale;
	}

	// ===========================================================
	// Animation
	// ===========================================================

	/** Forgets the data's place in this animation, before the sprite switches to another one. */
	public void reset(final MeshAnimationData pMeshAnimationData) {
		// Frame -1 makes the next update place the frame again. mStarted, mLooped and the callback
		// flag are kept: a non-looping data that has looped stays on frame 0 until
		// setLooped(false).
		pMeshAnimationData.mFrame = -1;
		pMeshAnimationData.mFrameProgress = 0;
		pMeshAnimationData.mInterAnimationInterpolationSeconds = 0;
	}

	/**
	 * Advances the data's frame by pSecondsElapsed * speed * frames per second. At the end a
	 * looping animation starts over and a non-looping one stays on its last frame; either way the
	 * data is marked looped and onMeshAnimationFinished is called once. A data with frame -1
	 * starts at frame 0, or on its very first start at a frame picked by its random value, so
	 * sprites sharing an animation are out of step.
	 */
	public void update(final float pSecondsElapsed, final MeshAnimationData pMeshAnimationData) {
		final MeshAnimationData data = pMeshAnimationData;
		// The blend timer runs before the early returns, so it expires even when the animation has
		// no frames or has stopped.
		if (data.mInterAnimationInterpolating) {
			data.mInterAnimationInterpolationSeconds += pSecondsElapsed;
			if (data.mInterAnimationInterpolationSeconds >= INTER_ANIMATION_INTERPOLATION_DURATION) {
				data.mInterAnimationInterpolating = false;
				data.mInterAnimationInterpolationSeconds = 0;
			}
		}
		if (this.mFrameCount <= 0) {
			return;
		}
		if (data.mFrame < 0) {
			// A random start applies only to a looping data that never started. Example: random
			// 0.5 with 40 frames gives frame 20; the min keeps a random of 1.0 at frame 39.
			data.mFrame = (!data.mStarted && data.mLooping) ? Math.min((int) (data.mRandom01 * this.mFrameCount), this.mFrameCount - 1) : 0;
			data.mFrameProgress = 0;
			data.mStarted = true;
			// The placing update consumes no time; progress starts counting on the next call.
			return;
		}
		data.mStarted = true;
		// setFrame can set a frame past the end; this clamps it to the last frame.
		if (data.mFrame >= this.mFrameCount) {
			data.mFrame = this.mFrameCount - 1;
		}
		if (!data.mLooping && data.mLooped) {
			return;
		}
		// Progress is counted in frames. Example: 0.05 s at speed 1 and 30 fps adds 1.5, so one
		// frame advances and 0.5 carries over.
		data.mFrameProgress += pSecondsElapsed * this.mSpeed * this.mFramesPerSecond;
		// A loop rather than an if, so a long frame step can advance several frames at once.
		while (data.mFrameProgress >= 1) {
			data.mFrameProgress -= 1;
			if (data.mFrame + 1 < this.mFrameCount) {
				data.mFrame++;
				continue;
			}
			data.mLooped = true;
			if (data.mLooping) {
				data.mFrame = 0;
			} else {
				// A non-looping data stops on its last frame, with no leftover progress, so draw
				// shows that frame unblended.
				data.mFrameProgress = 0;
			}
			// The flag makes the callback fire once per data until
			// setMeshAnimationCallbackCalled(false); onMeshAnimationStarted is never called in
			// this class.
			if (!data.mMeshAnimationCallbackCalled) {
				data.mMeshAnimationCallbackCalled = true;
				if (data.mMeshAnimationCallback != null) {
					data.mMeshAnimationCallback.onMeshAnimationFinished(this);
				}
			}
			if (!data.mLooping) {
				return;
			}
		}
	}

	// ===========================================================
	// Hit test and culling
	// ===========================================================

	/**
	 * True when the point, taken to local coordinates by pSceneToLocalTransformation, lies inside
	 * the mesh: inside its hull (all frames) once the vertex data has been read, else inside its
	 * bounds.
	 */
	public boolean contains(final float pX, final float pY, final MeshAnimationData pMeshAnimationData, final Transformation pSceneToLocalTransformation) {
		// transform writes back into the array, so point holds local coordinates afterwards.
		final float[] point = {pX, pY};
		if (pSceneToLocalTransformation != null) {
			pSceneToLocalTransformation.transform(point);
		}
		// A zero scale has no area, and the divisions below would divide by zero.
		if (this.mScale == 0) {
			return false;
		}
		// Undo scale and flip, back to the file's coordinates.
		float x = point[0] / this.mScale;
		float y = point[1] / this.mScale;
		if (this.mFlippedHorizontal) {
			x = -x;
		}
		if (this.mFlippedVertical) {
			y = -y;
		}
		// Cheap rejection against the unscaled bounds in file coordinates, whose y runs from
		// -(offsetY + height) to -offsetY.
		if (x < this.mOffsetX || x > this.mOffsetX + this.mWidth || y < -(this.mOffsetY + this.mHeight) || y > -this.mOffsetY) {
			return false;
		}
		final float[] hull = getOrComputeHullVertices();
		// A missing hull, or one of fewer than three points, leaves the bounds test alone to
		// decide.
		return hull == null || hull.length < 6 || polygonContains(hull, x, y);
	}

	/** True when the scaled bounds, taken to scene coordinates, lie wholly outside the camera. */
	public boolean isCulled(final Camera pCamera, final Transformation pLocalToSceneTransformation) {
		final float left = getBoundsLeft();
		final float right = getBoundsRight();
		final float top = getBoundsTop();
		final float bottom = getBoundsBottom();
		final float[] corners = {left, top, right, top, right, bottom, left, bottom};
		if (pLocalToSceneTransformation != null) {
			pLocalToSceneTransformation.transform(corners);
		}
		float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
		for (int i = 0; i < corners.length; i += 2) {
			minX = Math.min(minX, corners[i]);
			maxX = Math.max(maxX, corners[i]);
			minY = Math.min(minY, corners[i + 1]);
			maxY = Math.max(maxY, corners[i + 1]);
		}
		return maxX < pCamera.getXMin() || minX > pCamera.getXMax() || maxY < pCamera.getYMin() || minY > pCamera.getYMax();
	}

	/** The hull, reading the vertex data once off the GL path if no draw has filled it yet. */
	private float[] getOrComputeHullVertices() {
		// The populated buffer is thrown away; this relies on the buffer object storing the hull
		// through setHullVertices while it fills.
		if (this.mHullVertices == null && !this.mHullRequested && this.mTotalVertexCount > 0) {
			this.mHullRequested = true;
			try {
				final ByteBuffer buffer = ByteBuffer.allocate(this.mTotalVertexCount * VERTEX_BYTES).order(ByteOrder.nativeOrder());
				this.mVertexBufferObject.onPopulateBuffer(buffer);
			} catch (final RuntimeException e) {
				// Leaves the hull unset: the bounds test stands alone.
			}
		}
		return this.mHullVertices;
	}

	/** Even-odd test of a point against a polygon of x/y pairs. */
	static boolean polygonContains(final float[] pVertices, final float pX, final float pY) {
		boolean inside = false;
		final int count = pVertices.length / 2;
		// j trails i, so every edge (j, i) is visited, the first being the closing edge from the
		// last point to the first.
		for (int i = 0, j = count - 1; i < count; j = i++) {
			final float xi = pVertices[2 * i], yi = pVertices[2 * i + 1];
			final float xj = pVertices[2 * j], yj = pVertices[2 * j + 1];
			// Toggles when the edge straddles the line y = pY and crosses it right of the point;
			// the straddle test ensures yi != yj for the division. Example: square 0..10 with
			// point (5, 5) is crossed only by x = 10, so inside.
			if ((yi > pY) != (yj > pY) && pX < (xj - xi) * (pY - yi) / (yj - yi) + xi) {
				inside = !inside;
			}
		}
		return inside;
	}

	// ===========================================================
	// Drawing (through the engine's vertex buffer and shader; nothing is drawn off a GL surface)
	// ===========================================================

	public void preDraw(final GLState pGLState, final ShaderProgram pShaderProgram) {
		// Must come before draw, with postDraw after, because draw sets attribute offsets into
		// this bound buffer.
		this.mVertexBufferObject.bind(pGLState, pShaderProgram);
	}

	public void draw(final GLState pGLState, final ShaderProgram pShaderProgram, final MeshAnimationData pMeshAnimationData) {
		if (this.mFrameCount <= 0) {
			return;
		}
		// Clamped, so a data still at -1 draws frame 0.
		final int frame = Math.max(0, Math.min(pMeshAnimationData.mFrame, this.mFrameCount - 1));
		// The last frame of a looping animation blends toward frame 0; a non-looping one blends
		// toward itself.
		final int nextFrame = (frame + 1 < this.mFrameCount) ? frame + 1 : (pMeshAnimationData.mLooping ? 0 : frame);

		GLES20.glUniform1f(MeshAnimationShaderProgram.sUniformScale, this.mScale);
		GLES20.glUniform1f(MeshAnimationShaderProgram.sUniformFlipX, this.mFlippedHorizontal ? -1 : 1);
		GLES20.glUniform1f(MeshAnimationShaderProgram.sUniformFlipY, this.mFlippedVertical ? -1 : 1);
		// The blend toward nextFrame is the frame progress, capped at 1; the second mix is fixed
		// at 0.
		GLES20.glUniform1f(MeshAnimationShaderProgram.sUniformPositionInterpolationMix0Location, Math.min(1, pMeshAnimationData.mFrameProgress));
		GLES20.glUniform1f(MeshAnimationShaderProgram.sUniformPositionInterpolationMix1Location, 0);

		for (int part = 0; part < this.mPartCount; part++) {
			final int frames = this.mPartFrameCounts[part];
			final int vertices = this.mPartVerticesPerFrame[part];
			if (frames == 0 || vertices == 0) {
				continue;
			}
			// Parts shorter than the animation hold their last frame. Example: a 4-frame part on
			// frame 7 uses frame 3, at mPartFirstVertex + 3 * vertices.
			final int first = this.mPartFirstVertex[part] + Math.min(frame, frames - 1) * vertices;
			final int next = this.mPartFirstVertex[part] + Math.min(nextFrame, frames - 1) * vertices;
			// With the flag set, only the last part is the eyes; it alone gets the sheet offset at
			// column 0 and the header's eye row.
			final boolean eyes = this.mHasEyesPart && part == this.mPartCount - 1;
			final IMeshAnimationDataTextureCoordinatesOffset offset = pMeshAnimationData.mTextureCoordinatesOffset;
			if (eyes && offset != null) {
				GLES20.glUniform2f(MeshAnimationShaderProgram.sUniformTextureCoordinatesOffset, offset.getTextureCoordinateOffsetX(0), offset.getTextureCoordinateOffsetY(this.mEyeRow));
			} else {
				GLES20.glUniform2f(MeshAnimationShaderProgram.sUniformTextureCoordinatesOffset, 0, 0);
			}
			// Texture 0 is selected for the eyes part and texture 1 for every other part.
			GLES20.glUniform1i(MeshAnimationShaderProgram.sUniformTextureSelectTexture0Location, eyes ? 0 : 1);
			// Offsets are in bytes, 16 per vertex, and texture coordinates follow x and y at +8.
			// Example: first = 300 gives 4800 and 4808.
			GLES20.glVertexAttribPointer(ShaderProgramConstants.ATTRIBUTE_POSITION_0_LOCATION, 2, GLES20.GL_FLOAT, false, VERTEX_BYTES, first * VERTEX_BYTES);
			GLES20.glVertexAttribPointer(ShaderProgramConstants.ATTRIBUTE_POSITION_1_LOCATION, 2, GLES20.GL_FLOAT, false, VERTEX_BYTES, next * VERTEX_BYTES);
			GLES20.glVertexAttribPointer(ShaderProgramConstants.ATTRIBUTE_POSITION_2_LOCATION, 2, GLES20.GL_FLOAT, false, VERTEX_BYTES, first * VERTEX_BYTES);
			GLES20.glVertexAttribPointer(ShaderProgramConstants.ATTRIBUTE_TEXTURECOORDINATES_LOCATION, 2, GLES20.GL_FLOAT, false, VERTEX_BYTES, first * VERTEX_BYTES + 8);
			// The attribute pointers already start at the part's frame, so the draw always begins
			// at vertex 0.
			this.mVertexBufferObject.draw(GLES20.GL_TRIANGLES, 0, vertices);
		}
	}

	public void postDraw(final GLState pGLState, final ShaderProgram pShaderProgram) {
		this.mVertexBufferObject.unbind(pGLState, pShaderProgram);
	}

	// ===========================================================
	// Inner classes
	// ===========================================================

	public interface MeshAnimationCallback {
		/**
		 * Only onMeshAnimationFinished is called from this class, from update.
		 */
		void onMeshAnimationStarted(MeshAnimation pMeshAnimation);

		void onMeshAnimationFinished(MeshAnimation pMeshAnimation);
	}

	/** Texture offset of the eyes part, by sheet column and row. */
	public interface IMeshAnimationDataTextureCoordinatesOffset {
		float getTextureCoordinateOffsetX(int pTextureCoordinateOffsetColumn);

		float getTextureCoordinateOffsetY(int pTextureCoordinateOffsetRow);
	}

	public enum PassiveState {
		UNDEFINED,
		ENTERING,
		PASSIVE,
		EXITTING
	}

	/** Everything one sprite keeps about its place in a shared animation. */
	public static class MeshAnimationData {
		/**
		 * Fixed per sprite, expected in 0..1; it picks the random start frame.
		 */
		private final float mRandom01;
		private int mFrame = -1;
		/**
		 * Fraction of the way to the next frame, counted in frames.
		 */
		private float mFrameProgress;
		/**
		 * Set by the first update; later restarts from -1 begin at frame 0 rather than at a random
		 * frame.
		 */
		private boolean mStarted;
		private boolean mLooping = true;
		private boolean mLooped;
		/**
		 * Guards the single onMeshAnimationFinished call.
		 */
		private boolean mMeshAnimationCallbackCalled;
		private boolean mInterAnimationInterpolating;
		private float mInterAnimationInterpolationSeconds;
		private MeshAnimationCallback mMeshAnimationCallback;
		private IMeshAnimationDataTextureCoordinatesOffset mTextureCoordinatesOffset;
		private PassiveState mPassiveState = PassiveState.UNDEFINED;

		public MeshAnimationData(final float pRandom01) {
			this.mRandom01 = pRandom01;
		}

		public float getRandom01() {
			return this.mRandom01;
		}

		/** -1 until the animation has started. */
		public int getFrame() {
			return this.mFrame;
		}

		/** -1 starts the animation from its beginning on the next update. */
		public void setFrame(final int pFrame) {
			// Any negative frame becomes -1, and progress restarts either way.
			this.mFrame = pFrame < 0 ? -1 : pFrame;
			this.mFrameProgress = 0;
		}

		public float getFrameProgress() {
			return this.mFrameProgress;
		}

		public MeshAnimationCallback getMeshAnimationCallback() {
			return this.mMeshAnimationCallback;
		}

		public void setMeshAnimationCallback(final MeshAnimationCallback pMeshAnimationCallback) {
			this.mMeshAnimationCallback = pMeshAnimationCallback;
		}

		public boolean isLooping() {
			return this.mLooping;
		}

		public void setLooping(final boolean pLooping) {
			this.mLooping = pLooping;
		}

		public boolean hasLooped() {
			return this.mLooped;
		}

		public void setLooped(final boolean pLooped) {
			this.mLooped = pLooped;
		}

		public boolean isMeshAnimationCallbackCalled() {
			return this.mMeshAnimationCallbackCalled;
		}

		public void setMeshAnimationCallbackCalled(final boolean pMeshAnimationCallbackCalled) {
			this.mMeshAnimationCallbackCalled = pMeshAnimationCallbackCalled;
		}

		public boolean isInterAnimationInterpolating() {
			return this.mInterAnimationInterpolating;
		}

		public void setInterAnimationInterpolating(final boolean pInterAnimationInterpolating) {
			this.mInterAnimationInterpolating = pInterAnimationInterpolating;
			// Each change restarts the blend timer that update counts toward
			// INTER_ANIMATION_INTERPOLATION_DURATION.
			this.mInterAnimationInterpolationSeconds = 0;
		}

		public IMeshAnimationDataTextureCoordinatesOffset getMeshAnimationDataTextureCoordinatesOffset() {
			return this.mTextureCoordinatesOffset;
		}

		public void setMeshAnimationDataTextureCoordinatesOffset(final IMeshAnimationDataTextureCoordinatesOffset pTextureCoordinatesOffset) {
			this.mTextureCoordinatesOffset = pTextureCoordinatesOffset;
		}

		public PassiveState getPassiveState() {
			return this.mPassiveState;
		}

		public void setPassiveState(final PassiveState pPassiveState) {
			// Null is stored as UNDEFINED, so getPassiveState never returns null.
			this.mPassiveState = pPassiveState == null ? PassiveState.UNDEFINED : pPassiveState;
		}
	}
}
