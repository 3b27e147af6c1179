/*
 * Shows one quest in the goals list: title, description, progress or XP reward, and up to two
 * non-XP rewards, plus a collect button once the quest is semi-completed. setProtoQuest must run
 * before the button can be clicked, because the click handler reads _quest, and it also reads the
 * reward fields that setupRewards fills. On collect, the handler passes the quest and its Rewards
 * to the adapter to complete and remove it. It then asks the listener to toast the cached icons
 * and amounts, and marks the cell collected.
 */
package com.meldelix.zooville.views.achievements;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldelix.mobile.localization.ZMLocalization;
import com.meldelix.mobileville.enums.ResourceType;
import com.meldelix.mobileville.proto.ProtoQuest;
import com.meldelix.mobileville.proto.ProtoQuestData;
import com.meldelix.mobileville.quest.QuestManager;
import com.meldelix.mobileville.rewards.Rewards;
import com.meldelix.sdk.util.Log;
import com.meldelix.toybox.ToyboxConstants;
import com.meldelix.zooville.entity.util.ZooVilleEntityUtil;
import com.meldelix.zooville.ui.ShieldedOnClickListener;
import com.meldelix.zooville.ui.achievements.AchievementQuestAdapter;
import com.meldelix.zooville.views.TTFButton;

import java.util.ArrayList;

import org.andengine.R;

/*
 * A detailed goal view for each cell
 */
public class DetailedGoalCellView extends LinearLayout
{
    // Settings
    private static final String TAG = DetailedGoalCellView.class.getSimpleName();
    /**
     * Reward type keys that addReward compares against each reward entry's data1 value; an entry
     * with any other type is still displayed but adds nothing to the Rewards object.
     */
    private static final String GOLD = "gold";
    private static final String LOVE = "love";
    private static final String CASH = "cash";

    private static final float SLIDE_OFFSET_Y = -30;

    // UI
    private ImageView _goalIcon;
    private TextView  _goalXpTextView;
    private TextView  _goalNameTextView;
    private TextView  _goalDescriptionTextView;
    private TextView  _goalProgressTextView;
    private TextView  _goalRewardsTextView1;
    private ImageView _goalRewardsImageView1;
    private TextView  _goalRewardsTextView2;
    private ImageView _goalRewardsImageView2;
    private TTFButton _goalRewardsCollectButton;

    // Data
    private ProtoQuest        _quest;
    /**
     * Owner of the quest list; the collect handler calls completeAndRemoveQuest on it.
     */
    private AchievementQuestAdapter  _adapter;

    //collect vars
    private String   _rewardAmountString1 = null;
    private String   _rewardAmountString2 = null;
    private Drawable _rewardIcon1         = null;
    private Drawable _rewardIcon2         = null;
    /**
     * Stays null when the quest has no non-XP reward, and that null is what gets passed to
     * completeAndRemoveQuest.
     */
    private Rewards  _rewards             = null;
    /**
     * Receives the toast request after a collect; set once in the constructor.
     */
    public GoalCollectListener _listener;
    /**
     * Becomes true when the collect handler has finished.
     */
    public boolean _collected;

    /**
     * Attached only while the quest is semi-completed. The quest is completed and removed before
     * the toast is requested, using the values cached by setupRewards.
     */
    private OnClickListener _collectButtonOnClickListener = new ShieldedOnClickListener() {
        @Override
        public void onClickImpl(View v){

        // Complete and remove quest
        _adapter.completeAndRemoveQuest(_quest, _rewards);

        // Give toast to view
        _listener.showToast(null,  _rewardIcon1,  _rewardAmountString1, _rewardIcon2, _rewardAmountString2);
        _collected = true;
        }
    };

    /**
    * Constructor, init inflates the xml file
    */
    public DetailedGoalCellView(Context context, AchievementQuestAdapter adapter, GoalCollectListener listener)
    {
         super(context);
        // Inflate and set views
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as the root attaches the layout's children to this LinearLayout,
        // which is what lets the findViewById calls below find them.
        inflater.inflate(R.layout.achievement_detailed_goal_cell, this);

        _adapter = adapter;
        _listener = listener;


        // Grab views
        _goalIcon = (ImageView)findViewById(R.id.achievement_detailed_goal_icon);
        _goalXpTextView = (TextView)findViewById(R.id.achievement_detailed_goal_xp);
        _goalNameTextView = (TextView)findViewById(R.id.achievement_detailed_goal_name);
        _goalDescriptionTextView = (TextView)findViewById(R.id.achievement_detailed_goal_description);
        _goalProgressTextView = (TextView)findViewById(R.id.achievement_detailed_goal_progress);
        _goalRewardsTextView1 = (TextView)findViewById(R.id.achievement_detailed_goal_reward_amount1);
        _goalRewardsImageView1 = (ImageView)findViewById(R.id.achievement_detailed_goal_reward_image1);
        _goalRewardsTextView2 = (TextView)findViewById(R.id.achievement_detailed_goal_reward_amount2);
        _goalRewardsImageView2 = (ImageView)findViewById(R.id.achievement_detailed_goal_reward_image2);
        _goalRewardsCollectButton = (TTFButton)findViewById(R.id.achievement_detailed_goal_collect_button);
    }


    /**
    * Updates detailed views with quest info and data
    */
    public void setProtoQuest(ProtoQuest quest, QuestManager questMan, ZMLocalization localizer)
    {
        // Save quest
        _quest = quest;

        // UI basic render
        _goalNameTextView.setText(_quest.getQuestTitle());

        // Show quest id on debug
        if (ToyboxConstants.DEBUG_MODE)
        {
            // The object id is logged only when debug mode is on.
            Log.d(TAG, "Quest " + _quest.getQuestTitle() + " is #" + _quest._objectId);
        }

        // Settings subtitle based off of quest_data
        _goalDescriptionTextView.setText (questMan.getAchievementDescriptionByQuest(_quest._objectId));

        // Set X/Y string for progress
        int[] questProgress = questMan.getCompletedAndRequiredCountByQuest(_quest._objectId);

        // Finished
        if (questMan.hasSemiCompletedQuest(_quest._objectId))
        {
            // Set the text
            String progressString = String.format("%d/%d", questProgress[1], questProgress[1]);
            // A semi-completed quest shows required over required. For example, 3 of 5 done but
            // semi-completed shows "5/5", and it appears in the XP text view rather than the
            // progress view.
            _goalXpTextView.setText(progressString);

            // Set the check
            _goalIcon.setImageResource(R.drawable.expedition_icons_icon_checkmark);

            // Setup the button
            _goalRewardsCollectButton.setText(localizer.translate("Main","GetReward"));
            // The button gets a handler only in this branch. The other branch clears it, so a cell
            // switched to an unfinished quest can no longer collect.
            _goalRewardsCollectButton.setOnClickListener(_collectButtonOnClickListener);
            _goalRewardsCollectButton.setVisibility(View.VISIBLE);
            _goalProgressTextView.setVisibility(View.GONE);
        }
        else
        {
            // Set XP
            String progressString = String.format("%d/%d", questProgress[0], questProgress[1]);
            // Here the XP view shows the localized XP reward, and the completed/required string,
            // such as "3/5", goes to the separate progress view.
            _goalXpTextView.setText(localizer.translateAmount(_quest.getXpReward(), ResourceType.XP.getKey(), true));

            // Set the xpIcon
            _goalIcon.setImageResource(R.drawable.icon_xp);
            _goalProgressTextView.setText(progressString);

            // Hide button
            _goalRewardsCollectButton.setOnClickListener(null);
            _goalRewardsCollectButton.setVisibility(View.GONE);
            _goalProgressTextView.setVisibility(View.VISIBLE);
        }

        // Setup rewards
        setupRewards();
    }

    /**
     * Hides both reward slots and clears the collect fields, then fills slot one from the first
     * non-XP entry and slot two from the second. Only these first two entries are read, so any
     * further entry is neither shown nor added to the Rewards.
     */
    private void setupRewards()
    {
        // Hide reward views initially
        _goalRewardsTextView1.setVisibility(View.GONE);
        _goalRewardsImageView1.setVisibility(View.GONE);
        _goalRewardsTextView2.setVisibility(View.GONE);
        _goalRewardsImageView2.setVisibility(View.GONE);

        // Clear collect vars from any previous quest
        _rewards = null;
        _rewardAmountString1 = null;
        _rewardAmountString2 = null;
        _rewardIcon1 = null;
        _rewardIcon2 = null;

        // Alter rewards
        if (_quest.doesNonXpRewardExist()){
            // Only entered when the quest reports a non-XP reward; otherwise _rewards stays null
            // and both slots stay hidden.
            ArrayList<ProtoQuestData> questDatas = _quest.getNonXpReward();

            // Create reward to give out
            _rewards = new Rewards();

            // Setup slot one
            if (questDatas.size() > 0){
                ProtoQuestData questData = questDatas.get(0);
                // The amount is cached as a string for the toast and also written to the visible
                // slot.
                _rewardAmountString1 = Integer.toString(questData.getAmount());
                _rewardIcon1 = ZooVilleEntityUtil.getResourceDrawable("market_frame_", questData.getIconPng(), getResources());
                _goalRewardsTextView1.setText(Integer.toString(questData.getAmount()));
                _goalRewardsImageView1.setImageDrawable(_rewardIcon1);
                _goalRewardsTextView1.setVisibility(View.VISIBLE);
                _goalRewardsImageView1.setVisibility(View.VISIBLE);

                // Add to rewards
                addReward(_rewards, questData.getData1(), questData.getAmount());
            }

            // Setup second slot
            if (questDatas.size() == 1){
                // With exactly one reward, the second amount becomes an empty string while its
                // icon stays null, so the toast receives "" rather than null for slot two.
                _rewardAmountString2 = "";
            } else if (questDatas.size() > 1){
                ProtoQuestData questData = questDatas.get(1);
                _rewardAmountString2 = Integer.toString(questData.getAmount());
                _rewardIcon2 = ZooVilleEntityUtil.getResourceDrawable("market_frame_", questData.getIconPng(), getResources());
                _goalRewardsTextView2.setText(Integer.toString(questData.getAmount()));
                _goalRewardsImageView2.setImageDrawable(_rewardIcon2);
                _goalRewardsTextView2.setVisibility(View.VISIBLE);
                _goalRewardsImageView2.setVisibility(View.VISIBLE);

                // Add to rewards
                addReward(_rewards, questData.getData1(), questData.getAmount());
            }
        }
    }

    /**
     * Adds the amount to the matching currency using case-sensitive equals, so a null or unknown
     * type changes nothing.
     */
    private void addReward(Rewards rewards, String type, int amount) {
        if (GOLD.equals(type)) {
            rewards.addGold(amount);
        } else if (LOVE.equals(type)) {
            rewards.addLove(amount);
        } else if (CASH.equals(type)) {
            rewards.addCash(amount);
        }
    }
}
