/*
 * Declares a cooldown with no behavior of its own, registered under its simple class name as type.
 */
package com.meldelix.zooville.cooldown;

import com.meldelix.mobileville.cooldown.BaseCooldown;

import java.util.List;

public class SendGiftCooldown extends BaseCooldown {

    public SendGiftCooldown(List<Long> times, long cooldownPeriod, long currentServerTime) {
        super(SendGiftCooldown.class.getSimpleName(), times, cooldownPeriod, currentServerTime);
    }

}
