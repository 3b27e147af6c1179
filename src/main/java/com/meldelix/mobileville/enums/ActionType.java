/*
 * Enumerates action kinds, each with a lookup key and a bit-flag value derived from its position.
 */
package com.meldelix.mobileville.enums;

public enum ActionType
{
	ACTION_TYPE_NONE(""),
	ACTION_TYPE_MOVE("Move"),
	ACTION_TYPE_PRODUCE("Produce"),
	ACTION_TYPE_HELP_PRODUCE("HelpProduce"),
	ACTION_TYPE_BUILD("Build"),
	ACTION_TYPE_HELP_BUILD("HelpBuild"),
	ACTION_TYPE_CREATE("Create"),
	ACTION_TYPE_WANDER("Wander"),
	ACTION_TYPE_HARVEST_ENTITY(""),
	ACTION_TYPE_FADE(""),
	ACTION_TYPE_HIRED_CIVILIAN(""),
	ACTION_TYPE_GIFT(""),
	ACTION_TYPE_HAS_QUEST(""),
	ACTION_TYPE_MOVED_IN_CIVILIAN(""),
	ACTION_TYPE_BUILD_UP_PROGRESS(""),
	ACTION_TYPE_ENTER(""),
	ACTION_TYPE_DIRECT_MOVE("");
	
	private final String _key;

	ActionType(String key)
	{
		_key = key;
	}
	
	public int getValue()
	{
		// Ordinal 0 gives 0 and each later constant one bit: MOVE (ordinal 1) gives 1, BUILD
		// (ordinal 4) gives 8.
		return this.ordinal() == 0 ? this.ordinal() : 1 << (this.ordinal() - 1);
	}
	
	public String getKey ()
    {
        return _key;
    }
	
	public static ActionType getEntityTypeByKey(String key)
	{
        ActionType retType = ACTION_TYPE_NONE;

		// Null or empty keys skip the search and return NONE; otherwise the first exact,
		// case-sensitive key match wins.
		if ( (key != null) && (key.length() > 0) )
		{
            for (ActionType type : ActionType.values())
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
}
