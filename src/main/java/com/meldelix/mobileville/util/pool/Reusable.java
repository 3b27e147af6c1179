/*
 * Callbacks that an ObjectPool invokes when an item is handed out and when it is returned.
 */
package com.meldelix.mobileville.util.pool;

public interface Reusable {
    public void onObtain();

    public void onRecycle();
}
