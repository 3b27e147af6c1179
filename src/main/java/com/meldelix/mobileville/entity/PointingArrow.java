/*
 * Plain data for an arrow overlay. Every constructor chains to the last one, which stores the
 * texture region name, two offset pairs, rotation and fade flag in public final fields and marks
 * the arrow untouchable. Directions become rotations through PointingArrowDirection, so DOWN is 0
 * and UP is 180.
 */
package com.meldelix.mobileville.entity;

import com.meldelix.mobileville.renderer.entity.visual.VisualData;
import com.meldelix.mobileville.visual.PointingArrowVisual;

public class PointingArrow extends VisualData
{
	/**
	 * The default texture is the first entry of PointingArrowVisual.ARROW_SPRITES.
	 */
	public static final String TEXTUREREGIONNAME_DEFAULT = PointingArrowVisual.ARROW_SPRITES[0];

 public enum PointingArrowDirection
 {
   LEFT  ( 90),
   RIGHT (-90),
   UP    (180),
   DOWN  (0);

   private final float mRotation;

   private PointingArrowDirection(final float pRotation)
   {
    this.mRotation = pRotation;
   }

   public float getRotation()
   {
    return this.mRotation;
   }
 }

	// ===========================================================
	// Constructors
	// ===========================================================

	public PointingArrow()
	{
		// Default arrow: default texture, all offsets 0, pointing DOWN at rotation 0 and fading.
		this(TEXTUREREGIONNAME_DEFAULT, 0, 0, 0, 0, PointingArrowDirection.DOWN, true);
	}

	public PointingArrow(final String pTextureRegionName, final float pDeltaX, final float pDeltaY, final float pChangeX, final float pChangeY, final PointingArrowDirection pPointingArrowDirection)
	{
		this(pTextureRegionName, pDeltaX, pDeltaY, pChangeX, pChangeY, pPointingArrowDirection, true);
	}


	public PointingArrow(final String pTextureRegionName, final float pDeltaX, final float pDeltaY, final float pChangeX, final float pChangeY, final PointingArrowDirection pPointingArrowDirection, boolean pFade)
	{
		// The direction is reduced to its rotation here; the enum value itself is not kept.
		this(pTextureRegionName, pDeltaX, pDeltaY, pChangeX, pChangeY, pPointingArrowDirection.getRotation(), pFade);
	}

	public PointingArrow(final float pDeltaX, final float pDeltaY, final float pChangeX, final float pChangeY, final float pRotation)
	{
		this(TEXTUREREGIONNAME_DEFAULT, pDeltaX, pDeltaY, pChangeX, pChangeY, pRotation, true);
	}

	public PointingArrow(final String pTextureRegionName, final float pDeltaX, final float pDeltaY, final float pChangeX, final float pChangeY, final float pRotation, boolean pFade)
	{
		this._textureRegionName = pTextureRegionName;
		this._deltaX = pDeltaX;
		this._deltaY = pDeltaY;
		this._changeX = pChangeX;
		this._changeY = pChangeY;
		this._rotation = pRotation;
		this._fade = pFade;
		
		this.setTouchable(false);
	}

	// ===========================================================
	// Fields
	// ===========================================================

	public final String _textureRegionName;
	public final float _deltaX, _deltaY;
	public final float _changeX, _changeY;
	public final float _rotation;
	public final boolean _fade;
}
