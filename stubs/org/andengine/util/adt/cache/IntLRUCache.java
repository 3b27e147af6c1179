// Stand-in for the AndEngine 2D engine (org.andengine.util.*): an int-keyed cache that keeps the pCapacity most recently used entries.
package org.andengine.util.adt.cache;

public class IntLRUCache<V> {
	private final LRUCache<Integer, V> mCache;

	public IntLRUCache(final int pCapacity) { this.mCache = new LRUCache<Integer, V>(pCapacity); }

	public int getCapacity() { return this.mCache.getCapacity(); }
	public int getSize() { return this.mCache.getSize(); }
	public boolean isEmpty() { return this.mCache.isEmpty(); }
	public V get(final int pKey) { return this.mCache.get(pKey); }
	public V put(final int pKey, final V pValue) { return this.mCache.put(pKey, pValue); }
	public V remove(final int pKey) { return this.mCache.remove(pKey); }
	public boolean containsKey(final int pKey) { return this.mCache.containsKey(pKey); }
	public void clear() { this.mCache.clear(); }
}
