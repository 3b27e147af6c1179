/*
 * Confirmation dialog for levelling up a habitat by retiring its adult residents in favour of its
 * baby. `onCreateView` binds the views and starts `loadDataAsync`. That task computes the cost,
 * harvest-rate strings, star resource ids and display names into fields and queues the animal
 * snapshots. `populateDialog` then copies those fields into the views in `onPostExecute` and
 * fetches the queued snapshots. The upgrade button runs `performLevelUpAsync`, which either shows
 * a not-enough-coins dialog and re-enables the button, or dismisses the dialog.
 */
package com.meldelix.zooville.views.animals;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldelix.mobile.localization.ZMLocalization;
import com.meldelix.mobileville.controller.concurrent.ZAsyncTask;
import com.meldelix.mobileville.entity.Genetics;
import com.meldelix.mobileville.proto.ProtoEntity;
import com.meldelix.zooville.entity.ZooAnimalEntity;
import com.meldelix.zooville.entity.ZooHabitatEntity;
import com.meldelix.zooville.entity.util.ZooVilleEntityUtil;
import com.meldelix.zooville.snapshot.SnapshotManager;
import com.meldelix.zooville.ui.ShieldedOnClickListener;
import com.meldelix.zooville.ui.ZDialogFragment;
import com.meldelix.zooville.ui.payments.NotEnoughResourcesDialogHelper;

import java.io.IOException;
import java.util.ArrayList;

import org.andengine.R;

public class AnimalUpgradeView extends ZDialogFragment {
  public static final String TAG = AnimalUpgradeView.class.getSimpleName();

  // Called by the framework
  public AnimalUpgradeView() {}

  // Called internally
  public AnimalUpgradeView(ZooHabitatEntity habitat) {
    _habitat = habitat;
  }

  /**
   * -1 means no id was restored from saved state; otherwise it holds the id saved by
   * `onSaveInstanceState`.
   */
  private int _habitatId = -1;
  private ZooHabitatEntity _habitat;
  private ZMLocalization _localizer;

  // Parents
  private ImageView _parentImage1;
  private ImageView _parentImage2;
  private ImageView _babyImage;
  private ImageView _giantBabyImage; // Shows the baby snapshot enlarged

  // Stars
  private ImageView _oldStars;
  private ImageView _newStars;
  /**
   * 0 until `updateAnimals` assigns an id; `populateDialog` sets an image only for a positive id.
   */
  private int _oldStarsResourceId;
  private int _newStarsResourceId;

  // Harvest Rates
  private TextView _oldHarvestRate;
  private TextView _newHarvestRate;
  /**
   * Stay null when there is no adult or no baby, in which case the corresponding views get null
   * text.
   */
  private String _localizedOldHarvestRate;
  private String _localizedNewHarvestRate;

  // Text
  private TextView _parentsAreOld;
  private TextView _childTakingOver;
  private String _parentsAreOldText;
  private String _childTakingOverText;

  // Cost
  private TextView _costView;
  private int _upgradeCost;

  // Upgrade button
  private Button _upgradeButton;
  /**
   * Kept in a field so `performLevelUpAsync` can re-enable clicks after a failed upgrade.
   */
  private ShieldedOnClickListener _upgradeClickListener = new ShieldedOnClickListener() {
    @Override
    public void onClickImpl(View v) {
      performLevelUpAsync();
    }
  };

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (_habitat != null) {
      outState.putInt("habitatId", _habitat.getEntityId());
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setStyle(STYLE_NO_FRAME, R.style.NoAndroidSoundsFullScreen);

    if (savedInstanceState != null && savedInstanceState.containsKey("habitatId")) {
      // Only the id is kept here; the entity lookup happens in `onCreateView`.
      _habitatId = savedInstanceState.getInt("habitatId");
    }

    _localizer = _controller.getLocalizationManager();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // An instance built through the habitat constructor already has `_habitat`, so this lookup
    // runs only after recreation.
    if (_habitat == null && _habitatId != -1) {
      _habitat = (ZooHabitatEntity)_controller.getEntity(_habitatId);
    }

    View rootView = inflater.inflate(R.layout.animal_upgrade_layout, container, false);

    _parentImage1 = (ImageView) rootView.findViewById(R.id.animal_upgrade_parent1);
    _parentImage2 = (ImageView) rootView.findViewById(R.id.animal_upgrade_parent2);
    _babyImage = (ImageView) rootView.findViewById(R.id.animal_upgrade_small_baby);
    _giantBabyImage = (ImageView) rootView.findViewById(R.id.animal_upgrade_big_baby);
    _oldStars = (ImageView) rootView.findViewById(R.id.animal_upgrade_old_stars);
    _newStars = (ImageView) rootView.findViewById(R.id.animal_upgrade_new_stars);
    _oldHarvestRate = (TextView) rootView.findViewById(R.id.animal_upgrade_old_harvest_rate);
    _newHarvestRate = (TextView) rootView.findViewById(R.id.animal_upgrade_new_harvest_rate);
    _parentsAreOld = (TextView) rootView.findViewById(R.id.animal_upgrade_retire_text);
    _childTakingOver = (TextView) rootView.findViewById(R.id.animal_upgrade_takeover_text);

    TextView title = (TextView) rootView.findViewById(R.id.animal_upgrade_title);
    title.setText(_localizer.translate("Main", "RetireParentsConfirmationTitle"));

    TextView costStatic = (TextView) rootView.findViewById(R.id.animal_upgrade_cost_static);
    costStatic.setText(_localizer.translate("Main", "RetireParentsConfirmationCost"));

    ImageButton closeButton = (ImageButton) rootView.findViewById(R.id.close_button);
    closeButton.setOnClickListener(new ShieldedOnClickListener() {
      @Override
      public void onClickImpl(View v) {
        dismiss();
      }
    });

    _upgradeButton = (Button) rootView.findViewById(R.id.animal_upgrade_upgrade_button);
    _upgradeButton.setText(_localizer.translate("Main", "RetireParentsConfirmationOkay"));
    _upgradeButton.setOnClickListener(_upgradeClickListener);

    _costView = (TextView) rootView.findViewById(R.id.animal_upgrade_cost_value);

    // Started after every view is bound, because `populateDialog` writes to all of them.
    loadDataAsync();

    return rootView;
  }

  protected void loadDataAsync() {
    executeTask(new ZAsyncTask<Void, Void, Void>() {
      @Override
      protected Void doInBackground(Void... params) {
        ArrayList<ZooAnimalEntity> adultEntities = _habitat.getAllAdultResidents();
        ZooAnimalEntity babyEntity = _habitat.getBabyResident();
        // With no baby the displayed cost is 0; otherwise it is the baby proto's `_moveChildCost`.
        _upgradeCost = (babyEntity == null) ? 0 : babyEntity.getProtoEntity()._moveChildCost;

        updateHarvestRates(adultEntities, babyEntity);
        // Runs after the harvest rates are computed. It also queues the snapshots that
        // `populateDialog` later fetches.
        updateAnimals(adultEntities, babyEntity);

        return null;
      }

      @Override
      protected void onPostExecute(Void result) {
        // Skipped when the task was cancelled or the dialog is gone, so no detached views are
        // touched.
        if (!isCancelled() && isDialogAlive()) {
          populateDialog();
        }
      }
    }, true);
  }

  protected void populateDialog() {
    // populate stars
    if (_oldStarsResourceId > 0) {
      _oldStars.setImageResource(_oldStarsResourceId);
    }

    if (_newStarsResourceId > 0) {
      _newStars.setImageResource(_newStarsResourceId);
    }

    // populate harvest rates
    _oldHarvestRate.setText(_localizedOldHarvestRate);
    _newHarvestRate.setText(_localizedNewHarvestRate);

    // populate text
    _parentsAreOld.setText(_parentsAreOldText);
    _childTakingOver.setText(_childTakingOverText);

    // populate cost
    _costView.setText(Integer.toString(_upgradeCost));

    // Fetched last, after `updateAnimals` has queued every snapshot during the background step.
    getSnapshotsAsync();
  }

  /**
   * Only the first two adults are shown, and the first adult alone supplies the old star image.
   * Missing or empty names are replaced with generated names for the text only; nothing is written
   * to the entities. For example, a single adult with a name plus an unnamed baby gets generated
   * names for the second parent and for the baby.
   */
  protected void updateAnimals(ArrayList<ZooAnimalEntity> adultEntities, ZooAnimalEntity babyEntity) {
    String parentName1 = "";
    String parentName2 = "";
    if (adultEntities != null) {
      int adultCount = adultEntities.size();
      if (adultCount >= 1) {
        ZooAnimalEntity parent1 = adultEntities.get(0);
        if (parent1 != null) {
          _oldStarsResourceId = ZooVilleEntityUtil.getRaritySmallStarsResourceIdForRarityType(parent1.getProtoEntity().getRarity());
          parentName1 = parent1.getName();
          queueSnapshot(parent1.getProtoEntity(), _parentImage1, parent1.getGenetics(), true, false, false);
        }
      }

      if (adultCount >= 2) {
        ZooAnimalEntity parent2 = adultEntities.get(1);
        if (parent2 != null) {
          parentName2 = parent2.getName();
          queueSnapshot(parent2.getProtoEntity(), _parentImage2, parent2.getGenetics(), true, false, false);
        }
      }
    }

    String babyName = "";
    if (babyEntity != null) {
      _newStarsResourceId = ZooVilleEntityUtil.getRaritySmallStarsResourceIdForRarityType(babyEntity.getProtoEntity().getRarity());
      babyName = babyEntity.getName();
      queueSnapshot(babyEntity.getProtoEntity(), _babyImage, babyEntity.getGenetics(), true, false, false);
    }

    if (TextUtils.isEmpty(parentName1)) {
      parentName1 = _controller.generateBabyName();
    }

    if (TextUtils.isEmpty(parentName2)) {
      parentName2 = _controller.generateBabyName();
    }

    if (TextUtils.isEmpty(babyName)) {
      babyName = _controller.generateBabyName();
    }

    _parentsAreOldText = _localizer.translate("Main", "RetireParentsConfirmationParentsInfo",
                                              "firstParent", parentName1, "secondParent", parentName2);
    _childTakingOverText = _localizer.translate("Main", "RetireParentsConfirmationChildInfo", "child", babyName);
  }

  protected void updateHarvestRates(ArrayList<ZooAnimalEntity> adultEntities, ZooAnimalEntity babyEntity) {
    if (_habitat == null) {
      return;
    }

    int size = (adultEntities != null) ? adultEntities.size() : 0;
    if (size > 0 && adultEntities.get(0) != null) {
      ProtoEntity adultProto = adultEntities.get(0).getProtoEntity();

      // The old rate adds the gold from the residents' base rewards to the gold from the adult
      // resident's base reward. The first adult's product supplies the harvest time.
      int harvestAmount = _controller.getRewardManager().determineBaseRewardsForResidents(_habitat).getTotalGold() +
          _controller.getRewardManager().determineBaseRewardsForAdultResident(_habitat).getTotalGold();

      _localizedOldHarvestRate = _localizer.translate("Main", "ExpeditionAnimalProduce",
                                                     "produce", harvestAmount,
                                                     "harvest", ZooVilleEntityUtil.getLocalizedProduceTimeForProduct(adultProto.getProducingProduct(), _localizer));
    }

    if (babyEntity != null) {
      ProtoEntity babyProto = babyEntity.getProtoEntity();
      int baseGoldReward = 0;
      // A baby proto with no producing product yields a base reward of 0.
      if (babyEntity.getProtoEntity().getProducingProduct() != null) {
        baseGoldReward = babyEntity.getProtoEntity().getProducingProduct().getGoldReward();
      }

      // The new rate is the base gold plus the rarity bonus computed from that base; for example,
      // a base of 10 with a bonus of 5 shows 15.
      int totalGoldReward = baseGoldReward + _controller.getRewardManager().getRarityBonus(babyProto.getRarity(), baseGoldReward);

      _localizedNewHarvestRate = _localizer.translate("Main", "ExpeditionAnimalProduce",
                                                      "produce", totalGoldReward,
                                                      "harvest", ZooVilleEntityUtil.getLocalizedProduceTimeForProduct(babyProto.getProducingProduct(), _localizer));
    }
  }


  @Override
  protected Object prepareForSnapshot(ProtoEntity proto, Genetics genetics, boolean silhouette) throws IOException {
    SnapshotManager snapshotManager = getSnapshotManager();
    return (snapshotManager != null) ? snapshotManager.prepareForSnapshot(proto, genetics, silhouette) : null;
  }

  @Override
  protected void setSnapshotOnView(ImageView imageView, Bitmap snapshot) {
    super.setSnapshotOnView(imageView, snapshot);
    // The small baby view's snapshot is copied to the enlarged view, so one queued snapshot fills
    // both.
    if (imageView == _babyImage) {
      _giantBabyImage.setImageBitmap(snapshot);
    }
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    completeFocusOperation();
    super.onDismiss(dialog);
  }

  protected void performLevelUpAsync() {
    executeTask(new ZAsyncTask<Void, Void, Boolean>() {

      @Override
      protected Boolean doInBackground(Void... params) {
        // `levelUpHabitat` may return null. Only a true result refreshes the habitat's collection
        // and contextual signs.
        Boolean result = _controller.levelUpHabitat(_habitat);
        if (result != null && result) {
          _habitat.getCollectionSign().updateResidentRarity();
          _habitat.getContextualSign().update();
        }

        return result;
      }

      @Override
      protected void onPostExecute(Boolean success) {
        // Only an explicit false counts as a failure. True and null both fall through to the
        // dismiss branch.
        if (success != null && !success) {
          NotEnoughResourcesDialogHelper.showNotEnoughCoinsDialog(_controller.getVilleGameActivity(),
              _controller.getVilleGameActivity().getSupportFragmentManager(),
              _controller.getLocalizationManager());
          _upgradeClickListener.reEnableClicks();
        } else if (getBaseActivity() != null && !getBaseActivity().isStateSaved()) {
            dismiss();
        }
      }
    }, false);
  }
}
