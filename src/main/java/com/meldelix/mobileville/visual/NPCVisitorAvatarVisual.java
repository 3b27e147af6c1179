/*
 * Visual for a visitor NPC avatar, placed through the scene's world layout and typed to return its
 * NPCVisitorAvatarSprite.
 */
package com.meldelix.mobileville.visual;

import com.meldelix.mobileville.entity.NPCVisitorAvatarEntity;
import com.meldelix.mobileville.renderer.entity.scene.VilleScene;

import java.io.IOException;

import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class NPCVisitorAvatarVisual<D extends NPCVisitorAvatarEntity> extends NPCVisual<D>
{

    public NPCVisitorAvatarVisual(VilleScene villeScene, final D npcAvatarEntity, NPCVisitorAvatarSprite npcSprite, VertexBufferObjectManager vertexBufferObjectManager) throws IOException
    {
        // Only the world layout is taken from the scene; the scene itself is not stored.
        super(npcAvatarEntity, npcSprite
                , villeScene.getWorldLayout()
                , vertexBufferObjectManager);
    }

    @Override
    public NPCVisitorAvatarSprite getSprite()
    {
        // This cast holds because the constructor only accepts an NPCVisitorAvatarSprite.
        return  (NPCVisitorAvatarSprite) super.getSprite();
    }
}
