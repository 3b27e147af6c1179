/*
 * Shows an expedition slot-machine result in two phases inside one inflated layout. First a
 * binocular image wanders in small random steps, then a prize panel shows an image and a name.
 * startAnimatingBinoculars starts the wander loop, setupPrizeView fills the panel, and
 * displayPrizeView stops the loop, swaps the binoculars for the prize panel (slid or switched at
 * once) and plays a result sound. When the prize panel finishes sliding in, the registered
 * SlotMachineAnimationDidEndListener gets didFinish; the non-animated path never calls it.
 */
package com.meldelix.zooville.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.meldelix.mobile.assets.ZMAssetsManager;
import com.meldelix.mobileville.sound.VilleSoundLibrary;
import com.meldelix.zooville.controller.ZooVilleController;
import com.meldelix.zooville.expedition.ExpeditionSlotMachineObject;
import com.meldelix.zooville.snapshot.SnapshotManager;
import com.meldelix.zooville.ui.ZDialogFragment;

import java.io.IOException;
import java.util.Random;

import org.andengine.R;
import org.andengine.util.debug.Debug;

public class SlotMachineView extends RelativeLayout
{
    private static final String TAG = SlotMachineView.class.getSimpleName();
    
    /**
     * Slide-in time for the prize panel. The binocular panel slides out at the handler's 100 ms
     * default, so it finishes well before the prize settles.
     */
    private static final int ANIMATION_LENGTH_DISPLAY_PRIZE_MILLIS = 300;
    
    private SlidingLinearLayout _binocularLayout;

    private SlidingRelativeLayout _prizeLayout;
    private TTFTextView _itemDescriptionView;
    private ImageView _itemImageView;
    private ImageView _itemLoadingImageView;
    private ImageView _itemBackgroundImageView;
    private ImageView _binocularImageView;
    
    /**
     * Checked at the start of each wander step. Clearing it lets the step in progress finish but
     * starts no new one.
     */
    private boolean _animateBinoculars;
    /**
     * Endpoint of the last wander translate. The next step starts from here, so the image moves on
     * from where it stopped instead of jumping back to zero.
     */
    private float _prevWanderX = 0;
    private float _prevWanderY = 0;
    
    private ZooVilleController _controller;
    
    private Random _randomNumberGenerator;
    
    private SlotMachineAnimationDidEndListener _listener;
    public void setSlotMachineAnimationDidEndListener(SlotMachineAnimationDidEndListener listener)
    {
        _listener = listener;
    }
    
    public interface SlotMachineAnimationDidEndListener
    {
        void didFinish();
    }
    
    /**
     * Attached only to the prize panel, so didFinish fires once the prize has fully slid in.
     * Collapse ends are ignored.
     */
    private SlidingLayoutHandler.SlideAnimationDidEndListener _slideAnimationListener = new SlidingLayoutHandler.SlideAnimationDidEndListener()
    {
        public void didFinishVisible()
        {
            if(_listener != null)
            {
                _listener.didFinish();
            }
        }

        public void didFinishGone()
        {
        }
    };
    
    public SlotMachineView(Context context)
    {
        super(context);
        initializeUI();
    }

    public SlotMachineView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initializeUI();
    }
    
    public SlotMachineView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initializeUI();
    }
    
    /**
     * Used by all three constructors. It inflates the layout into this view and looks up the child
     * views that the other methods then use.
     */
    private void initializeUI()
    {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.slot_machine_view, this);
        
        _randomNumberGenerator = new Random();
        
        _binocularLayout = (SlidingLinearLayout)findViewById(R.id.binocular_layout);
        _binocularImageView = (ImageView)findViewById(R.id.binocular_image_view);
        Resources resources = getContext().getResources();
        _binocularImageView.setImageDrawable(resources.getDrawable(R.drawable.expedition_expedition_binocular));
        
        _prizeLayout = (SlidingRelativeLayout)findViewById(R.id.prize_sliding_layout);
        _itemDescriptionView = (TTFTextView)findViewById(R.id.prize_sliding_text_view);
        _itemImageView = (ImageView)_prizeLayout.findViewById(R.id.prize_sliding_image_view);
        _itemLoadingImageView = (ImageView)_prizeLayout.findViewById(R.id.prize_sliding_loading_image_view);
        _itemBackgroundImageView = (ImageView)_prizeLayout.findViewById(R.id.prize_sliding_background_imageview);
        
        // we are relying on the widths and heights to be set in the layout but calling getWidth() or getHeight()
        //  won't return anything until the view has been measured
        _prizeLayout.measure(_prizeLayout.getLayoutParams().width, _prizeLayout.getLayoutParams().height);
        _binocularLayout.measure(_binocularLayout.getLayoutParams().width, _binocularLayout.getLayoutParams().height);
        
        _binocularLayout.setVisibility(View.VISIBLE);
        
    }
    
    /**
     * Shows the binoculars, takes the prize panel out of the layout with GONE, and starts the
     * first wander step. From then on, each step's end starts the next one through
     * _binocularAnimationListener.
     */
    public void startAnimatingBinoculars()
    {
        _animateBinoculars = true;
        _binocularLayout.setVisibility(View.VISIBLE);
        _prizeLayout.setVisibility(View.GONE);
        animateBinoculars();
    }
    
    public void stopAnimatingBinoculars()
    {
        _animateBinoculars = false;
    }
    
    /**
     * Chooses the prize image in this order: a drawable resource named by _imageName; otherwise,
     * for a zoo animal, the supplied bitmap; otherwise, for a zoo animal, an asynchronous
     * snapshot, with a loading image shown meanwhile. A non-animal with no image name keeps
     * whatever image was there before. The image view's tag is set to TRUE when it gets a bitmap
     * and to null when a drawable is applied.
     */
    public void setupPrizeView(ExpeditionSlotMachineObject object, ZooVilleController controller, Bitmap animalBitmap)
    {
        // The controller is stored only while none is held, so later calls, including the snapshot
        // callback, keep using the first one.
        if(_controller == null)
        {
            _controller = controller;
        }
        
        // An empty name changes nothing on screen, but by this point the controller has already
        // been stored.
        if(_itemImageView == null || _itemDescriptionView == null || TextUtils.isEmpty(object._itemName))
        {
            return;
        }
        
        boolean isAnimal = object._itemTypeForObject != null && object._itemTypeForObject.isZooAnimal();
        _itemBackgroundImageView.setVisibility(isAnimal ? View.VISIBLE : View.GONE);
        
        Drawable drawable = null;
        _itemLoadingImageView.setVisibility(View.GONE);
        
        if (object._imageName != null)
        {
            // getIdentifier returns 0 when no drawable with that name exists in the app package;
            // that case is logged and no image is applied.
            int id = getResources().getIdentifier(object._imageName, "drawable", _controller.getZooVilleGameActivity().getApplicationContext().getPackageName());
            if (id != 0)
            {
                drawable = getResources().getDrawable(id);
            } else
            {
                Log.d(TAG, "unable to get drawable " + object._imageName + " for itemId " + object._itemId);
            }
        }
        else if (isAnimal && animalBitmap != null)
        {
            _itemImageView.setImageBitmap(animalBitmap);
            _itemImageView.setTag(Boolean.TRUE);
        }
        else if (isAnimal)
        {
            _itemLoadingImageView.setVisibility(View.VISIBLE);
            try
            {
                SnapshotManager snapshot = ZDialogFragment.getSnapshotManager(controller.getZooVilleGameActivity());
                if (snapshot != null)
                {
                    // The snapshot arrives through the callback, possibly after this method has
                    // returned. Only the capture results are handled; cache events are ignored.
                    snapshot.getSnapshot(object._itemTypeForObject, object._animalGenetics, false, true, false, new SnapshotManager.ISnapshotCallback()
                    {
                        public boolean onSnapshotCaptured(final Bitmap pBitmap)
                        {
                            // The view updates are posted with runOnUiThread, so they run on the
                            // UI thread whichever thread delivers the callback.
                            _controller.getZooVilleGameActivity().runOnUiThread(new Runnable ()
                            {
                                public void run()
                                {
                                    _itemImageView.setImageBitmap(pBitmap);
                                    _itemImageView.setTag(Boolean.TRUE);
                                    _itemLoadingImageView.setVisibility(View.GONE);
                                }
                            });
                            return true;
                        }

                        public void onSnapshotCaptureFailed(Throwable pThrowable)
                        {
                            Debug.e(pThrowable);
                            _controller.getZooVilleGameActivity().runOnUiThread(new Runnable ()
                            {
                                public void run()
                                {
                                    // On failure the image is cleared instead of going on showing
                                    // an earlier prize.
                                    _itemImageView.setImageBitmap(null);
                                    _itemLoadingImageView.setVisibility(View.GONE);
                                }
                            });
                        }

                        public void onSnapshotCached(ZMAssetsManager pZMAssetsManager, String pFilename)
                        {
                        }

                        public void onSnapshotCacheFailed(Throwable pThrowable)
                        {
                        }
                    });
                }
            } catch (IOException e)
            {
                Debug.e(e);
            }
        }

        if (drawable != null)
        {
            _itemImageView.setImageDrawable(drawable);
            _itemImageView.setTag(null);
        }
        _itemDescriptionView.setText(object._itemName);
    }

    /**
     * tileTypePosition 1 to 3 plays the matching results sound, and any other value plays nothing;
     * soundLib is only used for those three values.
     */
    public void displayPrizeView(boolean animateLayout, int tileTypePosition, VilleSoundLibrary soundLib)
    {
        stopAnimatingBinoculars();
        
        if(animateLayout)
        {
            _prizeLayout.setSlideAnimationDidEndListener(_slideAnimationListener);
            _prizeLayout.slide(true,ANIMATION_LENGTH_DISPLAY_PRIZE_MILLIS);
            // Both slides start together: the binoculars go out at the default duration while the
            // prize comes in over 300 ms.
            _binocularLayout.slide(false);
        }
        else
        {
            _prizeLayout.setVisibility(View.VISIBLE);
            _binocularLayout.setVisibility(View.GONE);
        }
        
        switch(tileTypePosition)
        {
            case 1:
                soundLib.playSound("results_01");
                break;
            case 2:
                soundLib.playSound("results_02");
                break;
            case 3:
                soundLib.playSound("results_03");
                break;
        }
    }
    
    
    /**
     * One wander step. It picks a random duration and a small random target, moves the binocular
     * image there from the previous endpoint, and the end listener calls this again until the flag
     * is cleared.
     */
    private void animateBinoculars()
    {
        if(!_animateBinoculars)
            return;
        
        _binocularLayout.invalidate();
        
        int boundsMin = 10;
        float binocularViewWidth = getWidth();
        float binocularViewHeight = getHeight();        
        float binocularCenterPointX = binocularViewWidth/2.0f;
        float binocularCenterPointY = binocularViewHeight/2.0f;
        
        float timeFactor = _randomNumberGenerator.nextFloat();
        float widthFactor = _randomNumberGenerator.nextFloat();
        float heightFactor = _randomNumberGenerator.nextFloat();
        
        // Ranges from 400 to 800 ms. For example, timeFactor 0.5 gives (0.4 + 0.2) * 1000 = 600.
        float animationTimeMillis = (0.4f + (timeFactor * 0.4f)) * 1000;
        // A random offset from the centre of this whole view, between minus and plus half its
        // size, truncated to an int.
        int absoluteWidth = (int)((widthFactor * binocularViewWidth) - binocularCenterPointX);
        int absoluteHeight = (int)((heightFactor* binocularViewHeight) - binocularCenterPointY);
        
        // Java's remainder keeps the sign, so each offset lands between -9 and 9 px. For example,
        // on a 200 px wide view, widthFactor 0.33 gives 66 - 100 = -34, and -34 % 10 = -4.
        int x = absoluteWidth % boundsMin;
        int y = absoluteHeight % boundsMin;
        
        TranslateAnimation translate = new TranslateAnimation(_prevWanderX, x, _prevWanderY, y);
        translate.setDuration((long)animationTimeMillis);
        translate.setAnimationListener(_binocularAnimationListener);
        _prevWanderX = x;
        _prevWanderY = y;
        _binocularImageView.startAnimation(translate);
    }
    
    /**
     * Keeps the wander loop going: each finished step at once asks animateBinoculars for the next.
     */
    private Animation.AnimationListener _binocularAnimationListener = new Animation.AnimationListener()
    {
        public void onAnimationStart(Animation animation) { }
        public void onAnimationRepeat(Animation animation) { }
        public void onAnimationEnd(Animation animation)
        {
            animateBinoculars();
        }
    };
}
