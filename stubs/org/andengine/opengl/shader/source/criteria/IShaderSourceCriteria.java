// Stand-in for the AndEngine 2D engine (org.andengine.*): a condition on the device / GL state for choosing a shader source.
package org.andengine.opengl.shader.source.criteria;

import org.andengine.opengl.util.GLState;

public interface IShaderSourceCriteria {
	public boolean isMet(final GLState pGLState);
}
