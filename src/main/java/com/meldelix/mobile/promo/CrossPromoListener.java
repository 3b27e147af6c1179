/*
 * Callbacks that report the outcome of a cross promotion's server calls.
 */
package com.meldelix.mobile.promo;

public interface CrossPromoListener {
    void promoAccepted(CrossPromo promo);

    void promoViewed(CrossPromo promo);

    void promoFailed(CrossPromo promo);
}
