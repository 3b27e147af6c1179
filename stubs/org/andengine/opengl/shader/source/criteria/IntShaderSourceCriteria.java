// Stand-in for the AndEngine 2D engine (org.andengine.*): compares an int of the device with the given value by the IntOperator
// (e.g. LESS_OR_EQUAL_THAN: actual <= given).
package org.andengine.opengl.shader.source.criteria;

import org.andengine.opengl.util.GLState;
import org.andengine.util.adt.data.operator.IntOperator;

public abstract class IntShaderSourceCriteria implements IShaderSourceCriteria {
	private final IntOperator mIntOperator;
	private final int mCriteria;

	public IntShaderSourceCriteria(final IntOperator pIntOperator, final int pCriteria) {
		this.mIntOperator = pIntOperator;
		this.mCriteria = pCriteria;
	}

	protected abstract int getActualCriteria(final GLState pGLState);

	@Override
	public boolean isMet(final GLState pGLState) {
		return this.mIntOperator.check(this.getActualCriteria(pGLState), this.mCriteria);
	}
}
