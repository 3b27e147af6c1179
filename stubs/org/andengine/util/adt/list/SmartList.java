// Stand-in for the AndEngine 2D engine (org.andengine.util.*): an ArrayList with matcher queries and removal callbacks.
package org.andengine.util.adt.list;

import java.util.ArrayList;

import org.andengine.util.IMatcher;
import org.andengine.util.call.ParameterCallable;

public class SmartList<T> extends ArrayList<T> {
	private static final long serialVersionUID = -8335986399182700102L;

	public SmartList() { super(); }
	public SmartList(final int pCapacity) { super(pCapacity); }

	public void addFirst(final T pItem) { this.add(0, pItem); }
	public void addLast(final T pItem) { this.add(pItem); }
	public T getFirst() { return this.get(0); }
	public T getLast() { return this.get(this.size() - 1); }
	public T removeFirst() { return this.remove(0); }
	public T removeLast() { return this.remove(this.size() - 1); }

	/** Removes pItem and, if it was there, hands it to pParameterCallable. */
	public boolean remove(final T pItem, final ParameterCallable<T> pParameterCallable) {
		final boolean removed = this.remove(pItem);
		if(removed) { pParameterCallable.call(pItem); }
		return removed;
	}

	public T get(final IMatcher<T> pMatcher) {
		for(int i = 0; i < this.size(); i++) { final T item = this.get(i); if(pMatcher.matches(item)) { return item; } }
		return null;
	}

	public T remove(final IMatcher<T> pMatcher) {
		for(int i = 0; i < this.size(); i++) { if(pMatcher.matches(this.get(i))) { return this.remove(i); } }
		return null;
	}

	public T remove(final IMatcher<T> pMatcher, final ParameterCallable<T> pParameterCallable) {
		for(int i = this.size() - 1; i >= 0; i--) {
			if(pMatcher.matches(this.get(i))) { final T item = this.remove(i); pParameterCallable.call(item); return item; }
		}
		return null;
	}

	public boolean removeAll(final IMatcher<T> pMatcher) {
		boolean result = false;
		for(int i = this.size() - 1; i >= 0; i--) { if(pMatcher.matches(this.get(i))) { this.remove(i); result = true; } }
		return result;
	}

	public boolean removeAll(final IMatcher<T> pMatcher, final ParameterCallable<T> pParameterCallable) {
		boolean result = false;
		for(int i = this.size() - 1; i >= 0; i--) {
			if(pMatcher.matches(this.get(i))) { final T item = this.remove(i); pParameterCallable.call(item); result = true; }
		}
		return result;
	}

	/** Removes every item, last first, handing each to pParameterCallable after it is out of the list. */
	public void clear(final ParameterCallable<T> pParameterCallable) {
		for(int i = this.size() - 1; i >= 0; i--) { final T item = this.remove(i); pParameterCallable.call(item); }
	}

	public void call(final ParameterCallable<T> pParameterCallable) {
		for(int i = this.size() - 1; i >= 0; i--) { pParameterCallable.call(this.get(i)); }
	}

	public void call(final IMatcher<T> pMatcher, final ParameterCallable<T> pParameterCallable) {
		for(int i = this.size() - 1; i >= 0; i--) { final T item = this.get(i); if(pMatcher.matches(item)) { pParameterCallable.call(item); } }
	}
}
