/*
 * Runs the rules of the petting minigame. After a countdown of COUNTDOWN_START seconds the bar
 * fills from 0 to 100, and the player must tap once inside each bonus marker, in order, as the bar
 * passes it. onClicked handles taps and updateProgress handles each new progress value, and both
 * share flags that record whether the bonus can still be won and whether it was won. Tapping every
 * marker gives success, while a bad tap or letting a marker's end pass puts the game in the failed
 * state. Reaching 100 reports the result through the completion callback.
 */
package com.meldelix.zooville.visual.minigames;

import com.meldelix.mobile.localization.ZMLocalization;
import com.meldelix.mobileville.proto.BonusMarker;
import com.meldelix.mobileville.proto.ProtoAnimalInteraction;
import com.meldelix.zooville.activities.ZooVilleGameActivity;
import com.meldelix.zooville.controller.ZooVilleController;
import com.meldelix.zooville.entity.ZooAnimalEntity;

import org.andengine.util.call.Callback;

public class PettingProgressBar extends AnimalInteractionProgressBar {

    public static final int COUNTDOWN_START = 3;
    private static final String LOC_KEY_BONUS_RECEIVED = "PettingBonusReceived";
    private static final String LOC_KEY_BONUS_MISSED = "PettingBonusMissed";
    private static final String LOC_KEY_PETTING_COMPLETE = "PettingComplete";

    private String _preLocBonusMissed;
    private String _preLocBonusReceived;
    private String _preLocPettingComplete;
    private String _preLocBadTap;

    private boolean _isBonusAvailable;
    private boolean _didGetBonus;
    /**
     * One flag per marker, set when that marker has been tapped successfully.
     */
    private boolean[] _bonusMarkerClicks;
    /**
     * End position of the earliest marker not yet tapped. If progress reaches this value without a
     * tap, the bonus is missed.
     */
    private float _nextBonusMarkerEndPosition;

    public PettingProgressBar(ProtoAnimalInteraction proto, ZooAnimalEntity animal,
                              ZooVilleController controller, Callback<Void> gameCompleteCallback) {
        super(proto, animal, controller, gameCompleteCallback);

        _isBonusAvailable = true;
        _didGetBonus = false;

        // Requires at least one bonus marker; tracking starts at the first marker's end.
        _nextBonusMarkerEndPosition = this.getBonusMarker(0).getEnd();
        _bonusMarkerClicks = new boolean[this.getBonusMarkerCount()];

        // All feedback strings are translated once here, from the "Main" table, rather than on
        // each tap.
        ZMLocalization manager = controller.getLocalizationManager();
        _preLocBonusMissed = manager.translate("Main", LOC_KEY_BONUS_MISSED);
        _preLocBonusReceived = manager.translate("Main", LOC_KEY_BONUS_RECEIVED);
        _preLocPettingComplete = manager.translate("Main", LOC_KEY_PETTING_COMPLETE);
        _preLocBadTap = manager.translate("Main", "PettingInstructionLive");
    }

    @Override
    public void startMinigame() {
        final PettingProgressBarVisual progressBarVisual = (PettingProgressBarVisual)getVisual();

        progressBarVisual.startCountdown(COUNTDOWN_START, new Callback<Void>() {
            @Override
            public void onCallback(Void pCallbackValue) {
                // This runs only when the countdown ends, so taps are ignored until then. Progress
                // is reset to 0 without animation, then animated toward 100.
                _clicksEnabled = true;
                progressBarVisual.setProgress(0);
                progressBarVisual.showProgressBar(AnimalInteractionProgressBarVisual.ORANGE_BAR);
                progressBarVisual.setProgress(100, true);
            }
        });
    }

    public void onClicked() {
        // Once the game has succeeded or failed, further taps have no effect.
        if (!_clicksEnabled || _isBonusAvailable == false) {
            return;
        }

        boolean didMissBonus = true;

        // The loop stops at the first marker that matches either branch. With markers ending at 30
        // and 60, a good tap on the first marker moves the tracked end to 60. A good tap on the
        // second marker, which is the last one, ends the game with success.
        for (int i = 0; i < this.getBonusMarkerCount(); i++) {
            BonusMarker bonusMarker = this.getBonusMarker(i);
            if (this.getProgressBarVisual().progressIntersectsBonusMarker(i)
                    && _bonusMarkerClicks[i] == false) {
                _bonusMarkerClicks[i] = true;
                this.getProgressBarVisual().tapBonusSprite(i);

                didMissBonus = false;

                if (i + 1 < this.getBonusMarkerCount()) {
                    BonusMarker nextBonus = this.getBonusMarker(i+1);
                    _nextBonusMarkerEndPosition = nextBonus.getEnd();
                } else {
                    // All bonuses clicked
                    _didGetBonus = true;
                    _isBonusAvailable = false;
                    this.getProgressBarVisual().setBonusFeedbackText(_preLocBonusReceived);
                    this.getProgressBarVisual().showProgressBar(AnimalInteractionProgressBarVisual.GREEN_BAR);
                    this.getProgressBarVisual().setProgressFinish();
                }
                break;
            } else if (_progress >= bonusMarker.getStart() && _progress < bonusMarker.getEnd()) {
                this.getProgressBarVisual().setBonusMarkerColor(i, BonusMarkerEntity.GREEN_MARKER);
                break;
            }
        }

        ZooVilleGameActivity activity = _controller.getZooVilleGameActivity();
        if(activity != null) {
            // The miss penalty and the tap sound both run only when the game activity is
            // available.
            if (didMissBonus) {
                disableBonus();
            }

            String soundEvent = didMissBonus ? "minigame_badtap" : "minigame_tap";

            activity.getSoundLibrary().playSound(soundEvent);
        }
    }

    @Override
    protected void updateProgress(float progressValue) {
        if (_entity != null) {
            super.updateProgress(progressValue);

            // If we've passed the next bonus, disable bonus check
            if (_isBonusAvailable && progressValue >= _nextBonusMarkerEndPosition) {
                // For example, with the tracked end at 30, any value of 30 or more arriving before
                // a good tap on the first marker fails the bonus.
                disableBonus();
            }

            if (_isBonusAvailable) {
                for (int i = 0; i < this.getBonusMarkerCount(); i++) {
                    BonusMarker bonusMarker = this.getBonusMarker(i);
                    // Unlike in onClicked, this range includes the end value. While the bonus is
                    // still available, every marker that progress is inside turns green and calls
                    // animateTap with the translated instruction text.
                    if (_progress >= bonusMarker.getStart() &&
                            _progress <= bonusMarker.getEnd()) {
                        this.getProgressBarVisual().setBonusMarkerColor(i, BonusMarkerEntity.GREEN_MARKER);
                        bonusMarker.getBonusMarkerEntity().animateTap(_preLocBadTap, false);
                    }
                }
            }

            // At 100 the game completes whether or not the bonus was won.
            if (progressValue >= 100.0f) {
                gameAnimationComplete();
            }
        }
    }

    @Override
    protected void gameAnimationComplete() {
        this.getProgressBarVisual().setBonusFeedbackText(_preLocPettingComplete);
        // Success means every marker was tapped, because disableBonus clears this flag.
        _success = _didGetBonus;
        doCallback();
    }

    /**
     * Puts the game into the failed state: markers turn orange, the missed text and red bar show,
     * the bar is finished, and the visual plays its failure animation. Later taps and progress
     * updates skip the bonus logic because the availability flag is cleared.
     */
    private void disableBonus() {
        _isBonusAvailable = false;
        _didGetBonus = false;
        for (int i = 0; i < this.getBonusMarkerCount(); i++) {
            this.getProgressBarVisual().setBonusMarkerColor(i, BonusMarkerEntity.ORANGE_MARKER);
        }
        this.getProgressBarVisual().setBonusFeedbackText(_preLocBonusMissed);
        this.getProgressBarVisual().showProgressBar(AnimalInteractionProgressBarVisual.RED_BAR);
        this.getProgressBarVisual().setProgressFinish();
        this.getProgressBarVisual().animateMinigameFailed();
    }
}
