// Stand-in for the AndEngine 2D engine (org.andengine.util.*): an update handler with its own pool: items posted with postPoolItem are handled
// (onHandlePoolItem) and then recycled on the next onUpdate, in the order they were posted.
package org.andengine.util.adt.pool;

import java.util.ArrayList;

import org.andengine.engine.handler.IUpdateHandler;

public abstract class PoolUpdateHandler<T extends PoolItem> implements IUpdateHandler {
	private final Pool<T> mPool;
	private final ArrayList<T> mScheduledPoolItems = new ArrayList<T>();
	private final ArrayList<T> mHandledPoolItems = new ArrayList<T>();
	private int mInitialPoolSize;

	public PoolUpdateHandler() { this(0, 1, Integer.MAX_VALUE); }
	public PoolUpdateHandler(final int pInitialPoolSize) { this(pInitialPoolSize, 1, Integer.MAX_VALUE); }
	public PoolUpdateHandler(final int pInitialPoolSize, final int pGrowth) { this(pInitialPoolSize, pGrowth, Integer.MAX_VALUE); }
	public PoolUpdateHandler(final int pInitialPoolSize, final int pGrowth, final int pAvailableItemCountMaximum) {
		// Items are made on demand so onAllocatePoolItem never runs before the subclass is constructed.
		this.mPool = new Pool<T>(0, pGrowth, pAvailableItemCountMaximum) {
			@Override
			protected T onAllocatePoolItem() { return PoolUpdateHandler.this.onAllocatePoolItem(); }
		};
		this.mInitialPoolSize = pInitialPoolSize;
	}


	protected abstract T onAllocatePoolItem();
	/** Does the work of a posted item. */
	protected abstract void onHandlePoolItem(final T pPoolItem);

	/**
	 * This stub allocates the pInitialPoolSize items on the first call here, through
	 * batchAllocatePoolItems (so no more than pAvailableItemCountMaximum), and only once.
	 * AndEngine's PoolUpdateHandler instead passes pInitialPoolSize to its Pool, so those items
	 * are allocated when the handler is constructed.
	 */
	public T obtainPoolItem() {
		if(this.mInitialPoolSize > 0) {
			final int n = this.mInitialPoolSize;
			this.mInitialPoolSize = 0;
			this.mPool.batchAllocatePoolItems(n);
		}
		return this.mPool.obtainPoolItem();
	}

	public void postPoolItem(final T pPoolItem) {
		synchronized(this.mScheduledPoolItems) {
			if(pPoolItem == null) { throw new IllegalArgumentException("PoolItem already recycled!"); }
			if(!this.mPool.ownsPoolItem(pPoolItem)) { throw new IllegalArgumentException("PoolItem from another pool!"); }
			this.mScheduledPoolItems.add(pPoolItem);
		}
	}

	@Override
	public void onUpdate(final float pSecondsElapsed) {
		final ArrayList<T> handled = this.mHandledPoolItems;
		synchronized(this.mScheduledPoolItems) {
			handled.addAll(this.mScheduledPoolItems);
			this.mScheduledPoolItems.clear();
		}
		try {
			for(int i = 0; i < handled.size(); i++) {
				final T item = handled.get(i);
				try {
					this.onHandlePoolItem(item);
				} finally {
					this.mPool.recyclePoolItem(item);
				}
			}
		} finally {
			handled.clear();
		}
	}

	/** Drops every posted item unhandled, recycling it. */
	@Override
	public void reset() {
		synchronized(this.mScheduledPoolItems) {
			for(int i = 0; i < this.mScheduledPoolItems.size(); i++) { this.mPool.recyclePoolItem(this.mScheduledPoolItems.get(i)); }
			this.mScheduledPoolItems.clear();
		}
	}
}
