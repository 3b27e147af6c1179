// Stand-in for the AndEngine 2D engine (org.andengine.util.*): a sort over an array or list range [pStart, pEnd).
package org.andengine.util.algorithm.sort;

import java.util.Comparator;
import java.util.List;

public abstract class Sorter<T> {
	public abstract void sort(final T[] pArray, final int pStart, final int pEnd, final Comparator<T> pComparator);
	public abstract void sort(final List<T> pList, final int pStart, final int pEnd, final Comparator<T> pComparator);

	public void sort(final T[] pArray, final Comparator<T> pComparator) { this.sort(pArray, 0, pArray.length, pComparator); }
	public void sort(final List<T> pList, final Comparator<T> pComparator) { this.sort(pList, 0, pList.size(), pComparator); }
}
