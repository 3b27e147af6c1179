/*
 * Combines several shader source criteria so that they count as met only when every one of them is
 * met for the given GL state.
 */
package org.andengine.opengl.shader.source.criteria;

import org.andengine.opengl.util.GLState;

public class LogicalAndShaderSourceCriteria implements IShaderSourceCriteria {
	// ===========================================================
	// Fields
	// ===========================================================

	private final IShaderSourceCriteria[] mShaderSourceCriterias;

	// ===========================================================
	// Constructors
	// ===========================================================

	public LogicalAndShaderSourceCriteria(final IShaderSourceCriteria ... pShaderSourceCriterias) {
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
			// Stops at the first unmet criterion, so later ones are not evaluated. An empty list
			// yields true.
			if(!shaderSourceCriteria.isMet(pGLState)) {
				return false;
			}
		}

		return true;
	}
}
