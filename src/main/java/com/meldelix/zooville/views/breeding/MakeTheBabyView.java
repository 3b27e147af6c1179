/*
 * Shows the breeding dialog for one habitat and stork slot. It takes the first two adult residents
 * as parents, derives the baby's prototype one rarity rank above the first parent along with its
 * love cost, and fills in the parents, baby, costs and buttons. Each onResume runs loadData, which
 * computes this data in getBabyInfo and then draws it through populateDialog, so the fields set by
 * the first step must be ready before the view methods read them. With enough love the main button
 * starts breeding on a worker thread; otherwise it offers the smallest paid love package that
 * covers the shortfall, and a second button opens the neighbors dialog.
 */
package com.meldelix.zooville.views.breeding;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldelix.mobile.assets.ZMAssetsManager;
import com.meldelix.mobile.localization.ZMLocalizationObjectToken;
import com.meldelix.mobile.ui.UiHelpers;
import com.meldelix.mobileville.controller.concurrent.ZAsyncTask;
import com.meldelix.mobileville.enums.CurrencyType;
import com.meldelix.mobileville.enums.EntityRarityType;
import com.meldelix.mobileville.enums.RewardType;
import com.meldelix.mobileville.iap.IapProduct;
import com.meldelix.mobileville.proto.ProtoEntity;
import com.meldelix.mobileville.proto.ProtoInventoryItem;
import com.meldelix.zooville.activities.ZooVilleGameActivity;
import com.meldelix.zooville.entity.ZooAnimalEntity;
import com.meldelix.zooville.entity.ZooHabitatEntity;
import com.meldelix.zooville.entity.ZooNestEntity;
import com.meldelix.zooville.entity.util.ZooVilleEntityUtil;
import com.meldelix.zooville.inventory.ZooVilleInventoryManager;
import com.meldelix.zooville.snapshot.SnapshotManager;
import com.meldelix.zooville.ui.ShieldedOnClickListener;
import com.meldelix.zooville.ui.ZDialogFragment;
import com.meldelix.zooville.ui.components.DialogFragmentUtil;
import com.meldelix.zooville.ui.payments.NotEnoughResourcesDialogHelper;
import com.meldelix.zooville.ui.social.FacebookConnectionListener;
import com.meldelix.zooville.ui.social.NeighborsDialog;
import com.meldelix.zooville.views.TTFButtonWithView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.andengine.R;
import org.andengine.util.debug.Debug;

/**
 * Every lookup of game state, text, prototypes and threads goes through the inherited _controller;
 * the view fields below are bound once in onCreateView and rewritten on each loadData.
 */
public class MakeTheBabyView extends ZDialogFragment {
  public static final String TAG = MakeTheBabyView.class.getSimpleName();

  private TextView _titleTextView;
  private TextView _currencyLovePotsTextView;
  private TextView _currencyCoinsTextView;
  private TextView _currencyPremiumCashTextView;
  private View _parentView1;
  private View _parentView2;
  private TextView _babyRarityTextView;
  private ImageView _babyRarityBadge;
  private ImageView _babySnapshot;
  private TextView _costLabel;
  private TextView _costValue;
  private TextView _timeLabel;
  private TextView _timeValue;
  private TextView _infoText;
  private TTFButtonWithView _button1;
  private Button _button2;

  private View _button1ContentView;
  private TextView _packagedTradeText;
  private TextView _packagedLove;
  private TextView _packagedCash;
  /**
   * The first two adult residents in the habitat's list order; both are reset to null on every
   * getBabyInfo before the loop refills them, and _parent2 stays null when there is only one
   * adult.
   */
  private ZooAnimalEntity _parent1 = null;
  private ZooAnimalEntity _parent2 = null;
  /**
   * Same sub animal type as _parent1 with a rarity one rank higher; null when there is no first
   * parent or no matching prototype, which makes populateDialog dismiss.
   */
  private ProtoEntity _babyProtoEntity = null;
  /**
   * Love needed to breed, taken from the proto database; 0 whenever there is no first parent.
   */
  private int _costToBreed;
  /**
   * Stork slot passed to beginAnimalBreeding; it is saved and restored across recreation.
   */
  private int _storkSlotIndex;
  /**
   * Set by getBabyInfo when current love is at least _costToBreed; updateButtons picks the breed
   * layout or the purchase layout from it.
   */
  private boolean _enoughCurrencyToBreed;
  /**
   * Chosen in the not-enough-love path; null when no paid package yields more than the shortfall,
   * and then the package button does nothing.
   */
  private ProtoInventoryItem _lovePackage = null;
  // Need the entity to determine if the action can be performed.
  private ZooHabitatEntity _habitatEntity;

  /**
   * Used when the framework recreates the fragment; _habitatEntity and _storkSlotIndex are then
   * filled in by onCreate from the saved bundle.
   */
  public MakeTheBabyView(){
  }

  /**
   * Used for a new dialog; the values live only in fields, so onSaveInstanceState must persist
   * them for the no-argument path.
   */
  public MakeTheBabyView(ZooHabitatEntity habitatEntity, final int storkSlot) {
    super();

    this._habitatEntity = habitatEntity;
    this._storkSlotIndex = storkSlot;
  }

  @Override
  public void onSaveInstanceState(final Bundle outState) {
    super.onSaveInstanceState(outState);

    // Only the entity id is stored, not the entity itself; onCreate resolves it back through the
    // controller.
    outState.putInt("storkSlotIndex", _storkSlotIndex);
    if (_habitatEntity != null) {
      outState.putInt("habitatEntityId", _habitatEntity.getEntityId());
    }
  }

  @Override
  public void onCreate(final Bundle savedState) {
    super.onCreate(savedState);
    // The full-screen frameless style must be set here, before the dialog is created.
    setStyle(DialogFragment.STYLE_NO_FRAME, R.style.NoAndroidSoundsFullScreen);

    // A new instance has no bundle and keeps its constructor values; each key is read only when
    // present, so a missing habitat id leaves _habitatEntity as it was.
    if (savedState != null) {
      if (savedState.containsKey("storkSlotIndex")) {
        _storkSlotIndex = savedState.getInt("storkSlotIndex");
      }

      if (savedState.containsKey("habitatEntityId")) {
        // The looked-up entity is cast to ZooHabitatEntity, so the saved id must belong to a
        // habitat.
        _habitatEntity = (ZooHabitatEntity) _controller.getEntity(savedState.getInt("habitatEntityId"));
      }
    }
  }

  @Override
  public void onBecameVisible() {
    // Closes the dialog when the habitat can no longer breed by the time the dialog is shown
    // again.
    if (!_habitatEntity.canBreed()) {
      dismiss();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Recomputes and redraws on every resume, so changes to love or residents made while the
    // dialog was hidden are picked up.
    this.loadData();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Views are cached in fields here; loadData runs later in onResume and assumes they are bound.
    View rootView  = inflater.inflate(R.layout.breeding_make_the_baby_layout, container, false);

    _titleTextView = (TextView)rootView.findViewById(R.id.breeding_make_babies_title);
    this._currencyLovePotsTextView = (TextView)rootView.findViewById(R.id.breeding_make_babies_baby_currency1_amount);
    this._currencyCoinsTextView = (TextView)rootView.findViewById(R.id.breeding_make_babies_baby_currency2_amount);
    this._currencyPremiumCashTextView = (TextView)rootView.findViewById(R.id.breeding_make_babies_baby_currency3_amount);
    this._parentView1 = rootView.findViewById(R.id.breeding_make_babies_parent1);
    this._parentView2 = rootView.findViewById(R.id.breeding_make_babies_parent2);
    this._babyRarityTextView = (TextView)rootView.findViewById(R.id.breeding_make_babies_child_rarity);
    this._babyRarityBadge = (ImageView)rootView.findViewById(R.id.breeding_make_babies_child_badge);
    this._babySnapshot = (ImageView)rootView.findViewById(R.id.breeding_make_babies_baby_image);
    this._costLabel = (TextView)rootView.findViewById(R.id.breeding_make_babies_cost_text);
    this._costValue = (TextView)rootView.findViewById(R.id.breeding_make_babies_cost_value_text);
    this._timeLabel = (TextView)rootView.findViewById(R.id.breeding_make_babies_time_text);
    this._timeValue = (TextView)rootView.findViewById(R.id.breeding_make_babies_time_value_text);
    this._infoText = (TextView)rootView.findViewById(R.id.breeding_make_babies_info_text);
    this._button1 = (TTFButtonWithView)rootView.findViewById(R.id.breeding_make_babies_button1);
    this._button2 = (Button)rootView.findViewById(R.id.breeding_make_babies_button2);

    this._button1ContentView = rootView.findViewById(R.id.breeding_make_babies_button1_content);
    this._packagedTradeText = (TextView)rootView.findViewById(R.id.breeding_make_babies_button1_text);
    this._packagedLove = (TextView)rootView.findViewById(R.id.breeding_make_babies_button1_love_package);
    this._packagedCash = (TextView)rootView.findViewById(R.id.breeding_make_babies_button1_cash_package);

    ImageButton closeButton = (ImageButton)rootView.findViewById(R.id.close_button);
    closeButton.setOnClickListener(
        new ShieldedOnClickListener() {
          @Override
          public void onClickImpl(View v) {
            // When the play state reports 1, the current operation on the operation stack is
            // completed with 0 before the dialog closes.
            if (_controller.getPlayState().getState() == 1){
              _controller.getOperationStack().completeCurrentOperation(0);
            }

            dismiss();
          }
        }
    );

    return rootView;
  }

  protected void loadData() {
    // Order matters: getBabyInfo sets the parents, baby prototype, cost and enough-love flag that
    // populateDialog reads.
    this.getBabyInfo();
    this.populateDialog();
  }

  protected void getBabyInfo() {
    if (_habitatEntity != null) {
      // dismiss does not return from this method, so the parents and cost below are still
      // recomputed.
      if (!_habitatEntity.canBreed()) {
        dismiss();
      }

      _parent1 = null;
      _parent2 = null;
      final List<ZooAnimalEntity> parents = _habitatEntity.getAllAdultResidents();
      // Takes the first adult as _parent1 and the second as _parent2, then stops; with residents
      // [A, B, C] the parents are A and B, and C is ignored.
      for (final ZooAnimalEntity parent : parents) {
        if (_parent1 != null) {
          _parent2 = parent;
          break;
        } else {
          _parent1 = parent;
        }
      }
    }

    _costToBreed = 0;
    _babyProtoEntity = null;

    if (_parent1 != null) {
      final ProtoEntity parentProtoEntity = _parent1.getProtoEntity();
      // _parent2 plays no part in the baby's rarity or prototype; both come from the first
      // parent's rarity and sub animal type alone.
      final EntityRarityType babyRarity = ZooVilleEntityUtil.getUpgradedRarityTypeByOneRank(parentProtoEntity.getRarity());
      _babyProtoEntity = _controller.getProtoDatabase().getProtoEntityBySubType(parentProtoEntity._subAnimalType.getValue(), babyRarity.getValue());

      // The cost depends on both the baby prototype and the first parent's prototype.
      _costToBreed = _controller.getProtoDatabase().getLoveCostForChild(_babyProtoEntity, _parent1.getProtoEntity());
    }

    // With no first parent the cost is 0, so this passes for any non-negative love; populateDialog
    // then dismisses because the baby prototype is null.
    if (_controller.getVilleData().getLove() >= _costToBreed) {
      this._enoughCurrencyToBreed = true;
    } else {
      this._enoughCurrencyToBreed = false;
      // Tracks the shortage with the parent's lowercase sub type key, its rarity tracking string
      // and the cost; empty strings are sent when there is no first parent.
      _controller.count("breed", "not_enough_hearts",
          (_parent1 != null ? _parent1.getProtoEntity().getSubAnimalType().getKey().toLowerCase() : ""),
          (_parent1 != null ? _controller.convertEntityRarityTypeToZTrackString(_parent1.getProtoEntity().getRarity()) : ""),
          "",
          String.valueOf(_costToBreed), "1");
    }
  }

  protected void populateDialog() {
    // A null baby prototype means there is no first parent or no matching prototype, so the dialog
    // closes instead of rendering.
    if (_babyProtoEntity == null) {
      dismiss();
      return;
    }

    // Only epic babies get a title that names the rarity; every other rarity uses the generic
    // breed title.
    if (_babyProtoEntity.getRarity() == EntityRarityType.EPIC) {
      _titleTextView.setText(
        _controller.getLocalizationManager().translate(
          "Main",
          "BreedRaritySpecificTitle",
          "rarity",
          ZooVilleEntityUtil.getLocalizedRarityString(_babyProtoEntity.getRarity(), _controller.getLocalizationManager())
        )
      );
    } else {
      _titleTextView.setText(_controller.getLocalizationManager().translate("Main", "BreedTitle"));
    }

    // All three run after the null check above, and updateCosts relies on it when it reads the
    // delivery time.
    this.updateAnimals();
    this.updateCosts();
    this.updateButtons();
  }

  /**
   * The three currency setters write plain decimal numbers, so 1500 shows as 1500;
   * updateCurrencies feeds them from the ville data.
   */
  public void setLovePotionsAmount(int amount) {
    this._currencyLovePotsTextView.setText(Integer.toString(amount));
  }

  public void setCoinsAmount(int amount) {
    this._currencyCoinsTextView.setText(Integer.toString(amount));
  }

  public void setPremiumCashAmount(int amount) {
    this._currencyPremiumCashTextView.setText(Integer.toString(amount));
  }

  private void updateAnimals() {

    if (_babyProtoEntity != null) {
      updateParentSubView(this._parent1, this._parentView1);
      // A null _parent2 leaves the second parent view as it was laid out.
      updateParentSubView(this._parent2, this._parentView2);

      this._babyRarityTextView.setText(ZooVilleEntityUtil.getLocalizedRarityString(_babyProtoEntity.getRarity(), _controller.getLocalizationManager()));

      int colorResourceId = ZooVilleEntityUtil.getColorResourceIdForRarityType(this._babyProtoEntity.getRarity());
      // A resource id of 0 or less is skipped, so the layout's default color and badge stay.
      if (colorResourceId > 0) {
        this._babyRarityTextView.setTextColor(this.getResources().getColor(colorResourceId));
      }

      int badgeResourceId = ZooVilleEntityUtil.getRarityBadgeResourceIdForRarityType(this._babyProtoEntity.getRarity());
      if (badgeResourceId > 0) {
        this._babyRarityBadge.setImageResource(badgeResourceId);
      }

      try {
        SnapshotManager snapshotManager = getSnapshotManager();
        if (snapshotManager != null) {
          // The bitmap is set through runOnUiThread, which lets the capture callback run on any
          // thread.
          snapshotManager.getSnapshot(_babyProtoEntity, _controller.getProtoDatabase(), false, true, true, false, new SnapshotManager.ISnapshotCallback() {
            @Override
            public boolean onSnapshotCaptured(final Bitmap pBitmap) {
              _controller.getZooVilleGameActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  _babySnapshot.setImageBitmap(pBitmap);
                }
              });
              return true;
            }

            @Override
            public void onSnapshotCaptureFailed(final Throwable pThrowable) {
              // Capture and cache failures are only logged; the baby image keeps whatever it
              // showed before.
              Debug.e(pThrowable);
            }

            @Override
            public void onSnapshotCached(final ZMAssetsManager pZMAssetsManager, final String pFilename) {

            }

            @Override
            public void onSnapshotCacheFailed(final Throwable pThrowable) {
              Debug.e(pThrowable);
            }
          });
        }
      } catch (IOException e) {
        // An IOException from getSnapshotManager or getSnapshot is logged, and the rest of the
        // dialog still renders.
        Debug.e(e);
      }
    }
  }

  /**
   * Reads love, gold and cash from the ville data at call time; loadData runs again after a
   * package purchase, so the figures refresh.
   */
  private void updateCurrencies() {
    setLovePotionsAmount(_controller.getVilleData().getLove());
    setCoinsAmount(_controller.getVilleData().getGold());
    setPremiumCashAmount(_controller.getVilleData().getCash());
  }

  private void updateCosts() {
    updateCurrencies();

    this._costLabel.setText(_controller.getLocalizationManager().translate("Main", "BreedCost"));
    // The token carries the count so the localized love potion word can agree with _costToBreed,
    // which is also printed in front of it.
    ZMLocalizationObjectToken loveCostToken = _controller.getLocalizationManager().translateToken("Main", "LovePotion", _costToBreed);
    this._costValue.setText(_costToBreed + " " +  _controller.getLocalizationManager().translate("Main", "BreedLovePotionCost", "lovePotion", loveCostToken));

    this._timeLabel.setText(_controller.getLocalizationManager().translate("Main", "BreedTimeCost"));
    // Relies on _babyProtoEntity being non-null, which populateDialog guarantees.
    this._timeValue.setText(getLocalizedBreedTime(_babyProtoEntity.getDeliveryTime()));
  }

  private void updateButtons() {
    // With enough love, button1 becomes a plain breed button, and the package content and button2
    // are hidden.
    if (_enoughCurrencyToBreed) {
      // Asks for the sub type name in its plural form for the ready-to-breed sentence, which also
      // names the parent and baby rarities.
      final ZMLocalizationObjectToken animalSubtypeToken = _controller.getLocalizationManager().translateToken(
          "proto_subtypes",
          _parent1.getProtoEntity().getSubAnimalType().getKey(),
          0,
          "plural");
      this._infoText.setText(
          _controller.getLocalizationManager().translate(
              "Main",
              "BreedPopupReadyToBreed",
              "animalSubtype",
              animalSubtypeToken,
              "parentRarity",
              ZooVilleEntityUtil.getLocalizedRarityString(_parent1.getProtoEntity().getRarity(), _controller.getLocalizationManager()),
              "babyRarity",
              ZooVilleEntityUtil.getLocalizedRarityString(_babyProtoEntity.getRarity(), _controller.getLocalizationManager())
          )
      );

      this._button1.setVisibility(View.VISIBLE);
      this._button1.setText(_controller.getLocalizationManager().translate("Main", "BreedPopupBreedButton"));
      this._button2.setVisibility(View.GONE);
      _button1ContentView.setVisibility(View.GONE);

      this._button1.setOnClickListener(_breedButtonOnClickListener);
    } else {
      int loveToSell = 0;
      int cashCost = 0;
      // The shortfall is the cost minus current love; a cost of 50 with 20 love asks for a package
      // yielding more than 30.
      _lovePackage = getLovePackageForLoveCostDifference(this._costToBreed - this._controller.getLove());

      // With no fitting package the button shows 0 love for 0 cash.
      if (_lovePackage != null){
        loveToSell = _lovePackage._loveYield;
        cashCost = _lovePackage._cashCost;
      }

      this._infoText.setText(_controller.getLocalizationManager().translate("Main", "BreedPopupNotEnoughLove"));
      this._packagedLove.setText(Integer.toString(loveToSell));
      this._packagedTradeText.setText(_controller.getLocalizationManager().translate("Main", "BreedPopupBuyLoveButton"));
      this._packagedCash.setText(Integer.toString(cashCost));

      this._button1.setVisibility(View.VISIBLE);
      this._button1ContentView.setVisibility(View.VISIBLE);
      this._button2.setVisibility(View.VISIBLE);

      // Button1 is linked to its content view, which holds the love amount and cash price, before
      // its listener is set.
      _button1.setLinkedShiftableView(_button1ContentView);
      _button1.setOnClickListener(_packageButtonOnClickListener);


      // button2 opens the neighbors dialog as the alternative to buying love.
      _button2.setText(_controller.getLocalizationManager().translate("Main", "BreedPopupExpeditionButton"));
      _button2.setOnClickListener(_visitZoosButtonOnClickListener);
    }
  }

  private ShieldedOnClickListener _breedButtonOnClickListener = new ShieldedOnClickListener() {
    @Override
    public void onClickImpl(final View v) {
      // The fragment manager is taken at click time, so onPostExecute uses it without calling
      // getActivity again.
      final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

      _controller.executeOnWorkerThread(new ZAsyncTask<Void, Void, ZooNestEntity>() {
        @Override
        protected ZooNestEntity doInBackground(final Void... pParams) {
          // Breeding starts on a worker thread; a null nest means it did not start, and then the
          // dialog stays open with nothing else done.
          return _controller.beginAnimalBreeding(_habitatEntity, _storkSlotIndex);
        }

        @Override
        protected void onPostExecute(final ZooNestEntity pResult) {
          if (pResult != null) {
            // On success the whole dialog back stack is cleared before the follow-up dialog is
            // shown.
            DialogFragmentUtil.popBackFullStack(fragmentManager);

            final int slotNum = pResult.getStorkSlot();
            final List<ZooVilleInventoryManager.StorkSlot> storkSlotList = _controller.getInventoryManager().getStorkSlotStatus();
            final ZooVilleInventoryManager.StorkSlot slot;
            // The nest's slot number is range-checked against the stork slot list; a number out of
            // range or a null list means no follow-up dialog.
            if (storkSlotList != null && slotNum >= 0 && slotNum < storkSlotList.size()) {
              slot = storkSlotList.get(slotNum);
            } else {
              slot = null;
            }
            final ZooVilleGameActivity activity = _controller.getZooVilleGameActivity();
            if (activity != null && slot != null) {
              activity.showBabyOnItsWayDialog(slot);
            }
          }
        }
      });
    }
  };

  private ShieldedOnClickListener _packageButtonOnClickListener = new ShieldedOnClickListener() {
    @Override
    public void onClickImpl(final View v) {
      if (_lovePackage != null) {
        // Records the purchase screen visit with the same parent and cost fields as the shortage
        // event in getBabyInfo.
        _controller.count("breed", "not_enough_hearts",
            (_parent1 != null ? _parent1.getProtoEntity().getSubAnimalType().getKey().toLowerCase() : ""),
            (_parent1 != null ? _controller.convertEntityRarityTypeToZTrackString(_parent1.getProtoEntity().getRarity()) : ""),
            "purchase_screen", String.valueOf(
                _costToBreed), "1");
        // If the package's cash price is above the player's cash, this opens the not-enough-cash
        // dialog with the in-app product the controller picks for that price and makes the button
        // clickable again.
        if (_lovePackage.getCashCost() > _controller.getVilleData().getCash()) {
          IapProduct bestFitProduct = _controller.getBestFitIapProduct(_lovePackage.getCashCost());
          NotEnoughResourcesDialogHelper.showNotEnoughCashDialog(getActivity(), getActivity().getSupportFragmentManager(), _controller, bestFitProduct);
          reEnableClicks();
        } else {
          _controller.executeOnWorkerThread(new ZAsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(final Void... pParams) {

              // Order on the worker thread: the consumable purchase, then the cash payment of the
              // package price, then the love reward equal to the package yield.
              _controller.purchaseProtoConsumable(_lovePackage._objectId, true);
              _controller.processPayment(_lovePackage.getCashCost(), CurrencyType.CURRENCY_TYPE_CASH);
              _controller.addReward(RewardType.LOVE, _lovePackage._loveYield);

              return null;

            }

            @Override
            protected void onPostExecute(final Void result) {
              // Skipped if the task was cancelled or the dialog is gone, so a closed dialog's
              // views are never touched; otherwise loadData reruns the cost check, which switches
              // to the breed button once love covers the cost.
              if (!isCancelled() && isDialogAlive()) {
                loadData();

                _packageButtonOnClickListener.reEnableClicks();
              }
            }
          });
        }
      }
    }
  };

  private View.OnClickListener _visitZoosButtonOnClickListener = new ShieldedOnClickListener() {
    @Override
    public void onClickImpl(final View v) {
      // Only with a first parent does it clear the dialog stack and open the neighbors dialog;
      // clicks are re-enabled in both cases.
      if (_parent1 != null) {
        DialogFragmentUtil.popBackFullStack(_controller.getZooVilleGameActivity().getSupportFragmentManager());
        // The neighbors dialog gets a Facebook connection listener built from the current
        // activity, social manager, fragment manager, HUD layout and localization manager.
        final DialogFragment dialogFragment = new NeighborsDialog(
            new FacebookConnectionListener(
                getActivity(),
                _controller.getSocialManager(),
                _controller.getZooVilleGameActivity().getSupportFragmentManager(),
                _controller.getZooVilleGameActivity()._hudLayout,
                _controller.getLocalizationManager()
            )
        );
        DialogFragmentUtil.spawnDialogFragment(dialogFragment, _controller.getZooVilleGameActivity().getSupportFragmentManager());
      }

      reEnableClicks();
    }
  };

  private void updateParentSubView(final ZooAnimalEntity parent, final View parentView) {
    // A null parent leaves its sub view unchanged.
    if (parent != null) {
      final TextView parentNameTextView = (TextView) parentView.findViewById(R.id.breeding_make_babies_parent_name);
      final TextView parentRarityTextView = (TextView) parentView.findViewById(R.id.breeding_make_babies_parent_rarity_label);
      final ImageView parentSnapshot = (ImageView) parentView.findViewById(R.id.breeding_make_babies_parent_image);

      // If the entity has a name use it, otherwise use generated baby name
      String name = parent.getName();
      // Animals without a name show one the controller generates for that entity.
      if (name == null) {
        name = _controller.generateBabyNameForEntity(parent);
      }
      EntityRarityType rarity = parent.getProtoEntity().getRarity();

      parentNameTextView.setText(name);

      parentRarityTextView.setText(ZooVilleEntityUtil.getLocalizedRarityString(rarity, _controller.getLocalizationManager()));

      int colorResourceId = ZooVilleEntityUtil.getColorResourceIdForRarityType(rarity);
      if (colorResourceId > 0) {
        parentRarityTextView.setTextColor(this.getResources().getColor(colorResourceId));
      }

      try {
        SnapshotManager snapshotManager = getSnapshotManager();
        if (snapshotManager != null) {
          // Unlike the baby's snapshot, this one also passes the animal's genetics; the bitmap is
          // again set on the UI thread.
          snapshotManager.getSnapshot(parent.getProtoEntity(), parent.getGenetics(), false , true, false, new SnapshotManager.ISnapshotCallback() {
            @Override
            public boolean onSnapshotCaptured(final Bitmap pBitmap) {
              _controller.getZooVilleGameActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  parentSnapshot.setImageBitmap(pBitmap);
                }
              });
              return true;
            }

            @Override
            public void onSnapshotCaptureFailed(final Throwable pThrowable) {
              // Capture failures are logged; cache results and cache failures are ignored here.
              Debug.e(pThrowable);
            }

            @Override
            public void onSnapshotCached(final ZMAssetsManager pZMAssetsManager, final String pFilename) {

            }

            @Override
            public void onSnapshotCacheFailed(final Throwable pThrowable) {

            }
          });
        }
      } catch (IOException e) {
        Debug.e(e);
      }
    }
  }

  /**
   * Shows at most two parts: the largest unit whose count is at least one, plus the next smaller
   * unit when its display value is above zero, or else the raw value with an s unit.
   */
  private String getLocalizedBreedTime(int breedTime) {
    final ArrayList<String> times = new ArrayList<String>(2);
    final ArrayList<String> units = new ArrayList<String>(2);

    int days = UiHelpers.getDays(breedTime);
    int hours = UiHelpers.getHours(breedTime);
    int minutes = UiHelpers.getMinutes(breedTime);

    // Example: if getDays gives 0, getHours 2 and getDisplayMinutes 15, the lists become [2, 15]
    // and [h, m]; with a display minute value of 0, only [2] and [h] remain.
    if (days >= 1) {
      times.add(Integer.toString(days));
      units.add("d");
      hours = UiHelpers.getDisplayHours(breedTime);
      if (hours > 0) {
        times.add(Integer.toString(hours));
        units.add("h");
      }
    } else if (hours >= 1) {
      times.add(Integer.toString(hours));
      units.add("h");
      minutes = UiHelpers.getDisplayMinutes(breedTime);
      if (minutes > 0) {
        times.add(Integer.toString(minutes));
        units.add("m");
      }
    } else if (minutes >= 1) {
      times.add(Integer.toString(minutes));
      units.add("m");
      int seconds = UiHelpers.getDisplaySeconds(breedTime);
      if (seconds > 0) {
        times.add(Integer.toString(seconds));
        units.add("s");
      }
    } else {
      // Under one minute the raw breedTime is shown with the s unit, so 45 becomes 45 with s.
      times.add(Integer.toString(breedTime));
      units.add("s");
    }


    // The localization manager joins the paired values and units into the final string.
    return _controller.getLocalizationManager().concatTimeIntervals(times, units);
  }

  /**
   * Picks the paid package whose love yield exceeds the shortfall by the smallest amount.
   */
  private ProtoInventoryItem getLovePackageForLoveCostDifference(int loveDifference) {
    final List<ProtoInventoryItem> loveDump = _controller.getProtoDatabase().getProtoLovePackages();

    ProtoInventoryItem bestMatch = null;
    // Starts at Integer.MAX_VALUE so the first package that covers the shortfall always wins its
    // comparison.
    int tightestCoverage = Integer.MAX_VALUE;

    for (final ProtoInventoryItem lovePack : loveDump) {
      // ignore free packages
      if (lovePack.getCashCost() > 0) {
        // Example with a shortfall of 30 and yields of 25, 40 and 100: 25 gives -5 and is skipped,
        // 40 leaves 10 and is kept, and 100 leaves 70 and loses.
        int coverage = lovePack._loveYield - loveDifference;
        // Coverage must be strictly positive, so a package yielding exactly the shortfall, or
        // less, is skipped.
        if (coverage <= 0) {
          continue;
        }

        // keep the pack that leaves the least love over
        if (coverage < tightestCoverage) {
          // Strict less-than keeps the earlier package when two leave the same amount over.
          bestMatch = lovePack;
          tightestCoverage = coverage;
        }
      }
    }

    // Null when the list is empty or has no paid package yielding more than the shortfall.
    return bestMatch;
  }
}
