/*
 * Displays one animal in the zoo rating grid. It shows a name from the animal's subtype and an
 * image chosen by the player's level and by whether genetics data is present, plus a rarity star
 * badge when one applies. All three constructors inflate the same layout. setupForAnimalData
 * resets the image, scale type and badge it shows, so a reused cell does not keep the previous
 * animal's picture.
 */
package com.meldelix.zooville.views.zoorating;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.meldelix.mobile.localization.ZMLocalization;
import com.meldelix.mobileville.entity.Genetics;
import com.meldelix.mobileville.enums.EntitySubAnimalType;
import com.meldelix.mobileville.proto.ProtoEntityLight;
import com.meldelix.zooville.entity.util.ZooVilleEntityUtil;
import com.meldelix.zooville.views.TTFTextView;

import org.andengine.R;

public class ZooRatingAnimalGridCell extends FrameLayout {
	
	public ZooRatingAnimalGridCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		intializeUI();
	}

	public ZooRatingAnimalGridCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		intializeUI();
	}

	public ZooRatingAnimalGridCell(Context context) {
		super(context);
		
		intializeUI();
	}
	
	private static final String TAG = ZooRatingAnimalGridCell.class.getSimpleName();
	
	private ImageView _animalImageView;
	private TTFTextView _animalNameTextView;
	private ImageView _rarityBadgeImageView;
	
	
	private void intializeUI() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.zoo_rating_animal_grid_cell, this, true);
		
		_animalImageView = (ImageView) findViewById(R.id.animal_grid_animal_imageview);
        _animalNameTextView = (TTFTextView) findViewById(R.id.animal_name_textview);
        _rarityBadgeImageView = (ImageView) findViewById(R.id.animal_grid_ribbon_imageview);
	}
	
	/**
	 * animalData pairs an animal's proto with its genetics, which may be null. A null proto only
	 * logs and returns, so the cell keeps whatever it showed before.
	 */
	public void setupForAnimalData(Pair<ProtoEntityLight, Genetics> animalData, int playerLevel, ZMLocalization localization){				
		if(animalData.first == null){
			Log.d(TAG, "ProtoEntity animal is null");
			return;
		}
		
		ProtoEntityLight animal = animalData.first;
		EntitySubAnimalType subtype = animal._subAnimalType;		
		_animalNameTextView.setText(localization.translate("proto_subtypes", subtype.getKey()));
		// The badge is hidden first so a reused cell does not keep one from a previous animal. It
		// is shown again only for animals with genetics whose rarity maps to a nonzero resource.
		_rarityBadgeImageView.setVisibility(View.GONE);				
		
		// Locked means the player's level is below the required level, for example level 4 against
		// a required 5.
		boolean isLocked = playerLevel < animal._requiredLevel;
		
		if (isLocked) {

			_animalImageView.setImageResource(R.drawable.expedition_icon_lock_gold);
			_animalImageView.setScaleType(ScaleType.CENTER);						
			
		} else {
			
			// Without genetics data, a plus icon is shown instead of the animal.
			if(animalData.second == null){
				_animalImageView.setImageResource(R.drawable.ui_plus_green);
				_animalImageView.setScaleType(ScaleType.CENTER);												
			}else{
				Drawable d = ZooVilleEntityUtil.getDrawableForAnimalSubtype(subtype, getContext(), true);
				// The scale type is set in every branch because a reused cell may still carry the
				// other mode.
				_animalImageView.setScaleType(ScaleType.FIT_CENTER);
				_animalImageView.setImageDrawable(d);
				
				int resId = ZooVilleEntityUtil.getRaritySmallStarsResourceIdForRarityType(animal._rarity);
				if(resId != 0){
					_rarityBadgeImageView.setVisibility(View.VISIBLE);
					_rarityBadgeImageView.setImageResource(resId);
				}
			}			
		}
	}
}
