package com.meldelix.mobileville.cooldown;

import com.meldelix.mobile.config.BaseConfig;
import com.meldelix.mobileville.controller.VilleController;
import com.meldelix.toybox.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A timer that holds a series of start times; it counts as expired once no start time lies within
 * the cooldown period.
 */
public class BaseCooldown {
    public String _type;

    /**
     * <p>The times at which this cooldown has been started (or applied) according
     * to the server clock, oldest first.</p>
     */
    protected List<Long> _times;

    /**
     * <p>This is the cooldown period in seconds used for timers.</p>
     *
     * <p>If a period of 0 is passed in, the cooldown will always be expired.</p>
     */
    public long _cooldownPeriodInSeconds;

    public String _recipientId;
    protected String _key;
    
    public BaseCooldown(String pType, List<Long> pTimes, long pCooldownPeriodInSeconds, long pServerTime) {
        initCooldown(pType, pTimes, pCooldownPeriodInSeconds, pServerTime);
    }

    /**
     * <p>Returns the default format for the key of this timer</p>
     * 
     * @param pType
     * @param pRecipientId
     * @return
     */
    public static String getDefaultKey(String pType, String pRecipientId) {
        // Example: type "Foo" and recipient "42" hash the string "Foo,recipientId:42"; a null
        // recipient gives "Foo,recipientId:null".
        String tempString = pType + ",recipientId:" + pRecipientId;
        return StringUtils.md5HexDigest(tempString);
    }
    
    /**
     * <p>This function allows any custom cooldowns to update themselves each tick.</p> 
     * 
     * @param pServerTime
     */
    public boolean onUpdate(long pServerTime, VilleController controller) {
        // The base cooldown does nothing per tick; returning true tells the manager to drop it.
        return false;
    }
    
    /** Resets the cooldown without removing the series concept. */
    public void reset(long pServerTime) {
        removeExpiredTimes(pServerTime);
        addTime(pServerTime);
    }

    /** This adds the base cooldown to the list. */
    public void addTime(long pServerTime) {
        if (_times == null) {
            _times = new ArrayList<Long>();
        }
        _times.add(pServerTime);
    }
    
    /**
     * The base class allows one start per period whatever the config holds.
     */
    public int getMaxAllowedInPeriod(
            final BaseConfig config) {
    	return 1;
    }

    /**
     * <p>Removes the expired times from the cooldown history of this timer</p>
     *
     * @param pCurrentServerTime 
     */
    public void removeExpiredTimes(long pCurrentServerTime)
    {
        if (_times != null)
        {
            int numTimes = _times.size();
            // Scans from the newest time backwards; the first expired time found removes itself
            // and every older entry, which only holds if times are kept oldest first.
            for (int index = numTimes - 1; index >= 0; index--)
            {
                long time = _times.get(index);
                if (isTimeExpired(time, pCurrentServerTime))
                {
                    // Times are kept oldest first, so once we find an expired one
                    // we clear everything from this index back.
                    for (; index >= 0; index--)
                    {
                        // Removing at the current index keeps lower indices valid, so the inner
                        // loop can keep counting down.
                        _times.remove(index);
                    }
                }
            }
        }
    }
    
    /**
     * <p>In the event that a player may need to expire a timer now,
     * this call will clears all the active times on the cooldown, effectively
     * evaluating the cooldown as expired.</p>
     */
    public void expireNow()
    {
        if (_times != null)
        {
            _times.clear();
        }
    }
    
    /**
     * <p>Checks to see if this cooldown is expired base on it's key params</p>
     *
     * @param pCurrentServerTime
     */
    public boolean isExpired(long pCurrentServerTime) {
        removeExpiredTimes(pCurrentServerTime);

        // No recorded times means expired, including a list that was never created.
        return _times == null || _times.size() == 0;
    }
    
    /**
     * <p>This timer does the resultant subtraction of the current server
     * time from the next to expire time of the timer.</p>
     * 
     * @param pCurrentServerTime
     * @return
     */
    public long getTimeRemaining(long pCurrentServerTime) {
        long retVal = 0;
        
        if (_times != null && _times.size() != 0) {
            // Example: oldest start 1000 with a 300 second period at time 1200 gives 100 seconds;
            // the result turns negative once the time has passed, and is 0 with no times.
            long nextToExpiryTime = getNextToExpireTime() + _cooldownPeriodInSeconds;
            retVal = (nextToExpiryTime - pCurrentServerTime);
        }
        
        return retVal;
    }

    /**
     * <p>The key of a cooldown is an md5 hash of the type and recipient id. This is just
     * so we have something unique for cache and querying purposes.</p>
     *
     * @return
     */
    public String getKey() {
        // The key is computed lazily once; later changes to _type or _recipientId do not alter it
        // unless setKey is called.
        if (_key == null) {
            _key = getDefaultKey(_type, _recipientId);
        }

        return _key;
    }

    /**
     * <p>Sets the cooldowns key. Very Important!</p>
     *
     * @param pKey
     */
    public void setKey(String pKey) {
        _key = pKey;
    }

    /*************************************************************
     * Protected Methods
     **************************************************************/


    /**
     * <p>Gets the time of the next oldest time to expire</p>
     *
     * @return
     */
    protected long getNextToExpireTime()
    {
        // Oldest start time, or 0 when there are none.
        return (_times != null && _times.size() != 0) ? _times.get(0) : 0;
    }

    /*************************************************************
     * Private Methods
     *************************************************************/

    private void initCooldown(String pType, List<Long> pTimes, long pCooldownPeriodInSeconds, long pServerTime)
    {
        _type = (pType != null) ? pType : this.getClass().getSimpleName();

        // A missing or empty history is treated as starting now, so a new cooldown is running from
        // construction.
        if (pTimes == null || pTimes.size() < 1) {
            pTimes = new ArrayList<Long>(1);
            pTimes.add(pServerTime);
        }

        // The given list is kept and changed in place, not copied.
        _times = pTimes;

        _cooldownPeriodInSeconds = pCooldownPeriodInSeconds;
    }

    /**
     * <p>Boolean function to see if this buff is expired according to the
     * current time passed in</p>
     *
     * @param pServerTime
     * @return
     */
    private boolean isTimeExpired(long pTime, long pServerTime)
    {
        // Expires exactly at start plus period. A negative period makes every time expire at once.
        return ((_cooldownPeriodInSeconds + pTime) <= pServerTime);
    }
}
