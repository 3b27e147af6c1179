package com.meldelix.mobileville.controller;

/**
 * @description
 *    Interface class that provides a method to check ownership of any expansion by the player.
 */
public interface IExpansionOwnageProvider {
    
    /**
     * @Description
     *    Method that checks for whether an expansion is owned.
     */

    public boolean ownsExpansion(final int ownerId, final int expansionId);
}
