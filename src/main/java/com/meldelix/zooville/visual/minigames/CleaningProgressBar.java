/*
 * Cleaning minigame. Starting to scrub resets the bar and animates progress toward 100. Stopping
 * inside the first bonus marker wins, while stopping elsewhere or running past the marker's end
 * fails. While scrubbing, each progress update adds bubbles, and inside the marker it turns the
 * marker green with a stop prompt. On failure the bar turns red and is driven to its finish, and
 * reaching 100 completes the game. _isFinishing blocks scrub input once a failure starts.
 */
package com.meldelix.zooville.visual.minigames;

import com.meldelix.mobile.localization.ZMLocalization;
import com.meldelix.mobileville.proto.BonusMarker;
import com.meldelix.mobileville.proto.ProtoAnimalInteraction;
import com.meldelix.zooville.activities.ZooVilleGameActivity;
import com.meldelix.zooville.controller.ZooVilleController;
import com.meldelix.zooville.entity.ZooAnimalEntity;

import org.andengine.util.call.Callback;

public class CleaningProgressBar extends AnimalInteractionProgressBar
{
	private static final String LOC_KEY_BONUS_MISSED = "CleaningBonusMissed";
	private static final String LOC_KEY_CLEANING_COMPLETE = "CleaningComplete";
	
	private boolean _isFinishing = false;

	/**
	 * Localized strings are looked up once in the constructor from the "Main" table.
	 */
	private String _preLocBonusMissed;
	private String _preLocCleaningComplete;
	private String _preLocStop;
	
	public CleaningProgressBar(ProtoAnimalInteraction proto,
			ZooAnimalEntity entity, ZooVilleController controller, Callback<Void> completeCallback)
	{
		super(proto, entity, controller, completeCallback);
		
		//get localization
		ZMLocalization lm = controller.getLocalizationManager();
		_preLocBonusMissed = lm.translate("Main", LOC_KEY_BONUS_MISSED);
		_preLocCleaningComplete = lm.translate("Main", LOC_KEY_CLEANING_COMPLETE);
		_preLocStop = lm.translate("Main", BonusMarkerEntity.LOC_KEY_STOP);
	}
	
	public void startScrubbing()
	{
		//Game is currently finishing, ignore input.
		if (_isFinishing)
		{
			return;
		}
		
		//Start scrubbing should reset the progress
		CleaningProgressBarVisual progressBarVisual = (CleaningProgressBarVisual) getVisual();
		
		//reset to 0
		progressBarVisual.setProgress(0.0f);
		// The bar is set to 0 first and then asked to animate toward 100, so each scrub restarts
		// from an empty bar.
		progressBarVisual.showProgressBar(AnimalInteractionProgressBarVisual.ORANGE_BAR);
		
		progressBarVisual.setProgress(100.0f, true);
	}
	
	public void stopScrubbing()
	{
		//Game is currently finishing, ignore input.
		if (_isFinishing)
		{
			return;
		}
		
		// Only marker 0 is read anywhere in this class.
		if (getProgressBarVisual().progressIntersectsBonusMarker(0))
		{
			_success = true;
			gameAnimationComplete();
		}
		else
		{
			//Missed the bonus marker
			failCleaning();
		}
	}
	
	private void failCleaning()
	{
		// Set first so that later scrub input, and the marker checks in updateProgress, are
		// skipped while the red bar runs to its finish.
		_isFinishing = true;
		_success = false;
		//play sound and set feedback text
		ZooVilleGameActivity activity = _controller.getZooVilleGameActivity();
		if (activity != null)
		{
			// Feedback text and sound need the activity. The bar changes below happen regardless.
			getProgressBarVisual().setBonusFeedbackText(_preLocBonusMissed);
			activity.getSoundLibrary().playSound("minigame_badtap");
		}
		
		// Failure shows the red bar and lets progress run to finish; updateProgress then reaches 100
		// and completes the game.
		getProgressBarVisual().showProgressBar(AnimalInteractionProgressBarVisual.RED_BAR);
		getProgressBarVisual().animateMinigameFailed();
		getProgressBarVisual().setProgressFinish();
	}
	
	@Override
	protected void updateProgress(float progressValue)
	{
		if (_entity != null)
		{
			super.updateProgress(progressValue);
			
			if (_isFinishing)
			{
				// During a failure only reaching 100 matters, and it completes the game with
				// _success still false.
				if (progressValue >= 100.0f)
				{
					gameAnimationComplete();
				}
			}
			else
			{
				//Display bubbles when scrubbing
				_entity.getScrubbingBubbles().addBubble();
				
				BonusMarker bonusMarker = getBonusMarker(0);
				// The range is inclusive. With a marker from 40 to 60, progress 60 turns green and
				// shows the stop prompt, while 60.1 fails.
				if ((_progress >= bonusMarker.getStart())
						&& (_progress <= bonusMarker.getEnd()))
				{
					// This runs on every update inside the range, so the prompt animation restarts
					// each time.
					bonusMarker.getBonusMarkerEntity().animateTap(_preLocStop, true);
					getProgressBarVisual().setBonusMarkerColor(0, BonusMarkerEntity.GREEN_MARKER);
					getProgressBarVisual().tapBonusSprite(0);
				}
				else if (_progress > bonusMarker.getEnd())
				{
					//Missed the bonus marker area
					failCleaning();
				}
			}
		}
	}
	
	@Override
	protected void gameAnimationComplete()
	{
		// The same "complete" text is shown for both outcomes before animations stop and the
		// callback fires.
		getProgressBarVisual().setBonusFeedbackText(_preLocCleaningComplete);
		getProgressBarVisual().stopAllAnimations();
		doCallback();
	}

	@Override
	public void startMinigame()
	{
		// No logic to execute upon initialization
	}
}
