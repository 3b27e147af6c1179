/*
 * Base state for an animal interaction minigame shown as a progress bar. It holds the proto's
 * bonus markers, the current progress from 0 to 100, a success flag and a completion callback,
 * while subclasses supply startMinigame and gameAnimationComplete. Progress changes go through
 * updateProgress, which also ends any tutorial animation on the visual. On completion, doCallback
 * plays a success or failure sound and then fires the callback. destroyVisualAnimated first hides
 * the bar, then destroys the visual on a worker thread while holding the engine lock.
 */
package com.meldelix.zooville.visual.minigames;

import com.meldelix.mobileville.controller.concurrent.LockManager;
import com.meldelix.mobileville.proto.BonusMarker;
import com.meldelix.mobileville.proto.ProtoAnimalInteraction;
import com.meldelix.mobileville.renderer.entity.visual.VisualData;
import com.meldelix.zooville.activities.ZooVilleGameActivity;
import com.meldelix.zooville.controller.ZooVilleController;
import com.meldelix.zooville.entity.ZooAnimalEntity;

import org.andengine.util.call.Callback;

public abstract class AnimalInteractionProgressBar extends VisualData
{
	/**
	 * Pixel width of each end cap in the bar texture, used by getBackgroundTextureBounds.
	 */
	public static final int PROGRESS_BAR_END_WIDTH = 10;
	public static final int FINISHING_VELOCITY_MULTIPLIER = 4;
	protected boolean _success = false;
	
	public final ProtoAnimalInteraction _proto;
	
	// The animal entity to display progres of the interaction
	protected ZooAnimalEntity _entity;
	
	// Current progress of clicking or scrubbing 0.0 through 100.0
	protected float _progress;
	
	// Complete callback
	protected Callback<Void> _completeCallback;
	
	protected boolean _clicksEnabled;
	
	public static final float FINISHING_VELOCITY  = 200f;
	
	protected final ZooVilleController _controller;
	
	public AnimalInteractionProgressBar(ProtoAnimalInteraction proto, ZooAnimalEntity entity, ZooVilleController controller, Callback<Void> completeCallback)
	{
		_proto = proto;
		_entity = entity;
		
		_progress = 0.0f;
		_completeCallback = completeCallback;
		
		_clicksEnabled = false;
		_controller = controller;
	}
	
	public float getProgress()
	{
		return _progress;
	}
	
	public AnimalInteractionProgressBarVisual getProgressBarVisual()
	{
		// Assumes the attached visual is an AnimalInteractionProgressBarVisual; any other type
		// throws ClassCastException.
		return (AnimalInteractionProgressBarVisual) getVisual();
	}
	
	public int getBonusMarkerCount()
	{
		return _proto.getBonusMarkers().size();
	}
	
	public BonusMarker getBonusMarker(int bonusMarkerIndex)
	{
		return _proto.getBonusMarkers().get(bonusMarkerIndex);
	}
	
	public boolean isResultSuccess()
	{
		return _success;
	}
	
	public abstract void startMinigame();
	protected abstract void gameAnimationComplete();
	
	protected void updateProgress(float progressValue)
	{
		// Progress is only recorded while an entity is set. With a null entity the call does
		// nothing.
		if (_entity != null)
		{
			_progress = progressValue;
			
			// End any tutorial animation before proceeding
			getProgressBarVisual().endTutorialAnimation();
		}
	}
	
	public void destroyVisualAnimated(final ZooVilleController controller)
	{
		if (hasVisual())
		{
			getProgressBarVisual().animateProgressBarHidden(new Callback<Void>() {
				@Override
				public void onCallback(Void pCallbackValue)
				{
					// The hide animation's callback hands off to a worker thread. destroyVisual
					// runs there under the engine lock, which is released in finally even if
					// destruction throws.
					controller.runOnWorkerThread(new Runnable() {
						@Override
						public void run()
						{
							// This will execute on a worker thread
							LockManager lockManager = controller.getLockManager();
							lockManager.acquireEngineLock();
							try
							{
								AnimalInteractionProgressBar.this.destroyVisual();
							}
							finally
							{
								lockManager.releaseEngineLock();
							}
						}	
					});
				}});
		}
	}
	
	protected float calculateFinishingVelocity()
	{
		return FINISHING_VELOCITY;
	}
	
	protected void doCallback()
	{
		ZooVilleGameActivity activity = _controller.getZooVilleGameActivity();
		if (activity != null)
		{
			//play sound
			activity.getSoundLibrary().playSound(isResultSuccess() ? "minigame_success" : "minigame_failure");
		}
		
		// The callback receives null. Subclasses set _success before reaching here so that the
		// sound matches the outcome.
		_completeCallback.onCallback(null);
	}
	
	public static int[] getBackgroundTextureBounds(int width, int height)
	{
		// Three (x, y, width, height) rectangles: left cap, stretched middle and right cap. For
		// width 100 and height 20 this gives (0,0,10,20), (10,0,80,20) and (90,0,10,20).
		int [] textureBounds = {	
				0, 0,
				PROGRESS_BAR_END_WIDTH, height,
				PROGRESS_BAR_END_WIDTH, 0,
				width - 2 * PROGRESS_BAR_END_WIDTH, height,
				width-PROGRESS_BAR_END_WIDTH, 0,
				PROGRESS_BAR_END_WIDTH, height};
		return textureBounds;
	}
}
