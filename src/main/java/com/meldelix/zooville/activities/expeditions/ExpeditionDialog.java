/*
 * Runs an expedition as a slot-machine sequence of camps, each revealing three rewards fetched
 * through ExpeditionManager, whose fields hold the camp counts, the reward list and the state
 * flags so createContentView can rebuild the screen after recreation. startExpedition or
 * moveToNextCamp begins a camp, campSelected contacts the server, and replies come back through
 * the listener callbacks. populateRewardsCallbackSelector stores the rewards, loadAnimalDrawables
 * fetches animal snapshots, and refreshPrizeAdapterWithTimeRestriction reveals them once the
 * reply, the snapshots and a minimum wait are all done. The third slot's animation end calls
 * prizesFinishedLoading, which opens the flat-tire screen, the finish screen or the next-camp
 * buttons. Timeouts and failure callbacks refund and close through showWrongTurnDialog.
 */
package com.meldelix.zooville.activities.expeditions;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.Vibrator;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.meldelix.mobile.assets.ZMAssetsManager;
import com.meldelix.mobile.localization.ZMLocalization;
import com.meldelix.mobile.localization.ZMLocalizationObjectToken;
import com.meldelix.mobileville.enums.EntityRarityType;
import com.meldelix.mobileville.enums.EntitySubAnimalType;
import com.meldelix.mobileville.enums.QuestDataSubType;
import com.meldelix.mobileville.enums.ResourceType;
import com.meldelix.mobileville.iap.IapProduct;
import com.meldelix.mobileville.proto.ProtoEntity;
import com.meldelix.mobileville.proto.ProtoExpedition;
import com.meldelix.mobileville.proto.ProtoInventoryItem;
import com.meldelix.zooville.activities.ZooVilleGameActivity;
import com.meldelix.zooville.dialog.ZooDialogFragment;
import com.meldelix.zooville.entity.util.ZooVilleEntityUtil;
import com.meldelix.zooville.expedition.ExpeditionManager;
import com.meldelix.zooville.expedition.ExpeditionRewardsListener;
import com.meldelix.zooville.expedition.ExpeditionSlotMachineObject;
import com.meldelix.zooville.snapshot.SnapshotManager;
import com.meldelix.zooville.ui.ShieldedOnClickListener;
import com.meldelix.zooville.ui.components.BaseModalDialog;
import com.meldelix.zooville.ui.components.DialogFragmentUtil;
import com.meldelix.zooville.ui.payments.NotEnoughResourcesDialogHelper;
import com.meldelix.zooville.views.SlotMachineView;
import com.meldelix.zooville.views.TTFButton;
import com.meldelix.zooville.views.TTFButtonWithView;
import com.meldelix.zooville.views.TTFButtonWithViewLayout;
import com.meldelix.zooville.views.TTFTextView;
import com.meldelix.zooville.views.ViewPagerWithControls;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.andengine.R;
import org.andengine.util.debug.Debug;
import org.json.JSONObject;

/**
 * The dialog is also the manager's rewards listener. It registers itself in createContentView and
 * unregisters in onDismiss and showWrongTurnDialog, so server replies reach it only while its
 * views exist.
 */
public class ExpeditionDialog extends ZooDialogFragment implements ExpeditionRewardsListener
{
    // Tag used for logging.
    public static final String TAG = ExpeditionDialog.class.getSimpleName();
    
    // Static number of tumblers per camp - for now, three.
    private static final int TUMBLERS_PER_CAMP = 3;
    
    // Static number of camps total for an expedition that return a default count.
    public static final int DEFAULT_NUM_CAMPS = 4;
    
    // Minimum length to show the "reward" prizes in milliseconds.
    private static final int MIN_LENGTH_SHOW_PRIZES_MILLIS = 1000;
    
    /**
     * Taken from the controller in createContentView. Nearly every method reads and writes its
     * public fields, which means this fragment keeps almost no expedition state of its own.
     */
    private ExpeditionManager _em;
    
    // Expedition layout.
    private ViewGroup _campLayout;
    /**
     * Holds one page per visited camp, and each page shows that camp's three slot machines.
     */
    private ViewPagerWithControls _prizesViewPager;
    private ImageView _campImageView;
    
    // Quit now button.
    private ViewGroup _quitNowButtonLayout;
    private Button _quitNowButton;
    private TTFTextView _quitNowButtonTopTextView;
    private TTFTextView _quitNowButtonBottomTextView;

    // Continue button for expedition.
    private TTFButtonWithViewLayout _expeditionContinueButton;
    private TTFTextView _expeditionContinueButtonTextView;
    
    // Finish section - play again, or be done.
    private ViewGroup _expeditionFinishedLayout;
    private TTFButtonWithView _playAgainButton;
    private TTFTextView _playAgainButtonTopTextView;
    private ImageView _playAgainButtonCurrencyImageView;
    private TTFTextView _playAgainButtonBottomTextView;
    private TTFButton _doneButton;
    
    // Flat tire fix or walk section.
    private ViewGroup _flatTireLayout;
    private Button _fixFlatTireButton;
    private TTFTextView _fixFlatTireButtonTopTextView;
    private TTFTextView _fixFlatTireButtonBottomTextView;
    private TTFTextView _fixFlatTireOrButton;
    private Button _walkHomeButton;
    private TTFTextView _walkHomeButtonTopTextView;
    private TTFTextView _walkHomeButtonBottomTextView;
    
    // NPC Stuff
    private ImageView _npcImageView;
    private ImageView _speechBubbleExclamationImageView;
    private TTFTextView _speechBubbleLineOneTextView;
    private TTFTextView _speechBubbleLineTwoTextView;

    // Camp images.
    private ImageView[] _campPathImageViews;
    /**
     * One checkmark per possible camp. refreshCampCheckmarkImageViews shows the first
     * _numCampsVisited entries and hides the rest.
     */
    private List<ImageView> _campCheckmarkImageViews;
    
    // Prizes adapter.
    private PrizesPagerAdapter _adapter;
    /**
     * Set when a new camp page is about to appear. adapterFinishedUpdate consumes it once, on the
     * next pager update, to start the searching animation on that page.
     */
    private boolean _animateOnChange;

    // Handlers for the delayed slot animations and the minimum time results are shown.
    private Handler _handler;
    /**
     * Separate from _handler so onDismiss can remove the minimum-time runnable without touching
     * the slot animations.
     */
    private Handler _minTimeHandler;
    /**
     * Cleared each time waiting starts and set by _timeoutRunnable after
     * MIN_LENGTH_SHOW_PRIZES_MILLIS. It is one of the three conditions for revealing prizes.
     */
    private boolean _minTimeShowResultsElapsed;
    private Runnable _timeoutRunnable;
    
    // Delayed handlers for slot machine animations.
    private Runnable _firstSlotAnimationRunnable;
    private Runnable _secondSlotAnimationRunnable;
    private Runnable _thirdSlotAnimationRunnable;
    
    // Set when the dialog is recreated from a saved state.
    private boolean _reloadedView;
    
    /**
     * Snapshot bitmaps for animal rewards, keyed by reward object and filled by
     * loadAnimalDrawables. A reward with no entry is passed to setupPrizeView with a null bitmap.
     */
    private HashMap<ExpeditionSlotMachineObject, Bitmap> _animalDrawables;
    /**
     * Position in _currentRewardList up to which snapshots have been handled. Each load resumes
     * here, so earlier camps are not scanned again; only playAgain sets it back to zero.
     */
    private int _loadedAnimalDrawableIndex = 0;
    /**
     * True once loadAnimalDrawables has scanned to the end of the reward list. It is reset before
     * each camp's rewards are loaded.
     */
    private boolean _animalDrawablesLoaded;
    
    // Timer used to wait for a result from the server, but cancel it if it takes too long.
    private Timer _timeoutTimer;
    
    // SlotMachine holder class.
    private class SlotPageViewHolder
    {
        public SlotMachineView _slotOne;
        public SlotMachineView _slotTwo;
        public SlotMachineView _slotThree;
        
        /**
         * Constructor.
         * 
         * @param slotPage
         */
        public SlotPageViewHolder(ViewGroup slotPage)
        {
            _slotOne = (SlotMachineView) slotPage.findViewById(R.id.slot_one);
            _slotTwo = (SlotMachineView) slotPage.findViewById(R.id.slot_two);
            _slotThree = (SlotMachineView) slotPage.findViewById(R.id.slot_three);
        }
    }
    
    /**
     * Adapter that displays slots.
     */
    private class PrizesPagerAdapter extends PagerAdapter
    {
        private Context _context;
        /**
         * Starts at one so the first camp's page exists before any setNumberCamps call.
         */
        private int _numCamps = 1;
        
        /**
         * Constructor.
         * 
         * @param context
         */
        public PrizesPagerAdapter(Context context)
        {
            _context = context;
        }
        
        /**
         * Callers must follow this with notifyDataSetChanged for the pager to pick up the new
         * count.
         */
        public void setNumberCamps(int count)
        {
            this._numCamps = count;
        }
        
        @Override
        public int getCount()
        {
            return _numCamps;
        }
        
        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view == (LinearLayout)object;
        }

        @Override
        public void destroyItem(View collection, int position, Object view)
        {
            ((ViewPager)collection).removeView((LinearLayout)view);
        }
        
        @Override
        public Object instantiateItem(View collection, int position)
        {
            ViewGroup view = (ViewGroup)LayoutInflater.from(_context).inflate(R.layout.expedition_slot_machine_page, null);
            
            // Set id on output view as its index position.
            view.setId(position);
            
            SlotPageViewHolder holder = new SlotPageViewHolder(view);
            view.setTag(holder);
            
            // A page at or beyond the visited count keeps its inflated state, and
            // adapterFinishedUpdate animates it instead.
            if(position < _em._numCampsVisited)
            {
                if(_em._currentRewardList != null && _em._currentRewardList.size() == (_em._numCampsVisited * TUMBLERS_PER_CAMP))
                {
                    // For position 1 this reads entries 3, 4 and 5, the second camp's three
                    // tumblers.
                    ExpeditionSlotMachineObject obj = _em._currentRewardList.get((position * TUMBLERS_PER_CAMP));
                    holder._slotOne.setupPrizeView(obj, _controller, _animalDrawables.get(obj));
                    obj = _em._currentRewardList.get(((position * TUMBLERS_PER_CAMP) + 1));
                    holder._slotTwo.setupPrizeView(obj, _controller, _animalDrawables.get(obj));
                    obj = _em._currentRewardList.get(((position * TUMBLERS_PER_CAMP) + 2));
                    holder._slotThree.setupPrizeView(obj, _controller, _animalDrawables.get(obj));
                }

                // Passes false, -1 and no sound library, which shows the prize as it stands rather
                // than replaying the reveal used in showPrizes.
                holder._slotOne.displayPrizeView(false, -1, null);
                holder._slotTwo.displayPrizeView(false, -1, null);
                holder._slotThree.displayPrizeView(false, -1, null);
            }

            ((ViewPager)collection).addView(view, 0);

            return view;
        }
        
        /**
         * No adapter state is saved or restored; after recreation, createContentView rebuilds the
         * pages from the manager's fields.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader)
        {}

        @Override
        public Parcelable saveState()
        {
            return null;
        }

        @Override
        public void startUpdate(View collection)
        {}

        @Override
        public void finishUpdate(View collection)
        {
            adapterFinishedUpdate();
        }
    }
    
    /**
     * Static factory method that creates a new instance of the dialog and stores the arguments in the expedition manager.
     * 
     * @param expedition : The expedition being bought.
     * @param freeSpinTicket : Not null if this is a free spin ticket.
     * @param habitatEntity : The habitat the expedition was started from.
     * @param animalType : The animal type the expedition is searching for.
     * @param rarityType : The rarity the expedition is searching for.
     * @param em : The expedition manager holding the expedition state.
     * 
     * @return a new instance of the ExpeditionDialog
     */
    public static ExpeditionDialog newInstance(ProtoExpedition expedition, ProtoInventoryItem freeSpinTicket, ProtoEntity habitatEntity, EntitySubAnimalType animalType, EntityRarityType rarityType, ExpeditionManager em)
    {
        // No arguments Bundle is used; everything is stored on em. createContentView reads
        // _controller.getExpeditionManager(), so the values only reach the dialog when em is that
        // same manager.
        ExpeditionDialog instance = new ExpeditionDialog();
        
        em._expedition = expedition;
        em._freeSpinTicket = freeSpinTicket;
        // A provisional value; startExpedition recomputes the camp count from the free spin
        // ticket.
        em._numCamps = DEFAULT_NUM_CAMPS;
        em._habitatEntity = habitatEntity;
        em._animalType = animalType;
        em._rarityType = rarityType;

        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setStyle(STYLE_NO_FRAME, R.style.NoAndroidSoundsFullScreen);
        
        // Both handlers are created in onCreate, so they post to the thread running the fragment
        // lifecycle, and the timer thread relies on that to reach the UI.
        _handler = new Handler();
        _minTimeHandler = new Handler();
        _animalDrawables = new HashMap<ExpeditionSlotMachineObject, Bitmap>();
        
        // A non-null Bundle means the fragment is being recreated while the expedition's progress
        // is still held by the manager.
        if(savedInstanceState != null)
        {
            _reloadedView = true;
        }
    }
    
    /**
     * Re-enable the fix flat tire button when the dialog becomes visible again.
     */
    @Override
    public void onBecameVisible()
    {
        super.onBecameVisible();
        
        // The fix button opens InflateFlatTireDialog over this one. Re-enabling clicks when this
        // dialog shows again lets the player retry, for instance after closing that dialog without
        // paying.
        _fixFlatTireClickListener.reEnableClicks();
    }
    
    @Override
    public void onDestroy()
    {
        // Cancels the timer so its task cannot post showWrongTurnDialog after the fragment is
        // gone.
        cancelTimeoutTimer();
        
        super.onDestroy();
    }
    
    @Override
    protected View createContentView(LayoutInflater inflater)
    {
        // The listener is registered before startExpedition runs further down, because that call
        // sends the expedition and replies are delivered to it.
        _em = _controller.getExpeditionManager();
        _em.setRewardsCallbackListener(this);
        
        View view = inflater.inflate(R.layout.expedition_dialog, null, false);
        
        // Setup NPC stuff.
        _npcImageView = (ImageView) view.findViewById(R.id.expedition_npc_imageview);
        _speechBubbleExclamationImageView = (ImageView) view.findViewById(R.id.expedition_exclamation_imageview);
        _speechBubbleLineOneTextView = (TTFTextView) view.findViewById(R.id.expedition_speech_bubble_line_one);
        _speechBubbleLineTwoTextView = (TTFTextView) view.findViewById(R.id.expedition_speech_bubble_line_two);
        
        // Setup the viewpager.
        _campLayout = (ViewGroup) view.findViewById(R.id.expedition_camp_layout);
        _campImageView = (ImageView)view.findViewById(R.id.camp_image_view);
        // The three arrows are the paths between four camps, so the array has one slot fewer than
        // DEFAULT_NUM_CAMPS.
        _campPathImageViews = new ImageView[DEFAULT_NUM_CAMPS - 1];
        _campPathImageViews[0] = (ImageView)view.findViewById(R.id.camp_arrow_one_image_view);
        _campPathImageViews[1] = (ImageView)view.findViewById(R.id.camp_arrow_two_image_view);
        _campPathImageViews[2] = (ImageView)view.findViewById(R.id.camp_arrow_three_image_view);
        _campCheckmarkImageViews = new ArrayList<ImageView>(DEFAULT_NUM_CAMPS);
        _campCheckmarkImageViews.add((ImageView)view.findViewById(R.id.expedition_camp_checkmark_one));
        _campCheckmarkImageViews.add((ImageView)view.findViewById(R.id.expedition_camp_checkmark_two));
        _campCheckmarkImageViews.add((ImageView)view.findViewById(R.id.expedition_camp_checkmark_three));
        _campCheckmarkImageViews.add((ImageView)view.findViewById(R.id.expedition_camp_checkmark_four));
        
        // Setup Quit Now buttons.
        _quitNowButtonLayout = (ViewGroup) view.findViewById(R.id.expedition_quit_now_button_layout);
        // The clickable button is looked up inside its own layout because the continue button
        // layout uses the same child id.
        _quitNowButton = (Button) _quitNowButtonLayout.findViewById(R.id.button_with_view); 
        _quitNowButtonTopTextView = (TTFTextView) view.findViewById(R.id.expedition_quit_now_button_top_textview);
        _quitNowButtonBottomTextView = (TTFTextView) view.findViewById(R.id.expedition_quit_now_button_bottom_textview);
        
        // Setup Collect Expedition Button.
        _expeditionContinueButton = (TTFButtonWithViewLayout) view.findViewById(R.id.expedition_continue_button_layout);
        _expeditionContinueButtonTextView = (TTFTextView) view.findViewById(R.id.expedition_continue_button_textview);
        
        // Connect buttons to clicks.
        _quitNowButton.setOnClickListener(_quitNowClickListener);
        _expeditionContinueButton.findViewById(R.id.button_with_view).setOnClickListener(_expeditionContinueClickListener);

        // Setup Expeditin finished views.
        _expeditionFinishedLayout = (ViewGroup) view.findViewById(R.id.expedition_finished_layout);
        _playAgainButton = (TTFButtonWithView) view.findViewById(R.id.expedition_finished_again_button);
        _playAgainButton.setLinkedShiftableView(view.findViewById(R.id.expedition_finish_again_button_content_layout));
        _playAgainButtonTopTextView = (TTFTextView) view.findViewById(R.id.expedition_finished_again_button_top_textview);
        _playAgainButtonCurrencyImageView = (ImageView) view.findViewById(R.id.expedition_finished_again_currency_imageview);
        _playAgainButtonBottomTextView = (TTFTextView) view.findViewById(R.id.expedition_finished_again_button_bottom_textview);
        _doneButton = (TTFButton) view.findViewById(R.id.expedition_finished_done_button);
        
        // Click listeners.
        _playAgainButton.setOnClickListener(_playAgainClickListener);
        _doneButton.setOnClickListener(_doneClickListener);
        
        // Flat Tire section.
        _flatTireLayout = (ViewGroup) view.findViewById(R.id.expedition_flat_tire_layout);
        _fixFlatTireButton = (Button) view.findViewById(R.id.expedition_flat_tire_fix_button);
        _fixFlatTireButtonTopTextView = (TTFTextView) view.findViewById(R.id.expedition_flat_tire_button_top_textview);
        _fixFlatTireButtonBottomTextView = (TTFTextView) view.findViewById(R.id.expedition_flat_tire_button_bottom_textview);
        _fixFlatTireOrButton = (TTFTextView) view.findViewById(R.id.expedition_flat_tire_or_textview);
        _walkHomeButton = (Button) view.findViewById(R.id.expedition_walk_button);
        _walkHomeButtonTopTextView = (TTFTextView) view.findViewById(R.id.expedition_walk_button_top_textview);
        _walkHomeButtonBottomTextView = (TTFTextView) view.findViewById(R.id.expedition_walk_bottom_textview);
        
        _fixFlatTireButton.setOnClickListener(_fixFlatTireClickListener);
        _walkHomeButton.setOnClickListener(_walkHomeClickListener);

        _prizesViewPager = (ViewPagerWithControls) view.findViewById(R.id.expedition_prize_viewpager);
        ZMLocalization lm = _controller.getLocalizationManager();
        _playAgainButtonTopTextView.setText(lm.translate("Main", "ExpeditionSlotMachinePlayAgain"));
        _doneButton.setText(lm.translate("Main", "ExpeditionSlotMachinePlayAgainClose"));
        
        // These flat-tire texts are defaults. startExpedition and the reload branches below
        // overwrite them for every state except a flat tire.
        String titleString = lm.translate("Main", "ExpeditionSlotMachineObjectFlatTire");
        _titleTextView.setText(titleString);
        
        _speechBubbleExclamationImageView.setVisibility(View.VISIBLE);
        String topText = lm.translate("Main", "ExpeditionSlotMachineNPCFlatTireTitle");
        String bottomText = lm.translate("Main", "ExpeditionSlotMachineNPCFlatTireSubtext");
        _speechBubbleLineOneTextView.setText(topText);
        _speechBubbleLineTwoTextView.setText(bottomText);
        
        String fixTire1 = lm.translate("Main", "ExpeditionSlotMachineFlatTireFix");
        _fixFlatTireButtonTopTextView.setText(fixTire1);
        String fixTire2 = lm.translate("Main", "ExpeditionSlotMachineFlatTireFixSubtext");
        _fixFlatTireButtonBottomTextView.setText(fixTire2);
        
        String walkHome1 = lm.translate("Main", "ExpeditionSlotMachineFlatTireWalk");
        _walkHomeButtonTopTextView.setText(walkHome1);
        String walkHome2 = lm.translate("Main", "ExpeditionSlotMachineFlatTireWalkSubtext");
        _walkHomeButtonBottomTextView.setText(walkHome2);
        
        String orString = lm.translate("Main", "ExpeditionSlotMachineOr");
        _fixFlatTireOrButton.setText(orString); 
        
        // The image is only replaced when a resource with the habitat's avatar name exists;
        // otherwise the layout's default image stays.
        int npcResId = ZooVilleEntityUtil.getResourceId("npc_", _em._habitatEntity._npcAvatar, getResources());
        if(npcResId > 0)
        {
            _npcImageView.setImageResource(npcResId);
        }
        
        // The reload path rebuilds the pager from the manager's counts and then picks the screen
        // from its flags, without contacting the server.
        if(_reloadedView)
        {
            _adapter = new PrizesPagerAdapter(getActivity());
            _prizesViewPager.setViewPagerAdapter(_adapter);
            
            if(_em._walkedHome)
            {
                // After walking home the rewards were cut to one entry, and the page count is set
                // to zero here.
                _adapter.setNumberCamps(0);
                _prizesViewPager.getViewPager().setCurrentItem(0);
            }
            else
            {
                _adapter.setNumberCamps(_em._numCampsVisited);
                // Selects the last visited camp's page; for example, three visited camps give
                // pages 0 to 2 and selects page 2.
                _prizesViewPager.getViewPager().setCurrentItem(_em._numCampsVisited - 1);
            }
            
            _adapter.notifyDataSetChanged();
            
            // The flags are checked in priority order, so a stored flat tire wins over finished
            // and finished wins over waiting.
            if(_em._isStoppedByFlatTire)
            {
                moveToFlatTireState();
            }
            else if(_em._isFinished)
            {
                // Passes false because the rewards were already applied before recreation, and
                // collecting again would apply them twice.
                moveToFinishState(false);
            }
            else if(_em._isWaitingForResults)
            {
                // Hide the camp layout buttons while still waiting for results.
                setVisibilityCampLayoutButtons(false);
                // The outstanding server reply still arrives through the listener callbacks and
                // continues the flow from here.
                setupForCurrentCamp();
            }
            else
            {
                // The result for the current camp was already received, so this only re-shows the
                // buttons and labels for it.
                prizesFinishedLoading();
            }
        }
        else
        {
            startExpedition();
        }
        
        // Runs after both branches because startExpedition may change _numCamps from the ticket.
        setupCampLayout();
        
        return view;
    }
    
    @Override
    public void onDismiss(DialogInterface dialog)
    {
        // Cancel the delayed handler.
        _handler.removeCallbacks(_firstSlotAnimationRunnable);
        _handler.removeCallbacks(_secondSlotAnimationRunnable);
        _handler.removeCallbacks(_thirdSlotAnimationRunnable);
        
        // Only the most recently created minimum-time runnable is held, and that one is removed
        // here.
        _minTimeHandler.removeCallbacks(_timeoutRunnable);
        
        _em.removeRewardsCallbackListener();
        
        // Update the checkin button.
        if (_controller != null
            && _controller.getZooVilleGameActivity() != null
            && _controller.getZooVilleGameActivity() instanceof ZooVilleGameActivity)
        {
            _controller.getZooVilleGameActivity().updateCheckInButton();
            
            // Set the music back to default.
            _controller.getZooVilleGameActivity().getSoundLibrary().setMusic("zoo_ambience");
        }
        
        super.onDismiss(dialog);
    }
    
    /**
     * Setup the camp layout.
     */
    private void setupCampLayout()
    {
        // Camp counts 1 to 3 pick their own map, and any other value, including 0 or more than 4,
        // shows the four-camp map.
        int campResId = R.drawable.exped_map_camps_4;
        if(_em._numCamps == 1)
        {
            campResId = R.drawable.exped_map_camps_1;
        }
        else if(_em._numCamps == 2)
        {
            campResId = R.drawable.exped_map_camps_2;
        }
        else if(_em._numCamps == 3)
        {
            campResId = R.drawable.exped_map_camps_3;
        }
        
        _campImageView.setImageDrawable(getResources().getDrawable(campResId));
        // Requests a new layout pass because the map drawable can change size between expeditions.
        _campImageView.forceLayout();
    }
    
    /**
     * Resets the manager for a new run, sets the camp count, shows the first camp in its waiting
     * state, and sends the first request. Both a fresh dialog and playAgain use it.
     */
    private void startExpedition()
    {
        _controller.getZooVilleGameActivity().getSoundLibrary().setMusic("safari_loop");
        
        // Cleared so campSelected sends the expedition once for this run and not only roll
        // requests.
        _em._hasSentExpedition = false;
        _em._walkedHome = false;
        
        // Disable dialog cancellation.
        setCancelable(false);
        
        // Turn off back and close buttons.
        _backButton.setVisibility(View.GONE);
        _closeButton.setVisibility(View.GONE);
        
        // Set the number of camps based on the expedition ticket.
        if (_em._freeSpinTicket != null)
        {
            JSONObject ticketRequirements = _em._freeSpinTicket._requirements;
            // org.json optInt returns 0 for a value that is not a number, so a ticket with "rolls"
            // set to 2 gives two camps, while a non-numeric value gives zero.
            if (ticketRequirements != null && ticketRequirements.has("rolls"))
            {
                _em._numCamps = ticketRequirements.optInt("rolls");
                Log.e(TAG, " no of camps: " + _em._numCamps);
            }
            else
            {
                Log.e(TAG, "Free spin ticket rolls data wasn't defined!");
                _em._numCamps = DEFAULT_NUM_CAMPS;
            }
        }
        else
        {
            _em._numCamps = DEFAULT_NUM_CAMPS;
        }

        // Load the path imagery.
        _campPathImageViews[0].setImageDrawable(getResources().getDrawable(R.drawable.exped_map_arrow1_1_off));
        // Arrow 2 is blank for two camps or fewer, and arrow 3 for three or fewer. For example,
        // with three camps only the first two arrows are drawn.
        _campPathImageViews[1].setImageDrawable(_em._numCamps <= 2 ? null : getResources().getDrawable(R.drawable.exped_map_arrow2_1_off));
        _campPathImageViews[2].setImageDrawable(_em._numCamps <= 3 ? null : getResources().getDrawable(R.drawable.exped_map_arrow3_1_off));
        
        // Zero first, so refreshCampCheckmarkImageViews hides every checkmark; then 1, because the
        // first camp is entered right away.
        _em._numCampsVisited = 0;
        refreshCampCheckmarkImageViews();
        
        _em._numCampsVisited = 1;
        
        // Reset indexes.
        _em._currentSlotMachineRewardIndexWithFlatTire = -1;
        
        // Clear any flat tire state.
        _em._isStoppedByFlatTire = false;
        _em._isFinished = false;
        
        // Setup the labeling.
        _speechBubbleExclamationImageView.setVisibility(View.GONE);
        String topText = _controller.getLocalizationManager().translate("Main", "ExpeditionSlotMachineNPCMessageSearching", "number", _em._numCampsVisited);
        _speechBubbleLineOneTextView.setText(topText);
        _speechBubbleLineTwoTextView.setText("");
        
        String titleString = _controller.getLocalizationManager().translate("Main", "ExpeditionSlotMachineDefaultTitle");
        _titleTextView.setText(titleString);
        
        // Replace image.
        _titleImageView.setImageDrawable(ZooVilleEntityUtil.getResourceDrawable("expedition_icons_", _em._habitatEntity.getIcon(), getResources()));
        
        _campLayout.setVisibility(View.VISIBLE);
        _flatTireLayout.setVisibility(View.GONE);
        _expeditionFinishedLayout.setVisibility(View.GONE);
        
        // Hides the buttons, blocks paging, and starts the minimum display clock for the first
        // camp.
        setIsWaitingForResults(true);
        
        // The next pager update pass will start the searching animation on page 0.
        _animateOnChange = true;
        
        // Load up the view pager.
        if(_em._currentRewardList != null)
        {
            _em._currentRewardList.clear();
        }
        else
        {
            _em._currentRewardList = new ArrayList<ExpeditionSlotMachineObject>();
        }
        // On the first run the adapter is created with its default of one page. On a replay it is
        // reset to one page and the pager returns to page 0.
        if(_adapter == null)
        {
            _adapter = new PrizesPagerAdapter(getActivity());
            _prizesViewPager.setViewPagerAdapter(_adapter);
        }
        else
        {
            _adapter.setNumberCamps(1);
            _prizesViewPager.getViewPager().setCurrentItem(0);
            _adapter.notifyDataSetChanged();
        }
        
        setVisibilityCampLayoutButtons(false);
        
        // Camp 1 is selected here, which starts the timeout timer and sends the expedition.
        campSelected(_em._numCampsVisited);
    }
    
    /**
     * Replays the expedition at full price. The ticket, cached snapshots, snapshot index and pager
     * views are cleared first, and a new run only starts when the player can afford the
     * expedition's resource type.
     */
    private void playAgain()
    {
        // Remove the free spin ticket.
        _em._freeSpinTicket = null;
        // Dropping the ticket makes the replay use DEFAULT_NUM_CAMPS, and the next run is priced
        // instead of free.
        _animalDrawables.clear();
        _loadedAnimalDrawableIndex = 0;
        _prizesViewPager.cleanupViews();

        boolean playerCanBuyExpedition;
        // Each currency has its own affordability check, shortfall dialog and purchase sound. This
        // method only checks and plays the sound.
        switch (_em._expedition.getResourceType())
        {
            case GOLD:
                playerCanBuyExpedition = _controller.canAffordWithGold(_em._expedition._goldCost, 1);
                if (playerCanBuyExpedition == false)
                {
                    NotEnoughResourcesDialogHelper.showNotEnoughCoinsDialog(getActivity(),
                                                                            getFragmentManager(),
                                                                            _controller.getLocalizationManager());
                }
                else
                {
                    // Play the buy sound.
                    _controller.playSound("purchase_coin");
                }
                break;
            case CASH:
                playerCanBuyExpedition = _controller.canAffordWithCash(_em._expedition._cashCost, 1);
                if (playerCanBuyExpedition == false)
                {
                    // Get best fit product.
                    IapProduct bestFitProduct = _controller.getBestFitIapProduct(_em._expedition._cashCost);

                    NotEnoughResourcesDialogHelper.showNotEnoughCashDialog(getActivity(),
                                                                           getFragmentManager(),
                                                                           _controller, bestFitProduct);
                }
                else
                {
                    // Play the buy sound.
                    _controller.playSound("purchase_prem");
                }
                break;
            case HEART:
                playerCanBuyExpedition = _controller.canAffordWithLove(_em._expedition._loveCost, 1);
                if (playerCanBuyExpedition == false)
                {
                    NotEnoughResourcesDialogHelper.showNotEnoughHeartsDialog(getActivity(),
                                                                             getFragmentManager(), _controller);
                }
                else
                {
                    // Play the buy sound.
                    _controller.playSound("purchase_balloon");
                }
                break;
            // A resource type other than gold, cash or hearts shows the coin shortfall dialog and
            // never starts a run.
            default:
                NotEnoughResourcesDialogHelper.showNotEnoughCoinsDialog(getActivity(),
                                                                        getFragmentManager(),
                                                                        _controller.getLocalizationManager());
                playerCanBuyExpedition = false;
                break;
        }

        
        if (playerCanBuyExpedition)
        {
            startExpedition();
            // The map is refreshed because the camp count may have changed once the ticket was
            // removed.
            setupCampLayout();
        }
    }
    
    /**
     * Starts the timer before any request. Camp 1 sends the expedition, and its completion
     * callback sendExpeditionCompleted then rolls camp 1. Later camps, such as camp 2, roll
     * directly with rollRewards(2).
     */
    private void campSelected(int campNum)
    {
        startTimeoutTimer();
        
        if(!_em._hasSentExpedition)
        {
            _em.sendExpedition();
        }
        
        // Roll rewards directly for every camp after the first.
        if(campNum > 1)
        {
            _em.rollRewards(campNum);
        }
    }
    
    /**
     * Resets the NPC bubble to the searching message for the camp number now stored in the
     * manager.
     */
    private void setupForCurrentCamp()
    {
        _speechBubbleExclamationImageView.setVisibility(View.GONE);
        String topText = _controller.getLocalizationManager().translate("Main", "ExpeditionSlotMachineNPCMessageSearching", "number", _em._numCampsVisited);
        _speechBubbleLineOneTextView.setText(topText);
        _speechBubbleLineTwoTextView.setText("");
    }
    
    /**
     * Increments first, so the label, the page count and the roll request all use the new camp
     * number; going from camp 1 to 2 gives two pages and rollRewards(2).
     */
    private void moveToNextCamp()
    {
        _em._numCampsVisited++;
        
        setupForCurrentCamp();
        
        setIsWaitingForResults(true);
        
        // adapterFinishedUpdate selects page _numCampsVisited - 1 and starts its animation when
        // this flag is set.
        _animateOnChange = true;

        // Update adapter.
        _adapter.setNumberCamps(_em._numCampsVisited);
        _adapter.notifyDataSetChanged();
        _prizesViewPager.getViewPager().setCurrentItem(_em._numCampsVisited);
        
        // Inform the server.
        campSelected(_em._numCampsVisited);
    }
    
    /**
     * Used when the player quits at a camp or the last camp finishes, so the rewards are applied.
     */
    private void moveToFinishState()
    {
        moveToFinishState(true);
    }
    
    /**
     * Switches to the finish screen: marks the run finished, restores cancellation, shows a title
     * built from the number of rewards collected, and fills the play-again button with the price.
     * Rewards are applied only when collectRewards is true.
     */
    private void moveToFinishState(boolean collectRewards)
    {
        _em._isFinished = true;
        
        // Play end expedition sound.
        _controller.playSound("safari_win");

        // Re-enable dialog cancellation.
        setCancelable(true);
        
        // Turn on back and close buttons.
        _backButton.setVisibility(View.VISIBLE);
        _closeButton.setVisibility(View.VISIBLE);
        
        // Set the top message.
        ZMLocalizationObjectToken token = _controller.getLocalizationManager().translateToken("Main", "ExpeditionReward", _em._currentRewardList.size());
        String titleString = _controller.getLocalizationManager().translate("Main",
                                                                            "ExpeditionSlotMachineCollectedTitle",
                                                                            "number",
                                                                            _em._currentRewardList.size(),
                                                                            "item",
                                                                            token);
        _titleTextView.setText(titleString);
        _titleImageView.setImageResource(R.drawable.icon_exped_collect);
        _speechBubbleExclamationImageView.setVisibility(View.GONE);

        if (_em._walkedHome)
        {
            _speechBubbleExclamationImageView.setVisibility(View.GONE);
            String topText = _controller.getLocalizationManager().translate("Main", "ExpeditionSlotMachineNPCTooBadHeader");
            String bottomText = _controller.getLocalizationManager().translate("Main", "ExpeditionSlotMachineNPCTooBadSubheader");
            _speechBubbleLineOneTextView.setText(topText);
            _speechBubbleLineTwoTextView.setText(bottomText);
        }
        else
        {
            String topText = _controller.getLocalizationManager().translate("Main", "ExpeditionSlotMachineNPCCongratsHeader");
            String bottomText = _controller.getLocalizationManager().translate("Main", "ExpeditionSlotMachineNPCCongratsSubheader");
            _speechBubbleLineOneTextView.setText(topText);
            _speechBubbleLineTwoTextView.setText(bottomText);
        }
        
        // Put ticket information.
        Drawable resourceDrawable = null;
        int amount = 0;

        // The play-again price depends on the expedition's currency. Other types leave the amount
        // at 0 and keep the current currency icon.
        switch (_em._expedition.getResourceType())
        {
            case GOLD:
                amount = _em._expedition._goldCost;
                resourceDrawable = getResources().getDrawable(R.drawable.uitoolkit_ui_cost_igc);
                break;
            case CASH:
                amount = _em._expedition._cashCost;
                resourceDrawable = getResources().getDrawable(R.drawable.uitoolkit_ui_cost_pc);
                break;
            case HEART:
                amount = _em._expedition._loveCost;
                resourceDrawable = getResources().getDrawable(R.drawable.uitoolkit_ui_cost_sc);
                break;
            default:
                break;
        }
        
        // Update play again button bottom text with cost.
        _playAgainButtonBottomTextView.setText(String.valueOf(amount));

        if(resourceDrawable != null)
        {
            _playAgainButtonCurrencyImageView.setImageDrawable(resourceDrawable);
        }
        
        // Set up the buttons.
        _campLayout.setVisibility(View.GONE);
        _flatTireLayout.setVisibility(View.GONE);
        _expeditionFinishedLayout.setVisibility(View.VISIBLE);
        
        // Re-enable clicks.
        _playAgainClickListener.reEnableClicks();
        
        // Remember that an expedition was completed.
        _controller.getUserSettings().setBoolean("completedExpedition", true);
        
        // Apply the rewards, unless we flat tired out.
        if(collectRewards)
        {
            collectRewards();
        }
    }
    
    /**
     * Shows the choice between paying to fix the tire and walking home. It needs a live activity
     * for the vibrator service, and Vibrator.vibrate takes a duration in milliseconds.
     */
    private void moveToFlatTireState()
    {
        // Vibrate the phone.
        Vibrator vibrator = (Vibrator)getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(400);

        // Load up the flat tire.
        String titleString = _controller.getLocalizationManager().translate("Main", "ExpeditionSlotMachineObjectFlatTire");
        _titleTextView.setText(titleString);
        
        // Show exclamation bubble
        _speechBubbleExclamationImageView.setVisibility(View.VISIBLE);
        
        String topText = _controller.getLocalizationManager().translate("Main", "ExpeditionSlotMachineNPCFlatTireTitle");
        String bottomText = _controller.getLocalizationManager().translate("Main", "ExpeditionSlotMachineNPCFlatTireSubtext");
        _speechBubbleLineOneTextView.setText(topText);
        _speechBubbleLineTwoTextView.setText(bottomText);
        
        // Setup the layouts.
        _campLayout.setVisibility(View.GONE);
        _flatTireLayout.setVisibility(View.VISIBLE);
        _expeditionFinishedLayout.setVisibility(View.GONE);
        
        // Re-enable the walk home button.
        _walkHomeClickListener.reEnableClicks();
    }
    
    /**
     * Always hides the camp buttons and sets paging to the opposite of waiting. When waiting
     * starts, it also restarts the minimum display clock.
     */
    private void setIsWaitingForResults(boolean isWaiting)
    {
        setVisibilityCampLayoutButtons(false);

        _em._isWaitingForResults = isWaiting;
        
        // Determine whether scrolling should be allowed.
        _prizesViewPager.setUserInteraction(!isWaiting);

		if(isWaiting)
		{
		    _minTimeShowResultsElapsed = false;
		    // Example: a reply ready after 300 ms is held until this runs at 1000 ms and calls the
		    // refresh again. A reply after 2000 ms finds the flag already set and is shown at
		    // once.
		    _timeoutRunnable = new Runnable()
		    {
                @Override
                public void run()
                {
                    _minTimeShowResultsElapsed = true;
                    refreshPrizeAdapterWithTimeRestriction();
                }
		        
		    };
            _minTimeHandler.postDelayed(_timeoutRunnable, MIN_LENGTH_SHOW_PRIZES_MILLIS);
		}
    }
    
    /**
     * Shows one checkmark per visited camp and advances the path arrows. Arrow k shows its _1_off
     * image until camp k+2 is current, _2_arrow while it is, and _3_on after that; arrows beyond
     * the camp count stay blank.
     */
    private void refreshCampCheckmarkImageViews()
    {
        for(int i = 0; i < _campCheckmarkImageViews.size(); i++)
        {
            _campCheckmarkImageViews.get(i).setVisibility((i < _em._numCampsVisited) ? View.VISIBLE : View.GONE);
        }
        
        // Update the path arrows for the camps visited so far.
        if(_em._numCampsVisited == 1)
        {
            _campPathImageViews[0].setImageDrawable(getResources().getDrawable(R.drawable.exped_map_arrow1_1_off));
            _campPathImageViews[1].setImageDrawable(_em._numCamps <= 2 ? null : getResources().getDrawable(R.drawable.exped_map_arrow2_1_off));
            _campPathImageViews[2].setImageDrawable(_em._numCamps > 3 ? getResources().getDrawable(R.drawable.exped_map_arrow3_1_off) : null);
        }
        else if(_em._numCampsVisited == 2)
        {
            _campPathImageViews[0].setImageDrawable(getResources().getDrawable(R.drawable.exped_map_arrow1_2_arrow));
            _campPathImageViews[1].setImageDrawable(_em._numCamps <= 2 ? null : getResources().getDrawable(R.drawable.exped_map_arrow2_1_off));
            _campPathImageViews[2].setImageDrawable(_em._numCamps > 3 ? getResources().getDrawable(R.drawable.exped_map_arrow3_1_off) : null);
        }
        else if(_em._numCampsVisited == 3)
        {
            _campPathImageViews[0].setImageDrawable(getResources().getDrawable(R.drawable.exped_map_arrow1_3_on));
            _campPathImageViews[1].setImageDrawable(_em._numCamps <= 2 ? null : getResources().getDrawable(R.drawable.exped_map_arrow2_2_arrow));
            _campPathImageViews[2].setImageDrawable(_em._numCamps > 3 ? getResources().getDrawable(R.drawable.exped_map_arrow3_1_off) : null);
        }
        else if(_em._numCampsVisited == 4)
        {
            _campPathImageViews[0].setImageDrawable(getResources().getDrawable(R.drawable.exped_map_arrow1_3_on));
            _campPathImageViews[1].setImageDrawable(_em._numCamps <= 2 ? null : getResources().getDrawable(R.drawable.exped_map_arrow2_3_on));
            _campPathImageViews[2].setImageDrawable(_em._numCamps > 3 ? getResources().getDrawable(R.drawable.exped_map_arrow3_2_arrow) : null);
        }
    }
    
    /**
     * The quit and continue buttons are always shown or hidden together, and showing them
     * re-enables their clicks for the next choice.
     */
    private void setVisibilityCampLayoutButtons(boolean viewVisibility)
    {
        _quitNowButtonLayout.setVisibility(viewVisibility ? View.VISIBLE : View.GONE);
        _expeditionContinueButton.setVisibility(viewVisibility ? View.VISIBLE : View.GONE);

        if(viewVisibility)
        {
            _quitNowClickListener.reEnableClicks();
            _expeditionContinueClickListener.reEnableClicks();
        }
    }
    
    /**
     * Counts every entry in the reward list, so after two camps the button shows 6. A paid tire
     * fix keeps the count, because the flat tire entry is later replaced in place.
     */
    private void updateQuitNowButtonCount()
    {
        String buttonBottomText = _controller.getLocalizationManager().translate("Main", "ExpeditionSlotMachineCollectButtonSubtitle", "number", _em._currentRewardList.size());
        _quitNowButtonBottomTextView.setText(buttonBottomText);
    }
    
    /**
     * Runs after a camp's reveal ends, or on reload once results exist. It updates the checkmarks
     * and buttons and then moves to the flat-tire screen, to the finish screen when the last camp
     * is done, or to the prompt for the next camp.
     */
    private void prizesFinishedLoading()
    {
        // Update common areas, state - show quit now button and continue expedition button.
        setIsWaitingForResults(false);
        
        refreshCampCheckmarkImageViews();
        // The buttons are shown before the flat-tire branch, so they are already visible when
        // setRewardForFlatTireInflate shows the camp layout again.
        setVisibilityCampLayoutButtons(true);

        if (_em._isStoppedByFlatTire)
        {
            // Play the flat tire sound.
            _controller.playSound("flat_tire");
            
            moveToFlatTireState();
        }
        else
        {
            // Play the end expedition sound.
            _controller.playSound("safari_win");

            // Only an exact match finishes the run; for example, with four camps, reaching camp 4
            // finishes and camp 3 waits for the player.
            if(_em._numCamps == _em._numCampsVisited)
            {
                // Automatically move to the finish state since we have no other option.
                moveToFinishState();
            }
            else
            {
                // Still have camps left, customize the dialog.
                String titleString = _controller.getLocalizationManager().translate("Main", "ExpeditionSlotMachineCampTitle", "prizeCount", (_em._numCampsVisited * TUMBLERS_PER_CAMP));
                _titleTextView.setText(titleString);
                
                _speechBubbleExclamationImageView.setVisibility(View.GONE);
                // Builds the key suffix from the camp number, for example "Ordinal2", and passes
                // it as the ordinal parameter.
                String ordinalText = "Ordinal" + _em._numCampsVisited;
                String topText = _controller.getLocalizationManager().translate("Main", "ExpeditionSlotMachineNPCMessageTitle", 
                                                                                "ordinal", ordinalText);
                String bottomText = _controller.getLocalizationManager().translate("Main", "ExpeditionSlotMachineNPCMessageSubText", 
                                                                                   "number", _em._numCampsVisited);
                _speechBubbleLineOneTextView.setText(topText);
                _speechBubbleLineTwoTextView.setText(bottomText);
                
                // Update the collect button.
                String buttonTopText = _controller.getLocalizationManager().translate("Main", "ExpeditionSlotMachineCollectButtonTitle");
                _quitNowButtonTopTextView.setText(buttonTopText);
                updateQuitNowButtonCount();
                
                // Update button label for more camps
                String buttonText = _controller.getLocalizationManager().translate("Main", "ExpeditionSlotMachineNextCampButton");
                _expeditionContinueButtonTextView.setText(buttonText);
            }
        }
    }
    
    /**
     * Acts once per flag. It selects the current camp's page and starts binocular animations on
     * its three slots. If the page cannot be found by id yet, the flag is still cleared and
     * nothing is animated.
     */
    private void adapterFinishedUpdate()
    {
        if(_animateOnChange)
        {
            _animateOnChange = false;
            
            // Animation.
            _prizesViewPager.getViewPager().setCurrentItem(_em._numCampsVisited - 1);
            ViewPager viewPager = _prizesViewPager.getViewPager();
            View aview = viewPager.findViewById(_em._numCampsVisited - 1);

            if(aview != null)
            {
                // Ensure that all of the slots are displayed.
                ((SlotMachineView)aview.findViewById(R.id.slot_one)).setVisibility(View.VISIBLE);
                ((SlotMachineView)aview.findViewById(R.id.slot_two)).setVisibility(View.VISIBLE);
                ((SlotMachineView)aview.findViewById(R.id.slot_three)).setVisibility(View.VISIBLE);
                
                // Start the searching animation on every slot.
                ((SlotMachineView)aview.findViewById(R.id.slot_one)).startAnimatingBinoculars();
                ((SlotMachineView)aview.findViewById(R.id.slot_two)).startAnimatingBinoculars();
                ((SlotMachineView)aview.findViewById(R.id.slot_three)).startAnimatingBinoculars();
            }
        }
    }
    
    /**
     * Attached to the third slot in showPrizes, so a camp counts as loaded only after its last
     * tumbler stops.
     */
    private SlotMachineView.SlotMachineAnimationDidEndListener _slotMachineCampThreeListener
    = new SlotMachineView.SlotMachineAnimationDidEndListener()
    {
        @Override
        public void didFinish()
        {
            setIsWaitingForResults(false);
            
            prizesFinishedLoading();
        }
    };
    
    /**
     * Ends the run at the current camp and applies what has been won so far.
     */
    ShieldedOnClickListener _quitNowClickListener = new ShieldedOnClickListener()
    {
        @Override
        public void onClickImpl(View v)
        {
            // Play the quit now sound.
            _controller.playSound("safari_quit");
            
            moveToFinishState();
        }
    };
    
    /**
     * Leaves the current rewards in place and starts the next camp's request.
     */
    ShieldedOnClickListener _expeditionContinueClickListener = new ShieldedOnClickListener()
    {
        @Override
        public void onClickImpl(View v)
        {
            // Play the more button sound.
            _controller.playSound("safari_more");
            
            moveToNextCamp();
        }
    };
    
    /**
     * The listener's clicks are re-enabled by moveToFinishState, so a failed affordability check
     * keeps the button shielded until the finish screen appears again.
     */
    ShieldedOnClickListener _playAgainClickListener = new ShieldedOnClickListener()
    {
        @Override
        public void onClickImpl(View v)
        {
            playAgain();
        }
    };
    
    /**
     * Looks at the entry below the top of the back stack. With four entries it reads index 2; if
     * that is ExpeditionPurchaseDialog, it pops inclusively from there and removes the purchase
     * dialog along with this one. Math.max keeps the index at 0 for counts of 0 or 1.
     */
    View.OnClickListener _doneClickListener = new ShieldedOnClickListener()
    {
        @Override
        public void onClickImpl(View v)
        {
            // Pop back past the purchase dialog if it opened this one, otherwise just close this dialog.
            int backStackCount = getActivity().getSupportFragmentManager().getBackStackEntryCount();
            FragmentManager.BackStackEntry entry = getActivity().getSupportFragmentManager().getBackStackEntryAt(Math.max(0, backStackCount-2));
            // Fewer than three entries, or another dialog below, means only this dialog is closed.
            if(!entry.getName().equalsIgnoreCase(ExpeditionPurchaseDialog.class.getSimpleName()) || (backStackCount < 3))
            {
                // Just kill the fragment.
                dismiss();
            }
            else
            {
                // Pop off the backstack.
                entry = getActivity().getSupportFragmentManager().getBackStackEntryAt(backStackCount-2);
                getActivity().getSupportFragmentManager().popBackStack(entry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        }
    };
    
    /**
     * Opens the purchase dialog for inflating the tire. Its callback reports the chosen currency,
     * and the manager then requests a replacement for the flat tire tumbler at the current camp.
     */
    ShieldedOnClickListener _fixFlatTireClickListener = new ShieldedOnClickListener()
    {
        @Override
        public void onClickImpl(View v)
        {
            InflateFlatTireDialog dialog = InflateFlatTireDialog.newInstance(_em._expedition, new ExpeditionInflateTireListener()
            {
                @Override
                public void paidForFlatTireInflation(ResourceType currency)
                {
                    performZTrackForFlatTire("collected");
                    
                    // Set the label.
                    String topText = _controller.getLocalizationManager().translate("Main", "ExpeditionSlotMachineNPCMessageFixing");
                    _speechBubbleLineOneTextView.setText(topText);
                    _speechBubbleLineTwoTextView.setText("");
                    updateQuitNowButtonCount();
                    // The camp layout stays hidden until the replacement arrives, and
                    // setRewardForFlatTireInflate shows it again.
                    _flatTireLayout.setVisibility(View.GONE);

                    // Call down to the expedition manager on the server.
                    _em.inflateFlatTireWithCurrency(currency, _em._numCampsVisited, _em._currentSlotMachineRewardIndexWithFlatTire);
                    
                    _em._isWaitingForResults = true;
                }
            });
            
            // Spawn the dialog fragment.
            DialogFragmentUtil.spawnDialogFragment(dialog, getActivity().getSupportFragmentManager());
        }
    };
    
    /**
     * Gives up after a flat tire. The manager returns one kept reward, the reward list and the
     * pager shrink to that single item on page 0, and the run finishes without collectRewards.
     */
    ShieldedOnClickListener _walkHomeClickListener = new ShieldedOnClickListener()
    {
        @Override
        public void onClickImpl(View v)
        {
            performZTrackForFlatTire("walked_home");

            _em._isStoppedByFlatTire = false;
            _em._walkedHome = true;
            
            // Get the single reward kept after giving up.
            ExpeditionSlotMachineObject obj = _em.giveUpOnFlatTireAtCampNumber(_em._numCampsVisited);
            
            // The purchase quest is credited here because collectRewards, which normally credits
            // it, is skipped on this path.
            _controller.updateQuest(QuestDataSubType.PURCHASE_EXPEDITION, _em._expedition._objectId, null);
            
            // Swap out contents.
            _em._currentRewardList.clear();
            _em._currentRewardList.add(obj);
            
            // Update adapter.
            _adapter.setNumberCamps(1);
            _adapter.notifyDataSetChanged();
            _prizesViewPager.getViewPager().setCurrentItem(0);
            
            ViewPager viewPager = _prizesViewPager.getViewPager();
            View aview = viewPager.findViewById(0);
            // Page 0 is found through its id, which instantiateItem set from its position, and its
            // holder through the tag.
            SlotPageViewHolder holder = (SlotPageViewHolder)aview.getTag();
            
            holder._slotOne.setVisibility(View.VISIBLE);
            holder._slotOne.setupPrizeView(obj, _controller, _animalDrawables.get(obj));
            // The kept reward appears without a reveal animation, and the other two slots are
            // hidden.
            holder._slotOne.displayPrizeView(false, -1, null);
            holder._slotTwo.setVisibility(View.GONE);
            holder._slotThree.setVisibility(View.GONE);
            
            // Finish the expedition without collecting the rewards.
            moveToFinishState(false);
        }
    };
    
    /**
     * Receives a camp's rolled rewards. Expeditions with a version above zero read one list per
     * tumbler and take its first entry; version zero takes the manager's combined list. Fewer than
     * three results refund and close the dialog.
     */
    @Override
    public void populateRewardsCallbackSelector()
    {
        cancelTimeoutTimer();
        
        // Received rewards from the server.
        _em._isWaitingForResults = false;
        
        List<ExpeditionSlotMachineObject> slotMachineItems = null;
        // If version 0, we can just get all 3 but if version > 0, we have to get individual sets for each slot machine
        if ( _em._expedition._version > 0 )
        {
            // Grab across camps.
            List<ExpeditionSlotMachineObject> tempArray1 = _em.getSlotMachineObjectsByCampNum(_em._numCampsVisited, 0);
            List<ExpeditionSlotMachineObject> tempArray2 = _em.getSlotMachineObjectsByCampNum(_em._numCampsVisited, 1);
            List<ExpeditionSlotMachineObject> tempArray3 = _em.getSlotMachineObjectsByCampNum(_em._numCampsVisited, 2);
            
            // All three per-tumbler lists must be non-empty; otherwise slotMachineItems stays null
            // and the dialog closes.
            if(tempArray1 != null && tempArray1.size() > 0 && tempArray2 != null && tempArray2.size() > 0 && tempArray3 != null && tempArray3.size() > 0)
            {
                slotMachineItems = new ArrayList<ExpeditionSlotMachineObject>(TUMBLERS_PER_CAMP);
                slotMachineItems.add(tempArray1.get(0));
                slotMachineItems.add(tempArray2.get(0));
                slotMachineItems.add(tempArray3.get(0));
            }
        }
        else
        {
            // Grab from global un-indexed array.
            slotMachineItems = _em.getSlotMachineObjects();
        }
        
        if(slotMachineItems == null || slotMachineItems.size() < TUMBLERS_PER_CAMP)
        {
            Log.e(TAG, "Stuff went wrong, put a breakpoint here to debug!");
            showWrongTurnDialog();
        }
        else
        {
            if(slotMachineItems != null && slotMachineItems.size() >= TUMBLERS_PER_CAMP)
            {
                // Checks from the last tumbler back, so with flat tires in tumblers 0 and 2 the
                // stored index is 2. Only one index is recorded per camp.
                if(slotMachineItems.get(2)._isFlatTire)
                {
                    _em._currentSlotMachineRewardIndexWithFlatTire = 2;
                    _em._isStoppedByFlatTire = true;
                }
                else if(slotMachineItems.get(1)._isFlatTire)
                {
                    _em._currentSlotMachineRewardIndexWithFlatTire = 1;
                    _em._isStoppedByFlatTire = true;
                }
                else if(slotMachineItems.get(0)._isFlatTire)
                {
                    _em._currentSlotMachineRewardIndexWithFlatTire = 0;
                    _em._isStoppedByFlatTire = true;
                }
            }
            
            // Append this camp's three rewards and load their drawables.
            _em._currentRewardList.add(slotMachineItems.get(0));
            _em._currentRewardList.add(slotMachineItems.get(1));
            _em._currentRewardList.add(slotMachineItems.get(2));
            
            _animalDrawablesLoaded = false;
            
            // When no new reward needs a snapshot, this finishes at once, sets the loaded flag and
            // calls the refresh itself; otherwise a snapshot callback finishes it later.
            loadAnimalDrawables();

            // Load the prizes on this current camp.
            if(!_animalDrawablesLoaded)
            {
                refreshPrizeAdapterWithTimeRestriction();
            }
        }
    }

    /**
     * Walks the reward list from _loadedAnimalDrawableIndex and requests a snapshot for the first
     * animal without a cached bitmap. The callback stores it, advances and calls this method
     * again, so snapshots load one at a time until the end of the list marks them loaded.
     */
    private void loadAnimalDrawables()
    {
        // Grab the right snapshot.
        boolean foundAnimal = false;
        ExpeditionSlotMachineObject obj = null;

        // Example: with index 3, a flat tire at 3 and a non-animal at 4 are skipped, and an
        // uncached animal at 5 stops the loop with the index still at 5.
        for(int i = _loadedAnimalDrawableIndex; i < _em._currentRewardList.size(); i++)
        {
            obj = _em._currentRewardList.get(i);

            if(obj._isFlatTire)
            {
                _loadedAnimalDrawableIndex++;
                
                continue;
            }

            boolean isAnimal = false;
            // Entries without an item type, such as unresolved rewards, count as non-animals and
            // are skipped.
            if(obj._itemTypeForObject == null)
            {
                isAnimal = false;
            }
            else
            {
                isAnimal = obj._itemTypeForObject.isZooAnimal();
            }

            if(isAnimal)
            {
                // Check if we've already loaded the bitmap for it.
                Bitmap bitmap = _animalDrawables.get(obj);
                if(bitmap != null)
                {
                    // An animal already cached, for example the same object seen again, is skipped
                    // without another request.
                    _loadedAnimalDrawableIndex++;
                }
                else
                {
                    // The index is not advanced on break, so the callback can store the bitmap
                    // under the entry that is still at the index.
                    foundAnimal = true;

                    // Exit to load up attributes.
                    break;
                }
            }
            else
            {
                _loadedAnimalDrawableIndex++;
            }
        }

        if(foundAnimal && obj != null)
        {
            try
            {
                // Grab snapshot.
                SnapshotManager snapshotManager = getSnapshotManager();
                if (snapshotManager != null)
                {
                    snapshotManager.getSnapshot(
                        obj._itemTypeForObject,
                        obj._animalGenetics,
                        false,
                        true,
                        false,
                        new SnapshotManager.ISnapshotCallback()
                        {
                            @Override
                            public boolean onSnapshotCaptured(final Bitmap pBitmap)
                            {
                                // !! Not on the UI thread !!
                                _controller.getZooVilleGameActivity().runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        // This must be run on the UI thread.
                                        Log.i(TAG, "putting in image...");

                                        Bitmap bitmap = pBitmap;

                                        // Put the image into the map, increment the index, and reload the drawables.
                                        _animalDrawables.put(_em._currentRewardList.get(_loadedAnimalDrawableIndex), bitmap);
                                        _loadedAnimalDrawableIndex++;
                                        
                                        loadAnimalDrawables();
                                    }
                                });

                                return true;
                            }

                            @Override
                            public void onSnapshotCaptureFailed(Throwable pThrowable)
                            {
                                Log.i(TAG, "snapshot failed");
                                Debug.e(pThrowable);
                                
                                _controller.getZooVilleGameActivity().runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        // This must be run on the UI thread.

                                        // Skip this reward and continue with the next one.
                                        _loadedAnimalDrawableIndex++;
                                        loadAnimalDrawables();
                                    }
                                });
                            }

                            @Override
                            public void onSnapshotCached(ZMAssetsManager pZMAssetsManager, String pFilename) {}
                            @Override
                            public void onSnapshotCacheFailed(Throwable pThrowable) {}
                        });
                }
            }
            catch(IOException ioe)
            {
                ioe.printStackTrace();
                // Handled like a capture failure: the entry is skipped and scanning continues on
                // the same thread.
                _loadedAnimalDrawableIndex++;
                
                loadAnimalDrawables();
            }
        }
        else
        {
            // Reached when the scan ran off the end of the list, meaning every reward has been
            // handled.
            _animalDrawablesLoaded = true;
            refreshPrizeAdapterWithTimeRestriction();
        }
    }
    
    /**
     * Called from three places: the snapshot loader, the minimum-time runnable and the rewards
     * callback. Only the call that finds all three conditions met reveals the prizes, so they
     * appear as soon as the last condition is satisfied.
     */
    private void refreshPrizeAdapterWithTimeRestriction()
    {
        if(!_em._isWaitingForResults && _minTimeShowResultsElapsed && _animalDrawablesLoaded)
        {
            // Take the sublist of last 3 items and retrieve their associated drawables.
            List<ExpeditionSlotMachineObject> slotMachineItems = _em._currentRewardList.subList(_em._currentRewardList.size() - TUMBLERS_PER_CAMP, _em._currentRewardList.size());

            showPrizes(slotMachineItems);
            _adapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Method to show prizes on the UI thread, revealing the slots one after another.
     * 
     * @param obj
     */
    private void showPrizes(final List<ExpeditionSlotMachineObject> obj)
    {
        // Perform an animation on the view at _currentIndex.
        if(obj == null || obj.size() < TUMBLERS_PER_CAMP)
        {
            Log.e(TAG, "can't show prizes since expedition slot machine list is buggered!");
            return;
        }
        
        _firstSlotAnimationRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                ViewPager viewPager = _prizesViewPager.getViewPager();
                View aview = viewPager.findViewById(_em._numCampsVisited - 1);
                if (aview != null)
                {
                    SlotMachineView slotOne = ((SlotPageViewHolder)aview.getTag())._slotOne;
                    slotOne.setupPrizeView(obj.get(0), _controller, _animalDrawables.get(obj.get(0)));
                    // The second argument is the tumbler's position, 1 to 3, matching the flat
                    // tire replacement in setRewardForFlatTireInflate.
                    slotOne.displayPrizeView(true, 1, _controller.getZooVilleGameActivity().getSoundLibrary());
                }
                else
                {
                    Log.e(TAG, " aview was null when trying to set prize for slotOne");
                }
            }
        };
        _handler.postDelayed(_firstSlotAnimationRunnable, 0);

        _secondSlotAnimationRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                ViewPager viewPager = _prizesViewPager.getViewPager();
                View aview = viewPager.findViewById(_em._numCampsVisited - 1);
                if (aview != null)
                {
                    SlotMachineView slotTwo = ((SlotPageViewHolder)aview.getTag())._slotTwo;
                    slotTwo.setupPrizeView(obj.get(1), _controller, _animalDrawables.get(obj.get(1)));
                    slotTwo.displayPrizeView(true, 2, _controller.getZooVilleGameActivity().getSoundLibrary());
                    
                    // Play slot machine rolling sound on tumbler 2.
                    _controller.playSound("results_02");
                }
                else
                {
                    Log.e(TAG, " aview was null when trying to set prize for slotOne");
                }
            }
        };
        _handler.postDelayed(_secondSlotAnimationRunnable, 400);
        
        _thirdSlotAnimationRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                ViewPager viewPager = _prizesViewPager.getViewPager();
                View aview = viewPager.findViewById(_em._numCampsVisited - 1);
                if (aview != null)
                {
                    SlotMachineView slotThree = ((SlotPageViewHolder)aview.getTag())._slotThree;
                    slotThree.setupPrizeView(obj.get(2), _controller, _animalDrawables.get(obj.get(2)));
                    // The listener is attached before displayPrizeView so the end of this
                    // animation is reported.
                    slotThree.setSlotMachineAnimationDidEndListener(_slotMachineCampThreeListener);
                    slotThree.displayPrizeView(true, 3, _controller.getZooVilleGameActivity().getSoundLibrary());

                    // Play slot machine rolling sound on tumbler 3.
                    _controller.playSound("results_03");
                }
                else
                {
                    Log.e(TAG, " aview was null when trying to set prize for slotOne");
                }
            }
        };
        _handler.postDelayed(_thirdSlotAnimationRunnable, 800);
    }
    
    /**
     * Applies the awards for every camp visited and credits two quests; the no-flat-tires quest
     * receives the camp count as text, such as "3" after three camps.
     */
    private void collectRewards()
    {
        // Apply the currently won rewards.
        _em.applyExpeditionAwards(_em._numCampsVisited);
        _controller.updateQuest(QuestDataSubType.PURCHASE_EXPEDITION, _em._expedition._objectId, null);
        _controller.updateQuest(QuestDataSubType.EXPEDITION_NO_FLAT_TIRES, _em._expedition._objectId, String.valueOf(_em._numCampsVisited));
    }

    /**
     * Receives the replacement for a flat tire tumbler. A null reward refunds and closes.
     * Otherwise the flat tire entry is replaced in the list and revealed in its slot, and the run
     * either offers the next camp or finishes when this was the last one.
     */
    @Override
    public void setRewardForFlatTireInflate(final ExpeditionSlotMachineObject obj)
    {
        cancelTimeoutTimer();
        
        if(obj == null)
        {
            // Got a NULL when inflating the tire, gotta alert user.
            showWrongTurnDialog();
        }
        else
        {
            // Clear the waiting and flat tire state, replace the flat tire reward.
            _em._isWaitingForResults = false;
            _em._isStoppedByFlatTire = false;
            
            // Example: a flat tire in tumbler 1 at camp 2 replaces entry (2 - 1) * 3 + 1 = 4.
            int location = ((_em._numCampsVisited - 1) * TUMBLERS_PER_CAMP) + _em._currentSlotMachineRewardIndexWithFlatTire;
            _em._currentRewardList.set(location, obj);

            // Get the reward and place it in the currently active slot machine.
            _handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    ViewPager viewPager = _prizesViewPager.getViewPager();
                    View aview = viewPager.findViewById(_em._numCampsVisited - 1);
                    if (aview != null)
                    {
                        SlotPageViewHolder holder = (SlotPageViewHolder)aview.getTag();
                        // The stored index chooses which slot shows the replacement; any value
                        // other than 0 to 2 is only logged.
                        switch(_em._currentSlotMachineRewardIndexWithFlatTire)
                        {
                        case 0:
                            holder._slotOne.setupPrizeView(obj, _controller, _animalDrawables.get(obj));
                            holder._slotOne.displayPrizeView(true, 1, _controller.getZooVilleGameActivity().getSoundLibrary());
                            break;
                        case 1:
                            holder._slotTwo.setupPrizeView(obj, _controller, _animalDrawables.get(obj));
                            holder._slotTwo.displayPrizeView(true, 2, _controller.getZooVilleGameActivity().getSoundLibrary());
                            break;
                        case 2:
                            holder._slotThree.setupPrizeView(obj, _controller, _animalDrawables.get(obj));
                            holder._slotThree.displayPrizeView(true, 3, _controller.getZooVilleGameActivity().getSoundLibrary());
                            break;
                        default:
                            Log.e(TAG, " _currentIndex invalid");
                            break;
                        }
                    }
                    
                    // Check if more camps:
                    if(_em._numCampsVisited < _em._numCamps)
                    {
                        // Customize the dialog.
                        String titleString = _controller.getLocalizationManager().translate("Main", "ExpeditionSlotMachineCampTitle", "prizeCount", (_em._numCampsVisited * TUMBLERS_PER_CAMP));
                        _titleTextView.setText(titleString);
                        
                        _speechBubbleExclamationImageView.setVisibility(View.GONE);
                        String topText = _controller.getLocalizationManager().translate("Main", "ExpeditionSlotMachineFlatTireNPCTitleFixed");
                        String bottomText = _controller.getLocalizationManager().translate("Main", "ExpeditionSlotMachineNPCMessageSubText", 
                                                                                           "number", _em._numCampsVisited + 1);
                        _speechBubbleLineOneTextView.setText(topText);
                        _speechBubbleLineTwoTextView.setText(bottomText);
                        
                        // Keep the campLayout visible but make the flattire layout invisible.
                        _campLayout.setVisibility(View.VISIBLE);
                        _flatTireLayout.setVisibility(View.GONE);
                    }
                    else
                    {
                        // Automatically move to the finish state since we have no other option.
                        moveToFinishState();
                    }
                }
            });
        }
    }

    /**
     * Refunds and closes after a timeout or a server failure, then tells the player in a modal
     * dialog. It returns early with no activity or after the state was saved, since fragment
     * transactions are not allowed at that point.
     */
    private void showWrongTurnDialog()
    {
        if(getBaseActivity() == null || getBaseActivity().isStateSaved())
        {
            return;
        }
        
        // Kill current expedition state, refund the expedition.
        _em.removeRewardsCallbackListener();
        _em.refundExpeditionFromTimeout();
        
        // Dismiss the modal.
        dismiss();
        
        // Inform the user.
        String localizedTitle = _controller.getLocalizationManager().translate("Main", "ExpeditionServerTimeoutPopupTitle");
        String localizedBody = _controller.getLocalizationManager().translate("Main", "ExpeditionServerTimeoutPopupBody");
        String localizedOkButton = _controller.getLocalizationManager().translate("Main", "OK");
       
        BaseModalDialog dialog = new BaseModalDialog(5,
                                                     localizedTitle,
                                                     new String[] {localizedOkButton});
        
        // The explanation body is only built and shown when the game activity exists; the refund
        // and dismissal happen either way.
        ZooVilleGameActivity zooActivity = _controller.getZooVilleGameActivity();
        if(zooActivity != null)
        {
            TTFTextView textView = new TTFTextView(zooActivity, null);
            textView.setText(localizedBody);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20.0f);
            textView.setTextColor(zooActivity.getResources().getColor(R.color.text_brown));
            textView.setGravity(Gravity.CENTER);

            dialog.setContentView(textView);
            DialogFragmentUtil.spawnBaseModalDialogFragment(dialog, BaseModalDialog.TAG, zooActivity.getSupportFragmentManager());
        }
    }

    /**
     * The expedition request finished, so the current camp can be rolled; the result arrives in
     * populateRewardsCallbackSelector or rollRewardsFailed.
     */
    @Override
    public void sendExpeditionCompleted()
    {
        cancelTimeoutTimer();
        
        _em.rollRewards(_em._numCampsVisited);
    }

    /**
     * Every failure callback takes the same path: refund, close and show the timeout message.
     */
    @Override
    public void sendExpeditionFailed()
    {
        // Refund the expedition and inform the user.
        showWrongTurnDialog();
    }

    @Override
    public void rollRewardsFailed()
    {
        // Refund the expedition and inform the user.
        showWrongTurnDialog();
    }

    @Override
    public void flatTireReplacementFailed()
    {
        // Refund the expedition and inform the user.
        showWrongTurnDialog();
    }
    
    /**
     * Sends one tracking count for the flat tire choice. The event name uses the target animal's
     * key, otherwise the habitat's sub-habitat key, otherwise plain "safari", lowercased with
     * "_safari" added. The mating field is set when a reward matched the target animal and rarity.
     */
    private void performZTrackForFlatTire(String zTrackClass)
    {
        // Track the flat tire choice with the highest rarity found and whether a mate was found.
        Object[] rarityResults = getHighestRarityAndDidFindMate(_em._animalType, _em._rarityType);
        String ePlayAgain = "play_again";
        String eMating = rarityResults[1] != null ? "found_mate": null;
        // The camp count parameter is always "1" here, not the number of camps visited.
        int attempts = 1;
        String eRank = (rarityResults[0] == null || !(rarityResults[0] instanceof EntitySubAnimalType)) ? null : ("found_" + ((EntitySubAnimalType)rarityResults[0]).getKey().toLowerCase() + "_animal");
        String eCountCamps = String.valueOf(attempts);

        if(_em._animalType != null)
        {
            _controller.count((_em._animalType.getKey().toLowerCase() + "_safari"),
                    String.valueOf(_em._expedition._objectId),
                    ePlayAgain,
                    zTrackClass,
                    eMating,
                    eRank,
                    eCountCamps);
        }
        else if(_em._habitatEntity != null && _em._habitatEntity.getProtoEntity().getSubHabitatType() != null)
        {
            _controller.count(_em._habitatEntity.getProtoEntity().getSubHabitatType().getKey().toLowerCase() + "_safari",
                    String.valueOf(_em._expedition._objectId),
                    ePlayAgain,
                    zTrackClass,
                    eMating,
                    eRank,
                    eCountCamps);
        }
        else
        {
            _controller.count("safari",
                    String.valueOf(_em._expedition._objectId),
                    ePlayAgain,
                    zTrackClass,
                    eMating,
                    eRank,
                    eCountCamps);
        }
    }
    
    /**
     * Returns a two-element array. Element 0 holds the highest rarity by enum order among rewards
     * with an item type, or null if none is above UNSPECIFIED. Element 1 holds true once a reward
     * matches both animalToMatch and rarityToMatch, and stays null when animalToMatch is null.
     */
    private Object[] getHighestRarityAndDidFindMate(EntitySubAnimalType animalToMatch, EntityRarityType rarityToMatch)
    {
        Object[] results = new Object[]{null, null};
        if(_em._currentRewardList != null)
        {
            EntityRarityType highestRarity = EntityRarityType.UNSPECIFIED;

            for(ExpeditionSlotMachineObject em : _em._currentRewardList)
            {
                if(em != null && em._itemTypeForObject != null)
                {
                    EntitySubAnimalType foundAnimal = em._itemTypeForObject.getSubAnimalType();
                    EntityRarityType foundRarity = em._itemTypeForObject.getRarity();

                    // Rarity is compared by declaration order, so a constant declared later in
                    // EntityRarityType counts as higher.
                    if(foundRarity != null && (foundRarity.ordinal() > highestRarity.ordinal()))
                    {
                        highestRarity = foundRarity;
                    }
                    
                    // Look for matching animal and rarity.
                    if((animalToMatch != null) && results[1] == null && foundAnimal != null && foundRarity != null && foundAnimal == animalToMatch && foundRarity == rarityToMatch)
                    {
                        results[1] = new Boolean(true);
                    }
                }
            }
            
            if(highestRarity != EntityRarityType.UNSPECIFIED)
            {
                results[0] = highestRarity;
            }
        }
        
        return results;
    }

    /**
     * Cancels any earlier timer so only one timeout is pending. The config value is in seconds and
     * is cast to long before the multiply, so 7.5 gives 7000 ms, not 7500.
     */
    private void startTimeoutTimer()
    {
        cancelTimeoutTimer();
        
        _timeoutTimer = new Timer();
        // Fires on a Timer thread, not the UI thread. showWrongTurnDialog is posted to the UI
        // thread handler.
        _timeoutTimer.schedule(new TimerTask()
        {
            
            @Override
            public void run()
            {
                // The server took too long to respond.
                _handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        showWrongTurnDialog();
                    }
                });
            }
        }, (long)_controller.getConfig().getFloat("ExpeditionServerResponseTimout") * 1000);
    }
    
    /**
     * Called on every server reply and in onDestroy. Clearing the field makes repeated calls do
     * nothing.
     */
    private void cancelTimeoutTimer()
    {
        if(_timeoutTimer != null)
        {
            _timeoutTimer.cancel();
            _timeoutTimer = null;
        }
    }
}
