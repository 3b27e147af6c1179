// Stand-in for the AndEngine 2D engine (org.andengine.util.*): a growable ring buffer list.
package org.andengine.util.adt.list;

public class CircularList<T> implements IList<T> {
	private static final int CAPACITY_INITIAL_DEFAULT = 1;

	private Object[] mItems;
	private int mHead;
	private int mSize;

	public CircularList() { this(CAPACITY_INITIAL_DEFAULT); }
	public CircularList(final int pInitialCapacity) { this.mItems = new Object[Math.max(1, pInitialCapacity)]; }

	@Override public boolean isEmpty() { return this.mSize == 0; }
	@Override public int size() { return this.mSize; }

	private int slot(final int pIndex) { return (this.mHead + pIndex) % this.mItems.length; }
	private void check(final int pIndex, final int pMax) { if(pIndex < 0 || pIndex > pMax) { throw new IndexOutOfBoundsException("Index: " + pIndex + ", Size: " + this.mSize); } }

	@SuppressWarnings("unchecked")
	@Override public T get(final int pIndex) { this.check(pIndex, this.mSize - 1); return (T) this.mItems[this.slot(pIndex)]; }
	public void set(final int pIndex, final T pItem) { this.check(pIndex, this.mSize - 1); this.mItems[this.slot(pIndex)] = pItem; }

	@Override public int indexOf(final T pItem) {
		for(int i = 0; i < this.mSize; i++) {
			final Object o = this.mItems[this.slot(i)];
			if(pItem == null ? o == null : pItem.equals(o)) { return i; }
		}
		return -1;
	}

	private void ensureCapacity() {
		if(this.mSize == this.mItems.length) {
			final Object[] items = new Object[Math.max(1, this.mItems.length * 2)];
			for(int i = 0; i < this.mSize; i++) { items[i] = this.mItems[this.slot(i)]; }
			this.mItems = items;
			this.mHead = 0;
		}
	}

	@Override public void add(final T pItem) { this.ensureCapacity(); this.mItems[this.slot(this.mSize)] = pItem; this.mSize++; }

	@Override public void add(final int pIndex, final T pItem) {
		this.check(pIndex, this.mSize);
		this.ensureCapacity();
		if(pIndex == 0) {
			this.mHead = (this.mHead - 1 + this.mItems.length) % this.mItems.length;
			this.mItems[this.mHead] = pItem;
		} else {
			for(int i = this.mSize; i > pIndex; i--) { this.mItems[this.slot(i)] = this.mItems[this.slot(i - 1)]; }
			this.mItems[this.slot(pIndex)] = pItem;
		}
		this.mSize++;
	}

	@Override public T remove(final int pIndex) {
		final T item = this.get(pIndex);
		if(pIndex == 0) {
			this.mItems[this.mHead] = null;
			this.mHead = (this.mHead + 1) % this.mItems.length;
		} else {
			for(int i = pIndex; i < this.mSize - 1; i++) { this.mItems[this.slot(i)] = this.mItems[this.slot(i + 1)]; }
			this.mItems[this.slot(this.mSize - 1)] = null;
		}
		this.mSize--;
		return item;
	}

	@Override public boolean remove(final T pItem) {
		final int index = this.indexOf(pItem);
		if(index < 0) { return false; }
		this.remove(index);
		return true;
	}

	@Override public T removeFirst() { return this.remove(0); }
	@Override public T removeLast() { return this.remove(this.mSize - 1); }

	@Override public void clear() {
		for(int i = 0; i < this.mItems.length; i++) { this.mItems[i] = null; }
		this.mHead = 0;
		this.mSize = 0;
	}
}
