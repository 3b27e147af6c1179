// Stand-in for the AndEngine 2D engine (org.andengine.util.*): a GenericPool of PoolItems that calls their onObtain/onRecycle.
package org.andengine.util.adt.pool;

public abstract class Pool<T extends PoolItem> extends GenericPool<T> {
	public Pool() { super(); }
	public Pool(final int pInitialSize) { super(pInitialSize); }
	public Pool(final int pInitialSize, final int pGrowth) { super(pInitialSize, pGrowth); }
	public Pool(final int pInitialSize, final int pGrowth, final int pAvailableItemsMaximum) { super(pInitialSize, pGrowth, pAvailableItemsMaximum); }

	@Override
	protected T onHandleAllocatePoolItem() {
		final T item = super.onHandleAllocatePoolItem();
		item.mParent = this;
		return item;
	}

	@Override
	protected void onHandleObtainItem(final T pItem) {
		pItem.mRecycled = false;
		pItem.onObtain();
	}

	@Override
	protected void onHandleRecycleItem(final T pItem) {
		pItem.onRecycle();
		pItem.mRecycled = true;
	}

	@Override
	public synchronized void recyclePoolItem(final T pItem) {
		if(pItem.mParent == null) { throw new IllegalArgumentException("PoolItem not assigned to a pool!"); }
		if(!pItem.isFromPool(this)) { throw new IllegalArgumentException("PoolItem from another pool!"); }
		if(pItem.isRecycled()) { throw new IllegalArgumentException("PoolItem already recycled!"); }
		super.recyclePoolItem(pItem);
	}

	public synchronized boolean ownsPoolItem(final T pItem) { return pItem.mParent == this; }

	@SuppressWarnings("unchecked")
	void recycle(final PoolItem pItem) { this.recyclePoolItem((T) pItem); }
}
