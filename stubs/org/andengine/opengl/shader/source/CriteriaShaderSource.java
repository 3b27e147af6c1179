// Stand-in for the AndEngine 2D engine (org.andengine.*): picks the first entry whose criteria are all met (an entry without
// criteria is always met); none met is a ShaderProgramException.
package org.andengine.opengl.shader.source;

import org.andengine.opengl.shader.exception.ShaderProgramException;
import org.andengine.opengl.shader.source.criteria.IShaderSourceCriteria;
import org.andengine.opengl.util.GLState;

public class CriteriaShaderSource implements IShaderSource {
	private final CriteriaShaderSourceEntry[] mCriteriaShaderSourceEntries;

	public CriteriaShaderSource(final CriteriaShaderSourceEntry ... pCriteriaShaderSourceEntries) {
		this.mCriteriaShaderSourceEntries = pCriteriaShaderSourceEntries;
	}

	@Override
	public String getShaderSource(final GLState pGLState) {
		for(final CriteriaShaderSourceEntry entry : this.mCriteriaShaderSourceEntries) {
			if(entry.isMet(pGLState)) {
				return entry.getShaderSource();
			}
		}
		throw new ShaderProgramException("No " + CriteriaShaderSourceEntry.class.getSimpleName() + " met!");
	}

	public static class CriteriaShaderSourceEntry {
		private final String mShaderSource;
		private final IShaderSourceCriteria[] mShaderSourceCriterias;

		public CriteriaShaderSourceEntry(final String pShaderSource) {
			this(pShaderSource, (IShaderSourceCriteria[]) null);
		}

		public CriteriaShaderSourceEntry(final String pShaderSource, final IShaderSourceCriteria ... pShaderSourceCriterias) {
			this.mShaderSource = pShaderSource;
			this.mShaderSourceCriterias = pShaderSourceCriterias;
		}

		public String getShaderSource() {
			return this.mShaderSource;
		}

		public boolean isMet(final GLState pGLState) {
			if(this.mShaderSourceCriterias != null) {
				for(final IShaderSourceCriteria criteria : this.mShaderSourceCriterias) {
					if(!criteria.isMet(pGLState)) {
						return false;
					}
				}
			}
			return true;
		}
	}
}
