/*
 * Callback receiving a fruit drop together with a success flag.
 */
package com.meldelix.zooville.fruitdrop;

import com.meldelix.zooville.visual.fruitdrop.FruitDrop;

public interface FruitDropListener {
    public void onDropFruit(FruitDrop drop, boolean success);
}
