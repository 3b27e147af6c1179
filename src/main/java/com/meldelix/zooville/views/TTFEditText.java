/*
 * Text input field that draws its text in a font loaded from the app's assets. The two-argument
 * constructor reads the font attribute, maps it to an asset path and builds the typeface from that
 * asset for each instance, with no shared cache. The one-argument constructor only calls the
 * mapping and applies no font.
 */
package com.meldelix.zooville.views;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.EditText;

import com.meldelix.dreamzoo.R;

public class TTFEditText extends EditText 
{
    // ===========================================================
    // Constants
    // ===========================================================
    private static final String TAG = TTFEditText.class.getSimpleName();

    // ===========================================================
    // Public Methods
    // ===========================================================

    public TTFEditText(Context context) 
    { 
        super(context); 
        getFileNameForEnumValue(0);
    }

    public TTFEditText(Context context, AttributeSet attrs) 
    { 
        super(context, attrs); 
        
        // Try to parse custom attributes from the XML tag
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TTFTextView);
        // Defaults to 0 when the attribute is absent; the value does not change the result,
        // because the mapping returns one fixed path.
        final int enumFileNameValue = a.getInt(R.styleable.TTFTextView_font_filename, 0);
        a.recycle();
        
        // If we have a file name, let's fetch the typeface
        String fontFileName = getFileNameForEnumValue(enumFileNameValue);    
        // The mapping returns a fixed string, so this check always passes and the else branch
        // below is not reached.
        if (fontFileName != null)
        {
            AssetManager assetManager = context.getAssets();
            // A new Typeface is loaded for every instance, unlike the static map the button and
            // text view classes keep.
            Typeface typeface = Typeface.createFromAsset(assetManager, fontFileName);
            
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
    }
    
    // ===========================================================
    // Private Methods
    // ===========================================================
    
    private String getFileNameForEnumValue(int enumValue)
    {
        // Every enum value maps to this same asset path.
        String fileName = "fonts/AppleCasual.ttf";
        
        return fileName;
    }
}
