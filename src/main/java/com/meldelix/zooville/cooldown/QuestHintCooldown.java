/*
 * Cooldown tied to one quest, so hints for different quests time out independently.
 */
package com.meldelix.zooville.cooldown;

import com.meldelix.mobileville.cooldown.BaseCooldown;
import com.meldelix.toybox.utils.StringUtils;

import java.util.List;

public class QuestHintCooldown extends BaseCooldown {

    protected String _questId;

    public QuestHintCooldown(List<Long> times, long cooldownPeriod, String questId, long currentServerTime) {
        super(QuestHintCooldown.class.getSimpleName(), times, cooldownPeriod, currentServerTime);
        this._questId = questId;
        // Key is the MD5 hex digest of the type, ",questId:" and the quest id; quest "q1" gives
        // the digest of "<type>,questId:q1".
        this._key = StringUtils.md5HexDigest(String.format("%s,questId:%s", new Object[]{this._type, this._questId}));
    }
}
