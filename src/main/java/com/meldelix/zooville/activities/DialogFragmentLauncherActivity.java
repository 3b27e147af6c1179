/*
 * Lists labelled entries and, on a tap, opens the matching game dialog, queues a test message,
 * changes currencies or XP, or starts a location check-in. The constructor fills _dfList, onCreate
 * binds it to a ListView through DialogFragmentListAdapter, and onItemClick maps the tapped
 * position back to a label and runs the matching branch. Most branches only stage a fragment and
 * flags, and launchDialogFragment then spawns the fragment if the branch needs no controller or
 * the controller is loaded. The controller is fetched only by initializeController, which the load
 * button, the other buttons and some branches call, so gated entries open only after it has run. A
 * check-in goes through the location record manager, whose callbacks on this activity start
 * CheckInRewardActivity, and onActivityResult handles what that screen returns.
 */
package com.meldelix.zooville.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.meldelix.dreamzoo.DreamZooApplication;
import com.meldelix.mobile.location.ZMLocationRecord;
import com.meldelix.mobile.location.ZMLocationRecordManagerListener;
import com.meldelix.mobile.message.ZMSimpleMessage;
import com.meldelix.mobileville.entity.BaseEntity;
import com.meldelix.mobileville.entity.EntityList;
import com.meldelix.mobileville.enums.EntityRarityType;
import com.meldelix.mobileville.proto.ProtoLevel;
import com.meldelix.zooville.activities.animals.AnimalsActivity;
import com.meldelix.zooville.activities.animals.SafariHabitatSelectionDialog;
import com.meldelix.zooville.controller.ZooVilleController;
import com.meldelix.zooville.entity.ZooAnimalEntity;
import com.meldelix.zooville.entity.ZooHabitatEntity;
import com.meldelix.zooville.inventory.ZooVilleInventoryManager;
import com.meldelix.zooville.social.SendGiftPromptDialog;
import com.meldelix.zooville.social.ZooVilleFacebookManager;
import com.meldelix.zooville.social.ZooVilleSocialManager;
import com.meldelix.zooville.ui.breeding.BabyOnItsWayModalDialog;
import com.meldelix.zooville.ui.components.DialogFragmentUtil;
import com.meldelix.zooville.ui.marketplace.MarketplaceFragment;
import com.meldelix.zooville.ui.marketplace.RateGameDialog;
import com.meldelix.zooville.ui.marketplace.SellHabitatDialog;
import com.meldelix.zooville.ui.settings.SettingsView;
import com.meldelix.zooville.ui.social.FacebookConnectionListener;
import com.meldelix.zooville.ui.social.IncentivizedConnectToFacebookDialog;
import com.meldelix.zooville.ui.social.NeighborsDialog;
import com.meldelix.zooville.ui.social.gifting.GiftNeighboursSelectionDialog;
import com.meldelix.zooville.ui.social.gifting.GiftSelectDialog;
import com.meldelix.zooville.ui.social.visiting.VisitingLoadingDialog;
import com.meldelix.zooville.ui.surveys.SurveyDialog;
import com.meldelix.zooville.views.achievements.AchievementsView;
import com.meldelix.zooville.views.achievements.LevelUpDialog;
import com.meldelix.zooville.views.animals.AnimalNamingView;
import com.meldelix.zooville.views.animals.AnimalUpgradeView;
import com.meldelix.zooville.views.breeding.BabyMissingDialog;
import com.meldelix.zooville.views.breeding.BirthCertificateView;
import com.meldelix.zooville.views.breeding.CrossBreedingComingSoonPopup;
import com.meldelix.zooville.views.breeding.MakeTheBabyView;
import com.meldelix.zooville.views.breeding.StorkDeliveryView;
import com.meldelix.zooville.views.breeding.StorkPurchaseDialog;
import com.meldelix.zooville.views.checkin.CheckInRewardActivity;
import com.meldelix.zooville.views.ftue.GrandOpeningDialog;
import com.meldelix.zooville.views.ftue.ZooNamingDialog;
import com.meldelix.zooville.views.message.NPCSpeechBubble;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.andengine.R;

/*
 * This is a useful way to interact with dialogs while the game is in action.
 */

public class DialogFragmentLauncherActivity extends FragmentActivity implements AdapterView.OnItemClickListener, ZMLocationRecordManagerListener {

    /**
     * Each label constant is both the text shown in the list and the key onItemClick compares with
     * equals. Labels must stay distinct: with two equal strings, the first matching branch in
     * onItemClick would handle both entries.
     */
    private static final String RESOURCE_LIST = "Resource List";

    // Dialog layouts
    private static final String SELL_HABITAT = "Sell Habitat";
    /**
     * These labels name the dialogs and popups the entries open. Their order on screen comes from
     * the add calls in the constructor, not from the order of these declarations.
     */
    private static final String ZOO_RATING = "Zoo Rating/Grade";
    private static final String SURVEY = "Survey Dialog";
    private static final String RATE_GAME = "Rate Game";
    private static final String SETTINGS = "Settings";
    private static final String GOALS = "Goals/Achievements";
    private static final String NEIGHBORS = "Social/Neighbors";
    private static final String ZOO_NAMING = "Zoo Naming Dialog";
    private static final String SAFARI = "Safari";
    private static final String ANIMALS_TYPE_SELECTION = "Animals Type Selection";
    private static final String MAKE_BABIES = "Make Babies";
    private static final String BABIES_OTW = "Babies on the way Popup";
    private static final String BABY_MISSING = "Baby Missing Dialog";
    private static final String CROSS_BREEDING_COMING_SOON = "Cross Breeding Coming Soon Dialog";
    private static final String STORK_DELIVERY = "Stork Delivery Service";
    private static final String STORK_PURCHASE = "Stork Purchase Dialog";
    private static final String BIRTH_CERTIFICATE = "Birth Certificate Dialog";
    private static final String MARKETPLACE = "Marketplace";
    private static final String NPC_SPEECH_BUBBLE = "NPC Speech Bubble";
    private static final String CHECK_IN_REWARD_POPUP = "Checked In Reward/Win A Safari Popup";
    private static final String CHECK_IN_WAITING = "Checking In... Waiting Dialog";
    private static final String ANIMAL_NAMING = "Animal Naming Popup";
    private static final String ANIMAL_UPGRADE = "Animal Upgrade";
    private static final String LEVEL_UP = "Level Up";
    private static final String CHECK_IN_CONFIRM = "Check In Confirmation Modal Dialog";
    private static final String SEND_FREE_GIFTS = "Send Free Gifts";
    private static final String SEND_GIFT_PROMPT = "Send Gift Prompt Dialog";
    private static final String GIFT_SELECT_NEIGHBOURS = "Gift Select Neighbours";

    private static final String SGS_TEST = "SGS Test - Disabled";

    /**
     * The amounts written into these labels match the literal amounts onItemClick applies: 1000
     * cash, 100000 gold, 100 love and 100000 XP. A change on either side has to be made on the
     * other as well.
     */
    private static final String HAX_CASH = "Gimme Cash! +1000";
    private static final String HAX_GOLD = "Gimme Gold! +100000";
    private static final String HAX_LOVE = "Gimme Love! +100";
    private static final String HAX_XP = "Gimme XP! + 100000";
    private static final String HAX_LEVEL_UP = "Level me up!";
    private static final String FORCE_FACEBOOK_DIALOG_AUTH = "Force Facebook Dialog Authorization (No SSO)";
    private static final String GRAND_OPENING = "Grand Opening Zoo Dialog";
    private static final String SHOW_SIMPLE_NONBLOCKING_MESSAGE1 = "Simple Non Blocking Message (Market, SGS)";
    private static final String SHOW_SIMPLE_NONBLOCKING_MESSAGE2 = "Simple Non Blocking Message (Gift, Settings)";
    private static final String SHOW_SIMPLE_NONBLOCKING_MESSAGE3 = "Simple Non Blocking Message";
    private static final String SHOW_DAILY_BONUS = "Daily Bonus";
    private static final String FIRE_LOCAL_NOTIFICATIONS = "Fire Local Notifications";
    private static final String INCENTIVIZED_FB_CONNECT = "Incentivized Connect To Facebook Dialog";
    private static final String VISIT_LOADING = "Visit Animation Popup";

    /**
     * Labels in on-screen order. The adapter is built on this same list, so row n on screen is
     * index n here, and onItemClick reads the label back with get(position).
     */
    private List<String> _dfList = new ArrayList<String>();
    /**
     * Fragment staged by the current onItemClick branch for launchDialogFragment; null means there
     * is nothing to spawn.
     */
    private DialogFragment _dialogFragment = null;
    /**
     * When true, launchDialogFragment does nothing unless _zooController is already loaded.
     */
    private boolean _controllerRequired;
    /**
     * When true, launchDialogFragment runs a location check-in instead of spawning a fragment.
     */
    private boolean _openingMapActivity;
    /**
     * Stays null until initializeController runs, which is why branches and buttons test it before
     * use.
     */
    private ZooVilleController _zooController;
    private DreamZooApplication _zooApplication;
    private ZooVilleFacebookManager _faceMan;
    private String _dialogTag;
    private Class<?> _mapActivityClass;
    /**
     * Passed to CheckInRewardActivity by both check-in callbacks and matched in onActivityResult,
     * which separates that screen's result from every other result.
     */
    private static final int REQUEST_CODE_CHECK_INS = 2000;

    /**
     * Runs before onCreate hands _dfList to the adapter, so the list is complete when it is first
     * drawn. The order of the add calls here is the order of the rows.
     */
    public DialogFragmentLauncherActivity() {

        //This is the list of items that display on the screen

        //Resource explorer
        _dfList.add(RESOURCE_LIST);
        _dfList.add(HAX_CASH);
        _dfList.add(HAX_GOLD);
        _dfList.add(HAX_LOVE);
        _dfList.add(HAX_XP);
        _dfList.add(HAX_LEVEL_UP);
        _dfList.add(SHOW_SIMPLE_NONBLOCKING_MESSAGE1);
        _dfList.add(SHOW_SIMPLE_NONBLOCKING_MESSAGE2);
        _dfList.add(SHOW_SIMPLE_NONBLOCKING_MESSAGE3);
        _dfList.add(SHOW_DAILY_BONUS);
        _dfList.add(FIRE_LOCAL_NOTIFICATIONS);
        _dfList.add(INCENTIVIZED_FB_CONNECT);
        _dfList.add(GRAND_OPENING);
        _dfList.add(ZOO_NAMING);
        _dfList.add(VISIT_LOADING);

        // Launchers

        //Zoo Rating
        _dfList.add(ZOO_RATING);

        //Show Settings
        _dfList.add(SETTINGS);

        //Show Goals / Achievements
        _dfList.add(GOALS);

        //Show Social / Neighbors
        _dfList.add(NEIGHBORS);

        //Safari!
        _dfList.add(SAFARI);

        //Animal Type Selection
        _dfList.add(ANIMALS_TYPE_SELECTION);

        //Survey
        _dfList.add(SURVEY);

        //Sell Habitat
        _dfList.add(SELL_HABITAT);

        // Stork Delivery Service
        _dfList.add(STORK_DELIVERY);

        // Stork Purchase
        _dfList.add(STORK_PURCHASE);

        // Make Babies
        _dfList.add(MAKE_BABIES);

        // Babies on the way
        _dfList.add(BABIES_OTW);

        // Baby Missing
        _dfList.add(BABY_MISSING);

        //Cross Breeding Coming Soon!
        _dfList.add(CROSS_BREEDING_COMING_SOON);

        //Marketplace
        _dfList.add(MARKETPLACE);

        //checked-in awesomeness
        _dfList.add(CHECK_IN_REWARD_POPUP);
        _dfList.add(CHECK_IN_CONFIRM);  //confirmation popup
        _dfList.add(CHECK_IN_WAITING);  //spinning waiting popup
        _dfList.add(ANIMAL_NAMING);
        _dfList.add(NPC_SPEECH_BUBBLE);

        //Birth Certificate Animal Popup
        _dfList.add(BIRTH_CERTIFICATE);

        //Animal Upgrade Popup
        _dfList.add(ANIMAL_UPGRADE);

        //Level Up Popup
        _dfList.add(LEVEL_UP);

        // Prompt to rate the game
        _dfList.add(RATE_GAME);

        // Send Free gifts
        _dfList.add(SEND_FREE_GIFTS);

        // Prompt to send gifts after facebook connect
        _dfList.add(SEND_GIFT_PROMPT);

        _dfList.add(GIFT_SELECT_NEIGHBOURS);

        //Force Facebook Authorization Flow
        _dfList.add(FORCE_FACEBOOK_DIALOG_AUTH);
    }

    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id) {
        // position indexes _dfList directly because the adapter is backed by the same list.
        String dfType = _dfList.get(position);
        // The staged state is reset on each tap so the previous tap's choices can't carry over.
        // For example, an _openingMapActivity left true would start another check-in on every
        // later tap.
        _controllerRequired = false;
        _openingMapActivity = false;
        _dialogFragment = null;
        if(dfType.equals(ZOO_RATING)) {
            //Zoo Rating
            _controllerRequired = true;
        } else if(dfType.equals(SELL_HABITAT)) {

            //Show the Sell Habitat Dialog
            SellHabitatDialog s = new SellHabitatDialog(null);
            // Spawned at once, outside the controller gate. _dialogFragment stays null, so setting
            // _controllerRequired below changes nothing here, and launchDialogFragment spawns
            // nothing more.
            DialogFragmentUtil.spawnDialogFragment(s, getSupportFragmentManager());

            _controllerRequired = true;
        } else if(dfType.equals(SURVEY)) {

            //Show Survey
            SurveyDialog s = new SurveyDialog("http://www.survey.example");
            // Spawned immediately, like Sell Habitat; the flag set below does not gate it.
            DialogFragmentUtil.spawnDialogFragment(s, getSupportFragmentManager());
            _controllerRequired = true;

        } else if(dfType.equals(SETTINGS)) {

            //Show Settings
            SettingsView s = new SettingsView();
            DialogFragmentUtil.spawnDialogFragment(s, getSupportFragmentManager());
            _controllerRequired = true;
        } else if(dfType.equals(RATE_GAME)) {
            // Staged rather than spawned, so it appears only through launchDialogFragment and only
            // once a controller is loaded.
            _dialogFragment = new RateGameDialog();
            _controllerRequired = true;
        } else if(dfType.equals(GOALS)) {

            //Show Goals / Achievements
            _dialogFragment = new AchievementsView();
            _controllerRequired = true;

        } else if(dfType.equals(NEIGHBORS)) {

            //Show Social / Neighbors
            if (_zooController != null) {
                // The Facebook manager saved in _faceMan here is also where onActivityResult sends
                // results that are not from a check-in.
                ZooVilleSocialManager socialManager = _zooController.getSocialManager();
                _faceMan = socialManager.getFacebookManager();

                // The listener reads _hudLayout from the controller's game activity, so that
                // activity must be non-null when this branch runs.
                _dialogFragment = new NeighborsDialog(new FacebookConnectionListener(this,
                        socialManager,
                        getSupportFragmentManager(),
                        _zooController.getZooVilleGameActivity()._hudLayout,
                        _zooController.getLocalizationManager()));
                _dialogTag = NeighborsDialog.TAG;
            }
            _controllerRequired = true;

        } else if(dfType.equals(SAFARI)) {
            _dialogFragment = SafariHabitatSelectionDialog.newInstance();
            _dialogTag = SafariHabitatSelectionDialog.TAG;
            _controllerRequired = true;

        } else if(dfType.equals(ANIMALS_TYPE_SELECTION)) {

            _dialogFragment = AnimalsActivity.newInstance();
            _controllerRequired = true;

        } else if(dfType.equals(STORK_DELIVERY)) {

            // Stork Delivery Service
            ZooAnimalEntity someAnimal = null;
            if (_zooController != null) {
                EntityList entityList = _zooController.getEntities();
                // Each match overwrites the previous one, so the animal passed on is the last
                // ZooAnimalEntity in entity order with a non-null residence. With no match, or
                // with no controller, StorkDeliveryView receives null.
                for (int i = 0; i < entityList.size(); i++) {
                    BaseEntity entity = entityList.get(i);
                    if (entity instanceof ZooAnimalEntity) {
                        if (((ZooAnimalEntity) entity).getResidence() != null) {
                            someAnimal = (ZooAnimalEntity) entity;
                        }
                    }
                }
            }

            _dialogFragment = new StorkDeliveryView(someAnimal);
            _controllerRequired = true;
        } else if(dfType.equals(STORK_PURCHASE)) {

            // Stork Purchase Dialog
            StorkPurchaseDialog.createStorkPurchaseDialog(this, _zooController, null, 0);
            _controllerRequired = false;

        } else if(dfType.equals(MAKE_BABIES)) {

            // Make the Baby!
            _dialogFragment = new MakeTheBabyView(getAnyOldHabitat(), 0);
            _controllerRequired = true;

        } else if(dfType.equals(BABIES_OTW)) {

            // Babies on the way
            ZooVilleInventoryManager.StorkSlot someStork = null;
            if (_zooController != null) {
                ZooVilleInventoryManager inventoryManager = _zooController.getInventoryManager();
                List<ZooVilleInventoryManager.StorkSlot> storkSlots = inventoryManager.getStorkSlotStatus();
                // A null slot list leaves someStork null; otherwise the first reported slot is
                // used.
                if (storkSlots == null) {
                    someStork = null;
                } else {
                    someStork = storkSlots.get(0);
                }
            }

            _dialogFragment = BabyOnItsWayModalDialog.newInstance(this, _zooController, someStork, EntityRarityType.UNCOMMON, "debug");
            _controllerRequired = true;

        } else if(dfType.equals(BABY_MISSING)) {

            // Baby is missing
            ZooVilleInventoryManager.StorkSlot someStork = null;
            if (_zooController != null) {
                // Only a withered slot is shown. With none, or with no controller, this branch
                // shows nothing, and launchDialogFragment finds no fragment.
                someStork = _zooController.getInventoryManager().getAnyWitheredSlot();
            }

            // The dialog is spawned directly here rather than staged, so the controller gate does
            // not apply to it.
            if(someStork != null) {

                BabyMissingDialog dialog = new BabyMissingDialog(someStork, "debug");
                DialogFragmentUtil.spawnDialogFragment(dialog, getSupportFragmentManager());
                _controllerRequired = false;
            }
        } else if(dfType.equals(CROSS_BREEDING_COMING_SOON)) {

            //Cross-Breeding Coming Soon!
            CrossBreedingComingSoonPopup dialog = new CrossBreedingComingSoonPopup();
            DialogFragmentUtil.spawnDialogFragment(dialog, getSupportFragmentManager());
            _controllerRequired = false;

        } else if(dfType.equals(MARKETPLACE)) {
            _dialogFragment = new MarketplaceFragment();
            _dialogTag = MarketplaceFragment.TAG;
            _controllerRequired = true;
        } else if (dfType.equals(SGS_TEST)) {
            // Disabled.
            _dialogFragment = null;
        } else if (dfType.equals(CHECK_IN_REWARD_POPUP)) {
            if (_zooController != null) {
                // Registers this activity as the check-in listener so that successfulCheckIn or
                // failedCheckedIn is called back. launchDialogFragment then calls checkIn because
                // _openingMapActivity is set.
                _zooController.getLocationRecordManager().setListener(this);
            }
            _mapActivityClass = CheckInRewardActivity.class;
            _controllerRequired = true;
            _openingMapActivity = true;
        } else if (dfType.equals(CHECK_IN_CONFIRM)) {
            // Both of these entries show only a toast, and only when a controller is loaded; no
            // fragment is staged.
            if(_zooController != null) {
                Toast.makeText(this,"took this dialog out", Toast.LENGTH_LONG).show();
            }
        } else if (dfType.equals(CHECK_IN_WAITING)) {
            _dialogFragment = null;
            if(_zooController != null) {
                Toast.makeText(this,"nuked - don't want to convert to new instantiation flow",Toast.LENGTH_LONG).show();
            }
        } else if (dfType.equals(ANIMAL_NAMING)) {
                _dialogFragment = new AnimalNamingView(null);
                _controllerRequired = true;
        } else if(dfType.equals(NPC_SPEECH_BUBBLE)) {
            // Tries getNextMessage(false) first and falls back to getNextMessage(true). If the
            // manager has messages but both calls return null, no bubble appears. With no
            // controller or an empty queue, the bubble is spawned with a null message.
            if (_zooController != null && _zooController.getMessageManager().getMessageCount() > 0) {
                ZMSimpleMessage someMessage = _zooController.getMessageManager().getNextMessage(false);
                if (someMessage == null) {
                    someMessage = _zooController.getMessageManager().getNextMessage(true);
                }
                if (someMessage != null) {
                    NPCSpeechBubble.spawnNPCSpeechBubble(this, null, someMessage);
                }
            } else {
                NPCSpeechBubble.spawnNPCSpeechBubble(this, null, null);
            }
        } else if (dfType.equals(BIRTH_CERTIFICATE)) {

            ZooAnimalEntity animal = null;
            if(_zooController != null) {
                _zooController.getSocialManager();
                // Keeps the last ZooAnimalEntity in entity order, without the residence check the
                // stork branch uses. With no animal, nothing is staged. The getSocialManager call
                // above discards its result.
                EntityList entityList = _zooController.getEntities();
                for (int i = 0; i < entityList.size(); i++) {
                    BaseEntity entity = entityList.get(i);
                    if (entity instanceof ZooAnimalEntity) {
                        animal = (ZooAnimalEntity) entity;
                    }
                }
            }
            if(animal != null) {
                _dialogFragment = new BirthCertificateView(animal);
            }
            _controllerRequired = true;

            } else if (dfType.equals(ANIMAL_UPGRADE)) {
                // _controllerRequired stays false here, so this fragment spawns even with no
                // controller, and then it receives a null habitat.
                _dialogFragment = new AnimalUpgradeView(getAnyOldHabitat());
            } else if(dfType.equals(LEVEL_UP)) {
                _controllerRequired = true;
                _dialogFragment = new LevelUpDialog();

            } else if(dfType.equals(SEND_FREE_GIFTS)) {
                _controllerRequired = true;
                _dialogFragment = new GiftSelectDialog();

            } else if(dfType.equals(SEND_GIFT_PROMPT)) {
                _controllerRequired = true;
                _dialogFragment = new SendGiftPromptDialog();

            } else if(dfType.equals(GIFT_SELECT_NEIGHBOURS)) {
                _controllerRequired = true;
                // The proto database is read only when the controller is already loaded.
                if (_zooController != null) {
                    // The proto database is read only when the controller is already loaded, so
                    // with no controller nothing is staged.
                    _dialogFragment = new GiftNeighboursSelectionDialog(_zooController.getProtoDatabase().getProtoInventoryItemById(1010));
                }
            } else if (dfType.equals(SHOW_SIMPLE_NONBLOCKING_MESSAGE1)) {
                // The message branches load the controller themselves, queue the message on the
                // message manager and finish this activity so that the game underneath can show
                // it. The return skips launchDialogFragment. With no controller, nothing is queued
                // and this screen stays open.
                initializeController();
                ZMSimpleMessage msg = new ZMSimpleMessage();
                msg._title = "Simple Message";
                msg._body = "Market and SGS actions";
                // The label and action arrays each hold three entries in the same order; the first
                // button's action is an empty string.
                msg._buttonLabels = new String[]{"OK", "Market", "SGS"};
                msg._buttonActions = new String[]{"", "internal://dummy?action=show&view=store&tab=Currency", "internal://dummy?action=show&view=sgs"};
                if (_zooController != null) {
                    _zooController.getMessageManager().addMessage(msg);
                    finish();
                }
                return;
            } else if (dfType.equals(SHOW_SIMPLE_NONBLOCKING_MESSAGE2)) {
                initializeController();
                ZMSimpleMessage msg = new ZMSimpleMessage();
                msg._title = "Simple Message";
                msg._body = "Gifting and Settings actions";
                msg._buttonLabels = new String[]{"OK", "Send Gift", "Settings"};
                // Same shape as the previous message: three labels and three actions in matching
                // order, with an empty action for the first button.
                msg._buttonActions = new String[]{"", "internal://dummy?action=show&view=gift_friend&giftId=1010", "internal://dummy?action=show&view=settings"};
                if (_zooController != null) {
                    _zooController.getMessageManager().addMessage(msg);
                    finish();
                }
                return;
            } else if (dfType.equals(SHOW_SIMPLE_NONBLOCKING_MESSAGE3)) {
                initializeController();
                // No labels or actions are set, so only the title and body are filled in.
                ZMSimpleMessage msg = new ZMSimpleMessage();
                msg._title = "Simple Message";
                msg._body = "No actions, super simple.";
                if (_zooController != null) {
                    _zooController.getMessageManager().addMessage(msg);
                    finish();
                }
                return;
            } else if (dfType.equals(SHOW_DAILY_BONUS)) {
                initializeController();
                ZMSimpleMessage msg = new ZMSimpleMessage();
                msg._type = 4;
                msg._frequency = "daily";
                // The amount and type arrays both hold four entries; the fourth has amount 0 and a
                // null type.
                msg._bonusAmounts = new int[]{320109, 1500, 4, 0};
                msg._bonusConsecutiveDays = 2;
                msg._bonusTypes = new String[]{"Animal", "Coins", "Love Potions", null};
                // A single action matching the single label below.
                msg._buttonActions = new String[]{"internal://dispatch?action=show&view=gift_friend&giftId=2000"};
                msg._buttonLabels = new String[]{"Share Gifts"};
                msg._title = "Congratulations!";
                // As with the other message entries, the screen closes only when the message was
                // actually queued.
                if (_zooController != null) {
                    _zooController.getMessageManager().addMessage(msg);
                    finish();
                }
                return;
            } else if (dfType.equals(FIRE_LOCAL_NOTIFICATIONS)) {
                initializeController();
                // Schedules notifications and returns without finishing, so unlike the message
                // entries this screen stays open.
                if (_zooController != null) {
                    _zooController.getLocalNotificationManager().scheduleAllNotifications(true, true);
                }
                return;
            } else if(dfType.equals(VISIT_LOADING)) {
                _controllerRequired=true;
                _dialogFragment = new VisitingLoadingDialog();
            } else if(dfType.equals(HAX_CASH)) {
                // Currency and XP entries change the controller's values directly and stage
                // nothing, so the final launchDialogFragment call finds a null fragment and does
                // nothing.
                initializeController();
                if (_zooController != null) {
                    _zooController.addCash(1000);
                }
            } else if(dfType.equals(HAX_GOLD)) {
                initializeController();
                if (_zooController != null) {
                    _zooController.addGold(100000);
                }
            } else if(dfType.equals(HAX_LOVE)) {
                initializeController();
                if (_zooController != null) {
                    _zooController.addLove(100);
                }
            } else if(dfType.equals(HAX_XP)) {
                initializeController();
                if (_zooController != null) {
                    // Reads the current XP and writes it back 100000 higher; for example, 2500
                    // becomes 102500.
                    int currentXp = _zooController.getVilleData().getXP();
                    _zooController.getVilleData().setXP(currentXp + 100000);
                }
            } else if(dfType.equals(HAX_LEVEL_UP)) {
                initializeController();

                if (_zooController != null) {
                    // Derives the current level from XP, looks up the record for the next level
                    // and sets XP to one more than that level's requirement. For example, at level
                    // 5 XP becomes level 6's required XP plus 1.
                    int currentLevel = _zooController.getLevelBasedOnXp(_zooController.getVilleData().getXP());
                    ProtoLevel nextLevel = _zooController.getProtoDatabase().getProtoLevelByLevel(currentLevel+1);

                    _zooController.getVilleData().setXP(nextLevel.getRequiredXP()+1);
                }
            } else if (dfType.equals(RESOURCE_LIST)) {
                // Not gated: _controllerRequired stays false, so this opens whether or not a
                // controller is loaded.
                _dialogFragment = new ResourceExplorerDialog();
            } else if (dfType.equals(GRAND_OPENING)) {

                // Loads the controller, but the fragment is not gated on it because
                // _controllerRequired stays false.
                initializeController();
                _dialogFragment = new GrandOpeningDialog("smelly walrus zoo");

            } else if (dfType.equals(ZOO_NAMING)) {

                // Same as Grand Opening: the controller is loaded first, and the dialog spawns
                // whether or not that produced one.
                initializeController();
                _dialogFragment = new ZooNamingDialog("super walrus zoo");

            } else if (dfType.equals(INCENTIVIZED_FB_CONNECT)) {

                initializeController();
                _dialogFragment = new IncentivizedConnectToFacebookDialog();

            } else if(dfType.equals(FORCE_FACEBOOK_DIALOG_AUTH)) {

                // Keeps the Facebook manager in _faceMan, the field onActivityResult later
                // forwards authorization results to, and switches it to dialog-based
                // authorization.
                initializeController();
                _faceMan = _zooController.getSocialManager().getFacebookManager();
                _faceMan.setForceDialogBasedAuth(true);
            }

        // Reached by every branch that did not return early. Branches that spawned directly or
        // only changed values leave _dialogFragment null, so this call has no further effect for
        // them.
        launchDialogFragment();
    }

    /**
     * Fetches the controller from the application on each call and replaces any earlier reference.
     */
    private void initializeController() {
        _zooController = _zooApplication.getController();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android does not accept window features
        // requested after the content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_fragment_launcher_activity);

        //Get the application, which provides the game controller
        _zooApplication = (DreamZooApplication) getApplication();
        // Nothing is gated until a tap sets this flag.
        _controllerRequired = false;

        // Loads the controller on request, so gated entries in the list can open afterwards.
        Button zooControllerButton = (Button) findViewById(R.id.dfl_load_zoo);
        zooControllerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initializeController();
            }
        });

        Button zidCopyPasteBrowserButton = (Button) findViewById(R.id.dfl_zid_browser);
        zidCopyPasteBrowserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Loads the controller if needed, because the zoo code is read from its social
                // manager.
                if (_zooController == null) {
                    initializeController();
                }
                //Copy the zoo code to the clipboard and open the admin page in the browser
                final String zooCode = _zooController.getSocialManager().getZooCodeManager().getZooCodeForDisplay();
                // Uses the older text ClipboardManager, which takes plain text through setText.
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboardManager.setText(zooCode);

                Toast.makeText(getApplicationContext(), zooCode + " copied to clipboard", Toast.LENGTH_SHORT).show();

                String previewUrl = "https://staging-admin.example:8910";
                // Opens the admin page in whatever app handles ACTION_VIEW for that address.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(previewUrl));
                startActivity(i);
            }
        });

        Button forceCloseButton = (Button) findViewById(R.id.dfl_forceclose);
        forceCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Divides 10 by i as i counts down from 10. The logged values are 1, 1, 1, 1, 1,
                // 2, 2, 3, 5 and 10. At i == 0, the division throws an uncaught
                // ArithmeticException on the UI thread, which ends the app.
                for (int i = 10; i >= 0; i--) {
                    int funtime = 10 / i;
                    Log.i("Self Destruct", "haha funtime " + funtime);
                }
            }
        });

        Button oosButton = (Button) findViewById(R.id.dfl_oos);
        oosButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Loads the controller if needed, asks it to resync the game, then closes this
                // screen.
                if (_zooController == null) {
                    initializeController();
                }
                _zooController.resyncGame();
                finish();
            }
        });

        ListView dflListView = (ListView) findViewById(R.id.dfl_list);

        // The adapter shares _dfList, which keeps row positions aligned with the indexes
        // onItemClick reads.
        dflListView.setAdapter(new DialogFragmentListAdapter(_dfList));
        dflListView.setOnItemClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Results for any other request code go to _faceMan's authorize callback. _faceMan is set
        // only by the Neighbors and Force Facebook branches.
        if (requestCode == REQUEST_CODE_CHECK_INS) {
            // RESULT_START_SAFARI from the check-in reward screen opens the habitat selection dialog,
            // and only while a controller is loaded.
            if (resultCode == CheckInRewardActivity.RESULT_START_SAFARI && _zooController != null) {
                SafariHabitatSelectionDialog dialog = SafariHabitatSelectionDialog.newInstance();
                DialogFragmentUtil.spawnDialogFragment(dialog, getSupportFragmentManager());
            }
        } else {
            _faceMan.authorizeCallback(requestCode, resultCode, data);
        }
    }

    private void launchDialogFragment() {
        // The gate passes when the branch needs no controller or one is loaded. A check-in takes
        // precedence over a staged fragment. The check-in path can call the controller because its
        // branch also sets _controllerRequired, so the gate ensures the controller is loaded.
        if (!_controllerRequired || _zooController != null) {
            //Now kick off the dialog
            if (_openingMapActivity) {
                _zooController.getLocationRecordManager().checkIn();
            } else if (_dialogFragment != null) {
                DialogFragmentUtil.spawnDialogFragment(_dialogFragment, getSupportFragmentManager());
            }
        }
    }

    /**
     * Returns the last ZooHabitatEntity in entity order with at least one resident, or null when
     * no controller is loaded or no habitat has residents. Make Babies and Animal Upgrade both
     * pass this result on unchecked.
     */
    public ZooHabitatEntity getAnyOldHabitat() {

        ZooHabitatEntity habitat = null;
        if (_zooController != null) {
            EntityList entityList = _zooController.getEntities();
            for (int i = 0; i < entityList.size(); i++) {
                BaseEntity entity = entityList.get(i);
                if (entity instanceof ZooHabitatEntity) {
                    if (((ZooHabitatEntity) entity).getResidentCount() > 0) {
                        habitat = (ZooHabitatEntity) entity;
                    }
                }
            }
        }
        return habitat;
    }

    /**
     * Adapter over the launcher labels. It keeps the same list reference it is given, so
     * getItem(n) is the label that onItemClick acts on for row n.
     */
    private class DialogFragmentListAdapter extends BaseAdapter {

        private List<String> _adapterDfList;

        public DialogFragmentListAdapter(List<String> dfList) {
            _adapterDfList = dfList;
        }

        @Override
        public int getCount() {
            return _adapterDfList.size();
        }

        @Override
        public Object getItem(int position) {
            return _adapterDfList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Each row's id is simply its position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            TextView view;
            // A recycled row is reused only if it is a TextView. A new row gets text size 20, a
            // height of 100 pixels and vertical centering. Every row, reused or new, gets its
            // label set below.
            if (convertView != null && convertView instanceof TextView) {
                view = (TextView) convertView;
            } else {
                view = new TextView(parent.getContext());
                view.setTextSize(20f);
                view.setHeight(100);
                view.setGravity(Gravity.CENTER_VERTICAL);
            }
            view.setText(_adapterDfList.get(position));
            return view;
        }
    }

    @Override
    public void successfulCheckIn(ZMLocationRecord location, ArrayList<ZMLocationRecord> oldLocations, Map<String, String> rewardInfo) {
        Log.i("BLARGH", "successful check in " + oldLocations.size());
        // The map key stays an empty string unless the controller's config defines it.
        String mapApiKey = "";
        if (_zooController.getConfig().hasConfig("GoogleMapsApiKey")) {
            mapApiKey = _zooController.getConfig().getString("GoogleMapsApiKey");
        }
        // The fourth argument is false here and true in failedCheckedIn; otherwise both callbacks
        // start the activity the same way.
        CheckInRewardActivity.startCheckInRewardActivity(this, REQUEST_CODE_CHECK_INS, mapApiKey, false, location, oldLocations, null);
    }

    @Override
    public void failedCheckedIn(ZMLocationRecord location, ArrayList<ZMLocationRecord> oldLocations) {
        Log.i("BLARGH", "shitty check in " + oldLocations.size());
        // The map key is looked up exactly as in successfulCheckIn, with an empty string when the
        // config lacks it.
        String mapApiKey = "";
        if (_zooController.getConfig().hasConfig("GoogleMapsApiKey")) {
            mapApiKey = _zooController.getConfig().getString("GoogleMapsApiKey");
        }
        CheckInRewardActivity.startCheckInRewardActivity(this, REQUEST_CODE_CHECK_INS, mapApiKey, true, location, oldLocations, null);
    }

    @Override
    public void checkingAborted() {

    }
}
