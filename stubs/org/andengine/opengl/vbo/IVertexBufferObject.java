// Stand-in for the AndEngine 2D engine (org.andengine.*): a vertex buffer. Everything but dispose/isDisposed has an inert default,
// so game-side VBO classes need implement only what they use.
package org.andengine.opengl.vbo;

import org.andengine.opengl.shader.ShaderProgram;
import org.andengine.opengl.util.GLState;
import org.andengine.opengl.vbo.attribute.VertexBufferObjectAttributes;
import org.andengine.util.IDisposable;

public interface IVertexBufferObject extends IDisposable {
	/**
	 * AndEngine declares these members without default bodies, so an implementer that relies on
	 * them here would not supply them against the library interface.
	 */
	public default VertexBufferObjectManager getVertexBufferObjectManager() { return null; }
	public default VertexBufferObjectAttributes getVertexBufferObjectAttributes() { return null; }
	public default boolean isAutoDispose() { return false; }
	public default int getHardwareBufferID() { return -1; }
	public default boolean isLoadedToHardware() { return false; }
	public default void setNotLoadedToHardware() { }
	public default boolean isDirtyOnHardware() { return false; }
	public default void setDirtyOnHardware() { }
	/** Capacity in floats. */
	public default int getCapacity() { return 0; }
	public default int getByteCapacity() { return 0; }
	public default int getHeapMemoryByteSize() { return 0; }
	public default int getNativeHeapMemoryByteSize() { return 0; }
	public default void bind(final GLState pGLState, final ShaderProgram pShaderProgram) { }
	public default void unbind(final GLState pGLState, final ShaderProgram pShaderProgram) { }
	public default void draw(final int pPrimitiveType, final int pCount) { }
	public default void draw(final int pPrimitiveType, final int pOffset, final int pCount) { }
	public default void loadToHardware(final GLState pGLState) { }
	public default void unloadFromHardware(final GLState pGLState) { }
}
