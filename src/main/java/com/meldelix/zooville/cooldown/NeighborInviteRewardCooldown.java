/*
 * Cooldown whose key is tied to one invite reward step, so each step is tracked separately.
 */
package com.meldelix.zooville.cooldown;

import com.meldelix.mobileville.cooldown.BaseCooldown;
import com.meldelix.toybox.utils.StringUtils;

import java.util.List;

public class NeighborInviteRewardCooldown extends BaseCooldown {
    protected int _step = 0;

    public NeighborInviteRewardCooldown(List<Long> times, long cooldownPeriod, int step, long currentServerTime) {
        super(NeighborInviteRewardCooldown.class.getSimpleName(), times, cooldownPeriod, currentServerTime);
        this._step = step;
        // Key is the MD5 hex digest of the type followed by "step" and the number; for type T and
        // step 3 that is the digest of "Tstep3".
        this._key = StringUtils.md5HexDigest(String.format("%sstep%d", new Object[]{this._type, Integer.valueOf(this._step)}));
    }
}
