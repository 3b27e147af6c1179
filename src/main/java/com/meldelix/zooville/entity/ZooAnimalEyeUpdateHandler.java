/*
 * Tracks an animal's eye state and picks the texture frame that draws it. A per-frame caller
 * passes elapsed seconds to onUpdate, which runs a blink cycle only while blinking is set: when a
 * random wait runs out, the eyes go from OPEN to OPENING to CLOSED, and then a short delay reopens
 * them. getEyeFrame maps the eye state and look direction to an EyeFrame, whose index picks a
 * column of a 16-by-16 texture grid. The activate, deactivate and reset methods do nothing.
 */
package com.meldelix.zooville.entity;

import com.meldelix.mobileville.entity.BaseEntity;
import com.meldelix.mobileville.entity.modifier.ContinuousVilleModifer;
import com.meldelix.mobileville.mesh.MeshAnimation;

import org.andengine.util.math.MathUtils;

public class ZooAnimalEyeUpdateHandler extends ContinuousVilleModifer
{
  // Public enums
  public enum LookDirection
  {
    STRAIGHT,
    LEFT,
    RIGHT,
    UP,
    DOWN;
  }

  public enum EyeState
  {
    OPEN,
    OPENING,
    CLOSED;
  }
  
  /**
   * Each constant's index sets only the horizontal texture offset, as index/16. For example,
   * CLOSED at 11 gives 11/16 = 0.6875. The vertical offset comes from the row argument, not from
   * the frame.
   */
  public enum EyeFrame implements MeshAnimation.IMeshAnimationDataTextureCoordinatesOffset
  {
    OPEN_STRAIGHT(0),
    OPEN_RIGHT(1),
    OPEN_LEFT(2),
    OPEN_UP(3),
    OPEN_DOWN(4),
    OPENING_STRAIGHT(5),
    OPENING_RIGHT(6),
    OPENING_LEFT(7),
    CLOSED(11);
    
    private final int mFrameIndex;
    
    private EyeFrame(final int pFrameIndex)
    {
      mFrameIndex = pFrameIndex;
    }

    @Override
    public float getTextureCoordinateOffsetX(int pTextureCoordinateOffsetColumn)
    {
      return mFrameIndex * 1.0f / EYE_TYPES;
    }

    @Override
    public float getTextureCoordinateOffsetY(int pTextureCoordinateOffsetRow)
    {
      return pTextureCoordinateOffsetRow * 1.0f / EYE_STATES;
    }
  }

  // Constants
  private static final float BLINK_DELAY_MIN = 0.5f;
  private static final float BLINK_DELAY_MAX = 2.0f;
  private static final float BLINK_DURATION = 0.1f;
  /**
   * These two constants split the texture coordinates into 16 columns and 16 rows.
   */
  private static final int EYE_TYPES = 16;
  private static final int EYE_STATES = 16;

  // Private variables
  private float mBlinkDelay;
  private float mBlinkTimer;
  private  LookDirection mLookDirection = LookDirection.STRAIGHT;
  private EyeState mEyeState = EyeState.OPEN;
  private boolean mBlinking;
  private boolean mLookingAtUser = false;

  public ZooAnimalEyeUpdateHandler()
  {
    // The first blink waits a random 0.5 to 2 seconds. mBlinkDelay starts at 0, so the delay check
    // in onUpdate passes at once until a close sets it.
    mBlinkTimer = MathUtils.random(BLINK_DELAY_MIN, BLINK_DELAY_MAX);
  }

  @Override
  public void activate()
  {
  }

  @Override
  public void deactivate()
  {
  }

  public LookDirection getLookDirection()
  {
    return mLookDirection;
  }

  public void setLookDirection(LookDirection pLookDirection)
  {
    mLookDirection = pLookDirection;
  }

  public EyeState getEyeState()
  {
    return mEyeState;
  }

  public void setEyeState(EyeState pEyeState)
  {
    mEyeState = pEyeState;
  }

  public void setIsBlinking(boolean isBlinking)
  {
    mBlinking = isBlinking;
  }

  public boolean isBlinking() {
    return mBlinking;
  }

  public boolean isLookingAtUser() {
    return mLookingAtUser;
  }

  public void setLookingAtUser(boolean pLookingAtUser) {
    mLookingAtUser = pLookingAtUser;
  }

  public EyeFrame getEyeFrame()
  {
    // Looking at the user overrides the stored direction, so only straight frames are chosen.
    final LookDirection lookDirection = mLookingAtUser ? LookDirection.STRAIGHT : mLookDirection;

    final EyeFrame eyeFrame;
    // During a blink, UP and DOWN have no frames and fall to straight. Only the non-blinking open
    // branch below uses OPEN_UP and OPEN_DOWN.
    if(mBlinking)
    {
      switch(mEyeState)
      {
      case OPEN:
        switch(lookDirection)
        {
        case LEFT:
          eyeFrame = EyeFrame.OPEN_LEFT;
          break;
        case RIGHT:
          eyeFrame = EyeFrame.OPEN_RIGHT;
          break;
        default:
          eyeFrame = EyeFrame.OPEN_STRAIGHT;
          break;
        }
        break;
        case CLOSED:
          eyeFrame = EyeFrame.CLOSED;
          break;
        case OPENING:
          switch(lookDirection)
          {
          case LEFT:
            eyeFrame = EyeFrame.OPENING_LEFT;
            break;
          case RIGHT:
            eyeFrame = EyeFrame.OPENING_RIGHT;
            break;
          default:
            eyeFrame = EyeFrame.OPENING_STRAIGHT;
            break;
          }
          break;
        default:
          throw new IllegalStateException("Unexpected EyeState: '" + mEyeState + ".");
      }
    }
    else if(mEyeState == EyeState.CLOSED)
    {
      eyeFrame = EyeFrame.CLOSED;
    }
    else if(mEyeState == EyeState.OPENING)
    {
      switch(lookDirection)
      {
      case LEFT:
        eyeFrame = EyeFrame.OPENING_LEFT;
        break;
      case RIGHT:
        eyeFrame = EyeFrame.OPENING_RIGHT;
        break;
      default:
        eyeFrame = EyeFrame.OPENING_STRAIGHT;
        break;
      }
    }
    else
    {
      switch(lookDirection)
      {
      case LEFT:
        eyeFrame = EyeFrame.OPEN_LEFT;
        break;
      case RIGHT:
        eyeFrame = EyeFrame.OPEN_RIGHT;
        break;
      case UP:
        eyeFrame = EyeFrame.OPEN_UP;
        break;
      case DOWN:
        eyeFrame = EyeFrame.OPEN_DOWN;
        break;
      default:
        eyeFrame = EyeFrame.OPEN_STRAIGHT;
        break;
      }
    }

    return eyeFrame;
  }

  @Override
  public float onUpdate(final float pSecondsElapsed, final BaseEntity pBaseEntity)
  {
    if(mBlinking)
    {
      // The delay only governs reopening. After CLOSED it is set to 0.1 s, so the eyes stay
      // OPENING for about 0.1 s before reopening.
      mBlinkDelay -= pSecondsElapsed;
      if(mBlinkDelay <= 0)
      {
        switch(mEyeState)
        {
        case CLOSED:
          mBlinkDelay = BLINK_DURATION;
          mEyeState = EyeState.OPENING;
          break;
        case OPENING:
          // Reopens only once the timer has been reset to a positive wait. An OPENING reached
          // straight from OPEN keeps a negative timer, so it stays OPENING and moves on to CLOSED.
          if(mBlinkTimer > 0)
          {
            mEyeState = EyeState.OPEN;
          }
          break;
        default:
          // Do nothing.
          break;
        }
      }

      mBlinkTimer -= pSecondsElapsed;
      if(mBlinkTimer < 0)
      {
        switch(mEyeState)
        {
        case OPEN:
          mEyeState = EyeState.OPENING;
          // Returns without resetting mBlinkTimer, so it stays negative. The next update then
          // turns OPENING into CLOSED and draws a fresh wait. Traced: OPEN, then OPENING for one
          // update, CLOSED for one update, OPENING for 0.1 s, then OPEN again.
          return pSecondsElapsed;
        case OPENING:
          mEyeState = EyeState.CLOSED;
          break;
        default:
          // Do nothing.
          break;
        }
        mBlinkTimer = MathUtils.random(BLINK_DELAY_MIN, BLINK_DELAY_MAX);
      }
    }

    // Return leftover seconds elapsed.
    return pSecondsElapsed;
  }

  @Override
  public void reset()
  {
  }
}
