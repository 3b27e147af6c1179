/*
 * Shows a full-screen level-up dialog that lists the level's currency rewards and up to five newly
 * unlocked animals and items, and credits those rewards to the player. onCreate restores two
 * "already granted" flags and hides the back stack, and onCreateView binds the views before
 * starting loadDataAsync. getLevelInfo runs in the background, reads the level data and grants the
 * currencies; populateDialog then fills the views on the UI thread and grants the expedition item.
 * The share button posts to Facebook, logging in first when needed. onDismiss restores the back
 * stack and starts the follow-up prompts.
 */
package com.meldelix.zooville.views.achievements;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldelix.mobile.localization.ZMLocalizationObjectToken;
import com.meldelix.mobileville.controller.concurrent.ZAsyncTask;
import com.meldelix.mobileville.entity.Genetics;
import com.meldelix.mobileville.enums.EntityType;
import com.meldelix.mobileville.proto.ProtoEntity;
import com.meldelix.mobileville.proto.ProtoInventoryItem;
import com.meldelix.mobileville.proto.ProtoLevel;
import com.meldelix.mobileville.rewards.Rewards;
import com.meldelix.toybox.facebook.listeners.FacebookLoginListener;
import com.meldelix.zooville.activities.ZooVilleGameActivity;
import com.meldelix.zooville.entity.util.ZooVilleEntityUtil;
import com.meldelix.zooville.snapshot.SnapshotManager;
import com.meldelix.zooville.social.ZooVilleFacebookManager;
import com.meldelix.zooville.ui.ShieldedOnClickListener;
import com.meldelix.zooville.ui.ZFullscreenDialogFragment;
import com.meldelix.zooville.ui.components.DialogFragmentUtil;

import java.io.IOException;
import java.util.ArrayList;

import org.andengine.R;

/**
 * Fields filled by getLevelInfo on the background thread are read by populateDialog on the UI
 * thread after that task finishes.
 */
public class LevelUpDialog extends ZFullscreenDialogFragment {
    /**
     * One cap shared by animals, the expedition item and market items, in that order. For example,
     * four animals leave a single slot for everything else.
     */
    private static final int MAX_DING_REWARDS_DISPLAYED = 5;
    
    private ArrayList<ProtoEntity> _unlockedAnimalEntities;
    private ArrayList<ProtoEntity> _unlockedMarketItemEntities;
    private Rewards _rewards = null;
    private ProtoLevel _protoLevel;
    private ProtoInventoryItem _protoItem;
    private int _level;
    /**
     * Written on the background thread by getLevelInfo and read by onSaveInstanceState on the UI
     * thread. It is saved so that a recreated dialog does not credit the currencies a second time.
     */
    private volatile boolean _rewardsGranted = false;
    /**
     * Set in populateDialog once the expedition item is in the inventory, and saved for the same
     * reason as _rewardsGranted.
     */
    private boolean _expeditionItemGranted = false;
    
    /**
     * These views start hidden and are shown only for amounts above zero.
     */
    private TextView _goldReward;
    private TextView _loveReward;
    private TextView _cashReward;
    
    private LinearLayout _unlocksLayout;
    private ZooVilleFacebookManager _faceMan;
    
    /**
     * Counts the share, then posts at once when logged in, or asks for a Facebook login whose
     * success callback makes the post.
     */
    private ShieldedOnClickListener _shareButtonClickListener = new ShieldedOnClickListener(){
        @Override
        public void onClickImpl(View v) {
            _controller.count("social", "share", null, "level_up", null, null, null);
            if (_faceMan.isLoggedIn()) {
                _controller.count("social", "share", "fb_connect", "level_up", null, null, null);
                postLevelUpPostToFacebook();
            } else {
                _controller.count("dialog", "fb_connect", "clicked", "levelup", "connect", null, "1");
                _faceMan.login(new FacebookLoginListener() {
                    @Override
                    public void onInitialConnect() {
                    }
                    
                    @Override
                    public void onSuccess() {
                        _controller.count("settings", "facebook", "login", null, null, null, "1");
                        // The success callback moves to the UI thread through the game activity
                        // before it counts and posts.
                        _controller.getZooVilleGameActivity().runOnUiThread(new Runnable(){
                            @Override
                            public void run() {
                                _controller.count("social", "share", "fb_connect", "level_up", null, null, null);
                                postLevelUpPostToFacebook();
                            }});
                    }
                    
                    @Override
                    public void onError() {
                    }
                    
                    @Override
                    public void onDialogDismissed() {
                        
                    }
                    
                    @Override
                    public void onCancel() {
                    }
                });
            }
            // Dismisses at once in both branches, so a login finishes after the dialog is gone.
            // The error and cancel callbacks are empty, so a failed login simply ends.
            dismiss();
        }
    };
    
    private class NotNowButtonClickListener extends ShieldedOnClickListener {
        @Override
        public void onClickImpl(View v) {
            dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the grant flags so that a recreated dialog does not credit the rewards or the
        // item again.
        if (savedInstanceState != null) {
            _rewardsGranted = savedInstanceState.getBoolean("levelUpRewardsGranted", false);
            _expeditionItemGranted = savedInstanceState.getBoolean("levelUpExpeditionItemGranted", false);
        }
        this.setStyle(2, R.style.NoAndroidSoundsFullScreen);
        
        // Must be set here: onCreateView checks the session and the share listener uses it.
        _faceMan = _controller.getSocialManager().getFacebookManager();
        // disable the back stack
        DialogFragmentUtil.changeBackStackVisibility(getActivity().getSupportFragmentManager(), false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("levelUpRewardsGranted", _rewardsGranted);
        outState.putBoolean("levelUpExpeditionItemGranted", _expeditionItemGranted);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.level_up_layout, container, false);
        
        TextView title = (TextView)rootView.findViewById(R.id.level_up_title);
        title.setText(_controller.getLocalizationManager().translate("Main", "LevelUpText"));
        
        TextView newItems = (TextView)rootView.findViewById(R.id.level_up_new_items);
        newItems.setText(_controller.getLocalizationManager().translate("Main", "LevelUpNewItem"));
        
        TextView infoText = (TextView)rootView.findViewById(R.id.level_up_info_text);
        infoText.setText(_controller.getLocalizationManager().translate("Main", "LevelShareMessage"));
        
        TextView levelTV = (TextView)rootView.findViewById(R.id.level_up_level);
        // Reads the level from the controller, because _level is set only later by the background
        // task.
        levelTV.setText(Integer.toString(_controller.getLevel()));
        
        _goldReward = (TextView)rootView.findViewById(R.id.level_up_coins);
        _loveReward = (TextView)rootView.findViewById(R.id.level_up_hearts);
        _cashReward = (TextView)rootView.findViewById(R.id.level_up_cash);
            
        // Hidden until populateDialog knows the amounts; a zero amount stays hidden.
        _goldReward.setVisibility(View.GONE);
        _loveReward.setVisibility(View.GONE);
        _cashReward.setVisibility(View.GONE);

        Button notNowButton = (Button)rootView.findViewById(R.id.level_up_not_now);
        notNowButton.setText(_controller.getLocalizationManager().translate("Main", "NotNow"));
        notNowButton.setOnClickListener(new NotNowButtonClickListener());
        
        Button shareButton = (Button)rootView.findViewById(R.id.level_up_share);
        shareButton.setText(_controller.getLocalizationManager().translate("Main", "LevelUpShare"));
        shareButton.setOnClickListener(_shareButtonClickListener);
        
        _unlocksLayout = (LinearLayout)rootView.findViewById(R.id.level_up_unlocked_layout);
        
        _controller.playSound("levelup");
        
        // The connect dialog is counted as viewed only when there is no valid Facebook session.
        if (!_faceMan.isSessionValid()) {
            _controller.count("dialog", "fb_connect", "viewed", "levelup", null, null, "1");
        }
        
        // Started after every view is bound, because populateDialog writes into these views.
        loadDataAsync();
        return rootView;
    }
    
    protected void loadDataAsync() {
        // The background step loads and grants the data. The UI step runs only if the task was not
        // cancelled and the dialog is still alive, so it never touches a dismissed dialog's views.
        executeTask(new ZAsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                getLevelInfo();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if(!isCancelled() && isDialogAlive())
                {
                    populateDialog();
                }
            }
        }, true);
    }
    
    /**
     * Fills the reward counts, then the unlock rows in priority order. Each later group only gets
     * the slots left under MAX_DING_REWARDS_DISPLAYED.
     */
    protected void populateDialog() {
        if(_rewards != null) {
            Rewards rewards = _rewards;
            int gold = rewards.getTotalGold();
            if (gold > 0) {
                _goldReward.setText(Integer.toString(gold));
                _goldReward.setVisibility(View.VISIBLE);
            }
            int love = rewards.getTotalLove();
            if (love > 0) {
                _loveReward.setText(Integer.toString(love));
                _loveReward.setVisibility(View.VISIBLE);
            }
            int cash = rewards.getTotalCash();
            if (cash > 0) {
                _cashReward.setText(Integer.toString(cash));
                _cashReward.setVisibility(View.VISIBLE);
            }
        }
        
        _unlocksLayout.removeAllViews();

        // With 7 animals only 5 rows appear and nothing else fits. With 2 animals and an
        // expedition item, 2 slots remain for market items.
        int nAnimals = Math.min(_unlockedAnimalEntities != null ? _unlockedAnimalEntities.size() : 0, MAX_DING_REWARDS_DISPLAYED);
        for(int a = 0; a < nAnimals; ++a) {
            View v = buildLevelUpAnimalUnlock(_unlockedAnimalEntities.get(a), null);
            // buildLevelUpAnimalUnlock returns null when there is no game activity, and that row
            // is skipped.
            if (v != null) {
                _unlocksLayout.addView(v);        
            }
        }
        
        // _protoItem is null when the level has no expedition reward or the lookup found nothing.
        if (_protoLevel != null && _protoLevel.getExpeditionReward() > 0  &&
                _unlocksLayout.getChildCount() < MAX_DING_REWARDS_DISPLAYED) {
            if (_protoItem != null) {
                // The item is added to the inventory only when it gets a row here, and only once
                // per dialog, including after recreation.
                if (!_expeditionItemGranted) {
                    _controller.getInventoryManager().addInventoryItemToInventory(_protoItem, 1);
                    _expeditionItemGranted = true;
                }
                Drawable d = ZooVilleEntityUtil.getResourceDrawable("giftcenter_items_", _protoItem.getStoreImageUrl(), getResources());
                _unlocksLayout.addView(buildLevelUpRewardItem(d, _protoItem.getProtoName()));    
            }
        }
        
        int nItems = _unlockedMarketItemEntities.size();
        // The loop stops as soon as the layout holds five rows, even if items remain.
        for(int i=0; i<nItems && _unlocksLayout.getChildCount() < MAX_DING_REWARDS_DISPLAYED ; ++i) {
            ProtoEntity protoEntity = _unlockedMarketItemEntities.get(i);
            // An item is shown when it has no prerequisite quest or the player has completed that
            // quest.
            if (protoEntity.getPrerequisiteProtoQuest() == null || _controller.hasCompletedQuest(protoEntity._prerequisiteProtoQuestId)) {
                Drawable d;
                // Habitats take their icon from the expedition icon set by _icon. Other items use
                // the market icon set and their store image URL.
                if (protoEntity._type == EntityType.ZOO_HABITAT) {
                    d = ZooVilleEntityUtil.getResourceDrawable("expedition_icons_", protoEntity._icon, getResources());    
                } else {
                    d = ZooVilleEntityUtil.getResourceDrawable("icons_market_", protoEntity.getStoreImageURL(), getResources());
                }
                _unlocksLayout.addView(buildLevelUpRewardItem(d, protoEntity.getProtoName()));    
            }
        }
        
        // Processes the snapshots that buildLevelUpAnimalUnlock queued for the animal icons.
        getSnapshotsAsync();
    }
    
    /**
     * Runs on the background thread from loadDataAsync. Besides reading level data, it credits the
     * level's rewards to the player through addRewards, only on the first run for this dialog.
     */
    protected void getLevelInfo() {
        // Kept in _level for the Facebook post made later by postLevelUpPostToFacebook.
        _level = _controller.getLevel();
        _protoLevel = _controller.getProtoDatabase().getProtoLevelByLevel(_level);

        // Get all animals that can be unlocked at this level
        _unlockedAnimalEntities = _controller.getProtoDatabase().getAllCommonAnimalsUnlockedAtLevel(_level);

        // Populate ArrayList of new market items
        _unlockedMarketItemEntities = _controller.getProtoDatabase().getAllMarketItemsUnlockedAtLevel(_level);
        
        // _protoItem is looked up here so that populateDialog only has to grant and display it.
        if (_protoLevel != null && _protoLevel.getExpeditionReward() > 0 &&
                _unlocksLayout.getChildCount() < MAX_DING_REWARDS_DISPLAYED) {
            _protoItem = _controller.getProtoDatabase().getProtoInventoryItemById(_protoLevel.getExpeditionReward());
        }
        
        // Without level data _rewards stays null, and populateDialog leaves all currency views
        // hidden.
        if (_protoLevel != null) {
            _rewards = new Rewards();
            if(_protoLevel.getGoldReward() > 0) {
                _rewards.addGold(_protoLevel.getGoldReward());
            }
            // The coin earnings event is logged for every level that is found, even with zero
            // gold. Hearts are logged only when positive, and cash has no event.
            _controller.economy("coins", "earnings", "level_up", null, String.valueOf(_level), null, String.valueOf(_protoLevel.getGoldReward()));
            if(_protoLevel.getLoveReward() > 0) {
                _rewards.addLove(_protoLevel.getLoveReward());
                _controller.economy("hearts", "earnings", "level_up", null, String.valueOf(_level), null, String.valueOf(_protoLevel.getLoveReward()));
            }
            if(_protoLevel.getCashReward() > 0) {
                _rewards.addCash(_protoLevel.getCashReward());
            }   
            // _rewards is rebuilt on every run so the counts still display after recreation, but
            // addRewards is called only on the first run.
            if (!_rewardsGranted) {
                _controller.addRewards(_rewards);
                _rewardsGranted = true;
            }
        }
    }    
    
    /**
     * Inflates one unlock row with no parent view. It returns null when the game activity is
     * unavailable, and with a null drawable the row keeps the layout's default image.
     */
    private View buildLevelUpRewardItem(Drawable drawable, String rewardName)
    {
        View view = null;
        ZooVilleGameActivity activity = _controller.getZooVilleGameActivity();
        if ( activity != null ) {
            view = View.inflate( activity, R.layout.level_up_item_layout, null);
            TextView rewardTextView = (TextView) view.findViewById(R.id.level_up_item_text);
            ImageView icon = (ImageView) view.findViewById(R.id.level_up_item_image);

            rewardTextView.setText(rewardName);
            if (drawable != null) {
                icon.setImageDrawable(drawable);    
            }
        }
        return view;
    }
    
    /**
     * Nests the plural subtype name into LevelUpAnimalPlural, then nests that text into
     * LevelUpRewardUnlock. populateDialog always passes a null bitmap, so the icon comes from a
     * queued snapshot.
     */
    private View buildLevelUpAnimalUnlock(ProtoEntity entity, Bitmap bitmap)
    {
        ZMLocalizationObjectToken animalToken = 
                _controller.getLocalizationManager().translateToken("proto_subtypes",
                        entity.getSubAnimalType().getKey(), 0, "plural");
        String rewardName = _controller.getLocalizationManager().translate("Main",
                "LevelUpAnimalPlural",
                "animalSubtype", animalToken);
        rewardName = _controller.getLocalizationManager().translate("Main",
                "LevelUpRewardUnlock",
                "rewardName", rewardName);

        View view = buildLevelUpRewardItem(null, rewardName);
        if (view != null) {
            ImageView icon = (ImageView) view.findViewById(R.id.level_up_item_image);
            
            if(bitmap != null)
            {
                icon.setImageBitmap(bitmap);
            }
            else
            {
                // Leaves the icon empty for now; it is filled when getSnapshotsAsync processes the
                // queue.
                queueSnapshot(entity, icon, null, true, false, false);
            }
        }
        return view;
    }
    
    /**
     * Delegates to the snapshot manager with the proto database, and returns null when there is no
     * manager.
     */
    @Override
    protected Object prepareForSnapshot(ProtoEntity protoEntity, Genetics genetics, boolean forceSilhouette) throws IOException
    {
        SnapshotManager snapshotManager = getSnapshotManager();
        if (snapshotManager != null) {
            return snapshotManager.prepareForSnapshot(protoEntity, _controller.getProtoDatabase(), true, forceSilhouette);
        }
        return null;
    }
    
    /**
     * Posts the level read by getLevelInfo, so it relies on the background task having run.
     */
    private void postLevelUpPostToFacebook() {
        _faceMan.postFacebookMessageLevelUp(_level);
    }
    
    /**
     * Restores the back stack only when the host is the game activity. It then starts the Facebook
     * connect check and the rating prompt, and calls super last.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        // reenable the back stack
        if (getActivity() != null && getActivity() instanceof ZooVilleGameActivity) {
            DialogFragmentUtil.changeBackStackVisibility(((ZooVilleGameActivity)getActivity()).getSupportFragmentManager(), true);
        }
        performCheckShowConnectToFBAsync();
        _controller.checkAppRatingPrompt();
        super.onDismiss(dialog);
    }
    
    /**
     * Decides in the background whether to offer the incentivized connect dialog, and shows it on
     * the UI thread.
     */
    protected void performCheckShowConnectToFBAsync()
    {
        executeTask(new ZAsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                return _controller.shouldShowConnectToFB();
            }
            
            @Override
            protected void onPostExecute(Boolean result) {
                // Only an actual TRUE shows the dialog; null or false does nothing.
                if(Boolean.TRUE.equals(result))
                {
                    _controller.showIncentivizedConnectToFacebookDialog();
                }
            }
        }, false);
    }

}
