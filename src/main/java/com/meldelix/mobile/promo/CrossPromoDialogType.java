/*
 * Selects which dialog variant, and which text keys, a cross promotion shows.
 */
package com.meldelix.mobile.promo;

public enum CrossPromoDialogType {
    Offer,
    Reward,
    Completed
}
