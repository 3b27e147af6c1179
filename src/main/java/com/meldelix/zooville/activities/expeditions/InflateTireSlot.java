/*
 * A compound view used as one payment option in the flat-tire dialog. It inflates its own button
 * layout into itself and looks up the name, icon and cost views. setupWithResource then fills
 * those views. Every constructor runs initializeUI, so the child views exist whether the slot
 * comes from XML or from code.
 */
package com.meldelix.zooville.activities.expeditions;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.meldelix.zooville.views.TTFTextView;

import org.andengine.R;

public class InflateTireSlot extends RelativeLayout
{
    public TTFTextView _currencyTypeTextView;
    public ImageView _currencyTypeImageView;
    public TTFTextView _costTextView;

    public InflateTireSlot(Context context)
    {
        super(context);
        initializeUI();
    }

    public InflateTireSlot(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initializeUI();
    }

    public InflateTireSlot(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initializeUI();
    }

    private void initializeUI()
    {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Attaching to this view puts the inflated children directly inside this RelativeLayout,
        // so findViewById below can find them.
        inflater.inflate(R.layout.expedition_inflate_tire_button, this, true);
        _currencyTypeTextView = (TTFTextView)findViewById(R.id.expedition_ft_fix_resource_name);
        _currencyTypeImageView = (ImageView)findViewById(R.id.expedition_ft_currency_type_imageview);
        _costTextView = (TTFTextView)findViewById(R.id.expedition_ft_currency_textview);
    }

    public void setupWithResource(String resourceString, int resourceId, int cost)
    {
        _currencyTypeTextView.setText(resourceString);
        // A resource id of zero or less keeps whatever icon the layout already shows.
        if(resourceId > 0)
        {
            _currencyTypeImageView.setImageDrawable(getResources().getDrawable(resourceId));
        }
        // The cost is shown as a plain integer; for example, 25 becomes "25".
        _costTextView.setText(String.valueOf(cost));
    }
}
