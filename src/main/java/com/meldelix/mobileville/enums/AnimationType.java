/*
 * Maps animations (idles, attention poses, eight move directions and work actions) to string keys,
 * with a lookup from a key back to its constant.
 */
package com.meldelix.mobileville.enums;

public enum AnimationType
{
	 ANIMATION_TYPE_UNSPECIFIED(""),
	 ANIMATION_TYPE_IDLE("Idle"),
	 ANIMATION_TYPE_IDLE_VARIATION1("IdleVariation1"),
	 ANIMATION_TYPE_IDLE_VARIATION2("IdleVariation2"),
	 ANIMATION_TYPE_ATTENTION_SOUTH_WEST("AttentionSouthWest"),
	 ANIMATION_TYPE_ATTENTION_SOUTH_EAST("AttentionSouthEast"),
	 ANIMATION_TYPE_MOVE_NORTH("MoveNorth"),
	 ANIMATION_TYPE_MOVE_NORTH_EAST("MoveNorthEast"),
	 ANIMATION_TYPE_MOVE_EAST("MoveEast"),
	 ANIMATION_TYPE_MOVE_SOUTH_EAST("MoveSouthEast"),
	 ANIMATION_TYPE_MOVE_SOUTH("MoveSouth"),
	 ANIMATION_TYPE_MOVE_SOUTH_WEST("MoveSouthWest"),
	 ANIMATION_TYPE_MOVE_WEST("MoveWest"),
	 ANIMATION_TYPE_MOVE_NORTH_WEST("MoveNorthWest"),
     ANIMATION_TYPE_HELP_PRODUCE("HelpProduce"),
     ANIMATION_TYPE_HELP_BUILD("HelpBuild"),
     ANIMATION_TYPE_PRODUCE("Produce"),
     ANIMATION_TYPE_CONSTRUCTION("Construction");
	 
	 /**
	  * Set once in the constructor; not final, though nothing here reassigns it.
	  */
	 private String mKey;
	 
	 AnimationType(String key)
	 {
		 mKey = key;
	 }
	 
	 public String getKey()
	 {
		 return mKey;
	 }
	 
	 public static AnimationType getAnimationTypeByKey(String pKey)
	 {
		 AnimationType retType = ANIMATION_TYPE_UNSPECIFIED;
		 // A null key skips the search and yields UNSPECIFIED, as does any key without an exact,
		 // case-sensitive match; the loop stops at the first hit.
		 if(pKey != null)
		 {
			 for(AnimationType type : AnimationType.values())
			 {
				if(pKey.equals(type.getKey()))
				{
					retType = type;
					break;					
				}
			 }
		 }
		 return retType;
	 }
}
