/*
 * Builds the in-game HUD overlay from a layout resource, binds its child views and keeps the
 * currency, level and XP bar, grade letter, achievements badge, check-in button and slide-out menu
 * in step with the shared controller. Taps go through field listeners to a HUDLayoutListener set
 * by the owner, and most of them also log a count through the controller. Click listeners stay
 * attached only while this view itself is VISIBLE. The _menuButtonPressed flag decides which menu
 * items respond, whether the hint shows and whether onTouchEvent consumes touches. The two sliding
 * flags and _intendedVisibility let a hide request wait until both menu panels finish sliding.
 */
package com.meldelix.zooville.views.hud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldelix.dreamzoo.DreamZooApplication;
import com.meldelix.mobile.config.BaseConfig;
import com.meldelix.mobile.localization.ZMLocalization;
import com.meldelix.mobileville.model.VilleData;
import com.meldelix.mobileville.proto.ProtoLevel;
import com.meldelix.mobileville.proto.ProtoQuest;
import com.meldelix.mobileville.util.ThreadChecker;
import com.meldelix.sdk.msc.XPromoActivity;
import com.meldelix.sdk.msc.XPromoButton;
import com.meldelix.zooville.activities.DialogFragmentLauncherActivity;
import com.meldelix.zooville.activities.ZooVilleGameActivity;
import com.meldelix.zooville.controller.ZooVilleController;
import com.meldelix.zooville.game.ZooRating;
import com.meldelix.zooville.social.ZooVilleFacebookManager;
import com.meldelix.zooville.social.ZooVilleSocialManager;
import com.meldelix.zooville.ui.ShieldedOnClickListener;
import com.meldelix.zooville.views.FadeInOutFrameLayout;
import com.meldelix.zooville.views.RoundedCornerProgressBar;
import com.meldelix.zooville.views.SlidingLayoutHandler;
import com.meldelix.zooville.views.SlidingLinearLayout;
import com.meldelix.zooville.views.TTFButton;
import com.meldelix.zooville.views.TTFTextView;

import org.andengine.R;

/**
 * Layout that shows the in-game HUD with XP bar, currency display, ZooVille name, ZooVille grade, etc.
 */
public class HUDLayout extends RelativeLayout {
    /**
     * Log tag used by refresh when the ville data has no name.
     */
    private static final String TAG = HUDLayout.class.getSimpleName();

    /**
     * Tag values put on the menu views in initializeUI. The click listeners pass a view's tag
     * string unchanged to HUDLayoutListener.menuButtonClicked, so the receiver can tell which item
     * was hit; the menu toggle itself carries MENU_BUTTON_MENU.
     */
    public static final String MENU_BUTTON_SAFARIS = "menu_button_safaris";
    public static final String MENU_BUTTON_NEIGHBORS = "menu_button_neighbors";
    public static final String MENU_BUTTON_MARKETPLACE = "menu_button_marketplace";
    public static final String MENU_BUTTON_SETTINGS = "menu_button_settings";
    public static final String MENU_BUTTON_ANIMALS = "menu_button_animals";
    public static final String MENU_BUTTON_BREEDING = "menu_button_breeding";
    public static final String MENU_BUTTON_MOVE = "menu_button_move";
    public static final String MENU_BUTTON_ZMC = "menu_button_zmc";
    public static final String MENU_BUTTON_MENU = "menu_button_menu";

    /**
     * Receiver for the user actions the HUD reports. It may be null, and each listener that calls
     * it checks first, so taps that arrive before setHUDLayoutListener is called are dropped.
     */
    private HUDLayoutListener      _hudLayoutListener;
    /**
     * Unlike the HUDMenuButton items, this button takes listeners through addClickListener and
     * removeClickListener. updateSGSFBAccount fills it with account values.
     */
    private XPromoButton _menuSGSButton;
    // Views
    private RelativeLayout _bottomContainer;
    private ViewGroup _achievementsButtonLayout;
    private ViewGroup _topContainerLayout;
    private ImageButton _achievementsButton;
    private TextView _achievementsBadgeTextView;
    private ImageButton _checkInButton;
    private ImageView _checkInGlow;
    private ProgressBar _checkInProgress;
    private TextView _checkInText;
    private HUDMenuButton _menuSafarisButton;
    private HUDMenuButton _menuNeighborsButton;
    private HUDMenuButton _menuMarketplaceButton;
    private HUDMenuButton _menuSettingsButton;
    private HUDMenuButton _menuAnimalsButton;
    private HUDMenuButton _menuBreedingButton;
    private HUDMenuButton _menuMoveButton;
    private TTFButton _menuButton;
    private TTFButton _zooGradeButton;
    private RoundedCornerProgressBar _xpProgressBar;
    private LinearLayout _zooGradeContainer;
    private TextView _zooNameTextView;
    private TextView _inGameCurrencyTextView;
    private TextView _premiumCurrencyTextView;
    private TextView _levelTextView;
    private TTFTextView _zooGradeLabel;
    private ImageButton _purchaseCurrencyButton;
    private SlidingLinearLayout _menuOptionsRightLayout;
    private SlidingLinearLayout _menuOptionsLeftLayout;
    private ImageView _xpStarImageView;
    private FadeInOutFrameLayout _xpPopupLayout;
    private TTFTextView _xpPopupTextView;
    private FadeInOutFrameLayout _achievementsPopUpLayout;
    private TTFTextView _achievementsPopUpTitleTextView;
    private TTFTextView _achievementsPopUpCountTextView;
    private ImageButton _cheaterButton;

    // State fields
    private Boolean _achievementsButtonPressed = false;
    /**
     * True while the slide-out menu panels are open or opening. Only toggleMenuOptionsDisplay
     * flips it and hideMenuOptionsOnLaunch resets it. It gates menu item clicks and makes
     * onTouchEvent consume touches.
     */
    private Boolean _menuButtonPressed = false;
    /**
     * Last visibility requested through setVisibility. A hide that arrives while the menu panels
     * slide is kept here and applied by updateVisibilityAfterAnimation once the slides end.
     */
    private int _intendedVisibility;

    // popup handler
    private Handler _popupHandler;

    /**
     * Fixed at construction from the context. It is null when the context is neither an Activity
     * nor the application class, and initializeUI reads it on its first line.
     */
    private final ZooVilleController _zooController;

    // These help determine whether or not check in spinning / flying label should display
    public boolean _checkInSpinning = false;
    /**
     * Becomes true only when a slide into the laid-out position has finished, because
     * onAnimationEnd in slideCheckInLabel sets it. It therefore lags the start of a slide by the
     * animation length.
     */
    public boolean _checkInTextSlidOut = false;
    /**
     * Set between onAnimationStart and onAnimationEnd of a label slide. The touch listener will
     * not slide the label back while it is set.
     */
    public boolean _checkInTextAnimating = false;

    // Strings for check-in label
    private String _localizedCheckInString;
    /**
     * Filled by localize. showCheckInAnimatedSpinner swaps the label between these two strings, so
     * they are null until localize runs.
     */
    private String _localizedCheckingInString;

    // Grey out values for check in button
    private static final short CHECK_IN_ALPHA_FULL = 255;
    /**
     * Alpha on a 0–255 scale. 127 shows the check-in button, label text and label background at
     * about half opacity while a check-in runs.
     */
    private static final short CHECK_IN_ALPHA_FADED = 127;
    /**
     * Duration shared by the glow fade and the label slide animations.
     */
    public static final short CHECK_IN_ANIMATION_DURATION_MILLIS = 200;

    // Click listeners.
    private ShieldedOnClickListener _checkInButtonClickListener = new ShieldedOnClickListener() {
        @Override
        public void onClickImpl(View view) {
            // Only forwards the tap; the spinner look is driven from outside through
            // showCheckInAnimatedSpinner. reEnableCheckInButton calls reEnableClicks on this same
            // instance.
            if (_hudLayoutListener != null) {
                _hudLayoutListener.checkInButtonClicked();
            }
        }
    };

    /**
     * Attached to both the XP bar and the whole top container, so a tap anywhere in the top area
     * logs an xp click and fades in the XP popup. Unlike most listeners here, it works without a
     * HUDLayoutListener.
     */
    private View.OnClickListener _xpProgressBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            _zooController.count("hud_clicks", "xp", null, null, null, null, "1");
            showXPPopUp();
        }
    };

    private View.OnClickListener _zooGradeButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if( view.getId() != _zooGradeButton.getId() ){
                _zooGradeButton.shiftView(true);
            }

            // Logging, the click sound and the callback all run only when a HUDLayoutListener is
            // set. Taps forwarded by the touch delegate from setupListeners end up here as well.
            if (_hudLayoutListener != null) {
                _zooController.count("hud_clicks", "zoo_grade", null, null, null, null, "1");
                _zooController.count("zoo_grade", "viewed", null, null, null, null, "1");
                _zooController.playSound("click_03");
                _hudLayoutListener.zooGradeButtonClicked();
            }
        }
    };

    private View.OnClickListener _purchaseCurrencyButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Ignore the click while the market is locked
            if (_hudLayoutListener != null) {
                // A listener must be set and the quest effect manager must report the market
                // unlocked; otherwise the tap is ignored without feedback.
                if (!_zooController.getQuestEffectManager().isMarketLocked()) {
                _zooController.count("hud_clicks", "add_currency", null, null, null, null, "1");
                _hudLayoutListener.purchaseCurrencyButtonClicked();
                }
            }
        }
    };

    private View.OnClickListener _hudMenuButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Item taps only count while the menu is open. The item listeners are removed at once,
            // so a quick second tap cannot fire another item. toggleMenuOptionsDisplay or
            // setupListeners attach them again.
            if (_menuButtonPressed) {
                setMenuButtonListenersEnabled(false);
                _zooController.playSound("click_03");

                // The instanceof check guards the cast. initializeUI gives every item a
                // MENU_BUTTON_* string tag.
                if (_hudLayoutListener != null && view.getTag() instanceof String) {
                    _hudLayoutListener.menuButtonClicked((String) view.getTag());
                }
            }
        }
    };

    private View.OnClickListener _profileImageButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (_hudLayoutListener != null) {
                _hudLayoutListener.userProfileClicked();
            }
        }
    };

    private View.OnClickListener _hudLeftButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The left HUD button opens the goals flow through toggleAchievementsButton.
            _zooController.playSound("click_03");
            toggleAchievementsButton();
        }
    };

    private View.OnClickListener _hudRightButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Each tap flips the menu open or closed with the slide animation, then reports the
            // button's MENU_BUTTON_MENU tag. The receiver sees both opens and closes.
            _zooController.playSound("menu_drawer_open");
            toggleMenuOptionsDisplay(true);

            if (_hudLayoutListener != null && view.getTag() instanceof String) {
                _hudLayoutListener.menuButtonClicked((String) view.getTag());
            }
        }
    };

    // Touch handler for the check-in button
    private View.OnTouchListener _checkInButtonTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            int action = event.getAction();

            // The glow is left alone while a check-in spins, but the label slide below still runs.
            // The glow fades in on ACTION_DOWN. It fades out on any ACTION_UP, or on ACTION_MOVE
            // once the pointer is outside the view, because && binds tighter than ||.
            if (_checkInSpinning == false) {
                if (action == MotionEvent.ACTION_DOWN) {
                    // Touch down. Start glow animation
                    fadeCheckInGlow(true);
                } else if (((event.getX() < 0 || event.getX() >= view.getWidth()) || (event.getY() < 0 || event.getY() >= view.getHeight()))
                        && action == MotionEvent.ACTION_MOVE
                        || action == MotionEvent.ACTION_UP) {
                    // Touch moved out of bounds or a touch up event. Stop touch animation.
                    fadeCheckInGlow(false);
                }
            }

            // The label slides into view on a press if it is not already out. It slides back only
            // when the finger lifts outside the button, for example at x = -3 on release, so a
            // normal tap leaves it shown.
            if (action == MotionEvent.ACTION_DOWN && !_checkInTextSlidOut) {
                slideCheckInLabel(true);
            } else if (((event.getX() < 0 || event.getX() >= view.getWidth()) || (event.getY() < 0 || event.getY() >= view.getHeight()))
                    && action == MotionEvent.ACTION_UP) {
                // Touch released out of bounds. Slide label back
                if (_checkInTextSlidOut && !_checkInTextAnimating) {
                    slideCheckInLabel(false);
                }
            }

            // Returning false leaves the event unconsumed, so the button's own click handling and
            // _checkInButtonClickListener still run.
            return false;
        }
    };


    /**
     * Creates the HUD, sets zoo controller and initializes UI.
     * @param context
     */
    public HUDLayout(Context context) {
        super(context);
        // The controller must be set before initializeUI, which reads its config and localization
        // right away; the other two constructors keep the same order.
        _zooController = getControllerFromContext(context);
        initializeUI();
    }

    /**
     * Init method, sets zoo controller and initializes UI.
     * @param context
     * @param attrs
     */
    public HUDLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        _zooController = getControllerFromContext(context);
        initializeUI();
    }

    /**
     * Init method with a default style, sets zoo controller and initializes UI.
     * @param context
     * @param attrs
     * @param defStyle
     */
    public HUDLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        _zooController = getControllerFromContext(context);
        initializeUI();
    }

    /**
     * Sets listener.
     * @param hudLayoutListener Wrapper UI listener.
     */
    public void setHUDLayoutListener(HUDLayoutListener hudLayoutListener) {
        // Replaces any earlier listener. Passing null silences every callback but leaves logging
        // in the XP listener.
        _hudLayoutListener = hudLayoutListener;
    }

    /**
     * Resolves the shared controller from the application object: from the Activity's application,
     * or from the context itself when it is the application. Any other context yields null.
     */
    private ZooVilleController getControllerFromContext(Context context) {
        if (context instanceof Activity) {
            return ((DreamZooApplication) ((Activity) context).getApplication()).getController();
        } else if (context instanceof DreamZooApplication) {
            return ((DreamZooApplication) context).getController();
        }

        return null;
    }

    /**
     * Configures the promo SDK from config values, inflates and binds the views, then sets the
     * check-in widgets to their hidden start state, records the current visibility and attaches
     * listeners. Views must be bound before hideCheckInButton, slideCheckInLabel and
     * setupListeners run.
     */
    private void initializeUI() {
        XPromoButton.setInboxMode( _zooController.getConfig().getString("SGSInboxUrl"));
        XPromoActivity.setDebugMode( true );
        XPromoActivity.overrideDAPIurl(_zooController.getConfig().getString("DapiServerUrl"));
        XPromoButton.setPageLoadDelay(180l);

        // Handler tied to the looper of the thread running the constructor. The popups post their
        // fade-ins through it, so these run on a later turn of that loop instead of inside the
        // current call.
        _popupHandler = new Handler();
        // With attachToRoot set to true, the inflated children become children of this
        // RelativeLayout, which is why findViewById below can find them on this.
        LayoutInflater.from(getContext()).inflate(R.layout.hud_layout, this, true);

        // Set background to transparent by default for in-game
        setBackgroundColor(getResources().getColor(R.color.test_clear_background_hud));
        _topContainerLayout = (ViewGroup) findViewById(R.id.hud_top_container_layout);
        _achievementsPopUpLayout = (FadeInOutFrameLayout) findViewById(R.id.hud_achievements_popup_layout);
        _achievementsPopUpTitleTextView = (TTFTextView) findViewById(R.id.hud_achievements_popup_title_textview);
        _achievementsPopUpCountTextView = (TTFTextView) findViewById(R.id.hud_achievements_popup_count_textview);
        _achievementsButtonLayout = (ViewGroup) findViewById(R.id.hud_achievements_button_layout);
        _achievementsButton = (ImageButton) findViewById(R.id.hud_left_button);
        _achievementsBadgeTextView = (TextView) findViewById(R.id.hud_left_button_badge);
        _checkInButton = (ImageButton) findViewById(R.id.hud_checkin_button);
        _checkInGlow = (ImageView) findViewById(R.id.hud_checkin_glow);
        _checkInProgress = (ProgressBar) findViewById(R.id.hud_checkin_progress);
        // Indeterminate mode: the spinner only shows activity, with no percentage.
        _checkInProgress.setIndeterminate( true );
        _checkInText = (TextView) findViewById(R.id.hud_checkin_text);

        _checkInGlow.setVisibility(View.GONE);
        // fadeCheckInGlow sets the glow VISIBLE again, and a finished fade-out leaves it
        // transparent; hideCheckInButton further down is what makes it GONE. The gradient radius
        // below is given in dp and scaled to pixels, for example 45 × 2.0 = 90 px at density 2.0.
        fadeCheckInGlow(false);

        // Set the gradient on the _checkInGlow object
        GradientDrawable background = (GradientDrawable) _checkInGlow.getBackground();

        // Scale pixels by screen density and set gradient radius
        background.setGradientRadius(45.0f
                * getResources().getDisplayMetrics().density);

        _menuButton = (TTFButton) findViewById(R.id.hud_right_button);
        // _hudRightButtonClickListener reads this tag back and reports it.
        _menuButton.setTag(MENU_BUTTON_MENU);

        // The layout's own text stays unless the localization manager has loaded.
        if(_zooController.getLocalizationManager().isOk()) {
            _menuButton.setText(_zooController.getLocalizationManager().translate("Main", "HUDMenuTitle"));
        }
        _xpStarImageView = (ImageView) findViewById(R.id.hud_progress_icon_imageview);
        _xpPopupLayout = (FadeInOutFrameLayout) findViewById(R.id.hud_xp_popup_layout);
        _xpProgressBar = (RoundedCornerProgressBar) findViewById(R.id.hud_xp_progressbar);
        _xpPopupTextView = (TTFTextView) findViewById(R.id.hud_xp_popup_textview);
        _menuOptionsRightLayout = (SlidingLinearLayout) findViewById(R.id.menu_options_right_layout);
        _menuOptionsLeftLayout = (SlidingLinearLayout) findViewById(R.id.menu_options_left_layout);

        _zooNameTextView = (TextView) findViewById(R.id.hud_zoo_name_textview);
        _inGameCurrencyTextView = (TextView) findViewById(R.id.hud_player_coin_count_textview);
        _premiumCurrencyTextView = (TextView) findViewById(R.id.hud_player_currency_count_textview);
        _levelTextView = (TextView) findViewById(R.id.hud_player_level_textview);
        _zooGradeContainer = (LinearLayout) findViewById(R.id.hud_grade_container);
        _zooGradeLabel = (TTFTextView) findViewById(R.id.hud_grade_label_textview);
        _zooGradeButton = (TTFButton) findViewById(R.id.hud_zoo_grade_button);
        _bottomContainer = (RelativeLayout) findViewById(R.id.hud_player_stats_bottom_layout);

        _purchaseCurrencyButton = (ImageButton) findViewById(R.id.hud_purchase_currency_button);
        _menuAnimalsButton = (HUDMenuButton) findViewById(R.id.hud_animals_button);
        _menuMarketplaceButton = (HUDMenuButton) findViewById(R.id.hud_marketplace_button);
        _menuMoveButton = (HUDMenuButton) findViewById(R.id.hud_move_button);
        _menuNeighborsButton = (HUDMenuButton) findViewById(R.id.hud_neighbors_button);
        _menuSGSButton = (XPromoButton) findViewById(R.id.hud_zmc_button);
        _menuSettingsButton = (HUDMenuButton) findViewById(R.id.hud_settings_button);
        _menuBreedingButton = (HUDMenuButton) findViewById(R.id.hud_breeding_button);
        _menuSafarisButton = (HUDMenuButton) findViewById(R.id.hud_safaris_button);

        // String tags read by _hudMenuButtonClickListener; the promo button is tagged like the
        // rest.
        _menuAnimalsButton.setTag(MENU_BUTTON_ANIMALS);
        _menuMarketplaceButton.setTag(MENU_BUTTON_MARKETPLACE);
        _menuMoveButton.setTag(MENU_BUTTON_MOVE);
        _menuNeighborsButton.setTag(MENU_BUTTON_NEIGHBORS);
        _menuSGSButton.setTag(MENU_BUTTON_ZMC);
        _menuSettingsButton.setTag(MENU_BUTTON_SETTINGS);
        _menuBreedingButton.setTag(MENU_BUTTON_BREEDING);
        _menuSafarisButton.setTag(MENU_BUTTON_SAFARIS);

        // Measure the sliding menu layouts and the XP popup
        _menuOptionsRightLayout.measure(_menuOptionsRightLayout.getLayoutParams().width, _menuOptionsRightLayout.getLayoutParams().height);
        _menuOptionsLeftLayout.measure(_menuOptionsLeftLayout.getLayoutParams().width, _menuOptionsLeftLayout.getLayoutParams().height);
        _xpPopupLayout.measure(_xpPopupLayout.getLayoutParams().width, _xpPopupLayout.getLayoutParams().height);

        // Set the Achievements badge
        if (_zooController != null && _zooController.getQuestManager() != null) {
            // The badge starts at the semi-completed quest count. Without a quest manager it is
            // set to 0, which hides it.
            setAchievementsBadgeNumber(_zooController.getQuestManager().getSemiCompletedCount());
        } else {
            setAchievementsBadgeNumber(0);
        }

        // Hide the checking button
        hideCheckInButton();

        // Hide the check in text
        _checkInText.setVisibility(View.GONE);
        // Slide the checkInLabel off-screen
        slideCheckInLabel(false);

        // Set up listeners for check-in button
        _checkInButton.setOnTouchListener(_checkInButtonTouchListener);

        // refresh shows this button only in developer mode. Its click starts
        // DialogFragmentLauncherActivity from this view's context.
        _cheaterButton = (ImageButton) findViewById(R.id.cheater_button);
        _cheaterButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent dialogIntent = new Intent(HUDLayout.this.getContext(), DialogFragmentLauncherActivity.class);
                HUDLayout.this.getContext().startActivity(dialogIntent);
            }
        });
        
        // set our current visibility.
        _intendedVisibility = getVisibility();

        // Visibility is recorded before listeners are attached, so a later deferred hide compares
        // against the real start value.
        setupListeners();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        // Visibility changes of ancestors also arrive here with a different changedView and are
        // ignored. Listeners therefore follow only this view's own visibility.
        if (changedView == this) {
            if (visibility == View.VISIBLE) {
                // The hud is visible. Enable click listeners.
                setupListeners();
            } else {
                // The hud is hidden or partially hidden. Disable click listeners.
                removeListeners();
            }
        }
    }

    public ImageButton getAchievementsButton() {
        return _achievementsButton;
    }

    /**
     * True while the menu is open; see _menuButtonPressed.
     */
    public boolean isMenuPressed() {
        return _menuButtonPressed;
    }

    /**
     * Turns click handling for all eight menu items on or off together. The seven HUDMenuButtons
     * detach with a null listener, and the promo button uses its add and remove API instead.
     */
    public void setMenuButtonListenersEnabled(boolean value) {
        _menuAnimalsButton.setOnClickListener(value ? _hudMenuButtonClickListener : null);
        _menuMarketplaceButton.setOnClickListener(value ? _hudMenuButtonClickListener : null);
        _menuMoveButton.setOnClickListener(value ? _hudMenuButtonClickListener : null);
        _menuNeighborsButton.setOnClickListener(value ? _hudMenuButtonClickListener : null);
        _menuSettingsButton.setOnClickListener(value ? _hudMenuButtonClickListener : null);
        _menuBreedingButton.setOnClickListener(value ? _hudMenuButtonClickListener : null);
        _menuSafarisButton.setOnClickListener(value ? _hudMenuButtonClickListener : null);
        if (value) {
            _menuSGSButton.addClickListener( _hudMenuButtonClickListener );
        }
        else {
            _menuSGSButton.removeClickListener( _hudMenuButtonClickListener );
        }
    }

    /**
     * Sets up listeners for views that have listeners.
     * Supports enabling listeners when layout visible.
     */
    public void setupListeners() {
        //Defer most of the work so the event dispatching event process doesn't block for such a long time.
        //The main work is computing the rects for the views and they don't need to be done on click-handling.
        //We just need the results.
        _zooGradeContainer.post(new Runnable() {
            @Override
            public void run() {
                // Extend the hit area of the zoo grade button
                final Rect r1 = new Rect();
                final Rect r2 = new Rect();
                // Posted to the container, so it runs after the current layout pass, when both hit
                // rects have real bounds.
                _zooGradeContainer.getHitRect(r1);
                _bottomContainer.getHitRect(r2);

                // Give it a little more room.
                int delta = (r2.height() - r1.height()) / 2;
                // Example: with a bottom container 80 px tall and a grade container 40 px tall,
                // delta is 20. Top moves up 20 and bottom moves down 20, so the touch area spans
                // 80 px. If the grade container were taller, delta would be negative and the area
                // would shrink.
                r1.top -= delta;
                r1.bottom += delta;

                // Touches that land inside r1 on the container are forwarded to the grade button.
                TouchDelegate touchDelegate = new TouchDelegate(r1 ,_zooGradeButton);
                _zooGradeContainer.setTouchDelegate(touchDelegate);
            }
        });
        
        // These are attached at once rather than posted, so clicks work right away. Setting a
        // listener replaces any earlier one on the same view.
        _zooGradeButton.setOnClickListener( _zooGradeButtonClickListener );
        _purchaseCurrencyButton.setOnClickListener(_purchaseCurrencyButtonClickListener);
        _menuButton.setOnClickListener(_hudRightButtonClickListener);
        _achievementsButton.setOnClickListener(_hudLeftButtonClickListener);
        _xpProgressBar.setOnClickListener(_xpProgressBarClickListener);
        // The top container shares the XP listener, which widens the tap target for the XP popup.
        _topContainerLayout.setOnClickListener(_xpProgressBarClickListener);
        _checkInButton.setOnClickListener( _checkInButtonClickListener );
        
        // Items get their listener even while the menu is closed; _hudMenuButtonClickListener
        // ignores taps unless _menuButtonPressed is set.
        setMenuButtonListenersEnabled(true);
    }

    /**
     * Removes listeners for views that have listeners.
     * Supports removing listeners when layout hidden.
     */
    public void removeListeners() {
        //Stuff to remove regardless
        _zooGradeButton.setOnClickListener(null);
        // Only click listeners are detached. The grade touch delegate and the check-in touch
        // listener stay, so glow and label animations still react to touches while hidden.
        _purchaseCurrencyButton.setOnClickListener(null);
        _menuButton.setOnClickListener(null);
        _achievementsButton.setOnClickListener(null);
        _xpProgressBar.setOnClickListener(null);
        _topContainerLayout.setOnClickListener(null);
        _checkInButton.setOnClickListener(null);
        setMenuButtonListenersEnabled(false);
    }

    /**
     * Localizes HUD.
     * @param localizationManager Manager capable of getting localization strings.
     */
    public void localize(ZMLocalization localizationManager) {
        // All keys are looked up in the "Main" table. The design key labels the move button.
        _menuSafarisButton.setText(localizationManager.translate("Main", "HUDMenuSafaris"));
        _menuNeighborsButton.setText(localizationManager.translate("Main", "HUDMenuFriends"));
        _menuMarketplaceButton.setText(localizationManager.translate("Main", "HUDMenuMarket"));
        _menuAnimalsButton.setText(localizationManager.translate("Main", "HUDMenuAnimals"));
        _menuBreedingButton.setText(localizationManager.translate("Main", "HUDMenuBreeding"));
        _menuMoveButton.setText(localizationManager.translate("Main", "HUDMenuDesign"));
        _menuSettingsButton.setText(localizationManager.translate("Main", "HUDMenuSettings"));
        _zooGradeLabel.setText(localizationManager.translate("Main", "ZooGrade"));
        // The promo button copies the typeface and current text colour from the safaris button's
        // text view, so it looks like the other items.
        _menuSGSButton.setButtonLabel(localizationManager.translate("Main", "HUDMenuZButton"), _menuSafarisButton._ttfTextView.getTypeface(), 0);
        _menuSGSButton.setButtonLabelColor(_menuSafarisButton._ttfTextView.getCurrentTextColor());
        
        // Both strings are stored for showCheckInAnimatedSpinner, and the label starts with the
        // idle text.
        _localizedCheckInString = localizationManager.translate("Main", "StartCheckIn");
        _localizedCheckingInString = localizationManager.translate("Main", "CheckInStarted");
        _checkInText.setText(_localizedCheckInString);
    }

    /**
     * Sets achievement badge text and shows or hides it accordingly.
     * @param number Number to set as the text.
     */
    public void setAchievementsBadgeNumber(int number) {
        _achievementsBadgeTextView.setText(String.valueOf(number));
        // The text is always set, but zero or a negative number hides the badge.
        _achievementsBadgeTextView.setVisibility(number > 0 ? View.VISIBLE : View.GONE);
    }

    public void refresh() {
        // Pulls the current player state from the controller into every label. The debug button
        // shows only in developer mode.
        _cheaterButton.setVisibility(_zooController.getConfig().isDeveloperMode()?View.VISIBLE:View.GONE);
        
        VilleData villeData = _zooController.getVilleData();

        // Set the ville name label
        if (villeData.getVilleName() != null) {
            // The name label is blanked until the FTUE is complete. A null name leaves the label
            // unchanged and only logs a warning.
            if (_zooController.isFtueComplete()) {
                _zooNameTextView.setText(villeData.getVilleName());
            } else {
                _zooNameTextView.setText("");
            }
        } else {
            Log.w(TAG, "VilleData does not have name");
        }

        // Update ZooVille grade
        ZooRating zooRating = _zooController.getZooRating();
        // The rating is recomputed from the ville data and entities before the letter is read.
        zooRating.refresh(_zooController.getVilleData(), _zooController.getEntities());
        _zooGradeButton.setText(zooRating.getGradeLetterForOverallRating());
        
        refreshCurrencies(villeData);

        // Updates the XP bar
        int playerLevel = _zooController.getLevel();
        _levelTextView.setText(Integer.toString(playerLevel));
        // Level rows for the current and the next level; when there is no next level, the bar is
        // drawn full.
        ProtoLevel currentLevel = _zooController.getProtoDatabase().getProtoLevelByLevel(playerLevel);
        ProtoLevel nextLevel = _zooController.getProtoDatabase().getProtoLevelByLevel(playerLevel +1);

        int playerXP = _zooController.getXp();

        // At the top level the bar is shown full
        int xpToNextLevel = 0;
        int xpGainedSoFarTowardsNextLevel = 0;
        float progress = 1;
        // Example: current level requires 100 XP, next requires 250, player has 160. Then
        // xpToNextLevel is 150, gained is 60, progress is 0.4, and the popup asks for 90 XP to
        // reach level + 1.
        if( nextLevel != null ){
            xpToNextLevel = nextLevel.getRequiredXP() - currentLevel.getRequiredXP();
            xpGainedSoFarTowardsNextLevel = 0 + (playerXP - currentLevel.getRequiredXP());
            progress = (float) xpGainedSoFarTowardsNextLevel/ (float) xpToNextLevel;
        }
        else {
            // At the top level, gained equals needed, so the popup amount is 0 and the bar is
            // full.
            xpToNextLevel =currentLevel.getRequiredXP();
            xpGainedSoFarTowardsNextLevel = xpToNextLevel;
            progress = 1;
        }

        // Fills the xpAmount and level placeholders with the remaining XP and the next level
        // number.
        String xpPopUp = _zooController.getLocalizationManager().translate("Main", "XPToLevel", "xpAmount", Integer.valueOf(xpToNextLevel - xpGainedSoFarTowardsNextLevel), "level", Integer.valueOf(playerLevel + 1));

        _xpProgressBar.setProgress(progress);

        // Check to see if the text is different, if it is, let it set
        boolean showXPPopUp = false;
        // Now getting the current text
        if(_xpPopupTextView.getText() != null){
            // The popup shows only when the current text is non-empty and differs ignoring case.
            // The first refresh, with empty text, fills it silently. Later refreshes pop it only
            // when the remaining XP or the target level changes.
            if(_xpPopupTextView.getText().toString() != null){
                if(_xpPopupTextView.getText().toString().length() > 0){
                    if(!_xpPopupTextView.getText().toString().equalsIgnoreCase(xpPopUp)){
                        showXPPopUp = true;
                    }
                    else{
                        showXPPopUp = false;
                    }
                }
            }
        }

        _xpPopupTextView.forceLayout();
        // Set after the comparison, so the next refresh compares against this value.
        _xpPopupTextView.setText(xpPopUp);

        if( showXPPopUp ){
            showXPPopUp();
        }
    }

    /**
     * Gold goes to the coin label and cash to the premium label, both as plain integers.
     */
    public void refreshCurrencies(VilleData villeData) {
        _inGameCurrencyTextView.setText(Integer.toString(villeData.getGold()));
        _premiumCurrencyTextView.setText(Integer.toString(villeData.getCash()));
    }

    /**
     * The fade-in is posted through _popupHandler, so it runs after the current work on that
     * handler's thread.
     */
    private void showXPPopUp() {

        _popupHandler.post(new Runnable() {
            @Override
            public void run() {
                _xpPopupLayout.fadeIn();
            }
        });
    }

    /**
     * true means a check-in is running: clicks are disabled, the spinner shows, the button and
     * label drop to half alpha, and the label shows the in-progress text. false reverses each of
     * these.
     */
    public void showCheckInAnimatedSpinner(boolean fade) {
        enableCheckInClicks(!fade);

        if (fade) {
            // Check in in progress
            if (_checkInTextSlidOut == false && _checkInTextAnimating == true) {
                // The label is pushed out only when a slide is running and has not yet ended out.
                slideCheckInLabel(true);
            }

            // Set the updated spinner icon
            _checkInProgress.setVisibility(View.VISIBLE);

            // Set alphas to fade
            _checkInButton.setAlpha(CHECK_IN_ALPHA_FADED);
            // The label text stays white, with only its alpha changed; the background alpha is
            // matched separately.
            _checkInText.setTextColor(Color.argb(CHECK_IN_ALPHA_FADED, 255, 255, 255));
            _checkInText.getBackground().setAlpha(CHECK_IN_ALPHA_FADED);

            // Set the text label to the "in-progress" state
            _checkInText.setText(_localizedCheckingInString);
        } else {
            // Check in not active
            // Reset the progress indicator
            _checkInProgress.setVisibility(View.GONE);

            // Reset alpha values
            _checkInButton.setAlpha(CHECK_IN_ALPHA_FULL);
            _checkInText.setTextColor(Color.argb(CHECK_IN_ALPHA_FULL, 255, 255, 255));
            _checkInText.getBackground().setAlpha(CHECK_IN_ALPHA_FULL);

            // Change the text label back
            _checkInText.setText(_localizedCheckInString);
        }
    }

    /**
     * With a valid social session, the user id, token and expiry go to the promo button as
     * strings, together with config and user-setting values. Otherwise the shorter overload
     * without those three is used.
     */
    public void updateSGSFBAccount() {
        // SGS
        BaseConfig config = _zooController.getConfig();
        ZooVilleSocialManager socMan = _zooController.getSocialManager();
        if( socMan != null ){
            ZooVilleFacebookManager faceMan = _zooController.getSocialManager().getFacebookManager();
            if( faceMan.isSessionValid() ){
                long fbid = faceMan.getCurrentFacebookUserId();
                String fbtoken = faceMan.getAccessToken();
                long fbexpires = faceMan.getAccessExpires();
                _menuSGSButton.setValues( config.getString( "SGSGameId"), Long.toString(fbid), fbtoken, Long.toString(fbexpires),
                        _zooController.getUserSettings().getSocialZid(),
                        config.getString( "SGSZid"),
                        _zooController.getUserSettings().getDeviceId(),
                        config.getString( "FBAppId") );
                // The return skips the fallback call below.
                return;
            }
        }

        // No FID or FTKN or FTEX
        _menuSGSButton.setValues( config.getString( "SGSGameId"), _zooController.getUserSettings().getSocialZid(),
                    config.getString( "SGSZid"),
                    _zooController.getUserSettings().getDeviceId(),
                    config.getString( "FBAppId") );
    }

    /**
     * Opens the promo screen directly, without a tap on the button.
     */
    public void invokeSGSButton() {
        //Let's click!
        _menuSGSButton.showXPromo( getContext() );
    }

    /**
     * While the menu is open, every touch not taken by a child lands here and is consumed.
     * Returning true on ACTION_DOWN is what makes the later ACTION_UP arrive, and that closes the
     * menu with animation. With the menu closed, false lets touches pass through.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event){
        boolean val = false;

        // While the menu is open, catch ACTION_UP (indicating this layout is clicked) and close the menu.
        // Consuming the event prevents extra click events from being dispatched to OnClickListener's put on child views.
        if (_menuButtonPressed){
            switch(event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    break;

                case MotionEvent.ACTION_UP:
                    setMenuOptionsVisible(false);
                    break;

                default:
                    break;
            }
            val = true;
        }

        return val;
    }

    public void reEnableCheckInButton() {
        // Acts on the same listener instance that enableCheckInClicks attaches.
        _checkInButtonClickListener.reEnableClicks();
    }

    public void hideCheckInButton() {
        // Spinner, button and glow are all hidden. The label slides back if it is out; otherwise
        // any animation on it is cleared and it goes GONE.
        _checkInProgress.setVisibility(View.GONE);
        _checkInButton.setVisibility(View.GONE);
        _checkInGlow.setVisibility(View.GONE);

        // Slide the text out of the view
        if (_checkInTextSlidOut) {
            slideCheckInLabel(false);
        } else {
            // Stop any animation and hide the label
            _checkInText.clearAnimation();
            _checkInText.setVisibility(View.GONE);
        }
    }

    public void showCheckInButton() {
        // Applies the current _checkInSpinning state before showing the button, so alpha, text and
        // clickability match.
        showCheckInAnimatedSpinner(_checkInSpinning);

        _checkInButton.setVisibility(View.VISIBLE);
        _checkInGlow.setVisibility(View.VISIBLE);

        // During a running check-in, the label is slid into view if it is not already out.
        if (_checkInTextSlidOut == false && _checkInSpinning == true) {
            slideCheckInLabel(true);
        }
    }

    public void enableCheckInClicks(boolean enabled) {
        // setClickable is set along with the listener, because a null listener alone leaves the
        // view clickable.
        if (enabled) {
            _checkInButton.setOnClickListener(_checkInButtonClickListener);
            _checkInButton.setClickable(true);
        } else {
            _checkInButton.setOnClickListener(null);
            _checkInButton.setClickable(false);
        }
    }

    public void fadeCheckInGlow(boolean fadeIn) {
        Animation glowAnim;

        if (fadeIn) {
            // Fade in
            glowAnim = new AlphaAnimation(0.0f, 1.0f);
        } else {
            // Fade out
            glowAnim = new AlphaAnimation(1.0f, 0.0f);
        }

        glowAnim.setDuration(CHECK_IN_ANIMATION_DURATION_MILLIS);
        // fillAfter keeps the end alpha, so after a fade-out the glow stays VISIBLE but
        // transparent.
        glowAnim.setFillAfter(true);

        _checkInGlow.setVisibility(View.VISIBLE);
        _checkInGlow.startAnimation(glowAnim);
    }

    /**
     * true slides from one own width to the left into the laid-out position; false moves the
     * reverse way and fillAfter holds it there. clearAnimation first stops any running slide so
     * the new one starts from its own start value.
     */
    public void slideCheckInLabel(boolean slideLeft) {
        // The visibility can be 'gone' for an undefined amount of time. Set to visible since we're changing its visibility.
        _checkInText.setVisibility(View.VISIBLE);
        // Stop any currently running animations on the check-in label
        _checkInText.clearAnimation();

        // Slide the label in/out
        TranslateAnimation slideAnim;

        if (slideLeft) {
            // Slide wheee!
            slideAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        } else {
            // Slide the label back again
            slideAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        }

        // Set how fast we'd like this anim to play
        slideAnim.setDuration(CHECK_IN_ANIMATION_DURATION_MILLIS);

        // Set this animation to keep state when finished
        slideAnim.setFillAfter(true);

        slideAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                _checkInTextAnimating = false;
                // On end, the slid-out flag records the direction of this slide; slideLeft is
                // effectively final, so the listener can read it.
                _checkInTextSlidOut = slideLeft;
            }

            @Override
            public void onAnimationRepeat(Animation animation) { }

            @Override
            public void onAnimationStart(Animation animation) {
                // The flag is set when the slide actually starts, not when it is scheduled.
                _checkInTextAnimating = true;
            }
        });

        _checkInText.startAnimation(slideAnim);
    }

    public void showAchievementsPopup(ProtoQuest protoQuest, ZooVilleController controller) {
        // A null quest is ignored entirely, with no sound and no popup.
        if (protoQuest != null) {
            controller.playSound("achievement_unlocked");
            showAchievementsPopup(protoQuest.getQuestTitle(), protoQuest._objectId);
        }
    }

    public void showAchievementsPopup(String questtitle, int questId) {
        _achievementsPopUpTitleTextView.forceLayout();
        _achievementsPopUpCountTextView.forceLayout();

        _achievementsPopUpTitleTextView.setText(questtitle);
        int completed = _zooController.getQuestManager().getCompletedCountByQuest(questId);
        int required = _zooController.getQuestManager().getRequiredCountByQuest(questId);
        // Example: 3 of 5 shows "3/5", and 5 of 5 shows the localized completed text. More
        // completed than required returns before the popup and the badge update.
        if( completed < required ){
            _achievementsPopUpCountTextView.setText(completed + "/" + required);
        }
        else if( completed == required ){
            _achievementsPopUpCountTextView.setText( _zooController.getLocalizationManager().translate("Main", "QuestCompleted"));
        }
        else {
            return;
        }

        _achievementsPopUpCountTextView.invalidate();
        _achievementsPopUpTitleTextView.invalidate();
        _achievementsPopUpLayout.invalidate();

        // The fade-in is posted so the text set above is applied before the popup appears.
        _popupHandler.post(new Runnable() {
            @Override
            public void run() {
                _achievementsPopUpLayout.fadeIn();
            }
        });

        // The badge is refreshed after each shown popup, because the semi-completed count may have
        // changed.
        setAchievementsBadgeNumber(_zooController.getQuestManager().getSemiCompletedCount());
    }

    /**********************************
     *          Helpers
     **********************************/
    private void toggleAchievementsButton() {
        // The flag flips on every tap, but logging and the callback happen only when a listener is
        // set.
        _achievementsButtonPressed = !_achievementsButtonPressed;

        if (_hudLayoutListener != null) {
            _zooController.count("hud_clicks", "goals", null, null, null, null, "1");
            _hudLayoutListener.achievementsButtonClicked();
        }
    }

    private void bounceAchievementsButton(float popupHeight) {
        // Heights under 5 px skip the bounce. Without fillAfter, the layout returns to its place
        // when the animation ends.
        if (popupHeight < 5) {
            return;
        }

        TranslateAnimation anim = new TranslateAnimation(0, 0, 0, -popupHeight);
        anim.setDuration(300);
        anim.setInterpolator(new BounceInterpolator());

        _achievementsButtonLayout.startAnimation(anim);
    }

    /**
     * Hides both panels at once without animation and resets the open flag. Menu item listeners
     * are not changed here.
     */
    public void hideMenuOptionsOnLaunch() {
        _menuOptionsLeftLayout.setVisibility(View.INVISIBLE);
        _menuOptionsRightLayout.setVisibility(View.INVISIBLE);

        _menuButtonPressed = false;
    }

    /**
     * Animated by default; onTouchEvent uses it to close the menu.
     */
    public void setMenuOptionsVisible(boolean visible) {
        setMenuOptionsVisible(visible, true);
    }

    public void setMenuOptionsVisible(boolean visible, boolean withAnimation) {
        // Toggle only when the requested state differs from the current one.
        if(withAnimation)
        {
            // Both branches apply the same check. For example, visible false with the menu already
            // closed does nothing.
            if(_menuButtonPressed != visible)
            {
                toggleMenuOptionsDisplay(withAnimation);
            }
        }
        else
        {
            if(_menuButtonPressed != visible)
            {
                toggleMenuOptionsDisplay(withAnimation);
            }
        }
    }

    /**
     * Slides menu options layouts in or out.
     * @param animated Whether or not the slide should be animated.
     */
    public void toggleMenuOptionsDisplay(final boolean animated) {
        // Checks the main thread because this touches views and the shared sliding flags.
        ThreadChecker.assertOnMainThread();
        
        // Logged only when opening.
        if (!_menuButtonPressed) {
            _zooController.count("hud_clicks", "menu", null, null, null, null, "1");
        }

        _menuButtonPressed = !_menuButtonPressed;
        // Menu items respond only while the menu is open.
        setMenuButtonListenersEnabled(_menuButtonPressed);

        // The market lock is re-read on every toggle, so the item states update at each open and
        // close.
        setButtonsEnabled();
        setHintVisible(_menuButtonPressed);

        // Both flags are set before any slide starts, so setVisibility holds back a hide until
        // both sides clear.
        _menuOptionsLeftIsSliding = true;
        _menuOptionsRightIsSliding = true;

        if (animated) {
            _menuOptionsLeftLayout.slide(_menuButtonPressed);
            _menuOptionsRightLayout.slide(_menuButtonPressed);

            // The end listeners are registered after the slides start. Each clears its own side's
            // flag and reapplies the pending visibility, which still waits while the other side is
            // sliding.
            _menuOptionsLeftLayout.setSlideAnimationDidEndListener(new SlidingLayoutHandler.SlideAnimationDidEndListener() {
                @Override
                public void didFinishVisible() {
                _menuOptionsLeftIsSliding = false;
                updateVisibilityAfterAnimation();
                }

                @Override
                public void didFinishGone() {
                _menuOptionsLeftIsSliding = false;
                updateVisibilityAfterAnimation();
                }
            });

            _menuOptionsRightLayout.setSlideAnimationDidEndListener(new SlidingLayoutHandler.SlideAnimationDidEndListener() {
                @Override
                public void didFinishVisible() {
                _menuOptionsRightIsSliding = false;
                updateVisibilityAfterAnimation();
                }

                @Override
                public void didFinishGone() {
                _menuOptionsRightIsSliding = false;
                updateVisibilityAfterAnimation();
                }
            });
        } else {
            // Call a visibility method to make the layout visible/invisible immediately
            _menuOptionsLeftLayout.setVisibility((_menuButtonPressed) ? View.VISIBLE : View.INVISIBLE);
            // Without animation, the panels switch at once and both flags clear immediately; no
            // pending visibility is reapplied here.
            _menuOptionsRightLayout.setVisibility((_menuButtonPressed) ? View.VISIBLE : View.INVISIBLE);
            
            _menuOptionsLeftIsSliding = false;
            _menuOptionsRightIsSliding = false;
        }

        // Lets the game activity refresh the check-in button and FTUE arrows. Pointing arrows are
        // hidden while the menu is open.
        ZooVilleGameActivity game = _zooController.getZooVilleGameActivity();
        if (game != null) {
            game.updateCheckInButton();
            game.updateFTUEArrows(null);
            game.setPointingArrowsVisible(!_menuButtonPressed);
        }
        
        // Force a re-layout of the view to prevent any flickering or other drawing abnormalities 
        // due to changing visibility params of the widget
        forceLayout();
        // The panels are marked for re-layout along with this view after their visibility changes.
        _menuOptionsRightLayout.forceLayout();
        _menuOptionsLeftLayout.forceLayout();
    }

    /**
     * Four buttons are disabled while the market is locked. This is called only from
     * toggleMenuOptionsDisplay.
     */
    private void setButtonsEnabled(){
        // Enable / Disable buttons depending on whether the market is locked
        if(_zooController.getQuestEffectManager() != null &&
            _zooController.getQuestEffectManager().isMarketLocked() ){
            _menuSafarisButton.setEnabled(false);
            _menuMarketplaceButton.setEnabled(false);
            _menuNeighborsButton.setEnabled(false);
            _purchaseCurrencyButton.setEnabled(false);
        }
        else {
            _menuSafarisButton.setEnabled(true);
            _menuMarketplaceButton.setEnabled(true);
            _menuNeighborsButton.setEnabled(true);
            _purchaseCurrencyButton.setEnabled(true);
        }
    }

    /**
     * Show/hide the hint in game.
     * @param show Whether we should hide the hint (true) or show it again (false)
     */
    private void setHintVisible(boolean show){
        // Hint handling applies only when the context is the game activity, and only when its
        // _showRegularHint flag is set.
        if (getContext() == null || !(getContext() instanceof ZooVilleGameActivity)) {
            return;
        }

        ZooVilleGameActivity activity = (ZooVilleGameActivity) getContext();
        if (activity._showRegularHint) {
            if (show) {
                activity.hideHint();
            } else {
                activity.showHint(true);
            }
        }
    }

    /**
     * True from the start of a panel slide until its end callback; read by setVisibility.
     */
    private boolean _menuOptionsLeftIsSliding;
    private boolean _menuOptionsRightIsSliding;

    private void updateVisibilityAfterAnimation() {
        // Applies a hide that setVisibility deferred. Once both flags are clear, the call below
        // goes through.
        if (_intendedVisibility != getVisibility()) {
            setVisibility(_intendedVisibility);
        }
    }

    /**
     * Sets HUDLayout visibility. If layout is sliding in/out, it waits until slide is complete to hide it.
     * @param visibility See for {@link android.view.View#setVisibility(int)}
     */
    @Override
    public void setVisibility(int visibility) {
        // The request is always recorded; only GONE and INVISIBLE are deferred while a panel
        // slides. Example: a GONE request mid-slide returns here, and when the second slide ends,
        // updateVisibilityAfterAnimation calls this again and it goes through.
        _intendedVisibility = visibility;
        if (visibility == GONE || visibility == INVISIBLE) {
            if (_menuOptionsLeftIsSliding || _menuOptionsRightIsSliding) {
                // if menu options are sliding, don't update visibility yet.
                return;
            }
        }
        // The superclass call fires onVisibilityChanged, which attaches or removes the click
        // listeners.
        super.setVisibility(visibility);
    }
}
