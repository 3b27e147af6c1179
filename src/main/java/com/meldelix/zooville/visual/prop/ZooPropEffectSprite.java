/*
 * Looping mesh animation for prop effects, with meshes and textures both read from the animal
 * effects folder. After the base sprite is built, the constructor looks up the texture by name in
 * the texture manager's shared map. If it is missing, the constructor loads it from assets and
 * registers it so that later sprites reuse it.
 */
package com.meldelix.zooville.visual.prop;

import com.meldelix.mobile.assets.ZMAssetsManager;
import com.meldelix.mobileville.mesh.MeshAnimationCache;
import com.meldelix.mobileville.proto.ProtoVisual;
import com.meldelix.mobileville.renderer.entity.visual.mesh.MeshEntitySprite;
import com.meldelix.mobileville.renderer.sprite.AssetBitmapTextureCreator;

import java.io.IOException;

import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class ZooPropEffectSprite extends MeshEntitySprite {

	private static final String DIRECTORY_MESHES = "gfx/animals/Effects/";
	private static final String DIRECTORY_TEXTURES = "gfx/animals/Effects/";
	
	public ZooPropEffectSprite(float pX, float pY, ProtoVisual protoVisual,
			TextureManager pTextureManager, ZMAssetsManager pZMAssetsManager,
			MeshAnimationCache meshAnimationCache,
			VertexBufferObjectManager pVertexBufferManager) throws IOException {
		super(pX, pY, protoVisual, pTextureManager, pZMAssetsManager, meshAnimationCache,
				DIRECTORY_MESHES, pVertexBufferManager);
		String textureName = protoVisual.getAnimationTextureName();
		// Holding the manager's lock makes the check-then-add one step for every caller that locks
		// on it, so the same texture name is not loaded and mapped twice.
		synchronized (pTextureManager) {
			if (pTextureManager.hasMappedTexture(textureName)) {
				this.mTexture = pTextureManager.getMappedTexture(textureName);
			} else {
				if (pZMAssetsManager.doesAssetOrCacheFileExist(DIRECTORY_TEXTURES+textureName)) {
					this.mTexture = new AssetBitmapTextureCreator(pTextureManager, pZMAssetsManager, DIRECTORY_TEXTURES+textureName, TextureOptions.BILINEAR).getTexture();
					this.mTexture.load();
					pTextureManager.addMappedTexture(textureName, this.mTexture);
				}
				else {
					// An unknown texture name throws here, after the base sprite has already been
					// constructed.
					throw new IllegalArgumentException("Invalid Texture " + textureName);
				}
			}
		}
		// Effects replay continuously rather than stopping after one pass.
		mMeshAnimationData.setLooping(true);
	}
}
