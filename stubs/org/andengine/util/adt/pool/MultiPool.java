// Stand-in for the AndEngine 2D engine (org.andengine.util.*): pools looked up by an int id.
package org.andengine.util.adt.pool;

import android.util.SparseArray;

public class MultiPool<T> {
	private final SparseArray<GenericPool<T>> mPools = new SparseArray<GenericPool<T>>();

	public void registerPool(final int pID, final GenericPool<T> pPool) { this.mPools.put(pID, pPool); }
	public T obtainPoolItem(final int pID) { final GenericPool<T> pool = this.mPools.get(pID); return pool == null ? null : pool.obtainPoolItem(); }
	public void recyclePoolItem(final int pID, final T pItem) { final GenericPool<T> pool = this.mPools.get(pID); if(pool != null) { pool.recyclePoolItem(pItem); } }
}
