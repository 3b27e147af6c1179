// Stand-in for the AndEngine 2D engine (org.andengine.*): criteria on Build.MODEL.
package org.andengine.opengl.shader.source.criteria;

import android.os.Build;

import org.andengine.opengl.util.GLState;
import org.andengine.util.adt.data.operator.StringOperator;

public class BuildModelShaderSourceCriteria extends StringShaderSourceCriteria {
	public BuildModelShaderSourceCriteria(final StringOperator pStringOperator, final String pBuildModel) {
		super(pStringOperator, pBuildModel);
	}

	@Override
	protected String getActualCriteria(final GLState pGLState) {
		return Build.MODEL;
	}
}
