// Stand-in for the AndEngine 2D engine (org.andengine.util.*): a thread-safe LRUCache.
package org.andengine.util.adt.cache.concurrent;

import org.andengine.util.adt.cache.LRUCache;

public class SynchronizedLRUCache<K, V> extends LRUCache<K, V> {
	public SynchronizedLRUCache(final int pCapacity) { super(pCapacity); }

	@Override public synchronized int getSize() { return super.getSize(); }
	@Override public synchronized boolean isEmpty() { return super.isEmpty(); }
	@Override public synchronized V get(final K pKey) { return super.get(pKey); }
	@Override public synchronized V put(final K pKey, final V pValue) { return super.put(pKey, pValue); }
	@Override public synchronized V remove(final K pKey) { return super.remove(pKey); }
	@Override public synchronized boolean containsKey(final K pKey) { return super.containsKey(pKey); }
	@Override public synchronized void clear() { super.clear(); }
}
