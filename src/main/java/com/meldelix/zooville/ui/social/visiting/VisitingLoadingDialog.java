/*
 * Shows a non-cancellable travelling screen while a visit loads: a random tip, a one-off hill that
 * slides down into place while growing, a rumbling bike, and three hills that animate in turn
 * without end. A Handler posts a Runnable that starts the next hill's animation and then reposts
 * itself, with _repeatingAnimationIteration cycling 0, 1, 2. When a hill's animation ends, its
 * listener reorders the hills and raises the bike above them. onDestroyView clears the Handler so
 * the loop stops along with the view.
 */
package com.meldelix.zooville.ui.social.visiting;

import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldelix.zooville.ui.ZDialogFragment;

import org.andengine.R;
import org.andengine.util.math.MathUtils;

public class VisitingLoadingDialog extends ZDialogFragment
{
  private static final int LOCALIZATION_TEXT_TIP_COUNT = 5;
  private static final long INITIAL_HILL_ANIMATION_DURATION = 2200;
  private static final long HILL_ANIMATION_DURATION = 5000;
  private static final long HILL_ANIMATION_DELAY = 350;
  /**
   * Integer division gives 1666 ms between successive hill starts, so each of the three hills
   * restarts about every 4998 ms.
   */
  private static final long HILL_ANIMATION_PERIOD = HILL_ANIMATION_DURATION/3;
  private static final int NUMBER_OF_HILLS = 3;
  /**
   * Bound to the looper of the thread that constructs the fragment; it drives the hill loop.
   */
  private Handler _handler = new Handler();
  private ImageView[] _hills = new ImageView[NUMBER_OF_HILLS];
  private Animation[] _animations = new Animation[NUMBER_OF_HILLS];
  private int _repeatingAnimationIteration = 0;
  private View _motoBike;
  /**
   * Public flag; when it is true, the next onResume dismisses the dialog.
   */
  public boolean _shouldDismiss = false;
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setStyle(STYLE_NO_FRAME, R.style.NoAndroidSoundsFullScreen);
    // The back button and outside taps cannot close it.
    setCancelable(false);
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View rootView = inflater.inflate(R.layout.visiting_loading_layout, container, false);
    
    TextView text = (TextView)rootView.findViewById(R.id.title_text);
    text.setText(_controller.getLocalizationManager().translate("Main", "Traveling"));
    
    TextView text1 = (TextView)rootView.findViewById(R.id.visiting_loading_info_text);
    text1.setText(getRandomLocalizedTextTip());
    
    _hills[0] = ((ImageView)rootView.findViewById(R.id.visiting_loading_hill1));
    _hills[1] = ((ImageView)rootView.findViewById(R.id.visiting_loading_hill2));
    _hills[2] = ((ImageView)rootView.findViewById(R.id.visiting_loading_hill_front));
    ImageView initialHill = (ImageView)rootView.findViewById(R.id.visiting_loading_initial_hill);
    _motoBike = rootView.findViewById(R.id.visiting_loading_bike);
    // Each hill gets its own instance of the same animation, so each listener knows which hill
    // finished.
    for (int i=0; i < NUMBER_OF_HILLS; ++i)
    {
      _animations[i] = AnimationUtils.loadAnimation(getActivity(), R.anim.visiting_loading_hill_anim);
      _animations[i].setAnimationListener(getRepeatingHillAnimationListener(_hills[i], i));
    }
    
    startInitialHillAnimation(initialHill);
    // The first repeating hill starts 350 ms after the view is built, and later ones follow every
    // HILL_ANIMATION_PERIOD.
    queueRepeatingAnimations(HILL_ANIMATION_DELAY);
    startMotorBikeAnimations();
    
    return rootView;
  }
  
  @Override
  public void onResume()
  {
    super.onResume();
    // A true flag closes the dialog here, and the visit music is still set either way.
    if (_shouldDismiss) { dismiss(); }
    _controller.getZooVilleGameActivity().getSoundLibrary().setMusic("visit_loop");
  }
  
  @Override
  public void onDestroyView()
  {
    // Removes every pending post, including the self-reposting hill Runnable. Without this, the
    // loop would keep starting animations on the views of a destroyed layout.
    _handler.removeCallbacksAndMessages(null);
    super.onDestroyView();
  }
  
  private String getRandomLocalizedTextTip()
  {
    // The range ends at count minus one, so the key is one of TravelingRotatingMsg_0 through
    // TravelingRotatingMsg_4.
    int index = MathUtils.random(0, LOCALIZATION_TEXT_TIP_COUNT-1);
    return _controller.getLocalizationManager().translate("Main", "TravelingRotatingMsg_" + index);
  }
  
  private void startMotorBikeAnimations()
  {
    Animation motorBikeRumbleAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.visiting_loading_bike_anim);
    _motoBike.startAnimation(motorBikeRumbleAnimation);
  }
  
  private void startInitialHillAnimation(ImageView initialHill)
  {
    // Passing true makes both children share the set's accelerate interpolator.
    AnimationSet animationSet = new AnimationSet(true);
    animationSet.setInterpolator(new AccelerateInterpolator());
    
    // The hill starts 90% of its own height above its place and moves down to rest.
    TranslateAnimation anim1 =
        new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_SELF, -.9f, Animation.ABSOLUTE, 0);
    anim1.setDuration(INITIAL_HILL_ANIMATION_DURATION);
    
    //ScaleAnimation (float fromX, float toX, float fromY, float toY, int pivotXType, float pivotXValue, int pivotYType, float pivotYValue)
    ScaleAnimation anim2 =
        new ScaleAnimation(1.25f, 2.0f, 1.25f, 2.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0);
    anim2.setDuration(INITIAL_HILL_ANIMATION_DURATION);
    
    animationSet.addAnimation(anim1);
    animationSet.addAnimation(anim2);
    initialHill.startAnimation(animationSet);
  }
  
  private void queueRepeatingAnimations(long queueDelayTime)
  {
    // The time is based on uptimeMillis. Because the Runnable reposts itself after every run, the
    // loop ends only when the Handler's callbacks are removed.
    _handler.postAtTime(new Runnable() {
      @Override
      public void run()
      {
        _hills[_repeatingAnimationIteration].startAnimation(_animations[_repeatingAnimationIteration]);
        // The index wraps around, so hill 2 is followed by hill 0.
        _repeatingAnimationIteration = (_repeatingAnimationIteration + 1) % NUMBER_OF_HILLS;
        queueRepeatingAnimations(HILL_ANIMATION_PERIOD);
      }
    },
    SystemClock.uptimeMillis() + queueDelayTime);
  }
  
  private Animation.AnimationListener getRepeatingHillAnimationListener(View animatedView, int hillIndex)
  {
    final int hillNumber = hillIndex;
    return new Animation.AnimationListener() {

      @Override
      public void onAnimationEnd(Animation animation)
      {
        updateHillZOrder(hillNumber);
      }
      
      @Override
      public void onAnimationRepeat(Animation animation)
      {
      }
      
      @Override
      public void onAnimationStart(Animation animation)
      {
      }
    };
  }
  
  /**
   * Each bringToFront raises a view above its siblings, so the last one raised ends on top. For
   * bottomHillIndex 1 the loop raises hills 1, 0, 2, leaving 1 at the bottom and 2 on top.
   */
  private void updateHillZOrder(int bottomHillIndex)
  {
    for (int i=0; i < NUMBER_OF_HILLS; ++i)
    {
      int reverseCylingIndex = (bottomHillIndex + NUMBER_OF_HILLS - i) % NUMBER_OF_HILLS;
      _hills[reverseCylingIndex].bringToFront();
    }
    // The bike is raised last so it stays above all three hills.
    moveBikeToFront();
  }
  
  private void moveBikeToFront()
  {
    _motoBike.bringToFront();
  }
}
