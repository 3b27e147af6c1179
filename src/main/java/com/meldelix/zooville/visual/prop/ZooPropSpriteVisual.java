/*
 * Draws a prop as a sprite anchored at its bottom centre, with an optional horizontal flip, drop
 * shadow and swaying skew animation, each switched on by the proto visual. The constructor sets
 * the offsets, flip, shadow and sway modifier chain. updateInternalPositions places the sprite and
 * shadow, shrinking the shadow as the prop rises above ground. onManagedUpdate advances the sway
 * each frame until dispose clears it.
 */
package com.meldelix.zooville.visual.prop;

import com.meldelix.mobileville.proto.ProtoVisual;
import com.meldelix.mobileville.renderer.entity.visual.SpriteVisual;
import com.meldelix.mobileville.renderer.entity.visual.VisualData;
import com.meldelix.mobileville.renderer.entity.visual.modifier.LoopVisualModifier;
import com.meldelix.mobileville.renderer.entity.visual.modifier.SequenceVisualModifier;
import com.meldelix.mobileville.renderer.entity.visual.modifier.SkewXVisualModifier;
import com.meldelix.mobileville.renderer.entity.visual.positionmanager.WorldLayoutPositionManager;
import com.meldelix.mobileville.renderer.sprite.SpritesheetManager;
import com.meldelix.mobileville.world.layout.IWorldLayout;
import com.meldelix.zooville.visual.ZooVilleSpriteFactory;

import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.math.MathUtils;
import org.andengine.util.modifier.ease.EaseSineInOut;
import org.andengine.util.modifier.ease.IEaseFunction;

public class ZooPropSpriteVisual extends SpriteVisual<VisualData> {
	
	/**
	 * Null when the proto has no sway or after dispose.
	 */
	private SequenceVisualModifier _swayModifier;
	private float _shadowOffsetX;
	private float _shadowOffsetY;

	public ZooPropSpriteVisual(VisualData pPropEntity, IWorldLayout worldLayout,
			SpritesheetManager pSpritesheetManager,
			VertexBufferObjectManager vbo, ProtoVisual protoVisual) {
		super(pPropEntity, worldLayout, pSpritesheetManager, vbo, WorldLayoutPositionManager.POSITION_MANAGER, protoVisual);
		setInternalOffset(-this.getWidth()*0.5f, -this.getHeight());
		setOffset(protoVisual.mProtoOffsetX, protoVisual.mProtoOffsetY);
		
		// flip
		if (protoVisual.getVisualOrientation().isFlipped()) {
			setScaleX(-1f);
		}
        
        // shadow
        if (protoVisual.getShadow() != 0) {
        	_shadowOffsetX = protoVisual.mShadowOffsetX;
        	_shadowOffsetY = protoVisual.mShadowOffsetY;
        	setShadowSprite(ZooVilleSpriteFactory.createShadow(pSpritesheetManager, protoVisual.getShadow(), vbo));
        }
		
		// sway modifier
		if (protoVisual.mSwayFrequency != 0 && protoVisual.mSwayMagnitude != 0) {
			IEaseFunction easeFunction = EaseSineInOut.getInstance();
			// Each half swing lasts 1/frequency seconds; a frequency of 2 gives 0.5 s per swing
			// and 1 s per full back-and-forth.
			float invSwayFrequency = 1.0f/protoVisual.mSwayFrequency;
			float fromSkewStart = -protoVisual.mSwayMagnitude;
			float toSkewStart = protoVisual.mSwayMagnitude;
			// The random start staggers props that share a proto. With magnitude 0.1, frequency 2
			// and offset 0.1, the first segment goes from skew 0.0 to 0.1 over 0.5*(0.3/0.2) =
			// 0.75 s. The loop then swings 0.1 to -0.1 to 0.1 in 0.5 s steps.
			float randomOffset = MathUtils.random(0, protoVisual.mSwayMagnitude*2.0f);
			_swayModifier = new SequenceVisualModifier(
					new SkewXVisualModifier(invSwayFrequency * (toSkewStart-fromSkewStart+randomOffset)/(toSkewStart-fromSkewStart), //hack ensure hook into loop
							fromSkewStart + randomOffset, toSkewStart, easeFunction),
					new LoopVisualModifier(new SequenceVisualModifier(new SkewXVisualModifier(
							invSwayFrequency, toSkewStart, fromSkewStart, easeFunction),  
									new SkewXVisualModifier(invSwayFrequency, fromSkewStart, toSkewStart, easeFunction))));
		}
	}
	
	@Override
	protected void updateInternalPositions() {
		float spriteX = getBoundsLocalLeft();
        float spriteY = getBoundsLocalTop();
		_sprite.setPosition(spriteX, spriteY);
		if (_shadowSprite != null) {
			// the shadow shrinks as the prop rises above ground, down to a minimum scale
			float spriteAboveGroundHeight = getGroundLevelProjectionLocalY();
			// Centres the shadow under the sprite horizontally, then shifts it left by
			// _shadowOffsetX. Vertically it is centred on the ground projection line and moved
			// down by _shadowOffsetY.
			float shadowX = spriteX + (getWidth() - _shadowSprite.getWidth())*0.5f - _shadowOffsetX;
			float shadowY = spriteAboveGroundHeight - _shadowSprite.getHeight()*0.5f + _shadowOffsetY;
			_shadowSprite.setPosition(shadowX, shadowY);
			if (spriteAboveGroundHeight > 0) {
				// Scale falls linearly to zero at three times the height divided by the vertical
				// scale. With height 60 and scaleY 1, a rise of 90 gives 1 - 90/180 = 0.5.
				float aboveGroundScale = 1.0f - spriteAboveGroundHeight/(3.0f*getHeight()/getScaleY());
				// Clamped at 0.01 so the shadow never reaches zero or negative scale once the prop
				// is higher than that limit.
				if (aboveGroundScale > 0.01f) {
					_shadowSprite.setScale(_shadowScaleX*aboveGroundScale, _shadowScaleY*aboveGroundScale);
				} else {
					_shadowSprite.setScale(_shadowScaleX*0.01f, _shadowScaleY*0.01f);
				}
			} else {
				// At or below ground level the shadow keeps its full base scale.
				_shadowSprite.setScale(_shadowScaleX, _shadowScaleY);
			}
		}
	}
	
	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		super.onManagedUpdate(pSecondsElapsed);
		// Reading the field once means the null check and the update call see the same modifier.
		SequenceVisualModifier swayModifier = _swayModifier;
		if (swayModifier != null) swayModifier.onUpdate(pSecondsElapsed, this);
	}

	@Override
	public void dispose() {
		super.dispose();
		// Dropping the modifier stops onManagedUpdate from advancing the sway after disposal.
		_swayModifier = null;
	}
}
