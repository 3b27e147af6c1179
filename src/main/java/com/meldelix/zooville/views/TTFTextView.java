package com.meldelix.zooville.views;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.widget.TextView;

import com.meldelix.dreamzoo.R;

import java.util.HashMap;

/**
 * 
 * TextView with options for custom ttfs and text resizing for ellipsizing
 */
public class TTFTextView extends TextView {
	// ===========================================================
	// Constants
	// ===========================================================
	private static final String TAG = TTFTextView.class.getSimpleName();

	// ===========================================================
	// Fields
	// ===========================================================
	private static HashMap<String, Typeface> _typefaces = new HashMap<String, Typeface>();

	// Text auto-shrinking code
	private float _maxTextSize;
	/**
	 * Min and max are pixel sizes; setters given dps convert them through applyDimension.
	 */
	private float _minTextSize;
	private Paint _testPaint;
	/**
	 * When false, text must fit on one line; when true, it may wrap as long as the lines fit in
	 * the height.
	 */
	private boolean _useMultiLineShrinking;
	private Canvas _scratchCanvas = null;

	// ===========================================================
	// Public Methods
	// ===========================================================

	public TTFTextView(Context context) {
		super(context);
		// Views created in code use the default font file and the current text size.
		String fontFileName = getFileNameForEnumValue(0);
		Typeface typeface = _typefaces.get(fontFileName);
		if (typeface == null) {
			typeface = Typeface.createFromAsset(context.getAssets(), fontFileName);
			_typefaces.put(fontFileName, typeface);
		}
		setTypeface(typeface);
		_maxTextSize = getTextSize();
		_minTextSize = getTextSize();
		_testPaint = new Paint();
		_testPaint.set(this.getPaint());
		checkTextSizes();
	}

	public TTFTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Try to parse custom attributes from the XML tag
		TypedArray a = getContext().obtainStyledAttributes(attrs,
				R.styleable.TTFTextView);
		final int enumFileNameValue = a.getInt(R.styleable.TTFTextView_font_filename, 0);

		// Both default to the current text size, so without the attributes there is no shrinking
		// range.
		_maxTextSize = a.getDimension(R.styleable.TTFTextView_max_text_size, getTextSize());
		_minTextSize = a.getDimension(R.styleable.TTFTextView_min_text_size, getTextSize());
		_useMultiLineShrinking = a.getBoolean(R.styleable.TTFTextView_multiline_shrink, false);
		
		a.recycle();

		// If we have a file name, let's fetch the typeface
		String fontFileName = getFileNameForEnumValue(enumFileNameValue);
		if (fontFileName != null) {
			AssetManager assetManager = context.getAssets();

			// Is the typeface already loaded into our cache?
			Typeface typeface = _typefaces.get(fontFileName);
			// Static cache shared by all TTFTextView instances and kept separate from TTFButton's
			// cache; it is not synchronized.
			if (typeface == null) {
				// Guess we'll have to load it
				typeface = Typeface.createFromAsset(assetManager, fontFileName);

				// Add it to the cache for reuse
				_typefaces.put(fontFileName, typeface);
			}

			// If we were able to get/create the typeface, set it on this text
			// view
			if (typeface != null) {
				setTypeface(typeface);
			} else {
				Log.d(TAG, "Failed to create typeface for file: "
						+ fontFileName);
			}
		} else {
			Log.d(TAG, "No font filename specified");
		}

		// Text auto-shrinking setup
		_testPaint = new Paint();
		// Copied after setTypeface so the test paint measures with the custom font.
		_testPaint.set(this.getPaint());
		checkTextSizes();
		// End text auto-shrinking setup
	}

	/*
	 * Below is the code for automatically shortening text that is too long to
	 * fit in a space
	 */
	public float getMinTextSize() {
		return _minTextSize;
	}

	public void setMinTextSize(float minTextSize) {
		this._minTextSize = minTextSize;

		checkTextSizes();
	}

	public void setMinTextSizeDps(int minTextSize) {
		this._minTextSize = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, minTextSize, this.getResources()
						.getDisplayMetrics());

		checkTextSizes();
	}

	public float getMaxTextSize() {
		return _maxTextSize;
	}

	public void setMaxTextSize(float maxTextSize) {
		this._maxTextSize = maxTextSize;

		checkTextSizes();
	}

	public void setMaxTextSizeDps(int maxTextSize) {
		this._maxTextSize = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, maxTextSize, this.getResources()
						.getDisplayMetrics());

		checkTextSizes();
	}

	@Override
	protected void onTextChanged(final CharSequence text, final int start,
			final int before, final int after) {
		super.onTextChanged(text, start, before, after);

		refitText(text.toString(), this.getWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw) {
			refitText(this.getText().toString(), w);
		}
	}

	private void checkTextSizes() {
		if (this._maxTextSize < this._minTextSize) {
			this._maxTextSize = this._minTextSize;
		}
	}

	private void refitText(String text, int textWidth) {
		if (textWidth > 0) {
			// Uses getWidth(), not the textWidth argument; inside onSizeChanged the two are equal.
			int availableWidth = this.getWidth() - this.getPaddingLeft()
					- this.getPaddingRight();
			int availableHeight = this.getHeight() - this.getPaddingTop()
					- this.getPaddingBottom();
			
			// Shrink in half-pixel steps until the text fits or the minimum size is reached
			float tryFloatSize = _maxTextSize;
			// Checks the fit before the minimum, so text that fits at max keeps max; otherwise it
			// steps down by 0.5 px and ends at min.
			while (!doesTextFitInDimensions(text, tryFloatSize, availableWidth, availableHeight) && 
					tryFloatSize > _minTextSize)
			{
				if (tryFloatSize - 0.5f > _minTextSize) {
					tryFloatSize -= 0.5f;
				} else {
					tryFloatSize = _minTextSize;
					break;
				}
			}
			
			// Uses the pixel unit because the sizes are stored in pixels.
			this.setTextSize(TypedValue.COMPLEX_UNIT_PX, tryFloatSize);
		}
	}
	
	/**
	 * Greedy word wrap by single spaces, counting a trailing space after every word. Example:
	 * width 100, word widths 40 and 50, space 5 gives 45, then 45+50+5=100, which is not below
	 * 100, so the text needs two lines.
	 */
	private boolean doesTextFitInDimensions(String text, float textSize, int availableWidth, int availableHeight)
	{
		// Set the amount to show for this calculation
		_testPaint.setTextSize(textSize);
		
		// Split the text into multiple words 
		String[] words = text.split(" ");
		
		// Calculate the width of each word and then see if each fits into a line, one at a time
		float[] wordWidths = new float[words.length];
		// Every word is charged one space, including the last one on a row, so the wrap is
		// slightly more conservative than TextView's.
		float spaceWidth = _testPaint.measureText(" ");
		for(int i = 0; i < words.length; i++)
		{
			wordWidths[i] = _testPaint.measureText(words[i]);
		}
		
		// Get the max height of one row
		Paint.FontMetrics fm = _testPaint.getFontMetrics();
		// top is negative, so the row height is the full extent from top to bottom plus leading.
		float rowHeight = -fm.top + fm.bottom + fm.leading;
		
		float currentRowWidth = 0;
		// Starts at one line, so empty text still needs one row of height.
		int linesUsed = 1;
		boolean retVal = true;
		for(int i = 0; i < wordWidths.length; i++)
		{	
			// If this one word alone is wider than the max, just bail - it definitely won't fit
			if (wordWidths[i] + spaceWidth > availableWidth)
			{
				retVal = false;
				break;
			}
			
			// Does this word fit on the same row as other words?
			if (wordWidths[i] + currentRowWidth + spaceWidth < availableWidth)
			{
				currentRowWidth += wordWidths[i] + spaceWidth;
			}
			else
			{
				// Start a new row with this word
				currentRowWidth = wordWidths[i] + spaceWidth;
				// Each wrap adds a line, and the first word always fits on the starting row if it
				// fits at all.
				linesUsed++;
			}
		}
		
		// Did we bail due to word width? If so, then we'll return that failure
		if (retVal)
		{
			// Without multi line shrinking, anything wrapping past one line fails
			if (!_useMultiLineShrinking && linesUsed > 1)
			{
				retVal = false;
			}
			else
			{
				// How tall did things end up?
				retVal = (linesUsed * rowHeight < availableHeight);
			}
		}
		
		return retVal;
	}

	/**
	 * The argument is ignored and the result is always this one asset path.
	 */
	private String getFileNameForEnumValue(int enumValue) {
		String fileName = "fonts/AppleCasual.ttf";
		return fileName;
	}
}
