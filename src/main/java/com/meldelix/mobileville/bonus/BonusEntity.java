package com.meldelix.mobileville.bonus;

/**
 * Common interface for all {@link BaseEntity} that can modify reward calculation in some way.
 * 
 * @see {@link BonusManager#onEntityPlayStateChanged(BaseEntity))}.
 * 
 */
public interface BonusEntity {

    /**
     * @return true if the other entity is of the same type.
     */
    public boolean isSameType(BonusEntity other);

    /**
     * Show bonus display for an entity if that entity is capable of showing it, otherwise, do
     * nothing. {@link BonusRecipient} and {@link BonusDecoration} can show bonus styles while
     * {@link BonusCarrier} is not. Invoked off the main thread.
     * 
     * @param baseRewardsAddition
     *            - additional gold from base rewards.
     * @param bonusPercent
     *            - percentage bonus to base rewards.
     * @param forRecipient
     *            - true when shown for the placement entity that is not a bonus recipient.
     */
    public void showBonusDisplay(int baseRewardsAddition, int bonusPercent, boolean forRecipient);

    /**
     * Clear bonus display if it has bonus display active. Invoked off the main thread.
     */
    public void clearBonusDisplay();

    /**
     * Show bonus highlight for an entity if that entity is a {@link BonusEntity}. Invoked off the
     * main thread.
     */
    public void showBonusHighlight();

    /**
     * Hide bonus highlight for an entity if that entity is a {@link BonusEntity}. Invoked off the
     * main thread.
     */
    public void hideBonusHighlight();

}
