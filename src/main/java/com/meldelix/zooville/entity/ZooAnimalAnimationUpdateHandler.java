/*
 * Runs a zoo animal's idle behaviour as a per-frame modifier. activate picks an AnimationMode, and
 * onUpdate counts a wait timer down and moves the animal between AnimationState values such as
 * idle, passive, sleep, special and wander. To wander, it asks the ZooAnimalPathManager for a
 * path, passing this handler, and plays a non-wander animation while it waits. A path handed to
 * setWanderPath becomes a chain of per-step modifiers on the visual; these move the animal's grid
 * position and then return it to idle. lock and unlock hold a mode and remember the one to
 * restore.
 */
package com.meldelix.zooville.entity;

import android.graphics.Point;

import com.meldelix.mobile.config.BaseConfig;
import com.meldelix.mobileville.entity.BaseEntity;
import com.meldelix.mobileville.entity.modifier.ContinuousVilleModifer;
import com.meldelix.mobileville.enums.AnimationType;
import com.meldelix.mobileville.mesh.MeshAnimation;
import com.meldelix.mobileville.renderer.entity.visual.Visual;
import com.meldelix.mobileville.renderer.entity.visual.modifier.AltitudeModifier;
import com.meldelix.mobileville.renderer.entity.visual.modifier.DelayVisualModifier;
import com.meldelix.mobileville.renderer.entity.visual.modifier.DoubleValueSpanVisualModifier;
import com.meldelix.mobileville.renderer.entity.visual.modifier.LoopVisualModifier;
import com.meldelix.mobileville.renderer.entity.visual.modifier.SequenceVisualModifier;
import com.meldelix.zooville.controller.ZooVilleController;
import com.meldelix.zooville.path.ZooAnimalPathManager;
import com.meldelix.zooville.visual.animal.ZooAnimalSprite;
import com.meldelix.zooville.visual.animal.ZooAnimalVisual;

import java.util.EnumSet;

import org.andengine.util.algorithm.path.Direction;
import org.andengine.util.algorithm.path.Path;
import org.andengine.util.math.MathUtils;
import org.andengine.util.modifier.IModifier;

public class ZooAnimalAnimationUpdateHandler extends ContinuousVilleModifer 
{	
	private static final String TAG = ZooAnimalAnimationUpdateHandler.class.getSimpleName();
	
	private static final boolean WANDER_ONLY_EXTENSIONS = true;
	/**
	 * Seconds per grid step of a walk; the fast value is used while a return-home mode is active.
	 */
	private static final float WANDER_SPEED_FAST = 0.25f;
	private static final float WANDER_SPEED_NORMAL = 0.5f;
 	
	/**
	 * Also the fixed wait used by resetTimer in ALERT_IDLE_MODE.
	 */
	private final float BOUNCE_DELAY = 3.0f;					// The delay waited for between bouncing

	private final int BOUNCE_COUNT = 3;
	
	private static final float COLLECTION_PERCENT_MAX = 1.0f;							// The total max percent used
	private static final float COLLECTION_PERCENT_CHANCE_OF_PASSIVE = 0.5f;				// The total percent of a passive animation
	
	/**
	 * The requested behaviour. AnimationState below is what the animal is doing within it;
	 * UNASSIGNED makes onUpdate stop modifiers and do nothing.
	 */
	public enum AnimationMode
	{	
		FULL_TRANSITION_MODE,
		RETURN_HOME_TO_IDLE_MODE, RETURN_HOME_TO_SLEEP_MODE,
		RETURN_HOME_TRANSITION_MODE,
		SELECT_IDLE_MODE, ALERT_IDLE_MODE, IDLE_MODE, 
		SLEEP_MODE, 	
		INACTIVE_MODE
	}
	
	private enum AnimationState
	{
		IDLE, PASSIVE, SLEEP, SPECIAL, WAKEUP, WANDER, 
		UNASSIGNED
	}

	/**
	 * Only in these modes does onUpdate act when the wait timer runs out.
	 */
	private EnumSet<AnimationMode> _transitioningModes = EnumSet.of(
			AnimationMode.FULL_TRANSITION_MODE, AnimationMode.RETURN_HOME_TO_IDLE_MODE, 
			AnimationMode.RETURN_HOME_TO_SLEEP_MODE, AnimationMode.RETURN_HOME_TRANSITION_MODE);
	
	/**
	 * In these modes walks use WANDER_SPEED_FAST and end through startNonWanderAnimation rather
	 * than startIdle.
	 */
	private EnumSet<AnimationMode> _returnHomeModes = EnumSet.of(
			AnimationMode.RETURN_HOME_TO_SLEEP_MODE, AnimationMode.RETURN_HOME_TO_IDLE_MODE, 
			AnimationMode.RETURN_HOME_TRANSITION_MODE);	
	
	/**
	 * Without a pending path request, these modes step IDLE to PASSIVE to SLEEP on successive
	 * frames, without the timer.
	 */
	private EnumSet<AnimationMode> _sleepModes = EnumSet.of(
			AnimationMode.RETURN_HOME_TO_SLEEP_MODE, AnimationMode.SLEEP_MODE);
	
	private EnumSet<AnimationMode> _alertModes = EnumSet.of(
			AnimationMode.ALERT_IDLE_MODE, AnimationMode.SELECT_IDLE_MODE);

	IModifier<Visual<?>> 			_bounceAnimationModifier;
	IModifier<Visual<?>> 			_wanderAnimationModifier;
	/**
	 * While true, activate only records the requested mode in _unlockMode, and unlock restores it.
	 */
	private boolean					_modeLocked = false;
	private AnimationMode 			_unlockMode;
	private AnimationMode 			_currentMode;
	private AnimationState 			_currentState;	
	private ZooAnimalPathManager 	_pathManager = null;
	/**
	 * Non-null while a path calculation is outstanding; resetPathRequest cancels it and clears
	 * this.
	 */
	private ZooAnimalPathManager.CalculateAnimalPathRequest _pathRequest = null;
	
	private float 					_minWaitTime;									// The minimum wait time
	private float 					_maxWaitTime;									// The maximum wait time
	/**
	 * Relative weights for endIdle's random choice; they need not sum to 1, since the pick is
	 * drawn over their sum.
	 */
	private float   				_percentChancePassive;
	private float   				_percentChanceWander;
	private float  			 		_percentChanceSpecial;
	private float 					_waitTimer;										// The timer used for waiting for next state
	private ZooAnimalEntity 		_zooAnimal;										// The animal being animated
	
	/**
	 * Shared bounce: an altitude rise from 0 to 15 and back, repeated BOUNCE_COUNT times; the same
	 * instance is reused on each start.
	 */
	final IModifier<Visual<?>> _bounce = new LoopVisualModifier(new SequenceVisualModifier(new AltitudeModifier(0.1f, 0, 15), new AltitudeModifier(0.1f, 15, 0)), BOUNCE_COUNT);
	
	public ZooAnimalAnimationUpdateHandler(ZooAnimalEntity zooAnimal, float minWaitTime, float maxWaitTime, float percentChancePassive, float percentChanceWander, float percentChanceSpecial, ZooAnimalPathManager zooAnimalPathManager)
	{
		_minWaitTime = minWaitTime;
		_maxWaitTime = maxWaitTime;
		
		_percentChancePassive = percentChancePassive;
		_percentChanceWander = percentChanceWander;
		_percentChanceSpecial = percentChanceSpecial;
		
		_zooAnimal = zooAnimal;
		
		_pathManager = zooAnimalPathManager;
	}
	
	/**
	 * Reads the wait range and weights from config. Passive gets the remainder of 1, e.g. wander
	 * 0.3 and special 0.2 leave passive 0.5.
	 */
	public ZooAnimalAnimationUpdateHandler(ZooAnimalEntity zooAnimal, ZooVilleController zooVilleController) 
	{
		BaseConfig config = zooVilleController.getConfig();
		
		_minWaitTime = config.getFloat("WanderIdleTimeMin");
		_maxWaitTime = config.getFloat("WanderIdleTimeMax");
		
		_percentChanceWander = config.getFloat("AnimalBehaviorWanderPercent");
		_percentChanceSpecial = config.getFloat("AnimalBehaviorSpecialPercent");
		
		// Passive takes whatever chance remains
		_percentChancePassive = COLLECTION_PERCENT_MAX - _percentChanceSpecial - _percentChanceWander;
		
		_zooAnimal = zooAnimal;
		
		_pathManager = zooVilleController.getZooVilleGameActivity().getZooAnimalPathManager();
	}

	@Override
	public void activate() 
	{
		activate(AnimationMode.IDLE_MODE);
	}
	
	/**
	 * Forces the current mode to be applied again even though it is unchanged.
	 */
	public void reactivate()
	{
		activate(_currentMode, true);
	}
	
	public void activate(AnimationMode mode) 
	{
		activate(mode, false);
	}

	/**
	 * Main entry. Re-requesting the current mode is a no-op unless forced.
	 */
	public void activate(AnimationMode mode, boolean forceChange) 
	{
		if (!forceChange && _currentMode == mode)
		{
			return;
		}
		
		// Cancelled before the lock check, so a pending wander is dropped even when the switch is
		// deferred.
		resetPathRequest();
		
		// If in a mode that is locked, do not switch.
		if (_modeLocked)
		{
			// Later requests overwrite earlier ones, so only the last one is restored.
			_unlockMode = mode;
			return;
		}
		
		// Stays UNASSIGNED until one of the start methods below sets a state.
		_currentState = AnimationState.UNASSIGNED;		
		
		stopCurrentModifiers();
		
		_currentMode = mode;
		
		// A dirty or hungry animal bounces whatever the mode. In non-alert modes startBouncing
		// also sets the state to IDLE.
		if (_zooAnimal.isDirty() || _zooAnimal.isHungry())
		{
			startBouncing();
		}
		
		switch (_currentMode)
		{
		case INACTIVE_MODE:
			// deactivate also clears the bounce started just above.
			deactivate();
			return;				
		case SELECT_IDLE_MODE: 
		case ALERT_IDLE_MODE:
			// After bouncing, control falls out of the switch to startIdle.
			startBouncing();
			break;
		case RETURN_HOME_TO_SLEEP_MODE:
			// Clears any dirty or hungry bounce, then falls through to the walk home.
			stopCurrentModifiers();
		case RETURN_HOME_TO_IDLE_MODE: 
		case RETURN_HOME_TRANSITION_MODE:
			startWanderHome();
			return;
		case SLEEP_MODE:
			// Sleeping starts with passive; onUpdate then moves PASSIVE to SLEEP.
			startPassive();
			return;	
		default: 

			break;
		}
		
		// Reached by IDLE_MODE, FULL_TRANSITION_MODE and the two alert modes.
		startIdle();
	}
	
	/**
	 * Detaches both modifiers and sets altitude to 0, so a bounce cut off mid-hop does not leave
	 * the animal raised. The fields are cleared even when there is no visual.
	 */
	private void stopCurrentModifiers()
	{
		ZooAnimalVisual visual = _zooAnimal.getVisual();
		if (_wanderAnimationModifier != null)
		{
			if (visual != null)
			{
				visual.setWanderModifier(null);
			}
			
			_wanderAnimationModifier = null;
		}
		
		if (_bounceAnimationModifier != null)
		{
			if (visual != null)
			{
				visual.setBounceModifier(null);
			}
			
			_bounceAnimationModifier = null;
		}
		
		if (visual != null)
		{
			visual.setAltitude(0);
		}
	}
	
	@Override
	public void deactivate()
	{
		unlock();		// Ensure that the mode isn't locked...this hard disables it
		// Set after unlock, because unlock may reactivate the saved mode; this overrides it.
		_currentMode = AnimationMode.INACTIVE_MODE;
		
		resetPathRequest();
		stopCurrentModifiers();
	}

	/**
	 * The pre-lock mode is saved only on the first lock. For example, IDLE then lock(SLEEP) then
	 * lock(ALERT_IDLE) still unlocks to IDLE. The flag is cleared before activate so the switch is
	 * not deferred, and set again afterwards.
	 */
	public void lock(AnimationMode mode)
	{
		resetPathRequest();
		
		if (_modeLocked)
		{
			_modeLocked = false;
		}
		else
		{
			_unlockMode = _currentMode;
		}
		activate(mode, true);
		
		_modeLocked = true;
	}
	
	public void unlock()
	{
		if (_modeLocked) 
		{
			_modeLocked = false;
			
			if (_unlockMode != null)
			{
				activate(_unlockMode, true);
			}
		}
	}
	
	/**
	 * Returns the seconds it consumed, or 0 when stopped. In IDLE_MODE the timer is never checked,
	 * so plain idle never wanders.
	 */
	@Override
	public float onUpdate(float pSecondsElapsed, BaseEntity pEntity)
	{
		// Runs on every frame while stopped, so nothing stays attached.
		if (_currentMode == AnimationMode.INACTIVE_MODE || _currentState == AnimationState.UNASSIGNED)
		{
			stopCurrentModifiers();
			return 0;
		}
		
		if (AnimationMode.IDLE_MODE == _currentMode)
		{
			if (AnimationState.IDLE != _currentState)
			{
				startIdle();
			}
			
			return pSecondsElapsed;
		}
		else if (_sleepModes.contains(_currentMode) && _pathRequest == null )
		{
			if (AnimationState.PASSIVE == _currentState)
			{
				startSleeping();
			}
			else if (AnimationState.IDLE == _currentState)
			{
				startPassive();
			}
			
			return pSecondsElapsed;
		}
		
		_waitTimer -= pSecondsElapsed;

		float timeRemaining = pSecondsElapsed;

		// Other modes, such as the alert modes, only let the timer run down.
		if (_transitioningModes.contains(_currentMode) && _waitTimer <= 0)
		{
			switch(_currentState)
			{
			case IDLE:
				endIdle();						// End the idle animation
				break;
			case SPECIAL:
			case WAKEUP:					// Finish special by falling through
				startIdle();
				break;				
			case WANDER:					// Start waiting...last delay
				// While the walk modifier runs, the state stays WANDER; its finish listener picks
				// the next state. With no modifier, IDLE lets the next frame call endIdle, since
				// the timer is still expired.
				if (_wanderAnimationModifier == null)
				{
					_currentState = AnimationState.IDLE;						
				}
				return timeRemaining;
			case SLEEP:
				// In FULL_TRANSITION_MODE sleep ends when the timer runs out; returning home to
				// sleep stays asleep.
				if (AnimationMode.RETURN_HOME_TO_SLEEP_MODE != _currentMode)
				{
					endPassive();
					startIdle();
				}
				else
				{
					return timeRemaining;
				}
				break;				
			case PASSIVE:
				// startSleeping resets the timer, so sleep lasts a new wait.
				startSleeping();
				break;
			}
		}
		
		return timeRemaining;
	}

	@Override
	public void reset()
	{
	}
	
	// Protected / Private 
	
	protected void startBouncing()
	{
		ZooAnimalVisual visual = _zooAnimal.getVisual();
		// The old modifier is detached only when a visual exists; the field is overwritten below
		// in both cases.
		if (_bounceAnimationModifier != null && visual != null)
		{
			visual.setBounceModifier(null);
			_bounceAnimationModifier = null;
		}

		// Are we alerting the player?
		if (_currentMode == AnimationMode.ALERT_IDLE_MODE)
		{			
			// Yes, bounce three times
			DelayVisualModifier delay = new DelayVisualModifier(BOUNCE_DELAY);
			
			_bounce.reset();
			_bounceAnimationModifier = new LoopVisualModifier(new SequenceVisualModifier(_bounce, delay));	
		}
		else 
		{
			// Nope, just bounce normally
			_bounceAnimationModifier = _bounce;
			
			_currentState = AnimationState.IDLE;
		}
		
		if (visual != null)
		{
			visual.setBounceModifier(_bounceAnimationModifier);
		}
		
		_zooAnimal.playAnimation(AnimationType.ANIMATION_TYPE_IDLE, true);
	}
	
	/**
	 * Eyes close only when returning home to sleep. The fresh timer sets how long
	 * FULL_TRANSITION_MODE sleeps before waking.
	 */
	protected void startSleeping()
	{
		resetPathRequest();
		
		if (AnimationMode.RETURN_HOME_TO_SLEEP_MODE == _currentMode)
		{
			closeEyes();
		}

		_currentState = AnimationState.SLEEP;
		
		resetTimer();
	}
	
	/**
	 * Does not reset the timer. When entered after the timer expired, the next onUpdate in a
	 * transitioning mode moves on to startSleeping at once, while the entering animation keeps
	 * playing.
	 */
	protected void startPassive()
	{	
		resetPathRequest();
		
		wakeEyes();
		
		// To tie the animation between transitions, for passive it will be controlled here
		_zooAnimal.setPassiveState(MeshAnimation.PassiveState.ENTERING);
		_zooAnimal.playAnimation(AnimationType.ANIMATION_TYPE_IDLE_VARIATION2, false);
		_zooAnimal.playAnimation(AnimationType.ANIMATION_TYPE_IDLE, true, true);
		
		_currentState = AnimationState.PASSIVE;
	}
	
	protected void endPassive()
	{
		wakeEyes();
		
		_zooAnimal.setPassiveState(MeshAnimation.PassiveState.EXITTING);
		
		_currentState = AnimationState.WAKEUP;
	}
	
	/**
	 * The timer sets how long the special lasts; on expiry onUpdate returns to idle.
	 */
	protected void startSpecial()
	{
		wakeEyes();

		_zooAnimal.playAnimation(AnimationType.ANIMATION_TYPE_IDLE_VARIATION1, false);
		_zooAnimal.playAnimation(AnimationType.ANIMATION_TYPE_IDLE, true, true);
		
		_currentState = AnimationState.SPECIAL;
		
		resetTimer(); 
	}
	
	/**
	 * Cancels any path request, clears the passive state, loops the idle animation and starts a
	 * new wait.
	 */
	protected void startIdle()
	{
		resetPathRequest();
		wakeEyes(); 
		
		_currentState = AnimationState.IDLE;

		_zooAnimal.setPassiveState(MeshAnimation.PassiveState.UNDEFINED);
		_zooAnimal.playAnimation(AnimationType.ANIMATION_TYPE_IDLE, true);
		
		resetTimer();
	}
	
	/**
	 * Called when the idle wait runs out in a transitioning mode.
	 */
	protected void endIdle()
	{
		if (_currentMode == AnimationMode.RETURN_HOME_TRANSITION_MODE)
		{
			startNonWanderAnimation();
		}
		else if (_currentMode == AnimationMode.RETURN_HOME_TO_IDLE_MODE)
		{
			_currentMode = AnimationMode.IDLE_MODE;
			startIdle();
		}
		else if (_sleepModes.contains(_currentMode))
		{
			// Was returning home from sleep, but wandering home too...and it was interrupted
			if (_pathRequest != null)
			{
				startNonWanderAnimation();
			}
			else
			{
				// Eventually, go back to sleep after the pass
				_currentState = AnimationState.IDLE;
				// Zero so the transitioning logic acts on the next frame; startPassive does not
				// reset it.
				_waitTimer = 0;
				startPassive();
			}
		}
		else
		{		
			// Weighted pick. Example: special 0.2, passive 0.5, wander 0.3. A draw of 0.15 gives
			// special, 0.6 gives passive (at most 0.7), and 0.85 gives wander.
			float selection = MathUtils.random(0, _percentChancePassive + _percentChanceSpecial + _percentChanceWander);
			
			if (selection <= _percentChanceSpecial)
			{
				startSpecial();
			}
			else if (selection >= _percentChanceSpecial && selection <= _percentChancePassive + _percentChanceSpecial)
			{
				startPassive();
			}
			else
			{
				try
				{
					startWander();
				}
				catch (IllegalStateException e)
				{
					// Fall back to a special when wandering fails
					startSpecial();
				}
			}
		}
	}
	
	/**
	 * Fills the time while a path is computed, or follows a walk. With a pending request in a
	 * return-home mode the animal idles while it waits.
	 */
	private void startNonWanderAnimation()
	{
		if (_pathRequest != null && _returnHomeModes.contains(_currentMode))
		{
			startIdle();
		}
		else if (AnimationMode.RETURN_HOME_TO_SLEEP_MODE == _currentMode)
		{
			startPassive();
		}
		else if (AnimationMode.RETURN_HOME_TO_IDLE_MODE == _currentMode)
		{
			startIdle();
		}
		else
		{
			// Example: passive 0.5, special 0.2. The draw is over 0 to 0.7, and values below 0.5
			// give passive.
			float selection = MathUtils.random(0, _percentChancePassive + _percentChanceSpecial);
			if (selection < _percentChancePassive)
			{
				startPassive();
			}
			else
			{
				startSpecial();
			}
			
		}
	}
	
	/**
	 * With no residence the handler shuts down. Home coordinates are relative to the habitat, like
	 * the animal's grid position. If the animal is already there, no path is requested.
	 */
	protected void startWanderHome()
	{
		ZooHabitatEntity zooHabitat = _zooAnimal.getResidence();
		
		if (zooHabitat == null)
		{
			deactivate();
		}
		else
		{
			// Finally, fire off the move request
			Point pcoords = zooHabitat.getHomeCoordinatesForResident(_zooAnimal);
			
			if (_zooAnimal.getGridX() == pcoords.x && _zooAnimal.getGridY() == pcoords.y)
			{
				resetPathRequest();
				
				startNonWanderAnimation();
				return;
			}
			
			// Converted to absolute grid coordinates, e.g. home (2,3) in a habitat at (10,20)
			// gives (12,23). The request is high priority.
			startWander(pcoords.x + zooHabitat.getGridX(), pcoords.y + zooHabitat.getGridY(), true);
		}
	}

	/**
	 * Random destination at normal priority; the coordinates are ignored.
	 */
	protected void startWander()
	{
		startWander(true, 0, 0, false);
	}
	
	protected void startWander(int pDestinationX, int pDestinationY, boolean highPriority)
	{
		startWander(false, pDestinationX, pDestinationY, highPriority);
	}
	
	/**
	 * A pending request is kept if it matches, meaning it is random or has the same destination,
	 * and has the same priority; otherwise it is cancelled.
	 */
	protected void startWander(boolean randomizeDestination, int pDestinationX, int pDestinationY, boolean highPriority)
	{	
		if (_pathManager == null)
		{
			resetPathRequest();
			startNonWanderAnimation();
		}
		else
		{
			if ( _pathRequest != null )
			{
				if ((randomizeDestination || _pathRequest.isSameDestination(pDestinationX, pDestinationY)) 
						&& highPriority == _pathRequest.isHighPriority())
				{
					startNonWanderAnimation();
					return;
				}
				else
				{
					_pathManager.stopCalculatingPath(_pathRequest);
				}
			}
			
			// Played before the new request is stored, so it still sees any old request, and the
			// animal has something to do while the path is computed.
			startNonWanderAnimation();
			
			if (randomizeDestination)
			{
				_pathRequest = _pathManager.calculatePath(_zooAnimal, this, true, highPriority);
			}
			else
			{
				_pathRequest = _pathManager.calculatePath(_zooAnimal, this, pDestinationX, pDestinationY, true, highPriority);
			}
		}
	}
	
	/**
	 * startIdle cancels the request and starts a new wait first. A walk starts only in a
	 * transitioning mode with a visual; a null path falls back to a non-wander animation.
	 */
	public void setWanderPath(Path path )
	{
		resetPathRequest();
		startIdle();
		
		ZooAnimalVisual zooAnimalVisual = _zooAnimal.getVisual();
		
		if (zooAnimalVisual != null && AnimationMode.INACTIVE_MODE != _currentMode && _transitioningModes.contains(_currentMode))
		{
			if (path == null)
			{
				startNonWanderAnimation();
			}
			else
			{
				wakeEyes();
				
				_zooAnimal.setPassiveState(MeshAnimation.PassiveState.UNDEFINED);
				_currentState = AnimationState.WANDER;
				
				ZooAnimalSprite pZooAnimalSprite = zooAnimalVisual.getSprite();		
				ZooHabitatEntity pZooHabitatEntity = _zooAnimal.getResidence();
				
				// Replaces any earlier walk so that two never run at once.
				if (_wanderAnimationModifier != null)
				{
					zooAnimalVisual.setWanderModifier(null);
					_wanderAnimationModifier = null;
				}
				
				_wanderAnimationModifier = createPathModifier(path, pZooHabitatEntity, zooAnimalVisual, pZooAnimalSprite);
				zooAnimalVisual.setWanderModifier(_wanderAnimationModifier);
			}
		}
	}
	
	private void resetPathRequest()
	{
		if (_pathManager != null)
		{
			_pathManager.stopCalculatingPath(_pathRequest);
		}
		
		_pathRequest = null;
	}
	
	/**
	 * Builds one step modifier per pair of consecutive waypoints. Each step moves the sub-cell
	 * offset from 0 to the step's delta, then snaps to the next cell.
	 */
	private IModifier<Visual<?>> createPathModifier(final Path pPath, final ZooHabitatEntity pZooHabitatEntity, final ZooAnimalVisual pZooAnimalVisual,
			final ZooAnimalSprite pZooAnimalSprite)
	{
		// A path of n points gives n-1 steps; a single point gives none. Example: (5,5), (6,5),
		// (6,6) gives deltas (1,0) and (0,1).
		final int length = pPath.getLength() - 1;
		
		DoubleValueSpanVisualModifier[] dsvmArray = new DoubleValueSpanVisualModifier[length];
		for (int wapointIndex = 0 ; wapointIndex < length ; wapointIndex++)
		{ 
			final int pathGridX = pPath.getX(wapointIndex);
			final int pathGridY = pPath.getY(wapointIndex);
			
			final int nextPathGridX = pPath.getX(wapointIndex + 1);
			final int nextPathGridY = pPath.getY(wapointIndex + 1);
			
			final int deltaGridX = nextPathGridX - pathGridX;
			final int deltaGridY = nextPathGridY - pathGridY;
			
			final int waypointIndex = wapointIndex;    	// Final copy captured by the listener below
			
			// Example: a 4-step path takes 1.0 s when returning home and 2.0 s otherwise.
			float duration = WANDER_SPEED_NORMAL;		// Returning home walks faster
			if (_returnHomeModes.contains(_currentMode))
			{
				duration = WANDER_SPEED_FAST;
			}
			
			dsvmArray[wapointIndex] = new DoubleValueSpanVisualModifier(duration, 0.0f, deltaGridX, 0.0f, deltaGridY, new IModifier.IModifierListener<Visual<?>>() 
			{
				@Override
				public void onModifierStarted(IModifier<Visual<?>> pModifier, Visual<?> pItem)
				{
					_zooAnimal.setGridSubPosition(0.0f, 0.0f);
					// Path points are absolute, while the animal's position is relative to its
					// habitat, hence the subtraction.
					_zooAnimal.setGridPosition(pathGridX - pZooHabitatEntity.getGridX(), pathGridY - pZooHabitatEntity.getGridY());

					final Direction directionToNextStep = pPath.getDirectionToNextStep(waypointIndex);
					// Faces the sprite for the step; directions not listed keep the previous flip.
					switch (directionToNextStep)
					{					
					case DOWN:
					case LEFT:
					case DOWN_LEFT:
						_zooAnimal.setFlippedHorizontal(true);
						break;
					case UP:
					case RIGHT:
					case UP_RIGHT:
						_zooAnimal.setFlippedHorizontal(false);
						break;
					}
				}

				@Override
				public void onModifierFinished(IModifier<Visual<?>> pModifier, Visual<?> pItem) 
				{
					_zooAnimal.setGridPosition(nextPathGridX - pZooHabitatEntity.getGridX(), nextPathGridY - pZooHabitatEntity.getGridY()); 
					_zooAnimal.setGridSubPosition(0.0f, 0.0f);
				}
			}) 
			{
				@Override
				protected void onSetValues(final Visual visual, final float pPercentageDone, final float gridViewXOffset, final float gridViewYOffset) 
				{
					// Offsets run from 0 up to the step's delta, placing the animal between cells.
					_zooAnimal.setGridSubPosition(gridViewXOffset, gridViewYOffset);
				}
	
				@Override
				protected void onSetInitialValues(final Visual visual, final float gridViewPositionXOwnModifier, final float gridViewPositionYOwnModifier) 
				{
				}
				
				@Override
				public DoubleValueSpanVisualModifier deepCopy() throws IModifier.DeepCopyNotSupportedException 
				{
					throw new IModifier.DeepCopyNotSupportedException();
				}
			};
		}
		
		return new SequenceVisualModifier(new IModifier.IModifierListener<Visual<?>>() 
		{
			@Override
			public void onModifierStarted(IModifier<Visual<?>> pModifier, Visual<?> pItem) 
			{
				// Starts the looping walk animation once for the whole path.
				pZooAnimalSprite.clearNextMeshAnimation();
				
				pZooAnimalVisual.setAnimation("walk", true, false);
			}

			@Override
			public void onModifierFinished(IModifier<Visual<?>> pModifier,	Visual<?> pItem) 
			{	
				// The walk is over, so the request is cleared before choosing what follows.
				resetPathRequest();
				
				if (_returnHomeModes.contains(_currentMode))
				{
					startNonWanderAnimation();
				}
				else
				{
					startIdle();
				}
			}
		}, dsvmArray);
	} 
	
	private void closeEyes()
	{
		ZooAnimalEyeUpdateHandler eyeHandler = _zooAnimal.getEyeUpdateHandler();
		eyeHandler.setEyeState(ZooAnimalEyeUpdateHandler.EyeState.CLOSED);
		eyeHandler.setIsBlinking(false);
		
		return;
	}

	/**
	 * Only turns blinking back on; it does not change an eye state that closeEyes set.
	 */
	private void wakeEyes()
	{
		ZooAnimalEyeUpdateHandler eyeHandler = _zooAnimal.getEyeUpdateHandler();
		eyeHandler.setIsBlinking(true);
		
		return;		
	}
	
	/**
	 * Alert mode waits a fixed BOUNCE_DELAY; otherwise the wait is a random value between the
	 * minimum and maximum, e.g. between 4 and 10 seconds.
	 */
	private void resetTimer()
	{
		if (_currentMode == AnimationMode.ALERT_IDLE_MODE)
		{
			_waitTimer = BOUNCE_DELAY;
		}
		else
		{
			_waitTimer = MathUtils.random(_minWaitTime, _maxWaitTime);
		}
	}
}
