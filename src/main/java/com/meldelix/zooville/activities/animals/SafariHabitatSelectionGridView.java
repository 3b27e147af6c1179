/*
 * Draws one habitat cell in the selection grid: its icon and name, plus a lock image, unlock text
 * and a tint over the icon when the player's level is below the habitat's required level. Each
 * constructor inflates the same cell layout into this view and caches its subviews.
 * setUpForHabitat then binds a habitat and keeps it as the view's tag, which the dialog's click
 * handler reads back.
 */
package com.meldelix.zooville.activities.animals;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.meldelix.mobileville.proto.ProtoEntity;
import com.meldelix.zooville.controller.ZooVilleController;
import com.meldelix.zooville.entity.util.ZooVilleEntityUtil;
import com.meldelix.zooville.views.TTFTextView;

import org.andengine.R;

public class SafariHabitatSelectionGridView extends RelativeLayout {

    private TTFTextView _habitatNameTextView;
    private ImageView   _habitatImageView;
    private ImageView   _lockedImageView;
    private TTFTextView _unlockTextView;

    public SafariHabitatSelectionGridView(Context context) {
        super(context);
        intializeUI();
    }

    public SafariHabitatSelectionGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        intializeUI();
    }

    public SafariHabitatSelectionGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        intializeUI();
    }

    private void intializeUI(){
        // Inflating into this view with attachToRoot true lets the findViewById calls below find
        // the layout's children.
        LayoutInflater.from(getContext()).inflate(R.layout.expedition_habitat_grid_cell, this, true);

        _habitatImageView = (ImageView)findViewById(R.id.expedition_habitat_cell_habitat_imageview);
        _lockedImageView = (ImageView)findViewById(R.id.expedition_habitat_cell_locked_imageview);
        _habitatNameTextView = (TTFTextView)findViewById(R.id.expedition_habitat_cell_name_textview);
        _unlockTextView = (TTFTextView)findViewById(R.id.expedition_habitat_cell_unlock_textview);
    }

    public void setUpForHabitat(ProtoEntity habitat, ZooVilleController controller){
        boolean isLocked = false;
        // A cell is locked only when the requirement is strictly above the player's level, which
        // matches the check in the dialog's click listener.
        if (habitat.getRequiredLevel() > controller.getLevel()){
            isLocked = true;
        }

        //keep a link to the proto habitat here
        setTag(habitat);

        _habitatImageView.setImageDrawable( ZooVilleEntityUtil.getResourceDrawable("expedition_icons_", habitat.getIcon(), getResources()));
        _habitatNameTextView.setText(habitat.getProtoName());
        _lockedImageView.setVisibility(isLocked ? View.VISIBLE : View.GONE);

        // setup the locked text
        _unlockTextView.setVisibility(isLocked ? View.VISIBLE : View.GONE);

        if (isLocked){
            String unlockText = controller.getLocalizationManager().translate("Main", "HabitatsUnlockNeeded", "levelNumber", habitat.getRequiredLevel());
            _unlockTextView.setText(unlockText);
            // Tints the icon with the lock colour; the else branch clears the tint so a recycled
            // cell that was locked doesn't keep it.
            _habitatImageView.setColorFilter(getResources().getColor(R.color.expedition_lock_alpha));
        }
        else{
            _habitatImageView.setColorFilter(null);
        }

    }
}
