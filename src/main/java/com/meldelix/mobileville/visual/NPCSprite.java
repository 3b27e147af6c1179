/*
 * Mesh-animated NPC sprite built from a ProtoVisual, with its animation set to loop so it repeats
 * continuously.
 */
package com.meldelix.mobileville.visual;

import com.meldelix.mobile.assets.ZMAssetsManager;
import com.meldelix.mobileville.mesh.MeshAnimationCache;
import com.meldelix.mobileville.proto.ProtoVisual;
import com.meldelix.mobileville.renderer.entity.visual.mesh.MeshEntitySprite;

import java.io.IOException;

import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class NPCSprite extends MeshEntitySprite {
    public NPCSprite(final float x, final float y, final ProtoVisual foundationAvatarProto,
                     TextureManager textureManager,
                     ZMAssetsManager pZMAssetsManager,
                     MeshAnimationCache meshCache,
                     String meshDirectory,
                     String textureDirectory,
                     VertexBufferObjectManager vertexBufferObjectManager)
            throws IOException {
        // The animation texture name is read from the proto, so the proto must not be null. Asset
        // loading in the superclass can raise IOException.
        super(x, y, foundationAvatarProto, textureManager, pZMAssetsManager, meshCache, meshDirectory, textureDirectory, foundationAvatarProto.getAnimationTextureName(), vertexBufferObjectManager);
        // Set after the superclass has built mMeshAnimationData, so the animation repeats instead
        // of stopping after one pass.
        mMeshAnimationData.setLooping(true);
    }
}
