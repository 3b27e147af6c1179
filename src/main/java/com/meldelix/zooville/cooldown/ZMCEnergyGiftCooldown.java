/*
 * Energy gift cooldown with one fixed key shared by every instance and a per-period cap read from
 * configuration.
 */
package com.meldelix.zooville.cooldown;

import com.meldelix.mobile.config.BaseConfig;
import com.meldelix.mobileville.cooldown.BaseCooldown;

import java.util.List;

public class ZMCEnergyGiftCooldown extends BaseCooldown {
    public ZMCEnergyGiftCooldown(List<Long> times, long cooldownPeriod, long currentServerTime) {
        super(ZMCEnergyGiftCooldown.class.getSimpleName(), times, cooldownPeriod, currentServerTime);
        // Replaces any key with a fixed literal, so every instance shares one key.
        this._key = "vugKX9B5";
    }

    /**
     * Cap comes from the config entry "ZMCEnergyCapAmount".
     */
    public int getMaxAllowedInPeriod(BaseConfig config) {
        return config.getInt("ZMCEnergyCapAmount");
    }
}
