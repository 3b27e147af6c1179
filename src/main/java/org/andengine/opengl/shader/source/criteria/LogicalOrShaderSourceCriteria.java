/*
 * Combines several shader source criteria so that they count as met when at least one of them is
 * met for the given GL state.
 */
package org.andengine.opengl.shader.source.criteria;

import org.andengine.opengl.util.GLState;

public class LogicalOrShaderSourceCriteria implements IShaderSourceCriteria {
	// ===========================================================
	// Fields
	// ===========================================================

	private final IShaderSourceCriteria[] mShaderSourceCriterias;

	// ===========================================================
	// Constructors
	// ===========================================================

	public LogicalOrShaderSourceCriteria(final IShaderSourceCriteria ... pShaderSourceCriterias) {
		// Keeps the varargs array itself, so an array passed in explicitly is shared with the
		// caller.
		this.mShaderSourceCriterias = pShaderSourceCriterias;
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	public boolean isMet(final GLState pGLState) {
		for(final IShaderSourceCriteria shaderSourceCriteria : this.mShaderSourceCriterias) {
			// Returns at the first met criterion and skips the rest. An empty list yields false.
			if(shaderSourceCriteria.isMet(pGLState)) {
				return true;
			}
		}

		return false;
	}
}
