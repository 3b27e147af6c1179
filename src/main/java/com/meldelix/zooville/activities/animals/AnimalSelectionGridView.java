/*
 * Shows one cell of an animal picker grid, which inflates its layout on construction and is then
 * set up in one of two modes. setupForFindMoreCell shows an expedition button for getting more
 * animals of a subtype. setupForAnimalData shows one animal's snapshot, rarity, earnings, cost,
 * lock state and release rewards. The place and release buttons carry the AnimalData as their tag,
 * and callers fetch them with the getters to attach listeners. localizeTextLabels fills in the
 * fixed button and label text separately from either setup.
 */
package com.meldelix.zooville.activities.animals;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.meldelix.mobile.assets.ZMAssetsManager;
import com.meldelix.mobile.localization.ZMLocalization;
import com.meldelix.mobile.localization.ZMLocalizationObjectToken;
import com.meldelix.mobileville.enums.EntityRarityType;
import com.meldelix.mobileville.enums.EntitySubAnimalType;
import com.meldelix.mobileville.proto.ProtoEntity;
import com.meldelix.mobileville.proto.ProtoEntityLight;
import com.meldelix.mobileville.proto.ProtoProduct;
import com.meldelix.zooville.activities.expeditions.ExpeditionPurchaseDialog;
import com.meldelix.zooville.controller.ZooVilleController;
import com.meldelix.zooville.entity.util.ZooVilleEntityUtil;
import com.meldelix.zooville.snapshot.SnapshotManager;
import com.meldelix.zooville.ui.ZDialogFragment;
import com.meldelix.zooville.ui.components.DialogFragmentUtil;
import com.meldelix.zooville.views.TTFButton;
import com.meldelix.zooville.views.TTFButtonWithView;
import com.meldelix.zooville.views.TTFTextView;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.andengine.R;
import org.andengine.util.debug.Debug;

public class AnimalSelectionGridView extends FrameLayout
{
    /**
     * Holds the earns and cost rows; setupForAnimalData shows it only when the animal is unlocked,
     * in place of _lockedTextView.
     */
    private ViewGroup _availableLayout;
    private ImageView _woodPanel;

    // Animal portion of UI
    private TTFTextView _rarityTextView;
    private ImageView _animalImageView;
    private ImageView _rarityBadgeImageView;
    private ImageView _animalLoadingImageView;

    // Harvest portion of UI. Contains labels and values for "Earns: ..." and "Cost: ..."
    private TTFTextView _earnsLabel;
    private ImageView _earnsImageView;
    private TTFTextView _earnsTextView;
    private TTFTextView _costLabel;
    private ImageView _costImageView;
    private TTFTextView _costTextView;

    // Find More portion of UI. Contains labels and value for "Need more ..." and related button.
    private ViewGroup _findMoreLayout;
    private TTFTextView _needMoreAnimalText;
    private TTFButton _findMoreAnimalButton;
    /**
     * setupForFindMoreCell puts this on the cell view itself, not on a button, so code holding the
     * cell can tell the find-more entry from animal cells.
     */
    public final static String FIND_MORE_TAG = "findMore";

    // Locked portion of UI. Contains decriptive text about minumum level.
    private TTFTextView _lockedTextView;

    // Place portion of UI. Contains <shared>._placeButton
    private ViewGroup _placeLayout;
    private TTFButton _placeButton;

    // Release button portion of UI
    private ViewGroup _releaseButtonLayout;
    private ViewGroup _releaseButtonContentLayout;
    private TTFTextView _releaseButtonTextView;
    private TTFTextView _releaseButtonCurrencyTextView;
    private TTFTextView _releaseButtonXPTextView;
    private TTFButtonWithView _releaseButton;

    /**
     * Set only by the two-argument constructor and otherwise null; the find-more button passes it
     * to ExpeditionPurchaseDialog.
     */
    private ProtoEntity _animalProtoEntity;
    private static final String TAG = AnimalSelectionGridView.class.getSimpleName();

    public AnimalSelectionGridView(Context context, ProtoEntity animalProtoEntity)
    {
        super(context);
        this.intializeUI();
        this._animalProtoEntity = animalProtoEntity;
    }

    public AnimalSelectionGridView(Context context)
    {
        super(context);
        this.intializeUI();
    }

    public AnimalSelectionGridView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.intializeUI();
    }

    public AnimalSelectionGridView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.intializeUI();
    }

    public TTFButton getPlaceButton()
    {
        return _placeButton;
    }

    public TTFButton getReleaseButton()
    {
        return _releaseButton;
    }

    public void setPlaceLayoutVisibility(boolean show)
    {
        // GONE removes the place layout from measurement entirely rather than only hiding it.
        this._placeLayout.setVisibility( show ? VISIBLE : GONE);
    }

    private void intializeUI()
    {
        // Inflating with attachToRoot true makes the cell layout a child of this FrameLayout,
        // which is what lets the findViewById calls below find the views; this must come before
        // them.
        LayoutInflater.from(this.getContext()).inflate(R.layout.animal_selection_grid_cell, this, true);

        _rarityTextView = (TTFTextView) this.findViewById(R.id.animal_grid_rarity_textview);
        _animalImageView = (ImageView) this.findViewById(R.id.animal_grid_animal_imageview);
        _rarityBadgeImageView = (ImageView)this.findViewById(R.id.animal_grid_ribbon_imageview);
        _animalLoadingImageView = (ImageView)this.findViewById(R.id.animal_grid_loading_imageview);

        _availableLayout = (ViewGroup)this.findViewById(R.id.animal_grid_available_layout);
        _earnsLabel = (TTFTextView) this.findViewById(R.id.animal_grid_earns_label);
        _earnsImageView = (ImageView) this.findViewById(R.id.animal_grid_earns_imageview);
        _earnsTextView = (TTFTextView) this.findViewById(R.id.animal_grid_earns_textview);
        _costLabel = (TTFTextView) this.findViewById(R.id.animal_grid_cost_label);
        _costImageView = (ImageView) this.findViewById(R.id.animal_grid_cost_imageview);
        _costTextView = (TTFTextView) this.findViewById(R.id.animal_grid_cost_textview);
        _woodPanel = (ImageView) this.findViewById(R.id.animal_grid_wood);

        _findMoreLayout = (ViewGroup) this.findViewById(R.id.animal_grid_find_more_layout);
        _needMoreAnimalText = (TTFTextView) this.findViewById(R.id.animal_grid_need_more);
        _findMoreAnimalButton = (TTFButton) this.findViewById(R.id.animal_grid_find_more_button);

        _lockedTextView = (TTFTextView) this.findViewById(R.id.animal_grid_locked_textview);
        _lockedTextView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Consumes clicks on the locked text so they are not passed on.
            }
        });

        _placeLayout = (ViewGroup)this.findViewById(R.id.animal_grid_place_layout);
        _placeButton = (TTFButton)this.findViewById(R.id.animal_grid_place_button);

        _releaseButtonLayout = (ViewGroup)this.findViewById(R.id.animal_grid_release_button_layout);
        _releaseButtonContentLayout = (ViewGroup)this.findViewById(R.id.animal_grid_release_button_content_layout);
        _releaseButtonTextView = (TTFTextView)this.findViewById(R.id.animal_grid_release_button_textview);
        _releaseButtonCurrencyTextView = (TTFTextView)this.findViewById(R.id.animal_grid_release_button_currency_textview);
        _releaseButtonXPTextView = (TTFTextView)this.findViewById(R.id.animal_grid_release_button_xp_textview);
        _releaseButton = (TTFButtonWithView)this.findViewById(R.id.animal_grid_release_button);
        // The currency, XP and title text views sit in their own content layout, which is linked
        // to the release button here.
        _releaseButton.setLinkedShiftableView(_releaseButtonContentLayout);
    }

    /**
     * addingMate only changes the place button's title, choosing between the add-mate and place
     * keys; every other label is the same in both cases.
     */
    public void localizeTextLabels(final ZMLocalization localizationManager, boolean addingMate)
    {
        if (addingMate == true)
        {
            _placeButton.setText(localizationManager.translate("Main",
                "ExpeditionAnimalOverlayAddMateTitle"));
        }
        else
        {
            _placeButton.setText(localizationManager.translate("Main",
                "ExpeditionAnimalOverlayPlaceTitle"));
        }

        _releaseButtonTextView.setText(localizationManager.translate("Main",
            "ExpeditionAnimalOverlayReleaseTitle"));

        _earnsLabel.setText(localizationManager.translate("Main", "ZooItemEarns"));
        _costLabel.setText(localizationManager.translate("Main", "ZooItemCost"));
    }

    public void setupForFindMoreCell(final EntitySubAnimalType animalType, final EntityRarityType rarityType, final ProtoEntity habitatEntity, final ZooVilleController pZooVilleController)
    {
        this.setTag(FIND_MORE_TAG);

        _lockedTextView.setVisibility(GONE);

        ZMLocalization localization = pZooVilleController.getLocalizationManager();
        HashSet<String> tags = new HashSet<String>();
        tags.add("plural");
        // The "plural" tag fetches the plural subtype name, which is inserted as "animalSubtype"
        // into both the instruction text and the button title.
        ZMLocalizationObjectToken token = localization.translateToken("proto_subtypes", animalType.getKey(), 0, tags);

        // Set text for animal type
        _needMoreAnimalText.setText(localization.translate("Main", "ZooItemExpeditionButtonInstruction", "animalSubtype", token));
        _findMoreAnimalButton.setText(localization.translate("Main", "ZooItemExpeditionButtonTitle", "animalSubtype", token));
        _findMoreAnimalButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
              pZooVilleController.playSound("safari_select");
                // The listener reads _animalProtoEntity when it is clicked, so it sees the field's
                // value at click time, which is null unless the two-argument constructor was used.
                ExpeditionPurchaseDialog dialog = ExpeditionPurchaseDialog.newInstance(animalType, rarityType, habitatEntity, _animalProtoEntity);
                DialogFragmentUtil.spawnDialogFragment(dialog, pZooVilleController.getZooVilleGameActivity().getSupportFragmentManager());
            }
        });

        _animalImageView.setImageResource(R.drawable.hud2_hud_menu_icon_expedition);
        // A color of 0 is fully transparent, which clears the uitoolkit_ui_cell_special background
        // that setupForAnimalData may have set on a reused cell.
        _animalImageView.setBackgroundColor(0);

        _findMoreLayout.setVisibility(VISIBLE);
        _availableLayout.setVisibility(GONE);

        // Ensure hidden
        _rarityBadgeImageView.setVisibility(GONE);
        _rarityTextView.setVisibility(GONE);
        _woodPanel.setVisibility(GONE);
    }

    public void setupForAnimalData(final AnimalData pAnimalData, final ZooVilleController pZooVilleController, final EntityRarityType pRarityType, boolean addingMate)
    {
        ProtoEntityLight animal = null;
        ZMLocalization localization = pZooVilleController.getLocalizationManager();

        // Set tag on placement/release buttons
        _placeButton.setTag(pAnimalData);
        // Both buttons get the same AnimalData, so a shared click handler can read the chosen
        // animal from the clicked view's tag.
        _releaseButton.setTag(pAnimalData);

        // Only ProtoEntityLight animals are displayed. For any other type, only the button tags
        // change and a debug line is logged.
        if (pAnimalData._protoEntity instanceof ProtoEntityLight)
        {
            animal = (ProtoEntityLight) pAnimalData._protoEntity;
        }

        if (animal == null)
        {
            Log.d(TAG, "ProtoEntity animal is null");
        }
        else {
            // Set snapshot of the animal
            _animalLoadingImageView.setVisibility(VISIBLE);
            _animalImageView.setImageDrawable(null);
            _animalImageView.setBackgroundResource(R.drawable.uitoolkit_ui_cell_special);

            try
            {
                SnapshotManager snapshotManager = ZDialogFragment.getSnapshotManager(pZooVilleController.getZooVilleGameActivity());
                // With no snapshot manager, no snapshot is requested and the loading image stays
                // visible.
                if (snapshotManager != null)
                {
                    snapshotManager.getSnapshot(pAnimalData._protoEntity, pAnimalData._geneticsDictionary, false, true, false, new SnapshotManager.ISnapshotCallback()
                    {
                        @Override
                        public void onSnapshotCaptureFailed(Throwable pThrowable)
                        {
                            Debug.e(pThrowable);
                        }

                        @Override
                        public boolean onSnapshotCaptured(final Bitmap pBitmap)
                        {
                            // The capture callback posts its view changes with runOnUiThread
                            // because views may only be touched on the UI thread.
                            pZooVilleController.getZooVilleGameActivity().runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    _animalLoadingImageView.setVisibility(GONE);
                                    _animalImageView.setImageBitmap(pBitmap);
                                }
                            });
                            return true;
                        }

                        @Override
                        public void onSnapshotCached(ZMAssetsManager pZMAssetsManager, String pFilename)
                        {
                            // Do nothing.
                        }

                        @Override
                        public void onSnapshotCacheFailed(Throwable pThrowable)
                        {
                            // Do nothing.
                        }
                    });
                }
            }
            catch (IOException e)
            {
                Debug.e(e);
            }

            // Set rarity of animal type.
            String rarityString = localization.translate("Main", animal._rarity.getKey());
            _rarityTextView.setText(rarityString);

            // Determine if the animal is locked.
            boolean levelLocked = (!pAnimalData._isCashAnimal && pZooVilleController.getLevel() < animal._requiredLevel);
            // Cash animals are never level locked but can still be tutorial or rarity locked. The
            // tutorial check only runs when a quest effect manager exists.
            boolean ftueLocked = pZooVilleController.getQuestEffectManager() != null && pZooVilleController.getQuestEffectManager().isAnimalLocked(pAnimalData._protoEntity._objectId, addingMate, pAnimalData._isCashAnimal);

            // Mates must match the rarity exactly; other animals must be at least that rarity.
            boolean rarityLocked = false;
            if (pRarityType != null)
            {
                // Enum compareTo compares ordinals. If the required rarity has ordinal 2, an
                // animal of ordinal 1 is locked in both modes, and one of ordinal 3 is locked only
                // when adding a mate. A null pRarityType applies no rarity lock.
                if (addingMate == true && animal._rarity.compareTo(pRarityType) != 0)
                {
                    rarityLocked = true;
                }
                else if (addingMate == false && animal._rarity.compareTo(pRarityType) < 0)
                {
                    rarityLocked = true;
                }
            }
            boolean animalLocked = levelLocked || ftueLocked || rarityLocked;

            // Update visibility of layouts. Localize locked text if it is locked.
            _availableLayout.setVisibility(animalLocked ? GONE : VISIBLE);
            _lockedTextView.setVisibility(animalLocked ? VISIBLE : GONE);
            _rarityBadgeImageView.setVisibility(VISIBLE);
            _rarityTextView.setVisibility(VISIBLE);
            _woodPanel.setVisibility(VISIBLE);
            _findMoreLayout.setVisibility(GONE);
            if (animalLocked)
            {
                Map<String, Object> replacements = new HashMap<String, Object>();
                replacements.put("unlockLevel", animal._requiredLevel);
                // Later assignments win, so the rarity message beats the tutorial message, which
                // beats the level message. An animal both level and rarity locked shows
                // ZooItemRarityLocked. The level text is built first even when the level is not
                // the cause.
                String lockedText = localization.translate("Main", "ZooItemAchievementLocked", replacements);

                if (ftueLocked)
                {
                    lockedText = localization.translate("Main", "ZooItemTutorialLocked");
                }
                if (rarityLocked)
                {
                    lockedText = localization.translate("Main", "ZooItemRarityLocked");
                }

                _lockedTextView.setText(lockedText);
            }
            else
            {
                // Set cost and harvest settings for this animal.
                ProtoProduct animalProduct = animal.getProducingProduct();
                if (animalProduct != null)
                {
                    int produceAmount = animalProduct.getGoldReward();
                    // The cast drops any fractional seconds before the minute and hour math below.
                    int produceDurationInSeconds = (int)animalProduct.getProduceDuration();

                    // For 7200 s this gives 120 minutes and 2 hours; 2 is not above 3, so "120"
                    // plus the minute abbreviation is shown. 14400 s gives 4 hours and shows "4 "
                    // plus the hour abbreviation. 90 s gives 1.5 minutes, which rounds up to "2".
                    double produceDurationMinutes = produceDurationInSeconds / 60.0;
                    double produceDurationHours = produceDurationMinutes / 60.0;

                    StringBuilder produceInterval = new StringBuilder();
                    if (produceDurationHours > 3)
                    {
                        produceInterval.append(String.valueOf((int)Math.ceil(produceDurationHours)));
                        produceInterval.append(" ");
                        produceInterval.append(localization.translate("Main", "TimeIntervalAbbrevHour"));
                    }
                    else
                    {
                        produceInterval.append(String.valueOf((int)Math.ceil(produceDurationMinutes)));
                        produceInterval.append(localization.translate("Main", "TimeIntervalAbbrevMinute"));
                    }

                    Map<String, Object> replaceMap = new HashMap<String, Object>();
                    replaceMap.put("produce", produceAmount);
                    replaceMap.put("harvest", produceInterval.toString());

                    // Set "Earns " value.
                    String earnsText = localization.translate("Main", "ExpeditionAnimalProduce", replaceMap);
                    _earnsTextView.setText(earnsText);
                }
                else
                {
                    // Animals with no producing product show this fixed string instead of a
                    // translated one.
                    _earnsTextView.setText("nothing...");
                }

                // Set "Cost: ..." value.
                String costText;
                // Cash animals show the uitoolkit_ui_cost_pc icon with _cashSpecialBuyCost; all
                // others show the uitoolkit_ui_cost_igc icon with getResourceCost().
                if (pAnimalData._isCashAnimal)
                {
                    _costImageView.setImageDrawable(this.getResources().getDrawable(R.drawable.uitoolkit_ui_cost_pc));
                    costText = String.valueOf(animal._cashSpecialBuyCost);
                }
                else
                {
                    _costImageView.setImageDrawable(this.getResources().getDrawable(R.drawable.uitoolkit_ui_cost_igc));
                    costText = String.valueOf(animal.getResourceCost());
                }
                _costTextView.setText(costText);
            }

            // The release button is hidden for cash animals, yet its currency and XP text are
            // still filled in below.
            _releaseButtonLayout.setVisibility(pAnimalData._isCashAnimal ? GONE : VISIBLE);

            // Set rarity icon
            int rarityBadgeResourceId = ZooVilleEntityUtil.getRarityBadgeResourceIdForRarityType(pAnimalData._protoEntity.getRarity());
            // A 0 ID is treated as no resource and skipped, leaving whatever badge the view
            // already had.
            if(rarityBadgeResourceId != 0)
            {
                _rarityBadgeImageView.setImageResource(rarityBadgeResourceId);
            }

            // Set text color according to rarity
            int colorResourceId = ZooVilleEntityUtil.getColorResourceIdForRarityType(pAnimalData._protoEntity.getRarity());
            // As with the badge, a 0 color ID leaves the previous text color in place.
            if(colorResourceId != 0)
            {
                _rarityTextView.setTextColor(this.getResources().getColor(colorResourceId));
            }

            if (pAnimalData._isCashAnimal)
            {
            }


            // The release rewards come from the proto entity's gold and XP trade values and are
            // set for every displayed animal.
            _releaseButtonCurrencyTextView.setText(Integer.toString(pAnimalData._protoEntity._goldTradeValue));
            _releaseButtonXPTextView.setText(Integer.toString(pAnimalData._protoEntity._xpTradeValue));
        }
    }
}
