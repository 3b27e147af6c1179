/*
 * Animates a reward icon, with an optional amount label, flying from a given camera-scene point to
 * an offscreen spot: the camera's horizontal centre, one sprite height beyond the camera height.
 * When the animation ends it passes the doober to a callback. The animation is never registered as
 * a normal modifier. Instead, onManagedUpdate drives it with each frame's elapsed time and drops
 * it once it finishes, and onManagedDraw draws the label after the sprite.
 */
package com.meldelix.zooville.visual.doober;

import com.meldelix.mobileville.renderer.entity.visual.IAlphaVisual;
import com.meldelix.mobileville.renderer.entity.visual.SpriteVisual;
import com.meldelix.mobileville.renderer.entity.visual.Visual;
import com.meldelix.mobileville.renderer.entity.visual.modifier.AlphaVisualModifier;
import com.meldelix.mobileville.renderer.entity.visual.modifier.CubicBezierMoveVisualModifier;
import com.meldelix.mobileville.renderer.entity.visual.modifier.DelayVisualModifier;
import com.meldelix.mobileville.renderer.entity.visual.modifier.ParallelVisualModifier;
import com.meldelix.mobileville.renderer.entity.visual.modifier.ScaleVisualModifier;
import com.meldelix.mobileville.renderer.entity.visual.modifier.SequenceVisualModifier;
import com.meldelix.mobileville.renderer.entity.visual.positionmanager.OverlayPositionManager;
import com.meldelix.mobileville.renderer.font.VilleFontManager;
import com.meldelix.mobileville.renderer.sprite.SpritesheetManager;
import com.meldelix.mobileville.world.layout.IWorldLayout;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.text.Text;
import org.andengine.opengl.util.GLState;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.IDisposable;
import org.andengine.util.call.Callback;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseBackOut;
import org.andengine.util.modifier.ease.EaseBounceOut;
import org.andengine.util.modifier.ease.EaseLinear;

public class DooberVisual extends SpriteVisual<Doober> implements IAlphaVisual 
{
	private Text _text = null;
	private IModifier<Visual<?>> _animationModifier;
	
	public DooberVisual(final Doober pDoober, final float pCameraSceneX, final float pCameraSceneY, final Camera camera, final IWorldLayout worldLayout, SpritesheetManager pSpritesheetManager, String pSpriteName, final float pDelaySeconds, VertexBufferObjectManager pVertexBufferObjectManager, final Callback<Doober> pCallback) 
	{
		super(pDoober, worldLayout, pSpritesheetManager, pVertexBufferObjectManager, OverlayPositionManager.POSITION_MANAGER, pSpriteName);
		this.setInternalOffset(-(getWidth()*.5f), -getHeight());
		
		// Our doober fly animation.
		final float AX = pCameraSceneX;
		final float AY = pCameraSceneY;
		final float CX = camera.getWidthRaw() * 0.5f;
		final float CY = camera.getHeightRaw() + getHeight(); //offscreen;
		final float heightBetweenAAndC = CY - AY;
		// The first control point lies 200 to the right of A, capped at the camera width, and
		// moves away from C by half their vertical gap, floored at 0. The second lies 200 short of
		// CY, but never below AY2. For example, with an 800x480 camera, sprite height 40 and
		// A=(100,300), C is (400,520), the gap is 220, and the controls are (300,190) and
		// (400,320).
		final float AX2 = Math.min(AX + 200.0f, camera.getWidth());
		final float AY2 = Math.max(AY - 0.5f * heightBetweenAAndC, 0);
		final float CX2 = CX;
		final float CY2 = Math.max(CY - 200f, AY2);
		
		// The listener sits on the outer sequence, so the callback fires only after the delay and
		// the whole parallel block have finished. That block moves the icon along the curve while
		// it fades and scales in, and one more scale step starts after a 1.5 s delay.
		SequenceVisualModifier dooberModifier = new SequenceVisualModifier(
			new IModifier.IModifierListener<Visual<?>>() 
			{
				@Override public void onModifierStarted(final IModifier<Visual<?>> pModifier,final Visual<?> pEntity) {}
				@Override public void onModifierFinished(final IModifier<Visual<?>> pModifier, final Visual<?> pEntity) 
				{ 
					pCallback.onCallback(pDoober); 
				}
			},
			new DelayVisualModifier(pDelaySeconds),
			new ParallelVisualModifier(
				new CubicBezierMoveVisualModifier(2.0f, AX, AY, AX2, AY2, CX2, CY2, CX, CY, EaseLinear.getInstance()),
				new AlphaVisualModifier(0.25f, 0.25f, 1.0f, EaseLinear.getInstance()),
				new ScaleVisualModifier(0.5f, 0.5f, 1.0f, EaseBounceOut.getInstance()),
				new SequenceVisualModifier(
					new DelayVisualModifier(1.5f),
					new ScaleVisualModifier(0.5f, 1.0f, 1.0f, 1f, 0.85f, EaseBackOut.getInstance())
				)
			)
		);
		// The modifier is driven by hand in onManagedUpdate and released there, so it must not
		// unregister itself.
		dooberModifier.setAutoUnregisterWhenFinished(false);
		_animationModifier = dooberModifier;
	}
	public DooberVisual(final Doober pDoober, final float pCameraSceneX, final float pCameraSceneY, final Camera camera, final IWorldLayout worldLayout, SpritesheetManager pSpritesheetManager, String pSpriteName, VilleFontManager pFontManager, int pAmount, float pDelaySeconds, VertexBufferObjectManager pVertexBufferObjectManager, Callback<Doober> pCallback) 
	{
		this(pDoober, pCameraSceneX, pCameraSceneY, camera, worldLayout, pSpritesheetManager, pSpriteName, pDelaySeconds, pVertexBufferObjectManager, pCallback);
		
		_text = new Text(0, 0, pFontManager.getFont("flyoff"), String.valueOf(pAmount), pVertexBufferObjectManager);
		// The label is not attached as a child. It is positioned relative to this visual and drawn
		// explicitly in onManagedDraw.
		_text.setPosition(getWidth() * 0.5f, (-getHeight() - _text.getHeight()) * 0.5f);
	}
	
	@Override
	protected void onManagedDraw(GLState glState, Camera camera)
	{
		super.onManagedDraw(glState, camera);
		this.draw(_text, glState, camera);
	}
	
	@Override
	protected void onManagedUpdate(float pSecondsElapsed)
	{
		super.onManagedUpdate(pSecondsElapsed);
		IModifier<Visual<?>> animationModifier = _animationModifier;
		if (animationModifier != null) 
		{
			// Clearing the field once the modifier finishes stops further updates; the callback
			// has already fired from the finished listener by then.
			animationModifier.onUpdate(pSecondsElapsed, this);
			if (animationModifier.isFinished())
				_animationModifier = null;
		}
	}
	
	@Override
	public void dispose()
	{
		super.dispose();
		// A label that was already disposed is ignored, so dispose does not throw on it.
		if (_text != null) try { _text.dispose(); } catch(IDisposable.AlreadyDisposedException e) {}
		_animationModifier = null;
	}
}
