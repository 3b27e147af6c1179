/*
 * Builds the HUD shown while visiting another player's zoo. It inflates a layout, shows the
 * neighbor's identity and the local player's currencies, and passes button taps to a
 * VisitingHUDLayoutListener. setNeighbour stores the neighbor and then, on the UI thread, fills
 * the names and re-arms the Home and Next Zoo listeners, while refresh fills in level, grade and
 * currency. initializeHeartActions builds one heart per allowed visit action, and
 * getHeartViewCoordinates spends them one by one; both share the _actionsUsed counter. Once the
 * hearts are used up, a toast fades in over the player details for a few seconds.
 */
package com.meldelix.zooville.views.hud;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldelix.mobileville.model.VilleData;
import com.meldelix.mobileville.social.VilleSocialManager;
import com.meldelix.mobileville.social.VilleSocialNeighbor;
import com.meldelix.mobileville.util.ThreadChecker;
import com.meldelix.toybox.facebook.listeners.FacebookFriendImageListener;
import com.meldelix.zooville.activities.ZooVilleGameActivity;
import com.meldelix.zooville.controller.ZooVilleController;
import com.meldelix.zooville.ui.ShieldedOnClickListener;
import com.meldelix.zooville.views.TTFButton;

import java.util.ArrayList;

import org.andengine.R;

public class VisitingHUDLayout extends RelativeLayout
{
    private static final String TAG = VisitingHUDLayout.class.getSimpleName();

    /**
     * Milliseconds added to one fade length to give the start offset of the toast fade-out and of
     * the player-details fade-in; the toast is fully shown for 2500 ms, not 3000.
     */
    private static final long TOAST_MESSAGE_SHOW_DURATION = 3000;
    /**
     * Length in milliseconds of every fade. It is also the toast fade-in's offset, so the toast
     * appears only after the details have faded out.
     */
    private static final long TOAST_MESSAGE_ANIM_DURATION = 500;

    // View references
    private RelativeLayout _hudPlayerDetails;
    /**
     * Hidden except while _toastAnimSet runs; its listener toggles the visibility.
     */
    private TextView _hudToastView;

    private ImageButton _neighborAvatarImageButton;
    private TextView _neighborLevelTextView;
    private TextView _neighborNameTextView;
    private TextView _neighborZooNameTextView;
    private TextView _neighborZooGradeTextView;

    private LinearLayout _socialActionsCountdownLayout;
    /**
     * Hearts in display order. The heart at index _actionsUsed is the next one to spend.
     */
    private ArrayList<ImageView> _socialActionsImages;

    private TextView _socialCurrencyTextView;
    private TextView _inGameCurrencyTextView;
    private TextView _premiumCurrencyTextView;

    private TTFButton _nextZooButton;
    private TTFButton _homeButton;
    private TTFButton _friendsButton;

    private ImageButton _purchaseCurrencyButton;

    // Dynamic references
    private Animation _playerDetailsFadeOut = null;
    /**
     * Both animations are built together once in prepareToastMessageAnimations and reused for
     * every later toast.
     */
    private AnimationSet _toastAnimSet = null;

    private VisitingHUDLayoutListener _hudLayoutListener;

    /**
     * Count of visit actions already spent. Hearts below this index are invisible, and a value at
     * or above the list size means none are left.
     */
    private int _actionsUsed;

    /**
     * May be null; refreshNames then blanks the name fields and getLocalizedToastMessage returns
     * null.
     */
    private VilleSocialNeighbor _neighbour = null;

    /**
     * Taken from the hosting activity in initializeUI, whereas setNeighbour, refresh and
     * refreshNames use the controller passed to them.
     */
    private ZooVilleController _zooController;
    
    /**
     * All three constructors end in initializeUI, so each inflation path produces the same wired
     * view.
     */
    public VisitingHUDLayout(Context context)
    {
        super(context);
        initializeUI(context);
    }

    public VisitingHUDLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initializeUI(context);
    }

    public VisitingHUDLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initializeUI(context);
    }
    
    
    public void setVisitingHUDLayoutListener(VisitingHUDLayoutListener visitingHudLayoutListener)
    {
        _hudLayoutListener = visitingHudLayoutListener;
    }

    private void initializeUI(Context context)
    {
        // The context must be a ZooVilleGameActivity, because any other context fails this cast
        // when the view is constructed.
        _zooController = ((ZooVilleGameActivity)context).getController();
        
        // Attaching to this view puts the inflated children directly under it, so the findViewById
        // calls below can find them.
        LayoutInflater.from(getContext()).inflate(R.layout.visiting_hud_layout, this, true);

        _hudPlayerDetails = (RelativeLayout) findViewById(R.id.hud_visiting_player_details_layout);
        _hudToastView = (TextView) findViewById(R.id.visiting_hud_toast);

        _neighborAvatarImageButton = (ImageButton) findViewById(R.id.visiting_hud_player_icon_button);
        _neighborLevelTextView = (TextView) findViewById(R.id.visiting_hud_player_level);
        _neighborNameTextView = (TextView) findViewById(R.id.visiting_hud_player_name);
        _neighborZooNameTextView = (TextView) findViewById(R.id.visiting_hud_zoo_name);
        _neighborZooGradeTextView = (TextView) findViewById(R.id.visiting_hud_zoo_grade);

        _socialActionsCountdownLayout = (LinearLayout) findViewById(R.id.visiting_hud_action_counter_layout);
        // Starts empty so getHeartViewCoordinates returns null, rather than failing, before
        // initializeHeartActions has run.
        _socialActionsImages = new ArrayList<ImageView>(0);

        _socialCurrencyTextView = (TextView) findViewById(R.id.visiting_hud_player_social_currency_textview);
        _inGameCurrencyTextView = (TextView) findViewById(R.id.visiting_hud_player_coin_count_textview);
        _premiumCurrencyTextView = (TextView) findViewById(R.id.visiting_hud_player_currency_count_textview);

        _nextZooButton = (TTFButton) findViewById(R.id.visiting_hud_next_zoo_button);
        _homeButton = (TTFButton) findViewById(R.id.visiting_hud_home_button);
        _purchaseCurrencyButton = (ImageButton) findViewById(R.id.visiting_hud_purchase_currency_button);
        _friendsButton = (TTFButton) findViewById(R.id.visiting_hud_friends_button);
        
        // Setup listeners for the views which require non-default responses
        _neighborAvatarImageButton.setOnClickListener(_userProfileClickListener);
        
        _homeButton.setOnClickListener(_homeClickListener);
        _nextZooButton.setOnClickListener(_nextZooClickListener);
        
        _friendsButton.setOnClickListener(_friendsClickListener);
        
        _purchaseCurrencyButton.setOnClickListener(_purchaseCurrencyClickListener);

        // Setup static text
        if (_zooController.getLocalizationManager().isOk()) {
            _nextZooButton.setText(_zooController.getLocalizationManager().translate("Main", "Button_Next"));
            _homeButton.setText(_zooController.getLocalizationManager().translate("Main", "Button_Home"));
        }
       
    }
    
    /**
     * Only the UI refresh is posted to the UI thread; the purchase button state and the _neighbour
     * field are set on the calling thread. It should run before initializeHeartActions and any
     * toast, which read _neighbour.
     */
    public void setNeighbour( final VilleSocialNeighbor neighbour, final ZooVilleController zooController )
    {
        // Purchasing is only enabled while the market is not locked
        _purchaseCurrencyButton.setEnabled( !_zooController.getQuestEffectManager().isMarketLocked() );
        
        _neighbour = neighbour;
        
        if( _neighbour == null ) {
            Log.w( TAG, "neighbor object is null!" );
        }
        
        zooController.getZooVilleGameActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Null visiting data makes refreshNames take the zoo name from the neighbor
                // object.
                refreshNames(zooController, null);
                // Re-arms the shielded Home and Next Zoo listeners once the new neighbor's names
                // are shown.
                onVisitingHudReady();
            }
        });
    }
    
    // Re-enables the Next Zoo and Home buttons
    public void onVisitingHudReady()
    {
        _nextZooClickListener.reEnableClicks();
        _homeClickListener.reEnableClicks();
    }

    
    /**
     * The level is derived from the visited zoo's XP, the grade comes from the controller's
     * rating, and the three currencies come from villeData, the local player's data.
     * visitingVilleData is dereferenced here, so it must not be null.
     */
    public void refresh(VilleData villeData, VilleData visitingVilleData, ZooVilleController zooController)
    {
        int level = zooController.getLevelBasedOnXp(visitingVilleData.getXP());

        _neighborLevelTextView.setText(Integer.toString(level));
        _neighborZooNameTextView.setText(visitingVilleData.getVilleName());
        _neighborZooGradeTextView.setText(zooController.getZooRating().getGradeLetterForOverallRating());

        _socialCurrencyTextView.setText(Integer.toString(villeData.getLove()));
        _inGameCurrencyTextView.setText(Integer.toString(villeData.getGold()));
        _premiumCurrencyTextView.setText(Integer.toString(villeData.getCash()));

        refreshNames(zooController, visitingVilleData);
    }

    /**
     * Picks one of three cases: a Facebook or ZOOCODE neighbor gets a label and an image request,
     * any other neighbor gets its stored zoo name, and a null neighbor blanks both fields.
     */
    public void refreshNames(ZooVilleController zooController, VilleData visitingVilleData)
    {
    
        // Default avatar until the neighbor's image has been downloaded
        _neighborAvatarImageButton.setImageResource(R.drawable.hud2_hud_avatar_temp);
        
        // ZOOCODE neighbors also request an image here, but _facebookFriendImageListener only
        // applies images to FACEBOOK neighbors.
        if(_neighbour != null && (_neighbour.getType() == VilleSocialManager.SocialType.FACEBOOK || _neighbour.getType() == VilleSocialManager.SocialType.ZOOCODE)) 
        {
            if (visitingVilleData != null) {
                _neighborZooNameTextView.setText(visitingVilleData.getVilleName());
            } else {
                _neighborZooNameTextView.setText(_neighbour.getZooName());
            }
            
            // Pending neighbors are labelled CommunityPlayer; the others are labelled
            // CommunityNeighbor.
            if(zooController.getSocialManager().isPendingNeighbor(_neighbour)) {
                _neighborNameTextView.setText(zooController.getLocalizationManager().translate("Main", "CommunityPlayer"));
            } else {
                _neighborNameTextView.setText(zooController.getLocalizationManager().translate("Main", "CommunityNeighbor"));
            }
            
            // The bitmap arrives later through _facebookFriendImageListener, which checks it
            // against whichever neighbor is current at that time.
            zooController.getSocialManager().getFacebookManager().getFBImage(getContext(), _neighbour.getFacebookId(), false, false, _facebookFriendImageListener);
        } 
        else  
        {
            // Other neighbor types get their stored zoo name and the CommunityPlayer label, with
            // no image request.
            if (_neighbour != null) {
                _neighborZooNameTextView.setText(_neighbour.getZooName());
                _neighborNameTextView.setText(zooController.getLocalizationManager().translate("Main", "CommunityPlayer"));
            } else {
                _neighborZooNameTextView.setText( "" );
                _neighborNameTextView.setText( "" );
            }
        }
    } // refreshNames()
    

    /**
     * Both counts are looked up by the visited user's id. For example, with 3 allowed and 1 used,
     * three hearts are added, the first is invisible, and the next spend takes index 1.
     */
    public void initializeHeartActions()
    {       
        long neighbourZid = _zooController.getPlayState().getVisitingUserId();
        _actionsUsed = _zooController.getVisitActionManager().getNumberOfVisitorActionsPerformed(neighbourZid);
        int totalActions = _zooController.getVisitActionManager().getNumberOfActionsAllowed(neighbourZid);

        // Clears the old hearts and list so that visiting another zoo does not add to the previous
        // hearts.
        _socialActionsCountdownLayout.removeAllViews();
        _socialActionsImages = new ArrayList<ImageView>(totalActions);

        for (int i = 0; i < totalActions; ++i) {
            ImageView heart = new ImageView(getContext());
            heart.setScaleType(android.widget.ImageView.ScaleType.CENTER_INSIDE);
            heart.setImageResource(R.drawable.reward_icon_heart);
            heart.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT));

            if (i < _actionsUsed) {
                // INVISIBLE rather than GONE keeps the slot, so the remaining hearts do not shift
                // position.
                heart.setVisibility(View.INVISIBLE);
            }

            _socialActionsCountdownLayout.addView(heart);
            _socialActionsImages.add(heart);
        }

        // In case all of the actions are used up, entering a new neighbor's zoo
        // should give the user feedback
        if (_actionsUsed >= totalActions) {
            showGiftsSentToast();
        }
    }

    /**
     * Must be called on the main thread. It returns the window coordinates of the next unspent
     * heart's centre, hides that heart and counts the action, or returns null when none are left.
     * For example, a 30x30 heart at (100,40) gives (115,55). Each non-null call spends an action
     * even if the caller discards the result.
     */
    public int[] getHeartViewCoordinates()
    {
        ThreadChecker.assertOnMainThread();
        if (_actionsUsed >= _socialActionsImages.size()) {
            // No hearts left to use
            return null;
        }

        View heartView = _socialActionsImages.get(_actionsUsed);
        ++_actionsUsed;

        int[] location = new int[] {
                0, 0
        };
        heartView.getLocationInWindow(location);
        heartView.setVisibility(View.INVISIBLE);
        
        location[0] += heartView.getWidth() / 2;
        location[1] += heartView.getHeight() / 2;
        
        // The call that spends the last heart also triggers the toast.
        if (_actionsUsed >= _socialActionsImages.size()) {
            showGiftsSentToast();
        }
        
        return location;
    }
    
    public void showSocialCurrencyIntroductionDialog( )
    {
    }
    
    /**
     * Hides only the Next Zoo button and the neighbor's identity views; Home, Friends and the
     * currency views stay visible. showTopBar restores exactly these six.
     */
    public void hideTopBar(){
    	this._nextZooButton.setVisibility( View.GONE );
    	this._neighborAvatarImageButton.setVisibility( View.GONE );
    	this._neighborLevelTextView.setVisibility( View.GONE );
    	this._neighborNameTextView.setVisibility( View.GONE );
    	this._neighborZooNameTextView.setVisibility( View.GONE );
    	this._neighborZooGradeTextView.setVisibility( View.GONE );
    }
    
    public void showTopBar(){
    	this._nextZooButton.setVisibility( View.VISIBLE );
    	this._neighborAvatarImageButton.setVisibility( View.VISIBLE );
    	this._neighborLevelTextView.setVisibility( View.VISIBLE );
    	this._neighborNameTextView.setVisibility( View.VISIBLE );
    	this._neighborZooNameTextView.setVisibility( View.VISIBLE );
    	this._neighborZooGradeTextView.setVisibility( View.VISIBLE );
    }

    public void showGiftsSentToast()
    {
        // This way, the toast won't show more than once
        if (_hudPlayerDetails.getAnimation() == null
                || _hudPlayerDetails.getAnimation().hasEnded()
                || _hudToastView.getAnimation() == null
                || _hudToastView.getAnimation().hasEnded()) {
            showToastWithString(getLocalizedToastMessage());
        }
    }

    /**
     * A null message, which comes from a null neighbor, does nothing. Both animations start
     * together, and the details fade-in is chained from the end of the fade-out.
     */
    public void showToastWithString(String localizedMessage)
    {
        if (localizedMessage != null) {
            _hudToastView.setText(localizedMessage);

            prepareToastMessageAnimations();

            _hudPlayerDetails.startAnimation(_playerDetailsFadeOut);
            _hudToastView.startAnimation(_toastAnimSet);
        }
    }

    /**
     * COMMUNITY neighbors get GiftsHaveBeenSentToZoo and every other type gets
     * AlreadyVisitedNoGift. The neighbor's zoo name fills the currentNeighbor slot.
     */
    private String getLocalizedToastMessage()
    {
    	String localizedMessage = null;
    	
    	// There are two possible different toast text values that can
        // appear here so choose the correct string key based on the type of
        // neighbor. 
    	if(_neighbour != null){
	    	String locKey;
	        if (_neighbour.getType() == VilleSocialManager.SocialType.COMMUNITY) {
	            locKey = "GiftsHaveBeenSentToZoo";
	        } else {
	            locKey = "AlreadyVisitedNoGift";
	        }
	
	        // Insert the neighbor's zoo name in the toast message
	        localizedMessage = _zooController.getLocalizationManager().translate("Main", locKey,
	                "currentNeighbor", _neighbour.getZooName());
    	}
        return localizedMessage;
    }

    /**
     * Timeline in milliseconds from the start: details fade out from 0 to 500, the toast fades in
     * from 500 to 1000, holds until 3500, fades out from 3500 to 4000 and is then hidden, and the
     * details fade back in from 4000 to 4500.
     */
    private void prepareToastMessageAnimations()
    {
        // Lazy initialization
        if (_playerDetailsFadeOut != null && _toastAnimSet != null) {
            return;
        }

        // Setup the animation for fading-in the player details (triggered
        // when the player details fade-out animation ends)
        final AlphaAnimation playerDetailsFadeIn = new AlphaAnimation(0.0f, 1.0f);
        playerDetailsFadeIn.setFillAfter(true);
        playerDetailsFadeIn.setDuration(TOAST_MESSAGE_ANIM_DURATION);
        // This offset counts from the end of the fade-out, because the fade-in is started by the
        // fade-out's end listener (500 + 3500 = 4000).
        playerDetailsFadeIn.setStartOffset(TOAST_MESSAGE_SHOW_DURATION + TOAST_MESSAGE_ANIM_DURATION);

        // Setup the animation for fading-out the player details (started
        // together with the toast animation)
        _playerDetailsFadeOut = new AlphaAnimation(1.0f, 0.0f);
        // Fill-after keeps the details fully transparent between the fade-out ending and the
        // chained fade-in starting.
        _playerDetailsFadeOut.setFillAfter(true);
        _playerDetailsFadeOut.setDuration(TOAST_MESSAGE_ANIM_DURATION);
        _playerDetailsFadeOut.setAnimationListener(new Animation.AnimationListener()
        {
            public void onAnimationStart(Animation animation)
            {
            }

            public void onAnimationRepeat(Animation animation)
            {
            }

            public void onAnimationEnd(Animation animation)
            {
                // Starting this here, rather than together with the fade-out, lets the two
                // animations on one view run one after the other.
                _hudPlayerDetails.startAnimation(playerDetailsFadeIn);
            }
        });

        // Setup the toast animation
        _toastAnimSet = new AnimationSet(true);
        _toastAnimSet.setAnimationListener(new Animation.AnimationListener()
        {
            public void onAnimationStart(Animation animation)
            {
                _hudToastView.setVisibility(View.VISIBLE);
            }

            public void onAnimationRepeat(Animation animation)
            {
            }

            public void onAnimationEnd(Animation animation)
            {
                // Setting GONE at the end stops the faded toast from taking space over the details
                // between toasts.
                _hudToastView.setVisibility(View.GONE);
            }
        });
        
        // Prepare fade-in anim
        AlphaAnimation toastAnimFadeIn = new AlphaAnimation(0.0f, 1.0f);
        toastAnimFadeIn.setFillAfter(true);
        toastAnimFadeIn.setDuration(TOAST_MESSAGE_ANIM_DURATION);
        // Waits one fade length so the toast appears only once the player details have faded out.
        toastAnimFadeIn.setStartOffset(TOAST_MESSAGE_ANIM_DURATION + 0);

        // Prepare fade-out anim
        AlphaAnimation toastAnimFadeOut = new AlphaAnimation(1.0f, 0.0f);
        toastAnimFadeOut.setFillAfter(true);
        toastAnimFadeOut.setDuration(TOAST_MESSAGE_ANIM_DURATION);
        toastAnimFadeOut.setStartOffset(TOAST_MESSAGE_SHOW_DURATION
                + TOAST_MESSAGE_ANIM_DURATION);

        // Put it all together
        _toastAnimSet.addAnimation(toastAnimFadeIn);
        _toastAnimSet.addAnimation(toastAnimFadeOut);
        _toastAnimSet.setFillAfter(true);
    }
    
    // Button Listeners
    
    /**
     * Listens for clicks on the neighbor avatar button
     */
    private OnClickListener _userProfileClickListener = new OnClickListener()
    {
        public void onClick(View v)
        {
            // Every listener checks for a null callback, so taps before
            // setVisitingHUDLayoutListener are ignored.
            if (_hudLayoutListener != null) {
                _hudLayoutListener.userProfileClicked();
            }
        }
    };

    /**
     * Listens for clicks to the Home button
     */
    private ShieldedOnClickListener _homeClickListener = new ShieldedOnClickListener()
    {
        // onVisitingHudReady re-arms this listener each time a neighbor is set.
        @Override
        public void onClickImpl(View v)
        {
            if (_hudLayoutListener != null) {
                _hudLayoutListener.homeButtonClicked();
            }
        }
    };

    /**
     * Listens for clicks to the Next Zoo button
     */
    private ShieldedOnClickListener _nextZooClickListener = new ShieldedOnClickListener()
    {
        // Like the Home listener, this one is re-armed by onVisitingHudReady.
        @Override
        public void onClickImpl(View v)
        {
            if (_hudLayoutListener != null) {
                _hudLayoutListener.nextZooButtonClicked();
            }
        }
    };
    
    /**
     * Listens for clicks to the View friends list button
     */
    private OnClickListener _friendsClickListener = new OnClickListener()
    {
        public void onClick(View v)
        {
            if (_hudLayoutListener != null) {
                _hudLayoutListener.friendsButtonClicked();
            }
        }
    };
    
    /**
     * Listens for clicks for the purchase currency button
     */
    private OnClickListener _purchaseCurrencyClickListener = new OnClickListener()
    {
        public void onClick(View v)
        {
        	if (_hudLayoutListener != null) {
                _hudLayoutListener.purchaseCurrencyButtonClicked();
            }
        }
    };

    private FacebookFriendImageListener _facebookFriendImageListener = new FacebookFriendImageListener()
    {
        @Override
        public void onDownloadImageError(long fbId)
        {
        }
        
        @Override
        public void onDownloadImage(long fbId, Bitmap image)
        {
            // Checking the type and id against the current neighbor stops a late download for an
            // earlier neighbor, or for a ZOOCODE neighbor, from replacing the avatar.
            if ((_neighbour != null) && (_neighbour.getType() == VilleSocialManager.SocialType.FACEBOOK) && (_neighbour.getFacebookId() == fbId)) {
                _neighborAvatarImageButton.setImageBitmap(image);
            }
        }
        
    };
    
}
