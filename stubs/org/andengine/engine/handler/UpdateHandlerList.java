// Stand-in for the AndEngine 2D engine (org.andengine.engine.handler.*): a list of update handlers updated together.
package org.andengine.engine.handler;

import java.util.ArrayList;

import org.andengine.util.IMatcher;

public class UpdateHandlerList extends ArrayList<IUpdateHandler> implements IUpdateHandler {
	private static final long serialVersionUID = 1L;

	public UpdateHandlerList() { super(); }
	public UpdateHandlerList(final int pCapacity) { super(pCapacity); }

	// Runs over a copy, so handlers may (un)register handlers while being updated.
	@Override
	public void onUpdate(final float pSecondsElapsed) {
		// This loop and the one in reset run first to last, whereas AndEngine's UpdateHandlerList
		// runs from the last registered handler to the first.
		for(final IUpdateHandler handler : this.toArray(new IUpdateHandler[this.size()])) {
			handler.onUpdate(pSecondsElapsed);
		}
	}

	@Override
	public void reset() {
		for(final IUpdateHandler handler : this.toArray(new IUpdateHandler[this.size()])) {
			handler.reset();
		}
	}

	public boolean removeAll(final IMatcher<IUpdateHandler> pMatcher) {
		boolean removed = false;
		for(int i = this.size() - 1; i >= 0; i--) {
			if(pMatcher.matches(this.get(i))) {
				this.remove(i);
				removed = true;
			}
		}
		return removed;
	}
}
