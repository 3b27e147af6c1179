// Stand-in for the AndEngine 2D engine (org.andengine.util.*): a call on one parameter.
package org.andengine.util.call;

public interface ParameterCallable<T> {
	public void call(final T pParameter);
}
