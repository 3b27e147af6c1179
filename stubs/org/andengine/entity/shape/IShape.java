// Stand-in for the AndEngine 2D engine (org.andengine.*): a drawable, touchable entity with a shader and a vertex buffer.
package org.andengine.entity.shape;

import org.andengine.entity.IEntity;
import org.andengine.entity.scene.Scene.ITouchArea;
import org.andengine.opengl.shader.ShaderProgram;
import org.andengine.opengl.vbo.IVertexBufferObject;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public interface IShape extends IEntity, ITouchArea {
	public IVertexBufferObject getVertexBufferObject();

	public VertexBufferObjectManager getVertexBufferObjectManager();

	public boolean collidesWith(final IShape pOtherShape);

	public boolean isBlendingEnabled();

	public void setBlendingEnabled(final boolean pBlendingEnabled);

	public int getSourceBlendFunction();

	public int getDestinationBlendFunction();

	public void setBlendFunction(final int pSourceBlendFunction, final int pDestinationBlendFunction);

	public ShaderProgram getShaderProgram();

	public void setShaderProgram(final ShaderProgram pShaderProgram);
}
