/*
 * Places an arrow image beside a target view and makes it bounce to point at that view. setupArrow
 * loads the arrow drawable named by the effect data and looks up the target view inside this
 * view's parent, caching it in _targetView. It then works out a position from the target's summed
 * ancestor offsets and measured size, the requested side and the dip tweaks, and stores it in
 * _oldLeft/_oldTop. startBounceAnimation applies that position only as the start of a repeating
 * TranslateAnimation, so the arrow's layout position itself is left unchanged.
 */
package com.meldelix.zooville.views.ftue;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.meldelix.mobileville.quest.QuestArrowSide;
import com.meldelix.mobileville.quest.QuestEffectData;

import org.andengine.R;

public class FTUEArrow extends RelativeLayout
{
  private static final String TAG = FTUEArrow.class.getSimpleName();

  /**
   * Looked up from the inflated layout by id.
   */
  private RelativeLayout _arrowLayout; //The top level container layout
  private ImageView _arrowImageView; //The png that has the arrow

  /**
   * Resolved once in setupArrow and kept, so later setupArrow calls reuse it even when they pass a
   * different view id.
   */
  private View _targetView;

  /**
   * Kept so a new setup can cancel the running bounce before starting another.
   */
  private TranslateAnimation _translateAnimation;

  private boolean layedOut = false;
  private QuestEffectData _effectData;
  private QuestArrowSide _direction;

  /**
   * Pixel offsets computed by setupArrow, used as the animation's start point; both stay 0 until a
   * target view is found.
   */
  private float _oldLeft = 0.0f;
  private float _oldTop = 0.0f;
  private int _viewId;

  public FTUEArrow(Context context)
  {
    super(context);
    initializeUI();
  }

  public FTUEArrow(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    initializeUI();
  }

  public FTUEArrow(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    initializeUI();
  }

  /**
   * Only the image is hidden, so the container keeps its size and the animation keeps running.
   */
  public void showArrow(boolean show)
  {
    this._arrowImageView.setVisibility(show ? View.VISIBLE : View.GONE);
  }

  /**
   * Called from every constructor, so both child fields are set before any other method runs.
   */
  private void initializeUI()
  {
    LayoutInflater.from(getContext()).inflate(R.layout.ftue_arrow_layout, this, true);
    this._arrowLayout = (RelativeLayout)this.findViewById(R.id.ftue_arrow_layout);
    this._arrowImageView = (ImageView)this.findViewById(R.id.ftue_arrow_image);
  }

  @Override
  protected void onDetachedFromWindow()
  {
    super.onDetachedFromWindow();
  }


  /**
   * Adds getLeft of the view and of each ancestor whose parent is a View; the first ancestor whose
   * parent is not a View ends the recursion. Scroll and translation are not included.
   */
  private int getRelativeLeft(View myView)
  {
    if (myView.getParent() instanceof View)
    {
      return myView.getLeft() + getRelativeLeft((View) myView.getParent());
    }
    else
    {
      // this is the top-most view
      return myView.getLeft();
    }
  }

  private int getRelativeTop(View myView)
  {
    if (myView.getParent() != null && myView.getParent() instanceof View)
    {
      return myView.getTop() + getRelativeTop((View) myView.getParent());
    }
    else
    {
      // this is the top-most view
      return myView.getTop();
    }
  }


  /**
   * Turns the effect's target key into a layout id through FTUEKeys; a result of 0 means no target
   * lookup is made.
   */
  public void setupArrow(QuestEffectData effectData)
  {
    int viewId = FTUEKeys.getViewIdForFTUEKey(effectData);
    this.setupArrow(effectData, viewId);    
  }

  /**
   * A missing drawable name gives resource id 0.
   */
  public void setupArrow(QuestEffectData effectData, int viewId)
  {
    _effectData = effectData;
    _viewId = viewId;
    
    String imageName = _effectData._imageName;
    int imageResId = this.getResources().getIdentifier(imageName, "drawable", getContext().getPackageName());
    this._arrowImageView.setImageResource(imageResId);
    
    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)this.getLayoutParams();

    this._direction = _effectData._arrowSide;

    // Looks only within the arrow's own parent, so the target must sit in that subtree; a view id
    // of 0 or less, or having no parent yet, skips the lookup.
    if (this._targetView == null && this._viewId > 0 && this.getParent() != null)
    {
      _targetView = ((View)this.getParent()).findViewById(this._viewId);
    }
  
    if (_targetView != null)
    {
      //The arrow is 60 dip wide and high, converted into pixels
      float arrowWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, this.getResources().getDisplayMetrics());
      float arrowHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, this.getResources().getDisplayMetrics());

      //Get the position of the target view relative to its top-most ancestor
      float targetLeft = getRelativeLeft(this._targetView);
      float targetTop = getRelativeTop(this._targetView);

      // When the measured size is still zero, as before the first layout pass, the view is
      // measured with UNSPECIFIED specs to get its natural size.
      _targetView.forceLayout();

      float targetWidth = _targetView.getMeasuredWidth();
      float targetHeight = _targetView.getMeasuredHeight();
      if (targetWidth == 0 || targetHeight == 0)
      {
        _targetView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        targetWidth = _targetView.getMeasuredWidth();
        targetHeight = _targetView.getMeasuredHeight();
      }

      // Example for BOTTOM at density 2: the arrow is 120 px, the target is left 100 and width 40,
      // so left becomes 100 - (120 - 40) * 0.5 = 60 and the arrow is centred under the target. If
      // the side matches none of the four, the arrow sits at the target's top-left corner.
      if (this._effectData._arrowSide == QuestArrowSide.BOTTOM)
      {
        //Center the arrow horizontally
        targetLeft -= (arrowWidth - targetWidth) * 0.5;
  
        //Place it below the target
        targetTop += targetHeight;
      }
      else if (this._effectData._arrowSide == QuestArrowSide.TOP)
      {
        //Center the arrow horizontally
        targetLeft += (targetWidth - arrowWidth) * 0.5;
  
        //Place it above the target
        targetTop -= arrowHeight;
      }
      else if (_effectData._arrowSide == QuestArrowSide.RIGHT)
      {
        //Place it to the right
        targetLeft += targetWidth;
  
        //Center the arrow vertically
        targetTop += (targetHeight - arrowHeight) * 0.5;
      }
      else if (_effectData._arrowSide == QuestArrowSide.LEFT)
      {
        //Place it to the left of the target
        targetLeft -= arrowWidth;
  
        //Center the arrow vertically
        targetTop += (targetHeight - arrowHeight) * 0.5;
      }

      //Adjust by the requested tweak values
      float xOffsetDip = this._effectData._xChangeAmount;
      float yOffsetDip = this._effectData._yChangeAmount;
      //Now convert those into pixels
      float xOffsetPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, xOffsetDip, this.getResources().getDisplayMetrics());
      float yOffsetPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, yOffsetDip, this.getResources().getDisplayMetrics());

      targetLeft += xOffsetPx;
      targetTop += yOffsetPx;

      this._oldLeft = targetLeft;
      this._oldTop = targetTop;

      // Now that we have the desired x,y, start the animation for the bounce effect
      startBounceAnimation(_effectData);
    }
    else
    {
      Log.e(TAG, "Target view not found for FTUEArrow");
    }
  }

  /**
   * Assumes a bounce has been started; until startBounceAnimation runs, _translateAnimation is
   * null.
   */
  public void cancelAnimation()
  {
    this._translateAnimation.cancel();
  }

  private void startBounceAnimation(QuestEffectData effectData)
  {

    // Cancels the previous bounce first so that only one animation drives this view.
    if (this._translateAnimation != null) cancelAnimation();
    this._translateAnimation = null;

    // Measured in raw pixels, not dip, so the bounce looks smaller on denser screens.
    int pixelMovement = 20;
    if (this._direction != null)
    {
      // LEFT and RIGHT bounce horizontally; TOP, BOTTOM and any other side take the vertical
      // branch.
      switch (this._direction)
      {
        case LEFT:
        case RIGHT:
          // the bounce animation moves horizontally in the Left/Right arrow effects; leave y alone
          this._translateAnimation = new TranslateAnimation(this._oldLeft, this._oldLeft + pixelMovement, this._oldTop, this._oldTop);
          break;

        case TOP:
        default:
          // the bounce animation moves vertically in the Top/Bottom arrow effects; leave x alone
          this._translateAnimation = new TranslateAnimation(this._oldLeft, this._oldLeft, this._oldTop, this._oldTop + pixelMovement);
          break;
      }
    }
    else
    {
      // With no side set, the bounce runs from the view's own layout position instead of the
      // computed offset.
      this._translateAnimation = new TranslateAnimation(0, pixelMovement, 0, 0);

    }
    this._translateAnimation.setDuration(800);
    // A repeat count of -1 is Animation.INFINITE; together with REVERSE, the arrow moves out and
    // back forever, each leg lasting 800 ms.
    this._translateAnimation.setRepeatCount(-1);
    this._translateAnimation.setRepeatMode(Animation.REVERSE);
    this._translateAnimation.setInterpolator(new AccelerateInterpolator());
    startAnimation(this._translateAnimation);
  }
}
