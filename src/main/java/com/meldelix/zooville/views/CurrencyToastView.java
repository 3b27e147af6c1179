/*
 * Fills a three-slot array of text lines and animates the frame that holds them so it fades in,
 * drifts up and fades out. Slot 0 is the title and slots 1 and 2 are currency lines that may carry
 * a left icon; empty or null text hides a slot. startSlideAnimation runs one combined animation on
 * the frame and hands completion to the caller's listener, while cancelSlideAnimation stops
 * whatever animation the frame holds. spawnNewCurrencyToastView builds and fills a view in one
 * call.
 */
package com.meldelix.zooville.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.andengine.R;

/**
 * A FrameLayout view used to display text, optionally with an icon. A toast can be up to three lines.
 * Use resetContent to first clear all labels/images. Then use setTitle, setResource1, and setResource2 to set
 * text / resources. If any line is not set, it won't show at all.
 */
public class CurrencyToastView extends FrameLayout
{

    /**
     * Fixed count of line slots; the index guard in setCurrencyText and the loop in init both rely
     * on it.
     */
    private final static byte NUMBER_OF_TEXTVIEWS = 3;

    private final static int DEFAULT_SLIDE_DURATION_MILLIS = 4000;
    private final static float DEFAULT_SLIDE_DISTANCE = -65f;
    private final static int DEFAULT_FADE_IN_DURATION_MILLIS = 800;
    private final static int DEFAULT_FADE_OUT_DURATION_MILLIS = 1000;
    private final static int DEFAULT_FADE_OUT_OFFSET_MILLIS = 3500;
    
    /**
     * Public so a caller can change duration and distance before startSlideAnimation; each call
     * reads the current values.
     */
    public int _slideDurationMilliseconds = DEFAULT_SLIDE_DURATION_MILLIS;
    /**
     * In density-independent pixels: multiplied by the display density, -65 becomes -130 pixels at
     * a density of 2.0, and the negative value moves the frame up.
     */
    public float _slideDistance = DEFAULT_SLIDE_DISTANCE;

    // View[] for line title, line1, and line2.
    private TextView[] _textViews;
    private LinearLayout _currenciesLayout;

    private View _frame;

    private float _densityScale;

    public CurrencyToastView(final Context context)
    {
        super(context);
        init(context);
    }

    public CurrencyToastView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public CurrencyToastView(final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(final Context context)
    {
        LayoutInflater.from(getContext()).inflate(R.layout.currency_toast_layout, this);

        _densityScale = context.getResources().getDisplayMetrics().density;

        // Initialize text views array
        _textViews = new TextView[NUMBER_OF_TEXTVIEWS];
        _textViews[0] = (TextView) findViewById(R.id.currency_toast_title);
        _textViews[1] = (TextView) findViewById(R.id.currency_toast_text1);
        _textViews[2] = (TextView) findViewById(R.id.currency_toast_text2);
        _currenciesLayout = (LinearLayout) findViewById(R.id.currency_toast_currencies);
        _frame = findViewById(R.id.currency_toast_frame);

        // Hide all text views by default
        for (int i = 0; i < NUMBER_OF_TEXTVIEWS; i++){
            _textViews[i].setVisibility(View.GONE);
        }
    }

    private void setCurrencyText(final int index, final String text, final Drawable drawable){
        // Only set text for currency lines
        if (index < 1 || index >= NUMBER_OF_TEXTVIEWS){
            return;
        }

        if (TextUtils.isEmpty(text)){
            // Hiding keeps the previous text and icon in the view; they are only replaced when new
            // non-empty text arrives, which overwrites both.
            _textViews[index].setVisibility(View.GONE);
        }
        else{
            _textViews[index].setText(text);
            // A null drawable clears any icon left from earlier content.
            _textViews[index].setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            _textViews[index].setVisibility(View.VISIBLE);
        }
    }

    public void resetContent(){
        setTitle(null);
        setResource1(null, null);
        setResource2(null, null);
    }

    public void setTitle(final String title){
        if (TextUtils.isEmpty(title)){
            _textViews[0].setVisibility(View.GONE);
        }
        else{
            _textViews[0].setText(title);
            _textViews[0].setVisibility(View.VISIBLE);
        }
    }

    public void setResource1(final String resource1, final Drawable drawable){
        setCurrencyText(1, resource1, drawable);
    }

    public void setResource2(final String resource2, final Drawable drawable){
        setCurrencyText(2, resource2, drawable);
    }

    /**
     * Toggles only the currencies container; the three text lines keep their own visibility.
     */
    public void setCurrenciesVisible(final boolean visible){
        if (visible){
            _currenciesLayout.setVisibility(View.VISIBLE);
        }
        else{
            _currenciesLayout.setVisibility(View.GONE);
        }
    }

    /**
     * With the defaults the timeline in milliseconds is: fade-in 0 to 800, slide 0 to 4000,
     * fade-out 3500 to 4500, so the listener's end callback comes at about 4500. The set is built
     * with false so each child keeps its own interpolator, and fill-after on each leaves the frame
     * transparent and shifted once it ends.
     */
    public void startSlideAnimation(final Animation.AnimationListener listener){
        // Setup slide animation
        TranslateAnimation slideAnimation = new TranslateAnimation(0, 0, 0, _densityScale * _slideDistance);
        slideAnimation.setFillAfter(true);
        slideAnimation.setDuration(_slideDurationMilliseconds);
        slideAnimation.setInterpolator(new AccelerateDecelerateInterpolator());

        // Setup fade in animation
        AlphaAnimation fadeInAnimation = new AlphaAnimation(0, 1);
        fadeInAnimation.setFillAfter(true);
        fadeInAnimation.setDuration(DEFAULT_FADE_IN_DURATION_MILLIS);
        fadeInAnimation.setInterpolator(new AccelerateInterpolator());

        // Setup fade out animation
        AlphaAnimation fadeOutAnimation = new AlphaAnimation(1, 0);
        fadeOutAnimation.setFillAfter(true);
        fadeOutAnimation.setStartOffset(DEFAULT_FADE_OUT_OFFSET_MILLIS);
        fadeOutAnimation.setDuration(DEFAULT_FADE_OUT_DURATION_MILLIS);
        fadeOutAnimation.setInterpolator(new DecelerateInterpolator());

        // Combine fade and slide animations
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(fadeOutAnimation);
        animationSet.addAnimation(fadeInAnimation);
        animationSet.addAnimation(slideAnimation);

        // Set listener and begin animating
        animationSet.setAnimationListener(listener);
        _frame.startAnimation(animationSet);
    }

    public void cancelSlideAnimation(){
        Animation animation = _frame.getAnimation();
        // Does nothing when the frame has no animation, for example before the first
        // startSlideAnimation.
        if (animation != null){
            _frame.getAnimation().cancel();
        }
    }

    // Creates a new CurrencyToastView and sets its content.
    public static CurrencyToastView spawnNewCurrencyToastView(final Context context, final String title,
                                                              final Drawable resource1Drawable, final String resource1,
                                                              final Drawable resource2Drawable, final String resource2){
        // The parameters put each drawable before its text, while the setters take text first;
        // null or empty text leaves that line hidden.
        CurrencyToastView toastView = new CurrencyToastView(context);
        toastView.setTitle(title);
        toastView.setResource1(resource1, resource1Drawable);
        toastView.setResource2(resource2, resource2Drawable);

        return toastView;
    }

}
