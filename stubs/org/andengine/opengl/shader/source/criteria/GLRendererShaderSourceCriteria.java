// Stand-in for the AndEngine 2D engine (org.andengine.*): criteria on the GL renderer string (GLState.getRenderer()).
package org.andengine.opengl.shader.source.criteria;

import org.andengine.opengl.util.GLState;
import org.andengine.util.adt.data.operator.StringOperator;

public class GLRendererShaderSourceCriteria extends StringShaderSourceCriteria {
	public GLRendererShaderSourceCriteria(final StringOperator pStringOperator, final String pGLRenderer) {
		super(pStringOperator, pGLRenderer);
	}

	@Override
	protected String getActualCriteria(final GLState pGLState) {
		// A null GLState gives an empty renderer string here, unlike AndEngine, which calls
		// getRenderer() on the GLState directly.
		return (pGLState == null) ? "" : pGLState.getRenderer();
	}
}
