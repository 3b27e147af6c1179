package com.meldelix.zooville.views;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.meldelix.dreamzoo.R;

import java.util.HashMap;

/**
 * Button whose background, top/bottom padding and font size follow touch and enabled state; it
 * handles its own touches through onTouch instead of the platform pressed state.
 */
public class TTFButton extends Button implements View.OnTouchListener
{
    // ===========================================================
    // Constants
    // ===========================================================
    private static final String TAG = TTFButton.class.getSimpleName();
    
    // ===========================================================
    // Fields
    // ===========================================================
    private static HashMap<String, Typeface> _typefaces = new HashMap<String, Typeface>();
    /**
     * Set true by ACTION_DOWN and false by ACTION_UP, ACTION_CANCEL or by any later event that
     * falls outside the view bounds; updateButtonVisuals reads it.
     */
    private boolean _isPressedDown = false;
    private Context _context;
    protected float _scale;
    
    // Images
    private Drawable _upStateDrawable;
    private Drawable _downStateDrawable;
    private Drawable _disabledDrawable;
    private Drawable _disabledSideDrawable;
    private Drawable[] _sideDrawablesEnabled;
    /**
     * Stored as padding divided by density and truncated, so 15 px at density 2.0 becomes 7 and
     * comes back as 14 px; odd pixel paddings lose one pixel.
     */
    protected int _upStatePaddingLeft;          // Density-independent, multiplied by _scale when applied
    protected int _upStatePaddingTop;           // Density-independent, multiplied by _scale when applied
    protected int _upStatePaddingRight;         // Density-independent, multiplied by _scale when applied
    protected int _upStatePaddingBottom;        // Density-independent, multiplied by _scale when applied
    /**
     * Added to the top padding and taken from the bottom padding on press, so the content moves
     * down while the total height stays the same.
     */
    protected int _downStateVerticalShift;      // Raw pixels, already scaled to device density

    // Text auto-shrinking code 
    private float _maxTextSize;
    private float _minTextSize;
    private Paint _testPaint;
    
    // ===========================================================
    // Constructors
    // ===========================================================
    public TTFButton(Context context, AttributeSet attrs)
    { 
        super(context, attrs); 
        
        _context = context;
        // Density used to turn the stored dp paddings back into pixels whenever shiftView or
        // setEnabled sets padding.
        _scale = context.getResources().getDisplayMetrics().density;
        
        // Try to parse custom attributes from the XML tag
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TTFButton);
        final int enumFileNameValue = a.getInt(R.styleable.TTFButton_button_font_filename, 0);
    
        // Retrieve the default (up state) image and down state images
        float scale = getContext().getResources().getDisplayMetrics().density;
        // The background from the layout serves as the up state; a null background leaves the
        // background alone when the button is released.
        _upStateDrawable = getBackground();
        _downStateDrawable = a.getDrawable(R.styleable.TTFButton_button_pressed_background);
        _disabledDrawable = a.getDrawable(R.styleable.TTFButton_button_disabled_background);
        _disabledSideDrawable = a.getDrawable(R.styleable.TTFButton_disabled_side_drawable);
        
        // Side drawables (if specified)
        _sideDrawablesEnabled = getCompoundDrawables();
        
        // Calculate padding needed later - density-independent padding values for up states
        _upStatePaddingLeft = (int)(this.getPaddingLeft() / scale);
        _upStatePaddingTop = (int)(this.getPaddingTop() / scale);
        _upStatePaddingRight = (int)(this.getPaddingRight() / scale);
        _upStatePaddingBottom = (int)(this.getPaddingBottom() / scale);
        // getDimension has already converted to pixels, so unlike the paddings this value is never
        // multiplied by _scale.
        _downStateVerticalShift = (int)a.getDimension(R.styleable.TTFButton_button_pressed_vertical_shift, 0);

        // Both default to the current text size, so without the attributes max equals min and
        // refitText never shrinks the text.
        _maxTextSize = a.getDimension(R.styleable.TTFButton_button_max_text_size, getTextSize());
        _minTextSize = a.getDimension(R.styleable.TTFButton_button_min_text_size, getTextSize());

        // The TypedArray is read only before this call; recycle returns it to the pool, so it must
        // not be touched afterwards.
        a.recycle();    
        
        // If we have a file name, let's fetch the typeface
        String fontFileName = getFileNameForEnumValue(enumFileNameValue);    
        if (fontFileName != null)
        {
            AssetManager assetManager = context.getAssets();
            
            // Is the typeface already loaded into our cache?
            Typeface typeface = _typefaces.get(fontFileName);
            // The cache is a static HashMap shared by every TTFButton and is not synchronized, so
            // it assumes construction on the UI thread.
            if (typeface == null)
            {
                // Guess we'll have to load it
                typeface = Typeface.createFromAsset(assetManager, fontFileName);                
                
                // Add it to the cache for reuse
                _typefaces.put(fontFileName, typeface);
            }
            
            // If we were able to get/create the typeface, set it on this text view
            if (typeface != null)
            {
                setTypeface(typeface);
            }
            else
            {
                Log.d(TAG, "Failed to create typeface for file: " + fontFileName);
            }
        }
        else
        {
            Log.d(TAG, "No font filename specified");
        }
 
        // Text auto-shrinking setup
        _testPaint = new Paint();
        // Copying the paint after setTypeface means fit measurements use the custom font rather
        // than the default one.
        _testPaint.set(this.getPaint());
        checkTextSizes();
        // End text auto-shrinking setup
        
        this.setOnTouchListener(this);
    }
    
    // ===========================================================
    // Methods
    // ===========================================================
    
    public void updateButtonVisuals()
    {
        // If we're pressed down, let's swap in the down state background image (if it was found)
        if (_isPressedDown && _downStateDrawable != null)
        {
            // Only replaces the background when the matching drawable exists; a missing down
            // drawable keeps whatever background is already showing.
            setBackgroundDrawable(_downStateDrawable);
        }
        else if (!_isPressedDown && _upStateDrawable != null)
        {
            setBackgroundDrawable(_upStateDrawable);
        }
        
        // If we have a vertical shift specified, do that
        if (_downStateVerticalShift != 0)
        {
            // shiftView checks the same condition, so this guard only skips a call that would do
            // nothing.
            shiftView(_isPressedDown);
        }   
    }
    
    /*
     * Intercepts all taps on this button and makes the "downState" drawable temporarily visible.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) 
    {
        // Not consumed by default
        boolean eventIsConsumed = false;
        
        // Is the event targeting the button?
        if (v == this)
        {
            // Disabled buttons return true so the touch goes no further; enabled buttons return
            // false so the normal Button click handling still runs.
            if (!isEnabled())
            {
                // If it's disabled, consume the event but don't do anything else
                eventIsConsumed = true;
            }
            else
            {
                // What's the user doing?
                int action = event.getAction();
                
                if (action == MotionEvent.ACTION_DOWN) 
                {
                    // If the user just touched the button, show the down state image
                    _isPressedDown = true;
                    updateButtonVisuals();
                }
                else if (event.getX() < 0 || event.getX() >= v.getWidth() ||
                        event.getY() < 0 || event.getY() >= v.getHeight() || 
                        action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                {
                    // If it looks like the user is doing something else like dragging their finger away,
                    // move the button back to "up" mode
                    _isPressedDown = false;
                    updateButtonVisuals();
                }                 
            }
        }
        
        // Return back if we should be consuming the event
        return eventIsConsumed;
    }
    
    // Intercept the isEnabled state and update our images based on that state
    @Override
    public void setEnabled(boolean enabled)
    {   
        super.setEnabled(enabled);
        
        // Update disabled drawables/properties
        boolean usingGrayscale = (_disabledDrawable == null && _disabledSideDrawable == null);
        if (usingGrayscale)
        {
            // Grey out our drawables
            applyGrayscaleFilterToDrawables(!enabled);
        }
        
        if (enabled)
        {
            // Are we swapping out side drawables (like an icon)? If so, let's restore our cached version
            if (_disabledSideDrawable != null)
            {               
                // Apply it
                this.setCompoundDrawablesWithIntrinsicBounds
                (
                    _sideDrawablesEnabled[0], 
                    _sideDrawablesEnabled[1], 
                    _sideDrawablesEnabled[2], 
                    _sideDrawablesEnabled[3]
                );
            }
            
            // Restore the up state background and its unshifted padding
            if (_upStateDrawable != null)
            {
                // Set the up state image
                setBackgroundDrawable(_upStateDrawable);
                // Puts back the unshifted up-state padding when a vertical shift is set.
                shiftView(false);
            }
            
            // Puts back the top and bottom padding that the disabled branch cleared
            if (_disabledDrawable != null)
            {
                setPadding((int) ((float) _upStatePaddingLeft * _scale),
                        (int) ((float) _upStatePaddingTop * _scale),
                        (int) ((float) _upStatePaddingRight * _scale),
                        (int) ((float) _upStatePaddingBottom * _scale));
            }
        }
        else if (!enabled && !usingGrayscale)
        {
            // Are we specifying a special side drawable to use in disabled state? If so, swap in
            // the disabled version for every position that has a side drawable
            if (_disabledSideDrawable != null)
            {
                // Let's generate our new set of disabled drawables
                Drawable[] sideDrawablesDisabled = new Drawable[_sideDrawablesEnabled.length]; 
                // The disabled drawable goes only into the positions that had an enabled side
                // drawable; empty positions stay empty.
                for (int i = 0; i < sideDrawablesDisabled.length; i++)
                {   
                    // Was a drawable defined for this position?
                    if (_sideDrawablesEnabled[i] != null)
                    {
                        // Let's replace the drawable for this position with the specified disabled drawable
                        sideDrawablesDisabled[i] = _disabledSideDrawable;
                    }
                }
                
                this.setCompoundDrawablesWithIntrinsicBounds
                (
                        sideDrawablesDisabled[0], 
                        sideDrawablesDisabled[1], 
                        sideDrawablesDisabled[2], 
                        sideDrawablesDisabled[3]
                );
            }
            
            // Was a special disabled drawable specified? If so swap in the new background
            if (_disabledDrawable != null)
            {
                // Set the disabled state image
                setBackgroundDrawable(_disabledDrawable);
                
                // If we had any padding for up/down shifting currently applied, strip that off now
                setPadding((int)((float)_upStatePaddingLeft * _scale), 0, (int) ((float) _upStatePaddingRight * _scale), 0);
            }
        }
    }
    
    public int getRawVerticalShiftAmount()
    {
        return _downStateVerticalShift;
    }
    
    public void setUpStateDrawable(Drawable drawableResource)
    {
        _upStateDrawable = drawableResource;    
        
        updateButtonVisuals();
    }
    
    public void setUpStateResource(int drawableResourceId){
    	// getDrawable(int) throws Resources.NotFoundException if the id is unknown.
    	_upStateDrawable = _context.getResources().getDrawable(drawableResourceId);
    	
    	updateButtonVisuals();
    }
    
    public void setDownStateDrawable(Drawable drawableResource)
    {
        _downStateDrawable = drawableResource;  
        updateButtonVisuals();
    }
    
    public void setDownStateResource(int drawableResourceId){
    	_downStateDrawable =  _context.getResources().getDrawable(drawableResourceId);
    	updateButtonVisuals();
    }
    
    /**
     * The new shift is in raw pixels, like the attribute value, and is not scaled by density.
     */
    public void setDownStateDrawable(Drawable drawableResource, int downStateVerticalShift)
    {
        _downStateDrawable = drawableResource;
        _downStateVerticalShift = downStateVerticalShift;
        
        updateButtonVisuals();
    }
    
    /**
     * Applies a view padding shift (if specified) to the current button as a down state shift technique.
     * @param shiftDown true to shift down, false to restore the up state padding
     */
    public void shiftView(boolean shiftDown)
    {
        shiftView(this, shiftDown);
    }
    
    /**
     * Applies a view padding shift (if specified) to the specified view as a down state shift technique.
     * @param shiftDown true to shift down, false to restore the up state padding
     */
	protected void shiftView(View v, boolean shiftDown) {
		// A zero shift leaves the padding exactly as it is, so zero also skips restoring the
		// up-state padding.
		if (_downStateVerticalShift != 0) {
			// Let's shift down
			if (shiftDown) {
				// Example: with top 8 dp, bottom 8 dp, density 2.0 and a shift of 4 px, the
				// padding becomes top 20 and bottom 12.
				v.setPadding((int) ((float) _upStatePaddingLeft * _scale),
						(int) ((_upStatePaddingTop * _scale) + _downStateVerticalShift),
						(int) ((float) _upStatePaddingRight * _scale),
						(int) ((_upStatePaddingBottom * _scale) - _downStateVerticalShift));
			}
			// Let's shift back up
			else {
				v.setPadding((int) ((float) _upStatePaddingLeft * _scale),
						(int) (_upStatePaddingTop * _scale),
						(int) ((float) _upStatePaddingRight * _scale),
						(int) ((float) _upStatePaddingBottom * _scale));
			}
		}
	}
    
    /*
     * Simply undoes the linking between all drawables and this button.
     */
    public void unbindDrawables()
    {
        clearDrawableCallback(_upStateDrawable);
        clearDrawableCallback(_downStateDrawable);
        clearDrawableCallback(_disabledDrawable);
        clearDrawableCallback(_disabledSideDrawable);
        // The enabled side drawables are the ones captured in the constructor; drawables set later
        // through setCompoundDrawables are not covered here.
        for(Drawable drawable : _sideDrawablesEnabled)
        {
            clearDrawableCallback(drawable);
        }
    }
    
    private void clearDrawableCallback(Drawable drawable)
    {
        if (drawable != null)
        {
            drawable.setCallback(null);
        }
    }
    
    /**
     * Passing false sets a null filter, which removes the grey tint from the same drawables.
     */
    private void applyGrayscaleFilterToDrawables(boolean showFilter)
    {
        // Grey out our drawables
        ColorMatrixColorFilter grayscaleFilter = null;
        if (showFilter)
        {
            ColorMatrix cm = new ColorMatrix();
            ColorMatrix darkenCM = new ColorMatrix();
            
            // Keeps 10% of the saturation, then scales RGB to 65% and leaves alpha unchanged,
            // which gives a dim, nearly grey image.
            cm.setSaturation(0.1f);
            float scale = 0.65f;
            darkenCM.setScale(scale, scale, scale, 1);
            cm.postConcat(darkenCM);
            grayscaleFilter = new ColorMatrixColorFilter(cm);       
        }

        if (_upStateDrawable != null)
        {
            _upStateDrawable.setColorFilter(grayscaleFilter);
        }
        
        // And any side image background properties
        Drawable[] sideDrawables = this.getCompoundDrawables();
        for (int i = 0; i < sideDrawables.length; i++) 
        {
            if (sideDrawables[i] != null)
            {
                sideDrawables[i].setColorFilter(grayscaleFilter);
            }
        }
    }
    
    /**
     * The argument is ignored; every enum value returns the same asset path, so the null branch in
     * the constructor is never taken.
     */
    private String getFileNameForEnumValue(int enumValue)
    {
        String fileName = "fonts/AppleCasual.ttf";
        
        return fileName;
    }
    
    /*
     * Below is the code for automatically shortening text that is too long to fit in a space
     */
    public float getMinTextSize()
    {
        return _minTextSize;
    }

    public void setMinTextSize(float minTextSize)
    {
        this._minTextSize = minTextSize;

        checkTextSizes();
    }

    public void setMinTextSizeDps(int minTextSize)
    {
        this._minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, minTextSize, this.getResources().getDisplayMetrics());

        checkTextSizes();
    }

    public float getMaxTextSize()
    {
        return _maxTextSize;
    }

    public void setMaxTextSize(float maxTextSize)
    {
        this._maxTextSize = maxTextSize;

        checkTextSizes();
    }

    public void setMaxTextSizeDps(int maxTextSize)
    {
        this._maxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, maxTextSize, this.getResources().getDisplayMetrics());

        checkTextSizes();
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start,
            final int before, final int after)
    {
        super.onTextChanged(text, start, before, after);

        // Before the first layout getWidth() is 0 and refitText does nothing; onSizeChanged runs
        // the fit once a width is known.
        refitText(text.toString(), this.getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only width changes trigger a refit, because the fit checks width alone.
        if (w != oldw)
        {
            refitText(this.getText().toString(), w);
        }
    }

    /**
     * Raises max to min when needed, so refitText never starts below the minimum.
     */
    private void checkTextSizes()
    {
        if (this._maxTextSize < this._minTextSize)
        {
            this._maxTextSize = this._minTextSize;
        }
    }

    /**
     * Single-line fit: shrinks from max in 0.5 px steps until measureText fits the width, and
     * stops at min even if the text still overflows.
     */
    private void refitText(String text, int textWidth)
    {
        if (textWidth > 0)
        {
            // Uses the padding in effect now, so a pressed button with shifted padding still gets
            // the same horizontal space.
            int availableWidth = textWidth - this.getPaddingLeft()
                    - this.getPaddingRight();
            float trySize = _maxTextSize;

            _testPaint.setTextSize(trySize);
            while ((trySize > _minTextSize)
                    && (_testPaint.measureText(text) > availableWidth))
            {
                if (trySize - 0.5f > _minTextSize)
                {
                    trySize -= 0.5f;
                    _testPaint.setTextSize(trySize);
                }
                else
                {
                    trySize = _minTextSize;
                    break;
                }
            }
            // COMPLEX_UNIT_PX is required because max and min are already in pixels; the default
            // sp unit would scale them a second time.
            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, trySize);
        }
    }
}
