package com.meldelix.zooville.entity;

import com.meldelix.mobileville.controller.VilleController;
import com.meldelix.mobileville.entity.Genetics;
import com.meldelix.mobileville.enums.AnimationType;
import com.meldelix.mobileville.enums.EntityStage;
import com.meldelix.mobileville.enums.EntitySubAnimalType;
import com.meldelix.mobileville.enums.ObstructionType;
import com.meldelix.mobileville.mesh.MeshAnimation;
import com.meldelix.mobileville.proto.AnimalInteractionType;
import com.meldelix.mobileville.proto.ProtoEntity;
import com.meldelix.mobileville.renderer.entity.visual.Visual;
import com.meldelix.zooville.activities.ZooVilleGameActivity;
import com.meldelix.zooville.entity.ZooAnimalAnimationUpdateHandler.AnimationMode;
import com.meldelix.zooville.enums.AnimalState;
import com.meldelix.zooville.visual.animal.ZooAnimalSprite;
import com.meldelix.zooville.visual.animal.ZooAnimalVisual;
import com.meldelix.zooville.visual.minigames.scrubbingbubbles.ScrubbingBubblesEntity;
import com.meldelix.zooville.visual.moodbubble.MoodBubble;
import com.meldelix.zooville.visual.moodbubble.MoodBubbleVisual;

import org.andengine.util.modifier.ease.EaseLinear;

public class ZooAnimalEntity extends ZooResidentEntity
{
  private static final float DIRTY_TINT_RED = 0.39f;
  private static final float DIRTY_TINT_GREEN = 0.39f;
  private static final float DIRTY_TINT_BLUE = 0.02f;
  private static final float DIRTY_TINT_TIME_SECONDS = 3.0f;

  /**
   * Multiplied with the stage scale and the caller's multiplier in updateAnimalScale; a common
   * baby at multiplier 1 gets 0.9 * 0.7 = 0.63. Public and mutable, so changes affect every animal
   * built afterwards.
   */
  public static float _configRarityScaleCommon = 0.9f;
  public static float _configRarityScaleUncommon = 0.95f;
  public static float _configRarityScaleRare = 1.0f;
  public static float _configRarityScaleChampion = 1.1f;
  public static float _configBabyScale = .7f;

  protected float _rarityScale;

  protected ZooAnimalEyeUpdateHandler _eyeUpdateHandler = new ZooAnimalEyeUpdateHandler();
  /**
   * Starts as a white-to-white ramp, so it changes nothing until updateTint resets it with real
   * endpoints.
   */
  private ZooAnimalTintInterpolationModifier _tintModifier = new ZooAnimalTintInterpolationModifier(DIRTY_TINT_TIME_SECONDS, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, EaseLinear.getInstance());

  protected Genetics _genetics;

  // State variables
  protected AnimalState _animalState; // The state that affects appearance
  protected boolean _showDirtyFlies = false;
  private float mTintRed = 1.0f;
  private float mTintGreen = 1.0f;
  private float mTintBlue = 1.0f;

  private final MoodBubble _moodBubble;

  // Animation update handler and its lock state
  protected ZooAnimalAnimationUpdateHandler _animalAnimationUpdateHandler;
  private boolean _animationIsLocked;
  private ZooAnimalAnimationUpdateHandler.AnimationMode _animationLockMode;
  protected AnimationType _currentAnimation;
  protected boolean _currentAnimationLooping;

  protected int _parentProtoId;

  public static final int VISITOR_ACTION_ID_CLEAN_OR_PET = 1;

  public ZooAnimalEntity(int entityId, ProtoEntity protoEntity)
  {
    super(entityId, protoEntity, ObstructionType.WANDER);

    // Mood bubble
    _moodBubble = new MoodBubble();

    // Runs inside the constructor, so setStage and its overrides run before any subclass field
    // initializers have been applied.
    initAnimal();
  }

  private void initAnimal()
  {
    // Rarities not listed here fall back to a neutral scale of 1.
    switch(getProtoEntity().getRarity())
    {
      case COMMON:
        _rarityScale = _configRarityScaleCommon;
        break;
      case UNCOMMON:
        _rarityScale = _configRarityScaleUncommon;
        break;
      case RARE:
        _rarityScale = _configRarityScaleRare;
        break;
      case EPIC:
        _rarityScale = _configRarityScaleChampion;
        break;
      default:
        _rarityScale = 1;
        break;
    }

    // Start at the default stage.
    this.setStage(EntityStage.getDefault());
  }

  public boolean canFindMate()
  {
    return _residence.canFindMate();
  }

  public boolean canBreed()
  {
    return _residence.canBreed();
  }

  @Override
  public ZooAnimalVisual getVisual()
  {
    return (ZooAnimalVisual)super.getVisual();
  }
  
  @Override
  public void destroyVisual()
  {
    super.destroyVisual();
    
    _moodBubble.destroyVisual();
    // Make sure to remove this from the update handler queue
    if (_animalAnimationUpdateHandler != null)
    {
      _animalAnimationUpdateHandler.deactivate();
      _animalAnimationUpdateHandler = null;
    }
  }

  @Override
  public void destroy()
  {
    // Assumes setGenetics has already been called; with no genetics set this throws before the
    // base class is destroyed.
    _genetics.destroy(getProtoEntity().getRarity());
    super.destroy();
  }
  
  @Override
  public void setStage(EntityStage stage)
  {
    super.setStage(stage);
    
    // Reposition residents when the stage changes
    if (getResidence() != null)
    {
      // Residents are repositioned before the scale changes below, so they are laid out using the
      // animal's previous size.
      getResidence().repositionResidents();
    }
    
    // Setting the stage always sets animal scale and updates the mood bubble/dirty flies.
    updateAnimalScale(1.0f);
    updateMoodBubble();
    updateDirtyFlies();
  }
  
  public void processInteraction(boolean applyInteractionBonus)
  {
    // Advance the state: dirty -> hungry -> happy.
    // The animation is left to the entities themselves.
    if (getState() == AnimalState.DIRTY)
    {
      setState(AnimalState.HUNGRY, applyInteractionBonus);
    }
    else if (getState() == AnimalState.HUNGRY)
    {
      setState(AnimalState.HAPPY, applyInteractionBonus);
    }
    
    this.clearWhoDid();
  }
  
  public void setState(AnimalState state)
  {
    setState(state, false);
  }
  
  public void setState(AnimalState state, boolean applyInteractionBonus)
  {
    // The local state and visuals change before the listener hears of it, so they stay in step
    // even when no listener is set.
    setStateLocally(state);
    
    // The listener wants to know all about this.
    // UNLESS we're temporary which are locally controlled
    if(_listener != null && state != AnimalState.TEMPORARY)
    {
      _listener.entityStateChanged(getEntityId(), state.ordinal(), applyInteractionBonus);
    }
  }
  
  public void setStateLocally(AnimalState state)
  {
    _animalState = state;
    updateMoodBubble();
    updateDirtyFlies();
    updateTint();
    updateAnimation();
  }
  
  public AnimalState getState()
  {
    return _animalState;
  }
  
  public boolean isShowDirtyFlies()
  {
    return _showDirtyFlies;
  }
  
  public MoodBubble getMoodBubble()
  {
    return _moodBubble;
  }
  
  public MoodBubbleVisual getMoodBubbleVisual()
  {
    return _moodBubble.getVisual();
  }
  
  public boolean isHungry()
  {
    return getState() == AnimalState.HUNGRY;
  }
  
  public boolean isDirty()
  {
    return getState() == AnimalState.DIRTY;
  }
  
  public boolean isHappy()
  {
    return getState() == AnimalState.HAPPY;
  }
  
  public AnimalInteractionType getNextInteractionType()
  {
    // Maps the state to the interaction that advances it in processInteraction; other states need
    // none.
    return getState() == AnimalState.DIRTY ? AnimalInteractionType.CLEAN :
           getState() == AnimalState.HUNGRY ? AnimalInteractionType.PET :
           AnimalInteractionType.UNSPECIFIED;
  }
  
  public Genetics getGenetics()
  {
    return _genetics;
  }
  
  public void setGenetics(Genetics genetics)
  {
    _genetics = genetics;
  }
  
  private void updateMoodBubblePosition()
  {
    if (getVisual() != null)
    {
      // Keeps the bubble at the top of the visual's bounds; called after each scale change because
      // scaling moves that top edge.
      _moodBubble.setOffset(0, getVisual().getBoundsParentTop());
    }
  }
  
  public void showMoodBubble(boolean isVisible)
  {
    _moodBubble.setGone(!isVisible);
  }
  
  public String getHungryIconImageName()
  {
    // The bubble is final and set in the constructor, so the null branch is only reached if this
    // runs from within the constructor.
    return _moodBubble == null ? null : _moodBubble.getHungryIconImageName();
  }
  
  public ScrubbingBubblesEntity getScrubbingBubbles()
  {
    return getVisual() != null ? getVisual().getScrubbingBubbles() : null;
  }
  
  public void setScrubbingBubbles(ScrubbingBubblesEntity scrubbingBubbles)
  {
    if (getVisual() != null)
    {
      getVisual().setScrubbingBubbles(scrubbingBubbles);
    }
  }
  
  @Override
  public void setScaleX(float scaleX)
  {
    super.setScaleX(scaleX);
    updateMoodBubblePosition();
  }
  
  @Override
  public void setScaleY(float scaleY)
  {
    super.setScaleY(scaleY);
    updateMoodBubblePosition();
  }
  
  @Override
  public void setScale(float scaleX, float scaleY)
  {
    super.setScale(scaleX, scaleY);
    updateMoodBubblePosition();
  }

  @Override
  public void setScale(float scale)
  {
    super.setScale(scale);
    updateMoodBubblePosition();
  }
  
  public ZooAnimalEyeUpdateHandler getEyeUpdateHandler()
  {
    return _eyeUpdateHandler;
  }
  
  public boolean hasAnimalAnimationUpdateHandler()
  {
    return _animalAnimationUpdateHandler != null;
  }
  
  public void reactivateAnimationUpdateHandler()
  {
    if (_animalAnimationUpdateHandler != null)
    {
      _animalAnimationUpdateHandler.reactivate();
    }
  }
  
  public void updateAnimationToInFocus()
  {
    if (_animalAnimationUpdateHandler != null)
    {
      // Deactivate the animation update handler if currently in a temporary state
      if (getState() == AnimalState.TEMPORARY)
      {
        // A TEMPORARY animal is deactivated first, but the lock below still applies.
        _animalAnimationUpdateHandler.deactivate();
      }
      
      // Hold the alert idle animation while the animal is in focus
      _animalAnimationUpdateHandler.lock(AnimationMode.ALERT_IDLE_MODE);
    }
  }

  public void updateAnimationFromInFocus()
  {
    if (_animalAnimationUpdateHandler != null)
    {
      // Deactivate the animation update handler if currently in a temporary state
      if (getState() == AnimalState.TEMPORARY)
      {
        _animalAnimationUpdateHandler.deactivate();
      }
      
      // Run the state animation update handler to a non-locked animation that matches the current state
      updateAnimation();
      
      // And since we want the animal to be able to repeat it's state, unlock it.
      _animalAnimationUpdateHandler.unlock();
    }
  }
  
  public void updateAnimation()
  {
    if (_animalAnimationUpdateHandler != null)
    {
      // Deactivate the animation update handler if currently in a temporary state
      if (getState() == AnimalState.TEMPORARY)
      {
        _animalAnimationUpdateHandler.deactivate();
      }
      
      ZooHabitatEntity habitat = getResidence();
      // A collectable sign on the residence overrides the state and sends the animal home to
      // sleep.
      if(habitat != null 
          && habitat.getCollectionSign() != null 
          && habitat.getCollectionSign().isCollectable())
      {
        // send animal home
        _animalAnimationUpdateHandler.activate(AnimationMode.RETURN_HOME_TO_SLEEP_MODE);
      }
      else
      {
        // Alert states idle in place; all others use the full transition cycle
        if (AnimalState.alertStates.contains(getState()))
        {
          // Unlocks before each activate, which drops any lock set through lockAnimation while a
          // handler is present.
          _animalAnimationUpdateHandler.unlock();
          _animalAnimationUpdateHandler.activate(AnimationMode.ALERT_IDLE_MODE);
        }
        else
        {
          _animalAnimationUpdateHandler.unlock();
          _animalAnimationUpdateHandler.activate(AnimationMode.FULL_TRANSITION_MODE);
        }
      }
    }
  }
  
  public void sendAnimalHome()
  {
    if(getResidence() != null
        && _animalAnimationUpdateHandler != null)
    {
      _animalAnimationUpdateHandler.activate(AnimationMode.RETURN_HOME_TO_IDLE_MODE);
    }
  }
  
  public void lockAnimation(AnimationMode mode)
  {
    // The lock is recorded even with no handler, so setAnimalAnimationUpdateHandler can apply it
    // when a handler arrives.
    _animationIsLocked = true;
    _animationLockMode = mode;
    if (_animalAnimationUpdateHandler != null)
    {
      _animalAnimationUpdateHandler.lock(mode);
    }
  }
  
  public void unlockAnimation()
  {
    // The stored mode is kept, but with the flag false it is not reapplied to a new handler.
    _animationIsLocked = false;
    if (_animalAnimationUpdateHandler != null)
    {
      _animalAnimationUpdateHandler.unlock();
    }
  }
  
  public void setAnimalAnimationUpdateHandler(ZooAnimalAnimationUpdateHandler pHandler)
  {
    if (_animalAnimationUpdateHandler != null)
    {
      // The old handler is deactivated so it does not keep running alongside the new one.
      _animalAnimationUpdateHandler.deactivate();
    }
    _animalAnimationUpdateHandler = pHandler;
    // if animation was queued to be locked before, lock it now
    if (_animationIsLocked && _animationLockMode != null)
    {
      // No null check on the handler here, so passing null while a lock is pending throws.
      _animalAnimationUpdateHandler.lock(_animationLockMode);
    }
    
    // With a null handler this does nothing.
    updateAnimation();
  }
  
  public void updateAnimalScale(float multiplier)
  {
    // Every stage other than ADULT, including UNNAMED, uses the baby scale.
    float babyScale = _stage == EntityStage.ADULT ? 1.0f : _configBabyScale;
    setScale(_rarityScale * babyScale * multiplier);
  }
  
  public void updateMoodBubble()
  {
    if (_moodBubble != null)
    {
      // An UNNAMED stage takes priority over any animal state.
      if (_stage == EntityStage.UNNAMED)
      {
        _moodBubble.setMood(MoodBubble.Mood.UNNAMED);
      }
      else if (_animalState == AnimalState.HUNGRY)
      {
        _moodBubble.setMood(MoodBubble.Mood.HUNGRY);
      }
      else if (_animalState == AnimalState.HAPPY)
      {
        _moodBubble.setMood(MoodBubble.Mood.HAPPY, true);
      }
      else
      {
        _moodBubble.hideMood();
      }
    }
  }
  
  public void updateDirtyFlies()
  {
    // Determine whether or not to show visual for dirty flies
    if(_stage != EntityStage.UNNAMED && _animalState == AnimalState.DIRTY)
    {
      _showDirtyFlies = true;
    }
    else
    {
      _showDirtyFlies = false;
    }
  }
  
  public void updateTint()
  {
    // Only DIRTY turns on the dirt tint and shader.
    boolean isTemporary = _animalState == AnimalState.DIRTY;
    
    if (isTemporary)
    {
      // Roughly 99, 99, 5 out of 255
      mTintRed = DIRTY_TINT_RED;
      mTintGreen = DIRTY_TINT_GREEN;
      mTintBlue = DIRTY_TINT_BLUE;
    }
    else
    {
      // Back to white tint
      mTintRed = 1.0f;
      mTintGreen = 1.0f;
      mTintBlue = 1.0f;
    }
    
    // Grab a reference to our visual
    Visual<?> visual = this.getVisual();
    
    if(visual != null)
    {
      // Our visual exists. Grab our visual's sprite reference
      ZooAnimalSprite sprite = getVisual().getSprite();
      if (sprite != null)
      {
        // Update the shader to use dirt or not
        sprite.setUseDirt(isTemporary);
        
        // Our visual exists. Reset our tint modifier and interpolate
        // from our current R, G, B to the one that is appropriate
        _tintModifier.reset(DIRTY_TINT_TIME_SECONDS, sprite.getRed(), mTintRed, sprite.getGreen(), mTintGreen, sprite.getBlue(), mTintBlue);
      }
    }
    else
    {
      // Our visual doesn't exist. Interpolate from white
      _tintModifier.reset(DIRTY_TINT_TIME_SECONDS, 1.0f, mTintRed, 1.0f, mTintGreen, 1.0f, mTintBlue);
    }
  }
  
  /** Method that allows subclasses to define their own animations */
  @Override
  public void playAnimation(AnimationType animationType, boolean loopAnimation)
  {
    playAnimation(animationType, loopAnimation, false);
  }

  public void playAnimation(AnimationType animationType, boolean loopAnimation, boolean queueAsNextAnimation)
  {    
    _currentAnimation = animationType;
    _currentAnimationLooping = loopAnimation;
    // The current animation is recorded even when there is no visual and nothing plays.
    queueAnimation(animationType, loopAnimation, queueAsNextAnimation);
  }
  
  public void setPassiveState(MeshAnimation.PassiveState state)
  {
    ZooAnimalVisual visual = getVisual();
    if (visual != null)
    {
      ZooAnimalSprite sprite = visual.getSprite();
      if (sprite != null)
      {
        sprite.getMeshAnimationData().setPassiveState(state);
      }
    }
  }

  // Method that allows subclasses to override how to clear who did it
  public void clearWhoDid()
  {
    // do nothing
  }

  public boolean isZooAnimalBySubType(EntitySubAnimalType subType)
  {
    return _protoEntity.isZooAnimalBySubType(subType);
  }

  // Can this animal wander around inside its residence
  public boolean canWander()
  {
    return true;
  }
  
  @Override
  public void setOffset(float pOffsetX, float pOffsetY)
  {
    super.setOffset(pOffsetX, pOffsetY);
    
  }

  @Override
  public void setOffsetX(float pOffsetX)
  {
    super.setOffsetX(pOffsetX);
  }

  @Override
  public void setOffsetY(float pOffsetY)
  {
    super.setOffsetY(pOffsetY);
  }
  
  ////////////////////////////////////////
  // Sub animal interactions
  public void setupAnimalInteraction() {}
  public void endAnimalInteraction() {}
  
  private void queueAnimation(AnimationType intendedAnimation, boolean loopAnimation, boolean queueAsNextAnimation)
  {
    ZooAnimalVisual visual = getVisual();
    if (visual != null)
    {
      visual.setAnimationPaused(false);
      // Animation types not listed below play "walk" without changing the flip.
      String mainMeshAnimation = "walk";
      boolean useFallback = false;
      switch(intendedAnimation)
      {
        case ANIMATION_TYPE_IDLE:
          // Falls back to idle if the visual lacks it
          mainMeshAnimation = "ambient";
          useFallback = true;
          break;
        case ANIMATION_TYPE_IDLE_VARIATION1:
          // Falls back to idle if the visual lacks it
          mainMeshAnimation = "special";
          useFallback = true;
          break;
        case ANIMATION_TYPE_IDLE_VARIATION2:
          // Falls back to idle if the visual lacks it
          mainMeshAnimation = "passive";
          useFallback = true;
          break;
        case ANIMATION_TYPE_MOVE_NORTH_EAST:
        case ANIMATION_TYPE_MOVE_EAST:
        case ANIMATION_TYPE_MOVE_SOUTH_EAST:
          mainMeshAnimation = "walk";
          setFlippedHorizontal(false);
          break;
        case ANIMATION_TYPE_MOVE_NORTH_WEST:
        case ANIMATION_TYPE_MOVE_WEST:
        case ANIMATION_TYPE_MOVE_SOUTH_WEST:
          mainMeshAnimation = "walk";
          setFlippedHorizontal(true);
          break;
        default:
          break;
      }
      
      if (useFallback)
      {
        // If our visual has this animation, play it. Otherwise, use the fallback.
        setAnimationWithFallback(mainMeshAnimation, loopAnimation, queueAsNextAnimation);
      }
      else
      {
        // Play the animation requested without any fallback
        visual.setAnimation(mainMeshAnimation, loopAnimation, queueAsNextAnimation);
      }
    }
  }
  
  /**
   * Check if the animation requested exists in the mesh animation data
   * If possible, use this animation. Otherwise, loop the idle animation.
   * 
   * @param intendedAnimation
   * @param loopAnimation
   * @param queueAsNextAnimation
   */
  private void setAnimationWithFallback(String intendedAnimation,
      boolean loopAnimation, boolean queueAsNextAnimation)
  {
    ZooAnimalVisual visual = getVisual();
    if (visual != null)
    {
      String animationToSet = intendedAnimation;
      boolean animationLooping = loopAnimation;
      if (!visual.hasAnimation(intendedAnimation))
      {
        // The fallback always loops, whatever the caller asked for.
        animationToSet = "idle";
        animationLooping = true;
      }
      visual.setAnimation(animationToSet, animationLooping, queueAsNextAnimation);
    }
  }
  
  @Override
  public void onUpdate(VilleController pVilleController, float pSecondsElapsed)
  {
    // Temporary animals are not updated
    if(getState() != AnimalState.TEMPORARY)
    {
      // Mood bubble create/destroy
      if(pVilleController != null)
      {
        // The bubble visual exists only while the entity has a visual, is not gone and the bubble
        // is not hidden; otherwise it is destroyed.
        if(this._visual != null 
            && !this._gone
            && !_moodBubble.isGone())
        {
          if(_moodBubble.getVisual() == null)
          {
            ZooVilleGameActivity zvga = (ZooVilleGameActivity) pVilleController.getVilleGameActivity();
            if (zvga != null)
            {
              zvga.createMoodBubble(this);
            }
          }
        }
        else if(_moodBubble.getVisual() != null)
        {
          _moodBubble.destroyVisual();
        }
      }
      
      // Update the base class
      super.onUpdate(pVilleController, pSecondsElapsed);
      // The tint fades only while updates run, so a TEMPORARY animal keeps its colour where it
      // stopped.
      _tintModifier.onUpdate(pSecondsElapsed, this);
      
      // Update whatever animation we might need to do
      _eyeUpdateHandler.onUpdate(pSecondsElapsed, this);
      
      if (_animalAnimationUpdateHandler != null)
      {
        _animalAnimationUpdateHandler.onUpdate(pSecondsElapsed, this);
      }
    }
  }

  @Override
  public void setGone(boolean gone)
  {
    super.setGone(gone);
  }
  
  public boolean isMaxRarity()
  {
    return _protoEntity != null && _protoEntity.getRarity().isMaxRarity();
  }
  
  public boolean isSubType(EntitySubAnimalType subType)
  {
    // UNSPECIFIED matches any animal, even one with no proto entity.
    return subType == EntitySubAnimalType.UNSPECIFIED
        || (_protoEntity != null && _protoEntity.getSubAnimalType() == subType);
  }

  public boolean isState(AnimalState state)
  {
    return _animalState == state;
  }
}
