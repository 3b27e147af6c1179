// Stand-in for the AndEngine 2D engine (org.andengine.engine.options.resolutionpolicy.*): base of the policies.
package org.andengine.engine.options.resolutionpolicy;

import android.view.View.MeasureSpec;

public abstract class BaseResolutionPolicy implements IResolutionPolicy {
	protected static int size(final int pMeasureSpec) {
		return MeasureSpec.getSize(pMeasureSpec);
	}
}
