package com.meldelix.mobileville.util.collection;

import com.meldelix.mobileville.util.pool.ObjectPool;

/**
 * Pool for making it easier to manage SmartLists.
 *
 */
public class SmartListPool<T> extends ObjectPool<ReusableSmartList<T>> {
	/**
	 * Makes an empty list when the pool has none to reuse; recycled lists are cleared by
	 * onRecycle.
	 */
	@Override
	protected ReusableSmartList<T> onAllocatePoolItem() {
		return new ReusableSmartList<T>();
	}
}
