/*
 * Full-screen prompt asking the player to get neighbors so they can send gifts. onCreateView fills
 * in localized texts and wires up the buttons. It shows either the see-friends button or the
 * Facebook-connect button depending on login state, and counts a view event when the connect
 * button is shown. Visit-zoos opens the neighbor dialog. See-friends and connect both dismiss and
 * open the add-friends dialog through a FacebookConnectionListener, with connect also counting a
 * click. That listener comes from the constructor or is created in onCreateView.
 */
package com.meldelix.zooville.social;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.meldelix.zooville.ui.ShieldedOnClickListener;
import com.meldelix.zooville.ui.ZDialogFragment;
import com.meldelix.zooville.ui.social.FacebookConnectionListener;

import org.andengine.R;

public class SendGiftPromptDialog extends ZDialogFragment {

    private ZooVilleSocialManager _socialManager;

    private FacebookConnectionListener _fbConnectionListener;

    /**
     * With this constructor no listener is supplied, and onCreateView creates one.
     */
    public SendGiftPromptDialog() { }

    public SendGiftPromptDialog(FacebookConnectionListener fbConnectionListener) {
        _fbConnectionListener = fbConnectionListener;
    }

    /**
     * Dismisses this dialog before the game activity opens the neighbor dialog.
     */
    private View.OnClickListener _visitZoosClickListener = new ShieldedOnClickListener() {
        @Override
        public void onClickImpl(final View v) {
            dismiss();
            // Show neighbor dialog
            _controller.getZooVilleGameActivity().showNeighbourDialog();
        }
    };

    private View.OnClickListener _seeFriendsClickListener = new ShieldedOnClickListener() {
        @Override
        public void onClickImpl(final View v) {
           dismissAndShowAddFriendsDialog();
        }
    };

    private View.OnClickListener _loginFbClickListener = new ShieldedOnClickListener() {
        @Override
        public void onClickImpl(final View v) {
            // Records the connect click before the dialog is dismissed.
            _controller.count("dialog",
                    "fb_connect",
                    "clicked",
                    "send_gifts",
                    "connect", null, "1");

            dismissAndShowAddFriendsDialog();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.NoAndroidSoundsFullScreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Created here only if no listener was passed in; it needs the activity and the
        // controller's social, HUD and localization objects, which are available by this point.
        if(_fbConnectionListener == null) {
            _fbConnectionListener =
                    new FacebookConnectionListener(
                            getActivity(),
                            _controller.getSocialManager(),
                            getActivity().getSupportFragmentManager(),
                            _controller.getZooVilleGameActivity()._hudLayout,
                            _controller.getLocalizationManager());
        }

        _socialManager = _controller.getSocialManager();

        View gb_rootView = inflater.inflate(R.layout.send_gifts_prompt, container, false);

        TextView titleView = (TextView) gb_rootView.findViewById(R.id.title_text);
        titleView.setText(_controller.getLocalizationManager().translate("Main", "SendGifts"));

        TextView bodyTextView = (TextView) gb_rootView.findViewById(R.id.send_gift_prompt_body_text);
        bodyTextView.setText(_controller.getLocalizationManager().translate("Main", "AddNeighbors"));

        Button visitZoosButton = (Button) gb_rootView.findViewById(R.id.send_gift_prompt_visit_button);
        visitZoosButton.setText(_controller.getLocalizationManager().translate("Main",
                "NotEnoughBalloonsButtonText"));
        visitZoosButton.setOnClickListener(_visitZoosClickListener);

        Button seeFriendsButton = (Button) gb_rootView.findViewById(R.id.send_gift_prompt_see_friends_button);
        seeFriendsButton.setText(_controller.getLocalizationManager().translate("Main", "Login_fbNSeeFriends"));
        seeFriendsButton.setOnClickListener(_seeFriendsClickListener);

        Button facebookConnectButton = (Button) gb_rootView.findViewById(R.id.facebook_connect_button);
        facebookConnectButton.setText(_controller.getLocalizationManager().translate("Main", "Login_fbLoginToFB"));
        facebookConnectButton.setOnClickListener(_loginFbClickListener);

        // Only one of the two buttons is made visible here, and neither is hidden in code, so
        // their starting visibility comes from the layout.
        if (_socialManager.getFacebookManager().isLoggedIn()) {
            seeFriendsButton.setVisibility(View.VISIBLE);
        } else {
            facebookConnectButton.setVisibility(View.VISIBLE);
            // The view event is counted only when the connect button is shown, pairing with the
            // click counted in _loginFbClickListener.
            _controller.count("dialog",
                    "fb_connect",
                    "viewed",
                    "send_gifts", null, null, "1");
        }

        ImageButton cancelButton = (ImageButton)gb_rootView.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new ShieldedOnClickListener() {
            @Override
            public void onClickImpl(View v) {
                dismiss();
            }
        });

        return gb_rootView;
    }

    /**
     * Requires _fbConnectionListener, which is set by the constructor or in onCreateView, so this
     * must not run before the view is created.
     */
    public void dismissAndShowAddFriendsDialog() {
        dismiss();
        _fbConnectionListener.showAddFriendsDialog();
    }
}
