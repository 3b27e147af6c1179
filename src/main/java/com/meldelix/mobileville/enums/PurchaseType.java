/*
 * Maps purchase currency strings to two constants, each with a key for lookup, a lowercase JSON
 * key and an ordinal-derived value.
 */
package com.meldelix.mobileville.enums;

public enum PurchaseType {
	PURCHASE_TYPE_GOLD("Gold"),
	PURCHASE_TYPE_CASH("Cash");

	private final String mKey;

	PurchaseType(String key){
		mKey = key;
	}

	public static PurchaseType[] getTypes(){
		PurchaseType types[] = {PURCHASE_TYPE_GOLD, PURCHASE_TYPE_CASH};

		return types;
	}

	/**
	 * Ordinal 0 gives 0 and any other ordinal n gives 1 << (n - 1), so GOLD is 0 and CASH is 1.
	 */
	public int getValue() { return ordinal() == 0 ? ordinal() : 1 << (ordinal() - 1); }

	public String getKey() {
		return mKey;
	}

	public String getJSONKey() {
		return mKey.toLowerCase();
	}

	public static PurchaseType getPurchaseTypeByKey(String key) {

		// A null or unmatched key falls back to GOLD, not to an unspecified value.
		PurchaseType retType = PurchaseType.PURCHASE_TYPE_GOLD;

		if(key != null){
			for (PurchaseType type : PurchaseType.values()) {
				if (key.equals(type.getKey())) {
					retType = type;
					break;
				}
			}
		}

		return retType;
	}

}
