// Stand-in for the AndEngine 2D engine (org.andengine.util.*): array helpers.
package org.andengine.util.adt.array;

import java.util.List;

import org.andengine.util.math.MathUtils;

public final class ArrayUtils {
	public static final <T> T random(final T[] pArray) { return pArray[MathUtils.random(0, pArray.length - 1)]; }
	public static final boolean contains(final int[] pItems, final int pItem) {
		for(int i = pItems.length - 1; i >= 0; i--) { if(pItems[i] == pItem) { return true; } }
		return false;
	}
	public static final <T> boolean contains(final T[] pItems, final T pItem) {
		for(int i = pItems.length - 1; i >= 0; i--) { if(pItem == null ? pItems[i] == null : pItem.equals(pItems[i])) { return true; } }
		return false;
	}
	public static final int idx(final int[] pItems, final int pItem) {
		for(int i = 0; i < pItems.length; i++) { if(pItems[i] == pItem) { return i; } }
		return -1;
	}
	public static final int[] toIntArray(final List<Integer> pItems) {
		final int[] out = new int[pItems.size()];
		for(int i = 0; i < out.length; i++) { out[i] = pItems.get(i); }
		return out;
	}
	public static final void reverse(final int[] pArray) {
		for(int i = 0, j = pArray.length - 1; i < j; i++, j--) { final int t = pArray[i]; pArray[i] = pArray[j]; pArray[j] = t; }
	}
}
