/*
 * Declares a cooldown with no behavior beyond its base class, registered under its own simple
 * class name as type.
 */
package com.meldelix.zooville.cooldown;

import com.meldelix.mobileville.cooldown.BaseCooldown;

import java.util.List;

public class ResourceRespondCooldown extends BaseCooldown {

    public ResourceRespondCooldown(List<Long> times, long cooldownPeriod, long currentServerTime) {
        super(ResourceRespondCooldown.class.getSimpleName(), times, cooldownPeriod, currentServerTime);
    }
}
