// Stand-in for the AndEngine 2D engine (org.andengine.util.*): a predicate.
package org.andengine.util;

public interface IMatcher<T> {
	public boolean matches(final T pObject);
}
