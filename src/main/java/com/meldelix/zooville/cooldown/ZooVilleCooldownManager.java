/*
 * Extends the shared cooldown manager with zoo-specific cooldowns kept in the inherited _cooldowns
 * list. constructCooldown maps a type name to a zoo class and passes unknown types to the base.
 * Cleaning, petting and fruit drop timers take their periods from the current level, which
 * setProtoLevel stores and also pushes into existing instances, creating any that are missing.
 * Other helpers track per-neighbor visit cooldowns and per-recipient gift cooldowns and pick the
 * land expansion cooldown whose period follows the coin expansion proto.
 */
package com.meldelix.zooville.cooldown;

import com.meldelix.mobile.config.BaseConfig;
import com.meldelix.mobile.config.BaseUserSettings;
import com.meldelix.mobileville.cooldown.BaseCooldown;
import com.meldelix.mobileville.cooldown.LandExpansionCooldown;
import com.meldelix.mobileville.cooldown.VilleCooldownManager;
import com.meldelix.mobileville.proto.ProtoLevel;
import com.meldelix.mobileville.proto.ProtoUpgrade;

import java.util.ArrayList;
import java.util.List;

public class ZooVilleCooldownManager extends VilleCooldownManager {

    /**
     * Read by constructCooldown for cleaning, fruit drop and petting periods, so it must be set
     * before any of those types is built.
     */
    private ProtoLevel _currentProtoLevel;

    public ZooVilleCooldownManager(BaseConfig _config, BaseUserSettings userSettings, ProtoLevel currentProtoLevel, ProtoUpgrade coinExpansionProto, int expansionCount) {
        super(_config, userSettings, coinExpansionProto, expansionCount);
        // Runs after the base constructor, so the three per-level cooldowns get level periods
        // here.
        setProtoLevel(currentProtoLevel);
    }

    /**
     * The field is assigned first because each getFirst call below may construct a missing
     * cooldown, which reads _currentProtoLevel. With a null level only the field changes and
     * existing periods stay.
     */
    public void setProtoLevel(ProtoLevel level) {
        _currentProtoLevel = level;
        if (level != null) {
            getFirstCleaningStateChangeCooldown()._cooldownPeriodInSeconds = level.getCleaningStateInterval();
            getFirstPettingStateChangeCooldown()._cooldownPeriodInSeconds = level.getPettingStateInterval();
            getFirstFruitDropCooldown()._cooldownPeriodInSeconds = level.getFruitDropInterval();
        }
    }

    protected void adjustInitialCooldowns() {
        super.adjustInitialCooldowns();
        // These calls are kept for their side effect: each creates and registers its cooldown if
        // none is in the list; the return values are unused.
        getFirstCleaningStateChangeCooldown();
        getFirstPettingStateChangeCooldown();
        getFirstFruitDropCooldown();
        adjustLandExpansionCooldown();
    }

    /**
     * Uses the cooldown for the current _expansionCount block, else the one with the longest time
     * left of any block, and sets its period from the coin expansion proto, or 0 when that proto
     * is null. Returns with no change when no land expansion cooldown exists.
     */
    private void adjustLandExpansionCooldown() {
        // land expansion Timeline and regular
        LandExpansionCooldown cooldown = getFirstActiveLandExpansionCooldown(_expansionCount);
        if (cooldown == null) {
            // none for this block, fall back to any land expansion cooldown
            cooldown = getFirstActiveLandExpansionCooldown();
            if (cooldown == null) {
                return;
            }
        }

        cooldown.setCooldownPeriod(_coinExpansionProto == null ? 0 : _coinExpansionProto.getCooldownLengthForExpansion(_expansionCount));
    }

    /**
     * Returns null only for a gift key whose cooldown is still running; types not matched below go
     * to the base implementation.
     */
    protected BaseCooldown constructCooldown(String key, String type, List<Long> times) {
        BaseCooldown newCooldown = null;

        if (CleaningStateChangeCooldown.class.getSimpleName().equals(type)) {
            newCooldown = new CleaningStateChangeCooldown(times, _currentProtoLevel.getCleaningStateInterval(), getServerAdjustedTime());
        }
        else if (FruitDropCooldown.class.getSimpleName().equals(type)) {
            newCooldown = new FruitDropCooldown(times, _currentProtoLevel.getFruitDropInterval(), getServerAdjustedTime());
        }
        else if (NeighborVisitCooldown.class.getSimpleName().equals(type)) {
            // Neighbor visit period comes from config, not from the level.
            newCooldown = new NeighborVisitCooldown(times, _config.getInt("NeighborVisitCooldown"), getServerAdjustedTime());
        }
        else if (PettingStateChangeCooldown.class.getSimpleName().equals(type)) {
            newCooldown = new PettingStateChangeCooldown(times, _currentProtoLevel.getPettingStateInterval(), getServerAdjustedTime());
        }
        else if (SendGiftCooldown.class.getSimpleName().equals(type)) {
            // Prunes before the key scan; the scan still checks expiry itself.
            removeExpiredCooldowns();
            // With a null key there is no duplicate check, so every call yields a new keyless
            // cooldown; startNewSendGiftCooldowns relies on this.
            if (key == null) {
                newCooldown = new SendGiftCooldown(times, _config.getInt("GiftingPerUserTimeLimit"), getServerAdjustedTime());
                newCooldown.setKey(key);
            }
            else {
                // Scans newest to oldest, and the first entry with the same key decides the
                // outcome.
                for (int i = _cooldowns.size() - 1; i >= 0; i--) {
                    BaseCooldown cd = _cooldowns.get(i);
                    
                    if (cd.getKey().equals(key)) {
                        if (!isCooldownExpired(cd)) {
                            // A running cooldown with this key blocks a second one: the caller
                            // receives null.
                            return null;
                        }
                        else {
                            newCooldown = new SendGiftCooldown(times, _config.getInt("GiftingPerUserTimeLimit"), getServerAdjustedTime());
                            newCooldown.setKey(key);
                            // The old entry restarts at the first supplied time, or at now when
                            // times is null or empty; times [1000, 2000] gives reset(1000).
                            long startTime = (times != null && times.size() != 0 ? times.get(0) : getServerAdjustedTime());
                            cd.reset(startTime);
                            break;
                        }
                    }
                }

                // No entry had this key, so a fresh keyed cooldown is made.
                if (newCooldown == null) {
                    newCooldown = new SendGiftCooldown(times, _config.getInt("GiftingPerUserTimeLimit"), getServerAdjustedTime());
                    newCooldown.setKey(key);
                }
            }
        }

        // Still null here only when the type matched none of the branches above.
        if (newCooldown == null) {
            newCooldown = super.constructCooldown(key, type, times);
        }

        return newCooldown;
    }

    public LandExpansionCooldown getFirstActiveLandExpansionCooldown() {
        return getFirstActiveLandExpansionCooldown(Integer.MIN_VALUE);
    }

    /*
     * Returns the "active" (probably unexpired, but not necessarily) LandExpansionCooldown with the
     * highest remaining time or null if there isn't one in the list.
     *
     * If an expansionBlock isn't supplied we'll return the expansion with the longest time remaining.
     * If an expansionBlock is supplied that will be used as a filter. This allows us to support both
     * land expansion and land expansion timeline
     */
    public LandExpansionCooldown getFirstActiveLandExpansionCooldown(int expansionBlock) {
        BaseCooldown retObj = null;
        // Overwritten by the first match, so this starting value is never used in a comparison.
        long longestRemaining = Integer.MIN_VALUE;
        long time = getServerAdjustedTime();

        for (int i = _cooldowns.size() - 1; i >= 0; i--) {
            BaseCooldown cooldown = _cooldowns.get(i);
            
            if (matchActiveLandExpansionCooldown(cooldown, expansionBlock)) {
                if (retObj == null) {
                    retObj = cooldown;
                    longestRemaining = retObj.getTimeRemaining(time);
                }
                else if (cooldown.getTimeRemaining(time) > longestRemaining) {
                    retObj = cooldown;
                    longestRemaining = cooldown.getTimeRemaining(time);
                }
            }
        }

        // Null when nothing matched; the cast holds because only LandExpansionCooldown instances
        // can match.
        return (LandExpansionCooldown)retObj;
    }

    /**
     * Searches from the end, so the most recently added instance wins; when none exists it builds
     * one with an empty key, starts it at the current server time and registers it.
     */
    public CleaningStateChangeCooldown getFirstCleaningStateChangeCooldown() {
        for (int i = _cooldowns.size() - 1; i >= 0; i--) {
            BaseCooldown cooldown = _cooldowns.get(i);
            
            if (cooldown instanceof CleaningStateChangeCooldown) {
                return (CleaningStateChangeCooldown)cooldown;
            }
        }

        BaseCooldown newCooldown = constructCooldown("", CleaningStateChangeCooldown.class.getSimpleName(), null);
        newCooldown.addTime(getServerAdjustedTime());
        addCooldown(newCooldown);

        return (CleaningStateChangeCooldown)newCooldown;
    }

    /**
     * Same lookup as the cleaning variant: newest instance first, else a new one started now and
     * added.
     */
    public PettingStateChangeCooldown getFirstPettingStateChangeCooldown() {
        for (int i = _cooldowns.size() - 1; i >= 0; i--) {
            BaseCooldown cooldown = _cooldowns.get(i);
            
            if (cooldown instanceof PettingStateChangeCooldown) {
                return (PettingStateChangeCooldown)cooldown;
            }
        }

        BaseCooldown newCooldown = constructCooldown("", PettingStateChangeCooldown.class.getSimpleName(), null);
        newCooldown.addTime(getServerAdjustedTime());
        addCooldown(newCooldown);

        return (PettingStateChangeCooldown)newCooldown;
    }

    /**
     * Same lookup: newest instance first, else a new one started now and added; setProtoLevel then
     * overwrites its period.
     */
    public FruitDropCooldown getFirstFruitDropCooldown() {
        for (int i = _cooldowns.size() - 1; i >= 0; i--) {
            BaseCooldown cooldown = _cooldowns.get(i);
            
            if (cooldown instanceof FruitDropCooldown) {
                return (FruitDropCooldown)cooldown;
            }
        }

        BaseCooldown newCooldown = constructCooldown("", FruitDropCooldown.class.getSimpleName(), null);
        newCooldown.addTime(getServerAdjustedTime());
        addCooldown(newCooldown);

        return (FruitDropCooldown)newCooldown;
    }

    /**
     * Matches by exact simple class name, so subclasses of SendGiftCooldown are not included; also
     * prunes expired cooldowns as a side effect.
     */
    public ArrayList<BaseCooldown> getUnexpiredSendGiftCooldowns() {
        return getUnexpiredCooldowns(SendGiftCooldown.class.getSimpleName());
    }

    /**
     * Makes one keyless gift cooldown per recipient and stores the id as a decimal string. Ids are
     * walked from last to first and appended straight to _cooldowns, so [7, 9] appends 9 then 7. A
     * null array does nothing.
     */
    public void startNewSendGiftCooldowns(long[] recipientIds) {
        if (recipientIds != null) {
            for (int i = recipientIds.length - 1; i >= 0; i--) {
                BaseCooldown cd = constructCooldown(null, SendGiftCooldown.class.getSimpleName(), null);
                cd._recipientId = Long.toString(recipientIds[i]);
                _cooldowns.add(cd);
            }
        }
    }

    /**
     * Does nothing while a cooldown for this neighbor is still running.
     */
    public void startNeighborVisitCooldown(long zid) {
        if (isNeighborVisitCooldownOver(zid)) {
            NeighborVisitCooldown cooldown = (NeighborVisitCooldown)constructCooldown("", NeighborVisitCooldown.class.getSimpleName(), null);
            cooldown.addTime(getServerAdjustedTime());
            // The id is set before addCooldown, so a key built lazily from it includes this
            // neighbor.
            cooldown.setNeighborId(Long.toString(zid));
            addCooldown(cooldown);
        }
    }

    /**
     * True when no cooldown exists for the neighbor or the newest one found has expired.
     */
    public boolean isNeighborVisitCooldownOver(long zid) {
        NeighborVisitCooldown cd = findNeighborVisitCooldown(zid);
        if (cd == null || isCooldownExpired(cd)) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Newest first, so a newer cooldown for the same neighbor hides older ones; ids compare as
     * decimal strings, so zid 42 matches "42".
     */
    public NeighborVisitCooldown findNeighborVisitCooldown(long zid) {
        NeighborVisitCooldown retObj = null;
        for (int i = _cooldowns.size() - 1; i >= 0; i--) {
            BaseCooldown cooldown = _cooldowns.get(i);
            
            if (cooldown instanceof NeighborVisitCooldown) {
                if (((NeighborVisitCooldown)cooldown).getNeighborId().equals(Long.toString(zid))) {
                    retObj = (NeighborVisitCooldown)cooldown;
                    break;
                }
            }
        }

        return retObj;
    }

    /**
     * Integer.MIN_VALUE means any block; other cooldown types never match, and expiry is not
     * checked here.
     */
    protected boolean matchActiveLandExpansionCooldown(BaseCooldown cooldown, int expansionBlock) {
        boolean matches = true;
        if (cooldown instanceof LandExpansionCooldown) {
            if (expansionBlock != Integer.MIN_VALUE) {
                matches = (expansionBlock == ((LandExpansionCooldown)cooldown)._expansionBlock);
            }
        }
        else {
            matches = false;
        }

        return matches;
    }

    /**
     * Prunes expired entries, then collects the rest with the exact class name, returning them
     * newest first; an empty list when none match.
     */
    private ArrayList<BaseCooldown> getUnexpiredCooldowns(String className) {
        removeExpiredCooldowns();
        ArrayList<BaseCooldown> unexpiredRecipients = new ArrayList<BaseCooldown>();
        if (_cooldowns != null) {
            for (int i = _cooldowns.size() - 1; i >= 0; i--) {
                BaseCooldown cd = _cooldowns.get(i);
                
                if (cd.getClass().getSimpleName().equals(className) && !isCooldownExpired(cd)) {
                    unexpiredRecipients.add(cd);
                }
            }
        }

        return unexpiredRecipients;
    }

}
