/*
 * Shows a full-screen dialog that offers up to three expeditions for either an animal subtype or a
 * habitat, plus a free-ride offer when the player holds a matching ticket item. The factory
 * methods set the subtype, rarity and entities. onSaveInstanceState and onCreate carry keys and
 * ids across recreation, and createContentView turns those ids back into proto entities before
 * binding views. Each time the dialog becomes visible it rereads the currency counters, and
 * setupData fills the cells, title, speech bubble and NPC image, then starts a worker task that
 * counts free tickets. Cell clicks check affordability by resource type before opening an
 * ExpeditionDialog, and the freebie button reuses the gold-cost expedition found during setup.
 */
package com.meldelix.zooville.activities.expeditions;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.meldelix.mobile.localization.ZMLocalization;
import com.meldelix.mobile.localization.ZMLocalizationObjectToken;
import com.meldelix.mobileville.controller.concurrent.ZAsyncTask;
import com.meldelix.mobileville.entity.Genetics;
import com.meldelix.mobileville.enums.EntityRarityType;
import com.meldelix.mobileville.enums.EntitySubAnimalType;
import com.meldelix.mobileville.enums.ResourceType;
import com.meldelix.mobileville.iap.IapProduct;
import com.meldelix.mobileville.model.VilleData;
import com.meldelix.mobileville.proto.ProtoEntity;
import com.meldelix.mobileville.proto.ProtoExpedition;
import com.meldelix.mobileville.proto.ProtoInventoryItem;
import com.meldelix.zooville.dialog.ZooDialogFragment;
import com.meldelix.zooville.entity.util.ZooVilleEntityUtil;
import com.meldelix.zooville.expedition.ExpeditionManager;
import com.meldelix.zooville.snapshot.SnapshotManager;
import com.meldelix.zooville.ui.ShieldedOnClickListener;
import com.meldelix.zooville.ui.components.DialogFragmentUtil;
import com.meldelix.zooville.ui.payments.NotEnoughResourcesDialogHelper;
import com.meldelix.zooville.views.TTFButton;
import com.meldelix.zooville.views.TTFTextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.andengine.R;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpeditionPurchaseDialog extends ZooDialogFragment {
    public static final String TAG = ExpeditionPurchaseDialog.class.getSimpleName();

    /**
     * When non-null this takes precedence over the habitat when choosing the expedition list, the
     * title and the speech bubble text.
     */
    private EntitySubAnimalType _animalSubtype;
    private EntityRarityType _rarityType;
    private ProtoEntity _habitatEntity;
    private ProtoEntity _animalProtoEntity;
    private List<ExpeditionPurchaseCell> _expeditionCells;
    private TTFTextView _socialCurrencyTextView;
    private TTFTextView _inGameCurrencyTextView;
    private TTFTextView _premiumCurrencyTextView;

    private ImageView _speechBubbleAnimalImageView;
    private TTFTextView _speechBubbleLineOneTextView;
    private TTFTextView _speechBubbleLineTwoTextView;
    private TTFTextView _speechBubbleFreebieTextView;

    private TTFButton _speechBubbleFreebieButton;
    private ImageView _npcImageView;

    /**
     * Set only when a gold-priced expedition fills a cell, and a refresh that finds none keeps the
     * earlier value; the freebie button depends on it being non-null.
     */
    private ProtoExpedition _coinExpedition;
    /**
     * Ticket item matched to the habitat by the worker task in setupFreebies; cleared when the
     * count found is zero and passed with the coin expedition on a free ride.
     */
    private ProtoInventoryItem _freeSpin;

    /**
     * -1 means no id was restored; onCreate fills these from the saved state and createContentView
     * resolves them to entities.
     */
    private int _habitatEntityId = -1;
    private int _animalProtoEntityId = -1;

    /**
     * Fields are assigned directly instead of through fragment arguments, so they survive
     * recreation only through what onSaveInstanceState writes.
     */
    public static ExpeditionPurchaseDialog newInstance(EntitySubAnimalType animalSubtype, EntityRarityType rarityType, ProtoEntity habitatEntity, ProtoEntity animalProtoEntity) {
        ExpeditionPurchaseDialog dialog = new ExpeditionPurchaseDialog();

        dialog._animalSubtype = animalSubtype;
        dialog._animalProtoEntity = animalProtoEntity;
        dialog._rarityType = rarityType;
        dialog._habitatEntity = habitatEntity;
        return dialog;
    }

    /**
     * Leaves the subtype null, so setupData takes the habitat branch for the expeditions, title
     * and speech bubble.
     */
    public static ExpeditionPurchaseDialog newInstance(ProtoEntity habitatEntity) {
        ExpeditionPurchaseDialog dialog = new ExpeditionPurchaseDialog();
        dialog._habitatEntity = habitatEntity;
        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only enum keys and object ids are stored, and the entities are looked up again from the
        // proto database later; null fields write no key, so after restore they stay null or -1.
        super.onSaveInstanceState(outState);
        if (_animalSubtype != null) {
            outState.putString("animalSubtype", _animalSubtype.getKey());
        }
        if (_animalProtoEntity != null) {
            outState.putInt("animalProtoEntityId", _animalProtoEntity._objectId);
        }
        if (_rarityType != null) {
            outState.putString("rarityType", _rarityType.getKey());
        }
        if (_habitatEntity != null) {
            outState.putInt("habitatEntityId", _habitatEntity._objectId);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.NoAndroidSoundsFullScreen);

        // Entity ids are kept as plain ints here and are turned into entities only later, in
        // createContentView.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("animalSubtype")) {
                _animalSubtype = EntitySubAnimalType.getEntitySubTypeAnimalByKey(savedInstanceState.getString("animalSubtype"));
            }
            if (savedInstanceState.containsKey("rarityType")) {
                _rarityType = EntityRarityType.getEntityRarityTypeByKey(savedInstanceState.getString("rarityType"));
            }
            if (savedInstanceState.containsKey("animalProtoEntityId")) {
                _animalProtoEntityId = savedInstanceState.getInt("animalProtoEntityId");
            }
            if (savedInstanceState.containsKey("habitatEntityId")) {
                _habitatEntityId = savedInstanceState.getInt("habitatEntityId");
            }
        }
    }

    @Override
    public void onBecameVisible() {
        super.onBecameVisible();

        // Balances are reread on every visibility change rather than once at creation, and the
        // cells and freebie state are rebuilt the same way.
        VilleData villeData = _controller.getVilleData();
        _socialCurrencyTextView.setText(Integer.toString(villeData.getLove()));
        _inGameCurrencyTextView.setText(Integer.toString(villeData.getGold()));
        _premiumCurrencyTextView.setText(Integer.toString(villeData.getCash()));
        setupData();
        // Both listeners are re-armed here so that a click that opened a child dialog does not
        // leave them blocked when this dialog shows again.
        _freebieOnClickListener.reEnableClicks();
        _expeditionCellClickListener.reEnableClicks();
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.expedition_purchase_dialog, null, false);

        // On a fresh instance from newInstance the ids stay -1 and the entities passed to the
        // factory are kept as they are.
        if (_habitatEntityId != -1) {
            _habitatEntity = _controller.getProtoDatabase().getProtoEntityById(_habitatEntityId);
        }
        if (_animalProtoEntityId != -1) {
            _animalProtoEntity = _controller.getProtoDatabase().getProtoEntityById(_animalProtoEntityId);
        }

        _socialCurrencyTextView = (TTFTextView) view.findViewById(R.id.expedition_purchase_social_currency_textview);
        _inGameCurrencyTextView = (TTFTextView) view.findViewById(R.id.expedition_purchase_in_game_currency_textview);
        _premiumCurrencyTextView = (TTFTextView) view.findViewById(R.id.expedition_purchase_premium_currency_textview);

        _speechBubbleLineOneTextView = (TTFTextView) view.findViewById(R.id.expedition_purchase_speechbubble_line_one_textview);
        _speechBubbleLineTwoTextView = (TTFTextView) view.findViewById(R.id.expedition_purchase_speechbubble_line_two_textview);
        _speechBubbleAnimalImageView = (ImageView) view.findViewById(R.id.expedition_purchase_speechbubble_animal_imageview);
        _speechBubbleFreebieTextView = (TTFTextView) view.findViewById(R.id.expedition_purchase_speechbubble_freebie_textview);
        _speechBubbleFreebieButton = (TTFButton) view.findViewById(R.id.expedition_purchase_speechbubble_button);

        _speechBubbleFreebieButton.setOnClickListener(_freebieOnClickListener);

        // Exactly three cells in a fixed order; setupData fills them by index from the expedition
        // list.
        _expeditionCells = new ArrayList<ExpeditionPurchaseCell>();
        _expeditionCells.add((ExpeditionPurchaseCell) view.findViewById(R.id.expedition_purchase_cell_one));
        _expeditionCells.add((ExpeditionPurchaseCell) view.findViewById(R.id.expedition_purchase_cell_two));
        _expeditionCells.add((ExpeditionPurchaseCell) view.findViewById(R.id.expedition_purchase_cell_three));

        _npcImageView = (ImageView) view.findViewById(R.id.expedition_purchase_npc_imageview);
        return view;
    }

    private void setupData() {
        // Stays null when neither a subtype nor a habitat is set, and then every cell is hidden.
        List<ProtoExpedition> expeditions = null;
        if (_animalSubtype != null) {
            expeditions = ExpeditionManager.getExpeditionsForAnimalSubtype(_animalSubtype, _controller);
        } else if (_habitatEntity != null) {
            expeditions = ExpeditionManager.getExpeditionsForHabitatType(_habitatEntity._objectId, _controller);
        }
        ExpeditionPurchaseCell curCell = null;
        for (int i = 0; i < _expeditionCells.size(); i++) {
            curCell = _expeditionCells.get(i);
            // Example: with two expeditions, cells one and two are filled and cell three becomes
            // INVISIBLE, which keeps its space in the layout.
            if (expeditions != null && i < expeditions.size()) {
                ProtoExpedition expedition = expeditions.get(i);
                curCell.setupWithProtoExpedition(expedition);
                curCell.setOnClickListener(_expeditionCellClickListener);

                // If several shown expeditions cost gold, the last one filled wins.
                if (expedition.getResourceType() == ResourceType.GOLD) {
                    _coinExpedition = expedition;
                }
            } else {
                // otherwise there is no expedition
                curCell.setVisibility(View.INVISIBLE);
            }
        }
        ZMLocalization localization = _controller.getLocalizationManager();
        String localizedSubtype;
        // The title qualifier is the translated subtype name, or the habitat's proto name when
        // there is no subtype.
        if (_animalSubtype != null) {
            localizedSubtype = localization.translate("proto_subtypes", _animalSubtype.getKey());
            _titleTextView.setText(localization.translate("Main", "ExpeditionSelectionTitleLabel", "qualifier", localizedSubtype));
        } else if (_habitatEntity != null) {
            localizedSubtype = localization.translateProto("proto_entities", "proto_name", _habitatEntity._objectId);
            _titleTextView.setText(localization.translate("Main", "ExpeditionSelectionTitleLabel", "qualifier", localizedSubtype));
        }

        int imageResourceId = -1;
        if (_animalSubtype != null) {
            // Asks for the plural form of the subtype name for the first speech bubble line.
            ZMLocalizationObjectToken token = localization.translateToken("proto_subtypes", _animalSubtype.getKey(), 0, "plural");
            String topString = localization.translate("Main", "ExpeditionNPCDialogAnimal", "animalSubtype", token);
            _speechBubbleLineOneTextView.setText(topString);

            // The animal path fills the bubble image with a queued snapshot of the animal entity,
            // while the habitat path uses a static expedition icon resource.
            queueSnapshot(_animalProtoEntity, _speechBubbleAnimalImageView, null, true, false, false);
        } else if (_habitatEntity != null) {
            // Builds the localization key from the object id, for example habitat 42 gives
            // "42_proto_name".
            String habitatString = _habitatEntity._objectId + "_proto_name";
            ZMLocalizationObjectToken token = localization.translateToken("proto_entities", habitatString, 0, "singular", "definite");
            String topString = localization.translate("Main", "ExpeditionNPCDialogHabitat", "habitatName", token);
            _speechBubbleLineOneTextView.setText(topString);
            imageResourceId = ZooVilleEntityUtil.getResourceId("expedition_icons_", _habitatEntity.getIcon(), getResources());
        }
        _speechBubbleLineTwoTextView.setText(localization.translate("Main", "ExpeditionNPCDialogSubText"));

        // Only a positive resource id counts as found; otherwise the image view keeps whatever it
        // already shows.
        if (imageResourceId > 0) {
            _speechBubbleAnimalImageView.setImageDrawable(getResources().getDrawable(imageResourceId));
        }

        // The NPC avatar always comes from the habitat entity, so both factory paths need a
        // non-null habitat here.
        int avatarResourceId = ZooVilleEntityUtil.getResourceId("npc_", _habitatEntity._npcAvatar, getResources());
        if (avatarResourceId > 0) {
            _npcImageView.setImageDrawable(getResources().getDrawable(avatarResourceId));
        }

        // Runs after the bubble text is set, because its result may hide those lines in favour of
        // the freebie offer.
        setupFreebies();

        // Starts the snapshot work queued above for the animal image.
        getSnapshotsAsync();
    }

    private void setupFreebies() {
        ZAsyncTask<Void, Void, Integer> loadFreebiesTask = new ZAsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                int numOfFreebies = 0;

                // The inventory maps item ids to counts; each id is looked up in the proto
                // database to find its class and requirements.
                SparseIntArray inventoryItems = _controller.getInventoryManager().getInventory();
                int numOfItemsInInventory = inventoryItems.size();
                for (int i = 0; i < numOfItemsInInventory; i++) {
                    int inventoryItemId = inventoryItems.keyAt(i);
                    ProtoInventoryItem item = _controller.getProtoDatabase().getProtoInventoryItemById(inventoryItemId);
                    // A ticket is recognised by its class name, and its requirements JSON must
                    // carry a habitatId equal to this habitat's object id.
                    if (item != null && !TextUtils.isEmpty(item._className) && "MExpeditionTicketItem".equals(item._className)) {
                        JSONObject itemRequirements = item._requirements;
                        if (itemRequirements != null) {
                            try {
                                if (itemRequirements.has("habitatId")) {
                                    int itemHabitatId = itemRequirements.getInt("habitatId");
                                    if (itemHabitatId == _habitatEntity._objectId) {
                                        _freeSpin = item;
                                        // The count is the inventory value for that item, and the
                                        // loop stops at the first match; for example three
                                        // matching tickets return 3.
                                        numOfFreebies = inventoryItems.get(inventoryItemId);
                                        Log.d(TAG, " Found free spin ticket item with id: " + item._objectId + " with number of freebies= " + numOfFreebies);
                                        break;
                                    }
                                }
                            } catch (JSONException e) {
                                // A malformed requirements object skips only this item and the
                                // scan goes on with the next one.
                                Log.e(TAG, " JSONException getting freespinId information", e);
                            }
                        }
                    }
                }

                return numOfFreebies;
            }

            @Override
            protected void onPostExecute(Integer result) {
                int numOfFreebies = result;
                ZMLocalization localization = _controller.getLocalizationManager();
                // With zero freebies the speech bubble shows its normal lines and the freebie
                // text and button are hidden, so a later refresh that finds zero hides them again.
                if (numOfFreebies > 0) {
                    // With tickets present, the regular lines and image give way to the free-ride
                    // text showing the count and its button.
                    _speechBubbleLineTwoTextView.setVisibility(View.GONE);
                    _speechBubbleLineOneTextView.setVisibility(View.GONE);
                    _speechBubbleAnimalImageView.setVisibility(View.GONE);

                    _speechBubbleFreebieTextView.setVisibility(View.VISIBLE);
                    _speechBubbleFreebieTextView.setText(localization.translate("Main", "ExpeditionNPCDialogFreeRide", "number", String.valueOf(numOfFreebies)));

                    _speechBubbleFreebieButton.setVisibility(View.VISIBLE);
                    _speechBubbleFreebieButton.setText(localization.translate("Main", "ExpeditionNPCDialogFreeRideButtonLabel"));
                } else {
                    // Cleared so that a free ride cannot pass on a ticket from an earlier refresh.
                    _freeSpin = null;
                    _speechBubbleLineTwoTextView.setVisibility(View.VISIBLE);
                    _speechBubbleLineOneTextView.setVisibility(View.VISIBLE);
                    _speechBubbleAnimalImageView.setVisibility(View.VISIBLE);
                    _speechBubbleFreebieTextView.setVisibility(View.GONE);
                    _speechBubbleFreebieButton.setVisibility(View.GONE);
                }
            }
        };

        // The inventory scan runs off the calling thread, and the views are updated in
        // onPostExecute.
        _controller.executeOnWorkerThread(loadFreebiesTask);
    }

    private ShieldedOnClickListener _expeditionCellClickListener = new ShieldedOnClickListener() {
        @Override
        public void onClickImpl(View v) {
            // Only cells whose tag is a ProtoExpedition react; any other view or tag is ignored.
            if (v instanceof ExpeditionPurchaseCell) {
                ExpeditionPurchaseCell cell = (ExpeditionPurchaseCell) v;
                if (cell.getTag() instanceof ProtoExpedition) {
                    ProtoExpedition protoExpedition = (ProtoExpedition) cell.getTag();
                    ExpeditionDialog dialog;
                    boolean playerCanBuyExpedition = false;

                    switch (protoExpedition.getResourceType()) {
                        case GOLD:
                            // Checks a quantity of one against the gold cost; a shortfall shows
                            // the not-enough-coins dialog and no ExpeditionDialog opens.
                            playerCanBuyExpedition = _controller.canAffordWithGold(protoExpedition._goldCost, 1);
                            if (!playerCanBuyExpedition) {
                                NotEnoughResourcesDialogHelper.showNotEnoughCoinsDialog(getActivity(), getFragmentManager(), _controller.getLocalizationManager());
                            } else {
                                _controller.playSound("purchase_coin");
                            }
                            break;
                        case CASH:
                            playerCanBuyExpedition = _controller.canAffordWithCash(protoExpedition._cashCost, 1);
                            if (!playerCanBuyExpedition) {
                                // launch not enough cash dialog
                                IapProduct bestFitProduct = _controller.getBestFitIapProduct(protoExpedition._cashCost);
                                // The purchase offer is picked to fit the cash cost of this
                                // expedition.
                                NotEnoughResourcesDialogHelper.showNotEnoughCashDialog(getActivity(), getFragmentManager(), _controller, bestFitProduct);
                            } else {
                                _controller.playSound("purchase_prem");
                            }
                            break;
                        case HEART:
                            playerCanBuyExpedition = _controller.canAffordWithLove(protoExpedition._loveCost, 1);
                            if (!playerCanBuyExpedition) {
                                NotEnoughResourcesDialogHelper.showNotEnoughHeartsDialog(getActivity(), getFragmentManager(), _controller);
                            } else {
                                _controller.playSound("purchase_balloon");
                            }
                            break;
                        // playerCanBuyExpedition stays false here, so no ExpeditionDialog opens
                        // for an unknown resource type.
                        default:
                            // unknown resource type: show an error dialog
                            NotEnoughResourcesDialogHelper.showNotEnoughCoinsDialog(getActivity(), getFragmentManager(), _controller.getLocalizationManager());
                    }

                    if (playerCanBuyExpedition) {
                        // Paid purchases pass null as the ticket item, unlike the freebie path.
                        dialog = ExpeditionDialog.newInstance(protoExpedition, null, _habitatEntity, _animalSubtype, _rarityType, _controller.getExpeditionManager());
                        DialogFragmentUtil.spawnDialogFragment(dialog, getActivity().getSupportFragmentManager());
                    }
                }
            }
        }
    };

    private ShieldedOnClickListener _freebieOnClickListener = new ShieldedOnClickListener() {
        @Override
        public void onClickImpl(View v) {
            // A free ride needs the gold-priced expedition recorded by setupData; without one
            // nothing opens.
            if (_coinExpedition != null) {
                _controller.playSound("purchase_freebee");
                ExpeditionDialog dialog = ExpeditionDialog.newInstance(_coinExpedition, _freeSpin, _habitatEntity, _animalSubtype, _rarityType, _controller.getExpeditionManager());
                DialogFragmentUtil.spawnDialogFragment(dialog, getActivity().getSupportFragmentManager());
            } else {
                Log.e(TAG, " no coin expedition was found to use for the free spin");
                // Nothing was opened, so clicks are re-armed at once instead of waiting for
                // onBecameVisible.
                reEnableClicks();
            }
        }
    };

    @Override
    protected Object prepareForSnapshot(ProtoEntity proto, Genetics genetics, boolean silhouette) throws IOException {
        SnapshotManager snapshotManager = getSnapshotManager();
        if (snapshotManager != null) {
            return snapshotManager.prepareForSnapshot(proto, _controller.getProtoDatabase(), false, silhouette);
        }
        return null;
    }

}
