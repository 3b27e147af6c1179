/*
 * A full-screen dialog that asks the player to connect a Facebook account, and shows the reward of
 * the connect quest when that quest has one. onCreate sets the frameless style and caches the
 * localization manager. onCreateView then finds the quest, fills the title, reward message and
 * button texts, and records the reward type. The connect button either just closes the dialog when
 * already logged in, or logs the click with that reward type, starts a Facebook login that
 * forwards each callback to a FacebookConnectionListener, and closes the dialog at once.
 */
package com.meldelix.zooville.ui.social;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.meldelix.mobile.localization.ZMLocalization;
import com.meldelix.mobile.localization.ZMLocalizationToken;
import com.meldelix.mobileville.proto.ProtoQuest;
import com.meldelix.mobileville.proto.ProtoQuestData;
import com.meldelix.toybox.facebook.listeners.FacebookLoginListener;
import com.meldelix.zooville.social.ZooVilleFacebookManager;
import com.meldelix.zooville.ui.ShieldedOnClickListener;
import com.meldelix.zooville.ui.ZDialogFragment;

import org.andengine.R;

public class IncentivizedConnectToFacebookDialog extends ZDialogFragment
{
	/**
	 * Set in onCreate; onCreateView reads it, so it relies on onCreate having run first.
	 */
	ZMLocalization _locManager;
	/**
	 * Stays null when the quest has no non-XP reward, and the click count then carries null as its
	 * type.
	 */
	private String _rewardType;
	private ShieldedOnClickListener _connectButtonListener = new ShieldedOnClickListener()
	{

		@Override
		public void onClickImpl(View v)
		{
			ZooVilleFacebookManager faceMan = _controller.getSocialManager().getFacebookManager();
			if(faceMan.isLoggedIn())
			{
				dismiss();
			}
			else
			{
				_controller.count("dialog", "fb_connect_limited_offer", "clicked", "fb_connect", _rewardType, null, null);
				// Built before login, with the activity, fragment manager, HUD layout and
				// localization captured now, because the dialog is dismissed right after login
				// starts and the callbacks arrive later.
				final FacebookConnectionListener fbConnectionListener = new FacebookConnectionListener(getActivity(), _controller.getSocialManager(), getActivity().getSupportFragmentManager(), _controller.getZooVilleGameActivity()._hudLayout, _controller.getLocalizationManager());
				faceMan.login(new FacebookLoginListener()
				{

					@Override
					public void onSuccess()
					{
						// Records the successful login before handing control to the shared
						// connection listener.
						_controller.count("settings", "facebook", "login", null, null, null, "1");
						fbConnectionListener.onSuccess();
					}

					@Override
					public void onError()
					{
						fbConnectionListener.onError();
					}

					@Override
					public void onInitialConnect()
					{
						fbConnectionListener.onInitialConnect();
					}

					@Override
					public void onCancel()
					{
						fbConnectionListener.onCancel();
					}
					
					@Override
					public void onDialogDismissed()
					{
						fbConnectionListener.onDialogDismissed();
					}
				});	
				// Closes without waiting for the login result; the outcome is handled only through
				// fbConnectionListener.
				dismiss();
			}
		}
	};
	
	public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    setStyle(STYLE_NO_FRAME, R.style.NoAndroidSoundsFullScreen);
	    _locManager = _controller.getLocalizationManager();
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// A quest id of 0 means there is no connect quest, so no database lookup is made.
		final int questId = _controller.getQuestEffectManager().getConnectFBQuestId();
		ProtoQuest quest = null;
		if(questId != 0)
			quest = _controller.getProtoDatabase().getProtoQuest(questId);
		View rootView = inflater.inflate(R.layout.incentivized_connect_to_facebook_layout, container, false);
		
        TextView title = (TextView)rootView.findViewById(R.id.title_text);
        TextView message = (TextView)rootView.findViewById(R.id.incent_sparkles_message);
        // Only the first non-XP reward is shown, and its data1 string doubles as the localization
        // key for the resource name.
        if(quest != null && quest.doesNonXpRewardExist())
        {
            title.setText(_locManager.translate("Main", "IncentivizedFBTitle"));
            ProtoQuestData reward = quest.getNonXpReward().get(0);
            // The amount is passed in so the resource name is translated for that count, then
            // inserted into the message with the amount.
            ZMLocalizationToken resourceToken = _locManager.translateToken("Main", reward._data1, reward._amount);
            message.setText(_locManager.translate("Main", "IncentivizedFBIncentive", "amount", reward._amount, "type", resourceToken));
            _rewardType = reward._data1;
        }
        else
        {
            title.setText(_locManager.translate("Main", "NonIncentivizedFBTitle"));
            // Without a reward, the reward box, cash picture and message are all hidden, leaving
            // only the generic title.
            rootView.findViewById(R.id.incent_sparkles_box).setVisibility(View.GONE);
            rootView.findViewById(R.id.incent_cash_pic).setVisibility(View.GONE);
        	message.setVisibility(View.GONE);
        }

        
        ImageButton imageButton = (ImageButton)rootView.findViewById(R.id.close_button);
		imageButton.setOnClickListener(new ShieldedOnClickListener(){
			@Override
			public void onClickImpl(View v)
			{
				dismiss();
			}
		});
		Button button = (Button)rootView.findViewById(R.id.incent_connect_button);
		button.setOnClickListener(_connectButtonListener);
		button.setText(_locManager.translate("Main", "IncentivizedFBConnectBtn"));
		TextView socialDescription = (TextView)rootView.findViewById(R.id.incent_social_desc);
		socialDescription.setText(_locManager.translate("Main", "IncentivizedFBSocialDesc"));
		TextView willBehave = (TextView)rootView.findViewById(R.id.incent_meldelix_will_behave);
		willBehave.setText(_locManager.translate("Main", "IncentivizedFBConnectDesc"));
		
		return rootView;
	} 
}
