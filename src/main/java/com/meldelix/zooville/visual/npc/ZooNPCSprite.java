/*
 * Ties the shared NPC sprite loading to the zoo's NPC asset folders. The constructor passes fixed
 * mesh and texture directories to NPCSprite along with the caller's arguments, and any IOException
 * from loading reaches the caller.
 */
package com.meldelix.zooville.visual.npc;

import com.meldelix.mobile.assets.ZMAssetsManager;
import com.meldelix.mobileville.mesh.MeshAnimationCache;
import com.meldelix.mobileville.proto.ProtoVisual;
import com.meldelix.mobileville.visual.NPCSprite;

import java.io.IOException;

import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class ZooNPCSprite extends NPCSprite {

	/**
	 * The same two folders are used by ZooNPCVisitorAvatarSprite, so plain NPCs and visitor
	 * avatars read from one asset set.
	 */
	private static final String DIRECTORY_MESHES = "gfx/npcs/meshes/";
	private static final String DIRECTORY_TEXTURES = "gfx/npcs/textures/";
	
	public ZooNPCSprite(float pX, float pY, ProtoVisual protoVisual,
			TextureManager pTextureManager, ZMAssetsManager pZMAssetsManager,
			MeshAnimationCache meshAnimationCache,
			VertexBufferObjectManager pVertexBufferManager) throws IOException {
		super(pX, pY, protoVisual, pTextureManager, pZMAssetsManager, meshAnimationCache,
				DIRECTORY_MESHES, DIRECTORY_TEXTURES, pVertexBufferManager);
	}
}
