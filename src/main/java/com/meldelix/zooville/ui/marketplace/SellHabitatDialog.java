/*
 * Shows a frameless full-screen dialog that lists the zoo animals living in one habitat, each with
 * its name, localized rarity, coin and XP sell values and a snapshot image, plus a release button
 * labelled with the animal count and a close button. The habitat survives recreation because
 * onSaveInstanceState stores its entity id, and onCreateView looks it up again through the
 * controller before building any cells. Residents whose proto is not a zoo animal are left out of
 * both the list and the count. Pressing release sells the habitat and completes the current
 * operation in a background task, then closes the dialog at once; close only dismisses.
 */
package com.meldelix.zooville.ui.marketplace;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldelix.mobileville.controller.concurrent.ZAsyncTask;
import com.meldelix.mobileville.entity.Genetics;
import com.meldelix.mobileville.proto.ProtoEntity;
import com.meldelix.zooville.entity.ZooAnimalEntity;
import com.meldelix.zooville.entity.ZooHabitatEntity;
import com.meldelix.zooville.entity.ZooResidentEntity;
import com.meldelix.zooville.snapshot.SnapshotManager;
import com.meldelix.zooville.ui.ShieldedOnClickListener;
import com.meldelix.zooville.ui.ZDialogFragment;
import com.meldelix.zooville.views.TTFTextView;

import java.io.IOException;
import java.util.ArrayList;

import org.andengine.R;

/**
 * Dialog that lists the animals of a habitat and lets the player release them by selling the habitat.
 */
public class SellHabitatDialog extends ZDialogFragment {
    /**
     * This is the tag under which this class can be spawned.
     */
    public static final String TAG = SellHabitatDialog.class.getSimpleName();
    
    /**
     * Internal refs
     */
    private ZooHabitatEntity _habitatEntity;
    
    /**
     * Used when the dialog is spawned for a habitat; the no-arg constructor leaves _habitatEntity
     * null until onCreateView restores it from saved state.
     */
    public SellHabitatDialog(ZooHabitatEntity habitatEntity) {
        super();
        _habitatEntity = habitatEntity;
    }
    
    public SellHabitatDialog() {
        super();
    }
    /**
     * Save instance states
     */
    @Override
    public void onSaveInstanceState(Bundle b) {
        super.onSaveInstanceState(b);
        // Stores -1 when no habitat is held; onCreateView reads the key back with the same -1
        // default and hands it to the controller's getEntity.
        b.putInt("habitatEntityId", _habitatEntity == null ? -1 : _habitatEntity.getEntityId());
    }
    
    /**
     * Sets a frameless full screen style.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.NoAndroidSoundsFullScreen);
    }
    
    /*
     * (non-Javadoc)
     * @see android.support.v4.app.DialogFragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup,
     * android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If being recreated after a kill, retrieve the old state
        if(savedInstanceState != null) {
            // The restore runs before anything reads _habitatEntity, because a recreated fragment
            // comes from the no-arg constructor and would otherwise hold null here.
            _habitatEntity = (ZooHabitatEntity)_controller.getEntity(
                    savedInstanceState.getInt("habitatEntityId", -1));    
        }
        // Inflate our layout for this dialog
        View v = inflater.inflate(R.layout.sell_habitat_dialog_layout, container, false);
        
        TTFTextView titleTextView = (TTFTextView) v.findViewById(R.id.title_text);
        titleTextView.setText(_controller.getLocalizationManager().translate("Main", "ReleaseAnimalsTitle"));
        
        TextView infoTextView = (TextView) v.findViewById(R.id.sell_habitat_info_text);
        infoTextView.setText(_controller.getLocalizationManager().translate("Main", "ReleaseAnimalsPromptLabel"));
        
        // A null habitat or a null resident list both give a count of 0, so no cells are built and
        // the button label receives num = 0.
        ArrayList<ZooResidentEntity> resEntities = _habitatEntity == null ? null : _habitatEntity.getResidentEntities();    
        int resEntitiesCount = resEntities == null ? 0 : resEntities.size();
        int animalCount = 0;
        LinearLayout animalLayout = (LinearLayout)v.findViewById(R.id.animal_cells_layout);         
        // add a view for each animal
        for (int i = 0; i < resEntitiesCount; ++i) {
            ZooResidentEntity curEntity = resEntities.get(i);
            // The cast below relies on this check. For example, 3 residents of which 2 are animals
            // give 2 cells and animalCount 2.
            if(curEntity.getProtoEntity().isZooAnimal()) {                
                View curView = buildAnimalCell((ZooAnimalEntity)curEntity);
                animalLayout.addView(curView);
                ++animalCount;
            }
        }
        
        Button sellButton = (Button) v.findViewById(R.id.sell_button);
        // The "num" placeholder in the translated label is filled with the number of animal cells
        // just added.
        sellButton.setText(_controller.getLocalizationManager().translate("Main", "ReleaseAnimalsButtonLabel", "num", animalCount));
        sellButton.setOnClickListener(new SellButtonClickListener());
        
        View cancelButton = v.findViewById(R.id.close_button);        
        cancelButton.setOnClickListener(new CancelButtonClickListener());
        // Runs after the loop, by which point buildAnimalCell has queued one snapshot for each
        // animal cell.
        getSnapshotsAsync();
        return v;
    }
    
    /**
     * Sets up the animals display.
     */
    protected void setupAnimals() {
        // Repeats the cell loop of onCreateView against the stored _view, without counting; every
        // call appends another cell per animal to animal_cells_layout.
        ArrayList<ZooResidentEntity> resEntities = _habitatEntity == null ? null : _habitatEntity.getResidentEntities();
        
        int resEntitiesCount = resEntities == null ? 0 : resEntities.size();
        LinearLayout animalLayout = (LinearLayout)_view.findViewById(R.id.animal_cells_layout);
        for (int i = 0; i < resEntitiesCount; ++i) {
            ZooResidentEntity curEntity = resEntities.get(i);
            if(curEntity.getProtoEntity().isZooAnimal()) {
                View curView = buildAnimalCell((ZooAnimalEntity)curEntity);
                animalLayout.addView(curView);
            }
        }
    }
    
    /**
     * Builds the cell view showing one animal with its rarity and sell values.
     */
    private View buildAnimalCell(ZooAnimalEntity animal) {
        // Inflated without a parent, so the cell gets default layout params when the caller adds
        // it to the animal layout.
        View animalCell = View.inflate(getActivity(), R.layout.sell_habitat_animal_cell_layout, null);
        
        ImageView animalImageView = (ImageView) animalCell.findViewById(R.id.sell_habitat_animal_image);
                   
        TextView animalNameTextView = (TextView) animalCell.findViewById(R.id.sell_habitat_animal_name_text);        
        TextView animalRarityTextView = (TextView) animalCell.findViewById(R.id.sell_habitat_animal_rarity_text);
        TextView animalCoinValue = (TextView) animalCell.findViewById(R.id.sell_habitat_animal_coin_text);
        TextView animalXpValue = (TextView) animalCell.findViewById(R.id.sell_habitat_animal_xp_text);
        
        // The rarity key from the animal's proto is translated from the "Main" table, so the cell
        // shows localized text rather than the key.
        String rarity = _controller.getLocalizationManager().translate("Main", animal.getProtoEntity()._rarity.getKey());
        
        animalNameTextView.setText(animal.getName());
        animalCoinValue.setText(Integer.toString(animal.getProtoEntity()._goldSellValue));
        animalXpValue.setText(Integer.toString(animal.getProtoEntity()._xpSellValue));
        animalRarityTextView.setText(rarity);        
        
        // Queue the snapshot for the animal's image
        queueSnapshot(animal.getProtoEntity(), animalImageView, animal.getGenetics(), true, false, false);
        return animalCell;
    }
    
    /**
     * Only closes the dialog; nothing is sold.
     */
    protected void handleCancelAction() {
        this.dismiss();        
    }
    
    /**
     * Sells the habitat on a worker thread and closes the dialog.
     */
    protected void handleSellAction() {
        // The sale and completeCurrentOperation run in this order inside doInBackground, so the
        // operation is completed only after sellEntity has returned.
        ZAsyncTask<Void, Void, Void> task = new ZAsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                _controller.sellEntity(_habitatEntity);
                _controller.getOperationStack().completeCurrentOperation(1);
                return null;                
            }
        };
        executeTask(task, true);
        // Dismisses right after handing off the task, so the dialog closes without waiting for the
        // sale to finish.
        this.dismiss();
    }
    
    /**
     * Prepares the snapshot request
     * @param proto The proto we're building a snapshot for
     * @param genetics The genetics array for this request
     * @param overlay Passed on to the snapshot manager
     */
    @Override
    protected Object prepareForSnapshot(ProtoEntity proto, Genetics genetics, boolean overlay)
            throws IOException {
        
       // Returns null when no snapshot manager is available; otherwise it delegates with the
       // controller's proto database and the given overlay flag, and the genetics argument is not
       // used.
       SnapshotManager snapMgr = getSnapshotManager();
       Object preparedSnapshot = null;        
       if (snapMgr != null) {
           preparedSnapshot = snapMgr.prepareForSnapshot(proto, _controller.getProtoDatabase(), false, overlay);
       }
       return preparedSnapshot;
    }
    
    /**
     * Selling the habitat
     */
    private class SellButtonClickListener extends ShieldedOnClickListener {
        /**
         * ShieldedOnClickListener routes clicks here; the release button leads to
         * handleSellAction.
         */
        @Override
        public void onClickImpl(View v) {
            handleSellAction();
        }
    }
    
    /**
     * Closing the dialog
     */
    private class CancelButtonClickListener extends ShieldedOnClickListener {
        @Override
        public void onClickImpl(View v) {
            handleCancelAction();
            
        }
    }
}
