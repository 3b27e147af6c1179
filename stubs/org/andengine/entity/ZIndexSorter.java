// Stand-in for the AndEngine 2D engine (org.andengine.*): stable sort of entities by z-index (lowest first).
package org.andengine.entity;

import java.util.Comparator;
import java.util.List;

import org.andengine.util.algorithm.sort.InsertionSorter;

public class ZIndexSorter extends InsertionSorter<IEntity> {
	private static ZIndexSorter INSTANCE;

	private final Comparator<IEntity> mZIndexComparator = new Comparator<IEntity>() {
		// Integer.compare is used here, where AndEngine subtracts the z-indices; the two orders
		// differ only when that difference overflows int.
		@Override public int compare(final IEntity pEntityA, final IEntity pEntityB) { return Integer.compare(pEntityA.getZIndex(), pEntityB.getZIndex()); }
	};

	private ZIndexSorter() {
	}

	public static ZIndexSorter getInstance() {
		if(INSTANCE == null) {
			INSTANCE = new ZIndexSorter();
		}
		return INSTANCE;
	}

	public void sort(final List<IEntity> pEntities) { this.sort(pEntities, this.mZIndexComparator); }

	/** Insertion sort: stable, so entities with equal z-index keep their order. */
	public void sort(final List<IEntity> pEntities, final Comparator<IEntity> pComparator) {
		for(int i = 1; i < pEntities.size(); i++) {
			final IEntity current = pEntities.get(i);
			int j = i - 1;
			while(j >= 0 && pComparator.compare(pEntities.get(j), current) > 0) {
				pEntities.set(j + 1, pEntities.get(j));
				j--;
			}
			pEntities.set(j + 1, current);
		}
	}
}
