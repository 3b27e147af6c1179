/*
 * Declares a cooldown with no behavior of its own, registered under its simple class name as type.
 */
package com.meldelix.zooville.cooldown;

import com.meldelix.mobileville.cooldown.BaseCooldown;

import java.util.List;

public class StateChangeCooldown extends BaseCooldown {

    public StateChangeCooldown(List<Long> times, long cooldownPeriod, long currentServerTime) {
        super(StateChangeCooldown.class.getSimpleName(), times, cooldownPeriod, currentServerTime);
    }
}
