// Stand-in for the AndEngine 2D engine (org.andengine.util.*): a FIFO queue.
package org.andengine.util.adt.queue;

import org.andengine.util.adt.list.IList;

public interface IQueue<T> extends IList<T> {
	public T peek();
	public T poll();
	public void enter(final T pItem);
	public void enter(final int pIndex, final T pItem) throws IndexOutOfBoundsException;
}
