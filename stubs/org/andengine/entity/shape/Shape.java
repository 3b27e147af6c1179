// Stand-in for the AndEngine 2D engine (org.andengine.*): an entity with a shader program, blend settings and a
// vertex buffer holder. Nothing is sent to OpenGL; preDraw/postDraw are hooks only.
package org.andengine.entity.shape;

import android.opengl.GLES20;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.Entity;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.shader.ShaderProgram;
import org.andengine.opengl.util.GLState;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public abstract class Shape extends Entity implements IShape {
	public static final int BLENDFUNCTION_SOURCE_DEFAULT = GLES20.GL_SRC_ALPHA;
	public static final int BLENDFUNCTION_DESTINATION_DEFAULT = GLES20.GL_ONE_MINUS_SRC_ALPHA;

	protected int mSourceBlendFunction = BLENDFUNCTION_SOURCE_DEFAULT;
	protected int mDestinationBlendFunction = BLENDFUNCTION_DESTINATION_DEFAULT;
	protected boolean mBlendingEnabled;
	protected ShaderProgram mShaderProgram;
	protected VertexBufferObjectManager mVertexBufferObjectManager;

	public Shape(final float pX, final float pY, final ShaderProgram pShaderProgram) {
		super(pX, pY);
		this.mShaderProgram = pShaderProgram;
	}

	@Override public boolean isBlendingEnabled() { return this.mBlendingEnabled; }
	@Override public void setBlendingEnabled(final boolean pBlendingEnabled) { this.mBlendingEnabled = pBlendingEnabled; }
	@Override public int getSourceBlendFunction() { return this.mSourceBlendFunction; }
	@Override public int getDestinationBlendFunction() { return this.mDestinationBlendFunction; }

	@Override
	public void setBlendFunction(final int pSourceBlendFunction, final int pDestinationBlendFunction) {
		this.mSourceBlendFunction = pSourceBlendFunction;
		this.mDestinationBlendFunction = pDestinationBlendFunction;
	}

	@Override public ShaderProgram getShaderProgram() { return this.mShaderProgram; }
	@Override public void setShaderProgram(final ShaderProgram pShaderProgram) { this.mShaderProgram = pShaderProgram; }
	/**
	 * Returns a field that some constructors leave null, such as Sprite's buffer-object
	 * constructor and SpriteBatch, where AndEngine asks the vertex buffer for its manager.
	 */
	@Override public VertexBufferObjectManager getVertexBufferObjectManager() { return this.mVertexBufferObjectManager; }

	/** Area touches are not handled by the shape itself. */
	@Override public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) { return false; }
	@Override public boolean collidesWith(final IShape pOtherShape) { return false; }

	/**
	 * Empty here; AndEngine's Shape enables blending with the stored blend functions when blending
	 * is on, and postDraw turns it off again.
	 */
	@Override
	protected void preDraw(final GLState pGLState, final Camera pCamera) {
	}

	@Override
	protected void postDraw(final GLState pGLState, final Camera pCamera) {
	}

	/**
	 * Only disposes the entity here; AndEngine's Shape also disposes an auto-disposing vertex
	 * buffer that is not yet disposed.
	 */
	@Override public void dispose() throws AlreadyDisposedException { super.dispose(); }

	/** Called whenever the geometry (size, flip, text...) changes. */
	protected abstract void onUpdateVertices();
}
