package com.meldelix.mobileville.proto;

import com.meldelix.mobileville.enums.ResourceType;
import com.meldelix.mobileville.iap.IapProduct;
import com.meldelix.mobileville.interfaces.IMarketCard;

import java.util.Comparator;

/**
 * Abstraction to support currency-based IAP products in the standard MarketCard-based market system.
 */
public class CashProductWrapper implements IMarketCard {
    private IapProduct _product;
    private String _localizedName;

    /**
     * Sort comparator for cash product items. Sorting based on the quantity earned from each IAP purchase.
     * Results in ascending order.
     */
    public static Comparator<CashProductWrapper>     IAP_ITEMS_COMPARATOR = new Comparator<CashProductWrapper>() {
        /**
         * Compares two IAP products based solely on the {@link IapProduct#_quantity} field.
         * 
         * @return the difference of the quantities of proto1 and proto2
         */
        @Override
        public int compare(CashProductWrapper proto1, CashProductWrapper proto2) {
            // Subtraction can overflow for quantities far apart in sign or magnitude; products are
            // assumed to hold small positive quantities.
            return proto1.getProduct()._quantity - proto2.getProduct()._quantity;
        }
    };

    public CashProductWrapper(IapProduct product, String localizedName) {
        this._product = product;
        this._localizedName = localizedName;
    }

    public IapProduct getProduct() {
        return _product;
    }

    /**
     * Cash products have no build limit, resource cost, lock state or priority in the market, so
     * these return fixed neutral values.
     */
    @Override
    public int getBuildLimit() {
        return 0;
    }

    @Override
    public String getProtoName() {
        return _localizedName;
    }

    @Override
    public int getResourceCost() {
        return 0;
    }

    @Override
    public boolean isLocked() {
        return false;
    }

    @Override
    public void setLocked(boolean locked) {}

    @Override
    public boolean storeItemSelected() {
        return false;
    }

    @Override
    public String getStoreImageURL() {
        return _product._icon;
    }

    @Override
    public String getStoreCategory() {
        // Groups every wrapped IAP product under one store category.
        return "Currency";
    }

    @Override
    public int getStorePriority() {
        return 0;
    }

    @Override
    public ResourceType getResourceType() {
        return ResourceType.UNSPECIFIED;
    }

}
