/*
 * Names expedition reward kinds by lowercase keys, resolving a key back to its kind.
 */
package com.meldelix.mobileville.enums;

public enum ExpeditionRewardType {
    RESOURCE ("resource"),
    COLLECTIBLE ("collectible"),
    ANIMAL ("animal"),
    UNSPECIFIED("");
    
    private String mKey;
    
    private ExpeditionRewardType (String pKey) {
        mKey = pKey;
    }
    
    public String getKey (){
        return mKey;
    }
    
    public static ExpeditionRewardType getExpeditionRewardTypeByKey (String pKey){
        ExpeditionRewardType retType = UNSPECIFIED;
        
        // Null or unmatched keys, including differently cased ones like "Animal", give
        // UNSPECIFIED; the first exact match wins.
        if (pKey != null){
            for (ExpeditionRewardType type : ExpeditionRewardType.values()){
                if (pKey.equals (type.getKey ())){
                    retType = type;
                    break;
                }
            }
        }
        
        return retType;
    }
}
