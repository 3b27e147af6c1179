// Stand-in for the AndEngine 2D engine (org.andengine.util.*): a stable insertion sort (equal items keep their order).
package org.andengine.util.algorithm.sort;

import java.util.Comparator;
import java.util.List;

public class InsertionSorter<T> extends Sorter<T> {
	@Override
	public void sort(final T[] pArray, final int pStart, final int pEnd, final Comparator<T> pComparator) {
		for(int i = pStart + 1; i < pEnd; i++) {
			final T current = pArray[i];
			int j = i - 1;
			while(j >= pStart && pComparator.compare(pArray[j], current) > 0) { pArray[j + 1] = pArray[j]; j--; }
			pArray[j + 1] = current;
		}
	}

	@Override
	public void sort(final List<T> pList, final int pStart, final int pEnd, final Comparator<T> pComparator) {
		for(int i = pStart + 1; i < pEnd; i++) {
			final T current = pList.get(i);
			int j = i - 1;
			while(j >= pStart && pComparator.compare(pList.get(j), current) > 0) { pList.set(j + 1, pList.get(j)); j--; }
			pList.set(j + 1, current);
		}
	}
}
