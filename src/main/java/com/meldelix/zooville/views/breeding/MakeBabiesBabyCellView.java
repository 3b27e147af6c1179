/*
 * Builds one selectable baby option on the breeding screen, showing a rarity image and label plus
 * a coin price and an optional love potion price. The constructor inflates the layout and caches
 * its child views, so the setters can be called in any order afterwards. The setters keep a cached
 * cost and the displayed text in step, and the getters return the stored costs.
 */
package com.meldelix.zooville.views.breeding;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldelix.mobile.localization.ZMLocalization;
import com.meldelix.mobileville.enums.EntityRarityType;

import org.andengine.R;

public class MakeBabiesBabyCellView extends RelativeLayout
{
    // Local references
    private ZMLocalization _localizer;

    // UI references
    private ImageView _rarityTypeImage;
    private TextView _rarityTypeText;
    private TextView _babyText;
    private TextView _currency1Amount;
    private TextView _currency2Amount;
    private ImageView _currency2Icon;
    /**
     * Both costs stay at 0 until their setters run, and the setters never store a negative value.
     */
    private int _coinsCost;
    private int _lovePotsCost;
    
    public MakeBabiesBabyCellView(Context context, ZMLocalization localization)
    {
        super(context);

        // inflate the layout
        LayoutInflater infl = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        infl.inflate(R.layout.breeding_make_babies_baby_cell_layout, this);
        
        _localizer = localization;
        
        _babyText = (TextView)findViewById(R.id.breeding_make_babies_baby_cell_rarity_text_baby);
        _rarityTypeText = (TextView)findViewById(R.id.breeding_make_babies_baby_cell_rarity_text);
        _rarityTypeImage = (ImageView)findViewById(R.id.breeding_make_babies_baby_cell_rarity_image);
        _currency1Amount = (TextView)findViewById(R.id.breeding_make_babies_baby_cell_currency1_amount);
        _currency2Amount = (TextView)findViewById(R.id.breeding_make_babies_baby_cell_currency2_amount);
        _currency2Icon = (ImageView)findViewById(R.id.breeding_make_babies_baby_cell_currency2_icon);
        
        _babyText.setText(_localizer.translate("Main","BreedBaby"));
    }
    
    public void setRarity(EntityRarityType type)
    {
        // Every branch below assigns a drawable, so this initial 0 is never shown.
        int coinResourceId = 0;
        String rarityName;
        
        // Each rarity gets its own image, localized label and text colour.
        if (type == EntityRarityType.COMMON)
        {
            coinResourceId = R.drawable.breed_cell_common;
            rarityName = _localizer.translate("Main","BreedCommon");
            _rarityTypeText.setTextColor(getResources().getColor(R.color.text_black_alpha));
        }
        else if (type == EntityRarityType.UNCOMMON)
        {
            coinResourceId = R.drawable.breed_cell_uncommon;
            rarityName = _localizer.translate("Main","BreedUncommon");
            _rarityTypeText.setTextColor(getResources().getColor(R.color.text_rarity_uncommon));
        }
        else if (type == EntityRarityType.RARE)
        {
            coinResourceId = R.drawable.breed_cell_rare;
            rarityName = _localizer.translate("Main","BreedRare");
            _rarityTypeText.setTextColor(getResources().getColor(R.color.text_rarity_rare));
        }
        else if (type == EntityRarityType.EPIC)
        {
            // EPIC uses the "BreedUber" translation key rather than a key named after the enum
            // value.
            coinResourceId = R.drawable.breed_cell_epic;
            rarityName = _localizer.translate("Main","BreedUber");
            _rarityTypeText.setTextColor(getResources().getColor(R.color.text_rarity_epic));
        }
        else
        {
            coinResourceId = R.drawable.breed_cell_common;
            rarityName = _localizer.translate("Main","BreedRandom");
            _rarityTypeText.setTextColor(getResources().getColor(R.color.text_rarity_unspecified));
        }

        _rarityTypeImage.setImageResource(coinResourceId);
        _rarityTypeText.setText(rarityName);
    }
    
    public int getCoinsCost()
    {
    	return _coinsCost;
    }
    
    public void setCoinsCost(int coinsCost)
    {
    	// Zero or negative input is stored as 0, and the amount stays visible. For example,
    	// setCoinsCost(-5) stores 0 and displays "0", while setCoinsCost(120) stores 120 and
    	// displays "120".
    	if (coinsCost>0)
    	{
    		_coinsCost = coinsCost;
    	}
    	else
    	{
    		_coinsCost = 0;
    		// TODO: hide coin cost or make text call out that this is free
    	}
    	_currency1Amount.setText(Integer.toString(_coinsCost));
    }

    public int getLovePotionsCost()
    {
    	return _lovePotsCost;
    }
    
    public void setLovePotionsCost(int lovePotsCost)
    {
    	// Unlike the coin price, the love potion icon and amount are shown only for a positive
    	// cost. For example, 3 shows "3" with its icon.
    	if (lovePotsCost>0)
    	{
    		_lovePotsCost = lovePotsCost;
    		_currency2Amount.setText(Integer.toString(lovePotsCost));
    		_currency2Icon.setVisibility(View.VISIBLE);
        	_currency2Amount.setVisibility(View.VISIBLE);
    	}
    	else
    	{
    		// The amount text is not rewritten here, but it is hidden along with the icon.
    		_lovePotsCost = 0;
    		_currency2Icon.setVisibility(View.GONE);
        	_currency2Amount.setVisibility(View.GONE);
    		// TODO: hide lovepots cost or make text call out that this is free
    	}
    }
}
