// Stand-in for the AndEngine 2D engine (org.andengine.util.*): a pooled Runnable.
package org.andengine.util.adt.pool;

public abstract class RunnablePoolItem extends PoolItem implements Runnable {
}
