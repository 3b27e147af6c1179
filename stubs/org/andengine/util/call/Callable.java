// Stand-in for the AndEngine 2D engine (org.andengine.util.*): a call returning a value.
package org.andengine.util.call;

public interface Callable<T> {
	public T call() throws Exception;
}
