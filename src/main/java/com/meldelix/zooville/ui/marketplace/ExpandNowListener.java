/*
 * Callbacks a market cell sends when expand-now is tapped or its cooldown ends.
 */
package com.meldelix.zooville.ui.marketplace;

public interface ExpandNowListener {
    void expandNowClicked(MarketGridItemCell sender);
    void cooldownCompleted();
}
