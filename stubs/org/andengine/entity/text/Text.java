// Stand-in for the AndEngine 2D engine (org.andengine.*): a text entity. It keeps its string, font and options;
// its size is measured with the font (widest line x number of lines times the line height).
package org.andengine.entity.text;

import org.andengine.entity.shape.RectangularShape;
import org.andengine.entity.text.exception.OutOfCharactersException;
import org.andengine.opengl.font.FontUtils;
import org.andengine.opengl.font.IFont;
import org.andengine.opengl.shader.PositionTextureCoordinatesShaderProgram;
import org.andengine.opengl.vbo.IVertexBufferObject;
import org.andengine.opengl.vbo.VertexBufferObject.DrawType;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.HorizontalAlign;

public class Text extends RectangularShape {
	protected final IFont mFont;
	protected final TextOptions mTextOptions;
	protected final int mCharactersMaximum;
	protected CharSequence mText;
	protected String[] mLines = new String[0];
	protected float[] mLineWidths = new float[0];
	protected float mLineWidthMaximum;

	public Text(final float pX, final float pY, final IFont pFont, final CharSequence pText, final VertexBufferObjectManager pVertexBufferObjectManager) {
		this(pX, pY, pFont, pText, pText.length(), new TextOptions(), pVertexBufferObjectManager, DrawType.STATIC);
	}

	public Text(final float pX, final float pY, final IFont pFont, final CharSequence pText, final TextOptions pTextOptions, final VertexBufferObjectManager pVertexBufferObjectManager) {
		this(pX, pY, pFont, pText, pText.length(), pTextOptions, pVertexBufferObjectManager, DrawType.STATIC);
	}

	public Text(final float pX, final float pY, final IFont pFont, final CharSequence pText, final int pCharactersMaximum, final VertexBufferObjectManager pVertexBufferObjectManager) {
		this(pX, pY, pFont, pText, pCharactersMaximum, new TextOptions(), pVertexBufferObjectManager, DrawType.DYNAMIC);
	}

	public Text(final float pX, final float pY, final IFont pFont, final CharSequence pText, final int pCharactersMaximum, final TextOptions pTextOptions, final VertexBufferObjectManager pVertexBufferObjectManager) {
		this(pX, pY, pFont, pText, pCharactersMaximum, pTextOptions, pVertexBufferObjectManager, DrawType.DYNAMIC);
	}

	public Text(final float pX, final float pY, final IFont pFont, final CharSequence pText, final int pCharactersMaximum, final TextOptions pTextOptions, final VertexBufferObjectManager pVertexBufferObjectManager, final DrawType pDrawType) {
		super(pX, pY, 0, 0, PositionTextureCoordinatesShaderProgram.getInstance());
		this.mFont = pFont;
		this.mTextOptions = (pTextOptions != null) ? pTextOptions : new TextOptions();
		this.mCharactersMaximum = pCharactersMaximum;
		this.mVertexBufferObjectManager = pVertexBufferObjectManager;
		this.setBlendingEnabled(true);
		this.setText(pText);
		this.mBaseWidth = this.mWidth;
		this.mBaseHeight = this.mHeight;
		this.resetRotationCenter();
		this.resetScaleCenter();
		this.resetSkewCenter();
	}

	public IFont getFont() { return this.mFont; }
	public TextOptions getTextOptions() { return this.mTextOptions; }
	public HorizontalAlign getHorizontalAlign() { return this.mTextOptions.mHorizontalAlign; }
	public int getCharactersMaximum() { return this.mCharactersMaximum; }
	public CharSequence getText() { return this.mText; }
	public String[] getLines() { return this.mLines; }
	public float getLineWidthMaximum() { return this.mLineWidthMaximum; }

	/** Throws OutOfCharactersException when the text (line breaks not counted) is longer than the capacity. */
	public void setText(final CharSequence pText) throws OutOfCharactersException {
		final CharSequence text = (pText == null) ? "" : pText;
		int characters = 0;
		for(int i = 0; i < text.length(); i++) {
			if(text.charAt(i) != '\n') {
				characters++;
			}
		}
		if(characters > this.mCharactersMaximum) {
			throw new OutOfCharactersException("Characters: maximum: '" + this.mCharactersMaximum + "' required: '" + characters + "'.");
		}
		this.mText = text;
		this.mLines = text.toString().split("\n", -1);
		this.mLineWidths = new float[this.mLines.length];
		float maximum = 0;
		for(int i = 0; i < this.mLines.length; i++) {
			this.mLineWidths[i] = (this.mFont == null) ? 0 : FontUtils.measureText(this.mFont, this.mLines[i]);
			maximum = Math.max(maximum, this.mLineWidths[i]);
		}
		this.mLineWidthMaximum = maximum;
		final float lineHeight = (this.mFont == null) ? 0 : this.mFont.getLineHeight();
		this.setSize(maximum, this.mLines.length * lineHeight);
	}

	/**
	 * Always null here, where AndEngine returns the text's own vertex buffer.
	 */
	@Override public IVertexBufferObject getVertexBufferObject() { return null; }
	@Override public String toString() { return super.toString() + " \"" + this.mText + "\""; }

	/**
	 * Carries only the alignment; AndEngine's TextOptions also holds the auto-wrap mode, the wrap
	 * width and the leading, so text here never wraps and its lines are spaced by the font's line
	 * height alone.
	 */
	public static class TextOptions {
		HorizontalAlign mHorizontalAlign;

		public TextOptions() { this(HorizontalAlign.LEFT); }
		public TextOptions(final HorizontalAlign pHorizontalAlign) { this.mHorizontalAlign = pHorizontalAlign; }
		public HorizontalAlign getHorizontalAlign() { return this.mHorizontalAlign; }
		public void setHorizontalAlign(final HorizontalAlign pHorizontalAlign) { this.mHorizontalAlign = pHorizontalAlign; }
	}
}
