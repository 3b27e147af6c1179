// Stand-in for the AndEngine 2D engine (org.andengine.*): criteria on the GL version string (GLState.getVersion()).
package org.andengine.opengl.shader.source.criteria;

import org.andengine.opengl.util.GLState;
import org.andengine.util.adt.data.operator.StringOperator;

public class GLVersionShaderSourceCriteria extends StringShaderSourceCriteria {
	public GLVersionShaderSourceCriteria(final StringOperator pStringOperator, final String pGLVersion) {
		super(pStringOperator, pGLVersion);
	}

	@Override
	protected String getActualCriteria(final GLState pGLState) {
		// A null GLState gives an empty version string here, unlike AndEngine, which calls
		// getVersion() on the GLState directly.
		return (pGLState == null) ? "" : pGLState.getVersion();
	}
}
