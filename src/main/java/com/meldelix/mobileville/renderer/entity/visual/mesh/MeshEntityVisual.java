/*
 * Renders an entity as an animated mesh sprite with an optional shadow sprite drawn beneath it, on
 * top of the shared Visual base. The mesh sprite is advanced every frame in onManagedUpdate, and
 * its current animation's bounds supply this visual's width and height. Whenever an animation
 * starts, either immediately or queued as the next one, the internal offset is recomputed from
 * those bounds. Whenever the position changes, both sprites are placed again, and the shadow is
 * shrunk according to how far the visual sits above its ground projection.
 */
package com.meldelix.mobileville.renderer.entity.visual.mesh;

import android.util.Log;

import com.meldelix.mobileville.mesh.MeshAnimation;
import com.meldelix.mobileville.renderer.entity.scene.VilleScene;
import com.meldelix.mobileville.renderer.entity.visual.Visual;
import com.meldelix.mobileville.renderer.entity.visual.VisualData;
import com.meldelix.mobileville.renderer.entity.visual.positionmanager.IVisualPositionManager;
import com.meldelix.mobileville.world.layout.IWorldLayout;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.util.GLState;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public abstract class MeshEntityVisual<D extends VisualData> extends Visual<D> implements MeshAnimation.MeshAnimationCallback {
	private static final String TAG = MeshEntityVisual.class.getSimpleName();
	/**
	 * Created and assigned by subclasses; most methods here dereference it without a null check,
	 * so it must be set before animations are changed or hit tests run.
	 */
	protected MeshEntitySprite _sprite;
	protected Sprite _shadowSprite;

	/**
	 * Base shadow scale, captured when the shadow is attached; updateInternalPositions overwrites
	 * the shadow's own scale each time, so it always derives from these values.
	 */
	protected float _shadowScaleX = 1.0f;
	protected float _shadowScaleY = 1.0f;

	/**
	 * Added to the shadow's centred position; a change only shows after the next
	 * updateInternalPositions call.
	 */
	public float _shadowOffsetX = 0;
	public float _shadowOffsetY = 0;

	

	public MeshEntityVisual(D pBaseEntity, IWorldLayout zone,
			VertexBufferObjectManager pVertexBufferObjectManager,
			IVisualPositionManager pVisualPositionManager) {
		super(pBaseEntity, zone, pVertexBufferObjectManager,
				pVisualPositionManager);
	}

	
	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		// The mesh animation is advanced here, after the base update, so it keeps pace with the
		// entity's own update.
		super.onManagedUpdate(pSecondsElapsed);
		if (_sprite != null)
		{
			_sprite.onUpdate(pSecondsElapsed);
		}
	}

	@Override
	protected void onManagedDraw(GLState pGLState, Camera pCamera) {
		// The shadow is drawn first so the mesh sprite is painted over it.
		draw(_shadowSprite, pGLState, pCamera);
		draw(_sprite, pGLState, pCamera);
	}
	
	@Override
	public boolean containsCoordinates(VilleScene renderScreen, float x, float y, int gridX, int gridY, boolean checkForEndXandY) {
		// With checkForEndXandY, the touch area can be temporarily enlarged. Example:
		// _touchUpscale 2 at zoom 0.5 gives 4, and the larger of that and _touchUpscaleMax becomes
		// the factor applied on top of the current scale.
		boolean contains;

		if (checkForEndXandY) {
			if (_touchUpscaleEnabled ) {
				float prevScaleX = getScaleX();
				float prevScaleY = getScaleY();
				
				float scaleFactor = renderScreen.getVilleCamera().getZoomFactor();
				float scale = Math.max(_touchUpscaleMax, _touchUpscale / scaleFactor);
				
				setScale(scale * prevScaleX, scale * prevScaleY);
				// This calls the base class's four-argument test, not this class's override, so
				// the enlarged check does not use the mesh sprite's shape.
				contains = super.containsCoordinates(x, y, gridX, gridY);
				// The original scale is restored at once, so the enlarged hit area never shows on
				// screen.
				setScale(prevScaleX, prevScaleY);
			} else {
				contains = super.containsCoordinates(x, y, gridX, gridY);
			}
		}
		else {
			// Without the end check, the test dispatches to the override below, which hits against
			// the mesh sprite itself.
			contains = containsCoordinates(x, y, gridX, gridY);
		}
		return contains;
	}
	
	@Override
	public boolean containsCoordinates(float x, float y, int gridX, int gridY) {
		// The scene point is converted into this visual's local space, because the sprite's
		// contains test works in local coordinates.
		float[] localPos = convertSceneToLocalCoordinates(x, y);
		return _sprite.contains(localPos[0], localPos[1]);
	}

	/**
	 * Reads the bounds of a named animation without switching to it; returns 0 when there is no
	 * sprite or no animation by that name.
	 */
	public float getWidth(String pAnimationName) {
		float height = 0.0f;
		if (_sprite != null) {
			MeshAnimation pAnimation = _sprite.getMeshAnimation(pAnimationName);
			if (pAnimation != null) {
				height = pAnimation.getBoundsWidth();
			}
		}
		return height;
	}

	public float getHeight(String pAnimationName) {
		float height = 0.0f;
		if (_sprite != null) {
			MeshAnimation pAnimation = _sprite.getMeshAnimation(pAnimationName);
			if (pAnimation != null) {
				height = pAnimation.getBoundsHeight();
			}
		}
		return height;
	}

	/**
	 * Multiplies by this visual's own scale, not the sprite's.
	 */
	public float getWidthScaled(String pAnimationName) {
		return getWidth(pAnimationName) * getScaleX();
	}

	public float getHeightScaled(String pAnimationName) {
		return getHeight(pAnimationName) * getScaleY();
	}

	@Override
	public float getWidth() {
		// Reports the bounds of whichever animation is current, so the size changes when the
		// animation changes.
		return _sprite == null ? 0.0f : _sprite.getCurrentMeshAnimation()
				.getBoundsWidth();
	}

	@Override
	public float getHeight() {
		return _sprite == null ? 0.0f : _sprite.getCurrentMeshAnimation()
				.getBoundsHeight();
	}

	public MeshEntitySprite getSprite() {
		return _sprite;
	}

	public void setShadowSprite(Sprite pShadowSprite) {
		// Attaching the same instance again does nothing, so its base scale is not re-read from a
		// sprite already shrunk by updateInternalPositions.
		if (pShadowSprite != _shadowSprite) {
			_shadowSprite = pShadowSprite;

			if (_shadowSprite != null) {
				_shadowScaleX = _shadowSprite.getScaleX();
				_shadowScaleY = _shadowSprite.getScaleY();

				updateInternalPositions();
			}
		}
	}

	public void setShadowOffset(float pX, float pY) {
		_shadowOffsetX = pX;
		_shadowOffsetY = pY;
	}

	/**
	 * Requires the sprite to be set. A queued animation passes this as its callback, so its offset
	 * is updated later in onMeshAnimationStarted; an immediate switch updates the offset right
	 * away. An IllegalArgumentException raised while switching is logged rather than propagated.
	 */
	public void setAnimation(String pAnimationName, boolean pLooping, boolean pAsNext) {
		try
		{
			if (pAsNext) {
				_sprite.setNextMeshAnimation(pAnimationName, pLooping, this);
			}
			else {
				_sprite.setMeshAnimation(pAnimationName, pLooping, this);
				updateInternalOffset();
			}
		}
		catch (IllegalArgumentException e)
		{
			Log.e(TAG, "Animation not found: " + pAnimationName);
		}
		
	}
	


	@Override
	public void onMeshAnimationStarted(MeshAnimation pMeshAnimation) {
		updateInternalOffset();
	}

	@Override
	public void onMeshAnimationFinished(MeshAnimation pMeshAnimation) {
	}

	public void setCurrentAnimation(String pAnimationName) {
		setAnimation(pAnimationName, true, false);
	}

	public void setCurrentAnimation(String pAnimationName, boolean pLoop) {
		setAnimation(pAnimationName, pLoop, false);
	}

	public void setNextAnimation(String pAnimationName, boolean pLoop) {
		setAnimation(pAnimationName, pLoop, true);
	}

	public void setNextAnimation(String pAnimationName) {
		setNextAnimation(pAnimationName, true);
	}

	public boolean hasAnimation(String pAnimationName) {
		return _sprite.hasMeshAnimation(pAnimationName);
	}

	public void setAnimationPaused(boolean pPause) {
		_sprite.setMeshAnimationPaused(pPause);
	}

	/**
	 * Recomputed after every animation change because each animation has its own bounds. Example:
	 * an 80 by 120 animation gives an internal offset of (-40, -120).
	 */
	protected void updateInternalOffset() {
		if (_sprite != null) {

			setInternalOffset(-getWidth() * 0.5f, -getHeight());
		}
	}

	@Override
	protected void onUpdatePosition() {
		// updateInternalPositions dereferences the sprite, so it is skipped until a sprite exists.
		if (_sprite != null) {
			updateInternalPositions();
		}
		super.onUpdatePosition();
	}

	@Override
	protected void updateInternalPositions() {
		// Multiple of the visual's unscaled height at which the shadow reaches its smallest size.
		final float SHADOW_FULL_SCALE_HEIGHT = 3.0f;
		float yPos;

		yPos = getBoundsLocalBottom();
		
		_sprite.setPosition(0.f, yPos);

		if (_shadowSprite != null) {
			float groundLevelY = getGroundLevelProjectionLocalY();
			// Centres the shadow horizontally on the visual's origin and vertically on the ground
			// projection, then shifts it by the configured offset.
			float shadowX = 0 - _shadowSprite.getWidth() * 0.5f + _shadowOffsetX;

			float shadowY = groundLevelY - _shadowSprite.getHeight() * 0.5f + _shadowOffsetY;

			_shadowSprite.setPosition(shadowX
					, shadowY);
			
			// The shadow shrinks as the visual rises above the ground, down to 1% of its size
			if (groundLevelY > 0 ) {
				// Example: getHeight 40 and scaleY 2 give a full-shrink height of 3 * 20 = 60;
				// groundLevelY 15 gives 1 - 15/60 = 0.75 of the base scale, and 60 or more is
				// clamped to 0.01.
				float heightPercentage = 1.0f - 
					groundLevelY / (SHADOW_FULL_SCALE_HEIGHT * getHeight() / getScaleY());
				
	            if (heightPercentage > 0.01f ) {
	            	_shadowSprite.setScale(_shadowScaleX * heightPercentage, _shadowScaleY * heightPercentage);
	            }
	            else {
	            	_shadowSprite.setScale(_shadowScaleX * 0.01f, _shadowScaleY * 0.01f);
	            }
        	}
        	else {
        		_shadowSprite.setScale(_shadowScaleX, _shadowScaleY);
        	}
		}
	}
}
