/*
 * Moves Visuals onto a VilleLayer through pooled runnables. AndEngine's RunnablePoolUpdateHandler
 * runs each posted item on a later engine update and then recycles it. A caller obtains an item,
 * sets both the visual and the target layer, then posts it. Either field left unset makes run
 * throw a NullPointerException.
 */
package com.meldelix.mobileville.renderer.entity.visual.util;

import com.meldelix.mobileville.renderer.entity.visual.VilleLayer;
import com.meldelix.mobileville.renderer.entity.visual.Visual;

import org.andengine.util.adt.pool.RunnablePoolItem;
import org.andengine.util.adt.pool.RunnablePoolUpdateHandler;

public class UpdateParentRunnablePoolUpdateHandler extends RunnablePoolUpdateHandler<UpdateParentRunnablePoolUpdateHandler.UpdateParentRunnablePoolItem> {
	public UpdateParentRunnablePoolUpdateHandler() {
		super();
	}
	
	/**
	 * The pool sizing is passed through unchanged: items created up front, items added when the
	 * pool runs dry, and a cap on idle items kept.
	 */
	public UpdateParentRunnablePoolUpdateHandler(int pInitialPoolSize,
			int pGrowth, int pMaxAvailableItems) {
		super(pInitialPoolSize, pGrowth, pMaxAvailableItems);
	}

	public UpdateParentRunnablePoolUpdateHandler(int pInitialPoolSize,
			int pGrowth) {
		super(pInitialPoolSize, pGrowth);
	}

	public UpdateParentRunnablePoolUpdateHandler(int pInitialPoolSize) {
		super(pInitialPoolSize);
	}

    @Override
    protected UpdateParentRunnablePoolItem onAllocatePoolItem() {
            return new UpdateParentRunnablePoolItem();
    }

    /** Pooled task that moves a visual from its current parent onto another layer. */
    public static class UpdateParentRunnablePoolItem extends RunnablePoolItem {
            private Visual<?> _visual;
            private VilleLayer _parent;

            public UpdateParentRunnablePoolItem() { }

            public void setVisual(Visual<?> pVisual) {
            	_visual = pVisual;
            }

            public void setParent (VilleLayer pParent) {
            	_parent = pParent;
            }

            @Override
            public void run() {
            	// Detaching first takes the visual off its old parent before attachVisual adds it
            	// to the new layer.
            	_visual.detachFromParent();
            	_parent.attachVisual(_visual);
            }

            @Override
            protected void onRecycle() {
            	// Clearing both references on recycle stops an idle pooled item from holding a
            	// visual or layer. A reused item must therefore be set up again before it is
            	// posted.
            	_visual = null;
            	_parent = null;
            }
    }
}
