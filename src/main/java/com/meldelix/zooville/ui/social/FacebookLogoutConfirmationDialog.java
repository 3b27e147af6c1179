/*
 * A confirmation dialog for Facebook logout. The logout button calls logoutFb on the settings view
 * and then dismisses, while "not now" and close only dismiss. The SettingsView reference is kept
 * only in memory. So when the dialog is recreated with saved state, onViewCreated hides the view
 * and sets _killOnRelaunch, and onBecameVisible then dismisses it.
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
import com.meldelix.zooville.ui.settings.SettingsView;

import org.andengine.R;

public class FacebookLogoutConfirmationDialog extends ZDialogFragment {
    /**
     * Set only when onViewCreated sees a saved state, and read in onBecameVisible to dismiss the
     * recreated dialog.
     */
    private boolean _killOnRelaunch = false;
    /**
     * Only the one-arg constructor sets this, so an instance built by the no-arg constructor has
     * no settings view.
     */
    private SettingsView _settingsView;

    private ShieldedOnClickListener _dismissClickListener = new ShieldedOnClickListener() {
        @Override
        public void onClickImpl(View view) {
            dismiss();
        }
    };

    private ShieldedOnClickListener _logoutClickListener = new ShieldedOnClickListener() {
        @Override
        public void onClickImpl(View view) {
            // Logout runs before dismiss, so the settings view acts while the dialog is still
            // attached.
            _settingsView.logoutFb();
            dismiss();
        }
    };

    public FacebookLogoutConfirmationDialog() { }

    public FacebookLogoutConfirmationDialog(SettingsView settingsView) {
        _settingsView = settingsView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NO_FRAME, R.style.NoAndroidSoundsFullScreen);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A non-null bundle means the fragment is being restored, and the view stays invisible so
        // no button can be used before the dismiss.
        if (savedInstanceState != null) {
            view.setVisibility(View.INVISIBLE); // Hide view until we can kill it
            _killOnRelaunch = true; // Will kill once the dialog becomes visible again
        }
    }

    @Override
    protected void onBecameVisible() {
        // When the dialog shows again after being restored, it dismisses itself right away.
        super.onBecameVisible();
        if (_killOnRelaunch == true) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedState) {
        View dialogView = inflater.inflate(R.layout.facebook_logout_confirmation_layout, container, false);
        View frameContent = dialogView.findViewById(R.id.background_frame);
        frameContent.bringToFront();

        TextView titleText = (TextView) dialogView.findViewById(R.id.title_text);

        titleText.setText(_controller.getLocalizationManager().translate("Main", "fbLogout"));

        // The body text uses the facebook_invite_body_text id from this layout, with the "are you
        // sure" message.
        TextView confirmationBodyText = (TextView) dialogView.findViewById(R.id.facebook_invite_body_text);
        confirmationBodyText.setText(_controller.getLocalizationManager().translate("Main", "SettingsAreYouSure"));

        ImageButton closeButton = (ImageButton) dialogView.findViewById(R.id.cancel_button);
        closeButton.setOnClickListener(_dismissClickListener);

        // Despite the variable name, this is the "not now" button, and it only dismisses.
        Button okButton = (Button) dialogView.findViewById(R.id.facebook_logout_not_now_button);
        okButton.setOnClickListener(_dismissClickListener);
        okButton.setText(_controller.getLocalizationManager().translate("Main", "NotNow"));

        Button logoutButton = (Button) dialogView.findViewById(R.id.facebook_logout_ok_button);
        logoutButton.setOnClickListener(_logoutClickListener);
        logoutButton.setText(_controller.getLocalizationManager().translate("Main", "SettingsLogout"));

        return dialogView;
    }
}
