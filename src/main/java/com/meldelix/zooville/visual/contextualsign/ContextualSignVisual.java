/*
 * Draws a contextual sign as a two-frame tiled sprite with a shadow, scaled to 0.6. update copies
 * the sign's state into the tile index. Each frame, the visual also watches the sign's sparkle
 * flag: it builds a sparkle group on the sprite when the flag turns on, detaches the group when
 * the flag turns off, and advances the group with the frame time while it exists.
 */
package com.meldelix.zooville.visual.contextualsign;

import com.meldelix.mobileville.renderer.entity.scene.VilleScene;
import com.meldelix.mobileville.renderer.entity.visual.SpriteVisual;
import com.meldelix.mobileville.renderer.entity.visual.positionmanager.WorldLayoutPositionManager;
import com.meldelix.mobileville.renderer.sprite.SpritesheetManager;
import com.meldelix.zooville.visual.ZooVilleSpriteFactory;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class ContextualSignVisual extends SpriteVisual<ContextualSign>
{

	private static final float CONTEXT_SIGN_SCALE = 0.6f;
	private static final int SHADOW_SIZE = 4;
	private static final int TILEINDEX_ADD_MATE = 0;
	private static final int TILEINDEX_UPGRADE = 1;
	
	private IEntity _sparkleSpriteGroup;
	private final SpritesheetManager _spritesheetManager;

	public ContextualSignVisual(VilleScene pVilleScene, ContextualSign pSign, SpritesheetManager pSpritesheetManager, VertexBufferObjectManager pVertexBufferObjectManager)
	{
		super(pSign, pVilleScene.getWorldLayout(), pSpritesheetManager, pVertexBufferObjectManager, WorldLayoutPositionManager.POSITION_MANAGER, "prop_addmate.png", "prop_babyMoveOut.png");
		_spritesheetManager = pSpritesheetManager;

		// Uses the unscaled width and height, because the scale is only set afterwards.
		this.setInternalOffset(-this.getWidth() * .5f, -this.getHeight());
		this.setShadowSprite(ZooVilleSpriteFactory.createShadow(pSpritesheetManager, SHADOW_SIZE, pVertexBufferObjectManager));
		this.setScale(CONTEXT_SIGN_SCALE);
	}

	@Override
	public TiledSprite getSprite()
	{
		return (TiledSprite)super.getSprite();
	}

	@Override
	protected void onManagedUpdate(float pSecondsElapsed)
	{
		super.onManagedUpdate(pSecondsElapsed);
		
		ContextualSign sign = this.getData();
		// Testing the group reference as well as the flag means the group is built once when
		// sparkling starts and removed once when it stops, not rebuilt every frame.
		if (sign.isSparkling() && _sparkleSpriteGroup == null)
		{
			this.createAndAttachSparkle();
		}
		else if (!sign.isSparkling() && _sparkleSpriteGroup != null)
		{
			_sparkleSpriteGroup.detachSelf();
			_sparkleSpriteGroup = null;
		}
		
		if (_sparkleSpriteGroup != null)
		{
			_sparkleSpriteGroup.onUpdate(pSecondsElapsed);
		}
	}

	public void update()
	{
		ContextualSign sign = getData();
		
		// IDLE sets no tile and leaves the current frame as it is. The sign is hidden in that
		// state anyway, because ContextualSign.update sets it gone unless UPGRADE or ADD_MATE was
		// chosen.
		if (sign._state == ContextualSign.HabitatContextualState.ADD_MATE)
		{
			getSprite().setCurrentTileIndex(TILEINDEX_ADD_MATE);
		}
		else if (sign._state == ContextualSign.HabitatContextualState.UPGRADE)
		{
			getSprite().setCurrentTileIndex(TILEINDEX_UPGRADE);
		}
	}
	
	/**
	 * Collects four sparkles under one Entity so they can be added and removed together. Each
	 * sparkle gets its own pair of numbers and a last value stepping 0, 0.3, 0.6, 0.9. The group
	 * hangs off the sprite, so it moves with the sprite.
	 */
	private void createAndAttachSparkle()
	{
		_sparkleSpriteGroup = new Entity();
		_sparkleSpriteGroup.attachChild(ZooVilleSpriteFactory.createSparkle(_spritesheetManager, 8, 14, 0, _vertexBufferObjectManager));
		_sparkleSpriteGroup.attachChild(ZooVilleSpriteFactory.createSparkle(_spritesheetManager, 61, 11, 0.3f, _vertexBufferObjectManager));
		_sparkleSpriteGroup.attachChild(ZooVilleSpriteFactory.createSparkle(_spritesheetManager, 33, 54, 0.6f, _vertexBufferObjectManager));
		_sparkleSpriteGroup.attachChild(ZooVilleSpriteFactory.createSparkle(_spritesheetManager, 33, 13, 0.9f, _vertexBufferObjectManager));
		_sprite.attachChild(_sparkleSpriteGroup);
	}
}
