/*
 * One picker row: an icon and a name inflated from the wheel item layout, filled through setters
 * that the picker adapter calls.
 */
package com.meldelix.zooville.ui.marketplace;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.andengine.R;

public class MarketPickerItemCell extends LinearLayout {
    private TextView    _name;
    private ImageView   _icon;
    
    public MarketPickerItemCell(Context context) {
        super(context);
        
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated into this view, so the lookups below find its own children.
        li.inflate(R.layout.market_wheel_item, this);
        _icon = (ImageView)this.findViewById(R.id.wheel_item_icon);
        _name = (TextView)this.findViewById(R.id.wheel_item_text);
    }

    public ImageView getIcon() {
        return _icon;
    }
    public void setIconImageResource(int imageId) {
        // An id of zero or below is ignored, leaving whatever image the recycled cell already
        // showed.
        if (imageId > 0) {
            _icon.setImageResource(imageId);
        }
    }
    public TextView getName() {
        return _name;
    }
    public void setNameText(CharSequence name) {
        _name.setText(name);
    }
}
