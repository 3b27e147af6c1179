// Stand-in for the AndEngine 2D engine (org.andengine.util.*): an item that knows the Pool it came from.
package org.andengine.util.adt.pool;

public abstract class PoolItem {
	Pool<? extends PoolItem> mParent;
	boolean mRecycled = true;

	public Pool<? extends PoolItem> getParent() { return this.mParent; }
	public boolean isRecycled() { return this.mRecycled; }
	public boolean isFromPool(final Pool<? extends PoolItem> pPool) { return pPool != null && this.mParent == pPool; }

	protected void onRecycle() { }
	protected void onObtain() { }

	/** Gives this item back to its pool. */
	public void recycle() {
		if(this.mParent == null) { throw new IllegalStateException("Item already recycled!"); }
		this.mParent.recycle(this);
	}
}
