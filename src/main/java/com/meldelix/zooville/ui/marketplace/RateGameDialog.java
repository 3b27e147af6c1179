/*
 * Full-screen dialog asking the player to rate the game, with every label taken from the inherited
 * controller's localization manager. Both buttons go through closeDialog, which dismisses the
 * dialog, reports the yes or no answer to the controller, and on yes tries to open this app's
 * store page. onCreateView depends on onCreate having fetched the localizer first.
 */
package com.meldelix.zooville.ui.marketplace;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.meldelix.mobile.localization.ZMLocalization;
import com.meldelix.zooville.ui.ShieldedOnClickListener;
import com.meldelix.zooville.ui.ZFullscreenDialogFragment;

import org.andengine.R;

public class RateGameDialog extends ZFullscreenDialogFragment {
    public static final String TAG = RateGameDialog.class.getSimpleName();

    private ZMLocalization _localizer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate, before the dialog is built, so that it takes effect.
        setStyle(STYLE_NO_FRAME, R.style.NoAndroidSoundsFullScreen);
        _localizer = _controller.getLocalizationManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.rate_game_dialog_layout, container, false);

        TextView title = (TextView) v.findViewById(R.id.rate_game_title);
        title.setText(_localizer.translate("Main", "RateGameTitle"));

        TextView subTitle = (TextView) v.findViewById(R.id.rate_game_subtitle);
        subTitle.setText(_localizer.translate("Main", "RateGameDesc_android"));

        TextView messageTextView = (TextView) v.findViewById(R.id.rate_game_dialog_text);
        messageTextView.setText(_localizer.translate("Main", "RateGameMessage"));

        Button laterButton = (Button) v.findViewById(R.id.rate_game_later_button);
        laterButton.setText(_localizer.translate("Main", "NotNow"));
        laterButton.setOnClickListener(new LaterButtonClickListener());

        Button yesButton = (Button) v.findViewById(R.id.rate_game_yes_button);
        yesButton.setText(_localizer.translate("Main", "RateGameContinue"));
        yesButton.setOnClickListener(new YesButtonClickListener());

        return v;
    }

    public void closeDialog(boolean response) {
        dismiss();
        // Reported after dismissing and on both paths, so the controller also learns of a refusal.
        _controller.postDisplayAppRatingPrompt(response);

        if(response) {
            // open this app's page in the store
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The store link is built from this package's name, so the store opens the listing of
            // the running app.
            intent.setData(Uri.parse("market://details?id=" + getActivity().getPackageName()));
            // The controller has already been told yes even when the store cannot be opened.
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // no app on this device can open the store link
            }
        }

    }

    /**
     * Both listeners are inner classes, so they can call closeDialog on this fragment.
     */
    private class YesButtonClickListener extends ShieldedOnClickListener {
        @Override
        public void onClickImpl(View v) {
            closeDialog(true);
        }
    }
    private class LaterButtonClickListener extends ShieldedOnClickListener {
        @Override
        public void onClickImpl(View v) {
            closeDialog(false);
        }
    }
}
