/*
 * Makes AndEngine's SmartList poolable. Obtaining a list does nothing, while recycling clears it,
 * so every reused list starts empty.
 */
package com.meldelix.mobileville.util.collection;

import com.meldelix.mobileville.util.pool.Reusable;

import org.andengine.util.adt.list.SmartList;

/**
 * Reusable version of AndEngine's SmartList.
 *
 */
public class ReusableSmartList<T> extends SmartList<T> implements Reusable {
	private static final long serialVersionUID = -6011796245795054666L;

	@Override
	public void onObtain() {
		/* Nothing */
	}

	@Override
	public void onRecycle() {
		this.clear();
	}
}
