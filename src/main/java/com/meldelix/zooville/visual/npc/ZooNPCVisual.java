/*
 * Scene visual for a plain NPC. The constructor creates a ZooNPCSprite at (0, 0) and passes it,
 * with the entity, the scene's world layout and the buffer manager, to NPCVisual. Because the
 * sprite is built inside the super call, a loading IOException stops construction.
 */
package com.meldelix.zooville.visual.npc;

import com.meldelix.mobile.assets.ZMAssetsManager;
import com.meldelix.mobileville.entity.NPCEntity;
import com.meldelix.mobileville.mesh.MeshAnimationCache;
import com.meldelix.mobileville.proto.ProtoVisual;
import com.meldelix.mobileville.renderer.entity.scene.VilleScene;
import com.meldelix.mobileville.visual.NPCVisual;

import java.io.IOException;

import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class ZooNPCVisual extends NPCVisual {

	public ZooNPCVisual(VilleScene pVilleScene, NPCEntity npcEntity, TextureManager pTextureManager,
			ZMAssetsManager pZMAssetManager, MeshAnimationCache meshAnimationCache,
			ProtoVisual protoVisual, VertexBufferObjectManager pVbo) throws IOException {
		super(npcEntity, new ZooNPCSprite(0, 0, protoVisual, pTextureManager, pZMAssetManager,
				meshAnimationCache, pVbo), pVilleScene.getWorldLayout(), pVbo);
	}

}
