/*
 * Fluent builder for AndEngine Text entities. The setters record the font, the string, the color,
 * an anchor point with horizontal and vertical alignment, the multiline alignment, an optional
 * zoom camera and an optional modifier. Each setter returns the builder for chaining. Both build
 * methods validate that a font and text are set, create the Text at the origin, then shift it so
 * that the chosen edge or center lands on the anchor. State persists between builds, so one
 * builder can produce several texts with shared settings.
 */
package com.meldelix.mobileville.renderer.font.util;

import android.graphics.Color;

import org.andengine.engine.camera.ZoomCamera;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.text.Text;
import org.andengine.opengl.font.IFont;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.HorizontalAlign;
import org.andengine.util.VerticalAlign;
import org.andengine.util.math.MathUtils;

public class TextEntityBuilder
{
	private final VertexBufferObjectManager _vertexBufferObjectManager;

	/**
	 * _textValue and _font start null and must be set before either build method is called, or
	 * validate throws.
	 */
	private String _textValue = null;
	/**
	 * Anchor point; whether it marks the left, center or right edge (and the top, middle or
	 * bottom) depends on _hAlign and _vAlign.
	 */
	private float _tX, _tY;
	private HorizontalAlign _hAlign;
	private VerticalAlign _vAlign;
	private HorizontalAlign _multiLineAlign;
	private float _r, _g, _b;
	private IFont _font = null;
	private ZoomCamera _camera;
	private IEntityModifier _modifier = null;

	public TextEntityBuilder(VertexBufferObjectManager pVertexBufferObjectManager)
	{
		_vertexBufferObjectManager = pVertexBufferObjectManager;
		// Defaults give white, top-left alignment at (0,0) and left multiline alignment; they also
		// make the alignment enums non-null, because a switch on a null enum throws
		// NullPointerException.
		setDefaults();
	}

	public Text build()
	{
		validate();
		
		// The Text is created at (0,0) first because the offsets need its measured width and
		// height.
		final Text text = new Text(0, 0, _font, _textValue, new Text.TextOptions(_multiLineAlign), _vertexBufferObjectManager);
		text.setColor(_r, _g, _b);
		// Example: alignHorizontalCenter(100) with a text 40 wide puts x at 100 - 20 = 80.
		text.setPosition(_tX + calculateXOffset(text), _tY + calculateYOffset(text));

		if (_camera != null)
		{
			// Every frame the scale becomes 1/zoom, so at zoom 2 the text is scaled by 0.5 and
			// keeps the same on-screen size.
			text.registerUpdateHandler(new IUpdateHandler()
			{
				@Override
				public void reset()
				{
				}

				@Override
				public void onUpdate(float pSecondsElapsed)
				{
					text.setScale(1 / _camera.getZoomFactor());
				}
			});
		}

		if (_modifier != null)
		{
			// The same modifier instance is registered on every Text built while it remains set.
			text.registerEntityModifier(_modifier);
		}

		return text;
	}
	
	public Text buildChangeable(int maxLength)
	{
		validate();

		// maxLength sets the character capacity for later changes. This path passes no
		// TextOptions, camera handler or modifier, so multiline alignment, constant size and the
		// modifier are not applied.
		final Text text = new Text(0, 0, _font, _textValue, maxLength, _vertexBufferObjectManager);
		text.setColor(_r, _g, _b);
		text.setPosition(_tX + calculateXOffset(text), _tY + calculateYOffset(text));

		return text;
	}

	public TextEntityBuilder setText(String text)
	{
		_textValue = text;
		return this;
	}

	public TextEntityBuilder setColor(int color)
	{
		// Alpha is ignored; each channel is scaled from 0-255 to 0-1, so 0xFF8000 gives r=1,
		// g≈0.502, b=0.
		_r = Color.red(color) / 255f;
		_g = Color.green(color) / 255f;
		_b = Color.blue(color) / 255f;
		return this;
	}

	public TextEntityBuilder setColor(float r, float g, float b)
	{
		// Out-of-range components are clamped, so 1.5 becomes 1 and -0.2 becomes 0.
		_r = MathUtils.bringToBounds(0f, 1f, r);
		_g = MathUtils.bringToBounds(0f, 1f, g);
		_b = MathUtils.bringToBounds(0f, 1f, b);
		return this;
	}

	public TextEntityBuilder setFont(IFont f)
	{
		_font = f;
		return this;
	}

	public TextEntityBuilder alignHorizontalLeft(float x)
	{
		_hAlign = HorizontalAlign.LEFT;
		_tX = x;
		return this;
	}

	public TextEntityBuilder alignHorizontalCenter(float x)
	{
		_hAlign = HorizontalAlign.CENTER;
		_tX = x;
		return this;
	}

	public TextEntityBuilder alignHorizontalRight(float x)
	{
		_hAlign = HorizontalAlign.RIGHT;
		_tX = x;
		return this;
	}

	public TextEntityBuilder alignVerticalTop(float y)
	{
		_vAlign = VerticalAlign.TOP;
		_tY = y;
		return this;
	}

	public TextEntityBuilder alignVerticalMiddle(float y)
	{
		_vAlign = VerticalAlign.CENTER;
		_tY = y;
		return this;
	}

	public TextEntityBuilder alignVerticalBottom(float y)
	{
		_vAlign = VerticalAlign.BOTTOM;
		_tY = y;
		return this;
	}

	public TextEntityBuilder alignMultilineLeft()
	{
		_multiLineAlign = HorizontalAlign.LEFT;
		return this;
	}

	public TextEntityBuilder alignMultilineCenter()
	{
		_multiLineAlign = HorizontalAlign.CENTER;
		return this;
	}

	public TextEntityBuilder alignMultilineRight()
	{
		_multiLineAlign = HorizontalAlign.RIGHT;
		return this;
	}

	public TextEntityBuilder setConstantSize(ZoomCamera camera)
	{
		_camera = camera;
		return this;
	}

	public TextEntityBuilder setModifier(IEntityModifier modifier)
	{
		_modifier = modifier;
		return this;
	}

	private void setDefaults()
	{
		setColor(1.0f, 1.0f, 1.0f);
		alignHorizontalLeft(0f);
		alignVerticalTop(0f);
		alignMultilineLeft();
	}

	private void validate()
	{
		// The font is checked first, so when both are missing only the font error is reported.
		String err = null;
		if (_font == null)
		{
			err = "Font not specified";
		}
		else if (_textValue == null)
		{
			err = "Text value not specified";
		}

		if (err != null)
		{
			throw new IllegalStateException(err);
		}
	}

	private float calculateXOffset(Text t)
	{
		// LEFT needs no shift; RIGHT shifts by the full width and CENTER by half of it.
		float xAdjust = 0;
		float width = t.getWidth();
		switch(_hAlign){
		case RIGHT:
			xAdjust -= width;
			break;
		case CENTER:
			xAdjust -= width*.5f;
			break;
		default:
			break;
		};

		return xAdjust;
	}

	private float calculateYOffset(Text t)
	{
		// BOTTOM shifts by the full height and CENTER by half of it, e.g. a height of 30 anchored
		// at y=200 in the middle gives 185.
		float yAdjust = 0;
		float height = t.getHeight();

		switch(_vAlign){
		case BOTTOM:
			yAdjust -= height;
			break;
		case CENTER:
			yAdjust -= height*.5f;
			break;
		default:
			break;
		};

		return yAdjust;
	}
}
