// Stand-in for the AndEngine 2D engine (org.andengine.util.*): an item with bounds, stored in a quad tree.
package org.andengine.util.adt.spatial;

import org.andengine.util.adt.bounds.IBounds;

public interface ISpatialItem<B extends IBounds> {
	public B getBounds();
}
