/*
 * Builds the game's local reminder notifications from the live model and runs the base manager's
 * hooks that filter, merge, shift and track them. buildAllNotifications holds the controller's
 * read lock while five builders append collect, delivery, wander, land-expansion and fixed-period
 * notifications to one list. enforceRateLimits merges or drops neighbours whose fire times fall
 * within a configured cooldown, and it rewrites merged messages through the updateGroup methods.
 * removeInvalidNotifications and enforceDoNotDisturb then prune or move entries, and the tracking
 * overrides report clicks and leftover notifications to the controller's counters. Every built
 * notification shares the injected _icon and reads settings, config and localization through
 * _controller.
 */
package com.meldelix.zooville.notification;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.meldelix.mobile.localization.ZMLocalizationObjectToken;
import com.meldelix.mobile.notification.NotificationUtility;
import com.meldelix.mobile.notification.ZMLocalNotificationManager;
import com.meldelix.mobile.notification.ZMNotification;
import com.meldelix.mobileville.cooldown.BaseCooldown;
import com.meldelix.mobileville.cooldown.LandExpansionCooldown;
import com.meldelix.mobileville.entity.BaseEntity;
import com.meldelix.mobileville.enums.EntityType;
import com.meldelix.mobileville.proto.ProtoEntity;
import com.meldelix.mobileville.rewards.RewardManager;
import com.meldelix.zooville.activities.ZooVilleGameActivity;
import com.meldelix.zooville.controller.ZooVilleController;
import com.meldelix.zooville.entity.ZooAnimalEntity;
import com.meldelix.zooville.entity.ZooHabitatEntity;
import com.meldelix.zooville.entity.ZooNestEntity;
import com.meldelix.zooville.entity.ZooResidentEntity;
import com.meldelix.zooville.inventory.ZooVilleInventoryManager;

import java.util.ArrayList;
import java.util.List;

import org.andengine.util.adt.list.ListUtils;

public class ZooLocalNotificationManager extends ZMLocalNotificationManager {

    private static final String TAG = ZooLocalNotificationManager.class.getSimpleName();

    /**
     * Fixed delays in seconds for the reactivation reminders: 86400 (1 day), 172800 (2 days),
     * 604800 (7 days), 1209600 (14 days) and 2592000 (30 days).
     */
    private static final long PERIOD_1DAY_SECONDS = 24 * 3600;
    private static final long PERIOD_2DAYS_SECONDS = PERIOD_1DAY_SECONDS * 2;
    private static final long PERIOD_1WEEK_SECONDS = PERIOD_1DAY_SECONDS * 7;
    private static final long PERIOD_2WEEKS_SECONDS = PERIOD_1WEEK_SECONDS * 2;
    private static final long PERIOD_1MONTH_SECONDS = PERIOD_1DAY_SECONDS * 30;
    /**
     * 300 seconds, used to place a moved notification five minutes outside the do-not-disturb
     * window rather than on its edge.
     */
    private static final long DO_NOT_DISTURB_ADJUST_BUFFER_SECONDS = 5 * 60;

    /**
     * Icon resource handed to every ZMNotification this class builds.
     */
    protected int _icon;
    protected ZooVilleController _controller;

    /**
     * The activity class name is passed to the base manager; the controller supplies the model,
     * config, settings, localization and stats counters used by every builder.
     */
    public ZooLocalNotificationManager(Context context, ZooVilleController controller, int icon) {
        super(context, ZooVilleGameActivity.class.getName());
        _controller = controller;
        _icon = icon;
    }

    // /////////////////////////////////////
    // OVERRIDDEN METHODS /////////////////////////////////////
    // /////////////////////////////////////

    @Override
    protected void trackCancelIntent(Intent cancelIntent) {
        // A null intent or an intent without extras is silently ignored.
        Bundle extras = (cancelIntent == null ? null : cancelIntent.getExtras());
        if (extras != null) {
            // A null result for the stored type name skips tracking, so only recognised types are
            // counted.
            ZooLocalNotificationType notifType = ZooLocalNotificationType.findByName(extras.getString("type"));

            if (notifType != null) {
                String msgKey = extras.getString("messageKey");
                String animalType = extras.getString("entityType");
                // Bundle.getLong returns 0 when the key is absent, so a missing time is reported
                // as "0".
                long scheduledTime = extras.getLong("scheduledTime");

                // Records a "click" event. Unlike trackNotification, the message key and entity
                // type are sent without lowercasing.
                _controller.count("app_ln", "click", notifType.getMessageId(), msgKey, 
                    getFamilyStringForStats(notifType, animalType), null, 
                    getUnixTimeFromSeconds(scheduledTime));
            }
        }
    }

    @Override
    protected void trackAndCancelNotificationsRemaining() {
        // any notifications remaining at this time have been scheduled 
        // but not been fired yet
        ArrayList<ZMNotification> notifList = NotificationUtility.readNotifications(_context);
        // A null list is treated as empty, and the same guard is repeated for the sent list below.
        int size = (notifList == null ? 0 : notifList.size());
        for (int i = 0; i < size; ++i) {
            ZMNotification notif = notifList.get(i);
            ZooLocalNotificationType notifType = ZooLocalNotificationType.findByName(notif._type);
            // Still-pending notifications are counted twice, once as "scheduled" and once as
            // "unsent". Sent ones below are counted only as "scheduled", so "scheduled" minus
            // "unsent" gives the number that were delivered.
            trackNotification(notif, notifType, "scheduled");
            trackNotification(notif, notifType, "unsent");
        }

        // any notifications remaining at this time have been scheduled and sent out
        // but not being triggered by the user
        notifList = NotificationUtility.readSentNotifications(_context);
        size = (notifList == null ? 0 : notifList.size());
        for (int i = 0; i < size; ++i) {
            ZMNotification notif = notifList.get(i);
            ZooLocalNotificationType notifType = ZooLocalNotificationType.findByName(notif._type);
            trackNotification(notif, notifType, "scheduled");
        }

        // cleanup
        NotificationUtility.cleanUpNotifications(_context);
    }

    /**
     * Shared counter call for leftover notifications. The family argument is the event name
     * ("scheduled" or "unsent"), while getFamilyStringForStats supplies the stats label, replacing
     * the lowercased entity type for period and land-expansion types.
     */
    private void trackNotification(ZMNotification notif, ZooLocalNotificationType notifType, String family) {
        _controller.count("app_ln", family, notifType.getMessageId(), 
            (notif._messageKey != null ? notif._messageKey.toLowerCase() : null), 
            getFamilyStringForStats(notifType, (notif._entityType != null ? notif._entityType.toLowerCase() : null)), null, 
            getUnixTimeFromSeconds(notif._fireWhenSeconds));
    }

    @Override
    protected ArrayList<ZMNotification> buildAllNotifications() {
        // The user's master reminder switch defaults to on. When it is off, null is returned
        // instead of an empty list.
        if (!_controller.getUserSettings().getBoolean("LocalReminders", true)) {
            return null;
        }

        ArrayList<ZMNotification> list = new ArrayList<ZMNotification>();
        // Every builder reads entities, inventory and cooldowns, so all of them run inside one
        // read-lock section, and the finally block releases the lock even when a builder throws.
        try {
            // hold the read lock while reading the model to build the notifications
            _controller.acquireReadLock();

            // The list is filled in this order: collect, delivery, wander, land expansion, then
            // period reminders. enforceRateLimits looks only at neighbouring entries in whatever
            // order the list holds when it runs.
            buildHabitatCollectNotifications(list);
            buildBabyDeliveryNotifications(list);
            buildBabyWanderNotifications(list);
            buildLandExpansionNotifications(list);
            buildPeriodNotifications(list);
        }
        catch (Exception e) {
            // A failure in one builder is only logged. Entries appended by earlier builders stay
            // in the returned list, and later builders are skipped.
            Log.e(TAG, "could not build notifications", e);
        }
        finally {
            _controller.releaseReadLock();
        }

        return list;
    }

    @Override
    protected void enforceRateLimits(ArrayList<ZMNotification> notifList) {
        if (notifList == null || notifList.size() == 0) {
            return;
        }

        // Maximum gap in seconds at which two neighbouring notifications are treated as clashing.
        float cooldown = _controller.getConfig().getFloat("LocalNotificationCooldown");

        // i advances only when a pair does not clash. After a removal the survivor is compared
        // with the next entry, so a run of close notifications collapses step by step. Example
        // with cooldown 60 and times 100, 150, 400: 150-100=50 clashes and one entry is removed,
        // then the survivor is compared with 400.
        int i = 1;
        while (i < notifList.size()) {
            ZMNotification notif0 = notifList.get(i - 1);
            ZMNotification notif1 = notifList.get(i);

            // The difference is not made absolute, so a negative gap (the later entry firing
            // earlier) also counts as a clash.
            if ((notif1._fireWhenSeconds - notif0._fireWhenSeconds) <= cooldown) {
                ZMNotification gNotif = null;
                boolean deleteNotification = false;

                ZooLocalNotificationType notifType = ZooLocalNotificationType.findByName(notif1._type);
                // A negative group priority on the later entry, or a reactivation message, never
                // merges: the later entry is dropped and the earlier one keeps its place.
                if (notif1._groupPriority < 0 || notifType.isMessage("reactivation")) {
                    // groupPriority -1 means do not allow this notif to combine with other notifs,
                    // so the second notif is deleted
                    deleteNotification = false;
                }
                else if (notif0._groupPriority < 0) {
                    // first notif does not allow notifs to stack, so we just delete
                    deleteNotification = true;
                }
                else if (notif1._groupPriority < notif0._groupPriority) {
                    // the lower the number, the higher the priority.
                    // we will delete the first notification since the second has higher priority
                    deleteNotification = true;
                }
                else if (notif1._groupPriority > notif0._groupPriority) {
                    // we will delete the second notification since the first has higher priority
                    deleteNotification = false;
                }
                else {
                    // merge the notifications
                    gNotif = notif1;
                    // for wander notifications we take the first notif(old) and merge in data from the second(new) notif
                    if (ZooLocalNotificationType.Wander == notifType || ZooLocalNotificationType.WanderGroup == notifType) {
                        gNotif = notif0;
                    }

                    // The count is built from the earlier entry's count plus one, ignoring the
                    // later entry's own count. Three equal-priority collect entries A, B, C each
                    // start at 1: A and B give B a count of 2 and drop A, then B and C give C a
                    // count of 3 and drop B.
                    gNotif._groupCount = notif0._groupCount + 1;
                    // Rewrites the survivor's message and type to the group form. Types with no
                    // group builder keep their old text and change only the count.
                    updateNotificationForGroup(gNotif);
                    // for wander notifs, we take old notif and update it,
                    // but delete the second notif
                    if (ZooLocalNotificationType.Wander != notifType && ZooLocalNotificationType.WanderGroup != notifType) {
                        deleteNotification = true;
                    }
                    else {
                        deleteNotification = false;
                    }
                }

                // true removes the first notif of the pair, false removes the second
                if (deleteNotification) {
                    // Removing at i-1 moves the survivor to index i-1 and the next entry to i, so
                    // the unchanged i compares the survivor with its new neighbour.
                    notifList.remove(i - 1);
                }
                else {
                    notifList.remove(i);
                }
            }
            else {
                // no conflict with the previous notif, check the next one
                ++i;
            }
        }
    }

    /**
     * Dispatches a merged notification to its type's group-message builder. The builders call
     * getEntity and localization, so the read lock is taken here as well. Any type other than the
     * collect, delivery and wander families passes through unchanged.
     */
    protected void updateNotificationForGroup(ZMNotification gNotif) {
        try {
            _controller.acquireReadLock();

            ZooLocalNotificationType notifType = ZooLocalNotificationType.findByName(gNotif._type);

            if (ZooLocalNotificationType.Collect == notifType || ZooLocalNotificationType.CollectGroup == notifType) {
                updateGroupHabitatCollectNotification(gNotif);
            }
            else if (ZooLocalNotificationType.Delivery == notifType || ZooLocalNotificationType.DeliveryGroup == notifType) {
                updateGroupBabyDeliveryNotification(gNotif);
            }
            else if (ZooLocalNotificationType.Wander == notifType || ZooLocalNotificationType.WanderGroup == notifType) {
                updateGroupBabyWanderNotification(gNotif);
            }

        }
        finally {
            _controller.releaseReadLock();
        }
    }

    @Override
    protected void removeInvalidNotifications(ArrayList<ZMNotification> notifList) {
        if (notifList == null || notifList.size() == 0) {
            return;
        }

        // Walks backwards so that removing an entry does not shift the indices still to be
        // visited.
        for (int i = notifList.size() - 1; i >= 0; --i) {
            ZMNotification notif = notifList.get(i);
            // Only entries with a non-negative id are checked against the live model. Period
            // reminders use -1 and are never removed here. Land expansion is exempt because its id
            // is an expansion block number, not an entity id.
            if (notif._entityId >= 0 && !ZooLocalNotificationType.LandExpansion.isType(notif._type)
                    && _controller.getEntity(notif._entityId) == null) {
                notifList.remove(i);
            }
        }
    }

    @Override
    protected void enforceDoNotDisturb(ArrayList<ZMNotification> notifList) {
        if (notifList == null || notifList.size() == 0) {
            return;
        }

        // Both bounds come from config as "HH:MM:SS". If either is missing or malformed, the list
        // is left unchanged.
        String valueString = _controller.getConfig().getString("DonotDisturbStartTime");
        int[] ddStartTime = parseTime(valueString);
        valueString = _controller.getConfig().getString("DonotDisturbEndTime");
        int[] ddEndTime = parseTime(valueString);
        if (ddStartTime == null || ddStartTime.length < 3 || ddEndTime == null || ddEndTime.length < 3) {
            return;
        }

        // Converts to seconds since midnight, e.g. 22:00:00 → 79200 and 08:00:00 → 28800.
        long ddStartSecondsSinceMidNight = ddStartTime[0] * 3600 + ddStartTime[1] * 60 + ddStartTime[2];
        long ddEndSecondsSinceMidNight = ddEndTime[0] * 3600 + ddEndTime[1] * 60 + ddEndTime[2];
        long ddNotifSecondsSinceMidNight = -1;
        long timeAdjust = 0;
        long adjustBuffer = DO_NOT_DISTURB_ADJUST_BUFFER_SECONDS;
        int size = notifList.size();
        // Iterates backwards because boundary-hit entries are removed in place.
        for (int i = size - 1; i >= 0; --i) {
            ZMNotification notif = notifList.get(i);
            ZooLocalNotificationType notifType = ZooLocalNotificationType.findByName(notif._type);
            ddNotifSecondsSinceMidNight = notif.getFireSecondsFromMidnight();
            timeAdjust = 0;

            // Window spans midnight, e.g. 79200 to 28800. A time is inside when it is at or after
            // the start or at or before the end.
            if (ddStartSecondsSinceMidNight > ddEndSecondsSinceMidNight) {
                // the start and end times spans midnight (ex: start: 22:00, end: 08:00)
                if (ddNotifSecondsSinceMidNight >= ddStartSecondsSinceMidNight
                        || ddNotifSecondsSinceMidNight <= ddEndSecondsSinceMidNight) {
                    // notif is inside the period
                    if (ddNotifSecondsSinceMidNight > ddStartSecondsSinceMidNight) {
                        if (ZooLocalNotificationType.Wander == notifType || ZooLocalNotificationType.WanderGroup == notifType) {
                            timeAdjust = (ddStartSecondsSinceMidNight - ddNotifSecondsSinceMidNight - adjustBuffer);
                        }
                        else {
                            timeAdjust += ((PERIOD_1DAY_SECONDS - ddNotifSecondsSinceMidNight) + ddEndSecondsSinceMidNight + adjustBuffer);
                        }
                    }
                    else if (ddNotifSecondsSinceMidNight < ddEndSecondsSinceMidNight) {
                        if (ZooLocalNotificationType.Wander == notifType || ZooLocalNotificationType.WanderGroup == notifType) {
                            timeAdjust = (ddStartSecondsSinceMidNight - ddNotifSecondsSinceMidNight - PERIOD_1DAY_SECONDS - adjustBuffer);
                        }
                        else {
                            timeAdjust = ((ddEndSecondsSinceMidNight - ddNotifSecondsSinceMidNight) + adjustBuffer);
                        }
                    }
                    else {
                        // exactly at start or end time. delete
                        notifList.remove(i);
                        continue;
                    }

                    // Only _fireWhenSeconds is changed. The entry keeps its position in the list,
                    // so entries are not re-sorted after being moved.
                    notif._fireWhenSeconds += timeAdjust;
                }
            }
            else if (ddStartSecondsSinceMidNight <= ddEndSecondsSinceMidNight) {
                // start and end does not span midnight (ex: start: 21:00, end: 23:00)
                if (ddNotifSecondsSinceMidNight < ddStartSecondsSinceMidNight
                        || ddNotifSecondsSinceMidNight > ddEndSecondsSinceMidNight) {
                    // notif is outside the period
                    continue;
                }

                // Strictly inside, e.g. 22:00 (79200): a wander notification moves by
                // 75600-79200-300 = -3900 to 20:55, and any other type moves by 82800-79200+300 =
                // 3900 to 23:05. With equal start and end, only an exact hit matches, and it is
                // removed.
                if (ddNotifSecondsSinceMidNight > ddStartSecondsSinceMidNight
                        && ddNotifSecondsSinceMidNight < ddEndSecondsSinceMidNight) {
                    if (ZooLocalNotificationType.Wander == notifType || ZooLocalNotificationType.WanderGroup == notifType) {
                        timeAdjust = (ddStartSecondsSinceMidNight - ddNotifSecondsSinceMidNight - adjustBuffer);
                    }
                    else {
                        timeAdjust = ((ddEndSecondsSinceMidNight - ddNotifSecondsSinceMidNight) + adjustBuffer);
                    }

                    notif._fireWhenSeconds += timeAdjust;
                }
                else {
                    // exactly at start or end time. delete
                    notifList.remove(i);
                }
            }
        }
    }

    // /////////////////////////////////////
    // PROTECTED METHODS /////////////////////////////////////
    // /////////////////////////////////////

    protected void buildPeriodNotifications(ArrayList<ZMNotification> notifList) {
        // one day notification
        ZMNotification notif = buildSingleFuturePeriodNotification(getRandomAnimal(), PERIOD_1DAY_SECONDS,
                                                                   ZooLocalNotificationType.Hours24, "24Action",
                                                                   "24_message", "LocalNotif24MessageDefMax",
                                                                   "LocalNotif24MessageMax");
        if (notif != null) {
            notifList.add(notif);
        }

        // two days notification
        notif = buildSingleFuturePeriodNotification(getRandomAnimal(), PERIOD_2DAYS_SECONDS, ZooLocalNotificationType.Hours48,
                                                    "48Action", "48_message", "LocalNotif48MessageDefMax",
                                                    "LocalNotif48MessageMax");
        if (notif != null) {
            notifList.add(notif);
        }

        // one week notification
        notif = buildSingleFuturePeriodNotification(getRandomAnimal(), PERIOD_1WEEK_SECONDS, ZooLocalNotificationType.Weeks1,
                                                    "1WkAction", "1Wk_message", "LocalNotif1WKMessageDefMax",
                                                    "LocalNotif1WKMessageMax");
        if (notif != null) {
            notifList.add(notif);
        }

        // two weeks notification
        notif = buildSingleFuturePeriodNotification(getRandomAnimal(), PERIOD_2WEEKS_SECONDS, ZooLocalNotificationType.Weeks2,
                                                    "1FnAction", "1Fn_message", "LocalNotif1FNMessageDefMax",
                                                    "LocalNotif1FNMessageMax");
        if (notif != null) {
            notifList.add(notif);
        }

        // one month notification
        notif = buildSingleFuturePeriodNotification(getRandomAnimal(), PERIOD_1MONTH_SECONDS, ZooLocalNotificationType.Months1,
                                                    "1MnAction", "1Mn_message", "LocalNotif1MNMessageDefMax",
                                                    "LocalNotif1MNMessageMax");
        if (notif != null) {
            notifList.add(notif);
        }
    }

    /**
     * One notification per active land-expansion cooldown, gated by its own user setting, which
     * defaults to on. The whole step is skipped when there is no cooldown manager.
     */
    protected void buildLandExpansionNotifications(ArrayList<ZMNotification> notifList) {
        if (!_controller.getUserSettings().getBoolean("LNLandExpansion", true)) {
            return;
        }
        if (_controller.getCooldownManager() == null) {
            return;
        }

        ArrayList<BaseCooldown> cooldownList = _controller.getCooldownManager().getCooldowns();
        ZMNotification notif = null;
        for (int i = cooldownList.size() - 1; i >= 0; --i) {
            BaseCooldown c = cooldownList.get(i);
            if (c instanceof LandExpansionCooldown) {
                notif = buildSingleLandExpansionNotification((LandExpansionCooldown) c);
                if (notif != null) {
                    notifList.add(notif);
                }
            }
        }
    }

    /**
     * One delivery notification per stork slot that holds a nest that has not withered. It shares
     * the breeding setting with the wander builder below.
     */
    protected void buildBabyDeliveryNotifications(ArrayList<ZMNotification> notifList) {
        if (!_controller.getUserSettings().getBoolean("LNBreeding", true)) {
            return;
        }
        ZooVilleInventoryManager invMan = _controller.getInventoryManager();
        if (invMan == null) {
            return;
        }

        List<ZooVilleInventoryManager.StorkSlot> slotList = invMan.getStorkSlotStatus();
        if (slotList == null) {
            return;
        }

        // getCurrentTime is divided by 1000 to give seconds, the unit isWithered is called with
        // here.
        long currentTime = getCurrentTime() / 1000;
        ZMNotification notif = null;
        for (int i = slotList.size() - 1; i >= 0; --i) {
            ZooNestEntity zn = slotList.get(i).getZooNest();
            if (zn == null || zn.isWithered(currentTime)) {
                continue;
            }

            notif = buildSingleBabyDeliveryNotification(zn);
            if (notif != null) {
                notifList.add(notif);
            }
        }
    }

    /**
     * Same slot walk as the delivery builder, but nests with a wander time of 0 are also skipped,
     * since the wander fire time is derived from that value.
     */
    protected void buildBabyWanderNotifications(ArrayList<ZMNotification> notifList) {
        if (!_controller.getUserSettings().getBoolean("LNBreeding", true)) {
            return;
        }
        ZooVilleInventoryManager invMan = _controller.getInventoryManager();
        if (invMan == null) {
            return;
        }

        List<ZooVilleInventoryManager.StorkSlot> slotList = invMan.getStorkSlotStatus();
        if (slotList == null) {
            return;
        }

        long currentTime = getCurrentTime() / 1000;
        ZMNotification notif = null;
        for (int i = slotList.size() - 1; i >= 0; --i) {
            ZooNestEntity zn = slotList.get(i).getZooNest();
            if (zn == null || zn.isWithered(currentTime)) {
                continue;
            }
            else if (zn.getWitheredAt() == 0) {
                // no wander time set
                continue;
            }

            notif = buildSingleBabyWanderNotification(zn);
            if (notif != null) {
                notifList.add(notif);
            }
        }
    }

    /**
     * One collect notification per habitat that has an animal resident, with the habitat's total
     * gold reward passed in for the message.
     */
    protected void buildHabitatCollectNotifications(ArrayList<ZMNotification> notifList) {
        if (!_controller.getUserSettings().getBoolean("LNCollect", true)) {
            return;
        }

        RewardManager rewardMan = _controller.getRewardManager();
        ArrayList<BaseEntity> habitatEntities = _controller.getEntitiesByEntityType(EntityType.ZOO_HABITAT);
        ZooHabitatEntity zHabitat = null;
        ZooResidentEntity zResident = null;
        for (int i = habitatEntities.size() - 1; i >= 0; --i) {
            zHabitat = (ZooHabitatEntity) habitatEntities.get(i);
            zResident = zHabitat.getFirstAnimalResident();
            if (zResident != null) {
                // The notification is tied to the first resident, not the habitat, so its entity
                // id and later group name lookup refer to that resident.
                ZMNotification notif = buildSingleHabitatCollectNotification(zHabitat, zResident,
                                                                             rewardMan.determineBaseEntityRewards(zHabitat)
                                                                                 .getTotalGold());
                if (notif != null) {
                    notifList.add(notif);
                }
            }
        }
    }

    /**
     * Shared builder for the reactivation reminders. actionKey names the action label, messageKey
     * is the prefix for the random message key, and defMax/max are config keys giving how many
     * unnamed and named variants exist.
     */
    protected ZMNotification buildSingleFuturePeriodNotification(BaseEntity animal, long futureFireAtInterval,
                                                                 ZooLocalNotificationType notifType, String actionKey,
                                                                 String messageKey, String defMax, String max) {
        if (animal == null) {
            return null;
        }

        String message = null;
        String actionString = null;
        long fireWhenSeconds = 0;
        String entityType = null;

        ProtoEntity pEntity = animal.getProtoEntity();
        // The subtype key is used both in the message text and as the stats label. Without it no
        // notification is built.
        entityType = pEntity.getSubAnimalType().getKey();
        if (entityType == null || entityType.length() == 0) {
            Log.e(TAG, "animal subtype cannot be null or empty for local notifications");
            return null;
        }

        String zooName = _controller.getVilleName();
        String msgKey = null;
        // The named variant needs both the animal's name and the zoo name. Otherwise the "_def"
        // variant needs only the subtype.
        if (animal._name != null && animal._name.length() != 0 && zooName != null && zooName.length() != 0) {
            // Picks a variant number from 1 to max: with max 4, Math.random() in [0,1) times 4
            // truncates to 0..3, plus 1 gives 1..4. A max of 0 always yields 1.
            msgKey = String.format(messageKey + "_%d", (int) (Math.random() * _controller.getConfig().getInt(max)) + 1);
            message = _controller.getLocalizationManager().translate("Main", msgKey, "animalName", animal._name, "animal", entityType,
                                                                     "zooName", zooName);
        }
        else {
            msgKey = String.format(messageKey + "_def_%d", (int) (Math.random() * _controller.getConfig().getInt(defMax)) + 1);
            message = _controller.getLocalizationManager().translate("Main", msgKey, "animal", entityType);
        }

        actionString = _controller.getLocalizationManager().translate("Main", actionKey);

        // Fires the fixed interval after now, in seconds.
        fireWhenSeconds = (getCurrentTime() / 1000) + futureFireAtInterval;

        // all groups start as 1
        return new ZMNotification(notifType.name(), notifType.getCategoryKey(), _icon, actionString, message, fireWhenSeconds,
                                  -1, _controller.getConfig().getInt("ReactivationLocalNotificationPriority"), 1, msgKey,
                                  entityType, null, null);
    }

    protected ZMNotification buildSingleLandExpansionNotification(LandExpansionCooldown cooldown) {
        if (cooldown == null) {
            return null;
        }

        // A remaining time of exactly 0 means no notification. Any other value is added to now to
        // get the fire time.
        long remainingSeconds = _controller.getCooldownManager().getRemainingTimeForCooldown(cooldown);
        if (remainingSeconds == 0) {
            // this cooldown is already done
            return null;
        }

        String message = null;
        String actionString = null;
        long fireWhenSeconds = 0;
        // The expansion block number goes in the entity-id slot, which is why
        // removeInvalidNotifications exempts this type.
        long entityId = cooldown._expansionBlock;

        String zooName = _controller.getVilleName();
        String msgKey = null;
        // With a zoo name, the zoo-name variant is used. Otherwise the "_def" variant takes no
        // parameters.
        if (zooName != null && zooName.length() != 0) {
            msgKey = String.format("LandExpansionMessage_%d", (int) (Math.random() * _controller.getConfig().getInt(
                "LandExpansionMessageMax")) + 1);
            message = _controller.getLocalizationManager().translate("Main", msgKey, "zooName", zooName);
        }
        else {
            msgKey = String.format("LandExpansionMessage_def_%d",
                                   (int) (Math.random() * _controller.getConfig().getInt("LandExpansionMessageDefMax")) + 1);
            message = _controller.getLocalizationManager().translate("Main", msgKey);
        }

        actionString = _controller.getLocalizationManager().translate("Main", "LandExpansionAction");

        fireWhenSeconds = (getCurrentTime() / 1000) + remainingSeconds;

        return new ZMNotification(ZooLocalNotificationType.LandExpansion.name(), ZooLocalNotificationType.LandExpansion
            .getCategoryKey(), _icon, actionString, message, fireWhenSeconds, entityId,
                                  _controller.getConfig().getInt("LandExpansionLocalNotificationPriority"), 1, msgKey, null, null,
                                  null);
    }

    /**
     * Rewrites a merged delivery notification using the parent names stored when it was built. The
     * count and the "animalObj" token both use groupCount-1, the number of other grouped babies: a
     * count of 3 reads as 2 more.
     */
    protected void updateGroupBabyDeliveryNotification(ZMNotification gNotif) {
        String message = null;
        String messageKey = null;
        String entityType = null;
        String param1 = null;
        String param2 = null;
        ZMLocalizationObjectToken token = null;

        entityType = gNotif._entityType;
        token = _controller.getLocalizationManager().translateToken("Main", "animalObj", (gNotif._groupCount - 1));

        param1 = gNotif._parentName1;
        param2 = gNotif._parentName2;
        String zooName = _controller.getVilleName();
        // Both parent names and the zoo name are needed for the named group message; if any is
        // missing, the "_group_def" variant is used.
        if (param1 == null || param1.length() == 0 || param2 == null || param2.length() == 0 || zooName == null
                || zooName.length() == 0) {
            messageKey = String.format("DeliveryMessage_group_def_%d", (int) (Math.random() * _controller.getConfig().getInt(
                "DeliveryMessageGroupDefMax")) + 1);
            message = _controller.getLocalizationManager().translate("Main", messageKey, "animal", entityType, "count",
                                                                     String.valueOf(gNotif._groupCount - 1), "animalObj", token);
        }
        else {
            messageKey = String.format("DeliveryMessage_group_%d", (int) (Math.random() * _controller.getConfig().getInt(
                "DeliveryMessageGroupMax")) + 1);
            message = _controller.getLocalizationManager().translate("Main", messageKey, "animal", entityType, "parentName1",
                                                                     param1, "parentName2", param2, "count",
                                                                     String.valueOf(gNotif._groupCount - 1), "animalObj", token,
                                                                     "zooName", zooName);
        }

        // Renaming the type to DeliveryGroup keeps later merges in the delivery branch of
        // updateNotificationForGroup and makes tracking report the group type.
        gNotif._type = ZooLocalNotificationType.DeliveryGroup.name();
        gNotif._message = message;
        gNotif._messageKey = messageKey;
    }

    /**
     * Builds one delivery reminder for a nest, naming up to two adult residents of its habitat as
     * parents.
     */
    protected ZMNotification buildSingleBabyDeliveryNotification(ZooNestEntity babyEntity) {
        if (babyEntity == null) {
            return null;
        }

        String message = null;
        String actionString = null;
        long fireWhenSeconds = 0;
        String entityType = null;
        String param1 = null;
        String param2 = null;

        ProtoEntity pEntity = babyEntity._speciesProtoEntity;
        entityType = (pEntity == null ? null : pEntity.getSubAnimalType().getKey());
        if (entityType == null || entityType.length() == 0) {
            Log.e(TAG, "animal subtype cannot be null or empty for local notifications");
            return null;
        }

        ZooHabitatEntity zooHabitat = babyEntity.getResidence();
        // A nest with no habitat, or a habitat with fewer than two adults, leaves one or both
        // parent names null, which selects the unnamed variant.
        ArrayList<ZooAnimalEntity> animalList = (zooHabitat == null ? null : zooHabitat.getAllAdultResidents());
        if (animalList != null) {
            int animalListSize = animalList.size();
            if (animalListSize > 0) {
                param1 = animalList.get(0)._name;
            }
            if (animalListSize > 1) {
                param2 = animalList.get(1)._name;
            }
        }

        String zooName = _controller.getVilleName();
        String messageKey = null;
        if (param1 == null || param1.length() == 0 || param2 == null || param2.length() == 0 || zooName == null
                || zooName.length() == 0) {
            messageKey = String.format("DeliveryMessage_def_%d", (int) (Math.random() * _controller.getConfig().getInt(
                "DeliveryMessageDefMax")) + 1);
            message = _controller.getLocalizationManager().translate("Main", messageKey, "animal", entityType);

        }
        else {
            messageKey = String.format("DeliveryMessage_%d", (int) (Math.random() * _controller.getConfig().getInt(
                "DeliveryMessageMax")) + 1);
            message = _controller.getLocalizationManager().translate("Main", messageKey, "animal", entityType, "parentName1",
                                                                     param1, "parentName2", param2, "zooName", zooName);
        }

        actionString = _controller.getLocalizationManager().translate("Main", "DeliverytAction");

        // Uses the nest's own delivery time as the absolute fire time, not an offset from now.
        fireWhenSeconds = babyEntity.getDeliveredAt();

        // Parent names are stored on the notification so the group message can reuse them later
        // without reading the model again.
        return new ZMNotification(ZooLocalNotificationType.Delivery.name(), ZooLocalNotificationType.Delivery.getCategoryKey(),
                                  _icon, actionString, message, fireWhenSeconds, babyEntity.getEntityId(),
                                  _controller.getConfig().getInt("DeliveryLocalNotificationPriority"), 1, messageKey, entityType,
                                  param1, param2);
    }

    /**
     * Wander counterpart of the delivery group builder: same parameters and count rules, but with
     * wander message keys and the WanderGroup type.
     */
    protected void updateGroupBabyWanderNotification(ZMNotification gNotif) {
        String message = null;
        String messageKey = null;
        String entityType = null;
        String param1 = null;
        String param2 = null;
        ZMLocalizationObjectToken token = null;

        entityType = gNotif._entityType;
        token = _controller.getLocalizationManager().translateToken("Main", "animalObj", (gNotif._groupCount - 1));

        param1 = gNotif._parentName1;
        param2 = gNotif._parentName2;
        String zooName = _controller.getVilleName();
        if (param1 == null || param1.length() == 0 || param2 == null || param2.length() == 0 || zooName == null
                || zooName.length() == 0) {
            messageKey = String.format("WanderMessage_group_def_%d", (int) (Math.random() * _controller.getConfig().getInt(
                "WanderMessageGroupDefMax")) + 1);
            message = _controller.getLocalizationManager().translate("Main", messageKey, "animal", entityType, "count",
                                                                     String.valueOf(gNotif._groupCount - 1), "animalObj", token);
        }
        else {
            messageKey = String.format("WanderMessage_group_%d", (int) (Math.random() * _controller.getConfig().getInt(
                "WanderMessageGroupMax")) + 1);
            message = _controller.getLocalizationManager().translate("Main", messageKey, "animal", entityType, "parentName1",
                                                                     param1, "parentName2", param2, "count",
                                                                     String.valueOf(gNotif._groupCount - 1), "animalObj", token,
                                                                     "zooName", zooName);
        }

        gNotif._type = ZooLocalNotificationType.WanderGroup.name();
        gNotif._message = message;
        gNotif._messageKey = messageKey;
    }

    /**
     * Builds one wander reminder for a nest. It follows the same parent-name and variant rules as
     * the delivery builder.
     */
    protected ZMNotification buildSingleBabyWanderNotification(ZooNestEntity babyEntity) {
        if (babyEntity == null) {
            return null;
        }

        String message = null;
        String actionString = null;
        long fireWhenSeconds = 0;
        String entityType = null;
        String param1 = null;
        String param2 = null;

        ProtoEntity pEntity = babyEntity._speciesProtoEntity;
        entityType = (pEntity == null ? null : pEntity.getSubAnimalType().getKey());
        if (entityType == null || entityType.length() == 0) {
            Log.e(TAG, "animal subtype cannot be null or empty for local notifications");
            return null;
        }

        ZooHabitatEntity zooHabitat = babyEntity.getResidence();
        ArrayList<ZooAnimalEntity> animalList = (zooHabitat == null ? null : zooHabitat.getAllAdultResidents());
        if (animalList != null) {
            int animalListSize = animalList.size();
            if (animalListSize > 0) {
                param1 = animalList.get(0)._name;
            }
            if (animalListSize > 1) {
                param2 = animalList.get(1)._name;
            }
        }

        String zooName = _controller.getVilleName();
        String messageKey = null;
        if (param1 == null || param1.length() == 0 || param2 == null || param2.length() == 0 || zooName == null
                || zooName.length() == 0) {
            messageKey = String.format("WanderMessage_def_%d", (int) (Math.random() * _controller.getConfig().getInt(
                "WanderMessageDefMax")) + 1);
            message = _controller.getLocalizationManager().translate("Main", messageKey, "animal", entityType);
        }
        else {
            messageKey = String.format("WanderMessage_%d", (int) (Math.random() * _controller.getConfig().getInt(
                "WanderMessageMax")) + 1);
            message = _controller.getLocalizationManager().translate("Main", messageKey, "animal", entityType, "parentName1",
                                                                     param1, "parentName2", param2, "zooName", zooName);
        }

        actionString = _controller.getLocalizationManager().translate("Main", "WanderAction");

        // Fires a configured notice period before the nest's wander time, e.g. a wander time of
        // 10000 with a period of 3600 fires at 6400.
        fireWhenSeconds = babyEntity.getWitheredAt() - _controller.getConfig().getInt("WanderAwayEarlyNoticePeriod");

        return new ZMNotification(ZooLocalNotificationType.Wander.name(), ZooLocalNotificationType.Wander.getCategoryKey(),
                                  _icon, actionString, message, fireWhenSeconds, babyEntity.getEntityId(),
                                  _controller.getConfig().getInt("WanderLocalNotificationPriority"), 1, messageKey, entityType,
                                  param1, param2);
    }

    /**
     * Rewrites a merged collect notification. The animal name is looked up again from the stored
     * resident id, so a resident that has since been removed or renamed changes the message.
     */
    protected void updateGroupHabitatCollectNotification(ZMNotification gNotif) {
        String message = null;
        String entityType = null;
        String param1 = null;
        String messageKey = null;
        ZMLocalizationObjectToken token = null;

        entityType = gNotif._entityType;
        token = _controller.getLocalizationManager().translateToken("Main", "animalObj", (gNotif._groupCount - 1));

        String zooName = _controller.getVilleName();
        BaseEntity entity = _controller.getEntity(gNotif._entityId);
        param1 = (entity == null ? null : entity._name);
        // A missing resident or name, or a missing zoo name, selects the "_group_def" variant
        // without a name.
        if (param1 == null || param1.length() == 0 || zooName == null || zooName.length() == 0) {
            messageKey = String.format("CollectMessage_group_def_%d", (int) (Math.random() * _controller.getConfig().getInt(
                "CollectMessageGroupDefMax")) + 1);
            message = _controller.getLocalizationManager().translate("Main", messageKey, "animal", entityType, "count",
                                                                     String.valueOf(gNotif._groupCount - 1), "animalObj", token);
        }
        else {
            messageKey = String.format("CollectMessage_group_%d", (int) (Math.random() * _controller.getConfig().getInt(
                "CollectMessageGroupMax")) + 1);
            message = _controller.getLocalizationManager().translate("Main", messageKey, "animal", entityType, "animalName",
                                                                     param1, "count", String.valueOf(gNotif._groupCount - 1),
                                                                     "animalObj", token, "zooName", zooName);
        }

        gNotif._type = ZooLocalNotificationType.CollectGroup.name();
        gNotif._message = message;
        gNotif._messageKey = messageKey;
    }

    /**
     * Builds one collect reminder for a habitat, named after its resident and showing the coin
     * reward.
     */
    protected ZMNotification buildSingleHabitatCollectNotification(ZooHabitatEntity zHabitat, ZooResidentEntity zResident,
                                                                  int coinReward) {
        if (zHabitat == null || zResident == null) {
            return null;
        }

        String message = null;
        String actionString = null;
        String entityType = null;
        long fireWhenSeconds = 0;
        long entityId = zResident.getEntityId();

        ProtoEntity pEntity = zResident.getProtoEntity();
        entityType = pEntity.getSubAnimalType().getKey();
        if (entityType == null || entityType.length() == 0) {
            Log.e(TAG, "animal subtype cannot be null or empty for local notifications");
            return null;
        }

        String zooName = _controller.getVilleName();
        String messageKey = null;
        // The named variant needs the resident's name and the zoo name, and includes the coin
        // count. The "_def" variant passes only the subtype.
        if (zResident._name != null && zResident._name.length() != 0 && zooName != null && zooName.length() != 0) {
            messageKey = String.format("CollectMessage_%d", (int) (Math.random() * _controller.getConfig().getInt("CollectMessageMax")) + 1);
            message = _controller.getLocalizationManager().translate("Main", messageKey, "animal", entityType, "animalName", zResident._name, "coinCount", coinReward, "zooName", zooName);
        }
        else {
            messageKey = String.format("CollectMessage_def_%d", (int) (Math.random() * _controller.getConfig().getInt("CollectMessageDefMax")) + 1);
            message = _controller.getLocalizationManager().translate("Main", messageKey, "animal", entityType);
        }

        actionString = _controller.getLocalizationManager().translate("Main", "CollectAction");
        // Fires at the habitat's work-finished value, used directly as the fire time in seconds.
        fireWhenSeconds = zHabitat.getWorkFinishedAtInterval();

        return new ZMNotification(ZooLocalNotificationType.Collect.name(), ZooLocalNotificationType.Collect.getCategoryKey(),
                                  _icon, actionString, message, fireWhenSeconds, entityId,
                                  _controller.getConfig().getInt("CollectLocalNotificationPriority"), 1, messageKey, entityType,
                                  null, null);
    }

    // /////////////////////////////////////
    // HELPER METHODS /////////////////////////////////////
    // /////////////////////////////////////

    protected BaseEntity getRandomAnimal() {
        // A null or empty animal list yields null, which makes the period builder skip that
        // reminder.
        ArrayList<BaseEntity> animalList = _controller.getEntitiesByEntityType(EntityType.ZOO_ANIMAL);
        int listSize = (animalList != null) ? animalList.size() : 0;
        if (listSize == 1) {
            return animalList.get(0);
        }
        else if (listSize > 1) {
            // With a single animal it is returned directly; otherwise ListUtils picks one at
            // random.
            return ListUtils.random(animalList);
        }

        return null;
    }

    /**
     * Parses "HH:MM:SS" into {hour, minute, second}, e.g. "22:30:11" → {22, 30, 11}. Components
     * after the third are ignored, and values are not range-checked, so "25:00:00" gives {25, 0,
     * 0}.
     */
    protected int[] parseTime(String timeStr) {
        if (timeStr == null || timeStr.length() == 0) {
            return null;
        }

        // time format: 22:30:11
        String[] strComponent = timeStr.split(":");
        if (strComponent == null || strComponent.length < 3) {
            return null;
        }

        int hour = 0;
        int minute = 0;
        int second = 0;

        try {
            hour = Integer.parseInt(strComponent[0]);
            minute = Integer.parseInt(strComponent[1]);
            second = Integer.parseInt(strComponent[2]);
        }
        catch (NumberFormatException nfe) {
            // Any non-numeric component makes the whole time invalid, which turns off
            // do-not-disturb handling.
            return null;
        }

        return new int[] { hour, minute, second };
    }

    /**
     * Period reminders get fixed labels in place of the animal type, land expansion reports null,
     * and every other type passes the given animal type through.
     */
    private String getFamilyStringForStats(ZooLocalNotificationType notifType, String animalType) {
        if (ZooLocalNotificationType.Hours24 == notifType) {
            animalType = "24hr";
        }
        else if (ZooLocalNotificationType.Hours48 == notifType) {
            animalType = "48hr";
        }
        else if (ZooLocalNotificationType.Weeks1 == notifType) {
            animalType = "7day";
        }
        else if (ZooLocalNotificationType.Weeks2 == notifType) {
            animalType = "14day";
        }
        else if (ZooLocalNotificationType.Months1 == notifType) {
            animalType = "30day";
        }
        else if (ZooLocalNotificationType.LandExpansion == notifType) {
            animalType = null;
        }

        return animalType;
    }

    /**
     * Formats epoch seconds as a decimal string for the stats call. No unit conversion takes
     * place.
     */
    private String getUnixTimeFromSeconds(long seconds) {
        return String.valueOf(seconds);
    }
}
