/*
 * Builds a group of fly sprites that loop along curved paths across a width-by-height box; the
 * whole group is scaled to 0.3 and placed at the given corner. The constructor stores the box size
 * and fly count, then generateFlies creates the sprites. getFlyPathModifier gives each fly an
 * endless out-and-back Bézier loop with its own random duration.
 */
package com.meldelix.zooville.visual.dirtflies;

import com.meldelix.mobileville.renderer.sprite.SpritesheetManager;

import org.andengine.entity.Entity;
import org.andengine.entity.modifier.CubicBezierMoveModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.math.MathUtils;
import org.andengine.util.modifier.ease.EaseLinear;

public class DirtyFliesSpriteGroup extends Entity {

	ITextureRegion _flyRegion;

	/**
	 * Unscaled box size; getWidth and getHeight return these values, not the scaled extent.
	 */
	private float _width;
	private float _height;
	private int _numFlies;

	public final float MIN_FLY_DURATION = 0.7f;
	public final float MAX_FLY_DURATION = 1.5f;

	public DirtyFliesSpriteGroup(SpritesheetManager pSpritesheetManager, int pFlyCount, float pXMin, float pYMin, float pWidth,
			float pHeight, VertexBufferObjectManager pVertexBufferObjectManager) {
		super();
		setScale(.3f);

		_flyRegion = pSpritesheetManager.getTextureRegion("fly.png");

		this._width = pWidth;
		this._height = pHeight;
		this._numFlies = pFlyCount;

		generateFlies(pVertexBufferObjectManager);
		setPosition(pXMin, pYMin);
	}

	public float getWidth()
	{
		return _width;
	}

	public float getHeight()
	{
		return _height;
	}

	public void generateFlies(VertexBufferObjectManager pVertexBufferObjectManager) {
		// Flies are spaced evenly down the left edge and cross to the mirrored height on the
		// right. For example, 3 flies with height 60 give left/right y values of 0/60, 30/30 and
		// 60/0. A count of 0 or 1 takes the else branch, which makes exactly one fly from (0,0) to
		// (width,height) and never divides by zero.
		if (this._numFlies > 1)
		{
			for(int i = 0; i < this._numFlies; i++)
			{
				float yOnLeft = (this._height/(this._numFlies - 1))*i;
				float yOnRight = (this._height/(this._numFlies - 1))*(this._numFlies-1-i);
				Sprite fly = new Sprite(0,yOnLeft, this._flyRegion, pVertexBufferObjectManager);
				fly.registerEntityModifier(getFlyPathModifier(0, yOnLeft, this._width, yOnRight, MIN_FLY_DURATION, MAX_FLY_DURATION));
				this.attachChild(fly);
			}
		}
		else
		{
			Sprite fly = new Sprite(0,0, this._flyRegion, pVertexBufferObjectManager);
			fly.registerEntityModifier(getFlyPathModifier(0,0, this._width, this._height,MIN_FLY_DURATION, MAX_FLY_DURATION));
			this.attachChild(fly);
		}
	}
	
	/**
	 * Each half places its control points at one and two thirds along the straight line, offset by
	 * +height/3 on the way out and by -height/3 on the way back, so the two halves form a loop.
	 * For example, from (0,0) to (90,60) with height 60, the outbound controls are (30,40) and
	 * (60,60) and the return controls are (60,20) and (30,0). Both halves share one random
	 * duration.
	 */
	private IEntityModifier getFlyPathModifier(final float xStart, final float yStart, final float xEnd, final float yEnd, final float minFlyDuration, final float maxFlyDuration)
	{

		IEntityModifier flyDownModifier, flyUpModifier;

		final float flyDuration = MathUtils.random(minFlyDuration, maxFlyDuration);
		float xPosition2Current, xPosition3Current, yPosition2Current, yPosition3Current;
		float xPositionDelta = xEnd - xStart;
		float yPositionDelta = yEnd - yStart;

		xPosition2Current = xStart + xPositionDelta / 3;
		yPosition2Current = yStart + (yPositionDelta / 3 + _height / 3);
		xPosition3Current = xStart + 2* xPositionDelta / 3;
		yPosition3Current = yStart + (2* yPositionDelta / 3 + _height / 3);
		flyDownModifier = new CubicBezierMoveModifier(flyDuration, xStart, yStart, xPosition2Current, yPosition2Current, xPosition3Current, yPosition3Current,
				xEnd, yEnd, EaseLinear.getInstance());

		xPositionDelta = xStart - xEnd;
		yPositionDelta = yStart - yEnd;
		xPosition2Current = xEnd + xPositionDelta / 3;
		yPosition2Current = yEnd + (yPositionDelta / 3 - _height / 3);
		xPosition3Current = xEnd + 2* xPositionDelta / 3;
		yPosition3Current = yEnd + (2* yPositionDelta / 3 - _height / 3);
		flyUpModifier = new CubicBezierMoveModifier(flyDuration, xEnd, yEnd, xPosition2Current, yPosition2Current, xPosition3Current, yPosition3Current, xStart,
				yStart, EaseLinear.getInstance());
		return new LoopEntityModifier(new SequenceEntityModifier(flyDownModifier, flyUpModifier));
	}

}
