/*
 * Builds a compound button that inflates an image and a TTF text label into a LinearLayout,
 * keeping separate images for the enabled and disabled states. When built from XML it reads the
 * image, the disabled image and the text from HudMenuButton attributes. setEnabled then swaps the
 * image to match the new state.
 */
package com.meldelix.zooville.views.hud;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.meldelix.dreamzoo.R;
import com.meldelix.zooville.views.TTFTextView;

public class HUDMenuButton extends LinearLayout {
    public TTFTextView _ttfTextView;
    public ImageView _imageView;

    public Drawable _enabledDrawable = null;
    public Drawable _disabledDrawable = null;

    public HUDMenuButton(Context context) {
        super(context);
        init(context);
    }

    /**
     * The first image shown is always the enabled one, whatever the initial enabled state.
     */
    public HUDMenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.HudMenuButton);

        _enabledDrawable = a.getDrawable(R.styleable.HudMenuButton_image_src);
        _disabledDrawable = a.getDrawable(R.styleable.HudMenuButton_disabled_image_src);

        _imageView.setImageDrawable(a.getDrawable(R.styleable.HudMenuButton_image_src));
        _ttfTextView.setText(a.getText(R.styleable.HudMenuButton_text));
    }

    private void init(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(org.andengine.R.layout.hud_menu_button, this);

        _imageView = (ImageView) findViewById(org.andengine.R.id.menu_button_image);
        _ttfTextView = (TTFTextView) findViewById(org.andengine.R.id.menu_button_text);
    }

    public void setText(CharSequence text) {
        _ttfTextView.setText(text);
    }

    /**
     * If the drawable for the new state is null, the current image stays, so a button built with
     * the context-only constructor only changes its enabled flag.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        if (enabled && _enabledDrawable != null) {
            _imageView.setImageDrawable(_enabledDrawable);
        } else if (!enabled && _disabledDrawable != null) {
            _imageView.setImageDrawable(_disabledDrawable);
        }
    }
}
