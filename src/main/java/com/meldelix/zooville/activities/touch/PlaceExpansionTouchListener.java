/*
 * Moves the expansion being placed to the land expansion under a tap. The tap's scene point is
 * turned into a grid cell and then into expansion indices. Only an in-bounds expansion that the
 * controller allows buying moves the play state's visual; any other tap changes nothing.
 */
package com.meldelix.zooville.activities.touch;

import com.meldelix.mobileville.controller.VilleController;
import com.meldelix.mobileville.renderer.entity.scene.VilleScene;
import com.meldelix.mobileville.renderer.entity.visual.VisualData;
import com.meldelix.mobileville.renderer.touch.listener.BaseVilleTouchListener;
import com.meldelix.mobileville.world.bounds.IWorldBounds;
import com.meldelix.mobileville.world.layout.IWorldLayout;

public class PlaceExpansionTouchListener extends BaseVilleTouchListener {
    
    public PlaceExpansionTouchListener(VilleController controller) {
        super(controller);
    }

    public void onClicked(VisualData pVisualData, VilleScene villeScene, float pSceneX, float pSceneY, int pPointerID) {
        VilleController controller = this.getController();
        IWorldLayout worldLayout = villeScene.getWorldLayout();
        int x = worldLayout.getGridXFromSceneCoordinates(pSceneX, pSceneY);
        int y = worldLayout.getGridYFromSceneCoordinates(pSceneX, pSceneY);
        
        IWorldBounds worldBounds = worldLayout.getWorldBounds();
        int expansionX = worldBounds.getExpansionXFromGridX(x);
        int expansionY = worldBounds.getExpansionYFromGridY(y);
        
        if (worldBounds.isExpansionInBounds(expansionX, expansionY)) {
            if (controller.canBuyExpansion(expansionX, expansionY)) {
                // Converting back from expansion indices snaps the visual to the expansion's grid
                // position rather than the tapped cell. Taps anywhere inside one expansion
                // therefore give the same position.
                x = worldBounds.getGridXFromExpansionX(expansionX);
                y = worldBounds.getGridYFromExpansionY(expansionY);
                controller.getPlayState().getVisualData().setGridPosition(x, y);
            }
        }
    }
}
