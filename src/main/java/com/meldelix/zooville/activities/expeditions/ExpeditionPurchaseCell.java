/*
 * Renders one purchasable expedition: its title, description, store image, and the cost in the
 * currency the expedition uses. setupWithProtoExpedition picks both the cost field and the
 * image-name prefix from the expedition's resource type. It then stores the expedition as the
 * view's tag, so code holding the cell can read it back.
 */
package com.meldelix.zooville.activities.expeditions;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.meldelix.mobileville.enums.ResourceType;
import com.meldelix.mobileville.proto.ProtoExpedition;
import com.meldelix.zooville.entity.util.ZooVilleEntityUtil;
import com.meldelix.zooville.views.TTFTextView;

import org.andengine.R;

public class ExpeditionPurchaseCell extends RelativeLayout {

    /**
     * These are public and filled by initializeUI from the inflated layout, so other code can
     * reach the subviews directly.
     */
    public TTFTextView _nameTextView;
    public TTFTextView _descriptionTextView;
    public ImageView   _expeditionImageView;
    public ImageView   _currencyTypeImageView;
    public TTFTextView _costTextView;

    public ExpeditionPurchaseCell(Context context) {
        super(context);
        initializeUI();
    }

    public ExpeditionPurchaseCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeUI();
    }

    public ExpeditionPurchaseCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initializeUI();
    }

    private void initializeUI(){
        LayoutInflater.from(getContext()).inflate(R.layout.expedition_purchase_cell, this, true);

        _nameTextView = (TTFTextView)findViewById(R.id.expedition_purchase_cell_name);
        _descriptionTextView = (TTFTextView)findViewById(R.id.expedition_purchase_cell_description);
        _expeditionImageView = (ImageView)findViewById(R.id.expedition_purchase_cell_imageview);
        _currencyTypeImageView = (ImageView)findViewById(R.id.expedition_purchase_cell_currency_type_imageview);
        _costTextView = (TTFTextView)findViewById(R.id.expedition_purchase_cell_currency_textview);
    }

    public void setupWithProtoExpedition(ProtoExpedition protoExpedition){
        _nameTextView.setText(protoExpedition._title);
        _descriptionTextView.setText(protoExpedition._description);
        setTag(protoExpedition);

        // set the resource for the currency
        ResourceType animalResourceType = protoExpedition.getResourceType();
        int imageResource;

        // Starts at -1 and stays there for resource types other than the three handled below; in
        // that case the prefix also stays null.
        int resourceCost = -1;
        String imagePrefix = null;
        // Each currency maps to its own cost field and prefix. For example, a HEART expedition
        // with a love cost of 50 shows 50 and loads its image with the expedition_ prefix.
        if (animalResourceType == ResourceType.GOLD){
            resourceCost = protoExpedition._goldCost;
            imagePrefix = "hud2_";
        }
        else if (animalResourceType == ResourceType.HEART){
            resourceCost = protoExpedition._loveCost;
            imagePrefix = "expedition_";
        }
        else if (animalResourceType == ResourceType.CASH){
            resourceCost = protoExpedition._cashCost;
            imagePrefix = "expedition_vehicles_";
        }

        _costTextView.setText(Integer.toString(resourceCost));
        imageResource = ZooVilleEntityUtil.getResourceForResourceType(animalResourceType);
        // Skips ids that are not positive, which leaves the currency image unchanged.
        if (imageResource > 0) {
            _currencyTypeImageView.setImageDrawable( getResources().getDrawable(imageResource));
        }

        // set the expedition image
        Drawable expeditionDrawable = ZooVilleEntityUtil.getResourceDrawable(imagePrefix, protoExpedition._storeImageURL, getResources());
        _expeditionImageView.setImageDrawable(expeditionDrawable);

    }

}
