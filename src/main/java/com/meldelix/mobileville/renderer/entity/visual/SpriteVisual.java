/*
 * A Visual drawn from one main sprite plus an optional shadow sprite. The constructors resolve a
 * texture region from the sprite sheet manager in one of several ways: by name, by the proto
 * header tag plus ".png", or by taking a region directly. They then build a plain, diamond or
 * tiled sprite at the local origin. Each update copies the data's horizontal flip onto the sprite.
 * Repositioning puts the sprite at the local bounds' top-left, centers the shadow beneath it on
 * the ground-level projection, and shrinks the shadow as that projection grows. Drawing goes
 * shadow first, then sprite, then footprint.
 */
package com.meldelix.mobileville.renderer.entity.visual;

import com.meldelix.mobileville.proto.ProtoVisual;
import com.meldelix.mobileville.renderer.entity.visual.positionmanager.IVisualPositionManager;
import com.meldelix.mobileville.renderer.sprite.SpritesheetManager;
import com.meldelix.mobileville.world.layout.IWorldLayout;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.sprite.DiamondSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.util.GLState;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.IDisposable;
import org.andengine.util.color.Color;

public class SpriteVisual<D extends VisualData> extends Visual<D>
{
	// ==================================== 
	//	VARIABLES 
	// ==================================== 

	protected Sprite _sprite;
	protected Sprite _shadowSprite;
	/**
	 * The flip state last applied to _sprite; it is compared against the data's flip on each
	 * update.
	 */
	protected boolean				   		_isFlippedHorizontal = false;
	protected SpritesheetManager _spritesheetManager;

	/**
	 * The shadow's own scale, captured when it is set; it is the base that the height-based
	 * shrinking multiplies.
	 */
	protected float					   				_shadowScaleX		 = 1;
	protected float					   				_shadowScaleY		 = 1;

	/**
	 * The main constructor: the size comes from the arguments, and a diamond flag selects
	 * DiamondSprite instead of Sprite.
	 */
	public SpriteVisual(D pVisualData, IWorldLayout worldLayout, SpritesheetManager pSpritesheetManager, VertexBufferObjectManager pVertexBufferObjectManager
			, IVisualPositionManager pVisualPositionManager, ITextureRegion pTextureRegion, float pWidth, float pHeight, boolean pDiamond)
	{
		super(pVisualData, worldLayout, pVertexBufferObjectManager, pVisualPositionManager);
		_spritesheetManager = pSpritesheetManager;

		if (pTextureRegion == null)
		{
			throw new IllegalArgumentException("pTextureRegion must not be null!");
		}
		else
		if (pDiamond)
		{
			_sprite = new DiamondSprite(0,
					0,
					pWidth,
					pHeight,
					pTextureRegion,
					pVertexBufferObjectManager);
		}
		else
		{
			_sprite = new Sprite(0,
					0,
					pWidth,
					pHeight,
					pTextureRegion,
					pVertexBufferObjectManager);
		}
	}

	public SpriteVisual(D pVisualData, IWorldLayout worldLayout, SpritesheetManager pSpritesheetManager, VertexBufferObjectManager pVertexBufferObjectManager
			, IVisualPositionManager pVisualPositionManager, String ... pSpriteNames)
	{
		super(pVisualData, worldLayout, pVertexBufferObjectManager, pVisualPositionManager);
		_spritesheetManager = pSpritesheetManager;

		// Several names are looked up as one tiled region, and the TiledSprite takes its size from
		// that region.
		ITiledTextureRegion tiledTextureRegion = pSpritesheetManager.getTextureRegion(pSpriteNames);
		if (tiledTextureRegion == null)
		{
			throw new IllegalArgumentException("tiledTextureRegion must not be null!");
		}
		else
		{
			_sprite = new TiledSprite(0, 0, tiledTextureRegion, pVertexBufferObjectManager);
		}
	}

	public SpriteVisual(D pVisualData, IWorldLayout worldLayout, SpritesheetManager pSpritesheetManager, VertexBufferObjectManager pVertexBufferObjectManager
			, IVisualPositionManager pVisualPositionManager, String pSpriteName)
	{
		this(pVisualData, worldLayout, pSpritesheetManager, pVertexBufferObjectManager, pVisualPositionManager, pSpritesheetManager.getTextureRegion(pSpriteName));
	}

	public SpriteVisual(D pVisualData, IWorldLayout worldLayout, SpritesheetManager pSpritesheetManager, VertexBufferObjectManager pVertexBufferObjectManager
			, IVisualPositionManager pVisualPositionManager, ProtoVisual pProtoVisual)
	{
		// The region name is the proto's header tag with ".png" appended; for example, tag "tree"
		// looks up "tree.png".
		this(pVisualData, worldLayout, pSpritesheetManager, pVertexBufferObjectManager, pVisualPositionManager, pSpritesheetManager.getTextureRegion(pProtoVisual._headerTag + ".png"));
	}

	public SpriteVisual(D pVisualData, IWorldLayout worldLayout, SpritesheetManager pSpritesheetManager, VertexBufferObjectManager pVertexBufferObjectManager
			, IVisualPositionManager pVisualPositionManager, ITextureRegion pTextureRegion)
	{
		this(pVisualData, worldLayout, pSpritesheetManager, pVertexBufferObjectManager, pVisualPositionManager, pTextureRegion, false);
	}

	public SpriteVisual(D pVisualData, IWorldLayout worldLayout, SpritesheetManager pSpritesheetManager, VertexBufferObjectManager pVertexBufferObjectManager
			, IVisualPositionManager pVisualPositionManager, ITextureRegion pTextureRegion, boolean pDiamond)
	{
		// With no explicit size, the sprite takes the texture region's own width and height.
		this(pVisualData, worldLayout, pSpritesheetManager, pVertexBufferObjectManager, pVisualPositionManager, pTextureRegion, pTextureRegion.getWidth(), pTextureRegion.getHeight(), pDiamond);
	}

	public Sprite getSprite()
	{
		return _sprite;
	}

	public void setShadowSprite(Sprite pShadowSprite)
	{
		// Passing the same instance again does nothing. Passing null clears the shadow without
		// repositioning anything.
		if(pShadowSprite != _shadowSprite)
		{
			_shadowSprite = pShadowSprite;
			if (_shadowSprite != null)
			{
				// Whatever scale the new shadow has now becomes the full-size reference for later
				// shrinking.
				_shadowScaleX = _shadowSprite.getScaleX();
				_shadowScaleY = _shadowSprite.getScaleY();
				updateInternalPositions();
			}
		}
	}
	
	@Override
	protected void onManagedDraw(GLState pGLState, Camera pCamera)
	{
		// The shadow is drawn first so that the main sprite covers it.
		draw(_shadowSprite, pGLState, pCamera);
		draw(_sprite, pGLState, pCamera);
		drawFootprint(pGLState, pCamera);
	}

	public float getRed()
	{
		return _sprite.getRed();
	}
	
	public float getBlue()
	{
		return _sprite.getBlue();
	}

	public float getGreen()
	{
		return _sprite.getGreen();
	}

	public Color getColor()
	{
		return _sprite.getColor();
	}

	public void setAlpha(float pAlpha)
	{
		// Only the main sprite's alpha changes; the shadow keeps its own.
		_sprite.setAlpha(pAlpha);
	}

	public void setColor(float pRed, float pGreen, float pBlue)
	{
		_sprite.setColor(pRed, pGreen, pBlue);
	}

	public void setColor(float pRed, float pGreen, float pBlue, float pAlpha)
	{
		_sprite.setColor(pRed, pGreen, pBlue, pAlpha);
	}
	
	@Override
	public float getWidth()
	{
		return _sprite.getWidth();
	}

	@Override
	public float getHeight()
	{
		return _sprite.getHeight();
	}

	@Override
	public void updateVisual(int pProtoEntityID, ProtoVisual pProtoVisual)
	{
		// This is a no-op when there is no sprite sheet manager, which is the case after dispose,
		// or when there is no proto.
		if (_spritesheetManager == null || pProtoVisual == null)
		{
			return;
		}
		else
		{
			// The sprite is replaced by a plain untiled Sprite sized by the new region. Flip is
			// applied again because the new sprite starts unflipped, then its position is
			// recomputed.
			_sprite = new Sprite(0,
					0,
					_spritesheetManager.getTextureRegion(pProtoVisual._headerTag + ".png"),
					_vertexBufferObjectManager);
			_sprite.setFlippedHorizontal(_isFlippedHorizontal);
			updateInternalPositions();
		}
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	protected void onManagedUpdate(final float pSecondsElapsed)
	{
		super.onManagedUpdate(pSecondsElapsed);

		// sync the sprite's horizontal flip with the visual data
		if (_data._isFlippedHorizontal != _isFlippedHorizontal)
		{
			// The flip is applied only when the data's flag differs from the cached one, so most
			// frames skip the call.
			_sprite.setFlippedHorizontal(_data._isFlippedHorizontal);
			_isFlippedHorizontal = _data._isFlippedHorizontal;
		}
	}

	@Override
	protected void onUpdatePosition()
	{
		// Shadow placement depends on this visual's position and size, so it is recomputed before
		// the base class's handling.
		if (_shadowSprite != null)
		{
			// update position / size if I move / change size...
			updateInternalPositions();
		}

		super.onUpdatePosition();
	}

	@Override
	protected void updateInternalPositions()
	{
		final float spriteX = getBoundsLocalLeft();
		final float spriteY = getBoundsLocalTop();

		// update our Sprite
		_sprite.setPosition(spriteX, spriteY);

		if (_shadowSprite != null)
		{
			// update Shadow if we have one; its size shrinks with the ground level projection's distance
			final float groundLevelProjectionLocalY = getGroundLevelProjectionLocalY();
			// The shadow is centered horizontally; for example, a width of 64 with a 32-wide
			// shadow puts the shadow 16 to the right of spriteX.
			final float shadowSpriteX = spriteX + (getWidth() - _shadowSprite.getWidth()) * 0.5f;
			// The shadow's vertical center sits on the ground-level projection line.
			final float shadowSpriteY = groundLevelProjectionLocalY - _shadowSprite.getHeight() * 0.5f;

			_shadowSprite.setPosition(shadowSpriteX, shadowSpriteY);

			// A projection of zero or below restores the full captured shadow scale.
			if (groundLevelProjectionLocalY > 0)
			{
				// Example: height 60 at scaleY 1 with a projection of 90 gives 1 - 90/180 = 0.5, a
				// half-size shadow; a projection of 180 or more gives 0 or less.
				final float shadowSizeModifier = 1.0f - (groundLevelProjectionLocalY / (3 * getHeight() / getScaleY()));

				// The floor at 0.01 keeps the shadow scale positive once the projection reaches
				// three unscaled heights.
				if (shadowSizeModifier > 0.01f)
				{
					// scale shadow from old anchor point, so do this AFTER we position it
					_shadowSprite.setScale(_shadowScaleX * shadowSizeModifier, _shadowScaleY * shadowSizeModifier);
				}
				else
				{
					// scale shadow from old anchor point, so do this AFTER we position it
					_shadowSprite.setScale(_shadowScaleX * 0.01f, _shadowScaleY * 0.01f);
				}
			}
			else
			{
				_shadowSprite.setScale(_shadowScaleX, _shadowScaleY);
			}
		}
	}

	@Override
	public void dispose()
	{
		// Base disposal runs first, before the sprite resources are released.
		super.dispose();

		_spritesheetManager	= null;

		try
		{
			if (_sprite != null)
			{
				// Only the sprite's vertex buffer is disposed here; if it was already disposed,
				// the exception is swallowed and _sprite keeps its reference.
				_sprite.getVertexBufferObject().dispose();
				_sprite = null;
			}
		}
		catch (IDisposable.AlreadyDisposedException e)
		{
		}
	}
}
