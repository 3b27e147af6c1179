/*
 * Community user categories, each with a string key and a bit-flag value, plus a lookup from key
 * to category.
 */
package com.meldelix.zooville.social;

public enum CommunityUserType
{
    UNSPECIFIED(""), MEMBER("Member"), VISITOR("Visitor"), NEIGHBOR("Neighbor");

	private final String _key;

	CommunityUserType(final String key) {
		this._key = key;
	}
	
	public int getValue() {
		// Gives UNSPECIFIED 0 and each later constant its own bit: MEMBER 1, VISITOR 2, NEIGHBOR
		// 4.
		return (this.ordinal() == 0) ? this.ordinal() : 1 << (this.ordinal()-1);
	}
	
	public String getKey() {
		return this._key;
	}
	
	/**
	 * A null or unmatched key yields UNSPECIFIED, as does the empty string, which is UNSPECIFIED's
	 * own key.
	 */
	public static CommunityUserType getAnimalInterationType(String key) {

        CommunityUserType retType = UNSPECIFIED;
		
		if (key != null) {
			
			for (CommunityUserType type : CommunityUserType.values()) {
				if (key.equals(type.getKey())) {
					retType = type;
					break;
				}
			}
		}
		
		return retType;		
	}
}
