// Stand-in for the AndEngine 2D engine (org.andengine.*): shader source text, possibly chosen by the GL state.
package org.andengine.opengl.shader.source;

import org.andengine.opengl.util.GLState;

public interface IShaderSource {
	public String getShaderSource(final GLState pGLState);
}
