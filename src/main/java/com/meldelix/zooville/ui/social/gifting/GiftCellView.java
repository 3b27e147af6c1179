/*
 * Shows one gift in the gift list as an image, a title and a localized Send button. setGift binds
 * the gift and refreshes the title and image. A tap on Send reports the currently bound gift to
 * the listener set through setGiftCellSendListener, and the tap is ignored while no listener is
 * set.
 */
package com.meldelix.zooville.ui.social.gifting;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldelix.mobile.localization.ZMLocalization;
import com.meldelix.mobileville.proto.ProtoInventoryItem;
import com.meldelix.zooville.entity.util.ZooVilleEntityUtil;

import org.andengine.R;

//The view added to the main gift list
public class GiftCellView extends LinearLayout
{
    private ImageView _imageView;
    private TextView _titleTextView;
    private ProtoInventoryItem _gift;
    private GiftSelectCellListener _listener = null;
    
    public GiftCellView(Context context, final ZMLocalization localizer)
    {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.gift_cell_layout, this);
        
        setSoundEffectsEnabled(false);
        
        _titleTextView = (TextView) findViewById(R.id.gift_cell_title);
        
        _imageView = (ImageView) findViewById(R.id.gift_cell_image);
        
        Button button = (Button) findViewById(R.id.gift_cell_send_button);
        button.setText(localizer.translate("Main", "Send"));
        // The handler reads _gift when the button is tapped, not when the handler is built, so a
        // recycled cell reports whichever gift was bound to it last.
        button.setOnClickListener(new OnClickListener()
        {
            
            @Override
            public void onClick(View view)
            {
                if (_listener != null)
                {
                    _listener.sendGiftTapped(_gift);
                }
                
            }
        });
    }
    
    // Allows the view to set all its values based off the input gift.
    public void setGift(ProtoInventoryItem gift)
    {
        _gift = gift;
        setCellTitle(gift.getProtoName());
        // The drawable is resolved through ZooVilleEntityUtil from the gift's store image URL
        // under the giftcenter_items_ prefix, using this view's resources.
        setCellDrawable(ZooVilleEntityUtil.getResourceDrawable("giftcenter_items_", gift.getStoreImageUrl(), getResources()));
    }
    
    public void setCellTitle (String title)
    {
        _titleTextView.setText(title);
    }
    
    public void setCellDrawable (Drawable cellDrawable)
    {
        _imageView.setImageDrawable(cellDrawable);
    }
    
    public void setGiftCellSendListener(GiftSelectCellListener listener)
    {
        _listener = listener;
    }
}
