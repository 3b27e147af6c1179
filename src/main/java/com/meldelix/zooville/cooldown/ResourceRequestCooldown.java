/*
 * Declares a cooldown with no behavior beyond its base class, registered under its own simple
 * class name as type.
 */
package com.meldelix.zooville.cooldown;

import com.meldelix.mobileville.cooldown.BaseCooldown;

import java.util.List;

public class ResourceRequestCooldown extends BaseCooldown {

    public ResourceRequestCooldown(List<Long> times, long cooldownPeriod, long currentServerTime) {
        super(ResourceRequestCooldown.class.getSimpleName(), times, cooldownPeriod, currentServerTime);
    }
}
