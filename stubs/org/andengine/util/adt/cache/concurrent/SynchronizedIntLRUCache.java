// Stand-in for the AndEngine 2D engine (org.andengine.util.*): a thread-safe IntLRUCache.
package org.andengine.util.adt.cache.concurrent;

import org.andengine.util.adt.cache.IntLRUCache;

public class SynchronizedIntLRUCache<V> extends IntLRUCache<V> {
	public SynchronizedIntLRUCache(final int pCapacity) { super(pCapacity); }

	@Override public synchronized int getSize() { return super.getSize(); }
	@Override public synchronized boolean isEmpty() { return super.isEmpty(); }
	@Override public synchronized V get(final int pKey) { return super.get(pKey); }
	@Override public synchronized V put(final int pKey, final V pValue) { return super.put(pKey, pValue); }
	@Override public synchronized V remove(final int pKey) { return super.remove(pKey); }
	@Override public synchronized boolean containsKey(final int pKey) { return super.containsKey(pKey); }
	@Override public synchronized void clear() { super.clear(); }
}
