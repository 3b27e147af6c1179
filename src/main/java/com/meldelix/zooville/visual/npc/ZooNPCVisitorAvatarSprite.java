/*
 * Visitor-avatar sprite that loads its meshes and textures from the same NPC folders as
 * ZooNPCSprite. It hands those fixed paths, plus the caller's texture manager, asset manager, mesh
 * cache and buffer manager, to NPCVisitorAvatarSprite. Loading failures surface as IOException
 * from the constructor.
 */
package com.meldelix.zooville.visual.npc;

import com.meldelix.mobile.assets.ZMAssetsManager;
import com.meldelix.mobileville.mesh.MeshAnimationCache;
import com.meldelix.mobileville.proto.ProtoVisual;
import com.meldelix.mobileville.visual.NPCVisitorAvatarSprite;

import java.io.IOException;

import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class ZooNPCVisitorAvatarSprite extends NPCVisitorAvatarSprite {
	/**
	 * Must match ZooNPCSprite's paths for avatars to keep sharing the NPC mesh and texture files.
	 */
	private static final String DIRECTORY_MESHES = "gfx/npcs/meshes/";
	private static final String DIRECTORY_TEXTURES = "gfx/npcs/textures/";

	public ZooNPCVisitorAvatarSprite(float pX, float pY, ProtoVisual protoVisual,
			TextureManager pTextureManager, ZMAssetsManager pZMAssetsManager,
			MeshAnimationCache meshAnimationCache,
			VertexBufferObjectManager pVertexBufferManager) throws IOException {
		super(pX, pY, protoVisual, pTextureManager, pZMAssetsManager,
				meshAnimationCache, DIRECTORY_MESHES, DIRECTORY_TEXTURES, pVertexBufferManager);
	}

}
