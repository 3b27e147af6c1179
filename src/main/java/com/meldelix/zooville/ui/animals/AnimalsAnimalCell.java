/*
 * Shows one animal: the constructor inflates the cell layout into this RelativeLayout and caches
 * its child views, and setupForEntity fills them from a light proto entity. The entity is stored
 * as the tag of both the cell and its button, so the click listener passed in can tell which
 * animal was tapped. A locked animal shows a black-tinted headshot and a lock icon, and a rarity
 * above UNSPECIFIED adds a small-stars image.
 */
package com.meldelix.zooville.ui.animals;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldelix.mobile.localization.ZMLocalization;
import com.meldelix.mobileville.enums.EntityRarityType;
import com.meldelix.mobileville.enums.EntitySubAnimalType;
import com.meldelix.mobileville.proto.ProtoEntityLight;
import com.meldelix.zooville.entity.util.ZooVilleEntityUtil;

import org.andengine.R;

public class AnimalsAnimalCell extends RelativeLayout
{
	private Button _animalCellButton;
	private TextView _animalNameTextView;
	private ImageView _animalHeadshotImageView;
	private ImageView _animalRarityImageView;
	private ImageView _animalLockImageView;
	
	public AnimalsAnimalCell(Context context, AttributeSet attr) 
	{
        super(context, attr);
        
        LayoutInflater li = LayoutInflater.from(context);
        li.inflate(R.layout.animals_animal_cell, this, true);
        
        // Disable the click Sound
        this.setSoundEffectsEnabled(false);
        
        // Setup UI Variables
        _animalCellButton = (Button)this.findViewById(R.id.animal_cell_button);
        _animalNameTextView = (TextView)this.findViewById(R.id.animal_name_textview);
        _animalHeadshotImageView = (ImageView)this.findViewById(R.id.animal_headshot_imageview);
		_animalLockImageView = (ImageView)this.findViewById(R.id.animal_lock_imageview);
		_animalRarityImageView = (ImageView)this.findViewById(R.id.animal_cell_rarity_imageview);
    }
	
	public void setupForEntity(final ProtoEntityLight protoEntity, EntityRarityType rarityType, OnClickListener clickListener, boolean isLocked, ZMLocalization localizer)
	{
		// A null entity leaves every child view unchanged, including whatever an earlier setup
		// call put there.
		if(protoEntity != null)
		{
			// Load a drawable into Headshot ImageView
			Drawable drawable;
			if (isLocked)
			{
				drawable = ZooVilleEntityUtil.getDrawableForAnimalSubtype(protoEntity._subAnimalType, this.getContext(), false);
				// A locked cell asks for the drawable with the false flag and tints it solid
				// black, giving a silhouette. The unlocked branch clears the filter so that a tint
				// from an earlier locked setup does not carry over.
				_animalHeadshotImageView.setColorFilter(getResources().getColor(android.R.color.black));
			}
			else
			{				
			    drawable = ZooVilleEntityUtil.getDrawableForAnimalSubtype(protoEntity._subAnimalType, this.getContext(), true);
			    _animalHeadshotImageView.setColorFilter(null);
			}
			_animalHeadshotImageView.setImageDrawable(drawable);

            // Set Entity Name
            EntitySubAnimalType subType = protoEntity._subAnimalType;
            this.setTag(protoEntity);
            // The display name comes from the proto_subtypes localization table, keyed by the
            // sub-animal type's key.
            String typeName = localizer.translate("proto_subtypes", subType.getKey());
            _animalNameTextView.setText(typeName);
            
            // Setup the Tag and Click Listener for the Button
            _animalCellButton.setTag(protoEntity);
            _animalCellButton.setOnClickListener(clickListener);
            
            // Lock ImageView
            _animalLockImageView.setVisibility((!isLocked) ? View.GONE : View.VISIBLE);
            
            // Set Rarity ImageResource
            if(rarityType.ordinal() > EntityRarityType.UNSPECIFIED.ordinal())
            {
            	int rarityResourceId = ZooVilleEntityUtil.getRaritySmallStarsResourceIdForRarityType(rarityType);
            	if (rarityResourceId != 0)
            	{
            		_animalRarityImageView.setImageResource(rarityResourceId);
            	}
            }
            else
            {
            	_animalRarityImageView.setImageBitmap(null);
            }
		}
	}
}
