/*
 * Turns an animal interaction type into the matching progress bar model and on-screen visual, for
 * either petting or cleaning. Both methods are static and return null for any other type, so
 * callers must check the result. The visual method also attaches what it builds to the scene, so
 * callers should not attach it again.
 */
package com.meldelix.zooville.visual.minigames;

import com.meldelix.mobileville.proto.AnimalInteractionType;
import com.meldelix.mobileville.proto.ProtoAnimalInteraction;
import com.meldelix.mobileville.renderer.entity.scene.VilleScene;
import com.meldelix.mobileville.renderer.font.VilleFontManager;
import com.meldelix.mobileville.renderer.sprite.SpritesheetManager;
import com.meldelix.zooville.controller.ZooVilleController;
import com.meldelix.zooville.entity.ZooAnimalEntity;

import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.call.Callback;

public class MinigameFactory {

    public final static String CLEANING_ICON = "mg_emote_sponge.png";

    public MinigameFactory() {}

    public static AnimalInteractionProgressBar createProgressBar(ProtoAnimalInteraction interaction,
                                                ZooAnimalEntity entity,
                                                ZooVilleController controller,
                                                Callback<Void> callback) {
        AnimalInteractionProgressBar progressBar = null;
        // Only PET and CLEAN are mapped. This method reads the type from the interaction, while
        // the visual method takes the type as a separate argument, so the two calls must be given
        // the same type for model and visual to match.
        if (interaction.getType() == AnimalInteractionType.PET) {
            progressBar = new PettingProgressBar(interaction, entity, controller, callback);
        } else if (interaction.getType() == AnimalInteractionType.CLEAN) {
            progressBar = new CleaningProgressBar(interaction, entity, controller, callback);
        }

        return progressBar;
    }

    public static AnimalInteractionProgressBarVisual createProgressBarVisual(AnimalInteractionType interactionType,
                                                                VilleScene villeScene,
                                                                AnimalInteractionProgressBar progressBar,
                                                                SpritesheetManager sm,
                                                                VilleFontManager fo,
                                                                ITextureRegion iconTexture,
                                                                VertexBufferObjectManager pVertexBufferObjectManager) {
        AnimalInteractionProgressBarVisual progressVisual = null;
        if (interactionType == AnimalInteractionType.PET) {
            // PettingProgressBarVisual takes the icon texture before the font manager, which is
            // the reverse of the cleaning constructor's argument order.
            progressVisual = new PettingProgressBarVisual(villeScene, progressBar, sm, iconTexture,
                    fo, pVertexBufferObjectManager);
        } else if (interactionType == AnimalInteractionType.CLEAN) {
            // The iconTexture argument is not used for cleaning; the sponge icon is looked up in
            // the spritesheet under CLEANING_ICON instead.
            progressVisual = new CleaningProgressBarVisual(villeScene, progressBar, sm, fo,
                    sm.getTextureRegion(CLEANING_ICON), pVertexBufferObjectManager);
        }

        if (progressVisual != null) {
            // The visual is placed on layer 10. Nothing is attached when the type was not matched.
            villeScene.attachToLayer(progressVisual, 10);
        }

        return progressVisual;
    }
}
