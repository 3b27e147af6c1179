/*
 * Receives taps from the market grid, each identified by the item's flat index.
 */
package com.meldelix.zooville.ui.marketplace;

public interface GridItemClickCallback {
    void gridItemClicked(int index);
    void expandNowClicked(int index, MarketGridItemCell sender);
}
