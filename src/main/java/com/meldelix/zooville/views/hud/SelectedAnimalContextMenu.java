/*
 * Shows a HUD panel for one selected animal with its name, rarity stars, a breeding hint and a
 * harvest countdown refreshed once per second, plus up to four action buttons. The caller sets the
 * animal with setZooAnimalEntity and then calls refreshUI, which stores the controller that the
 * click handlers, countdown and button logic all read; most paths dereference the animal without a
 * null check, so it must be set first. Clicks on buttons carrying a String tag reach the listener
 * with that action id and the animal. The countdown runnable reposts itself on the view's Handler
 * while the view is visible and is dropped once it is hidden.
 */
package com.meldelix.zooville.views.hud;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.meldelix.mobile.localization.ZMLocalization;
import com.meldelix.mobileville.controller.concurrent.LockManager;
import com.meldelix.mobileville.entity.BaseEntity;
import com.meldelix.mobileville.enums.EntityRarityType;
import com.meldelix.mobileville.enums.EntityStage;
import com.meldelix.toybox.utils.StringUtils;
import com.meldelix.zooville.activities.ZooVilleGameActivity;
import com.meldelix.zooville.controller.ZooVilleController;
import com.meldelix.zooville.entity.ZooAnimalEntity;
import com.meldelix.zooville.entity.ZooHabitatEntity;
import com.meldelix.zooville.entity.ZooNestEntity;
import com.meldelix.zooville.entity.ZooResidentEntity;
import com.meldelix.zooville.entity.util.ZooVilleEntityUtil;
import com.meldelix.zooville.enums.AnimalState;
import com.meldelix.zooville.harvest.ZooHarvestManager;
import com.meldelix.zooville.views.TTFButton;
import com.meldelix.zooville.views.TTFTextView;

import java.util.List;

import org.andengine.R;

public class SelectedAnimalContextMenu extends RelativeLayout {
	private static final String TAG = SelectedAnimalContextMenu.class.getSimpleName();

	/**
	 * Action ids stored as button tags by updateActionButtons and passed unchanged to the
	 * listener; each of the seven is assigned somewhere in that method.
	 */
	public static final String ANIMAL_ACTION_ADD_SPACE = "animal_action_add_space";
	public static final String ANIMAL_ACTION_CLEAN = "animal_action_clean";
	public static final String ANIMAL_ACTION_FEED = "animal_action_feed";
	public static final String ANIMAL_ACTION_BREED = "animal_action_breed";
	public static final String ANIMAL_ACTION_DELIVER = "animal_action_deliver";
	public static final String ANIMAL_ACTION_ADD_MATE = "animal_action_add_mate";
	public static final String ANIMAL_ACTION_UPGRADE = "animal_action_upgrade";

	private ImageButton _closeButton;
	private ImageView _rarityImageView;
	private TTFTextView _animalNameTextView;
	private TTFTextView _animalTypeTextView;
	private TTFTextView _animalCollectTextView;
	private TTFTextView _animalBreedingDescriptionTextView;
	private TTFButton _animalManagementButton;
	private TTFButton _interactButton;
	private TTFButton _addSpaceButton;
	private TTFButton _setDirtyButton;
	private LinearLayout _actionButtonLayout;

	private BaseEntity _habitatEntity;
	private ZooAnimalEntity _zooAnimal;

	private ZooVilleController _controller;
	private SelectedAnimalContextMenuListener _listener ;
	/**
	 * Created with the no-argument constructor, so it posts to the looper of the thread that
	 * constructs this view.
	 */
	private Handler _collectUpdateHandler = new Handler();

	/**
	 * Refreshes the countdown text, then reposts itself 1000 ms later only while this view is
	 * visible; otherwise it removes any pending copy, which ends the loop until refreshUI posts it
	 * again.
	 */
	private Runnable updateTimeTask = new Runnable() {
		@Override
		public void run() {
			refreshHarvestTextView();
			if (SelectedAnimalContextMenu.this.getVisibility() == View.VISIBLE) {
				_collectUpdateHandler.postDelayed(updateTimeTask, 1000);
			}
			else {
				_collectUpdateHandler.removeCallbacks(updateTimeTask);
			}
		}
	};

	/**
	 * Shared by the management, interact and add-space buttons, whose tags decide the action; a
	 * button whose tag is null or not a String does nothing. After the listener handles the
	 * action, the animal is asked to update its animation.
	 */
	private OnClickListener _contextMenuButtonListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Object tag = v.getTag();

			if (_listener != null && tag != null && tag instanceof String) {
				_listener.animalActionButtonClicked((String)tag, _zooAnimal);
				_zooAnimal.updateAnimation();
			}
		}
	};

	/**
	 * Every constructor runs initializeUI, so the view is built the same way from code or from
	 * XML.
	 */
	public SelectedAnimalContextMenu(Context context) {
		super(context);
		initializeUI();
	}

	public SelectedAnimalContextMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		initializeUI();
	}

	public SelectedAnimalContextMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initializeUI();
	}

	public void setSelectedAnimalContextMenuListener(SelectedAnimalContextMenuListener listener) {
		_listener = listener;
	}

	public ZooAnimalEntity getZooAnimal() {
		return _zooAnimal;
	}

	/**
	 * Only stores the entity; refreshUI must be called afterwards for the labels and buttons to
	 * show it.
	 */
	public void setZooAnimalEntity(ZooAnimalEntity entity) {
		_zooAnimal = entity;
	}

	/**
	 * Inflates the layout into this view (attachToRoot true), caches the child views and wires
	 * their clicks. The set-dirty button bypasses the shared listener: it changes the animal state
	 * locally and closes the menu. The close button plays the "dismiss" sound through _controller,
	 * so it relies on refreshUI having run first.
	 */
	private void initializeUI() {
		LayoutInflater.from(getContext()).inflate(R.layout.selected_animal_context_menu, this,true);
		setBackgroundColor(getResources().getColor(R.color.test_clear_background_hud));

		_actionButtonLayout = (LinearLayout) this.findViewById(R.id.selected_animal_action_button_layout);
		_animalNameTextView = (TTFTextView) this.findViewById(R.id.selected_animal_name_textview);
		_animalTypeTextView = (TTFTextView) this.findViewById(R.id.selected_animal_type_textview);
		_animalBreedingDescriptionTextView = (TTFTextView) this.findViewById(R.id.selected_animal_breeding_description_textview);
		_rarityImageView = (ImageView) this.findViewById(R.id.selected_animal_rarity_imageview);
		_animalCollectTextView = (TTFTextView) this.findViewById(R.id.selected_animal_harvest_textview);

		_animalManagementButton = (TTFButton) this.findViewById(R.id.selected_animal_management_button);
		_interactButton = (TTFButton) this.findViewById(R.id.selected_animal_interact_button);
		_addSpaceButton = (TTFButton) this.findViewById(R.id.selected_animal_add_space_button);
		_setDirtyButton = (TTFButton) this.findViewById(R.id.selected_animal_set_dirty_button);

		_animalManagementButton.setOnClickListener(_contextMenuButtonListener);
		_interactButton.setOnClickListener(_contextMenuButtonListener);
		_addSpaceButton.setOnClickListener(_contextMenuButtonListener);

		_setDirtyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ZooVilleGameActivity context = (ZooVilleGameActivity) getContext();
				// This button is only made visible in developer mode by refreshUI.
				_zooAnimal.setStateLocally(AnimalState.DIRTY);

				if(_listener != null)
					_listener.closeButtonClicked();
			}
		});

		_closeButton = (ImageButton) this.findViewById(R.id.selected_animal_close_button);
		_closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(_listener != null){
					_controller.playSound("dismiss");
					_listener.closeButtonClicked();
				}
			}
		});
	}

	/**
	 * Stores the controller, then shows the collect text only for the current user and the
	 * set-dirty button only in developer mode. If the animal has no residence, updateAnimalDetails
	 * throws IllegalStateException, which is logged here, and updateActionButtons is skipped, so
	 * the buttons keep their previous state. The countdown is posted either way.
	 */
	public void refreshUI(ZooVilleController controller) {
		_controller = controller;

		if (!_controller.isCurrentUser()) {
			_animalCollectTextView.setVisibility(View.GONE);
		} else {
			_animalCollectTextView.setVisibility(View.VISIBLE);
		}

		boolean debugMode = _controller.getConfig().isDeveloperMode();
		_setDirtyButton.setVisibility(debugMode ? View.VISIBLE : View.GONE);

		try {
			updateAnimalDetails();
			updateActionButtons();
		} catch (IllegalStateException e) {
			Log.e(TAG, "Error in refreshUI()", e);
		}

		// Starts the once-per-second countdown; becoming visible again does not restart it, only
		// this call does.
		_collectUpdateHandler.post(updateTimeTask);
	}

	/**
	 * Throws when the animal has no residence so refreshUI can stop before touching the buttons.
	 * The hint is chosen by stage: BABY gives the ready-to-move text (a separate key for EPIC
	 * rarity); ADULT in a habitat with exactly one resident gives AnimalNeedsMate with the
	 * animal's own rarity; any other case, for example an adult in a habitat with two residents,
	 * gives AnimalNeedsBreed with the rarity from EntityRarityType.getBabyRarity.
	 */
	private void updateAnimalDetails() throws IllegalStateException {
		ZooHabitatEntity residenceHabitat = _zooAnimal.getResidence();
		if (residenceHabitat == null) {
			throw new IllegalStateException(ZooHabitatEntity.class.getSimpleName()
					+ " of " + _zooAnimal.getClass().getSimpleName()
					+ "(" + _zooAnimal.getProtoEntityId()
					+ ")");
		}

		EntityRarityType rarityType = _zooAnimal.getProtoEntity().getRarity();
		// The same rarity selects both the star image here and the type text colour below.
		_rarityImageView.setImageDrawable(getResources().getDrawable(ZooVilleEntityUtil.getRaritySmallStarsResourceIdForRarityType(rarityType)));

		_animalNameTextView.setText(_zooAnimal.getName());
		_animalTypeTextView.setTextColor(getResources().getColor(ZooVilleEntityUtil.getColorResourceIdForRarityType(rarityType)));
		_animalTypeTextView.setText(_zooAnimal.getProtoEntity().getProtoName());

		String description = null;
		ZMLocalization localization = _controller.getLocalizationManager();

		if (_zooAnimal.getStage() == EntityStage.BABY ) {
			if (_zooAnimal.getProtoEntity().getRarity() == EntityRarityType.EPIC) {
				description =  localization.translate("Main", "AnimalReadyToMoveButChampion");
			} else {
				description =  localization.translate("Main", "AnimalReadyToMove");
			}
		}
		else if (_zooAnimal.getStage() == EntityStage.ADULT
				&& residenceHabitat.getResidentCount() == 1) {
			description = localization.translate("Main", "AnimalNeedsMate", "rarity", _controller.getLocalizationManager().translate("Main", rarityType.getKey()));
		}
		else {
			description = localization.translate("Main", "AnimalNeedsBreed", "rarity", _controller.getLocalizationManager().translate("Main", EntityRarityType.getBabyRarity(rarityType).getKey()));
		}
		// A null translation becomes an empty string so the old hint is always replaced.
		_animalBreedingDescriptionTextView.setText(description != null ? description : "");
	}

	/**
	 * Returns early when the animal has no residence, leaving every button as it was. Otherwise
	 * each resident is checked; a nest that is in delivery, ready for delivery or withered at the
	 * server-adjusted game time makes the deliver action available.
	 */
	private void updateActionButtons() {
		ZooHabitatEntity residenceHabitat = _zooAnimal.getResidence();
		if (residenceHabitat == null) {
			Log.d(TAG, "No habitat found for animal");
			return;
		}

		boolean showDeliverButton = false;			// true if any nest is delivering, ready for delivery or withered

		long gameTime = _controller.getServerAdjustedTime();
		int numResidents = residenceHabitat.getResidentCount();
		if (numResidents == 0) {
			Log.d(TAG, "No residents found for habitat entity");
		}
		else {
			List<ZooResidentEntity> residentEntities = residenceHabitat.getResidentEntities();
			for (ZooResidentEntity curResident : residentEntities) {
				boolean isNestDelivering = false;
				boolean isReadyForDelivery = false;
				boolean isWithered = false;
				if (curResident instanceof ZooNestEntity) {
					ZooNestEntity zooNest = (ZooNestEntity)curResident;
					isNestDelivering = zooNest.isInDelivery(gameTime);
					isReadyForDelivery = zooNest.isReadyForDelivery(gameTime);
					isWithered = zooNest.isWithered(gameTime);
				}
				Log.d(TAG, "entity found in habitat: " + curResident.toString());
				if (curResident.atAdultStage()) {
				}
				else if (curResident.atUnnamedStage() || (curResident.atBabyStage() && !isNestDelivering && !isReadyForDelivery && !isWithered)) {
				}

				if (isNestDelivering || isReadyForDelivery || isWithered) {
					showDeliverButton = true;
				}
			}
		}

		// The management button takes the first matching action in this order: upgrade, find mate,
		// deliver, breed. For example, a habitat that can both find a mate and breed shows only
		// the mate action. If none match, the button is hidden.
		boolean showManagementButton = true;			// only one of 4 possible button states is shown at a time
		Drawable managementDrawable = null;
		String managementButtonText = null;
		String managementTag = null;

		ZMLocalization lm = _controller.getLocalizationManager();

		if (residenceHabitat.canUpgrade()) {
			managementDrawable = getResources().getDrawable(R.drawable.contextmenu_context_icon_movebaby);
			managementButtonText = lm.translate("Main", "HabitatMoveChildButton");
			managementTag = ANIMAL_ACTION_UPGRADE;
		}
		else if (residenceHabitat.canFindMate()) {
			managementDrawable = getResources().getDrawable(R.drawable.contextmenu_context_icon_addmate);
			managementButtonText = lm.translate("Main", "HabitatMateButton");
			managementTag = ANIMAL_ACTION_ADD_MATE;
		}
		else if (showDeliverButton) {
			managementDrawable = getResources().getDrawable(R.drawable.contextmenu_context_icon_deliver);
			managementButtonText = lm.translate("Main", "HabitatDeliverButton");
			managementTag = ANIMAL_ACTION_DELIVER;
		}
		else if (residenceHabitat.canBreed()) {
			managementDrawable = getResources().getDrawable(R.drawable.contextmenu_context_icon_breed);
			managementButtonText = lm.translate("Main", "HabitatBabyButton");
			managementTag = ANIMAL_ACTION_BREED;
		}
		else {
			showManagementButton = false;
		}

		// Even a matched action is hidden while visiting another player or when the habitat has a
		// champion family.
		boolean isVisiting = _controller.getPlayState().isVisiting();
		if (isVisiting || residenceHabitat.hasChampionFamily() || !showManagementButton) {
			showManagementButton = false;
		}

		if (showManagementButton) {
			_animalManagementButton.setVisibility(View.VISIBLE);
			_animalManagementButton.setCompoundDrawablesWithIntrinsicBounds(null, managementDrawable, null, null);
			_animalManagementButton.setText(managementButtonText);
			_animalManagementButton.setTag(managementTag);
		}
		else {
			_animalManagementButton.setVisibility(View.GONE);
		}

		// DIRTY is checked before HUNGRY, so a dirty animal always shows the clean action. For a
		// hungry animal the feed icon is replaced by an emote drawable, found from the prefix
		// "interactions_emotes_" and the animal's hungry icon name with its image extension
		// removed.
		if (_zooAnimal.getState() == AnimalState.DIRTY) {
			_interactButton.setVisibility(View.VISIBLE);
			Drawable drawable = getResources().getDrawable(R.drawable.contextmenu_context_icon_clean);
			_interactButton.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
			_interactButton.setTag(ANIMAL_ACTION_CLEAN);
			String text = lm.translate("Main", "ContextMenuClean");
			_interactButton.setText(text);
		}
		else if (_zooAnimal.getState() == AnimalState.HUNGRY) {
			_interactButton.setVisibility(View.VISIBLE);
			String emoticName = _zooAnimal.getHungryIconImageName();

			Drawable drawable = getResources().getDrawable(R.drawable.contextmenu_context_icon_feed);
			if (emoticName != null) {
				emoticName = StringUtils.removeImageExtention(emoticName);
				drawable = ZooVilleEntityUtil.getResourceDrawable("interactions_emotes_", emoticName, getResources());
			}
			_interactButton.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
			_interactButton.setTag(ANIMAL_ACTION_FEED);
			String text = lm.translate("Main", "ContextMenuFeed");
			_interactButton.setText(text);
		}
		else {
			_interactButton.setVisibility(View.GONE);
		}

		boolean showAddSpaceButton;
		// The read lock covers only the bonus lookup, and the finally block releases it even if
		// that lookup throws.
		LockManager lockManager = _controller.getLockManager();
		lockManager.acquireReadLock();
		float giftSpaceDecoration;
		try{
			giftSpaceDecoration = _controller.getBonusManager().getDecorationBonus(residenceHabitat.getEntityId());
		}finally{
			lockManager.releaseReadLock();
		}
		// The add-space button needs all three conditions: not visiting, a decoration bonus of
		// exactly 0 for this habitat, and the quest effect not locking the sell button.
		showAddSpaceButton = !isVisiting && giftSpaceDecoration == 0 && !_controller.getQuestEffectManager().isSellButtonLocked();
		_addSpaceButton.setVisibility(showAddSpaceButton ? View.VISIBLE : View.GONE);
		if (showAddSpaceButton) {
			_addSpaceButton.setTag(ANIMAL_ACTION_ADD_SPACE);
			_addSpaceButton.setText(lm.translate("Main", "HabitatAddSpaceButton"));

			Drawable drawable = getResources().getDrawable(R.drawable.hud2_hud_menu_icon_store);
			_addSpaceButton.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
		}

		// The set-dirty button counts too, so in developer mode the frame stays visible even when
		// no game action is shown.
		boolean allHidden = (_animalManagementButton.getVisibility() != View.VISIBLE
				&& _interactButton.getVisibility() != View.VISIBLE
				&& _addSpaceButton.getVisibility() != View.VISIBLE
				&& _setDirtyButton.getVisibility() != View.VISIBLE);

		// A resource id of 0 removes the background, so the frame disappears when no button is
		// visible.
		_actionButtonLayout.setBackgroundResource(allHidden ? 0 : R.drawable.contextmenu_context_btn_frame_9p);
	}

	/**
	 * Runs every second from updateTimeTask. The text is cleared when the habitat is ready to
	 * harvest or the animal has no residence; otherwise the harvest manager supplies the countdown
	 * text.
	 */
	private void refreshHarvestTextView() {
		ZooHabitatEntity habitat = _zooAnimal.getResidence();
		if (habitat != null) {
			ZooHarvestManager harvestManager = _controller.getHarvestManager();
			if (harvestManager.isHabitatReadyForHarvest(habitat)) {
				_animalCollectTextView.setText("");
			}  else {
				String collectIn = harvestManager.getHabitatHarvestCollectionText(habitat);
				_animalCollectTextView.setText(collectIn);
			}
		} else {
			_animalCollectTextView.setText("");
		}
	}

	/**
	 * Also called when an ancestor's visibility changes, so both branches act only when this view
	 * itself changed. Hiding cancels the pending countdown; showing updates the tutorial arrows
	 * for "ContextMenu", which requires the context to be a ZooVilleGameActivity.
	 */
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		if (changedView == this && visibility!=View.VISIBLE && _collectUpdateHandler!=null) {
			_collectUpdateHandler.removeCallbacks(updateTimeTask);
		}

		if(changedView == this && visibility == View.VISIBLE){
			((ZooVilleGameActivity)getContext()).updateFTUEArrows("ContextMenu");
		}
	}
}
