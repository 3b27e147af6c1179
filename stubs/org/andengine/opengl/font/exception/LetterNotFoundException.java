// Stand-in for the AndEngine 2D engine (org.andengine.*): unchecked, a letter the font can't give.
package org.andengine.opengl.font.exception;

public class LetterNotFoundException extends FontException {
	private static final long serialVersionUID = 1L;

	public LetterNotFoundException() {
		super();
	}

	public LetterNotFoundException(final String pMessage) {
		super(pMessage);
	}
}
