/*
 * Wraps AndEngine's GenericPool for Reusable items, so obtaining an item calls its onObtain and
 * recycling calls its onRecycle. Items can come back through recycle(BaseReusableObject), which
 * first checks the item's parent pool.
 */
package com.meldelix.mobileville.util.pool;

import org.andengine.util.adt.pool.GenericPool;

public abstract class ObjectPool<T extends Reusable> extends GenericPool<T> {
    public ObjectPool() {
        super();
    }

    public ObjectPool(final int pInitialSize) {
        super(pInitialSize);
    }

    public ObjectPool(final int pInitialSize, final int pGrowth) {
        super(pInitialSize, pGrowth);
    }

    protected void onHandleObtainItem(final T pPoolItem) {
        pPoolItem.onObtain();
    }

    protected void onHandleRecycleItem(final T pPoolItem) {
        pPoolItem.onRecycle();
    }

    /**
     * Synchronized, so recycles from several threads are serialized on this pool.
     */
    public synchronized void recyclePoolItem(final T pPoolItem) {
        super.recyclePoolItem(pPoolItem);
    }

    public synchronized boolean ownsPoolItem(final BaseReusableObject pPoolItem) {
        return pPoolItem.getParent() == this;
    }

    /**
     * An item with no parent or with another pool as parent throws IllegalArgumentException. The
     * cast to T is unchecked, so the item must be of this pool's type.
     */
    public synchronized void recycle(BaseReusableObject pPoolItem) {
        if (pPoolItem.mParent == null) {
            throw new IllegalArgumentException("PoolItem not assigned to a pool!");
        } else if (!pPoolItem.isFromPool(this)) {
            throw new IllegalArgumentException("PoolItem from another pool!");
        }
        recyclePoolItem((T) pPoolItem);
    }

}
