// Stand-in for the AndEngine 2D engine (org.andengine.*): compares a string of the device with the given value by the
// StringOperator (e.g. CONTAINS: actual contains given); a null actual value never matches.
package org.andengine.opengl.shader.source.criteria;

import org.andengine.opengl.util.GLState;
import org.andengine.util.adt.data.operator.StringOperator;

public abstract class StringShaderSourceCriteria implements IShaderSourceCriteria {
	private final StringOperator mStringOperator;
	private final String mCriteria;

	public StringShaderSourceCriteria(final StringOperator pStringOperator, final String pCriteria) {
		this.mStringOperator = pStringOperator;
		this.mCriteria = pCriteria;
	}

	protected abstract String getActualCriteria(final GLState pGLState);

	@Override
	public boolean isMet(final GLState pGLState) {
		return this.mStringOperator.check(this.getActualCriteria(pGLState), this.mCriteria);
	}
}
