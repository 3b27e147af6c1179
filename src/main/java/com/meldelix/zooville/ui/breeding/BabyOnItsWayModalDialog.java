/*
 * Shows the instant-delivery modal for a baby animal still waiting in a stork slot, with its cash
 * cost and a countdown, and lets the player pay to deliver it now or close the modal. A Handler
 * loop refreshes the countdown every 500 ms while the dialog is resumed or visible. When the slot
 * reaches zero seconds, the loop clears the back stack and runs normal delivery. Speed Up calls
 * deliverBabyNow off the UI thread. Quest effects and an activity flag can lock the Not Now
 * button, and analytics counts record the viewed, cancelled and succeeded events.
 */
package com.meldelix.zooville.ui.breeding;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldelix.mobile.localization.ZMLocalization;
import com.meldelix.mobile.ui.BaseDialogListener;
import com.meldelix.mobileville.controller.concurrent.ZAsyncTask;
import com.meldelix.mobileville.enums.EntityRarityType;
import com.meldelix.mobileville.enums.QuestDataSubType;
import com.meldelix.mobileville.iap.IapProduct;
import com.meldelix.mobileville.proto.ProtoEntity;
import com.meldelix.mobileville.quest.QuestEffectData;
import com.meldelix.mobileville.util.ThreadChecker;
import com.meldelix.zooville.controller.ZooVilleController;
import com.meldelix.zooville.entity.ZooAnimalEntity;
import com.meldelix.zooville.inventory.ZooVilleInventoryManager.StorkSlot;
import com.meldelix.zooville.ui.components.BaseModalDialog;
import com.meldelix.zooville.ui.components.DialogFragmentUtil;
import com.meldelix.zooville.ui.payments.NotEnoughResourcesDialogHelper;

import java.util.List;

import org.andengine.R;

public class BabyOnItsWayModalDialog extends BaseModalDialog implements BaseDialogListener
{	
	private static final String INSTANCE_KEY_STORK_SLOT_INDEX = "storkSlotIndex";
	private static final String INSTANCE_KEY_LAUNCH_LOCATION = "launchLocation";

	public static final String TAG = BabyOnItsWayModalDialog.class.getSimpleName(); 
		
	private TextView _deliveryTimeLeft;
	/**
	 * This is the slot whose delivery is shown. It is null when none was passed in or when
	 * restoring by index failed; the cost text and countdown are then skipped, and Speed Up only
	 * dismisses.
	 */
	private StorkSlot _storkSlot;

	private String _animalType;
	private String _animalRarity;
	private String _launchLocation;
	/**
	 * This is the nest's stork slot number, or 0 when the nest is null. It is sent with every
	 * analytics count and, on restore, used as an index into the inventory's stork slot list.
	 */
	private int _storkSlotIndex;
	
	// Bottom Buttons' Indices
	private static final int BTN_NOT_NOW_INDEX = 0;
	private static final int BTN_SPEED_UP_INDEX = 1;
	
	private Handler _storkTimerHandler = new Handler();
	
	/**
	 * Because this field is static, all instances share it; both the private constructor and a
	 * restoring onCreate reassign it from the controller.
	 */
	private static ZMLocalization _localizer;
		
	private Runnable _storkTimersTask = new Runnable()
	{
		@Override
		public void run()
		{
			// The next run is posted before the refresh so the loop continues. When
			// refreshDeliveryTime reports no time left, stopUpdatingStorkTimers removes that
			// just-posted run, which ends the loop.
			_storkTimerHandler.postDelayed(this, 500);
			updateStorkTimers();
		}
	};
	
	/**
	 * This constructor sets no slot, button texts or tracking values; after recreation, onCreate
	 * restores only the slot index, the slot and the launch location from the saved Bundle.
	 */
	public BabyOnItsWayModalDialog() 
	{
		super(4);
		setListener(this);
	}
	
	private BabyOnItsWayModalDialog(ZooVilleController controller, StorkSlot storkSlot, EntityRarityType rarity, String launchLocation) 
	{
		// The title places the translated rarity name into BreedingFilteredServiceTitle, and a
		// null rarity falls back to the COMMON key.
		super(4,controller
				.getLocalizationManager()
				.translate("Main", "BreedingFilteredServiceTitle",
						"rarity",
						controller.getLocalizationManager()
						.translate("Main", rarity == null ? EntityRarityType.COMMON.getKey() : rarity.getKey())));
		
		Log.d(TAG, "Baby on its way dialog created");
		
		_localizer = controller.getLocalizationManager();
		
		_controller = controller;
		_storkSlot = storkSlot;
		
		setupZTrackingValues(storkSlot, launchLocation);
		
		// Both arrays are indexed by the BTN_ constants, so Not Now is entry 0 and Speed Up entry
		// 1, which matches the index checked in dialogButtonClicked.
		CharSequence[] otherBtnTexts = new CharSequence[2];
		otherBtnTexts[BTN_NOT_NOW_INDEX] = _localizer.translate("Main", "BreedingFilteredInstantCancelButton");
		otherBtnTexts[BTN_SPEED_UP_INDEX] = _localizer.translate("Main", "BreedingFilteredInstantOkayButton");
				
		int[] otherBtnTypes = new int[2];
		otherBtnTypes[BTN_NOT_NOW_INDEX] = 1;
		otherBtnTypes[BTN_SPEED_UP_INDEX] = 0;
		
		_otherButtonTexts = otherBtnTexts;
		_buttonTypes = otherBtnTypes;
				
		setListener(this);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		if (savedInstanceState != null)
		{
			if (savedInstanceState.containsKey(INSTANCE_KEY_LAUNCH_LOCATION))
			{
				_launchLocation = savedInstanceState.getString(INSTANCE_KEY_LAUNCH_LOCATION);
			}
			
			if (savedInstanceState.containsKey(INSTANCE_KEY_STORK_SLOT_INDEX))
			{
				// The slot itself is not saved; it is looked up again by index in the inventory's
				// current stork slot list.
				_storkSlotIndex = savedInstanceState.getInt(INSTANCE_KEY_STORK_SLOT_INDEX);
				List<StorkSlot> storkSlots = _controller.getInventoryManager().getStorkSlotStatus();
				
				// Any valid saved index, including 0, restores _storkSlot.
				if (storkSlots != null && _storkSlotIndex >= 0 && storkSlots.size() > _storkSlotIndex)
				{
					_storkSlot = storkSlots.get(_storkSlotIndex);
				}
			}
			
			_localizer = _controller.getLocalizationManager();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		_contentView = inflater.inflate(R.layout.breeding_baby_on_the_way, null);
		View dialogLayout = super.onCreateView(inflater, container, savedInstanceState);		
		
		TextView deliveryTimeStaticTextView = (TextView)_contentView.findViewById(R.id.breeding_baby_otw_delivery_time_text);
		deliveryTimeStaticTextView.setText("_localizer.translate(ZMLocalization.PKG_MAIN, ZooKeys.BABY_OTW_DELIVERY_TIME)");
		
		TextView deliveryCostStaticTextView = (TextView)_contentView.findViewById(R.id.breeding_baby_otw_instant_delivery_cost_static);
		deliveryCostStaticTextView.setText(_localizer.translate("Main", "BreedingFilteredInstantDeliveryCostStatic"));
		
		TextView deliveryCostValueTextView = (TextView)_contentView.findViewById(R.id.breeding_baby_otw_instant_delivery_cost_value);
		if (_storkSlot != null)
		{
			deliveryCostValueTextView.setText(Integer.toString(_storkSlot._earlyDeliveryCashCost));
		}
		
		TextView deliveryTimeStatic = (TextView)_contentView.findViewById(R.id.breeding_baby_otw_delivery_time_text);
		_deliveryTimeLeft = (TextView)_contentView.findViewById(R.id.breeding_baby_otw_delivery_timer);		
		deliveryTimeStatic.setText(_localizer.translate("Main", "BreedingFilteredInstantDeliveryTimeStatic"));
		
		// Refreshing here fills the countdown at once, and if the delivery time has already run
		// out it closes the dialog straight away.
		refreshDeliveryTime();
		
		// The viewed, cancelled and succeeded counts all carry the same fields: animal type,
		// rarity, launch location and slot index.
		_controller.count("instant_delivery_purchase", "viewed", _animalType, _animalRarity, _launchLocation, String.valueOf(_storkSlotIndex), "1");
		
		return dialogLayout;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
		
		outState.putInt(INSTANCE_KEY_STORK_SLOT_INDEX, _storkSlotIndex);
		outState.putString(INSTANCE_KEY_LAUNCH_LOCATION, _launchLocation);
	}
	
	@Override
	public void cancelButtonClicked(DialogFragment dialog) 
	{
		_controller.count("instant_delivery_purchase", "cancelled", _animalType, _animalRarity, _launchLocation, String.valueOf(_storkSlotIndex), "1");
		
		completeFocusOperation();
		dismiss();
	}

	@Override
	public void dialogButtonClicked(DialogFragment dialog, int buttonIndex) 
	{
		// Speed Up needs a slot. Any other button, or Speed Up with no slot, takes the dismiss
		// path below.
		if (buttonIndex == BTN_SPEED_UP_INDEX && _storkSlot != null)
		{
			// The fragment manager is captured here on the UI thread, so onPostExecute pops the
			// back stack of the manager that was current at click time.
			final FragmentManager fragmentManager = this.getFragmentManager();
			ZAsyncTask<Void, Void, ZooAnimalEntity> deliverBabyNowTask = new ZAsyncTask<Void, Void, ZooAnimalEntity>()
					{		
						@Override
						protected ZooAnimalEntity doInBackground(Void... params) 
						{
							// The slot is null-checked again because the field is read anew on the
							// background thread.
							return _storkSlot == null ? null 
									: _controller.deliverBabyNow(
											_storkSlot._earlyDeliveryCashCost, _storkSlot.getZooNest());
						}
						
						@Override
						protected void onPostExecute(ZooAnimalEntity deliveredBaby) 
						{
							// A null result is treated as a cash shortfall, and the player is
							// offered the IAP product that best fits the early delivery cost.
							if(deliveredBaby != null)
							{
								DialogFragmentUtil.popBackFullStack(fragmentManager);
								_controller.processBabyDelivery(deliveredBaby);
								
								_controller.count("instant_delivery_purchase", "succeeded", _animalType, _animalRarity, _launchLocation, String.valueOf(_storkSlotIndex), "1");
							}
							else
							{
								IapProduct bestIapProducts = BabyOnItsWayModalDialog.this._controller.getBestFitIapProduct(_storkSlot._earlyDeliveryCashCost);
								NotEnoughResourcesDialogHelper.showNotEnoughCashDialog(_controller.getVilleGameActivity(), _controller.getVilleGameActivity().getSupportFragmentManager(), _controller, bestIapProducts);
							}
						}
					};			

			this.executeTask(deliverBabyNowTask, false);
		}
		else
		{
			completeFocusOperation();
			dismiss();
		}
	}
	
	@Override
	protected void onBecameVisible()
	{
		Log.d(TAG, "BabyOnItsWayModalDialog: On became visible");
		super.onBecameVisible();
		startUpdatingStorkTimers();
		
		if (_controller.getZooVilleGameActivity()._notNowButtonLocked)
		{
			hideNotNowButton();
			Log.d(TAG, "Not now button locked");
		}
		else
		{
			showNotNowButton();
			Log.d(TAG, "Not now button not locked");
		}
	}
	
	@Override
	protected void onBecameHidden()
	{
		super.onBecameHidden();
		stopUpdatingStorkTimers();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		startUpdatingStorkTimers();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		stopUpdatingStorkTimers();
	}
	
	public boolean refreshDeliveryTime()
	{
		boolean hasTimeRemaining = false;
		if (_storkSlot != null)
		{
			int timeRemaining = _storkSlot.getSecondsLeftToDelivery();
			// Zero or negative seconds means the baby is due. The whole back stack is popped,
			// delivery is processed with the false flag, and false is returned so the timer loop
			// stops; a null slot also returns false.
			if(timeRemaining <= 0)
			{
				DialogFragmentUtil.popBackFullStack(getFragmentManager());
				_controller.getVilleGameActivity().processBabyDelivery(_storkSlot.getZooNest(), false);
			}
			else
			{
				updateDeliveryTimeLeft();
				hasTimeRemaining = true;
			}
		}
		return hasTimeRemaining;
	}
	
	public void updateDeliveryTimeLeft()
	{
		if (_storkSlot != null && _deliveryTimeLeft != null)
		{
			_deliveryTimeLeft.setText(_storkSlot.getDeliveryText());
		}
	}
	
	public static BabyOnItsWayModalDialog newInstance(Context context, ZooVilleController controller, StorkSlot storkSlot, EntityRarityType rarity, String launchLocation) 
	{
		BabyOnItsWayModalDialog fragment = new BabyOnItsWayModalDialog(controller, storkSlot, rarity, launchLocation);		
		
		View modalDialogView = View.inflate(context, R.layout.breeding_baby_on_the_way, null);
		fragment.setContentView(modalDialogView);
		
		return fragment;
	}
	
	public void hideNotNowButton()
	{
		// Hiding Not Now also makes the dialog non-cancelable, so the back key and outside taps
		// cannot close it. The null check covers the case where the button has not been created
		// yet.
		this.setCancelable(false);
		if (_bottomCancelButton != null)
		{
			_bottomCancelButton.setVisibility(View.GONE);
		}
	}
	
	public void showNotNowButton()
	{
		this.setCancelable(true);
		if (_bottomCancelButton != null)
		{
			_bottomCancelButton.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void beginQuestEffect(final QuestEffectData questEffectData)
	{
		// This must run on the UI thread because it changes view visibility. Only the
		// LOCK_NOT_NOW_BUTTON_ON_INSTANT_DELIVERY_SCREEN effect does anything here.
		ThreadChecker.assertOnUiThread();
		
		if (questEffectData._subType == QuestDataSubType.LOCK_NOT_NOW_BUTTON_ON_INSTANT_DELIVERY_SCREEN)
		{
			hideNotNowButton();
		}
	}
	
	/**
	 * Shows the Not Now button again,
	 * the opposite of beginQuestEffect()
	 */
	@Override
	protected void endQuestEffect(final QuestEffectData questEffectData)
	{
		ThreadChecker.assertOnUiThread();
		
		if (questEffectData._subType == QuestDataSubType.LOCK_NOT_NOW_BUTTON_ON_INSTANT_DELIVERY_SCREEN)
		{
			showNotNowButton();
		}
	}
	
	private void startUpdatingStorkTimers()
	{
		// Pending runs are removed first, so starting from both onResume and onBecameVisible still
		// leaves a single 500 ms loop.
		stopUpdatingStorkTimers();
		
		_storkTimerHandler.post(_storkTimersTask);
	}
	
	private void stopUpdatingStorkTimers() 
	{
		_storkTimerHandler.removeCallbacks(_storkTimersTask);									
	}
	
	private void updateStorkTimers()
	{
		boolean hasTimeRemaining = refreshDeliveryTime();
				
		if (!hasTimeRemaining)
		{
			stopUpdatingStorkTimers();
		}
	}
	
	private void setupZTrackingValues(StorkSlot storkSlot, String launchLocation)
	{
		if (storkSlot != null)
		{
			// The first resident of the nest's residence is the tracked parent. With no residence,
			// the animal type and rarity stay null, and a null nest gives slot index 0.
			ProtoEntity parent = storkSlot.getZooNest().getResidence() != null ? storkSlot.getZooNest().getResidence().getFirstAnimalResident().getProtoEntity() : null;
			_animalType = (parent != null) ? parent.getSubAnimalType().getKey().toLowerCase() : null;
			_animalRarity = (parent != null) ? _controller.convertEntityRarityTypeToZTrackString(parent.getRarity()) : null;
			_launchLocation = launchLocation;
			_storkSlotIndex = storkSlot.getZooNest() != null ? storkSlot.getZooNest().getStorkSlot() : 0;
		}
	}
}
