// Stand-in for the AndEngine 2D engine (org.andengine.util.*): a minimal list.
package org.andengine.util.adt.list;

public interface IList<T> {
	public boolean isEmpty();
	public int size();
	public T get(final int pIndex) throws IndexOutOfBoundsException;
	public int indexOf(final T pItem);
	public void add(final T pItem);
	public void add(final int pIndex, final T pItem) throws IndexOutOfBoundsException;
	public T remove(final int pIndex) throws IndexOutOfBoundsException;
	public boolean remove(final T pItem);
	public T removeFirst();
	public T removeLast();
	public void clear();
}
