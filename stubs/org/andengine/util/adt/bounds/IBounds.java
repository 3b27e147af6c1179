// Stand-in for the AndEngine 2D engine (org.andengine.util.*): marker for bounds.
package org.andengine.util.adt.bounds;

public interface IBounds {
}
