/*
 * Shows the full-screen daily bonus popup for a ZMSimpleMessage: a title, a localized subtitle and
 * footer, a sentence naming today's reward, and a four-cell grid for the reward cycle. The day in
 * the streak picks one of four slots in the message's parallel _bonusTypes and _bonusAmounts
 * arrays, both for the reward text shown and for the reward granted. Every button that closes the
 * dialog calls dismiss(), and onDismiss starts a background task that grants the reward through
 * the controller, so the grant happens on close rather than on display. newInstance is the only
 * place the message and listener are set.
 */
package com.meldelix.zooville.views.rewards;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.meldelix.mobile.localization.ZMLocalization;
import com.meldelix.mobile.localization.ZMLocalizationToken;
import com.meldelix.mobile.message.ZMSimpleMessage;
import com.meldelix.mobile.ui.BaseDialogListener;
import com.meldelix.mobileville.controller.concurrent.ZAsyncTask;
import com.meldelix.mobileville.enums.RewardType;
import com.meldelix.mobileville.proto.ProtoEntity;
import com.meldelix.zooville.ui.ShieldedOnClickListener;
import com.meldelix.zooville.ui.ZDialogFragment;
import com.meldelix.zooville.views.TTFButton;
import com.meldelix.zooville.views.TTFTextView;

import org.andengine.R;

public class DailyBonusDialog extends ZDialogFragment 
{
    private ZMSimpleMessage _simpleMessage;
    private BaseDialogListener _listener;
    /**
     * Set when the view is rebuilt from saved state; onBecameVisible then dismisses the restored
     * copy.
     */
    private boolean _killOnRelaunch = false;
    private ZMLocalization _localizationManager;

    public static DailyBonusDialog newInstance(ZMSimpleMessage simpleMessage, BaseDialogListener listener) 
    {
        DailyBonusDialog dailyBonusDialog = new DailyBonusDialog();
        dailyBonusDialog._simpleMessage = simpleMessage;
        dailyBonusDialog._listener = listener;
        return dailyBonusDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setStyle(2, R.style.NoAndroidSoundsFullScreen);
    }

    @Override
    protected void onBecameVisible()
    {
        super.onBecameVisible();

        if (_killOnRelaunch)
        {
            dismiss();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        if (savedInstanceState != null)
        {
            _killOnRelaunch = true;
            view.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
        // The sound plays every time the view is created, including on recreation.
        _controller.playSound("congrats");

        _localizationManager = _controller.getLocalizationManager();

        View view = inflater.inflate(R.layout.daily_bonus_layout, null, false);

        TTFButton share = (TTFButton)view.findViewById(R.id.daily_bonus_share);
        TTFButton dismiss = (TTFButton)view.findViewById(R.id.daily_bonus_not_now);

        // Texts, the reward line and the share button's visibility are set only when both a
        // localization manager and a message exist; otherwise the layout's own text and visibility
        // remain.
        if (_localizationManager != null && _simpleMessage != null)
        {
            TTFTextView titleText = (TTFTextView)view.findViewById(R.id.title_text);
            titleText.setText(_simpleMessage._title);

            TTFTextView subTitleText = (TTFTextView)view.findViewById(R.id.sub_title_text);
            subTitleText.setText(_localizationManager.translate("Main", "DailyBonusSubTitle"));

            TTFTextView bottomBonusInfo = (TTFTextView)view.findViewById(R.id.daily_bonus_bottom_info_text);
            bottomBonusInfo.setText(_localizationManager.translate("Main", "DailyBonusBottomMessage"));

            TTFTextView rewardMessage = (TTFTextView)view.findViewById(R.id.daily_bonus_reward_message_text);            
            setupRewardMessage(rewardMessage);

            // Share is offered only when the player has neighbors who can receive gifts; otherwise
            // the dismiss button reads as a plain OK.
            if (_controller.getSocialManager().hasGiftableNeighbors())
            {
                share.setVisibility(View.VISIBLE);
                share.setText(_localizationManager.translate("Main", "ShareGifts"));
                dismiss.setText(_localizationManager.translate("Main", "NotNow"));
            }
            else
            {
                share.setVisibility(View.GONE);
                dismiss.setText(_localizationManager.translate("Main", "OK"));
            }
        }
        
        GridView grid = (GridView)view.findViewById(R.id.daily_bonus_grid_view);

        // The adapter ignores the context it is given; each cell reads the message itself in
        // getView.
        DailyBonusGridAdapter adapter = new DailyBonusGridAdapter(getActivity().getApplication());
        adapter.notifyDataSetChanged();
        grid.setAdapter(adapter);
        
        View buttonCancel = view.findViewById(R.id.close_button);

        // One listener serves both the close button and the Not Now / OK button: it reports a
        // cancel to the listener, then dismisses.
        final ShieldedOnClickListener dismissListener =new ShieldedOnClickListener()
        {
            @Override
            public void onClickImpl(View view)
            {
                _listener.cancelButtonClicked(DailyBonusDialog.this);
                dismiss();
            }
        };
        buttonCancel.setOnClickListener(dismissListener);
        dismiss.setOnClickListener(dismissListener);

        share.setOnClickListener(new ShieldedOnClickListener()
        {
            @Override
            public void onClickImpl(View view)
            {
                // The share press reports the index of the message button whose show-view action
                // is gift_friend, so the listener handles it like that button of the message.
                _listener.dialogButtonClicked(DailyBonusDialog.this, _simpleMessage.findButtonShowViewActionIndex("gift_friend"));
                dismiss();
            }
        });
        
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        // The reward task starts before the base dismissal runs, on every dismissal, whichever
        // button closed the dialog.
        rewardDailyBonusAsync();
        super.onDismiss(dialog);
    }
    
    /**
     * Rewards the player with a daily bonus based on the current streak.
     * 
     **/
    protected void rewardDailyBonusAsync() {
        // Nothing is granted when no message was supplied.
        if (_simpleMessage != null)
        {
            executeTask(new ZAsyncTask<Void, Void, Void>() {
                
                @Override
                protected Void doInBackground(Void... params)
                {
                    // The slot index cycles every four days: day 1 gives 0, day 4 gives 3, and day
                    // 5 wraps back to 0.
                    int index = (_simpleMessage._bonusConsecutiveDays - 1) % 4;
                    RewardType type = RewardType.getRewardTypeByKey(_simpleMessage._bonusTypes[index]);
                    int amount = _simpleMessage._bonusAmounts[index];
                    _controller.rewardDailyBonus(type, amount);
                    return null;
                }
            }, false);
        }
    }
    
    /**
     * Fills the given view with the reward sentence for today's slot, using the same (days - 1) %
     * 4 index as rewardDailyBonusAsync so the text matches what is granted.
     */
    private void setupRewardMessage(TTFTextView subTitleText)
    {
        //How much of the reward the player is receiving
        int coins = _simpleMessage._bonusAmounts[(_simpleMessage._bonusConsecutiveDays-1) % 4];
        ZMLocalizationToken tokenizedSubject = null;
        RewardType type = RewardType.getRewardTypeByKey(_simpleMessage._bonusTypes[(_simpleMessage._bonusConsecutiveDays-1) % 4]);
        
        if (type == RewardType.ANIMAL)
        {
            //For animal rewards the amount slot holds the proto entity id
            ProtoEntity pe = _controller.getProtoDatabase().getProtoEntityById(_simpleMessage._bonusAmounts[(_simpleMessage._bonusConsecutiveDays-1) % 4]);
            tokenizedSubject = _localizationManager.translateToken("proto_subtypes", pe.getSubAnimalType().getKey(), 1);
            // An animal reward counts as one animal, so the amount token reads 1 rather than the
            // entity id.
            coins = 1;
        }
        else
        {
            // Other reward types translate their own type key, passing the slot's amount along
            // with it.
            tokenizedSubject = _localizationManager.translateToken("Main", type.getKey(), coins);
        }
        
        // The tokenized template receives the amount and the translated type as the named values
        // "amount" and "type".
        subTitleText.setText(_localizationManager.translate("Main", "DailyBonusMessageTokenized", "amount", coins, "type", tokenizedSubject));
    }
    
    /**
     * Supplies exactly four cells, one per slot of the bonus cycle; an item and its id are both
     * just the position.
     */
    private class DailyBonusGridAdapter extends BaseAdapter
    {

        public DailyBonusGridAdapter(Context c)
        {
        }

        @Override
        public int getCount()
        {
            return 4;
        }

        @Override
        public Object getItem(int position)
        {
            return position;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            DailyBonusGridCell dailyBonusGridCell;

            // A new cell is built only when no recycled view is offered; a recycled one is cast
            // back to DailyBonusGridCell and refilled for the new position.
            if (convertView == null)
            {
                dailyBonusGridCell = new DailyBonusGridCell(getActivity().getApplication(), _controller);
            }
            else
            {
                dailyBonusGridCell = (DailyBonusGridCell)convertView;
            }

            dailyBonusGridCell.setTag(position);
            
            // Without a message the cell is returned without message data.
            if (_simpleMessage != null)
            {
                dailyBonusGridCell.setupForMessage(_simpleMessage, position, _controller.getLocalizationManager());
            }

            return dailyBonusGridCell;
        }
    }
}
