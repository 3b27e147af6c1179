/*
 * Lists entity life stages with string keys and bit-flag values; each lookup by key, ordinal or
 * value falls back to ADULT, which getDefault also returns.
 */
package com.meldelix.mobileville.enums;

public enum EntityStage
{
	ADULT("Adult"),
	BABY("Baby"),
	NEST("Nest"),
	EGG("Egg"),
	WITHERED("Withered"),
	UNNAMED("Unnamed");
	
    private final String mKey;
	
	EntityStage(String key)
	{
		mKey = key;
	}
	
	public int getValue()
	{
		// ADULT is ordinal 0 and gets 0; BABY 1, NEST 2, EGG 4, WITHERED 8, UNNAMED 16.
		return this.ordinal() == 0 ? this.ordinal() : 1 << (this.ordinal() - 1);
	}
	
	public String getKey ()
    {
        return mKey;
    }
	
    public static EntityStage getEntityStageByKey(String key)
    {
        // A null or unknown key returns ADULT, so callers cannot tell a miss from a real "Adult"
        // key.
        EntityStage retType = ADULT;

        if (key != null)
        {
            for (EntityStage type : EntityStage.values())
            {
                if (key.equals(type.getKey()))
                {
                    retType = type;
                    break;
                }
            }
        }
        return retType;
    }
    
    public static EntityStage getEntityStageByOrdinal(int ordinal)
    {
        EntityStage retType = ADULT;
        for (EntityStage type : EntityStage.values())
        {
            if (ordinal == type.ordinal())
            {
                retType = type;
                break;
            }
        }
        return retType;
    }
    
    public static EntityStage getEntityStageByValue(int value)
    {
    	EntityStage retType = ADULT;
        // Value 0 and any unmatched value, such as 3, both give ADULT.
        for (EntityStage type : EntityStage.values())
        {
            if (value == type.getValue())
            {
                retType = type;
                break;
            }
        }
        return retType;
    }
    
    public static EntityStage getDefault (){
    	return ADULT;
    }
}
