// Stand-in for the AndEngine 2D engine (org.andengine.*): a batch of sprites written into one vertex buffer.
// Subclasses write the sprites and count them in mIndex; submit() records that count and starts over.
// Nothing is drawn; draw() only counts the frames drawn.
package org.andengine.entity.sprite.batch;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.shape.Shape;
import org.andengine.opengl.shader.PositionTextureCoordinatesShaderProgram;
import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.util.GLState;
import org.andengine.opengl.vbo.IVertexBufferObject;
import org.andengine.opengl.vbo.LowMemoryVertexBufferObject;
import org.andengine.opengl.vbo.VertexBufferObject.DrawType;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.opengl.vbo.attribute.VertexBufferObjectAttributes;

public class SpriteBatch extends Shape {
	protected final ITexture mTexture;
	protected final int mCapacity;
	protected int mIndex;
	private int mSubmittedSpriteCount;
	private int mDrawCount;
	protected final ISpriteBatchVertexBufferObject mSpriteBatchVertexBufferObject;

	public SpriteBatch(final ITexture pTexture, final int pCapacity, final ISpriteBatchVertexBufferObject pSpriteBatchVertexBufferObject) {
		this(0, 0, pTexture, pCapacity, pSpriteBatchVertexBufferObject);
	}

	public SpriteBatch(final float pX, final float pY, final ITexture pTexture, final int pCapacity, final ISpriteBatchVertexBufferObject pSpriteBatchVertexBufferObject) {
		super(pX, pY, PositionTextureCoordinatesShaderProgram.getInstance());
		this.mTexture = pTexture;
		this.mCapacity = pCapacity;
		this.mSpriteBatchVertexBufferObject = pSpriteBatchVertexBufferObject;
		this.setBlendingEnabled(true);
	}

	public ITexture getTexture() { return this.mTexture; }
	public int getCapacity() { return this.mCapacity; }
	public int getIndex() { return this.mIndex; }

	/** Sprites recorded by the last submit(). */
	public int getSubmittedSpriteCount() { return this.mSubmittedSpriteCount; }
	public int getDrawCount() { return this.mDrawCount; }
	@Override public ISpriteBatchVertexBufferObject getVertexBufferObject() { return this.mSpriteBatchVertexBufferObject; }

	/** Records the sprites written since the last submit and rewinds for the next batch. */
	public void submit() {
		this.mSubmittedSpriteCount = this.mIndex;
		this.mIndex = 0;
		if(this.mSpriteBatchVertexBufferObject != null) {
			this.mSpriteBatchVertexBufferObject.setBufferDataOffset(0);
		}
	}

	/**
	 * Only counts the call; AndEngine's batch draws the submitted vertices from its buffer as
	 * triangles.
	 */
	@Override protected void draw(final GLState pGLState, final Camera pCamera) { this.mDrawCount++; }
	@Override public boolean contains(final float pX, final float pY) { return false; }

	@Override
	protected void onUpdateVertices() {
	}

	public static interface ISpriteBatchVertexBufferObject extends IVertexBufferObject {
		public int getBufferDataOffset();

		public void setBufferDataOffset(final int pBufferDataOffset);
	}

	public static class LowMemorySpriteBatchVertexBufferObject extends LowMemoryVertexBufferObject implements ISpriteBatchVertexBufferObject {
		protected int mBufferDataOffset;

		public LowMemorySpriteBatchVertexBufferObject(final VertexBufferObjectManager pVertexBufferObjectManager, final int pCapacity, final DrawType pDrawType, final boolean pAutoDispose, final VertexBufferObjectAttributes pVertexBufferObjectAttributes) {
			super(pVertexBufferObjectManager, pCapacity, pDrawType, pAutoDispose, pVertexBufferObjectAttributes);
		}

		@Override public int getBufferDataOffset() { return this.mBufferDataOffset; }
		@Override public void setBufferDataOffset(final int pBufferDataOffset) { this.mBufferDataOffset = pBufferDataOffset; }
	}
}
