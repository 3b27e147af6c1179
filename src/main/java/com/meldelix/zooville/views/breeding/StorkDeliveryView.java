/*
 * Shows a full-screen dialog listing the player's stork delivery slots in a grid and sends a tap
 * on a slot to the action its state calls for: start a breed, show the pending baby, deliver a
 * ready baby, handle a wandered one, or buy a locked slot. A handler loop refreshes each visible
 * cell's countdown every half second, and also refreshes a baby-on-its-way dialog opened from
 * here. The animal whose residence is used for breeding comes from the constructor, or from the
 * saved bundle by entity id after recreation. An atomic flag lets one slot tap through at a time.
 * Slot purchases go through a listener that either buys the slot on a background task and redraws
 * the grid, or opens a not-enough-cash or not-enough-coins dialog.
 */
package com.meldelix.zooville.views.breeding;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.meldelix.mobile.ui.BaseDialogListener;
import com.meldelix.mobileville.controller.concurrent.ZAsyncTask;
import com.meldelix.mobileville.enums.CurrencyType;
import com.meldelix.mobileville.enums.EntityRarityType;
import com.meldelix.mobileville.iap.IapProduct;
import com.meldelix.zooville.activities.ZooVilleGameActivity;
import com.meldelix.zooville.entity.ZooAnimalEntity;
import com.meldelix.zooville.entity.ZooHabitatEntity;
import com.meldelix.zooville.inventory.ZooVilleInventoryManager.StorkSlot;
import com.meldelix.zooville.inventory.ZooVilleInventoryManager.StorkSlotState;
import com.meldelix.zooville.ui.ShieldedOnClickListener;
import com.meldelix.zooville.ui.ZDialogFragment;
import com.meldelix.zooville.ui.breeding.BabyOnItsWayModalDialog;
import com.meldelix.zooville.ui.breeding.StorkAdapter;
import com.meldelix.zooville.ui.breeding.StorkDeliveryCellListener;
import com.meldelix.zooville.ui.components.DialogFragmentUtil;
import com.meldelix.zooville.ui.payments.NotEnoughResourcesDialogHelper;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.andengine.R;

public class StorkDeliveryView extends ZDialogFragment
        implements StorkDeliveryCellListener, DialogInterface.OnDismissListener {
    public static final String TAG = StorkDeliveryView.class.getSimpleName();

    private TextView _titleText;
    private TextView _instructionalText;
    private GridView _storkGrid;
    /**
     * Taken from the animal's residence in onCreate and handed to MakeTheBabyView when an empty
     * slot is tapped; stays null if there is no animal.
     */
    private ZooHabitatEntity _habitatEntity;
    /**
     * Null when the no-argument constructor is used and the bundle has no saved id; the purchase
     * analytics then fall back to NO_SUBTYPE and NO_RARITY.
     */
    private ZooAnimalEntity _zooAnimal;

    /**
     * Only the animal's entity id is saved under this key, and onCreate looks the entity up again
     * through the controller.
     */
    private static final String BUNDLE_ANIMAL_KEY = "zooAnimal";

    private static final String NO_SUBTYPE = "";
    private static final String NO_RARITY = "";
    private static final String NO_LABEL = null;
    /**
     * Passed as the last argument of every analytics count call in this class.
     */
    private static final String ZTRACK_VALUE = "1";

    private Handler _handler = new Handler();

    //Flag used to prevent double purchasing by multitouches
    private AtomicBoolean _enableStorkClicks = new AtomicBoolean(true);

    /**
     * Set only when an en-route slot is tapped; while it is non-null, each timer tick asks it to
     * refresh, and its answer decides whether the loop keeps running.
     */
    private BabyOnItsWayModalDialog _babyOnItsWayDialog;

    /**
     * Re-posts itself before doing the update, so the next tick is already queued even if the
     * update throws; the loop ends only when stopUpdatingStorkTimers removes the pending post.
     */
    private Runnable _storkTimersTask = new Runnable(){
        @Override
        public void run() {
            // Half-second period, so countdowns update twice per second.
            _handler.postDelayed(this, 500);

            updateStorkTimers();
        }
    };

    /**
     * Used when the framework recreates the fragment; the animal is then restored from the saved
     * id in onCreate.
     */
    public StorkDeliveryView(){
    }

    public StorkDeliveryView(ZooAnimalEntity zooAnimal){
        _zooAnimal = zooAnimal;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved without an animal, so a recreated view also has none.
        if(_zooAnimal != null){
            outState.putInt(BUNDLE_ANIMAL_KEY, _zooAnimal.getEntityId());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setStyle(STYLE_NO_FRAME, R.style.NoAndroidSoundsFullScreen);
        if(savedInstanceState != null && savedInstanceState.containsKey(BUNDLE_ANIMAL_KEY)){
            // The cast requires the saved id to resolve to a ZooAnimalEntity.
            _zooAnimal = (ZooAnimalEntity) _controller.getEntity(savedInstanceState.getInt(BUNDLE_ANIMAL_KEY));
        }
        if(_zooAnimal != null){
            _habitatEntity = _zooAnimal.getResidence();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.stork_delivery_activity, container, false);

        _titleText = (TextView)rootView.findViewById(R.id.stork_delivery_title);
        _instructionalText = (TextView)rootView.findViewById(R.id.stork_delivery_instructions);
        _storkGrid = (GridView)rootView.findViewById(R.id.stork_delivery_gridview);

        // Initialize the ui.
        View vCloseButton = rootView.findViewById(R.id.close_button);
        ImageButton closeButton = (ImageButton)vCloseButton;
        // Stops the tick loop before dismissing so no further timer updates are posted; onDismiss
        // stops it again as well.
        closeButton.setOnClickListener(new ShieldedOnClickListener()
        {
            @Override
            public void onClickImpl(View v)
            {
                stopUpdatingStorkTimers();
                dismiss();
            }
        });

        _titleText.setText(_controller.getLocalizationManager().translate("Main", "BreedDeliveryServiceTitle"));
        _instructionalText.setText(_controller.getLocalizationManager().translate("Main", "BreedDeliveryServiceBody"));
        StorkAdapter adapter = null;

        _storkGrid = (GridView) rootView.findViewById(R.id.stork_delivery_gridview);
        adapter = new StorkAdapter(getActivity(), _controller, this);
        _storkGrid.setAdapter(adapter);
        // Returning true for ACTION_MOVE swallows drags so the grid does not scroll, while down
        // and up events still reach the cells and taps work.
        _storkGrid.setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                return (motionEvent.getAction() == MotionEvent.ACTION_MOVE);
            }
        });

        // The first tick runs at once, because start uses post, not postDelayed.
        startUpdatingStorkTimers();

        performZTrackStorkStat();

        return rootView;
    }

    @Override
    protected void onBecameVisible() {
        super.onBecameVisible();
        ((StorkAdapter)_storkGrid.getAdapter()).notifyDataSetChanged();
        _enableStorkClicks.getAndSet(true);
    }

    /**
     * Sends one "stork_delivery"/"views" event with the number of slots in each state. Example:
     * slots EMPTY, DELIVERY_EN_ROUTE, EMPTY, WITHERED give "2", "1", "0", "1". A null list counts
     * as no slots, and null entries or other states are skipped.
     */
    private void performZTrackStorkStat()
    {
        // Index 0 counts EMPTY, 1 DELIVERY_EN_ROUTE, 2 DELIVERY_READY and 3 WITHERED.
        int states[] = new int[4]; //array containing state stats
        ArrayList<StorkSlot> stork = _controller.getInventoryManager().getStorkSlotStatus();
        int storkLength = (stork == null ? 0 : stork.size());
        //loop through all the stork slots to generate state numbers
        for (int i=storkLength-1;i>=0;i--)
        {
            StorkSlot st = stork.get(i);
            if (st == null) continue;

            if (st._state == StorkSlotState.EMPTY)
            {
                states[0]++;
            } else if (st._state == StorkSlotState.DELIVERY_EN_ROUTE)
            {
                states[1]++;
            } else if (st._state == StorkSlotState.DELIVERY_READY)
            {
                states[2]++;
            } else if (st._state == StorkSlotState.WITHERED)
            {
                states[3]++;
            }
        }

        _controller.count("stork_delivery", "views",
                String.valueOf(states[0]), String.valueOf(states[1]),String.valueOf(states[2]),String.valueOf(states[3]), ZTRACK_VALUE);
    }

    private void startUpdatingStorkTimers(){
        // Removing any pending post first means a repeated start does not run two loops at once.
        _handler.removeCallbacks(_storkTimersTask);
        _handler.post(_storkTimersTask);
    }

    private void stopUpdatingStorkTimers(){
        _handler.removeCallbacks(_storkTimersTask);
    }

    private void updateStorkTimers(){
        // Only the grid's attached child views are visited, so only cells on screen have their
        // timers updated.
        for(int i = 0; i < _storkGrid.getChildCount(); i++){
            View view = _storkGrid.getChildAt(i);
            if(view instanceof StorkDeliveryCellView){
                ((StorkDeliveryCellView)view).updateDeliveryTimer();
            }
        }

        if(_babyOnItsWayDialog != null)
        {
            boolean isVisible;
            isVisible = _babyOnItsWayDialog.refreshDeliveryTime();

            //if the dialog is not visible, stop updating the stork timers
            if (!isVisible)
            {
                // This ends the whole loop, so the grid cell countdowns stop too, not only the
                // dialog's.
                stopUpdatingStorkTimers();
            }
        }
    }

    /**
     * State codes, from the analytics labels: 0 available, 1 breeding, 2 ready, 3 wandered, 4
     * locked. compareAndSet lets only the first of several quick taps through. After an action is
     * dispatched the flag stays false until onBecameVisible sets it back. Any exception is logged
     * and re-enables taps.
     */
    @Override
    public void onStorkClicked(int state, StorkSlot stork, int index) {
        if(_enableStorkClicks.compareAndSet(true, false)){
            try
            {
                // Get the subType and rarity for analytics
                String subType = null;
                String rarity = null;
                // For slots without a nest or species proto, subType and rarity stay null and are
                // sent to the counter as null.
                if(stork.getZooNest() != null && stork.getZooNest()._speciesProtoEntity != null)
                {
                    subType = _controller.convertEntityAnimalTypeToZTrackString(stork.getZooNest()._speciesProtoEntity.getSubAnimalType());
                    rarity = _controller.convertEntityRarityTypeToZTrackString(stork.getZooNest()._speciesProtoEntity.getRarity());
                }

                // market lock quest check
                if(_controller.getQuestEffectManager() != null &&
                        _controller.getQuestEffectManager().isMarketLocked() &&
                        index != 0)
                {
                    _enableStorkClicks.getAndSet(true);
                    return;
                }

                if(state == 0){

                    _controller.count("stork_delivery", "clicked",
                            subType, rarity, String.valueOf(index), "available", ZTRACK_VALUE);

                    //find the index of the slot, not the array index
                    ArrayList<StorkSlot> storks = _controller.getInventoryManager().getStorkSlotStatus();
                    int storkLength = (storks == null ? 0 : storks.size());
                    for(int i = 0; i < storkLength; i++){
                        if(stork.equals(storks.get(i))){

                            DialogFragment dialogFragment = new MakeTheBabyView(_habitatEntity, i);
                            DialogFragmentUtil.spawnDialogFragment(dialogFragment, getActivity().getSupportFragmentManager());
                            break;
                        }
                    }
                }
                else if(state == 1 && stork != null){

                    _controller.count("stork_delivery", "clicked",
                            subType, rarity, String.valueOf(index), "breeding", ZTRACK_VALUE);

                    // Reads the nest without a null check; if it is null, the exception goes to
                    // the catch below, which logs it and re-enables taps.
                    EntityRarityType rarityType = stork.getZooNest()._rarity;

                    // The reference is kept so the timer loop can refresh this dialog's delivery
                    // time.
                    _babyOnItsWayDialog = BabyOnItsWayModalDialog.newInstance(getActivity(), _controller, stork, rarityType, "stork_delivery_screen");
                    DialogFragmentUtil.spawnDialogFragment(_babyOnItsWayDialog, getActivity().getSupportFragmentManager());
                }
                else if(state == 2){

                    _controller.count("stork_delivery", "clicked",
                            subType, rarity, String.valueOf(index), "ready", ZTRACK_VALUE);

                    // The view is dismissed first; getZooNest is read in the next call before
                    // clearStorkSlot empties the slot, so the activity still gets the nest.
                    dismiss();

                    ((ZooVilleGameActivity)getActivity()).processBabyDelivery(stork.getZooNest(), false);
                    _controller.getInventoryManager().clearStorkSlot(stork);

                }
                else if(state == 4)
                {

                    _controller.count("stork_delivery", "clicked",
                            subType, rarity, String.valueOf(index), "locked", ZTRACK_VALUE);

                    // Kept for the purchase listener's analytics, because its callbacks receive
                    // only the dialog and the button.
                    _selectedStorkSlotIndexForPurchase = index;
                    StorkPurchaseDialog.createStorkPurchaseDialog(getActivity(), _controller, _purchaseStorkDialogListener, stork);
                }
                else if(state == 3)
                {

                    _controller.count("stork_delivery", "clicked",
                            subType, rarity, String.valueOf(index), "wandered", ZTRACK_VALUE);

                    // Both the wandered-baby dialog and MakeTheBabyView are spawned through
                    // DialogFragmentUtil on the activity's support fragment manager.
                    DialogFragment dialogFragment = new BabyMissingDialog(stork, "stork_delivery_screen");
                    DialogFragmentUtil.spawnDialogFragment(dialogFragment, getActivity().getSupportFragmentManager());
                }
            }
            catch (Exception e)
            {
                // The state and index go to the log here because the exception itself is logged
                // only by its message.
                Log.e(TAG, "Got an exception from tapping on stork slot: " + index + ", stork state: " + state);
                Log.e(TAG, String.valueOf(e.getMessage()));
                _enableStorkClicks.getAndSet(true);
            }

        }

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Stops the tick loop, finishes the focus operation and clears the adapter's snapshot
        // cache before the base class handles the dismissal.
        stopUpdatingStorkTimers();
        completeFocusOperation();
        ((StorkAdapter)_storkGrid.getAdapter()).clearSnapshotCache();
        super.onDismiss(dialog);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Stops the loop and dismisses explicitly, so onDismiss cleanup follows a cancel too.
        stopUpdatingStorkTimers();
        this.dismiss();
    }

        /**********************************************************************************************
     * 
     * STORK SLOT PURCHASING FUNCTIONS
     * 
     **********************************************************************************************/
    private int _selectedStorkSlotIndexForPurchase;

    /**
     * Button 1 is the purchase button (BUTTON_ALLOW in StorkPurchaseDialog). Every purchase
     * attempt is logged before affordability is checked.
     */
    private BaseDialogListener _purchaseStorkDialogListener = new BaseDialogListener()
    {
        public void dialogButtonClicked(DialogFragment dialog, int button)
        {
            // If they're purchasing the stork slot,
            if(button == 1)
            {
                // Log the fact they've tried to purchase it.
                _controller.count("stork_slot_purchase", "attempted",
                        _zooAnimal != null ? _zooAnimal.getProtoEntity().getSubAnimalType().getKey().toLowerCase() : NO_SUBTYPE, _zooAnimal != null ? _controller.convertEntityRarityTypeToZTrackString(_zooAnimal.getProtoEntity().getRarity()) : NO_RARITY, NO_LABEL, String.valueOf(_selectedStorkSlotIndexForPurchase), ZTRACK_VALUE);

                // If the player can afford the slot, the purchase runs; otherwise the currency of
                // the next slot decides which shortfall dialog appears.
                if(_controller.getInventoryManager().canAffordNextStorkSlot())
                {
                    // Get cost for next stork slot.
                    _controller.getInventoryManager().getCurrencyCostForNextStorkSlot();
                    _controller.getInventoryManager().getCurrencyTypeForNextStorkSlot();

                    // The purchase runs in doInBackground off the UI thread, and onPostExecute
                    // handles the result on the UI thread, where touching the grid is allowed.
                    executeTask(new ZAsyncTask<Void, Void, Boolean>()
                    {
                        protected Boolean doInBackground(Void... params)
                        {
                            return _controller.getInventoryManager().purchaseNextStorkSlot();
                        }

                        @Override
                        protected void onPostExecute(Boolean result)
                        {
                            if(result)
                            {
                                // Log on ZTrack that an item has successfully been sold
                                _controller.count("stork_slot_purchase", "succeeded",
                                        _zooAnimal != null ? _zooAnimal.getProtoEntity().getSubAnimalType().getKey().toLowerCase() : NO_SUBTYPE, _zooAnimal != null ? _controller.convertEntityRarityTypeToZTrackString(_zooAnimal.getProtoEntity().getRarity()) : NO_RARITY, NO_LABEL, String.valueOf(_selectedStorkSlotIndexForPurchase), ZTRACK_VALUE);

                                Log.d(TAG, "Stork Successfully Purchased");

                                // Redraws the visible cells so the newly bought slot shows its new
                                // state.
                                _storkGrid.invalidateViews();
                            }
                            else
                            {
                                Log.d(TAG, "Stork Purchase Unsuccessful");
                            }
                        }
                    }, false);
                }
                else
                {
                    // Only CASH leads to the cash dialog; any other currency type is treated as
                    // coins.
                    CurrencyType storkCostCurrency = _controller.getInventoryManager().getCurrencyTypeForNextStorkSlot();

                    // if user doesn't have enough cash
                    if(storkCostCurrency == CurrencyType.CURRENCY_TYPE_CASH)
                    {
                        // The cost of the next slot picks the best-fit in-app product to offer in
                        // the not-enough-cash dialog.
                        IapProduct iapProduct = _controller.getBestFitIapProduct(_controller.getInventoryManager().getCurrencyCostForNextStorkSlot());
                        NotEnoughResourcesDialogHelper.showNotEnoughCashDialog(getActivity(), getActivity().getSupportFragmentManager(), _controller, iapProduct);
                    }
                    // if user doesn't have enough coins
                    else
                    {
                        NotEnoughResourcesDialogHelper.showNotEnoughCoinsDialog(getActivity(), getActivity().getSupportFragmentManager(), _controller.getLocalizationManager());
                    }
                }
            }
        }

        /*
         * from BaseDialogListener
         * Cancel dialog
         */
        public void cancelButtonClicked(DialogFragment dialog)
        {
            // Log that the purchase has been canceled.
            _controller.count("stork_slot_purchase", "cancelled",
                    _zooAnimal != null ? _zooAnimal.getProtoEntity().getSubAnimalType().getKey().toLowerCase() : NO_SUBTYPE, _zooAnimal != null ? _controller.convertEntityRarityTypeToZTrackString(_zooAnimal.getProtoEntity().getRarity()) : NO_RARITY, NO_LABEL, String.valueOf(_selectedStorkSlotIndexForPurchase), ZTRACK_VALUE);
        }
    };
}
