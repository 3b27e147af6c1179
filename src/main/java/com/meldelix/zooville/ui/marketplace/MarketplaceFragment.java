/*
 * Runs the in-game market as a full-screen dialog: a category picker wheel on one side, and on the
 * other a list of market cards that is loaded on a worker thread for the chosen category. Clicks
 * on a card are routed by kind. Cash IAP products go to billing with a loading dialog and a
 * timeout. Unaffordable cards open a not-enough-resources dialog, cash-priced cards need a
 * confirmation first, and the rest go straight to completePurchase. The loading dialog and timeout
 * task are shared state: the timer, a broadcast receiver and onDismiss all clear them.
 * onCreateView must run before onStart, which reads the category list and picker it sets up, and
 * onStop saves the chosen category for the next open.
 */
package com.meldelix.zooville.ui.marketplace;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.meldelix.mobile.ui.BaseDialogListener;
import com.meldelix.mobileville.controller.concurrent.ZAsyncTask;
import com.meldelix.mobileville.controller.operation.IVilleOperationStack;
import com.meldelix.mobileville.enums.EntityType;
import com.meldelix.mobileville.enums.ResourceType;
import com.meldelix.mobileville.iap.IapProduct;
import com.meldelix.mobileville.interfaces.IMarketCard;
import com.meldelix.mobileville.model.VilleData;
import com.meldelix.mobileville.proto.CashProductWrapper;
import com.meldelix.mobileville.proto.ProtoConsumable;
import com.meldelix.mobileville.proto.ProtoEntity;
import com.meldelix.mobileville.proto.ProtoEntityLight;
import com.meldelix.mobileville.proto.ProtoUpgrade;
import com.meldelix.zooville.activities.ZooVilleGameActivity;
import com.meldelix.zooville.controller.ZooVilleController;
import com.meldelix.zooville.controller.operation.PlaceExpansionOperation;
import com.meldelix.zooville.entity.util.ZooVilleEntityUtil;
import com.meldelix.zooville.ui.ShieldedOnClickListener;
import com.meldelix.zooville.ui.ZDialogFragment;
import com.meldelix.zooville.ui.components.BaseModalDialog;
import com.meldelix.zooville.ui.components.DialogFragmentUtil;
import com.meldelix.zooville.ui.payments.CashPurchaseConfirmDialog;
import com.meldelix.zooville.ui.payments.ExpandNowDialog;
import com.meldelix.zooville.ui.payments.NotEnoughResourcesDialogHelper;
import com.meldelix.zooville.views.TTFTextView;
import com.meldelix.zooville.views.ZooActivityIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;

import org.andengine.R;

public class MarketplaceFragment extends ZDialogFragment implements GridItemClickCallback, BaseDialogListener {

    public static final String TAG = MarketplaceFragment.class.getSimpleName();
    /**
     * Category names containing this suffix are treated as habitat categories when icon resource
     * names are built.
     */
    public static final String CATEGORY_EXTENSIOM_SUFFIX = "Extension";
    public static final String CATEGORY_CURRENCY = "Currency";
    /**
     * When true, clicks on cards the controller reports as locked are ignored in gridItemClicked.
     */
    public static final boolean STORE_LOCKING_ENABLED = true;
    /**
     * Delay before a pending IAP loading dialog is replaced by a no-response alert.
     */
    public static final long IAP_TIMEOUT_IAP_START_MILLIS = 5000;

    /**
     * User-settings key holding the last category index; read in onStart when no valid initial
     * category was given, and written in onStop.
     */
    private static final String STARTUP_CATEGORY = "StartupCategory";
    /**
     * Category name requested by the caller; null, or a name not in the list, falls back to the
     * saved index.
     */
    private String _initialCategory;
    private List<String> _categoryNames;
    /**
     * Starts at -1 so the first updateItemGrid call always loads, since no valid category index
     * equals -1.
     */
    private int _lastCategoryIndex = -1;

    private ListView _marketCategories;
    private ListView _itemGrid;
    private ItemGridAdapter _itemAdapter;

    /**
     * Load task for the category being fetched; cancelled when another category is picked, and set
     * to null once its results are applied.
     */
    private ZAsyncTask<ZooVilleController, Void, List<IMarketCard>> _backgroundLoader;
    private ZooActivityIndicator _spinner;
    private FrameLayout _spinnerContainer;

    private TextView _coinsView;
    private TextView _cashView;
    private TextView _loveView;
    private ImageView _coinsIcon;
    private ImageView _cashIcon;
    private ImageView _loveIcon;
    private Animation _resourceIconScale;
    private BroadcastReceiver _broadcastReceiver;
    private TextView _headerTextView;

    private TextView _titleText;
    /**
     * Non-null while an IAP request is waiting; it guards gridItemClicked so that repeated taps
     * open only one loading dialog and one timer.
     */
    private BaseModalDialog _iapLoadingDialog;
    /**
     * Pending timeout, posted to the main thread handler; null when no timer is active.
     */
    private FutureTask<Void> _iapTimeoutTask;

    /**
     * _categoryNames starts empty and is replaced by the controller's category list in
     * onCreateView.
     */
    public MarketplaceFragment(String initialCategory) {
        super();
        _initialCategory = initialCategory;
        _categoryNames = new ArrayList<String>();
    }

    /**
     * Passing null makes onStart fall back to the saved category index.
     */
    public MarketplaceFragment() {
        this(null);
    }

    /*
     * Purchase Logic
     */
    public void gridItemClicked(int selectedIndex) {

        // Checks are made in order: locked cards are ignored, IAP products go to billing, cards
        // the player cannot afford open an upsell dialog, cash-priced cards need confirmation, and
        // other cards are bought at once.
        IMarketCard item = _itemAdapter.getItem(selectedIndex);

        if (STORE_LOCKING_ENABLED && _controller.isLocked(item)) {
           //do nothing
        }
        else {
            // The attempt is counted with the product id, or null when the wrapper has no product.
            // If billing is unsupported, nothing else happens.
            if (item instanceof com.meldelix.mobileville.proto.CashProductWrapper) {
                _controller.count("market_purchase", "attempted", ((com.meldelix.mobileville.proto.CashProductWrapper)item).getProduct() != null ? ((com.meldelix.mobileville.proto.CashProductWrapper)item).getProduct()._productId : null, null, null, null, "1");
                if (_controller.isBillingSupported()) {
                    // Only the first tap in a pending window spawns the dialog and starts the
                    // timer; later taps still send another purchase request.
                    if (_iapLoadingDialog == null) {
                        _iapLoadingDialog = BaseModalDialog.spawnIAPLoadingDialog(getActivity(), "IAPLoading", _controller.getLocalizationManager(), this);
                        // schedule timer in 5 seconds to dismiss loading dialog if no response
                        startIapTimeoutTimer(IAP_TIMEOUT_IAP_START_MILLIS);
                    }
                    IapProduct product = ((com.meldelix.mobileville.proto.CashProductWrapper)item).getProduct();
                    // Here is where we can add the additional data we want to pass in.
                    // For now, we'll just use null.
                    _controller.getBillingService().requestPurchase(product._productId, null);
                }
             } else if (!_controller.canAfford(item)) {
                 //open popup to push users to buy
                 IapProduct bestFit = _controller.getBestFitIapProduct(item.getResourceType() == ResourceType.CASH ? item.getResourceCost() : 0);
                 // bestFit is sized by the card's cost only when it is priced in cash; for any
                 // other resource 0 is passed.
                 NotEnoughResourcesDialogHelper.showNotEnoughResourceDialog(item.getResourceType(), getActivity(), getFragmentManager(), _controller, bestFit);
             }
             else {
                 //show confirmation dialog if buying with cash; on callback do the completePurchase code
                 if (item.getResourceType() == ResourceType.CASH) {
                     // Nothing is bought here; _confirmPurchaseDialogListener calls
                     // completePurchase when the dialog reports a button click.
                     CashPurchaseConfirmDialog dialog = new CashPurchaseConfirmDialog(false, item);
                     dialog.setTargetFragment(this, 100);
                     dialog.setListener(_confirmPurchaseDialogListener);
                     DialogFragmentUtil.spawnDialogFragment(dialog, this.getActivity().getSupportFragmentManager());
                 } else {
                     // Affordable cards not priced in cash skip confirmation.
                     completePurchase(item);
                 }
             }
        }
    }

    /**
     * Runs on the main thread when the timer fires. It acts only if the timer was not cancelled,
     * the loading dialog is still set, and the fragment is attached with its activity state not
     * yet saved, so no dialog is shown after a state save.
     */
    private void updateIapLoadingDialogToTimedOut(){
        // do not switch dialog if fragment is not in focus
        if (_iapTimeoutTask != null && _iapLoadingDialog != null && getActivity() != null &&
            !this.getBaseActivity().isStateSaved()) {
            ZooVilleGameActivity parent = _controller.getZooVilleGameActivity();
            Log.i(TAG, "update IAP dialog");
            if (_iapLoadingDialog.isDialogAlive()) {
                _iapLoadingDialog.dismiss();
                _iapLoadingDialog = null;
            }
            // The alert is spawned through the game activity's fragment manager, not this
            // fragment's.
            if (parent != null) {
                String title = _controller.getLocalizationManager().translate("Main", "BillingServiceNoResponseTitle");
                String message = _controller.getLocalizationManager().translate("Main", "BillingServiceNoResponseBody");
                BaseModalDialog dialog = BaseModalDialog.alertWithTitle(parent, title, message, null);
                DialogFragmentUtil.spawnDialogFragment(dialog, parent.getSupportFragmentManager());
            }
        }
    }

    /**
     * cancel(false) marks the FutureTask cancelled. The handler still holds the posted task, but
     * FutureTask.run returns at once for a cancelled task, so the timeout body never runs.
     */
    public void cancelIapTimeoutTimer() {
        if (_iapTimeoutTask != null) {
            _iapTimeoutTask.cancel(false);
            _iapTimeoutTask = null;
        }
    }

    /**
     * For example, gridItemClicked passes 5000, so the no-response alert can appear 5 seconds
     * after the first tap unless dismissIapLoadingDialog or onDismiss cancels it first.
     */
    public void startIapTimeoutTimer(long timeoutDuration) {
        // before scheduling a next timer, cancel any existed timer
        cancelIapTimeoutTimer();
        // The FutureTask wrapper is what lets cancelIapTimeoutTimer disarm the posted work.
        _iapTimeoutTask = new FutureTask<Void>(new Runnable() {
            @Override
            public void run() {
                updateIapLoadingDialogToTimedOut();
            }
        }, null);
        // Posting to the main thread handler keeps the dialog work on the UI thread.
        _controller.getMainThreadHandler().postDelayed(_iapTimeoutTask, timeoutDuration);
    }

    //cash purchases will do nothing until confirmation; else passes here.
    private void completePurchase(IMarketCard item) {

        // Expansions start a PlaceExpansionOperation and close the market, placable entities enter
        // tile placement mode, and consumables are converted on a worker thread. Any other card
        // type shows the not-enough-coins dialog.
        if( item instanceof ProtoUpgrade ) {

            ProtoUpgrade itemUpgrade = (ProtoUpgrade) item;
            IVilleOperationStack operationStack = _controller.getOperationStack();
            PlaceExpansionOperation operation =  new PlaceExpansionOperation(itemUpgrade);
            operationStack.beginOperation( operation );
            this.dismiss();

        } else if( item instanceof ProtoEntityLight ) {

            ProtoEntityLight itemEntity = (ProtoEntityLight) item;

            // Entity cards whose type is not placable do nothing.
            if ( EntityType.isPlacable(itemEntity._type) ) {

                // play sfx
                _controller.playSound("menu_subtle");

                // the activity may be null when called from the FTUE to bypass user input
                boolean dismiss = true;

                // The market stays open only when an activity exists and refuses placement mode.
                // With a null activity, dismiss stays true. The second argument is true when the
                // card is priced in cash.
                if (null != _controller.getZooVilleGameActivity()
                        && !_controller.getZooVilleGameActivity().enterGridTilePlacementMode(
                        itemEntity.getProtoEntity(),
                        itemEntity.getResourceType().equals( ResourceType.CASH ))) {
                    dismiss = false;
                }

                if( dismiss ) {
                    this.dismiss();
                }
            }

        } else if( item instanceof ProtoConsumable) {
            //buy consumable / convert to resources
            final ProtoConsumable consumableItem = (ProtoConsumable) item;
            // purchaseCurrency runs off the main thread; its Boolean result is handled in
            // onPostExecute on the UI side.
            ZAsyncTask<ProtoConsumable, Void, Boolean> task = new ZAsyncTask<ProtoConsumable,Void,Boolean>() {
                protected Boolean doInBackground(ProtoConsumable... args) {
                    return _controller.purchaseCurrency(args[0]);
                }
                @Override
                protected void onPostExecute(Boolean result) {
                    // Counters refresh only on success, if the task was not cancelled and this
                    // dialog is still alive. Cash always animates, coins animate when the gold
                    // yield is above 0, and love animates when the love yield is above 0.
                    if (result && !isCancelled() && MarketplaceFragment.this.isDialogAlive()) {
                        refreshCurrencies(_controller.getVilleData(), (consumableItem._goldYield > 0), true, (consumableItem._loveYield > 0));
                        _controller.playSound("regular_currency");
                    }
                }
            };
            _controller.executeOnWorkerThread(task, consumableItem);

        } else {

             // Fallback for card types not handled above.
             NotEnoughResourcesDialogHelper.showNotEnoughCoinsDialog(getActivity(), getActivity().getSupportFragmentManager(), _controller.getLocalizationManager());
        }
    }

    /*
     * Expansion now
     */
    public void expandNowClicked(int selectedIndex, final MarketGridItemCell sender) {
        IMarketCard item = _itemAdapter.getItem(selectedIndex);
        // Only expansion upgrade cards can be expanded at once; any other card is logged and
        // ignored.
        if (!(item instanceof ProtoUpgrade)) {
            Log.e(TAG, "Expand now applied to item not an instance of ProtoUpgade");
            return;
        }

        getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(null);
        // The anonymous subclass refreshes the grid when the dialog closes, so cells show the
        // item's new state.
        ExpandNowDialog dialog = new ExpandNowDialog(((ProtoUpgrade)item), sender){
            @Override
            public void onDismiss(DialogInterface dialog) {
                super.onDismiss(dialog);
                _itemAdapter.notifyDataSetChanged();
            }
        };
        DialogFragmentUtil.spawnDialogFragment(dialog, getActivity().getSupportFragmentManager());
    }

    /*
     * UI Events / Logic
     */
    public void updateItemGrid(final int newIndex) {
        // Reselecting the current category, or an index at or past the list size, does nothing.
        if (_lastCategoryIndex != newIndex && newIndex < _categoryNames.size()) {
            if (_backgroundLoader != null) {
                // cancel(true) makes the old task's onPostExecute see isCancelled, so a slower
                // earlier category cannot overwrite the newer one.
                _backgroundLoader.cancel(true);
            }
            // Set before the load finishes, so repeated selections of the same category while it
            // loads do not restart it.
            _lastCategoryIndex = newIndex;

            _backgroundLoader = new ZAsyncTask<ZooVilleController, Void, List<IMarketCard>>() {

                @Override
                protected List<IMarketCard> doInBackground(ZooVilleController... controllers) {
                    // Runs on a worker thread with the controller passed in at execute time.
                    return controllers[0].getMarketPlaceItems(_categoryNames.get(newIndex));
                }

                @Override
                protected void onPostExecute(List<IMarketCard> result) {
                    if (!isCancelled() && MarketplaceFragment.this.isDialogAlive()) {
                        String categoryName = _categoryNames.get(newIndex);

                        // The adapter is attached again after its data changes.
                        _itemAdapter.setMarketplaceItems(result);
                        _headerTextView.setText(getTabDescription(categoryName));
                        _itemGrid.setAdapter(_itemAdapter);
                        _backgroundLoader = null;

                        _spinner.stopAnimating();
                        _itemGrid.setVisibility(View.VISIBLE);

                        // Tracking gets the first card, or 0 when the list is empty, which is not
                        // an entity and leaves the habitat type null.
                        performZTrackForMarketCategory(categoryName, _itemAdapter.getCount() > 0 ? _itemAdapter.getItem(0) : 0);
                    }
                }
            };
            _controller.executeOnWorkerThread(_backgroundLoader, _controller);

            // set the spinner
            _itemGrid.setVisibility(View.INVISIBLE);
            _spinner.startAnimating();
        }
    }

    /**
     * Maps a category to a tracking subtype. "RuralExtension" is tested before the generic
     * "Extension" branch, so it is counted as paths. Categories matching no branch are not
     * counted.
     */
    private void performZTrackForMarketCategory(String categoryName, Object item) {
        if ("New".equals(categoryName)) {
            _controller.count("market_views", "new", null, null, null, null, "1");
        } else if ("Currency".equals(categoryName)) {
            _controller.count("market_views", "currency", null, null, null, null, "1");
        } else if ("Items".equals(categoryName)) {
            _controller.count("market_views", "hearts", null, null, null, null, "1");
        } else if ("RuralBuilding".equals(categoryName)) {
            _controller.count("market_views", "decorations", null, null, null, null, "1");
        } else if ("Expansions".equals(categoryName)) {
            _controller.count("market_views", "land_expansions", null, null, null, null, "1");
        } else if ("RuralExtension".equals(categoryName)) {
            _controller.count("market_views", "paths", null, null, null, null, "1");
        } else if (categoryName != null && categoryName.contains("Extension")) {
            String habitatType = null;
            // Habitat extensions add the first card's sub-habitat key in lower case; it stays null
            // when that card is not an entity with one.
            if (item != null && item instanceof ProtoEntityLight &&
                ((ProtoEntityLight)item).getProtoEntity() != null &&
                ((ProtoEntityLight)item).getProtoEntity().getSubHabitatType() != null) {

                // get first item
                habitatType = ((ProtoEntityLight)item).getProtoEntity().getSubHabitatType().getKey().toLowerCase();
            }

            _controller.count("market_views", "habitat_extensions", habitatType, null, null, null, "1");
        }
    }

    public void setSelectedCategory(String categoryName) {
        _controller.playSound("click_02");
        // This is a category index. Picker rows are offset by two, as in setSelectedCategoryRow,
        // so the row checked is index + 2. Unknown names only play the sound.
        int index = _categoryNames.indexOf(categoryName);
        if (index >= 0) {
            //tell the list itself to select it
            _marketCategories.setItemChecked(index + 2, true);
            _marketCategories.setSelection(index);
            updateItemGrid(index);
        }
    }

    /**
     * Sets all three counters from the game data, then animates only the icons whose flag is true.
     */
    private void refreshCurrencies(VilleData gameData, boolean animateCoins, boolean animateCash, boolean animateLove) {
        _coinsView.setText(Integer.toString(gameData.getGold()));
        _cashView.setText(Integer.toString(gameData.getCash()));
        _loveView.setText(Integer.toString(gameData.getLove()));
        animateCurrencies(animateCoins, animateCash, animateLove);
    }

    public void animateCurrencies(boolean animateCoins, boolean animateCash, boolean animateLove) {
        // The animation is loaded once and reused for all three icons.
        if (_resourceIconScale == null) {
            _resourceIconScale = AnimationUtils.loadAnimation(getActivity(), R.anim.resource_icon_scale);
        }
        if (animateCoins)  {
            _coinsIcon .startAnimation(_resourceIconScale);
        }
        if (animateCash) {
            _cashIcon  .startAnimation(_resourceIconScale);
        }
        if (animateLove) {
            _loveIcon  .startAnimation(_resourceIconScale);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.NoAndroidSoundsFullScreen);

        // The broadcast only closes the IAP loading dialog when the game activity exists, the app
        // is in the foreground, and its state is not saved.
        _broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ZooVilleGameActivity parent = _controller.getZooVilleGameActivity();
                // do not dismiss dialog if fragment is not in focus        
                if (parent != null && parent.isAppOnForeground(getActivity()) && !parent.isStateSaved()) {
                    dismissIapLoadingDialog();
                }
            }
        };

        IntentFilter intf = new IntentFilter();
        intf.addAction("com.meldelix.zooville.DismissIapWaitingDialog");
        // Registered here and unregistered in onDestroy, so the two must stay paired.
        getActivity().registerReceiver(_broadcastReceiver, intf);

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        Log.w(TAG, "dismiss!");
        // Cancelling the timer stops a no-response alert from appearing after the market has
        // closed.
        cancelIapTimeoutTimer();
        completeFocusOperation();
        super.onDismiss(dialog);
    }

    @Override
    public void onDestroy () {
        Log.w(TAG, "destroy!");
        super.onDestroy();
        getActivity().unregisterReceiver(_broadcastReceiver);
    }

    @Override
    public void onBecameVisible() {

        super.onBecameVisible();

        // refresh values if they changed
        boolean dirtyGold = !_coinsView.getText().equals(Integer.toString(_controller.getVilleData().getGold()));
        boolean dirtyCash = !_cashView.getText().equals(Integer.toString(_controller.getVilleData().getCash()));
        boolean dirtyLove = !_loveView.getText().equals(Integer.toString(_controller.getVilleData().getLove()));

        if( dirtyGold || dirtyCash || dirtyLove ) {
            refreshCurrencies(_controller.getVilleData(), dirtyGold, dirtyCash, dirtyLove);
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.marketplace_activity, container, false);

        //initializing the close button
        ImageButton closeButton = (ImageButton) view.findViewById(R.id.close_button);
        closeButton.setOnClickListener(new ShieldedOnClickListener() {
            @Override
            public void onClickImpl(View view) {
                _controller.playSound("tab");
                Log.w(TAG, "x button to dismiss()");
                dismiss();
            }
        });

        //populating categories
        _categoryNames = _controller.getMarketplaceCategories();
        // Icons are built from the raw names before localizeCategories overwrites this same array
        // in place. Swapping those two calls would build icons from translated names.
        String[] categoryArray = new String[_categoryNames.size()];
        _categoryNames.toArray(categoryArray);
        _marketCategories = (ListView) view.findViewById(R.id.picker_wheel);
        int[] icons = buildIconsArray(categoryArray);
        PickerItemAdapter categoryAdapter = new PickerItemAdapter(this.getActivity(), localizeCategories(categoryArray, _controller), icons);
        _marketCategories.setAdapter(categoryAdapter);

        // A tap passes the raw row position, which setSelectedCategoryRow clamps and converts to a
        // category index.
        _marketCategories.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view,
                    int position, long id) {
                setSelectedCategoryRow(position);
            }
        });

        _marketCategories.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                /*
                 * Change the selected category to the one that is in the center
                 * of the picker wheel
                 */
                if (scrollState == SCROLL_STATE_IDLE && MarketplaceFragment.this.getBaseActivity() != null &&
                    !MarketplaceFragment.this.getBaseActivity().isStateSaved()) {

                    // When scrolling stops, the row nearest the vertical center of the picker
                    // becomes the selection. Rows are taken as 50 dp tall, converted to pixels
                    // with + 0.5 rounding.
                    float cellHeightDPs = 50;
                    float scale = MarketplaceFragment.this.getActivity().getResources().getDisplayMetrics().density;
                    float cellHeightPixels = cellHeightDPs * scale + 0.5f;
                    float halfCellH = 0.5f * cellHeightPixels;

                    int listHeight = _marketCategories.getHeight();
                    int centerCellIndex = _marketCategories.getFirstVisiblePosition();

                    View c = _marketCategories.getChildAt(0);
                    float top = (float) c.getTop();
                    float middle = 0.5f * (float) listHeight;
                    float offset = middle - top - halfCellH;

                    // The pixel distance from the first visible row's center to the list's center
                    // is divided by the row height and rounded. For example, at density 2 the row
                    // is 100.5 px. With list height 500, first visible row 3 and top -30, the
                    // offset is 250 + 30 - 50.25 = 229.75. Then 229.75 / 100.5 + 0.5 is about
                    // 2.79, which truncates to 2, so row 5 is chosen.
                    centerCellIndex = centerCellIndex + (int) ((offset / cellHeightPixels) + 0.5f);

                    setSelectedCategoryRow(centerCellIndex);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
            }
        });

        //populating item grid
        _itemGrid = (ListView) view.findViewById(R.id.market_item_grid);
        _headerTextView = (TTFTextView) inflater.inflate(R.layout.market_category_title_layout, null);
        // The category description text is shown as the grid's header view and is set each time a
        // load completes.
        _itemGrid.addHeaderView(_headerTextView);
        _itemGrid.setItemsCanFocus(true);
        // The adapter gets this fragment as its click callback, which leads to gridItemClicked and
        // expandNowClicked.
        _itemAdapter = new ItemGridAdapter(getActivity(), this, _controller);

        //grabbing currency UI elements
        _coinsView = (TextView) view.findViewById(R.id.coins_counter);
        _cashView  = (TextView) view.findViewById(R.id.cash_counter );
        _loveView  = (TextView) view.findViewById(R.id.love_potion_counter );

        //animation icons
        _coinsIcon = (ImageView) view.findViewById(R.id.coins_icon);
        _cashIcon = (ImageView) view.findViewById(R.id.cash_icon);
        _loveIcon = (ImageView) view.findViewById(R.id.potion_icon);

        //spinner!
        _spinnerContainer = (FrameLayout) view.findViewById(R.id.spinner_container);
        _spinner = new ZooActivityIndicator(getActivity());
        // The spinner hides itself whenever it is stopped, so stopAnimating in updateItemGrid also
        // hides it.
        _spinner.setHideWhenStopped(true);
        _spinnerContainer.addView(_spinner);


        //setup title
        _titleText = (TextView) view.findViewById(R.id.title_text);
        _titleText.setText(_controller.getLocalizationManager().translate("Main", "MarketTitle"));

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // determine which category
        int index = 0;
        // A valid initial category wins; otherwise the saved index is used, defaulting to 0.
        if ( _initialCategory != null && _categoryNames.indexOf(_initialCategory) >= 0) {
            index = _categoryNames.indexOf(_initialCategory);
        }
        else {
            index = _controller.getUserSettings().getInt(STARTUP_CATEGORY, 0);
        }

        // update marketplace items on screen
        _marketCategories.setItemChecked(index + 2, true);
        _marketCategories.setSelection(index);
        updateItemGrid(index);
    }

    @Override
    public void onStop() {
        super.onStop();

        // save the current category
        _controller.getUserSettings().setInt(STARTUP_CATEGORY, _marketCategories.getCheckedItemPosition() - 2);
    }

    /**
     * Clamps a picker row to the category range. Rows below 2 map to the first category, rows at
     * or past size + 2 map to the last, and any other row pos maps to category pos - 2. For
     * example, with 6 categories, row 9 checks row 7 and loads category 5. It then scrolls so row
     * pos sits centered: with height 500 and density 2, the top offset is 250 - 50.25 = 199.75,
     * truncated to 199.
     */
    private void setSelectedCategoryRow(int pos) {
        ListView listViewParent = _marketCategories;
        //force the selected category to be a valid index
        if (pos < 2) {
            //at beginning, snap to the first category
            listViewParent.setItemChecked(2, true);
            updateItemGrid(0);
        } else if (pos >= _categoryNames.size() + 2) {
            //at end, snap to the last category
            listViewParent.setItemChecked(_categoryNames.size() + 2 - 1,
                    true);
            updateItemGrid(_categoryNames.size() - 1);
        } else {
            // else set everything to the category index
            listViewParent.setItemChecked(pos, true);
            updateItemGrid(pos - 2);
        }

        // get center of the screen
        int listViewHeight = _marketCategories.getHeight();

        // get height of a cell
        float cellHeightDPs = 50;
        float scale = this.getActivity().getResources().getDisplayMetrics().density;
        float cellHeightPixels = cellHeightDPs * scale + 0.5f;

        float smoothScrollCenter = 0.5f * listViewHeight;
        float smoothScrollOffset = 0.5f * cellHeightPixels;
        float smoothScrollFinalX = smoothScrollCenter - smoothScrollOffset;
        _marketCategories.setSelectionFromTop(pos, (int)smoothScrollFinalX);
    }

    @Override
    public void cancelButtonClicked(DialogFragment dialog) {
        // These callbacks serve dialogs given this fragment as their listener, such as the IAP
        // loading dialog; each one only shows a short toast.
        Toast.makeText(getActivity(), "Cancelled Dialog", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void dialogButtonClicked(DialogFragment dialog, int index) {
        Toast.makeText(getActivity(), "Closed dialog with button: " + index, Toast.LENGTH_SHORT).show();
    }

    /**
     * Any button index on a cash confirmation dialog completes the purchase of that dialog's item;
     * cancel does nothing.
     */
    private BaseDialogListener _confirmPurchaseDialogListener = new BaseDialogListener()
    {
        @Override
        public void dialogButtonClicked(DialogFragment dialog, int index)
        {
            if (dialog instanceof com.meldelix.zooville.ui.payments.CashPurchaseConfirmDialog){
                completePurchase(((com.meldelix.zooville.ui.payments.CashPurchaseConfirmDialog)dialog).getItem());
            }
        }

        @Override
        public void cancelButtonClicked(DialogFragment dialog)
        {

        }
    };

    /**
     * Takes the first habitat whose store category equals the name, or id 0 if none matches, and
     * collects its distinct animal subtype names in order. A message is returned only for 5 or 6
     * distinct names. For example, 5 names fill animal0 to animal4 and use key HabitatDesc5. Any
     * other count returns null.
     */
    private String getHabitatDescription(String categoryName, ZooVilleController zc) {
        String message = null;

        int habitatProtoId = 0;

        //find habitat
        List<ProtoEntity> habitats = zc.getProtoDatabase().getAllHabitats();
        for (ProtoEntity h : habitats) {
            if (h.getStoreCategory().equals(categoryName)) {
                habitatProtoId = h._objectId;
                break;
            }
        }

        List<ProtoEntity> animals = zc.getProtoDatabase().getProtoEntitiesByTypeAndResidenceProtoEntityId(EntityType.ZOO_ANIMAL, habitatProtoId);

        //find distinct animals
        List<String> animalDict = new ArrayList<String>();
        for (ProtoEntity e : animals) {
            if (!animalDict.contains(e._protoSubTypeName)) {
                animalDict.add(e._protoSubTypeName);
            }
        }

        if (animalDict.size() >= 5 && animalDict.size() <= 6) {
            Map<String, Object> replacements = new HashMap<String, Object>();
            for (int i = 0; i < animalDict.size(); ++i) {
                replacements.put("animal" + i, animalDict.get(i));
            }

            message = zc.getLocalizationManager().translate("Main", "HabitatDesc" + animalDict.size(), replacements);
        }

        return message;
    }

    /**
     * Without a controller this returns an empty string. Named categories use fixed keys, and any
     * other name is tried as a habitat, which may return null.
     */
    private String getTabDescription(String categoryName) {
        if (_controller == null) {
            return "";
        }
        else if ("New".equals(categoryName)){
            return _controller.getLocalizationManager().translate("Main", "NewDesc");
        }
        else if ("Expansions".equals(categoryName)) {
            return _controller.getLocalizationManager().translate("Main", "ExpansionsDesc");
        }
        else if ("Currency".equals(categoryName)) {
            return _controller.getLocalizationManager().translate("Main", "CurrencyDesc");
        }
        else if ("Items".equals(categoryName)) {
            return _controller.getLocalizationManager().translate("Main", "ItemsDesc");
        }
        else {
            //try assuming a habitat name
            return getHabitatDescription(categoryName, _controller);

        }
    }

    /**
     * Translates each entry in place and returns the same array.
     */
    private String[] localizeCategories(String[] categoryArray, ZooVilleController zc) {
        for (int i = 0; i < categoryArray.length; ++i) {
            categoryArray[i] = zc.getLocalizationManager().translate("Market", categoryArray[i]);
        }
        return categoryArray;
    }

    /**
     * Builds one icon id per category from its raw name. For example, "RuralExtension" becomes
     * expedition_icons_icon_habitat_rural, and "Items" becomes market_category_mar_category_items.
     */
    private int[] buildIconsArray(String[] categoryArray) {
        int[] iconIds = new int[categoryArray.length];
        for (int i = 0; i < categoryArray.length; ++i) {
            String categoryName = null;
            if (categoryArray[i].contains(CATEGORY_EXTENSIOM_SUFFIX)) {
                //is habitat
                categoryName = "expedition_icons_icon_habitat_" + categoryArray[i].replace(
                        CATEGORY_EXTENSIOM_SUFFIX, "").toLowerCase();
            } else {
                //misc
                categoryName = "market_category_mar_category_" + categoryArray[i].toLowerCase();
            }


            // The id is resolved by resource name from this fragment's resources.
            iconIds[i] = ZooVilleEntityUtil.getResourceId("", categoryName, getResources());
        }
        return iconIds;
    }

    /**
     * Called from the broadcast receiver; cancelling the timer first means no no-response alert
     * follows a dialog that was already closed.
     */
    protected void dismissIapLoadingDialog(){
        cancelIapTimeoutTimer();
        if (_iapLoadingDialog != null) {
            _iapLoadingDialog.dismiss();
            _iapLoadingDialog = null;
        }
    }
}
