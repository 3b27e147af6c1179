// Stand-in for the AndEngine 2D engine (org.andengine.util.*): a PoolUpdateHandler whose posted items are run().
package org.andengine.util.adt.pool;

public abstract class RunnablePoolUpdateHandler<T extends RunnablePoolItem> extends PoolUpdateHandler<T> {
	public RunnablePoolUpdateHandler() { super(); }
	public RunnablePoolUpdateHandler(final int pInitialPoolSize) { super(pInitialPoolSize); }
	public RunnablePoolUpdateHandler(final int pInitialPoolSize, final int pGrowth) { super(pInitialPoolSize, pGrowth); }
	public RunnablePoolUpdateHandler(final int pInitialPoolSize, final int pGrowth, final int pAvailableItemCountMaximum) { super(pInitialPoolSize, pGrowth, pAvailableItemCountMaximum); }

	@Override
	protected abstract T onAllocatePoolItem();

	@Override
	protected void onHandlePoolItem(final T pRunnablePoolItem) { pRunnablePoolItem.run(); }
}
