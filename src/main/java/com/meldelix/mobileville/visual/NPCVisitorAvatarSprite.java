/*
 * Sprite type for visitor NPC avatars; it adds nothing to NPCSprite, so construction and the
 * looping animation are inherited. NPCVisitorAvatarVisual takes and returns this exact type.
 */
package com.meldelix.mobileville.visual;

import com.meldelix.mobile.assets.ZMAssetsManager;
import com.meldelix.mobileville.mesh.MeshAnimationCache;
import com.meldelix.mobileville.proto.ProtoVisual;

import java.io.IOException;

import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class NPCVisitorAvatarSprite extends NPCSprite {
    public NPCVisitorAvatarSprite(final float x, final float y, ProtoVisual proto,
                                  TextureManager textureManager, ZMAssetsManager pZMAssetsManager,
                                  MeshAnimationCache meshCache, String meshDirectory,
                                  String textureDirectory, VertexBufferObjectManager vertexBufferObjectManager) throws IOException
    {
        // Every argument is passed on unchanged; NPCSprite reads the texture name from the proto.
        super(x, y, proto, textureManager, pZMAssetsManager, meshCache, meshDirectory, textureDirectory,vertexBufferObjectManager);
    }
}
