// Stand-in for the AndEngine 2D engine (org.andengine.util.*): a FIFO queue on a growable ring buffer.
package org.andengine.util.adt.queue;

import org.andengine.util.adt.list.CircularList;

public class CircularQueue<T> extends CircularList<T> implements IQueue<T> {
	public CircularQueue() { super(); }
	public CircularQueue(final int pInitialCapacity) { super(pInitialCapacity); }

	/** Head item, or null when empty. */
	@Override public T peek() { return this.isEmpty() ? null : this.get(0); }
	/** Removes and returns the head item, or null when empty. */
	@Override public T poll() { return this.isEmpty() ? null : this.removeFirst(); }
	@Override public void enter(final T pItem) { this.add(pItem); }
	@Override public void enter(final int pIndex, final T pItem) { this.add(pIndex, pItem); }
}
