/*
 * Runs the main zoo screen: it binds the HUD, visiting HUD, edit-mode bar, animal context menu and
 * tutorial NPC layout to the controller, starts the game, and then reacts to controller callbacks.
 * Play-state changes pick which layout is visible, which touch listener the scene uses and how the
 * camera behaves. Quest effects arrive on any thread and are re-posted to the UI thread, where
 * they attach pointing arrows, move the camera, lock controls or alter entities. A queue of
 * pending dialogs, a deferred check-in map and a deferred level-up are served in a fixed order
 * whenever the window regains focus. Any change to scene objects or entity visuals is made while
 * holding the controller's engine lock, and a timer, a location listener and a billing observer
 * drive the check-in and purchase flows.
 */
package com.meldelix.zooville.activities;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.Util;
import com.meldelix.mobile.assets.PatcherResult;
import com.meldelix.mobile.localization.ZMLocalization;
import com.meldelix.mobile.location.ZMLocationRecord;
import com.meldelix.mobile.location.ZMLocationRecordManagerListener;
import com.meldelix.mobile.message.ZMSimpleMessage;
import com.meldelix.mobile.promo.CrossPromo;
import com.meldelix.mobile.promo.CrossPromoDialogType;
import com.meldelix.mobile.survey.ZMSurveyManager;
import com.meldelix.mobile.ui.BaseDialogListener;
import com.meldelix.mobile.ui.DialogClickListenerAdapter;
import com.meldelix.mobileville.benchmark.Benchmark;
import com.meldelix.mobileville.benchmark.layout.BenchmarkLayout;
import com.meldelix.mobileville.benchmark.util.AdvancedFPSCounter;
import com.meldelix.mobileville.benchmark.util.BenchmarkFactory;
import com.meldelix.mobileville.controller.concurrent.LockManager;
import com.meldelix.mobileville.controller.concurrent.ZAsyncTask;
import com.meldelix.mobileville.controller.operation.EditOperation;
import com.meldelix.mobileville.controller.operation.IPlayStateChangeListener;
import com.meldelix.mobileville.controller.operation.IVillePlayState;
import com.meldelix.mobileville.controller.operation.MoveOperation;
import com.meldelix.mobileville.controller.operation.VilleOperation;
import com.meldelix.mobileville.controller.operation.VisitNeighborOperation;
import com.meldelix.mobileville.entity.BaseEntity;
import com.meldelix.mobileville.entity.EntityList;
import com.meldelix.mobileville.entity.Genetics;
import com.meldelix.mobileville.entity.PointingArrow;
import com.meldelix.mobileville.entity.UIText;
import com.meldelix.mobileville.enums.EntitySubHabitatType;
import com.meldelix.mobileville.enums.EntityType;
import com.meldelix.mobileville.enums.ResourceType;
import com.meldelix.mobileville.enums.RewardType;
import com.meldelix.mobileville.model.Expansion;
import com.meldelix.mobileville.model.VilleData;
import com.meldelix.mobileville.proto.AnimalInteractionType;
import com.meldelix.mobileville.proto.ProtoEntity;
import com.meldelix.mobileville.proto.ProtoExpedition;
import com.meldelix.mobileville.proto.ProtoInventoryItem;
import com.meldelix.mobileville.quest.QuestEffectData;
import com.meldelix.mobileville.quest.QuestEffectListener;
import com.meldelix.mobileville.renderer.entity.visual.UITextVisual;
import com.meldelix.mobileville.renderer.entity.visual.Visual;
import com.meldelix.mobileville.renderer.entity.visual.VisualData;
import com.meldelix.mobileville.renderer.ui.VilleCamera;
import com.meldelix.mobileville.rewards.Rewards;
import com.meldelix.mobileville.social.VilleSocialNeighbor;
import com.meldelix.mobileville.util.ThreadChecker;
import com.meldelix.mobileville.visual.PointingArrowVisual;
import com.meldelix.sdk.msc.XPromoActivity;
import com.meldelix.toybox.payments.BillingConstants;
import com.meldelix.toybox.payments.BillingService;
import com.meldelix.toybox.payments.PurchaseObserver;
import com.meldelix.toybox.payments.ResponseHandler;
import com.meldelix.zooville.activities.animals.AnimalSelectionActivity;
import com.meldelix.zooville.activities.animals.AnimalsActivity;
import com.meldelix.zooville.activities.animals.SafariHabitatSelectionDialog;
import com.meldelix.zooville.activities.expeditions.ExpeditionDialog;
import com.meldelix.zooville.controller.IZooVillePlayState;
import com.meldelix.zooville.controller.ZooVilleController;
import com.meldelix.zooville.controller.operation.AnimalInteractionOperation;
import com.meldelix.zooville.controller.operation.BuyAnimalOperation;
import com.meldelix.zooville.controller.operation.BuyGridTileOperation;
import com.meldelix.zooville.controller.operation.ZooEditOperation;
import com.meldelix.zooville.entity.IDetailModeEntity;
import com.meldelix.zooville.entity.ZooAnimalAnimationUpdateHandler;
import com.meldelix.zooville.entity.ZooAnimalEntity;
import com.meldelix.zooville.entity.ZooAnimalEyeUpdateHandler;
import com.meldelix.zooville.entity.ZooHabitatEntity;
import com.meldelix.zooville.entity.ZooHabitatExtensionEntity;
import com.meldelix.zooville.entity.ZooNestEntity;
import com.meldelix.zooville.entity.ZooRoadBuildingEntity;
import com.meldelix.zooville.enums.AnimalState;
import com.meldelix.zooville.fruitdrop.FruitDropListener;
import com.meldelix.zooville.harvest.ZooHarvestManager;
import com.meldelix.zooville.inventory.ZooVilleInventoryManager;
import com.meldelix.zooville.obstruction.ZooObstructionManager;
import com.meldelix.zooville.ui.ZDialogFragment;
import com.meldelix.zooville.ui.breeding.BabyOnItsWayModalDialog;
import com.meldelix.zooville.ui.components.BaseModalDialog;
import com.meldelix.zooville.ui.components.DialogFragmentUtil;
import com.meldelix.zooville.ui.components.ProgressModalDialog;
import com.meldelix.zooville.ui.marketplace.MarketplaceFragment;
import com.meldelix.zooville.ui.marketplace.SellHabitatDialog;
import com.meldelix.zooville.ui.settings.SettingsView;
import com.meldelix.zooville.ui.social.AddFriendsDialog;
import com.meldelix.zooville.ui.social.FacebookConnectionListener;
import com.meldelix.zooville.ui.social.NeighborsDialog;
import com.meldelix.zooville.ui.social.visiting.VisitingLoadingDialog;
import com.meldelix.zooville.ui.surveys.SurveyDialog;
import com.meldelix.zooville.views.BonusPopupToastView;
import com.meldelix.zooville.views.achievements.AchievementsView;
import com.meldelix.zooville.views.achievements.LevelUpDialog;
import com.meldelix.zooville.views.animals.AnimalNamingView;
import com.meldelix.zooville.views.animals.AnimalUpgradeView;
import com.meldelix.zooville.views.breeding.BabyMissingDialog;
import com.meldelix.zooville.views.breeding.BirthCertificateView;
import com.meldelix.zooville.views.breeding.CrossBreedingComingSoonPopup;
import com.meldelix.zooville.views.breeding.StorkDeliveryView;
import com.meldelix.zooville.views.checkin.CheckInConfirmDialog;
import com.meldelix.zooville.views.checkin.CheckInRewardActivity;
import com.meldelix.zooville.views.checkin.CheckInRewardContents;
import com.meldelix.zooville.views.checkin.CheckingInWaitingDialog;
import com.meldelix.zooville.views.ftue.FTUEArrow;
import com.meldelix.zooville.views.ftue.FtueNPCLayout;
import com.meldelix.zooville.views.ftue.ZooNamingDialog;
import com.meldelix.zooville.views.hud.EditModeLayout;
import com.meldelix.zooville.views.hud.EditModeLayoutListener;
import com.meldelix.zooville.views.hud.HUDLayout;
import com.meldelix.zooville.views.hud.HUDLayoutListener;
import com.meldelix.zooville.views.hud.SelectedAnimalContextMenu;
import com.meldelix.zooville.views.hud.SelectedAnimalContextMenuListener;
import com.meldelix.zooville.views.hud.UpdatingOverlayLayout;
import com.meldelix.zooville.views.hud.VisitingHUDLayout;
import com.meldelix.zooville.views.hud.VisitingHUDLayoutListener;
import com.meldelix.zooville.views.message.GenericMessageDialog;
import com.meldelix.zooville.views.message.NPCSpeechBubble;
import com.meldelix.zooville.views.rewards.DailyBonusDialog;
import com.meldelix.zooville.views.zoorating.ZooRatingView;
import com.meldelix.zooville.visual.ZooVilleVisualFactory;
import com.meldelix.zooville.visual.collectionsign.CollectionSign;
import com.meldelix.zooville.visual.collectionsign.CollectionSignVisual;
import com.meldelix.zooville.visual.doober.Doober;
import com.meldelix.zooville.visual.fruitdrop.FruitDrop;
import com.meldelix.zooville.visual.minigames.AnimalInteractionProgressBar;
import com.meldelix.zooville.visual.minigames.AnimalInteractionProgressBarVisual;
import com.meldelix.zooville.visual.minigames.CleaningProgressBar;
import com.meldelix.zooville.visual.minigames.MinigameFactory;
import com.meldelix.zooville.visual.minigames.scrubbingbubbles.ScrubbingBubblesEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;

import org.andengine.R;
import org.andengine.opengl.font.IFont;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.util.debug.Debug;
import org.andengine.util.modifier.IModifier;
import org.json.JSONObject;

/**
 * Game screen activity; it also registers itself with the controller as the play-state listener
 * (in onGameCreated) and as the fruit-drop listener (in onCreate), so those callbacks land here.
 */
public final class ZooVilleGameActivity extends BaseZooVilleGameActivity implements
		IPlayStateChangeListener,
		FruitDropListener {
    /**
     * Returns the controller field held by the base activity, typed as the zoo controller that the
     * rest of this class uses throughout.
     */
    @Override
    public ZooVilleController getController() {
    	return this._controller;
    }

	/**
	 * Log tag; also passed as the tag of the loading dialog in showModalWait.
	 */
	private static final String TAG = ZooVilleGameActivity.class.getSimpleName();

	private static final boolean DEBUG_LOGGING = false;

	/**
	 * Broadcast action sent by the purchase observer's dismissWaitingDialog so that whichever
	 * purchase-waiting dialog is listening can close itself.
	 */
	public static final String ACTION_DISMISS_IAP_WAITING_DIALOG = "com.meldelix.zooville.DismissIapWaitingDialog";

	/**
	 * Request code handed to CheckInRewardActivity; onActivityResult treats this code as a
	 * check-in result and forwards any other code to the Facebook manager's authorizeCallback.
	 */
	private static final int REQUEST_CODE_CHECK_INS = 555;
	/**
	 * 86,400,000 ms is 24 hours: updateCheckInButton keeps the check-in button hidden while the
	 * last location-settings refusal is more recent than this.
	 */
	private static final long CHECK_IN_BUTTON_HIDE_TIME_MILLIS = 86400000l;
	/**
	 * 300,000 ms is 5 minutes: startCheckInTimeoutTimer gives up on a pending check-in after this
	 * long and offers the button again.
	 */
	private static final long CHECK_IN_BUTTON_TIMEOUT_TIME_MILLIS = 300000l;
	// tracks the availability of the check-in feature
	// initially true on launch until aborted or time out
	// silently set false following successful check-in
	private boolean _checkInAvailable = true;
	/**
	 * Set by beginCheckIn when no location provider is available and by the checkingAborted
	 * callback; while true, beginCheckIn does not open the waiting dialog.
	 */
	private boolean _checkInAborted = false;
	/**
	 * True from beginCheckIn until a check-in activity result arrives; while true, onResume leaves
	 * the check-in button disabled.
	 */
	private boolean _checkInWaitingOnServer = false;
	/**
	 * Pending timeout for the current check-in, or null; startCheckInTimeoutTimer replaces it and
	 * cancelCheckInTimeoutTimer clears it.
	 */
	private Timer _checkInTimeoutTimer;
	/**
	 * Set when the user chooses to open the system location settings; the next prepareForCheckIn
	 * that finds a provider counts a granted-permission event once and clears the flag.
	 */
	private boolean _hasUserEnteredLocationSettings;

	/**
	 * Visual data that were given a pointing arrow by attachPointingArrow;
	 * setPointingArrowsVisible walks this list to show or hide all of them together.
	 */
	private ArrayList<VisualData> _visualsWithArrows;
	/**
	 * Own-zoo HUD; its menu-pressed state decides which tutorial arrows and whether the check-in
	 * button are shown.
	 */
	public HUDLayout _hudLayout;
	private FtueNPCLayout _ftueNPCLayout;
	private EditModeLayout _editModeLayout;
	/**
	 * Context menu shown while an animal is focused; several visibility checks test it before
	 * toggling pointing arrows so they stay hidden while it is up.
	 */
	public SelectedAnimalContextMenu _selectedAnimalContextMenu;
	public VisitingHUDLayout _visitingHUDLayout;
	/**
	 * Loading dialog shown while switching to a neighbor's zoo; hideVisitingLoadingDialog
	 * dismisses it or flags it for later dismissal.
	 */
	private VisitingLoadingDialog _visitingLoadingDialog;
	/**
	 * Zoom factor saved when leaving state 0 for edit state -1 or -2, so the return to state 0 can
	 * zoom back to it.
	 */
	private float _oldZoomFactor;

	/**
	 * Full-screen overlay toggled by showUpdatingOverlay and hideUpdatingOverlay; it is localized
	 * once in onCreate.
	 */
	public UpdatingOverlayLayout _updatingOverlay;

	/**
	 * Last baby-on-its-way dialog opened from the context menu or by showBabyOnItsWayDialog.
	 */
	private BabyOnItsWayModalDialog _babyOnItsWayDialog;

	/**
	 * Loading dialog while shown, otherwise null; the null check lets showModalWait and
	 * hideModalWait be called repeatedly without stacking or double dismissing.
	 */
	private BaseModalDialog _pleaseWaitDialog;

	/**
	 * Hint flags set by the quest HINT effect: the regular hint is shown with the normal HUD and
	 * the edit hint with the edit-mode bar.
	 */
	public boolean _showRegularHint = false;
	public boolean _showEditHint = false;
	/**
	 * Quest ids and NPC images for the two hints, stored by showQuestEffectHint and read by
	 * showHint when a hint is shown again after a HUD change.
	 */
	private int _regularHintQuestId;
	private int _editHintQuestId;
	private String _regularNPCImage;
	private String _editNPCImage;
	/**
	 * One tutorial arrow per UI-highlight quest effect, keyed by that effect's data; created in
	 * highlightUIInViewController and removed in unhighlightUIInViewController.
	 */
	private Map<QuestEffectData, FTUEArrow> _ftueArrowMap;

	/**
	 * Set and cleared by the quest effects that lock the not-now button; read by other screens
	 * through this public field.
	 */
	public boolean _notNowButtonLocked = false;

	/**
	 * Makes the withered-stork-slot dialog appear at most once per activity instance from
	 * showNextPendingDialog.
	 */
	private boolean _alreadyDisplayedWitherDialog = false;

	/**
	 * Set when showLevelUpDialog cannot show its dialog yet; showNextPendingDialog clears it and
	 * tries again.
	 */
	private boolean _showStartupLevelUp = false;

    /**
     * Builds the screen once the base activity has loaded; when the controller reports a failed
     * start-up, nothing below runs and onResume shows the start-up error instead.
     */
    @Override
    protected void onCreate(final Bundle pSavedInstanceState) {
    	// Set before super.onCreate so the engine's logging is already at warning level while the
    	// base activity initializes.
    	Debug.setDebugLevel(Debug.DebugLevel.WARNING);
        super.onCreate(pSavedInstanceState);
        // Every later lifecycle method that touches the views relies on this block having run,
        // which is why onPause and onResume repeat the same isEverythingOk test.
        if(this._controller.isEverythingOk()) {
            this.onCreateBenchmarks();
            this._controller.getZooStatsManager().notifyApplicationStarted();
            // Registering the observer before asking whether billing is supported lets the
            // asynchronous answer reach onBillingSupported.
            ResponseHandler.register(this._purchaseObserver);
            // A false result is only logged; the controller's billing flag is set later by the
            // observer's onBillingSupported.
            if (!this._controller.getBillingService().checkBillingSupported()) {
                Log.w(TAG, "IAP: not supported");
            }
            // The launch intent is given to both notification managers so that opening the app
            // from a local or push notification is handled.
            this._controller.getLocalNotificationManager().cancelAllNotifications(this.getIntent());
            this._controller.getPushNotificationManager().processLaunchIntent(this.getIntent());
            // Views are looked up and their listeners set before startGame, because controller
            // callbacks triggered by starting the game use these fields.
            this._hudLayout = (HUDLayout)this.findViewById(R.id.hud_layout);
            this._hudLayout.setHUDLayoutListener(_hudLayoutListener);
            this._visitingHUDLayout = (VisitingHUDLayout)this.findViewById(R.id.visiting_hud_layout);
            this._visitingHUDLayout.setVisitingHUDLayoutListener(_visitingHUDLayoutListener);
            this._ftueNPCLayout = (FtueNPCLayout)this.findViewById(R.id.ftue_npc_layout);
            this._editModeLayout = (EditModeLayout)this.findViewById(R.id.edit_mode_layout);
            this._editModeLayout.setEditModeListener(this._editModeLayoutListener);
            this._selectedAnimalContextMenu = (SelectedAnimalContextMenu)this.findViewById(R.id.selected_animal_context_menu);
            this._selectedAnimalContextMenu.setSelectedAnimalContextMenuListener(this._selectedAnimalContextMenuListener);
            this._updatingOverlay = (UpdatingOverlayLayout) this.findViewById(R.id.updating_overlay);
            this._updatingOverlay.localize(this._controller.getLocalizationManager());
            this._controller.getLocationRecordManager().setListener(this._locationRecordManagerListener);
            this._controller.setFruitDropListener(this);
            // Both collections must exist before startGame, since quest effects replayed in
            // onGameCreated add to them.
            this._ftueArrowMap = new HashMap<QuestEffectData, FTUEArrow>();
            this._visualsWithArrows = new ArrayList<VisualData>();
            // The edit bar and context menu start hidden; onGameCreated later shows the right HUD
            // for the zoo being displayed.
            this._editModeLayout.setVisibility(View.INVISIBLE);
            this._selectedAnimalContextMenu.setVisibility(View.INVISIBLE);
            this._hudLayout.hideMenuOptionsOnLaunch();
            // Fires whenever a dialog fragment is pushed or popped, so tutorial and pointing
            // arrows can be hidden while any dialog is open and restored once the stack is empty.
            this.getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
                @Override
                public void onBackStackChanged() {
                    // A count of 0 means no dialog fragment is on the back stack.
                    int backstackCount = getSupportFragmentManager().getBackStackEntryCount();
                    setVisibilityFTUEArrows(backstackCount == 0);
					// After the last dialog closes, currencies may have changed inside it, and the
					// menu-option arrows are re-evaluated against the menu's current state.
					if(backstackCount == 0){
						refreshHudCurrencies();
						updateFTUEArrows("MenuOptions");
					}
                    // While the animal context menu is visible the pointing arrows stay hidden
                    // regardless of dialogs, so they are only toggled here when it is not.
                    if(ZooVilleGameActivity.this._selectedAnimalContextMenu.getVisibility() != View.VISIBLE){
                        setPointingArrowsVisible(backstackCount == 0);
                    }
                }
            });
            // Starts the game last; the controller then calls back through
            // onInitialUserTransactionComplete and either onGameCreated or onCreateGameFailed.
            this._controller.startGame(this);
        }
    }

	/**
	 * Layout inflated by the base activity; it must contain every view id looked up in onCreate.
	 */
	@Override
	protected int getLayoutID() {
		return R.layout.main;
	}

	/**
	 * Id of the OpenGL surface inside that layout on which the base activity renders the scene.
	 */
	@Override
	protected int getRenderSurfaceViewID() {
		return R.id.opengl_surface;
	}

	/**
	 * Reports whether a dialog fragment is open, ignoring a lone progress dialog so that
	 * background progress does not block the pending-dialog chain.
	 */
	@Override
	public boolean isDialogShowing(){
    	// Example: an empty stack gives false; a stack holding only a ProgressModalDialog entry
    	// gives false; that entry plus any other gives true.
    	int size = this.getSupportFragmentManager().getBackStackEntryCount();
    	boolean toReturn = true;
    	if(size==0){
    		toReturn = false;
    	}else if(size<=1){
    		String find = ProgressModalDialog.class.getSimpleName();
    		if(find.equals(this.getSupportFragmentManager().getBackStackEntryAt(0).getName())){
    			toReturn = false;
    		}
    	}
    	return toReturn;
    }

	/**
	 * After the first user data transaction the HUD can be localized and filled with real values,
	 * and the check-in button state can be computed from user settings.
	 */
	@Override
	public void onInitialUserTransactionComplete() {
		super.onInitialUserTransactionComplete();
		_hudLayout.localize(_controller.getLocalizationManager());
		_hudLayout.refresh();
		updateCheckInButton();
	}

	/**
	 * Wires quest effects and play-state changes to this activity once the scene exists, and
	 * replays what is already active so the screen matches the game state it joined.
	 */
	@Override
	public void onGameCreated() {
		super.onGameCreated();
		// Adding the listener and then asking for already-enacted effects means effects started
		// before this point still get their arrows, hints and locks.
		this._controller.getQuestEffectManager().addListener(this._questEffectListener);
		this._controller.getQuestEffectManager().notifyListenerOfEnactedEffects(this._questEffectListener);
		// Replaying the current play state runs onPlayStateChanged once immediately, which sets
		// touch listeners and HUD visibility for the starting state.
		this._controller.registerPlayStateListener(this);
		this._controller.notifyPlayStateListenerOfCurrentState(this);
		// When the loaded zoo belongs to a neighbor, the visiting HUD is filled with that
		// neighbor's data; otherwise the own-zoo HUD is shown and refreshed.
		if(!this._controller.isCurrentUser()){
			VilleSocialNeighbor neighbor = this._controller.getSocialManager().getCurrentNeighbor();
			_visitingHUDLayout.setNeighbour(neighbor, this._controller);
			refreshVisitingHud();
			showVisitingHud();
		}else{
			showHud(true);
		}
		// Config-driven automatic start of one quest: an id above 0 triggers it, and 0 or a
		// negative value leaves quests alone.
		final int questId = this._controller.getConfig().getInt("QuestEffectAutoStartId");
		if (questId > 0) {
			int questDelayMilliseconds = 5000;
			// The delay defaults to 5000 ms and keeps that value when reading the delay setting
			// throws for any reason.
			try {
				questDelayMilliseconds = this._controller.getConfig().getInt("QuestEffectAutoStartDelayMilliseconds");
			}
			catch (final Throwable t) {
				// ignore
			}
			Toast.makeText(this, "Startuing QuestEffectAutoStartId: '" + questId + "' in '" + questDelayMilliseconds + "'ms.", Toast.LENGTH_SHORT).show();
			// The Handler is bound to the looper of the thread running onGameCreated; after the
			// delay the quest manager is told the quest was updated, as if the server had reported
			// it.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(ZooVilleGameActivity.this, "QuestEffectAutoStartId: '" + questId + "'.", Toast.LENGTH_SHORT).show();
					ZooVilleGameActivity.this._controller.getQuestEffectManager().onQuestUpdated(ZooVilleGameActivity.this._controller.getProtoDatabase(), questId);
				}
			}, questDelayMilliseconds);
		}
	}

	/**
	 * A failed game creation shows the same start-up error as a failed controller start.
	 */
	@Override
	public void onCreateGameFailed() {
		showAppStartError();
	}

    /**
     * Gaining focus is the point at which queued dialogs are shown, so dialogs deferred while the
     * activity was covered appear once it is interactive again.
     */
    @Override
    public void onWindowFocusChanged(final boolean pHasWindowFocus) {
        super.onWindowFocusChanged(pHasWindowFocus);
        // Sounds are only allowed while the window has focus; onResume checks focus for the same
        // reason.
        if(pHasWindowFocus) {
           	this.setReadyToPlaySounds(true);
           	// While zoos are being switched the pending-dialog chain waits; it is resumed by later
           	// calls such as the one after the Facebook-switched message.
           	if(!this._controller.isSwitchingZoos()){
           		showNextPendingDialog();
           	}
        } else {
        	// Losing focus collapses the HUD menu options; the second argument is passed through
        	// to the HUD.
        	this._hudLayout.setMenuOptionsVisible(false, false);
            if(this._selectedAnimalContextMenu.getVisibility() != View.VISIBLE){
                setPointingArrowsVisible(true);
            }
        }
    }

    /**
     * Stops benchmarks first, then, when start-up succeeded, schedules local notifications and
     * reports the session stop.
     */
    @Override
    protected void onPause() {
        super.onPause();
        this.onPauseBenchmarks();
        if(this._controller.isEverythingOk()) {
        	// The notification manager can be null here, so scheduling is skipped in that case.
        	if(this._controller.getLocalNotificationManager()!=null){
                this._controller.getLocalNotificationManager().scheduleAllNotifications();
        	}
            // Resetting availability lets the check-in button appear again after the next resume,
            // even if a check-in was completed this session.
            this._checkInAvailable = true; // encourage next check-in
            this.setReadyToPlaySounds(false);
            this._controller.getZooStatsManager().notifySessionStopped();
            // The background notification needs a created game; before that the controller is not
            // told.
            if(this.isGameCreated()) {
                this._controller.notifyAppIsBackgrounded();
            }
        }
    }

    /**
     * Mirrors onPause: restarts benchmarks, cancels scheduled notifications, restores HUD
     * listeners and arrows, and refreshes data once the game exists.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // A failed start-up shows the error on every resume, because onCreate did not set up any
        // of the views used below.
        if(!this._controller.isEverythingOk()) {
            Log.e(TAG, "start-up not going well - app will exit");
            showAppStartError();
        } else {
            this.onResumeBenchmarks();
            // Notifications scheduled in onPause are cancelled now that the player is back in the
            // game.
            this._controller.getLocalNotificationManager().cancelAllNotifications();
            // HUD listeners are set up again on every resume; the minigame state removes them.
            this._hudLayout.setupListeners();
            // While a check-in is still waiting on the server the button stays disabled; the
            // result or the timeout re-enables it.
            if (!this._checkInWaitingOnServer) {
            	this._hudLayout.reEnableCheckInButton();
            }
            // Sounds are enabled here only if focus is already held; otherwise
            // onWindowFocusChanged enables them when focus arrives.
            if(this.isWindowHasFocus()) {
            	this.setReadyToPlaySounds(true);
            }
            this._controller.getZooStatsManager().notifySessionStarted();
            this.setVisibilityFTUEArrows(true);
            this.updateFTUEArrows("MenuOptions");
			this.setPointingArrowsVisible(true);
			// Simple messages and HUD values require a created game; on an early resume only the
			// arrows and the social button are refreshed.
			if(isGameCreated()){
				this._controller.checkForSimpleMessages();
				refreshHud();
			}
			// The social inbox button reflects the current Facebook account state.
			refreshSGSButton();
        }
    }

    /**
     * Forces all sounds off when the activity is no longer visible, in addition to disabling new
     * sounds in onPause.
     */
    @Override
    protected void onStop() {
    	super.onStop();
        getSoundLibrary().forceStop();
    }

	/**
	 * Shows or hides every pointing arrow attached through attachPointingArrow at once.
	 */
	public void setPointingArrowsVisible(final boolean pVisible){
		// The list is created in onCreate only when start-up succeeds, so a null list means there
		// are no arrows to change.
		if(this._visualsWithArrows != null){
			for (final VisualData data : this._visualsWithArrows) {
				data.setPointingArrowVisibility(pVisible);
			}
		}
	}

    /**
     * Gates the sound library on this activity being ready; onPause and the focus callbacks turn
     * it off and on.
     */
    public void setReadyToPlaySounds(boolean pReadyToPlay){
    	this.getSoundLibrary().setReadyToPlay(this, pReadyToPlay);
    }

	/**
	 * A new intent for the running activity is handled only by the push-notification manager.
	 */
	@Override
	protected void onNewIntent(final Intent intent) {
		Log.d(TAG, "onNewIntent called");
		this._controller.getPushNotificationManager().processLaunchIntent(intent);
    }

	/**
	 * Error code -666 exits the app; any other code makes the controller retry the failed network
	 * call.
	 */
	@Override
    protected void proceedAfterNetworkAuthError(int errorCode, boolean canceled) {
        if (errorCode == -666) {
            this.exit();
        }
        else {
        	this.getController().retryAfterNetworkError();
        }
    }

	@Override
	public void onSaveInstanceState(android.os.Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Unregisters every listener added in onCreate and onGameCreated before the base activity is
	 * destroyed, so the controller stops calling back into this instance.
	 */
	@Override
	protected void onDestroy() {
		// Managers may be null when start-up failed, hence the null checks around each removal.
		if (_controller.getQuestEffectManager() != null) {
			_controller.getQuestEffectManager().removeListener(_questEffectListener);
		}
		_controller.unsetFruitDropListener(this);
		if (_controller.getLocationRecordManager() != null) {
			_controller.getLocationRecordManager().removeListener(_locationRecordManagerListener);
		}
		if (_controller.getSurveyManager() != null) {
			_controller.getSurveyManager().updateDeactivationTime();
		}
		_controller.unregisterPlayStateListener(this);
		if (_purchaseObserver != null) {
			ResponseHandler.unregister(_purchaseObserver);
		}
		// Called last so the listeners are detached while the base activity still holds its
		// resources.
		super.onDestroy();
	}

	/**
	 * Maps the back key to the current play state and the menu key to the HUD menu drawer; both
	 * keys are reported as handled, all other keys go to the base class.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key's effect depends on the play state number read from the controller.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// State -3 is the expansion-placement state (its visual data is an Expansion in
			// onPlayStateChanged), so back cancels the operation and discards the unplaced
			// expansion.
			switch (_controller.getPlayState().getState()) {
				case -3:
					_controller.getOperationStack().cancelCurrentOperation();
					break;
				// State -2 is the single-entity move state; back does nothing while the sell
				// button is locked by a quest effect, but the key is still consumed.
				case -2:
					// A temporary entity is a newly bought item not yet placed, so back cancels
					// the purchase; an already placed entity keeps its new position.
					if (!_controller.getQuestEffectManager().isSellButtonLocked()) {
						BaseEntity entity = null;
						IZooVillePlayState playState = _controller.getPlayState();
						if (playState.getVisualData() instanceof BaseEntity) {
							entity = (BaseEntity) playState.getVisualData();
						}

						if (entity != null && entity.isTemporary()) {
							// Cancel sell of new placement
							_controller.getOperationStack().cancelCurrentOperation();
						}
						else {
							// Finish move of existing placement
							this.completeCurrentOperation();
						}
					}
					break;
				// States -1 and 1 are both ended by completing the current operation, which
				// applies MoveOperation's special completion code when needed.
				case -1:
				case 1:
					this.completeCurrentOperation();
					break;
				// State 2 runs the minigame, so back is swallowed until the minigame ends itself.
				case 2:
					// ignore back button key presses during a minigame
					break;
				// In any other state back first closes an open menu drawer and only leaves the
				// screen when the drawer is already closed.
				default:
					if (_hudLayout.isMenuPressed()) {
						_hudLayout.setMenuOptionsVisible(false);
						updateCheckInButton();
					}
					else {
						this.finish();
					}
					break;
			}
		}
		else if (keyCode == KeyEvent.KEYCODE_MENU) {
			// The menu key plays the drawer sound and toggles the drawer; the check-in button is
			// hidden while the drawer is open and re-evaluated when it closes.
			_controller.playSound("menu_drawer_open");
			_hudLayout.toggleMenuOptionsDisplay(true);
			if (_hudLayout.isMenuPressed()) {
				_hudLayout.hideCheckInButton();
			}
			else {
				updateCheckInButton();
			}
		}
		else {
			// Keys other than back and menu keep their default handling.
			return super.onKeyDown(keyCode, event);
		}
		// we always handle these keys, so we return
		return true;
	}

	/**
	 * Delivers a baby from a nest off the UI thread and passes the new animal, or null, to
	 * onBabyDelivered.
	 */
	private class ProcessBabyTask extends ZAsyncTask<ZooNestEntity, Void, ZooAnimalEntity> {
		/**
		 * Whether the delivery is paid; processBabyDelivery passes false when the context menu
		 * delivers a slot that is already ready.
		 */
		private boolean _pay;

		public ProcessBabyTask(boolean pay) {
			_pay = pay;
		}

		/**
		 * Expects exactly one nest argument, the one supplied by processBabyDelivery.
		 */
		@Override
		protected ZooAnimalEntity doInBackground(ZooNestEntity... params) {
			return _controller.deliveryBaby(params[0], _pay);
		}

		@Override
		protected void onPostExecute(ZooAnimalEntity result) {
			// A cancelled task does not report, so no naming view opens and focus mode is not
			// ended.
			if (!isCancelled()) {
				onBabyDelivered(result);
			}
		}
	}

    /**
     * Redirects launches of the SDK's cross-promotion activity to ZooXPromoActivity and hands
     * sound ownership over first; every other intent is started unchanged.
     */
    @Override
    public void startActivity(Intent intent) {

        // Compares the full component, so only an explicit intent for XPromoActivity in this
        // package is redirected; an intent without a component has a null getComponent and is not
        // equal.
        if(new ComponentName(this, XPromoActivity.class).equals(intent.getComponent())) {
            getSoundLibrary().startOwnerTransition(this);
            intent.setClass(this, ZooXPromoActivity.class);
        }

        super.startActivity(intent);
    }

	/**
	 * Handles the check-in map's result, or forwards any other result to Facebook login, then
	 * collapses the HUD menu.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result from the check-in map, including a cancel, ends check-in for this session and
		// clears recorded locations.
		if (requestCode == REQUEST_CODE_CHECK_INS) {
			_checkInAvailable = false;
			_controller.getLocationRecordManager().clearExistingRecords();

			// RESULT_START_SAFARI carries a ticket and habitat. Missing extras default to -1; an unknown
			// ticket or a negative habitat reopens safari selection instead.
			if (resultCode == CheckInRewardActivity.RESULT_START_SAFARI) {
				int ticketId = data.getIntExtra("ticketID", -1);
				int habitatId = data.getIntExtra("habitatID", -1);
				// show expedition activity with ticket to start expedition
				ProtoInventoryItem freeTicket = getController().getProtoDatabase().getProtoInventoryItemById(ticketId);
				if (freeTicket != null && habitatId >= 0) {
					ArrayList<ProtoExpedition> expeditions = getController().getProtoDatabase().getProtoExpeditions();
					int expeditionCount = expeditions.size();
					// Takes the first expedition for that habitat priced in gold; when none
					// matches, no dialog is queued at all.
					for (int i = 0; i < expeditionCount; i++) {
						ProtoExpedition expedition = expeditions.get(i);
						if (expedition._habitatType == habitatId && expedition.getResourceType() == ResourceType.GOLD) {
							ProtoEntity habitatEntity = getController().getProtoDatabase().getProtoEntityById(habitatId);
							ExpeditionDialog expeditionDialog = ExpeditionDialog.newInstance(expedition, freeTicket, habitatEntity, null, null, _controller.getExpeditionManager());
							// onActivityResult runs before onResume, so the dialog is queued and
							// shown by the pending-dialog chain once focus returns.
							addPendingDialogToShow(expeditionDialog); // show expedition dialog once user has a chance to switch to normal view
							break;
						}
					}
				}
				else {
					// An unknown ticket or a negative habitat reopens the safari selection instead
					// of failing silently.
					Log.w(TAG, "Cannot start unknown ticket ID: " + ticketId);
					// show the safari selection again to show other free safari options
					SafariHabitatSelectionDialog safariHabitatSelectionDialog = new SafariHabitatSelectionDialog();
					addPendingDialogToShow(safariHabitatSelectionDialog);
				}
			}

			// Both resets happen for every check-in result, so the button works again even when
			// the user backed out of the map.
			_hudLayout.reEnableCheckInButton();
			_checkInWaitingOnServer = false;
		}
		else {
			// Any request code other than the check-in one is treated as a Facebook authorization
			// result.
			_controller.getSocialManager().getFacebookManager().authorizeCallback(requestCode, resultCode, data);
		}
		// Collapses the HUD menu options after any activity result.
		_hudLayout.setMenuOptionsVisible(false, false);
	}

	/**
	 * Queues a dialog to be shown later by showNextPendingDialogFromFinishedActivity, one dialog
	 * per call, oldest first.
	 */
	public void addPendingDialogToShow(ZDialogFragment dialogFragment) {
		// Locks the same list object that the consumer locks, so adding and removing the head
		// cannot interleave.
		synchronized (_pendingDialogsOnResume) {
			_pendingDialogsOnResume.add(dialogFragment);
		}
	}

	@Override
	public void showModalWait() {
		// Reusing the existing dialog means repeated waits show one dialog, and one hideModalWait
		// call closes it.
		if (_pleaseWaitDialog == null) {
			_pleaseWaitDialog = BaseModalDialog.spawnLoadingDialog(this, TAG, _controller.getLocalizationManager());
		}
	}

	@Override
	public void hideModalWait() {
		// Clearing the field after dismissal lets the next showModalWait create a fresh dialog.
		if (_pleaseWaitDialog != null) {
			_pleaseWaitDialog.dismiss();
			_pleaseWaitDialog = null;
		}
	}

	/**
	 * Routes an in-app link: the URL is parsed into a Bundle of parameters and only the "show"
	 * action is acted on; unknown actions and views are logged.
	 */
	@Override
	public void routeInternalUrl(String url) {
		// A null Bundle, meaning the URL could not be parsed, does nothing.
		Bundle b = Util.parseUrl(url, "internal");
		if (b != null) {
			String action = b.getString("action");
			// Action and view names are compared ignoring case, so "SHOW" and "show" behave alike.
			if ("show".equalsIgnoreCase(action)) {
				// Example: parameters action "show", view "store", tab "Currency" reach
				// showMarketView("Currency"), which also plays the currency sound.
				String view = b.getString("view");
				if ("gift_friend".equalsIgnoreCase(view)) {
					sendGiftToAllFriends(b.getString("giftId"));
				}
				else if ("sgs".equalsIgnoreCase(view)) {
					showSocialInbox();
				}
				else if ("settings".equalsIgnoreCase(view)) {
					showSettingsView();
				}
				else if ("store".equalsIgnoreCase(view)) {
					showMarketView(b.getString("tab"));
				}
				else if ("habitat".equalsIgnoreCase(view)) {
					showHabitatWithTabName(b.getString("tab"), b.getString("animal"));
				}
				else if ("add_friends".equalsIgnoreCase(view)) {
					// ignored
				}
				else {
					Log.w(TAG, "unhandled internal show view type: " + view);
				}
			}
			else {
				Log.w(TAG, "unhandled internal action: " + action);
			}
		}
	}

	/**
	 * Opens the animals dialog from a link; a missing or empty tab does nothing.
	 */
	public void showHabitatWithTabName(String tab, String animal){
		if(tab == null || tab.length() == 0){
			return;
		}else if(animal == null || animal.length() == 0){
			AnimalsActivity dialog = AnimalsActivity.newInstance();
			DialogFragmentUtil.spawnDialogFragment(dialog, this.getSupportFragmentManager());
		}
	}

	public void showSocialInbox(){
		_hudLayout.invokeSGSButton();
	}

	/**
	 * Shows the gift-sent toast and returns true only when the social manager reports the gifts as
	 * sent.
	 */
	public boolean sendGiftsToFriends(final ProtoInventoryItem protoGift, final ArrayList<VilleSocialNeighbor> giftRecipients) {
		boolean sent = false;
		if (this._controller.getSocialManager().sendGiftsToFriends(protoGift, giftRecipients)) {
			showGiftsSentToast();
			sent = true;
		}
		return sent;
	}

	/**
	 * Accepts a decimal gift id, such as "12", and forwards it as an int; null, empty or
	 * unparsable input returns false and sends nothing.
	 */
	public boolean sendGiftToAllFriends(String giftId) {
		boolean sent = false;
		if(giftId!=null && giftId.length()!=0){
			try{
				// A value such as "12a" throws NumberFormatException, which is logged, and false
				// is returned.
				int gift = Integer.parseInt(giftId);
				sent = sendGiftToAllFriends(gift);
			}catch(NumberFormatException e){
				Log.e(TAG, "could not parse giftId");
			}
		}
		return sent;
	}

	/**
	 * Sends the gift to all friends through the social manager and toasts on success.
	 */
	public boolean sendGiftToAllFriends(final int giftId) {
		boolean sent = false;
		if (this._controller.getSocialManager().sendGiftsToAllFriends(giftId)) {
			showGiftsSentToast();
			sent = true;
		}
		return sent;
	}

	/**
	 * Builds a custom long toast from a layout, near the top of the screen.
	 */
	public void showGiftsSentToast() {
		final Toast toast = new Toast(this);
		final LayoutInflater inflater = LayoutInflater.from(this);

		final View toastView = inflater.inflate(R.layout.gift_sent_toast_layout, null);

		final TextView text = (TextView) toastView.findViewById(R.id.gift_sent_toast_text);
		// The wording depends on whether any neighbor can still receive a gift after this send.
		final String localizedToastKey = this._controller.getSocialManager().hasGiftableNeighbors() ? "GiftSentToastMessage" : "GiftsHaveBeenSent";
		final String localizedToastText = this._controller.getLocalizationManager().translate("Main", localizedToastKey);
		text.setText(localizedToastText);

		toast.setView(toastView);
		toast.setDuration(Toast.LENGTH_LONG);

		// Offset 20 pixels down from the top edge with no horizontal shift.
		toast.setGravity(Gravity.TOP, 0, 20);
		toast.show();
	}

	/**
	 * Announces new downloaded assets, but only when no dialog is showing; returns whether the
	 * message was shown.
	 */
	public boolean showAssetsUpdated() {
		boolean shown = false;
		if(!this.isDialogShowing()){
			ZooVilleController controller = this.getController();
			ZMLocalization loc = controller.getLocalizationManager();
			ZMSimpleMessage msg = new ZMSimpleMessage();
			msg._title = loc.translate("Main", "AsssetsUpdateCap");
			msg._body = loc.translate("Main", "NewAssets");
			msg._buttonLabels = new String[]{loc.translate("Main", "OK")};
			// The OK button finishes the patch step through AssetsUpdatedMessageListener;
			// cancelling the dialog exits the app.
			showMessageDialog(msg, new AssetsUpdatedMessageListener());
			shown = true;
		}
		return shown;
	}

	/**
	 * Shows a cross-promotion either as a platform AlertDialog or as an NPC speech bubble, with
	 * title, text and buttons chosen by the promo's current dialog type.
	 */
	@Override
	protected void showCrossPromoDialog(CrossPromo promo, boolean useSystemDialog, BaseDialogListener listener) {
		// The dialog type comes from the promo's own state and selects every string below.
		CrossPromoDialogType dialogType = promo.getDialogTypeFromState();
        ZMLocalization loc = this._controller.getLocalizationManager();
        String title = promo.getDialogTitleForType(dialogType, loc);
        String message = promo.getDialogTextForType(dialogType, loc);
        String accept = promo.getDialogButtonForType(dialogType, loc);
        String cancel = loc.translate("Main", "CrossPromoStartDialogDeclineButtonText");
        // Default is a single accept button of positive type; the Offer branch replaces both
        // arrays.
        CharSequence[] buttons = new CharSequence[]{accept};
        // 0 = positive button, 1 = negative button
        int[] buttonTypes = new int[]{0};

		// The platform dialog is used only for promotions that are not incentivized when the
		// caller asks for it; everything else uses the NPC bubble.
		if(!promo._isIncentivized && useSystemDialog) {

            // For Reward and Completed types the accept button is dropped and the negative button
            // carries the completed text, so the dialog has a single button.
            if(CrossPromoDialogType.Reward == dialogType || CrossPromoDialogType.Completed == dialogType) {
                cancel = this._controller.getLocalizationManager().translate("Main", "CrossPromoCompletedDialogAcceptButtonText");
                accept = null;
            }

            DialogClickListenerAdapter adapter = new DialogClickListenerAdapter(listener);
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message);

            // Buttons are only added when they have text, so a null label produces no button.
            if(accept != null) {
                builder.setPositiveButton(accept, adapter);
            }

            if(cancel != null) {
                builder.setNegativeButton(cancel, adapter);
            }

            builder
                .create()
                .show();

        } else {

            // Image and reward stay null unless the branches below set them, and the bubble is
            // then drawn without them.
            String imageName = null;
            ProtoInventoryItem rewardItem = null;
            String rewardQty = null;
            // An Offer shows the promo image and two buttons: cancel first with type 1, then
            // accept with type 0.
            if(CrossPromoDialogType.Offer == dialogType) {
                imageName = promo.getDialogImageForType(dialogType);
                buttons = new CharSequence[]{cancel, accept};
                buttonTypes = new int[]{1, 0};
            } else if(CrossPromoDialogType.Reward == dialogType){
				this._controller.getLocalizationManager().translate("Main", "CrossPromoCompletedDialogAcceptButtonText");
				// Viewing a reward dialog is counted as an analytics event before it is shown.
				this._controller.count("dialog", "x_promo_completed", "viewed", null, null, null, "1");
				// The reward item and quantity are attached only when the promo actually carries a
				// reward.
				if(promo.hasReward()){
					rewardItem = this._controller.getProtoDatabase().getProtoInventoryItemById(promo._rewardId);
					rewardQty = promo._rewardQuantity;
				}
			} else {
                this._controller.getLocalizationManager().translate("Main", "CrossPromoCompletedDialogAcceptButtonText");
            }
			NPCSpeechBubble.spawnNPCSpeechBubble(this, listener, title, message, imageName, buttons, buttonTypes, rewardItem, rewardQty);
		}
	}

	/**
	 * Listener for the assets-updated message: cancelling exits, and any button completes the
	 * patch on the worker thread.
	 */
	private class AssetsUpdatedMessageListener implements BaseDialogListener{

		@Override
		public void cancelButtonClicked(DialogFragment dialog) {
			exit();
		}

		@Override
		public void dialogButtonClicked(DialogFragment dialog, int buttonIndex) {
			// The patch completion runs on the controller's worker thread rather than on the
			// thread that handled the click.
			ZooVilleGameActivity.this._controller.runOnWorkerThread(new Runnable() {
				@Override
				public void run() {
					ZooVilleGameActivity.this._controller.onPatcherComplete(PatcherResult.Completed);
				}
			});
		}
	}

	/**
	 * Shows a simple message as an NPC bubble when it names an NPC, otherwise as a generic dialog.
	 */
	@Override
	protected void showMessageDialog(ZMSimpleMessage msg, BaseDialogListener listener) {
		ZDialogFragment frag;
		// The resumed flag is passed to the spawn helpers, and the created fragment is kept for
		// the queue below.
		if(msg.hasNPC()){
			frag = NPCSpeechBubble.spawnNPCSpeechBubble(this, listener, msg, this.isActivityResumed());
		}else{
			frag = GenericMessageDialog.spawnGenericMessageDialog(this, listener, msg, this.isActivityResumed());
		}
		// When the activity is not resumed the fragment is queued, so it is shown through the
		// pending-dialog chain after focus returns.
		if(!this.isActivityResumed() && frag != null){
			this.addPendingDialogToShow(frag);
		}
	}

	/**
	 * Daily reward messages always use the daily bonus dialog, spawned directly.
	 */
	@Override
	protected void showRewardDialog(ZMSimpleMessage msg, BaseDialogListener listener) {
		DailyBonusDialog dialog = DailyBonusDialog.newInstance(msg, listener);
		DialogFragmentUtil.spawnDialogFragment(dialog, getSupportFragmentManager());
	}

	/**
	 * Attaches a "collect in" text to a habitat's collection sign once; while the sign already has
	 * one, the call does nothing.
	 */
	public void addAndDisplayCollectInText(final CollectionSign pCollectionSign, final String pCollectIn) {
		final CollectionSignVisual collectionSignVisual = pCollectionSign.getVisual();
		if (!collectionSignVisual.hasCollectInText()) {
			final IFont font = getFontManager().getFont("flyoff");
			final LockManager lockManager = this._controller.getLockManager();
			// The text is attached while holding the engine lock because the scene is being
			// changed.
			lockManager.acquireEngineLock();
			try {
				// The callback runs later, after this lock has been released, so it takes the
				// engine lock itself before detaching the text.
				collectionSignVisual.attachCollectInText(font, pCollectIn, this.getScene(), new org.andengine.util.call.Callback<CollectionSignVisual>() {
					@Override
					public void onCallback(final CollectionSignVisual pCollectionSignVisual) {
						// Detachment is moved to the worker thread from the callback.
						ZooVilleGameActivity.this._controller.runOnWorkerThread(new Runnable() {
							@Override
							public void run() {
								final LockManager lockManager = ZooVilleGameActivity.this._controller.getLockManager();
								lockManager.acquireEngineLock();
								try {
									pCollectionSignVisual.detachCollectInText();
								} finally {
									lockManager.releaseEngineLock();
								}
							}
						});
					}
				});
			} finally {
				lockManager.releaseEngineLock();
			}
		}
	}

	/**
	 * Shows a reward pickup and grants its reward when the pickup's callback fires; before the
	 * game exists the reward is granted at once with no animation.
	 */
	public void displayDoober(final Doober doober, final boolean displayOnHud, final float pDelaySeconds) {
		// Grants the reward at most once per doober: alreadyGrandReward guards against a second
		// callback, setGone hides it, and the reward is added on the worker thread.
		final org.andengine.util.call.Callback<Doober> dooberCallback = new org.andengine.util.call.Callback<Doober>() {
			@Override
			public void onCallback(final Doober pDoober) {
				if (!pDoober.alreadyGrandReward()) {
					pDoober.setGone(true);
					ZooVilleGameActivity.this._controller.runOnWorkerThread(new Runnable() {
						@Override
						public void run() {
							ZooVilleGameActivity.this._controller.addReward(pDoober._rewardType, pDoober._amount);
						}
					});
				}
			}
		};
		// Without a created game there is no scene to draw in, so the callback is invoked
		// directly.
		if (!this.isGameCreated()) {
			dooberCallback.onCallback(doober);
		} else {
			final LockManager lockManager = this._controller.getLockManager();
			lockManager.acquireEngineLock();
			try {
				// With displayOnHud the doober starts at its grid coordinates and the extra true
				// argument is passed; otherwise the factory uses the doober's own position.
				if(displayOnHud){
					// display the doober at the coordinate of a entity
					this._controller.getZooVilleRewardDooberVisualFactory().createDooberVisual(getScene(), doober, doober.getGridX(), doober.getGridY(), getSpritesheetManager(), getFontManager(), doober._rewardType, doober._amount, true, pDelaySeconds, this._engine.getVertexBufferObjectManager(), dooberCallback);
				}else{
					// display the doober at it's original position
					this._controller.getZooVilleRewardDooberVisualFactory().createDooberVisual(getScene(), doober, getSpritesheetManager(), getFontManager(), doober._rewardType, doober._amount, pDelaySeconds, this._engine.getVertexBufferObjectManager(), dooberCallback);
				}
			} finally {
				lockManager.releaseEngineLock();
			}
		}
	}

	/**
	 * Same as the full overload with pOffsetSelfY false.
	 */
	public void attachPointingArrow(final VisualData pVisualData, final String pTextureRegionName, final float pOffsetX, final float pOffsetY, final float pChangeX, final float pChangeY, final float pRotation, final boolean pFade){
		this.attachPointingArrow(pVisualData, pTextureRegionName, pOffsetX, pOffsetY, pChangeX, pChangeY, pRotation, pFade, false);
	}

	/**
	 * Attaches a pointing arrow to a scene object unless one is already attached, so repeated
	 * highlight effects never stack arrows on one entity.
	 */
	public void attachPointingArrow(final VisualData pVisualData, final String pTextureRegionName, final float pOffsetX, final float pOffsetY, final float pChangeX, final float pChangeY, final float pRotation, final boolean pFade, final boolean pOffsetSelfY){
		if(pVisualData.isPointingArrowAttached() == false){
			final LockManager lockManager = this._controller.getLockManager();
			lockManager.acquireEngineLock();
			try {
				// The arrow data holds texture name, offsets, per-step change amounts, rotation
				// and whether it fades.
				PointingArrow pointingArrow = new PointingArrow(pTextureRegionName, pOffsetX, pOffsetY, pChangeX, pChangeY, pRotation, pFade);
				// A fading arrow gets a callback that detaches the arrow from its holder under the
				// engine lock once it ends; a non-fading arrow stays until detachPointingArrow is
				// called.
				if(pFade){
					PointingArrowVisual<PointingArrow> arrow = new PointingArrowVisual<PointingArrow>(this.getScene(), pointingArrow, this.getSpritesheetManager(), this._engine.getVertexBufferObjectManager(),
							new org.andengine.util.call.Callback<VisualData>() {
					@Override
					public void onCallback(VisualData pPointingArrowHolder) {
						if(pPointingArrowHolder != null){
							LockManager lockManager = ZooVilleGameActivity.this._controller.getLockManager();
							lockManager.acquireEngineLock();
							try {
								pPointingArrowHolder.detachPointingArrow();
							} finally {
								lockManager.releaseEngineLock();
							}
						}
					}
				}, pOffsetSelfY);
					// Both kinds of arrow are attached to scene layer 6.
					this.getScene().attachToLayer(arrow, 6);
				}else{
					PointingArrowVisual<PointingArrow> arrow = new PointingArrowVisual<PointingArrow>(this.getScene(), pointingArrow, this.getSpritesheetManager(), this._engine.getVertexBufferObjectManager(), pOffsetSelfY);
					this.getScene().attachToLayer(arrow, 6);
				}
				// Linking the arrow to the visual data is what makes isPointingArrowAttached true
				// for later calls.
				pVisualData.attachPointingArrow(pointingArrow);
			}finally {
				lockManager.releaseEngineLock();
			}
			// Recorded after the lock is released so that setPointingArrowsVisible can hide or
			// show this arrow together with the others.
			this._visualsWithArrows.add(pVisualData);
		}
	}

	/**
	 * Removes the arrow from one visual data under the engine lock.
	 */
	public void detachPointingArrow(final VisualData pVisualData){
		final LockManager lockManager = this._controller.getLockManager();
		lockManager.acquireEngineLock();
		try {
			pVisualData.detachPointingArrow();
		} finally {
			lockManager.releaseEngineLock();
		}
	}

	/**
	 * Shows a short fading text that follows an entity's visual and destroys itself when the fade
	 * finishes.
	 */
	public void displayText(final BaseEntity zooAnimal, final String text, final float x, final float y) {
		final UIText uiText = new UIText(x, y, text, UIText.HorizontalAlignment.CENTER);
        final IFont font = this.getFontManager().getFont("ui_text");
        // The shared fade modifier is deep-copied so that the finish listener added here belongs
        // to this text alone.
        final IModifier<Visual<?>> fadeInOutModifier = UITextVisual.FADE_IN_OUT_MODIFIER.deepCopy();
        fadeInOutModifier.addModifierListener(new IModifier.IModifierListener<Visual<?>>() {
            @Override
            public void onModifierStarted(final IModifier<Visual<?>> pModifier, final Visual<?> pEntity) {

            }

            @Override
            public void onModifierFinished(final IModifier<Visual<?>> pModifier, final Visual<?> pEntity) {
                // Destruction runs on the worker thread under the engine lock, since the modifier
                // callback comes from the engine's update.
                ZooVilleGameActivity.this._controller.runOnWorkerThread(new Runnable() {
                    @Override
                    public void run() {
                        final LockManager lockManager = ZooVilleGameActivity.this._controller.getLockManager();
                        lockManager.acquireEngineLock();
                        try {
                            uiText.destroy();
                        } finally {
                            lockManager.releaseEngineLock();
                        }
                    }
                });
            }
        });
		final LockManager lockManager = this._controller.getLockManager();
		lockManager.acquireEngineLock();
		try {
			// The -1 argument is passed unchanged to the text visual.
			final UITextVisual visual = new UITextVisual(uiText, font, -1, this.getWorldLayout(), this._engine.getVertexBufferObjectManager(), fadeInOutModifier);
			// Chasing makes the text move with the entity's visual; it is then attached to layer
			// 6.
			zooAnimal.getVisual().attachChase(visual);
			this.getScene().attachToLayer(visual, 6);
		} finally {
			lockManager.releaseEngineLock();
		}
	}

	/**
	 * Makes sure an entity has a visual in the scene; returns false for null or when creating the
	 * visual throws, and true when the visual already existed or was created.
	 */
	public boolean placeEntityInGameScene(final BaseEntity entity) {
		boolean placed = false;
		if (entity == null) {
			placed = false;
		} else {
			try {
				// An entity that already has a visual is left alone and counts as placed.
				if (!entity.hasVisual()) {
					final ZooVilleVisualFactory visualFactory = this._controller.getZooVilleEntityFactory().getVisualFactory();
					final LockManager lockManager = this._controller.getLockManager();
					lockManager.acquireEngineLock();
					try {
						visualFactory.createVisual(entity, this.getScene(), this._engine.getVertexBufferObjectManager(), this.getSpritesheetManager(), this.getFontManager(), getMeshAnimationCache(), getSnapshotManager());
					} finally {
						lockManager.releaseEngineLock();
					}
				}
				placed = true;
			}
			catch (final Exception e) {
				// Creation errors are logged with the entity id rather than thrown, and the caller
				// gets false.
				Log.e(TAG, "Visual could not be created from entity ID " + entity.getEntityId(), e);
				placed = false;
			}
		}
		return placed;
	}

	/**
	 * Shows queued startup dialogs one by one, checking in priority order: any open dialog stops
	 * the chain, then simple messages, cross promotions, a deferred check-in map, a withered stork
	 * slot, and a deferred level-up.
	 */
	public void showNextPendingDialog(){
		// An open dialog counts as shown, so none of the steps below run while one is up.
		boolean shown = this.isDialogShowing();
		// Each step runs only when nothing earlier has been shown in this call; the next focus
		// gain or dialog close continues the chain.
		if(!shown) 											{ shown = this.showSimpleMessage(); }
		if(!shown) 											{ shown = this.showCrossPromotions(); }
		// The deferred map is shown once and then cleared; showCheckInMapDialog runs again here,
		// now that the activity is resumed.
		if(!shown && this._pendingCheckInRewardContents != null) {
			this.showCheckInMapDialog(this._pendingCheckInRewardContents._location, this._pendingCheckInRewardContents._oldLocations, this._pendingCheckInRewardContents._rewardInfo);
			this._pendingCheckInRewardContents = null;
			shown = true;
		}
		// The withered-slot dialog is shown at most once per activity, and only when the inventory
		// manager exists.
		if(!shown && this._controller.getInventoryManager() != null && !this._alreadyDisplayedWitherDialog){
			ZooVilleInventoryManager.StorkSlot witheredSlot = this._controller.getInventoryManager().getAnyWitheredSlot();
			if(witheredSlot != null){
				this._alreadyDisplayedWitherDialog = true;
				this.showBabyMissingDialog(witheredSlot, "game_launch");
				shown = true;
			}
		}
		// The deferred level-up flag is cleared before retrying, and showLevelUpDialog sets it
		// again if the game is still not ready.
		if(!shown && this._showStartupLevelUp) {
			this._showStartupLevelUp = false;
			this.showLevelUpDialog();
		}
		// The queue of dialogs from addPendingDialogToShow is served on every call, even when a
		// step above already showed something.
		this.showNextPendingDialogFromFinishedActivity();
	}

	/**
	 * Shows the oldest queued dialog, if any; one dialog is removed per call.
	 */
	public void showNextPendingDialogFromFinishedActivity(){
		// Holds the list's lock for the check and removal together, matching
		// addPendingDialogToShow.
		synchronized (this._pendingDialogsOnResume) {
			if(!this._pendingDialogsOnResume.isEmpty()){
				ZDialogFragment nextDialog = this._pendingDialogsOnResume.remove(0);
				// Base modal dialogs need their own spawn helper, which is given a null second
				// argument; other dialogs use the generic spawner.
				if(nextDialog instanceof BaseModalDialog){
					DialogFragmentUtil.spawnBaseModalDialogFragment((BaseModalDialog) nextDialog, null, this.getSupportFragmentManager());
				}else{
					DialogFragmentUtil.spawnDialogFragment(nextDialog, this.getSupportFragmentManager());
				}
			}
		}
	}

	/**
	 * Opens the survey when a survey URL exists and no dialog is showing; otherwise it records
	 * that the survey was not shown.
	 */
	@Override
	public void showSurvey() {
		ZMSurveyManager manager = this._controller.getSurveyManager();
		// Any blocking condition, including an empty URL, reports the survey as not shown when a
		// manager exists.
		if(isDialogShowing() || manager == null || manager._surveyUrl == null || manager._surveyUrl.length() == 0){
			if(manager != null){
				manager.setSurveyShown(false);
			}
		}else{
			manager.setSurveyShown(true);
			SurveyDialog dialog = new SurveyDialog(manager._surveyUrl);
			DialogFragmentUtil.spawnDialogFragment(dialog, this.getSupportFragmentManager());
		}
	}

	/**
	 * Benchmarks created only when enabled in config; index 0 stays null and the loops below skip
	 * null entries.
	 */
	private Benchmark[] _benchmarks;

	/**
	 * Sets up two benchmarks on their own FPS counters registered with the engine: a full
	 * benchmark written to a CSV file and an FPS benchmark shown in the benchmark layout.
	 */
	protected void onCreateBenchmarks() {
		if(this.getController().getConfig().isEnabledBenchmarks()) {
			this._benchmarks = new Benchmark[3];

			final AdvancedFPSCounter fpsCounter1 = new AdvancedFPSCounter();
			this._benchmarks[1] = BenchmarkFactory.createFullBenchmark(this, fpsCounter1, null, "full-benchmark.csv", null, Level.INFO, null, 5000);
			// The full benchmark is created but disabled, while the FPS benchmark below is
			// enabled.
			this._benchmarks[1].setEnabled(false);
			fpsCounter1.registerWithEngine(this.getEngine());

			final AdvancedFPSCounter fpsCounter2 = new AdvancedFPSCounter();
			this._benchmarks[2] = BenchmarkFactory.createFPSBenchmark(this, fpsCounter2, "fps-benchmark.csv", null, Level.OFF, (BenchmarkLayout)this.findViewById(R.id.benchmark_layout), 1000);
			this._benchmarks[2].setEnabled(true);
			fpsCounter2.registerWithEngine(this.getEngine());
		}
	}

	/**
	 * Starts each created benchmark, from the highest index down.
	 */
	protected void onResumeBenchmarks() {
		if(this._benchmarks != null) {
			for(int i = this._benchmarks.length - 1; i >= 0; i--) {
				final Benchmark benchmark = this._benchmarks[i];
				if(benchmark != null) {
					benchmark.start();
				}
			}
		}
	}

	/**
	 * Stops each created benchmark in the same descending order as they were started.
	 */
	protected void onPauseBenchmarks() {
		if(this._benchmarks != null) {
			for(int i = this._benchmarks.length - 1; i >= 0; i--) {
				final Benchmark benchmark = this._benchmarks[i];
				if(benchmark != null) {
					benchmark.stop();
				}
			}
		}
	}

	/**
	 * Rebuilds the background layer from controller data under the engine lock after an expansion
	 * is unlocked.
	 */
	@Override
	public void onExpansionUnlocked() {
		final LockManager lockManager = this._controller.getLockManager();
		lockManager.acquireEngineLock();
		try {
			this.getScene().reinitBackgroundLayer(this._controller, this.getSpritesheetManager());
		} finally {
			lockManager.releaseEngineLock();
		}
	}

	/**
	 * Central play-state handler: it first undoes what the old state set up, then configures HUD,
	 * camera, touch handling and visuals for the new state.
	 */
	@Override
	public void onPlayStateChanged(final IVillePlayState pOldPlayState, final IVillePlayState pNewPlayState) {
		// Must run on the main thread because it changes view visibility and touch listeners.
		ThreadChecker.assertOnMainThread();
		final LockManager lockManager = this._controller.getLockManager();
		// The base class handles the change first; the steps below add this screen's behavior.
		super.onPlayStateChanged(pOldPlayState, pNewPlayState);
		final int oldState = pOldPlayState.getState();
		final int newState = pNewPlayState.getState();
		// the edit states (-3, -2, -1) are not handled while visiting
		if (pNewPlayState.isVisiting() && (newState == -3 || newState == -2 || newState == -1)) {
			// While visiting, changes into the edit states are ignored entirely, so no edit UI
			// appears in a neighbor's zoo.
			return;
		}
		// leaving expansion placement
		if (oldState == -3) {
			// State -3 carries an Expansion as its visual data; an expansion that was never placed
			// has its visual destroyed so no ghost remains.
			final Expansion expansion = (Expansion) pOldPlayState.getVisualData();
			if (!expansion.isPlaced()) {
				lockManager.acquireEngineLock();
				try {
					expansion.destroyVisual();
				} finally {
					lockManager.releaseEngineLock();
				}
			}
			// Leaving expansion placement re-enables zoom and resets the zoom factor to 0.9.
			this._normalTouchHandler.setZoomEnabled(true);
			this.getCamera().setZoomFactor(0.9f);
		}
		// leaving animal focus / minigame
		if ((oldState == 1 || oldState == 2) && newState != 1 && newState != 2) {
			this._normalTouchHandler.setScrollEnabled(true);
			this._normalTouchHandler.setZoomEnabled(true);
			// Keeps the camera where it is while a quest camera or highlight effect is active, so
			// that effect's framing is not lost.
			if (!this.areAnyPersistentEffectsEnacted()) {
				this.getCamera().stopAnimalFocus();
			}
			((IZooVillePlayState) pOldPlayState).getAnimal().updateAnimationFromInFocus();
		}
		// Entering focus from the minigame skips this, because the animal is already in focus.
		if (newState == 1 && oldState != 2) {
			((IZooVillePlayState) pNewPlayState).getAnimal().updateAnimationToInFocus();
		}
		// leaving minigame
		if (oldState == 2) {
			this._cleaningTouchListener.resetListener();
			((IZooVillePlayState) pOldPlayState).getAnimal().showMoodBubble(true);
			((IZooVillePlayState) pOldPlayState).getProgressBar().destroyVisualAnimated(this.getController());
			this.getScene().setTouchHandler(this._normalTouchHandler);
			this.showNextPendingDialog();
		}
		// Entering edit state -1 or -2 from state 0 saves the zoom factor before zooming with
		// zoomAtCenter(0.5f, 0.9f).
		if (oldState == 0 && (newState == -1 || newState == -2)) {
			this._oldZoomFactor = this.getCamera().getZoomFactor();
			this.getCamera().zoomAtCenter(0.5f, 0.9f);
		}
		// Returning to state 0 from edit repositions animals inside habitats that may have moved,
		// and restores the saved zoom only if it differs.
		if ((oldState == -1 || oldState == -2) && newState == 0) {
			this.repositionAllAnimals();
			if (this.getCamera().getZoomFactor() != this._oldZoomFactor) {
				this.getCamera().zoomAtCenter(0.5f, this._oldZoomFactor);
			}
		}
		// Moving from -2 to -1 clears the bonus display while holding the engine lock.
		if (oldState == -2 && newState == -1) {
			lockManager.acquireEngineLock();
			try {
				this._controller.getBonusManager().clearBonusDisplay();
			} finally {
				lockManager.releaseEngineLock();
			}
		}
		// State 0 turns on detail mode for detail entities and shows habitat collection signs;
		// focus mode hides the signs again.
		if (newState == 0) {
			this.setDetailedMode(true);
			this.showHabitatCollectionSigns(true);
		}
		// Read for every state, assuming the new state is a zoo play state; the animal is only
		// used in states 1 and 2.
		final ZooAnimalEntity zooAnimal = ((IZooVillePlayState) pNewPlayState).getAnimal();
		// Configures the new state; -3, -2 and -1 are edit states, 1 is animal focus, 2 is the
		// minigame, and every other state is normal play.
		switch (newState) {
			// Expansion placement: creates the expansion's visual, shows the edit bar, zooms to
			// 0.5 with zoom disabled, turns off selection and routes touches to the expansion
			// listener.
			case -3:
				lockManager.acquireEngineLock();
				try {
					this._controller.getZooVilleEntityFactory().getVisualFactory().createVisual((Expansion) pNewPlayState.getVisualData(), this.getScene(), this.getSpritesheetManager(), this._engine.getVertexBufferObjectManager());
				} finally {
					lockManager.releaseEngineLock();
				}
				this.updateHUD(false, null, true);
				this.getCamera().setZoomFactor(0.5f);
				this._normalTouchHandler.setZoomEnabled(false);
				this._editTouchListener._allowSelection = false;
				this._editModeLayout.setEditModeListener(this._editModeLayoutListener);
				this._normalTouchHandler.setTouchListener(this._expansionTouchListener);
				break;
			// Single-entity move: the edit bar is shown, touches go to the edit listener and the
			// move is counted for analytics.
			case -2: {
				this.setDetailedMode(false);
				this.updateHUD(false, null, true);
				BaseEntity entity = null;
				if (pNewPlayState.getVisualData() instanceof BaseEntity) {
					entity = (BaseEntity) pNewPlayState.getVisualData();
				}
				this._normalTouchHandler.setTouchListener(this._editTouchListener);
				// Analytics: a habitat (not an extension) is counted by an adult resident's animal
				// type, a road building by its proto name; a missing value is passed as null.
				if (entity != null) {
					if (!(entity instanceof ZooHabitatExtensionEntity) && entity instanceof ZooHabitatEntity) {
						final ZooAnimalEntity animalEntity = ((ZooHabitatEntity) entity).getAnAdultResident();
						this._controller.count("habitat", "move", animalEntity != null ? animalEntity.getProtoEntity().getSubAnimalType().getKey().toLowerCase() : null, null, null, null, "1");
					} else if (entity instanceof ZooRoadBuildingEntity) {
						this._controller.count("habitat_decoration", "move", entity.getProtoEntity() != null ? entity.getProtoEntity().getProtoName().toLowerCase() : null, null, null, null, "1");
					}
				}
				// A temporary entity is a new purchase, so selection is off and cancel cancels it;
				// a placed entity allows selection and uses the sell listener, whose cancel button
				// sells.
				if (entity != null && entity.isTemporary()) {
					this._editTouchListener._allowSelection = false;
					this._editModeLayout.setEditModeListener(this._editModeLayoutListener);
				} else {
					this._editTouchListener._allowSelection = true;
					this._editModeLayout.setEditModeListener(this._editSellModeLayoutListener);
				}
				break;
			}
			// Select mode: zoom enabled, detail off, edit bar shown, selection on and touches
			// routed to the edit listener.
			case -1:
				this._normalTouchHandler.setZoomEnabled(true);
				this.setDetailedMode(false);
				this.updateHUD(false, null, true);
				this._editTouchListener._allowSelection = true;
				this._editModeLayout.setEditModeListener(this._editModeLayoutListener);
				this._normalTouchHandler.setTouchListener(this._editTouchListener);
				break;
			// Animal focus: shows the context menu, hides signs, plays the animal's sound, makes
			// it look at the user and blink, focuses the camera on it and disables scrolling and
			// zooming.
			case 1: {
				this.updateHUD(true, zooAnimal, false);
				this.setDetailedMode(false);
				this.showHabitatCollectionSigns(false);
				zooAnimal.setGone(false);
				this._normalTouchHandler.setTouchListener(this._animalFocusTouchListener);
				this.playAnimalSound(zooAnimal);
				final ZooAnimalEyeUpdateHandler eyeUpdateHandler = zooAnimal.getEyeUpdateHandler();
				eyeUpdateHandler.setLookingAtUser(true);
				eyeUpdateHandler.setIsBlinking(true);
				zooAnimal.updateAnimationToInFocus();
				this.getCamera().startAnimalFocus(zooAnimal);
				this._normalTouchHandler.setScrollEnabled(false);
				this._normalTouchHandler.setZoomEnabled(false);
				break;
			}
			// Minigame: every HUD layout is hidden and the HUD's listeners removed; onResume sets
			// them up again.
			case 2: {
				// minigame
				this._selectedAnimalContextMenu.setVisibility(View.GONE);
				this._editModeLayout.setVisibility(View.GONE);
				this._hudLayout.removeListeners();
				this._hudLayout.setVisibility(View.GONE);
				this._visitingHUDLayout.setVisibility(View.GONE);
				zooAnimal.showMoodBubble(false);
				lockManager.acquireEngineLock();
				ITextureRegion icon = null;
				AnimalInteractionProgressBar progressBarData;
				AnimalInteractionType minigameType;
				try {
					if (zooAnimal.getHungryIconImageName() != null) {
						icon = this.getSpritesheetManager().getTextureRegion(zooAnimal.getHungryIconImageName());
					}
					progressBarData = ((IZooVillePlayState) pNewPlayState).getProgressBar();
					minigameType = progressBarData._proto.getType();
					final AnimalInteractionProgressBarVisual progressBarVisual = MinigameFactory.createProgressBarVisual(minigameType, this.getScene(), progressBarData, this.getSpritesheetManager(), this.getFontManager(), icon, this._engine.getVertexBufferObjectManager());
					// Visible width in world units is camera width times zoom factor.
					final float cameraWidth = this.getCamera().getWidth() * this.getCamera().getZoomFactor();
					// Scales the bar to 80 percent of the visible width; example: visible width
					// 800 and bar width 500 give scale 0.8 × 800 / 500 = 1.28.
					progressBarVisual.setScale(0.8f * cameraWidth / progressBarVisual.getWidth());
					// Centers the bar horizontally, 20 units from the top; continuing the example,
					// scaled width 640 gives an x offset of (800 − 640) / 2 = 80.
					progressBarVisual.getData().setOffset((cameraWidth - progressBarVisual.getWidthScaled()) / 2.0f, 20.0f);
					// Scrubbing bubbles are created once per animal and reused by later minigames.
					if (zooAnimal.getScrubbingBubbles() == null) {
						final ITextureRegion bubbleRegion = this.getSpritesheetManager().getTextureRegion("cleaning_cleaning_bubble.png");
						final ScrubbingBubblesEntity bubblesVisual = new ScrubbingBubblesEntity(zooAnimal.getVisual().getWidth(), zooAnimal.getVisual().getHeight(), zooAnimal.getScaleX(), bubbleRegion, this._engine.getVertexBufferObjectManager(), this._controller.getConfig());
						zooAnimal.setScrubbingBubbles(bubblesVisual);
					}
					// The minigame starts while the engine lock is still held, before the touch
					// handler is switched.
					progressBarData.startMinigame();
					// A minigame whose current level is 0 gets a tutorial animation on its bar.
					if (this.getController().getMinigameManager().getCurrentLevel(minigameType) == 0) {
						progressBarVisual.addTutorialAnimation(this.getSpritesheetManager(), this.getFontManager());
					}
				} finally {
					lockManager.releaseEngineLock();
				}
				// Swapping the scene's touch handler sends all touches to the minigame until state
				// 2 is left.
				this.getScene().setTouchHandler(this._minigameTouchHandler);
				// Cleaning minigames need the cleaning progress bar in their listener; every other
				// type uses the petting listener.
				if (minigameType == AnimalInteractionType.CLEAN) {
					this._cleaningTouchListener.setProgressBar((CleaningProgressBar) progressBarData);
					this._minigameTouchHandler.setTouchListener(this._cleaningTouchListener);
				} else {
					this._minigameTouchHandler.setTouchListener(this._pettingTouchListener);
				}
				break;
			}
			// Normal play: restores the normal touch listener and enables scrolling and zooming.
			default:
				// The HUD is reset here only when neither state is a visit; transitions into or
				// out of a visit are handled by the visiting code.
				if (!pOldPlayState.isVisiting() && !pNewPlayState.isVisiting()) {
					this.updateHUD(false, null, false);
				}
				// A change from one visiting state to another keeps the visiting HUD shown.
				if (pOldPlayState.isVisiting() && pNewPlayState.isVisiting()) {
					this.showVisitingHud();
				}
				this._normalTouchHandler.setTouchListener(this._normalTouchListener);
				this._normalTouchHandler.setScrollEnabled(true);
				this._normalTouchHandler.setZoomEnabled(true);
				break;
		}
	}

	/**
	 * Applies quest effects to this screen; the controller may call begin and end from any thread,
	 * so both re-post to the UI thread.
	 */
	private QuestEffectListener _questEffectListener = new QuestEffectListener() {

		// Posts to the UI thread, because most handlers change views and some assert the main
		// thread.
		@Override
		public void beginQuestEffect(final QuestEffectData pQuestEffectData) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					beginQuestEffectOnUiThread(pQuestEffectData);
				}
			});
		}

		// Dispatches a started effect by its sub type; unknown sub types do nothing.
		private void beginQuestEffectOnUiThread(final QuestEffectData pQuestEffectData) {
			// An effect runs only when its visiting flag differs from isCurrentUser, so visiting
			// effects apply only in a neighbor's zoo and home effects only at home; a mismatch is
			// logged and dropped.
			if(pQuestEffectData.isVisitingEffect() == ZooVilleGameActivity.this._controller.isCurrentUser()) {
				Log.e("FTUE/GameActivity", "bad currentUser/Visit beginEffect " + pQuestEffectData._protoQuestId + " " + pQuestEffectData._id + " " + pQuestEffectData._subType.getKey());
			} else {
				switch (pQuestEffectData._subType) {
				case HIGHLIGHT_PROTO_ENTITY:
					highlightProtoEntity(pQuestEffectData);
					break;
				case HIGHLIGHT_PROTO_ENTITY_READY_TO_HARVEST:
					highlightProtoEntityReadyToHarvest(pQuestEffectData);
					break;
				case ZOOM_ON_COIN_BLOCK:
					zoomOnCoinBlock(pQuestEffectData);
					break;
				case CAMERA_ZOOM_ON_PROTO_ENTITY:
					cameraZoomOnProtoEntity(pQuestEffectData);
					break;
				case CAMERA_ZOOM_ON_ANIMAL_THAT_NEED_ATTENTION:
					cameraZoomOnAnimalThatNeedAttention(pQuestEffectData);
					break;
				case CAMERA_ZOOM_ON_PROTO_ENTITY_READY_HARVEST:
					cameraZoomOnProtoEntityReadyToHarvest(pQuestEffectData);
					break;
				case INSTANT_DIRTY:
					setAnimalStateByProtoEntityIds(pQuestEffectData, AnimalState.DIRTY);
					break;
				case INSTANT_NORMAL:
					setAnimalStateByProtoEntityIds(pQuestEffectData, AnimalState.HUNGRY);
					break;
				case INSTANT_HAPPY:
					setAnimalStateByProtoEntityIds(pQuestEffectData, AnimalState.HAPPY);
					break;
				case LOCK_STATE_CHANGES:
					lockEntityStateChanges();
					break;
				case STOP_ANIMAL_MOVEMENT:
					stopAnimalMovement();
					break;
				case HIGHLIGHT_NEIGHBORS_ANIMALS_THAT_NEED_ATTENTION:
					highlightNeighborsAnimalsThatNeedAttention(pQuestEffectData);
					break;
				case HIGHLIGHT_UI_IN_VIEW_CONTROLLER:
					highlightUIInViewController(pQuestEffectData);
					break;
				case HINT:
					showQuestEffectHint(pQuestEffectData);
					break;
				case LOCK_SELL_BUTTON:
					lockSellButton();
					break;
				case LOCK_NEIGHBOR_TOP_BAR:
					lockNeighborTopBar();
					break;
				case LOCK_NOT_NOW_BUTTON_ON_INSTANT_DELIVERY_SCREEN:
					lockNotNowButton();
					break;
				case NAME_TOWN:
					nameTown(pQuestEffectData);
					break;
				case RENAME_BORING_ANIMAL:
					renameBoringAnimal(pQuestEffectData);
					break;
				case SPARKLE_ADD_MATE_SIGN:
					sparkleAddMateSign(pQuestEffectData, true);
					break;
				case ENTITY_TIME_WARP:
					entityTimeWarp(pQuestEffectData);
					break;
				default:
					break;
				}
			}
		}

		// Posts the end of an effect to the UI thread.
		@Override
		public void endQuestEffect(final QuestEffectData pQuestEffectData) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					endQuestEffectOnUiThread(pQuestEffectData);
				}
			});
		}

		// Undoes a finished effect; ending has no visiting check, and effects with nothing to undo
		// fall through to the default.
		private void endQuestEffectOnUiThread(final QuestEffectData pQuestEffectData) {
			switch (pQuestEffectData._subType) {
			case HIGHLIGHT_PROTO_ENTITY:
				unhighlightProtoEntity(pQuestEffectData);
				break;
			case HIGHLIGHT_PROTO_ENTITY_READY_TO_HARVEST:
				unhighlightProtoEntityReadyToHarvest(pQuestEffectData);
				break;
			case LOCK_STATE_CHANGES:
				unlockEntityStateChanges();
				break;
			case STOP_ANIMAL_MOVEMENT:
				unstopAnimalMovement();
				break;
			case HIGHLIGHT_UI_IN_VIEW_CONTROLLER:
				unhighlightUIInViewController(pQuestEffectData);
				break;
			case HINT:
				hideQuestEffectHint(pQuestEffectData);
				break;
			case LOCK_SELL_BUTTON:
				unlockSellButton();
				break;
			case LOCK_NEIGHBOR_TOP_BAR:
				unlockNeighborTopBar();
				break;
			case LOCK_NOT_NOW_BUTTON_ON_INSTANT_DELIVERY_SCREEN:
				unlockNotNowButton();
				break;
			case SPARKLE_ADD_MATE_SIGN:
				sparkleAddMateSign(pQuestEffectData, false);
				break;
			default:
				break;
			}
		}

		// Pans the camera to the first entity with the effect's single proto id, using the
		// effect's offsets with y negated.
		private void cameraZoomOnProtoEntity(final QuestEffectData pQuestEffectData) {
			int[] protoEntityIds = pQuestEffectData._protoEntityIds;
			// Anything other than exactly one proto id ends the effect quietly.
			if (protoEntityIds == null || protoEntityIds.length != 1) {
				// no valid protoEntityID
				return;
			}
			EntityList entities = _controller.getEntities();

			int protoEntityID = protoEntityIds[0];
			// Searches from index 0, so with several matching entities the first in list order is
			// used; -1 means none exists.
			int indexWithProtoId = entities.indexWithProtoId(protoEntityID, 0);
			if (indexWithProtoId == -1) {
				// could not find entity with protoEntityID
				Log.e(TAG, "could not zoom in on proto entity (could not find entity with protoEntityID " + protoEntityID + ")");
				return;
			}

			final LockManager lockManager = _controller.getLockManager();
			lockManager.acquireEngineLock();
			try {
				BaseEntity baseEntity = entities.get(indexWithProtoId);
				// A temporary entity is not placed on the grid, so the camera is not moved; the
				// lock is still released by finally.
				if (baseEntity.isTemporary()) {
					// if the entity not placed in grid, zooming in doesn't mean anything
					return;
				}
				VilleCamera camera = getCamera();
				camera.focusEntityAndPan(baseEntity, 0.5f, pQuestEffectData._x, -pQuestEffectData._y, pQuestEffectData._xChangeAmount, pQuestEffectData._yChangeAmount);
			} finally {
				lockManager.releaseEngineLock();
			}
		}

		// While visiting, attaches a pointing arrow to each animal that is dirty or hungry; at
		// home it does nothing.
		private void highlightNeighborsAnimalsThatNeedAttention(final QuestEffectData pQuestEffectData) {
			if (!_controller.isCurrentUser()) {
				LockManager lockManager = _controller.getLockManager();
				lockManager.acquireEngineLock();
				try {
					EntityList entities = _controller.getEntities();
					int entityCount = entities.size();
					for (int i = 0; i < entityCount; i++) {
						BaseEntity entity = entities.get(i);
						if (!(entity instanceof ZooAnimalEntity)) {
							continue;
						}
						ZooAnimalEntity zooAnimalEntity = (ZooAnimalEntity) entity;
						AnimalState state = zooAnimalEntity.getState();
						// Animals in any other state are skipped.
						if ((state != AnimalState.DIRTY && state != AnimalState.HUNGRY) || state == AnimalState.TEMPORARY) {
							continue;
						}
						// Arrow y offset and y change are negated and the effect's amount is used
						// as rotation, as in the other highlight handlers.
						attachPointingArrow(entity, pQuestEffectData._imageName, pQuestEffectData._x, -pQuestEffectData._y, pQuestEffectData._xChangeAmount, -pQuestEffectData._yChangeAmount, pQuestEffectData._amount, false);
					}
				} finally {
					lockManager.releaseEngineLock();
				}
			}
		}

		// Focuses the camera on the first dirty or hungry animal in entity order and stops there.
		private void cameraZoomOnAnimalThatNeedAttention(final QuestEffectData pQuestEffectData) {
			LockManager lockManager = _controller.getLockManager();
			lockManager.acquireEngineLock();
			try {
				EntityList entities = _controller.getEntities();
				int entityCount = entities.size();
				for (int i = 0; i < entityCount; i++) {
					BaseEntity entity = entities.get(i);
					if (!(entity instanceof ZooAnimalEntity)) {
						continue;
					}
					ZooAnimalEntity zooAnimalEntity = (ZooAnimalEntity) entity;
					AnimalState state = zooAnimalEntity.getState();
					if ((state != AnimalState.DIRTY && state != AnimalState.HUNGRY) || state == AnimalState.TEMPORARY) {
						continue;
					}
					// zoom on first animal found which needs attention (and quit)
					getCamera().focusEntity(zooAnimalEntity, 0.5f, pQuestEffectData._x, pQuestEffectData._y);
					return;
				}
			} finally {
				lockManager.releaseEngineLock();
			}
		}

		// Focuses the camera on the collection sign of the first placed habitat, not an extension,
		// that the harvest manager reports ready.
		private void cameraZoomOnProtoEntityReadyToHarvest(final QuestEffectData pQuestEffectData) {
			LockManager lockManager = _controller.getLockManager();
			lockManager.acquireEngineLock();
			try {
				EntityList entities = _controller.getEntities();
				ZooHarvestManager harvestManager = _controller.getHarvestManager();
				int entityCount = entities.size();
				for (int i = 0; i < entityCount; i++) {
					BaseEntity entity = entities.get(i);
					// Extensions are subclasses of habitat, so they must be excluded explicitly
					// after the habitat type test.
					if (!(entity instanceof ZooHabitatEntity) || (entity instanceof ZooHabitatExtensionEntity)) {
						continue;
					}
					ZooHabitatEntity zooHabitatEntity = (ZooHabitatEntity) entity;
					if (zooHabitatEntity.isTemporary() || !harvestManager.isHabitatReadyForHarvest(zooHabitatEntity)) {
						continue;
					}
					// The camera targets the sign's visual rather than the habitat itself.
					getCamera().focusVisual(zooHabitatEntity.getCollectionSign().getVisual(), 0.5f, pQuestEffectData._x, pQuestEffectData._y);
					return;
				}
			} finally {
				lockManager.releaseEngineLock();
			}
		}

		// Freezes timed work: each entity whose work interval is above 1 has its finish time
		// pushed to DISTANT_FUTURE.
		private void lockEntityStateChanges() {
			LockManager lockManager = _controller.getLockManager();
			lockManager.acquireReadLock();
			try {
				int entityCount = _controller.getEntities().size();
				for (int i = entityCount - 1; i >= 0; i--) {
					BaseEntity entity = _controller.getEntities().get(i);

					// Entities with an interval of 0 or 1 keep their finish time.
					if (entity.getWorkFinishedAtInterval() > 1) {
						entity.setWorkFinishedAt(BaseEntity.DISTANT_FUTURE);
					}
				}
			} finally {
				lockManager.releaseReadLock();
			}
		}

		// Reverses the freeze by resetting the finish time of the same entities to the epoch, new
		// Date(0), a time already in the past.
		private void unlockEntityStateChanges() {
			LockManager lockManager = _controller.getLockManager();
			lockManager.acquireReadLock();
			try {
				int entityCount = _controller.getEntities().size();
				for (int i = entityCount - 1; i >= 0; i--) {
					BaseEntity entity = _controller.getEntities().get(i);
					if (entity.getWorkFinishedAtInterval() > 1) {
						// The same interval test as the lock step selects the entities to reset.
						entity.setWorkFinishedAt(new Date(0));
					}
				}
			} finally {
				lockManager.releaseReadLock();
			}
		}

		// Focuses on the collection sign of the first placed habitat with the effect's single
		// proto id.
		private void zoomOnCoinBlock(final QuestEffectData pQuestEffectData) {
			LockManager lockManager = _controller.getLockManager();
			lockManager.acquireEngineLock();
			try {
				int[] protoEntityIds = pQuestEffectData._protoEntityIds;
				// Unlike the camera-zoom handler, a wrong id count throws here; the finally block
				// still releases the lock.
				if (protoEntityIds == null || protoEntityIds.length != 1) {
					throw new IllegalArgumentException("Unexpected number of ProtoEntityIDs.");
				}

				int protoEntityId = protoEntityIds[0];
				EntityList entities = _controller.getEntities();
				int entityCount = entities.size();
				for (int i = 0; i < entityCount; i++) {
					BaseEntity entity = entities.get(i);
					if (!(entity instanceof ZooHabitatEntity) || (entity instanceof ZooHabitatExtensionEntity)) {
						continue;
					}
					ZooHabitatEntity zooHabitatEntity = (ZooHabitatEntity) entity;
					// Habitats of another proto and temporary ones are skipped.
					if (entity.getProtoEntityId() != protoEntityId || zooHabitatEntity.isTemporary()) {
						continue;
					}
					getCamera().focusVisual(zooHabitatEntity.getCollectionSign().getVisual(), 0.5f, pQuestEffectData._x, pQuestEffectData._y);
					return;
				}
			} finally {
				lockManager.releaseEngineLock();
			}
		}

		// Points a tutorial arrow at a view in one of four layouts, picked by the effect's target
		// layout name and found by resource id name.
		private void highlightUIInViewController(final QuestEffectData pQuestEffectData) {
			ThreadChecker.assertOnMainThread();
			// only the known target layouts are handled
			if(pQuestEffectData._arrowTargetLayout.equalsIgnoreCase("NormalHUD") ||
					pQuestEffectData._arrowTargetLayout.equalsIgnoreCase("MenuOptions") ||
					pQuestEffectData._arrowTargetLayout.equalsIgnoreCase("ContextMenu") ||
					pQuestEffectData._arrowTargetLayout.equalsIgnoreCase(_editModeLayout.getClass().getSimpleName())){
				// Resolves the target id by name in this package; 0 means no such id exists, and
				// then nothing happens.
				int id = getResources().getIdentifier(pQuestEffectData._arrowTargetId, "id", getPackageName());
				// NormalHUD and MenuOptions both live in the HUD layout, ContextMenu in the animal
				// menu, and the edit-bar class name in the edit bar.
				if(id != 0){
					// find the view to attach the FTUEArrow to
					View target = null;
					ViewGroup group = null;
					if(pQuestEffectData._arrowTargetLayout.equalsIgnoreCase("NormalHUD") ||
							pQuestEffectData._arrowTargetLayout.equalsIgnoreCase("MenuOptions")){
						target = _hudLayout.findViewById(id);
						group = _hudLayout;
					}else if(pQuestEffectData._arrowTargetLayout.equalsIgnoreCase("ContextMenu")){
						target = _selectedAnimalContextMenu.findViewById(id);
						group = _selectedAnimalContextMenu;
					}else{
						target = _editModeLayout.findViewById(id);
						group = _editModeLayout;
					}

					// A map hit means this effect already has an arrow, which is reused instead of
					// added again.
					FTUEArrow ftueArrow = _ftueArrowMap.get(pQuestEffectData);

					// an arrow is only created when the target view exists
					if(target != null && ftueArrow == null){
						// The new arrow is recorded before being added to the layout so that
						// unhighlight can find and remove it.
						ftueArrow = new FTUEArrow(ZooVilleGameActivity.this);
						_ftueArrowMap.put(pQuestEffectData, ftueArrow);
						group.addView(ftueArrow);
					}
					// No target view and no earlier arrow leaves nothing to show.
					if(ftueArrow == null){
						return;
					}

					// The arrow is positioned against the target id on every call, including when
					// it is reused.
					ftueArrow.setupArrow(pQuestEffectData, id);
					// Arrows on NormalHUD are hidden while the menu is open, MenuOptions arrows
					// while it is closed, and edit-bar arrows while the quest manager hides the
					// edit button; updateFTUEArrows applies the same rules later.
					if(_hudLayout.isMenuPressed() && pQuestEffectData._arrowTargetLayout.equalsIgnoreCase("NormalHUD")){
						ftueArrow.showArrow(false);
					}else if(!_hudLayout.isMenuPressed() && pQuestEffectData._arrowTargetLayout.equalsIgnoreCase("MenuOptions")){
						ftueArrow.showArrow(false);
					}else if(!_controller.getQuestEffectManager()._showEditModeButton && pQuestEffectData._arrowTargetLayout.equalsIgnoreCase(_editModeLayout.getClass().getSimpleName())){
						ftueArrow.showArrow(false);
					}else{
						ftueArrow.showArrow(true);
					}
				}

			}
		}

		// Removes the effect's arrow from its map and from the layout it was added to.
		private void unhighlightUIInViewController(final QuestEffectData pQuestEffectData) {
			ThreadChecker.assertOnMainThread();
			ViewGroup group = null;
			if(pQuestEffectData._arrowTargetLayout.equalsIgnoreCase("NormalHUD") ||
					pQuestEffectData._arrowTargetLayout.equalsIgnoreCase("MenuOptions")){
				group = _hudLayout;
			}else if(pQuestEffectData._arrowTargetLayout.equalsIgnoreCase("ContextMenu")){
				group = _selectedAnimalContextMenu;
			}else if(pQuestEffectData._arrowTargetLayout.equalsIgnoreCase(_editModeLayout.getClass().getSimpleName())){
				group = _editModeLayout;
			}

			// The map entry is removed even when the layout name is not recognized; the view is
			// only removed when both are known.
			FTUEArrow removedArrow = _ftueArrowMap.remove(pQuestEffectData);
			if(group != null && removedArrow != null){
				removedArrow.removeAllViews();
				group.removeView(removedArrow);
			}
		}

		// Attaches an arrow to the first placed habitat, not an extension, that is ready for
		// harvest, and stops there.
		private void highlightProtoEntityReadyToHarvest(final QuestEffectData pQuestEffectData) {
			LockManager lockManager = _controller.getLockManager();
			lockManager.acquireEngineLock();
			try {
				EntityList entities = _controller.getEntities();
				ZooHarvestManager harvestManager = _controller.getHarvestManager();
				int entityCount = entities.size();
				for (int i = 0; i < entityCount; i++) {
					BaseEntity entity = entities.get(i);
					if (!(entity instanceof ZooHabitatEntity) || (entity instanceof ZooHabitatExtensionEntity)) {
						continue;
					}
					ZooHabitatEntity zooHabitatEntity = (ZooHabitatEntity) entity;
					// Habitats that are temporary or not ready are skipped.
					if (zooHabitatEntity.isTemporary() || !harvestManager.isHabitatReadyForHarvest(zooHabitatEntity)) {
						continue;
					}
					// Offsets come from the effect, with both y values negated.
					attachPointingArrow(zooHabitatEntity, pQuestEffectData._imageName, pQuestEffectData._x, -pQuestEffectData._y, pQuestEffectData._xChangeAmount, -pQuestEffectData._yChangeAmount, pQuestEffectData._amount, false);
					return; //only one
				}
			} finally {
				lockManager.releaseEngineLock();
			}
		}

		// Removes the arrow from the first placed habitat, not an extension, that carries one.
		private void unhighlightProtoEntityReadyToHarvest(final QuestEffectData pQuestEffectData) {
			LockManager lockManager = _controller.getLockManager();
			lockManager.acquireEngineLock();
			try {
				EntityList entities = _controller.getEntities();
				_controller.getHarvestManager();
				int entityCount = entities.size();
				for (int i = 0; i < entityCount; i++) {
					BaseEntity entity = entities.get(i);
					if (!(entity instanceof ZooHabitatEntity) || (entity instanceof ZooHabitatExtensionEntity)) {
						continue;
					}
					ZooHabitatEntity zooHabitatEntity = (ZooHabitatEntity) entity;
					// Harvest readiness is not checked here; the attached arrow alone marks the
					// habitat to clear.
					if (zooHabitatEntity.isTemporary() || !zooHabitatEntity.isPointingArrowAttached()) {
						continue;
					}
					// Detaches the arrow from the first non-temporary habitat that carries one.
					detachPointingArrow(zooHabitatEntity);
					return; // only one
				}
			} finally {
				lockManager.releaseEngineLock();
			}
		}

		// Attaches an arrow to each placed entity whose proto id is in the effect's list.
		private void highlightProtoEntity(final QuestEffectData pQuestEffectData) {
			LockManager lockManager = _controller.getLockManager();
			lockManager.acquireEngineLock();
			try {
				EntityList entities = _controller.getEntities();
				int entityCount = entities.size();
				for (int i = 0; i < entityCount; i++) {
					BaseEntity entity = entities.get(i);
					// A proto id listed twice is harmless, because attachPointingArrow does
					// nothing when an arrow is already attached.
					for (int protoId : pQuestEffectData._protoEntityIds) {
						// Temporary entities are not on the grid and get no arrow.
						if (entity.getProtoEntityId() == protoId && entity.isTemporary() == false) {
							attachPointingArrow(entity, pQuestEffectData._imageName, pQuestEffectData._x, -pQuestEffectData._y, pQuestEffectData._xChangeAmount, -pQuestEffectData._yChangeAmount, pQuestEffectData._amount, false);
						}
					}
				}
			} finally {
				lockManager.releaseEngineLock();
			}
		}

		// Removes arrows from the same set of entities that highlightProtoEntity marked.
		private void unhighlightProtoEntity(final QuestEffectData pQuestEffectData) {
			LockManager lockManager = _controller.getLockManager();
			lockManager.acquireEngineLock();
			try {
				EntityList entities = _controller.getEntities();
				int entityCount = entities.size();
				for (int i = 0; i < entityCount; i++) {
					BaseEntity entity = entities.get(i);
					for (int protoId : pQuestEffectData._protoEntityIds) {
						if (entity.getProtoEntityId() == protoId && entity.isTemporary() == false) {
							detachPointingArrow(entity);
						}
					}
				}
			} finally {
				lockManager.releaseEngineLock();
			}
		}

		// Stores a quest hint as an edit hint or a regular hint and loads its text and NPC image
		// straight away.
		public void showQuestEffectHint(QuestEffectData ped) {
			// Tip type "edit" is shown with the edit bar by updateHUD; any other tip type is a
			// regular hint.
			if("edit".equals(ped._tipType)){
				_showEditHint = true;
				_editHintQuestId = ped._id;
				_editNPCImage = ped._iconPng;
			}else{
				_showRegularHint = true;
				_regularHintQuestId = ped._id;
				_regularNPCImage = ped._iconPng;
			}

			_hudLayout.setMenuOptionsVisible(false);
			_ftueNPCLayout.setMessageBubbleText(_controller.getLocalizationManager(), ped._id);
			_ftueNPCLayout.setNPC(ped._iconPng);
			// A regular hint is shown at once; an edit hint waits for edit mode.
			if (_showRegularHint) {
				showHint(true);
			}
		}

		// Clears the matching hint flag and hides the NPC layout whichever hint is showing.
		private void hideQuestEffectHint(QuestEffectData ped) {
			if("edit".equals(ped._tipType)){
				_showEditHint = false;
			}else{
				_showRegularHint = false;
			}
			hideHint();
		}

		// Hides the edit bar's cancel button only when the quest manager confirms the sell button
		// is locked.
		private void lockSellButton() {
			// Checking the manager keeps the button in step with the manager's lock state when
			// several effects overlap.
			if (_controller.getQuestEffectManager().isSellButtonLocked()) {
				_editModeLayout.setCancelButtonVisible(false);
			}
		}

		public void unlockSellButton() {
			if (!_controller.getQuestEffectManager().isSellButtonLocked()) {
				_editModeLayout.setCancelButtonVisible(true);
			}
		}

		public void lockNeighborTopBar() {
			if (_controller.getQuestEffectManager().isNeighborTopBarLocked()) {
				_visitingHUDLayout.hideTopBar();
			}
		}

		public void unlockNeighborTopBar() {
			if (!_controller.getQuestEffectManager().isNeighborTopBarLocked()) {
				_visitingHUDLayout.showTopBar();
			}
		}

		// Lock and unlock of the not-now flag follow the quest manager's state in the same way as
		// the sell button.
		public void lockNotNowButton() {
			if (_controller.getQuestEffectManager().isNotNowButtonLocked()) {
				_notNowButtonLocked = true;
			}
		}

		public void unlockNotNowButton() {
			if (!_controller.getQuestEffectManager().isNotNowButtonLocked()) {
				_notNowButtonLocked = false;
			}
		}

		// Marks the zoo as named before opening the naming dialog.
		public void nameTown(final QuestEffectData pQuestEffectData) {
			_controller.getQuestEffectManager().setTownAlreadyNamed(true);
			DialogFragment dialogFragment = new ZooNamingDialog();
			DialogFragmentUtil.spawnDialogFragment(dialogFragment, getSupportFragmentManager());
		}

		// Renames animals with placeholder names: any animal whose name is empty or in the
		// localized "animalNames" list gets the effect's description as its name.
		private void renameBoringAnimal(final QuestEffectData pQuestEffectData) {
			// The list is comma-separated; for example "Spot,Fluffy" makes both "Spot" and
			// "Fluffy" count as placeholder names.
			final String animalNames = _controller.getLocalizationManager().translate("Main", "animalNames");
			final String[] namesArray = animalNames.split(",");
			final Set<String> namesSet = new HashSet<String>(Arrays.asList(namesArray));
			final LockManager lockManager = _controller.getLockManager();
			lockManager.acquireReadLock();
			try {
				EntityList entities = _controller.getEntities();
				for (int i = 0; i < entities.size(); i++) {
					BaseEntity entity = entities.get(i);
					if (entity instanceof ZooAnimalEntity) {
						ZooAnimalEntity zooAnimalEntity = (ZooAnimalEntity) entity;
						// The name is changed on the entity and also passed to the controller's
						// setEntityName.
						if (namesSet.contains(zooAnimalEntity._name) || TextUtils.isEmpty(zooAnimalEntity._name)) {
							zooAnimalEntity.setName(pQuestEffectData._description);
							_controller.setEntityName(zooAnimalEntity, pQuestEffectData._description);
						}
					}
				}
			} finally {
				lockManager.releaseReadLock();
			}
		}

		// Turns sparkles on or off for the contextual sign of every habitat, not extensions, when
		// the quest manager allows sparkling.
		private void sparkleAddMateSign(final QuestEffectData pQuestEffectData, boolean sparkle) {
			if (_controller.getQuestEffectManager().sparkleAddMateSigns()) {
				LockManager lockManager = _controller.getLockManager();
				lockManager.acquireEngineLock();
				try {
					EntityList entities = _controller.getEntities();
					int entityCount = entities.size();
					for (int i = 0; i < entityCount; i++) {
						BaseEntity entity = entities.get(i);
						if (!(entity instanceof ZooHabitatEntity) || (entity instanceof ZooHabitatExtensionEntity)) {
							continue;
						}
						ZooHabitatEntity zooHabitatEntity = (ZooHabitatEntity) entity;
						// Habitats without a contextual sign are skipped.
						if (zooHabitatEntity.getContextualSign() != null) {
							zooHabitatEntity.getContextualSign().showSparkles(sparkle);
						}
					}
				} finally {
					lockManager.releaseEngineLock();
				}
			}
		}

		// Makes matching auto-producing habitats ready at once by setting their work interval to 0
		// and marking their collection sign collectable.
		private void entityTimeWarp(QuestEffectData pQuestEffectData) {
			LockManager lockManager = _controller.getLockManager();
			lockManager.acquireEngineLock();
			try {
				ArrayList<Integer> protoEntityIds = new ArrayList<Integer>();
				for(int position = 0; position < pQuestEffectData._protoEntityIds.length; position++){
					protoEntityIds.add(pQuestEffectData._protoEntityIds[position]);
				}

				// The id set gives constant-time lookups while scanning every entity.
				Set<Integer> managedEntities = new HashSet<Integer>(protoEntityIds);

				EntityList entities = _controller.getEntities();
				for (int i = 0; i < entities.size(); i++) {
					BaseEntity entity = entities.get(i);
					if (entity instanceof ZooHabitatEntity) {
						ZooHabitatEntity zooHabitatEntity = (ZooHabitatEntity) entity;
						// A habitat matches when its own proto id is in the set or
						// doesContainProtoEntity reports a listed entity inside it, and only if
						// its proto is auto-producing.
						if ((managedEntities.contains(zooHabitatEntity.getProtoEntityId()) || zooHabitatEntity.doesContainProtoEntity(managedEntities)) && zooHabitatEntity.getProtoEntity().isAutoProducing()) {
							// Habitats without a collection sign still get the interval change.
							zooHabitatEntity.setWorkFinishedAtInterval(0);
							if (zooHabitatEntity.getCollectionSign() != null) {
								zooHabitatEntity.getCollectionSign().setCollectable(true);
							}
						}
					}
				}
			} finally {
				lockManager.releaseEngineLock();
			}
		}

		// Sets a local animal state for the listed proto ids, or for every animal when the all-ids
		// flag is set; the new state is applied with setStateLocally.
		private void setAnimalStateByProtoEntityIds(QuestEffectData pQuestEffectData, AnimalState pAnimalState) {
			// With no id list and no all-ids flag there is nothing to change.
			if (pQuestEffectData._protoEntityIds == null && pQuestEffectData._allProtoEntityIds == false) {
				return;
			}
			LockManager lockManager = _controller.getLockManager();
			lockManager.acquireEngineLock();
			try {
				EntityList entities = _controller.getEntities();
				// The all-ids flag takes priority over any id list.
				if (pQuestEffectData._allProtoEntityIds) {
					for (int i = entities.size() - 1; i >= 0; i--) {
						BaseEntity entity = entities.get(i);
						if (entity instanceof ZooAnimalEntity) {
							ZooAnimalEntity animal = (ZooAnimalEntity) entity;
							animal.setStateLocally(pAnimalState);
						}
					}
				}
				else {
					int[] protoEntityIds = pQuestEffectData._protoEntityIds;
					for (int i = protoEntityIds.length - 1; i >= 0; i--) {
						int protoEntityId = protoEntityIds[i];
						// Walks all entities with this proto id: indexWithProtoId returns the next
						// match at or after the start index, or -1, which ends the loop.
						for (int index = entities.indexWithProtoId(protoEntityId, 0); index >= 0; index = entities.indexWithProtoId(protoEntityId, index + 1)) {
							BaseEntity entity = entities.get(index);
							if (entity instanceof ZooAnimalEntity) {
								ZooAnimalEntity animal = (ZooAnimalEntity) entity;
								animal.setStateLocally(pAnimalState);
							}
							else {
								Log.d(TAG, "Unable to set AnimalState on non-animal " + entity.getClass().getSimpleName());
							}
						}
					}
				}
			} finally {
				lockManager.releaseEngineLock();
			}
		}

		// Locks each animal's animation into the mode that returns it home and idles it.
		private void stopAnimalMovement() {
			LockManager lockManager = _controller.getLockManager();
			lockManager.acquireEngineLock();
			try {
				EntityList entities = _controller.getEntities();
				int entityCount = entities.size();
				for (int i = 0; i < entityCount; i++) {
					BaseEntity entity = entities.get(i);
					// Non-animal entities are skipped.
					if (entity instanceof ZooAnimalEntity) {
						((ZooAnimalEntity) entity).lockAnimation(ZooAnimalAnimationUpdateHandler.AnimationMode.RETURN_HOME_TO_IDLE_MODE);
					}
				}
			} finally {
				lockManager.releaseEngineLock();
			}
		}

		// Releases the animation lock set by stopAnimalMovement on each animal.
		private void unstopAnimalMovement() {
			LockManager lockManager = _controller.getLockManager();
			lockManager.acquireEngineLock();
			try {
				EntityList entities = _controller.getEntities();
				int entityCount = entities.size();
				for (int i = 0; i < entityCount; i++) {
					BaseEntity entity = entities.get(i);
					if (entity instanceof ZooAnimalEntity) {
						((ZooAnimalEntity) entity).unlockAnimation();
					}
				}
			} finally {
				lockManager.releaseEngineLock();
			}
		}
	};

	/**
	 * Button handlers for the HUD shown while visiting a neighbor.
	 */
	private VisitingHUDLayoutListener _visitingHUDLayoutListener = new VisitingHUDLayoutListener() {

		@Override
		public void userProfileClicked() {
		}

		@Override
		public void homeButtonClicked() {
			// Completing the visit operation with code 3 returns to the player's own zoo.
			_controller.getOperationStack().completeCurrentOperation(3);
		}

		@Override
		public void nextZooButtonClicked() {
			VilleSocialNeighbor nextNeighbor = _controller.getNextNeighbor();
			// With another neighbor to visit, the HUD is hidden and a visit operation starts;
			// otherwise the neighbor list opens.
			if (nextNeighbor != null) {
				hideHud();
				_controller.getSocialManager().setLoadingNeighbor(nextNeighbor);
				_controller.getOperationStack().beginOperation(new VisitNeighborOperation(nextNeighbor.getZid()));
			}
			else {
				showNeighbourDialog();
			}
		}

		@Override
		public void friendsButtonClicked() {
			showNeighbourDialog();
		}

		@Override
		public void purchaseCurrencyButtonClicked() {
		}
	};

	/**
	 * Handles context-menu buttons for the focused animal.
	 */
	private SelectedAnimalContextMenuListener _selectedAnimalContextMenuListener = new SelectedAnimalContextMenuListener() {

		@Override
		public void closeButtonClicked() {
			completeCurrentOperation();
		}

		// Dispatches on the button's action tag, compared ignoring case; after any action the menu
		// is hidden and the main HUD shown.
		@Override
		public void animalActionButtonClicked(final String pActionType, final ZooAnimalEntity pZooAnimal) {
			String animalType = pZooAnimal.getProtoEntity().getSubAnimalType().getKey().toLowerCase();
			String rarity = _controller.convertEntityRarityTypeToZTrackString(pZooAnimal.getProtoEntity().getRarity());
			// Every press is counted as viewed before the action-specific count.
			_controller.count("animal", "context_menu", animalType, rarity, "viewed", "", "1");
			if ("animal_action_add_mate".equalsIgnoreCase(pActionType)) {
				_controller.count("animal", "context_menu", "add_mate", animalType, rarity, "", "1");
				showAnimalSelectionView(pZooAnimal);
			} else if ("animal_action_breed".equalsIgnoreCase(pActionType)) {
				_controller.count("animal", "context_menu", "breed", animalType, rarity, "", "1");
				_controller.count("breed", "breed", pZooAnimal.getProtoEntity()._subAnimalType.getKey().toLowerCase(), _controller.convertEntityRarityTypeToZTrackString(pZooAnimal.getProtoEntity()._rarity), "", String.valueOf(_controller.getCostToBreed(pZooAnimal)), "1");
				showStorkDeliveryView(pZooAnimal);
			} else if ("animal_action_feed".equalsIgnoreCase(pActionType) || "animal_action_clean".equalsIgnoreCase(pActionType)) {
				getSoundLibrary().playSound("mini_select");
				AnimalInteractionOperation operation = new AnimalInteractionOperation(pZooAnimal);
				_controller.getOperationStack().beginOperation(operation);
			} else if ("animal_action_deliver".equalsIgnoreCase(pActionType)) {
				// Delivery looks up the stork slot of this animal's habitat nest under a read lock
				// and then acts on the slot's state.
				ZooVilleInventoryManager.StorkSlot slot = null;
				ZooNestEntity zooNest = null;
				final LockManager lockManager = _controller.getLockManager();
				lockManager.acquireReadLock();
				try {
					ZooHabitatEntity habitatEntity = pZooAnimal.getResidence();
					if (habitatEntity != null) {
						zooNest = habitatEntity.getZooNest();
						if (zooNest != null) {
							int slotNum = zooNest.getStorkSlot();
							List<ZooVilleInventoryManager.StorkSlot> storkSlots = _controller.getInventoryManager().getStorkSlotStatus();
							// The nest's slot number must be a valid index into the slot list;
							// otherwise no slot is found and nothing happens.
							if (storkSlots != null && slotNum >= 0 && slotNum < storkSlots.size()) {
								slot = storkSlots.get(slotNum);
							}
						}
					}
				} finally {
					lockManager.releaseReadLock();
				}
				// En route opens the waiting dialog, ready starts an unpaid delivery, withered
				// opens the missing-baby dialog; other states do nothing.
				if (slot != null) {
					if (slot.getState() == ZooVilleInventoryManager.StorkSlotState.DELIVERY_EN_ROUTE) {
						showBabyOnItsWayDialog(slot);
					} else if (slot.getState() == ZooVilleInventoryManager.StorkSlotState.DELIVERY_READY) {
						if (zooNest != null) {
							processBabyDelivery(zooNest, false);
						}
					} else if (slot.getState() == ZooVilleInventoryManager.StorkSlotState.WITHERED) {
						showBabyMissingDialog(slot, "nest");
					}
				}
			} else if ("animal_action_upgrade".equalsIgnoreCase(pActionType)) {
				_controller.count("animal", "context_menu", "upgrade", animalType, rarity, "", "1");
				showHabitatUpgradeView(pZooAnimal.getResidence());
			} else if ("animal_action_add_space".equalsIgnoreCase(pActionType)) {
				_controller.count("animal", "context_menu", "habitat_extensions", animalType,
						pZooAnimal.getResidence() != null && pZooAnimal.getResidence().getProtoEntity() != null
								? pZooAnimal.getResidence().getProtoEntity().getSubHabitatType().getKey().toLowerCase()
								: null,
						"", "1");
				// The focus operation is completed before the market opens on the habitat's
				// extension tab.
				completeCurrentOperation();
				showAddSpaceView(pZooAnimal);
			}
			// Runs for every action, including unknown tags.
			_selectedAnimalContextMenu.setVisibility(View.GONE);
			_hudLayout.setVisibility(View.VISIBLE);
		}
	};

	/**
	 * Edit bar handlers used for placement and selection: done completes the operation, cancel
	 * cancels it.
	 */
	private EditModeLayoutListener _editModeLayoutListener = new EditModeLayoutListener() {

		@Override
		public void doneButtonClicked() {
			if (_showEditHint) {
				hideHint();
			}
			getSoundLibrary().playSound("menu_subtle");
			completeCurrentOperation();
		}

		@Override
		public void cancelButtonClicked() {
			if (_showEditHint) {
				hideHint();
			}
			getSoundLibrary().playSound("dismiss");
			_controller.getOperationStack().cancelCurrentOperation();
		}
	};

	// edit mode where the cancel button sells the selected entity
	private EditModeLayoutListener _editSellModeLayoutListener = new EditModeLayoutListener() {

		@Override
		public void doneButtonClicked() {
			getSoundLibrary().playSound("menu_subtle");
			completeCurrentOperation();
		}

		// In sell mode cancel sells the selected entity on the worker thread, after confirmation
		// if it is a habitat with residents.
		@Override
		public void cancelButtonClicked() {
			_controller.runOnWorkerThread(new Runnable() {
				@Override
				public void run() {
					BaseEntity entity = (BaseEntity) _controller.getPlayState().getVisualData();
					// A habitat with residents opens SellHabitatDialog instead of selling at once;
					// any other entity is sold and the operation completed with code 1.
					if (entity instanceof ZooHabitatEntity && ((ZooHabitatEntity) entity).getResidentCount() > 0) {
						SellHabitatDialog sellHabitatDialog = new SellHabitatDialog((ZooHabitatEntity) entity);
						DialogFragmentUtil.spawnDialogFragment(sellHabitatDialog, ZooVilleGameActivity.this.getSupportFragmentManager());
					} else {
						_controller.sellEntity(entity);
						_controller.getOperationStack().completeCurrentOperation(1);
					}
				}
			});
		}
	};

	/**
	 * Handlers for the own-zoo HUD buttons and menu drawer.
	 */
	private HUDLayoutListener _hudLayoutListener = new HUDLayoutListener() {
		@Override
		public void userProfileClicked() {
			showSettingsView();
		}

		// Counts the click, opens the matching screen or operation, and then updates the check-in
		// button.
		@Override
		public void menuButtonClicked(final String pTag) {
			boolean menuMainButtonPressed = false;
			if ("menu_button_animals".equalsIgnoreCase(pTag)) {
				_controller.count("hud_clicks", "menu", "animals", null, null, null, "1");
				AnimalsActivity dialog = AnimalsActivity.newInstance();
				DialogFragmentUtil.spawnDialogFragment(dialog, ZooVilleGameActivity.this.getSupportFragmentManager());
			}else if ("menu_button_marketplace".equalsIgnoreCase(pTag)) {
				_controller.count("hud_clicks", "menu", "store", null, null, null, "1");
				showMarketplaceDialog(false);
			} else if ("menu_button_move".equalsIgnoreCase(pTag)) {
				_controller.count("hud_clicks", "menu", "move", null, null, null, "1");
				EditOperation operation = new ZooEditOperation();
				_controller.getOperationStack().beginOperation(operation);
			} else if ("menu_button_neighbors".equalsIgnoreCase(pTag)) {
				_controller.count("hud_clicks", "menu", "friends", null, null, null, "1");
				showNeighbourDialog();
			} else if ("menu_button_breeding".equalsIgnoreCase(pTag)) {
				_controller.count("hud_clicks", "menu", "crossbreeding", null, null, null, "1");
				CrossBreedingComingSoonPopup dialog = new CrossBreedingComingSoonPopup();
				DialogFragmentUtil.spawnDialogFragment(dialog, ZooVilleGameActivity.this.getSupportFragmentManager());
			}else if ("menu_button_settings".equalsIgnoreCase(pTag)) {
				_controller.count("hud_clicks", "menu", "settings", null, null, null, "1");
				showSettingsView();
			}else if ("menu_button_safaris".equalsIgnoreCase(pTag)) {
				_controller.count("hud_clicks", "menu", "safaris", null, null, null, "1");
				SafariHabitatSelectionDialog dialog = SafariHabitatSelectionDialog.newInstance();
				DialogFragmentUtil.spawnDialogFragment(dialog, ZooVilleGameActivity.this.getSupportFragmentManager());
			}else if("menu_button_zmc".equalsIgnoreCase(pTag)) {
				ZooVilleGameActivity.this.setPointingArrowsVisible(false);
				ZooVilleGameActivity.this.setVisibilityFTUEArrows(false);
				_controller.count("hud_clicks", "menu", "inbox", null, null, null, "1");
			}else if ("menu_button_menu".equalsIgnoreCase(pTag)) {
				menuMainButtonPressed = true;
			}
			// Every button except the main menu button leaves the menu options visible.
			if(!menuMainButtonPressed){
				_hudLayout.setMenuOptionsVisible(true);
			}
			updateCheckInButton();
		}

		@Override
		public void zooGradeButtonClicked() {
			DialogFragment dialogFragment = new ZooRatingView();
			DialogFragmentUtil.spawnDialogFragment(dialogFragment, ZooVilleGameActivity.this.getSupportFragmentManager());
		}

		@Override
		public void purchaseCurrencyButtonClicked() {
			showMarketplaceDialog(true);
		}

		@Override
		public void achievementsButtonClicked() {
			DialogFragmentUtil.spawnDialogFragment(new AchievementsView(), ZooVilleGameActivity.this.getSupportFragmentManager());
		}

		private void showMarketplaceDialog(final boolean pShowCurrencies) {
			ZooVilleGameActivity.this.showMarketView(pShowCurrencies ? "Currency" : null);
		}

		// Starts a check-in immediately when the terms were accepted earlier; otherwise shows the
		// confirmation dialog first.
		@Override
		public void checkInButtonClicked() {
			getSoundLibrary().playSound("check_in");
			// The accepted flag is stored in user settings by _checkInConfirmationDialogListener.
			if (_controller.getUserSettings().getBoolean("checkInTermsAccepted", false)) {
				prepareForCheckIn();
			}
			else {
				CheckInConfirmDialog confirmDialog = new CheckInConfirmDialog();
				DialogFragmentUtil.spawnDialogFragment(confirmDialog, ZooVilleGameActivity.this.getSupportFragmentManager());
			}
		}
	};

	/**
	 * Receives check-in outcomes from the location record manager and moves the UI work to the
	 * main thread.
	 */
	private ZMLocationRecordManagerListener _locationRecordManagerListener = new ZMLocationRecordManagerListener() {
		// On success, grants one safari ticket when the reward info names a known ticket id, then
		// shows the check-in map.
		@Override public void successfulCheckIn(final ZMLocationRecord pLocation, final ArrayList<ZMLocationRecord> pOldRecords, final Map<String, String> pRewardInfo) {
			// attempt to grant safari ticket to user
			if (pRewardInfo != null && pRewardInfo.containsKey("ticketID")) {
				// there should be a ticket reward specified
				String ticketRewardString = pRewardInfo.get("ticketID");
				// A ticket id that is not a number is logged and no ticket is granted; an unknown
				// id is also logged.
				try {
					Integer ticketId = Integer.parseInt(ticketRewardString);
					ProtoInventoryItem ticketItem = _controller.getProtoDatabase().getProtoInventoryItemById(ticketId);
					if (ticketItem == null) {
						Log.w(TAG, "Unknown safari ticket reward: " + ticketRewardString);
					}
					else {
						// successfully fetched a valid ticket item to grant
						_controller.getInventoryManager().addInventoryItemToInventory(ticketItem, 1);
					}
				}
				catch (NumberFormatException e) {
					Log.w(TAG, e.getMessage());
				}
			}
			else {
				// handle for no safari ticket
				Log.w(TAG, "Succesful check in could not find a valid safari ticket reward");
			}
			// Dialog work runs on the main thread whether or not a ticket was granted.
			_controller.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					dismissCheckingInWaitingDialog();
					showCheckInMapDialog(pLocation, pOldRecords, pRewardInfo);
				}
			});
		}

		// A failed check-in still shows the map, with no reward info.
		@Override public void failedCheckedIn(final ZMLocationRecord pLocation, final ArrayList<ZMLocationRecord> pOldRecords) {
			_controller.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					dismissCheckingInWaitingDialog();
					showCheckInMapDialog(pLocation, pOldRecords, null);
				}
			});
		}

		// An aborted check-in stops the spinner and re-evaluates the button; the flag is set
		// before the main-thread work runs.
		@Override public void checkingAborted() {
			_checkInAborted = true;
			_controller.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					dismissCheckingInWaitingDialog();
					_hudLayout._checkInSpinning = false;
					_hudLayout.reEnableCheckInButton();
					updateCheckInButton();
				}
			});
		}
	};

	/**
	 * Creates a visual for a dropped fruit, with optional sound, except when there is no scene or
	 * another player's zoo is being visited.
	 */
	@Override
	public void onDropFruit(final FruitDrop pFruitDrop, final boolean pPlaySound) {
		// Drops can arrive before the scene exists; they are ignored then.
		if (this.getScene() == null) {
			return;
		}

		if(this._controller.getPlayState().isVisiting()){
			//don't ever drop fruit when we are visiting
			return;
		}

		// The visual is created under the engine lock; an IllegalArgumentException from the
		// factory is logged and the drop skipped.
		final LockManager lockManager = _controller.getLockManager();
		lockManager.acquireEngineLock();
		try {
			this._controller.getVilleEntityFactory().getVisualFactory().createVisual(pFruitDrop, this.getScene(), getSpritesheetManager(), true, this._engine.getVertexBufferObjectManager());

			if(pPlaySound){
				getSoundLibrary().playSound("fruit_drop");
			}
		} catch(final IllegalArgumentException e){
			Log.e(TAG, "onDropFruit failed", e);
		} finally {
			lockManager.releaseEngineLock();
		}
	}

    /**
     * Updates the edit bar's instruction text while an entity is dragged.
     */
    @Override
    public void onEntityMoved(final VisualData visualData) {
    	ThreadChecker.assertOnMainThread();
    	ZMLocalization localizationManager = this._controller.getLocalizationManager();
    	String instructionText;
    	if(visualData instanceof ZooHabitatEntity) {
    		ZooHabitatEntity zooHabitatEntity = (ZooHabitatEntity)visualData;
    		int xMin = visualData.getXMin();
    		int yMin = visualData.getYMin();
    		int xMax = visualData.getXMax();
    		int yMax = visualData.getYMax();
    		EntitySubHabitatType subHabitatType = zooHabitatEntity.getProtoEntity().getSubHabitatType();
    		ZooObstructionManager obstructionManager = this.getController().getObstructionManager();
    		// A habitat over an illegal position for its sub habitat type shows the "CantTouch"
    		// text; every other case shows "DragObjects".
    		if(obstructionManager.isIllegalZooHabitatSubTypePosition(xMin, yMin, xMax, yMax, subHabitatType)) {
    			instructionText = localizationManager.translate("Main", "CantTouch");
    		} else {
    			instructionText = localizationManager.translate("Main", "DragObjects");
    		}
    	} else {
    		instructionText = localizationManager.translate("Main", "DragObjects");
    	}
    	this._editModeLayout.setInstructionsText(instructionText);
    }

    /**
     * Asks every habitat to reposition its residents, under a read lock.
     */
    private void repositionAllAnimals() {
    	final LockManager lockManager = this._controller.getLockManager();
    	lockManager.acquireReadLock();
    	try {
    		final EntityList entities = this._controller.getEntities();
    		final int entityCount = entities.size();
    		for(int i = entityCount - 1; i >= 0; i--) {
    			final BaseEntity baseEntity = entities.get(i);
    			if(baseEntity instanceof ZooHabitatEntity) {
    				final ZooHabitatEntity zooHabitatEntity = (ZooHabitatEntity)baseEntity;
    				zooHabitatEntity.repositionResidents();
    			}
    		}
    	} finally {
    		lockManager.releaseReadLock();
    	}
    }

    /**
     * Switches the visible HUD to the animal context menu, the edit bar or the normal HUD, and
     * fills the chosen one for the current play state and operation.
     */
    public void updateHUD(final boolean pAnimalSelected, final ZooAnimalEntity pZooAnimalEntity, final boolean pEditMode) {
    	ThreadChecker.assertOnMainThread();
    	// Focus mode: counts the menu shown, plays flies for a dirty animal, shows only the
    	// context menu, hides pointing arrows and the regular hint.
    	if (pAnimalSelected) {
			this._controller.count("animal", "context_menu", pZooAnimalEntity.getProtoEntity().getSubAnimalType().getKey().toLowerCase(), "shown", null, null, "1");
    		if(pZooAnimalEntity.isDirty()) {
    			this.getSoundLibrary().playSound("flies_oneshot");
    		}
    		this._selectedAnimalContextMenu.setZooAnimalEntity(pZooAnimalEntity);
    		this._selectedAnimalContextMenu.refreshUI(this._controller);
    		this._editModeLayout.setVisibility(View.GONE);
    		this._hudLayout.setVisibility(View.GONE);
    		this._visitingHUDLayout.setVisibility(View.GONE);
    		this._selectedAnimalContextMenu.setVisibility(View.VISIBLE);
    		this.setPointingArrowsVisible(false);
    		if(_showRegularHint){
    			hideHint();
    		}
    	} else {
    		// Edit mode: instruction text and button visibility depend on the edit state, then
    		// labels depend on the current operation type.
    		if (pEditMode) {
    			String instructionText = null;
    			switch (_controller.getPlayState().getState()) {
    				// Moving one entity: cancel means sell and is shown only when the sell lock is
    				// off and, for a habitat, when it can be sold; other entities count as
    				// sellable.
    				case -2:
    					instructionText = _controller.getLocalizationManager().translate("Main", "DragObjects");
    					boolean canSellHabitat = true;
    					if(_controller.getQuestEffectManager().isSellButtonLocked()){
    						canSellHabitat = false;
    					}else if(_controller.getPlayState().getVisualData() instanceof ZooHabitatEntity){
							ZooHabitatEntity habitat = (ZooHabitatEntity) _controller.getPlayState().getVisualData();
							if(!habitat.canSell()){
								canSellHabitat = false;
							}
						}
    					this._editModeLayout.setCancelButtonVisible(canSellHabitat);
    					this._editModeLayout.setDoneButtonVisible(true);
    					break;
    				// Selection mode has no cancel button.
    				case -1:
    					instructionText = _controller.getLocalizationManager().translate("Main", "SelectObjects");
    					this._editModeLayout.setCancelButtonVisible(false);
    					this._editModeLayout.setDoneButtonVisible(true);
    					break;
    				// Expansion placement uses Cancel and Done labels with both buttons visible.
    				case -3:
    					instructionText = _controller.getLocalizationManager().translate("Main", "TapOutside");
    					this._editModeLayout.setCancelButtonText(_controller.getLocalizationManager().translate("Main", "Cancel"));
    					this._editModeLayout.setDoneButtonText(_controller.getLocalizationManager().translate("Main", "Done"));
    					this._editModeLayout.setCancelButtonVisible(true);
    					this._editModeLayout.setDoneButtonVisible(true);
    					break;
    				default:
    					break;
    					}
    			this._editModeLayout.setInstructionsText(instructionText);

    			// update cancel/done buttons
    			VilleOperation currentOp = _controller.getOperationStack().getCurrentOperation();

    			// Buying grid tiles: done reads "Button_Next" when the operation is repeatable and
    			// canAfford returns true for a quantity of 2; otherwise "Done".
    			if (currentOp instanceof BuyGridTileOperation) {
    				BuyGridTileOperation gridOp = (BuyGridTileOperation) currentOp;

    				boolean canBuyNext = gridOp.isRepeatable() && _controller.canAfford(gridOp.getProtoEntity(), 2);
    				String doneButtonKey = (canBuyNext) ? "Button_Next" : "Done";

    				_editModeLayout.setCancelButtonText(_controller.getLocalizationManager().translate("Main", "Cancel"));
    				_editModeLayout.setDoneButtonText(_controller.getLocalizationManager().translate("Main", doneButtonKey));
    				// Done is enabled when one more tile is affordable, and visible only while the
    				// tile is in a placeable spot.
    				_editModeLayout.setDoneButtonEnabled(_controller.canAfford(gridOp.getProtoEntity()));

    				// Example: a repeatable tile where two are affordable shows "Next"; where one
    				// is affordable it shows "Done", enabled; where none is affordable done is
    				// disabled.
    				_editModeLayout.setDoneButtonVisible(gridOp.isItemPlaceable());
    			} else if (currentOp instanceof BuyAnimalOperation) {
    				_editModeLayout.setDoneButtonVisible(((BuyAnimalOperation)currentOp).isItemPlaceable());
    				_editModeLayout.setCancelButtonText(_controller.getLocalizationManager().translate("Main", "Cancel"));
    				_editModeLayout.setDoneButtonText(_controller.getLocalizationManager().translate("Main", "Done"));
    			} else if (currentOp instanceof EditOperation) {
    				// A plain edit operation labels cancel "Sell", matching the sell-mode listener
    				// set for placed entities.
    				_editModeLayout.setCancelButtonText(_controller.getLocalizationManager().translate("Main", "Sell"));
    				_editModeLayout.setDoneButtonText(_controller.getLocalizationManager().translate("Main", "Done"));
    			}

    			this._selectedAnimalContextMenu.setVisibility(View.GONE);
    			this._hudLayout.setVisibility(View.GONE);
    			this._editModeLayout.setVisibility(View.VISIBLE);
    			// The edit hint is shown only in edit mode.
    			if(_showEditHint){
    				showHint(false);
    			}
    		} else {
    			this._selectedAnimalContextMenu.setVisibility(View.GONE);
    			this._editModeLayout.setVisibility(View.GONE);
    			// Normal play at home shows the HUD with arrows and collapsed menu and
    			// re-evaluates every tutorial arrow; while visiting the visiting HUD is shown
    			// instead.
    			if (this._controller.isCurrentUser()) {
    	        	this.setPointingArrowsVisible(true);
    				this._hudLayout.setMenuOptionsVisible(false, false);
    				this._hudLayout.setVisibility(View.VISIBLE);
    				this._visitingHUDLayout.setVisibility(View.GONE);
    				updateFTUEArrows(null);
    			} else {
    				this._hudLayout.setVisibility(View.GONE);
    				this._visitingHUDLayout.setVisibility(View.VISIBLE);
    			}
    			// The regular hint returns whenever the normal or visiting HUD is shown.
    			if(_showRegularHint){
    				showHint(true);
    			}
    		}
    	}
    }

	/**
	 * Refreshes the visiting HUD with both players' data and sets up its heart actions.
	 */
	public void updateVisitorHudWithVisitingVilleData(final VilleData pVisitorVilleData) {
		ThreadChecker.assertOnMainThread();
		_visitingHUDLayout.refresh(_controller.getVilleData(), pVisitorVilleData, _controller);
		_visitingHUDLayout.initializeHeartActions();
	}

    /**
     * The sound key is the animal's sub animal type key.
     */
    private void playAnimalSound(final ZooAnimalEntity pAnimal) {
    	this.getSoundLibrary().playSound(pAnimal.getProtoEntity().getSubAnimalType().getKey());
    }

    /**
     * Shows the check-in button only when check-in is available, the player has completed an
     * expedition, the menu is closed, and no location refusal happened in the last 24 hours.
     */
    public void updateCheckInButton() {
    	// determine if user has already completed a safari
    	boolean hasCompletedASafari = this._controller.getUserSettings().getBoolean("completedExpedition", false);

    	boolean visible = (_checkInAvailable && hasCompletedASafari && !_hudLayout.isMenuPressed());

    	// A stored 0 means the user never refused, and that case skips the time test.
    	long lastDeniedTime = this._controller.getUserSettings().getLong("LocationLastDenied", 0l);

    	if (lastDeniedTime > 0l) {
    		long timeDiff = new Date().getTime() - lastDeniedTime;
    		Log.i(TAG, "location last denied timestamp difference = " + timeDiff);

    		// Example: refused 3 hours ago gives 10,800,000 ms, less than 86,400,000, so the
    		// button stays hidden.
    		if (timeDiff < CHECK_IN_BUTTON_HIDE_TIME_MILLIS) visible = false;
    	}

    	if (visible) {
    		_hudLayout.showCheckInButton();
    	}
    	else {
    		_hudLayout.hideCheckInButton();
    	}
    }

    /**
     * Stores the current time as the last refusal, which hides the check-in button for the next 24
     * hours.
     */
    private void updateLastLocationDeniedTimestamp() {
    	Date now = new Date();
    	this._controller.getUserSettings().setLong("LocationLastDenied", now.getTime());
    }

    /**
     * Starts a check-in when a location provider is available; otherwise asks the user to turn on
     * location settings.
     */
    private void prepareForCheckIn() {
    	final boolean locationProviderIsConfigured = _controller.getLocationRecordManager().locationProvidersAvailable();
    	if (locationProviderIsConfigured) {
    		// Returning from the settings screen with a provider now available counts a
    		// granted-permission event once.
    		if (_hasUserEnteredLocationSettings) {
	    		_hasUserEnteredLocationSettings = false;
	    		_controller.count("check_in", "granted_permission", null, null, null, null, "1");
    		}
    		beginCheckIn();
    	} else {
    		_controller.count("check_in", "viewed", null, null, null, null, "1");
    		// Cancel comes first and OK second, with their button types listed below in the same
    		// order.
    		CharSequence buttons[] = new CharSequence[] {
    				_controller.getLocalizationManager().translate("Main", "Cancel"),
    				_controller.getLocalizationManager().translate("Main", "OK")
    		};
    		// 1 = negative button, 0 = positive button
    		int buttonTypes[] = new int[] {
    				1,
    				0
    		};

			// The dialog body is a layout whose text is replaced with the localized explanation.
			View dialogView = View.inflate(this, R.layout.check_in_configure_location_providers_layout, null);
			TextView textView = (TextView) dialogView.findViewById(R.id.check_in_configure_text);
			textView.setText(_controller.getLocalizationManager().translate("Main", "LocationSettingsOffText"));

    		// The 9 is passed unchanged to spawnNewDialog; button presses go to
    		// _checkInConfigureSettingsListener.
    		BaseModalDialog.spawnNewDialog(this, "LaunchLocationSettings",
    				_controller.getLocalizationManager().translate("Main", "LocationSettingsOffTitle"),
    				9,
    				dialogView,
    				buttons,
    				buttonTypes,
    				_checkInConfigureSettingsListener);
    	}
    }

    /**
     * Sends the check-in request, starts the timeout and shows the waiting dialog unless no
     * provider is available.
     */
    private void beginCheckIn() {
    	final boolean locationProviderIsConfigured = _controller.getLocationRecordManager().locationProvidersAvailable();
    	// Providers are checked again here because beginCheckIn can be reached directly.
    	if (locationProviderIsConfigured) {
    		_checkInAborted = false;
    	}
    	else {
    		_checkInAborted = true;
    	}
    	// hide the checkin button icon and show spinning animation
    	_hudLayout._checkInSpinning = true;
    	// The button is hidden 200 ms later, after the spinning state has been set.
    	_hudLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				_hudLayout.hideCheckInButton();
			}
		}, 200l);
    	// Stays true until a check-in activity result clears it, which keeps onResume from
    	// re-enabling the button meanwhile.
    	_checkInWaitingOnServer = true;
    	// The result arrives through the location record listener; the timeout below covers the
    	// case where none does.
    	_controller.getLocationRecordManager().checkIn();
    	startCheckInTimeoutTimer();
    	// The waiting dialog is skipped when aborted, since no result is expected.
    	if (_checkInAborted == false) {
	        CheckingInWaitingDialog checkInWaitingDialog = new CheckingInWaitingDialog();
	        DialogFragmentUtil.spawnDialogFragment(checkInWaitingDialog, this.getSupportFragmentManager());
    	}
    }

    /**
     * Show the safari map dialog popup and show safari options to user
     */
    private void showCheckInMapDialog(final ZMLocationRecord pLocation, final ArrayList<ZMLocationRecord> pOldRecords, final Map<String, String> pRewardInfo) {
    	// Must run on the main thread; it ends the waiting state and marks check-in as used for
    	// this session.
    	ThreadChecker.assertOnMainThread();
        cancelCheckInTimeoutTimer();
        _hudLayout._checkInSpinning = false;
        _checkInAvailable = false;
        updateCheckInButton();

        // The map activity can only be launched while resumed; otherwise the data is kept for
        // showNextPendingDialog and the button is re-enabled.
        if (isActivityResumed()) {
        	String googleMapsApiKey = "";
            // The key stays empty when the config has no GoogleMapsApiKey entry.
            if(_controller.getConfig().hasConfig("GoogleMapsApiKey")){
                googleMapsApiKey = _controller.getConfig().getString("GoogleMapsApiKey");
            }
        	// The map reports back to onActivityResult with REQUEST_CODE_CHECK_INS.
        	CheckInRewardActivity.startCheckInRewardActivity(this, REQUEST_CODE_CHECK_INS, googleMapsApiKey, true, pLocation, pOldRecords, pRewardInfo);
        }
        else {
        	// defer showing the map until the activity is resumed
			_pendingCheckInRewardContents = new CheckInRewardContents(pLocation, pOldRecords, pRewardInfo);
			// Only one deferred map is kept; a later deferred result replaces it.
			_hudLayout.reEnableCheckInButton();
        }
    }
    /**
     * Check-in result waiting for the activity to resume; showNextPendingDialog consumes and
     * clears it.
     */
    private CheckInRewardContents _pendingCheckInRewardContents = null;
    /**
     * Queue for addPendingDialogToShow; it is a synchronized list, and both users also lock it
     * explicitly around their work.
     */
    private List<ZDialogFragment> _pendingDialogsOnResume = Collections.synchronizedList((new ArrayList<ZDialogFragment>(4)));

    /**
     * Closes the waiting dialog if present, or flags it to close itself when the activity cannot
     * commit fragment changes.
     */
    private void dismissCheckingInWaitingDialog() {
        Fragment waitingFragment = this.getSupportFragmentManager().findFragmentByTag(CheckingInWaitingDialog.TAG);
        if (waitingFragment != null && waitingFragment instanceof CheckingInWaitingDialog) {
        	// Dismissing after the state was saved is refused by the fragment manager, so the
        	// dialog is told to dismiss itself later instead.
        	if(this.isActivityResumed()){
        		((CheckingInWaitingDialog) waitingFragment).dismiss();
        	}else{
        		((CheckingInWaitingDialog) waitingFragment)._shouldDismiss = true;
        	}
        }
    }

    /**
     * Gives up on a pending check-in after CHECK_IN_BUTTON_TIMEOUT_TIME_MILLIS and offers the check-in again.
     */
    private void startCheckInTimeoutTimer() {
        // Cancelling first keeps at most one timeout pending.
        cancelCheckInTimeoutTimer();
        _checkInTimeoutTimer = new Timer();
        // The timer runs on its own thread, so the UI work is posted to the UI thread.
        _checkInTimeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
            	// On timeout the waiting dialog closes, check-in becomes available again, the
            	// spinner stops and the button is re-evaluated.
            	ZooVilleGameActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
			            dismissCheckingInWaitingDialog();
			            _checkInAvailable = true; // offer safari check-in icon again
			            _hudLayout._checkInSpinning = false;
			            _hudLayout.reEnableCheckInButton();
			            updateCheckInButton();
					}
            	});
            }
        }, CHECK_IN_BUTTON_TIMEOUT_TIME_MILLIS);
    }

    /**
     * Stops a pending timeout, if any; called when a check-in result is shown.
     */
    public void cancelCheckInTimeoutTimer() {
        if (_checkInTimeoutTimer != null) {
        	_checkInTimeoutTimer.cancel();
        	_checkInTimeoutTimer = null;
        }
    }

	/**
	 * Handles the check-in terms dialog: 0 declines and re-enables the button, 1 accepts, stores
	 * the acceptance and starts the check-in.
	 */
	public BaseDialogListener _checkInConfirmationDialogListener = new BaseDialogListener() {
        @Override
        public void dialogButtonClicked(DialogFragment dialog, int which) {
        	// Slides the check-in label back in if it is out.
        	if (_hudLayout._checkInTextSlidOut == true) _hudLayout.slideCheckInLabel(false);

        	if ((which == 0)) {
        		_controller.getUserSettings().setBoolean("checkInTermsAccepted", false);
        		_hudLayout.reEnableCheckInButton();
        	}
        	else if ((which == 1)) {
        		getSoundLibrary().playSound("safari_select");
        		_controller.getUserSettings().setBoolean("checkInTermsAccepted", true);
        		prepareForCheckIn();
        	}
            dialog.dismiss();
        }
        // Cancelling the dialog counts as declining the terms.
        @Override
        public void cancelButtonClicked(DialogFragment dialog) {
        	_controller.getUserSettings().setBoolean("checkInTermsAccepted", false);
        	if (_hudLayout._checkInTextSlidOut == true) _hudLayout.slideCheckInLabel(false);
        	_hudLayout.reEnableCheckInButton();
            dialog.dismiss();
        }
    };

    /**
     * Handles the location-settings prompt.
     */
    private BaseDialogListener _checkInConfigureSettingsListener = new BaseDialogListener() {
        @Override
        public void dialogButtonClicked(DialogFragment dialog, int buttonType) {
            // A value of 1 opens the system location settings and marks that the user went there;
            // any other value records a refusal.
            if (buttonType == 1) {
            	_hasUserEnteredLocationSettings = true;
            	_controller.count("check_in", "continued", null, null, null, null, "1");
            	Intent locationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            	startActivity(locationIntent);
            }
            else {
            	// A refusal hides the check-in button for 24 hours through updateCheckInButton.
            	updateLastLocationDeniedTimestamp();
            	_hudLayout.reEnableCheckInButton();
            }
            dialog.dismiss();
        }
        @Override
        public void cancelButtonClicked(DialogFragment dialog) {
        	updateLastLocationDeniedTimestamp();
        	_hudLayout.reEnableCheckInButton();
            dialog.dismiss();
        }
    };

	/**
	 * Either button of the waiting dialog just refreshes the check-in button and dismisses the
	 * dialog.
	 */
	public BaseDialogListener _checkingInWaitingDialogListener = new BaseDialogListener() {
        @Override
        public void dialogButtonClicked(DialogFragment dialog, int which) {
    		updateCheckInButton();
            dialog.dismiss();
        }
        @Override
        public void cancelButtonClicked(DialogFragment dialog) {
    		updateCheckInButton();
            dialog.dismiss();
        }
    };

    private void showSettingsView() {
    	SettingsView settings = new SettingsView();
		DialogFragmentUtil.spawnDialogFragment(settings, this.getSupportFragmentManager());
    }

    /**
     * Opens the marketplace, on the given tab when one is given.
     */
    private void showMarketView(String tabName) {
        MarketplaceFragment marketDialog;

        // A null or empty tab opens the default marketplace.
        if( tabName != null && tabName.length() > 0 ) {
            marketDialog = new MarketplaceFragment(tabName);

            // Opening the "Currency" tab, in any letter case, also plays the currency sound.
            if("Currency".equalsIgnoreCase(tabName)){
                getSoundLibrary().playSound("currency_button");
            }

        } else {
            marketDialog = new MarketplaceFragment();
        }

		DialogFragmentUtil.spawnDialogFragment(marketDialog, this.getSupportFragmentManager());
    }

    /**
     * Show the baby-on-its-way dialog for a given StorkSlot in the context of the ZooNest.
     *
     * @param pStorkSlot The stork slot (so we know which slot to reset when delivered).
     */
    public void showBabyOnItsWayDialog(ZooVilleInventoryManager.StorkSlot pStorkSlot) {
    	ThreadChecker.assertOnMainThread();
    	// A null slot shows nothing; the dialog is created with the nest's rarity and "nest" as
    	// the source.
    	if(pStorkSlot != null){
    		_babyOnItsWayDialog = BabyOnItsWayModalDialog.newInstance(this, _controller, pStorkSlot, pStorkSlot.getZooNest()._rarity, "nest");
    		DialogFragmentUtil.spawnDialogFragment(_babyOnItsWayDialog, this.getSupportFragmentManager());
    	}
    }

    /**
     * Show the baby-missing dialog.
     * @param slot stork slot that withered
     * @param source source of the view call for stats purposes
     */
    public void showBabyMissingDialog(ZooVilleInventoryManager.StorkSlot slot, String source){
    	ThreadChecker.assertOnMainThread();

		// The source string is passed to the dialog and describes where it was opened from.
		DialogFragment dialog = new BabyMissingDialog(slot, source);
		DialogFragmentUtil.spawnDialogFragment(dialog, this.getSupportFragmentManager());
    }

    /**
     * Show the stork delivery view associated with the specified ZooAnimalEntity
     *
     * @param animal The animal parent which has a residence which will trigger delivery
     */
    public void showStorkDeliveryView(ZooAnimalEntity animal) {
    	ThreadChecker.assertOnMainThread();
    	// Requires a residence that can breed; otherwise nothing opens.
    	if (animal != null && animal.getResidence() != null && animal.getResidence().canBreed()) {
    		DialogFragment dialog = new StorkDeliveryView(animal);
    		DialogFragmentUtil.spawnDialogFragment(dialog, this.getSupportFragmentManager());
    	}
    }

    /**
     * Returns false without opening anything while animal naming is locked by a quest.
     */
    public boolean showAnimalNamingView(ZooAnimalEntity animal) {
    	ThreadChecker.assertOnMainThread();

    	if (_controller.getQuestEffectManager().isNamingAnimalsLocked()) {
    		return false;
    	} else {
    		DialogFragment dialog = new AnimalNamingView(animal);
    		DialogFragmentUtil.spawnDialogFragment(dialog, this.getSupportFragmentManager());
    		return true;
    	}
    }

    public void showBirthCertificateView(ZooAnimalEntity animal) {
        // Skipped while the market is locked and quest 50 is not completed.
        if (_controller.getQuestEffectManager().isMarketLocked()
                && !_controller.getQuestManager().hasCompletedQuest(50)) {
            return;
        }
        _controller.count("birth_certificate", animal.getProtoEntity().getSubAnimalType().getKey().toLowerCase(), "viewed", _controller.convertEntityRarityTypeToZTrackString(animal.getProtoEntity().getRarity()), "", "", "1");
        DialogFragment dialog = new BirthCertificateView(animal);
        DialogFragmentUtil.spawnDialogFragment(dialog, this.getSupportFragmentManager());
    }

    /**
     * Opens the level-up dialog when the game is ready for dialogs, otherwise defers it.
     */
    public void showLevelUpDialog() {
        // Ready means: at home, not in the minigame, game created and fragment state not yet
        // saved.
        final boolean gameReadyForDialogs = !_controller.getPlayState().isVisiting() && !(_controller.getPlayState().getState() == 2) && isGameCreated() && !isStateSaved();
        if (gameReadyForDialogs) {
            _controller.milestone("level_up", String.valueOf(_controller.getLevel()), null);
            DialogFragment levelUpView = new LevelUpDialog();
            DialogFragmentUtil.spawnDialogFragment(levelUpView, this.getSupportFragmentManager());
        } else {
            // The deferred flag is consumed by showNextPendingDialog.
            Log.d(TAG, "attempted to show level-up dialog, but game not ready - deferred");
            // shown later by showNextPendingDialog
            _showStartupLevelUp = true;
        }
    }

    /**
     * Opens the neighbors dialog with a Facebook connection listener for this screen.
     */
    public void showNeighbourDialog() {

		DialogFragment dialogFragment = new NeighborsDialog(new FacebookConnectionListener(this, _controller.getSocialManager(), this.getSupportFragmentManager(), _hudLayout, _controller.getLocalizationManager()));
		DialogFragmentUtil.spawnDialogFragment(dialogFragment, this.getSupportFragmentManager());
	}

    /**
     * Starts the Facebook connection directly through a fresh connection listener.
     */
    public void showFBConnectDialog(){
    	FacebookConnectionListener listener = new FacebookConnectionListener(this, _controller.getSocialManager(), this.getSupportFragmentManager(), _hudLayout, _controller.getLocalizationManager());
    	listener.connectToFb();
    }

	public void showConnectedToFacebookDialog(final FacebookConnectionListener facebookListener) {
		// Clears every dialog on the back stack before showing the success message.
		DialogFragmentUtil.popBackFullStack(this.getSupportFragmentManager());

		ZMLocalization localizer = _controller.getLocalizationManager();

		BaseDialogListener fbDialogListener = new BaseDialogListener(){
			@Override
			public void dialogButtonClicked(DialogFragment dialog, int buttonIndex) {
				// The button opens the neighbors dialog and then the add-friends dialog on top of
				// it.
				NeighborsDialog neighboursDialog = new NeighborsDialog(facebookListener);
				AddFriendsDialog addFriendsDialog  = new AddFriendsDialog(facebookListener);
				DialogFragmentUtil.spawnDialogFragment(neighboursDialog, ZooVilleGameActivity.this.getSupportFragmentManager());
				DialogFragmentUtil.spawnDialogFragment(addFriendsDialog, ZooVilleGameActivity.this.getSupportFragmentManager());
			}

			@Override
			public void cancelButtonClicked(DialogFragment dialog) {
			}
		};
		GenericMessageDialog.spawnGenericMessageDialog(this, fbDialogListener, localizer.translate("Main", "Login_fbGateHeader"), localizer.translate("Main", "Login_fbDialogBodySuccess"), new String[]{localizer.translate("Main", "Login_fbNSeeFriends")});
	}

	/**
	 * Clears all dialogs, shows the HUD and warns that the Facebook account changed.
	 */
	public void showFacebookSwitchedMessage() {
        DialogFragmentUtil.popBackFullStack(this.getSupportFragmentManager());

		// Either button resumes the pending-dialog chain.
		BaseDialogListener facebookSwitchedDialogListener = new BaseDialogListener() {

			@Override
			public void dialogButtonClicked(DialogFragment dialog, int buttonIndex) {
				showNextPendingDialog();
			}

			@Override
			public void cancelButtonClicked(DialogFragment dialog) {
				showNextPendingDialog();
			}};

		showHud(true);
		GenericMessageDialog.spawnGenericMessageDialog(this, facebookSwitchedDialogListener,
				_controller.getLocalizationManager().translate("Main", "Login_fbGateHeader"),
				_controller.getLocalizationManager().translate("Main", "SwitchedFacebookWarning"),
				new String[]{_controller.getLocalizationManager().translate("Main", "OK")});
	}

	public void showCannotConnectToFacebookFromTwoDeviceTypesMessage() {
        // Clears all dialogs and shows a fixed message with no listener.
        DialogFragmentUtil.popBackFullStack(this.getSupportFragmentManager());

		GenericMessageDialog.spawnGenericMessageDialog(this, null,
				_controller.getLocalizationManager().translate("Main", "Login_fbGateHeader"),
				"Hey Zookeeper! We are not able to sign you in, as your Facebook account is already associated with a zoo on an iOS device. We apologize for the inconvenience and will let you know when we start supporting cross platform play.  In the meantime, feel free to continue to play anonymously or try signing in with another Facebook account.",
				new String[]{_controller.getLocalizationManager().translate("Main", "OK")});
	}

    /**
     * Billing observer registered in onCreate; its Handler is created when this field is
     * initialized.
     */
    PurchaseObserver _purchaseObserver = new PurchaseObserver(this, new Handler()) {

        // Stores the billing support answer on the controller and logs what the controller now
        // reports.
        @Override
        public void onBillingSupported(final boolean supported) {
            Log.i(TAG, "IAP supported: " + supported);
            ZooVilleGameActivity.this._controller.setBillingSupported(supported);
            Log.i(TAG, "IAP isBillingSupported(): " + ZooVilleGameActivity.this._controller.isBillingSupported());
        }

        // Grants purchased currency from the verifier's JSON, or asks the controller to resync
        // when the response cannot be used; the waiting dialog is dismissed for every state.
        @Override
        public void onPurchaseStateChange(final BillingConstants.PurchaseState purchaseState, final String itemId, final int quantity,
        		final long purchaseTime, final String developerPayload,final Object verifierResponse) {
        	ThreadChecker.assertOnWorkerThread();
            Log.i(TAG, "IAP purchaseState: " + purchaseState);
            Log.i(TAG, "IAP itemId: " + itemId);
            Log.i(TAG, "IAP purchaseTime: " + purchaseTime);
            dismissWaitingDialog();
            // Only purchased items are processed; other states only dismiss the waiting dialog.
            if (purchaseState == BillingConstants.PurchaseState.PURCHASED) {
            	Log.i(TAG, "IAP verifierResponse: " + verifierResponse);
            	// A verifier response that is not JSON triggers a resync.
            	if(!(verifierResponse instanceof JSONObject)) {
            		ZooVilleGameActivity.this._controller.resyncGame();
            	}
            	else {
            		final JSONObject verifierJSON = (JSONObject)verifierResponse;
            		// Missing fields default to code 4 and quantity -1, neither of which passes
            		// the test below.
            		final int code = verifierJSON.optInt("code", 4);
            		final String type = verifierJSON.optString("type", null);
            		final int quantityGranted = verifierJSON.optInt("quantityGranted", -1);
            		// Example: code 6, type "coins", quantityGranted 500 adds 500 gold; types
            		// "cash" and "love" map to cash and love.
            		if(code == 6 && quantityGranted > 0) {
            			if("cash".equals(type)) {
            				ZooVilleGameActivity.this._controller.updateReward(RewardType.CASH, quantityGranted, true);
            			}
            			else if("coins".equals(type)) {
            				ZooVilleGameActivity.this._controller.updateReward(RewardType.GOLD, quantityGranted, true);
            			}
            			else if("love".equals(type)) {
            				ZooVilleGameActivity.this._controller.updateReward(RewardType.LOVE, quantityGranted, true);
            			}
            			else {
            			    // An unknown currency type triggers a resync.
            			    ZooVilleGameActivity.this._controller.resyncGame();
            			}
            		}
            		else {
            			// Any other code, or a quantity of 0 or less, triggers a resync.
            			ZooVilleGameActivity.this._controller.resyncGame();
            		}
            	}
            }
        }
        // Counts failed and cancelled purchase requests for analytics and closes the waiting
        // dialog unless the response is OK.
        @Override
        public void onRequestPurchaseResponse(final BillingService.RequestPurchase request, final BillingConstants.ResponseCode responseCode) {
        	ThreadChecker.assertOnWorkerThread();
            Log.i(TAG, "IAP request.getProductId(): " + request.getProductId());
            Log.i(TAG, "IAP responseCode: " + responseCode);

            // These five response codes count as failures, tagged with the product id and the
            // lower-cased code.
            if(responseCode == BillingConstants.ResponseCode.RESULT_BILLING_UNAVAILABLE ||
               	responseCode == BillingConstants.ResponseCode.RESULT_DEVELOPER_ERROR ||
               	responseCode == BillingConstants.ResponseCode.RESULT_ERROR ||
               	responseCode == BillingConstants.ResponseCode.RESULT_ITEM_UNAVAILABLE ||
               	responseCode == BillingConstants.ResponseCode.RESULT_SERVICE_UNAVAILABLE) {
            	ZooVilleGameActivity.this._controller.count("market_purchase", "failed", request != null ? request.mProductId : null, responseCode != null ? responseCode.toString().toLowerCase() : null, null, null, null);
            }
            else if(responseCode == BillingConstants.ResponseCode.RESULT_USER_CANCELED) {
            	// A user cancel is counted separately.
            	ZooVilleGameActivity.this._controller.count("market_purchase", "cancelled", request != null ? request.mProductId : null, null, null, null, "1");
            }

            // On OK the waiting dialog stays open until onPurchaseStateChange dismisses it.
            if (responseCode != BillingConstants.ResponseCode.RESULT_OK) {
            	dismissWaitingDialog();
            }

        }
        @Override
        public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, BillingConstants.ResponseCode responseCode) {
            Log.i(TAG, "IAP restoreTransactionsResponse");
            Log.i(TAG, "IAP responseCode: " + responseCode);
        }

        // Closes the waiting dialog by broadcasting ACTION_DISMISS_IAP_WAITING_DIALOG.
        protected void dismissWaitingDialog() {
        	final Intent dismissIapWaitingDialog = new Intent(ACTION_DISMISS_IAP_WAITING_DIALOG);
        	ZooVilleGameActivity.this.sendBroadcast(dismissIapWaitingDialog);
        }
    };

    /**
     * Runs the delivery on a worker thread; the result reaches onBabyDelivered.
     */
    public void processBabyDelivery(ZooNestEntity pZooNestEntity, boolean pPay) {
    	this._controller.executeOnWorkerThread(new ProcessBabyTask(pPay), pZooNestEntity);
	}

    /**
     * Shows the naming view for a delivered baby and ends focus mode.
     */
    public void onBabyDelivered(ZooAnimalEntity pZooAnimalEntity) {
		// Null means no baby was delivered; focus mode is still ended.
		if (pZooAnimalEntity != null) {
			getSoundLibrary().playSound("baby_arrive");
			this.showAnimalNamingView(pZooAnimalEntity);
		}
		this.completeFocusOperation();
	}

    /**
     * Ends focus mode with code 0, but only when the play state is 1.
     */
    public void completeFocusOperation() {
		if (_controller.getPlayState().getState() == 1) {
			_controller.getOperationStack().completeCurrentOperation(0); // end focus mode
		}
	}

    /**
     * Turns detail mode on or off for detail entities under the engine lock.
     */
    private void setDetailedMode(final boolean pDetailed) {
    	final LockManager lockManager = this._controller.getLockManager();
    	lockManager.acquireEngineLock();
    	try {
	    	final EntityList entities = this.getController().getEntities();
	    	final int entityCount = entities.size();
			for (int i = 0; i < entityCount; i++) {
	    		final BaseEntity entity = entities.get(i);
	    		if (entity instanceof IDetailModeEntity) {
	    			((IDetailModeEntity)entity).setDetailMode(pDetailed);
	    			// When detail turns on, nests update their visibility at the server-adjusted
	    			// time and refresh their status bubbles.
	    			if (pDetailed && entity instanceof ZooNestEntity) {
	    				final long currentTime = this._controller.getServerAdjustedTime();
	    				((ZooNestEntity) entity).updateVisibility(currentTime);
	    				((ZooNestEntity) entity).refreshStatusBubble();
	    			}
	    		}
	    	}
    	} finally {
    		lockManager.releaseEngineLock();
    	}
    }

    /**
     * Shows or hides every habitat's collection sign under a read lock.
     */
    private void showHabitatCollectionSigns(final boolean pVisisble) {
    	final LockManager lockManager = this._controller.getLockManager();
    	lockManager.acquireReadLock();
    	try {
	    	final EntityList entities = this.getController().getEntities();
	    	final int entityCount = entities.size();
			for (int i = 0; i < entityCount; i++) {
	    		final BaseEntity entity = entities.get(i);
	    		if (!(entity instanceof ZooHabitatEntity)) {
	    			continue;
	    		}
	    		final ZooHabitatEntity zooHabitatEntity = (ZooHabitatEntity) entity;
				final CollectionSign collectionSign = zooHabitatEntity.getCollectionSign();
				if (collectionSign != null) {
					// Habitats without a collection sign are skipped.
					collectionSign.setGone(!pVisisble);
				}
			}
    	} finally {
    		lockManager.releaseReadLock();
    	}
    }

    public void showAnimalSelectionView(ZooAnimalEntity animalEntity) {
    	ThreadChecker.assertOnMainThread();
    	// Requires a residence able to find a mate; otherwise nothing opens.
    	if (animalEntity != null && animalEntity.getResidence() != null && animalEntity.getResidence().canFindMate()) {
    		AnimalSelectionActivity dialog = new AnimalSelectionActivity(animalEntity);
    		DialogFragmentUtil.spawnDialogFragment(dialog, this.getSupportFragmentManager());
    	}
    }

    /**
     * Opens the upgrade view for the given habitat.
     */
    public void showHabitatUpgradeView(ZooHabitatEntity habitatEntity) {
    	ThreadChecker.assertOnMainThread();
    	AnimalUpgradeView dialog = new AnimalUpgradeView(habitatEntity);
    	DialogFragmentUtil.spawnDialogFragment(dialog, this.getSupportFragmentManager());
    }

    /**
     * Opens the marketplace on the extension tab for the animal's habitat type.
     */
    public void showAddSpaceView(ZooAnimalEntity zooAnimal) {
    	String tab = null;
    	if(zooAnimal != null){
    		ZooHabitatEntity entity = zooAnimal.getResidence();
    		if(entity != null){
    			// Example: a sub habitat key "Savanna" gives the tab "SavannaExtension"; without
    			// an animal or residence the default market opens.
    			tab = entity.getProtoEntity().getSubHabitatType().getKey() + "Extension";
    		}
    	}
    	showMarketView(tab);
    }

    /**
     * Shows a short toast with the minigame rewards and message.
     */
    public void showMinigameReward(final Rewards rewards, String pMessage){
    	final Toast toast = new Toast(this);
    	BonusPopupToastView toastView = new BonusPopupToastView(this);
    	toastView.setDescription(pMessage);
    	toastView.setRewards(rewards);
        toast.setView(toastView);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }


    /**
     * Shows a short toast with the given text using the acceleration layout.
     */
    public void showAccelerationToast(String pMessage) {

        LayoutInflater inflater = LayoutInflater.from(this);
        FrameLayout frame = new FrameLayout(this);
        inflater.inflate(R.layout.visitor_acceleration_toast_layout, frame);
        TextView text = (TextView) frame.findViewById(R.id.visitor_accel_text);
        text.setText(pMessage);
        Toast accelToast = new Toast(this);
        accelToast.setDuration(Toast.LENGTH_SHORT);
        accelToast.setView(frame);
        accelToast.show();
    }

    /**
     * Restarts the camera and highlight effects among the persistent effects already enacted.
     */
    private void restorePersistentEffectsAlreadyEnacted() {
        // Must run on the main thread; the listener's begin posts the work to the UI thread again.
        ThreadChecker.assertOnMainThread();

        // Re-runs persistent camera and highlight effects already enacted, so the camera and
        // arrows return to the quest target.
        SparseArray<QuestEffectData> effects = getController().getQuestEffectManager().getPersistentEffectsAlreadyEnacted();

        for (int i = effects.size() - 1; i >= 0; i--) {
            QuestEffectData questEffectData = effects.valueAt(i);

            // Only the six camera and highlight sub types are replayed; others would repeat
            // one-time side effects.
            switch(questEffectData._subType){
                case HIGHLIGHT_PROTO_ENTITY:
                case HIGHLIGHT_PROTO_ENTITY_READY_TO_HARVEST:
                case ZOOM_ON_COIN_BLOCK:
                case CAMERA_ZOOM_ON_PROTO_ENTITY:
                case CAMERA_ZOOM_ON_ANIMAL_THAT_NEED_ATTENTION:
                case CAMERA_ZOOM_ON_PROTO_ENTITY_READY_HARVEST:
                    this._questEffectListener.beginQuestEffect(questEffectData);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Determines if any camera or highlight effect is among the
     * persistent effects already enacted.
     * @return whether any such effect is currently enacted.
     */
    private boolean areAnyPersistentEffectsEnacted() {
        // Checks the same six sub types as restorePersistentEffectsAlreadyEnacted.
        ThreadChecker.assertOnMainThread();

        SparseArray<QuestEffectData> effects = getController().getQuestEffectManager().getPersistentEffectsAlreadyEnacted();

        for (int i = effects.size() - 1; i >= 0; i--) {
            QuestEffectData questEffectData = effects.valueAt(i);

            // Returns true at the first match.
            switch(questEffectData._subType){
                case HIGHLIGHT_PROTO_ENTITY:
                case HIGHLIGHT_PROTO_ENTITY_READY_TO_HARVEST:
                case ZOOM_ON_COIN_BLOCK:
                case CAMERA_ZOOM_ON_PROTO_ENTITY:
                case CAMERA_ZOOM_ON_ANIMAL_THAT_NEED_ATTENTION:
                case CAMERA_ZOOM_ON_PROTO_ENTITY_READY_HARVEST:
                    return true;
                default:
            }
        }
        return false;
    }
    /**
     * After a scroll or pinch ends, the persistent effects are re-applied on the UI thread.
     */
    @Override
    protected void onScrollFinished() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                restorePersistentEffectsAlreadyEnacted();
            }
        });
    }
    @Override
    protected void onPinchZoomFinished(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                restorePersistentEffectsAlreadyEnacted();
            }
        });

    }

    /**
     * Completes the current operation with -1 for a MoveOperation and 0 for any other operation.
     */
    public void completeCurrentOperation(){
		VilleOperation operation = _controller.getOperationStack().getCurrentOperation();
		if(operation instanceof MoveOperation){
			_controller.getOperationStack().completeCurrentOperation(-1);
		}else{
			_controller.getOperationStack().completeCurrentOperation(0);
		}
	}

	/**
	 * Buys and creates a mate for the animal's residence when it is affordable; returns the new
	 * animal or null.
	 */
	public ZooAnimalEntity enterAddMateMode(final ZooAnimalEntity pEntity, final Genetics pGen, final boolean pIsCash) {
		ZooAnimalEntity returnedEntity = null;
		// With cash the special-buy cash cost must be affordable; with gold the gold cost is
		// checked below.
		if(pIsCash == false || (pIsCash == true && this._controller.canAffordWithCash(pEntity.getProtoEntity()._cashSpecialBuyCost, 1))){
			boolean canPurchase = false;
			// Example: a gold cost of 200 with 150 gold on hand fails the check and null is
			// returned.
			if(pIsCash){
				canPurchase = true;
			}else if(this._controller.canAffordWithGold(pEntity.getProtoEntity()._goldCost, 1)){
				canPurchase = true;
			}
			// The purchase and creation are delegated to the controller's purchaseAndCreateMate.
			if(canPurchase){
				returnedEntity = this._controller.purchaseAndCreateMate(pGen, pEntity.getResidence(), pIsCash);
			}
		}
		return returnedEntity;
	}

	/**
	 * Starts animal placement when the chosen currency can cover the cost; returns whether
	 * placement began.
	 */
	public boolean enterAnimalPlacementMode(final ProtoEntity pEntity, final Genetics pGen, final boolean pIsCash, String filterKey, boolean isWarehouseAnimal) {
		boolean canPlace = false;
		// Cash purchases check the special-buy cash cost; gold purchases check the gold cost.
		if(pIsCash == false || (pIsCash == true && this._controller.canAffordWithCash(pEntity._cashSpecialBuyCost, 1))){
			if(pIsCash){
				canPlace = true;
			}else if(this._controller.canAffordWithGold(pEntity._goldCost, 1)){
				canPlace = true;
			}
			// Placement runs as a buy-animal operation on the operation stack.
			if(canPlace){
				final BuyAnimalOperation operation = new BuyAnimalOperation(this.getCamera(), this.getScene(), pEntity, pGen, pIsCash, filterKey, isWarehouseAnimal);
				_controller.getOperationStack().beginOperation(operation);
			}
		}
		return canPlace;
	}

	/**
	 * Starts grid tile placement when one tile is affordable; returns whether it began.
	 */
	public boolean enterGridTilePlacementMode(final ProtoEntity pEntity, final boolean pIsCash) {
		boolean canPlace = false;
		if(this._controller.canAfford(pEntity, 1)){
			canPlace = true;
			// Roads use a "Button_Next" done label; other tiles use "Done"; labels are set before
			// the operation begins.
			if((EntityType.ROAD).equals(pEntity._type)) {
				this._editModeLayout.setDoneButtonText(this._controller.getLocalizationManager().translate("Main", "Button_Next"));
			} else {
				this._editModeLayout.setDoneButtonText(this._controller.getLocalizationManager().translate("Main", "Done"));
			}
			this._editModeLayout.setCancelButtonText(this._controller.getLocalizationManager().translate("Main", "Cancel"));
			final BuyGridTileOperation operation = new BuyGridTileOperation(this.getCamera(), this.getScene(), pEntity, pIsCash);
			_controller.getOperationStack().beginOperation(operation);
		}
		return canPlace;
	}

	/**
	 * Shows or hides every tutorial arrow in the map.
	 */
	private void setVisibilityFTUEArrows(boolean pVisiblity){
		if(this._ftueArrowMap != null){
			FTUEArrow ftueArrow;
			for (Map.Entry<QuestEffectData, FTUEArrow> entry : _ftueArrowMap.entrySet()) {
				ftueArrow = entry.getValue();
				ftueArrow.showArrow(pVisiblity);
			}
		}
	}

	/**
	 * Re-evaluates tutorial arrows for one target layout, or for all when the name is null.
	 */
	public void updateFTUEArrows(String pCompareString){
		if(this._ftueArrowMap != null){
			FTUEArrow ftueArrow;
			QuestEffectData currentKey;
			for (Map.Entry<QuestEffectData, FTUEArrow> entry : _ftueArrowMap.entrySet()) {
				currentKey = entry.getKey();
				ftueArrow = entry.getValue();
				// Layout names are compared ignoring case.
				if(pCompareString == null || currentKey._arrowTargetLayout.equalsIgnoreCase(pCompareString)){
					// Ids that do not resolve in this package are skipped.
					int id = getResources().getIdentifier(currentKey._arrowTargetId, "id", getPackageName());
					if(id != 0){
						// Visibility rules match highlightUIInViewController: NormalHUD while the
						// menu is closed, MenuOptions while it is open, edit-bar arrows while the
						// edit button is shown.
						if(_hudLayout.isMenuPressed() && currentKey._arrowTargetLayout.equalsIgnoreCase("NormalHUD")){
							ftueArrow.showArrow(false);
						}else if(!_hudLayout.isMenuPressed() && currentKey._arrowTargetLayout.equalsIgnoreCase("MenuOptions")){
							ftueArrow.showArrow(false);
						}else if(!_controller.getQuestEffectManager()._showEditModeButton && currentKey._arrowTargetLayout.equalsIgnoreCase(_editModeLayout.getClass().getSimpleName())){
							ftueArrow.showArrow(false);
						}else{
							ftueArrow.showArrow(true);
							View target = null;
							ViewGroup group = null;
							if(currentKey._arrowTargetLayout.equalsIgnoreCase("NormalHUD") ||
									currentKey._arrowTargetLayout.equalsIgnoreCase("MenuOptions")){
								target = _hudLayout.findViewById(id);
								group = _hudLayout;
							}else if(currentKey._arrowTargetLayout.equalsIgnoreCase("ContextMenu")){
								target = _selectedAnimalContextMenu.findViewById(id);
								group = _selectedAnimalContextMenu;
							}else{
								target = _editModeLayout.findViewById(id);
								group = _editModeLayout;
							}

							// Measures the layout at the full display size and requests a layout,
							// so the target view's position is up to date before the arrow is
							// placed.
							Display display = this.getWindowManager().getDefaultDisplay();
							group.measure(View.MeasureSpec.makeMeasureSpec(display.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(display.getHeight(), View.MeasureSpec.EXACTLY));
							group.forceLayout();

							// The arrow is repositioned only when the target view is found.
							if(target != null){
								ftueArrow.setupArrow(currentKey, id);
								ftueArrow.forceLayout();
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Exposes the quest effect listener to other parts of the game.
	 */
	public QuestEffectListener getQuestEffectListener() {
		return _questEffectListener;
	}

	/**
	 * Fills the NPC layout with the stored regular or edit hint and shows it.
	 */
	public void showHint(boolean regularHint) {
		ThreadChecker.assertOnMainThread();
		if(regularHint){
			_ftueNPCLayout.setMessageBubbleText(_controller.getLocalizationManager(), _regularHintQuestId);
			_ftueNPCLayout.setNPC(_regularNPCImage);
		}else{
			_ftueNPCLayout.setMessageBubbleText(_controller.getLocalizationManager(), _editHintQuestId);
			_ftueNPCLayout.setNPC(_editNPCImage);
		}
		_ftueNPCLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides the NPC hint layout.
	 */
	public void hideHint() {
		ThreadChecker.assertOnMainThread();
		_ftueNPCLayout.setVisibility(View.GONE);
	}

	/**
	 * Refreshes the HUD once the game exists; earlier calls do nothing.
	 */
	public void refreshHud() {
		if(isGameCreated()){
			_hudLayout.refresh();
		}
	}

    /**
     * Refreshes HUD currencies once the game exists.
     */
    public void refreshHudCurrencies(){
        if(isGameCreated()){
            _hudLayout.refreshCurrencies(_controller.getVilleData());
        }
    }

	/**
	 * Updates the social inbox button for the current Facebook account.
	 */
	public void refreshSGSButton(){
		_hudLayout.updateSGSFBAccount();
	}

	/**
	 * Refreshes the visiting HUD with the current neighbor's data once the game exists.
	 */
	public void refreshVisitingHud() {
		if(isGameCreated()) {
			_visitingHUDLayout.refresh(_controller.getVilleData(), _controller.getCurrentNeighborVilleData(), _controller);
		}
	}

	/**
	 * Shows the layout for the current play state, optionally refreshing the HUD, and reshows the
	 * regular hint when set.
	 */
	public void showHud(boolean pRefresh) {
		ThreadChecker.assertOnMainThread();
		if(this._showRegularHint){
			this.showHint(true);
		}
		if(pRefresh){
			this._hudLayout.refresh();
		}
		// While visiting only the visiting HUD is shown.
		if (this._controller.getPlayState().isVisiting()) {
			this._hudLayout.setVisibility(View.GONE);
			this._visitingHUDLayout.setVisibility(View.VISIBLE);
		} else {
			this._visitingHUDLayout.setVisibility(View.GONE);
			// Edit states show the edit bar, focus shows the context menu, any other state shows
			// the HUD.
			switch (this._controller.getPlayState().getState()) {
			case -3:
			case -2:
			case -1:
				this._editModeLayout.setVisibility(View.VISIBLE);
				this._hudLayout.setVisibility(View.GONE);
				break;
			case 1:
				this._selectedAnimalContextMenu.setVisibility(View.VISIBLE);
				this._hudLayout.setVisibility(View.GONE);
				break;
			default:
				this._hudLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Hides every HUD layout and the regular hint, closing the menu first if it is open.
	 */
	public void hideHud(){
		ThreadChecker.assertOnMainThread();
		if(_hudLayout.isMenuPressed()){
			_hudLayout.setMenuOptionsVisible(false);
		}
		_hudLayout.setVisibility(View.GONE);
		_visitingHUDLayout.setVisibility(View.GONE);
		_editModeLayout.setVisibility(View.GONE);
		_selectedAnimalContextMenu.setVisibility(View.GONE);
		if(_showRegularHint){
			hideHint();
		}
	}

	/**
	 * Shows the HUD without refreshing it.
	 */
	public void showHud(){
		this.showHud(false);
	}

	/**
	 * Shows the visiting HUD and hides the other layouts and the regular hint.
	 */
	public void showVisitingHud() {
		ThreadChecker.assertOnMainThread();
		if(_showRegularHint){
			hideHint();
		}
		_selectedAnimalContextMenu.setVisibility(View.GONE);
		_hudLayout.setVisibility(View.GONE);
		_visitingHUDLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows the updating overlay.
	 */
	public void showUpdatingOverlay(){
		_updatingOverlay.setVisibility(View.VISIBLE);
	}

	public void hideUpdatingOverlay(){
		_updatingOverlay.setVisibility(View.GONE);
	}

	/**
	 * Opens the visiting loading dialog and hides the HUD, unless fragment state is already saved.
	 */
	public void showVisitingLoadingDialog() {
		ThreadChecker.assertOnMainThread();
		if(!isStateSaved()){
			_visitingLoadingDialog = new VisitingLoadingDialog();
			DialogFragmentUtil.spawnDialogFragment(_visitingLoadingDialog, getSupportFragmentManager());
			hideHud();
		}
	}

	/**
	 * Closes the visiting loading dialog, restores zoo music and shows the HUD.
	 */
	public void hideVisitingLoadingDialog(){
		ThreadChecker.assertOnMainThread();
		// When resumed the dialog is dismissed now; otherwise it is flagged to dismiss itself
		// later, since a dismissal after the state was saved is refused.
		if(isActivityResumed()){
			if(_visitingLoadingDialog!=null){
				_visitingLoadingDialog.dismiss();
				_visitingLoadingDialog = null;
			}
		}else{
			if(_visitingLoadingDialog!=null){
				// The field is cleared in both cases, so a second call does nothing more to the
				// dialog.
				_visitingLoadingDialog._shouldDismiss = true;
				_visitingLoadingDialog = null;
			}
		}
		// Music and HUD are restored whether or not a dialog was open.
		getSoundLibrary().setMusic("zoo_ambience");
		showHud();
	}

}
