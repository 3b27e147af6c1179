/*
 * Maps reward strings to enum constants. Each constant has a primary key and may also have an
 * alternate key, and lookup accepts either form.
 */
package com.meldelix.mobileville.enums;

public enum RewardType {
    GOLD("gold", "Coins"),
    XP("xp", "XP"),
    GOODS("goods"),
    ENERGY("energy"),
    HAPPINESS("happiness"),
    REPUTATION("reputation"),
    PAINT("paint"),
    PLANS("plans"),
    PARTS("parts"),
    POWER("power"),
    BONUS_ITEM("bonusItem"),
    LOVE("love", "Love Potions"),
	CASH("cash"),
    ANIMAL("animal", "Animal"),

    BABY_IN_DELIVERY(""),
    BABY_DELIVERED(""),
    BABY_WITHERED(""),

    UNSPECIFIED("")
    ;
    
    private String _key;
    private String _altKey;
    
    private RewardType(String key){
        _key = key;
		// The one-argument constructor leaves the alternate key null, so only the primary key can
		// match these constants.
		_altKey =null;
    }
	
    private RewardType(String key, String altKey){
		_key = key;
		_altKey = altKey;
	}
    
    public String getKey(){
        return _key;
    }
    
    public static RewardType getRewardTypeByKey(String key){

        RewardType retType = RewardType.UNSPECIFIED;
        
        if(key != null){
	        
	        for (RewardType type : RewardType.values()) {
	            // Either key can match, so "gold" and "Coins" both return GOLD. The first match in
	            // declaration order wins, and a null or unmatched input gives UNSPECIFIED.
	            if(key.equals(type._key) || key.equals(type._altKey)){
	                retType = type;
	                break;
	            }
	        }
        }
        
        return retType;
    }
}
