/*
 * Ranks entity rarity from COMMON to EPIC, each level carrying a display key, a lowercase JSON key
 * and a bit-flag value. Helpers map keys, values and ordinals back to a level, raise a parent's
 * rarity one step for offspring, and draw a random level up to a cap from the getTypes array.
 */
package com.meldelix.mobileville.enums;

import org.andengine.util.math.MathUtils;

public enum EntityRarityType implements Comparable<EntityRarityType>
{
	UNSPECIFIED(""),
	COMMON("Common"),
	UNCOMMON("Uncommon"),
	RARE("Rare"),
	EPIC("Epic");

    private final String mKey;
    
	EntityRarityType(String key)
	{
		mKey = key;
	}
	
	public static EntityRarityType[] getTypes()
	{
		return new EntityRarityType[] { COMMON, UNCOMMON, RARE, EPIC };
	}
	
	public int getValue()
	{
		// UNSPECIFIED gives 0, then COMMON 1, UNCOMMON 2, RARE 4, EPIC 8, so values also rank the
		// levels.
		return this.ordinal() == 0 ? this.ordinal() : 1 << (this.ordinal() - 1);
	}
	
	public String getKey ()
    {
        return mKey;
    }
	
	public String getJSONKey ()
    {
        return mKey.toLowerCase();
    }
	
    public int compare(Object another)
    {
        int retVal = 0;
        // Non-rarity arguments, including null, compare equal; otherwise RARE against COMMON (4 vs
        // 1) gives a positive result.
        if (another instanceof EntityRarityType)
        {
            EntityRarityType that = (EntityRarityType) another;
            retVal = Double.compare(this.getValue(), that.getValue());
        }
        return retVal;
    }
	
	public boolean isMaxRarity()
	{
		return this == EntityRarityType.EPIC;
	}
	
    public static EntityRarityType getEntityRarityTypeByKey(String key)
    {
        EntityRarityType retType = UNSPECIFIED;

        if (key != null)
        {
            for (EntityRarityType type : EntityRarityType.values())
            {
                // Matching ignores case, so "rare" gives RARE; null or unknown keys give
                // UNSPECIFIED.
                if (key.equalsIgnoreCase(type.getKey()))
                {
                    retType = type;
                    break;
                }
            }
        }

        return retType;
    }
    
    public static EntityRarityType getRandomType(EntityRarityType pTypeMax)
    {
    	
    	// A cap outside getTypes, such as UNSPECIFIED, leaves max at 0 so the draw is always
    	// COMMON; a null cap throws in equals.
    	int max = 0;
    	EntityRarityType[] types = getTypes();
    	for(int i = 0 ; i < types.length; ++i)
    	{
    		if(pTypeMax.equals(types[i]))
    		{
    			max = i;
    			break;
    		}
    	}
    	
    	// A cap of RARE (index 2) yields COMMON, UNCOMMON or RARE.
    	int random = MathUtils.random(0, max);
    	EntityRarityType retType = types[random];  	
    	return retType;
    }
    
    
    public static EntityRarityType getBabyRarity(EntityRarityType parentRarity)
    {
    	EntityRarityType babyRarity;
    	
    	// EPIC stays EPIC and UNSPECIFIED maps to UNSPECIFIED; a null parent throws at the switch.
    	switch (parentRarity)
    	{
    	case COMMON:
    		babyRarity = UNCOMMON;
    		break;
    	case UNCOMMON:
    		babyRarity = RARE;
    		break;
    	case RARE:
    		babyRarity = EPIC;
    		break;
    	case EPIC:
    		babyRarity = EPIC;
    		break;
    	default:
    		babyRarity = UNSPECIFIED;
    		break;
    	}

    	return babyRarity;
    }
	
    public static EntityRarityType getEntityRarityTypeValue(int value)
    {
        EntityRarityType retType = UNSPECIFIED;
        // Inverts getValue: 4 gives RARE; 3 or any unused value gives UNSPECIFIED, like a real 0.
        for (EntityRarityType type : EntityRarityType.values())
        {
            if (value == type.getValue())
            {
                retType = type;
                break;
            }
        }
        return retType;
    }

    public static EntityRarityType getEntityRarityTypeOrdinal(int ordinal)
    {
        EntityRarityType retType = UNSPECIFIED;
        for (EntityRarityType type : EntityRarityType.values())
        {
            if (ordinal == type.ordinal())
            {
                retType = type;
                break;
            }
        }
        return retType;
    }
}
