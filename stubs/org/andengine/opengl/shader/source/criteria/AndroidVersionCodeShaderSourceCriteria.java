// Stand-in for the AndEngine 2D engine (org.andengine.*): criteria on Build.VERSION.SDK_INT.
package org.andengine.opengl.shader.source.criteria;

import android.os.Build;

import org.andengine.opengl.util.GLState;
import org.andengine.util.adt.data.operator.IntOperator;

public class AndroidVersionCodeShaderSourceCriteria extends IntShaderSourceCriteria {
	public AndroidVersionCodeShaderSourceCriteria(final IntOperator pIntOperator, final int pAndroidVersionCode) {
		super(pIntOperator, pAndroidVersionCode);
	}

	@Override
	protected int getActualCriteria(final GLState pGLState) {
		return Build.VERSION.SDK_INT;
	}
}
