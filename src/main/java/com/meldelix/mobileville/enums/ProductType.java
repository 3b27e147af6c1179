/*
 * Maps product type strings to enum constants. getProductTypeForKey walks values() in declaration
 * order with a case-sensitive equals and returns PRODUCT_TYPE_UNSPECIFIED for a null or unmatched
 * key.
 */
package com.meldelix.mobileville.enums;

public enum ProductType {
	AUTO_PRODUCING("AutoProducing"),
	SHIFT("Shift"),
	CIVILIAN("Civilian"),
	EVENT("Event"),
	FRIEND_INSTALLATION("FriendInstallation"),
	CRAFT("Craft"),
	BUSINESS_OWNER("BusinessOrder"),
	PRODUCT_TYPE_UNSPECIFIED("");

	private String mKey;

	ProductType(String key) {
		mKey = key;
	}

	public String getKey() {
		return mKey;
	}

	// Counts the types without PRODUCT_TYPE_UNSPECIFIED
	public static int getNumberOfTypes() {
		// Hard-coded count of the seven constants declared before PRODUCT_TYPE_UNSPECIFIED, so it
		// must be changed by hand when a type is added.
		return 7;
	}

	public static ProductType getProductTypeForKey(String key) {
		ProductType retType = ProductType.PRODUCT_TYPE_UNSPECIFIED;

		if(key != null){
			for (ProductType type : ProductType.values()) {
				if (key.equals(type.getKey())) {
					retType = type;
					break;
				}
			}
		}

		return retType;
	}
}
