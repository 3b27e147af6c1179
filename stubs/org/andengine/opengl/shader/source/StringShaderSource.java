// Stand-in for the AndEngine 2D engine (org.andengine.*): a fixed shader source.
package org.andengine.opengl.shader.source;

import org.andengine.opengl.util.GLState;

public class StringShaderSource implements IShaderSource {
	private final String mShaderSource;

	public StringShaderSource(final String pShaderSource) {
		this.mShaderSource = pShaderSource;
	}

	@Override
	public String getShaderSource(final GLState pGLState) {
		return this.mShaderSource;
	}
}
