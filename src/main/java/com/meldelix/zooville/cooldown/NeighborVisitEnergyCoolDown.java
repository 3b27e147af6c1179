/*
 * Neighbor-visit energy cooldown with one fixed key shared by every instance and a per-period cap
 * read from configuration.
 */
package com.meldelix.zooville.cooldown;

import com.meldelix.mobile.config.BaseConfig;
import com.meldelix.mobileville.cooldown.BaseCooldown;

import java.util.List;

public class NeighborVisitEnergyCoolDown extends BaseCooldown {
    public NeighborVisitEnergyCoolDown(List<Long> times, long cooldownPeriod, long currentServerTime) {
        super(NeighborVisitEnergyCoolDown.class.getSimpleName(), times, cooldownPeriod, currentServerTime);
        // Replaces any key with a fixed literal, so every instance shares one key whatever its
        // times or period.
        this._key = "YFqUI01svw4S";
    }

    /**
     * Cap comes from the config entry "NeighborVisitEnergyCapAmount" rather than from a constant.
     */
    public int getMaxAllowedInPeriod(BaseConfig config) {
        return config.getInt("NeighborVisitEnergyCapAmount");
    }
}
