// Stand-in for the AndEngine 2D engine (org.andengine.*): text measuring from a font's letters (advances plus kernings).
package org.andengine.opengl.font;

import java.util.List;

public class FontUtils {
	public static float measureText(final IFont pFont, final CharSequence pText) {
		return (pText == null) ? 0 : FontUtils.measureText(pFont, pText, 0, pText.length());
	}

	/** Width of pText[pStart, pEnd) on one line. */
	public static float measureText(final IFont pFont, final CharSequence pText, final int pStart, final int pEnd) {
		float width = 0;
		Letter previous = null;
		for(int i = pStart; i < pEnd; i++) {
			final Letter letter = pFont.getLetter(pText.charAt(i));
			if(previous != null) {
				width += previous.getKerning(letter.mCharacter);
			}
			// Even the last letter adds its advance here, while AndEngine ends the width at that
			// letter's offset plus its width.
			width += letter.mAdvance;
			previous = letter;
		}
		return width;
	}

	/** Adds the lines of pText (split at '\n') to pResult and returns it. */
	public static <L extends List<CharSequence>> L splitLines(final CharSequence pText, final L pResult) {
		int start = 0;
		for(int i = 0; i < pText.length(); i++) {
			if(pText.charAt(i) == '\n') {
				pResult.add(pText.subSequence(start, i));
				start = i + 1;
			}
		}
		pResult.add(pText.subSequence(start, pText.length()));
		return pResult;
	}
}
