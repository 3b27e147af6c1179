/*
 * Base class for pooled items that remember the pool they came from and hand themselves back to it
 * on recycle, so callers need not hold the pool.
 */
package com.meldelix.mobileville.util.pool;

public abstract class BaseReusableObject implements Reusable {
    protected ObjectPool<? extends BaseReusableObject> mParent;

    public BaseReusableObject(ObjectPool<? extends BaseReusableObject> pParent) {
        super();
        mParent = pParent;
    }

    public ObjectPool<? extends BaseReusableObject> getParent() {
        return mParent;
    }

    public boolean isFromPool(final ObjectPool<? extends Reusable> pPool) {
        return pPool == mParent;
    }

    public void recycle() {
        if (mParent == null) {
            throw new IllegalStateException("Item already recycled!");
        }
        // The pool checks that this item is really its own before recycling it.
        mParent.recycle(this);
    }
}
