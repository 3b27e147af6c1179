package com.meldelix.mobileville.enums;

/*! \brief Enum of post feed types that appear in the Newsfeed for a user
 */
public enum PostFeedType {
    LEVEL_UP("Level up"),
    NEW_CITY("new city"),
    NEIGHBOR_VISIT("neighbor visit"),
    NEIGHBOR_INVITE("neighbor invite"),
    REPUTATION_UP("Reputation up"),
    NEW_BABY("New Baby")
    ;
    
    /**
     * Public and not final, so callers can reassign the label; every enum constant shares one
     * instance for the whole program.
     */
    public String _key;
    
    private PostFeedType(String key){
        _key = key;
    }
}
