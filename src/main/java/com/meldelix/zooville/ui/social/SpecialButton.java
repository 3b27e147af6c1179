/*
 * Builds a compound view from an inflated layout holding an image and a label, and exposes setters
 * for both. When it is created from XML, it also reads text and image attributes and applies them
 * through the same setters.
 */
package com.meldelix.zooville.ui.social;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.andengine.R;

public class SpecialButton extends LinearLayout
{
    private ImageView _buttonImage;
    private TextView _buttonText;
    
    public SpecialButton(Context context)
    {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as root attaches the layout's children to the button, so the
        // findViewById lookups below can find them.
        inflater.inflate(R.layout.special_button_layout, this);
        
        _buttonImage = (ImageView) findViewById(R.id.special_button_image);
        _buttonText = (TextView) findViewById(R.id.special_button_text);
    }
    
    public SpecialButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.special_button_layout, this);
        
        _buttonImage = (ImageView) findViewById(R.id.special_button_image);
        _buttonText = (TextView) findViewById(R.id.special_button_text);
        
        TypedArray a = getContext().obtainStyledAttributes(attrs, com.meldelix.dreamzoo.R.styleable.SpecialButton);

        // Attribute 0 is the button text, attribute 1 the button image
        String text = a.getString(R.styleable.SpecialButton_button_text);
        setText(text);
        
        // When the image attribute is absent, the id defaults to 0 and is still passed to
        // setImage.
        int drawableResourceId = a.getResourceId(R.styleable.SpecialButton_button_image_resource, 0);
        setImage(drawableResourceId);
        
        // The TypedArray goes back to the system only after both values are read, and it must not
        // be used after this call.
        a.recycle();
    }
    
    public void setText(CharSequence text)
    {
        _buttonText.setText(text);
    }
    
    public void setImage(int resourceId)
    {
        _buttonImage.setImageResource(resourceId);
    }
}
