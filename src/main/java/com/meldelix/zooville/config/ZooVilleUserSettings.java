package com.meldelix.zooville.config;

import android.content.Context;

import com.meldelix.mobileville.config.VilleUserSettings;
import com.meldelix.zooville.config.constants.ZooVilleUserSettingsConstants;

/**
 * User settings for the zoo game, adding the breeding notification flag and a few one-off flags on
 * top of VilleUserSettings.
 */
public class ZooVilleUserSettings extends VilleUserSettings implements ZooVilleUserSettingsConstants {

    public ZooVilleUserSettings(Context pContext) {
        super(pContext);
    }

    @Override
    public void setupDefaults() {
        // This branch has no body, so first-run setup is left entirely to the base class.
        if (!haveSettingsEverBeenSet()) {

        }

        super.setupDefaults();
    }

    // Checks if PN Baby is on
    public boolean isPNBabyOn() {
        return getBoolean(KEY_LN_BREEDING, false);
    }

    // Set the PN Baby bool
    public void setIsPNBabyOn(boolean isPnBabyOn) {
        setBoolean(KEY_LN_BREEDING, isPnBabyOn);
    }

    // Checks if a safari was completed
    public boolean hasCompletedASafari() {
        return getBoolean(KEY_COMPLETED_A_SAFARI, false);
    }

    // Set the a Safari bool
    public void setHasCompletedASafari(boolean hasCompletedASafari) {
        setBoolean(KEY_COMPLETED_A_SAFARI, hasCompletedASafari);
    }

    // Has the ad network install been sent?
    public boolean hasSentAdNetworkInstall() {
        return getBoolean("has_sent_ad_network_install", false);
    }

    // Set has sent ad network install
    public void setHasSentAdNetworkInstall(boolean hasSentAdNetworkInstall) {
        setBoolean("has_sent_ad_network_install", hasSentAdNetworkInstall);
    }

    /**
     * The breeding flag alone is enough to report push notifications as enabled, even when the
     * base setting is off.
     */
    @Override
    public boolean isPushNotificationsEnabled() {
        // If the PN Baby setting is on, push notifications are enabled
        return isPNBabyOn() || super.isPushNotificationsEnabled();
    }

    @Override
    protected void disablePushNotifications() {
        // Clearing the breeding flag as well keeps isPushNotificationsEnabled from still returning
        // true through it.
        super.disablePushNotifications();

        // Push notifications are disabled, so PN Baby is turned off as well
        setBoolean(KEY_LN_BREEDING, false);
    }

    @Override
    public boolean isServerSetting(String pKey) {
        // Marks the breeding flag as a server setting. A null key throws here before the base
        // class sees it.
        if (pKey.equals(KEY_LN_BREEDING)) {
            return true;
        }

        return super.isServerSetting(pKey);
    }

    @Override
    public String localizedKeyForKey(String pKey) {
        // Gives the breeding flag its own localization key; every other key falls through to the
        // base mapping.
        if (pKey.equals(KEY_LN_BREEDING)) {
            return "SettingsPnBaby";
        }

        return super.localizedKeyForKey(pKey);
    }
}
