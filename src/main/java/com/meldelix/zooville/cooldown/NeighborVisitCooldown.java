/*
 * Cooldown for visiting one neighbor, keyed by the neighbor's id so each neighbor has its own
 * timer.
 */
package com.meldelix.zooville.cooldown;

import com.meldelix.mobileville.cooldown.BaseCooldown;
import com.meldelix.toybox.utils.StringUtils;

import java.util.List;

public class NeighborVisitCooldown extends BaseCooldown {

    protected String _neighborId;

    public NeighborVisitCooldown(List<Long> times, long cooldownPeriod, String neighborId, long currentServerTime) {
        super(NeighborVisitCooldown.class.getSimpleName(), times, cooldownPeriod, currentServerTime);
        this._neighborId = neighborId;
    }

    public NeighborVisitCooldown(List<Long> times, long cooldownPeriod, long currentServerTime) {
        super(NeighborVisitCooldown.class.getSimpleName(), times, cooldownPeriod, currentServerTime);
        // Empty id until setNeighborId supplies one.
        this._neighborId = "";
    }

    /**
     * The key is cached on first getKey, so changing the id afterwards does not change an already
     * built key.
     */
    public void setNeighborId(String neighborId) {
        this._neighborId = neighborId;
    }

    public String getNeighborId() {
        return this._neighborId;
    }

    /**
     * Builds the key lazily when none is set, as the MD5 hex digest of the type plus
     * ",recipientId:" plus the id; for id "42" that is the digest of "<type>,recipientId:42".
     */
    public String getKey() {
        if(this._key == null) {
            this._key = StringUtils.md5HexDigest(String.format("%s,recipientId:%s", new Object[]{this._type, this._neighborId}));
        }

        return this._key;
    }
}
