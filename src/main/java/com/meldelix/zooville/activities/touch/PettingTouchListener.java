/*
 * Forwards each tap in the petting minigame to the progress bar held by the play state, whatever
 * was tapped.
 */
package com.meldelix.zooville.activities.touch;

import com.meldelix.mobileville.controller.VilleController;
import com.meldelix.mobileville.renderer.entity.scene.VilleScene;
import com.meldelix.mobileville.renderer.entity.visual.VisualData;
import com.meldelix.mobileville.renderer.touch.listener.BaseVilleTouchListener;
import com.meldelix.zooville.controller.IZooVillePlayState;
import com.meldelix.zooville.visual.minigames.PettingProgressBar;

public class PettingTouchListener extends BaseVilleTouchListener {
    
    public PettingTouchListener(VilleController controller) {
        super(controller);
    }

    public void onClicked(VisualData pVisualData, VilleScene villeScene, float pSceneX, float pSceneY, int pPointerID) {
        // The play state must implement IZooVillePlayState and its bar must be a
        // PettingProgressBar, or the casts throw ClassCastException. A null bar simply drops the
        // tap.
        PettingProgressBar progressBar = (PettingProgressBar)((IZooVillePlayState)this.getController().getPlayState()).getProgressBar();
        
        if (progressBar != null) {
            progressBar.onClicked();
        }
    }
}
