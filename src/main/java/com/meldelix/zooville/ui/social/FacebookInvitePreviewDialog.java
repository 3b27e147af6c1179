/*
 * A full-screen, frameless dialog that previews a Facebook invite. The player's name is placed
 * into the localized title and body through the "Name" substitution. Both the close button and the
 * OK button share one listener that only dismisses. The name is written to the saved state and
 * read back in onCreate, because a recreated instance starts from the no-arg constructor with no
 * name.
 */
package com.meldelix.zooville.ui.social;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.meldelix.zooville.ui.ShieldedOnClickListener;
import com.meldelix.zooville.ui.ZDialogFragment;

import org.andengine.R;

public class FacebookInvitePreviewDialog extends ZDialogFragment {

    private static final String INSTANCE_KEY_PLAYER_NAME = "playerName";

    private String _playerName;

    /**
     * The framework recreates fragments through a public no-arg constructor, and the name is then
     * restored in onCreate.
     */
    public FacebookInvitePreviewDialog() { }

    public FacebookInvitePreviewDialog(String playerName) {
        _playerName = playerName;
    }

    private ShieldedOnClickListener _dismissClickListener = new ShieldedOnClickListener() {
        @Override
        public void onClickImpl(View view) {
            dismiss();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NO_FRAME, R.style.NoAndroidSoundsFullScreen);

        // The name is replaced only when the bundle holds the key, so a fresh instance keeps the
        // value from its constructor.
        if (savedInstanceState != null && savedInstanceState.containsKey(INSTANCE_KEY_PLAYER_NAME)) {
            _playerName = savedInstanceState.getString(INSTANCE_KEY_PLAYER_NAME);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedState) {
        View dialogView = inflater.inflate(R.layout.facebook_invite_preview_layout, container, false);
        View frameContent = dialogView.findViewById(R.id.background_frame);
        // Brings the background frame to the front of its siblings in the inflated layout.
        frameContent.bringToFront();

        TextView titleText = (TextView) dialogView.findViewById(R.id.title_text);

        // _controller comes from ZDialogFragment, and the "Name" key is filled with _playerName,
        // which stays null if it was never set or restored.
        titleText.setText(_controller.getLocalizationManager().translate("proto_feeds", "3_headerText", "Name", _playerName));

        TextView inviteBodyText = (TextView) dialogView.findViewById(R.id.facebook_invite_body_text);
        inviteBodyText.setText(_controller.getLocalizationManager().translate("proto_feeds", "3_bodyText", "Name", _playerName));

        ImageButton closeButton = (ImageButton) dialogView.findViewById(R.id.cancel_button);
        closeButton.setOnClickListener(_dismissClickListener);

        Button okButton = (Button) dialogView.findViewById(R.id.facebook_invite_preview_ok_button);
        okButton.setOnClickListener(_dismissClickListener);
        okButton.setText(_controller.getLocalizationManager().translate("Main", "OK"));

        return dialogView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the name here pairs with the restore in onCreate.
        outState.putString(INSTANCE_KEY_PLAYER_NAME, _playerName);
    }
}
