// Stand-in for the AndEngine 2D engine (org.andengine.*): a font that gives letters and its line height.
package org.andengine.opengl.font;

import org.andengine.opengl.font.exception.LetterNotFoundException;
import org.andengine.opengl.texture.ITexture;

public interface IFont {
	public ITexture getTexture();
	public float getLineHeight();
	public Letter getLetter(final char pCharacter) throws LetterNotFoundException;
	public void load();
	public void unload();
}
