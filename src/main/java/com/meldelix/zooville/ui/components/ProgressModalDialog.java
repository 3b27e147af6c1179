/*
 * A full-screen splash dialog that shows load progress and closes itself once three conditions
 * hold: the game has loaded, a fixed delay has passed and the screen is not paused. Becoming
 * visible starts a timer that hides the splash image. The end of loading, that timer firing and
 * resuming each call checkComplete, which schedules the dismissal only when all three conditions
 * hold. All delayed work runs on one main-looper handler, and onDestroy removes whatever is still
 * pending.
 */
package com.meldelix.zooville.ui.components;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldelix.mobile.localization.ZMLocalization;
import com.meldelix.zooville.ui.ZDialogFragment;
import com.meldelix.zooville.views.RoundedCornerProgressBar;

import org.andengine.R;
import org.andengine.util.progress.IProgressListener;

public class ProgressModalDialog extends ZDialogFragment implements IProgressListener {

    public static final long DISMISS_SPLASH_DELAY_MILLIS = 2000;

    protected static final long SPLASH_DURATION_MILLIS = 2000;

    private RoundedCornerProgressBar _progressBar;

    private View _activateDog;

    private boolean _dogHidden = false;
    private boolean _loadComplete = false;
    private boolean _earlyExit = false;
    private boolean _splashPaused = false;

    private Runnable _hideDogRunnable;
    private Runnable _dismissSplashRunnable;

    /**
     * Bound to the main looper, so both runnables run on the UI thread, the same thread as the
     * lifecycle callbacks that read and write these flags.
     */
    private Handler _delayHandler = new Handler(Looper.getMainLooper());

    /**
     * Spawns through DialogFragmentUtil under the tag ProgressModalDialog. If one is already
     * attached, the returned object is a new instance that is never shown.
     */
    public static ProgressModalDialog spawnProgressDialog(FragmentActivity parentActivity, ZMLocalization localizer){
        ProgressModalDialog dialog = new ProgressModalDialog();
        DialogFragmentUtil.spawnDialogFragment(dialog, parentActivity.getSupportFragmentManager());
        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (_hideDogRunnable != null) {
            _delayHandler.removeCallbacks(_hideDogRunnable);
            _hideDogRunnable = null;
        }
        if (_dismissSplashRunnable != null) {
            _delayHandler.removeCallbacks(_dismissSplashRunnable);
            _dismissSplashRunnable = null;
        }
    }

    /**
     * May be called off the UI thread, so the update is posted to it. Before onCreateView runs,
     * the bar is null and the value is dropped.
     */
    @Override
    public void onProgressChanged(final int pProgress) {
        this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (_progressBar != null) {
                    _progressBar.setProgressPercent(pProgress);
                }
            }
        });
    }

    /**
     * Schedules the hide only if none is pending. Example: visible at 0 ms, image hidden at 2000
     * ms. If loading ended at 500 ms, dismissal is scheduled at 2000 ms and runs at 4000 ms; if
     * loading ends at 3000 ms, it runs at 5000 ms.
     */
    @Override
    protected void onBecameVisible(){
        super.onBecameVisible();
        if (_hideDogRunnable == null) {
            _hideDogRunnable = new Runnable() {
                @Override
                public void run() {
                    _hideDogRunnable = null;
                    _activateDog.setVisibility(View.GONE);
                    _dogHidden = true;
                    checkComplete();
                }
            };
            _delayHandler.postDelayed(_hideDogRunnable, SPLASH_DURATION_MILLIS);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set here because a DialogFragment's style has to be set before its dialog
        // is created.
        setStyle(STYLE_NO_FRAME, R.style.NoAndroidSoundsFullScreen);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Sets the early-exit flag first, so a dismissal that is already scheduled does nothing
        // when it runs; then the whole activity is closed.
        _earlyExit = true;
        getActivity().finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        _splashPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        _splashPaused = false;
        // Resuming reruns the check because a dismissal skipped while paused has cleared its
        // runnable and must be scheduled again.
        checkComplete();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Begin logo spin animation
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 200, Animation.ABSOLUTE, 200, Animation.ABSOLUTE, 200, Animation.ABSOLUTE, 200);
        translateAnimation.setDuration(1000);
        translateAnimation.setFillAfter(true);

        // Turns the spinner one full circle per second about its own center, forever; the linear
        // interpolator keeps the speed constant.
        RotateAnimation rotateAnimation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());

        // Setup the UI
        View splash = inflater.inflate(R.layout.splash, container);

        _activateDog = splash.findViewById(R.id.splash_activate_dog);

        _progressBar = (RoundedCornerProgressBar)splash.findViewById(R.id.splash_progress_bar);

        TextView textView = (TextView) splash.findViewById(R.id.splash_loading);
        // Uses the fixed English text when the localization manager is not ready.
        textView.setText(_controller.getLocalizationManager().isOk()? _controller.getLocalizationManager().translate("Main", "Loading") : "Loading...");

        ImageView imageView = (ImageView)splash.findViewById(R.id.splash_spinner_r);
        imageView.startAnimation(rotateAnimation);

        return splash;
    }

    public void onLoadedGame() {
        _loadComplete = true;
        checkComplete();
    }

    private void checkComplete() {
        // Schedules dismissal at most once. Pausing does not cancel a scheduled runnable, so the
        // runnable checks the pause and exit state again when it runs. If it was skipped, it
        // clears the field so that resuming can schedule it again.
        if (_loadComplete && _dogHidden && !_splashPaused && _dismissSplashRunnable == null) {
            // The runnable reposts itself while the back stack is busy, so the field stays set
            // while it waits and checkComplete cannot schedule a second one.
            _dismissSplashRunnable = new Runnable() {
                @Override
                public void run() {
                    if (!_earlyExit && !_splashPaused) {
                        // dismiss() pops the back stack down to the splash: a dialog shown over it waits to be closed first
                        if (getFragmentManager().getBackStackEntryCount() > 1) { _delayHandler.postDelayed(this, DISMISS_SPLASH_DELAY_MILLIS); return; }
                        dismiss();
                    } else {
                        _dismissSplashRunnable = null;
                    }
                }
            };
            _delayHandler.postDelayed(_dismissSplashRunnable, DISMISS_SPLASH_DELAY_MILLIS);
        }
    }
}
