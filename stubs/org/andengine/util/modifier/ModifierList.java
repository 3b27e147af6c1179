// Stand-in for the AndEngine 2D engine (org.andengine.*): the modifiers registered on one target,
// updated each frame; finished ones that auto-unregister are dropped.
package org.andengine.util.modifier;

import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.util.adt.list.SmartList;

public class ModifierList<T> extends SmartList<IModifier<T>> implements IUpdateHandler {
	private static final long serialVersionUID = 1610345592534873475L;

	private final T mTarget;

	public ModifierList(final T pTarget) {
		super();
		this.mTarget = pTarget;
	}

	public T getTarget() { return this.mTarget; }

	/** Updates from the last to the first, so modifiers added or removed by a listener are safe. */
	@Override
	public void onUpdate(final float pSecondsElapsed) {
		for(int i = this.size() - 1; i >= 0; i--) {
			if(i >= this.size()) {
				continue;
			}
			final IModifier<T> modifier = this.get(i);
			modifier.onUpdate(pSecondsElapsed, this.mTarget);
			if(modifier.isFinished() && modifier.isAutoUnregisterWhenFinished()) {
				this.remove(modifier);
			}
		}
	}

	@Override
	public void reset() {
		for(int i = this.size() - 1; i >= 0; i--) {
			this.get(i).reset();
		}
	}
}
