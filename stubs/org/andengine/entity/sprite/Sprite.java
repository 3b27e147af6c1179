// Stand-in for the AndEngine 2D engine (org.andengine.*): a rectangle showing a texture region, sized by the
// region unless given a size. Its vertex buffer is an inert holder.
package org.andengine.entity.sprite;

import android.opengl.GLES20;

import org.andengine.entity.shape.RectangularShape;
import org.andengine.opengl.shader.PositionTextureCoordinatesShaderProgram;
import org.andengine.opengl.shader.constants.ShaderProgramConstants;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.IVertexBufferObject;
import org.andengine.opengl.vbo.LowMemoryVertexBufferObject;
import org.andengine.opengl.vbo.VertexBufferObject.DrawType;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.opengl.vbo.attribute.VertexBufferObjectAttributes;
import org.andengine.opengl.vbo.attribute.VertexBufferObjectAttributesBuilder;

public class Sprite extends RectangularShape {
	/**
	 * Four floats per vertex here, position and texture coordinates; AndEngine's Sprite also packs
	 * a colour float, for five per vertex and a SPRITE_SIZE of 20.
	 */
	public static final int VERTEX_SIZE = 2 + 2;
	public static final int VERTICES_PER_SPRITE = 4;
	public static final int SPRITE_SIZE = VERTEX_SIZE * VERTICES_PER_SPRITE;

	public static final VertexBufferObjectAttributes VERTEXBUFFEROBJECTATTRIBUTES_DEFAULT = new VertexBufferObjectAttributesBuilder(2)
		.add(ShaderProgramConstants.ATTRIBUTE_POSITION_LOCATION, ShaderProgramConstants.ATTRIBUTE_POSITION, 2, GLES20.GL_FLOAT, false)
		.add(ShaderProgramConstants.ATTRIBUTE_TEXTURECOORDINATES_LOCATION, ShaderProgramConstants.ATTRIBUTE_TEXTURECOORDINATES, 2, GLES20.GL_FLOAT, false)
		.build();

	protected ITextureRegion mTextureRegion;
	protected final ISpriteVertexBufferObject mSpriteVertexBufferObject;
	protected boolean mFlippedHorizontal;
	protected boolean mFlippedVertical;

	public Sprite(final float pX, final float pY, final ITextureRegion pTextureRegion, final VertexBufferObjectManager pVertexBufferObjectManager) {
		this(pX, pY, pTextureRegion.getWidth(), pTextureRegion.getHeight(), pTextureRegion, pVertexBufferObjectManager);
	}

	public Sprite(final float pX, final float pY, final float pWidth, final float pHeight, final ITextureRegion pTextureRegion, final VertexBufferObjectManager pVertexBufferObjectManager) {
		// Builds a low-memory buffer with DrawType.STATIC, where AndEngine's Sprite defaults to a
		// high-performance buffer with DrawType.DYNAMIC.
		this(pX, pY, pWidth, pHeight, pTextureRegion, new LowMemorySpriteVertexBufferObject(pVertexBufferObjectManager, SPRITE_SIZE, DrawType.STATIC, true, VERTEXBUFFEROBJECTATTRIBUTES_DEFAULT));
		this.mVertexBufferObjectManager = pVertexBufferObjectManager;
	}

	public Sprite(final float pX, final float pY, final float pWidth, final float pHeight, final ITextureRegion pTextureRegion, final ISpriteVertexBufferObject pSpriteVertexBufferObject) {
		super(pX, pY, pWidth, pHeight, PositionTextureCoordinatesShaderProgram.getInstance());
		this.mTextureRegion = pTextureRegion;
		this.mSpriteVertexBufferObject = pSpriteVertexBufferObject;
		// The blend functions stay at the source-alpha defaults, where AndEngine picks GL_ONE as
		// the source for textures with premultiplied alpha.
		this.setBlendingEnabled(true);
	}

	public ITextureRegion getTextureRegion() { return this.mTextureRegion; }
	@Override public ISpriteVertexBufferObject getVertexBufferObject() { return this.mSpriteVertexBufferObject; }
	public boolean isFlippedHorizontal() { return this.mFlippedHorizontal; }

	public void setFlippedHorizontal(final boolean pFlippedHorizontal) {
		this.mFlippedHorizontal = pFlippedHorizontal;
		this.onUpdateVertices();
	}

	public boolean isFlippedVertical() { return this.mFlippedVertical; }

	public void setFlippedVertical(final boolean pFlippedVertical) {
		this.mFlippedVertical = pFlippedVertical;
		this.onUpdateVertices();
	}

	public void setFlipped(final boolean pFlippedHorizontal, final boolean pFlippedVertical) {
		this.mFlippedHorizontal = pFlippedHorizontal;
		this.mFlippedVertical = pFlippedVertical;
		this.onUpdateVertices();
	}

	public interface ISpriteVertexBufferObject extends IVertexBufferObject {
	}

	public static class LowMemorySpriteVertexBufferObject extends LowMemoryVertexBufferObject implements ISpriteVertexBufferObject {
		public LowMemorySpriteVertexBufferObject(final VertexBufferObjectManager pVertexBufferObjectManager, final int pCapacity, final DrawType pDrawType, final boolean pAutoDispose, final VertexBufferObjectAttributes pVertexBufferObjectAttributes) {
			super(pVertexBufferObjectManager, pCapacity, pDrawType, pAutoDispose, pVertexBufferObjectAttributes);
		}
	}
}
