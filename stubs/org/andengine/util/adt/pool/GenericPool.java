// Stand-in for the AndEngine 2D engine (org.andengine.util.*): a pool of reusable items. obtainPoolItem takes an available item (allocating
// through onAllocatePoolItem when none is left, pGrowth at a time) and calls onHandleObtainItem; recyclePoolItem calls
// onHandleRecycleItem and makes the item available again (dropped if pAvailableItemsMaximum are already available).
package org.andengine.util.adt.pool;

import java.util.ArrayList;

public abstract class GenericPool<T> {
	private final ArrayList<T> mAvailableItems;
	private final int mGrowth;
	private final int mAvailableItemCountMaximum;
	private int mUnrecycledItemCount;

	public GenericPool() { this(0); }
	public GenericPool(final int pInitialSize) { this(pInitialSize, 1); }
	public GenericPool(final int pInitialSize, final int pGrowth) { this(pInitialSize, pGrowth, Integer.MAX_VALUE); }
	public GenericPool(final int pInitialSize, final int pGrowth, final int pAvailableItemsMaximum) {
		if(pGrowth <= 0) { throw new IllegalArgumentException("pGrowth must be greater than 0!"); }
		if(pAvailableItemsMaximum < 0) { throw new IllegalArgumentException("pAvailableItemsMaximum must be at least 0!"); }
		this.mGrowth = pGrowth;
		this.mAvailableItemCountMaximum = pAvailableItemsMaximum;
		this.mAvailableItems = new ArrayList<T>(Math.max(0, Math.min(pInitialSize, 1024)));
		if(pInitialSize > 0) { this.batchAllocatePoolItems(pInitialSize); }
	}

	public synchronized int getUnrecycledItemCount() { return this.mUnrecycledItemCount; }
	public synchronized int getAvailableItemCount() { return this.mAvailableItems.size(); }
	public int getAvailableItemCountMaximum() { return this.mAvailableItemCountMaximum; }
	public int getGrowth() { return this.mGrowth; }

	protected abstract T onAllocatePoolItem();

	/** Every allocation goes through here (Pool uses it to tie items to itself). */
	protected T onHandleAllocatePoolItem() { return this.onAllocatePoolItem(); }
	/** Called with an item just before obtainPoolItem hands it out. */
	protected void onHandleObtainItem(final T pItem) { }
	/** Called with an item being given back. */
	protected void onHandleRecycleItem(final T pItem) { }

	public synchronized void batchAllocatePoolItems(final int pCount) {
		final int count = Math.min(pCount, this.mAvailableItemCountMaximum - this.mAvailableItems.size());
		for(int i = 0; i < count; i++) { this.mAvailableItems.add(this.onHandleAllocatePoolItem()); }
	}

	public synchronized T obtainPoolItem() {
		final T item;
		if(this.mAvailableItems.size() > 0) {
			item = this.mAvailableItems.remove(this.mAvailableItems.size() - 1);
		} else {
			if(this.mGrowth == 1 || this.mAvailableItemCountMaximum == 0) {
				item = this.onHandleAllocatePoolItem();
			} else {
				this.batchAllocatePoolItems(this.mGrowth);
				item = this.mAvailableItems.isEmpty() ? this.onHandleAllocatePoolItem() : this.mAvailableItems.remove(this.mAvailableItems.size() - 1);
			}
		}
		this.onHandleObtainItem(item);
		this.mUnrecycledItemCount++;
		return item;
	}

	public synchronized void recyclePoolItem(final T pItem) {
		if(pItem == null) { throw new IllegalArgumentException("Cannot recycle null item!"); }
		this.onHandleRecycleItem(pItem);
		if(this.mAvailableItems.size() < this.mAvailableItemCountMaximum) { this.mAvailableItems.add(pItem); }
		this.mUnrecycledItemCount--;
	}

	public synchronized void shufflePoolItems() { java.util.Collections.shuffle(this.mAvailableItems); }
}
