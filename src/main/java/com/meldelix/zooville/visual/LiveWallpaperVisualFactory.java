/*
 * Builds the visuals for zoo habitats in the live wallpaper by overriding the habitat hook of
 * ZooVilleVisualFactory. Both branches create a front-facing ZooHabitatVisual and attach it to
 * scene layer 2. Props are created and set on the habitat entity only when the proto entity's
 * minimum asset version is met.
 */
package com.meldelix.zooville.visual;

import com.meldelix.mobile.assets.ZMAssetsManager;
import com.meldelix.mobileville.enums.VisualOrientation;
import com.meldelix.mobileville.proto.ProtoEntity;
import com.meldelix.mobileville.proto.database.ProtoDatabase;
import com.meldelix.mobileville.renderer.entity.scene.VilleScene;
import com.meldelix.mobileville.renderer.entity.visual.Visual;
import com.meldelix.mobileville.renderer.font.VilleFontManager;
import com.meldelix.mobileville.renderer.sprite.SpritesheetManager;
import com.meldelix.zooville.entity.ZooHabitatEntity;
import com.meldelix.zooville.snapshot.SnapshotManager;
import com.meldelix.zooville.visual.habitat.ZooHabitatVisual;

import java.io.IOException;

import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class LiveWallpaperVisualFactory extends ZooVilleVisualFactory
{
    public LiveWallpaperVisualFactory(ZMAssetsManager pAssetsManager, ProtoDatabase pProtoDatabase)
    {
        super(pAssetsManager, pProtoDatabase);
    }

    @Override
    protected Visual<?> createZooHabitatVisual(ZooHabitatEntity pZooHabitatEntity, VilleScene pVilleScene, SpritesheetManager pSpritesheetManager, VilleFontManager pFontManager, ProtoEntity pProtoEntity, ProtoDatabase pProtoDatabase, VertexBufferObjectManager pVertexBufferObjectManager, SnapshotManager snapshotManager) throws IOException
    {
        ZooHabitatVisual visual;
        // When the minimum asset version is not met, the habitat visual is still built the same
        // way, but no props are created.
        if(!pProtoEntity.isMinAssetVersionMet())
        {

            visual = new ZooHabitatVisual(pVilleScene, pZooHabitatEntity, pSpritesheetManager.getTextureManager(), _assetManager, pZooHabitatEntity.getProtoEntity(), VisualOrientation.FRONT, pVertexBufferObjectManager);
            pVilleScene.attachToLayer(visual, 2);

        }
        else
        {            
            visual = new ZooHabitatVisual(pVilleScene, pZooHabitatEntity, pSpritesheetManager.getTextureManager(), _assetManager, pZooHabitatEntity.getProtoEntity(), VisualOrientation.FRONT, pVertexBufferObjectManager);
            pVilleScene.attachToLayer(visual, 2);
            // Props are built from the habitat entity's own proto entity rather than the
            // pProtoEntity parameter, and are stored on the entity through setProps.
            pZooHabitatEntity.setProps(createProps(pZooHabitatEntity.getProtoEntity(), pVilleScene, pSpritesheetManager, pProtoDatabase, pVertexBufferObjectManager));
        }

        // The returned visual is already attached to layer 2 of the scene in both branches.
        return visual;
    }
}
