/*
 * Lists habitat kinds with string keys and bit-flag values, indexing both in maps filled at class
 * load; lookups that miss return UNSPECIFIED.
 */
package com.meldelix.mobileville.enums;

import java.util.HashMap;
import java.util.Map;

public enum EntitySubHabitatType
{
    SAVANNAH ("Savanna"),
    HOLIDAY ("Holiday"),
    RAINFOREST ("Rainforest"),
    DESERT ("Desert"),
    WATER ("Water"),
    FOREST ("Forest"),
    ARCTIC ("Arctic"),
    MOUNTAIN ("Mountain"),
    JUNGLE ("Jungle"),
    GRASSLAND ("GrassLand"),
    TROPICAL ("Tropical"),
    DINOSAUR ("Dino"),
    UNSPECIFIED("");
	
	private static Map<String, EntitySubHabitatType> keyMap = new HashMap<String, EntitySubHabitatType>();
	private static Map<Integer, EntitySubHabitatType> valueMap = new HashMap<Integer, EntitySubHabitatType>();
	
	private final String mKey;

	static
	{
		for (EntitySubHabitatType e : EntitySubHabitatType.values())
		{
			valueMap.put(e.getValue(), e);
			keyMap.put(e.getKey (), e);
		}
	}
	
	EntitySubHabitatType(String key)
	{
		mKey = key;
	}
	
	public int getValue()
	{		
		// SAVANNAH, at ordinal 0, gets 0; HOLIDAY 1, RAINFOREST 2, DESERT 4, up to DINOSAUR 1024
		// and UNSPECIFIED 2048.
		return this.ordinal() == 0 ? this.ordinal() : 1 << (this.ordinal() - 1);
	}
	
	public String getKey ()
	{
		return mKey;
	}

	public static EntitySubHabitatType getEntitySubTypeHabitatByKey (String key)
	{
		// Matching is exact against the key string, such as "Savanna", not the constant name.
		EntitySubHabitatType result = keyMap.get (key);
		
		if (result == null)
		{
			result = EntitySubHabitatType.UNSPECIFIED;
		}
		
		return result;
	}
	
	public static EntitySubHabitatType getEntitySubTypeHabitatByValue(int value)
    {
		EntitySubHabitatType result = valueMap.get (value);
        
        if (result == null)
        {
        	result = EntitySubHabitatType.UNSPECIFIED;
        }
        
        return result;
    }
    
    public static EntitySubHabitatType getEntitySubTypeHabitatByOrdinal(int ordinal)
    {    	
        // Turns an ordinal into its flag before the map lookup: ordinal 3 gives 4, so DESERT; zero
        // or negative ordinals give 0, so SAVANNAH; too large ones, such as 20, miss and give
        // UNSPECIFIED.
        return getEntitySubTypeHabitatByValue((ordinal > 0) ? 1 << (ordinal - 1) : 0);
    }
}
