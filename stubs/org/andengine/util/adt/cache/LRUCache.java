// Stand-in for the AndEngine 2D engine (org.andengine.util.*): a cache that keeps the pCapacity most recently used entries.
package org.andengine.util.adt.cache;

import java.util.LinkedHashMap;
import java.util.Map;

public class LRUCache<K, V> {
	private final int mCapacity;
	private final LinkedHashMap<K, V> mMap;

	public LRUCache(final int pCapacity) {
		if(pCapacity < 1) { throw new IllegalArgumentException("pCapacity must be > 0."); }
		this.mCapacity = pCapacity;
		this.mMap = new LinkedHashMap<K, V>(16, 0.75f, true);
	}

	public int getCapacity() { return this.mCapacity; }
	public int getSize() { return this.mMap.size(); }
	public boolean isEmpty() { return this.mMap.isEmpty(); }

	/** Returns the value (null if absent) and marks it most recently used. */
	public V get(final K pKey) { return this.mMap.get(pKey); }

	/** Stores pValue as most recently used; returns the value that left the cache (replaced or least recently used evicted), or null. */
	public V put(final K pKey, final V pValue) {
		final V previous = this.mMap.put(pKey, pValue);
		if(previous != null) { return previous; }
		if(this.mMap.size() > this.mCapacity) {
			final Map.Entry<K, V> eldest = this.mMap.entrySet().iterator().next();
			this.mMap.remove(eldest.getKey());
			return eldest.getValue();
		}
		return null;
	}

	public V remove(final K pKey) { return this.mMap.remove(pKey); }
	public boolean containsKey(final K pKey) { return this.mMap.containsKey(pKey); }
	public void clear() { this.mMap.clear(); }
}
