package com.meldelix.mobileville.bonus;

/**
 * Common interface for all BaseEntity that provides as bonuses to be inherited by a chain of
 * {@link BonusRecipient}s
 * 
 * Only {@link BonusSource} and {@link BonusCarrier} are decorators which give bonuses.
 * 
 * @see {@link BonusManager#onEntityPlayStateChanged(BaseEntity))}.
 * 
 */
public interface BonusSource extends BonusDecoration {

}
