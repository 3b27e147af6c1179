/*
 * Draws a nest entity as a sprite placed through the world layout, with six sparkle sprites drawn
 * over it. The sparkles sit in their own container, which is not attached as a child here. The
 * draw override renders that container right after the base sprite, and the update override
 * advances it with the same elapsed time. Both overrides must stay in place for the sparkles to
 * appear and animate.
 */
package com.meldelix.zooville.visual.nest;

import com.meldelix.mobileville.proto.ProtoVisual;
import com.meldelix.mobileville.renderer.entity.scene.VilleScene;
import com.meldelix.mobileville.renderer.entity.visual.SpriteVisual;
import com.meldelix.mobileville.renderer.entity.visual.positionmanager.WorldLayoutPositionManager;
import com.meldelix.mobileville.renderer.sprite.SpritesheetManager;
import com.meldelix.zooville.entity.ZooNestEntity;
import com.meldelix.zooville.visual.ZooVilleSpriteFactory;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.opengl.util.GLState;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class ZooNestVisual extends SpriteVisual<ZooNestEntity> {
	/**
	 * Holds the sparkles apart from the visual's own children, so they are drawn and updated only
	 * by the two overrides below.
	 */
	private IEntity sparkles = new Entity();
	
	public ZooNestVisual(VilleScene pVilleScene, ZooNestEntity pZooNestEntity,
			SpritesheetManager pSpriteSheetManager, ProtoVisual protoVisual,
			VertexBufferObjectManager vbo) {
		super(pZooNestEntity, pVilleScene.getWorldLayout(), pSpriteSheetManager,
				vbo, WorldLayoutPositionManager.POSITION_MANAGER, protoVisual);

		// Offsets are pixels from the visual's origin, mostly negative y, and each sparkle gets a
		// different float argument from 0.0 to 1.2.
		sparkles.attachChild(ZooVilleSpriteFactory.createSparkle(pSpriteSheetManager, -3, -39, 0.0f, vbo));
		sparkles.attachChild(ZooVilleSpriteFactory.createSparkle(pSpriteSheetManager, -27, -48, 0.3f, vbo));
		sparkles.attachChild(ZooVilleSpriteFactory.createSparkle(pSpriteSheetManager, -39, -27, 0.6f, vbo));
		sparkles.attachChild(ZooVilleSpriteFactory.createSparkle(pSpriteSheetManager, 6, -11, 0.8f, vbo));
		sparkles.attachChild(ZooVilleSpriteFactory.createSparkle(pSpriteSheetManager, 33, -37, 1.0f, vbo));
		sparkles.attachChild(ZooVilleSpriteFactory.createSparkle(pSpriteSheetManager, 30, -80, 1.2f, vbo));
        // Shifts the sprite left by half its width and up by its full height, so the anchor sits
        // at the bottom centre; a 64x48 sprite gets an offset of (-32, -48).
        setInternalOffset(-this.getWidth()*0.5f, -this.getHeight());
	}
	
	@Override
	protected void onManagedDraw(GLState pGLState, Camera pCamera) {
		super.onManagedDraw(pGLState, pCamera);

        // Drawn after super so the sparkles appear on top of the nest.
        draw(sparkles, pGLState, pCamera);
	}
	
	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		super.onManagedUpdate(pSecondsElapsed);
		sparkles.onUpdate(pSecondsElapsed);
	}
}
