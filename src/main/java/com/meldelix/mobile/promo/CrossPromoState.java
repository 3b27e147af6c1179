/*
 * Lifecycle states of a cross promotion; CrossPromo reads numeric states by these ordinals.
 */
package com.meldelix.mobile.promo;

public enum CrossPromoState {
    New,
    Viewed,
    Completed,
    RewardPending,
    Rewarded
}
