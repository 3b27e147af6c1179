package com.meldelix.mobileville.bonus;

/**
 * Common interface for all BaseEntity that relays bonuses to other neighboring entities.
 * 
 * @see {@link BonusManager#onEntityPlayStateChanged(BaseEntity))}.
 * 
 */
public interface BonusCarrier extends BonusDecoration {

}
