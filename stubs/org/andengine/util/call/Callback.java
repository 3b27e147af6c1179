// Stand-in for the AndEngine 2D engine (org.andengine.util.*): a one-value callback.
package org.andengine.util.call;

public interface Callback<T> {
	public void onCallback(final T pCallbackValue);
}
