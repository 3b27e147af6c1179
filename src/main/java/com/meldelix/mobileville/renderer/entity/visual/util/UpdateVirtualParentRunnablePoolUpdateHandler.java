/*
 * Moves a Visual to a different chase visual through pooled runnables. AndEngine's
 * RunnablePoolUpdateHandler runs each posted item on a later engine update and then recycles it. A
 * caller obtains an item, sets the visual and the new chase visual, then posts it. Either field
 * left unset makes run throw a NullPointerException.
 */
package com.meldelix.mobileville.renderer.entity.visual.util;

import com.meldelix.mobileville.renderer.entity.visual.Visual;

import org.andengine.util.adt.pool.RunnablePoolItem;
import org.andengine.util.adt.pool.RunnablePoolUpdateHandler;

public class UpdateVirtualParentRunnablePoolUpdateHandler extends RunnablePoolUpdateHandler<UpdateVirtualParentRunnablePoolUpdateHandler.UpdateVirtualParentRunnablePoolItem> {
	public UpdateVirtualParentRunnablePoolUpdateHandler() {
		super();
	}
	
	/**
	 * The pool sizing is passed through unchanged: items created up front, items added when the
	 * pool runs dry, and a cap on idle items kept.
	 */
	public UpdateVirtualParentRunnablePoolUpdateHandler(int pInitialPoolSize,
			int pGrowth, int pMaxAvailableItems) {
		super(pInitialPoolSize, pGrowth, pMaxAvailableItems);
	}

	public UpdateVirtualParentRunnablePoolUpdateHandler(int pInitialPoolSize,
			int pGrowth) {
		super(pInitialPoolSize, pGrowth);
	}

	public UpdateVirtualParentRunnablePoolUpdateHandler(int pInitialPoolSize) {
		super(pInitialPoolSize);
	}

    @Override
    protected UpdateVirtualParentRunnablePoolItem onAllocatePoolItem() {
            return new UpdateVirtualParentRunnablePoolItem();
    }

    /** Pooled task that re-attaches a visual to a different chase (virtual parent) visual. */
    public static class UpdateVirtualParentRunnablePoolItem extends RunnablePoolItem {
            private Visual<?> _visual;
            private Visual<?> _virtualParent;

            public UpdateVirtualParentRunnablePoolItem() { }

            public void setVisual(Visual<?> pVisual) {
            	_visual = pVisual;
            }

            public void setVirtualParent (Visual<?> pVirtualParent) {
            	_virtualParent = pVirtualParent;
            }

            @Override
            public void run() {
            	// Detaching from the current chase visual first means attachChase links the visual
            	// only to the new virtual parent.
            	_visual.detachFromChaseVisual();
            	_virtualParent.attachChase(_visual);
            }

            @Override
            protected void onRecycle() {
            	// Clearing both references on recycle stops an idle item from holding visuals.
            	// Each reuse needs setVisual and setVirtualParent called again before posting.
            	_visual = null;
            	_virtualParent = null;
            }
    }
}
