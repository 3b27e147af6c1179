/*
 * An overlay text visual built from UIText data. It always uses the overlay position manager, and
 * the text's horizontal alignment and offset come from the data. A black copy of the text, offset
 * one pixel right and down, is drawn first as a drop shadow, and alpha changes apply to both
 * copies. An optional modifier is advanced on every update and dropped once it reports finished.
 * The shared fade preset fades in over 0.5 s, holds for 2 s and fades out over 0.5 s, 3 s in
 * total.
 */
package com.meldelix.mobileville.renderer.entity.visual;

import com.meldelix.mobileville.entity.UIText;
import com.meldelix.mobileville.renderer.entity.visual.modifier.AlphaVisualModifier;
import com.meldelix.mobileville.renderer.entity.visual.modifier.DelayVisualModifier;
import com.meldelix.mobileville.renderer.entity.visual.modifier.SequenceVisualModifier;
import com.meldelix.mobileville.renderer.entity.visual.positionmanager.OverlayPositionManager;
import com.meldelix.mobileville.renderer.font.util.TextEntityBuilder;
import com.meldelix.mobileville.world.layout.IWorldLayout;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.text.Text;
import org.andengine.opengl.font.IFont;
import org.andengine.opengl.util.GLState;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.IDisposable;
import org.andengine.util.modifier.IModifier;

public class UITextVisual<D extends UIText> extends Visual<D> implements IAlphaVisual
{
	// ============================================
	// CONSTANTS
	// ============================================
	
	public static final IModifier<Visual<?>> FADE_IN_OUT_MODIFIER = new SequenceVisualModifier(
		new AlphaVisualModifier(0.5f, 0.0f, 1.0f),
		new DelayVisualModifier(2.0f),
		new AlphaVisualModifier(0.5f, 1.0f, 0.0f));

	
	// ============================================
	// VARIABLES
	// ============================================
	
	private Text _textObj;
	private Text _shadowTextObj;
	
	/**
	 * Null means no animation; it is set to null again once the modifier finishes.
	 */
	private IModifier<Visual<?>> _fadeOutModifier;

	// ============================================
	// CONSTRUCTOR
	// ============================================
	
	public UITextVisual(D uiText, IFont font, IWorldLayout worldLayout, VertexBufferObjectManager pVertexBufferObjectManager)
	{
		// These convenience constructors pass -1 as the color and, where none is given, a null
		// modifier.
		this(uiText, font, -1, worldLayout, pVertexBufferObjectManager, null);
	}

	public UITextVisual(D uiText, IFont font, IWorldLayout worldLayout, VertexBufferObjectManager pVertexBufferObjectManager, IModifier<Visual<?>> fadeOutModifier)
	{
		this(uiText, font, -1, worldLayout, pVertexBufferObjectManager, fadeOutModifier);
	}

	public UITextVisual(D uiText, IFont font, int color, IWorldLayout worldLayout, VertexBufferObjectManager pVertexBufferObjectManager)
	{
		this(uiText, font, color, worldLayout, pVertexBufferObjectManager, null);
	}

	public UITextVisual(D uiText, IFont font, int color, IWorldLayout worldLayout, VertexBufferObjectManager pVertexBufferObjectManager, IModifier<Visual<?>> fadeOutModifier)
	{
		super(uiText, worldLayout, pVertexBufferObjectManager, OverlayPositionManager.POSITION_MANAGER);
		
		TextEntityBuilder builder = new TextEntityBuilder(pVertexBufferObjectManager);
		
		// One builder produces both text objects, so the font, text and alignment set here are
		// shared by the text and its shadow.
		builder.setFont(font).setColor(color).setText(uiText.getText());
		switch(uiText.getHorizontalAlignment())
		{
			case LEFT:
				builder.alignHorizontalLeft(uiText.getOffsetX());
				break;
			case CENTER:
				builder.alignHorizontalCenter(uiText.getOffsetX());
				break;
			case RIGHT:
				builder.alignHorizontalRight(uiText.getOffsetX());
				break;
		}
		
		// BUILD IT!
		_fadeOutModifier = fadeOutModifier;
		// The text must be built before the builder's color is switched to black, because the
		// shadow build reuses the same builder.
		_textObj = builder.build();
		// opaque black shadow
		_shadowTextObj = builder.setColor(0xFF000000).build();
		// The shadow starts one pixel right and down of the position the builder gave it;
		// updateInternalPositions keeps the same offset afterward.
		_shadowTextObj.setPosition(_shadowTextObj.getX() + 1f, _shadowTextObj.getY() + 1f);
	}
	

	// ============================================
	// METHODS -- IVisual
	// ============================================

	@Override
	protected void updateInternalPositions()
	{
		// The shadow follows the text, one pixel right and down.
		_textObj.setPosition(_internalOffsetX, _internalOffsetY);
		_shadowTextObj.setPosition(_internalOffsetX + 1f, _internalOffsetY + 1f);
	}

	@Override
	public float getWidth()
	{
		return _textObj.getWidth();
	}

	@Override
	public float getHeight()
	{
		return _textObj.getHeight();
	}

	@Override
	public void setAlpha(float pAlpha)
	{
		_textObj.setAlpha(pAlpha);
		// The shadow's alpha is set together with the text's, so a fade moves both copies in step.
		_shadowTextObj.setAlpha(pAlpha);
	}
	
	@Override
	public void dispose()
	{
		super.dispose();
		
		_fadeOutModifier = null;
		
		try
		{
			// Separate try blocks mean an already-disposed text object does not stop the shadow
			// from being disposed.
			_textObj.dispose();
		}
		catch(IDisposable.AlreadyDisposedException e) { }
		
		try
		{
			_shadowTextObj.dispose();
		}
		catch(IDisposable.AlreadyDisposedException e) { }
	}
	
	// ============================================
	// METHODS -- IVisual helpers
	// ============================================

	@Override
	protected void onManagedDraw(GLState pGLState, Camera pCamera)
	{
		// draw shadow underneath text (if exists)
		draw(_shadowTextObj, pGLState, pCamera);
		
		// draw text
		draw(_textObj, pGLState, pCamera);
	}
	
	@Override
	protected void onManagedUpdate(final float pSecondsElapsed)
	{
		// The modifier is read into a local, and the field is cleared only after it reports
		// finished, so later updates skip it.
		IModifier<Visual<?>> fadeOutModifier = _fadeOutModifier;
		if(fadeOutModifier != null)
		{
			// update it
			fadeOutModifier.onUpdate(pSecondsElapsed, this);

			// check completion
			if (fadeOutModifier.isFinished()) _fadeOutModifier = null;
		}
	}
	
}
