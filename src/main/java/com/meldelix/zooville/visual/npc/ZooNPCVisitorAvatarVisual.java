/*
 * Pairs a visitor avatar entity with its scene visual. The constructor builds a
 * ZooNPCVisitorAvatarSprite at (0, 0) and hands it, along with the scene, the entity and the
 * buffer manager, to NPCVisitorAvatarVisual. The sprite is built as an argument to super, so it is
 * created before the base constructor runs, and an asset failure throws IOException before any
 * visual exists.
 */
package com.meldelix.zooville.visual.npc;

import com.meldelix.mobile.assets.ZMAssetsManager;
import com.meldelix.mobileville.mesh.MeshAnimationCache;
import com.meldelix.mobileville.proto.ProtoVisual;
import com.meldelix.mobileville.renderer.entity.scene.VilleScene;
import com.meldelix.mobileville.visual.NPCVisitorAvatarVisual;

import java.io.IOException;

import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class ZooNPCVisitorAvatarVisual extends
		NPCVisitorAvatarVisual<ZooNPCVisitorAvatarEntity> {

	public ZooNPCVisitorAvatarVisual(VilleScene pVilleScene,
			ZooNPCVisitorAvatarEntity npcEntity, TextureManager pTextureManager,
			ZMAssetsManager pZMAssetManager, MeshAnimationCache meshAnimationCache,
			ProtoVisual protoVisual, VertexBufferObjectManager pVbo) throws IOException {
		super(pVilleScene, npcEntity, new ZooNPCVisitorAvatarSprite(0, 0, protoVisual,
				pTextureManager, pZMAssetManager, meshAnimationCache, pVbo), pVbo);
	}

}
