// Stand-in for the AndEngine 2D engine (org.andengine.util.*): list helpers.
package org.andengine.util.adt.list;

import java.util.ArrayList;
import java.util.List;

import org.andengine.util.math.MathUtils;

public final class ListUtils {
	public static final <T> T random(final List<T> pList) { return pList.get(MathUtils.random(0, pList.size() - 1)); }
	public static final <T> ArrayList<T> toList(final T pItem) { final ArrayList<T> out = new ArrayList<T>(); out.add(pItem); return out; }
	@SafeVarargs
	public static final <T> ArrayList<T> toList(final T ... pItems) {
		final ArrayList<T> out = new ArrayList<T>(pItems.length);
		for(final T t : pItems) { out.add(t); }
		return out;
	}
	public static final <T> void swap(final List<T> pItems, final int pIndexA, final int pIndexB) {
		final T t = pItems.get(pIndexA); pItems.set(pIndexA, pItems.get(pIndexB)); pItems.set(pIndexB, t);
	}
}
