/*
 * Cooldown tied to one land expansion block and the resource type paying for it. Each tick
 * onUpdate checks expiry and, once expired, asks the controller to mark the block owned and
 * returns true so the manager can drop it. Its key is an MD5 hex of the class name, "block" and
 * the block number, and decodeBlockNumber recovers the number from a stored key by hashing each
 * candidate in turn.
 */
package com.meldelix.mobileville.cooldown;

import com.meldelix.mobileville.controller.VilleController;
import com.meldelix.toybox.utils.StringUtils;

import java.util.List;

public class LandExpansionCooldown extends BaseCooldown {
    public String _paymentResourceType;
    public int _expansionBlock;

    public LandExpansionCooldown(List<Long> pTimes, String pPaymentResourceType, int pExpansionBlock, long pCooldownPeriodInSeconds,
                                long pServerTime) {
        super(LandExpansionCooldown.class.getSimpleName(), pTimes, pCooldownPeriodInSeconds, pServerTime);
        initCooldown(pPaymentResourceType, pExpansionBlock);
    }

    @Override
    public boolean onUpdate(long pServerTime, VilleController controller) {
        boolean timerExpired = isExpired(pServerTime);
        // The block is granted on the tick expiry is first seen; the true return lets the caller
        // remove this cooldown so it is not granted again.
        if (timerExpired) {
            controller.updateExpansionToOwned(_expansionBlock, _paymentResourceType);
            removeExpiredTimes(pServerTime);
        }
        return timerExpired;
    }
    
    /**
     * Linear search hashing blocks 0 to maxBlocks - 1; returns -1 when none matches or maxBlocks
     * is 0 or less.
     */
    public static int decodeBlockNumber(String pKey, int maxBlocks){
    	int resultBlock = -1;
    	for (int i = 0; i < maxBlocks; i++){
    		String currentMd5 = createMd5Hex(i);
    		if (pKey.equals(currentMd5)){
    			resultBlock = i;
    			break;
    		}
    	}
    	
    	return resultBlock;
    }

    /*************************************************************
     * Private Methods
     *************************************************************/

    private void initCooldown(String pPaymentResourceType, int pExpansionBlock) {
        _paymentResourceType = pPaymentResourceType;
        _expansionBlock = pExpansionBlock;
    }

    /**
     * <p>We override this because the way we determine the unique key of this class of cooldowns
     * is based on the block its purchasing and the fact that its the land expansion cooldown.
     *
     * @return
     */
    @Override
    public String getKey() {
        // Computed once and cached; a key set by setKey wins, and changing _expansionBlock later
        // does not change it.
        if (_key == null) {
            _key = createMd5Hex(_expansionBlock);
        }

        return _key;
    }
    
    public void setCooldownPeriod(int pCooldownPeriod) {
    	_cooldownPeriodInSeconds = pCooldownPeriod;
    }
    
    private static String createMd5Hex(int pExpansionBlock) {
        // Must match the format decodeBlockNumber hashes; block 3 gives
        // "LandExpansionCooldownblock3".
        String tempString = new StringBuilder(LandExpansionCooldown.class.getSimpleName()).append("block").append(pExpansionBlock).toString();
        return StringUtils.md5HexDigest(tempString);
    }
}
