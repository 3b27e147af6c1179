/*
 * Places a prop effect animation on the tile grid. The base visual is set up with the tile
 * position manager, then a ZooPropEffectSprite is created, given z-index -1 and positioned at the
 * bottom centre of the visual.
 */
package com.meldelix.zooville.visual.prop;

import com.meldelix.mobile.assets.ZMAssetsManager;
import com.meldelix.mobileville.mesh.MeshAnimationCache;
import com.meldelix.mobileville.proto.ProtoVisual;
import com.meldelix.mobileville.renderer.entity.scene.VilleScene;
import com.meldelix.mobileville.renderer.entity.visual.mesh.MeshEntityVisual;
import com.meldelix.mobileville.renderer.entity.visual.positionmanager.TilePositionManager;
import com.meldelix.zooville.entity.ZooPropEntity;

import java.io.IOException;

import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class ZooPropEffectVisual extends MeshEntityVisual<ZooPropEntity> {

	public ZooPropEffectVisual(VilleScene pVilleScene, ZooPropEntity pZooPropEntity,
			TextureManager pTextureManager,
			ZMAssetsManager pZMAssetManager, MeshAnimationCache pMeshAnimationCache, ProtoVisual protoVisual,
			VertexBufferObjectManager pVbo) throws IOException {
		super(pZooPropEntity, pVilleScene.getWorldLayout(), pVbo, TilePositionManager.POSITION_MANAGER);
		_sprite = new ZooPropEffectSprite(0, 0, protoVisual, pTextureManager, pZMAssetManager, 
				pMeshAnimationCache, pVbo);
		// Z-index -1 sorts the effect before siblings with a higher index when children are
		// sorted.
		_sprite.setZIndex(-1);
		// A 96x64 visual puts the sprite at (48, 64); updateInternalOffset runs only after the
		// sprite is assigned and placed.
		_sprite.setPosition(getWidth()*0.5f, getHeight());
		updateInternalOffset();
	}
}
