package com.meldelix.mobileville.enums;

public enum ExpansionPurchaseState 
{
    /**
     * Ordinals may be stored; keep this order.
     */
    NOT_OWNED,             //expansion is not owned
    CASH,               //expansion owned because it was bought with cash
    COINS,         //expansion owned because it was bought with coins
    OWNED_AT_START,     //this expansion is owned at the start of the game
    UNDER_CONSTRUCTION;   //this expansion is being built on site

    /**
     * Unknown ordinals read as NOT_OWNED.
     */
    static public ExpansionPurchaseState getStateByOrdinal(int pOrdinal)
    {
        ExpansionPurchaseState retState = ExpansionPurchaseState.NOT_OWNED;
        
        for (ExpansionPurchaseState aState : ExpansionPurchaseState.values())
        {
            if (pOrdinal == aState.ordinal())
            {
                retState = aState;
                break;
            }
        }
        
        return retState;
    }
    
    /**
     * Construction is a separate state and is not counted as owned.
     */
    static public boolean isUnderConstruction(ExpansionPurchaseState pExpansionPurchaseState)
    {       
        return pExpansionPurchaseState == ExpansionPurchaseState.UNDER_CONSTRUCTION;        
    }
    
    /**
     * Under construction also counts as not owned.
     */
    static public boolean isNotOwnedState(ExpansionPurchaseState pExpansionPurchaseState)
    {       
        return !isOwnedState(pExpansionPurchaseState);
    }
    
    static public boolean isOwnedState(ExpansionPurchaseState pExpansionPurchaseState)
    {
        boolean retVal = false;
        
        // A null argument throws, because the switch cannot take null.
        switch (pExpansionPurchaseState)
        {
            case CASH:
            case COINS:
            case OWNED_AT_START:
                retVal = true;
                break;
                
            case UNDER_CONSTRUCTION:
            case NOT_OWNED:
            default:
                break; 
        }
        
        return retVal;
    }
}
