package com.meldelix.mobileville.bonus;

/**
 * Common interface for all {@link BaseEntity} that inherits bonuses from {@link BonusSource}
 * entities but on a chain of connected {@link BonusCarrier}s.
 * 
 * A {@link BonusRecipient} is also displays the cumulative effective of its bonuses.
 * 
 * @see {@link BonusManager#onEntityPlayStateChanged(BaseEntity))}.
 * 
 */
public interface BonusRecipient extends BonusEntity {

    /**
     * @return true if the {@link BaseEntity} can receive bonuses in the current state.
     */
    public boolean canInheritBonuses();

}
