// Stand-in for the AndEngine 2D engine (org.andengine.input.touch.detector.*): a gesture detector fed with
// scene touch events; onSceneTouchEvent hands them to onManagedTouchEvent while enabled.
package org.andengine.input.touch.detector;

import org.andengine.entity.scene.Scene;
import org.andengine.input.touch.TouchEvent;

public abstract class BaseDetector implements Scene.IOnSceneTouchListener {
	protected static final int INVALID_POINTER_ID = -1;

	protected boolean mEnabled = true;

	public boolean isEnabled() { return this.mEnabled; }
	public void setEnabled(final boolean pEnabled) { this.mEnabled = pEnabled; }

	public abstract void reset();

	protected abstract boolean onManagedTouchEvent(final TouchEvent pSceneTouchEvent);

	@Override
	public boolean onSceneTouchEvent(final Scene pScene, final TouchEvent pSceneTouchEvent) {
		return this.onTouchEvent(pSceneTouchEvent);
	}

	public boolean onTouchEvent(final TouchEvent pSceneTouchEvent) {
		return this.mEnabled && this.onManagedTouchEvent(pSceneTouchEvent);
	}
}
