/*
 * Stores per-user on/off settings under string keys, with typed getters and setters that read and
 * write one key each. On the first run, setupDefaults turns Matchmaking and LNCollect on before
 * handing off to the base class. Five notification keys (LNCollect, PNEnergyFull, PNGifting,
 * LNLandExpansion, PNNeighborActivity) are treated as a group: the enabled check, the disable
 * method and the server-setting test all use exactly those five. localizedKeyForKey maps ten
 * setting keys to localization keys and passes any other key to the base class.
 */
package com.meldelix.mobileville.config;

import android.content.Context;

import com.meldelix.mobile.config.BaseUserSettings;
import com.meldelix.mobileville.config.constants.VilleUserSettingsConstants;

public class VilleUserSettings extends BaseUserSettings implements VilleUserSettingsConstants {
    public VilleUserSettings(Context pContext) {
        super(pContext);
    }

    /**
     * The two writes happen only when haveSettingsEverBeenSet reports false. They run before
     * super.setupDefaults, so the check sees the state from before the base class sets anything.
     */
    public void setupDefaults() {
        if(!haveSettingsEverBeenSet()) {
            setBoolean("Matchmaking", true);
            setBoolean("LNCollect", true);
        }

        super.setupDefaults();
    }

    // Getters
    public final boolean isLNCollectOn(){ return this.getBoolean("LNCollect", false);}
    public final boolean isPNEnergyFullOn(){ return this.getBoolean("PNEnergyFull", false);}
    public final boolean isPNGiftingOn(){ return this.getBoolean("PNGifting", false);}
    public final boolean isLNLandExpansionOn(){ return this.getBoolean("LNLandExpansion", false);}
    public final boolean isPNNeighborActivityOn(){ return this.getBoolean("PNNeighborActivity", false);}
    public final boolean isLocalRemindersOn(){ return this.getBoolean("LocalReminders", false);}
    public final boolean isSharingFacebookOn(){ return this.getBoolean("SharingFacebook", false);}
    public final boolean isSharingNeighborsOn(){ return this.getBoolean("SharingNeighbors", false);}
    public final boolean isSharingPromptOn(){ return this.getBoolean("SharingPrompt", false);}
    public final boolean isMatchmakingOn(){ return this.getBoolean("Matchmaking", false);}

    // Setters
    public final void setIsLnCropOn(boolean pPnCropOn){ this.setBoolean("LNCollect", pPnCropOn);}
    public final void setIsPnEnergyFullOn(boolean pPNEnergyFullOn){ this.setBoolean("PNEnergyFull", pPNEnergyFullOn);}
    public final void setIsPnGiftingOn(boolean pPNGiftingOn){ this.setBoolean("PNGifting", pPNGiftingOn);}
    public final void setIsLnLandExpansionOn(boolean pLNLandExpansionOn){ this.setBoolean("LNLandExpansion", pLNLandExpansionOn);}
    public final void setIsPnNeighborActivityOn(boolean pPNNeighborActivityOn){ this.setBoolean("PNNeighborActivity", pPNNeighborActivityOn);}
    public final void setIsLocalRemindersOn(boolean pLocalRemindersOn){ this.setBoolean("LocalReminders", pLocalRemindersOn);}
    public final void setIsSharingFacebookOn(boolean pSharingFacebookOn){ this.setBoolean("SharingFacebook", pSharingFacebookOn);}
    public final void setIsSharingNeighborsOn(boolean pSharingNeighboursOn){ this.setBoolean("SharingNeighbors", pSharingNeighboursOn);}
    public final void setIsSharingPromptOn(boolean pSharingPromptOn){ this.setBoolean("SharingPrompt", pSharingPromptOn);}
    public final void setIsMatchmakingOn(boolean pMatchmakingOn){ this.setBoolean("Matchmaking", pMatchmakingOn);}

    // Override methods for disabling push notifications and checking whether they are OFF
    public boolean isPushNotificationsEnabled() {
        // True if any one of the five notification keys is on; for example, only PNGifting on
        // gives true. LocalReminders, sharing and matchmaking are not counted.
        return isLNCollectOn() || isPNEnergyFullOn() || isPNGiftingOn() || isLNLandExpansionOn() || isPNNeighborActivityOn();
    }

    /**
     * Turns off exactly the five keys checked by isPushNotificationsEnabled, so that check returns
     * false afterwards if these writes hold. Other settings are left unchanged.
     */
    protected void disablePushNotifications() {
        setBoolean("LNCollect", false);
        setBoolean("PNEnergyFull", false);
        setBoolean("PNGifting", false);
        setBoolean("LNLandExpansion", false);
        setBoolean("PNNeighborActivity", false);
    }

    // The notification keys always count as server settings
    public boolean isServerSetting(String pKey) {
        // pKey must not be null, because calling equals on null throws NullPointerException. Keys
        // other than the five notification keys are decided by the base class.
        if(   pKey.equals("LNCollect")
           || pKey.equals("PNEnergyFull")
           || pKey.equals("PNGifting")
           || pKey.equals("LNLandExpansion")
           || pKey.equals("PNNeighborActivity")) {
            return true;
        } else {
            return super.isServerSetting(pKey);
        }
    }

    // Maps setting keys to their localization keys
    public String localizedKeyForKey(String pKey) {
        // Checks ten keys in order and returns the first match. pKey must not be null, and any
        // unmatched key falls through to the base class mapping.
        if(pKey.equals("LNCollect")) {
            return "SettingsPnCrop";
        } else if(pKey.equals("PNEnergyFull")) {
            return "SettingsPnEnergyFull";
        } else if(pKey.equals("PNGifting")) {
            return "SettingsPnGifting";
        } else if(pKey.equals("LNLandExpansion")) {
            return "SettingsPnLandExpansion";
        } else if(pKey.equals("PNNeighborActivity")) {
            return "SettingsPnNeighborActivity";
        } else if(pKey.equals("LocalReminders")) {
            return "SettingsLocalReminders";
        } else if(pKey.equals("SharingFacebook")) {
            return "SettingsSharingFacebook";
        } else if(pKey.equals("SharingNeighbors")) {
            return "SettingsSharingNeigbors";
        } else if(pKey.equals("SharingPrompt")) {
            return "SettingsSharingPrompt";
        } else if(pKey.equals("Matchmaking")) {
            return "SettingsMatchmaking";
        } else {
            return super.localizedKeyForKey(pKey);
        }
    }

}
