/*
 * Shows either a Facebook connect gate or the add-friends dialog, depending on whether the
 * Facebook session is valid, and turns the gate's button into a login request. onAddFriendsClick
 * builds the gate and spawns it under FB_CONNECT_DIALOG_TAG. The gate button runs connectToFb,
 * which finds that tagged dialog, dismisses it, records a click count and calls login with this
 * object as the login listener. The login outcome then comes back through onSuccess, onError or
 * onCancel. Error and cancel alerts are queued on the game activity instead of being shown at
 * once.
 */
package com.meldelix.zooville.ui.social;

import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.meldelix.dreamzoo.DreamZooApplication;
import com.meldelix.mobile.localization.ZMLocalization;
import com.meldelix.mobile.ui.BaseDialogListener;
import com.meldelix.toybox.facebook.listeners.FacebookLoginListener;
import com.meldelix.zooville.social.ZooVilleFacebookManager;
import com.meldelix.zooville.social.ZooVilleSocialManager;
import com.meldelix.zooville.ui.ShieldedOnClickListener;
import com.meldelix.zooville.ui.components.BaseModalDialog;
import com.meldelix.zooville.ui.components.DialogFragmentUtil;
import com.meldelix.zooville.views.TTFTextView;
import com.meldelix.zooville.views.hud.HUDLayout;

import org.andengine.R;

/**
 *
 * @brief This class contains functions for responding to Facebook Connection requests from Active game widgets
 * An instances of this class is given to each active widget that uses Facebook connection
 */
public class FacebookConnectionListener implements FacebookLoginListener, BaseDialogListener {

    /**
     * Shared by the spawn call in onAddFriendsClick and the lookup in connectToFb, so the two must
     * keep using the same tag for the gate to be found and dismissed.
     */
    public static final String FB_CONNECT_DIALOG_TAG = "FBConnectDialog";

    private FragmentManager _fragmentManager;
    private ZooVilleSocialManager _socialManager;
    private ZooVilleFacebookManager _facebookManager;
    private HUDLayout _hudLayout;
    private Context _context;
    private ZMLocalization _lm;

    public static  String fbAppId;

    static {
        fbAppId = "YOUR_FACEBOOK_APP_ID";
    }

    public ZooVilleFacebookManager getFacebookManager() { return _facebookManager; }
    public FragmentManager getFragmentManager() { return _fragmentManager; }

    public FacebookConnectionListener(Context context, ZooVilleSocialManager socialManager, FragmentManager fragmentManager, HUDLayout hudLayout, ZMLocalization lm) {
        _context = context;
        _socialManager = socialManager;
        // The Facebook manager is read once from the social manager here, so socialManager must be
        // non-null when this object is built.
        _facebookManager = _socialManager.getFacebookManager();
        _fragmentManager = fragmentManager;
        _hudLayout = hudLayout;
        _lm = lm;
    }

    /**
     * @brief connectToFb
     * Call this method instead of directly calling _facebookManager.login() so that the
     * Facebook connection click is tracked
     */

    //for connecting to Facebook
    private ShieldedOnClickListener _fbConnectClickListener = new ShieldedOnClickListener() {
        // connectToFb calls reEnableClicks on both of its branches, so each click handled here
        // ends with this listener's clicks re-enabled.
        @Override
        public void onClickImpl(View v) {
            connectToFb();
        }
    };

    public void connectToFb() {
        // When already logged in no login is started, and only the click shield is lifted.
        if (_facebookManager.isLoggedIn()) {
                _fbConnectClickListener.reEnableClicks();
        } else {
            // one gate or dialog open at a time
            BaseModalDialog connectDialog = (BaseModalDialog) _fragmentManager.findFragmentByTag(FB_CONNECT_DIALOG_TAG);
            // The lookup returns null when no gate is open, for example when connectToFb is called
            // without the gate being shown, so the dismiss is guarded.
            if (connectDialog != null) {
                connectDialog.dismiss();
            }

            ((DreamZooApplication)_context.getApplicationContext()).getController().count("dialog", "fb_connect", "clicked", "friends_add_friends", "connect", null, "1");

            // Passing this routes the login result to onSuccess, onError or onCancel below.
            _facebookManager.login(this);
            _fbConnectClickListener.reEnableClicks();
        }
    }

    public void onAddFriendsClick() {

        // This checks isSessionValid, while connectToFb checks isLoggedIn, so the gate appears
        // whenever the session is not valid, even if the login check would pass.
        if (!_facebookManager.isSessionValid()) {
            ((DreamZooApplication)_context.getApplicationContext()).getController().count("dialog", "fb_connect", "viewed", "friends_add_friends", null, null, "1");

            RelativeLayout layout;

            // The button is inflated with no parent, so it gets no layout params here, and its
            // RelativeLayout params are assigned further down before it is measured.
            Button fbConnectButton = (Button)View.inflate(_context, R.layout.facebook_connect_button, null);
            fbConnectButton.setText(_lm.translate("Main", "fbLogin"));
            fbConnectButton.setOnClickListener(_fbConnectClickListener);

            layout = new RelativeLayout(_context);
            layout.setGravity(Gravity.CENTER);

            TTFTextView friendInviteTextView = new TTFTextView(_context, null);
            friendInviteTextView.setTextColor(_context.getResources().getColor(R.color.text_dark_brown));

            // Converts 16 dip to pixels for the current density, so a density of 2.0 gives 32 px.
            // Setting size, max and min to this same value pins the text at one size.
            float fbFontSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, _context.getResources().getDisplayMetrics());

            friendInviteTextView.setTextSize(fbFontSize);
            friendInviteTextView.setMaxTextSize(fbFontSize);
            friendInviteTextView.setMinTextSize(fbFontSize);
            friendInviteTextView.setText(_lm.translate("Main", "Login_fbGateBody"));
            friendInviteTextView.setGravity(Gravity.CENTER);
            friendInviteTextView.setPadding(0, 5, 0, 0);

            layout.addView(fbConnectButton);

            // The button is 32 dip tall, so 64 px at density 2.0. It has 10 dip side margins and a
            // raw 5 px bottom margin, and it is pinned to the parent's bottom edge.
            float buttonHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32f, _context.getResources().getDisplayMetrics());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)buttonHeight);
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, _context.getResources().getDisplayMetrics());
            params.setMargins(padding, 0, padding, 5);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            fbConnectButton.setLayoutParams(params);

            layout.addView(friendInviteTextView);
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // The text fills the space above the bottom-anchored button, and RelativeLayout
            // resolves ABOVE through the button's view id.
            params.addRule(RelativeLayout.ABOVE, fbConnectButton.getId());
            friendInviteTextView.setGravity(Gravity.CENTER);
            friendInviteTextView.setLayoutParams(params);

            // labels and modes are parallel arrays, and each holds one entry for the single "not
            // now" button.
            String[] labels = {
                _lm.translate("Main", "Login_fbNotNow")
            };

            int modes[] = {
                1
            };

            BaseModalDialog connectDialog = new BaseModalDialog(0, _lm.translate("Main", "Login_fbGateHeader"), labels, modes);
            connectDialog.setListener(this);

            connectDialog.setContentView(layout);
            // Spawning under FB_CONNECT_DIALOG_TAG is what lets connectToFb find and dismiss this
            // gate before logging in.
            DialogFragmentUtil.spawnBaseModalDialogFragment(connectDialog, FB_CONNECT_DIALOG_TAG, _fragmentManager);
        } else {
            // Add Friends already connected, go ahead and show the add friends dialog
            showAddFriendsDialog();
        }
    }

    /**
     * The add-friends dialog receives this listener, and the spawn helper also gets the social
     * manager and this object for its Facebook requirement.
     */
    public void showAddFriendsDialog() {
        AddFriendsDialog addFriendsDialog = new AddFriendsDialog(this);
        DialogFragmentUtil.spawnDialogFragmentRequiresFacebook(addFriendsDialog, _fragmentManager, _socialManager, this);
    }

    //for FacebookLoginListener
    public void onSuccess() { }
    /**
     * This only logs and takes no other action.
     */
    public void onInitialConnect() {
        Log.d("FacebookActivity", "onInitialConnect error");
    }
    /**
     * The text comes from the controller's localization manager, not from _lm. The alert is handed
     * to addPendingDialogToShow, so it is queued instead of being shown directly from this
     * callback.
     */
    public void onError() {
        Log.d("FacebookActivity", "Login error");

        ZMLocalization localization = ((DreamZooApplication)_context.getApplicationContext()).getController().getLocalizationManager();
        String title = localization.translate("Main", "Oops_title");
        String content = localization.translate("Main", "FacebookError_UnableToConnect");
        BaseModalDialog failMessage = BaseModalDialog.alertWithTitle(_context, title, content, null);
        ((DreamZooApplication)_context.getApplicationContext()).getController().getZooVilleGameActivity().addPendingDialogToShow(failMessage);

    }
    /**
     * This mirrors onError, with the login-cancelled message as the queued alert.
     */
    public void onCancel() {
        Log.d("FacebookActivity", "Login failure");

        ZMLocalization localization = ((DreamZooApplication)_context.getApplicationContext()).getController().getLocalizationManager();
        String title = localization.translate("Main", "Oops_title");
        String content = localization.translate("Main", "FacebookError_LoginCancelled");
        BaseModalDialog cancelMessage = BaseModalDialog.alertWithTitle(_context, title, content, null);
        ((DreamZooApplication)_context.getApplicationContext()).getController().getZooVilleGameActivity().addPendingDialogToShow(cancelMessage);

    }

    // BaseDialogListener methods
    @Override
    public void dialogButtonClicked(DialogFragment dialog, int which) { }

    /**
     * The gate dialog's BaseDialogListener callbacks, including the not-now button, take no action
     * here.
     */
    @Override
    public void cancelButtonClicked(DialogFragment dialog) { }

    @Override
    public void onDialogDismissed() { }
}
