package com.meldelix.mobileville.interfaces;

import com.meldelix.mobileville.controller.VilleController;
import com.meldelix.mobileville.enums.ResourceType;

import java.util.Comparator;

/**
 * A simple interface you can put on a drawable to allow you to stuff it in the market cabinet cards without creating
 * separate logic to handle it.
 *
 */
public interface IMarketCard {
    boolean storeItemSelected();
    MarketComparator ASC_PRIORITY_AND_LOCKED_COMPARATOR = new MarketComparator();

    ResourceType getResourceType();

    int getResourceCost();

    String getStoreImageURL();

    int getStorePriority();

    String getProtoName();

    String getStoreCategory();

    void setLocked(boolean isLocked);

    boolean isLocked();

    int getBuildLimit();


    /**
     * Sorts unlocked cards before locked ones, then by ascending store priority.
     */
    static class MarketComparator implements Comparator<IMarketCard> {

        private VilleController _controller;
        /**
         * setController must be called before sorting; compare uses the controller without a null
         * check.
         */
        public void setController(VilleController controller) {
            if (_controller != controller) {
                _controller = controller;
            }
        }

        @Override
        public int compare(IMarketCard lhs, IMarketCard rhs) {
            // Priorities are subtracted, so values far enough apart to overflow int would sort
            // wrongly.
            return _controller.isLocked(lhs) == _controller.isLocked(rhs) ?
                    lhs.getStorePriority() - rhs.getStorePriority() :
                    _controller.isLocked(lhs) ? 1 : -1;

        }
    }
}
