/*
 * A full-screen dialog lists the animals of one subtype that the player can put into the zoo,
 * either as a new adult or as a mate for an existing animal. The expected call order is: onCreate
 * restores saved keys, createContentView resolves the proto, habitat and animal entities and binds
 * the views, and onBecameVisible starts loadDataAsync. loadDataAsync runs loadData on a background
 * thread; loadData rebuilds _animalDataObjects from warehouse stock plus at most one cash-bought
 * animal. The grid adapter renders that list, followed by a "find more" cell while the market is
 * unlocked. Taps either place an animal through the game activity or trade it in for gold and XP,
 * and two AtomicBoolean locks drop repeated taps.
 */
package com.meldelix.zooville.activities.animals;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.meldelix.mobile.localization.ZMLocalization;
import com.meldelix.mobile.localization.ZMLocalizationObjectToken;
import com.meldelix.mobile.localization.ZMLocalizationToken;
import com.meldelix.mobileville.controller.concurrent.ZAsyncTask;
import com.meldelix.mobileville.entity.Genetics;
import com.meldelix.mobileville.enums.EntityRarityType;
import com.meldelix.mobileville.enums.EntitySubAnimalType;
import com.meldelix.mobileville.enums.QuestDataSubType;
import com.meldelix.mobileville.enums.ResourceType;
import com.meldelix.mobileville.enums.RewardType;
import com.meldelix.mobileville.iap.IapProduct;
import com.meldelix.mobileville.model.VilleData;
import com.meldelix.mobileville.proto.ProtoAnimalSchema;
import com.meldelix.mobileville.proto.ProtoEntity;
import com.meldelix.mobileville.quest.QuestEffectData;
import com.meldelix.mobileville.warehouse.WarehouseManager;
import com.meldelix.zooville.activities.ZooVilleGameActivity;
import com.meldelix.zooville.activities.expeditions.ExpeditionPurchaseDialog;
import com.meldelix.zooville.dialog.ZooDialogFragment;
import com.meldelix.zooville.entity.ZooAnimalEntity;
import com.meldelix.zooville.entity.util.ZooVilleEntityUtil;
import com.meldelix.zooville.ui.ShieldedOnClickListener;
import com.meldelix.zooville.ui.components.CurrencyToast;
import com.meldelix.zooville.ui.components.DialogFragmentUtil;
import com.meldelix.zooville.ui.payments.NotEnoughResourcesDialogHelper;
import com.meldelix.zooville.views.TTFButtonWithView;
import com.meldelix.zooville.views.TTFTextView;
import com.meldelix.zooville.views.ZooActivityIndicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.andengine.R;

/**
 * Runs in one of two modes chosen by the constructor. In add-mate mode, _animalEntity is the
 * animal that gets a partner. In new-animal mode, only a subtype and rarity are known. Every later
 * branch switches on _isAddingMate.
 */
public class AnimalSelectionActivity extends ZooDialogFragment {

	public static final String TAG = AnimalSelectionActivity.class.getSimpleName();

	private ZooActivityIndicator _activityIndicator;

	// views
	private TTFTextView _socialCurrencyTextView;
	private TTFTextView _premiumCurrencyTextView;
	private TTFTextView _inGameCurrencyTextView;
	private ImageView _rangerImageView;

	private TTFTextView _rangerTextView;
	private TTFButtonWithView _expeditionButton;
	private ImageView _expeditionButtonImageView;
	private TTFTextView _expeditionButtonTextView;

	private GridView _animalsGridView;
	private AnimalSelectionGridAdapter _gridAdapter;

	// objects for which this view will work with
	private EntitySubAnimalType _subType;
	private EntityRarityType _rarityType;
	private ProtoEntity _habitatEntity; // proto entity
	private ProtoEntity _animalProtoEntity; // proto entity

	/**
	 * In add-mate mode this is set from the constructor, or re-read from _animalEntityId in
	 * createContentView after a restore.
	 */
	private ZooAnimalEntity _animalEntity; // the instance (if not null)

	/**
	 * Replaced with a fresh list on every loadData call, sorted by rarity. Adapter positions index
	 * straight into it.
	 */
	private List<AnimalData> _animalDataObjects;

	/**
	 * When true, the adapter drops the trailing "find more" cell and lockMarket hides the
	 * expedition controls.
	 */
	private boolean _isMarketLocked = false;

	/**
	 * Cleared when a tap places an animal directly, so the touch-up handler stops collapsing
	 * cells. Nothing in this class sets it back to true.
	 */
	private boolean _animalsGridViewShouldBeResetOnTouch = true;

	private boolean _isAddingMate;

	// for rehydration:
	private int _animalEntityId = -1;
	/**
	 * -1 means nothing was restored. createContentView only uses the saved proto id when it is
	 * zero or more.
	 */
	private int _animalProtoEntityId = -1;

	boolean _requiresSpecificRarityType;

	/**
	 * Held from a grid item click until resetGridSelection, onBecameVisible or a handled place
	 * click releases it. While it is held, onItemClick returns at once.
	 */
	private final AtomicBoolean clickLock = new AtomicBoolean(false);
	/**
	 * Set by the first place click and cleared only when a placement task reports a lack of
	 * resources. This lets one placement start at a time and allows a retry after the payment
	 * dialog.
	 */
	private final AtomicBoolean placeClickLock = new AtomicBoolean(false);

	/**
	 * Handles the place button inside an expanded cell. The button's tag carries the AnimalData
	 * set by the adapter.
	 */
	private View.OnClickListener _placeClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View view) {
			// getAndSet returns the old value, so only the click that flips the flag from false to
			// true goes on.
			if (!placeClickLock.getAndSet(true)) {
				Object viewTag = view.getTag();
				if(!(viewTag instanceof AnimalData)) {
					Log.d(TAG, "No AnimalData for AnimalSelectionGridView");
				} else {
					placeAnimalData((AnimalData)view.getTag());
					unlockClickLock();
				}
			}
		}
	};

	/**
	 * Handles the release button. It trades the tagged animal in for the proto entity's gold and
	 * XP trade values, shows a toast of the gain, and reloads the list. reEnableClicks is called
	 * again once the reload's onPostExecute runs.
	 */
	private ShieldedOnClickListener _releaseClickListener = new ShieldedOnClickListener() {
		@Override
		public void onClickImpl(View view) {
			Object viewTag = view.getTag();
			if(!(viewTag instanceof AnimalData)) {
				unlockClickLock();
				Log.d(TAG, "No AnimalData for AnimalSelectionGridView");
			} else {
				AnimalData animalData = (AnimalData)view.getTag();

				_controller.count("located_animals", "trade_in", 
						  animalData != null ? animalData._protoEntity.getSubAnimalType().getKey().toLowerCase() : "", 
						  _rarityType == null ? "" : _controller.convertEntityRarityTypeToZTrackString(_rarityType), 
						  _isAddingMate ? "addmate" : "addnew", null, "1");
				
				// "RANDOM" stands for an animal without a stored genetics string, which matches
				// the value loadData turns back into a null string.
				_controller.getWarehouseManager().tradeInAnimal(animalData._protoEntity
						._objectId, animalData._geneticsString == null ? "RANDOM" : animalData._geneticsString);

				// show dialog flyoff
				ZMLocalization lm = _controller.getLocalizationManager();

				// first create the message that corresponds to the trade-in flyoff
				ZMLocalizationObjectToken animalNameObjectToken = lm.translateToken("proto_subtypes", 
						animalData._protoEntity.getSubAnimalType().getKey());

				// The localized subtype name is placed into the message as the animalName
				// argument.
				String flyoffMessage = lm.translate("Main", "ReleaseAnimalsFlyoffMessage", "animalName", animalNameObjectToken);

				int goldTradeValueOfAnimal = animalData._protoEntity._goldTradeValue;
				int xpTradeValueOfAnimal = animalData._protoEntity._xpTradeValue;

				// finally, show the dialog
				Drawable goldDrawable = getResources().getDrawable(R.drawable.uitoolkit_ui_cost_igc);
				Drawable xpDrawable = getResources().getDrawable(R.drawable.uitoolkit_ui_cost_xp);
				// The toast shows the gold and XP amounts next to their cost icons. They are the
				// same two values that are added as rewards below.
				CurrencyToast currencyToast = CurrencyToast.createCurrencyToast(getActivity(), flyoffMessage, 
						String.valueOf(goldTradeValueOfAnimal), goldDrawable, String.valueOf(xpTradeValueOfAnimal), xpDrawable);

				// adjust the y offset so people don't miss it
				currencyToast.setGravity(Gravity.CENTER, 0, (int)(-30 * getResources().getDisplayMetrics().density));

				// The gravity offset set just above is -30 density-independent pixels, turned into
				// pixels. At a density of 2.0 it moves the toast 60 pixels up from centre.
				currencyToast.show();

				// now update the resources
				_controller.addReward(RewardType.GOLD, goldTradeValueOfAnimal);
				// The rewards are added after the trade-in call and the toast. loadDataAsync then
				// rereads the currency totals, so the header shows the new gold.
				_controller.addReward(RewardType.XP, xpTradeValueOfAnimal);

				// reload data
				loadDataAsync();
				// resetGridSelection is called after the reload starts. It collapses the cell that
				// held the release button and frees clickLock.
				resetGridSelection();
			}
		}
	};

	private ShieldedOnClickListener _expeditionClickListener = new ShieldedOnClickListener() {

		@Override
		public void onClickImpl(View v) {
			// Records the expedition tap along with the subtype, the rarity (or an empty string),
			// and whether the screen adds a mate or a new animal.
			_controller.count("located_animals", "safari", _subType.getKey().toLowerCase(), 
												   _rarityType == null ? "" : _controller.convertEntityRarityTypeToZTrackString(_rarityType), 
												   _isAddingMate ? "addmate" : "addnew", null, "1");

			_controller.playSound("safari_select");
			// Passes on the same subtype, rarity, habitat and proto entity this screen resolved,
			// so the purchase dialog targets the same animal.
			ExpeditionPurchaseDialog expeditionPurchaseDialog = ExpeditionPurchaseDialog.newInstance(_subType, _rarityType, _habitatEntity, _animalProtoEntity);
			DialogFragmentUtil.spawnDialogFragment(expeditionPurchaseDialog, getFragmentManager());
		}
	};

	/**
	 * All fields stay at their defaults here. onCreate later fills them from the saved Bundle.
	 */
	public AnimalSelectionActivity() {
		// Empty constructor used for restoring dialog state
	}

	/**
	 * New-animal mode. A null proto or habitat is filled in later by createContentView from the
	 * subtype and rarity.
	 */
	public AnimalSelectionActivity(ProtoEntity protoEntity, ProtoEntity habitatEntity,
		EntitySubAnimalType subAnimalType, EntityRarityType rarityType) {
		this._animalProtoEntity = protoEntity;
		this._habitatEntity = habitatEntity;
		this._subType = subAnimalType;
		this._rarityType = rarityType;
		this._isAddingMate = false;
	}

	/**
	 * Add-mate mode. Subtype and rarity come from the existing animal's proto entity. The habitat
	 * is the proto of its residence, or null if it has none.
	 */
	public AnimalSelectionActivity(ZooAnimalEntity entity) {
		this._animalEntity = entity;
		this._habitatEntity = entity.getResidence() == null ? null : entity.getResidence().getProtoEntity();
		this._subType = entity.getProtoEntity()._subAnimalType;
		this._rarityType = entity.getProtoEntity().getRarity();
		this._isAddingMate = true;
	}

	/**
	 * New-animal mode with COMMON rarity. Proto and habitat are both left null and looked up in
	 * createContentView.
	 */
	public AnimalSelectionActivity(EntitySubAnimalType subType) {
		this(null, null, subType, EntityRarityType.COMMON);
	}

	/**
	 * Only keys and ids are stored, not objects. Each key is written only when its field is
	 * non-null, and onCreate checks containsKey before reading it back.
	 */
	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		state.putBoolean("isAddingMate", _isAddingMate);
		if (_subType != null) {
			state.putString("subType", _subType.getKey());
		}
		if (_rarityType != null) {
			state.putString("rarityType", _rarityType.getKey());
		}
		if (_animalProtoEntity != null) {
			state.putInt("animalProtoEntityId", _animalProtoEntity._objectId);
		}
		if (_animalEntity != null) {
			state.putInt("animalEntityId", _animalEntity.getEntityId());
		}
	}

	/**
	 * setStyle runs before the dialog is built, so it shows full screen without a frame.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.NoAndroidSoundsFullScreen);

		// A restored proto or entity id is only kept here. It becomes an object in
		// createContentView, which runs after this method.
		if (savedInstanceState != null) {
			_isAddingMate = savedInstanceState.getBoolean("isAddingMate");
			if (savedInstanceState.containsKey("subType")) {
				_subType = EntitySubAnimalType.getEntitySubTypeAnimalByKey(savedInstanceState.getString("subType"));
			}
			if (savedInstanceState.containsKey("rarityType")) {
				_rarityType = EntityRarityType.getEntityRarityTypeByKey(savedInstanceState.getString("rarityType"));
			}
			if (savedInstanceState.containsKey("animalProtoEntityId")) {
				_animalProtoEntityId = savedInstanceState.getInt("animalProtoEntityId");
			}
			if (savedInstanceState.containsKey("animalEntityId")) {
				_animalEntityId = savedInstanceState.getInt("animalEntityId");
			}
		}
	}

	/**
	 * Needs the currency views bound by createContentView. loadDataAsync writes the same three
	 * totals.
	 */
	@Override
	public void onResume(){
		super.onResume();
		// update the player's money
		VilleData villeData = _controller.getVilleData();
		_socialCurrencyTextView.setText(Integer.toString(villeData.getLove()));
		_premiumCurrencyTextView.setText(Integer.toString(villeData.getCash()));
		_inGameCurrencyTextView.setText(Integer.toString(villeData.getGold()));
	}

	/**
	 * A quest effect without an arrow target always shows. An arrow target shows only if it
	 * matches this screen, compared case-insensitively: "add_mate" in add-mate mode, and "giraffe"
	 * when the subtype is GIRAFFE.
	 */
	@Override
	protected boolean shouldShowEffect(QuestEffectData questEffectData) {
		return questEffectData._arrowTargetKey == null
				// this arrow is used for the add mate quest to point to the add mate button
				||  ((_isAddingMate && "add_mate".equalsIgnoreCase(questEffectData._arrowTargetKey)))
				// this arrow is used for the 'place a giraffe' quest to point to the giraffe placeholder item
				|| (_subType == EntitySubAnimalType.GIRAFFE && "giraffe".equalsIgnoreCase(questEffectData._arrowTargetKey));
	}

	/**
	 * Resolves entities before binding views, because localize and the adapter read them.
	 */
	@Override
	protected View createContentView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.animal_selection_activity, null, false);

		// After a restore only _animalEntityId is known, so the entity is looked up again.
		if (_isAddingMate && _animalEntity == null) {
			_animalEntity = (ZooAnimalEntity) _controller
					.getEntity(_animalEntityId);
		}

		// Order of precedence for the proto: a saved proto id, then the existing animal's proto,
		// then a lookup by subtype and rarity. If none applies, it stays null.
		if (_animalProtoEntity == null) {
			if (_animalProtoEntityId >= 0) {
				_animalProtoEntity = _controller.getProtoDatabase()
						.getProtoEntityById(_animalProtoEntityId);
			} else if (_animalEntity != null) {
				_animalProtoEntity = _animalEntity.getProtoEntity();
			} else
			if(_subType != null && _rarityType != null) {
				_animalProtoEntity = _controller.getProtoDatabase().getProtoEntityBySubType(_subType.getValue(), _rarityType.getValue());
			}
		}
		// loadData reads _habitatEntity._objectId whenever a warehouse manager exists, so a
		// habitat must be found here.
		if (_habitatEntity == null) {
			_habitatEntity = _controller.getProtoDatabase().getHabitatForAnimal(_subType);
		}

		_activityIndicator = (ZooActivityIndicator)view.findViewById(R.id.animal_selection_activity_indicator);
		// The indicator hides itself when stopped. onPostExecute in loadDataAsync stops it once
		// data is ready.
		_activityIndicator.setHideWhenStopped(true);
		_activityIndicator.startAnimating();

		_socialCurrencyTextView = (TTFTextView)view.findViewById(R.id.animal_selection_social_currency_textview);
		_inGameCurrencyTextView = (TTFTextView)view.findViewById(R.id.animal_selection_in_game_currency_textview);
		_premiumCurrencyTextView = (TTFTextView)view.findViewById(R.id.animal_selection_premium_currency_textview);
		_rangerImageView = (ImageView)view.findViewById(R.id.animal_selection_ranger_imageview);
		_rangerTextView = (TTFTextView)view.findViewById(R.id.animal_selection_ranger_textview);
		_expeditionButton = (TTFButtonWithView)view.findViewById(R.id.animal_selection_expedition_button);
		_expeditionButton.setLinkedShiftableView(view.findViewById(R.id.animal_selection_expedition_button_layout));
		_expeditionButtonImageView = (ImageView)view.findViewById(R.id.animal_selection_expedition_button_imageview);
		_expeditionButtonTextView = (TTFTextView)view.findViewById(R.id.animal_selection_expedition_textview);
		_expeditionButton.setOnClickListener(_expeditionClickListener);

		// lockMarket runs before the adapter exists. Its null check on _gridAdapter covers this
		// first call.
		if (_controller.getQuestEffectManager() != null) {
			this.lockMarket(_controller.getQuestEffectManager().isMarketLocked());
		}

		// create the adapter
		_animalsGridView = (GridView)view.findViewById(R.id.animal_selection_gridview);
		// The adapter takes the application context and both button listeners, and attaches them
		// to every cell it creates.
		_gridAdapter = new AnimalSelectionGridAdapter(getActivity().getApplication(), _releaseClickListener, _placeClickListener);
		_animalsGridView.setAdapter(_gridAdapter);

		// handle the logic for the click listener
		_animalsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Cash animals and animals with stored genetics only toggle their cell open, which
			// shows the place and release buttons. A non-cash animal without a genetics string is
			// placed at once.
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Drops this tap if an earlier one has not released the lock.
				if (clickLock.getAndSet(true)) {
					return;
				}
				//Handle the click listener
				boolean animateViews = true;


				Object viewTag = view.getTag();
				if(viewTag instanceof AnimalData) {
					AnimalData animalData = (AnimalData)viewTag;

					_controller.count("located_animals", "clicked", 
									  animalData._protoEntity.getSubAnimalType().getKey().toLowerCase(), 
									  _controller.convertEntityRarityTypeToZTrackString(animalData._protoEntity._rarity), 
									  _isAddingMate ? "addmate" : "addnew", null, "1");

					// Example: a warehouse animal stored as "RANDOM" has a null _geneticsString
					// and is not cash, so a single tap places it.
					if(!animalData._isCashAnimal && animalData._geneticsString == null) {
						// if we do not do this, the animation for the overlay hides upon click
						_animalsGridViewShouldBeResetOnTouch = false;
						placeAnimalData(animalData);
						animateViews = false;
					}
				}

				// Tapping the open cell closes it, and tapping another cell opens that one.
				// notifyDataSetChanged makes getView re-apply the place layout visibility.
				if (animateViews) {
					if (_gridAdapter._selectedPosition == position) {
						_gridAdapter._selectedPosition = -1;
					} else {
						_gridAdapter._selectedPosition = position;
					}

					// only animate if not going to place data
					_gridAdapter.notifyDataSetChanged();
				} else {
					// Direct placement resets the selection without a redraw, so no cell expands.
					_gridAdapter._selectedPosition = -1;
				}
			}
		});

		// Sees every touch before the grid's own handling. A finger lift collapses the open cell
		// and frees clickLock.
		_animalsGridView.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View arg0, MotionEvent event)
			{
				//This function triggered when the user touch the gridview
				//A touch to the gridview closes the opened cell
				if (_animalsGridViewShouldBeResetOnTouch) {
					// Only ACTION_UP resets the selection. Down and move events pass through
					// unchanged.
					if (event.getAction() == MotionEvent.ACTION_UP) {
						resetGridSelection();
					}
				}
				//We are not handling the touch event so we can continue pass it along
				return false;
			}
		});

		localize();
		return view;
	}

	/**
	 * Clears the selection before the reload starts, so a stale position cannot expand a cell in
	 * the new list. It also reopens both click paths.
	 */
	@Override
	public void onBecameVisible(){
		super.onBecameVisible();
		_controller.count("located_animals", "viewed", 
						  _subType != null ? _subType.getKey().toLowerCase() : "", 
						  null, 
						  _isAddingMate ? "addmate" : "addnew", null, "1");
		
		// reset selection:
		_gridAdapter._selectedPosition = -1;

		loadDataAsync();
		unlockClickLock();
		_expeditionClickListener.reEnableClicks();
	}

	/**
	 * Redraws only if a cell was open, but always releases clickLock.
	 */
	private void resetGridSelection() {
		//Close the opened cell
		if (_gridAdapter._selectedPosition != -1) {
			_gridAdapter._selectedPosition = -1;
			_gridAdapter.notifyDataSetChanged();
		}
		unlockClickLock();
	}

	/**
	 * Runs on the main thread. It hides the grid while loading, so the adapter is not shown
	 * half-filled, and refreshes the three currency totals at once.
	 */
	private void loadDataAsync(){
		// show the activity indicator:
		_activityIndicator.startAnimating();
		_animalsGridView.setVisibility(View.GONE);

		// update the currency list:
		VilleData villeData = _controller.getVilleData();
		_socialCurrencyTextView.setText(Integer.toString(villeData.getLove()));
		_premiumCurrencyTextView.setText(Integer.toString(villeData.getCash()));
		_inGameCurrencyTextView.setText(Integer.toString(villeData.getGold()));

		// grab the new data:
		AsyncTask<Void, Void, Void> loadAnimalsTask = new AsyncTask<Void, Void, Void>() {
			// Runs on a background thread. The task's onPostExecute then updates views on the main
			// thread.
			@Override
			protected Void doInBackground(Void... params) {
				loadData();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// Re-enables the release listener only after the list is rebuilt, so a second
				// release cannot act on the old list.
				_releaseClickListener.reEnableClicks();
				_activityIndicator.stopAnimating();
				_animalsGridView.setVisibility(View.VISIBLE);
				_gridAdapter.notifyDataSetChanged();
			}
		};
		loadAnimalsTask.execute(null, null, null);
	}

	/**
	 * Requires _subType to be set. New-animal texts use the plural subtype token, and add-mate
	 * texts use the rarity and the singular token.
	 */
	private void localize() {
		ZMLocalization localization = _controller.getLocalizationManager();

		// The "plural" attribute selects the plural form of the subtype name for the title, the
		// ranger message and the expedition button.
		HashSet<String> attrs = new HashSet<String>();
		attrs.add("plural");
		final ZMLocalizationObjectToken animalSubtypeToken = localization.translateToken("proto_subtypes",
																						 _subType.getKey(), 0, attrs);

		// left side
		if (_isAddingMate) {
			HashMap<String, Object> stringMap = new HashMap<String, Object>();
			stringMap.put("rarity", ZooVilleEntityUtil.getLocalizedRarityString(_rarityType, localization));
			_titleTextView.setText(localization.translate("Main", "ZooAnimalAddMateTitle", stringMap));
		} else {
			String localizedTitle = localization.translate("Main", "ZooAnimalDiscoveredTitle", "animalSubtype", animalSubtypeToken);
			_titleTextView.setText(localizedTitle);
		}


		// right side
		if (_habitatEntity != null) {
			// The ranger image is set only when a habitat is known, and it is always built from
			// the "npc_" prefix and "npc_mascot_small".
			String npcAvatar = _habitatEntity._npcAvatar;
			String npcImagePath = "npc_mascot_small";
			_rangerImageView.setImageDrawable(ZooVilleEntityUtil.getResourceDrawable("npc_", npcImagePath, getResources()));
		}

		// The ranger text is a mode-specific top line, a newline, and a shared bottom line.
		StringBuilder npcStringBuilder = new StringBuilder();

		// In add-mate mode the top line names the rarity and the singular animal.
		if (_isAddingMate) {
			ZMLocalizationToken animalTokenSingular = localization.translateToken("proto_subtypes",
																				  _subType.getKey(), 0, "singular");

			String topString = localization.translate("Main", "ZooAnimalAddMateNPCMessageTop", "rarity",
													   ZooVilleEntityUtil.getLocalizedRarityString(_rarityType, localization), 
													  "animalSubtype", animalTokenSingular);
			npcStringBuilder.append(topString);
		} else {
			String topString = localization.translate("Main", "ZooAnimalNPCMessageTop", "animalSubtype", animalSubtypeToken);
			npcStringBuilder.append(topString);
		}
		npcStringBuilder.append("\n");
		String bottomString = localization.translate("Main", "ZooAnimalNPCMessageBottom");
		npcStringBuilder.append(bottomString);
		_rangerTextView.setText(npcStringBuilder.toString());
		
		// the expedition button title only depends on the animal subtype
		String expeditionString = localization.translate("Main", "ZooItemExpeditionBottomButtonTitle", "animalSubtype", animalSubtypeToken);
		_expeditionButtonTextView.setText(expeditionString);
	}

	/**
	 * Linear scan that returns true on the first proto entity with the given rarity. It returns
	 * false for an empty list.
	 */
	public boolean protoEntitiesListContainsRarityType(ArrayList<ProtoEntity> protoEntitiesList, EntityRarityType rarityType) {
		for(ProtoEntity protoEntity : protoEntitiesList) {
			if(protoEntity.getRarity() == rarityType) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Builds the rows in two steps: cash-bought candidates first, then one row per warehouse
	 * genetics string. The whole list is then sorted.
	 */
	private void loadData() {
		// clean and refresh animal data
		_animalDataObjects = new ArrayList<AnimalData>();

		// warehouse animals with their genetic strings
		HashMap<ProtoEntity, ArrayList<String>> warehouseAnimals = new HashMap<ProtoEntity, ArrayList<String>>();

		// get ready to calculate the single animal from cash
		ArrayList<ProtoEntity> cashAnimals = new ArrayList<ProtoEntity>();

		// determine max rarity of animal of that subtype
		EntityRarityType maxRarityAchievedForSubtype = _controller.getHighestRarityAchievedForAnimalSubtype(_subType);
		// A subtype with no rarity reached yet counts as COMMON.
		if(maxRarityAchievedForSubtype == EntityRarityType.UNSPECIFIED) {
			// default value for subtypes with no rarity achieved yet
			maxRarityAchievedForSubtype = EntityRarityType.COMMON;
		}

		// determine the highest rarity of animal warehoused
		EntityRarityType maxRarityOfAnimalInWarehouse = EntityRarityType.UNSPECIFIED;

		// load data
		WarehouseManager warehouseManager = _controller.getWarehouseManager();
		// Without a warehouse manager, the warehouse part stays empty and only a cash animal can
		// be listed.
		if (warehouseManager != null) {
			Map<ProtoEntity, ArrayList<String>> rawWarehouseAnimalData = warehouseManager.getAnimalData(_habitatEntity._objectId, _subType);

			if(rawWarehouseAnimalData != null) {
				for(Entry<ProtoEntity, ArrayList<String>> curEntry : rawWarehouseAnimalData.entrySet()) {
					ProtoEntity curEntity = curEntry.getKey();
					ArrayList<String> curGeneticStrings = curEntry.getValue();
					// Proto entities with an empty list of genetics strings are skipped. They
					// neither add rows nor raise the highest warehouse rarity.
					if(curGeneticStrings.size() > 0) {
						warehouseAnimals.put(curEntity, curGeneticStrings);
						// Rarities are compared by enum ordinal, so a later constant counts as
						// rarer.
						if(maxRarityOfAnimalInWarehouse.ordinal() < curEntity.getRarity().ordinal()) {
							maxRarityOfAnimalInWarehouse = curEntity.getRarity();
						}
					}
				}
			}
		}

		// proto entity for cash:
		if(this._isAddingMate) {
			// calculate what animal we will buy from cash:
			ProtoEntity animalToBuy = _controller.getProtoDatabase().getProtoEntityBySubType(_subType.getValue(), _rarityType.getValue());

			// only offer the cash animal if no warehoused animal has the same rarity
			if(animalToBuy != null && !this.protoEntitiesListContainsRarityType(new ArrayList<ProtoEntity>(warehouseAnimals.keySet()), animalToBuy.getRarity())) {
				// Example: a mate of the same rarity as a warehoused proto is not offered for
				// cash. The warehouse already has that rarity.
				cashAnimals.add(animalToBuy);
			}

		} else {
			// ensure that we can buy more of this rarity level, we don't want to allow access to the Epic ones from cash
			// so we check what the max rarity for the subtype that is revealable from cash (in this case anything but epic)
			EntityRarityType highestRarityRevealedFromCash;
			// The cash offer is the rarity one ordinal above the highest warehoused one. For
			// example, a warehouse maximum at ordinal 2 gives the type at ordinal 3. If the lookup
			// returns UNSPECIFIED, COMMON is used.
			if(maxRarityOfAnimalInWarehouse.ordinal() < EntityRarityType.EPIC.ordinal()) {
				// the next rarity above the highest one in the warehouse
				highestRarityRevealedFromCash = EntityRarityType.getEntityRarityTypeOrdinal(maxRarityOfAnimalInWarehouse.ordinal() + 1);
				// This also covers an empty warehouse, whose maximum stays UNSPECIFIED.
				if(highestRarityRevealedFromCash == EntityRarityType.UNSPECIFIED) {
					// if there is no rarity, then default back to common
					highestRarityRevealedFromCash = EntityRarityType.COMMON;
				}
			} else {
				highestRarityRevealedFromCash = EntityRarityType.EPIC;
			}

			// A target of EPIC or rarer gives no cash offer at all. The same holds when the
			// warehouse already holds EPIC or rarer.
			if(highestRarityRevealedFromCash.ordinal() < EntityRarityType.EPIC.ordinal()) {
				// we can buy only one of one type from cash
				List<ProtoEntity> protoEntitiesOfSubtype = _controller.getProtoDatabase().getProtoEntitiesOfSubType(_subType);

				// Takes the first proto of the subtype with the target rarity, so at most one cash
				// row is added.
				for(ProtoEntity curProtoEntity : protoEntitiesOfSubtype) {
					// find the proto entity that matches that rarity and is not epic
					if(curProtoEntity.getRarity() != EntityRarityType.EPIC && curProtoEntity.getRarity() == highestRarityRevealedFromCash) {
						cashAnimals.add(curProtoEntity);
						break;
					}
				}
			}
		}


		// load in all the cash animals objects
		for(final ProtoEntity cashAnimal : cashAnimals) {
			// Cash rows get freshly randomized genetics on every load. Their genetics string stays
			// null, and the cash flag is the constructor's third argument.
			ProtoAnimalSchema schema = _controller.getProtoDatabase().getProtoAnimalSchemaById(cashAnimal._animalSchemaId);
			Genetics genetics = schema.generateRandomGeneticsWithProtoEntity(cashAnimal);
			// Flags are passed as (true, false). Warehouse rows below use (false, true).
			final AnimalData animalData = new AnimalData(cashAnimal, null, true, false);
			animalData._geneticsDictionary = genetics;
			_animalDataObjects.add(animalData);
		}

		// load in all the warehouse animals
		Set<Entry<ProtoEntity, ArrayList<String>>> warehouseAnimalsSet = warehouseAnimals.entrySet();

		// A proto stored with several genetics strings gives one row per string. Example:
		// ["RANDOM", "x"] gives two rows.
		for(Entry<ProtoEntity, ArrayList<String>> entry : warehouseAnimalsSet) {
			for(String geneticString : entry.getValue()) {

				ProtoEntity curEntity = entry.getKey();

				// "RANDOM" is matched case-insensitively and turned into a null string. That null
				// is what sends a tap on this row to direct placement.
				final AnimalData animalData = new AnimalData(curEntity, (geneticString.equalsIgnoreCase("RANDOM") ? null : geneticString), false, true);
				Genetics genetics = null;
				// Null-string rows get random genetics from the proto's animal schema. Others
				// parse the stored string at the proto's rarity.
				if(animalData._geneticsString == null) {
					 ProtoAnimalSchema schema = _controller.getProtoDatabase().getProtoAnimalSchemaById(curEntity._animalSchemaId);
					 genetics = schema.generateRandomGeneticsWithProtoEntity(curEntity);

				} else {
					// get the genetics string
					String tmpGeneticStrings = geneticString;
					genetics = new Genetics(tmpGeneticStrings, curEntity._rarity);
				}
				animalData._geneticsDictionary = genetics;

				_animalDataObjects.add(animalData);
			}
		}

		// In add-mate mode the mate's rarity is passed to the comparator. New-animal mode passes
		// UNSPECIFIED.
		AnimalData.AnimalDataRarityComparator comparator = new AnimalData.AnimalDataRarityComparator(_isAddingMate ? _rarityType : EntityRarityType.UNSPECIFIED);
		Collections.sort(_animalDataObjects, comparator);
		
		// Tells the quest system, on this background thread, that the add-mate screen was entered.
		// This happens on every reload, not only the first.
		if (this._isAddingMate) {
			_controller.updateQuest(QuestDataSubType.ENTERED_ADD_MATE_SCREEN, 0, null);
		}
	}
	
	/**
	 * Plays the sound first, then sends the row to the mate or new-adult path by mode.
	 */
	private void placeAnimalData(final AnimalData animalData){
		_controller.playSound("animal_place");

		if (_isAddingMate) {
			placeMateData(animalData);
		} else {
			placeNewAdult(animalData);
		}
	}

	/**
	 * Enters placement mode on a worker thread. On success the whole dialog stack is closed; on
	 * failure a payment dialog opens.
	 */
	private void placeNewAdult(final AnimalData animalData) {
		// Sets the quest manager's edit-mode-button flag before placement starts.
		_controller.getQuestEffectManager()._showEditModeButton = true;
		final ProtoEntity animalProto = animalData._protoEntity;

		Genetics genetics;
		// Uses the genetics built in loadData. It parses _geneticsString only when none were
		// built.
		if (animalData._geneticsDictionary == null) {
			genetics = new Genetics(animalData._geneticsString, animalData._protoEntity.getRarity());
		} else {
			genetics = animalData._geneticsDictionary;
		}

		// A null string is sent as "RANDOM", the same value trade-in uses.
		final String geneticsString = animalData._geneticsString == null ? "RANDOM" : animalData._geneticsString;
		final Genetics animalGenetics = genetics;
		// Captured now so that onPostExecute can show or pop dialogs with the fragment manager
		// read at call time.
		final FragmentManager fragmentManager = getFragmentManager();
		ZAsyncTask<Void, Void, Boolean> task = new ZAsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				// Per the failure comment below, a false result means the player cannot pay for
				// the animal.
				ZooVilleGameActivity activity = (ZooVilleGameActivity)getActivity();
				return activity.enterAnimalPlacementMode(animalProto, animalGenetics, animalData._isCashAnimal,
						                                 geneticsString, animalData._isWarehouseAnimal);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// A cash animal leads to the CASH dialog, otherwise GOLD. The suggested product is
				// the best fit for the proto's cash special buy cost.
				if (!result) {
					IapProduct bestFitIapProduct = _controller.getBestFitIapProduct(animalProto._cashSpecialBuyCost);
					// If false was returned, we don't have enough resources to buy.
					NotEnoughResourcesDialogHelper.showNotEnoughResourceDialog(
							animalData._isCashAnimal ? ResourceType.CASH : ResourceType.GOLD,
							getActivity(), fragmentManager, _controller, bestFitIapProduct);
					// Releasing the place lock lets the player try again after the payment dialog.
					placeClickLock.set(false);
					return;
				}
				// On success every dialog on the back stack is popped, this one included, to show
				// placement mode.
				DialogFragmentUtil.popBackFullStack(fragmentManager);
			}
		};
		_controller.executeOnWorkerThread(task, new Void[0]);
	}

	/**
	 * Like placeNewAdult, but the worker receives _animalEntity and gets back the new partner
	 * entity. On success it also removes the stock from the warehouse and opens the naming view.
	 */
	private void placeMateData(final AnimalData animalData) {
		final ProtoEntity animalProto = animalData._protoEntity;

		Genetics genetics;
		if (animalData._geneticsDictionary == null) {
			genetics = new Genetics(animalData._geneticsString, animalData._protoEntity.getRarity());
		} else {
			genetics = animalData._geneticsDictionary;
		}

		final String geneticsString = animalData._geneticsString == null ? "RANDOM" : animalData._geneticsString;
		final Genetics animalGenetics = genetics;
		final FragmentManager fragmentManager = getFragmentManager();
		ZAsyncTask<ZooAnimalEntity, Void, ZooAnimalEntity> task = new ZAsyncTask<ZooAnimalEntity, Void, ZooAnimalEntity>() {
			@Override
			protected ZooAnimalEntity doInBackground(ZooAnimalEntity... params) {
				// The existing animal comes in as the task's single parameter, from the
				// executeOnWorkerThread call below.
				ZooAnimalEntity parameter = params[0];
				return ((ZooVilleGameActivity)getActivity()).enterAddMateMode(parameter, animalGenetics, animalData._isCashAnimal);
			}

			@Override
			protected void onPostExecute(ZooAnimalEntity animalEntity) {
				// Per the comment below, a null entity means the player could not pay.
				if (animalEntity == null) {
					IapProduct bestFitIapProduct = _controller.getBestFitIapProduct(animalProto._cashSpecialBuyCost);
					// If null was returned, we don't have enough resources to buy.
					NotEnoughResourcesDialogHelper.showNotEnoughResourceDialog(
							animalData._isCashAnimal ? ResourceType.CASH : ResourceType.GOLD,
							getActivity(), fragmentManager, _controller, bestFitIapProduct);
					placeClickLock.set(false);
					return;
				}

				DialogFragmentUtil.popBackFullStack(fragmentManager);
				// Removes the warehoused animal matching this proto and genetics string, with
				// "RANDOM" for null, once the mate exists.
				_controller.getWarehouseManager().releaseAnimal(animalProto._objectId,
																geneticsString);

				((ZooVilleGameActivity)getActivity()).showAnimalNamingView(animalEntity);
				// The proto id is recorded only for cash-bought mates.
				_controller.count("located_animals", "place", 
									   animalEntity.getProtoEntity().getSubAnimalType().getKey().toLowerCase(), 
									   _controller.convertEntityRarityTypeToZTrackString(animalEntity.getProtoEntity().getRarity()), 
									   "addmate", animalData._isCashAnimal? String.valueOf(animalEntity.getProtoEntityId()) : null, "1");
			}
		};
		_controller.executeOnWorkerThread(task, _animalEntity);
	}

	/**
	 * Hides or shows the expedition button, its image and text, and the ranger text. It then
	 * redraws the grid, because the trailing cell depends on the lock.
	 */
	public void lockMarket(boolean isMarketLocked) {
		if (isMarketLocked) {
			_expeditionButton.setVisibility(View.GONE);
			_expeditionButtonTextView.setVisibility(View.GONE);
			_expeditionButtonImageView.setVisibility(View.GONE);
			_rangerTextView.setVisibility(View.GONE);
		} else {
			_expeditionButton.setVisibility(View.VISIBLE);
			_expeditionButtonTextView.setVisibility(View.VISIBLE);
			_expeditionButtonImageView.setVisibility(View.VISIBLE);
			_rangerTextView.setVisibility(View.VISIBLE);
		}
		_isMarketLocked = isMarketLocked;

		// Null during the first call from createContentView, which runs before the adapter is
		// created.
		if (_gridAdapter != null) {
			_gridAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Rows are _animalDataObjects in order. While the market is unlocked, one extra "find more"
	 * cell comes last. _selectedPosition is the one expanded cell, or -1 for none.
	 */
	private class AnimalSelectionGridAdapter extends BaseAdapter {
		protected int _selectedPosition = -1;

		private Context _context;
		private View.OnClickListener _releaseClickListener;
		private View.OnClickListener _placeClickListener;

		public AnimalSelectionGridAdapter(Context context, View.OnClickListener releaseClickListener, View.OnClickListener placeClickListener) {
			this._context = context;
			this._releaseClickListener = releaseClickListener;
			this._placeClickListener = placeClickListener;
		}

		/**
		 * Example: 3 animals with the market unlocked gives 4 cells, and position 3 is the
		 * find-more cell.
		 */
		public int getCount() {
			int count = _animalDataObjects == null ? 0 : _animalDataObjects.size();
			if (!_isMarketLocked) {
					count += 1;
			}
			return count;
		}

		/**
		 * Returns null if it's not possible to match this position
		 *
		 * Returning null here is not an issue b/c the empty cells should never be tapped (even if the gridview
		 * allows for this case.
		 */
		public Object getItem(int position) {
			// Animals map by position only while the market is unlocked. Other positions,
			// including the find-more cell, return null.
			if (!_isMarketLocked && position < getCount() - 1) {
				if (_animalDataObjects != null) {
					return _animalDataObjects.get(position);
				}
			}
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Same last-cell rule as getCount: while unlocked, position getCount()-1 is the find-more
		 * cell and every earlier position is an animal.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			AnimalSelectionGridView view = null;
			// A recycled view tagged with the string "findMore" is not reused. A new cell is built
			// with the listeners and localized labels.
			if ((convertView != null) && (!"findMore".equals(convertView.getTag()))) {
				view = (AnimalSelectionGridView)convertView;
			} else {
				view = new AnimalSelectionGridView(_context, _animalProtoEntity);

				view.getReleaseButton().setOnClickListener(_releaseClickListener);
				view.getPlaceButton().setOnClickListener(_placeClickListener);
				view.localizeTextLabels(_controller.getLocalizationManager(), _isAddingMate);
			}

			// set the view's corresponding data
			if (_isMarketLocked || position != getCount() - 1) {
				AnimalData animalData = _animalDataObjects.get(position);
				// Compares by reference. A recycled view already tagged with this same AnimalData
				// skips the setup again.
				if (view.getTag() != animalData) {
					view.setTag(animalData);
					view.setupForAnimalData(animalData, _controller, _rarityType, _isAddingMate);
				}
			} else {
				// The find-more cell gets the same subtype, rarity and habitat as the expedition
				// button.
				view.setupForFindMoreCell(_subType, _rarityType, _habitatEntity, _controller);
			}

			// set the view's visibility
			boolean shouldExpand = (_selectedPosition == position) && (_controller.getQuestEffectManager() != null) && (!_controller.getQuestEffectManager().isMarketLocked());
			// A cell expands only if it is selected, a quest effect manager exists, and that
			// manager reports the market as unlocked.
			view.setPlaceLayoutVisibility(shouldExpand);

			return view;
		}
	}

	/**
	 * Frees the grid tap lock. It is called from resetGridSelection, onBecameVisible, and the
	 * place and release listeners.
	 */
	private void unlockClickLock() {
		clickLock.set(false);
	}
}
